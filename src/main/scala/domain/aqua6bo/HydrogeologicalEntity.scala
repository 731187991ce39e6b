/*
 * Models a hydrogeological entity as a required code plus an optional name, serialisable to and
 * from JSON.
 */
package domain.aqua6bo

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class HydrogeologicalEntity(
  code: String,
  name: Option[String] = None
)

object HydrogeologicalEntity {
  /**
   * The format is derived from the case class fields, so renaming or adding a field changes the
   * JSON.
   */
  implicit val format: Format[HydrogeologicalEntity] = Jsonx.formatCaseClass[HydrogeologicalEntity]
}
