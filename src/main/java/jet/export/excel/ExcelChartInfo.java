/*
 * Describes one chart to place: isImage tells whether getImage or getChartInfo holds what goes at
 * getLocInfo on sheet getSheetNum.
 */
package jet.export.excel;

import java.awt.Image;

import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;

/**
 * A chart ready to be placed: on which (1-based) sheet and where, and either the chart or, for a
 * chart the workbook can not hold, its image.
 */
public interface ExcelChartInfo
{
	short getSheetNum();

	boolean isImage();

	ChartInfo getChartInfo();

	Image getImage();

	ChartLocInfo getLocInfo();
}
