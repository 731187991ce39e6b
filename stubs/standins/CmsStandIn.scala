// Stand-in for the CMS service: answers CMS_CREATE on its queue CMS_RPC by storing the content through CmsDao.
package standins

import fr.aquasys.daeau.cms.domain.input.CmsInput
import fr.aquasys.daeau.cms.itf.CmsDao
import fr.aquasys.rabbitmq.api.constant.CmsRouting
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC2, RoutingStore}
import jakarta.inject.{Inject, Singleton}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

/**
 * Consumes as soon as it is built (see RPC2). The reply is {"insert": 1, "id": n}, or {"error": 400} for a bad content.
 */
@Singleton
class CmsStandIn @Inject()(cmsDao: CmsDao, configuration: Configuration) extends RPC2 {
  override def initRPC2(): (Configuration, String, String,
    Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])]) =
    (configuration, "CMS_RPC", RoutingStore.RPC_EXCHANGE, Seq((create, CmsRouting.CMS_CREATE, Some(CmsInput.format.getClass), None)))

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[CmsInput].fold(
      _ => Json.obj("error" -> 400).toString,
      cms => {
        val (insert, id) = cmsDao.createWithDocument(cms, cms.document)
        Json.obj("insert" -> insert, "id" -> id).toString
      })
}
