/*
 * Holds two depth strings as one value that can be read from and written to JSON.
 */
package domain.aqua6bo

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class Point(minDepth: String, maxDepth: String)

object Point{
  /**
   * The format is derived from the fields, so renaming a field renames its JSON key.
   */
  implicit val format: Format[Point] = Jsonx.formatCaseClass[Point]
}
