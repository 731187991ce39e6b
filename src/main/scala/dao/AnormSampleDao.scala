/*
 * Reads the samples of a station by sample number, by operation or all of them, each row mapped by
 * Sample.parser.
 */
package dao

import anorm._
import dao.itf.SampleDao
import jakarta.inject.Inject
import model.Sample
import play.api.db.Database

class AnormSampleDao @Inject()(database: Database) extends SampleDao {
  override def get(qualitometerId: Int, sampleId: Int): Option[Sample] = {
    database.withConnection { implicit c =>
      // None when the sample does not exist. More than one matching row makes singleOpt fail.
      SQL"""select * from prelevements where codequalitometre = $qualitometerId and numprelevement = $sampleId"""
        .as(Sample.parser.singleOpt)
    }
  }

  override def getByOperation(qualitometerId: Int, operationId: Int): Seq[Sample] = {
    database.withConnection { implicit c =>
      SQL"""select * from prelevements where codequalitometre = $qualitometerId and codeoperation = $operationId"""
        .as(Sample.parser.*)
    }
  }

  override def getAllByStation(qualitometerId: Int): Seq[Sample] = {
    database.withConnection { implicit c =>
      // There is no order by, so rows come in whatever order the database gives.
      SQL"""select * from prelevements where codequalitometre = $qualitometerId""".as(Sample.parser.*)
    }
  }
}
