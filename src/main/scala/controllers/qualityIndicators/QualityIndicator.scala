/*
 * Turns database rows into QualityIndicator values and converts them to and from JSON, with one
 * reader for a station-type/code pair and one for a full record.
 */
package controllers.qualityIndicators

import ai.x.play.json.Jsonx
import anorm.SqlParser
import anorm.RowParser
import anorm.~
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Encoders._

case class QualityIndicator(
                           stationType: String,
                           parameterCode: String,
                           thresholdType: Double,
                           listType: Option[String]
                           )

object QualityIndicator {

  val parser: RowParser[QualityIndicator] = {
    // Parsing fails if typestation, codeparametre or typeseuil is missing or of another type; a
    // NULL typeliste becomes None.
    SqlParser.get[String]("typestation") ~
      SqlParser.get[String]("codeparametre") ~
      SqlParser.get[Double]("typeseuil") ~
      SqlParser.get[Option[String]]("typeliste") map {
      case stationType~parameterCode~thresholdType~listType =>
        QualityIndicator(
          stationType, parameterCode, thresholdType, listType
        )
    }
  }

  implicit val writes: Writes[QualityIndicator] = Jsonx.formatCaseClass[QualityIndicator]
  /**
   * Reads the JSON key "code", not "parameterCode", and yields a (stationType, code) tuple.
   */
  val analysisThresholdStationReads = ((JsPath \ "stationType").read[String] and (JsPath \ "code").read[String]).tupled
  /**
   * Expects the case class field names as JSON keys.
   */
  val analysisThresholdStationFullReads = Json.reads[QualityIndicator]
}
