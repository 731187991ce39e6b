package controllers

import fr.aquasys.daeau.quality.domain.input.QualitometerListJobFilter
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import fr.aquasys.daeau.quality.itf.QualitometerListDao
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class QualitometerListController @Inject()(logUtil: LogUtil, qualitometerListDao: QualitometerListDao) {

  private def invalid(action: String, error: JsValue): String = {
    logUtil.error(s"Error validate Json to $action :\n$error")
    Json.obj("error" -> 400).toString
  }

  def getQualitometerbyTaxon(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[String](QualitometerListOutput.readCode).fold(
      error => invalid("get qualitometers by taxon", JsError.toJson(error)),
      taxon => Json.toJson(qualitometerListDao.getByTaxon(taxon)).toString
    )

  def getQualitometerByJob(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerListJobFilter].fold(
      error => invalid("get qualitometers by job", JsError.toJson(error)),
      filter => Json.toJson(qualitometerListDao.getByJob(filter)).toString
    )
}
