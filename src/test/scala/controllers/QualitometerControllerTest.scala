/*
 * Runs the qualitometer message handlers against the database. Each test seeds rows with raw SQL,
 * sends a keyed JSON message with callJson, then checks the JSON reply or reads rows back with
 * sqlValue. The companion object holds the seeding helper st, the id extractor ids and a lazy
 * fixture shared by the two read tests. Because data is a lazy val, its inserts run at most once
 * however many tests force it, so those tests see the same stations and users. Station ids stay in
 * the 4000s so that ids can drop rows seeded by other test classes.
 */
package controllers

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json._
import support.TestApp._

object QualitometerControllerTest {
  /**
   * Inserts a qualitometer whose code is T followed by the id, so st(4001) gives T4001. cols and
   * values are spliced in raw, so each must start with a comma and list the same number of
   * entries, as in st(4040, ", codebassinversant", ", 4040").
   */
  def st(id: Int, cols: String = "", values: String = ""): Unit =
    sql(s"insert into qualitometres (codequalitometre, code$cols) values ($id, 'T$id'$values)")
  /**
   * Accepts an array whose elements are either objects with an id field or arrays with the id
   * first, which is the fallback to v(0). The id is read as Double so 4001.0 also matches. Only
   * ids in [4000, max) are kept, in reply order. Readers pass max 4010 so stations created by
   * writesQualitometers don't show up.
   */
  def ids(j: JsValue, max: Int = 5000): Seq[Int] =
    j.as[Seq[JsValue]].map(v => (v \ "id").asOpt[Double].getOrElse(v(0).as[Double]).toInt).filter(i => i >= 4000 && i < max)

  /** 4001 (seen by t4_s, with coordinates, a point and an operation), 4002; t4_a admin, t4_n sees nothing */
  lazy val data: Unit = {
    // 4001 carries the name, type and x/y values that the readers below assert on; 4002 stays
    // bare.
    st(4001, ", nom, typestation, x, y", ", 'n1', '5', 1, 2"); st(4002)
    // Only t4_s gets a station right, on 4001, and t4_n gets none. The point and operation rows
    // feed the points list and the operations field checked later.
    sql("insert into utilisateurs values ('t4_a', true), ('t4_s', false), ('t4_n', false)",
      "insert into utilisateurs_stations values ('t4_s', 'quality', 4001)",
      "insert into qualitometres_points (codequalitometre, codepoint, code) values (4001, 1, 'T4P0')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values (4001, 1, '2020-05-01')")
  }
}

/**
 * Each test keeps to its own id range (4001-4002, 4010-4012, 4020-4021 and so on), so rows it
 * seeds don't collide with another test's.
 */
class QualitometerControllerTest {
  import QualitometerControllerTest._

  @Test def readsUnderRights(): Unit = {
    // Forces the shared fixture; if another test already forced it, this does nothing.
    data
    sql("insert into listes_stations values ('T4L', 'T4001')")
    assertEquals("n1", (callJson("QUALITOMETER_READ", """{"code":"T4001"}""") \ "name").as[String])
    // An unknown code gives a reply whose error field is 404; the call itself does not throw.
    assertEquals(404, (callJson("QUALITOMETER_READ", """{"code":"T4999"}""") \ "error").as[Int])
    assertEquals(Seq("T4001"), callJson("QUALITOMETER_USERLIST", """{"codelist":"T4L"}""").as[Seq[String]])
    val specific = callJson("QUALITOMETER_LIST_SPECIFIC_READ", """{"user":"t4_s","module":"Q"}""")
    assertEquals(Seq(4001), ids(specific))
    // Rows of this reply are arrays, so ids reads their first element; the sixth element of the
    // 4001 row must be 1.
    assertEquals(1, specific(0)(5).as[Int])
    // containsSlice needs T4001 and T4002 next to each other and in that order in the returned
    // code list.
    assertTrue(callJson("QUALITOMETER_CODES_ALL_READ", "{}").as[Seq[String]].containsSlice(Seq("T4001", "T4002")))
    // \\ searches the whole reply for code fields, so the type '5' seeded on 4001 must be among
    // them.
    assertTrue((callJson("QUALITOMETER_TYPES_READ", "{}") \\ "code").contains(JsString("5")))
    val one = callJson("QUALITOMETER_ID_READ", """{"user":"t4_s","id":4001,"platform":"web"}""")
    assertEquals("T4P0", (one \ "points" \ 0 \ "code").as[String])
    // Reading a station as t4_s also writes a statistics row for that login; module and value
    // joined give 'QUALITY T4001 - n1'.
    assertEquals(Some("QUALITY T4001 - n1"), sqlValue("select module || ' ' || valeur from statistiques where login = 't4_s'"))
    // Capped at 4010, like the list readers.
    def geo(user: String) = ids(callJson("STATION_QUALITOMETER_GEO_OUTPUT", s"""{"user":"$user","module":"Q"}"""), 4010)
    // Even the admin gets only 4001, so the geo output leaves out 4002, the station seeded without
    // x and y.
    assertEquals(Seq(4001), geo("t4_a"))
    assertEquals(Seq(4001), geo("t4_s"))
    assertEquals(Nil, geo("t4_n"))
  }

  @Test def allAndByIdsFollowRights(): Unit = {
    data
    // The extra body text is appended after "module", so more must start with a comma.
    def all(user: String, more: String = "") = ids(callJson("QUALITOMETER_ALL_READ", s"""{"user":"$user","module":"Q"$more}"""), 4010)
    def byIds(user: String, more: String = "") =
      callJson("STATION_QUALITOMETER_BY_IDS_READ", s"""{"user":"$user","module":"Q","qualitometerIds":[4001,4002]$more}""")
    assertEquals(Seq(4001, 4002), all("t4_a"))
    assertEquals(Seq(4001), all("t4_s"))
    assertEquals(Nil, all("t4_n"))
    // Light mode still filters by rights: the admin gets both stations and t4_s gets only 4001.
    assertEquals(Seq(4001, 4002), all("t4_a", ""","queryParams":{"lightMode":true}"""))
    assertEquals(Seq(4001), all("t4_s", ""","queryParams":{"lightMode":true}"""))
    assertEquals(Seq(4001, 4002), ids(byIds("t4_a")))
    val some = byIds("t4_s")
    // For t4_s only 4001 comes back. Its operations field is a count: 1, from the single fixture
    // operation.
    assertEquals((Seq(4001), 1), (ids(some), (some \ 0 \ "operations").as[Int]))
    // withLinks adds the point list, so the fixture point T4P0 shows up.
    assertEquals("T4P0", (byIds("t4_s", ""","withLinks":true""") \ 0 \ "points" \ 0 \ "code").as[String])
    assertEquals(Nil, ids(byIds("t4_n")))
  }

  @Test def writesQualitometers(): Unit = {
    // Creates 4010 together with one point, P1.
    val created = callJson("QUALITOMETER_CREATE", """{"id":4010,"code":"T4010","points":[{"qualitometer":4010,"code":"P1"}]}""")
    assertEquals(4010, (created \ "id").as[Int])
    // Reusing the code T4010 under a new id gives an error, and the check after it shows no row
    // for 4011 was written.
    assertTrue((callJson("QUALITOMETER_CREATE", """{"id":4011,"code":"T4010"}""") \ "error").isDefined)
    assertEquals(None, sqlValue("select code from qualitometres where codequalitometre = 4011"))
    assertEquals(1, (callJson("QUALITOMETER_UPDATE", """{"id":4010,"code":"T4010","name":"n2"}""") \ "update").as[Int])
    // Two points are sent; the update count of 2 is one per point.
    val links = """{"user":"t4_w","links":{"id":4010,"points":[{"qualitometer":4010,"code":"P2"},{"qualitometer":4010,"code":"P3"}]}}"""
    assertEquals(2, (callJson("QUALITOMETER_LINKS_UPDATE", links) \ "update").as[Int])
    // The replies to these two updates are not checked; the concatenated row below covers contact,
    // x, projection and last login.
    callJson("QUALITOMETER_CONTACT_UPDATE", """{"user":"t4_w","id":4010,"contactCode":7}""")
    callJson("QUALITOMETER_LOCALISATION_UPDATE", """{"user":"t4_w","id":4010,"x":1.5,"y":2.5,"projection":26}""")
    // 'n2|7|1.5|26|t4_w|P2,P3' shows the rename, the contact, the localisation and the login. It
    // also shows that the links update replaced P1 instead of adding to it.
    assertEquals(Some("n2|7|1.5|26|t4_w|P2,P3"), sqlValue("""select concat_ws('|', nom, codecontact, x, projection, loginmaj,
      (select string_agg(code, ',' order by codepoint) from qualitometres_points p where p.codequalitometre = q.codequalitometre))
      from qualitometres q where codequalitometre = 4010"""))
    // A network link for 4010, so the delete can be seen to clear stations_reseaux as well.
    sql("insert into stations_reseaux (typestation, idstation, codereseau) values (3, 4010, 'T4N')")
    assertEquals(1, (callJson("QUALITOMETER_DELETE", """{"id":4010}""") \ "delete").as[Int])
    // Both counts are summed; 0 means the delete removed the station's points and its network
    // links.
    assertEquals(Some("0"), sqlValue("select (select count(*) from qualitometres_points where codequalitometre = 4010) + (select count(*) from stations_reseaux where idstation = 4010)"))
    st(4012)
    // Deleting by code instead of id; the count after it covers 4010 and 4012 together.
    assertEquals(1, (callJson("QUALITOMETER_DATA_DELETE", """{"code":"T4012"}""") \ "delete").as[Int])
    assertEquals(Some("0"), sqlValue("select count(*) from qualitometres where codequalitometre in (4010, 4012)"))
  }

  @Test def samplingPoints(): Unit = {
    st(4020); st(4021)
    // The reply is a bare number: the new point number, 1 for the first point of 4020.
    assertEquals(1, callJson("QUALITOMETER_POINT_CREATE", """{"qualitometer":4020,"code":"T4P","support":"3"}""").as[Int])
    assertEquals(Seq(1.0), callJson("QUALITOMETER_POINT_ALL_READ", """{"id":4020}""").as[Seq[JsValue]].map(p => (p \ "point").as[Double]))
    assertTrue((callJson("QUALITOMETER_UNIQ_POINT_ALL_READ", "{}") \\ "code").contains(JsString("T4P")))
    assertEquals("T4P", (callJson("QUALITOMETER_POINT_READ", """{"code":"T4020","support":"3"}""") \ "code").as[String])
    // T4021 has no point with support 3, yet the reply has point 0. The count after it then finds
    // one point for 4021, so this read also inserts a point.
    assertEquals(0.0, (callJson("QUALITOMETER_POINT_READ", """{"code":"T4021","support":"3"}""") \ "point").as[Double])
    assertEquals(Some("1"), sqlValue("select count(*) from qualitometres_points where codequalitometre = 4021"))
  }

  @Test def waterMasses(): Unit = {
    st(4030)
    // Links 4030 to water mass T4WM, read back from both sides.
    sql("insert into massesdeau values ('T4WM', 'masse')", "insert into stations_massesdeau values (3, 4030, 'T4WM')")
    assertEquals("masse", (callJson("QUALITOMETER_WATERMASS_READ", """{"id":4030}""") \ "name").as[String])
    assertEquals(Seq(4030), ids(callJson("QUALITOMETER_BY_WATERMASS_READ", """{"code":"T4WM"}""")))
  }

  @Test def watershed(): Unit = {
    // The watershed code is set to 4040, the value queried.
    st(4040, ", codebassinversant", ", 4040")
    assertEquals(Seq(4040), ids(callJson("QUALITOMETER_WATERSHED_READ", """{"watershed":4040}""")))
  }

  @Test def locations(): Unit = {
    // Two locations for 4050 with station types 3 and 4; only the first row, x 1.5, must come
    // back.
    sql("insert into stations_localisations values (3, 4050, 1.5, 2, 26, '2020-01-01', null), (4, 4050, 9, 9, 26, null, null)")
    assertEquals(Seq(1.5), callJson("QUALITOMETER_LOCATION_ALL_READ", """{"id":4050}""").as[Seq[JsValue]].map(l => (l \ "x").as[Double]))
  }

  @Test def networkLinks(): Unit = {
    // As with locations, only the type 3 row (4060) is returned; 4061 is filtered out.
    sql("insert into stations_reseaux values (3, 4060, 'T4N', null, null), (4, 4061, 'T4N', null, null)")
    val links = callJson("QUALITOMETER_NETWORK_LINK_ALL_READ", "{}").as[Seq[JsValue]].filter(l => (l \ "networkCode").as[String] == "T4N")
    // idStation is read as Double, so 4060.0.
    assertEquals(Seq(4060.0), links.map(l => (l \ "idStation").as[Double]))
  }

  @Test def producers(): Unit = {
    // 4071 is a PRODUCTEUR contributor, 4073 a GESTIONNAIRE one, and 4072 is an operation
    // producer. The expected 4071, 4072 merges the contributor and operation sources and leaves
    // out the manager.
    sql("insert into stations_contributeurs values (3, 4070, 4071, 'PRODUCTEUR', null, null), (3, 4070, 4073, 'GESTIONNAIRE', null, null)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, codeproducteur) values (4070, 1, 4072)")
    assertEquals(Seq(4071, 4072), callJson("STATION_QUALITOMETER_PRODUCERS_READ", """{"id":4070,"code":"T4070"}""").as[Seq[Int]])
  }

  @Test def dashboard(): Unit = {
    st(4080, ", nom, typestation", ", 'dash', 'T4D'"); st(4081)
    // 4080 is linked to 4081, has a threshold on 1340 for its type, and has two 2020 operations.
    // Its three analyses are 1340 with remarks '1' and '2' on operation 1, and 1301 with remark
    // '1' on operation 2.
    sql("insert into stations_liens (typestation, codestation, idstation, typestationliee, codestationliee, idstationliee) values (3, 'T4080', 4080, 3, 'T4081', 4081)",
      "insert into analyses_seuils_stations values ('T4D', '1340', 4080)", "insert into analyses_seuils (typeseuil, codeparametre) values (4080, '1340')",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut, statut, qualification) values (4080, 1, '2020-03-01', 2, 1), (4080, 2, '2020-06-01', 2, 1)",
      "insert into chroniques_analyses (codequalitometre, numanalyse, numprelevement, codeoperation, codeparametre, coderemarque) values (4080, 1, 1, 1, '1340', '1'), (4080, 2, 1, 1, '1340', '2'), (4080, 3, 1, 2, '1301', '1')")
    // A def, so each use sends a new request and sees the parameter settings changed below.
    def dash = callJson("QUALITOMETER_DASHBOARD", """{"id":4080}""")
    val d = dash
    // 2 operations, 3 analyses and 2 distinct parameters. The date fields are removed before
    // comparing.
    assertEquals(Json.obj("operations" -> 2, "analyses" -> 3, "parameters" -> 2), (d \ "stats").as[JsObject] - "firstDate" - "lastDate")
    // stationsData covers the station and its linked station, in the order 4080 then 4081.
    assertEquals(Seq(4080, 4081), (d \ "stationsData" \\ "stationId").map(_.as[Int]))
    // A single row starting with 2020, since both operations fall in that year.
    assertEquals(Json.parse("[[2020,2,2,1]]"), (d \ "stationsData" \ 0 \ "operations").get)
    assertEquals(Seq(1L, 2L), (d \ "stationsData" \ 0 \ "analysis").as[Seq[JsArray]].map(_(1).as[Long]))
    // 1340 has two analyses, one with remark '1'; 1301 has one, with remark '1'. This matches
    // [2,1] and [1,1].
    assertEquals(Json.parse("""[["1340",2,1],["1301",1,1]]"""), (d \ "quantifications").get)
    // With 1301 selected and the display flag '1', only 1301 is listed.
    sql("insert into parametres_sieau values ('SELECTED_PARAMETERS', 'PARAMET', '1301'), ('SHOULD_DISPLAY_PARAMETER', 'PARAMET', '1')")
    assertEquals(Json.parse("""[["1301",1,1]]"""), (dash \ "quantifications").get)
    // With the flag '0', the selection no longer narrows the list, and only 1340 is listed.
    sql("update parametres_sieau set valeur = '0' where parametre = 'SHOULD_DISPLAY_PARAMETER'")
    assertEquals(Json.parse("""[["1340",2,1]]"""), (dash \ "quantifications").get)
    // Removes these settings so later dashboard reads see none.
    sql("delete from parametres_sieau where module = 'PARAMET'")
    // An unknown station id gives 404.
    assertEquals(404, (callJson("QUALITOMETER_DASHBOARD", """{"id":4999}""") \ "error").as[Int])
  }

  @Test def synchronizeCompletesOrReplaces(): Unit = {
    // 4100 has a name, a BSS code, a network T4OLD and a point T4X. 4101 has BSS code T4NONE,
    // which the sync cannot match, so it updates nothing.
    st(4100, ", nom, codebss", ", 'old', '06000001'"); st(4101, ", codebss", ", 'T4NONE'")
    sql("insert into stations_reseaux values (3, 4100, 'T4OLD', null, null)",
      "insert into qualitometres_points (codequalitometre, codepoint, code) values (4100, 1, 'T4X')")
    // Description, networks and sample points are each enabled. The asserts show option 0 keeps
    // existing values and adds to them, while option 1 replaces them.
    def sync(id: Int, d: Int, n: Int, p: Int) = (callJson("QUALITOMETER_SYNCHRONIZE", s"""{"id":$id,"synchronizeOption":{"description":true,
      "descriptionOption":$d,"networks":true,"networksOption":$n,"samplePoints":true,"samplePointsOption":$p}}""") \ "update").as[Int]
    def state = sqlValue("""select concat_ws('|', nom, designation, codecommune,
      (select string_agg(codereseau, ',' order by codereseau) from stations_reseaux where typestation = 3 and idstation = 4100),
      (select string_agg(code, ',' order by code) from qualitometres_points where codequalitometre = 4100)) from qualitometres where codequalitometre = 4100""")
    // With every option at 0, the name stays 'old'. Designation and commune are filled in, and
    // network 0600000001 and point 001 are added next to T4OLD and T4X.
    assertEquals(3, sync(4100, 0, 0, 0))
    assertEquals(Some("old|Pont-Neuf|06088|0600000001,T4OLD|001,T4X"), state)
    // Description option 1 replaces the name, and sample-point option 1 drops T4X, leaving only
    // 001.
    assertEquals(2, sync(4100, 1, 0, 1))
    assertEquals(Some("La Rivière à Pont-Neuf|Pont-Neuf|06088|0600000001,T4OLD|001"), state)
    // Network option 1 drops T4OLD, leaving only 0600000001.
    assertEquals(2, sync(4100, 0, 1, 0))
    assertEquals(Some("La Rivière à Pont-Neuf|Pont-Neuf|06088|0600000001|001"), state)
    assertEquals(0, sync(4101, 1, 1, 1))
  }
}
