package support

import com.rabbitmq.client.{AMQP, ConnectionFactory}
import play.api.Application
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}

import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID
import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}
import scala.jdk.CollectionConverters._
import scala.reflect.ClassTag

/**
 * The service as the start builds it (Guice, application.conf, Module, stand-ins), shared by the
 * tests, and a client that calls it through the broker.
 */
object TestApp {
  lazy val app: Application = new GuiceApplicationBuilder().build()

  def inject[T: ClassTag]: T = app.injector.instanceOf[T]

  /** Runs plain SQL statements on the test database (test data). */
  def sql(statements: String*): Unit = inject[Database].withConnection { c =>
    statements.foreach(s => c.createStatement().execute(s))
  }

  /** First column of the first row of a query, as a String (None when no row or null). */
  def sqlValue(query: String): Option[String] = inject[Database].withConnection { c =>
    val rs = c.createStatement().executeQuery(query)
    if (rs.next()) Option(rs.getString(1)) else None
  }

  private lazy val connection = {
    app
    val factory = new ConnectionFactory()
    factory.setHost("localhost")
    factory.newConnection()
  }

  /** Sends a request under the routing key and returns the reply's text. */
  def call(routingKey: String, body: String, user: String = "admin", module: String = "QUALITO"): String = {
    val channel = connection.createChannel()
    try {
      val replyQueue = channel.queueDeclare().getQueue
      val correlationId = UUID.randomUUID().toString
      val replies = new ArrayBlockingQueue[String](1)
      channel.basicConsume(replyQueue, true, (_: String, d: com.rabbitmq.client.Delivery) =>
        if (d.getProperties.getCorrelationId == correlationId) replies.offer(new String(d.getBody, UTF_8)), (_: String) => ())
      val props = new AMQP.BasicProperties.Builder().correlationId(correlationId).replyTo(replyQueue)
        .headers(Map[String, AnyRef]("user" -> user, "module" -> module).asJava).build()
      channel.basicPublish("RPC_EXCHANGE", routingKey, props, body.getBytes(UTF_8))
      Option(replies.poll(60, TimeUnit.SECONDS)).getOrElse(throw new AssertionError(s"no reply to $routingKey"))
    } finally channel.close()
  }

  def callJson(routingKey: String, body: String, user: String = "admin", module: String = "QUALITO"): JsValue =
    Json.parse(call(routingKey, body, user, module))
}
