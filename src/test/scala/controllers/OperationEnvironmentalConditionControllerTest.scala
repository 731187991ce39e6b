/*
 * Runs the create, update, read, date search and delete routes of operation environmental
 * conditions on two operations of station 3070, using TestApp.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class OperationEnvironmentalConditionControllerTest {
  @Test def conditionsCreateReadUpdateSearchDelete(): Unit = {
    sql("""insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values
        (3070, 1, '2020-05-01 10:00'), (3070, 2, '2021-05-01')""")
    // Each condition is keyed by station, operation and parameter, so the update below finds
    // operation 1's row.
    def condition(op: Int, result: Double) = s"""{"qualitometer":3070,"operation":$op,"parameter":"T370","result":$result}"""
    assertEquals("""{"insert":1}""", call("OPERATION_ENVIRONMENT_CREATE", condition(1, 1)))
    assertEquals("""{"insert":1}""", call("OPERATION_ENVIRONMENT_CREATE", condition(2, 3)))
    assertEquals("""{"update":1}""", call("OPERATION_ENVIRONMENT_UPDATE", condition(1, 2.5)))
    def results(key: String, body: String) = (callJson(key, body) \\ "result").map(_.as[Double])
    // The read of one operation only returns its own condition, after the update.
    assertEquals(Seq(2.5), results("OPERATION_ENVIRONMENT_ALL_READ", """{"qualitometer":3070,"operation":1}"""))
    // the end date takes its whole day, as in the other searches
    assertEquals(Seq(2.5), results("ENVIRONMENTAL_CONDITION_ALL_READ", """{"stationIds":[3070],"endDate":"2020-05-01"}"""))
    // The delete takes the same three keys as the condition.
    assertEquals("""{"delete":1}""", call("OPERATION_ENVIRONMENT_DELETE", """{"qualitometer":3070,"operation":2,"parameter":"T370"}"""))
    // Without the parameter the body does not validate, so nothing is deleted.
    assertEquals(400, (callJson("OPERATION_ENVIRONMENT_DELETE", """{"qualitometer":3070,"operation":2}""") \ "error").as[Int])
  }
}
