/*
 * Adds one finality to a sample, as one row keyed by station and sample number.
 */
package dao

import anorm._
import dao.itf.FinalitySamplingDao
import jakarta.inject.Inject
import model.FinalitySampling
import play.api.db.Database

class AnormFinalitySamplingDao @Inject()(database: Database) extends FinalitySamplingDao {
  override def insert(finalitySampling: FinalitySampling): Unit = {
    database.withConnection { implicit c =>
      // Each call writes one row on its own connection, and the row count is discarded.
      SQL"""insert into prelevements_finalites (codequalitometre, numprelevement, finalite)
            values (${finalitySampling.qualitometerId}, ${finalitySampling.sampleId}, ${finalitySampling.finality})"""
        .executeUpdate()
    }
  }
}
