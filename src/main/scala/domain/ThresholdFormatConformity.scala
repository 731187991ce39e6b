/*
 * Parses one Anorm SQL row into three optional values, so a null column becomes None instead of
 * failing the row.
 */
package domain

import anorm.SqlParser.get
import anorm.{RowParser, ~}

case class ThresholdFormatConformity (parameter: Option[String], min: Option[Double], max: Option[Double])

object ThresholdFormatConformity {

  val parser:RowParser[ThresholdFormatConformity] = {
    get[Option[String]]("numanalyse") ~
      get[Option[Double]]("resultat") ~
      get[Option[Double]]("codeparametre") map {
      // Fields bind by position: numanalyse becomes parameter, resultat becomes min, codeparametre
      // becomes max.
      case parameter~min~max => ThresholdFormatConformity(parameter, min, max)
    }
  }

}
