/*
 * Checks the QUALITY_PARAMETER_CALCULATE call end to end. It seeds a calculated parameter T3SUM
 * built from T331 and T332, runs the calculation for two operations of station 3030, and reads the
 * stored sums back with SQL.
 */
package controllers.calculate

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import support.TestApp._

class CalculateParameterControllerTest {
  @Test def calculatedParameterIsTheSumOfItsComponents(): Unit = {
    sql("insert into parametres_calcules values ('T3SUM', 'T331'), ('T3SUM', 'T332')",
      """insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, codeparametre, resultat) values
        (3030, 1, 1, 1, 'T331', 2), (3030, 2, 1, 1, 'T332', 3.5), (3030, 3, 1, 1, 'T3SUM', 99),
        (3030, 4, 2, 2, 'T331', 7), (3030, 5, 2, 2, 'T332', null), (3030, 6, 3, 3, 'T331', 1)""")
    // Only operations 1 and 2 are requested, so two T3SUM rows are written: 2 + 3.5 = 5.5 for
    // operation 1, and 7 alone for operation 2.
    assertEquals("""{"insert":2}""", call("QUALITY_PARAMETER_CALCULATE", """{"qualitometer":3030,"operations":[1,2]}""", "t3_u"))
    // Appends loginmaj to each result, so the check also shows that the row was written under the
    // calling user t3_u.
    def sum(op: Int) = sqlValue(s"""select string_agg(resultat || loginmaj, ',') from chroniques_analyses
      where codequalitometre = 3030 and codeoperation = $op and codeparametre = 'T3SUM'""")
    // replaces the old value; null results and other operations left out
    assertEquals(Some("5.5t3_u"), sum(1))
    assertEquals(Some("7t3_u"), sum(2))
    // Operation 3 has a T331 but was not requested, so it gets no T3SUM row; string_agg over no
    // rows is null, which reads as None.
    assertEquals(None, sum(3))
    // A body without the operations list is answered with error 400.
    assertEquals("""{"error":400}""", call("QUALITY_PARAMETER_CALCULATE", """{"qualitometer":3030}"""))
  }
}
