/*
 * Stores station threshold settings in the analyses_seuils_stations table, where each row is keyed
 * by station type and parameter code and holds a threshold type and a list type. The single-row
 * reads and writes each borrow their own pooled connection. updateQualityIndicators instead opens
 * one transaction and routes each input to the insert, update or delete helper, which all run on
 * the connection passed to them. Anorm's SQL interpolation binds every interpolated value as a
 * statement parameter, and the write methods return affected row counts.
 */
package controllers.qualityIndicators
import anorm._
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.Inject
import java.sql.Connection
import play.api.db.Database

class AnormQualityIndicatorsDao @Inject()(database: Database, logUtil: LogUtil)
  extends QualityIndicatorsDao {

  /**
   * singleOpt yields None when no row matches and fails if more than one row matches.
   */
  override def get(stationType: String, code: String): Option[QualityIndicator] = {
    database.withConnection { implicit c =>
      SQL"""
           select * from analyses_seuils_stations where codeparametre = $code and typestation = $stationType
           """.as(QualityIndicator.parser.singleOpt)
    }
  }

  override def getAll(): Seq[QualityIndicator] = {
    database.withConnection { implicit c =>
      SQL" select * from analyses_seuils_stations".as(QualityIndicator.parser.*)
    }
  }

  override def create(indicator: QualityIndicator): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO analyses_seuils_stations(typestation, codeparametre, typeseuil, typeliste)
                  values (${indicator.stationType}, ${indicator.parameterCode},
                          ${indicator.thresholdType}, ${indicator.listType})
            """.executeUpdate()
    }
  }

  /**
   * Only the threshold and list types change, while station type and parameter code select the
   * row, so a pair with no row returns 0 and inserts nothing.
   */
  override def update(indicator: QualityIndicator): Int = {
    database.withConnection { implicit c =>
      SQL"""UPDATE analyses_seuils_stations set
                  typeseuil = ${indicator.thresholdType},
                  typeliste = ${indicator.listType}
                  where typestation=${indicator.stationType}
                  and codeparametre=${indicator.parameterCode}
            """.executeUpdate()
    }
  }

  override def delete(stationType: String, parameterCode: String): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from analyses_seuils_stations where
                  typestation = $stationType and codeparametre = $parameterCode
            """.executeUpdate()
    }
  }

  /**
   * Returns the total of rows touched: for example, INSERT (1), an UPDATE of a missing row (0) and
   * an unrecognised type (0) give 1. An exception from any statement rolls back the whole batch.
   */
  override def updateQualityIndicators(input: Seq[QualityIndicatorInput]): Int = {
    database.withTransaction{implicit c =>
      input.map(qualityIndicator => {
        // Matching is exact and case-sensitive, so "insert" falls to the default branch, which
        // logs the value and counts 0 without stopping the batch.
        qualityIndicator.updateType match {
          case "INSERT" => insertQualityIndicator(qualityIndicator)
          case "UPDATE" => updateQualityIndicator(qualityIndicator)
          case "DELETE" => deleteQualityIndicator(qualityIndicator)
          case _ =>
            logUtil.error("Unknown updateType when updating problem : " + qualityIndicator.updateType)
            0
        }
      }).sum
    }
  }

  /**
   * Takes the caller's connection so the statement joins that transaction instead of committing on
   * its own.
   */
  override def insertQualityIndicator(qualityIndicator: QualityIndicatorInput)(implicit c: Connection): Int = {
    SQL"""insert into analyses_seuils_stations (typestation, codeparametre, typeseuil, typeliste)
                 values (${qualityIndicator.stationType.toString}, ${qualityIndicator.parameterCode.toString},
                          ${qualityIndicator.thresholdType}, ${qualityIndicator.listType}
                 )
               """.executeUpdate()
  }

  override def updateQualityIndicator(qualityIndicator: QualityIndicatorInput)(implicit c: Connection): Int = {
    SQL"""update analyses_seuils_stations set
                typeseuil = ${qualityIndicator.thresholdType},
                typeliste = ${qualityIndicator.listType}
                where typestation=${qualityIndicator.stationType.toString}
                and codeparametre=${qualityIndicator.parameterCode.toString}
          """.executeUpdate()
  }

  override def deleteQualityIndicator(qualityIndicator: QualityIndicatorInput)(implicit c: Connection): Int = {
    SQL"""DELETE from analyses_seuils_stations where
                  typestation = ${qualityIndicator.stationType.toString} and codeparametre = ${qualityIndicator.parameterCode.toString}
            """.executeUpdate()
  }
}
