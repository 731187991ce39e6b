// Stand-in for the other services this one talks to: starts the CMS service and station referential stand-ins in this process.
package standins

import play.api.inject.{Binding, Module}
import play.api.{Configuration, Environment}

class StandInsModule extends Module {
  override def bindings(environment: Environment, configuration: Configuration): Seq[Binding[_]] = Seq(
    bind[CmsStandIn].toSelf.eagerly(),
    bind[ReferentialStandIn].toSelf.eagerly()
  )
}
