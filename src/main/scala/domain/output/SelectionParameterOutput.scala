/*
 * Turns a stored SelectionParameter into its JSON output by copying its five fields one to one;
 * writes leaves out any None field.
 */
package domain.output

import model.SelectionParameter
import play.api.libs.json.{Json, Writes}

case class SelectionParameterOutput(code: String, num: Int, parameterCode: Option[String], unitCode: Option[String],
                                    listType: Option[Double])

object SelectionParameterOutput {
  implicit val writes: Writes[SelectionParameterOutput] = Json.writes[SelectionParameterOutput]

  /**
   * num is always present here, unlike in SelectionParameterInput.
   */
  def toOutput(p: SelectionParameter): SelectionParameterOutput =
    SelectionParameterOutput(p.code, p.num, p.parameterCode, p.unitCode, p.listType)
}
