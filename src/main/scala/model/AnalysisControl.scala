package model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Json, Writes}

/**
 * A control error code (for example "ERR.IMPROBABILITY") and its label.
 */
case class AnalysisControl(code: String, label: Option[String])

object AnalysisControl {
  implicit val writes: Writes[AnalysisControl] = Json.writes[AnalysisControl]

  val parser: RowParser[AnalysisControl] = {
    get[String]("code") ~
      get[Option[String]]("libelle") map {
      case code ~ label => AnalysisControl(code, label)
    }
  }
}
