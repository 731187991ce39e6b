package domain.output

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.{Encoders, JsLookupResultExtensions, OptionValidationDispatcher}
import fr.aquasys.daeau.quality.threshold.ParameterThreshold
import play.api.libs.json._

case class ParameterThresholdOutput(
    parameterCode: Option[String],
    unit: Option[String],
    threshold1: Option[Double],
    threshold2: Option[Double],
    threshold3: Option[Double],
    threshold4: Option[Double],
    thresholdType: Int,
    listType: Option[String],
    stationType: Option[String],
    frType: Option[Double],
    elementCode: Option[String],
    seasonality: Option[Double],
    fishCode: Option[Int],
    calciumClass: Option[Int],
    ph: Option[Double],
    station: Option[Double],
    fraction: Option[String],
    isFromChild: Option[Boolean]
)

object ParameterThresholdOutput {
  /**
   * isFromChild is not taken from the ParameterThreshold. It defaults to None, so writes omits it
   * unless the caller sets it.
   */
  def toParameterThresholdOutput(p: ParameterThreshold, isFromChild: Option[Boolean] = None): ParameterThresholdOutput =
    ParameterThresholdOutput(p.parameterCode, p.unit, p.threshold1, p.threshold2,
      p.threshold3, p.threshold4, p.thresholdType, p.listType,
      p.stationType, p.frType, p.elementCode, p.seasonality, p.fishCode,
      p.calciumClass, p.ph, p.station, p.fraction, isFromChild)

  implicit val format: Format[ParameterThresholdOutput] = new OFormat[ParameterThresholdOutput] {
    override def writes(obj: ParameterThresholdOutput): JsObject = {
      // Fields that are None serialise to JsNull and are dropped, so optional values are omitted
      // rather than written as null. Key names go through the same encoder that reads uses.
      JsObject(
        Seq(
          "parameterCode" -> Json.toJson(obj.parameterCode),
          "unit" -> Json.toJson(obj.unit),
          "threshold1" -> Json.toJson(obj.threshold1),
          "threshold2" -> Json.toJson(obj.threshold2),
          "threshold3" -> Json.toJson(obj.threshold3),
          "threshold4" -> Json.toJson(obj.threshold4),
          "thresholdType" -> Json.toJson(obj.thresholdType),
          "listType" -> Json.toJson(obj.listType),
          "stationType" -> Json.toJson(obj.stationType),
          "frType" -> Json.toJson(obj.frType),
          "elementCode" -> Json.toJson(obj.elementCode),
          "seasonality" -> Json.toJson(obj.seasonality),
          "fishCode" -> Json.toJson(obj.fishCode),
          "calciumClass" -> Json.toJson(obj.calciumClass),
          "ph" -> Json.toJson(obj.ph),
          "station" -> Json.toJson(obj.station),
          "fraction" -> Json.toJson(obj.fraction),
          "isFromChild" -> Json.toJson(obj.isFromChild)
        ).filterNot(_._2 == JsNull)
          .map { case (name, value) => (Encoders.encoder.encode(name), value) }
      )
    }

    override def reads(json: JsValue): JsResult[ParameterThresholdOutput] = {
      // Reads the field under its encoded name; on failure, a missing path reports the path's own error
      def validateField[T](name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        val path = __ \ name
        val resolved = path.asSingleJsResult(json)
        // The value is looked up under the encoded key, but errors are repathed to the plain field
        // name.
        val result = (json \ Encoders.encoder.encode(name)).validateAuto[T].repath(path)
        result match {
          case success @ JsSuccess(_, _) => success
          case _ => resolved.flatMap(_ => result)
        }
      }

      val o0 = validateField[Option[String]]("parameterCode")
      val o1 = validateField[Option[String]]("unit")
      val o2 = validateField[Option[Double]]("threshold1")
      val o3 = validateField[Option[Double]]("threshold2")
      val o4 = validateField[Option[Double]]("threshold3")
      val o5 = validateField[Option[Double]]("threshold4")
      // thresholdType is the only required field, so a missing or non-integer value fails the
      // whole read.
      val o6 = validateField[Int]("thresholdType")
      val o7 = validateField[Option[String]]("listType")
      val o8 = validateField[Option[String]]("stationType")
      val o9 = validateField[Option[Double]]("frType")
      val o10 = validateField[Option[String]]("elementCode")
      val o11 = validateField[Option[Double]]("seasonality")
      val o12 = validateField[Option[Int]]("fishCode")
      val o13 = validateField[Option[Int]]("calciumClass")
      val o14 = validateField[Option[Double]]("ph")
      val o15 = validateField[Option[Double]]("station")
      val o16 = validateField[Option[String]]("fraction")
      val o17 = validateField[Option[Boolean]]("isFromChild")

      // Every field is validated before any is combined, so the error lists failures from all
      // fields, not just the first.
      val errors = Seq(o0, o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14, o15, o16, o17).collect{case JsError(e) => e}.flatten
      if (!errors.isEmpty) {
        JsError(errors)
      } else {
        try {
          // This branch runs only when all eighteen results are JsSuccess, so no get here can
          // throw.
          JsSuccess(ParameterThresholdOutput(o0.get, o1.get, o2.get, o3.get, o4.get, o5.get, o6.get, o7.get, o8.get, o9.get, o10.get, o11.get, o12.get, o13.get, o14.get, o15.get, o16.get, o17.get))
        } catch {
          // An IllegalArgumentException becomes a JsError whose message is the full stack trace
          // text.
          case e: IllegalArgumentException =>
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(JsonValidationError(sw.toString(), e))
        }
      }
    }
  }
}
