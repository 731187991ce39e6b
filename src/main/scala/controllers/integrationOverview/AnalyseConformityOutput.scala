/*
 * Builds a JSON-ready row that pairs the fields of one AnalyseConformity with a list of error
 * messages. toOutput copies each field across unchanged, and the companion's implicit Format lets
 * Play JSON read and write the row.
 */
package controllers.integrationOverview

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import play.api.libs.json.Format
import org.joda.time.DateTime

/**
 * Everything except the four identifiers and errors is optional, so missing source values stay as
 * None rather than defaults.
 */
case class AnalyseConformityOutput (
																		 numAnalyse: Long,
																		 numSample: Double,
																		 stationId: Double,
																		 operationId: Double,
																		 sampleDate: Option[DateTime],
																		 result: Option[Double],
																		 parameter: Option[String],
																		 unit: Option[String],
																		 remark: Option[String],
																		 place: Option[String],
																		 qualification: Option[String],
																		 operationQualification: Option[Double],
																		 method: Option[String],
																		 fraction: Option[String],
																		 support: Option[String],
																		 lq: Option[Double],
																		 status: Option[String],
																		 operationStatus: Option[Double],
																		 laboratory: Option[Double],
																		 errors: Seq[String])

object AnalyseConformityOutput {
	/**
	 * Because it sits in the companion object, this Format is found implicitly wherever an
	 * AnalyseConformityOutput is converted to or from JSON.
	 */
	implicit val analysisConformityFormat: Format[AnalyseConformityOutput] =
		Jsonx.formatCaseClass[AnalyseConformityOutput]

	/**
	 * Only codeOperation is renamed, to operationId. The errors come from the caller and are not
	 * derived from ac.
	 */
	def toOutput(ac: AnalyseConformity, errors: Seq[String]): AnalyseConformityOutput = {
		AnalyseConformityOutput(
			numAnalyse = ac.numAnalyse,
			numSample = ac.numSample,
			stationId = ac.stationId,
			operationId = ac.codeOperation,
			sampleDate = ac.sampleDate,
			result = ac.result,
			parameter = ac.parameter,
			unit = ac.unit,
			remark = ac.remark,
			place = ac.place,
			qualification = ac.qualification,
			operationQualification = ac.operationQualification,
			method = ac.method,
			fraction = ac.fraction,
			support = ac.support,
			lq = ac.lq,
			status = ac.status,
			operationStatus = ac.operationStatus,
			laboratory = ac.laboratory,
			errors = errors
		)
	}
}
