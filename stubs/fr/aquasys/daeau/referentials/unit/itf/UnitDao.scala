// Stand-in for the outside library fr.aquasys.daeau.referentials.unit.itf: UnitDao, the measurement units referential (table unites).
package fr.aquasys.daeau.referentials.unit.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.unit.model.UnitLight
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormUnitDao])
trait UnitDao {
  def getAllLight: Seq[UnitLight]
}

class AnormUnitDao @Inject()(database: Database) extends UnitDao {
  override def getAllLight: Seq[UnitLight] = database.withConnection { implicit c =>
    SQL"select code, nom, symbole from unites order by code".as(UnitLight.parser.*)
  }
}
