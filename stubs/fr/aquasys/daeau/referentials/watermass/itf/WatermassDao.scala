// Stand-in for the outside library fr.aquasys.daeau.referentials.watermass.itf: WatermassDao, the water masses referential (table massesdeau).
package fr.aquasys.daeau.referentials.watermass.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.watermass.model.Watermass
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormWatermassDao])
trait WatermassDao {
  def get(code: String): Option[Watermass]
}

class AnormWatermassDao @Inject()(database: Database) extends WatermassDao {
  override def get(code: String): Option[Watermass] = database.withConnection { implicit c =>
    SQL"select * from massesdeau where code = $code".as(Watermass.parser.singleOpt)
  }
}
