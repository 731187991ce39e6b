/*
 * Holds one dated result per parameter code and builds it from a SQL row with an anorm parser.
 */
package model

import anorm.SqlParser._
import anorm._
import org.joda.time.DateTime

case class AnalyseResult (date: DateTime, parameter: String, result: Option[Double])

object AnalyseResult {
  val parser: RowParser[AnalyseResult] = {
    get[DateTime]("date") ~
      get[String]("codeparametre") ~
      get[Option[Double]]("resultat") map {
      case date ~ parameter ~ result =>
        AnalyseResult(date, parameter, result)
    }
  }
}
