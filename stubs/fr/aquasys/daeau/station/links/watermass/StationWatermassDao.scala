// Stand-in for the outside library fr.aquasys.daeau.station.links.watermass: StationWatermassDao, the links between stations and water masses (table stations_massesdeau).
package fr.aquasys.daeau.station.links.watermass

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.utils.StationTypeUtil.{StationType, StationTypeCode}
import jakarta.inject.Inject
import play.api.db.Database

case class StationWatermass(idStation: Double, watermassCode: String)

object StationWatermass {
  val parser: RowParser[StationWatermass] = Macro.parser[StationWatermass]("idstation", "codemassedeau")
}

@ImplementedBy(classOf[AnormStationWatermassDao])
trait StationWatermassDao {
  def getWatermasses(stationType: StationType, stationId: Double): Seq[StationWatermass]
  def getAllWithCode(stationType: StationType, watermassCode: String): Seq[StationWatermass]
}

class AnormStationWatermassDao @Inject()(database: Database) extends StationWatermassDao {
  override def getWatermasses(stationType: StationType, stationId: Double): Seq[StationWatermass] = database.withConnection { implicit c =>
    SQL"""select * from stations_massesdeau where typestation = ${StationTypeCode(stationType)} and idstation = $stationId
          order by codemassedeau""".as(StationWatermass.parser.*)
  }

  override def getAllWithCode(stationType: StationType, watermassCode: String): Seq[StationWatermass] = database.withConnection { implicit c =>
    SQL"""select * from stations_massesdeau where typestation = ${StationTypeCode(stationType)} and codemassedeau = $watermassCode
          order by idstation""".as(StationWatermass.parser.*)
  }
}
