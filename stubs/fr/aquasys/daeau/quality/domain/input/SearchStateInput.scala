// Stand-in for the outside library fr.aquasys.daeau.quality: criteria of a qualitometer state search.
package fr.aquasys.daeau.quality.domain.input

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

/**
 * Every criterion is optional: stations and states restrict the ids, the dates keep the states
 * whose period meets [startDate, endDate].
 */
case class SearchStateInput(stations: Option[Seq[Double]],
                            states: Option[Seq[Double]],
                            startDate: Option[DateTime],
                            endDate: Option[DateTime])

object SearchStateInput {
  implicit val format: Format[SearchStateInput] = Json.format[SearchStateInput]
}
