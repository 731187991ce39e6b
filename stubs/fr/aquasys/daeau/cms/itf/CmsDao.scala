// Stand-in for the outside library fr.aquasys.daeau.cms.itf: CmsDao, storage of CMS contents (tables cms, cms_documents).
package fr.aquasys.daeau.cms.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.cms.domain.input.CmsInput
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormCmsDao])
trait CmsDao {
  /**
   * Returns (number of rows inserted, id of the new content).
   */
  def createWithDocument(cms: CmsInput, documents: Seq[String]): (Int, Long)
}

class AnormCmsDao @Inject()(database: Database) extends CmsDao {
  override def createWithDocument(cms: CmsInput, documents: Seq[String]): (Int, Long) = database.withTransaction { implicit c =>
    val emails = cms.emails.map(_.mkString(";"))
    val id = SQL"""insert into cms (titre, soustitre, idcategorie, commentaire, auteur, datedebut, datefin, lien, niveau, statut,
          datemaj, x, y, datecms, lieu, loginmaj, ordre, projection, affichercarte, datevalidation, login, envoimail, emails)
          values (${cms.title}, ${cms.subtitle}, ${cms.idCategory}, ${cms.comment}, ${cms.author}, ${cms.startDate.map(_.toDate)},
          ${cms.endDate.map(_.toDate)}, ${cms.link}, ${cms.levelContent}, ${cms.status}, ${cms.updateDate.map(_.toDate)}, ${cms.x},
          ${cms.y}, ${cms.date.map(_.toDate)}, ${cms.place}, ${cms.updateLogin}, ${cms.displayOrder}, ${cms.projection},
          ${cms.displayOnMap}, ${cms.validationDate.map(_.toDate)}, ${cms.login}, ${cms.sendEmail}, $emails) returning id"""
      .as(SqlParser.scalar[Long].single)
    documents.foreach(name => SQL"insert into cms_documents (idcms, nom) values ($id, $name)".executeUpdate())
    (1, id)
  }
}
