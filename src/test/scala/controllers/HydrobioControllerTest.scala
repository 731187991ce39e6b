/*
 * Runs the hydrobiological list and operation routes through TestApp, on stations 3050 and 3051.
 * The first test chains create, update and delete calls on one operation, then reads what remains.
 * The second test checks which operations count as hydrobiological and the single-operation read.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class HydrobioControllerTest {
  @Test def hydrobioListsCreateReadUpdateDelete(): Unit = {
    // This is a JSON fragment without braces, shared by every body of the first test.
    val op = """"qualitometer":3050,"operation":1"""
    // The two lists become numbers 1 and 2, and the next create gets 3.
    assertEquals("""{"insert":2}""", call("HYDROBIO_LIST_ALL_CREATE", s"""{$op,"hydrobioLists":[{"taxon":"T3A","enumeration":3},{"taxon":"T3B"}]}"""))
    assertEquals("""{"insert":1}""", call("HYDROBIO_LIST_CREATE", s"""{$op,"hydrobioList":{"taxon":"T3C"}}"""))
    // List 2, taxon T3B, becomes T3D; list 1 is deleted just after.
    assertEquals("""{"update":1}""", call("HYDROBIO_LIST_UPDATE", s"""{$op,"list":2,"hydrobioList":{"taxon":"T3D"}}"""))
    assertEquals("""{"delete":1}""", call("HYDROBIO_LIST_DELETE", s"""{$op,"list":1}"""))
    sql("insert into listes_hydrobio (codequalitometre, codeoperation, numliste, codetaxon) values (3050, 2, 1, 'T3E')")
    def lists(key: String, body: String) = callJson(key, body).as[Seq[JsObject]].map(l => (l \ "id").as[Double] -> (l \ "taxon").as[String])
    // Lists come back by number; T3E belongs to operation 2 and is left out.
    assertEquals(Seq(2.0 -> "T3D", 3.0 -> "T3C"), lists("HYDROBIO_LIST_READ", """{"stationId":3050,"operationId":1}"""))
    // The station-wide read adds operation 2's list 1 after those of operation 1.
    assertEquals(Seq(2.0 -> "T3D", 3.0 -> "T3C", 1.0 -> "T3E"), lists("HYDROBIO_LIST_ALL_READ", """{"id":3050}"""))
  }

  @Test def hydrobioOperations(): Unit = {
    sql("""insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, supportbiologique) values
        (3051, 1, '2020-01-01', null), (3051, 2, '2020-02-01', 13), (3051, 3, '2020-03-01', null), (3051, 4, null, null)""",
      "insert into listes_hydrobio (codequalitometre, codeoperation, numliste, codetaxon) values (3051, 1, 1, 'T3A'), (3051, 4, 1, 'T3A')")
    // with a biological support or a list
    assertEquals(Seq(1.0, 2.0, 4.0), (callJson("QUALITOMETER_HYDROBIO_OPERATION_READ", """{"id":3051}""") \\ "id").map(_.as[Double]))
    // Operation 3 has neither a support nor a list, so the station read leaves it out. Operation 4
    // is listed even without a date, while its single read below is not found.
    def one(id: Int) = callJson("HYDROBIO_OPERATION_READ", s"""{"stationId":3051,"operationId":$id}""")
    assertEquals(13.0, (one(2) \ "support").as[Double])
    assertEquals(404, (one(4) \ "error").as[Int]) // no date
    // Without operationId the body does not validate.
    assertEquals(400, (callJson("HYDROBIO_OPERATION_READ", """{"stationId":3051}""") \ "error").as[Int])
  }
}
