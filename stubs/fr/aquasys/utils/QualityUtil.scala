// Stand-in for the outside library fr.aquasys.utils: QualityUtil, operation files of a lab reference and threshold checks.
package fr.aquasys.utils

import fr.aquasys.daeau.quality.chronicAnalysis.Analysis
import fr.aquasys.daeau.quality.threshold.ParameterThreshold

import java.nio.file.{Files, Paths}
import scala.jdk.CollectionConverters._
import scala.util.Using

object QualityUtil {
  /** Files under $UPLOAD_DIRECTORY (searched recursively) whose name contains ref, as paths starting with that directory. */
  def getOperationFilesWithRef(ref: String): Seq[String] =
    Using.resource(Files.walk(Paths.get(sys.env("UPLOAD_DIRECTORY")))) { paths =>
      paths.iterator.asScala.filter(p => Files.isRegularFile(p) && p.getFileName.toString.contains(ref)).map(_.toString).toList.sorted
    }

  /** The threshold of the analysis' parameter (matching unit, fraction and station when the threshold names them), a station one first. */
  def getThreshold(thresholds: Seq[ParameterThreshold], analysis: Analysis): Option[ParameterThreshold] = {
    val matching = thresholds.filter(t => t.parameterCode.isDefined && t.parameterCode == analysis.parameter &&
      t.unit.forall(analysis.unit.contains) && t.fraction.forall(analysis.fraction.contains) &&
      t.station.forall(_ == analysis.qualitometer))
    matching.find(_.station.isDefined).orElse(matching.headOption)
  }

  /** 0 when the result is within the thresholds, else n when it is above the n-th threshold (the highest one passed). */
  def getThresholdIndice(analysis: Analysis, th: ParameterThreshold): Int =
    analysis.result.map(r => Seq(th.threshold1, th.threshold2, th.threshold3, th.threshold4).lastIndexWhere(_.exists(r > _)) + 1).getOrElse(0)
}
