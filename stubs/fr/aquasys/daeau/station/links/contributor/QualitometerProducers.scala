// Stand-in for the outside library fr.aquasys.daeau.station.links.contributor: QualitometerProducers, the JSON read of a producers request.
package fr.aquasys.daeau.station.links.contributor

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/**
 * Wildcard-imported by QualityController: define no other name here.
 */
object QualitometerProducers {
  val qualitometerProducersReads: Reads[(Double, String)] = ((JsPath \ "id").read[Double] and (JsPath \ "code").read[String]).tupled
}
