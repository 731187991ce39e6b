/*
 * Holds the criteria of a conformity search and their JSON format, with dates read through the
 * DateTimeFormatUtil implicits; operationsRead pairs the criteria with the calling user's name.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Criteria of the conformity search: every field is optional.
 */
case class ConformityFilter(jobId: Option[Long] = None,
                            campaign: Option[Double] = None,
                            startDate: Option[DateTime] = None,
                            endDate: Option[DateTime] = None,
                            jobStartDate: Option[DateTime] = None,
                            jobEndDate: Option[DateTime] = None,
                            jobExecutionId: Option[Long] = None,
                            producers: Option[Seq[Int]] = None,
                            stationId: Option[Int] = None,
                            outliers: Option[Boolean] = None,
                            conformitySandre: Option[Boolean] = None,
                            multiParam: Option[Boolean] = None)

object ConformityFilter {
  /**
   * Json.format is enough for these twelve fields. Every field is an Option, so an absent key
   * reads as None and a None field is left out when written.
   */
  implicit val conformityFilterFormat: Format[ConformityFilter] = Json.format[ConformityFilter]

  /**
   * Expects {"user": "...", "filter": {...}}.
   */
  val operationsRead: Reads[(String, ConformityFilter)] = (
    (__ \ "user").read[String] and
      (__ \ "filter").read[ConformityFilter]
    ).tupled
}
