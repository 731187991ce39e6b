// Stand-in for the outside library fr.aquasys.daeau.quality.domain.output: qualitometer with operation statistics, and station output.
package fr.aquasys.daeau.quality.domain.output

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.daeau.quality.model.Qualitometer
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, OWrites}

case class QualitometerStatOutput(id: Double, code: String, name: Option[String], stationType: Option[String], townCode: Option[String],
                                  x: Option[Double], y: Option[Double], projection: Option[Double], operations: Int,
                                  firstOperation: Option[DateTime], lastOperation: Option[DateTime])

object QualitometerStatOutput {
  implicit val writes: OWrites[QualitometerStatOutput] = Json.writes[QualitometerStatOutput]

  val parser: RowParser[QualitometerStatOutput] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("typestation") ~
      get[Option[String]]("codecommune") ~ get[Option[Double]]("x") ~ get[Option[Double]]("y") ~ get[Option[Double]]("projection") ~
      get[Int]("operations") ~ get[Option[DateTime]]("premiere") ~ get[Option[DateTime]]("derniere") map {
      case id ~ code ~ name ~ stationType ~ townCode ~ x ~ y ~ projection ~ operations ~ first ~ last =>
        QualitometerStatOutput(id, code, name, stationType, townCode, x, y, projection, operations, first, last)
    }
}

case class StationOutput(id: Double, code: String, name: Option[String], stationType: Option[String], x: Option[Double],
                         y: Option[Double], projection: Option[Double])

object StationOutput {
  implicit val writes: OWrites[StationOutput] = Json.writes[StationOutput]

  def toStationOutput(q: Qualitometer): StationOutput = StationOutput(q.id, q.code, q.name, q.stationType, q.x, q.y, q.projection)
}
