// Stand-in for the outside library fr.aquasys.daeau.iaeau.model: AquasysData, a named data table (a CSV file) given to or returned by the IA service.
package fr.aquasys.daeau.iaeau.model

import play.api.libs.json.{Format, Json}

case class AquasysData(folderId: Int, sandboxId: Option[Int], columns: Seq[AquasysDataColumn], name: Option[String],
                       data: Seq[Seq[IAVal]])

object AquasysData {
  implicit val format: Format[AquasysData] = Json.format[AquasysData]
}
