/*
 * Holds an integer code and name, read from JSON objects with matching keys.
 */
package domain

import play.api.libs.json.{Json, Reads}

case class Status(
                   code: Int,
                   name: String
                 )

object Status {
  implicit val reads: Reads[Status] = Json.reads[Status]

}
