/*
 * Puts a single chart handler, a DyChart, behind one class for the Excel export. The constructor
 * sets the handler up with the communicator, worksheet and encoding; after that, page
 * registration, groups, fields and charts are passed on to it. The handler's readyWrite runs once,
 * on the first call to registerEnd, hasDynamicChart, getChart or hasChartBindTo, so pages should
 * be registered before any of those queries.
 */
package jet.export.excel;

import java.util.List;
import java.util.Locale;

import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.export.excel.chart.DyChart;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.GlobalWorksheet;

public final class ExcelChart {
	/** 自己处理的chart Driver */
	private Chart curHandler;

	public ExcelChart(Communicator comm, GlobalWorksheet glbWorkSheet, String langEncode,
			Locale locale) {
		curHandler = new DyChart();
		curHandler.setCommunicator(comm);
		curHandler.setGlobWorksheet(glbWorkSheet);
		curHandler.setEncode(langEncode);
		// The locale is stored here but is not handed to the handler.
		ExcelChart.this.locale = locale;
	}

	public void register(DSPage inPage, int loc) {
		curHandler.register(inPage, loc);
	}

	/** 寄存完毕 */
	public void registerEnd() {
		ensureReady();
	}

	/**
	 * True until readyWrite has been issued; clearing it stops later queries from repeating that
	 * step.
	 */
	private boolean beReady = true;

	/** 仅在第一次调用时通知处理器准备写入 */
	private void ensureReady() {
		if (beReady) {
			curHandler.readyWrite();
			beReady = false;
		}
	}

	/** 
	 * 当前是否有动转chart需要处理
	 */
	public boolean hasDynamicChart() {
		ensureReady();
		return curHandler.hasDynamicChart();
	}

	/**
	 * 将当前group交给chart处理器处理
	 */
	public void handleGroup(DSGroup sGroup, DSTemplatible _temp) {
		curHandler.handleGroup(sGroup, _temp);
	}

	public void addField(DSField inField, String tempAlias, int x, int y,
			DSContainer inContainer, DSGroup sGroup, int pageIdx) {
		// Only the container's template reaches the handler, not the container itself.
		curHandler.addField(inField, tempAlias, x, y, inContainer.getTemplate(), sGroup, pageIdx);
	}

	public void addChart(DSChartPlatform platform, ChartLocInfo loc, short group_break, String tagProp, int PlanX, int PlanY) {
		curHandler.addChart(platform, loc, group_break, tagProp, PlanX, PlanY);
	}

	/**
	 * 获取当前Page上的chartinfo
	 */
	public List getCurPageChartInfo() {
		return curHandler.getCurPageChartInfo();
	}

	public List getLastChartInfo() {
		// Returns the handler's info for all charts, not only for the last page.
		return curHandler.getAllChartInfo();
	}

	private Locale locale;

	public Object getChart(DSChartPlatform platform, int curIdx) {
		ensureReady();
		return curHandler.getChartInfo(platform, curIdx);
	}

	public boolean hasChartBindTo(JRObjectResult curPage) {
		ensureReady();
		return curHandler.hasChartBindTo(curPage);
	}

	public boolean hasSplit() {
		// Unlike the other queries, this one does not trigger readyWrite.
		return curHandler.beSplit();
	}

}
