package controllers.operations

import dao.itf.CampaignDao
import dao.QualitySpecific.QualitySpecificDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality._
import fr.aquasys.daeau.quality.operation.{OperationValidationInput, QualityOperation}
import fr.aquasys.daeau.quality.sample.QualitySample
import fr.aquasys.daeau.quality.sampling.Sampling
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.{CommonReadUtil, QualityUtil, StringUtil}
import jakarta.inject.Inject
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
 * Web service API for operation
 *
 * @param QualityDao         Quality proxy
 * @param QualitySpecificDao Quality specific proxy
 */
class OperationController @Inject() (implicit QualityDao: QualityDao,
                                     QualitySpecificDao: QualitySpecificDao,
                                     CampaignDao: CampaignDao,
                                     logUtil: LogUtil) {

  /**
   * Contains json of an operation Reads[(stationId, operationId)]
   */
  implicit val operationReads = (
    (JsPath \ "stationId").read[Int] and
      (JsPath \ "operationId").read[Int]).tupled

  val documentsPath = sys.env.getOrElse("DOCUMENTS_DIRECTORY",
    throw new Exception("DOCUMENTS_DIRECTORY is not in .env"))

  val contentsPath = sys.env.getOrElse("URL_UTILS",
    throw new Exception("URL_UTILS is not in .env"))

  val uploadDirectory = sys.env.getOrElse("UPLOAD_DIRECTORY",
    throw new Exception("UPLOAD_DIRECTORY is not in .env"))

  val refsLabo = (JsPath \ "refs").read[Seq[String]]

  /**
   * Contains json of Reads[(QualityOperation, Option[QualitySample], user)]
   */
  implicit val operationUpdateReads =
    ((JsPath \ "operation").read[QualityOperation](QualityOperation.format) and
      (JsPath \ "sample").readNullable[QualitySample](QualitySample.format) and
      (JsPath \ "user").read[String]).tupled

  val idAndUserRead = (
    (JsPath \ "id").read[Double] and
      (JsPath \ "user").read[String]).tupled

  val samplingsRead = (
    (JsPath \ "qualitoId").read[Double] and
      (JsPath \ "numSample").read[Int]).tupled

  val samplingsUpdateRead = (
    (JsPath \ "qualitoId").read[Double] and
      (JsPath \ "numSample").read[Int] and
      (JsPath \ "samplings").read[Seq[Sampling]]).tupled

  val networkRead = (
    (JsPath \ "qualitoId").read[Double] and
      (JsPath \ "operationId").read[Int]).tupled

  val networksUpdateRead = (
    (JsPath \ "qualitoId").read[Double] and
      (JsPath \ "operationId").read[Int] and
      (JsPath \ "networks").read[Seq[String]]).tupled

  /**
   * Get one operation from its stationId and operationId
   *
   * @param message request's body { stationId : int, operationId : int }
   * @param headers request's header
   * @param module  module of the service consumer
   * @param user    named user
   * @return the operation, or { error : 404 } if not found
   */
  def getOperation(message: JsValue, headers: Map[String, Any], module: String,
                   user: String): String = {
    message.validate[(Int, Int)](this.operationReads).fold(
      error => ErrorUtil.jsonError(
        "Can't validate operation input : " + error.toString),
      {
        case (stationId: Int, operationId: Int) =>
          QualityDao.getOperations(QualityFilter(stationIds = Some(Seq(stationId)), operationIds = Some(
            Seq(operationId)))).headOption match {
            case None => Json.obj("error" -> 404, "message" -> "Operation not found").toString
            case Some(op) => Json.toJson(op).toString()
          }
      })
  }

  def getOperationFilesWithRefs(message: JsValue, headers: Map[String, Any], module: String,
                   user: String): String = {
    message.validate[Seq[String]](this.refsLabo).fold(
      error => ErrorUtil.jsonError(
        "Can't find qualitometer id on input : " + error.toString,
        400
      ),
      refs => {
        val res = refs
          .foldLeft(Seq[(String, String)]())((acc, ref) => {
            val results = QualityUtil.getOperationFilesWithRef(ref)
            if(results.isEmpty) {
              acc
            } else {
              acc :+ (ref, results.map(res => res.replace(uploadDirectory, contentsPath)).mkString(";"))
            }
          })
          .map(result => Json.obj("refLabo" -> result._1, "path" -> result._2))
        Json.toJson(res).toString
      }
    )
  }

  def getOperationsListSpecific(message: JsValue, headers: Map[String, Any], module: String,
                                user: String) : String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError(
        "Can't find qualitometer id on input : " + error.toString,
        400
      ),
      qualitoId => {
        val list = QualitySpecificDao.getOperationsListSpecific(qualitoId)
        "[" + list.map(q => StringUtil.stringify(q.toLight)).mkString(",") + "]"
      }
    )
  }

  /**
   * Get all operation linked to a Qualito station id
   *
   * @param message request's body
   * @param headers request's header
   * @param module  module of the service consumer
   * @param user    named user
   * @return the station's operations
   */
  def getOperations(message: JsValue, headers: Map[String, Any], module: String,
                    user: String): String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError("Can't find qualitometer id on input",
        400
      ),
      idStation => Json.toJson(QualityDao.getOperations(QualityFilter(stationIds = Some(Seq(idStation))))).toString
    )
  }

  /**
   * Create a sample and operation
   *
   * @param message request's body
   * @param headers request's header
   * @param module  module of the service consumer
   * @param user    named user
   * @return { insert: int, idOperation: double, numSample: double }
   */
  def create(message: JsValue, headers: Map[String, Any], module: String,
             user: String): String = {
    message.validate[(QualityOperation, Option[QualitySample], String)](this.operationUpdateReads).fold(
      error => ErrorUtil.jsonError("Can't validate operation input  : " + error.toString,
        400
      ),
      {
        case (operation: QualityOperation, sample: Option[QualitySample], _) =>
          val (idOperation, numSample, result) = QualityDao.createOperation(
            operation.copy(uploadUser = Some(user)), sample)
          Json.obj("insert" -> result, "idOperation" -> idOperation, "numSample" -> numSample).toString()
      })
  }

  /**
   * Update an operation, and its sample if one is given
   *
   * @param message request's body
   * @param headers request's header
   * @param module  module of the service consumer
   * @param user    named user
   * @return { update: int }
   */
  def updateOperation(message: JsValue, headers: Map[String, Any], module: String,
                      user: String): String = {
    message.validate[(QualityOperation, Option[QualitySample], String)](this.operationUpdateReads).fold(
      error => ErrorUtil.jsonError("Can't validate operation input  : " + error.toString,
        400
      ),
      {
        case (operation: QualityOperation, sample: Option[QualitySample], _) =>
          if (sample.isDefined) {
            val res = QualityDao.updateOperationWithSample(
              operation.copy(uploadUser = Some(user)), sample.get)

            Json.obj("update" -> res).toString()
          } else {
            val res = QualityDao.updateOperation(
              operation.copy(uploadUser = Some(user)))

            Json.obj("update" -> res).toString()
          }
      }
    )
  }

  /**
   * Delete operation and samples associated
   *
   * @param message request's body
   * @param headers request's header
   * @param module  module of the service consumer
   * @param user    named user
   * @return { delete : int }
   */
  def deleteOperation(message: JsValue, headers: Map[String, Any], module: String,
                      user: String): String = {
    message.validate[(QualityOperation, Option[QualitySample], String)](this.operationUpdateReads).fold(
      error => ErrorUtil.jsonError("Can't validate operation input  : " + error.toString,
        400
      ),
      {
        case (operation: QualityOperation, _, _) =>
          val res = QualityDao.deleteOperation(operation)
          Json.obj("delete" -> res).toString()
      }
    )
  }

  /**
   * Update operations' validation status
   *
   * @param message request's body
   * @param headers request's header
   * @param module  module of the service consumer
   * @param user    named user
   * @return { update: int }
   */
  def operationsValidation(message: JsValue, headers: Map[String, Any], module: String,
                           user: String): String = {
    message.validate[Seq[OperationValidationInput]](OperationValidationInput.reads).fold(
      error => {
        logUtil.info("Bad request : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400)

      },
      inputs => {
        val res = QualityDao.applyOperationsValidation(inputs)
        Json.obj("update" -> res)
      }).toString()
  }

  def getOperationsByCampaign(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, String)](this.idAndUserRead).fold(
      err => {
        logUtil.error("Error validate Json to get campaign event :\n" + err)
        Json.obj("error" -> 500).toString()
      },
      res => {
        val (campaignId, _) = res
        Json.toJson(QualityDao.getOperationsLight(QualityFilter(campaignId = Some(campaignId), user = Some(user)))).toString()
      })
  }

  def getSamplings(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Int)](this.samplingsRead).fold(
      error => ErrorUtil.jsonError("Can't read samplings GET input : " + error.toString,
        400
      ),
      {
        case (qualitoId, numSample) => Json.toJson(QualityDao.getSamplings(qualitoId, numSample)).toString()
      })
  }

  def updateSamplings(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Int, Seq[Sampling])](this.samplingsUpdateRead).fold(
      error => ErrorUtil.jsonError("Can't read samplings GET input : " + error.toString,
        400
      ),
      {
        case (qualitoId, numSample, samplings) => Json.obj("update" ->
          QualityDao.setSampling(qualitoId, numSample, samplings)).toString()
      })
  }

  def getOperationNetworks(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Int)](this.networkRead).fold(
      error => ErrorUtil.jsonError("Can't read operation networks GET input : " + error.toString,
        400
      ),
      {
        case (qualitoId, operationId) => Json.toJson(QualitySpecificDao.getOperationNetworks(qualitoId, operationId))
          .toString()
      })
  }

  def updateOperationNetworks(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Int, Seq[String])](this.networksUpdateRead).fold(
      error => ErrorUtil.jsonError("Can't read samplings GET input : " + error.toString,
        400
      ),
      {
        case (qualitoId, operationId, networks) => Json.obj("update" ->
          QualitySpecificDao.setOperationNetworks(qualitoId, operationId, networks)).toString()
      })
  }
}
