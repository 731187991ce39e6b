// Stand-in for the outside library fr.aquasys.utils: JobUtil, reading the parameter sets of a job.
package fr.aquasys.utils

import fr.aquasys.daeau.job.model.{JobParameters, JobState}
import play.api.libs.json.{Json, Reads}

import scala.util.Try

object JobUtil {
  /** Each JSON parameter set read as T; an unreadable one is logged as a warning and left out. */
  def getParameters[T](jobParameters: JobParameters, jobExecutionId: Long, jobLogUtil: JobLogUtil)(implicit reads: Reads[T]): Seq[T] =
    jobParameters.parameters.flatMap { p =>
      val read = Try(Json.parse(p)).toOption.flatMap(_.validate[T].asOpt)
      if (read.isEmpty) jobLogUtil.log(jobExecutionId, JobState.WARNING, s"Can't read job parameters : $p", "")
      read
    }
}
