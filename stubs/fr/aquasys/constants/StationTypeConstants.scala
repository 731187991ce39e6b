// Stand-in for the outside library fr.aquasys.constants: StationTypeConstants, station type and rights markers.
package fr.aquasys.constants

object StationTypeConstants {
  val TYPE_STATION_QUALITO = "quality"
  val ALL = "ALL"
  val FORBIDEN = "FORBIDEN"
}
