// Stand-in for the outside library fr.aquasys.rabbitmq.api.constant: routing keys of the station and CMS services.
package fr.aquasys.rabbitmq.api.constant

object StationRouting {
  val STATION_QUALITOMETER_NETWORK_LINK_ALL_READ = "STATION_QUALITOMETER_NETWORK_LINK_ALL_READ"
}

object CmsRouting {
  val CMS_CREATE = "CMS_CREATE"
}
