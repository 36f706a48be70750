/*
 * Gives a report's AMOUNT field a rank renderer with two ranges and a JavaScript action, saves the
 * set and loads it back as editable. It then checks the renderer's ranges and names and the
 * action's function, file, scope and parameter after the round trip. The objects are joined
 * through ObjectLogicFactory's logic classes: the parameter goes under the JavaScript action, that
 * action under a sub-action item of an action, and the action onto the field's current renderer.
 */
package jet.report.mode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.ReportLoader;
import jet.report.JetRptDBField;
import jet.report.mode.actions.JetRptAction;
import jet.report.mode.actions.JetRptSubActionItem;
import jet.report.mode.actions.argExp.JetRptAtomicParamConstArgExp;
import jet.report.mode.actions.argExp.JetRptAtomicParamRefArgExp;
import jet.report.mode.actions.jsAct.JetRptJSActionParam;
import jet.report.mode.actions.jsAct.JetRptJSAction;
import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.jsAction.JSAction;
import jet.report.mode.renderer.JetRptRankRender;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ModeRendererLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.util.TreeIterater;

class JetRptModeTest {

    /**
     * Returns the first DB field named AMOUNT found while walking the tree, and fails the test
     * when there is none.
     */
    private static JetRptDBField amount(JetRptReport report) {
        TreeIterater ti = new TreeIterater(report, true);
        Object o;
        while ((o = ti.next()) != null)
            if (o instanceof JetRptDBField && "AMOUNT".equals(((JetRptDBField) o).getInstName()))
                return (JetRptDBField) o;
        throw new AssertionError("no AMOUNT field");
    }

    /**
     * Builds a constant argument expression, used both to set the scope and as the expected value
     * compared with isEquals.
     */
    private static JetRptAtomicParamConstArgExp constant(String value) {
        JetRptAtomicParamConstArgExp c = new JetRptAtomicParamConstArgExp();
        c.setConst(value);
        return c;
    }

    @Test
    void aFieldsRankRendererAndItsJavaScriptActionComeBackFromTheFile(@TempDir Path dir) throws Exception {
        TestReports t = TestReports.create();
        ModeRendererLogic modes = ObjectLogicFactory.getModeRendererLogic();
        BasicComponentLogic tree = ObjectLogicFactory.getBasicComponentLogic();
        JetRptDBField field = amount(t.report);

        // Renderer type 1 gives a rank renderer, as the cast here and the later getRenderType
        // check show.
        JetRptRankRender rank = (JetRptRankRender) modes.changeRenderer(field, 1);
        rank.AddItem("0", "100", "low.gif", "Low");
        // The null upper bound of this range comes back as the string of Double.MAX_VALUE.
        rank.AddItem("100", null, "high.gif", "High");
        rank.setDefaultName("None");
        JetRptJSAction js = new JetRptJSAction("showDetail", "detail.js");
        js.setArgumentScope(constant("page"));
        JetRptAtomicParamRefArgExp regionRef = new JetRptAtomicParamRefArgExp();
        regionRef.setRefValue("REGION");
        tree.add(js, new JetRptJSActionParam("region", "String", regionRef));
        JetRptAction action = new JetRptAction();
        tree.add(action, new JetRptSubActionItem(js));
        // The call returns true when the action is attached, and the rank renderer stays the
        // field's current renderer.
        assertTrue(modes.addEventActionToCurrentRenderer(field, -1, null, action));
        assertSame(rank, modes.getComponentCurrentRenderer(field));

        File f = dir.resolve("ranked.cls").toFile();
        t.reportSet.setInstName("ranked");
        // beforeSave runs before the set is written, and the set's name matches the file's base
        // name.
        t.reportSet.beforeSave();
        ReportLoader.save(t.reportSet, "ranked", f.getPath());
        ReportLoader loader = new ReportLoader(f.getPath());
        loader.setEditable(true);
        JetRptReportSet loaded = (JetRptReportSet) loader.load();
        JetRptDBField back = amount(loaded.getReportView(t.reportName(), null));

        JetRptRankRender r = (JetRptRankRender) back.getJetRptMode().getCurrentRender();
        assertEquals(1, r.getRenderType());
        assertArrayEquals(new String[] {"0", "100"}, r.getMinValVectorList());
        assertArrayEquals(new String[] {"100", String.valueOf(Double.MAX_VALUE)}, r.getMaxValVectorList());
        assertArrayEquals(new String[] {"Low", "High"}, r.getNameVectorList());
        assertEquals("None", r.getDefaultName());

        Vector actions = new Vector();
        for (Object c : r.getChildren())
            if (c instanceof JetRptAction)
                actions.add(c);
        assertEquals(1, actions.size());
        RptAtomicAction[] steps = ((JetRptAction) actions.get(0)).expandAndGetAllAtomicAction();
        assertEquals(1, steps.length);
        // Slots 0, 1, 3, 4 and 5 of the information array hold the function, the file, the
        // parameter name, its type as a full class name, and the reference written as @ before the
        // parameter name.
        Object[] info = ((JetRptJSAction) steps[0]).getAtomicActionInforamtion();
        assertEquals("showDetail", info[0]);
        assertEquals("detail.js", info[1]);
        assertTrue(((JSAction) steps[0]).getArgumentScope().isEquals(constant("page")));
        assertEquals("region", info[3]);
        assertEquals("java.lang.String", info[4]);
        assertEquals("@REGION", info[5].toString());
    }
}
