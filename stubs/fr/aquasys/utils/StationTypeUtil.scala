// Stand-in for the outside library fr.aquasys.utils: StationTypeUtil, station types and the quality station type list.
package fr.aquasys.utils

import play.api.libs.json.{Json, Writes}

object StationTypeUtil {
  case class StationType(code: String)

  case class StationTypeParam(code: String, label: String)

  object StationTypeParam {
    implicit val writes: Writes[StationTypeParam] = Json.writes[StationTypeParam]
  }

  val QUALITY = StationType("3")
  val INSTALLATION = StationType("4")

  def StationTypeCode(stationType: StationType): Long = stationType.code.toLong

  /** Types of quality stations (qualitometres.type). */
  def getParams: Seq[StationTypeParam] = Seq(
    StationTypeParam("0", "Inconnu"),
    StationTypeParam("1", "Cours d'eau"),
    StationTypeParam("2", "Plan d'eau"),
    StationTypeParam("3", "Eau souterraine"),
    StationTypeParam("4", "Eau littorale"),
    StationTypeParam("5", "Rejet"),
    StationTypeParam("6", "Eau potable"))
}
