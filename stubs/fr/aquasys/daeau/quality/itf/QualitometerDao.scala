// Stand-in for the outside library fr.aquasys.daeau.quality.itf: QualitometerDao, the qualitometers (table qualitometres).
package fr.aquasys.daeau.quality.itf

import anorm.SqlParser.{scalar, str}
import anorm._
import anorm.JodaParameterMetaData._
import com.google.inject.ImplementedBy
import fr.aquasys.constants.StationTypeConstants.TYPE_STATION_QUALITO
import fr.aquasys.daeau.quality.domain.{QualitometerLinks, QualitometerWithLinks}
import fr.aquasys.daeau.quality.domain.output.{QualitometerStatOutput, StationOutput}
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerLight, QualitometerListSpecific, QualitometerPoint}
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.utils.StationTypeUtil.{QUALITY, StationTypeCode}
import jakarta.inject.Inject
import play.api.db.Database

import java.sql.Connection

@ImplementedBy(classOf[AnormQualitometerDao])
trait QualitometerDao {
  def get(code: String): Option[Qualitometer]
  def get(id: Int): Option[Qualitometer]
  def getWithLinks(id: Int): Option[QualitometerWithLinks]
  def getAll(ids: Seq[Double]): Seq[Qualitometer]
  /** The qualitometers the user may see */
  def getAll(user: String): Seq[Qualitometer]
  def getAllWithLinks(ids: Seq[Double]): Seq[QualitometerWithLinks]
  def getAllWithStats(ids: Seq[Double]): Seq[QualitometerStatOutput]
  /** All qualitometers, or only the allowed ids */
  def getAllWithStats(queryParams: Option[GetAllQueryParams], allowed: Option[Seq[Int]] = None): Seq[QualitometerStatOutput]
  def getAllLight(queryParams: Option[GetAllQueryParams], allowed: Option[Seq[Int]] = None): Seq[QualitometerLight]
  def getAllLight(ids: Seq[Int]): Seq[QualitometerLight]
  def getListSpecific(allowed: Option[Seq[Int]]): Seq[QualitometerListSpecific]
  /** The qualitometers with coordinates */
  def getAllWithGeoOutput: Seq[StationOutput]
  def getAllWithGeoOutputByIds(ids: Seq[Double]): Seq[StationOutput]
  def getAllCodes: Seq[String]
  /** The station types in use */
  def getAllTypes: Seq[String]
  /** Returns (rows inserted, id) */
  def insert(qualitometer: QualitometerWithLinks): Option[(Int, Double)]
  def update(qualitometer: QualitometerWithLinks): Int
  def updateLinks(links: QualitometerLinks): Int
  /** Deletes the qualitometer with every row that belongs to it (data, links, rights) */
  def delete(id: Int, qualitometer: Qualitometer): Int
  def getByWaterShed(watershed: Double): Seq[Qualitometer]
  def updateContact(user: String, id: Int, contactCode: Int): Int
  def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int
  def getBSSCode(id: Double): Option[String]
}

class AnormQualitometerDao @Inject()(database: Database) extends QualitometerDao {
  private val stats = """select q.*, count(qpo.codeoperation)::integer operations, min(qpo.datedebut) premiere, max(qpo.datedebut) derniere
                         from qualitometres q left join qualitometres_points_operations qpo on qpo.codequalitometre = q.codequalitometre"""

  override def get(code: String): Option[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres where code = $code order by codequalitometre limit 1".as(Qualitometer.parser.singleOpt)
  }

  override def get(id: Int): Option[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres where codequalitometre = $id".as(Qualitometer.parser.singleOpt)
  }

  private def withLinks(qualitometers: Seq[Qualitometer])(implicit c: Connection): Seq[QualitometerWithLinks] = {
    val points = if (qualitometers.isEmpty) Map.empty[Double, Seq[QualitometerPoint]] else
      SQL"select * from qualitometres_points where codequalitometre in (${qualitometers.map(_.id)}) order by codepoint"
        .as(QualitometerPoint.parser.*).groupBy(_.qualitometer)
    qualitometers.map(q => QualitometerWithLinks(Some(q.id), Some(q.code), q.name, q.designation, q.stationType, q.bssCode, q.creationDate,
      q.closeDate, q.x, q.y, q.projection, q.altitude, q.townCode, q.watershed, q.contactCode, q.comment, q.updateLogin, q.updateDate,
      Some(points.getOrElse(q.id, Nil))))
  }

  override def getWithLinks(id: Int): Option[QualitometerWithLinks] = database.withConnection { implicit c =>
    withLinks(SQL"select * from qualitometres where codequalitometre = $id".as(Qualitometer.parser.*)).headOption
  }

  override def getAll(ids: Seq[Double]): Seq[Qualitometer] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"select * from qualitometres where codequalitometre in ($ids) order by codequalitometre".as(Qualitometer.parser.*)
  }

  override def getAll(user: String): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres where exists (select 1 from utilisateurs u where u.login = $user and u.admin)
          or codequalitometre in (select codestation from utilisateurs_stations where login = $user and typestation = 'quality')
          order by codequalitometre""".as(Qualitometer.parser.*)
  }

  override def getAllWithLinks(ids: Seq[Double]): Seq[QualitometerWithLinks] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    withLinks(SQL"select * from qualitometres where codequalitometre in ($ids) order by codequalitometre".as(Qualitometer.parser.*))
  }

  override def getAllWithStats(ids: Seq[Double]): Seq[QualitometerStatOutput] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"#$stats where q.codequalitometre in ($ids) group by q.codequalitometre order by q.codequalitometre".as(QualitometerStatOutput.parser.*)
  }

  override def getAllWithStats(queryParams: Option[GetAllQueryParams], allowed: Option[Seq[Int]]): Seq[QualitometerStatOutput] =
    allowed match {
      case Some(ids) => getAllWithStats(ids.map(_.toDouble))
      case None => database.withConnection { implicit c =>
        SQL"#$stats group by q.codequalitometre order by q.codequalitometre".as(QualitometerStatOutput.parser.*)
      }
    }

  override def getAllLight(queryParams: Option[GetAllQueryParams], allowed: Option[Seq[Int]]): Seq[QualitometerLight] =
    allowed match {
      case Some(ids) => getAllLight(ids)
      case None => database.withConnection { implicit c =>
        SQL"select * from qualitometres order by codequalitometre".as(QualitometerLight.parser.*)
      }
    }

  override def getAllLight(ids: Seq[Int]): Seq[QualitometerLight] = if (ids.isEmpty) Nil else database.withConnection { implicit c =>
    SQL"select * from qualitometres where codequalitometre in ($ids) order by codequalitometre".as(QualitometerLight.parser.*)
  }

  override def getListSpecific(allowed: Option[Seq[Int]]): Seq[QualitometerListSpecific] =
    if (allowed.exists(_.isEmpty)) Nil else database.withConnection { implicit c =>
      val where = allowed.map(_ => " where q.codequalitometre in ({ids})").getOrElse("")
      SQL(s"$stats$where group by q.codequalitometre order by q.codequalitometre")
        .on(allowed.map(ids => ("ids" -> ids): NamedParameter).toSeq: _*).as(QualitometerListSpecific.parser.*)
    }

  private def geo(ids: Option[Seq[Double]]): Seq[StationOutput] = database.withConnection { implicit c =>
    val where = ids.map(_ => " and codequalitometre in ({ids})").getOrElse("")
    SQL(s"select * from qualitometres where x is not null and y is not null$where order by codequalitometre")
      .on(ids.map(i => ("ids" -> i): NamedParameter).toSeq: _*)
      .as(Qualitometer.parser.*).map(StationOutput.toStationOutput)
  }

  override def getAllWithGeoOutput: Seq[StationOutput] = geo(None)

  override def getAllWithGeoOutputByIds(ids: Seq[Double]): Seq[StationOutput] = if (ids.isEmpty) Nil else geo(Some(ids))

  override def getAllCodes: Seq[String] = database.withConnection { implicit c =>
    SQL"select code from qualitometres order by code".as(str("code").*)
  }

  override def getAllTypes: Seq[String] = database.withConnection { implicit c =>
    SQL"select distinct typestation from qualitometres where typestation is not null order by typestation".as(str("typestation").*)
  }

  private def setPoints(id: Double, points: Seq[QualitometerPoint])(implicit c: Connection): Int = {
    SQL"delete from qualitometres_points where codequalitometre = $id".executeUpdate()
    points.zipWithIndex.map { case (p, i) =>
      val num: Double = p.point.getOrElse(i + 1.0)
      SQL"""insert into qualitometres_points (codequalitometre, codepoint, code, nom, codesupport, datedebut, datefin)
            values ($id, $num, ${p.code}, ${p.name}, ${p.support}, ${p.startDate}, ${p.endDate})""".executeUpdate()
    }.sum
  }

  override def insert(q: QualitometerWithLinks): Option[(Int, Double)] = database.withTransaction { implicit c =>
    val id = q.id.getOrElse(SQL"select coalesce(max(codequalitometre), 0) + 1 from qualitometres".as(scalar[Double].single))
    val code: String = q.code.getOrElse("")
    val inserted = SQL"""insert into qualitometres (codequalitometre, code, nom, designation, typestation, codebss, datecreation, datefermeture,
            x, y, projection, altitude, codecommune, codebassinversant, codecontact, commentaire, loginmaj, datemaj)
          values ($id, $code, ${q.name}, ${q.designation}, ${q.stationType}, ${q.bssCode}, ${q.creationDate}, ${q.closeDate},
            ${q.x}, ${q.y}, ${q.projection}, ${q.altitude}, ${q.townCode}, ${q.watershed}, ${q.contactCode}, ${q.comment}, ${q.updateLogin}, now())
          on conflict do nothing""".executeUpdate()
    if (inserted == 0) None else {
      q.points.foreach(setPoints(id, _))
      Some((inserted, id))
    }
  }

  override def update(q: QualitometerWithLinks): Int = database.withTransaction { implicit c =>
    val updated = SQL"""update qualitometres set code = coalesce(${q.code}, code), nom = ${q.name}, designation = ${q.designation},
            typestation = ${q.stationType}, codebss = ${q.bssCode}, datecreation = ${q.creationDate}, datefermeture = ${q.closeDate},
            x = ${q.x}, y = ${q.y}, projection = ${q.projection}, altitude = ${q.altitude}, codecommune = ${q.townCode},
            codebassinversant = ${q.watershed}, codecontact = ${q.contactCode}, commentaire = ${q.comment}, loginmaj = ${q.updateLogin},
            datemaj = now()
          where codequalitometre = ${q.id}""".executeUpdate()
    if (updated > 0) q.points.foreach(setPoints(q.id.get, _))
    updated
  }

  override def updateLinks(links: QualitometerLinks): Int = database.withTransaction { implicit c =>
    links.points.map(setPoints(links.id, _)).getOrElse(0)
  }

  override def delete(id: Int, qualitometer: Qualitometer): Int = database.withTransaction { implicit c =>
    Seq("chroniques_analyses", "prelevements_echantillonnages", "prelevements_finalites", "echantillons", "prelevements", "listes_hydrobio",
      "qualitometres_indices", "qualitometres_operations_reseaux", "conditions_environnementales", "qualitometres_points_operations",
      "qualitometres_points", "qualitometres_evenements", "qualitometres_etats").foreach(table =>
      SQL(s"delete from $table where codequalitometre = {id}").on("id" -> id).executeUpdate())
    val stationType = StationTypeCode(QUALITY)
    Seq("stations_reseaux", "stations_localisations", "stations_contributeurs", "stations_massesdeau", "stations_liens").foreach(table =>
      SQL(s"delete from $table where typestation = {type} and idstation = {id}").on("type" -> stationType, "id" -> id).executeUpdate())
    SQL"delete from stations_liens where typestationliee = $stationType and idstationliee = $id".executeUpdate()
    SQL"delete from utilisateurs_stations where typestation = $TYPE_STATION_QUALITO and codestation = $id".executeUpdate()
    SQL"delete from qualitometres where codequalitometre = $id".executeUpdate()
  }

  override def getByWaterShed(watershed: Double): Seq[Qualitometer] = database.withConnection { implicit c =>
    SQL"select * from qualitometres where codebassinversant = $watershed order by codequalitometre".as(Qualitometer.parser.*)
  }

  override def updateContact(user: String, id: Int, contactCode: Int): Int = database.withConnection { implicit c =>
    SQL"update qualitometres set codecontact = $contactCode, loginmaj = $user, datemaj = now() where codequalitometre = $id".executeUpdate()
  }

  override def updateLocalisation(user: String, id: Double, x: Double, y: Double, projection: Double): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres set x = $x, y = $y, projection = $projection, loginmaj = $user, datemaj = now()
          where codequalitometre = $id""".executeUpdate()
  }

  override def getBSSCode(id: Double): Option[String] = database.withConnection { implicit c =>
    SQL"select codebss from qualitometres where codequalitometre = $id".as(scalar[Option[String]].singleOpt).flatten
  }
}
