/*
 * Defines a JSON-readable threshold input and a conversion that copies a ParameterThreshold's
 * fields into it one for one.
 */
package domain.input

import fr.aquasys.daeau.quality.threshold.ParameterThreshold
import play.api.libs.json.{Json, Reads}

case class AnalysisThresholdInput(parameterCode: Option[String], thresholdType: Int, threshold1: Option[Double],
                                  threshold2: Option[Double] = None, threshold3: Option[Double] = None,
                                  threshold4: Option[Double] = None, unit: Option[String] = None)

object AnalysisThresholdInput {
  /**
   * With the Play macro, thresholdType is the only field the JSON must contain; absent Option
   * fields read as None.
   */
  implicit val reads: Reads[AnalysisThresholdInput] = Json.reads[AnalysisThresholdInput]

  /**
   * Copies fields positionally, so adding or reordering fields in either type must be mirrored
   * here.
   */
  def toAnalysisThresholdInput(p: ParameterThreshold): AnalysisThresholdInput = {
    AnalysisThresholdInput(p.parameterCode, p.thresholdType, p.threshold1, p.threshold2,
      p.threshold3, p.threshold4, p.unit)
  }
}
