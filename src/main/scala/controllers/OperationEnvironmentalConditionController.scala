package controllers

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.itf.EnvironmentalConditionDao
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class OperationEnvironmentalConditionController @Inject()(logUtil: LogUtil, conditionDao: EnvironmentalConditionDao) {

  private def invalid(action: String, error: JsValue): String = {
    logUtil.error(s"Error validate Json to $action :\n$error")
    Json.obj("error" -> 400).toString
  }

  def search(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityFilter].fold(
      error => invalid("search environmental conditions", JsError.toJson(error)),
      filter => Json.toJson(conditionDao.search(filter)).toString
    )

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Double, Double)](EnvironmentalConditionInput.readGetAll).fold(
      error => invalid("get environmental conditions", JsError.toJson(error)),
      op => Json.toJson(conditionDao.getAll(op._1, op._2)).toString
    )

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[EnvironmentalConditionInput](EnvironmentalConditionInput.readCreate).fold(
      error => invalid("create environmental condition", JsError.toJson(error)),
      condition => Json.obj("insert" -> conditionDao.create(condition)).toString
    )

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[EnvironmentalConditionInput](EnvironmentalConditionInput.readUpdate).fold(
      error => invalid("update environmental condition", JsError.toJson(error)),
      condition => Json.obj("update" -> conditionDao.update(condition)).toString
    )

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Double, Double, String)](EnvironmentalConditionInput.read).fold(
      error => invalid("delete environmental condition", JsError.toJson(error)),
      key => Json.obj("delete" -> conditionDao.delete(key._1, key._2, key._3)).toString
    )
}
