/*
 * Connects two quality jobs to the message bus. Each routing key is bound to run, partially
 * applied with a controller method. run parses the incoming JSON into a JobInput, runs the job and
 * answers with its jobExecutionId.
 */
package controllers.jobs

import controllers.control.ControlController
import controllers.integrationOverview.IntegrationOverviewController
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC2, RoutingStore}
import fr.aquasys.rabbitmq.domain.JobInput
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

import jakarta.inject.{Inject, Singleton}

/**
 * Receives the scheduled jobs: a JobInput as JSON under the routing key of the job to run.
 */
@Singleton
class QualityJobController @Inject()(controlController: ControlController,
                                     integrationOverviewController: IntegrationOverviewController,
                                     configuration: Configuration) extends RPC2 {

  /**
   * Headers, module and user are not used. A message that is not a valid JobInput gets
   * {"error":400} and the job does not run. Otherwise the job runs to its end before the answer,
   * and any exception it throws leaves this method.
   */
  def run(job: JobInput => Unit)(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[JobInput].fold(
      _ => Json.obj("error" -> 400).toString,
      jobInput => {
        job(jobInput)
        Json.obj("jobExecutionId" -> jobInput.jobExecutionId).toString
      })

  /**
   * Both keys use the same input class and no options. Another job needs one more tuple with its
   * own routing key.
   */
  override def initRPC2(): (Configuration, String, String, Seq[
    ((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])])
  = (configuration, "QUALITY_JOB_RPC", RoutingStore.RPC_EXCHANGE, Seq(
    (run(controlController.jobPostControl), "QUALITY_POST_CONTROL_JOB", Some(JobInput.getClass), None),
    (run(integrationOverviewController.outlierQualityJob), "QUALITY_OUTLIER_JOB", Some(JobInput.getClass), None)
  ))
}
