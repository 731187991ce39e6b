// Stand-in for the outside library fr.aquasys.daeau.job.itf: JobDao, the jobs and their executions (tables jobs, jobs_execution).
package fr.aquasys.daeau.job.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.job.model.Job
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormJobDao])
trait JobDao {
  /**
   * The latest execution of the job that precedes jobId in its chain.
   */
  def getPreviousJobExecutionId(jobId: Long): Option[Long]
  def findByExecution(jobExecutionId: Long): Option[Job]
}

class AnormJobDao @Inject()(database: Database) extends JobDao {
  override def getPreviousJobExecutionId(jobId: Long): Option[Long] = database.withConnection { implicit c =>
    SQL"""select e.id from jobs j join jobs_execution e on e.job_id = j.previous_job_id
          where j.id = $jobId order by e.execution_timestamp desc, e.id desc limit 1""".as(SqlParser.scalar[Long].singleOpt)
  }

  override def findByExecution(jobExecutionId: Long): Option[Job] = database.withConnection { implicit c =>
    SQL"select j.* from jobs j join jobs_execution e on e.job_id = j.id where e.id = $jobExecutionId".as(Job.parser.singleOpt)
  }
}
