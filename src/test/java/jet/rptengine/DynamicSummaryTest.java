/*
 * Adds summary fields to the footer of the test report's region group, runs the report and reads
 * each region's footer texts. The fields come either from summaries added to the catalog database
 * or from a measure in a new business view. footers finds each region's footer through the
 * region's last customer: after the name comes its amount, and after that the footer texts. Each
 * region's texts are sorted, so the comparison does not depend on where the fields sit in the
 * footer.
 */
package jet.rptengine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptDBField;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SimpleComponentLogic;
import jet.universe.JetUDatabase;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLContainer;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Measure;

/**
 * Dynamic summaries (the group-by a level: 0 the group of the panel they are placed in, -n n
 * levels up) in the region footer of the test report, run by the report engine.
 */
class DynamicSummaryTest {

	/** The customer last in each region, whose amount the region's footer follows. */
	private static final String[] LAST_OF_REGION = {"Bob Brown", "Eve Evans", "Dan Dorsey"};

	/** A field of the column, or of the business view element, placed in the region footer at x. */
	private static void placeInFooter(TestReports t, String column, String blColumn, int x) {
		// Name and column are the same string; the optional blColumnName binds the field to a
		// business view element instead.
		JetRptDBField f = (JetRptDBField) ObjectLogicFactory.getSimpleComponentLogic().createSimpleField(column, column,
				SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
		if (blColumn != null)
			f.blColumnName.set(blColumn);
		f.x.setUnitValue(x);
		f.width.setUnitValue(6000);
		f.height.setUnitValue(1037);
		// Placed in the group's footer, so the engine evaluates the field once per region.
		ObjectLogicFactory.getBasicComponentLogic().add(TestReports.group(t.report.getRptBody()).getFooter(), f);
	}

	/** Runs the report; the texts of each region's footer (count of them, after its last amount), sorted and joined. */
	private static String footers(TestReports t, int count) throws Exception {
		List<String> texts = ReportRunTest.texts(((JCommunicator) t.run(t.newSetEngine()).getCommunicator()).getPage(1));
		StringBuilder sb = new StringBuilder();
		for (String customer : LAST_OF_REGION)
			sb.append(String.join(" ", texts.subList(texts.indexOf(customer) + 2, texts.indexOf(customer) + 2 + count).stream().sorted().toList())).append('|');
		return sb.toString();
	}

	/** A catalog summary of level 0 sums its region; one of level -1 the whole report, one level up. */
	@Test
	void catalogSummariesOfALevelSumTheirGroupInTheFooter() throws Exception {
		TestReports t = TestReports.create();
		JetUDatabase db = t.universe.getDatabase(TestReports.DATA_SOURCE);
		db.add(new JetUSummary("DYNSUM", "", "Sum", "AMOUNT", "0"));
		db.add(new JetUSummary("UPSUM", "", "Sum", "AMOUNT", "-1"));
		// The mapping table is rebuilt after both summaries are added and before any field naming
		// them is placed.
		db.resetMapTable();
		placeInFooter(t, "DYNSUM", null, 13000);
		// Level 0 gives each region's own sum (East 200, North 10, West 250). Level -1 gives the
		// report total, 200 + 10 + 250 = 460, repeated in every footer.
		placeInFooter(t, "UPSUM", null, 19500);
		// the footer's SumAmount, DYNSUM and UPSUM
		assertEquals("200.0 200.0 460.0|10.0 10.0 460.0|250.0 250.0 460.0|", footers(t, 3));
	}

	/** A business view's measure in a group footer is a level-0 summary: each region's own sum. */
	@Test
	void aViewMeasureInTheFooterSumsItsGroup() throws Exception {
		TestReports t = TestReports.create();
		BusinessLogic bl = t.addView();
		// Created under the Category1 container and attached there by addNode; the footer field
		// refers to it by the path Sales.Category1.Measure1.
		Measure amount = (Measure) bl.getNewNode((BLContainer) bl.get("Sales.Category1"), BLNode.MEASURE);
		amount.setRefMappingName("AMOUNT");
		amount.setAggFunction("Sum");
		bl.addNode("Sales.Category1", amount);
		// Switches the data set to the business view, so the footer field resolves through the
		// view's measure and not the plain column.
		t.dataSet.setBlName("Sales");
		placeInFooter(t, "AMOUNT", "Sales.Category1.Measure1", 13000);
		assertEquals("200.0|10.0|250.0|", footers(t, 1));
	}
}
