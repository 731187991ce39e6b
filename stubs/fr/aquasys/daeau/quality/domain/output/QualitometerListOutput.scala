// Stand-in for the outside library fr.aquasys.daeau.quality: a station of a station list (by taxon, by job).
package fr.aquasys.daeau.quality.domain.output

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{JsPath, Json, OWrites, Reads}

case class QualitometerListOutput(id: Double, code: String, name: Option[String])

object QualitometerListOutput {
  implicit val writes: OWrites[QualitometerListOutput] = Json.writes[QualitometerListOutput]

  /** The taxon code */
  val readCode: Reads[String] = (JsPath \ "code").read[String]

  val parser: RowParser[QualitometerListOutput] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") map {
      case id ~ code ~ name => QualitometerListOutput(id, code, name)
    }
}
