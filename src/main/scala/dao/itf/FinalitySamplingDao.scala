/*
 * Write-only contract that stores one FinalitySampling and returns nothing; Guice injects
 * AnormFinalitySamplingDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormFinalitySamplingDao
import model.FinalitySampling

@ImplementedBy(classOf[AnormFinalitySamplingDao])
trait FinalitySamplingDao {
  def insert(finalitySampling: FinalitySampling): Unit
}
