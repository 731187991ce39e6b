// Stand-in for the outside library fr.aquasys.daeau.iaeau.model: IAVal, one cell of an IA data table.
package fr.aquasys.daeau.iaeau.model

import play.api.libs.json._

/**
 * A cell holds a number (value) or a text. In JSON it is a number, a string, or null when empty.
 */
case class IAVal(value: Option[Double], text: Option[String] = None) {
  def this(t: String) = this(None, Some(t))
}

object IAVal {
  implicit val format: Format[IAVal] = Format(
    Reads {
      case JsNumber(n) => JsSuccess(IAVal(Some(n.toDouble)))
      case JsString(s) => JsSuccess(new IAVal(s))
      case JsNull => JsSuccess(IAVal(None))
      case other => JsError(s"Not an IA cell: $other")
    },
    Writes(v => v.value.map(JsNumber(_)).orElse(v.text.map(JsString)).getOrElse(JsNull))
  )
}
