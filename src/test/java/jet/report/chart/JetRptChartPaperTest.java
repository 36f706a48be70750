/*
 * Builds a chart platform with a NAME category and one AMOUNT data set, then checks two things.
 * Axis, wall and floor settings set on one chart's coordinate paper are carried through its
 * properties object into the paper of a second, new chart. Replacing a category or series group
 * info with one that has no special function removes only that group's function, and no
 * SpecialFunction stays among the chart's children.
 */
package jet.report.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import chart.ChartDefinition;
import chart.data.ChartDataSetInfo;
import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFuncImpl.SpecialFunctionFactory;
import jet.reportLogic.objectInfo.GroupInfo;

class JetRptChartPaperTest {

	private static JetRptChartPaper newPaper() {
		return newChart().getPaper();
	}

	private static JetRptChartPlatform newChart() {
		ChartDefinition def = new ChartDefinition();
		def.setCategory("NAME");
		def.setChartDataSetInfos(new ChartDataSetInfo[] {new ChartDataSetInfo(5, new String[] {"Amount"}, new String[] {"AMOUNT"}, false)});
		JetRptChartPlatform chart = new JetRptChartPlatform(def);
		chart.setEditable();
		chart.createChildren();
		return chart;
	}

	@Test
	void axisAndWallSettingsGoToTheChartsPropertiesAndBack() {
		JetRptChartPaper paper = newPaper();
		paper.axisY.axisPen.color.set(Color.red);
		paper.axisY.showGrid.set(true);
		paper.axisY.maxValue.set(500);
		paper.axisZ.labelAxisGap.set(7);
		paper.axisZ.labelTextStyle.fontSize.set(20);
		paper.wallProperties.borderPen.color.set(Color.blue);
		paper.floorProperties.fillPattern.color.set(Color.green);

		// A second, separately built chart starts from defaults, so each asserted value can only
		// have come through the properties object.
		JetRptChartPaper copy = newPaper();
		copy.setChartCoordinatePaperProperties(paper.getChartCoordinatePaperProperties());
		assertEquals(Color.red, copy.axisY.axisPen.color.get());
		assertTrue(copy.axisY.showGrid.get());
		assertEquals(500, copy.axisY.maxValue.doubleValue());
		assertEquals(7, copy.axisZ.labelAxisGap.get());
		assertEquals(20, copy.axisZ.labelTextStyle.fontSize.get());
		assertEquals(Color.blue, copy.wallProperties.borderPen.color.get());
		assertEquals(Color.green, copy.floorProperties.fillPattern.color.get());
	}

	@Test
	void aGroupWithoutASpecialFunctionDropsOnlyItsOwn() {
		JetRptChartPlatform chart = newChart();
		// Two distinct function objects, so assertSame can tell which group still holds its own.
		SpecialFunction category = SpecialFunctionFactory.createDateIntervalGrpBy(0, 1, 0, false, "Others", 1, 0);
		SpecialFunction series = SpecialFunctionFactory.createDateIntervalGrpBy(0, 2, 0, false, "Others", 1, 0);
		chart.setCagegoryGroupInfo(new GroupInfo("NAME", "NAME", 0, category));
		chart.setSeriesGroupInfo(new GroupInfo("KIND", "KIND", 0, series));
		// The category is replaced without a function; the series function set before must stay.
		chart.setCagegoryGroupInfo(new GroupInfo("NAME", "NAME", 0));
		assertNull(chart.getCategorySpecialFunction());
		assertSame(series, chart.getSeriesSpecialFunction());
		chart.setSeriesGroupInfo(new GroupInfo("KIND", "KIND", 0));
		assertNull(chart.getSeriesSpecialFunction());
		// Neither removed function is left as a child of the chart.
		assertFalse(chart.getChildren().stream().anyMatch(child -> child instanceof SpecialFunction));
	}
}
