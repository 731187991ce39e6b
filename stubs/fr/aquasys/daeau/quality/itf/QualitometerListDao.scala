// Stand-in for the outside library fr.aquasys.daeau.quality: lists of stations (by taxon of their hydrobiology lists, by job).
package fr.aquasys.daeau.quality.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.QualitometerListJobFilter
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormQualitometerListDao])
trait QualitometerListDao {
  /** The stations with the taxon in a hydrobiology list of one of their operations */
  def getByTaxon(taxonCode: String): Seq[QualitometerListOutput]

  /** The stations with operations or analyses imported by the job (or by that execution of it) */
  def getByJob(filter: QualitometerListJobFilter): Seq[QualitometerListOutput]
}

class AnormQualitometerListDao @Inject()(database: Database) extends QualitometerListDao {
  override def getByTaxon(taxonCode: String): Seq[QualitometerListOutput] = database.withConnection { implicit c =>
    SQL"""select codequalitometre, code, nom from qualitometres q
          where exists (select 1 from listes_hydrobio l where l.codequalitometre = q.codequalitometre and l.codetaxon = $taxonCode)
          order by code""".as(QualitometerListOutput.parser.*)
  }

  override def getByJob(filter: QualitometerListJobFilter): Seq[QualitometerListOutput] = database.withConnection { implicit c =>
    SQL"""select codequalitometre, code, nom from qualitometres where codequalitometre in (
            select i.codequalitometre from (
              select codequalitometre, jobexecutionid from qualitometres_points_operations
              union select codequalitometre, jobexecutionid from chroniques_analyses
            ) i join jobs_execution e on e.id = i.jobexecutionid
            where (${filter.jobId}::bigint is null or e.job_id = ${filter.jobId})
              and (${filter.jobExecutionId}::bigint is null or e.id = ${filter.jobExecutionId}))
          order by code""".as(QualitometerListOutput.parser.*)
  }
}
