package model

/**
 * A specimen taken from a sample; its number is given by the database on insert.
 */
case class Specimen(qualitometer: Double, sample: Double, reference: Option[String] = None, comment: Option[String] = None)
