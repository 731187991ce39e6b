// Stand-in for the outside library fr.aquasys.daeau.cms.domain.input: CmsInput, a content (news, report) of the CMS service.
package fr.aquasys.daeau.cms.domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Callers build it by position (ControlController, IntegrationOverviewController), so keep the order.
 * comment is the HTML body, document the names of the attached documents, emails the recipients.
 */
case class CmsInput(title: String, subtitle: Option[String], idCategory: Int, comment: Option[String], author: Option[String],
                    startDate: Option[DateTime], endDate: Option[DateTime], link: Option[String], levelContent: Option[Int],
                    status: Option[Int], updateDate: Option[DateTime], x: Option[Double], y: Option[Double],
                    date: Option[DateTime], place: Option[String], updateLogin: Option[String], displayOrder: Option[Int],
                    projection: Option[Int], displayOnMap: Option[Boolean], validationDate: Option[DateTime], login: Option[String],
                    document: Seq[String], sendEmail: Option[Boolean], emails: Option[Seq[String]])

object CmsInput {
  implicit val format: Format[CmsInput] = Jsonx.formatCaseClass[CmsInput]
}
