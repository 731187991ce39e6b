// Stand-in for the outside library fr.aquasys.daeau.station.links.locations: StationLocationDao, the successive locations of a station (table stations_localisations).
package fr.aquasys.daeau.station.links.locations

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.utils.DateTimeFormatUtil._
import fr.aquasys.utils.StationTypeUtil.{StationType, StationTypeCode}
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.{Json, Writes}

case class StationLocation(idStation: Double, x: Option[Double], y: Option[Double], projection: Option[Int],
                           startDate: Option[DateTime], endDate: Option[DateTime])

object StationLocation {
  implicit val writes: Writes[StationLocation] = Json.writes[StationLocation]
  val parser: RowParser[StationLocation] = Macro.parser[StationLocation]("idstation", "x", "y", "projection", "datedebut", "datefin")
}

@ImplementedBy(classOf[AnormStationLocationDao])
trait StationLocationDao {
  def getLocations(stationType: StationType, stationId: Double): Seq[StationLocation]
}

class AnormStationLocationDao @Inject()(database: Database) extends StationLocationDao {
  override def getLocations(stationType: StationType, stationId: Double): Seq[StationLocation] = database.withConnection { implicit c =>
    SQL"""select * from stations_localisations where typestation = ${StationTypeCode(stationType)} and idstation = $stationId
          order by datedebut""".as(StationLocation.parser.*)
  }
}
