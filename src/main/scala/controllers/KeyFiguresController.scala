/*
 * Builds one JSON array of five key figures, each a KeyFigureDao count turned to a string and
 * paired with its label, in the fixed order analysis, operation, parameter, denombrement,
 * campaign. The message and its context are not read.
 */
package controllers

import dao.itf.KeyFigureDao
import jakarta.inject.{Inject, Singleton}
import model.KeyFigure
import play.api.libs.json.{JsValue, Json}

@Singleton
class KeyFiguresController @Inject()(keyFigureDao: KeyFigureDao) {

  def getKeyFigures(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(Seq(
      KeyFigure(keyFigureDao.getAnalysisCount().toString, "analysis"),
      KeyFigure(keyFigureDao.getOperationCount().toString, "operation"),
      KeyFigure(keyFigureDao.getParameters().toString, "parameter"),
      KeyFigure(keyFigureDao.getDenombrement().toString, "denombrement"),
      KeyFigure(keyFigureDao.getCountCampaign().toString, "campaign")
    )).toString
}
