package model

import play.api.libs.json.Reads

/**
 * The indices routes read their messages with the referential's own Indice reads, so the route
 * table names them through these aliases.
 */
object Indice {
  val idReads: Reads[(Int, Double)] = fr.aquasys.daeau.quality.model.Indice.idReads
  val indicesReads: Reads[(fr.aquasys.daeau.quality.model.Indice, String)] = fr.aquasys.daeau.quality.model.Indice.indicesReads
}
