/*
 * Adds a page "N of M" system field to the page header of the test report, runs the report and
 * exports it as plain text. The format's own labels, typed in mixed case, must survive while its
 * placeholders become page numbers.
 */
package jet.datastream;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import jet.TestReports;
import jet.bean.TextParameter;
import jet.export.ExportEngineForViewer;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.TreeIterater;

import org.junit.jupiter.api.Test;

/** System fields of a run of the test report. */
class DSSystemFieldTest {

  @Test
  void pageNOfMTakesTheLabelsInAnyCase() throws Exception {
    TestReports t = TestReports.create();
    TreeIterater ti = new TreeIterater(t.report, true);
    Object header;
    while (!((header = ti.next()) instanceof JetRptPageHeaderPanel));
    // the page "N of M" field, with the labels as a user types them
    JetRptSystemField f = ObjectLogicFactory.getSimpleComponentLogic().createSystemField(16);
    f.format.set("Sheet <n> of <m>");
    f.x.setUnitValue(13000);
    f.width.setUnitValue(12000);
    f.height.setUnitValue(1037);
    // The field is added through the component logic, as the designer would, before the report is
    // run.
    ObjectLogicFactory.getBasicComponentLogic().add((JetRptPageHeaderPanel) header, f);
    TextParameter p = new TextParameter();
    p.setNormalTextFile(true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ExportEngineForViewer.exportToTextStream(t.run(t.newSetEngine()).getCommunicator(), out, p, null);
    // On the one-page run, <n> and <m> both become 1, while Sheet and of stay as typed.
    assertTrue(out.toString("ISO-8859-1").contains("Sheet 1 of 1"), out.toString("ISO-8859-1"));
  }
}
