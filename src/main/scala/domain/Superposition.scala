/*
 * Holds a stored superposition row, with dates kept as text and most codes kept as Double, and
 * converts it to and from SuperpositionInput. The parser builds one from a database row, reading
 * each column by name. Jsonx supplies the JSON format because the class has 29 fields. The
 * instance toSuperposition turns the stored shape into the input shape, and the companion's
 * toSuperposition goes the other way with the list code passed in separately. Three standalone
 * Reads pull a code, a user, or both together with an input from a request body.
 */
package domain

import org.joda.time.DateTime

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.{RowParser, SqlParser, ~}
import domain.input.SuperpositionInput
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.format.DateTimeFormat
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Fields are filled by position in both the row parser and the companion converter, so reordering
 * two fields of the same type still compiles but puts values in the wrong fields.
 */
case class Superposition(
  listType            : Option[Double],
  listCode            : Option[Double],
  title               : Option[String],
  startDate           : Option[String],
  endDate             : Option[String],
  horizon             : Option[Double],
  grouping            : Option[Double],
  parameter           : Option[Double],
  unit                : Option[Double],
  thresholdType       : Option[Double],
  displayType         : Option[Double],
  categoryList        : Option[Double],
  researchType        : Option[Double],
  threshold           : Option[Double],
  selection           : Option[String],
  dataSupThreshold    : Option[String],
  status              : Option[Double],
  qualification       : Option[Double],
  support             : Option[Double],
  stage               : Option[Double],
  protocol            : Option[Double],
  producer            : Option[Double],
  updateLogin         : Option[String],
  updateDate          : Option[DateTime],
  filterCode          : Option[String],
  laboratoryCode      : Option[Double],
  qualitometerId      : Option[Int],
  stationType         : Option[Int],
  network             : Option[Int]) {

  def toSuperposition(): SuperpositionInput = {
    // Dates are stored as day/month/year text. "05/03/2020" parses to 5 March 2020 at midnight,
    // and text in any other shape makes parseDateTime throw.
    val dtf = DateTimeFormat.forPattern("dd/MM/YYYY")

    // Each Double code becomes an integer string through toInt, so 12.0 gives "12" and 12.7 is
    // truncated to "12". Several input slots are given None, so those values cannot come back from
    // the stored row.
    SuperpositionInput(listType, listCode, title,
      startDate.map(s => dtf.parseDateTime(s)), endDate.map(s => dtf.parseDateTime(s)),
      horizon, grouping, parameter.map(_.toInt.toString), unit.map(_.toInt.toString),
      None, displayType,
      categoryList, researchType, threshold, thresholdType.map(_.toInt.toString), selection,
      None, dataSupThreshold match  {
        // Only the exact text "1" becomes Some(true). "0", any other string or an absent value
        // gives None, never Some(false).
        case Some("1") => Some(true)
        case _ => None
      }, status.map(_.toInt.toString), qualification.map(_.toInt.toString), support.map(_.toInt.toString),
      stage, None, producer, updateLogin, updateDate,
      filterCode, laboratoryCode, network.map(_.toString), qualitometerId, stationType, protocol.map(_.toInt.toString))
  }
}

object Superposition {
  def toSuperposition(superpositionInput: SuperpositionInput, code: Option[Double] = None) = {
    val dtf = DateTimeFormat.forPattern("dd/MM/YYYY")

    Superposition(superpositionInput.listType, code, superpositionInput.title,
      superpositionInput.startDate.map(dtf.print(_)), superpositionInput.endDate.map(dtf.print(_)),
      superpositionInput.horizon, superpositionInput.grouping, superpositionInput.parameter.map(_.toDouble),
      superpositionInput.unit.map(_.toDouble), superpositionInput.thresholdLevel.map(_.toDouble),
      superpositionInput.displayType, superpositionInput.categoryList,
      superpositionInput.researchType, superpositionInput.threshold, superpositionInput.selection,
      (superpositionInput.quantificationControl match {
        // This mirrors the reverse conversion. Only Some(true) is stored as "1", and false and
        // absent values are both stored as None.
        case Some(true) => Some("1")
        case _ => None
      }), superpositionInput.status.map(_.toDouble), superpositionInput.qualification.map(_.toDouble),
      superpositionInput.support.map(_.toDouble), superpositionInput.stage,
      superpositionInput.method.map(_.toDouble),
      superpositionInput.producer, superpositionInput.updateLogin, superpositionInput.updateDate,
      superpositionInput.filterCode, superpositionInput.laboratoryCode,
      superpositionInput.qualitometerId, superpositionInput.stationType, superpositionInput.network.map(_.toInt))
  }

  // More than 22 fields: play's Json.format cannot handle this case class
  implicit val superpositionFormat: Format[Superposition] = Jsonx.formatCaseClass[Superposition]

  /**
   * Fails with a JsError if "code" is absent or is not a number.
   */
  val superpositionRead: Reads[Double] = (
    (JsPath \ "code").read[Double]
  )

  val superpositionUserRead: Reads[String] = (
    (JsPath \ "user").read[String]
  )

  /**
   * All three paths must succeed for a result. Reading "superpositionInput" needs an implicit
   * Reads[SuperpositionInput] in scope.
   */
  val superpositionInputRead: Reads[(Double, String, SuperpositionInput)] = (
      (JsPath \ "code").read[Double] and
      (JsPath \ "user").read[String] and
      (JsPath \ "superpositionInput").read[SuperpositionInput]
    ).tupled

  /**
   * Every column is read as an Option, so an SQL NULL yields None, while a column name missing
   * from the result set makes the row fail to parse.
   */
  val parser: RowParser[Superposition] = {
    SqlParser.get[Option[Double]]("typeliste") ~
      SqlParser.get[Option[Double]]("codeliste") ~
      SqlParser.get[Option[String]]("titre") ~
      SqlParser.get[Option[String]]("datedebut") ~
      SqlParser.get[Option[String]]("datefin") ~
      SqlParser.get[Option[Double]]("horizon") ~
      SqlParser.get[Option[Double]]("regroupement") ~
      SqlParser.get[Option[Double]]("parametre") ~
      SqlParser.get[Option[Double]]("unite") ~
      SqlParser.get[Option[Double]]("typeseuil") ~
      SqlParser.get[Option[Double]]("typeaffichage") ~
      SqlParser.get[Option[Double]]("categorieliste") ~
      SqlParser.get[Option[Double]]("typedonnees") ~
      SqlParser.get[Option[Double]]("seuil") ~
      SqlParser.get[Option[String]]("selection") ~
      SqlParser.get[Option[String]]("donneesupseuil") ~
      SqlParser.get[Option[Double]]("statut") ~
      SqlParser.get[Option[Double]]("qualification") ~
      SqlParser.get[Option[Double]]("support") ~
      SqlParser.get[Option[Double]]("phase") ~
      SqlParser.get[Option[Double]]("protocole") ~
      SqlParser.get[Option[Double]]("producteur") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[DateTime]]("datemaj") ~
      SqlParser.get[Option[String]]("codefiltre") ~
      SqlParser.get[Option[Double]]("codelabo") ~
      SqlParser.get[Option[Int]]("codequalitometre") ~
      SqlParser.get[Option[Int]]("typestation") ~
      SqlParser.get[Option[Int]]("codereseau") map {
      // The ~ chain nests to the left, so this pattern names the columns in the same order they
      // were read.
      case  listType ~ listCode ~ title ~ startDate ~ endDate ~ horizon ~ grouping ~ parameter ~ unit ~
      thresholdType ~ displayType ~ categoryList ~ researchType ~ threshold ~ selection ~ dataSupThreshold ~
      status ~ qualification ~ support ~ stage ~ protocol ~ producer ~ updateLogin ~ updateDate ~ filterCode ~
      laboratoryCode ~ qualitometerId ~ stationType ~ network =>
        Superposition(listType, listCode, title, startDate, endDate, horizon, grouping, parameter, unit,
          thresholdType, displayType, categoryList, researchType, threshold, selection, dataSupThreshold,
          status, qualification, support, stage, protocol, producer, updateLogin, updateDate, filterCode,
          laboratoryCode, qualitometerId, stationType, network)
    }
  }
}
