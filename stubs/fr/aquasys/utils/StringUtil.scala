// Stand-in for the outside library fr.aquasys.utils: StringUtil, positional JSON arrays of light objects.
package fr.aquasys.utils

import org.joda.time.DateTime
import play.api.libs.json._

object StringUtil {
  /** The JSON array of the values: None is null, a DateTime its ISO-8601 text. */
  def stringify(values: Seq[Option[Any]]): String = JsArray(values.map(toJson)).toString

  private def toJson(value: Any): JsValue = value match {
    case None | null => JsNull
    case Some(v) => toJson(v)
    case s: String => JsString(s)
    case d: DateTime => JsString(d.toString)
    case i: Int => JsNumber(i)
    case l: Long => JsNumber(l)
    case d: Double => JsNumber(d)
  }
}
