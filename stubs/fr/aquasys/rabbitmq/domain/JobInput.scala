// Stand-in for the outside library fr.aquasys.rabbitmq.domain: JobInput, the message that starts a job.
package fr.aquasys.rabbitmq.domain

import play.api.libs.json.{Format, Json}

case class JobInput(jobExecutionId: Long, jobId: Long, user: Option[String] = None, parameters: Option[Seq[String]] = None)

object JobInput {
  implicit val format: Format[JobInput] = Json.format[JobInput]
}
