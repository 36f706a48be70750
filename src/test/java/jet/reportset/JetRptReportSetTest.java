/*
 * Round-trips report sets through ReportLoader. A set is built in code or taken from the test
 * fixture, changed, saved to a temporary file and read back. The result is compared by a text dump
 * of the whole tree or by single properties. Saving needs prepareSave first, and each comparison
 * opens the same report views on both sides. The tests cover renamed and copied objects, four
 * kinds of data sets, page modes and closed views, a bound catalog, evaluation marks and
 * style-file conversion.
 */
package jet.reportset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetObject;
import jet.jetc.ReportLoader;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptPagePanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptTextField;
import jet.report.JetRptView;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.universe.JetUUniverse;

class JetRptReportSetTest {

    private static final ReportSetLogic SETS = ObjectLogicFactory.getReportSetLogic();
    private static final BasicComponentLogic TREE = ObjectLogicFactory.getBasicComponentLogic();

    /** A report set with one report over a query data set, holding every kind of object. */
    static JetRptReportSet buildSet() {
        JetRptReportSet set = SETS.createReportSet(null);
        JetRptDataSet ds = SETS.addDataSet(set, SETS.createQueryDataSet("demo.cat", "Demo", "Orders", null));
        JetRptReport rpt = SETS.addReport(set, SETS.createReport());
        rpt.setDisplayName("Orders");

        JetRptPagePanel page = new JetRptPagePanel();
        page.setEditable();
        // The tests read the section and the table back at body positions 1 and 2, so this order
        // of adds must stay.
        TREE.add(rpt.getRptBody(), page);

        JetRptSectionObject section = ObjectLogicFactory.getSectionObjectLogic().createSectionObject();
        section.dataSet.setObject(ds);
        TREE.add(rpt.getRptBody(), section);

        SimpleComponentLogic fields = ObjectLogicFactory.getSimpleComponentLogic();
        JetRptTextField title = fields.createTextField("Orders by region");
        JetRptDBField amount = fields.createDBField("Amount");
        // Both fields go into the section object's first child.
        TREE.add((jet.controls.JetContainable) section.getChildren().get(0), title);
        TREE.add((jet.controls.JetContainable) section.getChildren().get(0), amount);

        JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(1, 3, 1, false);
        TREE.add(rpt.getRptBody(), table);

        Vector cols = new Vector();
        cols.add(new CTHdFldInfo("Region", true));
        Vector rows = new Vector();
        rows.add(new CTHdFldInfo("Product", false));
        Vector sums = new Vector();
        sums.add(new CTSumFldInfo("Amount", "Sum"));
        JetRptCTCrossTab ct = ObjectLogicFactory.getCrosstabLogic().createCrossTable(
                new CrosstableInfo(null, (JetRptDataSet) ds, cols, rows, sums));
        TREE.add(rpt.getRptBody(), ct);

        JetRptChartPlatform chart = new JetRptChartPlatform();
        chart.setEditable();
        TREE.add(rpt.getRptBody(), chart);
        return set;
    }


    /** Every object of the tree, its class, name and properties as text, in tree order. */
    static String dump(JetObject o) {
        StringBuilder sb = new StringBuilder();
        dump(o, "", sb);
        return sb.toString();
    }

    private static void dump(JetObject o, String indent, StringBuilder sb) {
        sb.append(indent).append(o.getClass().getName()).append(' ').append(o.getInstName()).append('\n');
        // Sorting the property names keeps the dump independent of map order, so equal trees give
        // equal text.
        for (Object n : new java.util.TreeSet(o.getProperties().keySet())) {
            // the file keeps no null string: it reads back as the empty string
            String v = o.nameToProperty((String) n).toString();
            sb.append(indent).append("  ").append(n).append('=').append(v == null ? "" : v).append('\n');
        }
        // Leaves return null children; children follow their parent's properties with two more
        // spaces of indent.
        if (o.getChildren() != null)
            for (Object c : o.getChildren())
                dump((JetObject) c, indent + "  ", sb);
    }

    /** Saves as the catalog's Replacement.save does: the root takes the file's name, then beforeSave. */
    static void prepareSave(JetRptReportSet set) {
        set.setInstName("orders");
        set.beforeSave();
    }

    static JetRptReportSet saveAndLoad(JetRptReportSet set, File f) throws Exception {
        // Saves under the name orders, then reads the file back with an editable loader.
        ReportLoader.save(set, "orders", f.getPath());
        ReportLoader loader = new ReportLoader(f.getPath());
        loader.setEditable(true);
        return (JetRptReportSet) loader.load();
    }

    @Test
    void aReportSetBuiltInCodeSavesAndReadsBackEqual(@TempDir Path dir) throws Exception {
        JetRptReportSet set = buildSet();
        JetRptReport rpt = set.getCurReport();

        // name, copy and change: the data set renamed, the report copied, a field and the table changed
        JetRptDataSet ds = set.getDataSet("QueryDataSet");
        // The new name must reach the section's dataSet property, as the dump check below shows.
        ds.setInstName("OrdersData");
        JetRptReport copy = SETS.addReport(set, (JetRptReport) rpt.deepDup());
        copy.setDisplayName("Orders copy");
        JetRptNewTable table = (JetRptNewTable) rpt.getRptBody().getChildren().get(2);
        table.width.setUnitValue(9000);
        assertEquals(2, set.getAllReportsName().length);
        // Adding the copy makes it the current report.
        assertEquals(copy.getInstName(), set.getCurReportId());

        prepareSave(set);
        // Both views are opened before the dump, and again after loading, so both dumps cover the
        // same views.
        set.getReportView(rpt.getInstName(), null);
        set.getReportView(copy.getInstName(), null);
        String before = dump(set);
        assertTrue(before.contains("dataSet=OrdersData"));

        JetRptReportSet loaded = saveAndLoad(set, dir.resolve("orders.cls").toFile());
        JetRptReport back = loaded.getReportView(rpt.getInstName(), null);
        loaded.getReportView(copy.getInstName(), null);
        assertEquals("Orders copy", loaded.getReport(copy.getInstName()).getDisplayName());
        assertEquals(9000, ((JetRptNewTable) back.getRptBody().getChildren().get(2)).width.getUnit());
        assertEquals("OrdersData", ((JetRptSectionObject) back.getRptBody().getChildren().get(1)).dataSet.toString());
        // The whole tree, properties included, must read back exactly as saved.
        assertEquals(before, dump(loaded));
    }

    @Test
    void dataSetsOfFourKindsViewsAndTheBoundCatalogComeBackFromTheFile(@TempDir Path dir) throws Exception {
        TestReports t = TestReports.create();
        JetRptReportSet set = t.reportSet;
        String cat = set.getCatalogName();
        // Three more kinds join the fixture's query data set, which stays first in the loaded
        // list.
        SETS.addDataSet(set, SETS.createModelingDataSet(cat, "Sales"));
        SETS.addDataSet(set, SETS.createOnDemandDataSet(cat, TestReports.DATA_SOURCE, "Recent", null));
        SETS.addDataSet(set, SETS.createHDSDataSet(cat, TestReports.DATA_SOURCE, TestReports.QUERY));
        JetRptView logic = new JetRptView();
        logic.setEditable();
        logic.pageMode.set(JetRptReport.LOGIC_PAGE_VALUE);
        ObjectLogicFactory.getReportLogic().addView(t.report, logic);
        JetRptView closed = new JetRptView();
        closed.setEditable();
        closed.setStatus(JetRptReport.STATUS_CLOSE);
        ObjectLogicFactory.getReportLogic().addView(t.report, closed);
        set.setBoundUniverse(t.universe);

        prepareSave(set);
        JetRptReportSet loaded = saveAndLoad(set, dir.resolve("orders.cls").toFile());

        assertTrue(loaded.isBoundled());
        JetUUniverse bound = loaded.getUniverse();
        // The loaded set carries a universe object of its own, named after the fixture's catalog,
        // and every data set uses it.
        assertNotSame(t.universe, bound);
        assertEquals("TestCatalog", bound.getResourceName());
        assertEquals(TestReports.QUERY, bound.getDatabase(TestReports.DATA_SOURCE).GetQueryByResourceName(TestReports.QUERY).name.get());
        DataSet[] all = loaded.getAllDataSet();
        assertEquals(4, all.length);
        assertEquals(java.util.Arrays.asList("JetRptQueryDataSet", "JetRptModelingDataSet", "JetRptOnDemandDataSet",
                "JetRptHDSDataSet"), java.util.Arrays.stream(all).map(d -> d.getClass().getSimpleName()).toList());
        assertTrue(((JetRptDataSet) all[3]).isHDS());
        assertEquals("Recent", ((JetRptOnDemandDataSet) all[2]).getOnDemandQueryName());
        assertEquals("Sales", ((JetRptModelingDataSet) all[1]).getModelingName());
        for (DataSet d : all) {
            assertEquals(cat, ((JetRptDataSet) d).getCatalogName());
            assertSame(bound, ((JetRptDataSet) d).getCurrentUniverse());
        }

        String rpt = t.reportName();
        // The report's default view keeps the physical page mode.
        assertEquals(JetRptReport.PHYSICAL_PAGE_VALUE, loaded.getReportView(rpt, null).pageMode.get());
        JetRptReport view = loaded.getReportView(rpt, logic.getInstName());
        assertEquals(JetRptReport.LOGIC_PAGE_VALUE, view.pageMode.get());
        assertSame(loaded, view.getReportset());
        // A closed view is not returned by getReportView.
        assertEquals(null, loaded.getReportView(rpt, closed.getInstName()));

        // saved without a licence, the set and its report carry the evaluation marks
        assertNotEquals(0, loaded.key.get());
        assertTrue(loaded.ie());
        assertTrue(loaded.getReport(rpt).ie());
    }

    @Test
    void aSetSavedBefore82HasItsStyleFilesMovedIntoTheStyleListsWhenRead(@TempDir Path dir) throws Exception {
        JetRptReportSet set = buildSet();
        JetRptReport rpt = set.getCurReport();
        JetRptNewTable table = (JetRptNewTable) rpt.getRptBody().getChildren().get(2);
        table.styleFile.set("blue.css");
        // minor set to 1 makes the set read as one saved by an older release, so the reader moves
        // styleFile into styleList.
        set.minor.set(1);
        prepareSave(set);

        JetRptReport back = saveAndLoad(set, dir.resolve("orders.cls").toFile()).getReport(rpt.getInstName());
        JetRptNewTable t = (JetRptNewTable) back.getRptBody().getChildren().get(2);
        assertArrayEquals(new String[] {"blue.css"}, t.styleList.toStringArray());
        // The converted table stops inheriting styles, and the section, which had no style file,
        // gets an empty list.
        assertEquals(false, t.styleInherit.get());
        JetRptSectionObject section = (JetRptSectionObject) back.getRptBody().getChildren().get(1);
        assertEquals(0, section.styleList.toStringArray().length);
    }
}
