// Stand-in for the outside library fr.aquasys.rabbitmq.api: Producer, RPC calls over RabbitMQ answered through a temporary reply queue.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, BuiltinExchangeType, Connection, ConnectionFactory, DefaultConsumer, Envelope}
import com.typesafe.config.ConfigFactory
import play.api.libs.json.{Json, Reads}

import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID
import scala.concurrent.{ExecutionContext, Future, Promise}
import scala.util.Try

trait Producer {
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] =
    Broker.sendRPC[T](routingKey, message)
}

private[rabbitmq] object Broker {
  def connect(host: String, port: Int, user: String, password: String): Connection = {
    val factory = new ConnectionFactory
    factory.setHost(host)
    factory.setPort(port)
    factory.setUsername(user)
    factory.setPassword(password)
    factory.newConnection()
  }

  private lazy val connection = {
    val config = ConfigFactory.load()
    def get(key: String, default: String) = if (config.hasPath(key)) config.getString(key) else default
    connect(get("rabbitmq.host", "localhost"), get("rabbitmq.port", "5672").toInt,
      get("rabbitmq.user", "guest"), get("rabbitmq.password", "guest"))
  }

  /** Publishes the message on the RPC exchange; the Future holds the reply decoded by reads. */
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] = {
    val channel = connection.createChannel()
    val replyQueue = channel.queueDeclare().getQueue
    val correlationId = UUID.randomUUID().toString
    val reply = Promise[T]()
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit =
        if (props.getCorrelationId == correlationId) reply.tryComplete(Try(Json.parse(new String(body, UTF_8)).as[T]))
    })
    channel.exchangeDeclare(RoutingStore.RPC_EXCHANGE, BuiltinExchangeType.DIRECT, true)
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey,
      new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(correlationId).contentType("application/json").build(),
      message.getBytes(UTF_8))
    reply.future.andThen { case _ => channel.close() }(ExecutionContext.global)
  }
}
