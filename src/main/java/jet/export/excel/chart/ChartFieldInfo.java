/*
 * Callers add fields as the sheet is written and set the chart's sheet range, then read the
 * category list, Y1 and Y2 arrays and the two indexes.
 */
package jet.export.excel.chart;

import java.util.List;

import jet.datastream.DSDBField;

/**
 * What a summary chart collects while the sheet is written: the fields met for each axis (as
 * FieldInfo lists), where missing data would be, and a copy that starts empty.
 */
public interface ChartFieldInfo
{
	void addField(DSDBField field, String groupSpName, int subIdx, int loopIdx);

	void setChartLoc(String sheetName, int subScol, int subSrow, int subEcol, int subErow);

	List getCat();

	Object[] getY1();

	Object[] getY2();

	String getMissDataPostion();

	short getCatIndex();

	short getSerIndex();

	ChartFieldInfo copy();
}
