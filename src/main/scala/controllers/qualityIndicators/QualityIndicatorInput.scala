package controllers.qualityIndicators

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import play.api.libs.json._

/**
  * This class represents the body of a request for quality indicators
  *
  * @param stationType   Station type
  * @param parameterCode Pollutant code
  * @param thresholdType Threshold
  * @param listType      List type
  * @param updateType    Update type
  */
case class QualityIndicatorInput(stationType: Int,
                                 parameterCode: Int,
                                 thresholdType: Option[Double],
                                 listType: Option[String],
                                 updateType: String)

object QualityIndicatorInput {
  /**
   * Used implicitly by inputReads for each list element.
   */
  implicit val format: Format[QualityIndicatorInput] = Jsonx.formatCaseClass[QualityIndicatorInput]
  /**
   * Expects {"input": [...]}; the read fails if the key is missing or any element fails to parse.
   */
  val inputReads: Reads[Seq[QualityIndicatorInput]] = (__ \ "input").read[Seq[QualityIndicatorInput]]
}
