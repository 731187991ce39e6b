// Stand-in for the outside library fr.aquasys.daeau.campaign.domain.input: CampaignInput, the JSON read of a campaign request.
package fr.aquasys.daeau.campaign.domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object CampaignInput {
  val idAndUserRead: Reads[(Double, String)] = ((JsPath \ "id").read[Double] and (JsPath \ "user").read[String]).tupled
}
