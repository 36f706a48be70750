/*
 * Runs a report from a catalog and a report set handed to the bean as objects through
 * setUnvAndRptSet, with no report file, and checks that the first page shows rows from the
 * catalog's data.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;

/** A caller hands the bean its catalog and report set in memory, with no file to load. */
class JREngineBoundSetTest {

	@Test
	void runsTheReportSetItWasHandedOnItsCatalog() throws Exception {
		TestReports t = TestReports.create();
		JREngine bean = new JREngine();
		bean.setSingleThread(true);
		bean.setUnvAndRptSet(t.universe, t.reportSet);
		// the bean's own report set engine, driven behind the bean's licence check as
		// JRSetEngineExportTest does
		ReportSetEngineAPI set = TestReports.setEngineOf(bean);
		set.initReportSetEngine(new String[] {t.reportName()}, null, null, null, null);
		ReportEngineAPI rpt = set.getReportEngineAPI(t.reportName());
		rpt.runReport();
		rpt.getCommunicator().waitFinished();
		List<String> texts = ReportRunTest.texts(((JCommunicator) rpt.getCommunicator()).getPage(1));
		// Names from two different regions show that the whole data set reached the page.
		assertTrue(texts.contains("Alice Adams") && texts.contains("Dan Dorsey"), texts.toString());
	}
}
