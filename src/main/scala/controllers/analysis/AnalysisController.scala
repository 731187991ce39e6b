/*
 * Exposes quality analyses: search by QualityFilter, the stations where parameters were detected,
 * the indicator results of one station, create, bulk create, update, delete, and the last
 * operation analyses of stations. Each method validates the message and answers invalid input
 * through ErrorUtil.jsonError with status 400. Methods that take a login filter stations with
 * CommonReadUtil.getAllowedQualitometerIds for the calling module. Create and update pass the
 * caller's user to AnalysisDao, while delete goes through QualityDao without it.
 */
package controllers.analysis

import controllers.analysis.input.ParameterInput
import controllers.analysis.output.IndicatorResultOutput
import controllers.qualityIndicators.QualityIndicatorsDao
import dao.itf.AnalysisDao
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import fr.aquasys.daeau.quality.itf.{QualitometerDao, UserDao}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import jakarta.inject.{Inject, Singleton}
import model.{OperationAnalysis, OperationSieau}
import play.api.libs.json.{Format, JsError, JsPath, JsValue, Json, Reads}

/**
 * The whole constructor list is implicit, so each injected dependency is also an implicit value in
 * the body. Parameters named like their types mean the injected instances in expressions; for
 * example QualityDao.getAnalysis calls the injected QualityDao.
 */
@Singleton
class AnalysisController @Inject()(implicit QualityDao: QualityDao,
                                   UserDao: UserDao,
                                   analysisDao: AnalysisDao,
                                   qualitometerDao: QualitometerDao,
                                   QualityIndicatorsDao: QualityIndicatorsDao,
                                   logUtil: LogUtil) {

  /** An analysis as the search answers it and as create, update and delete take it */
  implicit val analysisFormat: Format[QualityAnalysis] = Json.format[QualityAnalysis]
  /**
   * analysisRead and createListRead both reuse analysisFormat, so single and list inputs accept
   * the same fields.
   */
  val analysisRead: Reads[QualityAnalysis] = analysisFormat
  val createListRead: Reads[Seq[QualityAnalysis]] = Reads.seq(analysisFormat)
  /** The station ids */
  val lastOperationAnalysisRead: Reads[Seq[Double]] = (JsPath \ "ids").read[Seq[Double]]

  def qualityResearch(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityFilter].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to search analysis :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      filter => Json.toJson(QualityDao.getAnalysis(filter)).toString
    )

  /** The ids of the stations, among those the input's user may see, where one of the parameters was detected */
  def getStationsByParameterDetection(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[ParameterInput].fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get stations by parameter detection :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      input => {
        val stations = analysisDao.getStationsByParameterDetection(input.parameters, input.startDate, input.endDate)
        // The stations from the DAO are filtered for the input's user and the calling module, so
        // stations that user may not see are dropped.
        Json.toJson(CommonReadUtil.getAllowedQualitometerIds(input.user, stations, module)).toString
      }
    )

  /**
   * The results of the parameters at the station, by date; without parameters, those of the quality
   * indicators of the station's type. Nothing when the user may not see the station.
   */
  def getQualityIndicatorsResults(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Int, Option[Seq[String]], String)](IndicatorResultOutput.indicatorResultsInputRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get quality indicators results :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      {
        case (id, parameters, login) =>
          // The station is looked up first. If it does not exist, or the login gets no allowed id
          // back for Seq(id), results is None and the answer is an empty array.
          val results = qualitometerDao.get(id).filter(_ => CommonReadUtil.getAllowedQualitometerIds(login, Seq(id.toDouble), module).nonEmpty).map { station =>
            // When parameters is None, the codes are those of every indicator whose stationType
            // equals the station's, a station without a type being matched as "0". An explicit
            // empty list is kept as is and not replaced.
            val codes = parameters.getOrElse(QualityIndicatorsDao.getAll().filter(_.stationType == station.stationType.getOrElse("0")).map(_.parameterCode))
            // IndicatorResultOutput.parser gives the shape of each result row.
            analysisDao.getResults(id, codes, IndicatorResultOutput.parser)
          }
          Json.toJson(results.getOrElse(Nil)).toString
      }
    )

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityAnalysis](analysisRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create analysis :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      analysis => Json.obj("insert" -> 1, "id" -> analysisDao.create(analysis, user)).toString
    )

  def createList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Seq[QualityAnalysis]](createListRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to create analysis list :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      analysis => Json.obj("insert" -> analysisDao.createList(analysis, user)).toString
    )

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityAnalysis](analysisRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to update analysis :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      analysis => Json.obj("update" -> analysisDao.update(analysis, user)).toString
    )

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityAnalysis](analysisRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to delete analysis :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      analysis => Json.obj("delete" -> QualityDao.deleteAnalysis(analysis)).toString
    )

  def getLastOperationAnalysis(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Seq[Double]](lastOperationAnalysisRead).fold(
      error => ErrorUtil.jsonError(s"Error validate Json to get last operation analysis :\n${JsError.toJson(error).toString()}", 400, logUtil = logUtil),
      ids => Json.toJson(analysisDao.getLastOperationAnalysis(ids, OperationSieau.parser, model.Analysis.parser)
        .map { case (operation, analysis) => new OperationAnalysis(operation, analysis) }).toString
    )
}
