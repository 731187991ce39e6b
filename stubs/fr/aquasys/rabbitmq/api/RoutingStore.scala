// Stand-in for the outside library fr.aquasys.rabbitmq.api: name of the RPC exchange.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "RPC_EXCHANGE"
}
