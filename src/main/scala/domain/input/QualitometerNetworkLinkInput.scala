package domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

/**
 * A link between a station and a network, as the station service gives it.
 */
case class QualitometerNetworkLinkInput(idStation: Double, idNetwork: Double,
                                        startDate: Option[DateTime], endDate: Option[DateTime])

object QualitometerNetworkLinkInput {
  implicit val reads: Reads[QualitometerNetworkLinkInput] = Json.reads[QualitometerNetworkLinkInput]
}
