/*
 * Defines a station record keyed by a required code, with a JSON format derived by Jsonx for
 * reading and writing it.
 */
package domain.station

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import fr.aquasys.utils.DateTimeFormatUtil._

import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Only code lacks a default; every other field defaults to None.
 */
case class StationOutput(
    code: String,
    label: Option[String] = None,
    `type`: Option[String] = None,
    state: Option[String] = None,
    xCoordinate: Option[Double] = None,
    yCoordinate: Option[Double] = None,
    creationDate: Option[DateTime] = None,
    endDate: Option[DateTime] = None,
    updateDate: Option[DateTime] = None)

// Dates are read and written with the formats from DateTimeFormatUtil
object StationOutput {
  /**
   * Serves parsing as well as writing, since the type is a full Format.
   */
  implicit val writes: Format[StationOutput] = Jsonx.formatCaseClass[StationOutput]
}
