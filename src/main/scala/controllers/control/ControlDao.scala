package controllers.control

import anorm.SqlParser.scalar
import anorm._
import controllers.integrationOverview.ControledAnalysis
import jakarta.inject.{Inject, Singleton}
import play.api.db.Database

@Singleton
class ControlDao @Inject()(database: Database) {

  /**
   * Sets the qualification and status given on the analysis; a None keeps the current value.
   */
  def updateAnalysis(analysis: ControledAnalysis, qualification: Option[String], status: Option[String]): Int = {
    database.withConnection { implicit c =>
      SQL"""update chroniques_analyses
            set codequalification = coalesce($qualification, codequalification),
                statutmesure = coalesce($status, statutmesure)
            where codequalitometre = ${analysis.qualitometer} and numanalyse = ${analysis.id}""".executeUpdate()
    }
  }

  def createTechnicalEvent(stationId: Double, comment: String, user: String, jobExecutionId: Long): Int = {
    database.withConnection { implicit c =>
      SQL"""insert into qualitometres_evenements (codequalitometre, typeevenement, dateevenement, commentaire,
                                                  jobexecutionid, loginmaj, datemaj)
            values ($stationId, 'T', now(), $comment, $jobExecutionId, $user, now())""".executeUpdate()
    }
  }

  /**
   * Whole days since the last CMS report written on an execution of the same job as
   * prevJobExecutionId (the report title ends with "n° <execution id>)"). None when there is none.
   */
  def getlastCMSDelay(prevJobExecutionId: Long): Option[Int] = {
    database.withConnection { implicit c =>
      SQL"""select date_part('day', now() - max(c.datecms))::integer from cms c
            where exists (select 1 from jobs_execution e join jobs_execution prev on prev.job_id = e.job_id
                          where prev.id = $prevJobExecutionId and c.titre like '%n° ' || e.id || ')')"""
        .as(scalar[Option[Int]].single)
    }
  }
}
