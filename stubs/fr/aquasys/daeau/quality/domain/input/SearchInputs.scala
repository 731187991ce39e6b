// Stand-in for the outside library fr.aquasys.daeau.quality.domain.input: inputs of the user list, indices and taxons searches.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{JsPath, Json, Reads}

object FilterUserListInput {
  val filterUserListInputReads: Reads[String] = (JsPath \ "codelist").read[String]
}

/** Indices of the user's stations: the one qualitometer code, else the station codes. */
case class SearchIndicesInput(user: String, qualitometer: Option[String] = None, stations: Seq[String] = Nil)

object SearchIndicesInput {
  implicit val reads: Reads[SearchIndicesInput] = Json.using[Json.WithDefaultValues].reads[SearchIndicesInput]
}

/** Taxon counts of hydrobiology lists, by station ids and taxon codes. */
case class SearchTaxonsInput(ultraLightMode: Option[Boolean] = None, lightMode: Option[Boolean] = None, stations: Option[Seq[Double]] = None,
                             taxons: Option[Seq[String]] = None)

object SearchTaxonsInput {
  implicit val reads: Reads[SearchTaxonsInput] = Json.reads[SearchTaxonsInput]
}
