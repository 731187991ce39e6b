/*
 * Tests the integration overview services: per-year operation counts, the error type list, the
 * text of the CMS report, the merged conformity list, and the analysis update that recomputes its
 * operation. Most tests seed rows under stations 5001 to 5004 and call a routing key through the
 * broker. reportLabelsErrorsFromControls instead takes the controller from the injector and calls
 * getNewCms directly.
 */
package controllers.integrationOverview

import model.{ConformityResult, OutlierResult}
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsArray, JsValue, Json}
import support.TestApp._

class IntegrationOverviewControllerTest {
  /**
   * Returns the error code of a reply, or None when the reply has no error field.
   */
  private def error(key: String, body: String): Option[Int] = (callJson(key, body) \ "error").asOpt[Int]

  @Test def overviewCountsOperationsPerYear(): Unit = {
    sql("insert into qualitometres (codequalitometre, code) values (5001, 'T5A')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, statut) values (5001, 5001, '2020-03-01', 2), (5001, 5002, '2020-06-01', 1), (5001, 5003, '2021-01-01', 3)",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values (5001, 1, 5001, '2020-03-01'), (5001, 2, 5002, '2020-06-01')",
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation) values (5001, 1, 1, 5001), (5001, 2, 1, 5001), (5001, 3, 2, 5002)")
    val res = callJson("QUALITY_INTEGRATION_OVERVIEW", """{"stations":[5001]}""")
    // Rows are sorted by year so the check does not depend on reply order. The last value matches
    // the number of operations in each year: two in 2020 and one in 2021.
    assertEquals(Seq(Seq(5001, 2020, 1, 2), Seq(5001, 2021, 3, 1)), (res \ "overview").as[Seq[Seq[Int]]].sortBy(_(1)))
    val stats = (res \ "stats").as[Seq[JsArray]].map(_.value)
    // Columns 0, 3 and 4 are expected to be station 5001, 2 and 3, which match the 2 samples and 3
    // analyses seeded.
    assertEquals(Seq(5001, 2, 3), stats.flatMap(s => Seq(s(0), s(3), s(4)).map(_.as[Int])))
    // Columns 1 and 2 are the first and last sample dates, matched as text prefixes so that any
    // time part is accepted.
    assertTrue((stats.head(1).as[String] + stats.head(2).as[String]).matches("2020-03-01.*2020-06-01.*"))
    assertEquals(Some(400), error("QUALITY_INTEGRATION_OVERVIEW", """{"stations":"x"}"""))
  }

  @Test def errorTypesAreTheControlRows(): Unit = {
    sql("insert into analyses_controles (code) values ('T5_NOLABEL')")
    val types = callJson("ANALYSIS_ERROR_TYPE_ALL_READ", "{}").as[JsArray].value
    // The reply has one entry per analyses_controles row, so the expected size is read from the
    // table rather than fixed.
    assertEquals(sqlValue("select count(*) from analyses_controles").get.toInt, types.length)
    // A control row without a label comes back with its code only and no label key.
    assertTrue(types.contains(Json.obj("code" -> "T5_NOLABEL")))
    assertTrue(types.contains(Json.obj("code" -> "ERR.UNIT", "label" -> "Unité absente")))
  }

  @Test def reportLabelsErrorsFromControls(): Unit = {
    sql("insert into qualitometres (codequalitometre, code, nom) values (5004, 'T5D', 'd')")
    val cms = inject[IntegrationOverviewController].getNewCms(1, 2, Seq(OutlierResult(5004, DateTime.now, "T501", Seq("ERR.OUTLIER_HIGH"))),
      Seq(ConformityResult(5004, 1, 1, Seq("ERR.UNIT", "T5_UNKNOWN"))), Nil, "t5_user", 5009, "t5", 1, 1, 5009, "url")
    // ERR.UNIT is labelled from the control table, T5_UNKNOWN is not in it and gets "Erreur
    // inconnue", and the outlier is listed by its code.
    Seq("1 donnée aberrante et 1 donnée non conforme ont été détectées", "Erreur de conformité ERR.UNIT : Unité absente",
      "Erreur de conformité T5_UNKNOWN : Erreur inconnue", "Donnée aberrante : ERR.OUTLIER_HIGH")
      .foreach(s => assertTrue(cms.comment.get.contains(s), s))
  }

  @Test def conformityListMergesTheChecks(): Unit = {
    // Operation 5010 belongs to execution 5001, and its sample has no start hour. Operation 5011
    // carries five 2019 samples with results alternating 1 and 2, which serve as history for the
    // outlier check.
    sql("insert into jobs_execution (id, job_id) values (5001, 5001)",
      "insert into qualitometres (codequalitometre, code) values (5002, 'T5B')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, jobexecutionid) values (5002, 5010, 5001), (5002, 5011, null)",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut, heuredebut) values (5002, 1, 5010, '2020-05-01', null)" +
        (2 to 6).map(s => s", (5002, $s, 5011, '2019-0$s-01', '1970-01-01 10:00')").mkString,
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, resultat, codeparametre, codeunite, coderemarque, limitequantification, limitedetection) values " +
        "(5002, 1, 1, 5010, 10, '1313', '175', null, 0.1, 0.5), (5002, 2, 1, 5010, 5, '1314', '175', '1', null, null)" +
        (2 to 6).map(s => s", (5002, ${s + 1}, $s, 5011, ${1 + s % 2}, '1313', '175', '1', null, null)").mkString)
    val res = callJson("ANALYSIS_CONFORMITY_ALL_READ",
      """{"user":"t5_user","filter":{"jobExecutionId":5001,"stationId":5002,"conformitySandre":true,"outliers":true,"multiParam":true}}""")
    // Analysis 1 has a null remark, quantification and detection limits of 0.1 and 0.5, and a
    // result of 10 above its history. Both analyses share sample 1 with parameters 1313 and 1314,
    // which gives each of them ERR.DBO5_DCO. Only analyses of execution 5001 are returned.
    assertEquals(Map(1 -> Seq("ERR.REMARK", "ERR.LD_LQ", "ERR.OUTLIER_HIGH", "ERR.DBO5_DCO"), 2 -> Seq("ERR.DBO5_DCO")),
      res.as[Seq[JsValue]].map(a => (a \ "numAnalyse").as[Int] -> (a \ "errors").as[Seq[String]]).toMap)
    assertEquals(Some(400), error("ANALYSIS_CONFORMITY_ALL_READ", """{"filter":{}}"""))
  }

  @Test def updateRecomputesTheOperation(): Unit = {
    sql("insert into qualitometres_points_operations (codequalitometre, codeoperation, statut, qualification) values (5003, 5020, 1, 1), (5004, 5021, 1, 1)",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values (5003, 1, 5020, '2020-01-01'), (5004, 1, 5021, '2020-01-01')",
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, statutmesure, codequalification) values (5003, 1, 1, 5020, '1', '1'), (5003, 2, 1, 5020, '1', '1'), (5003, 3, 1, 5020, '1', '1'), (5004, 1, 1, 5021, '1', '1')")
    // Analysis 3 is sent without a qualification, and the check below expects it to end with
    // qualification 4 rather than its seeded 1.
    val input = """{"analysis":[{"stationId":5003,"numAnalyse":2,"numSample":1,"status":"3","qualification":"1"},{"stationId":5003,"numAnalyse":3,"numSample":1,"status":"3"},{"stationId":5004,"numAnalyse":1,"numSample":1,"status":"3","qualification":"1"}]}"""
    // 3 analyses and the operation of each of the two stations
    assertEquals(Json.obj("success" -> 5), callJson("ANALYSIS_CONFORMITY_UPDATE", input))
    assertEquals(Some("3,4"), sqlValue("select statutmesure || ',' || codequalification from chroniques_analyses where codequalitometre = 5003 and numanalyse = 3"))
    // the most frequent status (3) and qualification (1) of the operation's analyses
    assertEquals(Some("3,1"), sqlValue("select statut || ',' || qualification from qualitometres_points_operations where codeoperation = 5020"))
    // A non-array analysis field gets error 400.
    assertEquals(Some(400), error("ANALYSIS_CONFORMITY_UPDATE", """{"analysis":"x"}"""))
  }
}
