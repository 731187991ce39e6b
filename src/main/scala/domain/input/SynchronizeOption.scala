package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * What to take from the station referential. Each *Option is 1 to replace the existing data, any
 * other value to complete it.
 */
case class SynchronizeOption(description: Option[Boolean],
                             descriptionOption: Option[Int],
                             networks: Option[Boolean],
                             networksOption: Option[Int],
                             samplePoints: Option[Boolean],
                             samplePointsOption: Option[Int])

object SynchronizeOption {
  implicit val format: Format[SynchronizeOption] = Json.format[SynchronizeOption]

  /**
   * Expects {"id": stationId, "synchronizeOption": {...}}.
   */
  val inputRead: Reads[(Double, SynchronizeOption)] = (
    (__ \ "id").read[Double] and
      (__ \ "synchronizeOption").read[SynchronizeOption]
    ).tupled
}
