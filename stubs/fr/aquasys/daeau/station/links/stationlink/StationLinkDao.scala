// Stand-in for the outside library fr.aquasys.daeau.station.links.stationlink: StationLinkDao, the links between stations (table stations_liens).
package fr.aquasys.daeau.station.links.stationlink

import anorm._
import com.google.inject.ImplementedBy
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormStationLinkDao])
trait StationLinkDao {
  /**
   * The stations linked to the station of this code and type, without the station itself.
   */
  def get(stationCode: String, stationType: Long): Seq[StationLinkDetailed]
}

class AnormStationLinkDao @Inject()(database: Database) extends StationLinkDao {
  override def get(stationCode: String, stationType: Long): Seq[StationLinkDetailed] = database.withConnection { implicit c =>
    SQL"""select * from stations_liens where codestation = $stationCode and typestation = $stationType
          order by ordre, typestationliee, codestationliee""".as(StationLinkDetailed.parser.*)
  }
}
