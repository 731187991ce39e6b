// Stand-in for the outside library fr.aquasys.daeau.job.model: Job, a row of the jobs table.
package fr.aquasys.daeau.job.model

import anorm.{Macro, RowParser}

case class Job(id: Long, name: Option[String])

object Job {
  val parser: RowParser[Job] = Macro.parser[Job]("id", "name")
}
