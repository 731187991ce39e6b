/*
 * Carries one indicator measurement result, built from SQL rows by an Anorm row parser and
 * converted to and from JSON by a generated format. It also reads a request body of id, optional
 * parameter codes and user into a tuple.
 */
package controllers.analysis.output

import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class IndicatorResultOutput (qualitometerId: Option[Double],
                                  parameter: Option[String],
                                  result: Option[Double],
                                  unit: Option[String],
                                  remarkCode: Option[String],
                                  date: Option[DateTime])

object IndicatorResultOutput {
  implicit val format = Jsonx.formatCaseClass[IndicatorResultOutput]

  /**
   * A missing or null "parameters" yields None, while a missing "id" or "user" fails the whole
   * read.
   */
  implicit val indicatorResultsInputRead: Reads[(Int, Option[Seq[String]], String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "parameters").readNullable[Seq[String]] and
      (JsPath \ "user").read[String]
    ).tupled

  val parser: RowParser[IndicatorResultOutput] = {
    // Every column is read as an Option, so SQL nulls become None instead of failing the row.
    get[Option[Double]]("codequalitometre") ~
      get[Option[String]]("codeparametre") ~
      get[Option[Double]]("resultat") ~
      get[Option[String]]("codeunite") ~
      get[Option[String]]("coderemarque") ~
      get[Option[DateTime]]("datedebut") map {
      case qualitometerId ~ parameter ~ result ~ unit ~ remarkCode ~ date =>
        IndicatorResultOutput(qualitometerId, parameter, result, unit, remarkCode, date)
    }
  }
}
