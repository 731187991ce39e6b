// Stand-in for the outside library fr.aquasys.daeau.job.model: Job, a row of the jobs table.
package fr.aquasys.daeau.job.model

import anorm.{Macro, RowParser}

/**
 * previousJobId is the job that runs just before this one in its chain.
 */
case class Job(id: Long, name: Option[String], previousJobId: Option[Long])

object Job {
  val parser: RowParser[Job] = Macro.parser[Job]("id", "name", "previous_job_id")
}
