/*
 * Integer code and name pair that can be read from JSON through a macro-derived Reads.
 */
package domain

import play.api.libs.json.{Json, Reads}

case class HER (
  code: Int,
  name: String
)

object HER {
  implicit val reads: Reads[HER] = Json.reads[HER]
}
