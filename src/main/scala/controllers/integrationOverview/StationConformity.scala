/*
 * Maps one SQL row to a StationConformity, reading the id from column codequalitometre, the code
 * from codebss and the optional name from nom.
 */
package controllers.integrationOverview

import anorm.SqlParser._
import anorm._

case class StationConformity(
                          id: Double,
                          code : String,
                          name: Option[String]
                        )

object StationConformity {
  val parser: RowParser[StationConformity] = {
      get[Double]("codequalitometre") ~
      str("codebss") ~
      get[Option[String]]("nom") map {
      case id ~ code ~ name => StationConformity(id, code, name)
    }
  }
}
