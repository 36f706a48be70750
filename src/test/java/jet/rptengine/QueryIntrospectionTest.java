/*
 * Prepares the set engine and the view engine for the test report without running it, then checks
 * what they report about the data the view needs. They report one report, one data set, the
 * columns the data set's raw query fetches, and the mapping fields the banded section's template
 * uses, including the parameter and the summary. They also report the section's parameter names.
 * Results are put into TreeSets so the comparisons do not depend on order.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptSectionObject;
import jet.rptservice.engine.JRptSetEngine;

/** What a prepared engine tells about the data a report view needs, before it runs. */
class QueryIntrospectionTest {

	@Test
	void namesTheDataSetColumnsAndParametersTheViewUses() throws Exception {
		TestReports t = TestReports.create();
		JRptSetEngine se = t.newSetEngine();
		JReportEngine engine = se.getReportViewEngine(t.reportName(), t.viewName());
		JetRptSectionObject section = null;
		// Keeps the last section child of the body; the test report has one.
		for (Object o : engine.getReport().getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				section = (JetRptSectionObject) o;

		assertEquals("[" + t.reportName() + "]", Arrays.toString(se.getReportNames()));
		assertEquals("[" + t.dataSet.getInstName() + "]", Arrays.toString(se.getUsedDataSetNames()));
		// the raw query fetches only the columns the report shows, groups or sums on
		assertEquals("[AMOUNT, NAME, REGION]",
				new TreeSet<>(Arrays.asList(se.getMappingNamesInRawQuery(t.dataSet.getInstName()))).toString());
		assertEquals("[AMOUNT, NAME, P_REGION, REGION, " + TestReports.SUM_AMOUNT + "]",
				new TreeSet<>(engine.getMappingFldsInTemplate(section)).toString());
		assertEquals("[" + TestReports.PARAM + "]", Arrays.toString(engine.getParamNameList(section)));
		// The body itself has no query, so the call gives null rather than an empty list.
		assertNull(engine.getParamNameList(engine.getReport().getRptBody()), "only sections and tables have queries");
	}
}
