package domain.input

import play.api.libs.json._

/**
 * A selection to insert, update or delete (updateType "INSERT", "UPDATE" or "DELETE"). users and
 * administrators, when given, replace the selection's rights.
 */
case class SelectionUpdateInput(code: String,
                                name: String,
                                listType: Double,
                                parentCode: Option[String],
                                default: Option[String],
                                users: Option[Seq[String]],
                                administrators: Option[Seq[Int]],
                                updateType: String)

object SelectionUpdateInput {
  implicit val format: Format[SelectionUpdateInput] = Json.format[SelectionUpdateInput]

  /**
   * Expects {"input": [...]}.
   */
  val inputReads: Reads[Seq[SelectionUpdateInput]] = (__ \ "input").read[Seq[SelectionUpdateInput]]
}
