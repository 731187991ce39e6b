/*
 * Converts a quality ParameterThreshold into a JSON-ready output record and reads it back. The
 * companion's factory copies the threshold's fields one for one and adds an optional child flag.
 * The format writes each field under an encoded key and leaves out empty options. Reading checks
 * every field separately, gathers all failures, and only then builds the record.
 */
package domain.output

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.{Encoders, JsLookupResultExtensions, OptionValidationDispatcher}
import fr.aquasys.daeau.quality.threshold.ParameterThreshold
import play.api.libs.json._

/**
 * Every field but thresholdType is optional, so thresholdType is the only value a written object
 * always carries and a read object must have.
 */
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
   * isFromChild has no counterpart on ParameterThreshold, so the caller supplies it; the default
   * None means the key is left out when written.
   */
  def toParameterThresholdOutput(p: ParameterThreshold, isFromChild: Option[Boolean] = None): ParameterThresholdOutput =
    ParameterThresholdOutput(p.parameterCode, p.unit, p.threshold1, p.threshold2,
      p.threshold3, p.threshold4, p.thresholdType, p.listType,
      p.stationType, p.frType, p.elementCode, p.seasonality, p.fishCode,
      p.calciumClass, p.ph, p.station, p.fraction, isFromChild)

  /**
   * Declared as Format but built as an OFormat, so writes always yields a JsObject.
   */
  implicit val format: Format[ParameterThresholdOutput] = new OFormat[ParameterThresholdOutput] {
    override def writes(obj: ParameterThresholdOutput): JsObject = {
      // A None option becomes JsNull, and that entry is dropped before the key is encoded; an
      // output with only thresholdType set writes a one-key object.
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

    // A JsError from validateField is an error for that field only, so reading does not stop at
    // the first bad field.
    override def reads(json: JsValue): JsResult[ParameterThresholdOutput] = {
      // Reads the field under its encoded name; on failure, a missing path reports the path's own error
      def validateField[T](name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        val path = __ \ name
        // Looks up the plain, unencoded name, and is used only when reading the encoded key fails.
        val resolved = path.asSingleJsResult(json)
        // repath puts the error under the plain field name, whatever the encoded key is.
        val result = (json \ Encoders.encoder.encode(name)).validateAuto[T].repath(path)
        result match {
          case success @ JsSuccess(_, _) => success
          case _ => resolved.flatMap(_ => result)
        }
      }

      val parameterCode = validateField[Option[String]]("parameterCode")
      val unit = validateField[Option[String]]("unit")
      val threshold1 = validateField[Option[Double]]("threshold1")
      val threshold2 = validateField[Option[Double]]("threshold2")
      val threshold3 = validateField[Option[Double]]("threshold3")
      val threshold4 = validateField[Option[Double]]("threshold4")
      // Unlike the other fields this is not an Option, so a missing or non-numeric thresholdType
      // fails the whole read.
      val thresholdType = validateField[Int]("thresholdType")
      val listType = validateField[Option[String]]("listType")
      val stationType = validateField[Option[String]]("stationType")
      val frType = validateField[Option[Double]]("frType")
      val elementCode = validateField[Option[String]]("elementCode")
      val seasonality = validateField[Option[Double]]("seasonality")
      val fishCode = validateField[Option[Int]]("fishCode")
      val calciumClass = validateField[Option[Int]]("calciumClass")
      val ph = validateField[Option[Double]]("ph")
      val station = validateField[Option[Double]]("station")
      val fraction = validateField[Option[String]]("fraction")
      val isFromChild = validateField[Option[Boolean]]("isFromChild")

      // Every field's errors go into one list, so a payload with two bad fields reports both paths
      // in a single JsError.
      val errors = Seq(parameterCode, unit, threshold1, threshold2, threshold3, threshold4, thresholdType, listType, stationType, frType, elementCode, seasonality, fishCode, calciumClass, ph, station, fraction, isFromChild).collect{case JsError(e) => e}.flatten
      if (!errors.isEmpty) {
        JsError(errors)
      } else {
        try {
          // Each .get here is reached only when all results are JsSuccess, because any error
          // returned above.
          JsSuccess(ParameterThresholdOutput(parameterCode.get, unit.get, threshold1.get, threshold2.get, threshold3.get, threshold4.get, thresholdType.get, listType.get, stationType.get, frType.get, elementCode.get, seasonality.get, fishCode.get, calciumClass.get, ph.get, station.get, fraction.get, isFromChild.get))
        } catch {
          // Only an IllegalArgumentException thrown while building the record is caught; its
          // printed stack trace becomes the error message, with the exception kept as an argument.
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
