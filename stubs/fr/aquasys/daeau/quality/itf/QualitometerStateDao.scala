// Stand-in for the outside library fr.aquasys.daeau.quality: states of qualitometers (tables etats, qualitometres_etats).
package fr.aquasys.daeau.quality.itf

import anorm.JodaParameterMetaData._
import anorm.SqlParser.{flatten, get, scalar}
import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.model.QualitometerState
import jakarta.inject.Inject
import play.api.db.Database

import java.sql.Connection

@ImplementedBy(classOf[AnormQualitometerStateDao])
trait QualitometerStateDao {
  def getStates(qualitometerId: Double): Seq[QualitometerState]

  /** Replaces all the states of the station; answers the number written. */
  def setStates(qualitometerId: Double, states: Seq[QualitometerState]): Int

  def search(input: SearchStateInput): Seq[QualitometerState]

  /** The reference states: (code, label). */
  def getAllStates(): Seq[(Double, Option[String])]

  def update(state: QualitometerState): Int

  /** Answers the id of the new state. */
  def create(state: QualitometerState): Long

  def delete(id: Long): Int
}

class AnormQualitometerStateDao @Inject()(database: Database) extends QualitometerStateDao {
  override def getStates(qualitometerId: Double): Seq[QualitometerState] = database.withConnection { implicit c =>
    SQL"select * from qualitometres_etats where codequalitometre = $qualitometerId order by datedebut, id"
      .as(QualitometerState.parser.*)
  }

  override def setStates(qualitometerId: Double, states: Seq[QualitometerState]): Int = database.withTransaction { implicit c =>
    SQL"delete from qualitometres_etats where codequalitometre = $qualitometerId".executeUpdate()
    states.map(s => insert(s.copy(qualitometerId = qualitometerId))).size
  }

  override def search(input: SearchStateInput): Seq[QualitometerState] = database.withConnection { implicit c =>
    val stations = input.stations.getOrElse(Nil).map(Double.box).toArray[java.lang.Double]
    val states = input.states.getOrElse(Nil).map(Double.box).toArray[java.lang.Double]
    SQL"""select * from qualitometres_etats
          where (${input.stations.isEmpty} or codequalitometre = any($stations))
            and (${input.states.isEmpty} or codeetat = any($states))
            and (${input.startDate}::timestamp is null or datefin is null or datefin >= ${input.startDate})
            and (${input.endDate}::timestamp is null or datedebut is null or datedebut <= ${input.endDate})
          order by codequalitometre, datedebut, id""".as(QualitometerState.parser.*)
  }

  override def getAllStates(): Seq[(Double, Option[String])] = database.withConnection { implicit c =>
    SQL"select code, libelle from etats order by code".as((get[Double]("code") ~ get[Option[String]]("libelle")).map(flatten).*)
  }

  override def update(state: QualitometerState): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_etats set codequalitometre = ${state.qualitometerId}, codeetat = ${state.stateId},
          datedebut = ${state.startDate}, datefin = ${state.endDate}, commentaire = ${state.comment}
          where id = ${state.id}""".executeUpdate()
  }

  override def create(state: QualitometerState): Long = database.withConnection { implicit c => insert(state) }

  override def delete(id: Long): Int = database.withConnection { implicit c =>
    SQL"delete from qualitometres_etats where id = $id".executeUpdate()
  }

  private def insert(s: QualitometerState)(implicit c: Connection): Long =
    SQL"""insert into qualitometres_etats (codequalitometre, codeetat, datedebut, datefin, commentaire)
          values (${s.qualitometerId}, ${s.stateId}, ${s.startDate}, ${s.endDate}, ${s.comment}) returning id"""
      .as(scalar[Long].single)
}
