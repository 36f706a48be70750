package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptSectionObject;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/**
 * The design service's edits as its doAction hands them to ActionExecutor, on the report set engine
 * of the test report (the service itself opens a report only with a licence): sort and select the
 * section, undo and redo through the view's action manager, and an unknown op refused.
 */
public class ActionExecutorTest {

	private TestReports t;
	private ReportSetCenter center;
	private String section;

	private ActionRst act(int op, String... keysAndValues) throws Exception {
		Hashtable p = new Hashtable();
		p.put("rpt_set_id", "set1");
		p.put("rpt_name", t.reportName());
		p.put("view_name", t.viewName());
		p.put("comp_name", section);
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		return act(op, p);
	}

	private ActionRst act(int op, Hashtable p) throws Exception {
		return new ActionExecutor(new ActionParameter(op, p), center).execute();
	}

	private JetRptSectionObject viewSection() {
		ReportViewCenter vc = center.getReportViewCenter(t.reportName(), t.viewName());
		return (JetRptSectionObject) vc.getOriReportView().nameToObject(section);
	}

	@Test
	void editsTheSectionUndoesAndRedoesAndRefusesAnUnknownOp() throws Exception {
		t = TestReports.create();
		center = t.newSetEngine().getReportSetCenter();
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				section = ((JetRptSectionObject) o).getInstName();

		Hashtable sort = new Hashtable();
		sort.put("rpt_set_id", "set1");
		sort.put("rpt_name", t.reportName());
		sort.put("view_name", t.viewName());
		sort.put("comp_name", section);
		sort.put("field_name", new String[] {"AMOUNT"});
		sort.put("sort_type", new String[] {"1"});
		ActionRst r = act(66, sort);
		assertEquals(List.of(section), List.of(r.getDataContainerNamesToModify()));
		assertEquals(List.of("AMOUNT"), viewSection().sortBy.get());

		act(70, "select_type", viewSection().selectType.getCurKey(), "value", "2");
		assertEquals(2, viewSection().selectN.get());

		act(0);	// undo the select
		assertEquals(-1, viewSection().selectN.get());
		assertEquals(List.of("AMOUNT"), viewSection().sortBy.get());
		act(0);	// undo the sort
		assertTrue(viewSection().sortBy.get().isEmpty());
		act(1);	// redo the sort
		assertEquals(List.of("AMOUNT"), viewSection().sortBy.get());

		JRScheduleException e = assertThrows(JRScheduleException.class, () -> act(999));
		assertEquals(250020, e.getErrorKey());
	}
}
