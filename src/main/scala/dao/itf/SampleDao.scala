/*
 * Reads the samples of a station: one by its number, those of one operation, or all of them; Guice
 * binds AnormSampleDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSampleDao
import model.Sample

import scala.collection.immutable

@ImplementedBy(classOf[AnormSampleDao])
trait SampleDao {
  def get(qualitometerId: Int, sampleId: Int): Option[Sample]
  def getByOperation(qualitometerId: Int, operationId: Int): immutable.Seq[Sample]
  def getAllByStation(qualitometerId: Int): immutable.Seq[Sample]
}
