// Stand-in for the outside library fr.aquasys.daeau.quality: the job (or one execution of it) whose stations are listed.
package fr.aquasys.daeau.quality.domain.input

import play.api.libs.json.{Json, Reads}

case class QualitometerListJobFilter(jobId: Option[Long], jobExecutionId: Option[Long])

object QualitometerListJobFilter {
  implicit val reads: Reads[QualitometerListJobFilter] = Json.reads[QualitometerListJobFilter]
}
