// Stand-in for the outside library fr.aquasys.daeau.quality.threshold: a threshold (a named set of parameter thresholds, table seuils)
package fr.aquasys.daeau.quality.threshold

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Format, Json}

/** login: the only user who sees the threshold; None for a threshold every user sees */
case class Threshold(code: Int, name: Option[String], login: Option[String])

object Threshold {
  implicit val format: Format[Threshold] = Json.format[Threshold]

  val parser: RowParser[Threshold] = {
    get[Int]("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("login") map {
      case code ~ name ~ login => Threshold(code, name, login)
    }
  }
}
