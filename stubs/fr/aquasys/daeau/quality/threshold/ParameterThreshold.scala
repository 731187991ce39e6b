// Stand-in for the outside library fr.aquasys.daeau.quality.threshold: the threshold of a parameter (a row of analyses_seuils)
package fr.aquasys.daeau.quality.threshold

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Json, Reads}

case class ParameterThreshold(parameterCode: Option[String], unit: Option[String], threshold1: Option[Double],
                              threshold2: Option[Double], threshold3: Option[Double], threshold4: Option[Double],
                              thresholdType: Int, listType: Option[String], stationType: Option[String],
                              frType: Option[Double], elementCode: Option[String], seasonality: Option[Double],
                              fishCode: Option[Int], calciumClass: Option[Int], ph: Option[Double],
                              station: Option[Double], fraction: Option[String])

object ParameterThreshold {
  implicit val format: Format[ParameterThreshold] = Json.format[ParameterThreshold]

  /** (threshold id, station type) */
  val thresholdIdTypeRead: Reads[(Int, Option[String])] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "stationType").readNullable[String]
    ).tupled

  val parser: RowParser[ParameterThreshold] = {
    get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~
      get[Option[Double]]("seuil1") ~
      get[Option[Double]]("seuil2") ~
      get[Option[Double]]("seuil3") ~
      get[Option[Double]]("seuil4") ~
      get[Int]("typeseuil") ~
      get[Option[String]]("typeliste") ~
      get[Option[String]]("typestation") ~
      get[Option[Double]]("typefr") ~
      get[Option[String]]("codeelement") ~
      get[Option[Double]]("saisonnalite") ~
      get[Option[Int]]("codepoisson") ~
      get[Option[Int]]("classecalcium") ~
      get[Option[Double]]("ph") ~
      get[Option[Double]]("codestation") ~
      get[Option[String]]("codefraction") map {
      case parameterCode ~ unit ~ threshold1 ~ threshold2 ~ threshold3 ~ threshold4 ~ thresholdType ~ listType ~
        stationType ~ frType ~ elementCode ~ seasonality ~ fishCode ~ calciumClass ~ ph ~ station ~ fraction =>
        ParameterThreshold(parameterCode, unit, threshold1, threshold2, threshold3, threshold4, thresholdType, listType,
          stationType, frType, elementCode, seasonality, fishCode, calciumClass, ph, station, fraction)
    }
  }
}
