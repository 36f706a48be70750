/*
 * Each test builds the test report and a set engine through newSetEngine, then inspects the
 * engine's ReportSetCenter, parameters and data set center. The first checks that the center knows
 * the report, the view's data containers, the single data set and its mapping names, and that
 * expireAllComponents marks the section expired in its view. The second checks the parameter
 * default, a new value and a refused name; the third checks that the raw data query exists only
 * after a run.
 */
package jet.rptservice.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.connect.DbChar;
import jet.dataengine.api.query.JRawDataQuery;
import jet.formula.ParamDesc;
import jet.report.JetRptSectionObject;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;

/** The report set engine's info center and parameter manager, once the engines are prepared. */
public class ReportSetCenterTest {

	@Test
	void tracksTheReportItsViewAndDataSetAndExpiresItsContainers() throws Exception {
		TestReports t = TestReports.create();
		ReportSetCenter rsc = t.newSetEngine().getReportSetCenter();
		assertNotNull(rsc.getReportCenter(t.reportName()));
		ReportViewCenter vc = rsc.getReportViewCenter(t.reportName(), t.viewName());
		// The last section object among the body's direct children; if there were none, section
		// stays null and the check below fails.
		String section = null;
		for (Object o : t.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				section = ((JetRptSectionObject) o).getInstName();
		assertTrue(Arrays.asList(vc.getAllDataContainerNames()).contains(section));
		// Exactly one data set is tracked.
		assertEquals(List.of(t.dataSet.getName()), Arrays.asList(rsc.getDataSetNames()));
		DataSetCenter dsc = rsc.getDataSetCenter(t.dataSet.getName());
		// containsAll allows further mapping names; P_REGION is among them though it is a
		// parameter.
		assertTrue(Arrays.asList(dsc.getAllMappingName()).containsAll(List.of("NAME", "AMOUNT", "REGION", "P_REGION")));
		// the section is the one container on the data set: expiring the data set marks it in its view
		assertTrue(vc.getForceExpiredTable().getExpiredDataContainers().isEmpty());
		rsc.expireAllComponents();
		assertEquals(List.of(section), vc.getForceExpiredTable().getExpiredDataContainers());
	}

	@Test
	void parametersCarryTheCatalogDefaultAndTakeNewValues() throws Exception {
		TestReports t = TestReports.create();
		JRptSetEngine se = t.newSetEngine();
		Vector ps = se.getParameters();
		assertEquals(1, ps.size());
		ParamDesc p = (ParamDesc) ps.get(0);
		assertEquals(TestReports.PARAM, p.getName());
		// The catalog default is East.
		assertEquals("East", p.getValue().toString());
		Map<String, Object> m = new HashMap<>();
		m.put(TestReports.PARAM, new DbChar("West"));
		se.setParamValues(m);
		assertEquals("West", ((ParamDesc) se.getParameters().get(0)).getValue().toString());
		// a name the report set doesn't have is refused
		Map<String, Object> bad = new HashMap<>();
		bad.put("NO_SUCH", new DbChar("x"));
		JRScheduleException e = assertThrows(JRScheduleException.class, () -> se.setParamValues(bad));
		// The refusal is checked by its error key.
		assertEquals(220037, e.getErrorKey());
	}

	@Test
	void theRunBuildsTheDataSetsQueryOnTheViewsFieldsAndParameters() throws Exception {
		TestReports t = TestReports.create();
		JRptSetEngine se = t.newSetEngine();
		DataSetCenter dsc = se.getReportSetCenter().getDataSetCenter(t.dataSet.getName());
		// No query exists before the run; t.run builds it.
		assertNull(dsc.getRawDataQuery());
		t.run(se);
		JRawDataQuery q = dsc.getRawDataQuery();
		assertNotNull(q);
		// The query carries the data set center's raw data id.
		assertEquals(dsc.getRawDataId(), q.getRawDataId());
		// the fields the view shows, not the parameter or the catalog summary
		assertEquals(Set.of("NAME", "AMOUNT", "REGION"), Set.of(q.getMappingNames()));
		// No value was set, so the query carries the default East.
		assertEquals("East", q.getParameterValues().getValue(TestReports.PARAM).toString());
	}
}
