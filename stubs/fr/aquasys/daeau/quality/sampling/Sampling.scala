// Stand-in for the outside library fr.aquasys.daeau.quality.sampling: a sampling of a sample (row of prelevements_echantillonnages).
package fr.aquasys.daeau.quality.sampling

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

case class Sampling(id: Int, date: Option[DateTime] = None, depth: Option[Double] = None, comment: Option[String] = None)

object Sampling {
  implicit val format: Format[Sampling] = Json.format[Sampling]

  val parser: RowParser[Sampling] =
    get[Int]("numechantillonnage") ~ get[Option[DateTime]]("dateechantillonnage") ~ get[Option[Double]]("profondeur") ~
      get[Option[String]]("commentaire") map { case id ~ date ~ depth ~ comment => Sampling(id, date, depth, comment) }
}
