/*
 * Record of code, name and optional symbol, readable from JSON.
 */
package domain

import play.api.libs.json.Reads
import play.api.libs.json.Json

case class Unit(
  code: String,
  name: String,
  symbol: Option[String]
)

object Unit {
  /**
   * Macro reader requires code and name; missing or null symbol becomes None.
   */
  implicit val reads: Reads[Unit] = Json.reads[Unit]
}
