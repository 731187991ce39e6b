/*
 * Recomputes the calculated parameters of one station's operations in a single SQL statement. Each
 * calculated parameter gets the sum of the results of the parameters mapped to it. Its previous
 * rows are deleted and fresh rows are inserted.
 */
package dao

import anorm._
import dao.itf.CalculateParameterDao
import jakarta.inject.Inject
import play.api.db.Database

class AnormCalculateParameterDao @Inject()(database: Database) extends CalculateParameterDao {
  /**
   * Returns the number of rows inserted. The delete in replaced runs even though nothing reads it,
   * and its rows are not counted. With a highest number of 40 and three sums, the new analyses get
   * 41, 42 and 43. Empty operations, or no results, insert nothing.
   */
  override def calculate(qualitometer: Double, operations: Seq[Double], user: String): Int = database.withConnection { implicit c =>
    // Boxed into a Java array so that it binds as one SQL array for any().
    val ops = operations.map(Double.box).toArray[java.lang.Double]
    // Every part of the statement sees the table as it was before it, so the new numbers start
    // after the highest existing one.
    SQL"""with sums as (
            select cha.codeoperation, pc.codeparametrecalcule, min(cha.numprelevement) numprelevement,
                   sum(cha.resultat) resultat, min(cha.codeunite) codeunite, max(cha.dateanalyse) dateanalyse
            from chroniques_analyses cha join parametres_calcules pc on pc.codeparametre = cha.codeparametre
            where cha.codequalitometre = $qualitometer and cha.codeoperation = any($ops) and cha.resultat is not null
            group by cha.codeoperation, pc.codeparametrecalcule
          ), replaced as (
            delete from chroniques_analyses cha using sums s
            where cha.codequalitometre = $qualitometer and cha.codeoperation = s.codeoperation and cha.codeparametre = s.codeparametrecalcule
          )
          insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, dateanalyse,
                                           resultat, codeparametre, codeunite, datemaj, loginmaj)
          select $qualitometer,
                 (select coalesce(max(numanalyse), 0) from chroniques_analyses where codequalitometre = $qualitometer)
                   + row_number() over (order by s.codeoperation, s.codeparametrecalcule),
                 s.numprelevement, s.codeoperation, s.dateanalyse, s.resultat, s.codeparametrecalcule, s.codeunite, now(), $user
          from sums s""".executeUpdate()
  }
}
