// Stand-in for the outside library fr.aquasys.rabbitmq.util: ErrorUtil, the {"error": code, "message": ...} replies.
package fr.aquasys.rabbitmq.util

import play.api.libs.json.Json

object ErrorUtil {
  /** The message is logged when a LogUtil is given. */
  def jsonError(message: String, status: Int = 400, logUtil: LogUtil = null): String = {
    Option(logUtil).foreach(_.error(message))
    Json.obj("error" -> status, "message" -> message).toString
  }

  def getJsonError(logUtil: LogUtil, message: String, status: Int = 400): String =
    jsonError(message, status, logUtil)
}
