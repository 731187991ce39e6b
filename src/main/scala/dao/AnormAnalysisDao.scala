/*
 * Reads and writes the analyses of the quality stations with Anorm, joining each analysis to its
 * sample to get the sample start date. Each method opens its own connection, and only createList
 * wraps its inserts in one transaction. Analysis numbers are computed in SQL for each station.
 * getLastOperationAnalysis runs one more query for each station it finds.
 */
package dao

import anorm.JodaParameterMetaData._
import anorm.SqlParser.{double, scalar}
import anorm._
import dao.itf.AnalysisDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityAnalysis
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.sql.Connection

class AnormAnalysisDao @Inject()(database: Database) extends AnalysisDao {
  /**
   * Station codes are returned once each, in ascending order. A None date removes its bound,
   * because the null test is then true. The end bound is midnight after endDate and is exclusive,
   * so the whole end day counts. When a date is given, analyses without a sample fail the
   * comparison and are left out.
   */
  override def getStationsByParameterDetection(parameters: Seq[String], startDate: Option[DateTime], endDate: Option[DateTime]): Seq[Double] =
    database.withConnection { implicit c =>
      SQL"""select distinct cha.codequalitometre from chroniques_analyses cha
            left join prelevements p on p.codequalitometre = cha.codequalitometre and p.numprelevement = cha.numprelevement
            where cha.codeparametre = any(${parameters.toArray[String]}) and cha.coderemarque in ('1', '3', '7')
              and ($startDate::timestamp is null or p.datedebut >= $startDate)
              and ($endDate::timestamp is null or p.datedebut < ${endDate.map(_.withTimeAtStartOfDay().plusDays(1))})
            order by cha.codequalitometre""".as(double("codequalitometre").*)
    }

  /**
   * Rows come in sample date order, then by parameter and analysis number. The caller's parser
   * sees datedebut next to the analysis columns.
   */
  override def getResults[R](stationId: Double, parameters: Seq[String], parser: RowParser[R]): Seq[R] = database.withConnection { implicit c =>
    SQL"""select cha.*, p.datedebut from chroniques_analyses cha
          left join prelevements p on p.codequalitometre = cha.codequalitometre and p.numprelevement = cha.numprelevement
          where cha.codequalitometre = $stationId and cha.codeparametre = any(${parameters.toArray[String]})
          order by p.datedebut, cha.codeparametre, cha.numanalyse""".as(parser.*)
  }

  /**
   * The number is one more than the station's highest, or 1 for a station without analyses. The
   * input's id is ignored, and the new number is returned.
   */
  private def insert(a: QualityAnalysis, user: String)(implicit c: Connection): Long =
    SQL"""insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, dateanalyse, codeparametre,
            codeunite, resultat, coderemarque, codefraction, codemethode, codelieu, limitequantification, limitedetection,
            accreditation, incertitude, loginmaj, datemaj)
          values (${a.qualitometer}, (select coalesce(max(numanalyse), 0) + 1 from chroniques_analyses where codequalitometre = ${a.qualitometer}),
            ${a.sample}, ${a.operation}, ${a.analysisDate}, ${a.parameter}, ${a.unit}, ${a.result}, ${a.remark}, ${a.fraction},
            ${a.method}, ${a.localization}, ${a.lq}, ${a.ld}, ${a.accreditation}, ${a.analysisDoubt}, $user, now())
          returning numanalyse""".as(scalar[Long].single)

  override def create(analysis: QualityAnalysis, user: String): Long = database.withConnection(implicit c => insert(analysis, user))

  override def createList(analysis: Seq[QualityAnalysis], user: String): Int =
    // Each insert sees the previous ones in the transaction, so a station whose highest number is
    // 10 gets 11, 12 and 13 for three analyses. Any failure rolls back the whole list.
    database.withTransaction(implicit c => analysis.map(insert(_, user)).size)

  /**
   * The row is found by station and id, and neither of them is changed. Returns 0 when no such row
   * exists.
   */
  override def update(a: QualityAnalysis, user: String): Int = database.withConnection { implicit c =>
    SQL"""update chroniques_analyses set numprelevement = ${a.sample}, codeoperation = ${a.operation}, dateanalyse = ${a.analysisDate},
            codeparametre = ${a.parameter}, codeunite = ${a.unit}, resultat = ${a.result}, coderemarque = ${a.remark},
            codefraction = ${a.fraction}, codemethode = ${a.method}, codelieu = ${a.localization}, limitequantification = ${a.lq},
            limitedetection = ${a.ld}, accreditation = ${a.accreditation}, incertitude = ${a.analysisDoubt}, loginmaj = $user, datemaj = now()
          where codequalitometre = ${a.qualitometer} and numanalyse = ${a.id}""".executeUpdate()
  }

  override def getLastOperationAnalysis[O, A](stationIds: Seq[Double], operationParser: RowParser[O], analysisParser: RowParser[A]): Seq[(O, Seq[A])] =
    database.withConnection { implicit c =>
      // distinct on keeps one row per station: the latest start date, the highest operation code
      // on ties. An operation without a date is kept only when the station has no dated one.
      // Stations without operations are left out.
      SQL"""select distinct on (codequalitometre) * from qualitometres_points_operations
            where codequalitometre = any(${stationIds.map(Double.box).toArray[java.lang.Double]})
            order by codequalitometre, datedebut desc nulls last, codeoperation desc"""
        .as((operationParser ~ double("codequalitometre") ~ double("codeoperation")).*)
        .map { case operation ~ qualitometer ~ id =>
          (operation, SQL"select * from chroniques_analyses where codequalitometre = $qualitometer and codeoperation = $id order by numanalyse"
            .as(analysisParser.*))
        }
    }
}
