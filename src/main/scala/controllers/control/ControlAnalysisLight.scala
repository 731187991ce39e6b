/*
 * Holds one analysis row for control, with its sample's date, and a parser that builds it from a
 * SQL result row. The parser reads twenty-four columns by name, in the same order as the case
 * class fields, and maps each one into the matching field. A column missing from the result, or a
 * null in one of the four non-Option columns, makes the row fail to parse.
 */
package controllers.control

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.daeau.quality.chronicAnalysis.Analysis
import org.joda.time.DateTime

/**
 * An analysis to control, with its sample date. ControledAnalysis is the same plus the errors found.
 */
case class ControlAnalysisLight(qualitometer: Double, id: Long, sample: Double, operation: Double,
                                sampleDate: Option[DateTime], analysisDate: Option[DateTime], parameter: Option[String],
                                unit: Option[String], result: Option[Double], remark: Option[String],
                                support: Option[Double], localization: Option[String], lq: Option[Double],
                                ld: Option[Double], saturationThreshold: Option[Double], qualification: Option[String],
                                status: Option[String], fraction: Option[String], labo: Option[Double],
                                jobExecutionId: Option[Long], importDate: Option[DateTime], updateDate: Option[DateTime],
                                updateLogin: Option[String], numSampling: Option[Int]) extends Analysis

object ControlAnalysisLight {
  /**
   * Over chroniques_analyses joined to its sample; datedebut is the sample's date.
   */
  val parser: RowParser[ControlAnalysisLight] = {
    // Columns are matched by name, not by position, so the query may select them in any order but
    // must use exactly these names; a null in an Option column gives None.
    get[Double]("codequalitometre") ~
      get[Long]("numanalyse") ~
      get[Double]("numprelevement") ~
      get[Double]("codeoperation") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("coderemarque") ~
      get[Option[Double]]("codesupport") ~
      get[Option[String]]("codelieu") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[Double]]("limitedetection") ~
      get[Option[Double]]("seuilsaturation") ~
      get[Option[String]]("codequalification") ~
      get[Option[String]]("statutmesure") ~
      get[Option[String]]("codefraction") ~
      get[Option[Double]]("codelabo") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[DateTime]]("dateimport") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[Int]]("numechantillonnage") map {
      // The ~ pattern must list the values in the same order as the gets above. Swapping two
      // values of the same type, such as lq and ld, would still compile but fill the wrong fields.
      case qualitometer ~ id ~ sample ~ operation ~ sampleDate ~ analysisDate ~ parameter ~ unit ~ result ~ remark ~
        support ~ localization ~ lq ~ ld ~ saturationThreshold ~ qualification ~ status ~ fraction ~ labo ~
        jobExecutionId ~ importDate ~ updateDate ~ updateLogin ~ numSampling =>
        // The arguments follow the case class's parameter order, which is the same order as the
        // columns.
        ControlAnalysisLight(qualitometer, id, sample, operation, sampleDate, analysisDate, parameter, unit, result,
          remark, support, localization, lq, ld, saturationThreshold, qualification, status, fraction, labo,
          jobExecutionId, importDate, updateDate, updateLogin, numSampling)
    }
  }
}
