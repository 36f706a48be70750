/*
 * Checks the crosstab logic on crosstabs built by createCrossTable and added to a fresh fixture
 * report. The tests cover how size grows with each dimension, how an empty crosstab is detected,
 * and how grand totals are suppressed in one direction at a time.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.TestReports;
import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;

class CrosstabLogicImplTest {

	private final CrosstabLogic logic = ObjectLogicFactory.getCrosstabLogic();

	/**
	 * With dimensions, the crosstab gets one row dimension (REGION), one column dimension (NAME)
	 * and a Sum of AMOUNT. Without them, all three lists are empty.
	 */
	private JetRptCTCrossTab crosstab(boolean withDimensions) throws Exception {
		Vector rows = new Vector(), columns = new Vector(), aggs = new Vector();
		if (withDimensions) {
			rows.add(new CTHdFldInfo("REGION", false));
			columns.add(new CTHdFldInfo("NAME", true));
			aggs.add(new CTSumFldInfo("AMOUNT", "Sum"));
		}
		JetRptCTCrossTab crosstab = logic.createCrossTable(rows, columns, aggs, false, 0);
		ObjectLogicFactory.getBasicComponentLogic().add(TestReports.create().report.getRptBody(), crosstab);
		return crosstab;
	}

	@Test
	void aCrosstabIsACellWiderAndHigherForEachDimensionItGets() throws Exception {
		JetRptCTCrossTab crosstab = crosstab(true);
		assertFalse(logic.isBlankStructureCrosstab(crosstab));
		// With one row and one column dimension the crosstab measures 2 cells each way. An added
		// row makes it 3, and an added column then makes it 4, in both width and height.
		assertEquals(2 * CrosstabLogic.CELLWIDTH, logic.getCrosstabWidth(crosstab));
		assertEquals(2 * CrosstabLogic.CELLHEIGHT, logic.getCrosstabHeight(crosstab));

		// Index 1 places the new row dimension after REGION.
		logic.insertRow(crosstab, new CTHdFldInfo("NAME", false), 1);
		assertEquals(3 * CrosstabLogic.CELLWIDTH, logic.getCrosstabWidth(crosstab));
		assertEquals(3 * CrosstabLogic.CELLHEIGHT, logic.getCrosstabHeight(crosstab));
		logic.insertColumn(crosstab, new CTHdFldInfo("CUST_ID", true), 1);
		assertEquals(4 * CrosstabLogic.CELLWIDTH, logic.getCrosstabWidth(crosstab));
		assertEquals(4 * CrosstabLogic.CELLHEIGHT, logic.getCrosstabHeight(crosstab));
	}

	@Test
	void aCrosstabWithoutDimensionsOrMeasuresIsBlankAndTotalsAreSuppressedPerDirection() throws Exception {
		JetRptCTCrossTab blank = crosstab(false);
		assertTrue(logic.isBlankStructureCrosstab(blank));
		assertTrue(logic.isBlankDimension(blank));
		assertTrue(logic.isBlankMeasure(blank));

		JetRptCTCrossTab crosstab = crosstab(true);
		// The across flag (true) is read first so the test can show that setting the other
		// direction (false) leaves it unchanged.
		boolean across = logic.isSuppressGroundTotal(crosstab, true);
		assertFalse(logic.isSuppressGroundTotal(crosstab, false));
		// The arguments are the direction (false) and the new flag (true).
		logic.setSuppressGroundTotal(crosstab, false, true);
		assertTrue(logic.isSuppressGroundTotal(crosstab, false));
		assertEquals(across, logic.isSuppressGroundTotal(crosstab, true));
	}
}
