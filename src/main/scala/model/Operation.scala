package model

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

object Operation {
  /**
   * Reads {"stationId": n, "operationId": n} as a (stationId, operationId) pair.
   */
  val operationReads: Reads[(Int, Int)] = (
    (JsPath \ "stationId").read[Int] and
      (JsPath \ "operationId").read[Int]
    ).tupled
}
