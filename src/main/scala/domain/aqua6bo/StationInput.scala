/*
 * Wraps one code string and gives it a Play JSON format.
 */
package domain.aqua6bo

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class StationInput(code: String)

object StationInput {

  /**
   * Jsonx builds this format from the case class's fields.
   */
  implicit val format: Format[StationInput]
    = Jsonx.formatCaseClass[StationInput]

}
