/*
 * Checks CALCULATE_STEP_MOLECULE_SIGNI. It finds the station linked to a STEP, picks parameters
 * from its analyses and replaces a parameter selection with them. Errors come back as 400 for a
 * missing selection and 404 for an unknown STEP or a caller without rights.
 */
package controllers

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.Json
import support.TestApp._

class STEPMoleculeSigniControllerTest {
  /**
   * Sends with the default caller; the rights case below passes its own caller.
   */
  private def calc(body: String) = callJson("CALCULATE_STEP_MOLECULE_SIGNI", body)

  /**
   * T5STEP is linked to station 5006. Parameters 5001 and 5003 have remark '1'. Both 5002 analyses
   * have remark '10'. The selection T5SEL starts with only 9999.
   */
  @Test def significantMoleculesReplaceTheSelection(): Unit = {
    sql("insert into qualitometres (codequalitometre, code) values (5006, 'T5F')",
      "insert into stations_liens (typestation, codestation, idstation, typestationliee, codestationliee, idstationliee) values (4, 'T5STEP', 5090, 3, 'T5F', 5006)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation) values (5006, 5040)",
      "insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values (5006, 1, 5040, '2020-01-01'), (5006, 2, 5040, '2020-02-01')",
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, resultat, codeparametre, coderemarque) values " +
        "(5006, 1, 1, 5040, 3, '5001', '1'), (5006, 2, 2, 5040, 4, '5001', '1'), (5006, 3, 1, 5040, 0.1, '5002', '10'), (5006, 4, 2, 5040, 0.1, '5002', '10'), (5006, 5, 1, 5040, 2, '5003', '1')",
      "insert into selections_parametres (code, num, codeparametre) values ('T5SEL', 1, '9999')",
      "insert into utilisateurs (login, admin) values ('admin', true), ('t5_none', false) on conflict do nothing")
    // Two parameters are written: 5001 and 5003 replace 9999, and 5002 is left out.
    assertEquals(Json.obj("update" -> 2), calc("""{"codeSTEP":"T5STEP","selectionCode":"T5SEL","user":"t5_user"}"""))
    // string_agg ordered by num shows the new selection order as well as its content.
    assertEquals(Some("5001,5003"), sqlValue("select string_agg(codeparametre, ',' order by num) from selections_parametres where code = 'T5SEL'"))
    // the last: the caller's rights apply, whatever user the message names
    assertEquals(Seq(400, 404, 404), Seq(calc("""{"codeSTEP":"T5STEP","user":"t5_user"}"""),
      calc("""{"codeSTEP":"T5NONE","selectionCode":"T5SEL","user":"t5_user"}"""),
      callJson("CALCULATE_STEP_MOLECULE_SIGNI", """{"codeSTEP":"T5STEP","selectionCode":"T5SEL","user":"admin"}""", "t5_none")).map(r => (r \ "error").as[Int]))
  }
}
