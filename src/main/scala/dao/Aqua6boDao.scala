package dao

import domain.aqua6bo.{StationInput, StationSurfaceWaterMeasure}
import jakarta.inject.{Inject, Singleton}
import play.api.Configuration
import play.api.libs.json.Json
import play.api.libs.ws.JsonBodyWritables._
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration.DurationInt

/**
 * Reads the stations of the outside referential (POST ${referential.url}/station).
 */
@Singleton
class Aqua6boDao @Inject()(ws: WSClient, configuration: Configuration) {

  /**
   * Blocks until the referential answers; None when it does not know the code (404).
   */
  def getQualitometer(code: String): Option[StationSurfaceWaterMeasure] = {
    Await.result(
      ws.url(configuration.get[String]("referential.url") + "/station")
        .post(Json.toJson(StationInput(code)))
        .map(response =>
          if (response.status == 404) None
          else Some(response.json.as[StationSurfaceWaterMeasure])
        ), 2.minutes)
  }
}
