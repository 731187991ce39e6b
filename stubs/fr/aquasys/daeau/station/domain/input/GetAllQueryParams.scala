// Stand-in for the outside library fr.aquasys.daeau.station.domain.input: GetAllQueryParams, the options of a station list request.
package fr.aquasys.daeau.station.domain.input

import play.api.libs.json.{Json, Reads}

/**
 * lightMode asks for the light list of the stations.
 */
case class GetAllQueryParams(lightMode: Option[Boolean] = None)

object GetAllQueryParams {
  implicit val reads: Reads[GetAllQueryParams] = Json.reads[GetAllQueryParams]
}
