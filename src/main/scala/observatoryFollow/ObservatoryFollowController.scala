/*
 * Answers the observatory follow-up request with a JSON string. It validates an ids-and-user body,
 * keeps the stations that the caller's user and module may see, and for each station lists its
 * analyses on the quality indicators of its station type, in date order. A body that does not
 * validate gives {"error":400} after logging the JSON errors.
 */
package observatoryFollow

import controllers.qualityIndicators.QualityIndicatorsDao
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.itf.{QualitometerDao, UserDao}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{CommonReadUtil, StringUtil}
import jakarta.inject.{Inject, Singleton}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}

@Singleton
class ObservatoryFollowController @Inject()(implicit QualityDao: QualityDao,
                                            UserDao: UserDao,
                                            qualitometerDao: QualitometerDao,
                                            QualityIndicatorsDao: QualityIndicatorsDao,
                                            logUtil: LogUtil) {

  /**
   * Both keys are required; the user it reads is then ignored.
   */
  val idsUserRead: Reads[(Seq[Double], String)] = (
    (JsPath \ "ids").read[Seq[Double]] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * For each station the user may see, the analyses of the quality indicators of its station type,
   * read as the station dashboard reads them. As in the quality situation, rights come from the
   * caller's user and module, not from the body's user.
   */
  def observatoryFollow(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(Seq[Double], String)](idsUserRead).fold(
      error => {
        logUtil.error("Error validate Json to get observatory follow-up :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      { case (ids, _) =>
        // The indicators are loaded once and filtered for each station.
        val indicators = QualityIndicatorsDao.getAll()
        val stations = qualitometerDao.getAll(CommonReadUtil.getAllowedQualitometerIds(user, ids, module))
        Json.toJson(stations.map(station => {
          // A station without a type is compared as "0". Indicators are grouped by threshold type,
          // with one query per group on that group's parameters and threshold. For example, A and
          // B with type 1 and C with type 2 give two queries. inds.head is never empty here, since
          // groupBy only makes non-empty groups. Sorting uses the analysis date, else the sample
          // date, else 0, so undated analyses come first.
          val analysis = indicators.filter(_.stationType == station.stationType.getOrElse("0")).groupBy(_.thresholdType).values.toSeq
            .flatMap(inds => QualityDao.getPrettyAnalysisLight(QualityFilter(Some(Seq(station.id.toInt)), parameters = Some(inds.map(_.parameterCode)), threshold = Some(inds.head.thresholdType.toInt))))
            .sortBy(a => a.analysisDate.orElse(a.sampleDate).map(_.getMillis).getOrElse(0L))
          // The analyses are written with StringUtil.stringify, then joined and reparsed into a
          // JSON array; a station with no analysis gets [].
          Json.obj(
            "id" -> station.id,
            "code" -> station.code,
            "name" -> station.name,
            "analysis" -> Json.parse("[" + analysis.map(a => StringUtil.stringify(a.toLight())).mkString(",") + "]")
          )
        })).toString
      }
    )
}
