// Stand-in for the outside library fr.aquasys.daeau.iaeau: IAEauCallUtil, the call to the IA service, whose projects are computed here in process.
package fr.aquasys.daeau.iaeau

import fr.aquasys.daeau.iaeau.model.{AquasysData, IAVal}
import jakarta.inject.{Inject, Singleton}
import org.joda.time.DateTime
import play.api.libs.json.JsValue

/**
 * inputArgs is {"inputs": [AquasysData, ...], ...}; the inputs are found by name, other keys are ignored. Cells are
 * numbered from 0; "value" means IAVal.value, "text" IAVal.text, and a missing datum is an empty cell IAVal(None).
 *
 * IDENT_MOL_SIGNI, significant molecules of a treatment plant (stationCode is the plant code):
 *  in  "Data.csv", one row per analysis: 0 localization (text), 1 result, 2 remark code, 3 fraction, 4 method,
 *      5 parameter code, 6 unit, 7 LQ, 8 accreditation, 9 uncertainty, 10 sample reference (text).
 *  out "Synthèse_A3.csv", one row per parameter: 0 plant code (text), 1 parameter code, 2 number of samples,
 *      3 number of samples where it is quantified, 4 quantification frequency, 5 max and 6 mean quantified result,
 *      7 to 19 empty, 20 "OUI" when significant else "NON". An analysis is quantified when its remark is 1, or, with
 *      no remark, when its result is above its LQ (above 0 without LQ). A parameter is significant when it is
 *      quantified in at least two of its samples, or in its only sample.
 *
 * Analysis row ("Data.csv") of the three control projects: 0 station id, 1 sample number, 2 analysis number,
 *  3 parameter code (text), 4 unit code (text), 5 result, 6 remark code (text), 7 fraction code (text),
 *  8 sample date, 9 analysis date (dates as epoch milliseconds), 10 LQ, 11 LD.
 *
 * CONTROLE_CONFORMITE, format conformity of each analysis:
 *  in "Data.csv"; out "Conformite.csv", one row per analysis: 0 station id, 1 sample number, 2 analysis number,
 *  3 error codes as text "E1,E2," (empty cell when conform), read by model.ConformityResult.toResult. Codes:
 *  ERR.PARAMETER, ERR.UNIT, ERR.REMARK, ERR.SAMPLE_DATE missing; ERR.RESULT missing while the remark is not 0
 *  (analysis not done); ERR.ANALYSIS_DATE analysed on a day before the sample day; ERR.LD_LQ LD above LQ;
 *  ERR.REMARK_LQ remark 10 (below LQ) with a result above LQ, or remark 1 (quantified) with a result below LQ.
 *
 * CONTROLE_MULTI_PARAMETRES, consistency of the analyses of one sample (same station and sample number):
 *  in "Data.csv"; out "MultiParametres.csv", same layout as "Conformite.csv". Both analyses of a pair in the same
 *  unit get ERR.DBO5_DCO when BOD5 (1313) exceeds COD (1314), ERR.DISSOLVED_TOTAL when a parameter on the filtered
 *  water (fraction 3) exceeds the same parameter on the raw water (fraction 23).
 *
 * CONTROLE_ABERRANTS, outliers of one station against its history:
 *  in "Data.csv" and "History.csv" (0 parameter code (text), 1 result); out "Aberrants.csv", one row per analysis
 *  having a parameter, a result and a sample date: 0 station id, 1 sample date (epoch ms), 2 parameter code (text),
 *  3 error code as text (empty cell when normal), read by model.OutlierResult.toResult. With at least 5 history
 *  results for the parameter, a result above their mean + 3 standard deviations is ERR.OUTLIER_HIGH, below mean - 3
 *  standard deviations ERR.OUTLIER_LOW.
 *
 * Every error code is a row of analyses_controles (conf/schema.sql).
 */
@Singleton
class IAEauCallUtil @Inject()() {
  import IAEauCallUtil._

  def callIAEauSync(project: String, inputArgs: JsValue, stationCode: String, label: String, user: String): Seq[AquasysData] = {
    val inputs = (inputArgs \ "inputs").as[Seq[AquasysData]]
    def input(name: String) = inputs.find(_.name.contains(name)).map(_.data).getOrElse(Nil)
    val (name, rows) = project match {
      case IDENT_MOL_SIGNI => (SYNTHESIS, significantMolecules(input(DATA), stationCode))
      case CONFORMITY => (CONFORMITY_OUT, input(DATA).map(r => errorRow(r, conformityErrors(r))))
      case MULTI_PARAM => (MULTI_PARAM_OUT, multiParam(input(DATA)))
      case OUTLIERS => (OUTLIERS_OUT, outliers(input(DATA), input(HISTORY)))
      case _ => throw new IllegalArgumentException(s"Unknown IA project $project ($label)")
    }
    Seq(AquasysData(folderId = 1, sandboxId = None, columns = Nil, name = Some(name), data = rows))
  }

  private def num(r: Seq[IAVal], i: Int): Option[Double] = r.lift(i).flatMap(_.value)

  // A code may come as a text or as a number (1340.0 gives "1340").
  private def txt(r: Seq[IAVal], i: Int): Option[String] =
    r.lift(i).flatMap(c => c.text.orElse(c.value.map(d => if (d.isWhole) d.toLong.toString else d.toString))).filter(_.nonEmpty)

  private def cell(d: Double): IAVal = IAVal(Some(d))

  private def significantMolecules(rows: Seq[Seq[IAVal]], plant: String): Seq[Seq[IAVal]] =
    rows.filter(num(_, 5).isDefined).groupBy(num(_, 5).get).toSeq.sortBy(_._1).map { case (parameter, analyses) =>
      val samples = analyses.map(txt(_, 10)).distinct.length
      val quantified = analyses.filter(a => num(a, 1).exists(r => num(a, 2).fold(r > num(a, 7).getOrElse(0d))(_ == 1)))
      val nbQuantified = quantified.map(txt(_, 10)).distinct.length
      val results = quantified.flatMap(num(_, 1))
      Seq(new IAVal(plant), cell(parameter), cell(samples), cell(nbQuantified), cell(nbQuantified.toDouble / samples),
        IAVal(results.maxOption), IAVal(Option.when(results.nonEmpty)(results.sum / results.length))) ++
        Seq.fill(13)(IAVal(None)) :+ new IAVal(if (nbQuantified >= math.min(2, samples)) "OUI" else "NON")
    }

  private def errorRow(r: Seq[IAVal], errors: Seq[String]): Seq[IAVal] =
    r.take(3) :+ (if (errors.isEmpty) IAVal(None) else new IAVal(errors.map(_ + ",").mkString))

  private def conformityErrors(r: Seq[IAVal]): Seq[String] = {
    val (result, remark, lq) = (num(r, 5), txt(r, 6), num(r, 10))
    def day(i: Int) = num(r, i).map(ms => new DateTime(ms.toLong).toLocalDate)
    Seq(
      "ERR.PARAMETER" -> txt(r, 3).isEmpty,
      "ERR.UNIT" -> txt(r, 4).isEmpty,
      "ERR.RESULT" -> (result.isEmpty && !remark.contains("0")),
      "ERR.REMARK" -> remark.isEmpty,
      "ERR.SAMPLE_DATE" -> day(8).isEmpty,
      "ERR.ANALYSIS_DATE" -> day(8).exists(s => day(9).exists(_.isBefore(s))),
      "ERR.LD_LQ" -> num(r, 11).exists(ld => lq.exists(ld > _)),
      "ERR.REMARK_LQ" -> lq.exists(q => result.exists(v => (remark.contains("10") && v > q) || (remark.contains("1") && v < q)))
    ).collect { case (code, true) => code }
  }

  private def multiParam(rows: Seq[Seq[IAVal]]): Seq[Seq[IAVal]] = {
    val errors = rows.groupBy(_.take(2)).values.toSeq.flatMap { sample =>
      for {
        a <- sample
        b <- sample if txt(a, 4) == txt(b, 4) && num(a, 5).exists(va => num(b, 5).exists(va > _))
        code <- mustNotExceed(a, b).toSeq
        analysis <- Seq(a, b)
      } yield analysis.take(3) -> code
    }.distinct.groupMap(_._1)(_._2)
    rows.map(r => errorRow(r, errors.getOrElse(r.take(3), Nil)))
  }

  // The error raised when the result of a exceeds the result of b in the same sample and unit.
  private def mustNotExceed(a: Seq[IAVal], b: Seq[IAVal]): Option[String] =
    if (txt(a, 3).contains(BOD5) && txt(b, 3).contains(COD)) Some("ERR.DBO5_DCO")
    else if (txt(a, 3).isDefined && txt(a, 3) == txt(b, 3) && txt(a, 7).contains(FILTERED) && txt(b, 7).contains(RAW))
      Some("ERR.DISSOLVED_TOTAL")
    else None

  private def outliers(rows: Seq[Seq[IAVal]], history: Seq[Seq[IAVal]]): Seq[Seq[IAVal]] = {
    val stats = history.filter(h => txt(h, 0).isDefined && num(h, 1).isDefined).groupMap(txt(_, 0).get)(num(_, 1).get)
      .collect { case (parameter, values) if values.length >= MIN_HISTORY =>
        val mean = values.sum / values.length
        parameter -> (mean, math.sqrt(values.map(v => (v - mean) * (v - mean)).sum / (values.length - 1)))
      }
    rows.filter(r => txt(r, 3).isDefined && num(r, 5).isDefined && num(r, 8).isDefined).map { r =>
      val v = num(r, 5).get
      val error = stats.get(txt(r, 3).get).collect {
        case (mean, sd) if v > mean + 3 * sd => "ERR.OUTLIER_HIGH"
        case (mean, sd) if v < mean - 3 * sd => "ERR.OUTLIER_LOW"
      }
      Seq(r(0), r(8), new IAVal(txt(r, 3).get), error.fold(IAVal(None))(new IAVal(_)))
    }
  }
}

object IAEauCallUtil {
  val IDENT_MOL_SIGNI = "IDENT_MOL_SIGNI"
  val CONFORMITY = "CONTROLE_CONFORMITE"
  val MULTI_PARAM = "CONTROLE_MULTI_PARAMETRES"
  val OUTLIERS = "CONTROLE_ABERRANTS"
  val DATA = "Data.csv"
  val HISTORY = "History.csv"
  val SYNTHESIS = "Synthèse_A3.csv"
  val CONFORMITY_OUT = "Conformite.csv"
  val MULTI_PARAM_OUT = "MultiParametres.csv"
  val OUTLIERS_OUT = "Aberrants.csv"
  private val MIN_HISTORY = 5
  private val BOD5 = "1313"
  private val COD = "1314"
  private val FILTERED = "3"
  private val RAW = "23"
}
