/*
 * Turns a model's text output for one station, date and parameter into a result that holds a list
 * of error labels.
 */
package model

import fr.aquasys.daeau.iaeau.model.IAVal
import org.joda.time.DateTime

case class OutlierResult(qualitometer: Double, date: DateTime, parameter: String, errors: Seq[String])

object OutlierResult {
  def toResult(stationId: Double, date: DateTime, parameter: String, result: IAVal): OutlierResult = {
    val errors: String = result.text.getOrElse("NA")
    // A missing text and a literal "NA" text both give an empty error list.
    if (errors != "NA") {
      // For example, the text "a",b becomes the labels a and b, because quotes are stripped before
      // splitting on commas.
      val splitErrors: Array[String] = errors.replace("\"", "").split(',')
      OutlierResult(stationId, date, parameter, splitErrors)
    }
    else
      OutlierResult(stationId, date, parameter, Seq.empty)
  }
}
