/*
 * Models one analysis row and gives it a JSON format and an anorm parser over the database's
 * French column names. The parser reads 26 columns in the order of the case class fields and
 * rebuilds the case class by position. Adding a field therefore means adding it at the same place
 * in the class, the get chain, the pattern and the constructor call.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * One row of chroniques_analyses, as OperationSieau is one row of qualitometres_points_operations.
 */
case class Analysis(qualitometer: Double,
                    id: Long,
                    sample: Double,
                    operation: Double,
                    analysisDate: Option[DateTime],
                    result: Option[Double],
                    parameter: Option[String],
                    unit: Option[String],
                    remark: Option[String],
                    localization: Option[String],
                    qualification: Option[String],
                    status: Option[String],
                    method: Option[String],
                    fraction: Option[String],
                    support: Option[Double],
                    lq: Option[Double],
                    ld: Option[Double],
                    saturationThreshold: Option[Double],
                    uncertainty: Option[Double],
                    accreditation: Option[String],
                    labo: Option[Double],
                    numSampling: Option[Int],
                    jobExecutionId: Option[Long],
                    importDate: Option[DateTime],
                    updateDate: Option[DateTime],
                    updateLogin: Option[String])

object Analysis {
  // More than 22 fields, so Jsonx builds the format
  implicit val format: Format[Analysis] = Jsonx.formatCaseClass[Analysis]

  /**
   * The first four columns are read without an Option, so a row where any of them is NULL fails to
   * parse. Every other column reads NULL as None.
   */
  val parser: RowParser[Analysis] = {
    // The result type is a left-nested ~ chain of 26 values, which the map below takes apart.
    get[Double]("codequalitometre") ~
      get[Long]("numanalyse") ~
      get[Double]("numprelevement") ~
      get[Double]("codeoperation") ~
      get[Option[DateTime]]("dateanalyse") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[String]]("codelieu") ~
      get[Option[String]]("codequalification") ~
      get[Option[String]]("statutmesure") ~
      get[Option[String]]("codemethode") ~
      get[Option[String]]("codefraction") ~
      get[Option[Double]]("codesupport") ~
      get[Option[Double]]("limitequantification") ~
      get[Option[Double]]("limitedetection") ~
      get[Option[Double]]("seuilsaturation") ~
      get[Option[Double]]("incertitude") ~
      get[Option[String]]("accreditation") ~
      get[Option[Double]]("codelabo") ~
      get[Option[Int]]("numechantillonnage") ~
      get[Option[Long]]("jobexecutionid") ~
      get[Option[DateTime]]("dateimport") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") map {
      // The pattern binds the chain from left to right, so each name must sit at the same position
      // as its get. If two columns of the same type were swapped, such as lq and ld, or updateDate
      // and importDate, the code would still compile and would fill the wrong fields.
      case qualitometer ~ id ~ sample ~ operation ~ analysisDate ~ result ~ parameter ~ unit ~ remark ~ localization ~
        qualification ~ status ~ method ~ fraction ~ support ~ lq ~ ld ~ saturationThreshold ~ uncertainty ~
        accreditation ~ labo ~ numSampling ~ jobExecutionId ~ importDate ~ updateDate ~ updateLogin =>
        // The constructor takes the values in the class's declaration order, which is the same
        // order as the get chain.
        Analysis(qualitometer, id, sample, operation, analysisDate, result, parameter, unit, remark, localization,
          qualification, status, method, fraction, support, lq, ld, saturationThreshold, uncertainty,
          accreditation, labo, numSampling, jobExecutionId, importDate, updateDate, updateLogin)
    }
  }
}
