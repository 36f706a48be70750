/*
 * Declares the summary-to-formula handler of the v7 Excel export. Pages are registered, the
 * columned mode is set, and the cells that feed a summary are added as they are written. Each
 * summary cell is then asked for by sheet index, line and column, and free is called once the
 * handler is no longer needed.
 */
package jet.export.excel;

import java.io.IOException;
import java.util.Hashtable;

import jet.JRStopEngineException;
import jet.datastream.DSDBField;
import jet.datastream.DSPage;
import jet.datastream.JRObjectResult;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.report.xls.Blank;

/**
 * Turns the summaries of a report into worksheet formulas for the v7 Excel export: the summaries
 * are registered page by page, the cells they sum are collected as they are written, and the
 * finished formulas are handed back per sheet.
 */
public interface ExcelFormular
{
	void registerFormular(DSPage page);

	void setIsColumned(boolean columned);

	boolean hasSummary();

	Hashtable getFormulars();

	void getSummary(JRObjectResult group, int sheetIdx) throws IOException;

	void getSubRSum(JRObjectResult group);

	void getNotColumnedSubSum(JRObjectResult group);

	boolean hasSubSummary(JRObjectResult result);

	boolean treatSubSummary(JRObjectResult result, int line, int col, int sheetIdx) throws JRStopEngineException;

	boolean treatNotColumnedFormular(Cell cell, int line, int col, int sheetIdx) throws JRStopEngineException;

	Blank treadSummary(DSDBField field, Blank blank, int line, int col, int sheetIdx);

	void addSummary(DSDBField field, boolean addChildren, Cell cell);

	void free();
}
