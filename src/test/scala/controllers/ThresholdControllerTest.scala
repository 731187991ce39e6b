/*
 * Checks threshold lists and their parameter thresholds. Lists with a login are hidden from other
 * users, and THRESHOLD_QUALITY_ALL_UPDATE replaces every parameter row of a list.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsArray, Json}
import support.TestApp._

class ThresholdControllerTest {
  @Test def thresholdsAndTheirParameters(): Unit = {
    // 1041 starts as t1_b's. 1040 has one parameter row, 9999, for the replace-all to remove.
    sql("insert into seuils (code, nom, login) values (1041, 'other', 't1_b')",
      "insert into analyses_seuils (typeseuil, codeparametre, typestation) values (1040, '9999', '1')")
    // 1040 is saved without a login; 1041 is moved to t1_a.
    assertEquals(Json.obj("update" -> 1), callJson("THRESHOLD_UPDATE", """{"code":1040,"name":"all"}"""))
    assertEquals(Json.obj("update" -> 1), callJson("THRESHOLD_UPDATE", """{"code":1041,"name":"mine","login":"t1_a"}"""))
    assertEquals(Json.obj("code" -> 1041, "name" -> "mine", "login" -> "t1_a"), callJson("THRESHOLD_READ", """{"id":1041}"""))
    val visible = callJson("THRESHOLD_ALL_READ", """{"user":"t1_b"}""").as[JsArray].value.map(t => (t \ "code").as[Int])
    // t1_b sees 1040, which has no login, but not 1041, which now belongs to t1_a.
    assertEquals(Seq(1040), visible.filter(c => c >= 1040 && c < 1050).toSeq)
    assertEquals(Json.obj("error" -> 404), callJson("THRESHOLD_READ", """{"id":1049}"""))

    val update = Json.obj("thresholdType" -> 1040, "thresholds" -> Json.arr(
      Json.obj("parameterCode" -> "1340", "threshold1" -> 50, "thresholdType" -> 0, "stationType" -> "1"),
      Json.obj("parameterCode" -> "1301", "threshold1" -> 25, "thresholdType" -> 0, "stationType" -> "2")))
    // The count stays at 2 afterwards, so the 9999 row is gone.
    assertEquals(Json.obj("update" -> 2), callJson("THRESHOLD_QUALITY_ALL_UPDATE", update.toString))
    assertEquals(Some("2"), sqlValue("select count(*) from analyses_seuils where typeseuil = 1040"))
    // isFromChild is not set here, so it is left out
    val station1 = callJson("THRESHOLD_QUALITY_READ", """{"id":1040,"stationType":"1"}""").as[JsArray].value.toSeq
    // thresholdType comes back as 1040, the list's code, not the 0 sent, and only the stationType
    // '1' row is returned.
    assertEquals(Seq(Json.obj("parameterCode" -> "1340", "threshold1" -> 50, "thresholdType" -> 1040, "stationType" -> "1")), station1)
    // Without stationType, both rows come back.
    assertEquals(2, callJson("THRESHOLD_QUALITY_READ", """{"id":1040}""").as[JsArray].value.size)
    // A body without thresholdType is rejected with 400.
    assertEquals(Json.obj("error" -> 400), callJson("THRESHOLD_QUALITY_ALL_UPDATE", """{"thresholds":[]}"""))
  }
}
