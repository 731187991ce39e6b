/*
 * Maps one operation row into a case class of optional values, reading it from SQL columns with
 * Anorm and converting it to and from JSON with Play. The row parser reads 38 columns in a fixed
 * order, and its pattern match takes them apart in that same order to call the constructor. The
 * JSON format is generated for the whole class. Two extra readers accept request bodies: one holds
 * an operation paired with a user string, the other a qualitometer id paired with an operation id.
 */
package model

import ai.x.play.json.Encoders._
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * Every field is an Option, so a NULL column becomes None instead of failing the row. Dates and
 * hours are held as separate DateTime values for the start and the end.
 */
case class OperationSieau(
                           qualitometer: Option[Double],
                           id: Option[Double],
                           dateStart: Option[DateTime],
                           hourStart: Option[DateTime],
                           dateEnd: Option[DateTime],
                           hourEnd: Option[DateTime],
                           length: Option[Double],
                           averageWidth : Option[Double],
                           interpretation : Option[String],
                           qualification: Option[Double],
                           status: Option[Double],
                           comment: Option[String],
                           principalConservationMode: Option[Double],
                           secondConservationMode: Option[Double],
                           wetArea: Option[Double],
                           particularSituation: Option[Double],
                           point: Option[Double],
                           determiner: Option[Double],
                           producer: Option[Double],
                           sampler: Option[Double],
                           support: Option[Double],
                           biologicalProtocol: Option[Double],
                           speed: Option[String],
                           shady: Option[Double],
                           continue: Option[String],
                           resultComment: Option[String],
                           microSampling: Option[String],
                           seasonality: Option[Double],
                           localization: Option[String],
                           producerContact: Option[Double],
                           samplerContact: Option[Double],
                           determinerContact: Option[Double],
                           analysisMethod: Option[Int],
                           accreditation: Option[String],
                           bankingAuthorization: Option[String],
                           campaignCode: Option[Double],
                           majDate: Option[DateTime],
                           majLogin: Option[String]
                         )

object OperationSieau {
  /**
   * Each get names a result-set column. If a column is absent from the query result, parsing that
   * row fails, so every query fed to this parser must select all 38 columns.
   */
  val parser: RowParser[OperationSieau] =
    // The column names must match the SQL names exactly as spelled here. The ~ chain builds
    // left-nested pairs, one per column, which the case below takes apart.
    get[Option[Double]]("codequalitometre") ~
      get[Option[Double]]("codeoperation") ~
      get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~
      get[Option[DateTime]]("datefin") ~
      get[Option[DateTime]]("heurefin") ~
      get[Option[Double]]("longeur") ~
      get[Option[Double]]("largeurmoyenne") ~
      get[Option[String]]("interpretation") ~
      get[Option[Double]]("qualification") ~
      get[Option[Double]]("statut") ~
      get[Option[String]]("commentaires") ~
      get[Option[Double]]("modeconservationprincipal") ~
      get[Option[Double]]("modeconservationsecondaire") ~
      get[Option[Double]]("superficiemouillee") ~
      get[Option[Double]]("situationparticuliere") ~
      get[Option[Double]]("codepoint") ~
      get[Option[Double]]("codedeterminateur") ~
      get[Option[Double]]("codeproducteur") ~
      get[Option[Double]]("codepreleveur") ~
      get[Option[Double]]("supportbiologique") ~
      get[Option[Double]]("protocolebiologique") ~
      get[Option[String]]("vitesse") ~
      get[Option[Double]]("ombrag") ~
      get[Option[String]]("continu") ~
      get[Option[String]]("commentaireresultat") ~
      get[Option[String]]("microprelevement") ~
      get[Option[Double]]("saisonnalite") ~
      get[Option[String]]("localisation") ~
      get[Option[Double]]("contactproducteur") ~
      get[Option[Double]]("contactpreleveur") ~
      get[Option[Double]]("contactdeterminateur") ~
      get[Option[Int]]("methodeanalyse") ~
      get[Option[String]]("accreditation") ~
      get[Option[String]]("bancarisationautorise") ~
      get[Option[Double]]("codecampagne") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") map {
      // The names bound here must follow the column order above. The compiler checks types, but
      // swapping two fields of the same type, such as dateStart and dateEnd, would still compile
      // and silently mix up the values.
      case qualitometer ~  id ~ dateStart ~ hourStart ~ dateEnd ~ hourEnd ~
        length ~ averageWidth ~ interpretation ~ qualification ~ status ~ comment ~ principalConservationMode ~
        secondConservationMode ~ wetArea ~ particularSituation ~ point ~ determiner ~ producer ~ sampler ~ support ~
        biologicalProtocol ~ speed ~ shady ~ continue ~ resultComment ~ microSampling ~ seasonality ~
        localization ~ producerContact ~ samplerContact ~ determinerContact ~ analysisMethod ~ accreditation ~
        bankingAuthorization ~ campaignCode ~ majDate ~ majLogin =>
        // Arguments are positional, so their order must match the case class declaration, not just
        // the pattern above.
        OperationSieau(qualitometer,  id , dateStart, hourStart, dateEnd, hourEnd,
          length, averageWidth, interpretation, qualification, status,
          comment, principalConservationMode, secondConservationMode, wetArea, particularSituation,
          point, determiner, producer, sampler, support, biologicalProtocol, speed, shady, continue,
          resultComment, microSampling, seasonality, localization, producerContact, samplerContact,
          determinerContact, analysisMethod, accreditation, bankingAuthorization, campaignCode,
          majDate, majLogin)
    }

  // Generated format: accumulates field errors on read, drops null fields on write
  implicit val format: Format[OperationSieau] = Jsonx.formatCaseClass[OperationSieau]

  /**
   * Reads a body like {"operation": {...}, "user": "name"}, using the generated format for the
   * operation. It yields a JsError if either key is missing or if user is not a string.
   */
  implicit val operationReads: Reads[(OperationSieau, String)] = (
    (JsPath \ "operation").read[OperationSieau] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * For {"qualitometerId": 3, "operationId": 12} this yields (3, 12.0). qualitometerId must be a
   * whole number, so 3.5 is rejected, even though the case class stores the qualitometer as a
   * Double.
   */
  implicit val idReads: Reads[(Int, Double)] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "operationId").read[Double]
  ).tupled
}
