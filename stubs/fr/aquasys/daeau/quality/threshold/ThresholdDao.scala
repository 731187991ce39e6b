// Stand-in for the outside library fr.aquasys.daeau.quality.threshold: access to thresholds and parameter thresholds
package fr.aquasys.daeau.quality.threshold

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[AnormThresholdDao])
trait ThresholdDao {
  def get(code: Int): Option[Threshold]
  def getAll(user: String): Seq[Threshold]
  /** Writes the threshold, creating it when its code is new */
  def update(threshold: Threshold): Int
  /** The parameter thresholds of a threshold, only those of the station type when one is given */
  def findParameterThresholds(thresholdType: Int, stationType: Option[String]): Seq[ParameterThreshold]
  /** Replaces every parameter threshold of the threshold; returns the number written */
  def updateParameterThresholds(input: ThresholdUpdateInput): Int
}
