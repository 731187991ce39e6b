/*
 * Read contract for qualitometer campaigns, all or per station; Guice injects AnormCampaignDao
 * unless another binding is given.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormCampaignDao
import domain.Campaign

import scala.collection.immutable

@ImplementedBy(classOf[AnormCampaignDao])
trait CampaignDao {
  def getQualitometerCampaigns(): immutable.Seq[Campaign]
  def getQualitometerCampaignsByStation(id: Double): immutable.Seq[Campaign]
}
