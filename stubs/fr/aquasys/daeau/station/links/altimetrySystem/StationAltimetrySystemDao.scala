// Stand-in for the outside library fr.aquasys.daeau.station.links.altimetrySystem: StationAltimetrySystemDao, the altimetry systems of a station (only injected here, no member is used).
package fr.aquasys.daeau.station.links.altimetrySystem

import jakarta.inject.{Inject, Singleton}

@Singleton
class StationAltimetrySystemDao @Inject()()
