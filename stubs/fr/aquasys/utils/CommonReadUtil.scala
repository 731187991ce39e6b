// Stand-in for the outside library fr.aquasys.utils: CommonReadUtil, common message Reads and station rights.
package fr.aquasys.utils

import fr.aquasys.constants.StationTypeConstants.{ALL, FORBIDEN, TYPE_STATION_QUALITO}
import fr.aquasys.daeau.quality.itf.UserDao
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val idReads: Reads[Int] = (JsPath \ "id").read[Int]
  val codeReads: Reads[String] = (JsPath \ "code").read[String]
  val userReads: Reads[String] = (JsPath \ "user").read[String]
  val userModuleReads: Reads[(String, String)] = ((JsPath \ "user").read[String] and (JsPath \ "module").read[String]).tupled

  /** FORBIDEN when no station is allowed, ALL when every one is, else the allowed ids joined by commas. */
  def getAllowedStations(allowed: Seq[String]): String =
    if (allowed.isEmpty) FORBIDEN else if (allowed.contains(ALL)) ALL else allowed.mkString(",")

  def getAllowedQualitometerIds(user: String, ids: Seq[Double], module: String)(implicit userDao: UserDao): Seq[Double] =
    getAllowedStations(userDao.getAvailableStation(user, TYPE_STATION_QUALITO, module)) match {
      case FORBIDEN => Nil
      case ALL => ids
      case allowed =>
        val allowedIds = allowed.split(",").map(_.toDouble).toSet
        ids.filter(allowedIds.contains)
    }
}
