/*
 * Runs parameter calculation on operations of one qualitometer. The message is read as the
 * qualitometer and its operation list, which go with the calling user to
 * CalculateParameterDao.calculate; the result is returned under "insert". Invalid input is logged
 * and answered {"error":400}.
 */
package controllers.calculate

import dao.itf.CalculateParameterDao
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

@Singleton
class CalculateParameterController @Inject()(logUtil: LogUtil, calculateParameterDao: CalculateParameterDao) {

  /** (qualitometer, operations of that qualitometer) */
  val operationsRead: Reads[(Double, Seq[Double])] = (
    (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "operations").read[Seq[Double]]
    ).tupled

  def calculateOperationParameters(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Double, Seq[Double])](operationsRead).fold(
      error => {
        logUtil.error("Error validate Json to calculate parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => Json.obj("insert" -> calculateParameterDao.calculate(input._1, input._2, user)).toString
    )
}
