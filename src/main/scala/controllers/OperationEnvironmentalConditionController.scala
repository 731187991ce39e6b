/*
 * Serves search, listing, create, update and delete of environmental conditions. Each method
 * validates the JSON message with a reader, passes the decoded value to EnvironmentalConditionDao
 * and returns the DAO's answer as a JSON string. A failed validation goes to ErrorUtil.jsonError
 * with status 400 and the JSON error detail, with logUtil passed along. The headers, module and
 * user arguments are not read.
 */
package controllers

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.itf.EnvironmentalConditionDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class OperationEnvironmentalConditionController @Inject()(logUtil: LogUtil, conditionDao: EnvironmentalConditionDao) {

  def search(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityFilter].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to search environmental conditions :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      filter => Json.toJson(conditionDao.search(filter)).toString
    )

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The pair decoded by readGetAll is handed to getAll in the same order, first value then
    // second.
    message.validate[(Double, Double)](EnvironmentalConditionInput.readGetAll).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get environmental conditions :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      op => Json.toJson(conditionDao.getAll(op._1, op._2)).toString
    )

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Create and update decode the same input type through different readers, readCreate and
    // readUpdate, so a body accepted by one may be rejected by the other.
    message.validate[EnvironmentalConditionInput](EnvironmentalConditionInput.readCreate).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create environmental condition :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      condition => Json.obj("insert" -> conditionDao.create(condition)).toString
    )

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[EnvironmentalConditionInput](EnvironmentalConditionInput.readUpdate).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to update environmental condition :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      condition => Json.obj("update" -> conditionDao.update(condition)).toString
    )

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The delete key is a triple of two numbers and a string, passed to conditionDao.delete in
    // that order.
    message.validate[(Double, Double, String)](EnvironmentalConditionInput.read).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to delete environmental condition :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      key => Json.obj("delete" -> conditionDao.delete(key._1, key._2, key._3)).toString
    )
}
