package controllers.integrationOverview

/**
 * Pairs an id with its error strings; errors may be empty.
 */
case class ThresholdResult(id: Long, errors: Seq[String])

object ThresholdResult
