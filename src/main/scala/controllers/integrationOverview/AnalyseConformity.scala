/*
 * Models one analysis row of a conformity check, pairing station, sample, operation and analysis
 * identifiers with optional dates, a result, parameter metadata and statuses. The companion reads
 * it from a SQL result row through a positional Anorm parser, and turns it into JSON and back
 * through a Play Format. Adding or reordering a field therefore means changing the case class, the
 * parser chain and the pattern in step.
 */
package controllers.integrationOverview

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the first four fields are required. Localization defaults to None for direct construction,
 * but the parser always sets it.
 */
case class AnalyseConformity (stationId: Double, numAnalyse: Long, numSample: Double, codeOperation: Double, sampleDate: Option[DateTime],
                              analyseDate: Option[DateTime], result: Option[Double], parameter: Option[String],
                              unit: Option[String], remark: Option[String], place: Option[String], qualification: Option[String],
                              operationQualification: Option[Double], method: Option[String], fraction: Option[String],
                              support: Option[String], lq: Option[Double], ld: Option[Double],
                              status: Option[String], operationStatus: Option[Double], laboratory: Option[Double],
                              localization: Option[String] = None, nature: Option[String], typeParam: Option[String])

object AnalyseConformity {
  /**
   * Jsonx builds the Format because the class has 24 fields, which is beyond the 22-field limit of
   * Play's built-in macro.
   */
  implicit val analysisConformityWrites: Format[AnalyseConformity] = Jsonx.formatCaseClass[AnalyseConformity]

  // Columns are read by position, in the order of the case class fields
  val parser = {
    // Anorm positions start at 1. The four non-Option reads here make the row fail to parse if any
    // of these columns is NULL.
    get[Double](1) ~
      get[Long](2) ~
      get[Double](3) ~
      get[Double](4) ~
      get[Option[DateTime]](5) ~
      get[Option[DateTime]](6) ~
      get[Option[Double]](7) ~
      get[Option[String]](8) ~
      get[Option[String]](9) ~
      get[Option[String]](10) ~
      get[Option[String]](11) ~
      get[Option[String]](12) ~
      get[Option[Double]](13) ~
      get[Option[String]](14) ~
      get[Option[String]](15) ~
      get[Option[String]](16) ~
      get[Option[Double]](17) ~
      get[Option[Double]](18) ~
      get[Option[String]](19) ~
      get[Option[Double]](20) ~
      get[Option[Double]](21) ~
      get[Option[String]](22) ~
      get[Option[String]](23) ~
      get[Option[String]](24) map {
      // Each name binds the column at the same position in the chain; for example, typeParam is
      // column 24.
      case  stationId ~ numAnalyse ~ numSample ~ codeOperation ~ sampleDate ~ analyseDate ~ result ~ parameter~ unit~ remark~ place~ qualification~
        operationQualification~ method~ fraction~ support~  lq~ ld~ status~
        operationStatus~ laboratory~ localization~ nature~ typeParam =>
        AnalyseConformity(stationId, numAnalyse, numSample, codeOperation, sampleDate, analyseDate, result,
          parameter, unit, remark, place, qualification, operationQualification, method, fraction, support, lq,
          ld, status, operationStatus, laboratory, localization, nature, typeParam)
    }
  }
}
