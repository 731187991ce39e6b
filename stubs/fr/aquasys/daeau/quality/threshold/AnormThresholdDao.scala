// Stand-in for the outside library fr.aquasys.daeau.quality.threshold: Anorm implementation of ThresholdDao
package fr.aquasys.daeau.quality.threshold

import anorm._
import jakarta.inject.Inject
import play.api.db.Database

class AnormThresholdDao @Inject()(database: Database) extends ThresholdDao {
  override def get(code: Int): Option[Threshold] = database.withConnection { implicit c =>
    SQL"select * from seuils where code = $code".as(Threshold.parser.singleOpt)
  }

  override def getAll(user: String): Seq[Threshold] = database.withConnection { implicit c =>
    SQL"select * from seuils where login is null or login = $user order by code".as(Threshold.parser.*)
  }

  override def update(threshold: Threshold): Int = database.withConnection { implicit c =>
    SQL"""insert into seuils (code, nom, login) values (${threshold.code}, ${threshold.name}, ${threshold.login})
          on conflict (code) do update set nom = excluded.nom, login = excluded.login""".executeUpdate()
  }

  override def findParameterThresholds(thresholdType: Int, stationType: Option[String]): Seq[ParameterThreshold] =
    database.withConnection { implicit c =>
      stationType match {
        case Some(st) => SQL"select * from analyses_seuils where typeseuil = $thresholdType and typestation = $st"
          .as(ParameterThreshold.parser.*)
        case None => SQL"select * from analyses_seuils where typeseuil = $thresholdType".as(ParameterThreshold.parser.*)
      }
    }

  override def updateParameterThresholds(input: ThresholdUpdateInput): Int = database.withTransaction { implicit c =>
    SQL"delete from analyses_seuils where typeseuil = ${input.thresholdType}".executeUpdate()
    input.thresholds.map(p =>
      SQL"""insert into analyses_seuils (codeparametre, codeunite, seuil1, seuil2, seuil3, seuil4, typeseuil, typeliste,
              typestation, typefr, codeelement, saisonnalite, codepoisson, classecalcium, ph, codestation, codefraction)
            values (${p.parameterCode}, ${p.unit}, ${p.threshold1}, ${p.threshold2}, ${p.threshold3}, ${p.threshold4},
              ${input.thresholdType}, ${p.listType}, ${p.stationType}, ${p.frType}, ${p.elementCode}, ${p.seasonality},
              ${p.fishCode}, ${p.calciumClass}, ${p.ph}, ${p.station}, ${p.fraction})""".executeUpdate()
    ).sum
  }
}
