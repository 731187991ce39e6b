/*
 * Inserts one Specimen and yields an optional Double; AnormSpecimenDao is the default binding.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSpecimenDao
import model.Specimen

@ImplementedBy(classOf[AnormSpecimenDao])
trait SpecimenDao {
  def insert(specimen: Specimen): Option[Double]
}
