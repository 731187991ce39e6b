// Stand-in for the outside library fr.aquasys.daeau.quality.itf: UserDao, UserListDao and QualitometerEventDao (rights of the users, user lists of stations, events).
package fr.aquasys.daeau.quality.itf

import anorm._
import anorm.SqlParser.{bool, int, str}
import com.google.inject.ImplementedBy
import fr.aquasys.constants.StationTypeConstants
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  /** Seq(ALL) for an admin, else the ids of the stations of this type the user may see (Nil for an unknown user) */
  def getAvailableStation(user: String, stationType: String, module: String): Seq[String]
}

class AnormUserDao @Inject()(database: Database) extends UserDao {
  override def getAvailableStation(user: String, stationType: String, module: String): Seq[String] = database.withConnection { implicit c =>
    if (SQL"select admin from utilisateurs where login = $user".as(bool("admin").singleOpt).contains(true)) Seq(StationTypeConstants.ALL)
    else SQL"""select us.codestation from utilisateurs_stations us join utilisateurs u on u.login = us.login
               where us.login = $user and us.typestation = $stationType order by us.codestation""".as(int("codestation").*).map(_.toString)
  }
}

@ImplementedBy(classOf[AnormUserListDao])
trait UserListDao {
  /** The station codes of a user list */
  def findCodeStations(codelist: String): Seq[String]
}

class AnormUserListDao @Inject()(database: Database) extends UserListDao {
  override def findCodeStations(codelist: String): Seq[String] = database.withConnection { implicit c =>
    SQL"select codestation from listes_stations where codeliste = $codelist order by codestation".as(str("codestation").*)
  }
}

@ImplementedBy(classOf[AnormQualitometerEventDao])
trait QualitometerEventDao

class AnormQualitometerEventDao @Inject()(database: Database) extends QualitometerEventDao
