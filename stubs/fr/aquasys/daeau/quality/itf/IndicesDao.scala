// Stand-in for the outside library fr.aquasys.daeau.quality.itf: IndicesDao, the indices of the operations (table qualitometres_indices).
package fr.aquasys.daeau.quality.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.QualityFilterSql
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.SearchIndicesInput
import fr.aquasys.daeau.quality.model.{Indice, Qualitometer}
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormIndicesDao])
trait IndicesDao {
  /** Indices of the qualitometers */
  def searchIndices(criteria: SearchIndicesInput, qualitometers: Seq[Qualitometer]): Seq[Indice]
  def getOperationIndices(stationId: Int, operationId: Double): Seq[Indice]
  def updateOperationIndice(indice: Indice, user: String): Int
  def insertOperationIndice(indice: Indice, user: String): Int
  def deleteOperationIndice(indice: Indice, user: String): Int
  /** For each qualitometer, the indices of the last year it has indices (filter.parameters are index codes) */
  def getLastYearIndices(filter: QualityFilter): Seq[Indice]
}

class AnormIndicesDao @Inject()(database: Database) extends IndicesDao {
  private val select = """select i.*, qpo.datedebut from qualitometres_indices i left join qualitometres_points_operations qpo
                          on qpo.codequalitometre = i.codequalitometre and qpo.codeoperation = i.codeoperation"""

  override def searchIndices(criteria: SearchIndicesInput, qualitometers: Seq[Qualitometer]): Seq[Indice] =
    if (qualitometers.isEmpty) Nil else database.withConnection { implicit c =>
      SQL(s"$select where i.codequalitometre in ({ids}) order by i.codequalitometre, qpo.datedebut, i.codeparametre")
        .on("ids" -> qualitometers.map(_.id)).as(Indice.parser.*)
    }

  override def getOperationIndices(stationId: Int, operationId: Double): Seq[Indice] = database.withConnection { implicit c =>
    SQL"#$select where i.codequalitometre = $stationId and i.codeoperation = $operationId order by i.codeparametre".as(Indice.parser.*)
  }

  override def updateOperationIndice(i: Indice, user: String): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_indices set resultat = ${i.result}, coderemarque = ${i.remark}, loginmaj = $user, datemaj = now()
          where codequalitometre = ${i.stationId} and codeoperation = ${i.operationId} and codeparametre = ${i.parameter}""".executeUpdate()
  }

  override def insertOperationIndice(i: Indice, user: String): Int = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_indices (codequalitometre, codeoperation, codeparametre, resultat, coderemarque, loginmaj, datemaj)
          values (${i.stationId}, ${i.operationId}, ${i.parameter}, ${i.result}, ${i.remark}, $user, now())""".executeUpdate()
  }

  override def deleteOperationIndice(i: Indice, user: String): Int = database.withConnection { implicit c =>
    SQL"""delete from qualitometres_indices
          where codequalitometre = ${i.stationId} and codeoperation = ${i.operationId} and codeparametre = ${i.parameter}""".executeUpdate()
  }

  override def getLastYearIndices(filter: QualityFilter): Seq[Indice] =
    if (filter.parameters.exists(_.isEmpty)) Nil else database.withConnection { implicit c =>
      val (conditions, params) = QualityFilterSql(filter.copy(parameters = None))
      val indices = filter.parameters.map(_ => " and i.codeparametre in ({indices})").getOrElse("")
      SQL(s"""$select where extract(year from qpo.datedebut) = (select max(extract(year from o2.datedebut)) from qualitometres_indices i2
                join qualitometres_points_operations o2 on o2.codequalitometre = i2.codequalitometre and o2.codeoperation = i2.codeoperation
                where i2.codequalitometre = i.codequalitometre)$indices$conditions
              order by i.codequalitometre, qpo.datedebut, i.codeparametre""")
        .on(params ++ filter.parameters.map(p => ("indices" -> p): NamedParameter): _*).as(Indice.parser.*)
    }
}
