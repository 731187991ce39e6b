package domain.aqua6bo

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

/**
 * Sampling point
 * @param code of the sampling point
 * @param LbPointEauxSurf point name
 * @param RecLieuPrelevement additional information on the location
 * @param StPointPrel status of the point
 * @param beginDate begin date
 * @param endDate end date
 * @param x x coordinate
 * @param y y coordinate
 * @param projection projection code
 * @param comment comment
 * @param method method
 * @param yUpstream upstream y coordinate
 * @param xDownstream downstream x coordinate
 * @param yDownstream downstream y coordinate
 * @param xUpstream upstream x coordinate
 * @param altitude altitude
 * @param unnitHydro code hydro
 * @param nature code nature
 * @param support support of the point
 * @param updateDate update date of the point
 * @param UnitObs observation unit
 * @param point point
 */
case class SamplingPoint(
  code                    : String,
  LbPointEauxSurf         : Option[String] = None,
  RecLieuPrelevement      : Option[String] = None,
  StPointPrel             : Option[String] = None,
  beginDate               : Option[DateTime] = None,
  endDate                 : Option[DateTime] = None,
  x                       : Option[Double] = None,
  y                       : Option[Double] = None,
  projection              : Option[Double] = None,
  comment                 : Option[String] = None,
  method                  : Option[String] = None,
  yUpstream               : Option[Double] = None,
  xDownstream             : Option[Double] = None,
  yDownstream             : Option[Double] = None,
  xUpstream               : Option[Double] = None,
  altitude                : Option[Double] = None,
  unnitHydro        : Option[String] = None,
  nature                  : Option[String] = None,
  support                 : Option[Support] = None,
  updateDate              : Option[DateTime] = None,
  UnitObs                 : Option[UnitObs] = None,
  point                   : Option[Point] = None
)

/**
 * Renaming a field changes its JSON key, because the keys are taken verbatim from the field names,
 * including the capitalised ones and unnitHydro.
 */
object SamplingPoint {
  /**
   * The class has 22 fields, the most Play's own format macro takes, so Jsonx is used to allow
   * more. DateTime, Support, UnitObs and Point each need an implicit Format in scope, or this line
   * will not compile.
   */
  implicit val format: Format[SamplingPoint] = Jsonx.formatCaseClass[SamplingPoint]
}
