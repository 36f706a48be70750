/*
 * Drives ActionExecutor directly with an op number and a Hashtable of parameters against the
 * ReportSetCenter of a set engine, then reads the view's objects back to check each edit. The
 * fields t, center and section are set by each test before params and act use them. Every op gets
 * the report, view and component keys, and the caller's pairs may replace any of them. Undo (op 0)
 * and redo (op 1) work across separate executor instances, so the action history is kept behind
 * the shared center. The last two tests open the report through DesignServiceImpl and call its
 * doAction, undo and exportTo instead.
 */
package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.bean.JREngine;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.report.JetRptDBField;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.rptengine.JCommunicator;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportSetCenter;

/**
 * The design service's edits as its doAction hands them to ActionExecutor, on the report set engine
 * of the test report (the service itself opens a report only with a licence): sort and select the
 * section, undo and redo through the view's action manager, and an unknown op refused; sort the
 * groups, set a font, move a field and remove it; and a browse filter through the design service,
 * whose rerun keeps to the filtered rows.
 */
public class ActionExecutorTest {

	/**
	 * Shared by the helpers; these stay null until a test assigns them.
	 */
	private TestReports t;
	private ReportSetCenter center;
	private String section;

	/** The op's parameters on the section of the view, with the keys and values given. */
	private Hashtable params(Object... keysAndValues) {
		// The defaults use the set id "set1"; tests going through the service replace it with the
		// id the service issued.
		Hashtable p = new Hashtable();
		p.put("rpt_set_id", "set1");
		p.put("rpt_name", t.reportName());
		p.put("view_name", t.viewName());
		p.put("comp_name", section);
		// Keys and values alternate, and a later pair replaces an earlier one with the same key.
		// An odd count throws at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		return p;
	}

	private ActionRst act(int op, Object... keysAndValues) throws Exception {
		return act(op, params(keysAndValues));
	}

	private ActionRst act(int op, Hashtable p) throws Exception {
		// A new parameter object and executor for each op, all over the same center.
		return new ActionExecutor(new ActionParameter(op, p), center).execute();
	}

	private JetObject view() {
		// The edits land on this view of the report, not on t.report, so the checks read from
		// here.
		return center.getReportViewCenter(t.reportName(), t.viewName()).getOriReportView();
	}

	private JetRptSectionObject viewSection() {
		// Resolved by name each time, so a check after an undo or redo sees the view's current
		// object.
		return (JetRptSectionObject) view().nameToObject(section);
	}

	@Test
	void editsTheSectionUndoesAndRedoesAndRefusesAnUnknownOp() throws Exception {
		t = TestReports.create();
		center = t.newSetEngine().getReportSetCenter();
		// The loop keeps the last section object among the body's children.
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				section = ((JetRptSectionObject) o).getInstName();

		// The field and sort type go in as arrays; the result lists only the section as the data
		// container to modify.
		ActionRst r = act(66, "field_name", new String[] {"AMOUNT"}, "sort_type", new String[] {"1"});
		assertEquals(List.of(section), List.of(r.getDataContainerNamesToModify()));
		assertEquals(List.of("AMOUNT"), viewSection().sortBy.get());

		// Passes the section's current select-type key with the value "2"; selectN then reads 2,
		// and undo brings it back to -1.
		act(70, "select_type", viewSection().selectType.getCurKey(), "value", "2");
		assertEquals(2, viewSection().selectN.get());

		act(0);	// undo the select
		assertEquals(-1, viewSection().selectN.get());
		assertEquals(List.of("AMOUNT"), viewSection().sortBy.get());
		act(0);	// undo the sort
		assertTrue(viewSection().sortBy.get().isEmpty());
		act(1);	// redo the sort
		assertEquals(List.of("AMOUNT"), viewSection().sortBy.get());

		// An unknown op throws from execute, with error key 250020.
		JRScheduleException e = assertThrows(JRScheduleException.class, () -> act(999));
		assertEquals(250020, e.getErrorKey());
	}

	/** The first object of the view of the given class (and, for a DB field, of the column). */
	private <T> T inView(JetObject o, Class<T> type, String column) {
		// Self before children, depth first; the column is compared only when one is given, and
		// then the object is read as a DB field.
		if (type.isInstance(o) && (column == null || column.equals(((JetRptDBField) o).columnName.get())))
			return type.cast(o);
		for (int i = 0; o.getChildren() != null && i < o.getChildren().size(); i++) {
			T found = inView((JetObject) o.getChildren().elementAt(i), type, column);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void sortsTheGroupsSetsAFontFiltersAndRemovesAFieldUntilUndone() throws Exception {
		t = TestReports.create();
		center = t.newSetEngine().getReportSetCenter();
		String group = inView(view(), JetRptGroupPanel.class, null).getInstName();
		section = inView(view(), JetRptSectionObject.class, null).getInstName();
		// g is reused by the ops below, so its sort keys ride along while comp_name and the other
		// keys are replaced for each op.
		Hashtable g = params("comp_name", group, "field_name", new String[] {"REGION"}, "sort_type", new String[] {"1"});
		act(65, g);
		assertEquals(List.of("REGION"), ((JetRptGroupPanel) view().nameToObject(group)).sortBy.get());

		JetRptDBField name = inView(view(), JetRptDBField.class, "NAME");
		Hashtable props = new Hashtable(), marks = new Hashtable();
		// The bold property's name maps to the string "true" in properties and to FALSE in marks.
		props.put(name.bold.getName(), "true");
		marks.put(name.bold.getName(), Boolean.FALSE);
		g.put("comp_name", name.getInstName());
		g.put("properties", props);
		g.put("marks", marks);
		act(11, g);
		assertTrue(((JetRptDBField) view().nameToObject(name.getInstName())).bold.get());

		String amount = inView(view(), JetRptDBField.class, "AMOUNT").getInstName();
		int x = ((JetRptDBField) view().nameToObject(amount)).x.getUnit();
		// The move op takes comp_name as an array of names, unlike the single name used by the
		// other ops.
		g.put("comp_name", new String[] {amount});
		g.put("horizontal_size", "10");
		g.put("vertical_size", "0");
		g.put("is_increase_container", Boolean.FALSE);
		act(56, g);	// moved 10 pixels right
		// The expected x is the old x plus 10 pixels converted to units by Unit.
		assertEquals(x + guitools.toolkit.Unit.convertPixelToUnit(10), ((JetRptDBField) view().nameToObject(amount)).x.getUnit());
		// Fresh parameters, with the section's name replaced by the amount field's name.
		act(99, "comp_name", amount);
		assertNull(view().nameToObject(amount));
		act(0);	// undo the removal
		assertNotNull(view().nameToObject(amount));
	}

	/** Opens and runs the test report in the design service; the ops then act on its set's centre. */
	private JREngine openThroughTheService(DesignServiceImpl service, String id, Hashtable p) throws Exception {
		t = TestReports.create();
		// openAndRun also writes rpt_set_id and report_set into p.
		JREngine bean = DesignServiceImplTest.openAndRun(service, id, t, p);
		center = bean.getRptSetEngine().getReportSetCenter();
		return bean;
	}

	@Test
	void aBrowseFilterThroughTheServiceKeepsTheRerunToItsRows() throws Exception {
		DesignServiceImpl service = new DesignServiceImpl();
		// The id must come from the service; DesignServiceImplTest shows that an id it did not
		// issue opens nothing.
		String id = service.getReportId();
		Hashtable p = new Hashtable();
		JREngine bean = openThroughTheService(service, id, p);
		section = inView(view(), JetRptSectionObject.class, null).getInstName();
		IExpressionFactory f = ExpressionFactoryCreator.getIExpressionFactory();
		IConstant hundred = f.createConstant("100");
		// Typed as INTEGER so the comparison with AMOUNT is numeric.
		hundred.setDataType(java.sql.Types.INTEGER);
		Hashtable g = params("filter_expression", f.createBinaryConditionExp(ExpressionFactoryCreator.getIOperatorFactory()
				.createBinaryConditionOp(OperatorTypes.LESS_THAN), (IVariableExpression) f.createReference("AMOUNT"), hundred));
		// Replaces the default "set1" so the service finds the engine it opened.
		g.put("rpt_set_id", id);
		ReportRst r = service.doAction(84, g);
		assertEquals(0, r.getErrorCode(), String.valueOf(r.getException()));
		// After the op, the section carries a browse filter expression.
		assertNotNull(ObjectLogicFactory.getDataContainerLogic().getBrowserIExpression(viewSection(), DataContainerLogic.IEXPRESSION_BROWSER_FILTER));
		List<JRObjectResult> out = new ArrayList<>();
		JCommunicator comm = (JCommunicator) r.getCommunicator();
		for (int i = 1; i <= comm.getNumberOfPages(); i++)
			TableCrosstabChartActionTest.collect(comm.getPage(i), out);
		// the rerun keeps the rows under 100 (rows 2, 4 and 5 of the table), and sums them
		assertEquals(List.of("Customer list", "East", "East", "Bob Brown", "80", "80.0", "North", "East", "Eve Evans", "10",
				"10.0", "West", "East", "Dan Dorsey", "50", "50.0"), out.stream().filter(DSField.class::isInstance).map(x -> ((DSField) x).getText()).toList());
	}

	@Test
	void aDrillThatLosesTheGroupOfItsSumAnswersTheRunsErrorAndUndoRunsAndExportsAgain(@TempDir Path dir) throws Exception {
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable p = new Hashtable();
		JREngine bean = openThroughTheService(service, id, p);
		// The first group panel of the first section in the view.
		String group = ((JetRptGroupPanel) inView(view(), JetRptSectionObject.class, null).getGroupPanels().get(0)).getInstName();
		// p keeps only the open and report keys; g copies it before the drill keys are added, so
		// the later export is given none of them.
		p.put("rpt_name", t.reportName());
		Hashtable g = new Hashtable(p);
		g.put("comp_name", group);
		g.put("drill_source", group);
		g.put("drill_destination", "NAME");
		g.put("from_dhtml_view", "false");
		// the footer's Sum by REGION has no REGION group after the drill: the rerun fails, and says so
		ReportRst r = service.doAction(31, g);
		// The failed rerun comes back as error code -1 with error key 225021, not as a thrown
		// exception.
		assertEquals(-1, r.getErrorCode());
		assertEquals(225021, ((JRScheduleException) r.getException()).getErrorKey());
		assertEquals(0, service.undo(id).getErrorCode());
		// The runtime info is read after the undo, and export type "5" writes the text file the
		// test reads back.
		p.put("runtime_info", bean.getRptSetEngine().getRuntimeInfo(t.reportName(), t.viewName()));
		p.put("export_type", "5");
		p.put("export_file_name", dir.resolve("r.txt").toString());
		ReportRst e = service.exportTo(p);
		assertEquals(0, e.getErrorCode(), String.valueOf(e.getException()));
		String text = Files.readString(dir.resolve("r.txt"));
		assertTrue(text.contains("Alice Adams") && text.contains("250"), text);
	}
}
