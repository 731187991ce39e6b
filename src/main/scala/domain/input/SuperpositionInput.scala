/*
 * Holds a superposition as the client exchanges it, with every one of its fields optional, and
 * builds its JSON format with Jsonx instead of Json.format. The Encoders.encoder import supplies
 * the implicit field-name encoder that Jsonx.formatCaseClass takes, and the DateTimeFormatUtil
 * import supplies the format of the three DateTime fields. Changing a field's type means its
 * implicit format must still be in scope here.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * The superposition as the client sends and receives it. Codes travel as strings here and as
 * Doubles in domain.Superposition. fraction, remark and sampler are not stored.
 */
case class SuperpositionInput(listType: Option[Double],
                              listCode: Option[Double],
                              title: Option[String],
                              startDate: Option[DateTime],
                              endDate: Option[DateTime],
                              horizon: Option[Double],
                              grouping: Option[Double],
                              parameter: Option[String],
                              unit: Option[String],
                              fraction: Option[String],
                              displayType: Option[Double],
                              categoryList: Option[Double],
                              researchType: Option[Double],
                              threshold: Option[Double],
                              thresholdLevel: Option[String],
                              selection: Option[String],
                              remark: Option[String],
                              quantificationControl: Option[Boolean],
                              status: Option[String],
                              qualification: Option[String],
                              support: Option[String],
                              stage: Option[Double],
                              sampler: Option[Double],
                              producer: Option[Double],
                              updateLogin: Option[String],
                              updateDate: Option[DateTime],
                              filterCode: Option[String],
                              laboratoryCode: Option[Double],
                              network: Option[String],
                              qualitometerId: Option[Int],
                              stationType: Option[Int],
                              method: Option[String])

/**
 * Jsonx builds the format field by field from the implicit format of each field's type, so the
 * imports at the top of the file must stay in place.
 */
object SuperpositionInput {
  // 32 fields: more than play's Json.format accepts
  implicit val superpositionInputFormat: Format[SuperpositionInput] = Jsonx.formatCaseClass[SuperpositionInput]
}
