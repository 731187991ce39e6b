/*
 * Checks SEARCH_TAXONS in its three reply shapes: objects in full mode, arrays in light mode, and
 * shorter arrays in ultra light mode. Each shape must return the two T3A counts of station 3040.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class TaxonsControllerTest {
  @Test def taxonSearchFullLightAndUltraLight(): Unit = {
    // 3041 also has T3A but is outside the station filter, and T3B is outside the taxon filter.
    sql("insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values (3040, 1, '2020-05-01 10:00'), (3040, 2, '2021-05-01')",
      """insert into listes_hydrobio (codequalitometre, codeoperation, numliste, codetaxon, denombrement) values
        (3040, 1, 1, 'T3A', 10), (3040, 1, 2, 'T3B', 4), (3040, 2, 1, 'T3A', 7), (3041, 1, 1, 'T3A', 1)""")
    def search(more: String) = callJson("SEARCH_TAXONS", s"""{"stations":[3040],"taxons":["T3A"]$more}""").as[JsArray].value
    // Full mode returns objects whose enumeration is 10 for operation 1 and 7 for operation 2.
    assertEquals(Seq(10.0, 7.0), search("").map(t => (t \ "enumeration").as[Double]))
    // Light mode rows are arrays. Their elements at index 1 and 4 give 1/10 and 2/7, the operation
    // number and the enumeration.
    assertEquals(Seq(Seq(1.0, 10.0), Seq(2.0, 7.0)), search(""","lightMode":true""").map(t => Seq(t(1), t(4)).map(_.as[Double])))
    // ultra light wins
    assertEquals(Seq(("T3A", 10.0), ("T3A", 7.0)), search(""","lightMode":true,"ultraLightMode":true""").map(t => (t(2).as[String], t(3).as[Double])))
    // stations sent as a string is rejected with 400.
    assertEquals(400, (callJson("SEARCH_TAXONS", """{"stations":"3040"}""") \ "error").as[Int])
  }
}
