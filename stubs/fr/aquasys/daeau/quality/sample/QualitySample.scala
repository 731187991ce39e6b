// Stand-in for the outside library fr.aquasys.daeau.quality.sample: a sample (row of prelevements) of an operation.
package fr.aquasys.daeau.quality.sample

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}

case class QualitySample(id: Option[Double] = None, date: Option[DateTime] = None, hour: Option[DateTime] = None,
                         comment: Option[String] = None, producer: Option[Int] = None, producerRef: Option[String] = None,
                         support: Option[String] = None, representativeness: Option[Int] = None, operator: Option[String] = None,
                         startDepth: Option[Double] = None, endDepth: Option[Double] = None, laboNumber: Option[String] = None,
                         labo: Option[Double] = None, refLabo: Option[String] = None, fraction: Option[String] = None)

object QualitySample {
  implicit val format: Format[QualitySample] = Json.format[QualitySample]
}
