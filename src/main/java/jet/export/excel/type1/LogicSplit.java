/*
 * Buffers the containers bound for one split sheet and sizes that sheet's columns once from all of
 * them. It then writes the containers one by one, stacking each below the last through a shared
 * row cursor. process dispatches on the phase constants, and every phase that writes lays the
 * sheet out lazily first, so a skipped LAYOUT call does no harm. The next index, the written flag
 * and curRow carry state between calls, and closed keeps CLOSE from running twice. initSheetMaker
 * must run before any phase, because layout and write both use the sheet maker.
 */
package jet.export.excel.type1;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import jet.JRStopEngineException;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.report.xls.GlobalWorksheet;
import jet.report.xls.Workbook;

/**
 * Writes the containers that go to a sheet of their own (one sheet name) below each other on that
 * sheet. The exporter drives it in phases: 1 after the first pass lays out the sheet's columns
 * over all its containers; in the second pass, for each such container met, 2 registers where it
 * starts (the main sheet links its label there), 3 writes it and 4 moves on; 5 at the end writes
 * what is left and adds the sheet to the workbook.
 */
public class LogicSplit
{
	/**
	 * These are the phase codes process accepts; any other value falls through the switch and does
	 * nothing.
	 */
	public static final int LAYOUT = 1;
	public static final int REGISTER = 2;
	public static final int WRITE = 3;
	public static final int NEXT = 4;
	public static final int CLOSE = 5;

	private final Communicator communicator;
	private final CommEnumeration pageEnumeration;
	private final GlobalWorksheet globalWorksheet;
	private final Locale locale;
	private final int wordWrapType;
	private final boolean exportShape;
	private final float scale;
	private final ExportToXlsType1 exporter;
	private final ExcelFomular excelFormula;
	/**
	 * A raw list of DSContainer in the order they will be written.
	 */
	private final List containers = new ArrayList();
	private ExcelSheetMaker sheetMaker;
	private String sheetName;
	private ExcelColTemplateMaker colTemplateMaker;
	/**
	 * Null until layout runs; the phases test it to know whether the sheet has been laid out and
	 * opened yet.
	 */
	private int[] columnWidths;
	/**
	 * The index of the next container to write. Only NEXT or CLOSE moves it, and only after a
	 * WRITE actually wrote, so no container is written twice.
	 */
	private int next;
	/**
	 * The sheet row where the next container starts. REGISTER reports it, and write either
	 * advances it by the rows written or resets it to 0.
	 */
	private int curRow;
	/**
	 * True between a WRITE that wrote and the NEXT or CLOSE that steps past it, so repeated WRITE
	 * calls leave the sheet unchanged.
	 */
	private boolean written;
	private boolean closed;

	/**
	 * The page's printable area and the exporter's table of splits are not needed: a split sheet
	 * is laid out from its own containers.
	 */
	public LogicSplit(Communicator communicator, CommEnumeration pageEnumeration, GlobalWorksheet globalWorksheet, Locale locale, Rectangle printableArea,
		int wordWrapType, boolean exportShape, float scale, Hashtable splitMap, ExportToXlsType1 exporter, ExcelFomular excelFormula)
	{
		this.communicator = communicator;
		this.pageEnumeration = pageEnumeration;
		this.globalWorksheet = globalWorksheet;
		this.locale = locale;
		this.wordWrapType = wordWrapType;
		this.exportShape = exportShape;
		this.scale = scale;
		this.exporter = exporter;
		this.excelFormula = excelFormula;
	}

	/**
	 * The sheet's own maker. Its summaries are not written as formulas: it gets a formula writer
	 * of its own, with no groups, so the main sheets' summary state is left alone.
	 */
	public void initSheetMaker(String sheetName, Workbook workbook)
	{
		this.sheetName = sheetName;
		sheetMaker = new ExcelSheetMaker(workbook, globalWorksheet, pageEnumeration, communicator, exporter);
		sheetMaker.setLocale(locale);
		sheetMaker.wordWrap(wordWrapType);
		sheetMaker.setExcelFormula(new ExcelFomular(new Hashtable(), exporter));
	}

	/**
	 * Adds a container of the first pass.
	 */
	public void addSplitObjects(DSContainer container, boolean atFront)
	{
		// Front additions each go to index 0, so several of them end up in the reverse order of
		// their calls.
		if(atFront)
			containers.add(0, container);
		else
			containers.add(container);
	}

	public void process(int phase) throws IOException, JRStopEngineException
	{
		switch(phase)
		{
		case LAYOUT:
			layout();
			break;
		case REGISTER:
			if(columnWidths == null)
				layout();
			// This reports curRow as the container's start, so for any one container it must come
			// before WRITE, which moves curRow.
			exporter.registerContainerRef(sheetMaker.getCurrentSheetName(), 0, curRow, 1);
			break;
		case WRITE:
			if(columnWidths == null)
				layout();
			// Writes only the container at next, and only once. Past the end of the list, or with
			// written already set, it does nothing.
			if(next < containers.size() && !written)
			{
				write((DSContainer)containers.get(next));
				written = true;
			}
			break;
		case NEXT:
			if(written)
				next++;
			written = false;
			break;
		case CLOSE:
			if(closed)
				return;
			if(columnWidths == null)
				layout();
			// Steps past a container WRITE already wrote, so the loop starts at the first
			// unwritten one. For example, with 3 containers, next 1 and written set, only
			// container 2 is written here.
			if(written)
				next++;
			written = false;
			for(; next < containers.size(); next++)
				write((DSContainer)containers.get(next));
			// The maker is closed once; the closed flag returns early on any later CLOSE.
			sheetMaker.close();
			closed = true;
			break;
		}
	}

	/**
	 * Feeds every buffered container into one column template, so all of them share the same
	 * column widths. Containers added after the widths are set do not change them unless LAYOUT is
	 * called again.
	 */
	private void layout()
	{
		colTemplateMaker = new ExcelColTemplateMaker(excelFormula, exportShape, scale);
		for(int i = 0; i < containers.size(); i++)
		{
			List entries = new ArrayList();
			ExcelRowTemplateMaker.collect((DSContainer)containers.get(i), exportShape, entries);
			colTemplateMaker.addEntries(entries);
		}
		colTemplateMaker.calculate();
		columnWidths = colTemplateMaker.getColumnWidths();
		sheetMaker.setColumnWidths(columnWidths);
		// The sheet is opened only after its column widths are on the maker.
		sheetMaker.openWorkBook(sheetName);
	}

	private void write(DSContainer container) throws IOException, JRStopEngineException
	{
		List entries = new ArrayList();
		ExcelRowTemplateMaker.collect(container, exportShape, entries);
		ExcelRowTemplateMaker rowMaker = new ExcelRowTemplateMaker(exportShape, scale);
		rowMaker.setEntries(entries);
		int rows = rowMaker.calculate();
		// Holds one state byte per grid cell of this container, rows by sheet columns. createCell
		// fills it and addCells reads it.
		byte[][] cellStates = new byte[rows][columnWidths.length];
		ArrayList cells = exporter.createCell(colTemplateMaker.getTemplate(), rowMaker.getRowTemplate(), colTemplateMaker.getImageTemplate(),
			rowMaker.getRowImageTemplate(), rowMaker.getPrintableObjects(), curRow, cellStates);
		sheetMaker.setRowHeight(rowMaker.getRowHeights(), curRow);
		// No charts are passed for this container.
		sheetMaker.setCharts(null);
		// When addCells returns true, the row cursor restarts at 0. Otherwise it moves down by
		// this container's rows, so curRow 10 and 4 rows give 14.
		if(sheetMaker.addCells(cells, curRow, cellStates, false))
			curRow = 0;
		else
			curRow += rows;
	}
}
