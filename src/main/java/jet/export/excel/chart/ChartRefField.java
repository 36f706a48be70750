/*
 * Only setters: the category is replaced per call, Y1 and Y2 fields are appended, and both indexes
 * are set together.
 */
package jet.export.excel.chart;

import jet.datastream.DSTemplatible;

/**
 * The report fields a summary chart refers to: the category field and the fields of its Y1 and Y2
 * axes, with the category and series indexes.
 */
public interface ChartRefField
{
	void setCat(DSTemplatible catRef);

	void addToY1(DSTemplatible field);

	void addToY2(DSTemplatible field);

	void setCatSerIndex(short catIdx, short serIdx);
}
