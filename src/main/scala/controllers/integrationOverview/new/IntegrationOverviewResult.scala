/*
 * Reads a per-id, per-year row by column position and flattens it into a fixed-order list of
 * options.
 */
package controllers.integrationOverview.`new`

import anorm.{RowParser, SqlParser, ~}

case class IntegrationOverviewResult(
											id: Double,
											year: Int,
											status: Option[Int],
											count: Option[Int]
										) {
	def toLight: Seq[Option[Any]] = Seq(
		Some(id),
		Some(year),
		status,
		count
	)
}

object IntegrationOverviewResult {
	val parser: RowParser[IntegrationOverviewResult] = {
		// Positions are 1-based, so the query must select id, year, status and count in that
		// order.
		SqlParser.get[Double](1) ~
			SqlParser.get[Int](2) ~
			SqlParser.get[Option[Int]](3) ~
			SqlParser.get[Option[Int]](4) map {
			case id ~ year ~ status ~ count => IntegrationOverviewResult(id, year, status, count)
		}
	}
}
