/*
 * Checks that qualitometers can be found through a hydrobiology taxon row (4090) and through an
 * operation tied to job execution 4091. Each lookup must return only the matching station's code.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import support.TestApp._

class QualitometerListControllerTest {
  @Test def stationsByTaxonAndByJob(): Unit = {
    QualitometerControllerTest.st(4090); QualitometerControllerTest.st(4091)
    sql("insert into listes_hydrobio (codequalitometre, codeoperation, numliste, codetaxon) values (4090, 1, 1, 'T4TX')",
      "insert into jobs_execution (id, job_id) values (4091, 4091)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, jobexecutionid) values (4091, 1, 4091)")
    // \\ collects every code field in the reply, wherever it is nested.
    def codes(key: String, body: String) = (callJson(key, body) \\ "code").map(_.as[String])
    assertEquals(Seq("T4090"), codes("QUALITOMETER_BY_TAXON_READ", """{"code":"T4TX"}"""))
    assertEquals(Seq("T4091"), codes("QUALITOMETER_BY_JOB_READ", """{"jobId":4091}"""))
    // The same station is found whether the body names the job as jobId or as jobExecutionId.
    assertEquals(Seq("T4091"), codes("QUALITOMETER_BY_JOB_READ", """{"jobExecutionId":4091}"""))
  }
}
