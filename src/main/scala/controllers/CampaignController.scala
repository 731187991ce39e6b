/*
 * Answers campaign requests by turning CampaignDao results into a JSON string, ignoring the
 * headers, module and user arguments. Only the by-station request reads its message: input that
 * fails validation is logged and answered {"error":400}.
 */
package controllers

import dao.itf.CampaignDao
import domain.Campaign
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class CampaignController @Inject()(logUtil: LogUtil, campaignDao: CampaignDao) {

  def getQualitometerCampaigns(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(campaignDao.getQualitometerCampaigns()).toString

  def getQualitometerCampaignsByStation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The station id is read with Campaign.qualitometerCampaignsReads as a Double and passed to
    // getQualitometerCampaignsByStation unchanged.
    message.validate[Double](Campaign.qualitometerCampaignsReads).fold(
      error => {
        logUtil.error("Error validate Json to get station campaigns :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      id => Json.toJson(campaignDao.getQualitometerCampaignsByStation(id)).toString
    )
  }
}
