/*
 * Models a link between an optional sampling point and an optional network, valid from a required
 * begin date with an optional end date, with JSON support.
 */
package domain.aqua6bo

import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class LinkNetwork(beginDate: DateTime,
                       endDate: Option[DateTime] = None,
                       point: Option[SamplingPoint] = None,
                       network: Option[Network] = None )

object LinkNetwork {
  /**
   * Despite the name, this is a full Format, so it both reads and writes JSON; Jsonx derives it
   * from the case class fields.
   */
  implicit val writes: Format[LinkNetwork] = Jsonx.formatCaseClass[LinkNetwork]
}
