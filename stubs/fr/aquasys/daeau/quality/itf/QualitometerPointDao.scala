// Stand-in for the outside library fr.aquasys.daeau.quality.itf: QualitometerPointDao, the sampling points (table qualitometres_points).
package fr.aquasys.daeau.quality.itf

import anorm._
import anorm.JodaParameterMetaData._
import anorm.SqlParser.scalar
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.quality.model.QualitometerPoint
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormQualitometerPointDao])
trait QualitometerPointDao {
  /** One point for each distinct point code */
  def getAllUniq: Seq[QualitometerPoint]
  def get(qualitometer: Double): Seq[QualitometerPoint]
  /** The first point of the qualitometer with this support (or with none), and this point number when given */
  def find(qualitometer: Double, support: Option[String], point: Option[Double]): Option[QualitometerPoint]
  /** Inserts the point, numbered after the others when it has no number */
  def insert(point: QualitometerPoint): Int
}

class AnormQualitometerPointDao @Inject()(database: Database) extends QualitometerPointDao {
  override def getAllUniq: Seq[QualitometerPoint] = database.withConnection { implicit c =>
    SQL"select distinct on (code) * from qualitometres_points order by code, codequalitometre, codepoint".as(QualitometerPoint.parser.*)
  }

  override def get(qualitometer: Double): Seq[QualitometerPoint] = database.withConnection { implicit c =>
    SQL"select * from qualitometres_points where codequalitometre = $qualitometer order by codepoint".as(QualitometerPoint.parser.*)
  }

  override def find(qualitometer: Double, support: Option[String], point: Option[Double]): Option[QualitometerPoint] = database.withConnection { implicit c =>
    SQL"""select * from qualitometres_points where codequalitometre = $qualitometer
          and ($support::text is null or codesupport is null or codesupport = $support)
          and ($point::double precision is null or codepoint = $point)
          order by codesupport nulls last, codepoint limit 1""".as(QualitometerPoint.parser.singleOpt)
  }

  override def insert(p: QualitometerPoint): Int = database.withConnection { implicit c =>
    val num = p.point.getOrElse(SQL"select coalesce(max(codepoint), 0) + 1 from qualitometres_points where codequalitometre = ${p.qualitometer}".as(scalar[Double].single))
    SQL"""insert into qualitometres_points (codequalitometre, codepoint, code, nom, codesupport, datedebut, datefin)
          values (${p.qualitometer}, $num, ${p.code}, ${p.name}, ${p.support}, ${p.startDate}, ${p.endDate})""".executeUpdate()
  }
}
