/*
 * Holds the optional filters for an integration overview query and derives a JSON format for them
 * through Jsonx.
 */
package controllers.integrationOverview.`new`

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime

/**
 * Every field defaults to None, so a JSON object may carry any subset of these criteria.
 */
case class IntegrationOverviewCriterias (
  stations: Option[Seq[Int]] = None,
  parameters: Option[Seq[String]] = None,
  threshold: Option[Int] = None,
  producers: Option[Seq[Int]] = None,
  network: Option[Int] = None,
  status: Option[String] = None,
  qualification: Option[String] = None,
  startDate: Option[DateTime] = None,
  endDate: Option[DateTime] = None,
  campaign: Option[Double] = None,
  user: Option[String] = None,
  jobId: Option[Long] = None,
  jobExecutionId: Option[Long] = None,
  applyCriteriasOnStats: Option[Boolean] = None
)

object IntegrationOverviewCriterias {
  /**
   * Despite the name, formatCaseClass yields a format that both reads and writes; the DateTime
   * fields need an implicit JSON format in scope.
   */
  implicit val reads = Jsonx.formatCaseClass[IntegrationOverviewCriterias]
}
