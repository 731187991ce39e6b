/*
 * Handles a user's superpositions: listing those of a login, and reading, creating, updating and
 * deleting one by code. Every failed validation is logged and answered {"error":400}, and a read
 * of a missing code gives {"error":404}. Rows from SuperpositionDao are converted with
 * toSuperposition before being sent. Inputs go through Superposition.toSuperposition before being
 * stored.
 */
package controllers

import dao.itf.SuperpositionDao
import domain.Superposition
import domain.Superposition.{superpositionInputRead, superpositionRead, superpositionUserRead}
import domain.input.SuperpositionInput
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

@Singleton
class SuperpositionController @Inject()(logUtil: LogUtil, superpositionDao: SuperpositionDao) {

  def getSuperpositions(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](superpositionUserRead).fold(
      error => {
        logUtil.error("Error validate Json to get superpositions :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      login => Json.toJson(superpositionDao.getAll(login).map(_.toSuperposition())).toString
    )
  }

  def getSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Double](superpositionRead).fold(
      error => {
        logUtil.error("Error validate Json to get superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => superpositionDao.get(code) match {
        case None => Json.obj("error" -> 404).toString
        case Some(superposition) => Json.toJson(superposition.toSuperposition()).toString
      }
    )
  }

  def createSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SuperpositionInput](SuperpositionInput.superpositionInputFormat).fold(
      error => {
        logUtil.error("Error validate Json to create superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => {
        // create returns both the new code and the insert result, sent back as "id" and "insert";
        // here the writer is the user argument, whereas update takes its user from the message.
        val (code, inserted) = superpositionDao.create(Superposition.toSuperposition(input), user)
        Json.obj("insert" -> inserted, "id" -> code).toString
      }
    )
  }

  def updateSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, String, SuperpositionInput)](superpositionInputRead).fold(
      error => {
        logUtil.error("Error validate Json to update superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => Json.obj("update" -> superpositionDao.update(Superposition.toSuperposition(input._3, Some(input._1)), input._2)).toString
    )
  }

  def deleteSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Double](superpositionRead).fold(
      error => {
        logUtil.error("Error validate Json to delete superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => Json.obj("delete" -> superpositionDao.delete(code)).toString
    )
  }
}
