/*
 * Models a water sample record, builds it from a SQL result row and serializes it to JSON. Each
 * construction, including those made by the row parser, runs the class body, which strips the time
 * from startDate and moves startHour onto a fixed day. Two separate JSON readers pull identifiers
 * out of request bodies.
 */
package model

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import anorm.SqlParser._
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * startDate and startHour are vars only so the body below can overwrite them at construction. For
 * example, a start hour of 10:30 on any day keeps its 10:30 time but takes the fixed day.
 */
case class Sample(
  id: Double,
  qualitometer: Double,
  var startDate: DateTime,
  var startHour: Option[DateTime],
  operation: Double,
  comment: Option[String] = None,
  producer: Option[Int] = None,
  producerRef: Option[String] = None,
  support: Option[String] = None,
  piezometerLevel: Option[String] = None,
  representativeness: Option[Int] = None,
  operator: Option[String] = None,
  startDepth: Option[Double] = None,
  endDepth: Option[Double] = None,
  laboNumber: Option[String] = None,
  labo: Option[Double] = None,
  refLabo: Option[String] = None,
  fraction: Option[String] = None) {
  // Keep only the date part of the start date
  startDate = startDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
  // Move the start hour onto the fixed reference day 1899-12-30
  startHour = startHour.map(_.withYear(1899).withMonthOfYear(12).withDayOfMonth(30))
}

object Sample {
  import fr.aquasys.utils.DateTimeFormatUtil._

  /**
   * Reads 18 columns. Only the non-Option columns must be non-null for a row to parse.
   */
  val parser : RowParser[Sample] = {
      get[Double]("numprelevement") ~
      get[Double]("codequalitometre") ~
      get[DateTime]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~
      get[Double]("codeoperation") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("codeproducteurprincipal") ~
      get[Option[String]]("referenceproducteurprincipal") ~
      get[Option[String]]("codesupportprincipal") ~
      get[Option[String]]("niveaupiezoavantprelevement") ~
      get[Option[Int]]("representativite") ~
      get[Option[String]]("operateur") ~
      get[Option[Double]]("profdebut") ~
      get[Option[Double]]("proffin") ~
      get[Option[String]]("numlaboprincipal") ~
      get[Option[Double]]("codelaboprincipal") ~
      get[Option[String]]("referencelaboprincipal") ~
      get[Option[String]]("codefractionprincipal")
  } map {
    // Binding is by position, not name, so this pattern must follow the column order above. For
    // example, numlaboprincipal lands in laboNumber and codelaboprincipal in labo.
    case id ~ qualitometerId ~ startDate ~ startHour ~ operationId ~ comment ~ mainProducer ~
        mainProducerRef ~ support ~ piezoLevelBeforeSampling ~ samplingRepresentativeness ~ operator ~ startDepth ~
        endDepth ~ mainLaboSampleRef ~ mainLaboId ~ mainLaboRef ~ mainFractionId =>
      Sample(
        id, qualitometerId, startDate, startHour, operationId, comment, mainProducer, mainProducerRef, support,
        piezoLevelBeforeSampling, samplingRepresentativeness, operator, startDepth, endDepth, mainLaboSampleRef,
        mainLaboId, mainLaboRef, mainFractionId)
  }

  /**
   * Outputs every field, with startDate and startHour already normalized by the constructor.
   */
  implicit val sampleWrites: Writes[Sample] = Jsonx.formatCaseClass[Sample]

  /**
   * Not implicit, so callers pass it explicitly. It yields (qualitometerId, sampleId) and fails if
   * either key is missing or not an integer.
   */
  val sampleReads: Reads[(Int, Int)] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "sampleId").read[Int]
    ).tupled

  val idRead: Reads[Int] = (JsPath \ "id").read[Int]
}
