package model

import play.api.libs.json.{Json, Reads}

/**
 * Parameters of the outlier job, one JSON string per parameter set.
 */
case class JobOutlier(outliers: Option[Boolean], conformitySandre: Option[Boolean],
                      cmsCategory: Option[Int], cmsStatus: Option[Int])

object JobOutlier {
  implicit val reads: Reads[JobOutlier] = Json.reads[JobOutlier]
}
