/*
 * Lists campaigns sorted by code, either all of them or only those used by one station's
 * operations.
 */
package dao

import anorm._
import dao.itf.CampaignDao
import domain.Campaign
import jakarta.inject.Inject
import play.api.db.Database

class AnormCampaignDao @Inject()(database: Database) extends CampaignDao {
  override def getQualitometerCampaigns(): Seq[Campaign] = {
    database.withConnection { implicit c =>
      SQL"select * from campagnes order by codecampagne".as(Campaign.parser.*)
    }
  }

  /**
   * The campaigns of the station's operations.
   */
  override def getQualitometerCampaignsByStation(id: Double): Seq[Campaign] = {
    database.withConnection { implicit c =>
      // The in subquery lists each campaign once, even when several operations share it. A station
      // without operations gets an empty list.
      SQL"""select * from campagnes where codecampagne in (
              select qpo.codecampagne from qualitometres_points_operations qpo where qpo.codequalitometre = $id
            ) order by codecampagne""".as(Campaign.parser.*)
    }
  }
}
