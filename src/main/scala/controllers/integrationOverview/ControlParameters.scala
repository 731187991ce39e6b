/*
 * Carries the settings for a control run, decoded from JSON: the user, optional check flags and
 * thresholds, and a required QualityFilter.
 */
package controllers.integrationOverview

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import play.api.libs.json.{Json, Reads}

/**
  * Parameters to proceed control
  */
case class ControlParameters(user: String,
                             conformitySandre: Option[Boolean],
                             outlier: Option[Boolean],
                             multiParam: Option[Boolean],
                             improbabilityThreshold: Option[Int],
                             impossibilityThreshold: Option[Int],
                             filters: QualityFilter)

object ControlParameters {
  /**
   * Relies on an implicit Reads for QualityFilter; absent optional fields become None, but a
   * missing filters object fails the read.
   */
  implicit val reads: Reads[ControlParameters] = Json.reads[ControlParameters]
}
