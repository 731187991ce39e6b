/*
 * Contract for stored selections: listing them all, reading those for a list type and user, and
 * reading or writing their parameters; AnormSelectionDao is the default binding.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSelectionDao
import domain.SelectionWithRights
import domain.input.{SelectionParameterInput, SelectionUpdateInput}
import domain.output.SelectionParameterOutput
import model.Selection

import scala.collection.immutable

@ImplementedBy(classOf[AnormSelectionDao])
trait SelectionDao {
  def getAll() : immutable.Seq[Selection]
  /**
   * Returns SelectionWithRights for the given list type and user, unlike getAll, which returns
   * plain Selection models.
   */
  def get(typeList: Double, user: String) : immutable.Seq[SelectionWithRights]
  def getSelectionParameters(code: String) : immutable.Seq[SelectionParameterOutput]
  def updateSelections(input: immutable.Seq[SelectionUpdateInput]) : Int
  def setSelectionParameters(parameters: immutable.Seq[SelectionParameterInput]) : Int
}
