/*
 * Builds a two-column table through the table logic, binds it to the fixture's data set, widens
 * its first column, inserts it into the report body, runs the report and inspects page 1. It
 * checks that the table's drawn bounds hold visible ink and that a name field is drawn at the
 * widened column's share of the table width.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.datastream.DSDBField;
import jet.datastream.DSTableObject;
import jet.report.JetRptReportBody;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.service.ActionManagerForService;
import jet.reportLogic.service.InsertObjectService;
import jet.rptengine.JCommunicator;
import jet.rptengine.ReportRunTest;

class TableLogicImplTest {

	@Test
	void aTableOfTheLogicIsDrawnOnThePageInTheSizeOfItsColumns() throws Exception {
		TestReports t = TestReports.create();
		TableLogic tables = ObjectLogicFactory.getTableLogic();
		JetRptNewTable table = tables.createTable(new String[] {"NAME", "AMOUNT"}, new String[] {"Name", null}, null);
		table.dataInherit.set(false);
		table.dataSet.setObject(t.dataSet);
		// Column 0 gets 7200 units; the width check below divides the drawn table by this figure.
		tables.setColumnWidth(table, 0, 7200, false);
		JetRptReportBody body = t.report.getRptBody();
		new InsertObjectService().insertTable(new ActionManagerForService(10, 10), t.report, body, table,
				body.getChildren().size() - 1, 0, 0, null);

		JCommunicator comm = (JCommunicator) t.run(t.newSetEngine()).getCommunicator();
		BufferedImage page = ReportRunTest.pageImage(comm, 1);
		Rectangle drawn = ReportRunTest.boundsOn(comm.getPage(1), r -> r instanceof DSTableObject);
		assertTrue(ReportRunTest.inked(page, drawn) > 200, String.valueOf(drawn));
		// the name column was widened after its fields were placed: they follow it
		int wide = drawn.width * 7200 / (7200 + 4800);
		// The expected field width scales the drawn width by 7200 of 12000 units. For example, a
		// 600-pixel table gives 600 * 7200 / 12000 = 360, with integer division truncating.
		assertNotNull(ReportRunTest.boundsOn(comm.getPage(1), r -> r instanceof DSDBField && ((DSDBField) r).getBounds().width == wide
				&& "Alice Adams".equals(((DSDBField) r).getText())));
	}
}
