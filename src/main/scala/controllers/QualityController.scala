/*
 * Exposes the quality-domain controllers as handlers for RabbitMQ-style RPC messages through the
 * RPC2 trait. The injected controllers and the Configuration are all implicit constructor
 * parameters. The wildcard imports in the class body put JSON reads values into scope, so the
 * route table can name them without a prefix. initRPC2 builds a table of 100-odd routes. Each
 * route pairs a controller method with a QualityRouting key, and adds an optional class, taken
 * with getClass from a reads, format or companion object, plus an optional AquaparcOptions. Every
 * route leaves the options as None.
 */
package controllers

import controllers.analysis.AnalysisController
import controllers.analysis.input.ParameterInput
import controllers.analysis.output.IndicatorResultOutput
import controllers.calculate.CalculateParameterController
import controllers.control.ControlController
import controllers.integrationOverview.{AnalyseConformityInput, ControlParameters, IntegrationOverviewController}
import controllers.integrationOverview.`new`.IntegrationOverviewCriterias
import controllers.operations.OperationController
import domain.Superposition.{superpositionInputRead, superpositionRead, superpositionUserRead}
import domain.input.{SelectionUpdateInput, SuperpositionInput}
import fr.aquasys.daeau.campaign.domain.input.CampaignInput
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.QualitometerWithLinks
import fr.aquasys.daeau.quality.domain.input.{EnvironmentalConditionInput, FilterUserListInput, QualitometerListJobFilter, SearchIndicesInput, SearchTaxonsInput}
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput
import fr.aquasys.daeau.quality.model.{Qualitometer, QualitometerPoint, QualitometerState}
import fr.aquasys.daeau.quality.operation.OperationValidationInput
import fr.aquasys.daeau.quality.threshold.ParameterThreshold.thresholdIdTypeRead
import fr.aquasys.daeau.station.links.contributor._
import fr.aquasys.rabbitmq.api.constant.QualityRouting
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC2, RoutingStore}
import model.{Indice, Operation}
import observatoryFollow.ObservatoryFollowController
import play.api.Configuration
import play.api.libs.json.JsValue

import jakarta.inject.{Inject, Singleton}

/**
 * Every constructor parameter is implicit, because the implicit keyword before the first one
 * covers the whole list. Any call in this class that needs one of these controllers or the
 * Configuration as an implicit can pick it up from here. Several parameters
 * (QualitySituationController, ObservatoryFollowController, STEPMoleculeSigniController) share the
 * name of their type. Inside the class, that name refers to the injected instance and hides any
 * companion object of the same name. So calls like QualitySituationController.situationRead below
 * read a member of the injected instance.
 */
@Singleton
class QualityController @Inject()(implicit operationController: OperationController,
                                  sampleController: SampleController,
                                  campaignController: CampaignController,
                                  analysisController: AnalysisController,
                                  keyFiguresController: KeyFiguresController,
                                  superpositionController: SuperpositionController,
                                  thresholdController: ThresholdController,
                                  selectionController: SelectionController,
                                  indicesController: IndicesController,
                                  qualityStateController: QualityStateController,
                                  qualitometerController: QualitometerController,
                                  integrationOverviewController: IntegrationOverviewController,
                                  qualitometerListController: QualitometerListController,
                                  QualitySituationController: QualitySituationController,
                                  ObservatoryFollowController: ObservatoryFollowController,
                                  operationEnvironmentalConditionController: OperationEnvironmentalConditionController,
                                  hydrobioController: HydrobioController,
                                  taxonsController: TaxonsController,
                                  calculateParameterController: CalculateParameterController,
                                  controlController: ControlController,
                                  STEPMoleculeSigniController: STEPMoleculeSigniController,
                                  configuration: Configuration
                                 ) extends RPC2 {

  import model.Sample._
  import model.SelectionParameter._
  import operationController._
  import QualitometerProducers._
  import qualitometerController._
  import fr.aquasys.utils.CommonReadUtil._

  /**
   * Builds a tuple of the Configuration, the QUALITY_RPC routing name, the RPC_EXCHANGE name and
   * the route list. Because this is a def, each call builds a new tuple. Each handler is
   * eta-expanded into a (JsValue, Map[String, Any], String, String) => String function bound to
   * its injected controller, so a new route needs a method of that shape. The third element comes
   * from getClass on the value named, so it is that object's runtime class. Routes whose handler
   * takes no parsed input pass None, for example QUALITY_KEYFIGURES and QUALITOMETER_TYPES_READ.
   * Several routes share one input class, for example idReads or QualityFilter.
   */
  override def initRPC2(): (Configuration, String, String, Seq[
                          ((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])
  = (configuration, QualityRouting.QUALITY_RPC, RoutingStore.RPC_EXCHANGE,
    Seq(
      (campaignController.getQualitometerCampaigns, QualityRouting.QUALITOMETER_CAMPAIGN_ALL_READ, None, None),
      (campaignController.getQualitometerCampaignsByStation, QualityRouting.QUALITOMETER_CAMPAIGN_READ, Some(domain.Campaign.qualitometerCampaignsReads.getClass), None),

      (operationController.getOperation, QualityRouting.STATION_OPERATION_READ, Some(operationReads.getClass), None),
      (operationController.getOperations, QualityRouting.STATION_QUALITOMETER_OPERATION_ALL_READ, Some(idReads.getClass), None),
      (operationController.updateOperation, QualityRouting.STATION_QUALITOMETER_OPERATION_UPDATE, Some(operationUpdateReads.getClass), None),
      (operationController.operationsValidation, QualityRouting.STATION_QUALITOMETER_OPERATION_VALIDATION_UPDATE, Some(OperationValidationInput.reads.getClass), None),
      (operationController.create, QualityRouting.OPERATION_CREATE, Some(operationUpdateReads.getClass), None),
      (operationController.getOperationsListSpecific, QualityRouting.OPERATION_LIST_SPECIFIC, Some(idReads.getClass), None),
      (operationController.getOperationFilesWithRefs, QualityRouting.OPERATION_FILES_REF, Some(idReads.getClass), None),
      (operationController.deleteOperation, QualityRouting.OPERATION_DELETE, Some(operationUpdateReads.getClass), None),
      (operationController.getOperationsByCampaign, QualityRouting.QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ, Some(CampaignInput.idAndUserRead.getClass), None),
      (operationController.getSamplings, QualityRouting.OPERATION_SAMPLING_READ, Some(operationController.samplingsRead.getClass), None),
      (operationController.updateSamplings, QualityRouting.OPERATION_SAMPLING_UPDATE, Some(operationController.samplingsUpdateRead.getClass), None),
      (operationController.getOperationNetworks, QualityRouting.STATION_QUALITOMETER_OPERATION_NETWORKS_READ, Some(operationController.samplingsRead.getClass), None),
      (operationController.updateOperationNetworks, QualityRouting.STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE, Some(operationController.samplingsUpdateRead.getClass), None),
      (analysisController.qualityResearch, QualityRouting.SEARCH_ANALYSIS, Some(QualityFilter.getClass), None),
      (QualitySituationController.getQualitometerSituation, QualityRouting.QUALITY_SITUATION, Some(QualitySituationController.situationRead.getClass), None),
      (ObservatoryFollowController.observatoryFollow, QualityRouting.QUALITY_OBSERVATORY_FOLLOW, Some(ObservatoryFollowController.idsUserRead.getClass), None),
      (indicesController.qualityIndicesResearch, QualityRouting.SEARCH_INDICES, Some(SearchIndicesInput.getClass), None),
      (indicesController.getLatYearIndice, QualityRouting.LAST_YEAR_INDICES, Some(QualityFilter.getClass), None),
      (indicesController.getIndices, QualityRouting.OPERATION_INDICES_READ, Some(Indice.idReads.getClass), None),
      (calculateParameterController.calculateOperationParameters, QualityRouting.QUALITY_PARAMETER_CALCULATE, Some(calculateParameterController.operationsRead.getClass), None),
      (indicesController.updateIndices, QualityRouting.OPERATION_INDICES_UPDATE, Some(Indice.indicesReads.getClass), None),
      (indicesController.createIndices, QualityRouting.OPERATION_INDICES_CREATE, Some(Indice.indicesReads.getClass), None),
      (indicesController.deleteIndices, QualityRouting.OPERATION_INDICES_DELETE, Some(Indice.indicesReads.getClass), None),
      (taxonsController.qualityTaxonsResearch, QualityRouting.SEARCH_TAXONS, Some(SearchTaxonsInput.getClass), None),
      (analysisController.getStationsByParameterDetection, QualityRouting.STATION_QUALITOMETER_BY_PARAMETER, Some(ParameterInput.getClass), None),
      (analysisController.getQualityIndicatorsResults, QualityRouting.STATION_QUALITY_INDICATORS_RESULTS, Some(IndicatorResultOutput.indicatorResultsInputRead.getClass), None),
      (analysisController.create, QualityRouting.ANALYSIS_CREATE, Some(analysisController.analysisRead.getClass), None),
      (analysisController.createList, QualityRouting.ANALYSIS_LIST_CREATE, Some(analysisController.createListRead.getClass), None),
      (analysisController.update,QualityRouting.ANALYSIS_UPDATE, Some(analysisController.analysisRead.getClass), None),
      (analysisController.delete, QualityRouting.QUALITOMETER_OPERATION_ANALYSIS_DELETE, Some(analysisController.analysisRead.getClass), None),
      (sampleController.getSample, QualityRouting.QUALITOMETER_SAMPLE_READ, Some(sampleController.sampleReads.getClass), None),
      (sampleController.getSampleByOperationId, QualityRouting.QUALITOMETER_SAMPLE_BY_OPERATION_ID_READ, Some(sampleController.sampleReadsByOperation.getClass), None),
      (keyFiguresController.getKeyFigures, QualityRouting.QUALITY_KEYFIGURES, None, None),
      (superpositionController.getSuperpositions, QualityRouting.QUALITOMETER_SUPERPOSITION_BY_USER_ALL_READ, Some(superpositionUserRead.getClass), None),
      (superpositionController.getSuperposition, QualityRouting.QUALITOMETER_SUPERPOSITION_READ, Some(superpositionRead.getClass), None),
      (superpositionController.createSuperposition, QualityRouting.QUALITOMETER_SUPERPOSITION_CREATE, Some(SuperpositionInput.superpositionInputFormat.getClass), None),
      (superpositionController.updateSuperposition, QualityRouting.QUALITOMETER_SUPERPOSITION_UPDATE, Some(superpositionInputRead.getClass), None),
      (superpositionController.deleteSuperposition, QualityRouting.QUALITOMETER_SUPERPOSITION_DELETE, Some(superpositionRead.getClass), None),
      (selectionController.getSelections, QualityRouting.SELECTION_ALL_READ, Some(selectionController.typeAndUserRead.getClass), None),
      (selectionController.getSelectionParameter, QualityRouting.SELECTION_PARAMETER_ALL_READ, Some(codeRead.getClass), None),
      (selectionController.updateSelections, QualityRouting.SELECTION_UPDATE, Some(SelectionUpdateInput.inputReads.getClass), None),
      (thresholdController.get, QualityRouting.THRESHOLD_READ, Some(thresholdIdTypeRead.getClass), None),
      (thresholdController.getThreshold, QualityRouting.THRESHOLD_ALL_READ, Some(userReads.getClass), None),
      (thresholdController.updateThreshold, QualityRouting.THRESHOLD_UPDATE, Some(fr.aquasys.daeau.quality.threshold.Threshold.getClass), None),
      (thresholdController.getParameterThreshold, QualityRouting.THRESHOLD_QUALITY_READ, Some(thresholdIdTypeRead.getClass), None),
      (thresholdController.updateThresholds, QualityRouting.THRESHOLD_QUALITY_ALL_UPDATE, Some(fr.aquasys.daeau.quality.threshold.ThresholdUpdateInput.inputReads.getClass), None),
      (qualityStateController.getQualitometerStates, QualityRouting.QUALITOMETER_STATES_READ, Some(idReads.getClass), None),
      (qualityStateController.updateQualitometerAllStates, QualityRouting.QUALITOMETER_STATES_ALL_UPDATE, Some(qualityStateController.updateReads.getClass), None),
      (qualityStateController.searchQualitometerStates, QualityRouting.SEARCH_STATES, Some(fr.aquasys.daeau.quality.domain.input.SearchStateInput.format.getClass), None),
      (qualityStateController.getAllQualityStates, QualityRouting.QUALITY_STATES_ALL_READ, None, None),
      (qualityStateController.updateQualitometerState, QualityRouting.QUALITOMETER_STATES_UPDATE, Some(QualitometerState.installationFormat.getClass), None),
      (qualityStateController.createQualitometerState, QualityRouting.QUALITOMETER_STATES_CREATE, Some(QualitometerState.installationFormat.getClass), None),
      (qualityStateController.deleteQualitometerState, QualityRouting.QUALITOMETER_STATES_DELETE, Some(qualityStateController.deleteReads.getClass), None),
      (qualitometerController.getQualitometer, QualityRouting.QUALITOMETER_READ, Some(fr.aquasys.daeau.quality.domain.Station.getClass), None),
      (qualitometerController.getQualitometerByUserlist, QualityRouting.QUALITOMETER_USERLIST, Some(FilterUserListInput.filterUserListInputReads.getClass), None),
      (qualitometerController.getAllQualitometers, QualityRouting.QUALITOMETER_ALL_READ, Some(qualitometerParamsUserReads.getClass), None),
      (qualitometerController.getListSpecific, QualityRouting.QUALITOMETER_LIST_SPECIFIC_READ, Some(userModuleReads.getClass), None),
      (qualitometerController.getAllQualitometerCodes, QualityRouting.QUALITOMETER_CODES_ALL_READ, None, None),
      (qualitometerController.getQualitometerTypes, QualityRouting.QUALITOMETER_TYPES_READ, None, None),
      (qualitometerController.getQualitometerWithId, QualityRouting.QUALITOMETER_ID_READ, Some(qualitometerIdUserReads.getClass), None),
      (qualitometerController.createQualitometer, QualityRouting.QUALITOMETER_CREATE, Some(QualitometerWithLinks.getClass), None),
      (qualitometerController.updateQualitometer, QualityRouting.QUALITOMETER_UPDATE, Some(QualitometerWithLinks.getClass), None),
      (qualitometerController.updateQualitometerLinks, QualityRouting.QUALITOMETER_LINKS_UPDATE, Some(linksRead.getClass), None),
      (qualitometerController.deleteQualitometer, QualityRouting.QUALITOMETER_DELETE, Some(qualitometerIdReads.getClass), None),
      (qualitometerController.deleteQualitometerData, QualityRouting.QUALITOMETER_DATA_DELETE, Some(qualitometerIdReads.getClass), None),
      (qualitometerController.getQualitometerWatermass, QualityRouting.QUALITOMETER_WATERMASS_READ, Some(qualitometerReads.getClass), None),
      (qualitometerController.getAllUniqQualitometerPoints, QualityRouting.QUALITOMETER_UNIQ_POINT_ALL_READ, None, None),
      (qualitometerController.getAllQualitometerPoints, QualityRouting.QUALITOMETER_POINT_ALL_READ, Some(qualitometerReads.getClass), None),
      (qualitometerController.getQualitometerPoints, QualityRouting.QUALITOMETER_POINT_READ, Some(qualitometerPointsReads.getClass), None),
      (qualitometerController.createQualitometerPoint, QualityRouting.QUALITOMETER_POINT_CREATE, Some(QualitometerPoint.reads.getClass), None),
      (qualitometerController.getQualitometerDashboard, QualityRouting.QUALITOMETER_DASHBOARD, Some(idReads.getClass), None),
      (qualitometerController.getLocations, QualityRouting.QUALITOMETER_LOCATION_ALL_READ, Some(qualitometerPointsReads.getClass), None),
      (qualitometerController.getQualitometerByWaterShed, QualityRouting.QUALITOMETER_WATERSHED_READ, Some(Qualitometer.qualitometerWaterShedReads.getClass), None),
      (qualitometerController.getQualitometerByWatermass, QualityRouting.QUALITOMETER_BY_WATERMASS_READ, Some(codeReads.getClass), None),
      (qualitometerController.updateContact, QualityRouting.QUALITOMETER_CONTACT_UPDATE, Some(Qualitometer.qualitometerContactReads.getClass), None),
      (qualitometerController.updateLocalisation, QualityRouting.QUALITOMETER_LOCALISATION_UPDATE, Some(Qualitometer.qualitometerLocalisationReads.getClass), None),
      (qualitometerController.getAllQualitometersWithGeoOutput, QualityRouting.STATION_QUALITOMETER_GEO_OUTPUT, Some(userModuleReads.getClass), None),
      (qualitometerController.getQualitometerByIds, QualityRouting.STATION_QUALITOMETER_BY_IDS_READ, Some(qualitometerIdsReads.getClass), None),
      (qualitometerController.getQualitometerProducers, QualityRouting.STATION_QUALITOMETER_PRODUCERS_READ, Some(qualitometerProducersReads.getClass), None),
      (qualitometerListController.getQualitometerbyTaxon, QualityRouting.QUALITOMETER_BY_TAXON_READ, Some(QualitometerListOutput.readCode.getClass), None),
      (qualitometerListController.getQualitometerByJob, QualityRouting.QUALITOMETER_BY_JOB_READ, Some(QualitometerListJobFilter.getClass), None),
      (sampleController.getAllByStation, QualityRouting.SAMPLE_BY_STATION_ALL_READ, Some(idRead.getClass), None),
      (qualitometerController.getAllNetworkLinks, QualityRouting.QUALITOMETER_NETWORK_LINK_ALL_READ, None, None),
      (integrationOverviewController.getIntegrationOverviewResults, QualityRouting.QUALITY_INTEGRATION_OVERVIEW, Some(IntegrationOverviewCriterias.getClass), None),
      (integrationOverviewController.getAllAnalysisControl, QualityRouting.ANALYSIS_ERROR_TYPE_ALL_READ, None, None),
      (controlController.controlAllAnalysis, QualityRouting.ANALYSIS_CONTROL_ALL_READ, Some(ControlParameters.getClass), None),
      (integrationOverviewController.getAllAnalysisConformity, QualityRouting.ANALYSIS_CONFORMITY_ALL_READ, Some(domain.input.ConformityFilter.conformityFilterFormat.getClass), None),
      (integrationOverviewController.updateAnalysisConformity, QualityRouting.ANALYSIS_CONFORMITY_UPDATE, Some(AnalyseConformityInput.inputRead.getClass), None),
      (STEPMoleculeSigniController.calculateStepMoleculeSigni, QualityRouting.CALCULATE_STEP_MOLECULE_SIGNI, Some(STEPMoleculeSigniController.moleculeSigniInput.getClass), None),
      (operationEnvironmentalConditionController.search, QualityRouting.ENVIRONMENTAL_CONDITION_ALL_READ, Some(QualityFilter.getClass), None),
      (operationEnvironmentalConditionController.getAll, QualityRouting.OPERATION_ENVIRONMENT_ALL_READ, Some(EnvironmentalConditionInput.readGetAll.getClass), None),
      (operationEnvironmentalConditionController.create, QualityRouting.OPERATION_ENVIRONMENT_CREATE, Some(EnvironmentalConditionInput.readCreate.getClass), None),
      (operationEnvironmentalConditionController.update, QualityRouting.OPERATION_ENVIRONMENT_UPDATE, Some(EnvironmentalConditionInput.readUpdate.getClass), None),
      (operationEnvironmentalConditionController.delete, QualityRouting.OPERATION_ENVIRONMENT_DELETE, Some(EnvironmentalConditionInput.read.getClass), None),
      (hydrobioController.getHydrobioOperations, QualityRouting.QUALITOMETER_HYDROBIO_OPERATION_READ, Some(idReads.getClass), None),
      (hydrobioController.getHydrobioOperation, QualityRouting.HYDROBIO_OPERATION_READ, Some(Operation.operationReads.getClass), None),
      (hydrobioController.getAllOperationList, QualityRouting.HYDROBIO_LIST_ALL_READ, Some(idReads.getClass), None),
      (hydrobioController.getOperationList, QualityRouting.HYDROBIO_LIST_READ, Some(Operation.operationReads.getClass), None),
      (hydrobioController.createAllHydrobioList, QualityRouting.HYDROBIO_LIST_ALL_CREATE, Some(hydrobioController.createAllRead.getClass), None),
      (hydrobioController.createHydrobioList, QualityRouting.HYDROBIO_LIST_CREATE, Some(hydrobioController.createRead.getClass), None),
      (hydrobioController.updateHydrobioList, QualityRouting.HYDROBIO_LIST_UPDATE, Some(hydrobioController.updateRead.getClass), None),
      (hydrobioController.deleteHydrobioList, QualityRouting.HYDROBIO_LIST_DELETE, Some(hydrobioController.deleteRead.getClass), None),
      (qualitometerController.synchronize, QualityRouting.QUALITOMETER_SYNCHRONIZE, Some(domain.input.SynchronizeOption.inputRead.getClass), None),
      (analysisController.getLastOperationAnalysis, QualityRouting.LAST_OPERATION_ANALYSIS_ALL_READ, Some(analysisController.lastOperationAnalysisRead.getClass), None),
    )
  )
}
