// Stand-in for the outside library fr.aquasys.rabbitmq.util: LogUtil, logging through Play's logger.
package fr.aquasys.rabbitmq.util

import jakarta.inject.Inject
import play.api.Logger

class LogUtil @Inject()() {
  private val logger = Logger("application")

  def info(msg: String): Unit = logger.info(msg)

  def error(msg: String): Unit = logger.error(msg)

  def printError(e: Throwable): Unit = logger.error(e.toString, e)
}
