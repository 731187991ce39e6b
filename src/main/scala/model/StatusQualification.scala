package model

import anorm.SqlParser.get
import anorm.{RowParser, ~}

/**
 * Status and qualification of an operation. Both columns are nullable, hence the Options, which
 * compare with the values utils.FunctionUtil.toDouble gives.
 */
case class StatusQualification(status: Option[Double], qualification: Option[Double])

object StatusQualification {
  val parser: RowParser[StatusQualification] = {
    get[Option[Double]]("statut") ~
      get[Option[Double]]("qualification") map {
      case status ~ qualification => StatusQualification(status, qualification)
    }
  }
}
