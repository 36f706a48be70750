/*
 * Exports a paged report from a Communicator into one Excel workbook in two passes over the pages.
 * The first pass registers colors and charts, builds the column template and checks whether any
 * page is landscape. The second pass builds a row template per page, finds formulas, turns each
 * printable object into a text or image cell, and passes the cells to an ExcelSheetMaker, which
 * reports when the next page must start a new sheet. Containers split onto their own sheets are
 * grouped in splitMap under a sheet name plus a counter and processed after each pass. Cell
 * references for containers are recorded by calling setPendingContainer and then
 * registerContainerRef.
 */
package jet.export.excel.type1;

import com.mirevo.util.JRLog;

import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSMap;
import jet.datastream.DSPage;
import jet.datastream.DSPicture;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.render.RenderCheckBox;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderImageButton;
import jet.datastream.render.RenderRank;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.excel.ExcelChart;
import jet.export.excel.ExcelToolkit;
import jet.export.util.ExportUtil;
import jet.util.LongKeyHashtable;
import jet.report.xls.GlobalWorksheet;
import jet.report.xls.Workbook;
import jet.util.EngineErrorListener;

/**
 * Options are copied from ExcelParameter once in the constructor, while the workbook, worksheet,
 * formula helper and page enumeration are created anew inside writeWorkbook; the lookup tables are
 * created in the constructor, and only sheetCounters is cleared between passes.
 */
public class ExportToXlsType1 extends AbstractExporter {


	private final Locale locale;
	private final int wordWrapType;
	private final boolean exportShape;
	private final boolean shareLabel;
	private final float scale;
	private final String printPageHeader;
	private final String printPageFooter;
	private final boolean printGridlines;
	/**
	 * Caps rows per sheet; writeWorkbook falls back to it when the header value is negative or
	 * larger than this.
	 */
	public static int MAX_ROWNUMBER = 32000;
	
	/**
	 * Cell state markers stored in the per-page cellStates grid; because EMPTY_CELL is 0, a
	 * freshly allocated grid starts fully empty.
	 */
	public static byte EMPTY_CELL = 0;

	public static byte HOLD_CELL = 1;

	public static byte PROCESSED_CELL = 2;
	private String tempPath;
	
	/**
	 * Set by setPendingContainer and consumed by the next registerContainerRef, which clears it
	 * whether or not a reference was stored.
	 */
	private DSContainer pendingContainer;

	/**
	 * Maps a container to a quoted, sheet-qualified cell reference such as 'Data'!B5.
	 */
	private Hashtable containerRefs;

	/**
	 * Maps a container to its sheet name joined to a sheet index with an underscore, e.g. Data_2.
	 */
	private Hashtable containerSheetKeys;

	private GlobalWorksheet globalWorksheet;

	private CommEnumeration pageEnumeration;

	/**
	 * Keys are a base sheet name followed by its counter (e.g. "Sales2"); values are the
	 * LogicSplit collecting that sheet's containers.
	 */
	private Hashtable splitMap;

	private ExcelFomular excelFormula;

	private Workbook workbook;

	/**
	 * Remembers, per container template, the position key last seen by isNewTemplatePosition.
	 */
	private Hashtable templateKeys;

	/**
	 * Per base sheet name, counts how many new template positions have been seen; the count
	 * becomes the sheet-name suffix.
	 */
	private Hashtable sheetCounters;

	private final String encoding;

	/**
	 * Falls back to the default locale and to UTF-8 when the communicator supplies none; scale is
	 * fixed at 1.0.
	 */
	public ExportToXlsType1(Communicator commu, ExcelParameter params) {
		_commu = commu;
		Locale tempLocale = _commu.getLocale();
		if (tempLocale == null){
			locale = Locale.getDefault();
		}else{
			locale = tempLocale;
		}
		String tempEncoding = _commu.getEncoding();
		if (tempEncoding == null) {
			encoding = "UTF-8";
		}else{
			encoding = tempEncoding;
		}
		wordWrapType = params.getWordWrapType();
		exportShape = params.isExportShape();
		shareLabel = params.isShareLabel();
		scale = 1.0f;
		printPageHeader = params.getPrintPageHeader();
		printPageFooter = params.getPrintPageFooter();
		printGridlines = params.isPrintGridlines();
		containerRefs = new Hashtable();
		containerSheetKeys = new Hashtable();
		splitMap = new Hashtable();
		templateKeys = new Hashtable();
		sheetCounters = new Hashtable();
	}

	public EngineErrorListener[] getListeners() {
		return listeners;
	}

	/**
	 * The ".xls" suffix is added when missing; the returned list holds just the destination path.
	 */
	public List exportToFile(String destfile) throws ExpException, JRStopEngineException {
		if (!destfile.endsWith(".xls"))
			destfile = destfile + ".xls";
		checkFilePathExist(destfile);

		FileOutputStream file;
		try {
			file = new FileOutputStream(destfile);
			BufferedOutputStream fos = new BufferedOutputStream(file);
			// The buffered stream must be flushed before the file is closed, because closing the
			// underlying FileOutputStream does not push out bytes still held in the buffer.
			writeWorkbook(fos);
			fos.flush();
			file.close();
		} catch (IOException ex) {
			treatIOException(ex, destfile, true);
		}
		
		Stack vPush = new Stack();
		vPush.push(destfile);
		return vPush;
	}

	/**
	 * The caller's stream is flushed but left open for the caller to close.
	 */
	public void exportToStream(OutputStream stream) throws ExpException, JRStopEngineException {
		checkOutputStream(stream);

		try {
			BufferedOutputStream output = new BufferedOutputStream(stream);
			writeWorkbook(output);
			output.flush();
		} catch (IOException ex) {
			treatIOException(ex, "", false);
		}
	}

	private void writeWorkbook(BufferedOutputStream out) throws IOException, ExpException, JRStopEngineException {
		JRLog.indent("Export to Excel File.");
		traceOptions();

		long time = System.currentTimeMillis();
		if (JRLog.isTrace(5))
			JRLog.trace(5, 5405001, new Object[] { new Time(time) });

		waitCommunicator();
		if (JRLog.isTrace(5)) {
			time = System.currentTimeMillis();
			JRLog.trace(5, 5405002, new Time(time));
		}

		Hashtable param = buildParams();

		int rowsPerSheet;

		// The buffer size and, later, rows per sheet come from the header info at index 0.
		int bufSize = _commu.getHeaderInfo(0).getExcelBufSize();

		// The workbook caches data under this temporary directory, which is deleted in the finally
		// block below.
		tempPath = ExcelSheetMaker.getTempPath().getPath();

		workbook = new Workbook(encoding, bufSize, tempPath);
		globalWorksheet = workbook.getGlobalWorksheet();
		globalWorksheet.setShareLabel(shareLabel);
		
		ExcelColor excelColor = new ExcelColor(globalWorksheet, encoding);

		excelFormula = new ExcelFomular(param, this);
		excelFormula.setCommunicator(_commu);

		pageEnumeration = new CommEnumeration(_commu);

		ExcelColorRegister colorRegister;

		ExcelChart excelChart;

		ExcelChartRegister charts = null;

		ExcelColTemplateMaker colTemplateMaker;

		ExcelRowTemplateMaker rowTemplateMaker;

		LongKeyHashtable template, imageTemplate, rowTemplate, rowImageTemplate;

		int[] columnWidths, rowHeights;

		byte[][] cellStates;

		ArrayList cells;

		ArrayList printableObjects;

		ExcelSheetMaker sheetMaker;

		boolean newSheet;
		boolean landScape = false;
		long dtCreating = 0;
		long totalInfoTime = 0;

		colorRegister = new ExcelColorRegister(this, excelColor, excelFormula, _commu, exportShape);
		excelChart = new ExcelChart(_commu, globalWorksheet, encoding, locale);
		colTemplateMaker = new ExcelColTemplateMaker(excelFormula, exportShape, scale);

		if (JRLog.isTrace(5))
			JRLog.trace(5, 5405003);

		int totalPageNum = 0;
		// First pass: nothing is written here; each page only feeds the color, chart and
		// column-template registries.
		while (pageEnumeration.hasMoreElements()) {
			try{
				// On a stop request the large helpers are dropped and the stop is rethrown wrapped
				// in an ExpException.
				ExportUtil.checkStop(_commu);
			}catch(JRStopEngineException jse){
				excelFormula = null;
				workbook = null;
				sheetMaker = null;
				throw new ExpException(jse);
			}
			totalPageNum++;
			long prevTime = System.currentTimeMillis();
			DSPage page = (DSPage) pageEnumeration.nextElement();
			dtCreating = System.currentTimeMillis() - prevTime;
			totalInfoTime += dtCreating;
			colorRegister.registerColorForPage(page);
			excelChart.register(page, totalPageNum);
			colTemplateMaker.makeTemplate(page);

			// Landscape is sticky: once any page is wider than it is tall, the whole workbook is
			// set to landscape.
			if (!landScape)
				landScape = isLandScape(page.getPageArea());
		}
		// The palette can only be built after every page's colors have been registered.
		globalWorksheet.makePalette();
		excelChart.registerEnd();

		// Clearing the counters lets addContainer and nextSheetIndex number sheets from 1 again
		// during the second pass.
		sheetCounters.clear();

		// The column template must be calculated before the first split processing, because the
		// column widths below come from it.
		colTemplateMaker.calculate();
		processSplits(1);
		template = colTemplateMaker.getTemplate();
		imageTemplate = colTemplateMaker.getImageTemplate();
		columnWidths = colTemplateMaker.getColumnWidths();

		int curRow = 0;

		// A fresh enumeration is needed because the first pass consumed the previous one.
		pageEnumeration = new CommEnumeration(_commu);
		sheetMaker = new ExcelSheetMaker(workbook, globalWorksheet, pageEnumeration, _commu, this);
		sheetMaker.setColumnWidths(columnWidths);
		sheetMaker.setPrintPageHeaderAndFooter(this.printPageHeader, this.printPageFooter);
		sheetMaker.setPrintGridlines(this.printGridlines);
		sheetMaker.setLocale(this.locale);
		sheetMaker.wordWrap(wordWrapType);
		sheetMaker.openWorkBook(null);

		// For example, a header value of -1 or 50000 is replaced by MAX_ROWNUMBER (32000).
		rowsPerSheet = _commu.getHeaderInfo(0).getRowsPerSheet();
		if (rowsPerSheet < 0 || rowsPerSheet > MAX_ROWNUMBER)
			rowsPerSheet = MAX_ROWNUMBER;
		sheetMaker.setMaxRow(rowsPerSheet);
		sheetMaker.setExcelLandScape(landScape);

		rowTemplateMaker = new ExcelRowTemplateMaker(exportShape, scale);

		// newSheet comes from the previous page's addCells; when it is set, the next page resets
		// curRow and moves to the next sheetIndex.
		newSheet = false;
		short sheetIndex = 1;
		int pageIndex = 0;
		if (JRLog.isTrace(5))
			JRLog.trace(5, 5405004);

		DSPage page;
		boolean hasSplit = excelChart.hasSplit();
		// With split charts, per-page chart registration is off and excelChart is nulled, so no
		// trailing charts are added after the page loop.
		if (!hasSplit) {
			charts = new ExcelChartRegister(excelChart);
		} else {
			charts = null;
			excelChart = null;
		}

		while (pageEnumeration.hasMoreElements()) {
			try{
				ExportUtil.checkStop(_commu);
			}catch(JRStopEngineException jse){
				excelFormula = null;
				workbook = null;
				rowTemplateMaker = null;
				sheetMaker = null;
				throw new ExpException(jse);
			}
			pageIndex++;
			long prevTime = System.currentTimeMillis();
			page = (DSPage) pageEnumeration.nextElement();
			dtCreating = System.currentTimeMillis() - prevTime;
			totalInfoTime += dtCreating;

			rowTemplateMaker.makeTemplate(page);

			int sheetRows = rowTemplateMaker.calculate();

			if (newSheet) {
				curRow = 0;
				newSheet = false;
				sheetIndex++;
			}
			// curRow - sheetRows is the first row of this page on the current sheet; for pages of
			// 40 and 30 rows on one sheet, the second page starts at row 40 and curRow becomes 70.
			curRow += sheetRows;
			rowTemplate = rowTemplateMaker.getRowTemplate();
			rowImageTemplate = rowTemplateMaker.getRowImageTemplate();
			rowHeights = rowTemplateMaker.getRowHeights();
			// The grid is page-relative, with one row per page row and one column per template
			// column; createCell marks cell origins in it.
			cellStates = new byte[rowHeights.length][columnWidths.length];
			printableObjects = rowTemplateMaker.getPrintableObjects();

			// Per-page sums are reset before the formulas of this page are searched.
			excelFormula.sumsPerPg = new Hashtable();
			excelFormula.sheetName = sheetMaker.getCurrentSheetName();
			excelFormula.searchFormula(page, template, rowTemplate, printableObjects, curRow - sheetRows);

			cells = createCell(template, rowTemplate, imageTemplate, rowImageTemplate, printableObjects, curRow - sheetRows, cellStates);

			List curChart = null;
			sheetMaker.setRowHeight(rowHeights, curRow - sheetRows);
			if (charts != null) {
				charts.registerDynamicChart(page, template, rowTemplate, imageTemplate, rowImageTemplate, printableObjects, curRow - sheetRows, sheetIndex, pageIndex, sheetMaker);
				curChart = charts.getCurChart();
			}
			sheetMaker.setExcelFormula(excelFormula);
			sheetMaker.setCharts(curChart);
			newSheet = sheetMaker.addCells(cells, curRow - sheetRows, cellStates, hasSplit);
		}

		// Trailing charts are added only when no chart split was found.
		if (excelChart != null) {
			List curChart = excelChart.getLastChartInfo();
			sheetMaker.setCharts(curChart);
			if (curChart != null) {
				sheetMaker.addCharts();
			}
		}
		sheetMaker.close();

		// Split sheets are processed again after the main sheets are closed, this time starting at
		// sheet index 5.
		processSplits(5);

		if (JRLog.isTrace(5))
			JRLog.trace(5, 5405005);
		// Formula records are written only after all sheets exist, so references to any sheet can
		// be resolved.
		excelFormula.makeFormularRecord(sheetMaker, globalWorksheet, encoding);

		// The finally block frees the workbook and removes cache files even if writing the output
		// fails.
		try {
			
			workbook.output(out);
			
		} finally {
			workbook.free();
			workbook = null;
			globalWorksheet = null;
			sheetMaker.clearCachFile();
			deleteTemporaryPath(new File(tempPath));
		}
		
		long curTime = System.currentTimeMillis();
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, 5405006, new Object[] { Long.toString(totalInfoTime) });
			JRLog.trace(5, 5405007, new Object[] { new Time(curTime) });
		}
		JRLog.deIndent("Export to Excel File.");
	}

	/**
	 * Each entry of printableObjects is an Object[] pair: the printable and a long[] whose element
	 * 0 keys the row template and element 1 keys the column template. Image-like objects become
	 * ExcelImageCells spanning start and end cells with offsets on both axes; objects lacking
	 * either image template entry are logged and skipped. All other objects become ExcelCells
	 * whose rows are shifted by sheetRow.
	 */
	public ArrayList createCell(LongKeyHashtable template, LongKeyHashtable rowTemplate,
			LongKeyHashtable imageTemplate, LongKeyHashtable rowImageTemplate, 
			ArrayList printableObjects, int sheetRow, byte[][] state) {
		ArrayList result = new ArrayList();

		Object printable;

		long[] key;

		int startRow = 0, startCol = 0, rows = 0, cols = 0;

		long index;

		ImageLocInfo imageInfo;

		ImageLocInfo rowImageInfo;

		int size = printableObjects.size();
		for (int i = 0; i < size; i++) {
			printable = ((Object[]) printableObjects.get(i))[0];
			printableObjects.indexOf(printable);
			key = (long[]) ((Object[]) printableObjects.get(i))[1];

			if ((printable instanceof DSPicture) || (printable instanceof DSChartPlatform) 
					|| (printable instanceof DSShape) || (printable instanceof RenderImageButton)
					|| (printable instanceof RenderImage) || (printable instanceof DSMap) 
					|| printable instanceof RenderRank || printable instanceof RenderCheckBox) {
				long tKey = key[0];
				imageInfo = (ImageLocInfo) imageTemplate.get(key[1]);
				rowImageInfo = (ImageLocInfo) rowImageTemplate.get(tKey);

				if (imageInfo != null && rowImageInfo != null) {
					result.add(new ExcelImageCell(imageInfo.getStartCell(), imageInfo.getStartOffset(), imageInfo.getEndCell(), imageInfo.getEndOffset(), rowImageInfo.getStartCell() + sheetRow, rowImageInfo.getStartOffset(), rowImageInfo.getEndCell() + sheetRow, rowImageInfo.getEndOffset(), printable));
				} else {
					JRLog.error(2, 2405110, printable.toString());
				}
			} else {
				long tKey = key[0];
				long tempKey = key[1];

				// rows and cols keep their previous values when no template entry is found
				startRow = startCol = 0;
				startRow += sheetRow;

				// Each template value packs a start index and a span into one long, decoded with
				// getFactor1FromKey and getFactor2FromKey.
				if (template.get(tempKey) != null) {
					index = (Long) template.get(tempKey);
					startCol = ExcelToolkit.getFactor1FromKey(index);
					cols = ExcelToolkit.getFactor2FromKey(index);
				}

				if (rowTemplate.get(tKey) != null) {
					index = (Long) rowTemplate.get(tKey);
					startRow += ExcelToolkit.getFactor1FromKey(index);
					rows = ExcelToolkit.getFactor2FromKey(index);
				}
				result.add(new ExcelCell(startRow, startCol, rows, cols, printable));
				// The state grid is page-relative, so sheetRow is subtracted again; e.g. sheetRow
				// 40 and startRow 43 mark grid row 3.
				state[startRow - sheetRow][startCol] = HOLD_CELL;
			}
		}
		return result;
	}

	/**
	 * Each split gets its own sheet maker named after the split key and uses the printable area of
	 * page 1.
	 */
	private LogicSplit createLogicSplit(String sheetName) throws JRStopEngineException {
		LogicSplit t = new LogicSplit(_commu, pageEnumeration, globalWorksheet, locale, _commu.getPage(1).getPrintableArea(), wordWrapType, exportShape, scale, splitMap, this, excelFormula);
		t.initSheetMaker(sheetName, workbook);
		return t;
	}

	void setPendingContainer(DSContainer container) {
		pendingContainer = container;
	}

	String getCellReference(DSContainer container) {
		if (containerRefs.containsKey(container))
			return containerRefs.get(container).toString();
		return null;
	}

	private boolean logicSplit = false;

	protected boolean getIsLogicSplit() {
		return logicSplit;
	}

	protected void setIsLogicSplit(boolean logicSplit) {
		this.logicSplit = logicSplit;
	}

	String getSheetKey(DSContainer container) {
		if (containerSheetKeys.containsKey(container))
			return containerSheetKeys.get(container).toString();
		return null;
	}

	protected Locale getLocale() {
		return locale;
	}

	// Converts a zero-based column index to Excel column letters (A..Z, AA..).
	private String columnLetters(int col) {
		// Example: col 3 gives "D"; col 27 gives div 1, so 'A', then 27 % 26 = 1, so 'B', giving
		// "AB".
		int div = col / 26;
		char[] colLetter = new char[1];
		if (div == 0) {
			colLetter[0] = (char) (col % 26 + 65);
		} else {
			colLetter = new char[2];
			colLetter[0] = (char) (div + 64);
			colLetter[1] = (char) (col % 26 + 65);
		}
		return new String(colLetter);
	}

	void registerContainerRef(String sheetName, int col, int row, int sheetIdx) {
		if (pendingContainer != null) {
			// Rows are stored zero-based, hence row + 1; sheet "Data", col 1, row 4 and sheetIdx 2
			// give 'Data'!B5 and Data_2.
			String key = new StringBuffer().append("'").append(sheetName).append("'").toString();
			String colRef = new StringBuffer().append(key).append("!").append(columnLetters(col)).append(row + 1).toString();
			containerRefs.put(pendingContainer, colRef);
			containerSheetKeys.put(pendingContainer, new StringBuffer().append(sheetName).append("_").append(sheetIdx).toString());
		}
		pendingContainer = null;
	}

	/**
	 * The counter for the base name advances only when the container's template sits at a new
	 * position, so containers sharing a position go into the same split; e.g. the second new
	 * position for "Sales" gives key "Sales2". An existing split is reused, otherwise a new one is
	 * created and stored.
	 */
	void addContainer(DSContainer container) throws JRStopEngineException {
		String baseSheetName = getSheetName(container);
		String sheetName = baseSheetName;
		if (isNewTemplatePosition(container)) {
			if (sheetCounters.containsKey(sheetName)) {
				int counter = Integer.parseInt(sheetCounters.get(sheetName).toString());
				counter++;
				sheetCounters.put(sheetName, new Integer(counter));
			} else {
				sheetCounters.put(sheetName, new Integer(1));
			}
		}
		sheetName = new StringBuffer().append(baseSheetName).append(sheetCounters.get(sheetName).toString()).toString();
		if (splitMap.containsKey(sheetName)) {
			LogicSplit split = (LogicSplit) splitMap.get(sheetName);
			split.addSplitObjects(container, false);
		} else {
			LogicSplit split = createLogicSplit(sheetName);
			split.addSplitObjects(container, false);
			splitMap.put(sheetName, split);
		}
	}

	/**
	 * Uses the SheetName property and falls back to the Name_ property when it is empty.
	 */
	String getSheetName(DSContainer container) {
		String sheetName = container.getPropertyByName("SheetName").getObject().toString();
		if (sheetName.equals("") || sheetName == null) {
			sheetName = container.getPropertyByName("Name_").getObject().toString();
		}
		return sheetName;
	}

	/**
	 * Builds a position key from the container's start coordinates, using the start location as
	 * the column for subreports. It returns false only when the template was seen before and the
	 * key is non-zero, so a template at key 0 always counts as new. Every call stores the latest
	 * key for the template.
	 */
	boolean isNewTemplatePosition(DSContainer container) {
		int startRow, startCol;
		startRow = container.getStartXPos();
		startCol = container.getStartYPos();

		if (container instanceof DSSubReport) {
			startCol = ((DSSubReport) container).getStartLocation();
		}

		long templateKey = ExcelToolkit.createKey(startCol, startRow);
		if (templateKeys.containsKey(container.getTemplate()) && templateKey != 0) {
			templateKeys.put(container.getTemplate(), new Long(templateKey));
			return false;
		}
		templateKeys.put(container.getTemplate(), new Long(templateKey));
		return true;
	}

	/**
	 * Copies the communicator's parameter table into a new table, which stays empty when there is
	 * none.
	 */
	private Hashtable buildParams() {
		Hashtable result = new Hashtable();
		Hashtable commParams = null;

		if ((commParams = _commu.getparamsSting()) != null && commParams.size() != 0) {
			result.putAll(commParams);
		}
		return result;
	}

	private void traceOptions() {
		if (JRLog.isTrace(6)) {
			Object[] obj1 = new Object[] { "wordWrapType", Integer.toString(wordWrapType) };
			Object[] obj2 = new Object[] { "exportShape", Boolean.toString(exportShape) };
			Object[] obj3 = new Object[] { "shareLabel", Boolean.toString(shareLabel) };
			Object[] obj4 = new Object[] { "isNewExcelLayout", "true" };
			Object[] obj5 = new Object[] { "isBiff8", "false" };

			JRLog.trace(6, 5405008, obj4);
			JRLog.trace(6, 5405008, obj5);
			JRLog.trace(6, 5405008, obj3);
			JRLog.trace(6, 5405008, obj2);
			JRLog.trace(6, 5405008, obj1);
		}
	}

	/**
	 * A square area counts as portrait, since only width strictly greater than height returns
	 * true.
	 */
	public boolean isLandScape(Rectangle rect) {
		if (rect.width > rect.height) {
			return true;
		}
		return false;
	}

	/**
	 * Keys are sorted as strings so splits run in name order, e.g. "A1", "A10", "A2", "B1".
	 */
	void processSplits(int startSheetIdx) throws IOException, JRStopEngineException {
		if (splitMap.size() <= 0)
			return;
		LogicSplit split;
		Enumeration enumeration = splitMap.keys();
		ArrayList result = new ArrayList();
		while (enumeration.hasMoreElements()) {
			result.add(enumeration.nextElement().toString());
		}
		Collections.sort(result);
		for (int i = 0; i < result.size(); i++) {
			String key = result.get(i).toString();
			split = (LogicSplit) splitMap.get(key);
			split.process(startSheetIdx);
		}
		result = null;
	}
	
	/**
	 * Looks up the split by sheet name plus the given index and does nothing when no such split
	 * exists.
	 */
	void processContainer(DSContainer dontainer, int startSheetIdx, int sheetIdx) throws IOException, JRStopEngineException {
		String key = new StringBuffer().append(getSheetName(dontainer)).append(sheetIdx).toString();
		LogicSplit split;
		if (!splitMap.containsKey(key))
			return;
		split = (LogicSplit) splitMap.get(key);
		split.process(startSheetIdx);
	}

	/**
	 * Advances the counter the same way addContainer does, then returns it, starting it at 1 when
	 * the name has no counter yet.
	 */
	int nextSheetIndex(DSContainer container) {
		String sheetName = getSheetName(container);
		if (isNewTemplatePosition(container)) {
			if (sheetCounters.containsKey(sheetName)) {
				int counter = Integer.parseInt(sheetCounters.get(sheetName).toString());
				counter++;
				sheetCounters.put(sheetName, new Integer(counter));
			} else {
				sheetCounters.put(sheetName, new Integer(1));
			}
		}

		if (sheetCounters.containsKey(sheetName)) {
			return Integer.parseInt(sheetCounters.get(sheetName).toString());
		} else {
			sheetCounters.put(sheetName, new Integer(1));
			return 1;
		}
	}

	/**
	 * Only files directly inside dir are deleted before the directory itself; File.delete returns
	 * false rather than throwing, so anything left behind is silently kept.
	 */
	public static void deleteTemporaryPath(File dir){
		if(dir!=null){
			File[] tmpFiles=dir.listFiles();
			if(tmpFiles!=null){
				for(File tmpFile:tmpFiles){
					tmpFile.delete();
				}
			}
			dir.delete();
		}
	}
}
