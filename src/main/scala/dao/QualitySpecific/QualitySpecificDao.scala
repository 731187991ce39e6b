/*
 * Runs SQL written by hand for station statistics, operation lists and networks, parameter
 * quantification counts and control analyses. Queries with optional filters build their where
 * clause as text and bind each value by name. Each placeholder must be paired with its parameter.
 * The companion object holds the row types and their Anorm parsers.
 */
package dao.QualitySpecific

import anorm.SqlParser.{get, scalar}
import anorm._
import controllers.control.ControlAnalysisLight
import dao.QualitySpecific.QualitySpecificDao.{OperationSpecific, QualitometerStats}
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.utils.QualityFilterUtil.getAnalysisFilters
import fr.aquasys.utils.DateTimeFormatUtil._
import jakarta.inject.{Inject, Singleton}
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json.{JsString, Json, Writes}

/**
 * Reads and writes of the quality data that the referential library does not cover.
 */
@Singleton
class QualitySpecificDao @Inject()(database: Database) {

  /**
   * A station's operations, the most recent first, with their number of analyses.
   */
  def getOperationsListSpecific(qualitoId: Int): Seq[OperationSpecific] = {
    database.withConnection { implicit c =>
      // The count is a correlated subquery for each operation, so an operation without analyses
      // shows 0. In descending order PostgreSQL puts null dates first.
      SQL"""select qpo.codeoperation, qpo.datedebut, qpo.statut, qpo.qualification, qpo.codeproducteur, qpo.codecampagne,
                   (select count(*) from chroniques_analyses cha
                    where cha.codequalitometre = qpo.codequalitometre and cha.codeoperation = qpo.codeoperation) nbanalyses
            from qualitometres_points_operations qpo
            where qpo.codequalitometre = $qualitoId
            order by qpo.datedebut desc""".as(OperationSpecific.parser.*)
    }
  }

  def getOperationNetworks(qualitoId: Double, operationId: Int): Seq[String] = {
    database.withConnection { implicit c =>
      SQL"""select codereseau from qualitometres_operations_reseaux
            where codequalitometre = $qualitoId and codeoperation = $operationId order by codereseau""".as(scalar[String].*)
    }
  }

  /**
   * Replaces the operation's networks and returns the number of networks written.
   */
  def setOperationNetworks(qualitoId: Double, operationId: Int, networks: Seq[String]): Int = {
    // The delete and the inserts share one transaction, so a failed insert keeps the old networks.
    // An empty list leaves none.
    database.withTransaction { implicit c =>
      SQL"delete from qualitometres_operations_reseaux where codequalitometre = $qualitoId and codeoperation = $operationId"
        .executeUpdate()
      networks.map(network =>
        SQL"""insert into qualitometres_operations_reseaux (codequalitometre, codeoperation, codereseau)
              values ($qualitoId, $operationId, $network)""".executeUpdate()
      ).sum
    }
  }

  def getQualitometerStats(id: Int): QualitometerStats = {
    database.withConnection { implicit c =>
      // Without group by the aggregates return one row even for a station with no operations: null
      // dates and 0 operations, so single does not fail. Analyses and parameters are counted over
      // all of the station's analyses, whatever their operation.
      SQL"""select min(qpo.datedebut) debut, max(qpo.datedebut) fin, count(*) operations,
                   (select count(*) from chroniques_analyses where codequalitometre = $id) analyses,
                   (select count(distinct codeparametre) from chroniques_analyses where codequalitometre = $id) parametres
            from qualitometres_points_operations qpo
            where qpo.codequalitometre = $id""".as(QualitometerStats.parser.single)
    }
  }

  /**
   * For the station's nb most quantified parameters: (parameter code, analyses, quantified analyses).
   * An analysis is quantified when its remark code is "1". Only the parameters of displayed are
   * counted, and those of hidden are left out. The code is a JsString so that it prints as JSON.
   */
  def getQuantifications(id: Int, displayed: Option[Seq[String]], hidden: Option[Seq[String]], nb: Int): Seq[(JsString, Int, Int)] = {
    database.withConnection { implicit c =>
      // An empty list adds no clause and acts like None, so an empty displayed counts every
      // parameter.
      val testDisplayed = displayed.filter(_.nonEmpty).map(_ => " and cha.codeparametre in ({displayed})").getOrElse("")
      val testHidden = hidden.filter(_.nonEmpty).map(_ => " and cha.codeparametre not in ({hidden})").getOrElse("")
      // displayed and hidden are bound only under the same test that added their clause, so each
      // placeholder has a value. Keep the two tests in step.
      val params: Seq[NamedParameter] = Seq[NamedParameter]("id" -> id, "nb" -> nb) ++
        displayed.filter(_.nonEmpty).map(d => ("displayed" -> d): NamedParameter).toSeq ++
        hidden.filter(_.nonEmpty).map(h => ("hidden" -> h): NamedParameter).toSeq

      // Sorted by quantified count, then analysis count, then code. With nb 3 a station gets at
      // most its top three parameters.
      SQL(s"""select cha.codeparametre, count(*)::integer nb, (count(*) filter (where cha.coderemarque = '1'))::integer quantifications
              from chroniques_analyses cha
              where cha.codequalitometre = {id} and cha.codeparametre is not null $testDisplayed $testHidden
              group by cha.codeparametre
              order by quantifications desc, nb desc, cha.codeparametre
              limit {nb}""").on(params: _*)
        .as((get[String]("codeparametre") ~ get[Int]("nb") ~ get[Int]("quantifications")).map {
          case parameter ~ nb ~ quantifications => (JsString(parameter), nb, quantifications)
        }.*)
    }
  }

  /**
   * The analyses with their sample date. Honours the library's analysis filters (stations, rights,
   * parameters, operation dates...), and qualitometerIds, jobExecutionId and prevJobExecutionId (the
   * operation's import), sampleDateMax (sample strictly before) and remarkNotNull.
   */
  def getControlAnalysisLight(filter: QualityFilter): Seq[ControlAnalysisLight] = {
    database.withConnection { implicit c =>
      // Each optional clause is paired with its parameter, and flatten drops the absent ones, so
      // the text and the bound values always match.
      val criterias: Seq[(String, NamedParameter)] = Seq(
        filter.qualitometerIds.filter(_.nonEmpty).map(v => " and cha.codequalitometre in ({qualitometerIds})" -> ("qualitometerIds" -> v: NamedParameter)),
        filter.sampleDateMax.map(v => " and p.datedebut < {sampleDateMax}" -> ("sampleDateMax" -> v.toDate: NamedParameter)),
        filter.jobExecutionId.map(v => " and qpo.jobexecutionid = {jobExecutionId}" -> ("jobExecutionId" -> v: NamedParameter)),
        filter.prevJobExecutionId.map(v => " and qpo.jobexecutionid = {prevJobExecutionId}" -> ("prevJobExecutionId" -> v: NamedParameter))
      ).flatten
      // Only Some(true) adds the test. None and Some(false) keep analyses whose remark code is
      // null.
      val testRemark = if (filter.remarkNotNull.contains(true)) " and cha.coderemarque is not null" else ""
      // Only the where text of the library's triple is used here.
      val (wheres, _, _) = getAnalysisFilters(filter)

      // 1=1 lets every added clause start with and. The left joins keep analyses without a sample
      // or operation, unless a clause on p or qpo compares a null and drops them.
      SQL(s"""select cha.*, p.datedebut
              from chroniques_analyses cha
                  left join prelevements p on p.codequalitometre = cha.codequalitometre and p.numprelevement = cha.numprelevement
                  left join qualitometres_points_operations qpo on qpo.codequalitometre = cha.codequalitometre and qpo.codeoperation = cha.codeoperation
              where 1=1 $wheres ${criterias.map(_._1).mkString} $testRemark
              order by cha.codequalitometre, cha.numanalyse""").on(criterias.map(_._2): _*).as(ControlAnalysisLight.parser.*)
    }
  }
}

/**
 * Row types of QualitySpecificDao, with parsers that read the column aliases its queries give.
 */
object QualitySpecificDao {

  case class OperationSpecific(id: Double, date: Option[DateTime], status: Option[Double], qualification: Option[Double],
                               producer: Option[Double], campaign: Option[Double], nbAnalysis: Long) {
    /**
     * Seven values in field order. id and nbAnalysis are always Some.
     */
    def toLight: Seq[Option[Any]] = Seq(Some(id), date, status, qualification, producer, campaign, Some(nbAnalysis))
  }

  object OperationSpecific {
    val parser: RowParser[OperationSpecific] = {
      // count(*) is a bigint in PostgreSQL, hence Long for nbanalyses. A null in a column that is
      // not an Option makes parsing fail.
      get[Double]("codeoperation") ~
        get[Option[DateTime]]("datedebut") ~
        get[Option[Double]]("statut") ~
        get[Option[Double]]("qualification") ~
        get[Option[Double]]("codeproducteur") ~
        get[Option[Double]]("codecampagne") ~
        get[Long]("nbanalyses") map {
        case id ~ date ~ status ~ qualification ~ producer ~ campaign ~ nbAnalysis =>
          OperationSpecific(id, date, status, qualification, producer, campaign, nbAnalysis)
      }
    }
  }

  case class QualitometerStats(firstDate: Option[DateTime], lastDate: Option[DateTime], operations: Long, analyses: Long,
                               parameters: Long)

  object QualitometerStats {
    /**
     * The JSON keys are the case class field names.
     */
    implicit val writes: Writes[QualitometerStats] = Json.writes[QualitometerStats]

    val parser: RowParser[QualitometerStats] = {
      // Counts are read as Long, like nbanalyses. Both dates are null when the station has no
      // operation.
      get[Option[DateTime]]("debut") ~
        get[Option[DateTime]]("fin") ~
        get[Long]("operations") ~
        get[Long]("analyses") ~
        get[Long]("parametres") map {
        case firstDate ~ lastDate ~ operations ~ analyses ~ parameters =>
          QualitometerStats(firstDate, lastDate, operations, analyses, parameters)
      }
    }
  }
}
