/*
 * Reads samples: one sample by a pair of ids, the samples of an operation, and all the samples of
 * a station, each returned as JSON from SampleDao. Invalid messages are logged through logUtil and
 * answered {"error":400}, and a single sample that is not found is answered {"error":404}.
 */
package controllers

import dao.itf.SampleDao
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import model.Sample
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

@Singleton
class SampleController @Inject()(logUtil: LogUtil, sampleDao: SampleDao) {

  val sampleReads: Reads[(Int, Int)] = Sample.sampleReads

  /**
   * Unlike sampleReads, this reader takes the pair from the "qualitometerId" and "operationId"
   * fields, in that order.
   */
  val sampleReadsByOperation: Reads[(Int, Int)] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "operationId").read[Int]
    ).tupled

  def getSample(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)](sampleReads).fold(
      error => {
        logUtil.error("Error validate Json to get sample :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      ids => sampleDao.get(ids._1, ids._2) match {
        case None => Json.obj("error" -> 404).toString
        case Some(sample) => Json.toJson(sample).toString
      }
    )
  }

  def getSampleByOperationId(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)](sampleReadsByOperation).fold(
      error => {
        logUtil.error("Error validate Json to get operation samples :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      ids => Json.toJson(sampleDao.getByOperation(ids._1, ids._2)).toString
    )
  }

  def getAllByStation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](Sample.idRead).fold(
      error => {
        logUtil.error("Error validate Json to get station samples :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      id => Json.toJson(sampleDao.getAllByStation(id)).toString
    )
  }
}
