// Stand-in for the outside library fr.aquasys.daeau.quality.itf: HydrobioDao and TaxonsDao, the hydrobiology lists of the operations (table listes_hydrobio) and their search.
package fr.aquasys.daeau.quality.itf

import anorm._
import anorm.SqlParser.scalar
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.SearchTaxonsInput
import fr.aquasys.daeau.quality.model.{QualitometerOperationList, TaxonResult, TaxonUltraLight}
import fr.aquasys.daeau.quality.operation.QualityOperation
import jakarta.inject.Inject
import play.api.db.Database

import java.sql.Connection

@ImplementedBy(classOf[AnormHydrobioDao])
trait HydrobioDao {
  /** The operations of the station with a biological support or a hydrobiology list */
  def getHydrobioOperations(stationId: Int): Seq[QualityOperation]
  def getAllOperationList(stationId: Int): Seq[QualitometerOperationList]
  def getOperationList(stationId: Int, operationId: Int): Seq[QualitometerOperationList]
  def insertAllHydrobioList(qualitometer: Double, operation: Double, lists: Seq[QualitometerOperationList]): Int
  def insertHydrobioList(qualitometer: Double, operation: Double, list: QualitometerOperationList): Int
  def updateHydrobioList(qualitometer: Double, operation: Double, id: Double, list: QualitometerOperationList): Int
  def deleteHydrobioList(qualitometer: Double, operation: Double, id: Double): Int
}

class AnormHydrobioDao @Inject()(database: Database) extends HydrobioDao {
  override def getHydrobioOperations(stationId: Int): Seq[QualityOperation] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_points_operations qpo where codequalitometre = $stationId and (supportbiologique is not null
          or exists (select 1 from listes_hydrobio l where l.codequalitometre = qpo.codequalitometre and l.codeoperation = qpo.codeoperation))
          order by datedebut, codeoperation""".as(QualityOperation.parser.*)
  }

  override def getAllOperationList(stationId: Int): Seq[QualitometerOperationList] = database.withConnection { implicit c =>
    SQL"select * from listes_hydrobio where codequalitometre = $stationId order by codeoperation, numliste".as(QualitometerOperationList.parser.*)
  }

  override def getOperationList(stationId: Int, operationId: Int): Seq[QualitometerOperationList] = database.withConnection { implicit c =>
    SQL"select * from listes_hydrobio where codequalitometre = $stationId and codeoperation = $operationId order by numliste"
      .as(QualitometerOperationList.parser.*)
  }

  private def insert(qualitometer: Double, operation: Double, l: QualitometerOperationList)(implicit c: Connection): Int = {
    val id = l.id.getOrElse(SQL"""select coalesce(max(numliste), 0) + 1 from listes_hydrobio
                                  where codequalitometre = $qualitometer and codeoperation = $operation""".as(scalar[Double].single))
    SQL"""insert into listes_hydrobio (codequalitometre, codeoperation, numliste, codetaxon, denombrement, phase, stade, commentaire)
          values ($qualitometer, $operation, $id, ${l.taxon}, ${l.enumeration}, ${l.phase}, ${l.stage}, ${l.comment})""".executeUpdate()
  }

  override def insertAllHydrobioList(qualitometer: Double, operation: Double, lists: Seq[QualitometerOperationList]): Int =
    database.withTransaction(implicit c => lists.map(insert(qualitometer, operation, _)).sum)

  override def insertHydrobioList(qualitometer: Double, operation: Double, list: QualitometerOperationList): Int =
    database.withConnection(implicit c => insert(qualitometer, operation, list))

  override def updateHydrobioList(qualitometer: Double, operation: Double, id: Double, l: QualitometerOperationList): Int = database.withConnection { implicit c =>
    SQL"""update listes_hydrobio set codetaxon = ${l.taxon}, denombrement = ${l.enumeration}, phase = ${l.phase}, stade = ${l.stage},
          commentaire = ${l.comment} where codequalitometre = $qualitometer and codeoperation = $operation and numliste = $id""".executeUpdate()
  }

  override def deleteHydrobioList(qualitometer: Double, operation: Double, id: Double): Int = database.withConnection { implicit c =>
    SQL"delete from listes_hydrobio where codequalitometre = $qualitometer and codeoperation = $operation and numliste = $id".executeUpdate()
  }
}

@ImplementedBy(classOf[AnormTaxonsDao])
trait TaxonsDao {
  def searchTaxonsUltraLight(criteria: SearchTaxonsInput): Seq[TaxonUltraLight]
  /** Same results as searchTaxons, written by toLight */
  def searchTaxonsLight(criteria: SearchTaxonsInput): Seq[TaxonResult]
  def searchTaxons(criteria: SearchTaxonsInput): Seq[TaxonResult]
}

class AnormTaxonsDao @Inject()(database: Database) extends TaxonsDao {
  override def searchTaxons(criteria: SearchTaxonsInput): Seq[TaxonResult] =
    if (criteria.stations.exists(_.isEmpty) || criteria.taxons.exists(_.isEmpty)) Nil else database.withConnection { implicit c =>
      val conditions = Seq(
        criteria.stations.map(s => (" and l.codequalitometre in ({stations})", ("stations" -> s): NamedParameter)),
        criteria.taxons.map(t => (" and l.codetaxon in ({taxons})", ("taxons" -> t): NamedParameter))
      ).flatten
      SQL(s"""select l.*, qpo.datedebut from listes_hydrobio l left join qualitometres_points_operations qpo
              on qpo.codequalitometre = l.codequalitometre and qpo.codeoperation = l.codeoperation
              where 1=1${conditions.map(_._1).mkString} order by l.codequalitometre, qpo.datedebut, l.codeoperation, l.numliste""")
        .on(conditions.map(_._2): _*).as(TaxonResult.parser.*)
    }

  override def searchTaxonsLight(criteria: SearchTaxonsInput): Seq[TaxonResult] = searchTaxons(criteria)

  override def searchTaxonsUltraLight(criteria: SearchTaxonsInput): Seq[TaxonUltraLight] =
    searchTaxons(criteria).map(t => TaxonUltraLight(t.qualitometer, t.date, t.taxon, t.enumeration))
}
