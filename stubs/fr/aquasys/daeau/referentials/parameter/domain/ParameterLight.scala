// Stand-in for the outside library fr.aquasys.daeau.referentials.parameter.domain: ParameterLight, a parameter of the referential (table analyses_parametres).
package fr.aquasys.daeau.referentials.parameter.domain

import anorm.{Macro, RowParser}

case class ParameterLight(code: String, name: String, shortLabel: Option[String])

object ParameterLight {
  val parser: RowParser[ParameterLight] = Macro.parser[ParameterLight]("code", "nom", "libellecourt")
}
