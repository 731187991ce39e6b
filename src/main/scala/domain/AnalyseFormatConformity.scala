/*
 * Copies an analysis conformity record field by field into a case class with its own Play JSON
 * format, so it can be serialised.
 */
package domain
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import controllers.integrationOverview.AnalyseConformity
import fr.aquasys.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Every field except numAnalyse is an Option.
 */
case class AnalyseFormatConformity (numAnalyse: Double, parameter: Option[String], result: Option[Double],
								 	qualification: Option[String], status: Option[String], remark: Option[String],
								 	lq: Option[Double], ld: Option[Double], sampleDate: Option[DateTime],
								 	AnalyseDate: Option[DateTime], unit: Option[String])

object AnalyseFormatConformity {
	/**
	 * JSON keys follow the field names as written, so the analysis date appears as AnalyseDate,
	 * and the DateTime fields use the imported date-time formats.
	 */
	implicit val analyseFormat: Format[AnalyseFormatConformity] = Jsonx.formatCaseClass[AnalyseFormatConformity]

	/**
	 * Fields are copied in declaration order, and only analyseDate is renamed, to AnalyseDate.
	 */
	def format(analyseConformity : AnalyseConformity) : AnalyseFormatConformity = {
		AnalyseFormatConformity (analyseConformity.numAnalyse, analyseConformity.parameter, analyseConformity.result,
			analyseConformity.qualification, analyseConformity.status, analyseConformity.remark,
			analyseConformity.lq, analyseConformity.ld, analyseConformity.sampleDate,
			analyseConformity.analyseDate, analyseConformity.unit)
	}
}
