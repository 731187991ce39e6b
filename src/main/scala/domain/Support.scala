/*
 * Holds a string code and name, read from JSON objects with matching keys.
 */
package domain

import play.api.libs.json.{Json, Reads}

case class Support(
                    code: String,
                    name: String
                  )

object Support {
  implicit val reads: Reads[Support] = Json.reads[Support]
}
