// Stand-in for the outside library fr.aquasys.daeau.quality.domain: station code input and the qualitometer with its links.
package fr.aquasys.daeau.quality.domain

import fr.aquasys.daeau.quality.model.QualitometerPoint
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json, Reads}

case class Station(code: String)

object Station {
  implicit val reads: Reads[Station] = Json.reads[Station]
}

/** A qualitometer as written and read with its links (its sampling points). */
case class QualitometerWithLinks(id: Option[Double] = None, code: Option[String] = None, name: Option[String] = None,
                                 designation: Option[String] = None, stationType: Option[String] = None, bssCode: Option[String] = None,
                                 creationDate: Option[DateTime] = None, closeDate: Option[DateTime] = None, x: Option[Double] = None,
                                 y: Option[Double] = None, projection: Option[Double] = None, altitude: Option[Double] = None,
                                 townCode: Option[String] = None, watershed: Option[Double] = None, contactCode: Option[Int] = None,
                                 comment: Option[String] = None, updateLogin: Option[String] = None, updateDate: Option[DateTime] = None,
                                 points: Option[Seq[QualitometerPoint]] = None)

object QualitometerWithLinks {
  implicit val format: Format[QualitometerWithLinks] = Json.format[QualitometerWithLinks]
}

/** The links of a qualitometer to replace; a None link is left as it is. */
case class QualitometerLinks(id: Double, points: Option[Seq[QualitometerPoint]] = None)

object QualitometerLinks {
  implicit val format: Format[QualitometerLinks] = Json.format[QualitometerLinks]
}
