/*
 * Defines a network record with a required code and an optional name, plus a hand-written Play
 * JSON format for it. Reading looks up each key through the imported encoder and validates it. It
 * then gathers the errors from both fields and builds the record only when neither field failed.
 * Writing emits both fields under encoded keys and drops any null values.
 */
package domain.aqua6bo

import ai.x.play.json.Encoders.encoder

case class Network(
                    code: String,
                    name: Option[String] = None
                  )

object Network {
  import play.api.libs.json._
  import ai.x.play.json._

  implicit val format: Format[Network] = new OFormat[Network] {
    override def reads(json: JsValue): JsResult[Network] = {
      val codeLookup = json \ encoder.encode("code")
      val codePath = JsPath() \ "code"
      val codeResolved = codePath.asSingleJsResult(json)
      val codeValidated = codeLookup.validateAuto[String].repath(codePath)
      // On failure, prefer the path-resolution error if the path itself cannot be resolved
      val codeResult: JsResult[String] = (codeResolved, codeValidated) match {
        case (_, success: JsSuccess[String]) => success
        case _ => codeResolved.flatMap(_ => codeValidated)
      }

      val nameLookup = json \ encoder.encode("name")
      val namePath = JsPath() \ "name"
      val nameResolved = namePath.asSingleJsResult(json)
      val nameValidated = nameLookup.validateAuto[Option[String]].repath(namePath)
      val nameResult: JsResult[Option[String]] = (nameResolved, nameValidated) match {
        case (_, success: JsSuccess[Option[String]]) => success
        case _ => nameResolved.flatMap(_ => nameValidated)
      }

      // Errors from both fields are gathered, so a single read reports every failure rather than
      // stopping at the first.
      val errors = List(codeResult, nameResult)
        .collect { case JsError(values) => values }
        .flatten

      if (errors.isEmpty) {
        try {
          JsSuccess(Network(
            codeResult.get,
            nameResult.get
          ))
        } catch {
          // An IllegalArgumentException thrown while building the record becomes a JsError
          // carrying its stack-trace text.
          case t: java.lang.IllegalArgumentException =>
            val sw = new java.io.StringWriter
            val pw = new java.io.PrintWriter(sw)
            t.printStackTrace(pw)
            JsError( JsonValidationError(sw.toString, t) )
        }
      } else {
        JsError(errors)
      }
    }

    override def writes(obj: Network): JsObject =
      // A name that serialises to JsNull is filtered out, so its key is left out of the object.
      JsObject(List(
        "code" -> Json.toJson(obj.code),
        "name" -> Json.toJson(obj.name)
      ).filterNot(_._2 == JsNull).map { case (name, value) => (encoder.encode(name), value) })
  }
}
