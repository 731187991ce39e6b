// Stand-in for the outside library fr.aquasys.daeau.station.links.stationlink: StationLinkDetailed, a link between two stations of any type (table stations_liens).
package fr.aquasys.daeau.station.links.stationlink

import anorm.{Macro, RowParser}
import org.joda.time.DateTime

/**
 * Built by position in QualitometerController: the station, then the linked station, then the link.
 */
case class StationLinkDetailed(stationCode: String, stationType: Long, stationId: Int, stationName: Option[String],
                               stationLinkedCode: String, stationLinkedType: Long, stationLinkedId: Int,
                               stationLinkedName: Option[String], linkType: String, comment: Option[String], linkOrder: Int,
                               startDate: Option[DateTime], endDate: Option[DateTime], updateDate: Option[DateTime],
                               updateLogin: Option[String])

object StationLinkDetailed {
  val parser: RowParser[StationLinkDetailed] = Macro.parser[StationLinkDetailed]("codestation", "typestation", "idstation",
    "nomstation", "codestationliee", "typestationliee", "idstationliee", "nomstationliee", "typelien", "commentaire", "ordre",
    "datedebut", "datefin", "datemaj", "loginmaj")
}
