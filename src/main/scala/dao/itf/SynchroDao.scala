/*
 * Writes aqua6bo-typed data into the qualitometer with the given Double id: its surface-water
 * measure, network links and sampling points. Each call takes shouldReplace and returns an Int
 * from the implementation.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSynchroDao
import domain.aqua6bo.{LinkNetwork, SamplingPoint, StationSurfaceWaterMeasure}

import scala.collection.immutable

@ImplementedBy(classOf[AnormSynchroDao])
trait SynchroDao {

  def updateQualito(id: Double, stationSurfaceWaterMeasure: StationSurfaceWaterMeasure,
                    shouldReplace: Boolean) : Int

  def updateNetworks(id: Double, linkNetworks: immutable.Seq[LinkNetwork], shouldReplace: Boolean): Int

  def updateSamplePoints(id: Double, samplePoints: immutable.Seq[SamplingPoint], shouldReplace: Boolean): Int

}
