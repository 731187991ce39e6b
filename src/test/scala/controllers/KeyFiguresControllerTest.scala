/*
 * Checks that the campaign key figure equals the number of rows in campagnes; the figure's value
 * is compared as text.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.JsArray
import support.TestApp._

class KeyFiguresControllerTest {
  @Test def keyFiguresCountTheRows(): Unit = {
    sql("insert into campagnes (codecampagne, libelle) values (9001, 'kf')")
    val figures = callJson("QUALITY_KEYFIGURES", "{}").as[JsArray].value
    val campaign = figures.find(f => (f \ "title").as[String] == "campaign").get
    assertEquals(sqlValue("select count(*) from campagnes").get, (campaign \ "value").as[String])
  }
}
