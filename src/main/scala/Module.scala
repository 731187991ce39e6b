import com.google.inject.AbstractModule
import controllers.QualityController
import controllers.jobs.QualityJobController

/**
 * Loaded by Play at start: builds the RPC controllers at once, so that they consume their routes.
 */
class Module extends AbstractModule {
  override def configure(): Unit = {
    bind(classOf[QualityController]).asEagerSingleton()
    bind(classOf[QualityJobController]).asEagerSingleton()
  }
}
