// Stand-in for the outside library fr.aquasys.rabbitmq.util: JobLogUtil, job log lines (table jobs_logs) and RPC calls.
package fr.aquasys.rabbitmq.util

import anorm._
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.Producer

import java.sql.DriverManager
import java.util.Properties

object JobLogUtil extends Producer {
  private lazy val config = ConfigFactory.load()

  def log(jobExecutionId: Long, state: String, message: String, stationCode: String): Unit = {
    val props = new Properties
    Seq("username" -> "user", "password" -> "password").foreach { case (key, prop) =>
      if (config.hasPath(s"db.default.$key")) props.setProperty(prop, config.getString(s"db.default.$key"))
    }
    val connection = DriverManager.getConnection(config.getString("db.default.url"), props)
    try {
      SQL"""insert into jobs_logs (jobexecutionid, state, message, stationcode, logdate)
            values ($jobExecutionId, $state, $message, $stationCode, now())""".executeUpdate()(connection)
    } finally connection.close()
  }
}
