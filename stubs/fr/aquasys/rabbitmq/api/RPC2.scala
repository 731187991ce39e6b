// Stand-in for the outside library fr.aquasys.rabbitmq.api: RPC2, the RabbitMQ consumer that answers each routing key with its handler.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, BuiltinExchangeType, DefaultConsumer, Envelope}
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

import java.nio.charset.StandardCharsets.UTF_8
import scala.jdk.CollectionConverters._
import scala.util.Try

class AquaparcOptions

/**
 * The class extending RPC2 starts consuming as soon as it is constructed: initRPC2 is called by
 * this trait's initializer, so it may only read constructor parameters and stable objects.
 */
trait RPC2 {
  def initRPC2(): (Configuration, String, String,
    Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])

  locally {
    val (configuration, queue, exchange, handlers) = initRPC2()
    val routes = handlers.map(h => h._2 -> h._1).toMap
    val log = new LogUtil
    val channel = Broker.connect(configuration.getOptional[String]("rabbitmq.host").getOrElse("localhost"),
      configuration.getOptional[Int]("rabbitmq.port").getOrElse(5672),
      configuration.getOptional[String]("rabbitmq.user").getOrElse("guest"),
      configuration.getOptional[String]("rabbitmq.password").getOrElse("guest")).createChannel()
    channel.exchangeDeclare(exchange, BuiltinExchangeType.DIRECT, true)
    channel.queueDeclare(queue, true, false, false, null)
    routes.keys.foreach(channel.queueBind(queue, exchange, _))
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val key = envelope.getRoutingKey
        val headers: Map[String, Any] = Option(props.getHeaders).map(_.asScala.map { case (k, v) => k -> String.valueOf(v) }.toMap).getOrElse(Map.empty)
        def header(name: String) = headers.get(name).map(_.toString).getOrElse("")
        val reply = Try(Json.parse(new String(body, UTF_8))).fold(
          e => ErrorUtil.jsonError(s"Invalid JSON body on $key : ${e.getMessage}", 400, log),
          json => Try(routes(key)(json, headers, header("module"), header("user"))).fold(e => {
            log.printError(e)
            ErrorUtil.jsonError(s"Error while handling $key : $e", 500)
          }, identity))
        Option(props.getReplyTo).foreach(replyTo => channel.basicPublish("", replyTo,
          new AMQP.BasicProperties.Builder().correlationId(props.getCorrelationId).contentType("application/json").build(),
          reply.getBytes(UTF_8)))
      }
    })
    log.info(s"RPC2 consuming queue $queue on exchange $exchange (${routes.size} routing keys)")
  }
}
