/*
 * Builds a ConformityResult from IAVal entries read by position: station id, sample number,
 * analysis number, then comma-separated error text.
 */
package model

import fr.aquasys.daeau.iaeau.model.IAVal

case class ConformityResult(stationId: Double, numSample: Double, numAnalyse: Double, errors: Seq[String])

object ConformityResult {
  def toResult(iaResult: Seq[IAVal]): ConformityResult = {
    val id = iaResult.head.value.getOrElse(-1d)
    val numSample = iaResult(1).value.getOrElse(-1d)
    val numAnalyse = iaResult(2).value.getOrElse(-1d)
    val errors = iaResult(3).text.getOrElse("NA")
    if(errors != "NA"){
      // Drops the last character before splitting, so "a,b," yields Seq("a", "b").
      val sub = errors.substring(0, errors.length -1)
      val splitErrors = sub.split(',')
      ConformityResult(id, numSample, numAnalyse, splitErrors)
    } else {
      ConformityResult(id, numSample, numAnalyse, Seq())
    }
  }
}
