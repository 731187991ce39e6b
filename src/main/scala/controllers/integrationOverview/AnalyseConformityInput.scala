/*
 * Holds one analysis row's conformity fields as JSON, with a derived format and a reader that
 * lifts a list of rows from a request body.
 */
package controllers.integrationOverview

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx

case class AnalyseConformityInput(stationId: Double, numAnalyse: Long, numSample: Double, status: Option[String], qualification: Option[String])

object AnalyseConformityInput {
  implicit val format: play.api.libs.json.OFormat[AnalyseConformityInput] = Jsonx.formatCaseClass[AnalyseConformityInput]
  /**
   * Reads the array under the top-level "analysis" key, decoding each element with the format
   * above; a missing key makes the read fail.
   */
  val inputRead = play.api.libs.json.JsPath.\("analysis").read[Seq[AnalyseConformityInput]]
}
