/*
 * Describes a campaign record that is loaded from database rows through Anorm and exchanged as
 * JSON through Play. The row parser maps nineteen columns, in a fixed order, onto the case class.
 * The JSON formats are derived from the Scala field names, so JSON keys differ from the column
 * names. Two extra readers each pull one field out of a JSON object.
 */
package domain

import anorm.{RowParser, SqlParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads, Writes, __}

case class Campaign(id: Float = 0.0f, requestType: Option[String], codificationContext: Option[String],
                    name: Option[String], beginningApplication: Option[String], endingApplication: Option[String],
                    marketRef: Option[String], comment: Option[String], contributorCode: Option[String],
                    contactName: Option[String], recipientCode: Option[String], payerCode: Option[String],
                    supportCode: Option[String], parameterListCode: Option[String],
                    campaignType: Option[Int], authorizedBancarisation: Option[String], contactCode: Option[Int],
                    updateLogin: Option[String], updateDate: Option[DateTime])

object Campaign {
  val parser: RowParser[Campaign] = {
    // Only the id is read as a plain Float, so a NULL codecampagne makes the whole row fail, while
    // each Option column simply yields None.
    SqlParser.get[Float]("codecampagne") ~
      SqlParser.get[Option[String]]("typedemande") ~
      SqlParser.get[Option[String]]("contextecodification") ~
      SqlParser.get[Option[String]]("libelle") ~
      SqlParser.get[Option[String]]("datedebutapplication") ~
      SqlParser.get[Option[String]]("datefinapplication") ~
      SqlParser.get[Option[String]]("referencemarche") ~
      SqlParser.get[Option[String]]("commentaire") ~
      SqlParser.get[Option[String]]("codeintervenant") ~
      SqlParser.get[Option[String]]("nomcontact") ~
      SqlParser.get[Option[String]]("codeprestataire") ~
      SqlParser.get[Option[String]]("codepayeur") ~
      SqlParser.get[Option[String]]("codesupport") ~
      SqlParser.get[Option[String]]("codelisteparametres") ~
      SqlParser.get[Option[Int]]("typecampagne") ~
      SqlParser.get[Option[String]]("bancarisationautorise") ~
      SqlParser.get[Option[Int]]("codecontact") ~
      SqlParser.get[Option[String]]("loginmaj") ~
      SqlParser.get[Option[DateTime]]("datemaj") map {
      // The pattern binds by position, so it must follow the chain's order exactly; swapping two
      // String columns would still compile but assign the wrong values.
      case id ~ requestType ~ codificationContext ~ name ~ beginningApplication ~ endingApplication ~ marketRef ~
        comment ~ contributorCode ~ contactName ~ recipientCode ~ payerCode ~ supportCode ~ parameterListCode ~
        campaignType ~ authorizedBancarisation ~ contactCode ~ updateLogin ~ updateDate =>
        Campaign(id, requestType, codificationContext, name, beginningApplication, endingApplication, marketRef,
          comment, contributorCode, contactName, recipientCode, payerCode, supportCode, parameterListCode,
          campaignType, authorizedBancarisation, contactCode, updateLogin, updateDate)
    }
  }

  /**
   * Reads the id as a Double even though Campaign.id is a Float, so {"id": 12} gives 12.0.
   */
  val qualitometerCampaignsReads: Reads[Double] = (__ \ "id").read[Double]

  /**
   * Here campaignType is required, unlike the optional field in the case class, so a missing or
   * null value gives a JsError.
   */
  val typeCampaignReads: Reads[Int] = (__ \ "campaignType").read[Int]

  implicit val campaignReads: Reads[Campaign] = Json.reads[Campaign]
  /**
   * The derived writer leaves out fields whose value is None.
   */
  implicit val campaignWrites: Writes[Campaign] = Json.writes[Campaign]
}
