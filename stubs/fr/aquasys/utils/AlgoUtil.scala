// Stand-in for the outside library fr.aquasys.utils: AlgoUtil, indexing a list by code.
package fr.aquasys.utils

object AlgoUtil {
  def makeMapCode[T](list: Seq[T], code: T => String): Map[String, T] = list.map(e => code(e) -> e).toMap
}
