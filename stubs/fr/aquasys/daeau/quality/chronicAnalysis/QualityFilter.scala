// Stand-in for the outside library fr.aquasys.daeau.quality.chronicAnalysis: the search filter and the analysis types.
package fr.aquasys.daeau.quality.chronicAnalysis

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

/** Search criteria of the quality DAOs; every field is optional and a None field does not filter. */
case class QualityFilter(stationIds: Option[Seq[Int]] = None,
                         operationIds: Option[Seq[Int]] = None,
                         stationsIds: Option[Seq[Int]] = None,
                         qualitometerIds: Option[Seq[Int]] = None,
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
                         campaignId: Option[Double] = None,
                         user: Option[String] = None,
                         jobId: Option[Long] = None,
                         jobExecutionId: Option[Long] = None,
                         prevJobExecutionId: Option[Long] = None,
                         sampleDateMax: Option[DateTime] = None,
                         remarkNotNull: Option[Boolean] = None,
                         withTrue: Option[Boolean] = None)

object QualityFilter {
  implicit val reads: Reads[QualityFilter] = Json.reads[QualityFilter]
}

/** An analysis (a row of chroniques_analyses) as the threshold helpers and deleteAnalysis see it. */
trait Analysis {
  def qualitometer: Double
  def id: Long
  def sample: Double
  def operation: Double
  def parameter: Option[String]
  def unit: Option[String]
  def result: Option[Double]
  def remark: Option[String]
  def fraction: Option[String]
}

/** An analysis as the analysis search returns it. */
case class QualityAnalysis(qualitometer: Double, id: Long, sample: Double, operation: Double, sampleDate: Option[DateTime],
                           analysisDate: Option[DateTime], parameter: Option[String], unit: Option[String], result: Option[Double],
                           remark: Option[String], fraction: Option[String], method: Option[String], localization: Option[String],
                           lq: Option[Double], ld: Option[Double], accreditation: Option[String], analysisDoubt: Option[Double]) extends Analysis

/** A light analysis with the index of the threshold its result passes (0 within the thresholds, None without threshold). */
case class AnalysisLight(qualitometer: Double, id: Long, sample: Double, operation: Double, sampleDate: Option[DateTime],
                         analysisDate: Option[DateTime], parameter: Option[String], unit: Option[String], result: Option[Double],
                         remark: Option[String], fraction: Option[String], thresholdIndice: Option[Int] = None) extends Analysis {
  def toLight(): Seq[Option[Any]] = Seq(Some(qualitometer), Some(id), Some(sample), Some(operation), sampleDate, analysisDate,
    parameter, unit, result, remark, fraction, thresholdIndice)
}
