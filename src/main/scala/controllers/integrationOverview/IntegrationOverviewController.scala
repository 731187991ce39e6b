/*
 * Serves integration-overview requests and runs a quality job that checks analyses for outliers
 * and non-conformity. Each request handler validates its JSON message, queries the integration
 * overview DAO and returns a JSON string. getAllAnalysisConformity loads analyses, asks the IA Eau
 * DAO for outlier, conformity and multi-parameter results when the matching flags are true, and
 * merges them into one error list per analysis. outlierQualityJob reads the previous execution in
 * the job chain, gathers its stations' analyses and runs the outlier and conformity checks. If any
 * errors remain, getNewCms builds a CMS content from them with analysisToString and getErrorLabel,
 * and logs each error to the job log.
 */
package controllers.integrationOverview

import controllers.integrationOverview.`new`.IntegrationOverviewCriterias
import dao.itf.IntegrationOverviewDao
import dao.rpc.IAEauDao
import domain.input.ConformityFilter
import fr.aquasys.daeau.cms.domain.input.CmsInput
import fr.aquasys.daeau.cms.itf.CmsDao
import fr.aquasys.daeau.job.itf.JobDao
import fr.aquasys.daeau.job.model.JobState.{ERROR, INFO, LINK, SUCCESS, WARNING}
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.daeau.quality.model.Qualitometer
import fr.aquasys.daeau.quality.threshold.ThresholdDao
import fr.aquasys.daeau.referentials.parameter.domain.ParameterLight
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.referentials.unit.model.UnitLight
import fr.aquasys.daeau.referentials.unit.itf.UnitDao
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.{ErrorUtil, JobLogUtil, LogUtil}
import fr.aquasys.utils.{AlgoUtil, DateUtil, StringUtil}
import jakarta.inject.Inject
import model.{AnalysisControl, ConformityResult, JobOutlier, OutlierResult}
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

/**
 * Every collaborator comes in through one implicit parameter list, so each is also in implicit
 * scope for calls that ask for one.
 */
class IntegrationOverviewController @Inject()(implicit logUtil: LogUtil,
                                              cmsDao: CmsDao,
                                              qualityDao: QualityDao,
                                              integrationOverviewDao: IntegrationOverviewDao,
                                              iaEauDao: IAEauDao,
                                              parameterDao: ParameterDao,
                                              qualitometerDao: QualitometerDao,
                                              thresholdDao: ThresholdDao,
                                              jobDao: JobDao,
                                              unitDao: UnitDao,
                                              ws: WSClient) {

  /**
   * On a validation failure this returns ErrorUtil's JSON error with code 400. Otherwise it builds
   * the JSON object by hand from two comma-joined pieces, so two overview rows and no stats give
   * {"overview": [a,b], "stats": [] }.
   */
  def getIntegrationOverviewResults(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[IntegrationOverviewCriterias].fold(
      error=> ErrorUtil.jsonError("Bad criterias : " + error.toString(), 400),
      value => {
        // Each row is reduced to its light form and stringified, so the joined text is a valid
        // JSON array body once it is wrapped in brackets.
        val overview: String = integrationOverviewDao
          .getOperationsOverview(value)
          .map(q => StringUtil.stringify(q.toLight)).mkString(",");
        val stats: String = integrationOverviewDao
          .getOperationsOverviewStats(value)
          .map(q => StringUtil.stringify(q.toLight)).mkString(",")
        "{ \"overview\": [" + overview + "], \"stats\": [" + stats + "] }"
      }
    )

  def getAllAnalysisControl(message: JsValue, headers: Map[String, Any], module: String, user: String): String ={
    // The message is ignored: every analysis control is returned.
    Json.toJson(integrationOverviewDao.getAllAnalysisControl()).toString()
  }
  def updateAnalysisConformity(message: JsValue, headers: Map[String, Any], module: String, user: String): String ={
    // An invalid body is logged and answered with {"error":400} instead of an exception. A valid
    // one returns the DAO update result under "success".
    message.validate(AnalyseConformityInput.inputRead).fold(
      error => {
        logUtil.error("Error validate Json to update analysis conformity:\n" + error);
        Json.obj("error" -> 400).toString()
      },
      analysis => {
        Json.obj("success" -> integrationOverviewDao.updateAnalysis(analysis)).toString()
      }
    )
  }
  def getAllAnalysisConformity(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Validation yields a pair whose second element is the filter. The three checks each depend on
    // their own filter flag, and the results are then joined back onto the analyses.
    message.validate(ConformityFilter.operationsRead).fold(
      error => {
        logUtil.error("Error validate Json to get conformity filter:\n" + error);
        Json.obj("error" -> 400).toString()
      },
      read => {
        // The user read from the message is not used: the conformity calls run as the caller.
        val (_, conformityFilter) = read
        val stationsAnalysis: Seq[AnalyseConformity] = integrationOverviewDao.getAnalysis(conformityFilter)
        // oldGetOutlier groups by station, so an empty analysis list makes no remote call.
        val outlier: Seq[OutlierResult] = oldGetOutlier(user, stationsAnalysis, conformityFilter.outliers)
        val conformity: Seq[ConformityResult] = oldGetConformity(user, stationsAnalysis, conformityFilter.conformitySandre)
        val multiParam: Seq[ConformityResult] = oldGetMultiParam(user, stationsAnalysis, conformityFilter.multiParam)
        //If there is both conformity an outliers for an analysis make a merge in the output
        val analyseReturnFormat = stationsAnalysis.map { analyse =>
          // Conformity results are matched on station, analysis number and sample number. find
          // keeps only the first match.
          val foundConformity = conformity.find(conform => {
            conform.stationId == analyse.stationId && conform.numAnalyse == analyse.numAnalyse && conform.numSample == analyse.numSample
          }).map(_.errors)
          // Outliers are matched on station, parameter code and exact sample time in milliseconds.
          // An analysis with no parameter compares as "", and one with no sample date compares as
          // the current time.
          val foundOutlier = outlier.find(out => {
            out.qualitometer == analyse.stationId && out.parameter == analyse.parameter.getOrElse("") &&
              out.date.toDate().getTime == analyse.sampleDate.getOrElse(DateTime.now()).toDate.getTime
          }).map(_.errors)
          val foundMultiParam: Option[Seq[String]] = multiParam.find(conform => {
            conform.stationId == analyse.stationId && conform.numAnalyse == analyse.numAnalyse && conform.numSample == analyse.numSample
          }).map(_.errors)
          // Errors are appended in a fixed order: conformity, then outlier, then multi-parameter.
          // An analysis with no match gets an empty list.
          val errors: Seq[String] = foundConformity.getOrElse(Seq.empty[String]) ++ foundOutlier.getOrElse(Seq.empty[String]) ++ foundMultiParam.getOrElse(Seq.empty[String])

          AnalyseConformityOutput.toOutput(analyse, errors)
        }
        Json.toJson(analyseReturnFormat).toString()
      }
    )
  }

  def oldGetConformity(user: String, analysis: Seq[AnalyseConformity], conformitySandre: Option[Boolean]): Seq[ConformityResult] =
    // A missing flag counts as false. The remote call is skipped when the flag is off or there is
    // nothing to check.
    if (conformitySandre.getOrElse(false) && analysis.nonEmpty)
      iaEauDao.oldGetConformityResult(user, analysis)
    else Seq()

  def oldGetMultiParam(user: String, analysis: Seq[AnalyseConformity], multiParam: Option[Boolean]): Seq[ConformityResult] =
    // Same guard as oldGetConformity, applied to the multi-parameter check.
    if (multiParam.getOrElse(false) && analysis.nonEmpty)
      iaEauDao.oldGetMultiParamResult(user, analysis)
    else Seq()

  def oldGetOutlier(user: String, stationsAnalysis: Seq[AnalyseConformity], outliers: Option[Boolean]): Seq[OutlierResult] =
    // Runs one outlier request per station, and only when the flag is true.
    if (outliers.getOrElse(false)) {
      // One outlier check per station
      stationsAnalysis.groupBy(_.stationId).values.toSeq.flatMap { stationAna =>
        // Analyses without a parameter code cannot take part in the outlier check, so they are
        // dropped here.
        val analysis = stationAna.filter(_.parameter.isDefined)
        if (analysis.nonEmpty){
          // Codes are deduplicated and sorted, so parameters "1340", "1301", "1340" become
          // ["1301", "1340"].
          val parameterCodes = analysis.map(analyse => analyse.parameter.get).distinct.sorted
          // The reference date is the station's earliest sample date, with undated analyses
          // counted as now. The previous analyses are then read relative to that date.
          val date = analysis.minBy(_.sampleDate.getOrElse(DateTime.now()).toDate).sampleDate.getOrElse(DateTime.now())
          val prevAnalysis = integrationOverviewDao.getPreviousAnalysis(analysis.head.stationId, date)
          // With no earlier analyses there is no history to compare against, so this station
          // yields nothing.
          if(prevAnalysis.nonEmpty)
            iaEauDao.oldGetOutlierResult(user, analysis, prevAnalysis, parameterCodes, analysis.head.stationId)
          else Seq.empty
        }
        else Seq.empty
      }
    }
    else Seq()

  /**
    * select previous job in chain to get the result of this job and alert if error detected
    * create a cms if alert
    */
  def outlierQualityJob(jobInput: JobInput): Unit = {
    // Every log entry of this job is written against its own execution id, while the data examined
    // belongs to the previous execution.
    val jobExecution: Long = jobInput.jobExecutionId

    // JSON that fails to parse throws, which reaches the catch block below and fails the job.
    val user = jobInput.user.getOrElse("unknown user")
    try{
      jobInput.parameters.getOrElse(Seq.empty)
        .foreach(param => {
          // Each parameter string is handled on its own. An unreadable one is logged as ERROR and
          // the loop moves on to the next.
          Json.parse(param)
            .validate[JobOutlier].fold(
            error => {
              JobLogUtil.log(jobExecution, ERROR, "Can't read parameter: " + error, "")
              logUtil.error("Can't read parameter: " + error)
            },
            parameter => {
              // If there is no previous execution, or its job cannot be found, an exception is
              // thrown and the job fails.
              val jobExecutionIdToSearch = jobDao.getPreviousJobExecutionId(jobInput.jobId)
                .getOrElse(throw new Exception("No previous job found on chain"))
              val previousJob = jobDao.findByExecution(jobExecutionIdToSearch)
                .getOrElse(throw new Exception("Can't find associated job for execution " + jobExecutionIdToSearch))
                .name.getOrElse("")
              JobLogUtil.log(jobExecution, INFO,
                "Start error search for execution " + jobExecutionIdToSearch + " of job " + previousJob, "")
              val stations: Seq[StationConformity] = integrationOverviewDao.getStationsByJobExecutionId(jobExecutionIdToSearch)
              JobLogUtil.log(jobExecution, INFO,  stations.length + " stations found with this jobExecutionId", "")
              // Counts operations as distinct sample numbers per station. A station whose analyses
              // are in samples 10, 10 and 11 adds 2 operations and 3 analyses.
              val (stationsAnalysis, nbOperations, nbAnalysis) =
                stations.foldLeft((Seq.empty[AnalyseConformity], 0, 0))((elem: (Seq[AnalyseConformity], Int, Int), station: StationConformity) => {
                  val (analysis, nbOperations, nbAnalysis) = elem
                  val analysis2 = integrationOverviewDao.getAnalysis(ConformityFilter(
                    jobExecutionId = Some(jobExecutionIdToSearch), stationId = Some(station.id.toInt)
                  ))
                  // A station without analyses is only logged as a warning. It still adds zero to
                  // both counts.
                  if(analysis2.isEmpty) JobLogUtil.log(jobExecution, WARNING, "No analysis found for station", station.code)
                  val operations = analysis2.map(_.numSample.toInt).distinct.length
                  (analysis ++ analysis2, nbOperations + operations, nbAnalysis + analysis2.length)
                })
              // Only results that carry errors are kept. The multi-parameter check does not run in
              // this job.
              val outlier = oldGetOutlier(user, stationsAnalysis, parameter.outliers).filter(_.errors.nonEmpty)
              val conformity = oldGetConformity(user, stationsAnalysis, parameter.conformitySandre).filter(_.errors.nonEmpty)
              val nbOutlier = outlier.length
              val nbConformity = conformity.length
              // APPLICATION_URL must be set, or the job fails. The link points the overview at the
              // examined execution.
              val integrationOverviewUrl = sys.env.getOrElse("APPLICATION_URL",
                throw new Exception("APPLICATION_URL is not in env")) +
                "/#/quality/integrationOverview?jobExecutionId=" + jobExecutionIdToSearch
              if(nbOutlier == 0 && nbConformity == 0)
                JobLogUtil.log(jobExecution, SUCCESS, "No error was detected", "")
              else {
                JobLogUtil.log(jobExecution, WARNING, (nbOutlier + nbConformity) + " errors detected", "")
                // A missing CMS category or status is passed on as -1.
                val cms: CmsInput = getNewCms(nbOperations, nbAnalysis, outlier, conformity, stationsAnalysis, user, jobExecutionIdToSearch,
                  previousJob, parameter.cmsCategory.getOrElse(-1), parameter.cmsStatus.getOrElse(-1), jobExecution,
                  integrationOverviewUrl)
                // Only the id of the created content is used, to build its link.
                val (_, cmsId) = cmsDao.createWithDocument(cms, Seq.empty)
                val cmsUrl = sys.env.getOrElse("APPLICATION_URL",
                  throw new Exception("APPLICATION_URL is not in env")) +
                  "/#/contents/" + parameter.cmsCategory.getOrElse(-1) + "/" + cmsId
                JobLogUtil.log(jobExecution, LINK, "CMS created : " + cmsUrl, "")
              }

              // The overview link is logged whether or not errors were found.
              JobLogUtil.log(jobExecution, LINK,
                "Link to integration overview : " + integrationOverviewUrl, "")
            })
        })
    }
    catch {
      // The error is logged to both the job and the application log, then rethrown so the caller
      // sees the failure.
      case e: Exception =>
        JobLogUtil.log(jobExecution, ERROR, e.getMessage, "Job Failed")
        logUtil.printError(e)
        throw e
    }
  }

  def getNewCms(nbSamples: Int, nbAnalysis: Int, allOutliers: Seq[OutlierResult], allConformityErrors: Seq[ConformityResult],
                allAnalysis: Seq[AnalyseConformity], user: String, jobExecutionId: Long, jobTitle: String,
                cmsCategory: Int, cmsStatus: Int, thisJobExecutionId: Long, url: String): CmsInput = {
    // The same timestamp fills both date slots of the content.
    val date: DateTime = DateTime.now()
    val title = "Données non conformes ou aberrantes sur l'exécution " +
      jobExecutionId + " du traitement " + jobTitle + "\n"
    // These three maps resolve error codes, parameter codes and unit codes to labels while the
    // text is built.
    val errorLabelMap = AlgoUtil.makeMapCode(integrationOverviewDao.getAllAnalysisControl(), (a: AnalysisControl) => a.code)
    val parameters = AlgoUtil.makeMapCode(parameterDao.getAllLight, (p: ParameterLight) => p.code)
    val units = AlgoUtil.makeMapCode(unitDao.getAllLight, (p: UnitLight) => p.code)
    // Errors are grouped by station id as Int. allIds is the union of both groups, so a station
    // with either kind of error appears once.
    val groupOutliers: Map[Int, Seq[OutlierResult]] = allOutliers.groupBy(_.qualitometer.toInt)
    val groupConformity: Map[Int, Seq[ConformityResult]] = allConformityErrors.groupBy(_.stationId.toInt)
    val allIds: Set[Int] = groupOutliers.keySet ++ groupConformity.keySet
    // Qualitometers are fetched by their Double ids for just those stations. A station with no
    // qualitometer returned gets no section.
    val qualitos: Map[Int, Seq[Qualitometer]] = qualitometerDao.getAll(allIds.map(_.toDouble).toSeq).groupBy(_.id.toInt)
    // The sections follow the iteration order of the id set, not any sort. Each one lists the
    // station, its error count label, its conformity errors and then its outliers.
    val errorsString = allIds.flatMap(id => // Eliminating deleted qualitometer
      qualitos.get(id).map(list => (id, list.head))
    ).map {case (qualitoId, qualito) =>
      val outliers = groupOutliers.getOrElse(qualitoId, Seq.empty[OutlierResult])
      val conformity = groupConformity.getOrElse(qualitoId, Seq.empty)
      outliers.flatMap(_.errors).foreach(err =>
        JobLogUtil.log(thisJobExecutionId, ERROR, "Donnée aberrante : " + err, qualito.code)
      )
      conformity.flatMap(_.errors).foreach(err =>
        JobLogUtil.log(thisJobExecutionId, ERROR, "Erreur de conformité : " + err,  qualito.code)
      )

      val errorLabel = getErrorLabel(outliers.length, conformity.length) + "\n"
      qualito.code + " - " + qualito.name.getOrElse("") + "\n" + errorLabel +
        conformity.map(conformityResult => {
          val anaLabel = getConformityAnalysis(allAnalysis, conformityResult)
            .map(ana => "Sur l'analyse du " + analysisToString(ana, parameters, units))
            .getOrElse("{Analyse introuvable}")
          JobLogUtil.log(thisJobExecutionId, ERROR, anaLabel,  qualito.code)
          anaLabel + "\n" +
            conformityResult.errors.map(e => {
              // Each conformity code is labelled from the analysis controls. A code with no label
              // reads "Erreur inconnue".
              val err = "Erreur de conformité " + e + " : " + errorLabelMap.get(e).flatMap(_.label)
                .getOrElse("Erreur inconnue")
              JobLogUtil.log(thisJobExecutionId, ERROR, err,  qualito.code)
              err
            }).mkString("\n")
        }).mkString("\n") + "\n" +
        outliers.map(outlier => {
          val anaLabel = getOutlierAnalysis(allAnalysis, outlier)
            .map(ana => "Sur l'analyse du " + analysisToString(ana, parameters, units))
            .getOrElse("{Analyse introuvable}")
          JobLogUtil.log(thisJobExecutionId, ERROR, anaLabel,  qualito.code)
          anaLabel + "\n" +
            outlier.errors.map(e => {
              val err = "Donnée aberrante : " + e
              JobLogUtil.log(thisJobExecutionId, ERROR, err,  qualito.code)
              err
            }).mkString("\n")
        }).mkString("\n") + "\n"
    }.mkString("\n\n")
    // The summary uses the overall totals, and resume2 adds the operation and analysis counts from
    // the job.
    val resume = getErrorLabel(allOutliers.length, allConformityErrors.length) + "\n"
    val resume2 = "sur un total de " + nbSamples + " opérations et " + nbAnalysis + " analyses" + "\n\n"
    // The fields are positional. The body is the title, the two summary lines and the per-station
    // sections, and the user fills several author slots.
    CmsInput(
      title,
      None,
      cmsCategory,
      Some(title + resume + resume2 + errorsString),
      Some(user),
      None,
      None,
      Some(url),
      None,
      Some(cmsStatus),
      Some(date),
      None,
      None,
      Some(date),
      None,
      Some(user),
      None,
      None,
      None,
      None,
      Some(user),
      Seq.empty,
      None,
      None
    )
  }

  /**
   * All three keys are compared as Int, so numbers of different numeric types still match.
   */
  def getConformityAnalysis(allAnalysis: Seq[AnalyseConformity], conformityResult: ConformityResult): Option[AnalyseConformity] ={
    allAnalysis.find(a =>
      a.stationId.toInt == conformityResult.stationId.toInt &&
        a.numSample.toInt == conformityResult.numSample.toInt &&
        a.numAnalyse.toInt == conformityResult.numAnalyse.toInt
    )
  }

  /**
   * Outliers are matched by station, by the formatted date (analysis date, else sample date) and
   * by parameter code, with "NA" standing in for a missing code.
   */
  def getOutlierAnalysis(allAnalysis: Seq[AnalyseConformity], outlier: OutlierResult): Option[AnalyseConformity] ={
    allAnalysis.find(a =>
      a.stationId.toInt == outlier.qualitometer.toInt &&
        DateUtil.getDate(a.analyseDate.orElse(a.sampleDate).get) == DateUtil.getDate(outlier.date) &&
        a.parameter.getOrElse("NA") == outlier.parameter
    )
  }

  /**
   * Produces "date - [code] label result unit". The label prefers the short label over the name,
   * and the unit prefers the symbol over the name, with placeholders when a value is missing.
   */
  def analysisToString(ana: AnalyseConformity, parameters: Map[String, ParameterLight], units: Map[String, UnitLight]): String = {
    ana.analyseDate.orElse(ana.sampleDate)
      .map(DateUtil.getDate).getOrElse("{No date}") +
      " - [" + ana.parameter.getOrElse("No parameter") + "] " +
      ana.parameter.flatMap(parameters.get).map(p => p.shortLabel.getOrElse(p.name)).getOrElse("") +
      " " + ana.result.getOrElse("{No result}") +
      " " + ana.unit.flatMap(units.get).flatMap(u => u.symbol.orElse(u.name)).getOrElse("{No unit}")
  }

  /**
   * Cases are tried in order, so (1, 0) matches before (nb, 0), and (0, 0) falls into (0, nb),
   * which gives "0 données non conformes ont été détectées".
   */
  def getErrorLabel(nbOutlier: Int, nbConformity: Int): String = {
    (nbOutlier, nbConformity) match {
      case (0, 1) =>
        "1 donnée non conforme a été détectée"
      case (0, nb) =>
        nb + " données non conformes ont été détectées"
      case (1, 0) =>
        "1 donnée aberrante a été détectée"
      case (nb, 0) =>
        nb + " données aberrantes ont été détectées"
      case (1, 1) =>
        "1 donnée aberrante et 1 donnée non conforme ont été détectées"
      // For example, (2, 1) gives "2 données aberrantes et 1 donnée non conforme ont été
      // détectées".
      case (nb, 1) =>
        nb + " données aberrantes et 1 donnée non conforme ont été détectées"
      case (1, nb) =>
        "1 donnée aberrante et " + nb + " données non conformes ont été détectées"
      case (nbO, nbC) =>
        nbO + " données aberrantes et " + nbC + " données non conformes ont été détectées"
    }
  }

}
