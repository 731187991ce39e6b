// Stand-in for the outside station referential: an HTTP server answering POST /station {"code": "..."} with the file <referential.directory>/<code>.json.
package standins

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import jakarta.inject.{Inject, Singleton}
import play.api.Configuration
import play.api.inject.ApplicationLifecycle
import play.api.libs.json.Json

import java.net.InetSocketAddress
import java.nio.file.{Files, Paths}
import scala.concurrent.Future
import scala.util.Try

/**
 * Listens on referential.port (default 9100) and serves the StationSurfaceWaterMeasure JSON files of
 * referential.directory (default stubs/referential). An unknown code, or a request that is not a POST of a code, is a 404.
 */
@Singleton
class ReferentialStandIn @Inject()(configuration: Configuration, lifecycle: ApplicationLifecycle) {
  private val directory = Paths.get(configuration.getOptional[String]("referential.directory").getOrElse("stubs/referential"))
  private val server = HttpServer.create(new InetSocketAddress(configuration.getOptional[Int]("referential.port").getOrElse(9100)), 0)

  server.createContext("/station", (exchange: HttpExchange) => {
    val file = Try((Json.parse(exchange.getRequestBody) \ "code").as[String]).toOption
      .filter(_ => exchange.getRequestMethod == "POST")
      .map(code => directory.resolve(code + ".json")).filter(Files.isRegularFile(_))
    val body = file.map(Files.readAllBytes).getOrElse(Array.emptyByteArray)
    exchange.getResponseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(if (file.isDefined) 200 else 404, if (body.isEmpty) -1 else body.length)
    exchange.getResponseBody.write(body)
    exchange.close()
  })
  server.start()
  lifecycle.addStopHook(() => Future.successful(server.stop(0)))
}
