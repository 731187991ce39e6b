package domain.output

import fr.aquasys.daeau.quality.chronicAnalysis.AnalysisLight

/**
 * The dashboard data of one station: its operations as [year, count, status, qualification] rows
 * and its analyses on the indicator parameters.
 */
case class QualitoDashboardData(stationId: Int, stationCode: String, stationName: String, operations: Seq[Seq[Int]],
                                analysis: Seq[AnalysisLight])
