/*
 * Stores selections with their parameters, user lists and administrators. get filters selections
 * by type and user and attaches their rights. updateSelections and setSelectionParameters apply a
 * batch in one transaction. setRights runs inside that transaction, on its connection.
 */
package dao

import anorm.SqlParser.{flatten, str, int}
import anorm._
import dao.itf.SelectionDao
import domain.SelectionWithRights
import domain.input.{SelectionParameterInput, SelectionUpdateInput}
import domain.output.SelectionParameterOutput
import jakarta.inject.Inject
import model.{Selection, SelectionParameter}
import play.api.db.Database

import java.sql.Connection

class AnormSelectionDao @Inject()(database: Database) extends SelectionDao {
  override def getAll(): Seq[Selection] = {
    database.withConnection { implicit c =>
      SQL"select * from selections order by code".as(Selection.parser.*)
    }
  }

  /**
   * The selections of this type that the user may see: those open to everybody (no user listed)
   * and those listing the user.
   */
  override def get(typeList: Double, user: String): Seq[SelectionWithRights] = {
    database.withConnection { implicit c =>
      // A selection with no listed user is open to everybody, so clearing its users in setRights
      // widens access.
      val selections = SQL"""select * from selections s where s.typeliste = $typeList
              and (not exists (select 1 from selections_utilisateurs u where u.code = s.code)
                   or exists (select 1 from selections_utilisateurs u where u.code = s.code and u.login = $user))
            order by s.code""".as(Selection.parser.*)
      // Users and administrators of every selection are loaded and grouped by code. groupMap keeps
      // the query's order within each list.
      val users = SQL"select code, login from selections_utilisateurs order by login"
        .as((str("code") ~ str("login")).map(flatten).*).groupMap(_._1)(_._2)
      val administrators = SQL"select code, administrateur from selections_administrateurs order by administrateur"
        .as((str("code") ~ int("administrateur")).map(flatten).*).groupMap(_._1)(_._2)
      // The rights are None for a selection without users or without administrators.
      selections.map(s => new SelectionWithRights(s, users.get(s.code), administrators.get(s.code)))
    }
  }

  override def getSelectionParameters(code: String): Seq[SelectionParameterOutput] = {
    database.withConnection { implicit c =>
      SQL"select * from selections_parametres where code = $code order by num"
        .as(SelectionParameter.parser.*).map(SelectionParameterOutput.toOutput)
    }
  }

  /**
   * One transaction for the whole batch; returns the number of selections written. An unknown
   * updateType counts 0.
   */
  override def updateSelections(input: Seq[SelectionUpdateInput]): Int = {
    database.withTransaction { implicit c =>
      // Each case yields the row count of its main statement. Rights rows are not counted.
      input.map(selection => selection.updateType match {
        case "INSERT" =>
          val res = SQL"""insert into selections (code, nom, typeliste, codeparent, defaut)
                values (${selection.code}, ${selection.name}, ${selection.listType}, ${selection.parentCode}, ${selection.default})"""
            .executeUpdate()
          // setRights shares the transaction, so a failure there also undoes this insert.
          setRights(selection)
          res
        case "UPDATE" =>
          val res = SQL"""update selections set nom = ${selection.name}, typeliste = ${selection.listType},
                  codeparent = ${selection.parentCode}, defaut = ${selection.default}
                where code = ${selection.code}""".executeUpdate()
          setRights(selection)
          res
        // Parameters, users and administrators are deleted before the selection itself. Only the
        // last delete's count is returned, so a deleted selection counts 1.
        case "DELETE" =>
          SQL"delete from selections_parametres where code = ${selection.code}".executeUpdate()
          SQL"delete from selections_utilisateurs where code = ${selection.code}".executeUpdate()
          SQL"delete from selections_administrateurs where code = ${selection.code}".executeUpdate()
          SQL"delete from selections where code = ${selection.code}".executeUpdate()
        // A failure on any selection rolls back the whole batch.
        case _ => 0
      }).sum
    }
  }

  /**
   * Replaces the parameters of each selection named in the list. A parameter without num takes its
   * rank in its selection's list. Returns the number of parameters written.
   */
  override def setSelectionParameters(parameters: Seq[SelectionParameterInput]): Int = {
    database.withTransaction { implicit c =>
      // Grouping keeps each selection's input order, so index is the rank within that selection,
      // not within the whole list.
      parameters.groupBy(_.code).map { case (code, selectionParameters) =>
        SQL"delete from selections_parametres where code = $code".executeUpdate()
        selectionParameters.zipWithIndex.map { case (p, index) =>
          // For a selection given three parameters where only the second has num 7, the nums
          // written are 1, 7 and 3.
          val num: Int = p.num.getOrElse(index + 1)
          SQL"""insert into selections_parametres (code, num, codeparametre, codeunite, typeliste)
                values ($code, $num, ${p.parameterCode}, ${p.unitCode}, ${p.listType})""".executeUpdate()
        }.sum
      }.sum
    }
  }

  /**
   * users and administrators, when given, replace the selection's rights.
   */
  private def setRights(selection: SelectionUpdateInput)(implicit c: Connection): Unit = {
    // None leaves the users unchanged. Some of an empty list deletes them all and inserts none.
    selection.users.foreach { users =>
      SQL"delete from selections_utilisateurs where code = ${selection.code}".executeUpdate()
      users.foreach(login => SQL"insert into selections_utilisateurs (code, login) values (${selection.code}, $login)".executeUpdate())
    }
    // Administrators follow the same rule as users.
    selection.administrators.foreach { administrators =>
      SQL"delete from selections_administrateurs where code = ${selection.code}".executeUpdate()
      administrators.foreach(a => SQL"insert into selections_administrateurs (code, administrateur) values (${selection.code}, $a)".executeUpdate())
    }
  }
}
