/*
 * Runs the translation round trip for a report set. saveNLSResources writes a properties bundle
 * named after the base path and the locale, and a translator edits it. doProcessNLS then swaps the
 * translated texts into the report and records the originals in a table, which undoProcessNLS uses
 * to restore them. Bundle keys are a category constant, a dot and the original text. Parameter
 * prompts follow the same do and undo pairing on the parameter descriptors the engine gathers.
 */
package jet.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.formula.ParamDesc;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.TreeIterater;

class JReportNLSSupportTest {

    /**
     * Walks the report tree with TreeIterater and returns the first text field it meets, or null
     * when there is none.
     */
    private static JetRptTextField title(JetRptObject report) {
        TreeIterater ti = new TreeIterater(report, true);
        Object o;
        while ((o = ti.next()) != null)
            if (o instanceof JetRptTextField)
                return (JetRptTextField) o;
        return null;
    }

    @Test
    void savedTextsTranslateTheReportAndTheTranslationIsUndone(@TempDir Path dir) throws Exception {
        TestReports t = TestReports.create();
        String bundle = new File(dir.toFile(), "customers.cls").getPath();
        JReportNLSSupport.saveNLSResources(t.reportSet, bundle, Locale.GERMAN);

        // the translator fills in the bundle file that was written
        File de = dir.resolve("customers_de.properties").toFile();
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(de)) {
            p.load(in);
        }
        assertEquals(TestReports.TITLE, p.getProperty(JReportNLSSupport.CATEGORY_LABEL_TEXT + "." + TestReports.TITLE));
        String prompt = JReportNLSSupport.CATEGORY_PARAMETER_PROMPTTXT + "." + TestReports.PARAM;
        assertEquals("Region", p.getProperty(prompt));
        p.setProperty(JReportNLSSupport.CATEGORY_LABEL_TEXT + "." + TestReports.TITLE, "Kundenliste");
        p.setProperty(prompt, "Gebiet");
        try (FileOutputStream out = new FileOutputStream(de)) {
            p.store(out, null);
        }
        // saved again, the set keeps the translation made
        JReportNLSSupport.saveNLSResources(t.reportSet, bundle, Locale.GERMAN);
        assertTrue(JReportNLSSupport.isNLSResourceBundleReady(bundle, Locale.GERMAN));

        Hashtable replaced = new Hashtable();
        JReportNLSSupport.doProcessNLS(t.report, bundle, Locale.GERMAN, replaced);
        JetRptTextField label = title(t.report);
        assertEquals("Kundenliste", label.text.get());
        // Both the text property and sNText take the translation.
        assertEquals("Kundenliste", label.sNText);

        JReportNLSSupport.undoProcessNLS(replaced);
        assertEquals(TestReports.TITLE, label.text.get());

        // the parameter prompts of the set, as the engine asks for them
        Map params = ObjectLogicFactory.getReportSetLogic().getUsedParameters(t.reportSet);
        ParamDesc region = (ParamDesc) params.get(TestReports.PARAM);
        Hashtable prompts = new Hashtable();
        // The prompts table records the old prompt of each changed descriptor so the undo call can
        // put it back.
        JReportNLSSupport.doParameterPromptNLS(bundle, Locale.GERMAN, params, prompts);
        assertEquals("Gebiet", region.promptText);
        JReportNLSSupport.undoParameterPromptNLS(prompts);
        assertEquals("Region", region.promptText);
    }

    @Test
    void aTranslatedAnchorAloneIsUndone(@TempDir Path dir) throws Exception {
        TestReports t = TestReports.create();
        JetRptTextField label = title(t.report);
        // The anchor value is set before saving so that it reaches the bundle; the file is then
        // rewritten to hold only the anchor's translation.
        label.anchorDispValue.set("Top");
        String bundle = new File(dir.toFile(), "customers.cls").getPath();
        JReportNLSSupport.saveNLSResources(t.reportSet, bundle, Locale.GERMAN);
        // only the anchor of the title is translated, not its text or font
        Properties p = new Properties();
        File de = dir.resolve("customers_de.properties").toFile();
        p.setProperty(JReportNLSSupport.CATEGORY_TOC_TEXT + ".Top", "Anfang");
        try (FileOutputStream out = new FileOutputStream(de)) {
            p.store(out, null);
        }

        Hashtable replaced = new Hashtable();
        JReportNLSSupport.doProcessNLS(t.report, bundle, Locale.GERMAN, replaced);
        assertEquals("Anfang", label.anchorDispValue.get());
        JReportNLSSupport.undoProcessNLS(replaced);
        assertEquals("Top", label.anchorDispValue.get());
        assertEquals(TestReports.TITLE, label.text.get());
    }
}
