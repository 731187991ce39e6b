/*
 * Stores the superposition settings users save, one row per list code. create reserves a code and
 * inserts a bare row, then write fills every column. update calls write directly. Every write
 * stamps the user and now.
 */
package dao

import anorm.SqlParser.scalar
import anorm._
import dao.itf.SuperpositionDao
import domain.Superposition
import jakarta.inject.Inject
import play.api.db.Database

import java.sql.Connection

class AnormSuperpositionDao @Inject()(database: Database) extends SuperpositionDao {
  /**
   * The superpositions the user saved last.
   */
  override def getAll(login: String): Seq[Superposition] = {
    database.withConnection { implicit c =>
      SQL"select * from superpositions where loginmaj = $login order by codeliste".as(Superposition.parser.*)
    }
  }

  override def get(code: Double): Option[Superposition] = {
    database.withConnection { implicit c =>
      // None for an unknown code. singleOpt fails if several rows share the code.
      SQL"select * from superpositions where codeliste = $code".as(Superposition.parser.singleOpt)
    }
  }

  /**
   * The new superposition takes the next free code; returns (code, rows inserted).
   */
  override def create(superposition: Superposition, user: String): (Double, Int) = {
    database.withTransaction { implicit c =>
      // With a highest code of 12 the new code is 13, and an empty table gives 1.
      val code = SQL"select coalesce(max(codeliste), 0) + 1 from superpositions".as(scalar[Double].single)
      // The bare row is in the same transaction, so a failure in write removes it again. The copy
      // carries the new code, so write finds this row and returns 1.
      SQL"insert into superpositions (codeliste) values ($code)".executeUpdate()
      (code, write(superposition.copy(listCode = Some(code)), user))
    }
  }

  override def update(superposition: Superposition, user: String): Int = {
    database.withConnection { implicit c =>
      // A superposition whose listCode is None matches no row, since codeliste = null is never
      // true, and 0 is returned.
      write(superposition, user)
    }
  }

  override def delete(listCode: Double): Int = {
    database.withConnection { implicit c =>
      // Returns the number of rows deleted, 0 for an unknown code.
      SQL"delete from superpositions where codeliste = $listCode".executeUpdate()
    }
  }

  /**
   * Writes every column of the row keyed by listCode, with the user and now as last update.
   */
  private def write(s: Superposition, user: String)(implicit c: Connection): Int = {
    SQL"""update superpositions set typeliste = ${s.listType}, titre = ${s.title}, datedebut = ${s.startDate},
            datefin = ${s.endDate}, horizon = ${s.horizon}, regroupement = ${s.grouping}, parametre = ${s.parameter},
            unite = ${s.unit}, typeseuil = ${s.thresholdType}, typeaffichage = ${s.displayType},
            categorieliste = ${s.categoryList}, typedonnees = ${s.researchType}, seuil = ${s.threshold},
            selection = ${s.selection}, donneesupseuil = ${s.dataSupThreshold}, statut = ${s.status},
            qualification = ${s.qualification}, support = ${s.support}, phase = ${s.stage}, protocole = ${s.protocol},
            producteur = ${s.producer}, loginmaj = $user, datemaj = now(), codefiltre = ${s.filterCode},
            codelabo = ${s.laboratoryCode}, codequalitometre = ${s.qualitometerId}, typestation = ${s.stationType},
            codereseau = ${s.network}
          where codeliste = ${s.listCode}""".executeUpdate()
  }
}
