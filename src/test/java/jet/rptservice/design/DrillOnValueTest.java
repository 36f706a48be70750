package jet.rptservice.design;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.bean.JREngine;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.JRObjectResult;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JCommunicator;

/**
 * A drill on a clicked value (op 34): the clicked field of the run hands the values of its record
 * to the drill, the region group is drilled to the names and the data is kept to that record.
 * The group footer's summary, fixed to the region group, is taken out first.
 */
class DrillOnValueTest {

	private static List<JRObjectResult> results(JCommunicator comm) throws Exception {
		List<JRObjectResult> out = new ArrayList<>();
		for (int i = 1; i <= comm.getNumberOfPages(); i++)
			TableCrosstabChartActionTest.collect(comm.getPage(i), out);
		return out;
	}

	@Test
	void drillsTheGroupOnTheClickedRecord() throws Exception {
		TestReports t = TestReports.create();
		Vector todo = new Vector(t.report.getRptBody().getChildren());
		JetRptGroupPanel group = null;
		while (!todo.isEmpty()) {
			Object o = todo.remove(0);
			if (o instanceof JetRptGroupPanel)
				group = (JetRptGroupPanel) o;
			else if (o instanceof JetRptGroupFooterPanel && !((JetContainable) o).getChildren().isEmpty())
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) ((JetContainable) o).getChildren().get(0));
			if (o instanceof JetContainable)
				todo.addAll(((JetContainable) o).getChildren());
		}
		DesignServiceImpl service = new DesignServiceImpl();
		String id = service.getReportId();
		Hashtable p = new Hashtable();
		JREngine bean = DesignServiceImplTest.openAndRun(service, id, t, p);
		DSDBField clicked = (DSDBField) results((JCommunicator) service.getCommunicator(id, t.reportName())).stream()
				.filter(r -> r instanceof DSDBField && "Dan Dorsey".equals(((DSDBField) r).getText())).findFirst().get();

		p.put("rpt_name", t.reportName());
		p.put("comp_name", group.getInstName());
		p.put("drill_source", group.getInstName());
		p.put("drill_destination", "NAME");
		p.put("from_dhtml_view", "false");
		p.put("value_info", clicked);
		ReportRst r = service.doAction(34, p);
		assertEquals(0, r.getErrorCode(), String.valueOf(r.getException()));
		// the group of the name Dan Dorsey: its header, the region parameter, the detail
		assertEquals(List.of("Customer list", "Dan Dorsey", "East", "Dan Dorsey", "50"), results((JCommunicator) r.getCommunicator())
				.stream().filter(DSField.class::isInstance).map(x -> ((DSField) x).getText()).toList());
		JetObject view = bean.getRptSetEngine().getReportViewEngine(t.reportName(), t.viewName()).getReport();
		assertEquals("NAME", ((JetRptGroupPanel) view.nameToObject(group.getInstName())).groupBy.get());
	}
}
