// Stand-in for the outside library fr.aquasys.daeau.quality.model: a qualitometer (row of qualitometres) and its light views.
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import fr.aquasys.utils.StringUtil.stringify
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Json, Reads}

case class Qualitometer(id: Double, code: String, name: Option[String] = None, stationType: Option[String] = None,
                        designation: Option[String] = None, bssCode: Option[String] = None, creationDate: Option[DateTime] = None,
                        closeDate: Option[DateTime] = None, x: Option[Double] = None, y: Option[Double] = None,
                        projection: Option[Double] = None, altitude: Option[Double] = None, townCode: Option[String] = None,
                        watershed: Option[Double] = None, contactCode: Option[Int] = None, comment: Option[String] = None,
                        updateLogin: Option[String] = None, updateDate: Option[DateTime] = None)

object Qualitometer {
  implicit val format: Format[Qualitometer] = Json.format[Qualitometer]

  val qualitometerWaterShedReads: Reads[Double] = (JsPath \ "watershed").read[Double]
  /** (user, id, contactCode) */
  val qualitometerContactReads: Reads[(String, Int, Int)] =
    ((JsPath \ "user").read[String] and (JsPath \ "id").read[Int] and (JsPath \ "contactCode").read[Int]).tupled
  /** (user, id, x, y, projection) */
  val qualitometerLocalisationReads: Reads[(String, Double, Double, Double, Double)] =
    ((JsPath \ "user").read[String] and (JsPath \ "id").read[Double] and (JsPath \ "x").read[Double] and
      (JsPath \ "y").read[Double] and (JsPath \ "projection").read[Double]).tupled

  val parser: RowParser[Qualitometer] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("typestation") ~
      get[Option[String]]("designation") ~ get[Option[String]]("codebss") ~ get[Option[DateTime]]("datecreation") ~
      get[Option[DateTime]]("datefermeture") ~ get[Option[Double]]("x") ~ get[Option[Double]]("y") ~
      get[Option[Double]]("projection") ~ get[Option[Double]]("altitude") ~ get[Option[String]]("codecommune") ~
      get[Option[Double]]("codebassinversant") ~ get[Option[Int]]("codecontact") ~ get[Option[String]]("commentaire") ~
      get[Option[String]]("loginmaj") ~ get[Option[DateTime]]("datemaj") map {
      case id ~ code ~ name ~ stationType ~ designation ~ bssCode ~ creationDate ~ closeDate ~ x ~ y ~ projection ~ altitude ~
        townCode ~ watershed ~ contactCode ~ comment ~ updateLogin ~ updateDate =>
        Qualitometer(id, code, name, stationType, designation, bssCode, creationDate, closeDate, x, y, projection, altitude,
          townCode, watershed, contactCode, comment, updateLogin, updateDate)
    }
}

case class QualitometerLight(id: Double, code: String, name: Option[String], x: Option[Double], y: Option[Double],
                             projection: Option[Double], stationType: Option[String], townCode: Option[String]) {
  def toStringLight(): String = stringify(Seq(Some(id), Some(code), name, x, y, projection, stationType, townCode))
}

object QualitometerLight {
  val parser: RowParser[QualitometerLight] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") ~ get[Option[Double]]("x") ~
      get[Option[Double]]("y") ~ get[Option[Double]]("projection") ~ get[Option[String]]("typestation") ~
      get[Option[String]]("codecommune") map {
      case id ~ code ~ name ~ x ~ y ~ projection ~ stationType ~ townCode => QualitometerLight(id, code, name, x, y, projection, stationType, townCode)
    }
}

/** A qualitometer with the count and the date range of its operations. */
case class QualitometerListSpecific(id: Double, code: String, name: Option[String], townCode: Option[String], stationType: Option[String],
                                    operations: Int, firstOperation: Option[DateTime], lastOperation: Option[DateTime]) {
  def toStringLight(): String = stringify(Seq(Some(id), Some(code), name, townCode, stationType, Some(operations), firstOperation, lastOperation))
}

object QualitometerListSpecific {
  val parser: RowParser[QualitometerListSpecific] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("codecommune") ~
      get[Option[String]]("typestation") ~ get[Int]("operations") ~ get[Option[DateTime]]("premiere") ~ get[Option[DateTime]]("derniere") map {
      case id ~ code ~ name ~ townCode ~ stationType ~ operations ~ first ~ last =>
        QualitometerListSpecific(id, code, name, townCode, stationType, operations, first, last)
    }
}

/** A sampling point of a qualitometer (row of qualitometres_points). */
case class QualitometerPoint(qualitometer: Double, point: Option[Double], code: Option[String], name: Option[String],
                             support: Option[String], startDate: Option[DateTime], endDate: Option[DateTime])

object QualitometerPoint {
  implicit val reads: Reads[QualitometerPoint] = Json.reads[QualitometerPoint]
  implicit val writes: play.api.libs.json.OWrites[QualitometerPoint] = Json.writes[QualitometerPoint]

  val parser: RowParser[QualitometerPoint] =
    get[Double]("codequalitometre") ~ get[Option[Double]]("codepoint") ~ get[Option[String]]("code") ~ get[Option[String]]("nom") ~
      get[Option[String]]("codesupport") ~ get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin") map {
      case qualitometer ~ point ~ code ~ name ~ support ~ start ~ end => QualitometerPoint(qualitometer, point, code, name, support, start, end)
    }
}
