/*
 * Checks the report logic on a fixture report. It adds, selects and removes a view, and lists the
 * report's database fields, its data set and the columns it can group by.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;

class ReportLogicImplTest {

	private final ReportLogic logic = ObjectLogicFactory.getReportLogic();

	@Test
	void aViewIsAddedMadeCurrentAndRemoved() throws Exception {
		JetRptReport report = TestReports.create().report;
		JetRptView first = logic.getCurrentView(report);
		JetRptView second = logic.createView();
		// The second view is made editable before it is added to the report.
		second.setEditable();

		logic.addView(report, second);
		// View names come back in the order the views were added.
		assertEquals(Arrays.asList(first.getInstName(), second.getInstName()), Arrays.asList(report.getAllViewName()));
		logic.setCurrentView(report, second.getInstName());
		assertSame(second, logic.getCurrentView(report));
		assertSame(first, logic.getView(report, first.getInstName()));

		logic.removeView(report, second);
		assertEquals(Arrays.asList(first.getInstName()), Arrays.asList(report.getAllViewName()));
	}

	@Test
	void theReportListsItsDatabaseFieldsItsDataSetAndTheFieldsItCanGroupBy() throws Exception {
		TestReports fixture = TestReports.create();
		JetRptReport report = fixture.report;
		// The database fields come back as placed in the report: REGION, NAME, AMOUNT.
		assertEquals(Arrays.asList("REGION", "NAME", "AMOUNT"), logic.getDbFields(report));
		assertEquals(3, logic.getAllRptDBFields(report).size());
		assertEquals(Arrays.asList(fixture.dataSet), logic.getUsedDataSet(report));
		List groupable = logic.getAvailableGroupFields(report);
		// CUST_ID can be grouped on even though no field of the report shows it; the catalog
		// summary SUM_AMOUNT cannot.
		assertTrue(groupable.containsAll(Arrays.asList("CUST_ID", "NAME", "REGION", "AMOUNT")));
		assertFalse(groupable.contains(TestReports.SUM_AMOUNT));
	}
}
