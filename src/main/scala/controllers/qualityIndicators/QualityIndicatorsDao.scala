/*
 * Defines the persistence contract for quality indicators, and with no explicit binding Guice
 * injects AnormQualityIndicatorsDao.
 */
package controllers.qualityIndicators

import com.google.inject.ImplementedBy
import java.sql.Connection

@ImplementedBy(classOf[AnormQualityIndicatorsDao])
trait QualityIndicatorsDao {
  def get(stationType: String, code: String): Option[QualityIndicator]

  def getAll(): Seq[QualityIndicator]

  def create(indicator: QualityIndicator): Int

  def update(indicator: QualityIndicator): Int

  def delete(stationType: String, parameterCode: String): Int

  def updateQualityIndicators(input: Seq[QualityIndicatorInput]): Int

  /**
   * The three helpers take an implicit connection so a caller can run several of them inside one
   * transaction, as updateQualityIndicators does.
   */
  def insertQualityIndicator(qualityIndicator: QualityIndicatorInput)(implicit c: Connection): Int

  def updateQualityIndicator(qualityIndicator: QualityIndicatorInput)(implicit c: Connection): Int

  def deleteQualityIndicator(qualityIndicator: QualityIndicatorInput)(implicit c: Connection): Int
}
