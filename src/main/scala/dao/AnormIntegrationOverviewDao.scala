/*
 * Reads water-quality monitoring data (stations, operations, samples, analyses, thresholds and
 * controls) through Anorm over a Play database, and rewrites the status and qualification of
 * analyses and their operations. The read methods turn filter objects into SQL in two ways: some
 * splice raw fragments from the getOperationFilters/getAnalysisFilters helpers brought in by the
 * QualityFilterUtil import, and others bind values through Anorm interpolation or named
 * parameters. updateAnalysis runs in one transaction. It first rewrites the analyses, then derives
 * each affected operation's status and qualification from those rewritten rows, so the order of
 * its two phases matters. Each method opens its own connection or transaction and shares no state
 * with the others.
 */
package dao

import anorm.SqlParser.scalar
import anorm._
import controllers.integrationOverview.{AnalyseConformity, AnalyseConformityInput, StationConformity}
import controllers.integrationOverview.`new`.{IntegrationOverviewCriterias, IntegrationOverviewResult, IntegrationOverviewStats}
import dao.itf.IntegrationOverviewDao
import domain.ThresholdFormatConformity
import domain.input.ConformityFilter
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.utils.QualityFilterUtil._
import fr.aquasys.utils.{DateUtil, StringUtil}
import jakarta.inject.Inject
import model.AnalyseResult
import org.joda.time.DateTime
import play.api.db.Database
import utils.FunctionUtil.toDouble

/**
 * Stateless apart from the injected Database, so concurrent calls each borrow their own
 * connection.
 */
class AnormIntegrationOverviewDao @Inject()(database: Database) extends IntegrationOverviewDao {
  /**
   * Returns one row per (station, year of operation start), carrying the lowest operation status
   * of that year and how many operations it holds.
   */
  override def getOperationsOverview(criterias: IntegrationOverviewCriterias): Seq[IntegrationOverviewResult] = {
    database.withConnection { implicit c =>
      val qualityFilter = new QualityFilter(
        stations = criterias.stations,
        parameters = criterias.parameters,
        threshold = criterias.threshold,
        producers = criterias.producers,
        network = criterias.network,
        status = criterias.status,
        qualification = criterias.qualification,
        startDate = criterias.startDate,
        endDate = criterias.endDate,
        campaign = criterias.campaign,
        user = criterias.user,
        jobId = criterias.jobId,
        jobExecutionId = criterias.jobExecutionId
      )

      // otherTables is placed before qpo in the FROM clause and joins after it, while wheres
      // follows "1=1". Each where fragment must therefore begin with its own connector for the SQL
      // to stay valid.
      val (wheres, joins, otherTables) = getOperationFilters(qualityFilter)
      val req =
      s"""
            select qpo.codequalitometre,
                   extract(YEAR from qpo.datedebut)::integer annee,
                   min(qpo.statut)::integer                  statut,
                   count(*)                                  operations
            from $otherTables qualitometres_points_operations qpo $joins
            where 1=1 $wheres
            group by (qpo.codequalitometre, annee)
        """

      // The #$ splice inserts the whole query as literal text, so nothing is bound as a parameter
      // and any filter values must already be inside the helper fragments.
      SQL"#$req".as(IntegrationOverviewResult.parser.*)
    }
  }

  /**
   * Per station, returns the first and last operation start date, the count of distinct operations
   * and the count of analyses.
   */
  override def getOperationsOverviewStats(criterias: IntegrationOverviewCriterias): Seq[IntegrationOverviewStats] = {
    database.withTransaction { implicit c =>
      // Unlike the overview, user and job identifiers are not passed, so they can never narrow
      // these statistics.
      val qualityFilter = new QualityFilter(
        stations = criterias.stations,
        parameters = criterias.parameters,
        threshold = criterias.threshold,
        producers = criterias.producers,
        network = criterias.network,
        status = criterias.status,
        qualification = criterias.qualification,
        startDate = criterias.startDate,
        endDate = criterias.endDate,
        campaign = criterias.campaign
      )

      // Only the where fragment is kept and the helper's joins and extra tables are dropped, so
      // that fragment is applied against just the qpo, p and cha aliases of this query.
      val (wheres, _, _) = getAnalysisFilters(qualityFilter)
      // The "p.numprelevement is not null" test turns the sample left join into an inner one,
      // which drops operations that have no sample. Joins multiply rows, hence count(distinct) for
      // operations: one operation with 2 samples of 3 analyses each gives 6 rows, operations = 1
      // and analyses = 6. count(cha.numanalyse) skips the nulls from samples that have no
      // analysis.
      SQL"""
            select qpo.codequalitometre,
                   min(qpo.datedebut)                debut,
                   max(qpo.datedebut)                fin,
                   count(distinct qpo.codeoperation) operations,
                   count(cha.numanalyse)             analyses
            from qualitometres_points_operations qpo
                     left join prelevements p on qpo.codequalitometre = p.codequalitometre and qpo.codeoperation = p.codeoperation
                     left join chroniques_analyses cha on cha.codequalitometre = qpo.codequalitometre and cha.codeoperation = qpo.codeoperation
            where p.numprelevement is not null #$wheres
            group by qpo.codequalitometre
        """.as(IntegrationOverviewStats.parser.*)
    }
  }

  override def getStations(stations: Seq[Int]): Seq[StationConformity] = {
    database.withConnection { implicit c =>
      // Returns Nil for an empty list without querying, because Anorm expands the Seq into one
      // placeholder per element and an empty IN () is not valid SQL.
      if(stations.isEmpty) Nil
      else SQL"select codequalitometre, codebss, nom from qualitometres where codequalitometre in ($stations)"
        .as(StationConformity.parser.*)
    }
  }

  override def getStationsByCode(stations: Seq[String]): Seq[StationConformity] = {
    database.withConnection { implicit c =>
      // Same empty guard as getStations, here matching on codebss instead of the numeric code.
      if(stations.isEmpty) Nil
      else {
        SQL"""select codequalitometre, codebss, nom from qualitometres where codebss in ($stations)""".as(StationConformity.parser.*)
      }
    }
  }

  override def getStationsByJobExecutionId(jobExecutionId: Long): Seq[StationConformity] = {
    database.withConnection { implicit c =>
      // Stations that have at least one operation written by the given job execution.
      SQL"""select codequalitometre, codebss, nom FROM qualitometres where codequalitometre in (select distinct codequalitometre
        from qualitometres_points_operations
            where jobexecutionid = $jobExecutionId
        )""".as(StationConformity.parser.*)
    }
  }

  override def getAnalysis(filter: ConformityFilter): Seq[AnalyseConformity] = {
    database.withConnection { implicit c =>
      // Job id, dates, execution id and station id are written into the SQL as text, while
      // campaign and producers go through named placeholders.
      val testJob = filter.jobId.map(j => s" and e.job_id = $j").getOrElse("")
      // The {campaign} placeholder is added only when a campaign is given, which matches the
      // conditional campaign entry in params below. Otherwise .on would leave it unbound.
      val testCampaign = filter.campaign.map(_ => " and qpo.codecampagne = {campaign}").getOrElse("")
      // The start bound is moved to the start of its day and the end bound to setMaxDay, so both
      // calendar days are fully included.
      val startDate = filter.startDate.map(d => s" and qpo.datedebut >= ${DateUtil.getPostgreDate(d.withTimeAtStartOfDay())}").getOrElse("")
      val endDate = filter.endDate.map(d => s" and qpo.datedebut <= ${DateUtil.getPostgreDate(DateUtil.setMaxDay(d))}").getOrElse("")
      val startJobDate = filter.jobStartDate.map(d => s" and e.execution_timestamp >= ${DateUtil.getPostgreDate(d.withTimeAtStartOfDay())}").getOrElse("")
      val endJobDate = filter.jobEndDate.map(d => s" and e.execution_timestamp <= ${DateUtil.getPostgreDate(DateUtil.setMaxDay(d))}").getOrElse("")
      val testJobExecutionId = filter.jobExecutionId.map(j => s" and e.id = $j").getOrElse("")
      // A present but empty producer list counts as no filter. The same nonEmpty test guards the
      // parameter below so that the placeholder and its value appear together.
      val testProducers = filter.producers.filter(_.nonEmpty).map(_ => " and qpo.codeproducteur in ({producers})").getOrElse("")
      // A station id constrains all three tables at once, not only the analyses.
      val testId = filter.stationId.map(id => s" and cha.codequalitometre = $id and qpo.codequalitometre = $id and p.codequalitometre = $id").getOrElse("")
      val params: Seq[NamedParameter] =
        filter.campaign.map(d => ("campaign" -> d): NamedParameter).toSeq ++
          filter.producers.filter(_.nonEmpty).map(j => ("producers" -> j): NamedParameter).toSeq

      // The jobexecutionid test reads a qpo column, so analyses without an operation, or whose
      // operation has a null execution id, are always excluded even when no job filter is set.
      SQL(s"""
            select
                cha.codequalitometre,
                cha.numanalyse,
                cha.numprelevement,
                cha.codeoperation,
                p.datedebut,
                cha.dateanalyse,
                cha.resultat,
                cha.codeparametre,
                cha.codeunite,
                cha.coderemarque,
                cha.codelieu,
                cha.codequalification,
                qpo.qualification,
                cha.codemethode,
                cha.codefraction,
                p.codesupportprincipal,
                cha.limitequantification,
                cha.limitedetection,
                cha.statutmesure,
                qpo.statut,
                cha.codelabo,
                cha.codelieu,
                param.nature,
                param.type
            from chroniques_analyses cha
                left join qualitometres_points_operations qpo on cha.codequalitometre = qpo.codequalitometre and cha.codeoperation = qpo.codeoperation
                left join prelevements p on cha.codequalitometre = p.codequalitometre and cha.numprelevement = p.numprelevement
                left join analyses_parametres param on cha.codeparametre = param.code
            where qpo.jobexecutionid in (
                select distinct e.id from jobs_execution e where 1=1 $testJob $startJobDate $endJobDate $testJobExecutionId
                ) $testId $testCampaign $startDate $endDate $testProducers
            """).on(params: _*).as(AnalyseConformity.parser.*)
    }
  }

  /**
   * Returns a station's analysis results taken strictly before the given instant.
   */
  override def getPreviousAnalysis(id : Double, date : DateTime) : Seq[AnalyseResult] = {
    database.withConnection { implicit c =>
      // The sample timestamp joins the first 11 characters of datedebut's text with the text of
      // heuredebut from character 12 on. The outer select exists so the computed "date" alias can
      // be used in WHERE.
      SQL"""
        select *
        from (
                 select
                    to_timestamp(substr(p.datedebut::text, 0, 12) || substr(p.heuredebut::text, 12), 'YYYY-mm-DD HH24:mi:ss') as date,
                    cha.resultat,
                    cha.codeparametre
                    from chroniques_analyses cha
                left join prelevements p on cha.codequalitometre = p.codequalitometre and cha.numprelevement = p.numprelevement
                where cha.codequalitometre = $id and p.codequalitometre = $id
             ) as a
        where date < ${date.toDate}
  """.as(AnalyseResult.parser.*)
    }
  }

  override def getThreshold(id: Int): Seq[ThresholdFormatConformity] = {
    database.withConnection { implicit c =>
      // Returns every threshold row of the given threshold type.
      SQL"""select * from analyses_seuils where typeseuil=$id""".as(ThresholdFormatConformity.parser.*)
    }
  }

  /**
   * Returns the number of analysis rows updated plus the number of operation rows actually
   * changed. Everything rolls back together on any failure.
   */
  override def updateAnalysis(analysis: Seq[AnalyseConformityInput]): Int = {
    database.withTransaction { implicit c =>
      // Analyses are grouped by station, then by a "status,qualification" key that defaults to "1"
      // and "4". For example, 5 analyses at one station, three with status 2 and qualification 1
      // and two with neither, give keys "2,1" and "1,4", so two UPDATE statements are sent.
      val resultUpdateAnalysis = analysis.groupBy(_.stationId).values.map( stationAnalysis =>
        stationAnalysis.groupBy(as => s"${as.status.getOrElse("1")},${as.qualification.getOrElse("4")}").values.map(sameStatus => {
          // head cannot fail because groupBy never produces an empty group, and every member
          // shares the same defaulted pair.
          val status = sameStatus.head.status.getOrElse("1")
          val qualif = sameStatus.head.qualification.getOrElse("4")
          val qualito = sameStatus.head.stationId

          // Analysis numbers are converted with toInt before the raw #$ splice, so the IN list is
          // a comma-separated list of integers.
          val numAnalyses = sameStatus.map(_.numAnalyse.toInt).mkString(",")

          SQL"""
                     update chroniques_analyses
                     set
                        statutmesure=$status,
                        codequalification=$qualif
                     where codequalitometre=$qualito
                     and numanalyse in (#$numAnalyses)
                   """.executeUpdate()
        }).sum
      ).sum

      // Recompute each touched operation's status and qualification from the most frequent values of its analyses
      val analyseGroup = analysis.groupBy(_.stationId)
      val resultUpdateOperation = analyseGroup.keys.toSeq.map( qualitoId => {
        // Sample numbers are de-duplicated and then used to find the operations the rewritten
        // analyses belong to.
        val numSamples = analyseGroup(qualitoId).map( a =>
          a.numSample
        ).distinct

        // Operation codes are read as Double and fed back as bind values in the queries below.
        val operationToUpdate = SQL"""
            select qpo.codeoperation
            from qualitometres_points_operations as qpo,
              prelevements as p
            where p.codeoperation = qpo.codeoperation
              and qpo.codequalitometre = $qualitoId
              and p.codequalitometre = $qualitoId
              and p.numprelevement in ($numSamples)
        """.as(scalar[Double].*)

        operationToUpdate.map( ope => {
          // Picks the most frequent measure status among the operation's analyses. Ties go to the
          // lowest value because of the ascending order and limit 1: statuses 2,2,3,3 give 2.
          val newStatusCalc = SQL"""
                    select cha.statutmesure from chroniques_analyses cha
                    left join prelevements p on cha.codequalitometre = p.codequalitometre and cha.numprelevement = p.numprelevement
                    where cha.codequalitometre = $qualitoId and p.codeoperation = $ope
                    group by cha.statutmesure
                    having count(cha.statutmesure) = (
                        select max(sn.nb)
                        from (
                                 select cha2.statutmesure, count(cha2.statutmesure) nb
                                 from chroniques_analyses cha2
                                 left join prelevements p2  on cha2.codequalitometre = p2.codequalitometre and cha2.numprelevement = p2.numprelevement
                                 where p2.codequalitometre = $qualitoId
                                   and p2.codeoperation = $ope
                                 group by statutmesure
                             ) as sn
                       )  order by cha.statutmesure limit 1""".as(scalar[String].singleOpt)

          val newStatus = toDouble(newStatusCalc.getOrElse(""))

          // Same mode calculation for qualification, but ties go to the highest value because of
          // the descending order: 1,1,4,4,2 gives 4.
          val newQualificationCalc = SQL"""
                    select cha.codequalification from chroniques_analyses cha
                    left join prelevements p on cha.codequalitometre = p.codequalitometre and cha.numprelevement = p.numprelevement
                    where cha.codequalitometre = $qualitoId and p.codeoperation = $ope
                    group by cha.codequalification
                    having count(cha.codequalification) = (
                        select max(nb)
                        from (
                                 select cha2.codequalification, count(cha2.codequalification) nb
                                 from chroniques_analyses cha2
                                 left join prelevements p2  on cha2.codequalitometre = p2.codequalitometre and cha2.numprelevement = p2.numprelevement
                                 where p2.codequalitometre = $qualitoId
                                   and p2.codeoperation = $ope
                                 group by codequalification
                             ) as sn
                    )  order by cha.codequalification desc limit 1
                       """.as(scalar[String].singleOpt)

          val newQualification = toDouble(newQualificationCalc.getOrElse(""))

          // single makes Anorm fail unless exactly one operation row matches, which aborts the
          // whole transaction.
          val previous = SQL"""
               select statut, qualification
               from qualitometres_points_operations
               where codeoperation=$ope and codequalitometre=$qualitoId
          """.as(model.StatusQualification.parser.single)

          // An unchanged operation is not written and adds 0, so the returned count reflects only
          // real changes.
          if(previous.status == newStatus && previous.qualification == newQualification) 0
          else {
            SQL"""
            update qualitometres_points_operations
            set statut = $newStatus,
                qualification = $newQualification
            where codeoperation = $ope
              and codequalitometre = $qualitoId
          """.executeUpdate()
          }
        }).sum
      }).sum

      // The two counts are simply added together, so callers cannot tell analysis updates from
      // operation updates.
      resultUpdateAnalysis + resultUpdateOperation
    }
  }

  override def getAnalysisConformityByDate(id: Double, code: String, startDate : DateTime, endDate : DateTime): Seq[AnalyseConformity] = {
    database.withConnection { implicit c =>

      // The window runs from 00:00:00.000 on the start day to 23:59:59.999 on the end day, both
      // inclusive.
      val startDateFormat = startDate.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
      val endDateFormat = endDate.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999)

      // The sample date is rebuilt as in getPreviousAnalysis. The operation join requires that the
      // analysis and the sample both point at the same operation.
      SQL"""
            select * from (
                      select
                          cha.codequalitometre,
                          cha.numanalyse,
                          cha.numprelevement,
                          cha.codeoperation,
                          to_timestamp(substr(p.datedebut::text, 0, 12) || substr(p.heuredebut::text, 12), 'YYYY-mm-DD HH24:mi:ss') as date,
                          cha.dateanalyse,
                          cha.resultat,
                          cha.codeparametre,
                          cha.codeunite,
                          cha.coderemarque,
                          cha.codelieu,
                          cha.codequalification,
                          qpo.qualification,
                          cha.codemethode,
                          cha.codefraction,
                          p.codesupportprincipal,
                          cha.limitequantification,
                          cha.limitedetection,
                          cha.statutmesure,
                          qpo.statut,
                          cha.codelabo
                      from chroniques_analyses cha
                               left join prelevements p on cha.codequalitometre = p.codequalitometre and cha.numprelevement = p.numprelevement
                               left join qualitometres_points_operations qpo on qpo.codequalitometre = cha.codequalitometre and qpo.codeoperation = cha.codeoperation and qpo.codeoperation = p.codeoperation and qpo.codequalitometre = p.codequalitometre
                      where cha.codequalitometre = $id
                        and qpo.codequalitometre = $id
                        and p.codequalitometre = $id
                  ) res
            where res.date >= ${startDateFormat.toDate}
            and res.date <= ${endDateFormat.toDate}
               """.as(AnalyseConformity.parser.*)
    }
  }

  override def getAllAnalysisControl(): Seq[model.AnalysisControl] = {
    database.withConnection { implicit c =>
      // Loads every analysis control row with no filtering.
      SQL"select * from analyses_controles".as(model.AnalysisControl.parser.*)
    }
  }
}
