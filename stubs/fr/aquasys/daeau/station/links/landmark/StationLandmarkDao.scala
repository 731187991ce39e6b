// Stand-in for the outside library fr.aquasys.daeau.station.links.landmark: StationLandmarkDao, the landmarks of a station (only injected here, no member is used).
package fr.aquasys.daeau.station.links.landmark

import jakarta.inject.{Inject, Singleton}

@Singleton
class StationLandmarkDao @Inject()()
