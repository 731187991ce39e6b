/*
 * Handles JSON messages about quality indices. Each handler validates the incoming JsValue with a
 * Play Json Reads; on failure it logs the errors and returns {"error":400} as a string, and on
 * success it calls IndicesDao and serializes the result to a JSON string. The search handler first
 * narrows the stations with QualitometerDao before querying indices. The headers, module and user
 * parameters are never read; the search takes its user from the parsed criteria instead.
 */
package controllers

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.SearchIndicesInput
import fr.aquasys.daeau.quality.itf.{IndicesDao, QualitometerDao}
import fr.aquasys.daeau.quality.model.Indice
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class IndicesController @Inject() (logUtil: LogUtil, stationDao: QualitometerDao, indicesDao: IndicesDao) extends Producer {
  def qualityIndicesResearch(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SearchIndicesInput].fold(
      error => {
        // The validation details reach only the log; the caller gets just the 400 code.
        logUtil.error("Error validate Json to get search parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      criterias => {
        // A defined qualitometer overrides the stations list: only codes matching it are kept, and
        // stations is ignored.
        if(criterias.qualitometer.isDefined) {
          // Only stations returned for criterias.user can match, so requested codes the user
          // cannot see are dropped without error.
          val qualitometers = stationDao.getAll(criterias.user)
            .filter(q => criterias.qualitometer.contains(q.code))
          Json.toJson(indicesDao.searchIndices(criterias, qualitometers)).toString()
        } else {
          val qualitometers = stationDao.getAll(criterias.user)
            .filter(q => criterias.stations.contains(q.code))
          Json.toJson(indicesDao.searchIndices(criterias, qualitometers)).toString()
        }
      }

    )
  }
  
  def getIndices(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Indice.idReads yields an (Int, Double) pair, which is passed in order to
    // getOperationIndices.
    message.validate[(Int, Double)](Indice.idReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      op => Json.toJson(indicesDao.getOperationIndices(op._1, op._2)).toString()
    )
  }

  /**
   * Update, create and delete parse the same (Indice, String) pair; each wraps the DAO result
   * under its own key, "update", "insert" or "delete", so callers can tell the replies apart.
   */
  def updateIndices(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Indice, String)](Indice.indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      indices => Json.obj("update" -> indicesDao.updateOperationIndice(indices._1, indices._2)).toString()
    )

  }

  def createIndices(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Indice, String)](Indice.indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      indices => Json.obj("insert" -> indicesDao.insertOperationIndice(indices._1, indices._2)).toString()
    )
  }

  /**
   * The return type is inferred as String because both fold branches produce one.
   */
  def deleteIndices(message: JsValue, headers: Map[String, Any], module: String, user: String) = {
    message.validate[(Indice, String)](Indice.indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      indices => Json.obj("delete" -> indicesDao.deleteOperationIndice(indices._1, indices._2)).toString()
    )
  }

  def getLatYearIndice(message: JsValue, headers: Map[String, Any], module: String, user: String) = {
    message.validate[QualityFilter].fold(
      error => {
        logUtil.error("Error validate Json to get last year indice :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      qualityFilter => Json.toJson(indicesDao.getLastYearIndices(qualityFilter)).toString()
    )
  }
}
