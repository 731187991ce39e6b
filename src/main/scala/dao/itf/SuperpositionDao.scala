/*
 * CRUD contract for Superposition records addressed by a Double code: listing takes a login,
 * create and update take the acting user, and create returns a Double and Int pair.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormSuperpositionDao
import domain.Superposition

import scala.collection.immutable

@ImplementedBy(classOf[AnormSuperpositionDao])
trait SuperpositionDao {
  def getAll(login: String): immutable.Seq[Superposition]
  def get(code: Double) : Option[Superposition]
  def create(superposition: Superposition, user: String) : (Double, Int)
  def update(superposition: Superposition, user: String) : Int
  def delete(listCode: Double) : Int
}
