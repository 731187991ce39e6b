// Stand-in for the outside library fr.aquasys.daeau.quality.utils: QualityFilterUtil, SQL text of a QualityFilter for queries that splice it raw.
package fr.aquasys.daeau.quality.utils

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The fragments are spliced raw into SQL text, so every value is inlined as a literal: numbers as numbers, strings and dates
 * quoted with '' escaping. Each where fragment starts with " and" and refers to qpo (qualitometres_points_operations), and for
 * the analysis filters also to cha (chroniques_analyses); sub-queries keep one row per operation.
 */
object QualityFilterUtil {
  private val dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS")

  private def str(s: String): String = "'" + s.replace("'", "''") + "'"
  private def num(d: Double): String = BigDecimal(d).bigDecimal.toPlainString
  private def date(d: DateTime): String = s"'${dateFormat.print(d)}'::timestamp"
  private def in(column: String, values: Seq[String]): String =
    if (values.isEmpty) " and false" else s" and $column in (${values.mkString(",")})"

  /** Conditions on the operation and the user's rights, shared by the two filters */
  private def operationWheres(f: QualityFilter): Seq[String] = Seq(
    f.stations.map(s => in("qpo.codequalitometre", s.map(_.toString))),
    f.stationIds.map(s => in("qpo.codequalitometre", s.map(_.toString))),
    f.producers.map(p => in("qpo.codeproducteur", p.map(_.toString))),
    f.network.map(n => s" and exists (select 1 from stations_reseaux sr where sr.typestation = 3 and sr.idstation = qpo.codequalitometre and sr.codereseau = ${str(n.toString)})"),
    f.status.map(s => s" and qpo.statut = ${str(s)}"),
    f.qualification.map(q => s" and qpo.qualification = ${str(q)}"),
    f.startDate.map(d => s" and qpo.datedebut >= ${date(d.withTimeAtStartOfDay())}"),
    f.endDate.map(d => s" and qpo.datedebut < ${date(d.withTimeAtStartOfDay().plusDays(1))}"),
    f.campaign.map(c => s" and qpo.codecampagne = ${num(c)}"),
    f.user.map(u => s" and (exists (select 1 from utilisateurs u where u.login = ${str(u)} and u.admin) or qpo.codequalitometre in " +
      s"(select us.codestation from utilisateurs_stations us where us.login = ${str(u)} and us.typestation = 'quality'))")
  ).flatten

  /** (wheres, joins, otherTables): only wheres is filled, joins and otherTables are empty */
  def getOperationFilters(f: QualityFilter): (String, String, String) = {
    val analysis = "select 1 from chroniques_analyses cha2 where cha2.codequalitometre = qpo.codequalitometre and cha2.codeoperation = qpo.codeoperation"
    val wheres = operationWheres(f) ++ Seq(
      f.parameters.map(p => s" and exists ($analysis${in("cha2.codeparametre", p.map(str))})"),
      f.threshold.map(t => s" and exists ($analysis and exists (select 1 from analyses_seuils s where s.typeseuil = $t and s.codeparametre = cha2.codeparametre))"),
      f.jobId.map(j => s" and qpo.jobexecutionid in (select e.id from jobs_execution e where e.job_id = $j)"),
      f.jobExecutionId.map(j => s" and qpo.jobexecutionid = $j")
    ).flatten
    (wheres.mkString, "", "")
  }

  /** (wheres, joins, otherTables) over qpo and cha: only wheres is filled */
  def getAnalysisFilters(f: QualityFilter): (String, String, String) = {
    val wheres = operationWheres(f) ++ Seq(
      f.parameters.map(p => in("cha.codeparametre", p.map(str))),
      f.threshold.map(t => s" and exists (select 1 from analyses_seuils s where s.typeseuil = $t and s.codeparametre = cha.codeparametre)")
    ).flatten
    (wheres.mkString, "", "")
  }
}
