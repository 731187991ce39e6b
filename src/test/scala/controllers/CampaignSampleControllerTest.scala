/*
 * Runs the campaign and sample read routes through TestApp. Each test inserts rows with sql, calls
 * a route by its routing key with a JSON body, and compares either the whole answer or the ids
 * taken from it.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsArray, Json}
import support.TestApp._

class CampaignSampleControllerTest {
  /**
   * Reads the field of each array element as a Double and turns it into an Int, keeping the
   * answer's order.
   */
  private def ids(routingKey: String, body: String, field: String) =
    callJson(routingKey, body).as[JsArray].value.map(j => (j \ field).as[Double].toInt).toSeq

  @Test def campaignsAllAndOfAStation(): Unit = {
    sql("insert into campagnes (codecampagne, libelle) values (1001, 'c1'), (1002, 'c2'), (1003, 'c3')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, codecampagne) values (1001, 1, 1002), (1001, 2, 1003), (1002, 1, 1001)")
    // The filter keeps only this test's codes between 1000 and 2000, since the table may hold
    // other campaigns; they are expected in code order.
    assertEquals(Seq(1001, 1002, 1003), ids("QUALITOMETER_CAMPAIGN_ALL_READ", "{}", "id").filter(i => i > 1000 && i < 2000))
    // Station 1001's operations point to campaigns 1002 and 1003. Campaign 1001 is linked only
    // through station 1002.
    assertEquals(Seq(1002, 1003), ids("QUALITOMETER_CAMPAIGN_READ", """{"id":1001}""", "id"))
    assertEquals(Json.obj("error" -> 400), callJson("QUALITOMETER_CAMPAIGN_READ", """{"id":"x"}"""))
  }

  @Test def samplesOneByOperationAndOfAStation(): Unit = {
    sql("""insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut, heuredebut, commentaire) values
      (1011, 1, 10, '2020-03-15 10:20:00', '1899-12-30 10:20:00', 'a'), (1011, 2, 20, '2020-03-16', null, 'b'), (1011, 3, 20, '2020-03-16', null, 'c'), (1012, 1, 10, '2020-03-15', null, 'd')""")
    val one = callJson("QUALITOMETER_SAMPLE_READ", """{"qualitometerId":1011,"sampleId":1}""")
    assertEquals("a", (one \ "comment").as[String])
    // The start date keeps only the day, even though datedebut holds 10:20, and the hour comes
    // from heuredebut on its 1899-12-30 base date.
    assertEquals(Seq("2020-03-15T00:00:00.000Z", "1899-12-30T10:20:00.000Z"), Seq("startDate", "startHour").map(f => (one \ f).as[String]))
    assertEquals(10, (one \ "operation").as[Double].toInt)
    // This list is sorted, so only membership is checked: operation 20 holds samples 2 and 3.
    assertEquals(Seq(2, 3), ids("QUALITOMETER_SAMPLE_BY_OPERATION_ID_READ", """{"qualitometerId":1011,"operationId":20}""", "id").sorted)
    assertEquals(Seq(1, 2, 3), ids("SAMPLE_BY_STATION_ALL_READ", """{"id":1011}""", "id").sorted)
    // Station 1012 only has sample 1, so sample 2 is not found.
    assertEquals(Json.obj("error" -> 404), callJson("QUALITOMETER_SAMPLE_READ", """{"qualitometerId":1012,"sampleId":2}"""))
    assertEquals(Json.obj("error" -> 400), callJson("QUALITOMETER_SAMPLE_READ", """{"qualitometerId":1011}"""))
  }
}
