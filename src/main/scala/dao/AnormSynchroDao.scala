/*
 * Writes station data from the referential into the quality tables: the station's own columns, its
 * network links and its sampling points. The two link methods each run in one transaction, so the
 * optional delete and the inserts succeed or fail together.
 */
package dao

import anorm._
import dao.itf.SynchroDao
import domain.aqua6bo.{LinkNetwork, SamplingPoint, StationSurfaceWaterMeasure}
import fr.aquasys.utils.StationTypeUtil.{QUALITY, StationTypeCode}
import jakarta.inject.Inject
import play.api.db.Database

/**
 * Writes what the station referential gives. To replace overwrites (or deletes first); otherwise
 * the data is only completed: empty columns are filled and missing links added.
 */
class AnormSynchroDao @Inject()(database: Database) extends SynchroDao {
  override def updateQualito(id: Double, station: StationSurfaceWaterMeasure, shouldReplace: Boolean): Int = {
    database.withConnection { implicit c =>
      // Each name is both the column and the placeholder, so this list drives the set clause and
      // the bound values.
      val values = Seq[NamedParameter](
        "nom" -> station.name,
        "designation" -> station.nameStation,
        "x" -> station.x,
        "y" -> station.y,
        "projection" -> station.projection,
        "datecreation" -> station.beginDate.toDate,
        "datefermeture" -> station.endDate.map(_.toDate),
        "commentaire" -> station.comment,
        "codecommune" -> station.city.map(_.code)
      )
      // For nom, replacing writes nom = {nom}. Otherwise nom = coalesce(nom, {nom}) keeps a value
      // already there and only fills a null.
      val sets = values.map(v => if (shouldReplace) s"${v.name} = {${v.name}}" else s"${v.name} = coalesce(${v.name}, {${v.name}})")
      // datemaj is set in both modes. Returns 0 when no station has this id.
      SQL(s"update qualitometres set ${sets.mkString(", ")}, datemaj = now() where codequalitometre = {id}")
        .on(values :+ (("id" -> id): NamedParameter): _*).executeUpdate()
    }
  }

  /**
   * Returns the number of links written.
   */
  override def updateNetworks(id: Double, linkNetworks: Seq[LinkNetwork], shouldReplace: Boolean): Int = {
    val stationType = StationTypeCode(QUALITY)
    database.withTransaction { implicit c =>
      if (shouldReplace) SQL"delete from stations_reseaux where idstation = $id and typestation = $stationType".executeUpdate()
      linkNetworks.map { link =>
        val network = link.network.map(_.code)
        // The not exists test skips a network already linked, including one added earlier in this
        // batch. The dates of an existing link are not changed.
        SQL"""insert into stations_reseaux (idstation, typestation, codereseau, datedebut, datefin)
              select $id, $stationType, $network, ${link.beginDate.toDate}, ${link.endDate.map(_.toDate)}
              where not exists (select 1 from stations_reseaux
                                where idstation = $id and typestation = $stationType and codereseau = $network)""".executeUpdate()
      }.sum
    }
  }

  /**
   * A new point takes the next point number of the station. Returns the number of points written.
   */
  override def updateSamplePoints(id: Double, samplePoints: Seq[SamplingPoint], shouldReplace: Boolean): Int = {
    database.withTransaction { implicit c =>
      if (shouldReplace) SQL"delete from qualitometres_points where codequalitometre = $id".executeUpdate()
      samplePoints.map { point =>
        // Without group by the aggregate yields one row, and having drops it when the point code
        // already exists, so that point writes 0. With points 1 to 3 the new point gets 4. After a
        // replace, numbering restarts at 1.
        SQL"""insert into qualitometres_points (codequalitometre, codepoint, code, nom, codesupport, datedebut, datefin)
              select $id, coalesce(max(codepoint), 0) + 1, ${point.code}, ${point.LbPointEauxSurf},
                     ${point.support.map(_.code)}, ${point.beginDate.map(_.toDate)}, ${point.endDate.map(_.toDate)}
              from qualitometres_points where codequalitometre = $id
              having not exists (select 1 from qualitometres_points where codequalitometre = $id and code = ${point.code})"""
          .executeUpdate()
      }.sum
    }
  }
}
