/*
 * Validates a message holding ids, user and module, keeps only the qualitometer ids the caller may
 * see, and returns, for each qualitometer, how many operations fall in each year, as a JSON array
 * string built by hand. The DAO returns (id, date) pairs, which are grouped first by id and then
 * by the year of the date.
 */
package controllers

import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.itf.UserDao
import domain.QualitometerSituation
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.Inject
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, JsValue, Reads}

class QualitySituationController @Inject()(implicit QualityDao: QualityDao,
                                           UserDao: UserDao,
                                           logUtil: LogUtil) {

  /**
   * All three fields are required; if any one is missing or has the wrong type, validation fails
   * and the invalid branch runs.
   */
  implicit val situationRead: Reads[(Seq[Double], String, String)] = (
    (JsPath \ "ids").read[Seq[Double]] and
      (JsPath \ "user").read[String] and
      (JsPath \ "module").read[String]).tupled

  def getQualitometerSituation(message: JsValue, headers: Map[String, Any],
                               module: String, user: String): String = {
    // A message that does not validate produces an error JSON with status 400 instead of a list.
    message.validate[(Seq[Double], String, String)].fold(
      valid = { case (ids, _, _) =>
        // The user and module used for filtering are the method parameters; the user and module
        // fields in the message body are read but discarded.
        val authorizedIds = CommonReadUtil.getAllowedQualitometerIds(user, ids, module)
        val operationsDates = QualityDao.getSituation(authorizedIds)
        val groupedQualitos = operationsDates.groupBy(couple => couple._1)
        val finalData = groupedQualitos.values.toSeq
          .map(list => {
            // Each group comes from groupBy, so it holds at least one pair and head always exists.
            val qualitoId = list.head._1
            // number of operations per year: Seq(year, count)
            val yearCount: Seq[Seq[Int]] = list
              .map(x => x._2.getYear)
              .groupBy(year => year)
              .toSeq
              .map(couple => Seq(couple._1, couple._2.length))
            // For dates in 2019, 2019 and 2021, yearCount is Seq(Seq(2019, 2), Seq(2021, 1));
            // years come in map order, not sorted.
            QualitometerSituation(qualitoId, yearCount)
          })
        "[" + finalData.map(p => p.toStringLight).mkString(",") + "]"
      },
      invalid = error => ErrorUtil.getJsonError(logUtil, "Can't get qualitometer id", 400)
    )
  }

}
