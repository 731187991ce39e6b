/*
 * Converts Support, a required code string and an optional names string, to and from JSON through
 * a hand-built OFormat. Reads looks up both fields, gathers every field error into one JsError,
 * and builds Support only when both succeed. Writes emits both fields, drops null values and
 * passes each key through the imported encoder.
 */
package domain
package aqua6bo

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json.{Format, JsError, JsObject, JsPath, JsResult, JsSuccess, JsValue, Json, JsonValidationError}

case class Support(
  code: String,
  names: Option[String] = None
)

object Support {
  implicit val format: Format[Support] = {

    new play.api.libs.json.OFormat[Support] {

      def reads(json: play.api.libs.json.JsValue): JsResult[Support]= {
        val bpathCode = json \ encoder.encode("code")
        val rpathCode: JsPath = JsPath \ "code"
        val resolveCode: JsResult[JsValue]= rpathCode.asSingleJsResult(json)
        // The value is found under the encoded key but reported at the plain "code" path, so
        // errors name the field as it appears in Support.
        val validCode: JsResult[String]= bpathCode.validateAuto[String](ai.x.play.json.OptionValidationDispatcher.dispatchNonOption(play.api.libs.json.Reads.StringReads)).repath(rpathCode)
        // a missing path is reported in preference to the validation error
        val readCode: JsResult[String]= validCode match { case s: JsSuccess[String] => s; case _ => resolveCode.flatMap(_ => validCode) }
        val bpathNames = json \ encoder.encode("names")
        val rpathNames: JsPath = JsPath \ "names"
        val resolveNames: JsResult[JsValue]= rpathNames.asSingleJsResult(json)
        val validNames: JsResult[Option[String]]= bpathNames.validateAuto[Option[String]](ai.x.play.json.OptionValidationDispatcher.dispatchOption(play.api.libs.json.Reads.StringReads)).repath(rpathNames)
        val readNames: JsResult[Option[String]]= validNames match { case s: JsSuccess[Option[String]] => s; case _ => resolveNames.flatMap(_ => validNames) }
        (List[JsResult[Any]](readCode, readNames).collect { case JsError(e) => e }.flatten) match {
          case Nil =>
            try {
              JsSuccess(Support(readCode.get, readNames.get))
            }
            catch {
              // An IllegalArgumentException while building Support becomes a JsError carrying the
              // printed stack trace, so reads returns instead of throwing.
              case ie: IllegalArgumentException =>
                val sw = new StringWriter()
                val pw = new PrintWriter(sw)
                ie.printStackTrace(pw)
                JsError(JsonValidationError(sw.toString(), ie))
            }
          case errors => JsError(errors)
        }
      }

      def writes(obj: Support): play.api.libs.json.JsObject = {
        // Json.toJson gives JsNull for names = None, and the filter then drops that pair, so
        // Support("x") writes only the code key.
        JsObject(List[(String, play.api.libs.json.JsValue)]("code" -> Json.toJson[String](obj.code), "names" -> Json.toJson[Option[String]](obj.names))
          .filterNot(t => t._2 == play.api.libs.json.JsNull).map(t => (encoder.encode(t._1), t._2)))
      }
    }
  }
}
