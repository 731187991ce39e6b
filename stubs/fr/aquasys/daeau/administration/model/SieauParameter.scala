// Stand-in for the outside library fr.aquasys.daeau.administration.model: SieauParameter, a setting of the application (table parametres_sieau).
package fr.aquasys.daeau.administration.model

import anorm.{Macro, RowParser}

case class SieauParameter(parameter: String, value: Option[String])

object SieauParameter {
  val parser: RowParser[SieauParameter] = Macro.parser[SieauParameter]("parametre", "valeur")
}
