/*
 * Serves message-based requests about hydrobiological operations and their lists on quality
 * stations. Each handler validates the incoming JSON with a Reads, calls HydrobioDao or
 * QualityDao, and returns the outcome as a JSON string rather than throwing. The Reads for id
 * pairs and for the create, update and delete payloads are fields of the class and are shared by
 * the handlers. Validation failures become error JSON with status 400, built mostly through
 * ErrorUtil.jsonError.
 */
package controllers

import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.itf.HydrobioDao
import fr.aquasys.daeau.quality.model.QualitometerOperationList
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil.idReads
import jakarta.inject.Inject
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

/**
 * The DAOs and logUtil are implicit constructor parameters, so they are also in implicit scope
 * throughout the class.
 */
class HydrobioController @Inject() (implicit hydrobioDao: HydrobioDao, QualityDao: QualityDao, logUtil: LogUtil) {

  /**
   * Combines two required fields into a tuple. For example, {"stationId":5,"operationId":12}
   * yields (5, 12), and a missing field yields a JsError.
   */
  implicit val operationListReads: Reads[(Int, Int)] = ((JsPath \ "stationId").read[Int] and (JsPath \ "operationId").read[Int]).tupled

  def getHydrobioOperations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // idReads reads the station id. On failure, the JsError is rendered to JSON text and embedded
    // in the 400 error.
    message.validate[Int](idReads).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get hydrobio operations :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      stationId => Json.toJson(hydrobioDao.getHydrobioOperations(stationId)).toString()
    )
  }

  def getHydrobioOperation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)](operationListReads).fold(
      error => {
        // Unlike the other handlers, this one logs the error itself and returns only
        // {"error":400}, with no message.
        logUtil.info(s"Error validate Json to get hydrobio operation :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      tuple => {
        // Restricts the query to exactly one station and one operation, with withTrue set to
        // Some(true).
        val filter = QualityFilter(Some(Seq(tuple._1)), Some(Seq(tuple._2)), withTrue = Some(true))
        // Only the first matching operation is returned. An empty result gives a 404 object
        // instead of an empty array.
        QualityDao.getOperations(filter).headOption match {
          case None => Json.obj("error" -> 404, "message" -> "Operation not found").toString()
          case Some(op) => Json.toJson(op).toString()
        }
      }
    )
  }

  def getAllOperationList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](idReads).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get all hydrobio list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      stationId => Json.toJson(hydrobioDao.getAllOperationList(stationId)).toString()
    )
  }

  /**
   * The tuple is passed to the DAO in the order (stationId, operationId).
   */
  def getOperationList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)](operationListReads).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get hydrobio list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      operation =>  Json.toJson(hydrobioDao.getOperationList(operation._1, operation._2)).toString()
    )
  }

  /**
   * Ids are read as Double here, while the read handlers use Int, so a fractional number such as
   * 3.5 passes validation.
   */
  val createAllRead: Reads[(Double, Double, Seq[QualitometerOperationList])] = (
    (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "operation").read[Double] and
      (JsPath \ "hydrobioLists").read[Seq[QualitometerOperationList]]
  ).tupled

  def createAllHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Double, Seq[QualitometerOperationList])](createAllRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create hydrobio list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      hydrobioList =>  {
        // Unpacks the validated triple. The DAO takes the same order: qualitometer, operation,
        // lists.
        val (qualitometer, operation, hydrobioLists) = hydrobioList
        // The DAO result is wrapped under the "insert" key, and its JSON form follows the DAO's
        // return type.
        Json.obj(
          "insert" -> hydrobioDao.insertAllHydrobioList(qualitometer, operation, hydrobioLists)
        ).toString()
      }
    )
  }

  val createRead: Reads[(Double, Double, QualitometerOperationList)] = (
      (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "operation").read[Double] and
      (JsPath \ "hydrobioList").read[QualitometerOperationList]
    ).tupled

  def createHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Double, QualitometerOperationList)](createRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create hydrobio list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      hydrobioList =>  {
        val (qualitometer, operation, hydrobio) = hydrobioList
        Json.obj(
          "insert" -> hydrobioDao.insertHydrobioList(qualitometer, operation, hydrobio)
        ).toString()
      }
    )
  }

  /**
   * Adds "list" to identify the existing list that hydrobioList replaces.
   */
  val updateRead: Reads[(Double, Double, Double, QualitometerOperationList)] = (
      (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "operation").read[Double] and
      (JsPath \ "list").read[Double] and
      (JsPath \ "hydrobioList").read[QualitometerOperationList]
    ).tupled

  def updateHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Double, Double, QualitometerOperationList)](updateRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create hydrobio list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      hydrobioList =>  {
        // Unpacks all four values and passes them to the DAO in the same order as the Reads.
        val (qualitometer, operation, list, hydrobio) = hydrobioList
        Json.obj(
          "update" -> hydrobioDao.updateHydrobioList(qualitometer, operation, list, hydrobio)
        ).toString()
      }
    )
  }

  /**
   * A list is addressed by the triple of qualitometer, operation and list. No body is needed for
   * deletion.
   */
  val deleteRead: Reads[(Double, Double, Double)] = (
      (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "operation").read[Double] and
      (JsPath \ "list").read[Double]
    ).tupled

  def deleteHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Double, Double)](deleteRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create hydrobio list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      hydrobioList =>  {
        val (qualitometer, operation, list) = hydrobioList
        // The DAO's deletion result is returned under the "delete" key.
        Json.obj(
          "delete" -> hydrobioDao.deleteHydrobioList(qualitometer, operation, list)
        ).toString()
      }
    )
  }
}
