/*
 * Fetches every qualitometer network link through a RabbitMQ request-reply call rather than a
 * database query, as a singleton producer.
 */
package dao.rpc

import domain.input.QualitometerNetworkLinkInput
import fr.aquasys.rabbitmq.api.Producer

import fr.aquasys.rabbitmq.api.constant.StationRouting.STATION_QUALITOMETER_NETWORK_LINK_ALL_READ
import jakarta.inject.{Inject, Singleton}

import scala.collection.immutable
import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

@Singleton
class NetworkLinkDao @Inject()() extends Producer {

  def getAll() : immutable.Seq[QualitometerNetworkLinkInput] = {
    // Sends an empty JSON object on the all-read routing key and blocks the calling thread for up
    // to two minutes; Await.result throws TimeoutException after that, or rethrows the reply's
    // failure.
    Await.result(sendRPC[immutable.Seq[QualitometerNetworkLinkInput]](STATION_QUALITOMETER_NETWORK_LINK_ALL_READ, "{}"), 2.minutes)
  }
}
