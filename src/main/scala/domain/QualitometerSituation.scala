/*
 * Holds a numeric id with groups of years and renders both as one nested, bracketed,
 * comma-separated string.
 */
package domain

case class QualitometerSituation(
                                  id: Double,
                                  years: Seq[Seq[Int]]
                                ) {

  /**
   * Group and year order is kept as given, and no spaces are added between items.
   */
  def toStringLight: String = {
    // Id 5.0 with years [[2019,2020]] renders as [5.0,[[2019,2020]]]; empty years give [5.0,[]].
    Seq(
      id,
      "[" + years.map(y => "[" + y.mkString(",") + "]").mkString(",") + "]"
    ).mkString("[", ",", "]")
  }
}

object QualitometerSituation
