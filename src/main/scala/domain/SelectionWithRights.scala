/*
 * Joins a Selection's fields with optional user and administrator lists in one case class that
 * Play JSON can write.
 */
package domain
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder
import model.Selection
import play.api.libs.json.Writes

case class SelectionWithRights(code: String,
                         name: String,
                         listType: Double,
                         parentCode: Option[String],
                         default: Option[String],
                         users: Option[Seq[String]],
                         administrators: Option[Seq[Int]]
                        ){

  /**
   * Copies code, name, listType, parentCode and default from the Selection, so only users and
   * administrators come from the caller, and either may be None.
   */
  def this(selection: Selection, users: Option[Seq[String]], administrators :Option[Seq[Int]] ) {
    this(code = selection.code, name = selection.name, listType = selection.listType, parentCode = selection.parentCode,
      default=selection.default, users=users, administrators=administrators)
  }

}

object SelectionWithRights {
  /**
   * Builds the JSON writer from the seven constructor fields, so renaming a field changes its JSON
   * key.
   */
  implicit val writes: Writes[SelectionWithRights] = Jsonx.formatCaseClass[SelectionWithRights]
}
