/*
 * Holds one measurement unit's code, parent location, coordinates with their projection and two
 * dates as strings, with an implicit Play JSON format for reading and writing it.
 */
package domain.aqua6bo

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import play.api.libs.json._

/*
  UnitObs
  Represents a metrological measurement unit like a gauge
 */

case class UnitObs(
                    code: String
                    , location: String //parent
                    , x: String
                    , y: String
                    , projection: String
                    , dateMSUnitObs: String
                    , dateMHSUnitObs: String
                  )

object UnitObs {
  /**
   * JSON keys follow the field names, so renaming a field changes the JSON format.
   */
  implicit val format: Format[UnitObs] = Jsonx.formatCaseClass[UnitObs]
}
