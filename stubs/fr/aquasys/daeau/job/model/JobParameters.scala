// Stand-in for the outside library fr.aquasys.daeau.job.model: JobParameters, the JSON parameters of a job execution.
package fr.aquasys.daeau.job.model

import fr.aquasys.rabbitmq.domain.JobInput

case class JobParameters(parameters: Seq[String])

object JobParameters {
  def apply(j: JobInput): JobParameters = JobParameters(j.parameters.getOrElse(Nil))
}
