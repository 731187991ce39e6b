// Stand-in for the outside library fr.aquasys.daeau.quality.threshold: the new parameter thresholds of a threshold
package fr.aquasys.daeau.quality.threshold

import play.api.libs.json.{Json, Reads}

case class ThresholdUpdateInput(thresholdType: Int, thresholds: Seq[ParameterThreshold])

object ThresholdUpdateInput {
  val inputReads: Reads[ThresholdUpdateInput] = Json.reads[ThresholdUpdateInput]
}
