// Stand-in for the outside library fr.aquasys.daeau.quality: a state of a qualitometer over a period (table qualitometres_etats).
package fr.aquasys.daeau.quality.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

case class QualitometerState(id: Option[Long],
                             qualitometerId: Double,
                             stateId: Double,
                             startDate: Option[DateTime],
                             endDate: Option[DateTime],
                             comment: Option[String])

object QualitometerState {
  implicit val installationFormat: Format[QualitometerState] = Json.format[QualitometerState]

  val parser: RowParser[QualitometerState] =
    get[Option[Long]]("id") ~ get[Double]("codequalitometre") ~ get[Double]("codeetat") ~
      get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[String]]("commentaire") map {
      case id ~ qualitometerId ~ stateId ~ startDate ~ endDate ~ comment =>
        QualitometerState(id, qualitometerId, stateId, startDate, endDate, comment)
    }
}
