/*
 * Checks whether report objects and descriptions fit the fixture's data set. A banded object stops
 * matching once it holds a field on a column the query lacks. Descriptions of fields, groups and
 * crosstab parts match only the query's columns, and charts are checked part by part.
 */
package jet.reportLogic.objectLogic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import chart.ChartDefinition;
import chart.data.ChartDataSetInfo;
import jet.TestReports;
import jet.controls.JetContainable;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.util.IntKeyHashtable;

class ResourceLogicImplTest {

	private final ResourceLogic logic = ObjectLogicFactory.getResourceLogic();
	private TestReports fixture;
	private JetRptSectionObject banded;

	/**
	 * Keeps the last banded object among the body's children.
	 */
	@BeforeEach
	void report() throws Exception {
		fixture = TestReports.create();
		for (Object o : fixture.report.getRptBody().getChildren())
			if (o instanceof JetRptSectionObject)
				banded = (JetRptSectionObject) o;
	}

	@Test
	void aBandedObjectMatchesItsDataSetUntilItHoldsAFieldTheDataSetLacks() {
		assertTrue(logic.isDataMatch(banded, fixture.dataSet));

		// PRICE is not a column of the fixture query.
		JetRptField foreign = ObjectLogicFactory.getSimpleComponentLogic().createSimpleField("PRICE", "PRICE",
				SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
		JetRptDetailPanel detail = (JetRptDetailPanel) ((JetContainable) ((JetContainable) banded.getChildren().get(0))
				.getChildren().get(0)).getChildren().get(1);
		ObjectLogicFactory.getBasicComponentLogic().add(detail, foreign);
		assertFalse(logic.isDataMatch(foreign, fixture.dataSet));
		// A single non-matching field inside the banded object makes the whole banded object fail.
		assertFalse(logic.isDataMatch(banded, fixture.dataSet));
	}

	@Test
	void fieldGroupAndCrosstabDescriptionsMatchOnlyTheColumnsOfTheQuery() {
		DisplayFieldInfo name = new DisplayFieldInfo(null, "NAME", "Name", null, 6000, 1037, 0, 0);
		name.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
		DisplayFieldInfo price = new DisplayFieldInfo(null, "PRICE", "Price", null, 6000, 1037, 0, 0);
		price.setFieldType(SimpleComponentLogic.FIELD_SIMPLE_DBFIELD);
		// Both descriptions differ only in the column, so the match turns on that alone.
		assertTrue(logic.isDataMatch(name, fixture.dataSet));
		assertFalse(logic.isDataMatch(price, fixture.dataSet));

		// The group description is given no name, only the column.
		assertTrue(logic.isDataMatch(new GroupInfo(null, "REGION", 0), fixture.dataSet));
		assertFalse(logic.isDataMatch(new GroupInfo(null, "PRICE", 0), fixture.dataSet));

		assertTrue(logic.isDataMatch(new CTHdFldInfo("REGION", false), fixture.dataSet));
		assertFalse(logic.isDataMatch(new CTHdFldInfo("PRICE", true), fixture.dataSet));
		assertTrue(logic.isDataMatch(new CTSumFldInfo("AMOUNT", "Sum"), fixture.dataSet));
		assertFalse(logic.isDataMatch(new CTSumFldInfo(TestReports.SUM_AMOUNT, "Sum"), fixture.dataSet),
				"a catalog summary can't be summed again");
	}

	@Test
	void aChartIsCheckedPartByPartAgainstTheDataSet() {
		ChartDefinition bound = new ChartDefinition();
		bound.setCategory("REGION");
		bound.setChartDataSetInfos(new ChartDataSetInfo[] {
				new ChartDataSetInfo(0x300, new String[] {"AMOUNT"}, new String[] {"AMOUNT"}, false)});
		JetRptChartPlatform chart = new JetRptChartPlatform(bound);
		ObjectLogicFactory.getBasicComponentLogic().add(fixture.report.getRptBody(), chart);

		// checkDataMatch returns, for each chart part key, a list with one flag per column. The
		// series list is empty, and show-value holds one true for AMOUNT.
		IntKeyHashtable result = logic.checkDataMatch(chart, fixture.dataSet);
		assertEquals(Arrays.asList(true), result.get(ChartComponentLogic.CHART_CATEGORY));
		assertEquals(Arrays.asList(), result.get(ChartComponentLogic.CHART_SERIES));
		assertEquals(Arrays.asList(true), result.get(ChartComponentLogic.CHART_SHOWVALUE));

		ChartDefinition other = new ChartDefinition();
		other.setCategory("PRICE");
		other.setChartDataSetInfos(new ChartDataSetInfo[] {
				new ChartDataSetInfo(0x300, new String[] {"AMOUNT", "COST"}, new String[] {"AMOUNT", "COST"}, false)});
		// This overload checks the other definition against the data set: category PRICE fails,
		// and show-value gives true for AMOUNT and false for COST, in column order.
		result = logic.isDataMatch(chart, other, fixture.dataSet);
		assertEquals(Arrays.asList(false), result.get(ChartComponentLogic.CHART_CATEGORY));
		assertEquals(Arrays.asList(true, false), result.get(ChartComponentLogic.CHART_SHOWVALUE));
	}
}
