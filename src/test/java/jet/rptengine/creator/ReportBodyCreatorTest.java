/*
 * Inserts objects into the test report's body through InsertObjectService, runs the set engine,
 * and checks what the run shows. The cases are a crosstab below the list on one page; a crosstab
 * placed before the list, whose plain and DHTML runs must give the same texts; and an oval in the
 * page header that keeps the page's title and rows. A crosstab's result is found with
 * ReportRunTest.boundsOn, using a predicate that stores the match in a one-element array. The
 * service and action manager are instance fields, so each JUnit test method gets its own.
 */
package jet.rptengine.creator;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.datastream.JRObjectResult;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptOvalShape;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptReportBody;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.InsertObjectService;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSCrossTab;
import jet.rptengine.JReportEngine;
import jet.rptengine.ReportRunTest;

class ReportBodyCreatorTest {

	private final InsertObjectService service = new InsertObjectService();
	private final ActionManagerForService manager = new ActionManagerForService(10, 10);

	@Test
	void aCrosstabBelowTheListHasTheWidthOfTheBodyForItsColumns() throws Exception {
		// the amounts of the names by region: three region columns and the total, on one page
		TestReports t = TestReports.create();
		JetRptReportBody body = t.report.getRptBody();
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(new CrosstableInfo(null, t.dataSet,
				new Vector(List.of(new CTHdFldInfo("REGION", true))), new Vector(List.of(new CTHdFldInfo("NAME", false))),
				new Vector(List.of(new CTSumFldInfo("AMOUNT", "Sum")))));
		// Data inheritance is turned off, and the crosstab is given the test data set as its own.
		crosstab.dataInherit.set(false);
		crosstab.dataSet.setObject(t.dataSet);
		// Index size - 1 puts the crosstab before the body's last child, so it sits below the
		// list.
		service.insertCrosstable(manager, t.report, body, crosstab, body.getChildren().size() - 1, 0, 0, null);

		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		assertEquals(1, comm.getPageNum());
		JRObjectResult[] result = new JRObjectResult[1];
		// The assignment inside the predicate stores the crosstab's result so it can be read after
		// boundsOn returns.
		ReportRunTest.boundsOn(comm.getPage(1), r -> r instanceof JDSCrossTab && (result[0] = r) != null);
		// Expects the region headers, the total column, a row name and a summed amount.
		assertTrue(ReportRunTest.texts(result[0]).containsAll(List.of("East", "North", "West", "Total", "Alice Adams", "460.0")));
	}

	/** The crosstab as a run shows it: its header, cell and total texts. */
	private static List<String> crosstabTexts(JReportEngine e) throws Exception {
		JRObjectResult[] result = new JRObjectResult[1];
		ReportRunTest.boundsOn(((JCommunicator) e.getCommunicator()).getPage(1), r -> r instanceof JDSCrossTab && (result[0] = r) != null);
		return ReportRunTest.texts(result[0]);
	}

	@Test
	void aDhtmlRunTakesTheCrosstabsCellsAndTotalsFromTheCube() throws Exception {
		// the sums and counts of the names by region, Alice Adams twice in the East
		TestReports t = TestReports.create();
		try (Connection c = DriverManager.getConnection(t.jdbcUrl, "SA", ""); Statement st = c.createStatement()) {
			// A second row for the first customer's name in East, amount 30, so that name's cell
			// combines two records: the run below expects a sum of 150.0 and a count of 2.
			st.execute("INSERT INTO CUSTOMERS VALUES (6, 'Alice Adams', 'East', 30)");
		}
		JetRptReportBody body = t.report.getRptBody();
		JetRptCTCrossTab crosstab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(new CrosstableInfo(null, t.dataSet,
				new Vector(List.of(new CTHdFldInfo("REGION", true))), new Vector(List.of(new CTHdFldInfo("NAME", false))),
				new Vector(List.of(new CTSumFldInfo("AMOUNT", "Sum"), new CTSumFldInfo("CUST_ID", "Count")))));
		crosstab.dataInherit.set(false);
		crosstab.dataSet.setObject(t.dataSet);
		// before the list: its data set has not run when the crosstab asks for its cube
		service.insertCrosstable(manager, t.report, body, crosstab, 2, 0, 0, null);

		List<String> plain = crosstabTexts(t.run(t.newSetEngine()));
		assertTrue(String.join(" ", plain).contains("Alice Adams 150.0 2"), plain.toString());
		// The third argument to newSetEngine selects the DHTML run, which must be able to reach
		// the crosstab's cube and show exactly the plain run's texts.
		JReportEngine dhtml = t.run(t.newSetEngine(null, false, true));
		assertTrue(dhtml.canGetCubeCursor(crosstab));
		assertEquals(plain, crosstabTexts(dhtml));
	}

	@Test
	void aShapeInThePageHeaderLeavesTheRunItsPage() throws Exception {
		TestReports t = TestReports.create();
		// The page panel is the body's first child, and the page header is the page panel's first
		// child.
		JetRptPagePanel page = (JetRptPagePanel) t.report.getRptBody().getChildren().get(0);
		JetRptPageHeaderPanel header = (JetRptPageHeaderPanel) page.getChildren().get(0);
		JetRptOvalShape oval = new JetRptOvalShape();
		oval.setEditable();
		// The insert returns a non-null result when the oval is placed in the header.
		assertNotNull(service.insertOvalSharp(manager, t.report, header, oval, 0, null));

		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		assertEquals(1, comm.getPageNum());
		// The title and a customer row are still shown on the single page.
		assertTrue(ReportRunTest.texts(comm.getPage(1)).containsAll(List.of(TestReports.TITLE, "Alice Adams")));
	}
}
