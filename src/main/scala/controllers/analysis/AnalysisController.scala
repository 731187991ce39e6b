package controllers.analysis

import controllers.analysis.input.ParameterInput
import controllers.analysis.output.IndicatorResultOutput
import controllers.qualityIndicators.QualityIndicatorsDao
import dao.itf.AnalysisDao
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import fr.aquasys.daeau.quality.itf.{QualitometerDao, UserDao}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import jakarta.inject.{Inject, Singleton}
import model.{OperationAnalysis, OperationSieau}
import play.api.libs.json.{Format, JsError, JsPath, JsValue, Json, Reads}

@Singleton
class AnalysisController @Inject()(implicit QualityDao: QualityDao,
                                   UserDao: UserDao,
                                   analysisDao: AnalysisDao,
                                   qualitometerDao: QualitometerDao,
                                   QualityIndicatorsDao: QualityIndicatorsDao,
                                   logUtil: LogUtil) {

  /** An analysis as the search answers it and as create, update and delete take it */
  implicit val analysisFormat: Format[QualityAnalysis] = Json.format[QualityAnalysis]
  val analysisRead: Reads[QualityAnalysis] = analysisFormat
  val createListRead: Reads[Seq[QualityAnalysis]] = Reads.seq(analysisFormat)
  /** The station ids */
  val lastOperationAnalysisRead: Reads[Seq[Double]] = (JsPath \ "ids").read[Seq[Double]]

  private def invalid(action: String, error: JsValue): String = {
    logUtil.error(s"Error validate Json to $action :\n$error")
    Json.obj("error" -> 400).toString
  }

  def qualityResearch(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityFilter].fold(
      error => invalid("search analysis", JsError.toJson(error)),
      filter => Json.toJson(QualityDao.getAnalysis(filter)).toString
    )

  /** The ids of the stations, among those the input's user may see, where one of the parameters was detected */
  def getStationsByParameterDetection(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[ParameterInput].fold(
      error => invalid("get stations by parameter detection", JsError.toJson(error)),
      input => {
        val stations = analysisDao.getStationsByParameterDetection(input.parameters, input.startDate, input.endDate)
        Json.toJson(CommonReadUtil.getAllowedQualitometerIds(input.user, stations, module)).toString
      }
    )

  /**
   * The results of the parameters at the station, by date; without parameters, those of the quality
   * indicators of the station's type. Nothing when the user may not see the station.
   */
  def getQualityIndicatorsResults(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Int, Option[Seq[String]], String)](IndicatorResultOutput.indicatorResultsInputRead).fold(
      error => invalid("get quality indicators results", JsError.toJson(error)),
      {
        case (id, parameters, login) =>
          val results = qualitometerDao.get(id).filter(_ => CommonReadUtil.getAllowedQualitometerIds(login, Seq(id.toDouble), module).nonEmpty).map { station =>
            val codes = parameters.getOrElse(QualityIndicatorsDao.getAll().filter(_.stationType == station.stationType.getOrElse("0")).map(_.parameterCode))
            analysisDao.getResults(id, codes, IndicatorResultOutput.parser)
          }
          Json.toJson(results.getOrElse(Nil)).toString
      }
    )

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityAnalysis](analysisRead).fold(
      error => invalid("create analysis", JsError.toJson(error)),
      analysis => Json.obj("insert" -> 1, "id" -> analysisDao.create(analysis, user)).toString
    )

  def createList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Seq[QualityAnalysis]](createListRead).fold(
      error => invalid("create analysis list", JsError.toJson(error)),
      analysis => Json.obj("insert" -> analysisDao.createList(analysis, user)).toString
    )

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityAnalysis](analysisRead).fold(
      error => invalid("update analysis", JsError.toJson(error)),
      analysis => Json.obj("update" -> analysisDao.update(analysis, user)).toString
    )

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualityAnalysis](analysisRead).fold(
      error => invalid("delete analysis", JsError.toJson(error)),
      analysis => Json.obj("delete" -> QualityDao.deleteAnalysis(analysis)).toString
    )

  def getLastOperationAnalysis(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[Seq[Double]](lastOperationAnalysisRead).fold(
      error => invalid("get last operation analysis", JsError.toJson(error)),
      ids => Json.toJson(analysisDao.getLastOperationAnalysis(ids, OperationSieau.parser, model.Analysis.parser)
        .map { case (operation, analysis) => new OperationAnalysis(operation, analysis) }).toString
    )
}
