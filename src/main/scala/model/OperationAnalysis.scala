/*
 * Joins one operation's columns with the analyses measured during it into a single value that can
 * be written to and read from JSON. The secondary constructor builds it from an OperationSieau
 * plus an analysis list, and the companion's implicit Format handles the JSON conversion. The only
 * collection is the analysis list; every other field is an Option, so an operation may lack any of
 * them.
 */
package model

import org.joda.time.DateTime

import play.api.libs.json.Format

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

import fr.aquasys.utils.DateTimeFormatUtil._

/**
 * Field order matters because the secondary constructor passes values by position, so a new field
 * must be added in the same place there.
 */
case class OperationAnalysis(
  qualitometer: Option[Double],
  id: Option[Double],
  dateStart: Option[DateTime],
  hourStart: Option[DateTime],
  dateEnd: Option[DateTime],
  hourEnd: Option[DateTime],
  length: Option[Double],
  averageWidth: Option[Double],
  interpretation: Option[String],
  qualification: Option[Double],
  status: Option[Double],
  comment: Option[String],
  principalConservationMode: Option[Double],
  secondConservationMode: Option[Double],
  wetArea: Option[Double],
  particularSituation: Option[Double],
  point: Option[Double],
  determiner: Option[Double],
  producer: Option[Double],
  sampler: Option[Double],
  support: Option[Double],
  biologicalProtocol: Option[Double],
  speed: Option[String],
  shady: Option[Double],
  continue: Option[String],
  resultComment: Option[String],
  microSampling: Option[String],
  seasonality: Option[Double],
  localization: Option[String],
  producerContact: Option[Double],
  samplerContact: Option[Double],
  determinerContact: Option[Double],
  analysisMethod: Option[Int],
  accreditation: Option[String],
  bankingAuthorization: Option[String],
  campaignCode: Option[Double],
  majDate: Option[DateTime],
  majLogin: Option[String],
  analysis: Seq[model.Analysis]) {

  /**
   * Copies the operation's values by position. Many neighbours share the type Option[Double], so a
   * swapped pair such as producer and sampler would still compile but store values in the wrong
   * fields.
   */
  def this(operation: model.OperationSieau, analysis: Seq[model.Analysis]) = this(
    operation.qualitometer,
    operation.id,
    operation.dateStart,
    operation.hourStart,
    operation.dateEnd,
    operation.hourEnd,
    operation.length,
    operation.averageWidth,
    operation.interpretation,
    operation.qualification,
    operation.status,
    operation.comment,
    operation.principalConservationMode,
    operation.secondConservationMode,
    operation.wetArea,
    operation.particularSituation,
    operation.point,
    operation.determiner,
    operation.producer,
    operation.sampler,
    operation.support,
    operation.biologicalProtocol,
    operation.speed,
    operation.shady,
    operation.continue,
    operation.resultComment,
    operation.microSampling,
    operation.seasonality,
    operation.localization,
    operation.producerContact,
    operation.samplerContact,
    operation.determinerContact,
    operation.analysisMethod,
    operation.accreditation,
    operation.bankingAuthorization,
    operation.campaignCode,
    operation.majDate,
    operation.majLogin, analysis)

}

object OperationAnalysis {
  /**
   * Jsonx is used because the class has 39 fields, beyond the 22-field limit of Play's own
   * Json.format macro. It needs an implicit Format for Analysis and for DateTime in scope to
   * handle the nested list and dates.
   */
  implicit val format: Format[OperationAnalysis] = Jsonx.formatCaseClass[OperationAnalysis]
}
