// Stand-in for the outside library fr.aquasys.daeau.quality: the bound SQL conditions of a QualityFilter used by the stand-in DAOs.
package fr.aquasys.daeau.quality

import anorm.NamedParameter
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter

/**
 * Conditions (each starting with " and") over qpo (qualitometres_points_operations) and, for analysis queries, p (prelevements)
 * and cha (chroniques_analyses), with their bound parameters. A None field adds nothing.
 */
private[quality] object QualityFilterSql {
  private type Cond = (String, Seq[NamedParameter])

  private def ints(column: String, name: String, ids: Seq[Int]): Cond =
    if (ids.isEmpty) (" and false", Nil) else (s" and $column in ({$name})", Seq[NamedParameter](name -> ids))

  private def strings(column: String, name: String, codes: Seq[String]): Cond =
    if (codes.isEmpty) (" and false", Nil) else (s" and $column in ({$name})", Seq[NamedParameter](name -> codes))

  /** Rights of a user on the quality stations: an admin sees all, another user the stations listed for him. */
  val userStations: String = " and (exists (select 1 from utilisateurs u where u.login = {fuser} and u.admin) or qpo.codequalitometre in " +
    "(select us.codestation from utilisateurs_stations us where us.login = {fuser} and us.typestation = 'quality'))"

  def apply(f: QualityFilter, analysis: Boolean = false): (String, Seq[NamedParameter]) = {
    val date = if (analysis) "p.datedebut" else "qpo.datedebut"
    val opAnalysis = "select 1 from chroniques_analyses cha where cha.codequalitometre = qpo.codequalitometre and cha.codeoperation = qpo.codeoperation"
    def onAnalysis(c: Cond): Cond = if (analysis) c else (s" and exists ($opAnalysis${c._1})", c._2)
    val conds: Seq[Cond] = Seq(
      f.stationIds.map(ints("qpo.codequalitometre", "fstationids", _)),
      f.stationsIds.map(ints("qpo.codequalitometre", "fstationsids", _)),
      f.qualitometerIds.map(ints("qpo.codequalitometre", "fqualitometerids", _)),
      f.stations.map(ints("qpo.codequalitometre", "fstations", _)),
      f.operationIds.map(ints("qpo.codeoperation", "foperationids", _)),
      f.producers.map(ints("qpo.codeproducteur", "fproducers", _)),
      f.parameters.map(p => onAnalysis(strings("cha.codeparametre", "fparameters", p))),
      f.threshold.map(t => onAnalysis((" and exists (select 1 from analyses_seuils s where s.typeseuil = {fthreshold} and s.codeparametre = cha.codeparametre)",
        Seq[NamedParameter]("fthreshold" -> t)))),
      f.remarkNotNull.filter(identity).map(_ => onAnalysis((" and cha.coderemarque is not null", Nil))),
      f.network.map(n => (" and exists (select 1 from stations_reseaux sr where sr.typestation = 3 and sr.idstation = qpo.codequalitometre and sr.codereseau = {fnetwork})",
        Seq[NamedParameter]("fnetwork" -> n.toString))),
      f.status.map(s => (" and qpo.statut = cast({fstatus} as double precision)", Seq[NamedParameter]("fstatus" -> s))),
      f.qualification.map(q => (" and qpo.qualification = cast({fqualification} as double precision)", Seq[NamedParameter]("fqualification" -> q))),
      f.startDate.map(d => (s" and $date >= {fstart}", Seq[NamedParameter]("fstart" -> d.withTimeAtStartOfDay().toDate))),
      f.endDate.map(d => (s" and $date < {fend}", Seq[NamedParameter]("fend" -> d.withTimeAtStartOfDay().plusDays(1).toDate))),
      f.sampleDateMax.map(d => (s" and $date <= {fsamplemax}", Seq[NamedParameter]("fsamplemax" -> d.toDate))),
      f.campaign.map(c => (" and qpo.codecampagne = {fcampaign}", Seq[NamedParameter]("fcampaign" -> c))),
      f.campaignId.map(c => (" and qpo.codecampagne = {fcampaignid}", Seq[NamedParameter]("fcampaignid" -> c))),
      f.user.map(u => (userStations, Seq[NamedParameter]("fuser" -> u))),
      f.jobId.map(j => (" and qpo.jobexecutionid in (select e.id from jobs_execution e where e.job_id = {fjobid})", Seq[NamedParameter]("fjobid" -> j))),
      f.jobExecutionId.map(j => (" and qpo.jobexecutionid = {fjobexecutionid}", Seq[NamedParameter]("fjobexecutionid" -> j))),
      f.prevJobExecutionId.map(j => (" and qpo.jobexecutionid = {fprevjobexecutionid}", Seq[NamedParameter]("fprevjobexecutionid" -> j))),
      f.withTrue.filter(identity).map(_ => (" and qpo.datedebut is not null", Nil))
    ).flatten
    (conds.map(_._1).mkString, conds.flatMap(_._2))
  }
}
