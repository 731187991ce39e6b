/*
 * Answers request messages about water-quality stations and their sample points, water masses,
 * locations, network links, producers, dashboard data and synchronisation. Each public handler
 * takes a JSON message, validates it with a Play JSON `Reads`, calls one or more injected DAOs and
 * returns a JSON string. Invalid input mostly yields `{"error":400}` and a missing record
 * `{"error":404}`; some handlers report failures through `ErrorUtil` instead. Many read handlers
 * first turn the user's permitted stations into one of three cases: forbidden (empty result), all
 * stations (no filter), or an explicit id list used as a filter. Write handlers answer with
 * `update`/`insert`/`delete` counts, and the handlers share no mutable state between requests.
 */
package controllers

import controllers.qualityIndicators.QualityIndicatorsDao
import dao.QualitySpecific.QualitySpecificDao
import dao.Aqua6boDao
import dao.itf.SynchroDao
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.referentials.sandreCode.dao.SandreCodeDao
import domain.input.SynchronizeOption
import domain.output.QualitoDashboardData
import play.api.libs.functional.syntax._
import play.api.libs.json._
import jakarta.inject.Inject
import fr.aquasys.utils.{CommonReadUtil, StationTypeUtil, StringUtil}
import fr.aquasys.utils.StationTypeUtil.{QUALITY, StationTypeCode}
import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.quality.domain.input.FilterUserListInput
import fr.aquasys.daeau.quality.domain._
import fr.aquasys.daeau.quality.domain.output.{QualitometerStatOutput, StationOutput}
import fr.aquasys.daeau.quality.itf._
import fr.aquasys.daeau.quality.model._
import fr.aquasys.rabbitmq.api.application.constants.{StatisticEventTypeConstants, StatisticModuleConstants}
import fr.aquasys.daeau.referentials.watermass.itf.WatermassDao
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.daeau.station.domain.input.GetAllQueryParams
import fr.aquasys.daeau.station.links.altimetrySystem.StationAltimetrySystemDao
import fr.aquasys.daeau.station.links.landmark.StationLandmarkDao
import fr.aquasys.daeau.station.links.locations.StationLocationDao
import fr.aquasys.daeau.station.links.contributor.{QualitometerProducers, StationContributorDao}
import fr.aquasys.daeau.station.links.network.StationNetworkDao
import fr.aquasys.daeau.station.links.stationlink.{StationLinkDao, StationLinkDetailed}
import fr.aquasys.daeau.station.links.watermass.StationWatermassDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil, StatUtil}

import scala.concurrent.ExecutionContext

/**
 * The first parameter list is declared `implicit`, so every injected DAO and utility here is also
 * an implicit value for any call in this class that asks for one of these types.
 */
class QualitometerController @Inject() (implicit qualitometerDao : QualitometerDao,
                                        qualitometerPointDao: QualitometerPointDao,
                                        sandreCodeDao: SandreCodeDao,
                                        waterMassLinkQualitometerDao: StationWatermassDao,
                                        waterMassDao: WatermassDao,
                                        userListDao: UserListDao,
                                        stationLocationDao: StationLocationDao,
                                        userDao: UserDao,
                                        logUtil: LogUtil,
                                        stationContributorDao: StationContributorDao,
                                        altimetrySystemQualitometerDao: StationAltimetrySystemDao,
                                        landmarkQualitometerDao: StationLandmarkDao,
                                        stationNetworkDao: StationNetworkDao,
                                        qualitometerEventDao: QualitometerEventDao,
                                        QualityIndicatorsDao: QualityIndicatorsDao,
                                        QualitySpecificDao: QualitySpecificDao,
                                        StationLinkDao: StationLinkDao,
                                        SieauParametersDao: SieauParametersDao,
                                        QualityDao: QualityDao,
                                        aqua6boDao: Aqua6boDao,
                                        synchroDao: SynchroDao,
                                        statUtil: StatUtil
                                        ) extends Producer {
  /**
   * Expects a required `code` string and an optional `support` string; `getQualitometerPoints`
   * uses the code to find the station and passes the support to the point search.
   */
  val qualitometerPointsReads: Reads[(String, Option[String])] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "support").readNullable[String]
    ).tupled
  /**
   * Reads `id` as a `Double`, because the point, water-mass and location lookups below take
   * `Double` station ids.
   */
  val qualitometerReads : Reads[Double] = (JsPath \ "id").read[Double]
  /**
   * Reads `id` as an `Int`; `deleteQualitometer` uses it both to fetch the station and to delete
   * it.
   */
  val qualitometerIdReads: Reads[Int] = (JsPath \ "id").read[Int]
  val qualitometerCodeReads: Reads[String] = (JsPath \ "code").read[String]
  /**
   * Reads a tuple of (user, id, platform); `getQualitometerWithId` uses the user and platform only
   * for its statistics event.
   */
  val qualitometerIdUserReads: Reads[(String, Int, String)] = ((JsPath \ "user").read[String] and (JsPath \ "id").read[Int] and (JsPath \ "platform").read[String]).tupled
  /**
   * Reads (user, ids, withLinks, module); an absent `withLinks` is treated like `false` by
   * `getQualitometerByIds`.
   */
  val qualitometerIdsReads: Reads[(String, Seq[Int], Option[Boolean], String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "qualitometerIds").read[Seq[Int]] and
      (JsPath \ "withLinks").readNullable[Boolean] and
      (JsPath \ "module").read[String]
    ).tupled
  /**
   * `queryParams` is optional; when it is present, its `lightMode` flag decides whether
   * `getAllQualitometers` returns light rows or full rows with statistics.
   */
  val qualitometerParamsUserReads : Reads[(String, Option[GetAllQueryParams], String)] = ((JsPath \ "user").read[String] and (JsPath \ "queryParams").readNullable[GetAllQueryParams] and (JsPath \ "module").read[String]).tupled


  /**
   * Global execution context made implicit for any call in this class that needs an
   * `ExecutionContext`.
   */
  implicit val context: ExecutionContext = ExecutionContext.global

  /**
   * Reads the user together with a `QualitometerLinks` object; `updateQualitometerLinks` passes
   * only the links to the DAO.
   */
  val linksRead: Reads[(String, QualitometerLinks)] =
    ((JsPath \ "user").read[String] and
      (JsPath \ "links").read(QualitometerLinks.format)
      ).tupled


  /**
   * Only the `code` of the validated `Station` is used; the result is the full qualitometer as
   * JSON, 404 when the code is unknown, or 400 when the message is not a valid station.
   */
  def getQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Station] match {
      case stationJs: JsSuccess[Station] =>
        val code: String = stationJs.get.code
        qualitometerDao.get(code) match {
          case Some(qualitometer) =>
            logUtil.info("Qualitometer " + code + " found")
            Json.toJson(qualitometer).toString
          case None =>
            logUtil.info("Qualitometer " + code + " not found")
            Json.obj(
              "error" -> 404
            ).toString
        }
      case e: JsError =>
        logUtil.error("Error validate Json to get qualitometer :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString
    }
  }

  /**
   * Returns the requested stations, reduced to those the user may see, either with their links or
   * with their statistics.
   */
  def getQualitometerByIds(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, Seq[Int], Option[Boolean], String)](qualitometerIdsReads).fold(
      error => {
        logUtil.error("Error validate Json to get all qualitometer :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      userAndStationIds => {
        val validateUser = userAndStationIds._1
        val qualitometerIds = userAndStationIds._2
        val withLinks= userAndStationIds._3
        // This `module` from the message shadows the method parameter, so access rights are
        // resolved against the module sent in the message body.
        val module = userAndStationIds._4
        // An empty id list returns `[]` straight away, without asking for the user's rights.
        if (qualitometerIds.nonEmpty) {
          val allowStations: Seq[String] = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module)
          val allowedStations: String = CommonReadUtil.getAllowedStations(allowStations)
          // Three cases: `FORBIDEN` gives an empty array, `ALL` keeps every requested id,
          // otherwise the requested ids are intersected with the allowed ones.
          if (StationTypeConstants.FORBIDEN == allowedStations)
            Json.toJson(Seq[Qualitometer]()).toString()
          else if (StationTypeConstants.ALL == allowedStations){
            // The links variant is chosen only when `withLinks` is `Some(true)`; `None` and
            // `Some(false)` both fall back to the statistics variant.
            if(withLinks.isDefined && withLinks.get) {
              Json.toJson(qualitometerDao.getAllWithLinks(qualitometerIds.map(_.toDouble))).toString()
            }else {
              Json.toJson(qualitometerDao.getAllWithStats(qualitometerIds.map(_.toDouble))).toString()
            }
          } else{
            // Allowed stations arrive as strings and must each parse as an `Int`. Example:
            // requested [3, 7, 9] with allowed ["7", "9", "12"] gives [7.0, 9.0] after the
            // `Double` conversion the DAO needs.
            val allowStationsIds = allowStations.map(_.toInt)
            val filteredQualitometerIds: Seq[Double] = qualitometerIds.filter(id => allowStationsIds.contains(id)).map(_.toDouble)
            if(withLinks.isDefined && withLinks.get){
              Json.toJson(qualitometerDao.getAllWithLinks(filteredQualitometerIds)).toString()
            }else{
              Json.toJson(qualitometerDao.getAllWithStats(filteredQualitometerIds)).toString()
            }

          }
        }
        else {
          Json.toJson(Seq[Qualitometer]()).toString()
        }
      })
  }

  /**
   * Reads a single string through `FilterUserListInput` and returns the station codes the
   * user-list DAO finds for it.
   */
  def getQualitometerByUserlist(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](FilterUserListInput.filterUserListInputReads).fold(
      error => {
        logUtil.error("Error validate Json to get qualitometer by userlist :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      codelist => {
        Json.toJson(userListDao.findCodeStations(codelist = codelist)).toString()
      })
  }

  /**
   * Lists all stations visible to the user, in either light or full form depending on `lightMode`.
   */
  def getAllQualitometers(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(qualitometerParamsUserReads).fold(
      error => {
        logUtil.error("Error validate Json to get all qualitometers :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      userAndStationIds => {
        val validateUser = userAndStationIds._1
        val queryParams = userAndStationIds._2
        val module = userAndStationIds._3
        val allowStations: Seq[String] = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module)
        // True only when `queryParams` is present and its `lightMode` is `Some(true)`.
        val lightMode = queryParams.isDefined && queryParams.get.lightMode.isDefined && queryParams.get.lightMode.get
        val allowedStations: String = CommonReadUtil.getAllowedStations(allowStations)
        // `Left` holds light rows that are serialised by hand below, while `Right` holds a JSON
        // string that is already complete. This lets both output forms share the same three
        // permission cases.
        val qualitos: Either[Seq[QualitometerLight], String] = if (StationTypeConstants.FORBIDEN == allowedStations) {
          if(lightMode) { Left(Seq()) } else { Right(Json.toJson(Seq[QualitometerStatOutput]()).toString()) }
        }else if (StationTypeConstants.ALL == allowedStations) {
          if(lightMode) { Left(qualitometerDao.getAllLight(queryParams)) }
          else { Right(Json.toJson(qualitometerDao.getAllWithStats(queryParams)).toString()) }
        }else{
          // The allowed ids are passed as `Some` so the DAO filters on them; the `ALL` branch
          // passes no filter.
          val allowStationsIds = Some(allowStations.map(_.toInt))
          if(lightMode) { Left(qualitometerDao.getAllLight(queryParams, allowStationsIds)) }
          else { Right(Json.toJson(qualitometerDao.getAllWithStats(queryParams, allowStationsIds)).toString()) }
        }

        // Light rows are joined from their `toStringLight` output into a JSON array (an empty
        // sequence gives `[]`); the `Right` string is returned unchanged.
        qualitos match {
          case Left(qualitosLight) => "[" + qualitosLight.map(_.toStringLight()).mkString(",") + "]"
          case Right(qualitos) => qualitos
        }
        })
  }

  /**
   * Same permission cases as the other list handlers, but a validation error is reported through
   * `ErrorUtil.getJsonError`. `None` means no station filter, and each row is serialised with
   * `toStringLight`.
   */
  def getListSpecific(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[(String, String)](CommonReadUtil.userModuleReads).fold (
      error => ErrorUtil.getJsonError(logUtil, "Error validate user " + error),
      userAndModule => {
        val validateUser = userAndModule._1
        val module = userAndModule._2
        val allowStations: Seq[String] = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module)
        val allowedStations: String = CommonReadUtil.getAllowedStations(allowStations)

        val qualitometers = if (StationTypeConstants.FORBIDEN == allowedStations) {
          Seq[QualitometerListSpecific]()
        } else if (StationTypeConstants.ALL == allowedStations) {
          qualitometerDao.getListSpecific(None)
        } else {
          qualitometerDao.getListSpecific(Some(allowStations.map(_.toInt)))
        }

        "[" + qualitometers.map(_.toStringLight()).mkString(",") + "]"
      }
    )

  /**
   * Geographic output, either for all stations or for the allowed ids, which are converted to
   * `Double` for `getAllWithGeoOutputByIds`.
   */
  def getAllQualitometersWithGeoOutput(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, String)](CommonReadUtil.userModuleReads).fold(
      error => {
        logUtil.error("Error validate Json to get all qualitometers :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      userAndModule => {
        val validateUser = userAndModule._1
        val module = userAndModule._2
        val allowStations: Seq[String] = userDao.getAvailableStation(validateUser, StationTypeConstants.TYPE_STATION_QUALITO, module)
        val allowedStations: String = CommonReadUtil.getAllowedStations(allowStations)
        if (StationTypeConstants.FORBIDEN == allowedStations)
          Json.toJson(Seq[Qualitometer]()).toString()
        else if (StationTypeConstants.ALL == allowedStations)
          Json.toJson(qualitometerDao.getAllWithGeoOutput).toString()
        else {
          val ids = allowStations.map(_.toDouble)
          Json.toJson(qualitometerDao.getAllWithGeoOutputByIds(ids)).toString()
        }
      })
  }

  /**
   * Ignores the message and applies no per-user filter: every stored code is returned.
   */
  def getAllQualitometerCodes(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(qualitometerDao.getAllCodes).toString()
  }

  /**
   * Keeps only the station-type parameters whose code occurs among the types stored in the
   * database, in the order given by `StationTypeUtil.getParams`.
   */
  def getQualitometerTypes(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val typeDB = qualitometerDao.getAllTypes
    val typeStations = StationTypeUtil.getParams
    val seqTypeStation = typeStations.filter(p => typeDB.contains(p.code))
    Json.toJson(seqTypeStation).toString()
  }

  /**
   * Fetches a station by id with its links and records a consultation statistic before returning
   * it.
   */
  def getQualitometerWithId(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, Int, String)](qualitometerIdUserReads) match {
      case id : JsSuccess[(String, Int, String)] =>
        qualitometerDao.getWithLinks(id.get._2) match {
          case Some(qualitometer) =>
            // Builds the statistic label from the code, the designation and the name. Example:
            // code "0123", designation "P1" and name "Well" give "0123/P1 - Well"; a missing code
            // contributes an empty string.
            val code = if(qualitometer.designation.isDefined) qualitometer.code.getOrElse("") + "/" + qualitometer.designation.get
                       else qualitometer.code.getOrElse("")
            val name = if(qualitometer.name.isDefined) " - " + qualitometer.name.get else ""

            // Tuple position 1 is the user and position 3 the platform; the event is recorded only
            // when the station exists.
            statUtil.createStat(id.get._1, StatisticEventTypeConstants.STATION,
              StatisticModuleConstants.QUALTIY, id.get._3, Some(code + name))

            Json.toJson(qualitometer).toString
          case None =>
            logUtil.error("Qualitometer " + id.get._2 + " not found")
            Json.obj(
              "error" -> 404
            ).toString
        }
      case e: JsError =>
        logUtil.error("Error validate Json to get qualitometer :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString
    }
  }

  /**
   * Creation is refused when a station with the same code already exists, so the existence check
   * must come before the insert.
   */
  def createQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[QualitometerWithLinks].fold(
      error => ErrorUtil.getJsonError(logUtil, "Can't validate qualitometer object from json input :" + error),
      qualitometerInput => {
        // A missing code is looked up as the literal string "null", so a stored station with that
        // code also blocks creation.
        qualitometerDao.get(qualitometerInput.code.getOrElse("null")) match {
          case Some(_) =>
            ErrorUtil.getJsonError(logUtil, "BSS code already exist")
          case None =>
            // The DAO returns `None` on failure, or a pair whose first part is reported as the
            // insert count and whose second part as the new id.
            qualitometerDao.insert(qualitometerInput) match {
              case None =>
                ErrorUtil.getJsonError(logUtil, "Error during qualitometer database insertion")
              case Some(resultInt) =>
                Json.obj(
                  "update" -> 0,
                  "insert" -> resultInt._1,
                  "delete" -> 0,
                  "id" -> resultInt._2
                ).toString
            }
        }
      })
  }

  /**
   * No existence check is made here; the reported update count is whatever the DAO returns.
   */
  def updateQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[QualitometerWithLinks].fold(
      error => ErrorUtil.getJsonError(logUtil, "Can't validate qualitometer object from json input : " + error),
      qualitometerInput => {

        Json.obj(
          "update" -> qualitometerDao.update(qualitometerInput),
          "insert" -> 0,
          "delete" -> 0
        ).toString
      })
  }

  /**
   * Only the `links` part of the decoded pair reaches the DAO, and the response carries the DAO's
   * update count.
   */
  def updateQualitometerLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, QualitometerLinks)](linksRead).fold(
      error => ErrorUtil.getJsonError(logUtil, "Can't validate qualitometer object from json input : " + error),
      {case (user, links) =>
        Json.obj(
          "update" -> qualitometerDao.updateLinks(links),
          "insert" -> 0,
          "delete" -> 0
        ).toString
      })
  }

  /**
   * The station is fetched first because `delete` needs both the id and the stored record; an
   * unknown id is reported as an error and nothing is deleted.
   */
  def deleteQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](qualitometerIdReads).fold(
      _ => ErrorUtil.getJsonError(logUtil, "Can't get id from json input."),
      id => {
        qualitometerDao.get(id) match {
          case None =>
            ErrorUtil.getJsonError(logUtil, "id " + id + " not found in qualitometers")
          case Some(qualitometer) =>
            Json.obj(
              "update" -> 0,
              "insert" -> 0,
              "delete" -> qualitometerDao.delete(id, qualitometer)
            ).toString
        }
      })
  }

  /**
   * Same deletion as `deleteQualitometer`, but the station is found by code and its stored id is
   * converted to `Int` for `delete`.
   */
  def deleteQualitometerData(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](qualitometerCodeReads).fold(
      _ => ErrorUtil.getJsonError(logUtil, "Can't get id from json input."),
      code => {
        qualitometerDao.get(code) match {
          case None =>
            ErrorUtil.getJsonError(logUtil, "Code " + code + " not found in qualitometers")
          case Some(qualitometer) =>
            Json.obj(
              "update" -> 0,
              "insert" -> 0,
              "delete" -> qualitometerDao.delete(qualitometer.id.toInt, qualitometer)
            ).toString
        }
      })
  }

  /** --------------
    *     POINTS
    * --------------
    */

  def createQualitometerPoint(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Any exception raised by the insert is caught, logged with its message and stack trace, and
    // turned into `{"error":500}`, so a database failure still produces a reply.
    message.validate[QualitometerPoint].fold(
      error => {
        logUtil.error("Error validate Json to get qualitometer point :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      point => {
        try {
          Json.toJson(qualitometerPointDao.insert(point)).toString
        } catch {
          case e: Exception => logUtil.error("Error creating qualitometer point :\n\n                                " +
              e.getMessage + " : " +  e.getStackTrace.map(_.toString).mkString("\n") + "\n                            ")
            Json.obj(
              "error" -> 500
            ).toString
        }
      })
  }

  /**
   * Ignores the message and returns the DAO's list of unique points.
   */
  def getAllUniqQualitometerPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(qualitometerPointDao.getAllUniq).toString()
  }

  /**
   * Reads a `Double` station id and returns that station's points as JSON.
   */
  def getAllQualitometerPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Double](qualitometerReads)
    .fold(
      error => {
        logUtil.error("Error validate Json to get qualitometers points :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      id => {
        Json.toJson(qualitometerPointDao.get(id)).toString
      })
  }

  /**
   * Find-or-create: when the station has no matching points, one point is inserted and the search
   * is run again.
   */
  def getQualitometerPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, Option[String])](qualitometerPointsReads) match {
      case code : JsSuccess[(String, Option[String])] =>
        qualitometerDao.get(code.get._1) match {
          case Some(qualitometer) =>
            // The points are searched by station id and the optional `support` from the message;
            // the third criterion is always `None` here.
            qualitometerPointDao.find(qualitometer.id, code.get._2, None) match {
              case Some(qualitometerPoints) =>
                Json.toJson(qualitometerPoints).toString
              case None =>
                // The inserted point carries only the station id and `Some(0.0)`. If the second
                // search still finds nothing, the reply is 404 and the inserted point is not
                // removed.
                qualitometerPointDao.insert(QualitometerPoint(qualitometer.id,Some(0.0),None,None,None,None,None))

                qualitometerPointDao.find(qualitometer.id, code.get._2, None) match {
                  case Some(qualitometerPoints) => Json.toJson(qualitometerPoints).toString
                  case None => Json.obj("error" -> 404).toString
                }
            }
          case None => Json.obj(
            "error" -> 404
          ).toString
        }
      case e: JsError =>
        logUtil.error("Error validate Json to get qualitometer points :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString
    }
  }

  /** --------------
    *   WATERMASS
    * --------------
    */

  def getQualitometerWatermass(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Only the first water-mass link of the station is used (`headOption`); further links are
    // ignored.
    message.validate[Double](qualitometerReads) match {
      case id : JsSuccess[Double] =>
        waterMassLinkQualitometerDao.getWatermasses(StationTypeUtil.QUALITY, id.get).headOption match {
          case Some(waterMassLinkQualitometer) =>
            logUtil.info("WaterMassLink for qualitometer " + id.get + " found")
            val codeMe = waterMassLinkQualitometer.watermassCode
            // The water mass is resolved by the code stored on the link, so a link whose code has
            // no water-mass record also yields 404.
            waterMassDao.get(codeMe) match {
              case Some(waterMass) =>
                logUtil.info("WaterMass with code " + codeMe + " found")
                Json.toJson(waterMass).toString
              case None =>
                logUtil.info("WaterMass with code " + codeMe + " not found")
                Json.obj("error" -> 404).toString
            }
          case None =>
            logUtil.info("WaterMassLink for qualitometer " + id.get + " not found")
            Json.obj("error" -> 404).toString
        }
      case e: JsError =>
        logUtil.error("Error validate Json to get qualitometer watermass :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString
    }
  }

  /**
   * Collects the ids of quality stations linked to the given water-mass code and returns those
   * stations; an unknown code yields an empty array.
   */
  def getQualitometerByWatermass(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](CommonReadUtil.codeReads).fold(
      error => {
        logUtil.error("Error validate Json to get watermass code :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      code => {
        Json.toJson(
          qualitometerDao.getAll(
            waterMassLinkQualitometerDao.getAllWithCode(StationTypeUtil.QUALITY, code)
              .map(_.idStation)
          )
        ).toString
      })
  }

  /**
   * Returns the stations of a watershed converted to `StationOutput`, not full qualitometer
   * records.
   */
  def getQualitometerByWaterShed(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Double](Qualitometer.qualitometerWaterShedReads) match {
      case watershed : JsSuccess[Double] =>
        val qualitometerList = qualitometerDao.getByWaterShed(watershed.get)
        val stationList = qualitometerList.map(q => StationOutput.toStationOutput(q))

        Json.toJson(stationList).toString

      case e: JsError =>
        logUtil.error("Error validate Json to get qualitometers by watershed code :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString
    }
  }

  /** --------------
    *   LOCATION
    * --------------
    */

  def getLocations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The value decoded here is the station's `Double` id, even though the lambda below calls it
    // `code`.
    message.validate[Double](qualitometerReads)
      .fold(error => {
        logUtil.error("Error validate Json to get locations :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
        code => {
          logUtil.info("Get locations for qualitometer " + code)
          Json.toJson(
            stationLocationDao.getLocations(
              StationTypeUtil.QUALITY,
              code
            )
          ).toString
        }
      )
  }

  /**
   * Reads (user, id, contact code) and returns the DAO's update count; the reply has no `delete`
   * key.
   */
  def updateContact(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(Qualitometer.qualitometerContactReads)
      .fold(error => {
        logUtil.error("Error validate Json to get qualitometer id :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }, read => {
        val user = read._1
        val id = read._2
        val contactCode = read._3
        Json.obj(
          "update" -> qualitometerDao.updateContact(user, id, contactCode),
          "insert" -> 0
        ).toString
      })
  }

  /**
   * The tuple is (user, id, x, y, projection); all four numbers are passed to the DAO unchanged.
   */
  def updateLocalisation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, Double, Double, Double, Double)](Qualitometer.qualitometerLocalisationReads)
      .fold(error => {
        logUtil.error("Error validate Json to get qualitomeer station id and localisation :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }, read => {
        val user = read._1
        val id = read._2
        val x = read._3
        val y = read._4
        val projection = read._5
        Json.obj(
          "update" -> qualitometerDao.updateLocalisation(user, id, x, y, projection),
          "insert" -> 0
        ).toString
      })
  }

  /** --------------------
    *  LINKS WITH NETWORKS
    * --------------------
    */

  def getAllNetworkLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Ignores the message and returns every network link of quality stations.
    Json.toJson(
      stationNetworkDao.getAll(StationTypeUtil.QUALITY)
    ).toString
  }

  /** --------------------
    *  LINKS WITH PRODUCER
    * --------------------
    */

  def getQualitometerProducers(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Producers are looked up by both the station id and the code from the message; both are
    // needed by the DAO call.
    message.validate[(Double, String)](QualitometerProducers.qualitometerProducersReads)
      .fold(error => {
        logUtil.error("Error validate Json to get qualitometer station id and code BSS :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      }, read => {
        val id = read._1
        val code = read._2
        Json.toJson(stationContributorDao.getQualitoContributorProducersByStationIdAndBSS(id, code)).toString
      })
  }

  /** --------------
  *   DASHBOARD
  * --------------
  */

  def getQualitometerDashboard(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Builds a dashboard from the station's statistics, its own and its linked stations'
    // operations and analyses, and a quantification table driven by parameters stored in the
    // settings.
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError("Can't read qualitometer id : " + error.toString, 400, logUtil = logUtil),
      id => qualitometerDao.get(id) match {
        case None => Json.obj("error" -> 404).toString()
        case Some(station) =>
          val stats = QualitySpecificDao.getQualitometerStats(id)
          // Only indicators for this station's type are kept; a station without a type is compared
          // as "0".
          val indicators = QualityIndicatorsDao.getAll().filter(_.stationType == station.stationType.getOrElse("0"))
          // Keeps only the links that point to other quality stations.
          val qualitoLinks = StationLinkDao.get(station.code, StationTypeCode(QUALITY)).filter(_.stationLinkedType == StationTypeCode(QUALITY))
          // Station itself is not returned by the dao so we have to manually add it
          val thisStation = StationLinkDetailed(station.code, StationTypeCode(QUALITY), id, station.name, station.code, StationTypeCode(QUALITY), id, station.name, "", None, 0, None, None, None, None)
          // The station itself is prepended, so it is always the first entry of `stationsData`,
          // followed by its linked quality stations.
          val stationsData = (thisStation +: qualitoLinks).map(s => {
            val operations = QualityDao.getOperationsLight(QualityFilter(Some(Seq(s.stationLinkedId))))
            // Indicators are grouped by threshold type and one analysis query runs per group,
            // using that group's parameter codes and its threshold converted to `Int`. Example:
            // thresholds "1", "1" and "2" lead to two queries.
            val analysis = indicators.groupBy(_.thresholdType).values.toSeq
              .flatMap(inds => QualityDao.getPrettyAnalysisLight(QualityFilter(Some(Seq(s.stationLinkedId)), parameters = Some(inds.map(_.parameterCode)), threshold = Some(inds.head.thresholdType.toInt))))
              .sortBy(a => a.analysisDate.orElse(a.sampleDate).map(_.getMillis).getOrElse(0L))
            QualitoDashboardData(
              s.stationLinkedId,
              s.stationLinkedCode,
              s.stationLinkedName.getOrElse(""),
              operations.groupBy(op => op.date.year.get + ";" + op.status.map(_.toInt).getOrElse(1) + ";" + op.qualification.map(_.toInt).getOrElse(4)).values.toSeq
                .map(ops => Seq(ops.head.date.year.get, ops.length, ops.head.status.map(_.toInt).getOrElse(1), ops.head.qualification.map(_.toInt).getOrElse(4))),
              analysis
            )
          })
          // Reads the settings of the `PARAMET` section, which drive the quantification query
          // below.
          val params = SieauParametersDao.getAll(Some("PARAMET"))
          // `SELECTED_PARAMETERS` is a comma-separated list; a missing entry or a missing value
          // gives `None`.
          val selectedParameters = params.find(_.parameter == "SELECTED_PARAMETERS").filter(_.value.isDefined).map(_.value.get.split(",").toIndexedSeq)
          // `contains("1")` on the optional value is true only when the value equals "1".
          val shouldDisplay = params.find(_.parameter == "SHOULD_DISPLAY_PARAMETER").exists(_.value.contains("1"))
          // The count falls back to 10 when the setting is absent or blank; a non-numeric value
          // makes `toInt` throw.
          val nbParameter = params.find(_.parameter == "NB_PARAMETRE").flatMap(_.value).filter(_.trim.nonEmpty).map(_.toInt).getOrElse(10)
          // The selected list goes in the second argument when the display flag is set and in the
          // third otherwise, the other argument being `None`.
          val quantifications = QualitySpecificDao.getQuantifications(
            id,
            if (shouldDisplay) selectedParameters else None,
            if (!shouldDisplay) selectedParameters else None,
            nbParameter
          )
          // `analysis` and `quantifications` are built as text and parsed back. Each
          // quantification triple is written with its values' default string form, so every value
          // must print as a JSON literal such as a number.
          Json.obj(
            "stats" -> Json.toJson(stats),
            "stationsData" -> Json.toJson(stationsData.map(s => Json.obj(
              "stationId" -> s.stationId,
              "stationCode" -> s.stationCode,
              "stationName" -> s.stationName,
              "operations" -> s.operations,
              "analysis" -> Json.parse("[" + s.analysis.map(a => StringUtil.stringify(a.toLight())).mkString(",") + "]")
            ))),
            "quantifications" -> Json.parse("[" + quantifications.map(q => s"[${q._1},${q._2},${q._3}]").mkString(",") + "]")
          ).toString()
      }
    )

  /** --------------
    *  SYNCHRONIZE
    * --------------
    */

  def synchronize(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Refreshes parts of a local station from the record that `aqua6boDao` returns for its BSS
    // code, for the sections enabled in the options.
    message.validate[(Double, SynchronizeOption)](SynchronizeOption.inputRead).fold(error => {
      logUtil.error("Error validate Json to get synchronize option and station id :\n" + JsError.toJson(error).toString())
      Json.obj("error" -> 400).toString
    }, read => {
      val id = read._1
      val synchronizeOption = read._2
      // A station without a BSS code, or a code that `aqua6boDao` does not know, gives `update` 0
      // and nothing is changed.
      qualitometerDao.getBSSCode(id) match {
        case None => Json.obj(
          "update" -> 0
        ).toString()
        case Some(code) =>
          aqua6boDao.getQualitometer(code) match {
            case None => Json.obj(
              "update" -> 0
            ).toString()
            case Some(newQualito) =>
              // Each section runs only when its flag is `Some(true)`, and its option equal to 1
              // selects replace mode. Example: description and networks enabled, returning 1 and
              // 3, give `update` 4.
              var nbUpdate = 0
              if(synchronizeOption.description.getOrElse(false)) {
                val shouldReplaceQualito = synchronizeOption.descriptionOption.getOrElse(0).equals(1)
                nbUpdate += synchroDao.updateQualito(id, newQualito, shouldReplaceQualito)
              }
              if(synchronizeOption.networks.getOrElse(false)) {
                val shouldReplaceNetwork = synchronizeOption.networksOption.getOrElse(0).equals(1)
                // Only networks with a defined `network` value are passed on; the others are
                // dropped before the update.
                val networks = newQualito.network.filter(_.network.isDefined)
                nbUpdate += synchroDao.updateNetworks(id, networks, shouldReplaceNetwork)
              }
              if(synchronizeOption.samplePoints.getOrElse(false)) {
                val shouldReplacePoint = synchronizeOption.samplePointsOption.getOrElse(0).equals(1)
                nbUpdate += synchroDao.updateSamplePoints(id, newQualito.samplingPoint, shouldReplacePoint)
              }
              Json.obj(
                "update" -> nbUpdate
              ).toString()
          }
      }
    })
  }
}
