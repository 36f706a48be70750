/*
 * Checks the defaults of a JRotatorTemplate, then places it in the test report's page header and
 * changes its angle, text and foreground colour. It writes the report set to a .cls file and loads
 * the file back in editable form. The settings and the instance name are expected to survive the
 * round trip.
 */
package jet.udos;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.controls.JetObject;
import jet.jetc.JetCWriter;
import jet.jetc.ReportLoader;
import jet.report.JetRptPageHeaderPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.TreeIterater;

/** The rotator object of user defined objects, placed in a report and kept in its file. */
class JRotatorTemplateTest {

	/**
	 * Walks root's subtree with TreeIterater and returns the first object of the given type cast
	 * to it, or null when the walk ends without one.
	 */
	private static <T> T find(JetObject root, Class<T> type) {
		TreeIterater ti = new TreeIterater(root, false, true);
		JetObject o;
		while ((o = (JetObject) ti.next()) != null)
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	@Test
	void aRotatorKeepsItsDefaultsAndSettingsInTheReportFile(@TempDir Path dir) throws Exception {
		JRotatorTemplate r = new JRotatorTemplate();
		assertEquals(0, r.angle.get());
		assertEquals("Text", r.text.get());
		assertEquals(Color.white, r.backColor.get());
		// The style list is expected to hold "JRotator" at index 0.
		assertEquals("JRotator", r.style.getList().get(0), "its own style comes first");

		TestReports t = TestReports.create();
		JetRptPageHeaderPanel header = find(t.report, JetRptPageHeaderPanel.class);
		ObjectLogicFactory.getBasicComponentLogic().add(header, r);
		r.angle.set(90);
		r.text.set("Vertical");
		r.foreColor.set(Color.red);
		// By this point, after adding and setting, the instance name is expected to start with
		// "JRotator".
		assertTrue(r.getInstName().startsWith("JRotator"), r.getInstName());

		String file = dir.resolve("Rotated.cls").toString();
		new JetCWriter().write(t.reportSet, file, t.reportSet.getClass().getName());
		ReportLoader loader = new ReportLoader(file);
		loader.setEditable(true);
		// The load is editable and without init. find then searches the returned tree for the
		// rotator.
		JRotatorTemplate back = find(loader.loadNoInit(), JRotatorTemplate.class);
		assertNotNull(back);
		assertEquals(90, back.angle.get());
		assertEquals("Vertical", back.text.get());
		assertEquals(Color.red, back.foreColor.get());
		// The loaded object keeps the same instance name, not a newly generated one.
		assertEquals(r.getInstName(), back.getInstName());
	}
}
