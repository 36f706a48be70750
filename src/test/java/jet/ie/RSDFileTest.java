package jet.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.TestReports;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RSDFileTest {

  @TempDir Path dir;

  @Test
  void aResultFileGivesBackTheReportsCatalogAndRowsItWasWrittenWith() throws Exception {
    TestReports t = TestReports.create();
    String name = t.reportName();
    Hashtable info = new Hashtable();
    Vector views = new Vector();
    views.add(t.viewName());
    info.put(name, views);
    Vector dataSets = new Vector();
    dataSets.add(TestReports.DATA_SOURCE);
    Hashtable params = new Hashtable();
    params.put("pRegion", "East");

    RSDSaveControler refused = new RSDSaveControler(dir.resolve("none").toString());
    refused.setReportNames(new String[] {name});
    assertEquals(407201, assertThrows(VersionException.class, refused::write).getErrorKey());
    assertFalse(new File(dir.toFile(), "none.rsd").exists());

    RSDSaveControler save = new RSDSaveControler(dir.resolve("result").toString());
    try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", "")) {
      ResultSet rs = c.createStatement().executeQuery("SELECT NAME, AMOUNT FROM CUSTOMERS ORDER BY CUST_ID");
      save.hasToZip(true);
      save.setUserID("admin");
      save.setReportNames(new String[] {name});
      save.setUniverse(t.universe);
      save.setRptInfos(0, info);
      save.setDataSetinfos(0, dataSets);
      save.setRptSet(0, t.reportSet);
      save.setResultSet(0, TestReports.DATA_SOURCE, rs);
      save.setParameter(params);
      save.write();
      save.clear();
    }

    RSDLoadControler load = new RSDLoadControler(dir.resolve("result.rsd").toString());
    load.openFile();
    assertEquals("admin", load.getUserID());
    assertArrayEquals(new String[] {name}, load.getReportNames());
    assertEquals(info, load.getRptInfo(0));
    assertEquals(dataSets, load.getDataSetInfo(0));
    assertEquals("East", load.getParameters().get("pRegion"));
    JetUUniverse u = load.getUniverse();
    assertEquals(t.universe.getInstName(), u.getInstName());
    JetRptReportSet set = load.getReportSet(0);
    assertNotNull(set.getReport(name));
    ResultSet rows = load.getResultSet(0, TestReports.DATA_SOURCE);
    List<String> names = new ArrayList<>();
    while (rows.next()) names.add(rows.getString(1) + "=" + rows.getInt(2));
    assertEquals(List.of("Alice Adams=120", "Bob Brown=80", "Carol Clark=200", "Dan Dorsey=50", "Eve Evans=10"), names);
    assertThrows(VersionException.class, () -> load.getResultSet(0, "Other"));
    load.clear();
  }
}
