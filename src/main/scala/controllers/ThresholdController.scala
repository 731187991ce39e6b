/*
 * Serves thresholds and their parameter thresholds: one threshold by id, all thresholds of a
 * login, update of a threshold, its parameter thresholds, and a bulk update of those. Each method
 * validates the message; on failure it logs and answers {"error":400}, and otherwise it returns
 * ThresholdDao's result as JSON. Parameter thresholds are mapped to ParameterThresholdOutput
 * before being written.
 */
package controllers

import domain.output.ParameterThresholdOutput
import fr.aquasys.daeau.quality.threshold.{ParameterThreshold, Threshold, ThresholdDao, ThresholdUpdateInput}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class ThresholdController @Inject()(logUtil: LogUtil, thresholdDao: ThresholdDao) {

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Option[String])](ParameterThreshold.thresholdIdTypeRead).fold(
      error => {
        logUtil.error("Error validate Json to get threshold :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => thresholdDao.get(input._1) match {
        case None => Json.obj("error" -> 404).toString
        case Some(threshold) => Json.toJson(threshold).toString
      }
    )
  }

  def getThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](CommonReadUtil.userReads).fold(
      error => {
        logUtil.error("Error validate Json to get thresholds :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      login => Json.toJson(thresholdDao.getAll(login)).toString
    )
  }

  def updateThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Threshold is decoded with its implicit Reads, and the whole object goes to
    // thresholdDao.update.
    message.validate[Threshold].fold(
      error => {
        logUtil.error("Error validate Json to update threshold :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      threshold => Json.obj("update" -> thresholdDao.update(threshold)).toString
    )
  }

  def getParameterThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Option[String])](ParameterThreshold.thresholdIdTypeRead).fold(
      error => {
        logUtil.error("Error validate Json to get parameter thresholds :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => Json.toJson(thresholdDao.findParameterThresholds(input._1, input._2)
        .map(p => ParameterThresholdOutput.toParameterThresholdOutput(p))).toString
    )
  }

  def updateThresholds(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[ThresholdUpdateInput](ThresholdUpdateInput.inputReads).fold(
      error => {
        logUtil.error("Error validate Json to update parameter thresholds :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => Json.obj("update" -> thresholdDao.updateParameterThresholds(input)).toString
    )
  }
}
