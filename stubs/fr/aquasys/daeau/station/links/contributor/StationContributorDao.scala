// Stand-in for the outside library fr.aquasys.daeau.station.links.contributor: StationContributorDao, the contributors of a station (table stations_contributeurs).
package fr.aquasys.daeau.station.links.contributor

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.utils.StationTypeUtil.{QUALITY, StationTypeCode}
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormStationContributorDao])
trait StationContributorDao {
  /**
   * The codes of the producers of a quality station: its contributors of type producer and the producers of its
   * operations. The code (BSS code) names the same station and is not needed.
   */
  def getQualitoContributorProducersByStationIdAndBSS(id: Double, code: String): Seq[Long]
}

class AnormStationContributorDao @Inject()(database: Database) extends StationContributorDao {
  private val producer = "PRODUCTEUR"

  override def getQualitoContributorProducersByStationIdAndBSS(id: Double, code: String): Seq[Long] = database.withConnection { implicit c =>
    SQL"""select codecontributeur as code from stations_contributeurs
          where typestation = ${StationTypeCode(QUALITY)} and idstation = $id and typecontribution = $producer
          union select codeproducteur::bigint from qualitometres_points_operations where codequalitometre = $id and codeproducteur is not null
          order by code""".as(SqlParser.scalar[Long].*)
  }
}
