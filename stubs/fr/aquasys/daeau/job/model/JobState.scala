// Stand-in for the outside library fr.aquasys.daeau.job.model: JobState, the states of a job log line.
package fr.aquasys.daeau.job.model

object JobState {
  val ERROR = "error"
  val INFO = "info"
  val LINK = "link"
  val SUCCESS = "success"
  val WARNING = "warning"
}
