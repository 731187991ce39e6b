package controllers

import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.itf.QualitometerStateDao
import fr.aquasys.daeau.quality.model.QualitometerState
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

@Singleton
class QualityStateController @Inject()(logUtil: LogUtil, stateDao: QualitometerStateDao) {

  /** (qualitometerId, states): the states that replace all those of the station */
  val updateReads: Reads[(Double, Seq[QualitometerState])] = (
    (JsPath \ "qualitometerId").read[Double] and
      (JsPath \ "states").read[Seq[QualitometerState]]
    ).tupled

  val deleteReads: Reads[Long] = (JsPath \ "id").read[Long]

  private def invalid(action: String, error: JsValue): String = {
    logUtil.error(s"Error validate Json to $action :\n$error")
    Json.obj("error" -> 400).toString
  }

  def getQualitometerStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => invalid("get qualitometer states", JsError.toJson(error)),
      id => Json.toJson(stateDao.getStates(id)).toString
    )

  def updateQualitometerAllStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Double, Seq[QualitometerState])](updateReads).fold(
      error => invalid("update qualitometer states", JsError.toJson(error)),
      input => Json.obj("update" -> stateDao.setStates(input._1, input._2)).toString
    )

  def searchQualitometerStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[SearchStateInput].fold(
      error => invalid("search qualitometer states", JsError.toJson(error)),
      input => Json.toJson(stateDao.search(input)).toString
    )

  def getAllQualityStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(stateDao.getAllStates().map(s => Json.obj("code" -> s._1, "label" -> s._2))).toString

  def updateQualitometerState(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerState].fold(
      error => invalid("update qualitometer state", JsError.toJson(error)),
      state => Json.obj("update" -> stateDao.update(state)).toString
    )

  def createQualitometerState(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerState].fold(
      error => invalid("create qualitometer state", JsError.toJson(error)),
      state => Json.obj("insert" -> 1, "id" -> stateDao.create(state)).toString
    )

  def deleteQualitometerState(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Long](deleteReads).fold(
      error => invalid("delete qualitometer state", JsError.toJson(error)),
      id => Json.obj("delete" -> stateDao.delete(id)).toString
    )
}
