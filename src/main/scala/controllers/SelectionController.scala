/*
 * Reads and updates selections: it lists them for a type and user, gives the parameters of one
 * selection code, and applies a SelectionUpdateInput. Each method validates the message and, on
 * failure, logs it through logUtil and answers {"error":400}. Otherwise it returns SelectionDao's
 * result as a JSON string.
 */
package controllers

import dao.itf.SelectionDao
import domain.input.SelectionUpdateInput
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import model.SelectionParameter
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

@Singleton
class SelectionController @Inject()(logUtil: LogUtil, selectionDao: SelectionDao) {

  /**
   * Reads {"type": number, "user": string}; for example {"type": 3, "user": "login"} gives (3.0,
   * "login").
   */
  val typeAndUserRead: Reads[(Double, String)] = (
    (JsPath \ "type").read[Double] and
      (JsPath \ "user").read[String]
    ).tupled

  def getSelections(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, String)](typeAndUserRead).fold(
      error => {
        logUtil.error("Error validate Json to get selections :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => Json.toJson(selectionDao.get(input._1, input._2)).toString
    )
  }

  def getSelectionParameter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](SelectionParameter.codeRead).fold(
      error => {
        logUtil.error("Error validate Json to get selection parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => Json.toJson(selectionDao.getSelectionParameters(code)).toString
    )
  }

  def updateSelections(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // No type is given to validate, so the decoded type is whatever
    // SelectionUpdateInput.inputReads produces.
    message.validate(SelectionUpdateInput.inputReads).fold(
      error => {
        logUtil.error("Error validate Json to update selections :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => Json.obj("update" -> selectionDao.updateSelections(input)).toString
    )
  }
}
