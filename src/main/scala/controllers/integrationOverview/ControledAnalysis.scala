/*
 * Carries one analysis record together with the error messages attached to it. toControledAnalysis
 * builds it by copying every field of a ControlAnalysisLight and adding the given errors. The
 * companion's implicit format serializes it as JSON, and toLight flattens it into a positional
 * row.
 */
package controllers.integrationOverview

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import controllers.control.ControlAnalysisLight
import fr.aquasys.daeau.quality.chronicAnalysis.Analysis
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only the four identifying numbers are required; every other field defaults to None and errors
 * defaults to Nil, so a record with no errors still builds. It extends Analysis, so it can stand
 * wherever that type is expected.
 */
case class ControledAnalysis(qualitometer: Double, id: Long, sample: Double, operation: Double, sampleDate: Option[DateTime] = None,
                             analysisDate: Option[DateTime] = None, parameter: Option[String] = None, unit: Option[String] = None,
                             result: Option[Double] = None, remark: Option[String] = None, support: Option[Double] = None,
                             localization: Option[String] = None, lq: Option[Double] = None, ld: Option[Double] = None,
                             saturationThreshold: Option[Double] = None, qualification: Option[String] = None, status: Option[String] = None,
                             fraction: Option[String] = None, labo: Option[Double] = None, jobExecutionId: Option[Long] = None,
                             importDate: Option[DateTime] = None, updateDate: Option[DateTime] = None,
                             updateLogin: Option[String] = None, numSampling: Option[Int] = None, errors: Seq[String] = Nil) extends Analysis {
  // All fields in declaration order, the errors joined into one comma-separated value
  def toLight: Seq[Option[Any]] = Seq(Some(qualitometer), Some(id), Some(sample), Some(operation), sampleDate,
    analysisDate, parameter, unit, result, remark, support, localization, lq, ld, saturationThreshold, qualification, status, fraction, labo,
    jobExecutionId, importDate, updateDate, updateLogin, numSampling, Some(errors.mkString(",")))
}

object ControledAnalysis{
  /**
   * Jsonx builds the format for this 25-field case class, past the 22-field limit of Play's own
   * Json.format macro.
   */
  implicit val format: Format[ControledAnalysis] = Jsonx.formatCaseClass[ControledAnalysis]

  /**
   * Fields are passed by position, so their order must match the constructor's. Errors given as
   * Seq("a", "b") later appear in toLight as Some("a,b").
   */
  def toControledAnalysis(analysis: ControlAnalysisLight, errors: Seq[String]): ControledAnalysis =
    ControledAnalysis(analysis.qualitometer, analysis.id, analysis.sample, analysis.operation, analysis.sampleDate,
      analysis.analysisDate, analysis.parameter, analysis.unit, analysis.result, analysis.remark, analysis.support,
      analysis.localization, analysis.lq, analysis.ld, analysis.saturationThreshold, analysis.qualification, analysis.status, analysis.fraction, analysis.labo,
      analysis.jobExecutionId, analysis.importDate, analysis.updateDate, analysis.updateLogin, analysis.numSampling, errors)
}
