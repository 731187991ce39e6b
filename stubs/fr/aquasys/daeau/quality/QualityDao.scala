// Stand-in for the outside library fr.aquasys.daeau.quality: QualityDao, operations, samples, samplings and analyses of the qualitometers.
package fr.aquasys.daeau.quality

import anorm.SqlParser.{get, scalar}
import anorm._
import anorm.JodaParameterMetaData._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.chronicAnalysis.{Analysis, AnalysisLight, QualityAnalysis, QualityFilter}
import fr.aquasys.daeau.quality.operation.{OperationLight, OperationValidationInput, QualityOperation}
import fr.aquasys.daeau.quality.sample.QualitySample
import fr.aquasys.daeau.quality.sampling.Sampling
import fr.aquasys.daeau.quality.threshold.ThresholdDao
import fr.aquasys.utils.QualityUtil
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

import java.sql.Connection

@ImplementedBy(classOf[AnormQualityDao])
trait QualityDao {
  def getOperations(filter: QualityFilter): Seq[QualityOperation]
  def getOperationsLight(filter: QualityFilter): Seq[OperationLight]
  /** Analyses with the index of the threshold (of type filter.threshold) their result passes */
  def getPrettyAnalysisLight(filter: QualityFilter): Seq[AnalysisLight]
  def getAnalysis(filter: QualityFilter): Seq[QualityAnalysis]
  /** (qualitometer, date) of every dated operation of the qualitometers */
  def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)]
  /** Creates the operation (and its sample); returns (operation id, sample number or 0, rows inserted) */
  def createOperation(operation: QualityOperation, sample: Option[QualitySample]): (Double, Double, Int)
  /** Updates the operation, and its sample (created when it has no number) */
  def updateOperationWithSample(operation: QualityOperation, sample: QualitySample): Int
  def updateOperation(operation: QualityOperation): Int
  /** Deletes the operation with every row that belongs to it or to its samples; returns the operations deleted */
  def deleteOperation(operation: QualityOperation): Int
  /** Sets status and qualification of each operation and of its analyses; returns the operations updated */
  def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int
  def getSamplings(qualitometer: Double, numSample: Int): Seq[Sampling]
  /** Replaces the samplings of the sample */
  def setSampling(qualitometer: Double, numSample: Int, samplings: Seq[Sampling]): Int
  def deleteAnalysis(analysis: Analysis): Int
}

class AnormQualityDao @Inject()(database: Database, thresholdDao: ThresholdDao) extends QualityDao {
  private val analysisParser: RowParser[QualityAnalysis] =
    get[Double]("codequalitometre") ~ get[Long]("numanalyse") ~ get[Double]("numprelevement") ~ get[Double]("codeoperation") ~
      get[Option[DateTime]]("dateprelevement") ~ get[Option[DateTime]]("dateanalyse") ~ get[Option[String]]("codeparametre") ~
      get[Option[String]]("codeunite") ~ get[Option[Double]]("resultat") ~ get[Option[String]]("coderemarque") ~
      get[Option[String]]("codefraction") ~ get[Option[String]]("codemethode") ~ get[Option[String]]("codelieu") ~
      get[Option[Double]]("limitequantification") ~ get[Option[Double]]("limitedetection") ~ get[Option[String]]("accreditation") ~
      get[Option[Double]]("incertitude") map {
      case qualitometer ~ id ~ sample ~ operation ~ sampleDate ~ analysisDate ~ parameter ~ unit ~ result ~ remark ~ fraction ~
        method ~ localization ~ lq ~ ld ~ accreditation ~ doubt =>
        QualityAnalysis(qualitometer, id, sample, operation, sampleDate, analysisDate, parameter, unit, result, remark, fraction,
          method, localization, lq, ld, accreditation, doubt)
    }

  private def operations[T](filter: QualityFilter, parser: RowParser[T], where: String = ""): Seq[T] = database.withConnection { implicit c =>
    val (conditions, params) = QualityFilterSql(filter)
    SQL(s"select qpo.* from qualitometres_points_operations qpo where 1=1 $where$conditions order by qpo.codequalitometre, qpo.datedebut, qpo.codeoperation")
      .on(params: _*).as(parser.*)
  }

  override def getOperations(filter: QualityFilter): Seq[QualityOperation] = operations(filter, QualityOperation.parser)

  override def getOperationsLight(filter: QualityFilter): Seq[OperationLight] =
    operations(filter, OperationLight.parser, " and qpo.datedebut is not null")

  override def getAnalysis(filter: QualityFilter): Seq[QualityAnalysis] = database.withConnection { implicit c =>
    val (conditions, params) = QualityFilterSql(filter, analysis = true)
    SQL(s"""select cha.*, p.datedebut dateprelevement from chroniques_analyses cha
            left join prelevements p on p.codequalitometre = cha.codequalitometre and p.numprelevement = cha.numprelevement
            left join qualitometres_points_operations qpo on qpo.codequalitometre = cha.codequalitometre and qpo.codeoperation = cha.codeoperation
            where 1=1 $conditions order by cha.codequalitometre, p.datedebut, cha.numanalyse""").on(params: _*).as(analysisParser.*)
  }

  override def getPrettyAnalysisLight(filter: QualityFilter): Seq[AnalysisLight] = {
    val thresholds = filter.threshold.map(thresholdDao.findParameterThresholds(_, None)).getOrElse(Nil)
    getAnalysis(filter.copy(threshold = None)).map { a =>
      val light = AnalysisLight(a.qualitometer, a.id, a.sample, a.operation, a.sampleDate, a.analysisDate, a.parameter, a.unit,
        a.result, a.remark, a.fraction)
      light.copy(thresholdIndice = QualityUtil.getThreshold(thresholds, light).map(QualityUtil.getThresholdIndice(light, _)))
    }
  }

  override def getSituation(ids: Seq[Double]): Seq[(Double, DateTime)] =
    if (ids.isEmpty) Nil else database.withConnection { implicit c =>
      SQL"""select codequalitometre, datedebut from qualitometres_points_operations
            where codequalitometre in ($ids) and datedebut is not null"""
        .as((get[Double]("codequalitometre") ~ get[DateTime]("datedebut")).map { case id ~ date => (id, date) }.*)
    }

  private def insertSample(qualitometer: Double, operation: Double, date: DateTime, s: QualitySample)(implicit c: Connection): Double = {
    val num = s.id.getOrElse(SQL"select coalesce(max(numprelevement), 0) + 1 from prelevements where codequalitometre = $qualitometer".as(scalar[Double].single))
    val sampleDate: DateTime = s.date.getOrElse(date)
    SQL"""insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut, heuredebut, commentaire, codeproducteurprincipal,
            referenceproducteurprincipal, codesupportprincipal, representativite, operateur, profdebut, proffin, numlaboprincipal,
            codelaboprincipal, referencelaboprincipal, codefractionprincipal)
          values ($qualitometer, $num, $operation, $sampleDate, ${s.hour}, ${s.comment}, ${s.producer}, ${s.producerRef},
            ${s.support}, ${s.representativeness}, ${s.operator}, ${s.startDepth}, ${s.endDepth}, ${s.laboNumber}, ${s.labo},
            ${s.refLabo}, ${s.fraction})""".executeUpdate()
    num
  }

  override def createOperation(op: QualityOperation, sample: Option[QualitySample]): (Double, Double, Int) = database.withTransaction { implicit c =>
    val id = op.id.getOrElse(SQL"select coalesce(max(codeoperation), 0) + 1 from qualitometres_points_operations where codequalitometre = ${op.qualitometer}".as(scalar[Double].single))
    val inserted = SQL"""insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, heuredebut, datefin, heurefin,
            statut, qualification, commentaires, codepoint, codeproducteur, codepreleveur, codedeterminateur, supportbiologique,
            localisation, codecampagne, jobexecutionid, loginmaj, datemaj)
          values (${op.qualitometer}, $id, ${op.date}, ${op.hour}, ${op.endDate}, ${op.endHour}, ${op.status}, ${op.qualification},
            ${op.comment}, ${op.point}, ${op.producer}, ${op.sampler}, ${op.determiner}, ${op.support}, ${op.localization},
            ${op.campaignCode}, ${op.jobExecutionId}, ${op.uploadUser}, now())""".executeUpdate()
    val numSample = sample.map(insertSample(op.qualitometer, id, op.date.getOrElse(DateTime.now), _))
    (id, numSample.getOrElse(0.0), inserted + numSample.size)
  }

  private def update(op: QualityOperation)(implicit c: Connection): Int =
    SQL"""update qualitometres_points_operations set datedebut = ${op.date}, heuredebut = ${op.hour}, datefin = ${op.endDate},
            heurefin = ${op.endHour}, statut = ${op.status}, qualification = ${op.qualification}, commentaires = ${op.comment},
            codepoint = ${op.point}, codeproducteur = ${op.producer}, codepreleveur = ${op.sampler}, codedeterminateur = ${op.determiner},
            supportbiologique = ${op.support}, localisation = ${op.localization}, codecampagne = ${op.campaignCode},
            loginmaj = ${op.uploadUser}, datemaj = now()
          where codequalitometre = ${op.qualitometer} and codeoperation = ${op.id}""".executeUpdate()

  override def updateOperation(op: QualityOperation): Int = database.withTransaction(implicit c => update(op))

  override def updateOperationWithSample(op: QualityOperation, s: QualitySample): Int = database.withTransaction { implicit c =>
    val operation = update(op)
    val sample = s.id.filter(num => SQL"select count(*) from prelevements where codequalitometre = ${op.qualitometer} and numprelevement = $num".as(scalar[Int].single) > 0) match {
      case Some(num) =>
        SQL"""update prelevements set datedebut = coalesce(${s.date}, datedebut), heuredebut = ${s.hour}, commentaire = ${s.comment},
                codeproducteurprincipal = ${s.producer}, referenceproducteurprincipal = ${s.producerRef}, codesupportprincipal = ${s.support},
                representativite = ${s.representativeness}, operateur = ${s.operator}, profdebut = ${s.startDepth}, proffin = ${s.endDepth},
                numlaboprincipal = ${s.laboNumber}, codelaboprincipal = ${s.labo}, referencelaboprincipal = ${s.refLabo},
                codefractionprincipal = ${s.fraction}
              where codequalitometre = ${op.qualitometer} and numprelevement = $num""".executeUpdate()
      case None if op.id.isDefined => insertSample(op.qualitometer, op.id.get, op.date.getOrElse(DateTime.now), s); 1
      case None => 0
    }
    operation + sample
  }

  override def deleteOperation(op: QualityOperation): Int = database.withTransaction { implicit c =>
    val (q, id) = (op.qualitometer, op.id)
    Seq("prelevements_echantillonnages", "prelevements_finalites", "echantillons").foreach(table =>
      SQL(s"""delete from $table e using prelevements p where e.codequalitometre = {q} and p.codequalitometre = {q}
            and e.numprelevement = p.numprelevement and p.codeoperation = {id}""").on("q" -> q, "id" -> id).executeUpdate())
    Seq("chroniques_analyses", "prelevements", "listes_hydrobio", "qualitometres_indices", "qualitometres_operations_reseaux",
      "conditions_environnementales").foreach(table =>
      SQL(s"delete from $table where codequalitometre = {q} and codeoperation = {id}").on("q" -> q, "id" -> id).executeUpdate())
    SQL"delete from qualitometres_points_operations where codequalitometre = $q and codeoperation = $id".executeUpdate()
  }

  override def applyOperationsValidation(inputs: Seq[OperationValidationInput]): Int = database.withTransaction { implicit c =>
    inputs.map { i =>
      SQL"""update chroniques_analyses set statutmesure = coalesce(${i.status.map(_.toInt.toString)}, statutmesure),
              codequalification = coalesce(${i.qualification.map(_.toInt.toString)}, codequalification)
            where codequalitometre = ${i.qualitometer} and codeoperation = ${i.operation}""".executeUpdate()
      SQL"""update qualitometres_points_operations set statut = coalesce(${i.status}, statut), qualification = coalesce(${i.qualification}, qualification)
            where codequalitometre = ${i.qualitometer} and codeoperation = ${i.operation}""".executeUpdate()
    }.sum
  }

  override def getSamplings(qualitometer: Double, numSample: Int): Seq[Sampling] = database.withConnection { implicit c =>
    SQL"""select * from prelevements_echantillonnages where codequalitometre = $qualitometer and numprelevement = $numSample
          order by numechantillonnage""".as(Sampling.parser.*)
  }

  override def setSampling(qualitometer: Double, numSample: Int, samplings: Seq[Sampling]): Int = database.withTransaction { implicit c =>
    SQL"delete from prelevements_echantillonnages where codequalitometre = $qualitometer and numprelevement = $numSample".executeUpdate()
    samplings.map(s =>
      SQL"""insert into prelevements_echantillonnages (codequalitometre, numprelevement, numechantillonnage, dateechantillonnage, profondeur, commentaire)
            values ($qualitometer, $numSample, ${s.id}, ${s.date}, ${s.depth}, ${s.comment})""".executeUpdate()).sum
  }

  override def deleteAnalysis(analysis: Analysis): Int = database.withConnection { implicit c =>
    SQL"delete from chroniques_analyses where codequalitometre = ${analysis.qualitometer} and numanalyse = ${analysis.id}".executeUpdate()
  }
}
