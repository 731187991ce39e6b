/*
 * Finds the quality station linked to a STEP installation code and loads that station's analyses
 * over an optional date range. It sends the analyses as an 11-column table to the IAEau project
 * IDENT_MOL_SIGNI. From the returned file whose name contains "Synthèse_A3.csv", it keeps the rows
 * flagged "OUI" and writes their parameter codes into the requested selection. A missing link,
 * missing analyses or no flagged rows each yield a JSON error string with status 404, while an
 * absent result file throws.
 */
package controllers

import dao.itf.SelectionDao
import domain.input.SelectionParameterInput
import fr.aquasys.daeau.iaeau.IAEauCallUtil
import fr.aquasys.daeau.iaeau.model.{AquasysData, AquasysDataColumn, IAVal}
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.daeau.station.links.stationlink.StationLinkDao
import fr.aquasys.rabbitmq.util.ErrorUtil._
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.DateTimeFormatUtil._
import fr.aquasys.utils.StationTypeUtil.{INSTALLATION, QUALITY, StationType, StationTypeCode}
import jakarta.inject.Inject
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsValue, Json, __}

import scala.util.Try

class STEPMoleculeSigniController @Inject()(implicit logUtil: LogUtil, StationLinkDao: StationLinkDao, qualitometerDao: QualitometerDao,
                       IAEauCallUtil: IAEauCallUtil, SelectionDao: SelectionDao, QualityDao: QualityDao) {

  /**
   * Returns the first entry whose name contains the given text, so a partial match is enough. A
   * longer name that includes "Synthèse_A3.csv" also matches, and no match throws an exception.
   */
  def getAquasysData (data: Seq[AquasysData], file: String): AquasysData = {
    Try(data.find(_.name.exists(_.contains(file))))
      .toOption
      .flatten
      .getOrElse(throw new Exception("Aquasys data not found with name : " + file))
  }

  /**
   * Schema of the table sent to IAEau. Its 11 columns are in the same order as the IAVal row built
   * below, so adding a column here needs a matching value in every row.
   */
  val jsonColumns = """[{"column":1,"name":"ns1:LocGlobalePointMesure","dataFormat":"text","id":1},{"column":2,"name":"ns1:RsAnalyse","dataFormat":"number","id":2},{"column":3,"name":"ns1:CdRemAnalyse","dataFormat":"integer","id":3},{"column":4,"name":"ns1:CdFractionAnalysee","dataFormat":"integer","id":4},{"column":5,"name":"ns1:CdMethode","dataFormat":"integer","id":5},{"column":6,"name":"ns1:CdParametre","dataFormat":"integer","id":6},{"column":7,"name":"ns1:CdUniteMesure","dataFormat":"integer","id":7},{"column":8,"name":"ns1:LQAna","dataFormat":"number","id":8},{"column":9,"name":"ns1:AccreAna","dataFormat":"integer","id":9},{"column":10,"name":"ns1:IncertAna","dataFormat":"number","id":10},{"column":11,"name":"RefEchantillonLabo","dataFormat":"text","id":11}]"""

  /**
   * Reads a 5-tuple in which only the two dates may be absent. A message without codeSTEP,
   * selectionCode or user fails validation.
   */
  val moleculeSigniInput =
    ((__ \ "codeSTEP").read[String] and
    (__ \ "startDate").readNullable[DateTime] and
    (__ \ "endDate").readNullable[DateTime] and
    (__ \ "selectionCode").read[String] and
      (__ \ "user").read[String]).tupled

  /**
   * Returns a JSON string in every case: the selection update result on success, otherwise a
   * jsonError with its status.
   */
  def calculateStepMoleculeSigni(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {

    // Every validation failure, including a missing selectionCode or user, produces this same 400
    // message.
    message.validate(moleculeSigniInput).fold(
      _ => jsonError("Can't read STEP code on input", 400),
      {
        // The message's user is read but not used: the analysis search and the IAEau call run as the
        // caller.
        case (codeSTEP, startDate, endDate, selectionCode, _) =>

          // Only the first linked station whose type maps to QUALITY is used, and any further
          // quality links are ignored.
          StationLinkDao.get(codeSTEP, StationTypeCode(INSTALLATION))
            .find(link => StationType(link.stationLinkedType.toString) == QUALITY) match {
            case None => jsonError("Can't find qualitometer linked to this STEP", 404)
            case Some(qualitoLink) =>

              // The light record is loaded only for its numeric id, which the analysis filter
              // needs.
              val qualito = qualitometerDao.getAllLight(Seq(qualitoLink.stationLinkedId)).head

              val searchResults: Seq[QualityAnalysis] = QualityDao.getAnalysis(QualityFilter(
                stationsIds = Some(Seq(qualito.id.toInt)),
                startDate = startDate,
                endDate = endDate,
                user = Some(user)
              ))

              if(searchResults.isEmpty){
                jsonError("Can't find analysis for linked qualitometer", 404)
              } else {
                val inputIAEau = AquasysData(
                  folderId = 1,
                  sandboxId = None,
                  columns = Json.parse(jsonColumns).validate[Seq[AquasysDataColumn]].get,
                  name = Some("Data.csv"),
                  data = searchResults.map { a =>
                    // Code fields arrive as strings. An empty string becomes None and any other is
                    // parsed as a double, so Some("1340") gives 1340.0. A missing localization is
                    // sent as empty text.
                    Seq(
                      new IAVal(a.localization.getOrElse("")),
                      IAVal(a.result),
                      IAVal(a.remark.filter(_ != "").map(_.toDouble)),
                      IAVal(a.fraction.filter(_ != "").map(_.toDouble)),
                      IAVal(a.method.filter(_ != "").map(_.toDouble)),
                      IAVal(a.parameter.filter(_ != "").map(_.toDouble)),
                      IAVal(a.unit.filter(_ != "").map(_.toDouble)),
                      IAVal(a.lq),
                      IAVal(a.accreditation.filter(_ != "").map(_.toDouble)),
                      IAVal(a.analysisDoubt),
                      new IAVal(a.sample.toString)
                    )
                  }
                )
                // The table replaces input node 2 of the project, and outputs 2 and 4 are
                // requested back.
                val input = Json.obj(
                  "overrideInputNodes" -> Json.toJson(Seq(2)),
                  "outputsToTake" -> Json.toJson(Seq(2, 4)),
                  "inputs" -> Json.toJson(List(inputIAEau))
                )

                // Blocking call whose run is labelled "STEP_calcul_" followed by the STEP code.
                val results = IAEauCallUtil.callIAEauSync(
                  project = "IDENT_MOL_SIGNI",
                  inputArgs = input,
                  stationCode = codeSTEP,
                  "STEP_calcul_" + codeSTEP,
                  user
                )

                // Keeps rows whose cell at index 20 has text containing "OUI". Cell 1 holds the
                // parameter code as a number and is turned into integer text, so 1340.0 becomes
                // "1340".
                val selectionParameters = getAquasysData(results, "Synthèse_A3.csv").data
                  .filter(_(20).text.contains("OUI"))
                  .map { d =>
                    // Only the selection code and the parameter code are filled in, and the
                    // number, unit and list type are left empty.
                    SelectionParameterInput(
                      code = selectionCode,
                      num = None,
                      parameterCode = d(1).value.map(_.toInt.toString),
                      unitCode = None,
                      listType = None
                    )
                  }

                // When nothing is flagged, no update is written; otherwise the DAO result is
                // returned under "update".
                if(selectionParameters.isEmpty) jsonError("No significant molecule found", 404)
                else Json.obj("update" -> SelectionDao.setSelectionParameters(selectionParameters)).toString()
              }
          }
      }
    )
  }
}
