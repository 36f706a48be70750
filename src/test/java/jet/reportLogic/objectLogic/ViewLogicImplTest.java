/*
 * Tests the view logic's styling. A dynamic style group in the report's catalog yields a styled
 * copy of a report. A style sheet, read from a file of the style folder or from a reader, sets a
 * text field's font size, foreground and padding. Two helpers support the tests: a breadth-first
 * search for the first descendant of a type, and a wrapper that points the global style path at a
 * temporary folder for one call.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.Env;
import jet.TestReports;
import jet.controls.JetContainable;
import jet.controls.JetUnitNumber;
import jet.report.JetRptDBField;
import jet.report.JetRptTextField;
import jet.reportset.JetRptReport;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;
import jet.util.ValueToUnit;

class ViewLogicImplTest {

	/**
	 * Walks breadth-first through the children of parent, not parent itself, queueing each
	 * JetContainable's children at the tail. It returns the first instance of type it meets, or
	 * null when none is found.
	 */
	private static <T> T find(JetContainable parent, Class<T> type) {
		Vector todo = new Vector(parent.getChildren());
		while (!todo.isEmpty()) {
			Object o = todo.remove(0);
			if (type.isInstance(o))
				return type.cast(o);
			if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		return null;
	}

	/** Applies the file of the style folder to the label, as the view logic does. */
	private static boolean applyStyleFile(Path styles, JetRptTextField label, String file) {
		// Env.stylePath is global state. The folder path gets a trailing separator, and finally
		// puts the old value back even when applyStyle throws, so other tests see it unchanged.
		String oldPath = Env.stylePath;
		Env.stylePath = styles.toString() + File.separator;
		try {
			return ObjectLogicFactory.getViewLogic().applyStyle(label, file, false, false);
		} finally {
			Env.stylePath = oldPath;
		}
	}

	@Test
	void aStyleGroupOfTheCatalogStylesACopyOfTheReportAndLeavesTheReportAsItWas() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptReport report = fixture.report;
		JetRptDBField name = find(report.getRptBody(), JetRptDBField.class);
		JetUStyleGroup styles = new JetUStyleGroup();
		styles.name.set("Styles");
		fixture.universe.add(styles);
		JetUStyleGroup narrow = new JetUStyleGroup();
		narrow.name.set("Narrow");
		styles.add(narrow);
		JetUStyleNode dbFields = new JetUStyleNode();
		dbFields.name.set("DBField");
		narrow.add(dbFields);
		// The node's property takes the field's own width property name, so the Narrow style sets
		// a DBField's width to 2500 units.
		new JetUnitNumber(dbFields, name.width.getName()).setUnitValue(2500);

		ViewLogic logic = ObjectLogicFactory.getViewLogic();
		assertTrue(logic.isCanApplyDynamicStyle(report, "Narrow"));
		assertFalse(logic.isCanApplyDynamicStyle(report, "Wide"));
		// The styled view must be a separate report. The copy's field gets 2500, while its text
		// field and the original field keep 6000. An unknown style name hands back the same report
		// object.
		JetRptReport styled = logic.getReportViewForNLSOrDynamicStyle(report, Locale.US, "Narrow");

		assertNotSame(report, styled);
		assertEquals(2500, ((JetRptDBField) styled.nameToObject(name.getInstName())).width.getUnit());
		assertEquals(6000, find(styled.getRptBody(), JetRptTextField.class).width.getUnit());
		assertEquals(6000, name.width.getUnit());
		assertSame(report, logic.getReportViewForNLSOrDynamicStyle(report, Locale.US, "Wide"));
	}

	@Test
	void aStyleSheetFileOfTheStyleFolderSetsALabelsFontColourAndPadding(@TempDir Path styles) throws Exception {
		Files.writeString(styles.resolve("Test.css"),
				"TextField { FontSize: 14pt; Foreground: red; padding-left: 2pt }\np { color: red }\n");
		JetRptTextField label = find(TestReports.create().report.getRptBody(), JetRptTextField.class);
		assertTrue(applyStyleFile(styles, label, "Test.css"));
		// Point sizes are compared after converting them to report units with
		// ValueToUnit.convertPointToUnit, the same call used on the expected side.
		assertEquals((int) ValueToUnit.convertPointToUnit(14), label.fontSize.getUnit());
		assertEquals(Color.red, label.nameToProperty("Foreground").getObject());
		assertEquals((int) ValueToUnit.convertPointToUnit(2), ((JetUnitNumber) label.nameToProperty("padding-left")).getUnit());
	}

	@Test
	void aHexOrRgbColourOfAStyleSheetSetsALabelsForeground(@TempDir Path styles) throws Exception {
		JetRptTextField label = find(TestReports.create().report.getRptBody(), JetRptTextField.class);
		// Both the six-digit and the three-digit hex forms are applied to the same label. Each
		// assertion therefore sees only the latest rule.
		ObjectLogicFactory.getViewLogic().applyStyle(new StringReader("* { Foreground: #FF0000 }"), label, false);
		assertEquals(Color.red, label.nameToProperty("Foreground").getObject());
		ObjectLogicFactory.getViewLogic().applyStyle(new StringReader("* { Foreground: #00f }"), label, false);
		assertEquals(Color.blue, label.nameToProperty("Foreground").getObject());
		Files.writeString(styles.resolve("Green.css"), "TextField { Foreground: rgb(0, 128, 0) }\n");
		assertTrue(applyStyleFile(styles, label, "Green.css"));
		assertEquals(new Color(0, 128, 0), label.nameToProperty("Foreground").getObject());
	}
}
