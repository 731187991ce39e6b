/*
 * Exercises ANALYSIS_CONTROL_ALL_READ with every check switched on. The test seeds operations,
 * samples, analyses and thresholds for stations 5005 to 5007 and gives t5_user rights on 5005 and
 * 5007 only. It then maps each returned row to its station, its analysis number and the
 * comma-joined error codes in column 24, where an empty string means no error.
 */
package controllers.control

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsArray, Json}
import support.TestApp._

class ControlControllerTest {
  @Test def controlMergesEveryCheck(): Unit = {
    // Five extra samples of operation 5031 in 2019 give parameter 1313 a history with results
    // alternating 1, 2, 1, 2, 1 (1 + s % 2 for s = 2 to 6). Against that history, the 2020 result
    // of 10 on analysis 1 is expected to be flagged ERR.OUTLIER_HIGH.
    sql("insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values (5005, 5030, '2020-05-01'), (5005, 5031, '2019-02-01'), (5006, 5032, '2020-05-01'), (5007, 5033, '2020-05-01')",
      "insert into utilisateurs (login) values ('t5_user')", "insert into utilisateurs_stations values ('t5_user', 'quality', 5005), ('t5_user', 'quality', 5007)",
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, codeparametre) values (5006, 9, 1, 5032, '1313')",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values (5005, 1, 5030, '2020-05-01'), (5007, 1, 5033, '2020-05-01')" +
        (2 to 6).map(s => s", (5005, $s, 5031, '2019-0$s-01')").mkString,
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, resultat, codeparametre, codeunite, coderemarque, limitequantification, limitedetection) values " +
        "(5005, 1, 1, 5030, 10, '1313', '175', '1', 0.1, 0.5), (5005, 2, 1, 5030, 5, '1314', '175', '1', null, null), " +
        "(5005, 3, 1, 5030, 1, 'T501', '175', '3', null, null), (5005, 4, 1, 5030, 1, 'T502', '175', '2', null, null), (5007, 1, 1, 5033, 1, 'T503', '175', '1', null, null)" +
        (2 to 6).map(s => s", (5005, ${s + 3}, $s, 5031, ${1 + s % 2}, '1313', '175', '1', null, null)").mkString,
      "insert into analyses_seuils (typeseuil, codeparametre, seuil1, typestation) values (5001, '1313', 8, '0'), (5002, '1313', 100, '0'), (5001, 'T502', 0, '0')")
    // Threshold types 5001 and 5002 match the analyses_seuils rows seeded above. The startDate
    // filter keeps the 2019 history analyses 5 to 9 out of the reply, although they still feed the
    // outlier check.
    val res = callJson("ANALYSIS_CONTROL_ALL_READ", """{"user":"t5_user","conformitySandre":true,"outlier":true,"multiParam":true,
      "improbabilityThreshold":5001,"impossibilityThreshold":5002,"filters":{"user":"t5_user","startDate":"2020-01-01T00:00:00Z"}}""")
    // only the user's stations; errors: conformity, outliers, multi-parameter, improbability, impossibility; remark 3 always passes a threshold,
    // remark 2 never; an analysis number of another station keeps its own errors
    assertEquals(Map((5005, 1) -> "ERR.LD_LQ,ERR.OUTLIER_HIGH,ERR.DBO5_DCO,ERR.IMPROBABILITY", (5005, 2) -> "ERR.DBO5_DCO",
      (5005, 3) -> "ERR.IMPROBABILITY,ERR.IMPOSSIBILITY", (5005, 4) -> "", (5007, 1) -> ""),
      res.as[Seq[JsArray]].map(a => (a(0).as[Int], a(1).as[Int]) -> a(24).as[String]).toMap)
    // A body holding only the user gets the 400 error reply.
    assertEquals(Json.obj("error" -> 400), callJson("ANALYSIS_CONTROL_ALL_READ", """{"user":"t5_user"}"""))
  }
}
