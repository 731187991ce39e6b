/*
 * Parameters of the post-control job, read from JSON with a macro-generated Reads. Every field is
 * an Option, so any key may be absent.
 */
package controllers.control

import play.api.libs.json.{Json, Reads}

/**
 * Parameters of the post-control job.
 */
case class PostControlParams(outlier: Option[Boolean],
                             multiParam: Option[Boolean],
                             conformitySandre: Option[Boolean],
                             improbabilityThreshold: Option[Int],
                             impossibilityThreshold: Option[Int],
                             noChangesKo: Option[Boolean],
                             autoDeleteKo: Option[Boolean],
                             qualificationKo: Option[String],
                             statusKo: Option[String],
                             createThechnicalEvent: Option[Boolean],
                             createCMS: Option[Boolean],
                             alertDelayDays: Option[Int],
                             cmsCategory: Option[Int],
                             cmsStatus: Option[Int],
                             sendEmail: Option[Boolean],
                             emails: Option[String])

object PostControlParams {
  /**
   * The JSON keys must match the field names as written. A missing or null key becomes None, while
   * a value of the wrong type fails the whole read.
   */
  implicit val reads: Reads[PostControlParams] = Json.reads[PostControlParams]
}
