package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.controls.JetContainable;
import jet.controls.JetUnitNumber;
import jet.report.JetRptDBField;
import jet.report.JetRptTextField;
import jet.reportset.JetRptReport;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;

class ViewLogicImplTest {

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
		new JetUnitNumber(dbFields, name.width.getName()).setUnitValue(2500);

		ViewLogic logic = ObjectLogicFactory.getViewLogic();
		assertTrue(logic.isCanApplyDynamicStyle(report, "Narrow"));
		assertFalse(logic.isCanApplyDynamicStyle(report, "Wide"));
		JetRptReport styled = logic.getReportViewForNLSOrDynamicStyle(report, Locale.US, "Narrow");

		assertNotSame(report, styled);
		assertEquals(2500, ((JetRptDBField) styled.nameToObject(name.getInstName())).width.getUnit());
		assertEquals(6000, find(styled.getRptBody(), JetRptTextField.class).width.getUnit());
		assertEquals(6000, name.width.getUnit());
		assertSame(report, logic.getReportViewForNLSOrDynamicStyle(report, Locale.US, "Wide"));
	}
}
