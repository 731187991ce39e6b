/*
 * Tests QUALITY_POST_CONTROL_JOB. The job finds the execution of the job preceding the
 * post-control job and acts on its non-conform analyses according to flags in its parameters:
 * setting qualification or status, deleting, changing nothing, writing a technical event or
 * writing a CMS report. Each test builds its own chain with chain(n), so the ids 60n0 and 60n5
 * keep tests apart on one shared database. Outcomes are read back through SQL and through the
 * job's log lines.
 */
package controllers.control

import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test
import play.api.libs.json.Json
import support.TestApp._

class PostControlJobTest {
  /** Job 60n0 (execution 60n0) precedes post-control job 60n1. Station 60n0: analysis 1 conform, 2 without unit;
   * station 60n5: one conform analysis. */
  private def chain(n: Int): Unit = {
    // The job ids and the station ids share one value. For example, n = 2 gives import job 6020,
    // control job 6021, execution 6020 and stations 6020 and 6025.
    val (p, s) = (6000 + n * 10, 6000 + n * 10)
    sql(s"insert into jobs (id, name, previous_job_id) values ($p, 't6 import', null), (${p + 1}, 't6 control', $p)",
      s"insert into jobs_execution (id, job_id) values ($p, $p)",
      s"insert into qualitometres (codequalitometre, code, codebss, nom) values ($s, 'T6S$n', 'T6B$n', 't6 a'), (${s + 5}, 'T6T$n', 'T6C$n', 't6 b')",
      s"insert into qualitometres_points_operations (codequalitometre, codeoperation, jobexecutionid) values ($s, 1, $p), (${s + 5}, 1, $p)",
      s"insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values ($s, 1, 1, '2023-05-02'), (${s + 5}, 1, 1, '2023-05-04')",
      s"""insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, dateanalyse, resultat,
          codeparametre, codeunite, coderemarque, codequalification, statutmesure) values
          ($s, 1, 1, 1, '2023-05-03', 5, 'T601', 'u', '1', '1', '2'), ($s, 2, 1, 1, '2023-05-03', 6, 'T602', null, '1', '1', '2'),
          (${s + 5}, 1, 1, 1, '2023-05-04', 5, 'T601', 'u', '1', '1', '2')""")
  }

  /**
   * jobId is the control job 60n1, whose previous_job_id points at the import job. The parameters
   * are one JSON string that always turns conformitySandre on, with params spliced after it; for
   * example, params "statusKo":"3" gives {"conformitySandre":true,"statusKo":"3"}.
   */
  private def run(n: Int, exec: Int, params: String): String =
    call("QUALITY_POST_CONTROL_JOB", Json.obj("jobExecutionId" -> exec, "jobId" -> (6001 + n * 10), "user" -> "t6_user",
      "parameters" -> Seq(s"""{"conformitySandre":true,$params}""")).toString)

  /**
   * A missing row or a null value becomes null, so callers can compare against plain strings.
   */
  private def value(q: String): String = sqlValue(q).orNull
  private def logged(exec: Int, text: String): Boolean =
    // Single quotes in the message are doubled so it fits inside the SQL literal. The result is
    // true only when exactly one log row matches.
    sqlValue(s"select count(*) from jobs_logs where jobexecutionid = $exec and message = '${text.replace("'", "''")}'").contains("1")
  /**
   * Reads qualification/status as one string; for example, 4/2 means qualification 4 and status 2.
   */
  private def analysis(s: Int, id: Int): String = value("select codequalification || '/' || statutmesure from " +
    s"chroniques_analyses where codequalitometre = $s and numanalyse = $id")

  @Test def postControlUpdatesTheBadAnalysesOfThePreviousExecution(): Unit = {
    chain(1)
    // Analysis 2 lacks a unit, so it alone is non-conform and gets qualification 4, while its
    // status 2 is left as it was.
    assertEquals(Json.obj("jobExecutionId" -> 6101), Json.parse(run(1, 6101, """"qualificationKo":"4"""")))
    assertEquals("4/2", analysis(6010, 2))
    assertEquals("1/2", analysis(6010, 1))
    assertTrue(logged(6101, "1 unconform analysis updated with success"))
    // A second execution acts again on the same previous execution, now setting status 3; the
    // qualification 4 written earlier remains.
    run(1, 6102, """"statusKo":"3"""")
    assertEquals("4/3", analysis(6010, 2))
  }

  @Test def deleteWinsOverUpdateAndNoChangesWinsOverAll(): Unit = {
    chain(2)
    // Deletion and qualification are both requested, and only analysis 1 remains at station 6020,
    // so the delete replaces the update.
    run(2, 6103, """"autoDeleteKo":true,"qualificationKo":"4"""")
    assertEquals("1", value("select string_agg(numanalyse::text, ',') from chroniques_analyses where codequalitometre = 6020"))
    assertTrue(logged(6103, "1 unconform analysis deleted with success"))
    chain(3)
    // With noChangesKo alongside delete and status, both analyses keep their seeded 1/2 values.
    run(3, 6104, """"noChangesKo":true,"autoDeleteKo":true,"statusKo":"3"""")
    assertEquals("1/2", analysis(6030, 1))
    assertEquals("1/2", analysis(6030, 2))
  }

  @Test def technicalEventOnlyOnStationsWithBadAnalyses(): Unit = {
    chain(4)
    // Only station 6040 has a non-conform analysis, so exactly one event of type T is written,
    // stamped with the calling user.
    run(4, 6105, """"createThechnicalEvent":true""")
    assertEquals("6040:T:t6_user", value("select string_agg(codequalitometre || ':' || typeevenement || ':' || loginmaj, ',') " +
      "from qualitometres_evenements where jobexecutionid = 6105"))
    val comment = value("select commentaire from qualitometres_evenements where jobexecutionid = 6105")
    // The comment is expected to begin with the execution number and 02/05/2023, the sample date
    // of station 6040, and to end with that station's counts of one conform and one non-conform
    // analysis.
    assertTrue(comment.startsWith("Contrôle automatique des données (exécution n°6105) du 02/05/2023"), comment)
    assertTrue(comment.endsWith("\n1 Analyses conformes\n1 Analyses non conformes"), comment)
  }

  @Test def cmsReportIsDelayedByARecentOne(): Unit = {
    chain(5)
    // Seeds a report for execution 6059 of import job 6050, dated two days ago, so that with
    // alertDelayDays 7 the next run must skip writing its own report.
    sql("insert into jobs_execution (id, job_id, execution_timestamp) values (6059, 6050, now() - interval '30 days')",
      "insert into cms (titre, idcategorie, datecms) values ('t6 (Traitement d''exécution n° 6059)', 6, now() - interval '2 days')")
    val params = """"createCMS":true,"alertDelayDays":7,"cmsCategory":6,"cmsStatus":1"""
    run(5, 6106, params)
    assertTrue(logged(6106, "Alert not sent, last one is too close (< 7 days)"))
    assertEquals("0", value("select count(*) from cms where titre like '%n° 6050)'"))
    // Moving the old report ten days back puts it past the seven-day delay, so the next run writes
    // the report.
    sql("update cms set datecms = now() - interval '10 days' where titre like '%n° 6059)'")
    run(5, 6107, params)
    val id = value("select id from cms where titre = 'Rapport de contrôle automatique des analyses (Traitement d''exécution n° 6050)'")
    // The counts cover both stations of the chain: 3 analyses with samples from 02/05 to 04/05, of
    // which 2 are conform and 1 is non-conform.
    assertTrue(value(s"select commentaire from cms where id = $id").contains("3 analyses ont été contôlé, du 02/05/2023 00:00:00 " +
      "au 04/05/2023 00:00:00, sur un total de 2 stations (2 Analyses conformes, 1 Analyses non conformes)"))
    assertTrue(logged(6107, s"CMS created : ${sys.env("APPLICATION_URL")}/#/contents/6/$id"))
    chain(6) // no report yet for this job
    // Same parameters, but no earlier report exists for job 6060's executions, so the very first
    // run is expected to write one.
    run(6, 6109, params)
    assertEquals("1", value("select count(*) from cms where titre like '%n° 6060)'"))
  }

  @Test def noPreviousExecutionIsLoggedWithoutFailing(): Unit = {
    // Job 6091 names 6090 as its previous job, but neither that job nor any execution of it is
    // inserted.
    sql("insert into jobs (id, name, previous_job_id) values (6091, 't6 alone', 6090)")
    // Even without a previous execution, the reply still carries the execution id, and the problem
    // only shows up in the log.
    assertEquals(Json.obj("jobExecutionId" -> 6108), Json.parse(run(9, 6108, """"autoDeleteKo":true""")))
    assertTrue(logged(6108, "Can't find previous job"))
  }
}
