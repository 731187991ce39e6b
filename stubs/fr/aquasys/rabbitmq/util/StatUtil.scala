// Stand-in for the outside library fr.aquasys.rabbitmq.util: StatUtil, one row of table statistiques per recorded event.
package fr.aquasys.rabbitmq.util

import anorm._
import jakarta.inject.Inject
import play.api.db.Database

class StatUtil @Inject()(database: Database) {
  def createStat(user: String, eventType: String, module: String, platform: String, value: Option[String]): Unit =
    database.withConnection { implicit c =>
      SQL"""insert into statistiques (login, typeevenement, module, plateforme, valeur, datestat)
            values ($user, $eventType, $module, $platform, $value, now())""".executeUpdate()
    }
}
