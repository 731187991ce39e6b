// Stand-in for the outside library fr.aquasys.rabbitmq.api.application.constants: statistic event types and modules.
package fr.aquasys.rabbitmq.api.application.constants

object StatisticEventTypeConstants {
  val STATION = "STATION"
}

object StatisticModuleConstants {
  val QUALTIY = "QUALITY"
}
