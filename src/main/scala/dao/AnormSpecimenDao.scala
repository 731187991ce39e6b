/*
 * Adds a specimen to a sample and numbers it in SQL within that sample.
 */
package dao

import anorm.SqlParser.scalar
import anorm._
import dao.itf.SpecimenDao
import jakarta.inject.Inject
import model.Specimen
import play.api.db.Database

class AnormSpecimenDao @Inject()(database: Database) extends SpecimenDao {
  /**
   * Returns the number the specimen gets in its sample.
   */
  override def insert(specimen: Specimen): Option[Double] = {
    database.withConnection { implicit c =>
      // The aggregate returns one row even when the sample has no specimens, so the first specimen
      // gets 1 and each later one gets the highest plus one. The number is read back as a Double.
      SQL"""insert into echantillons (codequalitometre, numprelevement, numechantillon, reference, commentaire)
            select ${specimen.qualitometer}, ${specimen.sample}, coalesce(max(numechantillon), 0) + 1,
                   ${specimen.reference}, ${specimen.comment}
            from echantillons where codequalitometre = ${specimen.qualitometer} and numprelevement = ${specimen.sample}
            returning numechantillon""".as(scalar[Double].singleOpt)
    }
  }
}
