/*
 * For every chart among the page's printable objects, the column anchor is looked up by the column
 * key and the row anchor by the row key, the rows are shifted down to the page's place on the
 * sheet, and the chart is registered with the ExcelChart handler under the current sheet's name.
 * Each call replaces the remembered chart list with the handler's list for the current page.
 */
package jet.export.excel.type1;

import java.util.ArrayList;
import java.util.List;

import jet.datastream.DSChartPlatform;
import jet.datastream.DSPage;
import jet.export.excel.ExcelChart;
import jet.report.xls.ChartLocInfo;
import jet.util.LongKeyHashtable;

/**
 * The second pass's side of the charts: hands each chart of the page, with the place the templates
 * give it on the sheet, to the chart handler, and gives back what the handler has ready to place.
 */
public class ExcelChartRegister
{
	private final ExcelChart chart;
	private List curChart;

	public ExcelChartRegister(ExcelChart chart)
	{
		this.chart = chart;
	}

	/**
	 * sheetRow is the page's first row on the sheet and pageIndex the page's number as it was
	 * registered in the first pass, which keys the chart.
	 */
	public void registerDynamicChart(DSPage page, LongKeyHashtable template, LongKeyHashtable rowTemplate, LongKeyHashtable imageTemplate,
		LongKeyHashtable rowImageTemplate, ArrayList printableObjects, int sheetRow, short sheetIndex, int pageIndex, ExcelSheetMaker sheetMaker)
	{
		for(int i = 0; i < printableObjects.size(); i++)
		{
			Object[] entry = (Object[])printableObjects.get(i);
			if(!(entry[0] instanceof DSChartPlatform))
				continue;
			long[] key = (long[])entry[1];
			ImageLocInfo colInfo = (ImageLocInfo)imageTemplate.get(key[1]);
			ImageLocInfo rowInfo = (ImageLocInfo)rowImageTemplate.get(key[0]);
			// A chart whose key is missing from either image template has no anchor and is
			// skipped.
			if(colInfo == null || rowInfo == null)
				continue;
			// Only rows get sheetRow added: columns are shared by all pages, while row templates
			// count from the page's own top.
			ExcelImageCell cell = new ExcelImageCell(colInfo.getStartCell(), colInfo.getStartOffset(), colInfo.getEndCell(), colInfo.getEndOffset(),
				rowInfo.getStartCell() + sheetRow, rowInfo.getStartOffset(), rowInfo.getEndCell() + sheetRow, rowInfo.getEndOffset(), entry[0]);
			ChartLocInfo loc = sheetMaker.genChartLocInfoByICell(cell, sheetRow);
			chart.addChart((DSChartPlatform)entry[0], loc, sheetIndex, sheetMaker.getCurrentSheetName(), pageIndex, 0);
		}
		curChart = chart.getCurPageChartInfo();
	}

	public List getCurChart()
	{
		return curChart;
	}
}
