// Stand-in for the outside library fr.aquasys.utils: DateTimeFormatUtil, the JSON format of joda DateTime (ISO-8601 text).
package fr.aquasys.utils

import org.joda.time.DateTime
import play.api.libs.json._

import scala.util.Try

object DateTimeFormatUtil {
  implicit val datetimeFormat: Format[DateTime] = Format(
    {
      case JsString(s) => Try(DateTime.parse(s)).fold(_ => JsError("error.expected.date.isoformat"), JsSuccess(_))
      case _ => JsError("error.expected.date")
    },
    date => JsString(date.toString))

  implicit val datetimeFormatOpt: Format[Option[DateTime]] =
    Format(Reads.optionWithNull(datetimeFormat), Writes.OptionWrites(datetimeFormat))
}
