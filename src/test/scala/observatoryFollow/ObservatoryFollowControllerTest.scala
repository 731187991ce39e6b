/*
 * Tests QUALITY_OBSERVATORY_FOLLOW. Stations 3010 and 3011 share station type T3obs, whose
 * indicator parameters are T301 and T303 with threshold type 3001. The reply lists each station
 * the caller may see, along with that station's analyses of those parameters. Rights follow the
 * user passed to call, not the user field in the body.
 */
package observatoryFollow

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

class ObservatoryFollowControllerTest {
  @Test def indicatorAnalysesOfTheAllowedStations(): Unit = {
    sql("insert into utilisateurs values ('t3_admin', true), ('t3_some', false) on conflict do nothing",
      "insert into utilisateurs_stations values ('t3_some', 'quality', 3010)",
      "insert into qualitometres (codequalitometre, code, typestation) values (3010, 'T3S10', 'T3obs'), (3011, 'T3S11', 'T3obs')",
      "insert into analyses_seuils_stations values ('T3obs', 'T301', 3001, null), ('T3obs', 'T303', 3001, null)",
      "insert into analyses_seuils (typeseuil, codeparametre, seuil1, seuil2) values (3001, 'T301', 3, 10)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation) values (3010, 1)",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values (3010, 1, 1, '2020-01-01')",
      """insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, codeparametre, resultat) values
        (3010, 1, 1, 1, 'T301', 5), (3010, 2, 1, 1, 'T302', 50), (3010, 3, 1, 1, 'T303', 7)""")
    // The body's user is always t3_admin and only the calling user changes.
    def follow(user: String) = callJson("QUALITY_OBSERVATORY_FOLLOW", """{"ids":[3010,3011],"user":"t3_admin"}""", user).as[JsArray].value
    val some = follow("t3_some")
    assertEquals(Seq("T3S10"), some.map(s => (s \ "code").as[String]))
    // only the indicators' parameters; 5 passes the first threshold (3) only, T303 has no value in the threshold
    val analysis = (some.head \ "analysis").as[Seq[JsArray]]
    // Columns 6, 8 and 11 are read as parameter, result and an optional number; T302 is absent
    // from the list.
    assertEquals(Seq(("T301", 5.0, Some(1)), ("T303", 7.0, None)), analysis.map(a => (a(6).as[String], a(8).as[Double], a(11).asOpt[Int])))
    // The administrator sees both stations, including 3011, which has no analyses.
    assertEquals(Seq("T3S10", "T3S11"), follow("t3_admin").map(s => (s \ "code").as[String]).sorted)
    // A body without a user field gets error 400.
    assertEquals(400, (callJson("QUALITY_OBSERVATORY_FOLLOW", """{"ids":[3010]}""") \ "error").as[Int])
  }
}
