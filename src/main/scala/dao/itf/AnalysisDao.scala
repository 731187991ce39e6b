package dao.itf

import anorm.RowParser
import com.google.inject.ImplementedBy
import dao.AnormAnalysisDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityAnalysis
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormAnalysisDao])
trait AnalysisDao {
  /** The stations with a detection (remark 1 quantified, 3 above saturation or 7 traces) of one of the parameters, sampled between the dates */
  def getStationsByParameterDetection(parameters: Seq[String], startDate: Option[DateTime], endDate: Option[DateTime]): Seq[Double]

  /** The analyses of these parameters at the station by sample date, each row (chroniques_analyses with p.datedebut) read by the parser */
  def getResults[R](stationId: Double, parameters: Seq[String], parser: RowParser[R]): Seq[R]

  /** The analysis gets the next number of its station; answers that number. */
  def create(analysis: QualityAnalysis, user: String): Long

  def createList(analysis: Seq[QualityAnalysis], user: String): Int

  def update(analysis: QualityAnalysis, user: String): Int

  /** The last operation (by date) of each station, read by operationParser, with its analyses, read by analysisParser */
  def getLastOperationAnalysis[O, A](stationIds: Seq[Double], operationParser: RowParser[O], analysisParser: RowParser[A]): Seq[(O, Seq[A])]
}
