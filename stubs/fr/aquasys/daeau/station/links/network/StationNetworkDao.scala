// Stand-in for the outside library fr.aquasys.daeau.station.links.network: StationNetworkDao, the links between stations and networks (table stations_reseaux).
package fr.aquasys.daeau.station.links.network

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.utils.DateTimeFormatUtil._
import fr.aquasys.utils.StationTypeUtil.{StationType, StationTypeCode}
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.{Json, Writes}

case class StationNetwork(idStation: Double, networkCode: String, startDate: Option[DateTime], endDate: Option[DateTime])

object StationNetwork {
  implicit val writes: Writes[StationNetwork] = Json.writes[StationNetwork]
  val parser: RowParser[StationNetwork] = Macro.parser[StationNetwork]("idstation", "codereseau", "datedebut", "datefin")
}

@ImplementedBy(classOf[AnormStationNetworkDao])
trait StationNetworkDao {
  /**
   * The network links of every station of this type.
   */
  def getAll(stationType: StationType): Seq[StationNetwork]
}

class AnormStationNetworkDao @Inject()(database: Database) extends StationNetworkDao {
  override def getAll(stationType: StationType): Seq[StationNetwork] = database.withConnection { implicit c =>
    SQL"select * from stations_reseaux where typestation = ${StationTypeCode(stationType)} order by idstation, codereseau"
      .as(StationNetwork.parser.*)
  }
}
