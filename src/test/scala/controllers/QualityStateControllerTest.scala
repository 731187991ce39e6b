/*
 * Takes one quality state link through create, update, read, search, replace-all and delete for
 * station 3060. The state 3001 is seeded first so the links and the label lookup have something to
 * point at.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class QualityStateControllerTest {
  /**
   * Collects every id field in the reply, at any depth, as Long.
   */
  private def ids(json: JsValue) = (json \\ "id").map(_.as[Long])

  @Test def statesCreateUpdateSearchReplaceDelete(): Unit = {
    sql("insert into etats values (3001, 'T3 state')")
    // The reply carries the generated id used by the later steps.
    val id = (callJson("QUALITOMETER_STATES_CREATE", """{"qualitometerId":3060,"stateId":3001,"startDate":"2020-01-01"}""") \ "id").as[Long]
    val updated = s"""{"id":$id,"qualitometerId":3060,"stateId":3001,"startDate":"2020-01-01","endDate":"2020-12-31","comment":"c"}"""
    assertEquals("""{"update":1}""", call("QUALITOMETER_STATES_UPDATE", updated))
    assertEquals(Seq(id), ids(callJson("QUALITOMETER_STATES_READ", """{"id":3060}""")))
    // The updated link runs from 2020-01-01 to 2020-12-31. A search from 2020-06-01 finds it; one
    // from 2021-01-01, after its end, finds nothing.
    assertEquals(Seq(id), ids(callJson("SEARCH_STATES", """{"stations":[3060],"states":[3001],"startDate":"2020-06-01"}""")))
    assertEquals(Nil, ids(callJson("SEARCH_STATES", """{"stations":[3060],"startDate":"2021-01-01"}""")))
    val all = callJson("QUALITY_STATES_ALL_READ", "{}").as[Seq[JsObject]]
    assertEquals(Seq(JsString("T3 state")), all.filter(_("code") == JsNumber(3001)).map(_("label")))
    // the states replacing all go to the message's station
    val st = """{"qualitometerId":0,"stateId":3001}"""
    // Both sent states are stored, which is the update count of 2. The read after it then finds
    // two links.
    assertEquals("""{"update":2}""", call("QUALITOMETER_STATES_ALL_UPDATE", s"""{"qualitometerId":3060,"states":[$st,$st]}"""))
    val states = ids(callJson("QUALITOMETER_STATES_READ", """{"id":3060}"""))
    assertEquals(2, states.size)
    assertEquals("""{"delete":1}""", call("QUALITOMETER_STATES_DELETE", s"""{"id":${states.head}}"""))
    // A body without qualitometerId is rejected with 400.
    assertEquals(400, (callJson("QUALITOMETER_STATES_CREATE", """{"stateId":3001}""") \ "error").as[Int])
  }
}
