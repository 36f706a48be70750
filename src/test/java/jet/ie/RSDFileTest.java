/*
 * Writes a result data file from a finished report run and reads it back through RSDLoadControler.
 * A save controler given only report names refuses to write and leaves no file. The full one gets
 * the user, names, catalog, report infos, data set infos, report set, bind info, rows and
 * parameters, all for report index 0 and its one data set.
 */
package jet.ie;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jet.TestReports;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.pub.RSDInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RSDFileTest {

  @TempDir Path dir;

  @Test
  void aResultFileGivesBackTheReportsCatalogAndRowsItWasWrittenWith() throws Exception {
    TestReports t = TestReports.create();
    RSDSaveControler refused = new RSDSaveControler(dir.resolve("none").toString());
    refused.setReportNames(new String[] {t.reportName()});
    // Only the report names are set, so write throws a VersionException with this error key and
    // creates nothing.
    assertEquals(407201, assertThrows(VersionException.class, refused::write).getErrorKey());
    assertFalse(new File(dir.toFile(), "none.rsd").exists());

    // the run's result of a catalog query, handed on as the report set bean's saveRSD does
    JRptSetEngine se = t.newSetEngine();
    t.run(se);
    RSDInfo info = se.genRSDInfo();
    Map binds = info.getBindInfos()[0];
    // The first entry of the data set info is the data set name that keys the bind and row maps.
    String ds = (String) info.getDataSetInfos()[0].get(0);
    Hashtable params = new Hashtable();
    params.put("pRegion", "East");
    RSDSaveControler save = new RSDSaveControler(dir.resolve("result").toString());
    save.hasToZip(true);
    save.setUserID("admin");
    save.setReportNames(info.getRptSetNames());
    save.setUniverse(info.getUniverse());
    save.setRptInfos(0, info.getReportInfos()[0]);
    save.setDataSetinfos(0, info.getDataSetInfos()[0]);
    save.setRptSet(0, info.getRptSets()[0]);
    save.setBindInfo(0, ds, (String[][]) binds.get(ds));
    save.setResultSet(0, ds, (ResultSet) info.getResultSet()[0].get(ds));
    save.setParameter(params);
    // write adds the .rsd suffix to the given path, as the load below shows.
    save.write();
    save.clear();

    RSDLoadControler load = new RSDLoadControler(dir.resolve("result.rsd").toString());
    load.openFile();
    assertEquals("admin", load.getUserID());
    assertArrayEquals(info.getRptSetNames(), load.getReportNames());
    assertEquals(info.getReportInfos()[0], load.getRptInfo(0));
    assertEquals(info.getDataSetInfos()[0], load.getDataSetInfo(0));
    assertEquals("East", load.getParameters().get("pRegion"));
    assertEquals(t.universe.getInstName(), load.getUniverse().getInstName());
    assertNotNull(load.getReportSet(0).getReport(t.reportName()));
    String[][] bind = load.getBindInfo(0, ds);
    assertArrayEquals((String[][]) binds.get(ds), bind);
    // row 0 the mapping names, row 1 the result's column of each
    assertTrue(Arrays.asList(bind[0]).contains("NAME") && Arrays.equals(bind[0], bind[1]), Arrays.deepToString(bind));
    ResultSet rows = load.getResultSet(0, ds);
    List<String> names = new ArrayList<>();
    while (rows.next()) names.add(rows.getString("NAME") + "=" + rows.getInt("AMOUNT"));
    assertEquals(List.of("Alice Adams=120", "Bob Brown=80", "Carol Clark=200", "Dan Dorsey=50", "Eve Evans=10"), names);
    // A data set name not in the file throws.
    assertThrows(VersionException.class, () -> load.getResultSet(0, "Other"));
    load.clear();
  }
}
