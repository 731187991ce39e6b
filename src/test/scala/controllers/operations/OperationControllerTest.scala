/*
 * Tests the operation services over the broker. The tests cover create, read, list and delete;
 * updates with or without a sample; listings filtered by user rights; validation; lab files by
 * reference; and replacement of samplings and networks. Helpers n, qpo and prel wrap SQL for
 * counts and for inserting operations and samples. Each test uses its own 200x station so the
 * tests can share one database.
 */
package controllers.operations

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

import java.nio.file.{Files, Paths}

class OperationControllerTest {
  /**
   * Reads an integer count and throws if the query returns no row or null.
   */
  private def n(q: String) = sqlValue(q).get.toInt
  /**
   * cols and vals are appended as they are, so each must begin with a comma; for example, cols ",
   * datedebut" goes with vals ", '2020-01-01'".
   */
  private def qpo(st: Int, id: Int, cols: String = "", vals: String = "") =
    sql(s"insert into qualitometres_points_operations (codequalitometre, codeoperation$cols) values ($st, $id$vals)")
  private def prel(st: Int, num: Int, op: Int) =
    sql(s"insert into prelevements (codequalitometre, numprelevement, codeoperation, datedebut) values ($st, $num, $op, '2020-01-01')")

  @Test def createWithOrWithoutSampleReadListDelete(): Unit = {
    // With a sample, create writes both the operation and the sample, hence insert 2, and returns
    // the new operation id and sample number.
    val made = callJson("OPERATION_CREATE",
      """{"operation":{"qualitometer":2001,"date":"2020-03-01T10:00:00.000Z"},"sample":{"refLabo":"L1"},"user":"t2_u"}""", "t2_u")
    val (id, num) = ((made \ "idOperation").as[Int], (made \ "numSample").as[Int])
    assertEquals(2, (made \ "insert").as[Int])
    assertEquals(id, n(s"select codeoperation from prelevements where codequalitometre = 2001 and numprelevement = $num"))
    // Without a sample only the operation is written. Its id follows the previous one, and
    // numSample is 0.
    val bare = callJson("OPERATION_CREATE", """{"operation":{"qualitometer":2001},"user":"t2_u"}""", "t2_u")
    assertEquals((1, id + 1, 0), ((bare \ "insert").as[Int], (bare \ "idOperation").as[Int], (bare \ "numSample").as[Int]))
    // Station 2001 still has one sample, the one from the first create.
    assertEquals(1, n("select count(*) from prelevements where codequalitometre = 2001"))

    val read = callJson("STATION_OPERATION_READ", s"""{"stationId":2001,"operationId":$id}""")
    assertEquals((id, "t2_u"), ((read \ "id").as[Int], (read \ "uploadUser").as[String]))
    assertEquals(2, callJson("STATION_QUALITOMETER_OPERATION_ALL_READ", """{"id":2001}""").as[JsArray].value.size)

    // Adds an analysis, a sampling row and a network link under the operation so the delete can be
    // shown to remove them too.
    sql(s"insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation) values (2001, 1, $num, $id)",
      s"insert into prelevements_echantillonnages (codequalitometre, numprelevement, numechantillonnage) values (2001, $num, 1)",
      s"insert into qualitometres_operations_reseaux (codequalitometre, codeoperation, codereseau) values (2001, $id, 'T2N')")
    // The delete reports 1, yet the checks below also expect the sample, analyses, sampling rows
    // and network links gone, while the other operation stays.
    assertEquals(1, (callJson("OPERATION_DELETE", s"""{"operation":{"qualitometer":2001,"id":$id},"user":"t2_u"}""") \ "delete").as[Int])
    assertEquals(1, n("select count(*) from qualitometres_points_operations where codequalitometre = 2001"))
    assertEquals(0, n("select (select count(*) from prelevements where codequalitometre = 2001) + (select count(*) from " +
      "chroniques_analyses where codequalitometre = 2001) + (select count(*) from prelevements_echantillonnages where codequalitometre = 2001) + " +
      "(select count(*) from qualitometres_operations_reseaux where codequalitometre = 2001)"))
  }

  @Test def updateWithOrWithoutSample(): Unit = {
    qpo(2004, 1); qpo(2004, 2); prel(2004, 7, 1)
    def update(body: String) = (callJson("STATION_QUALITOMETER_OPERATION_UPDATE", body, "t2_v") \ "update").as[Int]
    // Without a sample only the operation row changes, and the caller is stamped as loginmaj.
    assertEquals(1, update("""{"operation":{"qualitometer":2004,"id":2,"comment":"c2"},"user":"t2_v"}"""))
    assertEquals(Some("c2 t2_v"), sqlValue("select commentaires || ' ' || loginmaj from qualitometres_points_operations where codequalitometre = 2004 and codeoperation = 2"))
    // With a sample id, both the operation and sample 7 are updated, counting 2.
    assertEquals(2, update("""{"operation":{"qualitometer":2004,"id":1},"sample":{"id":7,"comment":"s7"},"user":"t2_v"}"""))
    // A sample without an id is created under operation 2, which also counts 2.
    assertEquals(2, update("""{"operation":{"qualitometer":2004,"id":2,"date":"2021-01-01T00:00:00.000Z"},"sample":{"comment":"new"},"user":"t2_v"}"""))
    assertEquals(Some("s7"), sqlValue("select commentaire from prelevements where codequalitometre = 2004 and numprelevement = 7"))
    assertEquals(Some("2"), sqlValue("select codeoperation::int from prelevements where codequalitometre = 2004 and commentaire = 'new'"))
    // An unknown operation updates nothing and returns 0 rather than an error.
    assertEquals(0, update("""{"operation":{"qualitometer":2004,"id":9},"user":"t2_v"}"""))
  }

  @Test def lightListAndByCampaignUnderRights(): Unit = {
    // admin is an administrator, and t2_r may see station 2003 only.
    sql("insert into utilisateurs (login, admin) values ('admin', true) on conflict do nothing",
      "insert into utilisateurs (login) values ('t2_r')", "insert into utilisateurs_stations values ('t2_r', 'quality', 2003)",
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation) values (2002, 1, 1, 1), (2002, 2, 1, 1)")
    qpo(2002, 1, ", datedebut, codecampagne", ", '2020-01-01', 2002"); qpo(2002, 2, ", datedebut", ", '2021-01-01'")
    qpo(2003, 1, ", datedebut, codecampagne", ", '2020-01-01', 2002")
    // The light list of station 2002 is expected in the order operation 2 (2021) then operation 1
    // (2020).
    val light = callJson("OPERATION_LIST_SPECIFIC", """{"id":2002}""").as[Seq[JsArray]]
    assertEquals(Seq(2, 1), light.map(_(0).as[Int]))
    // Column 6 is 0 for operation 2, which has no analyses, and 2 for operation 1, which has two;
    // column 5 is campaign 2002.
    assertEquals((0, 2002, 2), (light(0)(6).as[Int], light(1)(5).as[Int], light(1)(6).as[Int]))
    // The body always names admin, so the filtering comes from the user passed to call: t2_r sees
    // only 2003.
    def byCampaign(user: String) = callJson("QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ", s"""{"id":2002,"user":"admin"}""", user)
      .as[Seq[JsObject]].map(o => (o \ "qualitometer").as[Int])
    assertEquals(Seq(2002, 2003), byCampaign("admin"))
    assertEquals(Seq(2003), byCampaign("t2_r"))
  }

  @Test def validationSetsOperationAndItsAnalyses(): Unit = {
    qpo(2005, 1); qpo(2005, 2)
    sql("insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation) values (2005, 1, 1, 1), (2005, 2, 1, 2)")
    // Sets status 2 and qualification 1 on operation 1; the check below expects its analysis to
    // carry them too, while operation 2 keeps nulls.
    val res = callJson("STATION_QUALITOMETER_OPERATION_VALIDATION_UPDATE", """[{"qualitometer":2005,"operation":1,"status":2,"qualification":1}]""")
    assertEquals(1, (res \ "update").as[Int])
    // Rows are ordered by operation: "2 1 2 1" for operation 1. For operation 2, concat_ws skips
    // the nulls, which leaves an empty string after the comma.
    assertEquals(Some("2 1 2 1,"), sqlValue("select string_agg(concat_ws(' ', statut, qualification, statutmesure, codequalification), ',' " +
      "order by codeoperation) from qualitometres_points_operations join chroniques_analyses using (codequalitometre, codeoperation) where codequalitometre = 2005"))
  }

  @Test def filesByReferenceAreServedUnderTheContentsPath(): Unit = {
    val dir = sys.env("UPLOAD_DIRECTORY")
    // Puts one file at the top of the upload directory and one in a subfolder, both with T2REF1 in
    // the name.
    Seq("t2_T2REF1_a.pdf", "t2/t2_T2REF1_b.pdf").foreach { f =>
      Files.createDirectories(Paths.get(dir, f).getParent); Files.writeString(Paths.get(dir, f), "x")
    }
    val url = sys.env("URL_UTILS")
    // The paths of one reference are joined by ";" behind URL_UTILS. T2NONE matches no file and
    // gets no entry.
    assertEquals(Json.arr(Json.obj("refLabo" -> "T2REF1", "path" -> s"${url}t2/t2_T2REF1_b.pdf;${url}t2_T2REF1_a.pdf")),
      callJson("OPERATION_FILES_REF", """{"refs":["T2REF1","T2NONE"]}"""))
  }

  @Test def samplingsAndNetworksAreReplaced(): Unit = {
    val s = """{"qualitoId":2006,"numSample":1,"samplings":[%s]}"""
    assertEquals(2, (callJson("OPERATION_SAMPLING_UPDATE", s.format("""{"id":1},{"id":2}""")) \ "update").as[Int])
    // A second update replaces the whole list: samplings 1 and 2 are gone, and only 3 with depth
    // 2.5 remains.
    assertEquals(1, (callJson("OPERATION_SAMPLING_UPDATE", s.format("""{"id":3,"depth":2.5}""")) \ "update").as[Int])
    val samplings = callJson("OPERATION_SAMPLING_READ", """{"qualitoId":2006,"numSample":1}""").as[Seq[JsObject]]
    assertEquals(Seq((3, 2.5)), samplings.map(o => ((o \ "id").as[Int], (o \ "depth").as[Double])))

    val nw = """{"qualitoId":2006,"operationId":1,"networks":[%s]}"""
    assertEquals(2, (callJson("STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE", nw.format("\"N1\",\"N2\"")) \ "update").as[Int])
    // Networks are replaced the same way: N1 and N2 give way to N3.
    callJson("STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE", nw.format("\"N3\""))
    assertEquals(Json.arr("N3"), callJson("STATION_QUALITOMETER_OPERATION_NETWORKS_READ", """{"qualitoId":2006,"operationId":1}"""))
  }

  @Test def badInputAndUnknownOperation(): Unit = {
    // An unknown station or operation gets 404, and a create body without an operation gets 400.
    assertEquals(404, (callJson("STATION_OPERATION_READ", """{"stationId":2999,"operationId":1}""") \ "error").as[Int])
    assertEquals(400, (callJson("OPERATION_CREATE", "{}") \ "error").as[Int])
  }
}
