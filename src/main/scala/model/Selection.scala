/*
 * Maps a database row into a Selection record and renders it as JSON. The parser reads the columns
 * code, nom, typeliste, codeparent and defaut.
 */
package model

import anorm.{RowParser, ~}
import anorm.SqlParser.{get, _}
import play.api.libs.json.{Json, OWrites}

case class Selection(
                      code: String,
                      name: String,
                      listType: Double,
                      parentCode: Option[String],
                      default: Option[String]
                    )

object Selection {
  implicit val writes: OWrites[Selection] = Json.writes[Selection]

  implicit val parser: RowParser[Selection] = {
    get[String]("code") ~
      get[String]("nom") ~
      get[Double]("typeliste") ~
      get[Option[String]]("codeparent") ~
      get[Option[String]]("defaut") map {
      // Null codeparent or defaut values become None, while a null in code, nom or typeliste makes
      // the row fail to parse.
      case code ~ name ~ listType ~ parentCode ~ default =>
        Selection(code, name, listType, parentCode, default)
    }
  }
}
