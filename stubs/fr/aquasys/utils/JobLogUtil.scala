// Stand-in for the outside library fr.aquasys.utils: JobLogUtil, the injectable job logger (writes through fr.aquasys.rabbitmq.util.JobLogUtil).
package fr.aquasys.utils

import jakarta.inject.Inject

class JobLogUtil @Inject()() {
  def log(jobExecutionId: Long, state: String, message: String, stationCode: String): Unit =
    fr.aquasys.rabbitmq.util.JobLogUtil.log(jobExecutionId, state, message, stationCode)
}
