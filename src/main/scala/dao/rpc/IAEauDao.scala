/*
 * Sends analyses to the IA service and reads back its control results. Each public method turns
 * its analyses into rows with oldRow or lightRow, then goes through conformity or outliers, which
 * both end in call. call wraps each named table in an AquasysData with the columns that columns
 * gives for that name, runs the project synchronously, and keeps only the returned table named by
 * output. The conformity and multi-parameter controls differ only in project and output table; the
 * outlier control also sends a History.csv and a station code.
 */
package dao.rpc

import controllers.control.ControlAnalysisLight
import controllers.integrationOverview.AnalyseConformity
import fr.aquasys.daeau.iaeau.IAEauCallUtil
import fr.aquasys.daeau.iaeau.model.{AquasysData, AquasysDataColumn, IAVal}
import jakarta.inject.{Inject, Singleton}
import model.{AnalyseResult, ConformityResult, OutlierResult}
import org.joda.time.DateTime
import play.api.libs.json.Json

/**
 * The controls of the IA service. Each analysis is sent as one "Data.csv" row: station id, sample
 * number, analysis number, parameter, unit, result, remark, fraction, sample date, analysis date (in
 * epoch milliseconds), LQ, LD. The old* methods take the analyses of the integration overview, the
 * others those of the post-control.
 */
@Singleton
class IAEauDao @Inject()(iaEauCallUtil: IAEauCallUtil) {

  /**
   * The old and light conformity methods differ only in how a row is built; both send an empty
   * station code.
   */
  def oldGetConformityResult(user: String, analysis: Seq[AnalyseConformity]): Seq[ConformityResult] =
    conformity(user, "CONTROLE_CONFORMITE", "Conformite.csv", analysis.map(oldRow))

  def oldGetMultiParamResult(user: String, analysis: Seq[AnalyseConformity]): Seq[ConformityResult] =
    conformity(user, "CONTROLE_MULTI_PARAMETRES", "MultiParametres.csv", analysis.map(oldRow))

  def oldGetOutlierResult(user: String, analysis: Seq[AnalyseConformity], prev: Seq[AnalyseResult],
                          parameterCodes: Seq[String], stationId: Double): Seq[OutlierResult] =
    // Each history row has the two History.csv columns, parameter then result, and keeps only the
    // previous analyses of the controlled parameters.
    outliers(user, analysis.map(oldRow), prev.filter(p => parameterCodes.contains(p.parameter))
      .map(p => Seq(new IAVal(p.parameter), IAVal(p.result))), stationId)

  def getConformityResult(user: String, analysis: Seq[ControlAnalysisLight]): Seq[ConformityResult] =
    conformity(user, "CONTROLE_CONFORMITE", "Conformite.csv", analysis.map(lightRow))

  def getOutlierMultiParamResult(user: String, analysis: Seq[ControlAnalysisLight]): Seq[ConformityResult] =
    conformity(user, "CONTROLE_MULTI_PARAMETRES", "MultiParametres.csv", analysis.map(lightRow))

  /**
   * The history is the previous analyses of the parameters controlled.
   */
  def getOutlierResult(user: String, analysis: Seq[ControlAnalysisLight], prev: Seq[ControlAnalysisLight],
                       parameterCodes: Seq[String], qualitometer: Double): Seq[OutlierResult] =
    // A previous analysis without a parameter never passes this filter, because exists is false on
    // None.
    outliers(user, analysis.map(lightRow), prev.filter(_.parameter.exists(parameterCodes.contains))
      .map(p => Seq(text(p.parameter), IAVal(p.result))), qualitometer)

  /**
   * With the station code empty, the run name is the project followed by an underscore, for
   * example "CONTROLE_CONFORMITE_". Each returned row goes through ConformityResult.toResult.
   */
  private def conformity(user: String, project: String, output: String, rows: Seq[Seq[IAVal]]): Seq[ConformityResult] =
    call(project, user, "", output, "Data.csv" -> rows).map(ConformityResult.toResult)

  /**
   * One result per analysis having a parameter, a result and a sample date: station, sample date,
   * parameter and error.
   */
  private def outliers(user: String, rows: Seq[Seq[IAVal]], history: Seq[Seq[IAVal]], stationId: Double): Seq[OutlierResult] =
    // The station id is cut to an integer for the station code: 1234.0 gives "1234" and the run
    // name "CONTROLE_ABERRANTS_1234". In each returned row, the second column must hold the sample
    // date in epoch milliseconds because .get is called on it, the third is the parameter ("" when
    // empty), and the fourth is passed on as it is.
    call("CONTROLE_ABERRANTS", user, stationId.toInt.toString, "Aberrants.csv", "Data.csv" -> rows, "History.csv" -> history)
      .map(r => OutlierResult.toResult(stationId, new DateTime(r(1).value.get.toLong), r(2).text.getOrElse(""), r(3)))

  /**
   * The payload is {"inputs": [...]}, with one table per named input, in folder 1 and with no
   * sandbox. When no returned table matches output, the answer is an empty list.
   */
  private def call(project: String, user: String, stationCode: String, output: String,
                   inputs: (String, Seq[Seq[IAVal]])*): Seq[Seq[IAVal]] = {
    val input = Json.obj("inputs" -> Json.toJson(inputs.map { case (name, data) =>
      AquasysData(folderId = 1, sandboxId = None, columns = columns(name), name = Some(name), data = data)
    }))
    iaEauCallUtil.callIAEauSync(project, input, stationCode, s"${project}_$stationCode", user)
      .find(_.name.contains(output)).map(_.data).getOrElse(Nil)
  }

  /**
   * History.csv gets 2 columns and any other name gets the 12 row columns. Each column gets its
   * index plus one twice; for example "result" in a data row becomes (6, "result", "number", 6).
   */
  private def columns(name: String): Seq[AquasysDataColumn] =
    (if (name == "History.csv") Seq("parameter" -> "text", "result" -> "number")
    else Seq("station" -> "number", "sample" -> "number", "analysis" -> "number", "parameter" -> "text", "unit" -> "text",
      "result" -> "number", "remark" -> "text", "fraction" -> "text", "sampleDate" -> "number", "analysisDate" -> "number",
      "lq" -> "number", "ld" -> "number"))
      .zipWithIndex.map { case ((column, format), i) => AquasysDataColumn(i + 1, column, format, i + 1) }

  /**
   * An absent text becomes an empty value, not an empty string.
   */
  private def text(s: Option[String]): IAVal = s.map(new IAVal(_)).getOrElse(IAVal(None))

  /**
   * Dates travel as epoch milliseconds in a Double, matching the "number" format that columns
   * gives them.
   */
  private def date(d: Option[DateTime]): IAVal = IAVal(d.map(_.getMillis.toDouble))

  /**
   * The order must match the data columns declared in columns; the sample and analysis numbers are
   * sent as numbers.
   */
  private def oldRow(a: AnalyseConformity): Seq[IAVal] =
    Seq(IAVal(Some(a.stationId)), IAVal(Some(a.numSample)), IAVal(Some(a.numAnalyse.toDouble)), text(a.parameter), text(a.unit),
      IAVal(a.result), text(a.remark), text(a.fraction), date(a.sampleDate), date(a.analyseDate), IAVal(a.lq), IAVal(a.ld))

  /**
   * This uses the same column order as oldRow, with the qualitometer as the station and the
   * analysis id as its number.
   */
  private def lightRow(a: ControlAnalysisLight): Seq[IAVal] =
    Seq(IAVal(Some(a.qualitometer)), IAVal(Some(a.sample)), IAVal(Some(a.id.toDouble)), text(a.parameter), text(a.unit),
      IAVal(a.result), text(a.remark), text(a.fraction), date(a.sampleDate), date(a.analysisDate), IAVal(a.lq), IAVal(a.ld))
}
