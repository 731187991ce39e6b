/*
 * Takes one superposition through create, read, list by user, update and delete. The created row's
 * columns and the read-back fields are compared with the input, except fraction, which is not
 * returned.
 */
package controllers

import org.junit.jupiter.api.Assertions.{assertEquals, assertFalse}
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsArray, JsObject, Json}
import support.TestApp._

class SuperpositionControllerTest {
  /**
   * Fills every field of a superposition input.
   */
  private val input = Json.obj("listType" -> 2, "title" -> "t1 sup", "startDate" -> "2020-03-15T10:00:00.000Z",
    "endDate" -> "2021-12-31T00:00:00.000Z", "parameter" -> "1340", "unit" -> "162", "thresholdLevel" -> "3",
    "quantificationControl" -> true, "status" -> "2", "qualification" -> "1", "support" -> "3", "stage" -> 4,
    "producer" -> 5, "filterCode" -> "f", "laboratoryCode" -> 6, "network" -> "7", "qualitometerId" -> 1021,
    "stationType" -> 1, "method" -> "8", "fraction" -> "23")

  @Test def createReadUpdateDelete(): Unit = {
    // An existing superposition for t1_sup, so the by-user list returns it next to the new one.
    sql("insert into superpositions (codeliste, titre, loginmaj) values (1020, 'old', 't1_sup')")
    // The caller t1_sup becomes the update login.
    val created = callJson("QUALITOMETER_SUPERPOSITION_CREATE", input.toString, "t1_sup")
    assertEquals(1, (created \ "insert").as[Int])
    // The new code comes back as a JSON number and is read as Double.
    val code = (created \ "id").as[Double].toInt
    // '1340|3|1|8|7|15/03/2020': quantificationControl true is stored as 1 and the start date
    // keeps only the day.
    assertEquals(Some("1340|3|1|8|7|15/03/2020"), sqlValue(
      s"select parametre::int || '|' || typeseuil::int || '|' || donneesupseuil || '|' || protocole::int || '|' || codereseau || '|' || datedebut from superpositions where codeliste = $code"))

    val read = callJson("QUALITOMETER_SUPERPOSITION_READ", s"""{"code":$code}""").as[JsObject]
    // The dates are checked separately below, and listCode and updateLogin are added from the
    // create.
    val expected = (input - "fraction" - "startDate" - "endDate") ++ Json.obj("listCode" -> code, "updateLogin" -> "t1_sup")
    // Compares text forms after removing ".0", so a number read back as 1021.0 matches the 1021
    // sent. The key is passed as the failure message.
    expected.fields.foreach { case (k, v) => assertEquals(v.toString, (read \ k).get.toString.replace(".0", ""), k) }
    assertEquals("2020-03-15", (read \ "startDate").as[String].take(10))
    assertEquals("2021-12-31", (read \ "endDate").as[String].take(10))
    assertFalse(read.keys("fraction"))

    // The older list 1020 comes before the new code.
    assertEquals(Seq(1020, code), callJson("QUALITOMETER_SUPERPOSITION_BY_USER_ALL_READ", """{"user":"t1_sup"}""")
      .as[JsArray].value.map(j => (j \ "listCode").as[Double].toInt).toSeq)

    // t1_sup2, named in the body, becomes the new update login.
    val update = Json.obj("code" -> code, "user" -> "t1_sup2", "superpositionInput" -> (input ++ Json.obj("title" -> "new", "quantificationControl" -> false)))
    assertEquals(Json.obj("update" -> 1), callJson("QUALITOMETER_SUPERPOSITION_UPDATE", update.toString))
    // quantificationControl false leaves donneesupseuil null, so coalesce gives an empty tail.
    assertEquals(Some("new|t1_sup2|"), sqlValue(s"select titre || '|' || loginmaj || '|' || coalesce(donneesupseuil, '') from superpositions where codeliste = $code"))

    assertEquals(Json.obj("delete" -> 1), callJson("QUALITOMETER_SUPERPOSITION_DELETE", s"""{"code":$code}"""))
    // After the delete, reading the code gives 404.
    assertEquals(Json.obj("error" -> 404), callJson("QUALITOMETER_SUPERPOSITION_READ", s"""{"code":$code}"""))
    // An update body without superpositionInput is rejected with 400.
    assertEquals(Json.obj("error" -> 400), callJson("QUALITOMETER_SUPERPOSITION_UPDATE", s"""{"code":$code,"user":"t1_sup"}"""))
  }
}
