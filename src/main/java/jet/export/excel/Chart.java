/*
 * Declares a chart handler for the Excel export. It is given the communicator, the shared
 * worksheet and the text encoding, and takes pages through register and then readyWrite. While
 * sheets are written it takes groups, fields and chart placements, and hands back what was placed,
 * for the current page or for the whole export.
 */
package jet.export.excel;

import java.util.List;

import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.GlobalWorksheet;

/**
 * A chart handler of the Excel export (see ExcelChart): it registers the charts of the pages,
 * then hands out, sheet by sheet, what to place for each.
 */
public interface Chart
{
	void setCommunicator(Communicator commu);

	void setGlobWorksheet(GlobalWorksheet globalWorksheet);

	void setEncode(String encode);

	void register(DSPage page, int index);

	void readyWrite();

	boolean hasDynamicChart();

	void handleGroup(DSGroup group, DSTemplatible template);

	void addField(DSField field, String groupSpecialName, int subIdx, int objIdx, DSTemplatible tableTemplatible, DSGroup next, int groupIdx);

	void addChart(DSChartPlatform chart, ChartLocInfo loc, short sheetNum, String sheetName, int rowId, int subId);

	List getCurPageChartInfo();

	List getAllChartInfo();

	/**
	 * The result is typed only as Object, so callers must cast it.
	 */
	Object getChartInfo(DSChartPlatform chart, int index);

	boolean hasChartBindTo(JRObjectResult src);

	boolean beSplit();
}
