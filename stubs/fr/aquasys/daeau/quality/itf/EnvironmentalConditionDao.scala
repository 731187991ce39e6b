// Stand-in for the outside library fr.aquasys.daeau.quality: environmental conditions of operations (table conditions_environnementales).
package fr.aquasys.daeau.quality.itf

import anorm.JodaParameterMetaData._
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormEnvironmentalConditionDao])
trait EnvironmentalConditionDao {
  /** Filters on stationIds, operationIds, parameters and the operation date (startDate, endDate). */
  def search(filter: QualityFilter): Seq[EnvironmentalConditionInput]

  def getAll(qualitometer: Double, operation: Double): Seq[EnvironmentalConditionInput]

  def create(condition: EnvironmentalConditionInput): Int

  def update(condition: EnvironmentalConditionInput): Int

  def delete(qualitometer: Double, operation: Double, parameter: String): Int
}

class AnormEnvironmentalConditionDao @Inject()(database: Database) extends EnvironmentalConditionDao {
  override def search(filter: QualityFilter): Seq[EnvironmentalConditionInput] = database.withConnection { implicit c =>
    val stations = filter.stationIds.getOrElse(Nil).map(Int.box).toArray[Integer]
    val operations = filter.operationIds.getOrElse(Nil).map(Int.box).toArray[Integer]
    val parameters = filter.parameters.getOrElse(Nil).toArray[String]
    SQL"""select ce.* from conditions_environnementales ce
          left join qualitometres_points_operations qpo on qpo.codequalitometre = ce.codequalitometre and qpo.codeoperation = ce.codeoperation
          where (${filter.stationIds.isEmpty} or ce.codequalitometre = any($stations))
            and (${filter.operationIds.isEmpty} or ce.codeoperation = any($operations))
            and (${filter.parameters.isEmpty} or ce.codeparametre = any($parameters))
            and (${filter.startDate}::timestamp is null or qpo.datedebut >= ${filter.startDate})
            and (${filter.endDate}::timestamp is null or qpo.datedebut < ${filter.endDate.map(_.withTimeAtStartOfDay().plusDays(1))})
          order by ce.codequalitometre, ce.codeoperation, ce.codeparametre""".as(EnvironmentalConditionInput.parser.*)
  }

  override def getAll(qualitometer: Double, operation: Double): Seq[EnvironmentalConditionInput] = database.withConnection { implicit c =>
    SQL"""select * from conditions_environnementales where codequalitometre = $qualitometer and codeoperation = $operation
          order by codeparametre""".as(EnvironmentalConditionInput.parser.*)
  }

  override def create(e: EnvironmentalConditionInput): Int = database.withConnection { implicit c =>
    SQL"""insert into conditions_environnementales (codequalitometre, codeoperation, codeparametre, datemesure, resultat, coderemarque, commentaire)
          values (${e.qualitometer}, ${e.operation}, ${e.parameter}, ${e.measureDate}, ${e.result}, ${e.remark}, ${e.comment})""".executeUpdate()
  }

  override def update(e: EnvironmentalConditionInput): Int = database.withConnection { implicit c =>
    SQL"""update conditions_environnementales set datemesure = ${e.measureDate}, resultat = ${e.result},
          coderemarque = ${e.remark}, commentaire = ${e.comment}
          where codequalitometre = ${e.qualitometer} and codeoperation = ${e.operation} and codeparametre = ${e.parameter}""".executeUpdate()
  }

  override def delete(qualitometer: Double, operation: Double, parameter: String): Int = database.withConnection { implicit c =>
    SQL"""delete from conditions_environnementales
          where codequalitometre = $qualitometer and codeoperation = $operation and codeparametre = $parameter""".executeUpdate()
  }
}
