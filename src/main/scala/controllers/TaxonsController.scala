/*
 * Validates a message into taxon search criteria, runs one of three DAO searches chosen by the
 * mode flags, and returns the result as JSON text. A message that fails validation is logged and
 * answered with an error object.
 */
package controllers

import fr.aquasys.daeau.quality.itf.TaxonsDao
import fr.aquasys.daeau.quality.domain.input.SearchTaxonsInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StringUtil.stringify
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class TaxonsController @Inject()(logUtil: LogUtil, taxonsDao: TaxonsDao) extends Producer {
  def qualityTaxonsResearch(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SearchTaxonsInput].fold(
      error => {
        // The reply is the string {"error":400}, not an exception.
        logUtil.error("Error validate Json to get search parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400)
      }.toString,
      criterias => {
        // Ultra-light is checked first, so it wins when both flags are true; a flag that is absent
        // or false counts as off.
        if (criterias.ultraLightMode.contains(true))
          "[" + taxonsDao.searchTaxonsUltraLight(criterias)
            .map(a => stringify(a.toLight)).mkString(",") + "]"
        else if (criterias.lightMode.contains(true))
          "[" + taxonsDao.searchTaxonsLight(criterias)
            .map(a => stringify(a.toLight)).mkString(",") + "]"
        else
          // Full results go through the JSON writer, while the light modes join stringified light
          // forms by hand.
          Json.toJson(taxonsDao.searchTaxons(criterias)).toString()
      }
    )
  }
}
