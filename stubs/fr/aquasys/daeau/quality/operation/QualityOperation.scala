// Stand-in for the outside library fr.aquasys.daeau.quality.operation: an operation (row of qualitometres_points_operations), its light view and its validation input.
package fr.aquasys.daeau.quality.operation

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json, Reads, Writes}

case class QualityOperation(qualitometer: Double, id: Option[Double] = None, date: Option[DateTime] = None, hour: Option[DateTime] = None,
                            endDate: Option[DateTime] = None, endHour: Option[DateTime] = None, status: Option[Double] = None,
                            qualification: Option[Double] = None, comment: Option[String] = None, point: Option[Double] = None,
                            producer: Option[Double] = None, sampler: Option[Double] = None, determiner: Option[Double] = None,
                            support: Option[Double] = None, localization: Option[String] = None, campaignCode: Option[Double] = None,
                            jobExecutionId: Option[Long] = None, uploadUser: Option[String] = None, updateDate: Option[DateTime] = None)

object QualityOperation {
  implicit val format: Format[QualityOperation] = Json.format[QualityOperation]

  val parser: RowParser[QualityOperation] =
    get[Double]("codequalitometre") ~ get[Option[Double]]("codeoperation") ~ get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[DateTime]]("heurefin") ~
      get[Option[Double]]("statut") ~ get[Option[Double]]("qualification") ~ get[Option[String]]("commentaires") ~
      get[Option[Double]]("codepoint") ~ get[Option[Double]]("codeproducteur") ~ get[Option[Double]]("codepreleveur") ~
      get[Option[Double]]("codedeterminateur") ~ get[Option[Double]]("supportbiologique") ~ get[Option[String]]("localisation") ~
      get[Option[Double]]("codecampagne") ~ get[Option[Long]]("jobexecutionid") ~ get[Option[String]]("loginmaj") ~
      get[Option[DateTime]]("datemaj") map {
      case qualitometer ~ id ~ date ~ hour ~ endDate ~ endHour ~ status ~ qualification ~ comment ~ point ~ producer ~ sampler ~
        determiner ~ support ~ localization ~ campaignCode ~ jobExecutionId ~ uploadUser ~ updateDate =>
        QualityOperation(qualitometer, id, date, hour, endDate, endHour, status, qualification, comment, point, producer, sampler,
          determiner, support, localization, campaignCode, jobExecutionId, uploadUser, updateDate)
    }
}

/** An operation as the light lists show it (only operations with a date). */
case class OperationLight(qualitometer: Double, id: Double, date: DateTime, status: Option[Double], qualification: Option[Double],
                          campaign: Option[Double])

object OperationLight {
  implicit val writes: Writes[OperationLight] = Json.writes[OperationLight]

  val parser: RowParser[OperationLight] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[DateTime]("datedebut") ~ get[Option[Double]]("statut") ~
      get[Option[Double]]("qualification") ~ get[Option[Double]]("codecampagne") map {
      case qualitometer ~ id ~ date ~ status ~ qualification ~ campaign => OperationLight(qualitometer, id, date, status, qualification, campaign)
    }
}

/** New status and qualification of an operation (given to its analyses too). */
case class OperationValidationInput(qualitometer: Double, operation: Double, status: Option[Double], qualification: Option[Double])

object OperationValidationInput {
  val reads: Reads[Seq[OperationValidationInput]] = Reads.seq(Json.reads[OperationValidationInput])
}
