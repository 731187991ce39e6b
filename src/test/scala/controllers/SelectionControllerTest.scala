/*
 * Checks how selection lists are written in batches and read back under user and administrator
 * rules. One SELECTION_UPDATE carries entries marked INSERT, DELETE, UPDATE or anything else.
 * SELECTION_ALL_READ then shows which lists each user can see.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsArray, Json}
import support.TestApp._

class SelectionControllerTest {
  /**
   * Every read asks for list type 1030 on behalf of the given user.
   */
  private def selections(user: String) = callJson("SELECTION_ALL_READ", s"""{"type":1030,"user":"$user"}""").as[JsArray].value.toSeq

  @Test def updateThenReadUnderRights(): Unit = {
    // 1033 exists with a parameter so its deletion can be checked. The parameters of 1031 are
    // seeded before 1031 itself is inserted.
    sql("insert into selections (code, nom, typeliste) values ('1033', 'gone', 1030)",
      "insert into selections_parametres (code, num, codeparametre) values ('1033', 1, '1340'), ('1031', 1, '1301'), ('1031', 2, '1302')")
    val input = Json.obj("input" -> Json.arr(
      Json.obj("code" -> "1031", "name" -> "open", "listType" -> 1030, "updateType" -> "INSERT"),
      Json.obj("code" -> "1032", "name" -> "mine", "listType" -> 1030, "users" -> Json.arr("t1_a"), "administrators" -> Json.arr(7, 3), "updateType" -> "INSERT"),
      Json.obj("code" -> "1033", "name" -> "gone", "listType" -> 1030, "updateType" -> "DELETE"),
      Json.obj("code" -> "1034", "name" -> "x", "listType" -> 1030, "updateType" -> "OTHER")))
    // Four entries but an update count of 3: the one marked OTHER is ignored.
    assertEquals(Json.obj("update" -> 3), callJson("SELECTION_UPDATE", input.toString))
    // Deleting 1033 also removed its parameter rows.
    assertEquals(Some("0"), sqlValue("select count(*) from selections_parametres where code = '1033'"))

    val mine = selections("t1_a")
    // t1_a sees 1031, which lists no users, and 1032, which lists t1_a.
    assertEquals(Seq("1031", "1032"), mine.map(s => (s \ "code").as[String]))
    // The administrators sent as 7, 3 come back sorted as 3, 7.
    assertEquals(Json.obj("code" -> "1032", "name" -> "mine", "listType" -> 1030, "users" -> Json.arr("t1_a"), "administrators" -> Json.arr(3, 7)), mine(1))
    // t1_b sees only 1031, the list without users.
    assertEquals(Seq("1031"), selections("t1_b").map(s => (s \ "code").as[String]))

    // No administrators are sent, yet two rows remain after the update, so an update leaves
    // existing administrators in place.
    val rename = Json.obj("input" -> Json.arr(Json.obj("code" -> "1032", "name" -> "ours", "listType" -> 1030, "users" -> Json.arr("t1_a", "t1_b"), "updateType" -> "UPDATE")))
    assertEquals(Json.obj("update" -> 1), callJson("SELECTION_UPDATE", rename.toString))
    assertEquals(Seq("open", "ours"), selections("t1_b").map(s => (s \ "name").as[String]))
    assertEquals(Some("2"), sqlValue("select count(*) from selections_administrateurs where code = '1032'"))

    // Parameters come back in num order: 1301, then 1302.
    assertEquals(Seq("1301", "1302"), callJson("SELECTION_PARAMETER_ALL_READ", """{"code":"1031"}""").as[JsArray].value.map(p => (p \ "parameterCode").as[String]).toSeq)
    // A read without user is rejected with 400.
    assertEquals(Json.obj("error" -> 400), callJson("SELECTION_ALL_READ", """{"type":1030}"""))
  }
}
