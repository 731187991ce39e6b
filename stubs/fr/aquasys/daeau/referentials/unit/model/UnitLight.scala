// Stand-in for the outside library fr.aquasys.daeau.referentials.unit.model: UnitLight, a measurement unit of the referential (table unites).
package fr.aquasys.daeau.referentials.unit.model

import anorm.{Macro, RowParser}

case class UnitLight(code: String, name: Option[String], symbol: Option[String])

object UnitLight {
  val parser: RowParser[UnitLight] = Macro.parser[UnitLight]("code", "nom", "symbole")
}
