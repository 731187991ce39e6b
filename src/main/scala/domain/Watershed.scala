/*
 * Models a watershed by numeric id and name, decoded from JSON.
 */
package domain

import play.api.libs.json.{Json, Reads}

case class Watershed (
  id: Double,
  name: String
)

object Watershed {
  /**
   * Macro reader requires JSON fields "id" (number) and "name" (string).
   */
  implicit val reads: Reads[Watershed] = Json.reads[Watershed]
}
