/*
 * Manages the quality states of qualitometers: reading a station's states, replacing all of them
 * at once, searching, listing the catalogue of state codes and labels, and single create, update
 * and delete. Each method validates the message, calls QualitometerStateDao and returns its answer
 * as a JSON string. Invalid input is answered by ErrorUtil.jsonError with status 400. Two readers
 * are defined here; the others are shared or implicit readers.
 */
package controllers

import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.itf.QualitometerStateDao
import fr.aquasys.daeau.quality.model.QualitometerState
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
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

  /**
   * Reads only the "id" field as a Long; for example {"id": 12} gives 12L for stateDao.delete.
   */
  val deleteReads: Reads[Long] = (JsPath \ "id").read[Long]

  def getQualitometerStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // CommonReadUtil.idReads yields an Int, which getStates receives as the station id.
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get qualitometer states :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      id => Json.toJson(stateDao.getStates(id)).toString
    )

  def updateQualitometerAllStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // setStates receives the station id and its full state list from updateReads; whatever it
    // returns is sent back under "update".
    message.validate[(Double, Seq[QualitometerState])](updateReads).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to update qualitometer states :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      input => Json.obj("update" -> stateDao.setStates(input._1, input._2)).toString
    )

  def searchQualitometerStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[SearchStateInput].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to search qualitometer states :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      input => Json.toJson(stateDao.search(input)).toString
    )

  def getAllQualityStates(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Each (code, label) pair from getAllStates becomes {"code": ..., "label": ...}; the message
    // is not read.
    Json.toJson(stateDao.getAllStates().map(s => Json.obj("code" -> s._1, "label" -> s._2))).toString

  def updateQualitometerState(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerState].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to update qualitometer state :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      state => Json.obj("update" -> stateDao.update(state)).toString
    )

  def createQualitometerState(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerState].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create qualitometer state :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      state => Json.obj("insert" -> 1, "id" -> stateDao.create(state)).toString
    )

  def deleteQualitometerState(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Long](deleteReads).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to delete qualitometer state :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      id => Json.obj("delete" -> stateDao.delete(id)).toString
    )
}
