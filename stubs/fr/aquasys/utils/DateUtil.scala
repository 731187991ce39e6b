// Stand-in for the outside library fr.aquasys.utils: DateUtil, date texts for messages and SQL.
package fr.aquasys.utils

import org.joda.time.DateTime

object DateUtil {
  def getDate(date: DateTime): String = date.toString("dd/MM/yyyy")

  def getDateWithHour(date: DateTime): String = date.toString("dd/MM/yyyy HH:mm:ss")

  /** A complete SQL timestamp literal, quotes included. */
  def getPostgreDate(date: DateTime): String = s"'${date.toString("yyyy-MM-dd HH:mm:ss.SSS")}'"

  /** The last millisecond of the same day. */
  def setMaxDay(date: DateTime): DateTime = date.millisOfDay().withMaximumValue()
}
