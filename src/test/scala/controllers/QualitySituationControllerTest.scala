/*
 * Checks QUALITY_SITUATION, which groups each requested station's operations by year. The rows are
 * filtered by the rights of the caller given as the third callJson argument.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class QualitySituationControllerTest {
  @Test def operationsPerYearUnderTheCallersRights(): Unit = {
    // on conflict do nothing lets the users already exist from an earlier run or another test.
    sql("insert into utilisateurs values ('t3_admin', true), ('t3_some', false) on conflict do nothing",
      "insert into utilisateurs_stations values ('t3_some', 'quality', 3001), ('t3_some', 'piezometry', 3002)",
      """insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values
        (3001, 1, '2019-01-05'), (3001, 2, '2019-12-31 23:00'), (3001, 3, '2020-03-01'), (3001, 4, null), (3002, 1, '2021-02-02')""")
    // Maps each station id to its set of [year, count]. 3001 gives (2019, 2) from the 5 Jan and 31
    // Dec 23:00 operations, and (2020, 1); its null-dated operation is counted in no year. 3003
    // has no operations and is absent.
    def situation(user: String) = callJson("QUALITY_SITUATION", """{"ids":[3001,3002,3003],"user":"t3_admin","module":"Q"}""", user)
      .as[Seq[JsArray]].map(s => s(0).as[Double] -> s(1).as[Set[Seq[Int]]]).toMap
    val s3001 = 3001.0 -> Set(Seq(2019, 2), Seq(2020, 1))
    assertEquals(Map(s3001, 3002.0 -> Set(Seq(2021, 1))), situation("t3_admin"))
    // rights of the caller (header), not of the body's user
    assertEquals(Map(s3001), situation("t3_some"))
    // An unknown caller gets an empty map, not an error.
    assertEquals(Map(), situation("t3_nobody"))
    // ids sent as a string, not an array, is rejected with 400.
    assertEquals(400, (callJson("QUALITY_SITUATION", """{"ids":"3001"}""") \ "error").as[Int])
  }
}
