package controllers.integrationOverview

/**
 * Pairs an analysis (its id and station) with its error strings; errors may be empty.
 */
case class ThresholdResult(id: Long, errors: Seq[String], qualitometer: Double)

object ThresholdResult
