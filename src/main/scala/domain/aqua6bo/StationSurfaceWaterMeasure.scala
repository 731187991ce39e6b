/*
 * Holds a station record with coordinates, dates, network links and sampling points, and gives it
 * a JSON format for reading and writing.
 */
package domain.aqua6bo

import play.api.libs.json.Format
import fr.aquasys.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import org.joda.time.DateTime

/**
 * The backticks let the field keep the reserved word `type` as its name; fields with defaults may
 * be left out when constructing.
 */
case class StationSurfaceWaterMeasure(
  code: String,
  `type`: String,
  name: String,
  stStationMesure: String,
  nameStation: Option[String] = None,
  finality: Option[String] = None,
  location: String,
  x: Double,
  y: Double,
  projection: Int,
  beginDate: DateTime,
  endDate: Option[DateTime] = None,
  updateDate: DateTime,
  comment: Option[String] = None,
  PkPointTronconEntiteHydroPrincipale: Option[String] = None,
  TypeCEStationMesureEauxSurface: Option[String] = None,
  network: Seq[LinkNetwork],
  basin: Option[String] = None,
  samplingPoint: Seq[SamplingPoint],
  city: Option[StationCity] = None,
  hydroEntity: Option[HydrogeologicalEntity] = None
  )

object StationSurfaceWaterMeasure {
  /**
   * The derived format relies on the imported date-time formats being in scope for the DateTime
   * fields.
   */
  implicit val format: Format[StationSurfaceWaterMeasure] = Jsonx.formatCaseClass[StationSurfaceWaterMeasure]
}
