// Stand-in for the outside library fr.aquasys.daeau.referentials.parameter.itf: ParameterDao, the parameters referential (table analyses_parametres).
package fr.aquasys.daeau.referentials.parameter.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.referentials.parameter.domain.ParameterLight
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  def getAllLight: Seq[ParameterLight]
}

class AnormParameterDao @Inject()(database: Database) extends ParameterDao {
  // A parameter without name is shown by its code.
  override def getAllLight: Seq[ParameterLight] = database.withConnection { implicit c =>
    SQL"select code, coalesce(nom, code) as nom, libellecourt from analyses_parametres order by code".as(ParameterLight.parser.*)
  }
}
