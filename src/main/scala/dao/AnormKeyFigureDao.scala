/*
 * Computes the key figures of the quality data, each one a single count query run through the
 * count helper.
 */
package dao

import anorm.SqlParser.scalar
import anorm._
import dao.itf.KeyFigureDao
import jakarta.inject.Inject
import play.api.db.Database

class AnormKeyFigureDao @Inject()(database: Database) extends KeyFigureDao {
  override def getAnalysisCount(): Int = count("select count(*)::integer from chroniques_analyses")

  override def getOperationCount(): Int = count("select count(*)::integer from qualitometres_points_operations")

  /**
   * The parameters that have at least one analysis.
   */
  override def getParameters(): Int = count("select count(distinct codeparametre)::integer from chroniques_analyses")

  /**
   * The taxon counts (dénombrements) of the hydrobiological lists.
   */
  override def getDenombrement(): Int = count("select count(*)::integer from listes_hydrobio")

  override def getCountCampaign(): Int = count("select count(*)::integer from campagnes")

  /**
   * An aggregate without group by always returns one row, so single never fails. The ::integer
   * cast lets the count be read as an Int.
   */
  private def count(req: String): Int = {
    database.withConnection { implicit c =>
      SQL(req).as(scalar[Int].single)
    }
  }
}
