// Stand-in for the outside library fr.aquasys.daeau.referentials.watermass.model: Watermass, a water mass of the referential (table massesdeau).
package fr.aquasys.daeau.referentials.watermass.model

import anorm.{Macro, RowParser}
import play.api.libs.json.{Json, Writes}

case class Watermass(code: String, name: Option[String])

object Watermass {
  implicit val writes: Writes[Watermass] = Json.writes[Watermass]
  val parser: RowParser[Watermass] = Macro.parser[Watermass]("code", "nom")
}
