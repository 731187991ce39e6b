/*
 * Decodes a JSON request into parameter codes, an optional date range and a user name.
 */
package controllers.analysis.input

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class ParameterInput (
                            parameters: Seq[String],
                            startDate: Option[DateTime],
                             endDate: Option[DateTime],
                             user: String
                          )

object ParameterInput {
  /**
   * Absent startDate or endDate decode to None, while missing parameters or user fail the read.
   */
  implicit val reads: Reads[ParameterInput] = Json.reads[ParameterInput]
}
