package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormCalculateParameterDao

@ImplementedBy(classOf[AnormCalculateParameterDao])
trait CalculateParameterDao {
  /**
   * For each operation, each calculated parameter with at least one component result becomes an
   * analysis of the operation whose result is the sum of its components' results. An analysis of
   * that parameter already in the operation is replaced. Answers the number of analyses written.
   */
  def calculate(qualitometer: Double, operations: Seq[Double], user: String): Int
}
