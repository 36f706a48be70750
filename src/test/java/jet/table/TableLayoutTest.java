/*
 * Builds a two-column table over NAME and AMOUNT, grouped on REGION, and binds it to the test data
 * set. It inserts the table into the report body just before the page end, runs the report and
 * reads the rendered texts of its pages. One test checks the row order on page one. The other sets
 * fillWholePage on every detail row and expects exactly one record per page.
 */
package jet.table;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptPageEnd;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;
import jet.util.TreeIterater;

/** A table in the report body, laid out by the engine over the records of its data set. */
class TableLayoutTest {

	@Test
	void laysOutAGroupedTableOverTheRecords() throws Exception {
		// lastIndexOf picks the table's own header, not earlier texts on the page, and > 0
		// requires that something comes before it.
		List<String> texts = ReportRunTest.texts(runGroupedTable(false).getPage(1));
		// the header row, then the rows grouped by region: East, North, West
		int header = texts.lastIndexOf("Name");
		assertTrue(header > 0, texts.toString());
		assertEquals(List.of("Name", "Amount", "Alice Adams", "120", "Bob Brown", "80", "Eve Evans", "10", "Carol Clark",
				"200", "Dan Dorsey", "50"), texts.subList(header, texts.size()));
	}

	@Test
	void aDetailRowThatFillsThePageEndsItsPage() throws Exception {
		// The run is aborted after 30 seconds instead of being left to run on.
		JCommunicator comm = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> runGroupedTable(true));
		String[] names = {"Alice Adams", "Bob Brown", "Eve Evans", "Carol Clark", "Dan Dorsey"};
		for (int p = 1; p <= names.length; p++) {
			List<String> texts = ReportRunTest.texts(comm.getPage(p));
			// Each page should end with the header, then one detail row: the name right after the
			// last "Amount" and its amount as the final text, so the name sits at index size - 2.
			assertEquals(names[p - 1], texts.get(texts.lastIndexOf("Amount") + 1), texts.toString());
			assertEquals(texts.size() - 2, texts.lastIndexOf("Amount") + 1, texts.toString());
		}
	}

	private static JCommunicator runGroupedTable(boolean fillWholePage) throws Exception {
		TestReports t = TestReports.create();
		JetRptNewTable table = ObjectLogicFactory.getTableLogic().createTable(new String[] {"NAME", "AMOUNT"},
				new String[] {"Name", "Amount"}, null);
		ObjectLogicFactory.getTableLogic().addGroup(table, "REGION", "REGION");
		// With inheriting switched off, the table takes the data set assigned on the next line.
		table.dataInherit.set(false);
		table.dataSet.setObject(t.dataSet);
		// Walks the table's subtree. next returns null once the walk is done.
		TreeIterater rows = new TreeIterater(table, true);
		for (Object o; (o = rows.next()) != null;)
			if (o instanceof JetRptTableDetail)
				((JetRptTableDetail) o).fillWholePage.set(fillWholePage);
		// Finds the page end's index in the body. The loop has no bound, so the body must hold a
		// JetRptPageEnd. Inserting at that index puts the table just before it.
		int end = 0;
		while (!(t.report.getRptBody().getChildren().get(end) instanceof JetRptPageEnd))
			end++;
		ObjectLogicFactory.getBasicComponentLogic().add(t.report.getRptBody(), table, end);
		return (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
	}
}
