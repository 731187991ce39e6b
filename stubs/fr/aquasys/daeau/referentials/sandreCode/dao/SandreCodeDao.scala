// Stand-in for the outside library fr.aquasys.daeau.referentials.sandreCode.dao: SandreCodeDao, the Sandre codes referential (only injected here, no member is used).
package fr.aquasys.daeau.referentials.sandreCode.dao

import jakarta.inject.{Inject, Singleton}

@Singleton
class SandreCodeDao @Inject()()
