/*
 * Runs a report whose NAME field links to a report set file that is absent. It checks that the
 * failure reaches a listener added with addEngineListener exactly once, as a ReadFailureException,
 * and that it also appears in the bean's status text.
 */
package jet.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jet.TestReports;
import jet.jetc.JetCWriter;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDBField;
import jet.util.TreeIterater;

/** The errors of a run reach the error listeners the bean was given, and its status. */
class JRSetEngineErrorTest {

	@Test
	void reportsALayoutErrorToTheBeansListener(@TempDir File dir) throws Exception {
		TestReports t = TestReports.create();
		// the name links to a report set that is not there: the layout cannot open it
		TreeIterater it = new TreeIterater(t.report, true);
		// Walks every node of the report until next() yields null, and changes only the DB fields
		// bound to the NAME column.
		for (Object o = it.next(); o != null; o = it.next())
			if (o instanceof JetRptDBField && "NAME".equals(((JetRptDBField) o).columnName.get()))
				((JetRptDBField) o).getLinkProperty().setObject("0:missing.cls~'@~Report~'@~View;");
		String file = new File(dir, "customers.cls").getPath();
		// The link is changed before the report is written, so the report the bean loads carries
		// it.
		new JetCWriter().write(t.reportSet, file, t.reportSet.getInstName());
		JREngine bean = new JREngine();
		bean.setCatalogBean(() -> t.universe);
		bean.setReportName(file);
		bean.setSingleThread(true);
		List<Throwable> errors = new ArrayList<>();
		bean.addEngineListener((thread, e, type, msg) -> errors.add(e));
		// the bean's report set engine, driven behind the bean's licence check as JRSetEngineExportTest does
		ReportSetEngineAPI set = TestReports.setEngineOf(bean);
		set.initReportSetEngine(new String[] {t.reportName()}, null, null, null, null);
		ReportEngineAPI rpt = set.getReportEngineAPI(t.reportName());
		rpt.runReport();
		rpt.getCommunicator().waitFinished();
		// Exactly one error is expected, so a single layout failure must not be reported more than
		// once.
		assertEquals(1, errors.size(), errors.toString());
		assertInstanceOf(ReadFailureException.class, errors.get(0));
		// and the bean's status tells of it
		assertTrue(bean.getStatus().contains("The following error occurred while running the report"), bean.getStatus());
	}
}
