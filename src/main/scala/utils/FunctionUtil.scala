package utils

object FunctionUtil {
  /**
   * "" or a text that is not a number gives None, so an empty majority vote writes NULL.
   */
  def toDouble(s: String): Option[Double] = s.toDoubleOption
}
