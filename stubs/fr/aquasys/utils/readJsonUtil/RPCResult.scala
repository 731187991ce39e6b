// Stand-in for the outside library fr.aquasys.utils.readJsonUtil: RPCResult, the {"insert": n, "id": n} reply of a creation RPC.
package fr.aquasys.utils.readJsonUtil

import play.api.libs.json.{Json, Reads}

case class RPCResult(insert: Option[Int], id: Option[Long])

object RPCResult {
  implicit val reads: Reads[RPCResult] = Json.reads[RPCResult]
}
