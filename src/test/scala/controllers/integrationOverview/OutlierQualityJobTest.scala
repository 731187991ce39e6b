/*
 * Tests QUALITY_OUTLIER_JOB on job 6501, whose previous job 6500 has one execution with a conform
 * analysis and one analysis without a unit. outlierJob seeds this chain only if job 6500 is absent
 * and then sends the call with the given parameter strings. logs joins the execution's log lines
 * as "state message" in id order, so the tests can search a single string.
 */
package controllers.integrationOverview

import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test
import play.api.libs.json.Json
import support.TestApp._

class OutlierQualityJobTest {
  /** Job 6500 'T6 import' (execution 6500, station 6500: analysis 1 conform, 2 without unit) precedes job 6501. */
  private def outlierJob(exec: Int, params: String*): String = {
    // The existence check lets both tests share the seed rows without key clashes in one database.
    if (sqlValue("select 1 from jobs where id = 6500").isEmpty) sql(
      "insert into jobs (id, name, previous_job_id) values (6500, 'T6 import', null), (6501, 't6 outliers', 6500)",
      "insert into jobs_execution (id, job_id) values (6500, 6500)",
      "insert into qualitometres (codequalitometre, code, codebss, nom) values (6500, 'T6S', 'T6BSS', 't6 station')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, jobexecutionid) values (6500, 1, 6500)",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values (6500, 1, 1, '2023-05-02')",
      """insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, dateanalyse, resultat,
         codeparametre, codeunite, coderemarque) values (6500, 1, 1, 1, '2023-05-03', 5, 'T601', 'u', '1'),
         (6500, 2, 1, 1, '2023-05-03', 6, 'T602', null, '1')""")
    call("QUALITY_OUTLIER_JOB", Json.obj("jobExecutionId" -> exec, "jobId" -> 6501, "user" -> "t6_user", "parameters" -> params).toString)
  }

  private def logs(exec: Int): String =
    sqlValue(s"select string_agg(state || ' ' || message, '|' order by id) from jobs_logs where jobexecutionid = $exec").getOrElse("")

  @Test def outlierJobReportsConformityErrorsInACms(): Unit = {
    // Only conformity is checked, so the single analysis without a unit leads to a CMS in category
    // 6.
    assertEquals(Json.obj("jobExecutionId" -> 6510), Json.parse(outlierJob(6510, """{"conformitySandre":true,"cmsCategory":6,"cmsStatus":1}""")))
    val id = sqlValue("select id from cms where titre like 'Données non conformes ou aberrantes sur l''exécution 6500 du traitement T6 import%'").get
    val body = sqlValue(s"select commentaire from cms where id = $id").get
    assertTrue(body.contains("1 donnée non conforme a été détectée\nsur un total de 1 opérations et 2 analyses"), body)
    assertTrue(body.contains("T6S - t6 station\n") && body.contains("Sur l'analyse du 03/05/2023 - [T602]"), body)
    assertTrue(body.contains("Erreur de conformité ERR.UNIT : Unité absente"), body)
    val log = logs(6510)
    val url = sys.env("APPLICATION_URL")
    // Each log line starts with a state word: warning for the error count, and link for the CMS
    // and overview addresses built from APPLICATION_URL.
    assertTrue(log.contains("warning 1 errors detected") && log.contains(s"link CMS created : $url/#/contents/6/$id") &&
      log.contains(s"link Link to integration overview : $url/#/quality/integrationOverview?jobExecutionId=6500"), log)
  }

  @Test def unreadableParameterIsSkippedAndNoCheckMeansNoReport(): Unit = {
    val cms = "select count(*) from cms where titre like '%l''exécution 6500 du%'"
    // A run with no parameters fixes the CMS count used as the baseline.
    outlierJob(6511)
    val before = sqlValue(cms)
    // The first parameter holds a string where a flag is expected, so it is logged as unreadable
    // and skipped; the empty second one turns on no check.
    outlierJob(6512, """{"outliers":"yes"}""", "{}")
    val log = logs(6512)
    assertTrue(log.startsWith("error Can't read parameter") && log.contains("success No error was detected"), log)
    // With no check run, no CMS is added.
    assertEquals(before, sqlValue(cms))
  }
}
