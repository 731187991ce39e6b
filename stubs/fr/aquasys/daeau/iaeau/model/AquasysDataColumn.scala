// Stand-in for the outside library fr.aquasys.daeau.iaeau.model: AquasysDataColumn, a column header of an IA data table.
package fr.aquasys.daeau.iaeau.model

import play.api.libs.json.{Format, Json}

/**
 * column is the 1-based position of the column in the rows; dataFormat is "text", "number" or "integer".
 */
case class AquasysDataColumn(column: Int, name: String, dataFormat: String, id: Int)

object AquasysDataColumn {
  implicit val format: Format[AquasysDataColumn] = Json.format[AquasysDataColumn]
}
