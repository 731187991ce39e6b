/*
 * Finds qualitometers either by a taxon code, read with QualitometerListOutput.readCode, or by a
 * QualitometerListJobFilter, and returns the QualitometerListDao result as a JSON string. Invalid
 * input is answered through ErrorUtil.jsonError with status 400; headers, module and user go
 * unused.
 */
package controllers

import fr.aquasys.daeau.quality.domain.input.QualitometerListJobFilter
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import fr.aquasys.daeau.quality.itf.QualitometerListDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class QualitometerListController @Inject()(logUtil: LogUtil, qualitometerListDao: QualitometerListDao) {

  def getQualitometerbyTaxon(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[String](QualitometerListOutput.readCode).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get qualitometers by taxon :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      taxon => Json.toJson(qualitometerListDao.getByTaxon(taxon)).toString
    )

  def getQualitometerByJob(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // No reader is passed here, so validate uses the implicit Reads for QualitometerListJobFilter
    // found in implicit scope.
    message.validate[QualitometerListJobFilter].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get qualitometers by job :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      filter => Json.toJson(qualitometerListDao.getByJob(filter)).toString
    )
}
