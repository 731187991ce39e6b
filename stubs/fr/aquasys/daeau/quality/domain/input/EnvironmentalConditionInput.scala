// Stand-in for the outside library fr.aquasys.daeau.quality: an environmental condition measured during an operation (table conditions_environnementales).
package fr.aquasys.daeau.quality.domain.input

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Json, Reads}

/** A condition is keyed by its qualitometer, operation and parameter. */
case class EnvironmentalConditionInput(qualitometer: Double,
                                       operation: Double,
                                       parameter: String,
                                       measureDate: Option[DateTime],
                                       result: Option[Double],
                                       remark: Option[String],
                                       comment: Option[String])

object EnvironmentalConditionInput {
  implicit val format: Format[EnvironmentalConditionInput] = Json.format[EnvironmentalConditionInput]

  /** (qualitometer, operation) */
  val readGetAll: Reads[(Double, Double)] = ((JsPath \ "qualitometer").read[Double] and (JsPath \ "operation").read[Double]).tupled
  val readCreate: Reads[EnvironmentalConditionInput] = format
  val readUpdate: Reads[EnvironmentalConditionInput] = format
  /** (qualitometer, operation, parameter) of the condition to delete */
  val read: Reads[(Double, Double, String)] = (
    (JsPath \ "qualitometer").read[Double] and
      (JsPath \ "operation").read[Double] and
      (JsPath \ "parameter").read[String]
    ).tupled

  val parser: RowParser[EnvironmentalConditionInput] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[String]("codeparametre") ~
      get[Option[DateTime]]("datemesure") ~ get[Option[Double]]("resultat") ~ get[Option[String]]("coderemarque") ~
      get[Option[String]]("commentaire") map {
      case qualitometer ~ operation ~ parameter ~ measureDate ~ result ~ remark ~ comment =>
        EnvironmentalConditionInput(qualitometer, operation, parameter, measureDate, result, remark, comment)
    }
}
