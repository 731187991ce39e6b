// Stand-in for the outside library fr.aquasys.daeau.quality.model: hydrobiology lists (listes_hydrobio), taxon search results and operation indices (qualitometres_indices).
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Json, Reads}

/** A taxon count of an operation's hydrobiology list. */
case class QualitometerOperationList(id: Option[Double] = None, taxon: Option[String] = None, enumeration: Option[Double] = None,
                                     phase: Option[String] = None, stage: Option[String] = None, comment: Option[String] = None,
                                     qualitometer: Option[Double] = None, operation: Option[Double] = None)

object QualitometerOperationList {
  implicit val format: Format[QualitometerOperationList] = Json.format[QualitometerOperationList]

  val parser: RowParser[QualitometerOperationList] =
    get[Option[Double]]("numliste") ~ get[Option[String]]("codetaxon") ~ get[Option[Double]]("denombrement") ~
      get[Option[String]]("phase") ~ get[Option[String]]("stade") ~ get[Option[String]]("commentaire") ~
      get[Option[Double]]("codequalitometre") ~ get[Option[Double]]("codeoperation") map {
      case id ~ taxon ~ enumeration ~ phase ~ stage ~ comment ~ qualitometer ~ operation =>
        QualitometerOperationList(id, taxon, enumeration, phase, stage, comment, qualitometer, operation)
    }
}

/** A taxon count found by the taxon search, with the date of its operation. */
case class TaxonResult(qualitometer: Double, operation: Double, date: Option[DateTime], id: Double, taxon: Option[String],
                       enumeration: Option[Double], phase: Option[String], stage: Option[String], comment: Option[String]) {
  def toLight: Seq[Option[Any]] = Seq(Some(qualitometer), Some(operation), date, taxon, enumeration, phase, stage)
}

object TaxonResult {
  implicit val format: Format[TaxonResult] = Json.format[TaxonResult]

  val parser: RowParser[TaxonResult] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[Option[DateTime]]("datedebut") ~ get[Double]("numliste") ~
      get[Option[String]]("codetaxon") ~ get[Option[Double]]("denombrement") ~ get[Option[String]]("phase") ~
      get[Option[String]]("stade") ~ get[Option[String]]("commentaire") map {
      case qualitometer ~ operation ~ date ~ id ~ taxon ~ enumeration ~ phase ~ stage ~ comment =>
        TaxonResult(qualitometer, operation, date, id, taxon, enumeration, phase, stage, comment)
    }
}

case class TaxonUltraLight(qualitometer: Double, date: Option[DateTime], taxon: Option[String], enumeration: Option[Double]) {
  def toLight: Seq[Option[Any]] = Seq(Some(qualitometer), date, taxon, enumeration)
}

/** An index (e.g. a biological index) computed for an operation; date is the operation's date. */
case class Indice(stationId: Double, operationId: Double, parameter: String, result: Option[Double] = None, remark: Option[String] = None,
                  date: Option[DateTime] = None, updateLogin: Option[String] = None, updateDate: Option[DateTime] = None)

object Indice {
  implicit val format: Format[Indice] = Json.format[Indice]

  /** (stationId, operationId) */
  val idReads: Reads[(Int, Double)] = ((JsPath \ "stationId").read[Int] and (JsPath \ "operationId").read[Double]).tupled
  /** (indice, user) */
  val indicesReads: Reads[(Indice, String)] = ((JsPath \ "indice").read[Indice] and (JsPath \ "user").read[String]).tupled

  val parser: RowParser[Indice] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[String]("codeparametre") ~ get[Option[Double]]("resultat") ~
      get[Option[String]]("coderemarque") ~ get[Option[DateTime]]("datedebut") ~ get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      case stationId ~ operationId ~ parameter ~ result ~ remark ~ date ~ login ~ updateDate =>
        Indice(stationId, operationId, parameter, result, remark, date, login, updateDate)
    }
}
