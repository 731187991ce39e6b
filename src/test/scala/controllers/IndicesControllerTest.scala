/*
 * Runs the operation indices routes and the indices searches through TestApp, on stations 3020 to
 * 3022. The searches show how user rights, the qualitometer and station criteria, and the latest
 * year narrow the results.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class IndicesControllerTest {
  /**
   * Collects every "result" value at any depth, in document order.
   */
  private def results(json: JsValue) = (json \\ "result").map(_.as[Double])

  @Test def operationIndicesCreateReadUpdateDelete(): Unit = {
    // Create, update and delete all take this same body, keyed by station, operation and
    // parameter.
    def indice(result: Double) = s"""{"indice":{"stationId":3020,"operationId":1,"parameter":"T320","result":$result},"user":"t3_u"}"""
    assertEquals("""{"insert":1}""", call("OPERATION_INDICES_CREATE", indice(4.5)))
    assertEquals(Seq(4.5), results(callJson("OPERATION_INDICES_READ", """{"stationId":3020,"operationId":1}""")))
    assertEquals("""{"update":1}""", call("OPERATION_INDICES_UPDATE", indice(6)))
    // Concatenating the two columns checks in one value that the update stored both the result 6
    // and the body's user.
    assertEquals(Some("6t3_u"), sqlValue("select resultat || loginmaj from qualitometres_indices where codequalitometre = 3020"))
    assertEquals("""{"delete":1}""", call("OPERATION_INDICES_DELETE", indice(6)))
    // A body without "indice" is rejected with 400.
    assertEquals(400, (callJson("OPERATION_INDICES_CREATE", """{"user":"t3_u"}""") \ "error").as[Int])
  }

  @Test def searchUnderTheUsersStationsAndLastYear(): Unit = {
    // The users may already exist, hence on conflict. t3_some only has the right to station 3021
    // in the quality module.
    sql("insert into utilisateurs values ('t3_admin', true), ('t3_some', false) on conflict do nothing",
      "insert into utilisateurs_stations values ('t3_some', 'quality', 3021)",
      "insert into qualitometres (codequalitometre, code) values (3021, 'T3S21'), (3022, 'T3S22')",
      """insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values
        (3021, 1, '2019-03-01'), (3021, 2, '2020-03-01'), (3022, 1, '2020-05-01')""",
      """insert into qualitometres_indices (codequalitometre, codeoperation, codeparametre, resultat) values
        (3021, 1, 'T321', 1), (3021, 2, 'T321', 2), (3021, 2, 'T322', 3), (3022, 1, 'T321', 4)""")
    def search(body: String) = results(callJson("SEARCH_INDICES", body))
    // The administrator sees the four results of both stations.
    assertEquals(Seq(1.0, 2.0, 3.0, 4.0), search("""{"user":"t3_admin","stations":["T3S21","T3S22"]}"""))
    // the qualitometer wins over the stations; the body's user's rights apply
    assertEquals(Seq(4.0), search("""{"user":"t3_admin","qualitometer":"T3S22","stations":["T3S21"]}"""))
    // t3_some only gets the three results of station 3021; 3022's result 4 is dropped.
    assertEquals(Seq(1.0, 2.0, 3.0), search("""{"user":"t3_some","stations":["T3S21","T3S22"]}"""))
    // The 2019 result 1 is left out, while the 2020 results of both stations remain.
    assertEquals(Seq(2.0, 3.0, 4.0), results(callJson("LAST_YEAR_INDICES", """{"stationIds":[3021,3022]}""")))
  }
}
