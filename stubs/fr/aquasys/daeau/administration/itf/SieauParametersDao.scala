// Stand-in for the outside library fr.aquasys.daeau.administration.itf: SieauParametersDao, the settings of the application (table parametres_sieau).
package fr.aquasys.daeau.administration.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.administration.model.SieauParameter
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {
  /**
   * The settings of one module, or all of them with None.
   */
  def getAll(module: Option[String]): Seq[SieauParameter]
}

class AnormSieauParametersDao @Inject()(database: Database) extends SieauParametersDao {
  override def getAll(module: Option[String]): Seq[SieauParameter] = database.withConnection { implicit c =>
    module match {
      case Some(m) => SQL"select * from parametres_sieau where module = $m order by parametre".as(SieauParameter.parser.*)
      case None => SQL"select * from parametres_sieau order by parametre".as(SieauParameter.parser.*)
    }
  }
}
