/*
 * Reads a row holding an id, a date range and counts of operations and analysis by column
 * position, and flattens it into a fixed-order list of options.
 */
package controllers.integrationOverview.`new`

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class IntegrationOverviewStats(
										id: Double,
										start: Option[DateTime],
										end: Option[DateTime],
										operations: Option[Int],
										analysis: Option[Int]
									) {
	def toLight: Seq[Option[Any]] = Seq(
		Some(id),
		start,
		end,
		operations,
		analysis
	)
}

object IntegrationOverviewStats {
	val parser: RowParser[IntegrationOverviewStats] = {
		// Positions are 1-based; a NULL in columns 2 to 5 becomes None.
		get[Double](1) ~
			get[Option[DateTime]](2) ~
			get[Option[DateTime]](3) ~
			get[Option[Int]](4) ~
			get[Option[Int]](5) map {
			case id ~ start ~ end ~ operations ~ analysis => IntegrationOverviewStats(id, start, end, operations, analysis)
		}
	}
}
