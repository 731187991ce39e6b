/*
 * Holds a city code with an optional name, convertible to and from JSON.
 */
package domain.aqua6bo

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json._

case class StationCity(code: String, name: Option[String])

object StationCity {
  /**
   * Jsonx derives both reading and writing from the case class fields.
   */
  implicit val format: Format[StationCity] = Jsonx.formatCaseClass[StationCity]
}
