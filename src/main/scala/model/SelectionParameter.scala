/*
 * Converts selection parameters between database rows and JSON: an Anorm row parser fills the case
 * class from five columns, Jsonx derives its JSON format, and a separate reader extracts only the
 * code.
 */
package model

import play.api.libs.json._
import anorm._
import anorm.SqlParser._
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class SelectionParameter(
  code: String,
  num: Int,
  parameterCode: Option[String],
  unitCode: Option[String],
  listType: Option[Double])

object SelectionParameter {
  implicit val writes: OFormat[SelectionParameter] = Jsonx.formatCaseClass[SelectionParameter]

  /**
   * SQL NULL in the three nullable columns becomes None; a NULL in code or num makes the row fail
   * to parse.
   */
  implicit val parser: RowParser[SelectionParameter] = {
    get[String]("code") ~
    get[Int]("num") ~
    get[Option[String]]("codeparametre") ~
    get[Option[String]]("codeunite") ~
    get[Option[Double]]("typeliste") map {
      case code ~ num ~ parameterCode ~ unitCode ~ listType =>
        SelectionParameter(code = code, num = num, parameterCode = parameterCode, unitCode = unitCode, listType = listType)
    }
  }

  /**
   * Yields a JsError when "code" is absent or not a string.
   */
  val codeRead: Reads[String] = (JsPath \ "code").read[String]
}
