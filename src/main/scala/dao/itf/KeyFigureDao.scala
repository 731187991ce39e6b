/*
 * Five argument-free key-figure counters, each returning one Int; AnormKeyFigureDao is the default
 * binding.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormKeyFigureDao

@ImplementedBy(classOf[AnormKeyFigureDao])
trait KeyFigureDao {
  def getAnalysisCount(): Int
  def getOperationCount(): Int
  def getParameters(): Int
  def getDenombrement(): Int
  def getCountCampaign(): Int
}
