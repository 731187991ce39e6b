/*
 * Checks the analysis handlers: search, create and update with the caller as last login, delete,
 * detection by parameter, quality indicators and last operation. The helpers op, ana and admin
 * seed operations, samples, analyses and the admin user the handlers read.
 */
package controllers.analysis

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class AnalysisControllerTest {
  /**
   * Inserts an operation and a sample that share number id and date. cols and vals go to the
   * operation only and must start with a comma.
   */
  private def op(st: Int, id: Int, date: String, cols: String = "", vals: String = "") = sql(
    s"insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut$cols) values ($st, $id, '$date'$vals)",
    s"insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values ($st, $id, $id, '$date')")
  /**
   * The result is num.5, so analysis 3 gets 3.5. op names both the sample and the operation it
   * belongs to.
   */
  private def ana(st: Int, num: Int, param: String, remark: String = "1", op: Int = 1) = sql("insert into chroniques_analyses " +
    s"(codequalitometre, numanalyse, numprelevement, codeoperation, codeparametre, coderemarque, resultat) values ($st, $num, $op, $op, '$param', '$remark', $num.5)")
  /**
   * on conflict do nothing lets several tests call it.
   */
  private def admin() = sql("insert into utilisateurs (login, admin) values ('admin', true) on conflict do nothing")

  @Test def searchByStationAndParameter(): Unit = {
    op(2010, 1, "2020-01-01"); ana(2010, 1, "T201"); ana(2010, 2, "T202"); ana(2010, 3, "T201")
    val found = callJson("SEARCH_ANALYSIS", """{"stationIds":[2010],"parameters":["T201"]}""").as[Seq[JsObject]]
    // Only the T201 analyses, 1 and 3, come back, with results 1.5 and 3.5.
    assertEquals(Seq((1, 1.5), (3, 3.5)), found.map(a => ((a \ "id").as[Int], (a \ "result").as[Double])))
  }

  @Test def createCreateListUpdateDelete(): Unit = {
    // The qualitometer 2011 has no seeded operation or sample; the body names sample and operation
    // 1 directly.
    def body(id: Int, result: Double) = s"""{"qualitometer":2011,"id":$id,"sample":1,"operation":1,"parameter":"T204","result":$result}"""
    def result(id: Int) = sqlValue(s"select resultat || ' ' || loginmaj from chroniques_analyses where codequalitometre = 2011 and numanalyse = $id")
    // The id 0 in the body is not kept: the analysis gets number 1, and t2_u is stored as last
    // login.
    assertEquals(Json.obj("insert" -> 1, "id" -> 1), callJson("ANALYSIS_CREATE", body(0, 3.5), "t2_u"))
    assertEquals(Some("3.5 t2_u"), result(1))
    // The two new analyses get 2 and 3. Result 2.0 reads back as '2'.
    assertEquals(2, (callJson("ANALYSIS_LIST_CREATE", s"[${body(0, 1)},${body(0, 2)}]", "t2_u") \ "insert").as[Int])
    assertEquals(Some("2 t2_u"), result(3))
    // The update stores t2_v as the new last login.
    assertEquals(1, (callJson("ANALYSIS_UPDATE", body(1, 4.5), "t2_v") \ "update").as[Int])
    assertEquals(Some("4.5 t2_v"), result(1))
    // Deletes analysis 2, leaving 1 and 3.
    assertEquals(1, (callJson("QUALITOMETER_OPERATION_ANALYSIS_DELETE", body(2, 0)) \ "delete").as[Int])
    assertEquals(Some("1,3"), sqlValue("select string_agg(numanalyse::text, ',' order by numanalyse) from chroniques_analyses where codequalitometre = 2011"))
    // An array where an object is expected is rejected with 400.
    assertEquals(400, (callJson("ANALYSIS_CREATE", "[1]") \ "error").as[Int])
  }

  @Test def stationsWhereParametersWereDetected(): Unit = {
    // t2_p has a quality right on 2014 only.
    admin(); sql("insert into utilisateurs (login) values ('t2_p')", "insert into utilisateurs_stations values ('t2_p', 'quality', 2014)")
    // Remark '1' on 2012, '2' on 2013 and '7' on 2014, dated 2015.
    op(2012, 1, "2020-06-01 23:00"); ana(2012, 1, "T205")
    op(2013, 1, "2020-06-01"); ana(2013, 1, "T205", "2")
    op(2014, 1, "2015-01-01"); ana(2014, 1, "T205", "7")
    def stations(more: String) = callJson("STATION_QUALITOMETER_BY_PARAMETER", s"""{"parameters":["T205","T299"]$more}""").as[Seq[Int]]
    // 2013, whose only analysis has remark '2', is not returned. T299 has no analyses and adds
    // nothing.
    assertEquals(Seq(2012, 2014), stations(""","user":"admin""""))
    // A range of the single day 2020-06-01 still keeps 2012, whose operation is at 23:00 that day.
    assertEquals(Seq(2012), stations(""","user":"admin","startDate":"2020-06-01T00:00:00.000Z","endDate":"2020-06-01T00:00:00.000Z""""))
    // An end date in 2019 leaves only 2014.
    assertEquals(Seq(2014), stations(""","user":"admin","endDate":"2019-01-01T00:00:00.000Z""""))
    // t2_p is limited to 2014, the only station in its rights.
    assertEquals(Seq(2014), stations(""","user":"t2_p""""))
  }

  @Test def qualityIndicatorResultsOfAStation(): Unit = {
    admin()
    // Station type T2type is tied to parameter T206 in analyses_seuils_stations.
    sql("insert into qualitometres (codequalitometre, code, typestation) values (2020, 'T2Q', 'T2type')",
      "insert into analyses_seuils_stations values ('T2type', 'T206', 1, null)")
    op(2020, 1, "2020-01-01"); ana(2020, 1, "T206"); ana(2020, 2, "T207")
    def results(more: String) = callJson("STATION_QUALITY_INDICATORS_RESULTS", s"""{"id":2020$more}""").as[Seq[JsObject]]
      .map(r => ((r \ "parameter").as[String], (r \ "result").as[Double]))
    // Without parameters, only T206 is returned, the parameter tied to the station's type.
    assertEquals(Seq(("T206", 1.5)), results(""","user":"admin""""))
    // Given parameters replace that default: T207 alone comes back.
    assertEquals(Seq(("T207", 2.5)), results(""","user":"admin","parameters":["T207"]"""))
    // A user with no rights gets an empty list.
    assertEquals(Nil, results(""","user":"t2_nobody""""))
  }

  @Test def lastOperationOfStationsWithItsAnalyses(): Unit = {
    // Operation 2 is the later one and carries producer, sampler and comment.
    op(2030, 1, "2019-01-01"); op(2030, 2, "2021-01-01", ", codeproducteur, codepreleveur, commentaires", ", 2031, 2032, 'last'")
    ana(2030, 1, "T208"); ana(2030, 2, "T208", op = 2); ana(2030, 3, "T209", op = 2)
    // 2999 has no operations, so the reply holds a single entry.
    val res = callJson("LAST_OPERATION_ANALYSIS_ALL_READ", """{"ids":[2030,2999]}""").as[Seq[JsObject]]
    assertEquals(1, res.size)
    val o = res.head
    // The entry is operation 2, the latest.
    assertEquals((2, 2031, 2032, "last"), ((o \ "id").as[Int], (o \ "producer").as[Int], (o \ "sampler").as[Int], (o \ "comment").as[String]))
    // Only the analyses of operation 2 (2 and 3, results 2.5 and 3.5) are included; analysis 1 of
    // operation 1 is not.
    assertEquals(Seq(("T208", 2.5), ("T209", 3.5)), (o \ "analysis").as[Seq[JsObject]].map(a => ((a \ "parameter").as[String], (a \ "result").as[Double])))
  }
}
