/*
 * Runs small reports over the shared customers table and checks the text of their first page. Each
 * test changes one thing before the run: the region group panel, its section object or the
 * database rows. Each test then calls page, which runs the report with a new set engine and joins
 * the texts of page 1 with single spaces, so whole rows can be matched as one string. The expected
 * sums follow from the rows Alice 120 and Bob 80 in East, Eve 10 in North, and Carol 200 and Dan
 * 50 in West.
 */
package jet.dataengine.groupengine;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import jet.TestReports;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemField;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;

/** Report runs over the test database that walk the data engine's group tree. */
class GroupTreeRunTest {

	/**
	 * Each call runs the report again, so a test can change a setting on the same TestReports and
	 * call page again to see the new result.
	 */
	private static String page(TestReports t) throws Exception {
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		return String.join(" ", ReportRunTest.texts(comm.getPage(1)));
	}

	/** A crosstab in the region header walks the region's group down to its records. */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aCrosstabInAGroupHeaderSumsTheRecordsOfItsGroup() throws Exception {
		TestReports t = TestReports.create();
		// One crosstab row per region, one column per customer id, and each cell holds the sum of
		// AMOUNT.
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		rows.add(new CTHdFldInfo("REGION", false));
		columns.add(new CTHdFldInfo("CUST_ID", true));
		aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		JetRptCTCrossTab ct = ObjectLogicFactory.getCrosstabLogic().createCrossTable(rows, columns, aggs, false, 0);
		// In the region header the crosstab sees only the records of the group being printed: East
		// shows customer columns 1 and 2 with 120.0 + 80.0 = 200.0, North only column 5 with 10.0,
		// and West columns 3 and 4 with 200.0 + 50.0 = 250.0.
		ObjectLogicFactory.getBasicComponentLogic().add(TestReports.group(t.report.getRptBody()).getHeader(), ct);
		String page = page(t);
		assertTrue(page.contains("1 2 Total East 120.0 80.0 200.0"), page);
		assertTrue(page.contains("5 Total North 10.0 10.0"), page);
		assertTrue(page.contains("3 4 Total West 200.0 50.0 250.0"), page);
	}

	/** A total-records field in the region footer shows the count of the query's records. */
	@Test
	void aTotalRecordsFieldShowsTheRecordsOfTheQuery() throws Exception {
		TestReports t = TestReports.create();
		JetRptSystemField total = ObjectLogicFactory.getSimpleComponentLogic().createSystemField(JetRptSystemField.getPresentationName(18));
		total.width.setUnitValue(6000);
		total.height.setUnitValue(1037);
		ObjectLogicFactory.getBasicComponentLogic().add(TestReports.group(t.report.getRptBody()).getFooter(), total);
		String page = page(t);
		// 80 is the last amount of the East group and 200.0 is East's sum, while 5 counts all five
		// rows of the query rather than East's two, so the count does not restart per group.
		assertTrue(page.contains("80 5 200.0"), page);
	}

	/** A report over a query with no rows gives its page without records. */
	@Test
	void aReportOverNoRowsGivesItsPageWithoutRecords() throws Exception {
		TestReports t = TestReports.create();
		try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", ""); Statement st = c.createStatement()) {
			// With the table emptied before the run, the query returns no rows, yet the run still
			// gives exactly one page.
			st.execute("DELETE FROM CUSTOMERS");
		}
		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		assertEquals(1, comm.getPageNum());
		// the title, the region header's parameter, then the NULL values of the fake record's detail and footer
		assertEquals(List.of(TestReports.TITLE, "East", "", "", ""), ReportRunTest.texts(comm.getPage(1)));
	}

	/** The region with the highest sum, then the others' group with the rest and their sum. */
	@Test
	void aTopNReportKeepsTheRegionWithTheHighestSumAndTheRestAsOthers() throws Exception {
		TestReports t = TestReports.create();
		JetRptGroupPanel region = TestReports.group(t.report.getRptBody());
		// Advanced sort orders the regions by SUM_AMOUNT descending, giving West 250, East 200 and
		// North 10. Top N with N = 1 keeps West, and keepOthers folds East and North into one
		// group named Rest whose sum is 120 + 80 + 10 = 210.0.
		region.groupType.set(JetRptGroupPanel.ADVANCEDSORT);
		region.sortBy.set(new Vector(List.of(TestReports.SUM_AMOUNT)));
		region.sortOrder.set(new Vector(List.of("DESCENDING")));
		region.selectType.set(Integer.valueOf(JetRptGroupPanel.SELECTE_TYPE_TOP_N));
		region.selectN.set(1);
		region.keepOthers.set(true);
		region.othersName.set("Rest");
		assertEquals(TestReports.TITLE + " West East Carol Clark 200 Dan Dorsey 50 250.0"
				+ " Rest East Alice Adams 120 Bob Brown 80 Eve Evans 10 210.0", page(t));
	}

	/** Regions grouped in a specified order: the named groups in their order, the records of no group left out. */
	@Test
	void aSpecifiedOrderGroupsByTheNamedConditionsInTheirOrder() throws Exception {
		TestReports t = TestReports.create();
		JetRptGroupPanel region = TestReports.group(t.report.getRptBody());
		region.groupType.set(JetRptGroupPanel.SPECIFIEDORDER);
		// The four vectors run in parallel: group i is named specNames[i] and takes the records
		// whose region matches specOperators[i] against specOprands[i]. So Z-West takes the region
		// equal to West, A-East takes the regions like E%, and the groups print in this listed
		// order rather than by name.
		region.specNames.set(new Vector(List.of("Z-West", "A-East")));
		region.specOperators.set(new Vector(List.of("is equal to", "is like")));
		region.specOprands.set(new Vector(List.of("West", "E%")));
		region.specOpNum.set(new Vector(List.of("1", "1")));
		// North is in neither named group and no others' group is kept
		assertEquals(TestReports.TITLE + " Z-West East Carol Clark 200 Dan Dorsey 50 250.0"
				+ " A-East East Alice Adams 120 Bob Brown 80 200.0", page(t));
	}

	/** A section's top 2 records by amount in each region, then its bottom 1: the leaf keeps those records only. */
	@Test
	void aSectionsTopAndBottomNKeepTheFirstAndLastRecordsOfEachGroup() throws Exception {
		TestReports t = TestReports.create();
		try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", ""); Statement st = c.createStatement()) {
			// A third East row makes the top 2 cut drop a record: East's amounts 120, 100 and 80
			// keep 120 and 100 for 220.0. North keeps its only row, 10, and West keeps 200 and 50.
			st.execute("INSERT INTO CUSTOMERS VALUES (6, 'Fay Fox', 'East', 100)");
		}
		JetRptSectionObject section = ObjectLogicFactory.getSectionObjectLogic().getSectionObject(TestReports.group(t.report.getRptBody()));
		section.sortBy.set(new Vector(List.of("AMOUNT")));
		section.sortOrder.set(new Vector(List.of("DESCENDING")));
		section.selectType.set(Integer.valueOf(JetRptGroupPanel.SELECTE_TYPE_TOP_N));
		section.selectN.set(2);
		assertEquals(TestReports.TITLE + " East East Alice Adams 120 Fay Fox 100 220.0"
				+ " North East Eve Evans 10 10.0 West East Carol Clark 200 Dan Dorsey 50 250.0", page(t));
		// The same section is switched to bottom 1 and the report is run again. With amounts
		// sorted descending, the last record of each region stays (East 80, North 10, West 50),
		// and each footer sum shrinks to that one amount.
		section.selectType.set(Integer.valueOf(JetRptGroupPanel.SELECTE_TYPE_BOTTOM_N));
		section.selectN.set(1);
		assertEquals(TestReports.TITLE + " East East Bob Brown 80 80.0 North East Eve Evans 10 10.0"
				+ " West East Dan Dorsey 50 50.0", page(t));
	}

	/** A group filter on the largest amount of a region keeps the regions whose largest amount is over 100. */
	@Test
	void aGroupFilterKeepsTheGroupsWhoseRecordsPassIt() throws Exception {
		TestReports t = TestReports.create();
		JetRptGroupFilter filter = new JetRptGroupFilter();
		// The filter takes the MAX of AMOUNT in each region and compares it with 100 using >.
		// East's largest amount, 120, and West's, 200, pass; North's 10 fails, so North's group is
		// dropped from the page.
		filter.func.set(JetRptGroupFilter.MAX);
		filter.dbField.set("AMOUNT");
		filter.exp1.set("AMOUNT");
		filter.oper.set(">");
		filter.exp2.set("100");
		filter.more.set("END");
		ObjectLogicFactory.getBasicComponentLogic().add(TestReports.group(t.report.getRptBody()), filter);
		assertEquals(TestReports.TITLE + " East East Alice Adams 120 Bob Brown 80 200.0"
				+ " West East Carol Clark 200 Dan Dorsey 50 250.0", page(t));
	}
}
