/*
 * Data-access contract behind the integration overview; Guice injects AnormIntegrationOverviewDao
 * where no explicit binding exists. Overview rows and their statistics are built from the same
 * criteria object. Stations can be looked up by numeric id, by code or by job execution id.
 * Analyses are read by filter, by station, code and date window, or before a date, and are written
 * back in batches through updateAnalysis.
 */
package dao.itf

import com.google.inject.ImplementedBy
import controllers.integrationOverview.{AnalyseConformity, AnalyseConformityInput, StationConformity}
import controllers.integrationOverview.`new`.{IntegrationOverviewCriterias, IntegrationOverviewResult, IntegrationOverviewStats}
import dao.AnormIntegrationOverviewDao
import domain.ThresholdFormatConformity
import domain.input.ConformityFilter
import model.{AnalyseResult, AnalysisControl}
import org.joda.time.DateTime

import scala.collection.immutable

@ImplementedBy(classOf[AnormIntegrationOverviewDao])
trait IntegrationOverviewDao {

  def getOperationsOverview(criterias: IntegrationOverviewCriterias) : immutable.Seq[IntegrationOverviewResult]
  def getOperationsOverviewStats(criterias: IntegrationOverviewCriterias) : immutable.Seq[IntegrationOverviewStats]
  def getStations(stations : immutable.Seq[Int]) : immutable.Seq[StationConformity]
  def getStationsByCode(stations : immutable.Seq[String]) : immutable.Seq[StationConformity]
  def getStationsByJobExecutionId(jobExecutionId: Long) : immutable.Seq[StationConformity]
  def getAnalysis(filter: ConformityFilter) : immutable.Seq[AnalyseConformity]
  /**
   * Station id is a Double here, as in getAnalysisConformityByDate, while getStations takes Int
   * ids.
   */
  def getPreviousAnalysis(id: Double, date: DateTime): immutable.Seq[AnalyseResult]
  def getThreshold(id: Int) : immutable.Seq[ThresholdFormatConformity]
  def updateAnalysis(analysis : immutable.Seq[AnalyseConformityInput]) : Int
  def getAnalysisConformityByDate(id: Double, code: String, startDate: DateTime, endDate: DateTime) : immutable.Seq[AnalyseConformity]
  def getAllAnalysisControl(): immutable.Seq[AnalysisControl]

}
