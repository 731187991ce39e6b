/*
 * Runs automatic quality control on water analyses, either as a job over the analyses linked to
 * the job's previous execution or as a request that returns the controlled analyses as JSON. Both
 * paths load light analyses, run the enabled checks (outlier, multi-parameter and conformity
 * results fetched through IAEauDao, plus local improbability and impossibility thresholds) and
 * merge each check's error codes onto every analysis. The job path then groups the results by
 * station, logs counts, deletes or requalifies failing analyses, may record a technical event per
 * station, and may publish a CMS report over RPC unless the last one is too recent. The execution
 * id, the parsed job parameters and the user travel as implicits through the private helpers.
 */
package controllers.control

import controllers.integrationOverview.{ControlParameters, ControledAnalysis, ThresholdResult}
import dao.QualitySpecific.QualitySpecificDao
import dao.rpc.IAEauDao
import fr.aquasys.rabbitmq.util.JobLogUtil.sendRPC
import fr.aquasys.utils.QualityUtil
import fr.aquasys.daeau.cms.domain.input.CmsInput
import fr.aquasys.daeau.job.itf.JobDao
import fr.aquasys.daeau.job.model.JobState.{ERROR, INFO, LINK, WARNING}
import fr.aquasys.daeau.job.model.{JobParameters, JobState}
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.daeau.quality.threshold.ThresholdDao
import fr.aquasys.rabbitmq.api.constant.CmsRouting.CMS_CREATE
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.DateUtil.getDateWithHour
import fr.aquasys.utils.JobUtil.getParameters
import fr.aquasys.utils.StringUtil.stringify
import fr.aquasys.utils.readJsonUtil.RPCResult
import jakarta.inject.Inject
import model.{ConformityResult, OutlierResult}
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration.Duration
import scala.collection.immutable.Seq

/**
 * All collaborators are injected and declared implicit, so they are also available as implicit
 * arguments to calls made inside the class.
 */
class ControlController @Inject()(implicit logUtil: LogUtil, qualityDao: QualityDao, qualitySpecificDao: QualitySpecificDao, iaEauDao: IAEauDao,
                                  qualitometerDao: QualitometerDao, thresholdDao: ThresholdDao, jobDao: JobDao, controlDao: ControlDao,
                                  JobLogUtil: fr.aquasys.utils.JobLogUtil, ws: WSClient) {

  /**
   * Returns after logging an error when the job has no previous execution. Any exception after
   * that point is logged to the job and rethrown.
   */
  def jobPostControl(jobInput : JobInput): Unit = {
    implicit val jobExecutionId: Long = jobInput.jobExecutionId
    // This user is recorded as author of technical events and CMS reports.
    implicit val user: String = jobInput.user.getOrElse("unknown user")
    JobLogUtil.log(jobExecutionId, INFO, "Start control", "")
    // The previous execution id selects the analyses to control and is reused for the CMS delay
    // lookup and the report title.
    val prevJobExecId: Long = jobDao.getPreviousJobExecutionId(jobInput.jobId) match {
      case Some(jobExecId) => jobExecId
      case None =>
        JobLogUtil.log(jobExecutionId, ERROR, "Can't find previous job", "")
        logUtil.error("Can't find previous job")
        return
    }

    try {
      // Only the first parsed parameter set is used. If parsing yields none, head throws and the
      // catch below fails the job.
      implicit val params: PostControlParams = getParameters[PostControlParams](JobParameters(jobInput), jobExecutionId, JobLogUtil).head

      // Get Analysis to control
      val analysis: Seq[ControlAnalysisLight] = qualitySpecificDao.getControlAnalysisLight(QualityFilter(prevJobExecutionId = Some(prevJobExecId)))
      // The start and end dates bound the period quoted in technical events and the report, and an
      // analysis without a sample date counts as now. An empty analysis list makes minBy throw, so
      // the job fails through the catch.
      val startDate = analysis.minBy(_.sampleDate.getOrElse(DateTime.now()).toDate).sampleDate.getOrElse(DateTime.now())
      val endDate = analysis.maxBy(_.sampleDate.getOrElse(DateTime.now()).toDate).sampleDate.getOrElse(DateTime.now())

      // Get IA controled Analysis
      val analysisOutlier = if(params.outlier.contains(true)) getOutlier(user, analysis) else Nil
      val analysisMultiParam = if(params.multiParam.contains(true)) getOutlierMultiParam(user, analysis) else Nil
      val analysisConformity = if(params.conformitySandre.getOrElse(false)) getConformity(user, analysis) else Nil
      // The Int selects the threshold set passed to thresholdDao, and the string is the error code
      // attached to flagged analyses.
      val analysisImprobability = if(params.improbabilityThreshold.isDefined) getControledThreshold(analysis, params.improbabilityThreshold.get, "ERR.IMPROBABILITY") else Nil
      val analysisImpossibility = if(params.impossibilityThreshold.isDefined) getControledThreshold(analysis, params.impossibilityThreshold.get, "ERR.IMPOSSIBILITY") else Nil

      // Merge IA outliers to analysis
      val controledAnalysis = analysis.map{ analyse =>
        // Conformity and multi-parameter results match on station, analysis number and sample
        // number. Threshold results match on analysis id and station. Only the first match of each
        // kind contributes errors.
        val foundConformity = analysisConformity.find(conform => conform.stationId == analyse.qualitometer && conform.numAnalyse == analyse.id && conform.numSample == analyse.sample)
          .map(_.errors).getOrElse(Nil)
        // Outliers match on station, parameter code and the exact sample time in milliseconds. A
        // missing parameter compares as an empty string, and a missing sample date compares
        // against the current instant.
        val foundOutlier = analysisOutlier.find(out => out.qualitometer == analyse.qualitometer && out.parameter == analyse.parameter.getOrElse("") && out.date.toDate.getTime == analyse.sampleDate.getOrElse(DateTime.now()).toDate.getTime)
          .map(_.errors).getOrElse(Nil)
        val foundMultiParam = analysisMultiParam.find(conform => conform.stationId == analyse.qualitometer && conform.numAnalyse == analyse.id && conform.numSample == analyse.sample)
          .map(_.errors).getOrElse(Nil)
        val foundImprobability = analysisImprobability.find(impro => impro.id == analyse.id && impro.qualitometer == analyse.qualitometer)
          .map(_.errors).getOrElse(Nil)
        val foundImpossibility = analysisImpossibility.find(impro => impro.id == analyse.id && impro.qualitometer == analyse.qualitometer)
          .map(_.errors).getOrElse(Nil)
        // Errors are concatenated in a fixed order. An empty list is what marks an analysis as
        // conform everywhere below.
        val errors = foundConformity ++ foundOutlier ++ foundMultiParam ++ foundImprobability ++ foundImpossibility
        ControledAnalysis.toControledAnalysis(analyse, errors)}

      // The station id (a Double) is the key for per-station logging, deletion, technical events
      // and the report.
      val groupedControledAnalysis = controledAnalysis.groupBy(x => x.qualitometer)

      groupedControledAnalysis.foreach{case(stationId: Double, controledAnalysis: Seq[ControledAnalysis]) =>
        // Manage detected anomalies for each station
        val stationCode = qualitometerDao.getBSSCode(stationId).getOrElse("")
        val controledOk = controledAnalysis.filter(_.errors.isEmpty)
        val controledKos = controledAnalysis.filter(_.errors.nonEmpty)

        // Both outcomes are logged at WARNING level.
        if (controledKos.isEmpty) {
          JobLogUtil.log(jobExecutionId, WARNING, s"All analysis are conform", stationCode)
        } else {
          JobLogUtil.log(jobExecutionId, WARNING, s"${controledKos.length} unconform analysis", stationCode)
        }

        // Technical events take the lists computed above, so their counts are unaffected by
        // deletions made in manageKos.
        manageKos(controledKos, stationCode)
        manageTechnicalEvent(controledOk, controledKos, stationId, stationCode, startDate, endDate)
      }
      // The report runs once, after every station has been handled, over the full grouped map.
      manageCMSandEmails(groupedControledAnalysis, startDate, endDate, prevJobExecId)

    } catch {
      case e: Exception =>
        JobLogUtil.log(jobExecutionId, ERROR, e.getMessage, "Job Failed")
        logUtil.printError(e)
        // Rethrowing after logging lets the job runner see the failure.
        throw e
    }
  }

  /**
   * Leaves data untouched when noChangesKo is Some(true) or there are no failures. Deletion wins
   * over requalification, and an update happens only if a qualification or a status is configured.
   * The counts returned by the DAO calls are summed for the log.
   */
  private def manageKos(kos: Seq[ControledAnalysis], stationCode: String)
                       (implicit jobExecutionId: Long, params: PostControlParams): Unit = {
    if (!params.noChangesKo.contains(true) && kos.nonEmpty) {
      JobLogUtil.log(jobExecutionId, INFO, (if(params.autoDeleteKo.contains(true)) "Deleting" else "Updating") + s" ${kos.length} analysis", stationCode)
      if (params.autoDeleteKo.contains(true)) {
        // For example, three analyses whose deletions each return 1 log "3 unconform analysis
        // deleted".
        val res = kos.map(qualityDao.deleteAnalysis).sum
        JobLogUtil.log(jobExecutionId, JobState.SUCCESS, s"$res unconform analysis deleted with success", stationCode)
      } else if (params.qualificationKo.nonEmpty || params.statusKo.nonEmpty) {
        val res = kos.map(a => controlDao.updateAnalysis(a, params.qualificationKo, params.statusKo)).sum
        JobLogUtil.log(jobExecutionId, WARNING, s"$res unconform analysis updated with success", stationCode)
      }
    }
  }

  /**
   * Runs only when createThechnicalEvent is Some(true) and the station has failures. The comment
   * has a header line with the execution id and period, then count lines. For example, 4 conform
   * and 2 failing analyses give three lines, while 0 conform omits the conform line.
   */
  private def manageTechnicalEvent(oks: Seq[ControledAnalysis], kos: Seq[ControledAnalysis],
                                   stationId: Double, stationCode: String, startDate:DateTime, endDate: DateTime)
                                  (implicit jobExecutionId: Long, params: PostControlParams, user: String): Unit = {
    if (params.createThechnicalEvent.contains(true) && kos.nonEmpty) { // Create technical event
      val comment: String = Seq(
        Some(s"Contrôle automatique des données (exécution n°$jobExecutionId) du ${getDateWithHour(startDate)} au ${getDateWithHour(endDate)}"),
        if (oks.nonEmpty) Some(s"${oks.length} Analyses conformes") else None,
        if (kos.nonEmpty) Some(s"${kos.length} Analyses non conformes") else None
      ).flatten.mkString("\n")
      controlDao.createTechnicalEvent(stationId, comment, user, jobExecutionId)
      JobLogUtil.log(jobExecutionId, INFO, s"Technical event created on station $stationCode", stationCode)
    }
  }

  /**
   * A report is considered only when createCMS is Some(true) and at least one analysis of any
   * station has errors.
   */
  private def manageCMSandEmails(groupedControledAnalysis: Map[Double, Seq[ControledAnalysis]],
                                 startDate: DateTime, endDate: DateTime, prevJobExecutionId: Long)
                                (implicit jobExecutionId: Long, params: PostControlParams, user: String): Unit = {
    val hasError = groupedControledAnalysis.exists { case (_, controledAnalysis) => controledAnalysis.exists(_.errors.nonEmpty) }
    if (params.createCMS.contains(true) && hasError) {
      // An absent or zero alertDelayDays sends the report every time, and so does the absence of a
      // previous report. For example, with alertDelayDays = 7, a delay of 3 skips the report and 10
      // sends it.
      if (params.alertDelayDays.exists(_ != 0)) {
        val cmsDelay = controlDao.getlastCMSDelay(prevJobExecutionId)
        // A delay equal to the configured number of days still sends the report. The default of 1
        // is never reached, because the enclosing test requires alertDelayDays to be defined.
        if (cmsDelay.exists(_ < params.alertDelayDays.getOrElse(1))) {
          val msg = s"Alert not sent, last one is too close (< ${params.alertDelayDays.getOrElse(1)} days)"
          JobLogUtil.log(jobExecutionId, INFO, msg, "")
        } else {
          generateCMS(groupedControledAnalysis, startDate, endDate, prevJobExecutionId)
        }
      } else {
        generateCMS(groupedControledAnalysis, startDate, endDate, prevJobExecutionId)
      }
    }
  }

  /**
   * Builds an HTML body from the title, a summary of totals and one line per station, joined with
   * br tags. For example, stations with 5 conform/1 failing and 3 conform/0 failing give 9
   * analyses over 2 stations (8 conform, 1 failing).
   */
  private def generateCMS(groupedControledAnalysis: Map[Double, Seq[ControledAnalysis]],
                          startDate: DateTime, endDate: DateTime, prevJobExecutionId: Long)
                         (implicit jobExecutionId: Long, params: PostControlParams, user: String): Unit = {
    val title = s"Rapport de contrôle automatique des analyses (Traitement d'exécution n° $prevJobExecutionId)"
    val totalOk: Int = groupedControledAnalysis.map { case (stationId: Double, controledAnalysis: Seq[ControledAnalysis]) =>
      controledAnalysis.count(_.errors.isEmpty)
    }.sum
    val totalKo: Int = groupedControledAnalysis.map { case (stationId: Double, controledAnalysis: Seq[ControledAnalysis]) =>
      controledAnalysis.count(_.errors.nonEmpty)
    }.sum
    val totalStations = groupedControledAnalysis.size
    val resume = s"${totalOk + totalKo} analyses ont été contôlé, du ${getDateWithHour(startDate)} au ${getDateWithHour(endDate)}, " +
      s"sur un total de $totalStations stations ($totalOk Analyses conformes, $totalKo Analyses non conformes)"
    val content = groupedControledAnalysis.map { case (stationId: Double, controledAnalysis: Seq[ControledAnalysis]) =>
      // The station id is narrowed to Int for the lookup. A station with no record makes get
      // throw, which fails the job through the caller's catch.
      val station = qualitometerDao.get(stationId.toInt)
      val nbOk = controledAnalysis.count(_.errors.isEmpty)
      val nbKo = controledAnalysis.count(_.errors.nonEmpty)
      s"[${station.get.code}] ${station.get.name.getOrElse("")} : <br/>${controledAnalysis.length} analyses -> $nbOk Analyses conformes, $nbKo Analyses non conformes"
    }.mkString("<br/><br/>")
    val now = new DateTime
    // Fields are positional. A missing category or status throws before anything is sent, and the
    // user and the current time fill several author and date fields. The email setting is split on
    // ';', so two entries separated by ';' give two recipients.
    val cms = CmsInput(
      title,
      None,
      params.cmsCategory.getOrElse(throw new Exception("CMS category is undefined.")),
      Some(s"$title<br/><br/>$resume<br/><br/>$content"),
      Some(user),
      None,
      None,
      None,
      None,
      Some(params.cmsStatus.getOrElse(throw new Exception("CMS statut is undefined."))),
      Some(now),
      None,
      None,
      Some(now),
      None,
      Some(user),
      None,
      None,
      None,
      None,
      Some(user),
      Nil,
      params.sendEmail,
      params.emails.map(e => e.split(';').toIndexedSeq)
    )
    val res = sendCMS(cms)
    // An absent or non-positive insert count counts as failure. Otherwise the link is built from
    // the APPLICATION_URL environment variable, the category and the returned id, and a missing
    // variable throws.
    if (res.insert.getOrElse(0) <= 0) {
      JobLogUtil.log(jobExecutionId, ERROR, "Error while creating CMS", "")
    } else {
      val cmsUrl = sys.env.getOrElse("APPLICATION_URL", throw new Exception("APPLICATION_URL is not in env")) +
        s"/#/contents/${params.cmsCategory.get}/${res.id.get}"
      JobLogUtil.log(jobExecutionId, LINK, s"CMS created : $cmsUrl", "")
    }
  }

  /**
   * Serializes the input to JSON, sends it on the CMS_CREATE route and blocks without timeout
   * until the reply arrives.
   */
  private def sendCMS(cmsInput: CmsInput): RPCResult = {
    Await.result(
      sendRPC[RPCResult](
        CMS_CREATE,
        Json.toJson(cmsInput).toString()
      ), Duration.Inf)
  }

  /**
   * Request path with the same checks as the job, but nothing is persisted. It returns a JSON
   * array of the light controlled analyses, or {"error":400} when the message does not validate as
   * ControlParameters.
   */
  def controlAllAnalysis(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[ControlParameters].fold(
      error => {
        logUtil.error("Error validate Json to get controled analysis:\n" + error)
        Json.obj("error" -> 400).toString()
      },
      params => {
        // Get Analysis to control
        val analysis = qualitySpecificDao.getControlAnalysisLight(params.filters)

        // Get outliers
        val analysisOutlier = if(params.outlier.getOrElse(false)) getOutlier(params.user, analysis) else Nil
        val analysisConformity = if(params.conformitySandre.getOrElse(false)) getConformity(params.user, analysis) else Nil
        val analysisMultiParam = if(params.multiParam.contains(true)) getOutlierMultiParam(params.user, analysis) else Nil
        val analysisImprobability = if(params.improbabilityThreshold.isDefined) getControledThreshold(analysis, params.improbabilityThreshold.get, "ERR.IMPROBABILITY") else Nil
        val analysisImpossibility = if(params.impossibilityThreshold.isDefined) getControledThreshold(analysis, params.impossibilityThreshold.get, "ERR.IMPOSSIBILITY") else Nil

        // Merge IA outliers to analysis
        val controledAnalysis = analysis.map{ analyse =>
          val foundConformity = analysisConformity.find(conform => conform.stationId == analyse.qualitometer && conform.numAnalyse == analyse.id && conform.numSample == analyse.sample)
            .map(_.errors).getOrElse(Nil)
          val foundOutlier = analysisOutlier.find(out => out.qualitometer == analyse.qualitometer && out.parameter == analyse.parameter.getOrElse("") && out.date.toDate.getTime == analyse.sampleDate.getOrElse(DateTime.now()).toDate.getTime)
            .map(_.errors).getOrElse(Nil)
          val foundMultiParam = analysisMultiParam.find(conform => conform.stationId == analyse.qualitometer && conform.numAnalyse == analyse.id && conform.numSample == analyse.sample)
            .map(_.errors).getOrElse(Nil)
          val foundImprobability = analysisImprobability.find(impro => impro.id == analyse.id && impro.qualitometer == analyse.qualitometer)
            .map(_.errors).getOrElse(Nil)
          val foundImpossibility = analysisImpossibility.find(impro => impro.id == analyse.id && impro.qualitometer == analyse.qualitometer)
            .map(_.errors).getOrElse(Nil)
          val errors = foundConformity ++ foundOutlier ++ foundMultiParam ++ foundImprobability ++ foundImpossibility
          ControledAnalysis.toControledAnalysis(analyse, errors)}

        // Joins the stringified items with commas inside brackets, so no analyses yields "[]".
        s"[${controledAnalysis.map(a => stringify(a.toLight)).mkString(",")}]"
      }
    )
  }

  /**
   * The remote call is skipped for an empty input.
   */
  private def getConformity(user: String, analysis: Seq[ControlAnalysisLight]): Seq[ConformityResult] = {
    if (analysis.nonEmpty) {
      iaEauDao.getConformityResult(user, analysis)
    } else Nil
  }

  /**
   * Drops analyses without a parameter or result, and those whose remark is in the list; a missing
   * remark counts as "1" and is kept. For each station it sends the sorted distinct parameter
   * codes plus that station's history up to its earliest sample date, restricted to non-null
   * remarks, and makes the remote call only when that history is non-empty.
   */
  private def getOutlier(user: String, stationsAnalysis: Seq[ControlAnalysisLight]): Seq[OutlierResult] = {
    val filterRemarks = List("0", "2", "3", "5", "7", "10")
    val filteredStationAnalysis = stationsAnalysis.filter(a => a.parameter.isDefined && a.result.isDefined && !filterRemarks.contains(a.remark.getOrElse("1")))
    filteredStationAnalysis.groupBy(x => x.qualitometer).values.toSeq.flatMap { analysis =>
      val parameterCodes: Seq[String] = analysis.map(a => a.parameter.get).distinct.sorted
      // The earliest sample date is the upper bound of the history, and a missing date counts as
      // now.
      val date: DateTime = analysis.minBy(_.sampleDate.getOrElse(DateTime.now()).toDate).sampleDate.getOrElse(DateTime.now())
      val qualito = analysis.head.qualitometer
      val prevAnalysis: Seq[ControlAnalysisLight] = qualitySpecificDao.getControlAnalysisLight(
        QualityFilter(qualitometerIds = Some(Seq(qualito.toInt)), sampleDateMax = Some(date), remarkNotNull = Some(true)))

      if (prevAnalysis.nonEmpty) {
        iaEauDao.getOutlierResult(user, analysis, prevAnalysis, parameterCodes, qualito)
      } else Nil
    }
  }

  /**
   * The remote call is skipped for an empty input.
   */
  private def getOutlierMultiParam(user: String, analysis: Seq[ControlAnalysisLight]): Seq[ConformityResult] = {
    if (analysis.nonEmpty) {
      iaEauDao.getOutlierMultiParamResult(user, analysis)
    } else Nil
  }

  /**
   * Thresholds are loaded once for the given set with Some("0"). Every analysis kept by the remark
   * filter yields a ThresholdResult, whose error list is empty when the analysis passes.
   */
  private def getControledThreshold(analysis: Seq[ControlAnalysisLight], threshold: Int, codeError: String): Seq[ThresholdResult] = {
    val filterRemarks = List("0", "2", "7", "10")
    val thresholds = thresholdDao.findParameterThresholds(threshold, Some("0"))
    // Analyses without a remark are kept, like the default "1" used below.
    val filteredStationAnalysis = analysis.filter(a => a.remark.isEmpty || !filterRemarks.contains(a.remark.get))
    filteredStationAnalysis.map(a => {
      val remark = a.remark.getOrElse("1")
      // Remark "3" is flagged directly, with no threshold lookup.
      if(remark == "3") ThresholdResult(a.id, List(codeError), a.qualitometer)
      else {
        QualityUtil.getThreshold(thresholds, a) match {
          case Some(th) =>
            // A positive index means the result exceeds the matched threshold. An analysis with no
            // matching threshold is never flagged.
            val indice = QualityUtil.getThresholdIndice(a, th)
            if (indice > 0)
              ThresholdResult(a.id, List(codeError), a.qualitometer)
            else
              ThresholdResult(a.id, Nil, a.qualitometer)
          case _ =>
            ThresholdResult(a.id, Nil, a.qualitometer)
        }
      }
    })
  }
}
