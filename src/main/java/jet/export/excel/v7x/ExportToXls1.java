/*
 * Exports a report's pages to a BIFF .xls workbook by walking the page stream twice. The first
 * pass registers every color for the palette, records each object's x and width as a span and
 * prebuilds chart data; makeTpls then folds nearby spans into numbered logical columns. The second
 * pass turns page objects into Cells in page-stacked coordinates; makeTable arranges them into a
 * row and column grid widened for charts and pictures, and makeTable1 and writeRecords emit
 * labels, pictures, charts and shapes sheet by sheet. Bookmarks gathered per page let
 * addReportLink resolve in-report links last, and free then releases every buffer.
 */
package jet.export.excel.v7x;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
import jet.connect.DbBinary;
import jet.datastream.CTGridInfo;
import jet.datastream.CommEnumeration;
import jet.datastream.Communicator;
import jet.datastream.DSBody;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSReference;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTable;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderDropDownList;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.AbstractExporter;
import jet.export.ExpException;
import jet.export.excel.ExcelFormular;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.CellRow;
import jet.export.excel.v7x.xlsAffix.ChartCell;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.CommuInfo;
import jet.export.excel.v7x.xlsAffix.ExcelChartWriter;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.export.excel.v7x.xlsAffix.Record;
import jet.export.excel.v7x.xlsAffix.SumInfo;
import jet.export.excel.v7x.xlsAffix.TableCol;
import jet.export.excel.v7x.xlsAffix.TableRow;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.export.util.ImageEngine;
import jet.report.xls.BLabel;
import jet.report.xls.Biff;
import jet.report.xls.Blank;
import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.GlobalWorksheet;
import jet.report.xls.HLink;
import jet.report.xls.ImgInfo;
import jet.report.xls.ShapesInfo;
import jet.report.xls.Workbook;
import jet.report.xls.Worksheet;
import jet.thinviewer.JReportMap;
import jet.udos.JHyperLinkRslt;
import jet.util.BitmapReader;
import jet.util.JpegEncoder;
import jet.util.PictureFileFormatDetector;
import jet.util.Propertiable;
import jet.util.TempFile;

public class ExportToXls1 extends AbstractExporter
{
    public static final String EXP = ".xls";
    /**
     * Default column span in report units. writeRecords and setRightEdge use the constant, and the
     * grid code repeats 3800 as a literal for the fixed footprint of charts, pictures and maps and
     * for the extra columns that follow the last known column width.
     */
    public static final int         CELLWIDTH = 3800;
    public static final int         WIDTHSCALE = 300;
    /**
     * Default row step in report units: writeObj splits a chart height into whole 1000-unit rows
     * plus a remainder, and the grid and picture code does the same with the literal 1000.
     */
    public static final int         CELLHEIGHT = 1000;
    /**
     * Column cap and width factor: writeRecords writes at most 256 columns of a record and sizes
     * maxFW to 256, and every conversion from inches to column-width units multiplies by 72 and
     * 256 and divides by 5, so one inch becomes 3686.
     */
    public static final int         MAXCOLS = 256;
    public static final int         NOCOMPRESS = 80;
    public static final int         PARSESUM = 2;
    public static final int         EXPORTSHAPE = 1;
    public static final int         NOEXPORTSHAPE = 0;
    /**
     * Orientation given to each worksheet when writeRecords creates it; getLandScapeAndPageSize
     * sets it from the width and height of the page being processed.
     */
    protected boolean       isLandscape;
    /**
     * When true, the next getLandScapeAndPageSize treats its page as the first one; writeRecords
     * sets it back to true on every call, so each page decides orientation from its own size.
     */
    private boolean         firstPage = true;
    private boolean         uniformPages;
    private int             pageWidth;
    protected int                   pageHeight;
    private Toolkit toolkit;
    /**
     * Both comparators hold 0 and nothing in this class assigns them again, so a test for "neither
     * summaryType nor adjustType" means a render type other than 0; getRenderType also falls back
     * to 0.
     */
    private static int summaryType = 0;
    private static int adjustType = 0;
    boolean                 exportShape;
    boolean                 pendingFlag;
    /**
     * Switches every add*Cell method between registering colors and spans (true) and building
     * Cells for the grid (false); publish clears it right after makeTpls.
     */
    boolean                 firstPass = true;
    boolean                 appended;
    boolean                 shareLabel;
    /**
     * One-based number of the worksheet being filled. Deferred links and bookmarks store it, and
     * addReportLink uses it both for the "SheetN" text and, minus one, to pick the workbook sheet.
     */
    int             sheetIndex = 1;
    /**
     * Vertical band of the current page left free by sections of type 514 (above) and 517 (below);
     * getShape uses it as the top or bottom of a shape that has no attach object.
     */
    int             contentTop;
    int             contentBottom;
    int             wordWrapType;
    /**
     * Widest row of the current grid in cells; makeTable grows it when charts and pictures insert
     * columns.
     */
    int             maxRowCells;
    private int             rowCount;
    int             columnCount;
    /**
     * Row count after which the next page opens a new worksheet, clamped to 1..32000 in publish.
     */
    int             rowsPerSheet;
    int             pageIndex = 1;
    /**
     * Index into commuInfos of the communicator whose pages are being walked; it is part of every
     * chart key, so both passes must advance it identically.
     */
    int             commuIndex;
    int             available = 1;
    /**
     * Charts placed by writeObj during one writeRecords call; their right edges are computed only
     * after every column width in maxFW is known.
     */
    ArrayList               chartCells;
    private boolean printGridlines;
    private String header;
    private String footer;
    protected final Locale _locale;
    protected final String _encoding;
    /**
     * Span table keyed by tplKey(x, width). During the first pass values are XW spans; makeTpls
     * rewrites it so each key maps to an Integer logical column, which collectColumn reads for
     * every Cell. When it ends up empty, collectColumn puts every cell into the column requested.
     */
    protected Hashtable tpls;
    /**
     * Span keys of pictures, image hyperlinks and fields with a non-zero render type; makeTpls
     * uses them to add spare columns after a column whose image span is wider than its text.
     */
    protected Hashtable imageTpls;
    /**
     * ChartInfo by chart key, filled in the first pass; makeTable sets each chart's grid location,
     * writeObj moves it to the sheet row, and writeRecords removes it when the chart is added to
     * the worksheet.
     */
    Hashtable               chartInfos;
    /**
     * Chart key to the error Image returned by ExcelChartWriter; makeTable replaces each value
     * with an ImageLink that carries the location, and writeObj then queues it as a picture.
     */
    Hashtable               chartErrorImages;
    /**
     * Counts charts that share one key prefix on a page so the nth of them gets suffix _n. It is
     * renewed for each page and cleared at the start of writeRecords, so writeObj repeats the
     * numbering from _0 that getChartInfoKey used.
     */
    Hashtable               keyCounter;
    /**
     * Page index to {sheet number, first row, row after the last} of that page on its sheet;
     * addReportLink turns these into the targets of location links.
     */
    protected Hashtable bookmarks;
    /**
     * Deferred location hyperlinks mapped to the sheet number on which they appear; they wait
     * until the bookmarks of later pages exist.
     */
    protected Hashtable links;
    /**
     * PictureInfo of pictures that carry a location link, mapped to their sheet number; resolved
     * in addReportLink like links.
     */
    protected Hashtable imageLinks;
    Hashtable               pendingKeys;
    /**
     * Shape to int[4] {top, left, bottom, right}: page-stacked units as getShape stores them,
     * rewritten by makeTable into sheet rows and grid columns.
     */
    Hashtable               shapeBounds;
    /**
     * One Record per grid row of the current page, null for a row without content, built by
     * makeTable1 and drained by writeRecords.
     */
    Vector                  records;
    /**
     * ShapesInfo built from shapeBounds by addShapeProps; writeRecords adds them to the worksheet
     * and clears the list.
     */
    Vector                  chartShapes;
    /**
     * Stack of accumulated offsets. The bottom element is the page offset, which grows by each
     * page height; each container, table row, paragraph or subreport pushes its own offset on
     * entry and pops it on exit, so an object's absolute position is its own X or Y plus the top
     * offset.
     */
    Stack                   offsets;
    /**
     * One vector per open subreport holding its sections and visible groups; getShape resolves
     * attach indexes against the innermost one.
     */
    Stack                   subReportVectors;
    /**
     * One CommuInfo per communicator met in page order, each made with the pageIndex at which it
     * started; charts look theirs up by index to rebuild page numbers.
     */
    Stack                   commuInfos;
    /**
     * Pictures, media fields, chart error images and maps queued by writeObj; writeRecords pops
     * them, last pushed first, once column widths are final.
     */
    Stack                   pendingDrawings;
    /**
     * Sentinel meaning "no match" in makeTable and "skip" in makeTable1.
     */
    Cell emptyCell = new Cell();
    /**
     * Every Cell of the current page goes into both collections; makeTable drains rowCells into
     * rows and colCells into logical columns.
     */
    CellRow                 rowCells;
    CellCol                 colCells;
    ChartInfo               currentChart;
    private ChartLocInfo    currentLoc;
    CommEnumeration         commEnum;
    GlobalWorksheet         globalSheet;
    Workbook                workbook;
    Worksheet               worksheet;
    /**
     * Time spent inside nextElement, where pages are produced; it is subtracted from the export
     * time that publish logs.
     */
    protected long layoutTime;
    protected long used;
    protected ExcelFormular excelFormular;
    protected boolean isErrorLog;
    protected File tempPath;
    private File tempImageDir;
    /**
     * Template to the temp file holding its PNG bytes, so pictures that share a template are
     * encoded once and reread afterwards.
     */
    private Map imageFiles = new HashMap();
    protected boolean useBackGround = true;
    protected ImageEngine imageEngine = null;
    
    /**
     * Row number as a String to the tallest height requested; setSheetRows copies it into a
     * worksheet and clears it.
     */
    protected Hashtable sheetRowsHeight = new Hashtable();
    /**
     * First row of the current page on the current sheet; publish adds each page's record count
     * after writing it.
     */
    protected  int currentSheetRow = 0;
    /**
     * Passed to every Column; when true, parentBackground finds no inherited color.
     */
    protected  boolean isColumned = false;
    Communicator            currentCommu;
    /**
     * Widest content per column, in column-width units, for the sheet being written; a new
     * 256-slot array comes with each new sheet and setSheetColWidth applies it when the sheet is
     * closed.
     */
    protected short[] maxFW;

    public ExportToXls1(Communicator communicator, ExcelParameter excelparameter)
    {
    	// The image engine renders pictures at the screen resolution reported by Unit; free clears
    	// it after the export.
    	imageEngine  = new ImageEngine();
    	imageEngine.setResolusion(Unit.getResolution());
    	_commu = communicator;
        // Trace level 5 logs each parameter read below.
        boolean flag = JRLog.isTrace(5);
        isErrorLog = JRLog.isError(2);
        if(flag)
            JRLog.indent("Export to JReport v7 excel parameter");
        // A communicator without a locale uses the JVM default locale for formatting text columns.
        if(_commu.getLocale() == null)
        {
            _locale = Locale.getDefault();
            if(flag)
                JRLog.trace(5, 5402301, _locale);
        } else
        {
            _locale = _commu.getLocale();
        }
        // A null or empty encoding falls back to UTF-8; the chosen encoding is passed to the
        // Workbook, each Worksheet, hyperlinks and every text Column.
        if(_commu.getEncoding() == null || _commu.getEncoding().length() == 0)
        {
            if(flag)
                JRLog.trace(5, 5402302);
            _encoding = "UTF-8";
        } else
        {
            _encoding = _commu.getEncoding();
        }
        // Parameters are copied once here; later calls to the ExcelParameter have no effect on
        // this export.
        wordWrapType = excelparameter.getWordWrapType();
        exportShape = excelparameter.isExportShape();
        shareLabel = excelparameter.isShareLabel();
        header = excelparameter.getPrintPageHeader();
        footer = excelparameter.getPrintPageFooter();
        printGridlines = excelparameter.isPrintGridlines();
        if(flag)
        {
            JRLog.indent("Parameters");
            JRLog.trace(5, 5402303, String.valueOf(wordWrapType));
            JRLog.trace(5, 5402304, Boolean.valueOf(exportShape));
            JRLog.trace(5, 5402305, Boolean.valueOf(shareLabel));
            JRLog.trace(5, 5402306, header);
            JRLog.trace(5, 5402307, footer);
            JRLog.trace(5, 5402308, Boolean.valueOf(printGridlines));
            JRLog.deIndent("Parameters");
        }
        if(flag)
            JRLog.deIndent("Export to JReport v7 excel parameter");
        
    // The temp folder is created now so publish can hand its path to the Workbook, and
    // exportToStream deletes it in its finally block.
    tempPath = getTempPath();
    }

    protected  void setRowHeight(int row,short height)
    {
    // Keys are strings because setSheetRows parses them back with Integer.parseInt. Only the
    // greatest height is kept: asked 300 then 250 for row 7, the entry "7" stays 300.
    String key = String.valueOf(row);
    
    if(sheetRowsHeight.containsKey(key))
    {
        if(((Integer)sheetRowsHeight.get(key)).shortValue() < height)
        {
        Integer tmp = new Integer(height);
        sheetRowsHeight.put(key,tmp);
        }
    }
    else
    {
        Integer tmp = new Integer(height);
        sheetRowsHeight.put(key,tmp);
    }
    }


    private File getTempPath()
    {
    File f = null;
    try
        {
        // TempFile creates a fresh folder; the catch builds one by hand under java.io.tmpdir.
        f = (new TempFile(null, "excel")).createTempFolder();
        }
    catch (IOException e)
        {
        String tempdir = System.getProperty("java.io.tmpdir");
        // Fallback name is "excel" plus a random number between 0 and 10000, redrawn while a file
        // of that name exists.
        String key = "excel" + (String.valueOf((int) Math.round(10000 * Math.random())));
        File tmp = new File(tempdir, key);
        while (tmp.exists())
            {
            String s =String.valueOf((int) Math.round(10000 * Math.random()));
            tmp = new File(tempdir, s);
            }
        f = tmp;
        f.mkdirs();
        }
    return f;
    }

    /**
     * Creates a fresh image folder next to the output file, retrying names while mkdirs fails on a
     * name that exists; when no folder can be made, images go to the temp path. It appends ".xls"
     * when missing and returns a one-element list holding the written path.
     */
    public List exportToFile(String s)
        throws jet.export.ExpException, jet.JRStopEngineException
    {
        Object imageTemp = null;
        // Fails early when the target directory is unusable, before any folder is created.
        checkFilePathExist(s);
            // create the image temp path
    	do
        {
        File f = new File(s);
        // The image folder is made beside the output file, not in the temp area.
        File parent = f.getParentFile();
        String pre = "xlsImage" + String.valueOf((int) Math.round(10000 * Math.random()));
        File tempPath = new File(parent, pre);
        while (tempPath.exists())
            {
            pre ="xlsImage" + String.valueOf((int) Math.round(10000 * Math.random()));
            tempPath = new File(parent, pre);
            }
        imageTemp = tempPath;
    	}
    	while( !((File)imageTemp).mkdirs() && ((File)imageTemp).exists());
    	// A path that exists but is not a directory is dropped, and createImageFile then makes its
    	// own folder through getTempPath.
    	if(!((File)imageTemp).isDirectory())
    	    imageTemp = null;
    	   
        tempImageDir = (File)imageTemp;
        String s1;
        // The ".xls" suffix is added only when missing, so "out.xls" stays and "out" becomes
        // "out.xls".
        if(s.endsWith(".xls"))
            s1 = s;
        else
            s1 = s + ".xls";
        Object os = null;
        try
        {
            os = new FileOutputStream(s1);
            exportToStream(((java.io.OutputStream) (os)));
        }
        catch(java.io.IOException ex)
        {
            treatIOException(ex, s1, true);
        }
        finally
        {
            // The stream is closed even after a failed export; a close failure goes through the
            // same treatIOException handling as a write failure.
            if(os != null)
                try
                {
                    ((java.io.FileOutputStream) (os)).close();
                }
                catch(java.io.IOException ex)
                {
                    treatIOException(ex, s1, true);
                }
        }
        ArrayList arraylist = new ArrayList(1);
        arraylist.add(s1);
        return ((List) (arraylist));
    }

    public void exportToStream(OutputStream outputstream)
        throws jet.export.ExpException, jet.JRStopEngineException
    {
        checkOutputStream(outputstream);
        // publish writes many small records, so the caller's stream is wrapped in a buffer and
        // flushed once at the end.
        BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(outputstream);
        try
        {
            publish(bufferedoutputstream);
            bufferedoutputstream.flush();
        }
        catch(java.io.IOException ex)
        {
            treatIOException(ex, null, false);
        }
        finally
        {
        	// Both temp folders are removed whether publish succeeded or not, and the fields are
        	// nulled so a later call cannot reuse deleted folders.
        	deleteFiles(tempPath);
        	deleteFiles(tempImageDir);
        	tempPath = null;
        	tempImageDir = null;
        }
    }
    
    
private void deleteFiles(File file) {
    // Deletes only the folder's direct entries and then the folder itself; File.delete reports
    // failure by returning false, which is ignored.
    if(file == null)
        return;
    File files[] = file.listFiles();
    if(files != null)
        for(int i = 0; i < files.length; i++)
            files[i].delete();

    file.delete();
}

    protected void publish(BufferedOutputStream bufferedoutputstream)
        throws IOException, ExpException, JRStopEngineException
    {
        // Waits until the communicator has report data before its header info is read.
        waitCommunicator();
        // The null formula object reports no summaries and no sub-summaries, so table groups never
        // produce subtotal formulas here.
        excelFormular = new ExcelFormularNull();
        long timer = 0L;
        boolean log = JRLog.isTrace(4);
        if(log)
        {
            timer = System.currentTimeMillis();
            JRLog.indent("Export to JReport v7 excel");
            JRLog.trace(4, 4402301, new Timestamp(timer));
        }
        if(isErrorLog)
            JRLog.indent("To JReport v7 excel Error information");
        offsets = new Stack();
        // Base page offset at the origin; each page later shifts it down by its height.
        offsets.push(new Offset(0, 0));
        records = new Vector();
        commEnum = new CommEnumeration(_commu);
        tpls = new Hashtable();
        imageTpls = new Hashtable();
        // Both the record buffer size and the rows-per-sheet limit come from the first header of
        // the communicator.
        int minRecLen = _commu.getHeaderInfo(0).getExcelBufSize();
        rowsPerSheet = _commu.getHeaderInfo(0).getRowsPerSheet();
        bookmarks = new Hashtable();
        links= new Hashtable();
        imageLinks = new Hashtable();
        

        // A limit of 0, a negative one or one above 32000 becomes 32000, so 50000 is reduced to
        // 32000.
        if(rowsPerSheet <= 0 || rowsPerSheet > 32000)
            rowsPerSheet = 32000;
        // The workbook buffers its data under tempPath, which must exist before this line.
        workbook = new Workbook(_encoding,minRecLen,tempPath.getAbsolutePath());
        globalSheet = workbook.getGlobalWorksheet();
        globalSheet.setShareLabel(shareLabel);
        chartInfos = new Hashtable(5);
        chartErrorImages = new Hashtable(2);
        commuInfos = new Stack();
        // The root communicator starts at page 1; any other communicator met later gets its own
        // entry.
        commuInfos.push(new CommuInfo(_commu, pageIndex));
        // First pass: every page is visited only to register colors, record spans and build chart
        // data; no Cells are kept.
        while(commEnum.hasMoreElements()) 
        {
            ExportUtil.checkStop(_commu);
            currentCommu = commEnum.getCurrentCommunicator();
            long time = System.currentTimeMillis();
            DSPage  page = (DSPage)commEnum.nextElement();
            long time1 = System.currentTimeMillis();
            // Accumulates only the time spent producing the page, so the logged export time
            // excludes layout.
            layoutTime = (layoutTime + time1) - time;
            getPageSize(page);
            // A page from a different communicator pushes a new CommuInfo holding the pageIndex
            // where it starts, and commuIndex moves to it.
            if(!currentCommu.equals(((CommuInfo)commuInfos.peek()).getCommu()))
            {
                commuIndex++;
                commuInfos.push(new CommuInfo(currentCommu, pageIndex));
            }
            if(keyCounter != null && keyCounter.size() != 0)
                keyCounter.clear();
            // A fresh counter per page restarts chart key suffixes at _0 for every page.
            keyCounter = new Hashtable();
            getCells(page);
            // Shifts the page offset down by this page's height so the next page's objects sit
            // below this one in one vertical coordinate space.
            Offset  offset = (Offset)offsets.pop();
            offsets.push(new Offset(offset, 0, pageHeight));
            pageIndex++;
        }
        // The palette can only be built after the first pass, because every color used by any cell
        // must be registered before cells are styled.
        globalSheet.makePalette();
        // Second pass: enumeration, page index, communicator index and stack restart from the same
        // values as in the first pass, so chart keys built now match those stored in chartInfos.
        commEnum = new CommEnumeration(_commu);
        pageIndex = 1;
        commuIndex = 0;
        commuInfos = new Stack();
        commuInfos.push(new CommuInfo(_commu, pageIndex));
        // Logical columns must exist before the second pass, since collectColumn looks every
        // Cell's span up in tpls.
        makeTpls();
        firstPass = false;
        while(commEnum.hasMoreElements()) 
        {
            ExportUtil.checkStop(_commu);
            currentCommu = commEnum.getCurrentCommunicator();
            if(!currentCommu.equals(((CommuInfo)commuInfos.peek()).getCommu()))
            {
                commuIndex++;
                commuInfos.push(new CommuInfo(currentCommu, pageIndex));
            }

            long time = System.currentTimeMillis();
            DSPage  page = (DSPage)commEnum.nextElement();
            long time1 = System.currentTimeMillis();
            layoutTime = (layoutTime + time1) - time;
            // Sets orientation from this page before writeRecords may create a new sheet with it.
            getLandScapeAndPageSize(page);
            if(keyCounter.size() != 0)
                keyCounter.clear();
            keyCounter = new Hashtable();
            // Cells of one page only; makeTable empties both collections.
            rowCells = new CellRow(1024);
            colCells = new CellCol(1024);
            getCells(page);
            Offset  cOffset = (Offset)offsets.pop();
            offsets.push(new Offset(cOffset, 0, pageHeight));
            // makeTable fills records with one entry per grid row.
            makeTable();
            int rowsInused = records.size();
            int currendRows = currentSheetRow + rowsInused;
            // Example: a page of 60 rows starting at row 120 of sheet 1 is stored as {1, 120,
            // 180}.
            bookmarks.put(new Integer(pageIndex), (Object)new  int[]{sheetIndex, currentSheetRow, currendRows});
            pageIndex++;
            // A page that starts past rowsPerSheet opens a new worksheet: the row counter returns
            // to 0 and writeRecords(true) closes the previous sheet first, so the last page
            // written to a sheet may end past the limit.
            if(currentSheetRow > rowsPerSheet)
            {
                currentSheetRow = 0;
                writeRecords(true);
                sheetIndex++;
                currentSheetRow += rowsInused;
            } else
            {
                writeRecords(false);
                currentSheetRow += rowsInused;
            }
            // writeRecords already removes each record it writes; this also clears the list when
            // writeRecords returned early on an empty page.
            records.removeAllElements();
        }
        
        // The last sheet is never closed by writeRecords, so its row heights, column widths and
        // labels are applied here.
        this.setSheetRows(worksheet);
        
        setSheetColWidth(worksheet,maxFW);
        
        if(worksheet != null)
            worksheet.converLabel();

        currentSheetRow += records.size();
        records.removeAllElements();
        // Location links can be resolved only now, when every page has its bookmark.
        addReportLink();
        try
        {
            // The workbook is freed and every buffer released even when output fails.
            workbook.output(bufferedoutputstream);
        }
        finally
        {
            workbook.free();
            workbook = null;
            globalSheet = null;
            free();
        }
        
        if(isErrorLog)
            JRLog.deIndent("To JReport v7 excel Error information");
        if(log)
        {
            long time2 = System.currentTimeMillis();
            JRLog.trace(4, 4402302, new Timestamp(time2));
            JRLog.trace(4, 4402303, new Long((time2 - timer) - layoutTime));
            JRLog.deIndent("Export to JReport v7 excel");
        }
        if(JRLog.isAd())
            JRLog.print("Successed produce the JReport v7 format excel");
    }

    protected void setSheetColWidth(Worksheet worksheet,short[] maxFW)
    {
    // Nothing to do when no sheet was written.
    if(worksheet == null)
        return;
    
    if(maxFW == null || maxFW.length == 0)
        return;
    
    for(short i = 0; i < maxFW.length; i++)
        {
        short width = maxFW[i];
        // A width of 0 leaves the column at the default width.
        if( width > 0)
        {
            worksheet.setColumnWidth(i,width);
        }
    }
    }

    
    protected void writeRecords(boolean newSheet)
        throws IOException, JRStopEngineException
    {
        int recordsCount = records.size();
        // A page without rows writes nothing and, when a new sheet was requested, does not create
        // it either.
        if(recordsCount == 0)
            return;
        short textWidth = 0;
        // Only charts placed during this call are sized at the end.
        chartCells = new ArrayList();
        // makeTable called getChartInfoKey again for this page, so the counter is emptied to let
        // writeObj repeat the same _0, _1 numbering.
        if(keyCounter != null && keyCounter.size() != 0)
            keyCounter.clear();

        
        // Pending row heights belong to the sheet currently open, so they are flushed before a new
        // one may replace it.
        this.setSheetRows(worksheet);
        
        
        boolean alloc = false;
        // Closing the old sheet applies its column widths and labels before a fresh worksheet and
        // width array take over.
        if(newSheet || worksheet == null)
        {
            alloc = true;
            if(worksheet!= null)
            {
            setSheetColWidth(worksheet,maxFW);
            
            worksheet.converLabel();
            }
        
        maxFW = new short[MAXCOLS];

        worksheet = new Worksheet(_encoding);
        // Header, footer, grid lines and orientation are fixed when the sheet is created.
        writeHeaderAndFooterAndLandscape(worksheet);
        }
        
        // Makes the next page's getLandScapeAndPageSize take its first-page branch.
        firstPage = true;
        for(int i = 0; i < recordsCount; i++)
        {
            // Null records still occupy their row index, so blank rows of the grid stay blank in
            // the sheet.
            int curRow = currentSheetRow + i;
            Record record = (Record)records.remove(0);
            if(record != null)
            {
                int colCount = record.columns.size();
                // Columns past 256 are not written.
                colCount = colCount <= MAXCOLS ? colCount : MAXCOLS;
                int colsCnt = colCount;
                for(int j = 0; j < colsCnt; j++)
                {
                    Column  column = (Column)record.columns.get(j);
                    if(column.field != null)
                    {
                        Object field = column.field;
                        // Width estimates depend on the object kind: text fields and sums from
                        // their text and font size, paragraphs and multi-value containers from
                        // their layout width.
                        if(field instanceof DSField)
                            textWidth = textWidth(column.value, (DSField)field);
                        else
                        if(field instanceof SumInfo)
                            textWidth = textWidth(column.value, (DSField)((SumInfo)field).o);
                        else
                        if(field instanceof DSParagraph)
                              {
                            String tmpv = column.value;
                            if(tmpv == null || tmpv.length() == 0)
                                    {
                                // Example: a 2-inch paragraph gives 2 × 72 × 256 / 5 = 7372;
                                // anything above 32767, about 8.9 inches, is capped to fit a
                                // short.
                                int tmpWidth = (int)((Unit.convertUnitToInch(((DSParagraph)field).getWidth()) * 72D * (double)MAXCOLS) / 5D);
                                if(tmpWidth > 32767)
                                    textWidth = 32767;
                                else
                                {
                                    textWidth = (short)tmpWidth;
                                }
                            } else
                            {
                                textWidth = paragraphWidth(tmpv, (DSParagraph)field, true);
                            }
                        } 
                        else
                        if(field instanceof DSMultiValueContainer)
                        {
                            int tmpWidth = (int)((Unit.convertUnitToInch(((DSMultiValueContainer)field).getWidth()) * 72D * (double)MAXCOLS) / 5D);
                            if(tmpWidth > 32767)
                                textWidth = 32767;
                            else
                            {
                                textWidth = (short)tmpWidth;
                            }
                        }
                        else
                        if(field instanceof DSParagraphText)
                        {
                            int tmpWidth = (int)((Unit.convertUnitToInch(((DSParagraphText)field).getWidth()) * 72D * (double)MAXCOLS) / 5D);
                            if(tmpWidth > 32767)
                                textWidth = 32767;
                            else
                            {
                                textWidth = (short)tmpWidth;
                            }
                        }
                        // maxFW keeps the widest estimate seen for each column on this sheet.
                        if( textWidth> maxFW[column.index])
                            maxFW[column.index] = textWidth;
                        
                        textWidth = 0;
                        // getField returns a label, a blank, a picture or chart, a label and link
                        // pair, or a Vector of such objects when one column yields several.
                        field = column.getField(curRow, globalSheet,wordWrapType);
                        if(field != null)
                        {
                            if(field instanceof Vector)
                            {
                                Vector v = (Vector)field;
                                for(int k = 0; k < v.size(); k++)
                                {
                                    writeObj(column.field, v.elementAt(k), curRow, column);
                                }

                            } else
                            {
                                writeObj(column.field, field, curRow, column);
                            }
                        }
                    } 
                    else{
                        // A column without a field still yields a label, which is added directly.
                        worksheet.addLabel((BLabel)column.getField(curRow, globalSheet,wordWrapType), globalSheet);
                    }
                }
            }
        }
        
        // Charts are placed now that maxFW holds every column width of the sheet.
        int cnt = chartCells.size();
        for(int i = 0; i < cnt; i++)
        {
            DSChartPlatform obj = ((ChartCell)chartCells.get(i)).cell;
            int objX = getIntPropertyByName(obj, "X");
            int objY = getIntPropertyByName(obj, "Y");
            int objW = getIntPropertyByName(obj, "Width");
            java.lang.Object p;
            // Climbs parents until the page to read its page number.
            for(p = obj.getParent(); p != null && !(p instanceof DSPage); p = ((JRObjectResult)p).getParent());
              
            int objComNum = (((ChartCell)chartCells.get(i)).comNum);
            int comOffset = ((CommuInfo)commuInfos.get(objComNum)).getOffset();
            // Rebuilds the page index used when the key was made from the page's own number and
            // the starting page stored in CommuInfo.
            int page = ((DSPage) (p)).getPageNum() + comOffset - 1;
            // Same key layout as getChartInfoKey: template, page, X and Y joined by '*', then '$',
            // the communicator index and the repeat suffix.
            String s1 = (new StringBuffer()).append("").append(obj.getTemplateIndex()).append('*').append(page).append('*').append(objX).append('*').append(objY).append('$').append(objComNum).append('_').append(((ChartCell)chartCells.get(i)).chartIndex).toString();
            currentChart = (ChartInfo)chartInfos.remove(s1);
            currentLoc = currentChart.getChartLocInfo();
            short curLeft = currentLoc.getLeft();
            int curRight = curLeft;
            int tmp = curLeft;
            int offSet = 0;
            // Chart width converted to column-width units, inches × 72 × 256 / 5.
            objW = (int)(Unit.convertUnitToInch(objW) * 72D * (double)MAXCOLS) / 5;
            int j = objW;
            // Walks right from the chart's left column, subtracting each column's width while the
            // chart is wider; only columns with a known width move the right edge. Example:
            // remaining 9000 over widths 4000 and 3000 leaves 2000 at the third column.
            for(; tmp < maxFW.length && j > maxFW[tmp];)
            {
                if(maxFW[tmp] > 0)
                    curRight++;
                j -= maxFW[tmp];
                tmp++;
            }
            // Converts the remainder back with integer division, j × 5 / 256 / 72, so the offset
            // counts whole inches only.
            offSet = Unit.convertInchToUnit((j * 5)/ MAXCOLS / 72);
            
            // Past the last column the remainder is split into default 3800-unit columns plus an
            // offset.
            if(tmp >= maxFW.length)
                    {
                if(offSet > CELLWIDTH)
                {
                    int subCol = offSet / CELLWIDTH;
                    int subOffSet = offSet % CELLWIDTH;
                    curRight += subCol;
                    offSet = subOffSet;
                }
            }
            
            // A chart never ends in its own left column; at least one column is covered.
            currentLoc.setRight(curRight == curLeft ? (short)(curRight + 1) : (short)curRight);
            currentLoc.setRightOffset(curRight == curLeft ? 0 : (short)(int)((Unit.convertUnitToInch(offSet) * 72D * (double)MAXCOLS) / 5D));
            currentChart.setChartLocInfo(currentLoc);
            worksheet.addChart(currentChart, globalSheet, _encoding);
        }
        // Queued drawings are placed now that widths are known, last queued first.
        if(pendingDrawings != null)
        {
            for(int num = pendingDrawings.size(); --num >= 0;)
            {
                Object p = pendingDrawings.pop();
                if(p instanceof ImageCell)
                {
                    DSPicture imageCell = ((ImageCell)p).cell;
                    int imgW = getIntPropertyByName(imageCell, "Width");
                    ChartLocInfo picLoc = ((ImageCell)p).picLoc;
                    setRightEdge(picLoc, imgW, maxFW);
                    int imageType = imageCell.getObjectType();
                    // Picture object type 128 is drawn as an image and 129 as a media field; other
                    // types are dropped.
                    if(imageType == 128)
                        writePicture(imageCell, picLoc);
                    else
                    if(imageType == 129)
                        writeMediaField(imageCell, picLoc);
                    continue;
                }
                if(p instanceof PictureInfo)
                {
                    PictureInfo pInfo = (PictureInfo)p;
                    DSPicture DSpic = pInfo.getPicture();
                    int picWidth = getIntPropertyByName(DSpic, "Width");
                    ChartLocInfo picLoc = pInfo.getLoc();
                    setRightEdge(picLoc, picWidth, maxFW);
                    int picType = DSpic.getObjectType();
                    if(picType == 128)
                    {
                        writePicture(DSpic, picLoc, pInfo.getLink());
                        continue;
                    }
                    if(picType == 129)
                        writeMediaField(DSpic, picLoc);
                    continue;
                }
                if(p instanceof ImageLink)
                {
                    ImageLink lObject = (ImageLink)p;
                    int linkWidth = lObject.width;
                    ChartLocInfo picLoc = lObject.picLoc;
                    setRightEdge(picLoc, linkWidth, maxFW);
                    Image img = lObject.img;
                    // Chart error images and map images are encoded to PNG bytes here.
                    byte imgBuf[] = (new ImageEncoder()).renderImageToPNG(img);
                    // An xf index other than -1 paints the covered cells with that style under the
                    // picture.
                    if(lObject.xfIndex != -1)
                        writeImageLinkBackgroud(picLoc, worksheet, lObject.xfIndex);
                    worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(picLoc, imgBuf), lObject.link);
                }
            }

        }
        if(chartShapes != null)
        {
            for(int s = 0; s < chartShapes.size(); s++)
            {
                ShapesInfo shape = (ShapesInfo)chartShapes.elementAt(s);
                // Shapes built from object type 18 carry shape type 4 and are not written.
                if(shape.getType() == 4)
                    continue;
                worksheet.addShapes(globalSheet, shape);
            }

            chartShapes.clear();
        }
        // A sheet created here is added to the workbook once, after its content.
        if(alloc)
            workbook.add(worksheet);
    }

    protected final void getLandScapeAndPageSize(DSPage section)
    {
        // The first page fixes orientation: wider than tall is landscape.
        if(firstPage)
        {
            getPageSize(section);
            if(pageWidth > pageHeight)
                isLandscape = true;
            else
                isLandscape = false;
            uniformPages = true;
            firstPage = false;
        } else
        if(uniformPages)
        {
            int lastPageHeight = pageHeight;
            int lastPageWidth = pageWidth;
            getPageSize(section);
            // Pages stay uniform unless both height and width change; then landscape is turned off
            // and every later page only records its size.
            if(lastPageHeight != pageHeight && lastPageWidth != pageWidth)
            {
                uniformPages = false;
                isLandscape = false;
            }
        } else
        {
            getPageSize(section);
        }
    }

    protected final void getPageSize(DSPage section)
    {
        // Page area size in report units; pageHeight also shifts the page offset in publish.
        pageHeight = section.getPageArea().height;
        pageWidth = section.getPageArea().width;
    }

    protected final void addReportLink()
        throws IOException
    {
    // Each deferred link is rebuilt with a location target from its page's bookmark.
    if(links.size() != 0)
        {
        Enumeration enum1 = links.keys();
        do
        {
            if(!enum1.hasMoreElements())
                break;
            HLink s1 = (HLink)enum1.nextElement();
            int sheetNum = ((Integer)links.get(s1)).intValue();
            // The link's value is the page index under which publish stored the bookmark.
            Integer Key = new Integer(s1.getValue());
            int markPos[] = (int[])bookmarks.get(Key);
            // Example: bookmark {2, 0, 37} gives the target "Sheet2!0:37".
            String s3 = (new StringBuffer()).append("Sheet").append(markPos[0]).append('!').append(markPos[1]).append(':').append(markPos[2]).toString();
            HLink hyperlink = new HLink(s1.getRowF(), s1.getRowL(), s1.getColF(), s1.getColL(), s3, s1.getType());
            // sheetNum is one-based, the workbook index zero-based.
            workbook.getWorksheet(sheetNum - 1).addHyperLink(hyperlink, globalSheet, _encoding, null, true);
        } while(true);
        }

    if(imageLinks.size() != 0)
    {
        Enumeration enum1 = imageLinks.keys();
        do
        {
            if(!enum1.hasMoreElements())
                break;
            PictureInfo pinfo = (PictureInfo)enum1.nextElement();
            HLink s1 = pinfo.getLink();
            int sheetNum = ((Integer)imageLinks.get(pinfo)).intValue();
            Integer Key = new Integer(s1.getValue());
            int markPos[] = (int[])bookmarks.get(Key);
            String s3 = (new StringBuffer()).append("Sheet").append(markPos[0]).append('!').append(markPos[1]).append(':').append(markPos[2]).toString();
            HLink link = new HLink(s3, s1.getType());
            Worksheet worksheet = workbook.getWorksheet(sheetNum - 1);
            DSTemplatible template = pinfo.getTemplate();
            // The PNG written by writePicture for this template is reread from its temp file.
            File f = (File)imageFiles.get(template);
            FileInputStream is = new FileInputStream(f);
            byte imgBuf[] = new byte[is.available()];
            is.read(imgBuf);
            is.close();
            worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(pinfo.getLoc(), imgBuf), link);
        } while(true);
    }
    }

    protected void getShape(DSShape s)
    {
        int type = s.getObjectType();
        int x1;
        int y1;
        int x2;
        int y2;
        try
        {
            // Missing attach properties make the shape start from the origin.
            x1 = getIntPropertyByName(s, "TopAttachPosX");
            y1 = getIntPropertyByName(s, "TopAttachPosY");
            x2 = getIntPropertyByName(s, "BottomAttachPosX");
            y2 = getIntPropertyByName(s, "BottomAttachPosY");
        }
        catch(ArrayIndexOutOfBoundsException _ex)
        {
            x1 = y1 = x2 = y2 = 0;
        }
        int dsIndex = s.getTopAttachIndex();
        int dsIndex2 = s.getBottomAttachIndex();
        // Inside a subreport, attach indexes refer to the innermost subreport vector; otherwise
        // they refer to the page's own objects.
        java.util.Vector subReportVectors1 = (this.subReportVectors != null && !this.subReportVectors.empty()) ? (java.util.Vector)this.subReportVectors.peek() : null;
        JRVisiableResult top = null;
        JRVisiableResult bottom = null;
        if(subReportVectors1 == null || subReportVectors1.isEmpty()) {
            if(dsIndex != -1 || dsIndex2 != -1) {
                Object sub = s.getParent();
                // Climbs to the page to look attach objects up by index.
                for(; !(sub instanceof DSPage); sub = ((JRObjectResult)sub).getParent());
                top = dsIndex != -1 ? (JRVisiableResult)((DSPage) sub).getObject(dsIndex) : null;
                bottom = dsIndex2 != -1 ? (JRVisiableResult)((DSPage) sub).getObject(dsIndex2) : null;
            }
        } else {
            top = dsIndex != -1 ? (JRVisiableResult)subReportVectors1.elementAt(dsIndex) : null;
            bottom = dsIndex2 != -1 ? (JRVisiableResult)subReportVectors1.elementAt(dsIndex2) : null;
        }
        int realTop = 0;
        if(top != null)
        {
            // A shape attached to an invisible object is not exported.
            if(getInvisible(top))
                return;
            // A section continued from an earlier page starts at its startYPos, so that part is
            // removed from the shape's y.
            if((top instanceof DSSection) && ((DSSection)top).getStartYPos() > 0)
                y1 -= ((DSSection)top).getStartYPos();
            Point absTop = absolutePoint(top);
            x1 += absTop.x;
            realTop = y1 + absTop.y;
        } else
        {
            // Without a top attach object the shape starts at the top of the content band.
            realTop = contentTop;
        }
        int realBottom = 0;
        if(bottom != null)
        {
            if(getInvisible(bottom))
                return;
            if(bottom instanceof DSSection)
            {
                // A type 22 shape ending within 0.015 inch of its section's bottom is snapped to
                // that bottom.
                if(type == 22 && Unit.convertUnitToInch(bottom.getHeight()) - Unit.convertUnitToInch(y2) <= 0.015D)
                    y2 = bottom.getHeight();
                if(((DSSection)bottom).getStartYPos() > 0)
                    y2 -= ((DSSection)bottom).getStartYPos();
            }
            Point absBottom = absolutePoint(bottom);
            x2 += absBottom.x;
            realBottom = y2 + absBottom.y;
        } else
        {
            realBottom = contentBottom;
        }
        if(shapeBounds == null)
        {
            shapeBounds = new Hashtable();
        }
        // Adds the page offset so bounds are in the same page-stacked space as Cells.
        Offset offset0 = (Offset)offsets.elementAt(0);
        shapeBounds.put(s, new int[] {
            realTop + offset0.dy, x1 + offset0.dx, realBottom + offset0.dy, x2 + offset0.dx
        });
    }

	/**
	 * Sums X and Y from the object up to its page; each Y goes through getY with its parent's
	 * startYPos, so parts of continued sections above the page are not counted.
	 */
	private Point absolutePoint(JRVisiableResult source)
	{
		Object o = source.getParent();
		int x = source.getX();
		int y = getY(source, (o instanceof JRVisiableResult) ? ((JRVisiableResult) o).getStartYPos() : 0);
		while (!(o instanceof DSPage))
		{
			JRVisiableResult temp = (JRVisiableResult) o;
			o = ((JRObjectResult) o).getParent();
			x += temp.getX();
			y += getY(temp, (o instanceof JRVisiableResult) ? ((JRVisiableResult) o).getStartYPos() : 0);
		}
		return new Point(x, y);
	}


    protected ShapesInfo getShapeProp(DSShape shape, ChartLocInfo loc)
    {
        ShapesInfo chartShape = null;
        // Returns null for objects without the 0x10 type bit; getCells only records such objects
        // as shapes, so addShapeProps never gets null.
        int type = shape.getObjectType();
        int shapeType = 1;
        int lineType = 0;
        if((type & 0x10) == 16)
        {
            java.awt.Color  bkcolor = null;
            java.awt.Color  lineColor = null;
            int fillColor = -1;
            int lineColorInt = 0;
            float lineWidth = 0.0F;
            int lineStyle = 0;
            // Type 22 reads line properties and has no fill; other shapes read border and
            // background.
            if(type != 22)
            {
                bkcolor = getColorPropertyByName(shape, "Background");
                lineColor = getColorPropertyByName(shape, "BorderColor");
                // Border width converted from report units to points.
                lineWidth =(float)(Unit.convertUnitToInch(getIntPropertyByName(shape, "BorderWidth")) * 72D);
                lineStyle = getIntPropertyByName(shape, "BorderStyle");
            } else
            {
                lineColor = getColorPropertyByName(shape, "LineColor");
                lineWidth =(float)(Unit.convertUnitToInch(getIntPropertyByName(shape, "LineWidth")) * 72D);
                lineStyle = getIntPropertyByName(shape, "LineStyle");
            }
            // Object types 18, 19, 23 and 20 map to shape types 4, 3, 2 and 30; any other type
            // keeps 1.
            switch(type)
            {
            case 18: 
                shapeType = 4;
                break;
            case 19: 
                shapeType = 3;
                break;
            case 23: 
                shapeType = 2;
                break;
            case 20: 
                shapeType = 30;
                break;
            }
            if(bkcolor != null)
                fillColor = calculateColor(bkcolor);
            if(lineColor != null)
                lineColorInt = calculateColor(lineColor);
            // Line style 0 becomes -1 and falls through to break; 2, 3 and 4 map to 6, 2 and 8;
            // any other style keeps 0.
            switch(lineStyle)
            {
            case 0:
                lineType = -1;
                // fall through

            default:
                break;

            case 2:
                lineType = 6;
                break;

            case 3:
                lineType = 2;
                break;

            case 4:
                lineType = 8;
                break;
            }
            // Non-line shapes get at least one column and one row so they stay visible.
            if(type != 22)
            {
                if(loc.getLeft() == loc.getRight())
                    loc.setRight((short)(loc.getRight() + 1));
                if(loc.getTop() == loc.getBottom())
                    loc.setBottom((short)(loc.getBottom() + 1));
            }
            chartShape = new ShapesInfo(loc, shapeType, (short)lineType, lineColorInt, lineWidth, fillColor);
            if(type == 20)
            {
                // Corner size is passed in inches.
                int i = getIntPropertyByName(shape, "CornerFactor");
                double d = Unit.convertUnitToInch(i);
                chartShape.setCorner(d);
            } else
            if(type == 18)
            {
                if(JRLog.isError(2))
                    JRLog.error(2, 2405112);
                return chartShape;
            }
        }
        return chartShape;
    }

    protected void writePicture(DSPicture field, ChartLocInfo loc, HLink link)
        throws IOException
    {
        // Nothing is written when the engine yields no image or an image of zero size.
        Image image = this.imageEngine.getImage(true,true,field);
        if(image == null)
            return;
        if(image.getHeight(null) > 0 && image.getWidth(null) > 0)
        {
            
            DSTemplatible template =  field.getTemplate();
            // Pictures of one template share one PNG file; the first encodes and stores it, later
            // ones reread the bytes.
            File file = (File)imageFiles.get(template);
            byte[] imgBuf = null;
            if(file == null)
            {
                file = createImageFile();
            ImageEncoder encoder = new ImageEncoder();
            prepareImage(image);
            imgBuf = encoder.renderImageToPNG(image);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(imgBuf);
            fos.close();
            imageFiles.put(template, file);
            }
            else
            {
                FileInputStream is = new FileInputStream(file);
                imgBuf = new byte[is.available()];
                is.read(imgBuf);
                is.close();
            }
            if(link != null)
            {
                HLink  m = link;
                // bookmark links are resolved once all sheets are written
                if(m.getType() == HLink.TYPE_LOCATION)
                {
                 // Location links are kept with their sheet number and added in addReportLink; URL
                 // and other links are added now.
                 PictureInfo pinfo = new PictureInfo(template);
                 pinfo.setLink(link);
                 pinfo.setLoc(loc);
                 imageLinks .put(pinfo, new Integer(sheetIndex));
                }
                else
                worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(loc, imgBuf), link);
                return;
            }
            writeImage(imgBuf, loc);
            
            return;
        } else
        {
            return;
        }
    }

    protected void writePicture(DSPicture field, ChartLocInfo loc)
        throws IOException
    {
        // Same caching as the linked variant; the link comes from the communicator instead of the
        // caller.
        Image image = this.imageEngine.getImage(true,true,field);
        if(image == null)
        {
            return;
        }
        if(image.getHeight(null) > 0 && image.getWidth(null) > 0)
        {
            
            DSTemplatible template =  field.getTemplate();
            File file = (File)imageFiles.get(template);
            byte[] imgBuf = null;
            if(file == null)
            {
                file = createImageFile();
            ImageEncoder encoder = new ImageEncoder();
            prepareImage(image);
            imgBuf = encoder.renderImageToPNG(image);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(imgBuf);
            fos.close();
            imageFiles.put(template, file);
            }
            else
            {
                FileInputStream is = new FileInputStream(file);
                imgBuf = new byte[is.available()];
                is.read(imgBuf);
                is.close();
            }
            
            // A non-empty linked value becomes a URL hyperlink on the picture.
            String value = currentCommu == null ? null : currentCommu.getLinkedInfo(field.getLinkCondition());
            if(value != null && value.length() != 0)
            {
                HLink link = new HLink(value, HLink.TYPE_URL);
                worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(loc, imgBuf), link);
                return;
            } else
            {
                writeImage(imgBuf, loc);
                return;
            }
        } else
        {
            return;
        }
    }

    protected void writeImage(byte[] imgBuf, ChartLocInfo loc)
    {
        // Plain picture with no link.
        worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(loc, imgBuf));
    }
    
    private File createImageFile()
    {
        Object f = null;
        // Without an image folder from exportToFile, a fresh temp folder is made on first use.
        if(tempImageDir == null)
            tempImageDir = getTempPath();
        // Names are "xlsImage" plus a random number between 0 and 10000, redrawn while taken.
        String key = "xlsImage" +String.valueOf((int) Math.round(10000 * Math.random()));
        File file = new File(tempImageDir, key);
        while (file.exists())
            {
            key =  "xlsImage" + String.valueOf((int) Math.round(10000 * Math.random()));
            file = new File(tempImageDir, key);
            }
        boolean success =false;
       try{
           success = file.createNewFile();
       }catch (IOException e)
        {}
        // When createNewFile fails or reports the name taken, the method calls itself to try
        // another name.
        if (success)
            f = file;
        else
        	f = createImageFile();
        return (File)f;
    }

    protected void writeImage(Image image, ChartLocInfo loc)
        throws IOException
    {
        byte imgBuf[] = null;
        if(image != null)
        {
            // Encodes the image as PNG and adds it without a link.
            prepareImage(image);
            ImageEncoder encoder = new ImageEncoder();
            imgBuf = encoder.renderImageToPNG(image);
            image = null;
            worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(loc, imgBuf));
        }
    }

    private void addPictureCell(DSPicture field, int startYPos, int type)
    {
        int X = 0;
        Offset offset = (Offset)offsets.peek();
        X = field.getX() + offset.dx;
        if(firstPass)
        {
            // First pass registers a fixed 3800-wide span at the picture's X, whatever its real
            // width.
            Long key = tplKey(X, 3800);
            Object value = tpls.get(key);
            if(value == null)
            {
                XW span = new XW(X, 3800);
                tpls.put(key, span);
            }
            // Object type 129 also registers its border color; other picture types add nothing
            // more.
            if(type == 129)
            {
                registerMediaFieldColor(field);
                return;
            }
        } else
        {
            int Y = getY(field, startYPos) + offset.dy;
            // The Cell keeps the 3800 by 1000 footprint for grid placement and the picture's own
            // size from getImagePos for sizing.
            Rectangle rectangle = ExportUtil.getImagePos(field);
            Cell cell = new Cell(2, X, Y, 3800, 1000, rectangle.width, rectangle.height, field);
            rowCells.insert(cell);
            colCells.insert(cell);
        }
    }

    protected void registerMediaFieldColor(DSPicture field)
    {
        int color = -1;
        java.awt.Color cl = getColorPropertyByName(field, "BorderColor");
        if(cl != null)
            color = calculateColor(cl);
        // Only a set border color is added to the palette.
        if(color != -1)
            globalSheet.addColor(color);
    }

    protected void writeMediaField(DSPicture field, ChartLocInfo loc)
        throws IOException
    {
        Image image = null;
        int style = 0;
        // Border width converted from report units to points.
        int lineWidth = (int)(72D * Unit.convertUnitToInch(getIntPropertyByName(field, "BorderWidth")));
        int i = 4;
        int lineStyle[] = new int[i];
        int values = 0;
        int border;
        // Reads the four border styles named in Column.BORDERLINENAME and sums them; a sum of 0
        // means no border color is read.
        for(border = 0; --i >= 0;)
        {
            lineStyle[i] = getIntPropertyByName(field, Column.BORDERLINENAME[i]);
            values += lineStyle[i];
        }

        // The picture bytes come from the record column named by the ColumnName property.
        DbBinary data = (DbBinary)field.getRecord().getCell(getStringPropertyByName(field, "ColumnName"));
        if(!data.isNull())
        {
            byte originBytes[] = data.get();
            int mediaType = ((Integer)field.getPropertyByName("MediaType").getObject()).intValue();
            if(originBytes != null)
            {
                // Media type 2 is resolved from the bytes themselves; 0 and 4 are decoded by
                // Toolkit and 1 through BitmapReader.
                if(mediaType == 2)
                    mediaType = PictureFileFormatDetector.getPictureFileType(originBytes);
                if(toolkit == null)
                    toolkit = Toolkit.getDefaultToolkit();
                if(mediaType == 4 || mediaType == 0)
                {
                    image = toolkit.createImage(originBytes);
                } else
                if(mediaType == 1)
                {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(originBytes));
                    BitmapReader reader = BitmapReader.loadFromBMP(dis);
                    if(reader != null)
                    {
                        image = toolkit.createImage(reader.getMemImgSrc());
                    }
                }
                if(image != null)
                {
                    prepareImage(image);
                }
            }
        }
        if(image != null)
        {
            java.awt.Color  lineColor = null;
            int lineColorInt = -1;
            if(values > 0)
                lineColor = getColorPropertyByName(field, "BorderColor");
            if(lineColor != null)
                lineColorInt = calculateColor(lineColor);
            // One style is chosen for the whole picture, trying the border entries in order 2, 1,
            // 0 and 3.
            int preLine = 0;
            if(lineStyle[2] != 0)
                preLine = lineStyle[2];
            else
            if(lineStyle[1] != 0)
                preLine = lineStyle[1];
            else
            if(lineStyle[0] != 0)
                preLine = lineStyle[0];
            else
            if(lineStyle[3] != 0)
                preLine = lineStyle[3];
            // Style 0 clears the border color; 1 to 4 map to 0, 7, 2 and 9.
            switch(preLine)
            {
            case 0:
                lineColorInt = -1;
                // fall through

            default:
                break;

            case 1:
                style = 0;
                break;

            case 2:
                style = 7;
                break;

            case 3:
                style = 2;
                break;

            case 4:
                style = 9;
                break;
            }
            ByteArrayOutputStream memoryOutputStream = new ByteArrayOutputStream();
            (new JpegEncoder(image, 80, memoryOutputStream)).Compress();
            byte imageBuffer[] = memoryOutputStream.toByteArray();
            memoryOutputStream.close();
            worksheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(loc, imageBuffer, (short)style, lineColorInt, lineWidth, (short)border));
        }
    }

    /**
     * Has an empty body, so images reach the encoders as they are.
     */
    private void prepareImage(Image image) {
    	}

    protected void free()
    {
    	// Drops every buffer and reference after output; publish calls it in its finally block.
    	if(this.imageEngine != null)
    		this.imageEngine.clear();
    	this.imageEngine = null;
        _commu = null;
        if(records != null)
        {
            records.removeAllElements();
            records = null;
        }
        // offsets and tpls are used without a null check, so this needs a prior publish that
        // created them.
        offsets.removeAllElements();
        tpls.clear();
        if(imageTpls != null)
            imageTpls.clear();
        if(rowCells != null)
        {
            rowCells.removeAll();
            rowCells = null;
        }
        if(colCells != null)
        {
            colCells.removeAll();
            colCells = null;
        }
        if(chartInfos != null)
        {
            chartInfos.clear();
            chartInfos = null;
        }
        if(chartErrorImages != null)
        {
            chartErrorImages.clear();
            chartErrorImages = null;
        }
        if(chartCells != null)
        {
            chartCells.clear();
            chartCells = null;
        }
        if(commuInfos != null)
        {
            commuInfos.removeAllElements();
            commuInfos = null;
        }
        offsets = null;
        tpls = null;
        if(keyCounter != null)
        {
            keyCounter.clear();
            keyCounter = null;
        }
        if(chartShapes != null)
        {
            chartShapes.clear();
            chartShapes = null;
        }
        if(pendingKeys != null)
        {
            pendingKeys.clear();
            pendingKeys = null;
        }
        if(shapeBounds != null)
        {
            shapeBounds.clear();
            shapeBounds = null;
        }
        if(bookmarks != null)
        {
            bookmarks.clear();
            bookmarks = null;
        }
        if(links != null)
        {
            links.clear();
            links = null;
        }
        if(imageLinks != null)
        {
            imageLinks.clear();
            imageLinks =null;
        }
        if(pendingDrawings != null)
        {
            pendingDrawings.clear();
            pendingDrawings = null;
        }
        if(subReportVectors != null)
        {
            subReportVectors.clear();
            subReportVectors = null;
        }
        if(imageFiles != null)
            imageFiles.clear();
        imageFiles = null;
    }

    protected void getCells(DSPage section)
        throws IOException
    {
        Vector shapes = new Vector();
        // The second pass resets the content band to the whole page before sections narrow it.
        if(!firstPass)
        {
            contentTop = 0;
            contentBottom = pageHeight;
        }
        for(int i = 0; i < section.size(); i++)
        {
            JRObjectResult obj = getRealObject(section.getObject(i));
            int type = obj.getObjectType();
            if(!isExport(obj))
                continue;
            // Sections are walked as containers; in the second pass their type may narrow the
            // content band.
            if((type & 0x200) == 512)
            {
                DSSection sect = ( DSSection)obj;
                getCells((DSSection)obj, 0, false);
                if(!firstPass)
                    treatContentTopAndBottom(sect);
                continue;
            }
            if((type & 0x10) == 16)
            {
                // Shapes only register colors in the first pass; in the second they are gathered
                // and measured after the other objects, once the content band is final.
                if(firstPass)
                {
                    registerSharpColor(obj);
                    continue;
                }
                shapes.addElement(obj);
                continue;
            }
            // Object type 0x40021 is a page body, walked as a container.
            if(type == 0x40021)
                getContainer((DSBody)obj, 0, false);
        }

        for(int i = 0; i < shapes.size(); i++)
            getShape((DSShape)shapes.elementAt(i));
    }

    protected void treatContentTopAndBottom(DSSection sect)
    {
        int type = sect.getObjectType();
        // Type 514 pushes the band's top down to the section's bottom edge: a section at 0 with
        // height 1200 gives a top of 1200.
        if(type == 514)
        {
            int contentTop = sect.getY() + sect.getHeight();
            if(contentTop > this.contentTop)
                this.contentTop = contentTop;
        } else
        if(type == 517)
        {
            int contentBottom = sect.getY();
            if(contentBottom < this.contentBottom)
                this.contentBottom = contentBottom;
        }
    }

    protected final void registerSharpColor(JRObjectResult shape)
    {
        java.awt.Color  lineColor = null;
        java.awt.Color  bkColor = null;
        // Type 22 has only a line color; other shapes add border and background colors.
        if(shape.getObjectType() != 22)
        {
            lineColor = getColorPropertyByName(shape, "BorderColor");
            bkColor = getColorPropertyByName(shape, "Background");
        } else
        {
            lineColor = getColorPropertyByName(shape, "LineColor");
        }
        if(bkColor != null)
        {
            int color = calculateColor(bkColor);
            globalSheet.addColor(color);
        }
        if(lineColor != null)
        {
            int color = calculateColor(lineColor);
            globalSheet.addColor(color);
        }
    }

    protected final void getCells(DSSection section, int startYPos, boolean isSub)
    {
        // Sections are laid out like any other container.
        getContainer(section, startYPos, isSub);
    }

    protected final void getContainer(DSContainer container, int startYPos, boolean isSub)
    {
        int X = container.getX();
        int Y = getY(container, startYPos);
        Offset offset = (Offset)offsets.peek();
        // Pushes this container's offset so children are placed relative to it; popped after the
        // children.
        offset = new Offset(offset, X, Y);
        offsets.push(offset);
        // Children are measured against this container's startYPos, not the caller's.
        startYPos = container.getStartYPos();
        java.util.List children = zOrder(container.getChildren());
        for(int i = 0; i < children.size(); i++)
        {
            JRObjectResult o = getRealObject((JRObjectResult)children.get(i));
            if(isExport(o))
                treatObject(o, startYPos, isSub);
        }

        offsets.pop();
    }

    private void addParagraph(DSParagraph cell, int startYPos, boolean isSub)
    {
        // Runs of text are merged into cells only when asNotOneObject finds every child text-like;
        // otherwise each child is placed on its own.
        boolean needSplit = !asNotOneObject(cell);
        if(needSplit)
        {
            java.util.List children = zOrder(cell.getChildren());
            int ccs = children.size();
            String value = "";
            ArrayList texts = new ArrayList(2);
            java.util.List textYPos = new ArrayList(3);
            java.util.List fieldYPos = new ArrayList(3);
            if(ccs > 0)
            {
                // Text runs are concatenated; each other child closes the current run and records
                // its text together with the child's Y, or -1 to be resolved later, as the run's
                // end.
                for(int i = 0; i < ccs; i++)
                {
                    JRObjectResult render = (JRObjectResult)children.get(i);
                    if(!isExport(render))
                        continue;
                    if(render instanceof DSParagraphText)
                    {
                        String text = ((DSParagraphText)render).getText();
                        if(text == null)
                            continue;
                        value = (new StringBuffer()).append(value).append(text).toString();
                        continue;
                    }
                    if(render instanceof DSField)
                    {
                        DSField field = (DSField)render;
                        int position = CCUtil.getIntPropertyByName(field, "position");
                        if(position == 3)
                        {
                            // A field with position 3 always ends the run and is placed as its own
                            // object.
                            texts.add(field);
                            textYPos.add(value);
                            value = "";
                            fieldYPos.add(new Integer(field.getY()));
                            continue;
                        }
                        if(((DSField)render).getRender() instanceof RenderText)
                        {
                            String text = render.toString();
                            if(text == null)
                                continue;
                            value = (new StringBuffer()).append(value).append(text).toString();
                            continue;
                        }
                        fieldYPos.add(new Integer(field.getY()));
                        textYPos.add(value);
                        value = "";
                        texts.add(field);
                        continue;
                    }
                    fieldYPos.add(new Integer(-1));
                    textYPos.add(value);
                    value = "";
                    texts.add(render);
                }

                // Each run spans from the previous end to its own end. Example: "Hello " before a
                // field at y 300 becomes a cell from 0 to 300, and text after it fills from 300 to
                // the paragraph bottom.
                int prevEndY = 0;
                for(int i = 0; i < textYPos.size(); i++)
                {
                    String tmp = (String)textYPos.get(i);
                    if(tmp.length() != 0)
                    {
                        Offset offset = (Offset)offsets.peek();
                        int X = cell.getX() + offset.dx;
                        int Y = getY(cell, startYPos) + offset.dy;
                        short width = paragraphWidth(tmp, cell, false);
                        int endY = ((Integer)fieldYPos.get(i)).intValue();
                        // -1 marks a non-field child, whose Y is read through getY.
                        if(endY < 0)
                            endY = getY((JRObjectResult)texts.get(i));
                        int height = endY - prevEndY;
                        int startY = Y + prevEndY;
                        prevEndY = endY;
                        addParagraphCell(X, startY, width, height, tmp, cell);
                    }
                }

                // Text after the last separate child fills down to the paragraph's bottom.
                if(value.length() != 0)
                {
                    Offset offset = (Offset)offsets.peek();
                    int X = cell.getX() + offset.dx;
                    int Y = getY(cell, startYPos) + offset.dy;
                    short width = paragraphWidth(value, cell, false);
                    int startY = Y + prevEndY;
                    addParagraphCell(X, startY, width, cell.getHeight() - prevEndY, value, cell);
                }
                // Separated children are then placed inside the paragraph's own offset.
                if(texts.size() != 0)
                {
                    Offset offset;
                    if(offsets.isEmpty())
                        offset = new Offset(cell.getX(), getY(cell, startYPos));
                    else
                        offset = new Offset((Offset)offsets.peek(), cell.getX(), getY(cell, startYPos));
                    offsets.push(offset);
                    startYPos = cell.getStartYPos();
                    for(int i = 0; i < texts.size(); i++)
                        treatObject((JRObjectResult)texts.get(i), startYPos, isSub);

                    offsets.pop();
                }
            }
        } else
        {
            Offset offset;
            if(offsets.isEmpty())
                offset = new Offset(cell.getX(), getY(cell, startYPos));
            else
                offset = new Offset((Offset)offsets.peek(), cell.getX(), getY(cell, startYPos));
            offsets.push(offset);
            java.util.List children = zOrder(cell.getChildren());
            int ccs = children.size();
            startYPos = cell.getStartYPos();
            for(int i = 0; i < ccs; i++)
            {
                JRObjectResult render = (JRObjectResult)children.get(i);
                if(isExport(render))
                    if(render instanceof DSParagraphText)
                    {
                        DSParagraphText text = (DSParagraphText)render;
                        String value = text.getText();
                        if(value != null && value.length() > 0)
                        {
                            offset = (Offset)offsets.peek();
                            // Each text run becomes its own cell at the run's position inside the
                            // paragraph.
                            int tmpX = text.getX() + text.getTextX() + offset.dx;
                            int tmpY = text.getY() + text.getTextY() + offset.dy;
                            int witdh = text.getWidth();
                            int height = text.getHeight();
                            addCell(tmpX, tmpY, witdh, height, value, text);
                        }
                    } else
                    {
                        treatObject(render, startYPos, isSub);
                    }
            }

            offsets.pop();
        }
    }

    protected boolean asNotOneObject(DSParagraph cell)
    {
        // Returns true as soon as an exported child is neither a text run nor a field with render
        // type 0 and a position other than 3.
        java.util.List children = zOrder(cell.getChildren());
        int ccs = children.size();
        if(ccs > 0)
        {
            for(int i = 0; i < ccs; i++)
            {
                JRObjectResult render = (JRObjectResult)children.get(i);
                if(!isExport(render))
                    continue;
                if(render instanceof DSParagraphText)
                    continue;
                if(render instanceof DSField)
                {
                    DSField dSField = (DSField)render;
                    int position = CCUtil.getIntPropertyByName(dSField, "position");
                    if(position == 3)
                        return true;
                    int textAdjust = getRenderType((DSField)render);
                    if(textAdjust != summaryType && textAdjust != adjustType)
                        return true;
                } else
                {
                    return true;
                }
            }

            return false;
        }
        else return false;
    }

    private int getY(JRObjectResult t)
    {
        // Reads Y for containers, sections, chart platforms of type 71 and pictures; any other
        // object counts as 0.
        int type = t.getObjectType();
        if((type & 0x20) == 32)
            return ((DSContainer)t).getY();
        if((type & 0x200) == 512)
            return ((DSSection)t).getY();
        if((type & 0x40) == 64)
        {
            if(type == 71)
                return ((DSChartPlatform)t).getY();
        } else
        if((type & 0x80) == 128)
            return ((DSPicture)t).getY();
        return 0;
    }
    
    private short paragraphWidth(String str, DSParagraph cell, boolean mutiValue)
    {
        short width;
        int textWidth = cell.getWidth();
        if(mutiValue)
        {
            int fontSize = getIntPropertyByName(cell, "FontSize");
            width = getWidth(str, textWidth, fontSize);
        } else
        {
            int tmpWidth = (int)((Unit.convertUnitToInch(textWidth) * 72D * (double)MAXCOLS) / 5D);
            if(tmpWidth > 32767)
                width = 32767;
            else
            {
                width = (short)tmpWidth;
            }
        }
        return width;
    }
  
    /**
     * register the Paragraph color
     */
    protected final void registParagrphColor(DSParagraph obj)
    {
        int colorIndex;
        int tmpColors[] = getParagraphColor(obj);
        // The third slot of getParagraphColor is always -1, so at most two colors are registered.
        for(int i = 0; i < 3; i++)
        {
            if((colorIndex = tmpColors[i]) != -1)
                globalSheet.addColor(colorIndex);
        }
    }
    
    protected int[] getParagraphColor(DSParagraph obj)
    {
        int tmpColors[] = {-1, -1, -1};
        // Paragraph text is always black; only the background comes from the paragraph.
        java.awt.Color  foreColor = java.awt.Color.black;
        java.awt.Color  backColor=getColorPropertyByName(obj,"Background");
        tmpColors[0] = calculateColor(foreColor);
        if(backColor != null)
        {
            tmpColors[1] = calculateColor(backColor);
        }
        return tmpColors;
    }

    private void addParagraphCell(int X, int Y, int width, int height, String value, DSParagraph cell)
    {
        // First pass registers colors and the span; second pass creates a text Cell holding the
        // run's value.
        if(firstPass)
        {
            registParagrphColor(cell);   
            
            Long key = tplKey(X, width);
            Object value1 = tpls.get(key);
            if(value1 == null)
            {
                XW span = new XW(X, width);
                tpls.put(key, span);
            }
        } else
        {
            Cell cell1 = new Cell(0, X, Y, width, height, cell);
            cell1.setValue(value);
            rowCells.insert(cell1);
            colCells.insert(cell1);
        }
    }

    private void addCell(int X, int Y, int width, int height, String value, DSParagraphText cell)
    {
        if(firstPass)
        {
            int tmpColors[] = {-1, -1, -1};
            java.awt.Color  foreColor = null;
            java.awt.Color  backColor = null;
            foreColor=getColorPropertyByName(cell,"Foreground");
            backColor=getColorPropertyByName(cell,"Background");
            // Foreground is passed to calculateColor without a null check, so the text run must
            // carry one.
            tmpColors[0] = calculateColor(foreColor);
            if(backColor != null)
            {
                tmpColors[1] = calculateColor(backColor);
            }
            globalSheet.addColor(tmpColors[0]);
            if(tmpColors[1] != -1)
                globalSheet.addColor(tmpColors[1]);
            
            Long key = tplKey(X, width);
            Object value1 = tpls.get(key);
            if(value1 == null)
            {
                XW span = new XW(X, width);
                tpls.put(key, span);
            }
        } else
        {
            // The Cell keeps the text object, whose own text is read later by appendResult.
            Cell cell1 = new Cell(0, X, Y, width, height, cell);
            rowCells.insert(cell1);
            colCells.insert(cell1);
        }
    }

    protected final void treatObject(JRObjectResult object, int startYPos, boolean isSub)
    {
        int type = object.getObjectType();
        
        // Types with the 0x20 bit are containers, dispatched by exact type; 262178, 262179 and
        // 262183 equal 0x40022, 0x40023 and 0x40027.
        if((type & 0x20) == 32)
        {
            switch(type)
            {
            default:
                getContainer((DSContainer)object, startYPos, isSub);
                break;

            case 33:
            case 37:
            case 45:
                getCells((DSSubReport)object, startYPos);
                break;

            case 36:
                addTextObject((DSTextObj)object, startYPos, isSub);
                break;

            case 40:
               
                addMapCell((DSMap)object,startYPos,isSub);
                break;

            case 262183: 
                addMultiValue((DSMultiValueContainer)object, startYPos, isSub);
                break;

            case 262179: 
                getCells((DSTableObject)object, startYPos, isSub);
                break;

            case 262178: 
            	addParagraph((DSParagraph)object, startYPos, isSub);
                break;
            }
        } else
        if((type & 0x200) == 512)
            getCells((DSSection)object, startYPos, isSub);
        else
        if((type & 0x40) == 64)
        {
            if(type == 71)
            {
                addChartCell((DSChartPlatform)object, startYPos);
            }
        } else
        if((type & 0x80) == 128)
        {
            addPictureCell((DSPicture)object, startYPos, type);
        } else
        if((type & 0x100) == 256 && ((DSField)object).getStartLine() != -1)
        {
            addFieldCell((DSField)object, startYPos, isSub);
        } else
        if(type == 4096)
        {
            addHyperLink((JRVisiableResult)object, startYPos);
        } else
        if(JRLog.isAd())
            JRLog.print((new StringBuffer()).append("Now, can not treat this object : ").append(object).append(" its type is : ").append(type).append(" its parent is : ").append(object.getParent()).toString());
    }

     private void addMapCell(DSMap map, int startYPos, boolean isSub)
    {
         Offset offset = (Offset)offsets.peek();
    	 int x = map.getX()+offset.dx;
    	 // Maps use the fixed 3800-wide footprint, like pictures.
    	 if(firstPass) 
         {
            Long key = tplKey(x, 3800);
            Object value = tpls.get(key);
            if(value == null)
            {
                XW span = new XW(x, 3800);
                tpls.put(key, span);
            }
        } else
        {  
        	int y = getY(map,startYPos) + offset.dy;
        	int width = map.getWidth();
        	int height = map.getHeight();
            // The Cell carries the map's real size for sizing the image.
            Cell cell = new Cell(2, x, y, 3800, 1000, width, height, map);
            rowCells.insert(cell);
            colCells.insert(cell);
        }
    	
    }
    
    private void addMultiValue(DSMultiValueContainer container, int startYPos, boolean isSub)
    {
        Render render = container.getRender();
        Offset offset = (Offset)offsets.peek();
        int x = container.getX()+offset.dx;
        // Y comes from the container directly, without the startYPos adjustment of getY.
        int y = container.getY()+offset.dy;
        int width = container.getWidth();
        int height = container.getHeight();
        // Only list and drop-down renders with at least one value are exported.
        if(render instanceof RenderList)
        {
            List texts = ((RenderList)render).getValues();
            if(texts != null && texts.size() != 0)
                addMultiValueCell(x, y, width, height, container);

        } else
        if(render instanceof RenderDropDownList)
        {
            List texts = ((RenderDropDownList)render).getValues();
            if(texts != null && texts.size() != 0)
                addMultiValueCell(x, y, width, height, container);
        } else
        if(JRLog.isAd())
            JRLog.print((new StringBuffer()).append("Now can not treat the render type : ").append(render).append(" in multivalue when export to excel 2000").toString());
    }

    private void addMultiValueCell(int X, int Y, int width, int height, DSMultiValueContainer cell)
    {
        if(firstPass)
        {
            int tmpColors[] = { -1, -1, -1};
            java.awt.Color  foreColor = null;
            java.awt.Color  backColor = null;
            // Registers black as the text color and the container's background when set.
            foreColor = getColorPropertyByName(cell, "Background");
            backColor = java.awt.Color.black;
            tmpColors[0] = calculateColor(backColor);
            if(foreColor != null)
            {
                tmpColors[1] = calculateColor(foreColor);
            }

            globalSheet.addColor(tmpColors[0]);
            if(tmpColors[1] != -1)
                globalSheet.addColor(tmpColors[1]);

           Long key = tplKey(X, width);
            Object value = tpls.get(key);
            if(value == null)
            {
                XW span = new XW(X, width);
                tpls.put(key, span);
            }
        } else
        {
            Cell cell1 = new Cell(0, X, Y, width, height, cell);
            rowCells.insert(cell1);
            colCells.insert(cell1);
        }
    }

    protected boolean isGroup(JRObjectResult obj)
    {
        int type = obj.getObjectType();
        // A group has all three bits 0x20, 0x08 and 0x04 set.
        return (type & 0x2c) == 44;
    }

    protected void getCells(DSTableObject table, int startYPos, boolean isSub)
    {
        int X = table.getX();
        int Y = getY(table, startYPos);
        Offset offset = (Offset)offsets.peek();
        offset = new Offset(offset, X, Y);
        offsets.push(offset);
        startYPos = table.getStartYPos();
        java.util.List gObj = table.getChildren();
        int size = gObj.size();
        // With the null formula object this is always false, so the group branch adds nothing.
        boolean hasSubSummary = excelFormular.hasSubSummary(table);
        for(int i = 0; i < size; i++)
        {
            JRObjectResult obj = getRealObject((JRObjectResult)gObj.get(i));
            if(isGroup(obj))
            {
                if(hasSubSummary && !firstPass)
                    excelFormular.getNotColumnedSubSum(obj);
            } else
            {
                excelFormular.hasSubSummary(table);
                // Every child that is not a group must be a DSTableRow.
                DSTableRow container = (DSTableRow)getRealObject((JRObjectResult)gObj.get(i));
                if(isExport(container))
                    addTableRow(container, startYPos, isSub);
            }
        }

        offsets.pop();
    }

    private void addTableRow(DSTableRow container, int startYPos, boolean isSub)
    {
        // Row offset is pushed so its cells are placed relative to the row.
        Offset offset = new Offset((Offset)offsets.peek(), container.getX(), getY(container, startYPos));
        offsets.push(offset);
        startYPos = container.getStartYPos();
        java.util.List children = container.getChildren();
        for(int i = 0; i < children.size(); i++)
        {
            JRObjectResult o = getRealObject((JRObjectResult)children.get(i));
            if(!isExport(o))
                continue;
            // Row children are treated as sub-objects, with isSub true.
            treatObject(o, startYPos, true);
        }

        offsets.pop();
    }

    private void addHyperLink(JRVisiableResult h, int startYPos)
    {
        int X = 0;
        Offset offset = (Offset)offsets.peek();
        int width = 0;
        int mark = 0;
        // A hyperlink without a display image is placed as text at its own width; others take the
        // fixed 3800 image footprint.
        if((h instanceof JHyperLinkRslt) && h.getPropertyByName("displayImage").getObject() == null)
        {
            mark = 1;
            width = h.getWidth();
        } else
        {
            width = 3800;
            mark = 0;
        }
        X = h.getX() + offset.dx;
        if(firstPass)
        {
            registerUDOColor(h);
            Long key = tplKey(X, width);
            Object value = tpls.get(key);
            if(value == null)
            {
                XW span = new XW(X, width);
                tpls.put(key, span);
                // Image-like hyperlinks also mark their span in imageTpls so makeTpls can widen
                // the column.
                if(mark == 0)
                    imageTpls.put(key, span);
            }
        } else
        {
            Cell cell = null;
            if(mark != 0)
                cell = new Cell(0, X, getY(h, startYPos) + offset.dy, width, h.getHeight(), h);
            else
                cell = new Cell(2, X, getY(h, startYPos) + offset.dy, width, 1000, h.getWidth(), h.getHeight(), h);
            rowCells.insert(cell);
            colCells.insert(cell);
        }
    }

    protected final void registerUDOColor(JRVisiableResult field)
    {
        if(field instanceof JHyperLinkRslt)
        {
            if(((Image) field.getPropertyByName("displayImage").getObject()) == null)
            {
                java.awt.Color fcolor = (java.awt.Color) field.getPropertyByName("foreground").getObject();
                java.awt.Color bcolor = (java.awt.Color) field.getPropertyByName("background").getObject();
                int color = calculateColor(fcolor);
                globalSheet.addColor(color);
                if(bcolor != null)
                {
                    color = calculateColor(bcolor);
                    globalSheet.addColor(color);
                }
            } else
            {
                // Image hyperlinks and other objects register color 255.
                globalSheet.addColor(255);
            }
        } else
        {
            globalSheet.addColor(255);
        }
    }

    private void addChartCell(DSChartPlatform cell, int startYPos)
    {
        Offset offset = (Offset)offsets.peek();
        // Chart X comes from its X property, not getX.
        int X = getIntPropertyByName(cell, "X") + offset.dx;
        if(firstPass)
        {
             Long key = tplKey(X, 3800);
            Object value = tpls.get(key);
            if(value == null)
            {
                XW span = new XW(X, 3800);
                tpls.put(key, span);
            }

            ExcelChartWriter process = new ExcelChartWriter(globalSheet, _encoding);
            // The key is drawn before the chart info is built, so duplicates on one page get
            // increasing suffixes in document order.
            String s1 = getChartInfoKey(cell);
            process.createChartInfo(cell);
            // A chart that fails to build keeps its error image and is later exported as a
            // picture.
            if(process.isError())
                chartErrorImages.put(s1, process.getErrorImage());
            else
                chartInfos.put(s1, process.getChartInfo());
        } else
        {
            int Y = getY(cell, startYPos) + offset.dy;
            // Type 1 marks a chart Cell for makeTable.
            Cell cell1 = new Cell(1, X, Y, 3800, 1000, cell);
            rowCells.insert(cell1);
            colCells.insert(cell1);
        }
    }

    protected void getCells(DSSubReport cell, int startYPos)
    {
        java.util.Vector child = new java.util.Vector();
        List chartList = new ArrayList();
        if(subReportVectors == null)
            subReportVectors = new Stack();
        // Pushes this subreport's vector so shapes inside it resolve attach indexes against it.
        subReportVectors.push(child);
        int X = cell.getX();
        int Y = getY(cell, startYPos);
        Offset offset = (Offset)offsets.peek();
        offset = new Offset(offset, X, Y);
        offsets.push(offset);
        startYPos = cell.getStartYPos();
        java.util.List children = zOrder(cell.getChildren());
        int ccs = children.size();
        for(int i = 0; i < ccs; i++)
        {
            JRObjectResult obj = getRealObject((JRObjectResult)children.get(i));
            int objType = obj.getObjectType();
            if(isExport(obj))
            {
                if((objType & 0x200) == 512)
                {
                    getCells((DSSection)obj, startYPos, true);
                } else
                if(objType == 0x40021)
                    getContainer((DSBody)obj, startYPos, true);
                else
                if(obj instanceof DSContainer)
                {
                    if(objType == 0x40023)
                        getCells((DSTableObject)obj, startYPos, true);
                    else
                        getContainer((DSContainer)obj, startYPos, true);
                } else
                if((objType & 0x10) == 16)
                {
                    // Shapes register colors in the first pass and, in the second, are measured
                    // after all other children.
                    if(firstPass)
                    {
                        registerSharpColor(obj);
                    } else
                    {
                        chartList.add(obj);
                    }
                } else
                {
                    treatObject(obj, startYPos, true);
                }
            }
            // Sections always enter the vector and groups only when visible, keeping the positions
            // that attach indexes point to.
            if(!getInvisible(obj))
            {
                if((objType & 0x200) == 512)
                    child.addElement(obj);
                else
                if(obj instanceof DSGroup)
                    child.addElement(obj);
            } else
            if((objType & 0x200) == 512)
                child.addElement(obj);
        }

        for(int i = 0; i < chartList.size(); i++)
            getShape((DSShape)chartList.get(i));

        subReportVectors.pop();
        offsets.pop();
    }

    private void addFieldCell(DSField field, int startYPos, boolean isSub)
    {    
    	Offset offset = (Offset)offsets.peek();
        // Width property first, layout width when it is 0 or less.
        int fieldWidth = getIntPropertyByName(field, "Width");
        fieldWidth = fieldWidth > 0 ? fieldWidth : field.getWidth();
        int renderType = getRenderType(field);
        // A non-zero render type keeps the layout width; a render type of 0 outside a crosstab is
        // sized from its text and font instead.
        boolean useOldWidth = renderType != summaryType && renderType != adjustType;
        if(useOldWidth || field.getParent() instanceof DSCrossTab)
            ;
        else
        {
            String value = field.toString();
            fieldWidth = textWidth(value, field);
        }
        fieldWidth = fieldWidth > 0 ? fieldWidth : field.getWidth();
        int X = field.getX() + offset.dx;
        // First pass registers colors and span; non-zero render types also go into imageTpls.
        if(firstPass)
        {
            registerFieldColor(field);
            
            Long key = tplKey(X, fieldWidth);
            Object obj = tpls.get(key);
            if(obj == null)
            {
                XW span = new XW(X, fieldWidth);
                tpls.put(key, span);
                if(useOldWidth)
                    imageTpls.put(key, span);
            }
        } else
        {
            int Y = getY(field, startYPos) + offset.dy;
            int fieldHeight = getIntPropertyByName(field, "Height");
            fieldHeight = fieldHeight > 0 ? fieldHeight : field.getHeight();
            Cell cell = null;
            // Type 4 Cells use a one-row default height for placement and keep their real size;
            // type 0 Cells use the field's size directly.
            if(useOldWidth)
                cell = new Cell(4, X, Y, fieldWidth, 1000, fieldWidth, fieldHeight, field);
            else
                cell = new Cell(0, X, Y, fieldWidth, fieldHeight, field);
            if(field instanceof DSDBField)
                cell.isDBField = true;
            rowCells.insert(cell);
            colCells.insert(cell);
            if(!cell.isDBField)
                return;
            // Database fields outside crosstabs are handed to addSummary, which does nothing in
            // this class.
            if(field.getParent() instanceof DSCrossTab)
            {
                return;
            } else
            {
                addSummary((DSDBField)field, isSub, cell);
                return;
            }
        }
    }

    protected int getRenderType(DSField field)
    {
        // A field without a renderType property counts as type 0.
        int renderType = ExportToXls1.summaryType;
        Propertiable pro = field.getPropertyByName("renderType");
        if(pro != null)
            renderType = ((Integer)pro.getObject()).intValue();
        return renderType;
    }

    private Long tplKey(int X, int width)
    {
        // X goes in the high 32 bits and width in the low ones: X 100 and width 3800 give
        // 429496733400; keyWidth reads the width back.
        return new Long(((long)X << 32) + width);
    }


    protected void addSummary(DSDBField field, boolean isSub, Cell cell)
    {
    
    }

    protected final void registerFieldColor(DSField cell)
    {           
        int colors[] = new int[3];
        // Registers foreground and border always and the background only when set.
        int tmpColors[] = getColor(cell);
        globalSheet.addColor(tmpColors[0]);
        if(tmpColors[1] != -1)
            globalSheet.addColor(tmpColors[1]);
        globalSheet.addColor(tmpColors[2]);
    }

    private void addTextObject(DSTextObj textObj, int startYPos, boolean isSub)
    {
        // Text objects are laid out as containers.
        getContainer(textObj, startYPos, isSub);
    }

    protected void makeTpls()
    {
        int total = tpls.size();
        int imgTotal = imageTpls.size();
        // Without spans there is nothing to assign.
        if(total < 1 && imgTotal < 1)
            return;
        XW span[] = new XW[total];
        int current = 0;
        // Insertion sort by x ascending, wider spans first at equal x.
        for(Enumeration enum1 = tpls.elements(); enum1.hasMoreElements();)
        {
            XW cl1 = (XW)enum1.nextElement();
            int i;
            for(i = 0; i < current && (cl1.x >= span[i].x && (cl1.x != span[i].x || cl1.w <= span[i].w)); i++);
            System.arraycopy(span, i, span, i + 1, current - i);
            span[i] = cl1;
            current++;
        }
        // From here tpls maps span keys to logical column numbers.
        tpls.clear();
        // With a single span, tpls stays empty and collectColumn puts every cell in column 0.
        if(current <= 1)
            return;
        // Repeatedly takes the leftmost remaining span and gives it, plus every span starting
        // before its middle or centered before its right edge, the next column number.
        XW spanTmp2 = span[0];
        while(spanTmp2 != null)
        {
            // Widths above 3800 count as 3800. Example: spans (0, 3800), (1000, 2000) and (5000,
            // 3800) give columns 0, 0 and 1, since 1000 is before the middle at 1900.
            int tmpWidth = spanTmp2.w > 3800 ? 3800 : spanTmp2.w;
            int span2Middle = spanTmp2.x + tmpWidth / 2;
            int span2X = spanTmp2.x + tmpWidth;
            XW cl2[] = new XW[span.length];
 
            tpls.put(tplKey(spanTmp2.x, spanTmp2.w), new Integer(columnCount));
            int i = 0;
            for(; i < current; i++)
            {
                // Matching spans are removed from the array, so current shrinks and the index
                // steps back.
                if(span[i].x < span2Middle || span[i].x + span[i].w < span2X + span[i].w / 2)
                {
                    Long tmpKey = tplKey(span[i].x, span[i].w);
                    tpls.put(tmpKey, new Integer(columnCount));
                    if(i != 0)
                        System.arraycopy(span, 0, cl2, 0, i);
                    System.arraycopy(span, i + 1, cl2, i, span.length - 1 - i);                
                
                    span = cl2;
                    current--;
                    i--;
                }
            }
            // An empty array leaves null in slot 0 and ends the loop.
            spanTmp2 = span[0];
            columnCount++;
        }
        // Image spans can claim more width than their column's text; extra columns are inserted to
        // the right.
        if(imgTotal > 0)
        {
            int rightColumn = 0;
            int textWidth[] = new int[columnCount];
            int imgWidth[] = new int[columnCount];
            ArrayList imgKeysByImgTemplateInColumn[] = new ArrayList[columnCount];
            ArrayList imgKeysInColumn[] = new ArrayList[columnCount];
            for(Enumeration enum2 = imageTpls.keys(); enum2.hasMoreElements();)
            {
                Long imgKey = (Long)enum2.nextElement();
                int width2 = keyWidth(imgKey);
                // Image keys are taken out of tpls while text widths are measured, then put back.
                int logicColNo = ((Integer)tpls.remove(imgKey)).intValue();
                if(imgWidth[logicColNo] < width2)
                    imgWidth[logicColNo] = width2;
                java.util.List keys;
                if(imgKeysByImgTemplateInColumn[logicColNo] == null)
                {
                    keys = new ArrayList();
                } else
                {
                    keys = imgKeysByImgTemplateInColumn[logicColNo];
                }
                keys.add(imgKey);
                imgKeysByImgTemplateInColumn[logicColNo] = (ArrayList)keys;
                imageTpls.put(imgKey, new Integer(logicColNo));
            }

            // The second per-column list gathers text keys.
            for(Enumeration enum3 = tpls.keys(); enum3.hasMoreElements();)
            {
                Long textKey = (Long)enum3.nextElement();
                int width2 = keyWidth(textKey);
                int logicColNo = ((Integer)tpls.get(textKey)).intValue();
                if(textWidth[logicColNo] < width2)
                    textWidth[logicColNo] = width2;
                java.util.List keys;
                if(imgKeysInColumn[logicColNo] == null)
                    keys = new ArrayList();
                else
                    keys = imgKeysInColumn[logicColNo];
                keys.add(textKey);
                imgKeysInColumn[logicColNo] = (ArrayList)keys;
            }

            for(Enumeration enum2 = imageTpls.keys(); enum2.hasMoreElements();)
            {
                Object tmpKey = enum2.nextElement();
                Object logicColNo = imageTpls.remove(tmpKey);
                tpls.put(tmpKey, logicColNo);
            }

            // Example: an image of width 9000 in a column whose widest text is 2000 needs 7000
            // more, that is one extra 3800 column, and every key of later columns shifts right by
            // one.
            for(int i = 0; i < columnCount; i++)
            {
                int needWidth = imgWidth[i];
                int coulumAdd = 0;
                if(needWidth > 0)
                {
                    int lostWidth = 0;
                    if(textWidth[i] > 0)
                        needWidth -= textWidth[i];
                    if(needWidth > 0)
                    {
                        coulumAdd = needWidth / 3800;
                        lostWidth = needWidth % 3800;
                    }
                    if(coulumAdd > 0)
                    {
                        rightColumn += coulumAdd;
                        for(int j = i + 1; j < columnCount; j++)
                        {
                            java.util.List keys = imgKeysByImgTemplateInColumn[j];
                            if(keys != null)
                            {
                                for(int k = 0; k < keys.size(); k++)
                                {
                                    Object key = keys.get(k);
                                    Object logicColNo = tpls.get(key);
                                    int logicColInt = ((Integer)logicColNo).intValue() + coulumAdd;
                                    logicColNo = new Integer(logicColInt);
                                    tpls.put(key, logicColNo);
                                }

                            }
                            keys = imgKeysInColumn[j];
                            if(keys != null)
                            {
                                for(int k = 0; k < keys.size(); k++)
                                {
                                    Object key = keys.get(k);
                                    Object logicColNo = tpls.get(key);
                                    int logicColInt = ((Integer)logicColNo).intValue() + coulumAdd;
                                    logicColNo = new Integer(logicColInt);
                                    tpls.put(key, logicColNo);
                                }

                            }
                        }

                    }
                }
            }

            // Column count includes all inserted columns.
            columnCount += rightColumn;
        }
    }

    private int keyWidth(Long key)
    {
        // Low 32 bits of the key, that is the width stored by tplKey.
        return (int)key.longValue();
    }

    protected void makeTable()
        throws IOException, JRStopEngineException
    {
        int chartCount = 0;
        maxRowCells = 0;
        TableRow row = new TableRow(1024);
        TableCol col = new TableCol(16);
        // Each remaining cell seeds a row with the cells in its vertical band.
        while(rowCells.length > 0) 
        {
            Cell cell = rowCells.getCell(0);
            rowCells.delete(0);
            row.add(collectRow(cell));
            continue;
        }
        // One column per logical column number, up to and including columnCount.
        for(int i = 0; i <= columnCount; i++)
        {
            if(colCells.length == 0)
                continue;
            col.add(collectColumn(i));
        }

        int colLength = col.length;
        // Column widths collected from the cells, used to measure how many columns a chart or
        // picture covers.
        int minWidths[] = new int[colLength];
        for(int i = 0; i < colLength; i++)
            minWidths[i] = col.cellcol[i].minWidth;

        int rowLength = row.length;
        Cell cells[][] = new Cell[rowLength][colLength];
        for(int ri = 0; ri < rowLength; ri++)
        {
            CellRow r = row.row[ri];
            int exist = 0;
            // Each cell of a row is matched to the column holding the same Cell, which is then
            // removed from that column so a duplicate matches once.
            for(int p = 0; p < r.length; p++)
            {
                Cell f = r.getCell(p);
                Cell before = emptyCell;
                for(int ci = 0; ci < colLength; ci++)
                {
                    CellCol c = col.cellcol[ci];
                    Cell matched = emptyCell;
                    for(int i = 0; i < c.length; i++)
                    {
                        Cell t = c.col[i];
                        if(!f.equals(t))
                            continue;
                        // A column at or left of the last one used appends at the next free slot,
                        // so cells in a row never move left; a full row doubles its length.
                        if(ci <= exist)
                        {
                            try
                            {
                                // Charts and pictures are counted so the next stage knows how many
                                // need room.
                                if(t.type == 1 || t.type == 2 || t.type == 3 || t.type == 4)
                                    chartCount++;
                                if(exist == cells[ri].length)
                                {    	
                                    Cell tmp[] = new Cell[2 * exist];
                                    System.arraycopy(cells[ri], 0, tmp, 0, cells[ri].length);
                                    cells[ri] = tmp;
                                }
                                cells[ri][exist++] = t;
                            }
                            catch(Exception e)
                            {
                                if(JRLog.isError(2))
                                    JRLog.error(2, e);
                                if(listeners != null)
                                {
                                    for(int n = 0; n < listeners.length; n++)
                                        listeners[n].noteError(Thread.currentThread(), e, 0, "");
                                }
                            }
                        } else
                        {
                            // A column right of the last used one is kept, leaving empty slots
                            // between.
                            if(t.type == 1 || t.type == 2 || t.type == 3 || t.type == 4)
                                chartCount++;
                            cells[ri][ci] = t;
                            exist = ci;
                            exist++;
                        }
                        matched = t;
                        col.cellcol[ci].delete(i);
                        break;
                    }
                    if(!matched.equals(emptyCell))
                        break;
                }
            }
            maxRowCells = maxRowCells > exist ? maxRowCells : exist;
        }
        rowCount = row.length;
        // Charts and pictures get rows and columns inserted so they cover empty cells.
        if(chartCount > 0)
        {
            int cells1top = 0;
            
        // Stops once every counted chart and picture is handled.
        label0:
            for(int i = 0; i < rowCount; i++)
            {
                int maxcellh = 0;
                for(int j = 0; j < cells[i].length; j++)
                {
                    if(chartCount <= 0)
                        break label0;
                    Cell f = cells[i][j];
                    if(f == null)
                        continue;
                    if(f.type == 1)
                    {
                        DSChartPlatform citem = (DSChartPlatform)f.obj;
                        appended = true;
                        int cx = j;
                        int cy = i;
                        int cw = getIntPropertyByName(citem, "Width");
                        int ch = getIntPropertyByName(citem, "Height");
                        // Walks right subtracting column widths. Example: a chart at column 1,
                        // width 9000, over 3800-wide columns ends in column 3 with offset 1400;
                        // height 2500 ends two rows down with offset 500.
                        for(; cx < minWidths.length && cw > minWidths[cx]; cx++)
                            cw -= minWidths[cx];

                        if(cx >= minWidths.length)
                        {
                            int subCol = cw / 3800;
                            int subOffSet = cw % 3800;
                            cx += subCol;
                            cw = subOffSet;
                        }
                        if(ch > 1000)
                        {
                            int subCell = ch / 1000;
                            int subOffSet = ch % 1000;
                            cy += subCell;
                            ch = subOffSet;
                        }
                        // Location: left column and top row of the chart, then right column with
                        // offset and bottom row with offset; a chart inside one column still
                        // reaches the next.
                        currentLoc = new ChartLocInfo((short)j, (short)0, (short)i, (short)0, cx == j ? (short)(cx + 1) : (short)cx, cx == j ? 0 : (short)cw, (short)cy, (short)ch);
                        String chartKey = getChartInfoKey(citem);
                        // Chart error images become ImageLinks with this location.
                        if(chartErrorImages.containsKey(chartKey))
                        {
                            int imgWidth = getIntPropertyByName(citem, "Width");
                            int imgHeight = getIntPropertyByName(citem, "Height");
                            Image errImage = (Image)chartErrorImages.get(chartKey);
                            ImageLink imgLink = new ImageLink(errImage, imgWidth, imgHeight, null);
                            imgLink.setPicLoc(currentLoc);
                            chartErrorImages.put(chartKey, imgLink);
                        } else
                        {
                            currentChart = (ChartInfo)chartInfos.get(chartKey);
                            currentChart.setChartLocInfo(currentLoc);
                            chartInfos.put(chartKey, currentChart);
                        }
                        // Inserts empty rows below the chart's row and shifts the rest of its row
                        // right so the chart covers empty cells.
                        cx++;
                        cy++;
                        Cell insertCells[][] = new Cell[(rowCount + cy) - i][(maxRowCells + cx) - j];
                        for(int k = rowCount; --k > i;)
                        {
                            int effectLength = cells[k].length > maxRowCells ? maxRowCells : cells[k].length;
                            System.arraycopy(cells[k], 0, insertCells[k + (cy - i)], 0, effectLength);
                        }

                        for(int k = i; --k >= 0;)
                        {
                            int effectLength = cells[k].length > maxRowCells ? maxRowCells : cells[k].length;
                            System.arraycopy(cells[k], 0, insertCells[k], 0, effectLength);
                        }

                        System.arraycopy(cells[i], 0, insertCells[i], 0, j + 1);
                        // Cells after the chart move to the column past its right edge.
                        System.arraycopy(cells[i], j + 1, insertCells[i], cx, cells[i].length - j - 1);
                        cells = insertCells;
                        rowCount = (rowCount + cy) - i;
                        maxRowCells = (maxRowCells + cx) - j;
                        chartCount--;
                        continue;
                    }                   
                    else if(f.type == 4)
                    {
                        // Type 4 cells, wide fields, take rows below but keep their columns.
                        int cx = j;
                        int cy = i;
                        int cw = f.oWidth;
                        int ch = f.oHeight;
                        for(; cx < minWidths.length && cw > minWidths[cx]; cx++)
                            cw -= minWidths[cx];

                        if(cx >= minWidths.length)
                        {
                            int subCol = cw / 3800;
                            int subOffSet = cw % 3800;
                            cx += subCol;
                            cw = subOffSet;
                        }
                        if(ch > 1000)
                        {
                            int subCell = ch / 1000;
                            int subOffSet = ch % 1000;
                            cy += subCell;
                            ch = subOffSet;
                        }
                        // A height that is an exact multiple of 1000 ends on a row boundary, so
                        // the last row is not counted.
                        if (ch <= 0)
                        {
                        	cy = cy-1;
                        }                            
                        maxRowCells = (maxRowCells + cx) - j;
                        // An earlier object in this row already added as many rows; no more are
                        // added.
                        if(cy - i <= maxcellh)
                            cy = i;
                        else
                            maxcellh = cy - i;
                        
                        Cell rcellcs[][] = new Cell[(rowCount + cy) - i][maxRowCells];
                        // Finds the first following row whose content starts at or below this
                        // object's bottom; rows from there move down.
                        int k = i + 1;
                        if(k < cells.length)
                        {
                            Cell rcell = cells[k][0];
                            while(rcell == null && (k < cy && k < cells.length))
                            {
                                boolean emptyrow = true;
                                for(int t = 0; t < cells[k].length; t++)
                                {
                                    if(cells[k][t] == null)
                                        continue;
                                    rcell = cells[k][t];
                                    emptyrow = false;
                                    break;
                                }

                                if(emptyrow)
                                    k++;
                            }

                            if(rcell != null)
                            {
                                while(rcell.y < f.y + f.oHeight && ++k < cy && k < cells.length)
                                {
                                    for(int t = 0; t < cells[k].length; t++)
                                    {
                                        if(cells[k][t] == null)
                                            continue;
                                        rcell = cells[k][t];
                                        break;
                                    }

                                }

                            }
                        }
                        // Rows from k on move down past the inserted rows.
                        for(int t = rowCount; --t >= k;)
                        {
                            rcellcs[t + (cy - k) + 1] = new Cell[cells[t].length];
                            System.arraycopy(cells[t], 0, rcellcs[t + (cy - k) + 1], 0, cells[t].length);
                        }

                        for(int t = i; --t >= 0;)
                        {
                            rcellcs[t] = new Cell[cells[t].length];
                            System.arraycopy(cells[t], 0, rcellcs[t], 0, cells[t].length);
                        }

                        for(int t = i; t < (k > cells.length ? cells.length : k); t++)
                        {
                            rcellcs[t] = new Cell[cells[t].length];
                            System.arraycopy(cells[t], 0, rcellcs[t], 0, cells[t].length);
                        }

                        cells = rcellcs;
                        // Row count grows by the rows inserted for this object.
                        rowCount = (rowCount + cy) - k + 1;
                        chartCount--;
                        continue;
                    }
                    // Pictures and similar type 2 cells take rows and columns.
                    if(f.type == 2 || f.type == 3)
                    {
                        int cx = j;
                        int cy = i;
                        int cw = f.oWidth;
                        int ch = f.oHeight;
                        for(; cx < minWidths.length && cw > minWidths[cx]; cx++)
                            cw -= minWidths[cx];

                        if(cx >= minWidths.length)
                        {
                            int subCol = cw / 3800;
                            int subOffSet = cw % 3800;
                            cx += subCol;
                            cw = subOffSet;
                        }
                        if(ch > 1000)
                        {
                            int subCell = ch / 1000;
                            int subOffSet = ch % 1000;
                            cy += subCell;
                            ch = subOffSet;
                        }
                        if (ch <= 0)
                        {
                        	cy = cy-1;
                        }                            
                        cx++;
                        maxRowCells = (maxRowCells + cx) - j;
                        if(cy - i <= maxcellh)
                            cy = i;
                        else
                            maxcellh = cy - i;
                        Cell rcellcs[][] = new Cell[(rowCount + cy) - i][maxRowCells];
                        int k = i + 1;
                        if(k < cells.length)
                        {
                            Cell rcell = cells[k][0];
                            while(rcell == null && (k < cy && k < cells.length))
                            {
                                boolean emptyrow = true;
                                for(int t = 0; t < cells[k].length; t++)
                                {
                                    if(cells[k][t] == null)
                                        continue;
                                    rcell = cells[k][t];
                                    emptyrow = false;
                                    break;
                                }

                                if(emptyrow)
                                    k++;
                            }

                            if(rcell != null)
                            {
                                while(rcell.y < f.y + f.oHeight && ++k < cy && k < cells.length)
                                {
                                    for(int t = 0; t < cells[k].length; t++)
                                    {
                                        if(cells[k][t] == null)
                                            continue;
                                        rcell = cells[k][t];
                                        break;
                                    }

                                }

                            }
                        }
                        for(int t = rowCount; --t >= k;)
                        {
                            rcellcs[t + (cy - k) + 1] = new Cell[cells[t].length];
                            System.arraycopy(cells[t], 0, rcellcs[t + (cy - k) + 1], 0, cells[t].length);
                        }

                        for(int t = i; --t >= 0;)
                        {
                            rcellcs[t] = new Cell[cells[t].length];
                            System.arraycopy(cells[t], 0, rcellcs[t], 0, cells[t].length);
                        }

                        // Rows beside the picture shift their cells right of the picture to the
                        // column past its right edge; a cell counts as right when its center
                        // passes the picture's right side.
                        for(int t = i; t < (k > cells.length ? cells.length : k); t++)
                        {
                            int diff = j + 1;
                            for(; diff < cells[t].length; diff++)
                            {
                                if(cells[t][diff] == null)
                                    continue;
                                if(cells[t][diff].x + cells[t][diff].width / 2 > f.x + f.oWidth)
                                    break;
                            }

                            rcellcs[t] = new Cell[cells[t].length + cx - j];
                            maxRowCells = maxRowCells >= rcellcs[t].length ? maxRowCells : rcellcs[t].length;
                            if(diff > cells[t].length)
                                diff = cells[t].length;
                            System.arraycopy(cells[t], 0, rcellcs[t], 0, diff);
                            if(cells[t].length - diff > 0)
                                System.arraycopy(cells[t], diff, rcellcs[t], cx, cells[t].length - diff);
                        }

                        cells = rcellcs;
                        rowCount = (rowCount + cy) - k + 1;
                        chartCount--;
                    }
                }

            }

        }
        // Shapes are mapped to the row numbers this page will have on its sheet; a page that will
        // open a new sheet starts at 0.
        int rowInSheet = currentSheetRow;
        int bookMark = this.currentSheetRow;
        if(currentSheetRow > rowsPerSheet)
            rowInSheet = bookMark = 0;
        if(shapeBounds != null)
        {
            Enumeration sh0 = shapeBounds.keys();
            while(sh0.hasMoreElements())
            {
                Object sh = sh0.nextElement();
                int bound[] = (int[])shapeBounds.get(sh);
                int pT = bound[0];
                int pL = bound[1];
                int pB = bound[2];
                int pR = bound[3];
                // Horizontal matches must lie within 3800 units; vertical ones may be any
                // distance.
                int tmpItemL = 3800;
                int tmpItemT = 0x7fffffff;
                int tmpItemR = 3800;
                int tmpItemB = 0x7fffffff;
                for(int j = 0; j < rowCount; j++)
                {
                    Cell rowCell[] = cells[j];
                    int len = rowCell.length;
                    for(int i = 0; i < len; i++)
                    {
                        Cell ctmp = rowCell[i];
                        if(ctmp == null)
                            continue;
                        int currentItem;
                        // Each edge is snapped to the nearest cell top or bottom, left or right,
                        // found on the grid.
                        if((currentItem = Math.abs(ctmp.y - pT)) < tmpItemT)
                        {
                            tmpItemT = currentItem;
                            bound[0] = rowInSheet + j;
                        }
                        if((currentItem = Math.abs(ctmp.y + ctmp.height - pT)) < tmpItemT)
                        {
                            tmpItemT = currentItem;
                            bound[0] = rowInSheet + j + 1;
                        }
                        if((currentItem = Math.abs(ctmp.x - pL)) < tmpItemL)
                        {
                            tmpItemL = currentItem;
                            bound[1] = i;
                        }
                        if((currentItem = Math.abs(ctmp.x + ctmp.width - pL)) < tmpItemL)
                        {
                            tmpItemL = currentItem;
                            bound[1] = i + 1;
                        }
                        if((currentItem = Math.abs(ctmp.y - pB)) < tmpItemB)
                        {
                            tmpItemB = currentItem;
                            bound[2] = rowInSheet + j;
                        }
                        if((currentItem = Math.abs(ctmp.y + ctmp.height - pB)) < tmpItemB)
                        {
                            tmpItemB = currentItem;
                            bound[2] = rowInSheet + j + 1;
                        }
                        if((currentItem = Math.abs(ctmp.x - pR)) < tmpItemR)
                        {
                            tmpItemR = currentItem;
                            bound[3] = i;
                        }
                        if((currentItem = Math.abs(ctmp.x + ctmp.width - pR)) < tmpItemR)
                        {
                            tmpItemR = currentItem;
                            bound[3] = i + 1;
                        }
                    }
                }
                // When no cell edge is near, the coordinate is converted to column-width units and
                // divided by 3800, or 1000 for rows.
                if(tmpItemL >= 3800)
                {
                    if(pL < 3800)
                        bound[1] = 0;
                    else
                        bound[1] = (int)((Unit.convertUnitToInch(pL) * 72D * (double)MAXCOLS) / 5D) / 3800;
                }
                if(tmpItemR >= 3800)
                {
                    if(pR < 3800)
                        bound[3] = 0;
                    else
                        bound[3] = (int)((Unit.convertUnitToInch(pR) * 72D * (double)MAXCOLS) / 5D) / 3800;
                }
                if(tmpItemT == 0x7fffffff)
                {
                    if(pT < 1000)
                        bound[0] = 0;
                    else
                        bound[0] = (int)((Unit.convertUnitToInch(pT) * 72D * (double)MAXCOLS) / 5D) / 1000;
                }
                if(tmpItemB == 0x7fffffff)
                {
                    if(pB < 1000)
                        bound[2] = 0;
                    else
                        bound[2] = (int)((Unit.convertUnitToInch(pB) * 72D * (double)MAXCOLS) / 5D) / 1000;
                }
                shapeBounds.put(sh, bound);
            }
            // Shapes become ShapesInfo entries drawn by writeRecords.
            if(shapeBounds.size() != 0)
            {
                if(chartShapes == null)
                    chartShapes = new Vector();
                addShapeProps(shapeBounds);
            }
            shapeBounds.clear();
            shapeBounds = null;
        }
        // Hands the grid to makeTable1 and drops local references.
        makeTable1(cells, bookMark);
        cells = null;
        col = null;
        row = null;
    }

    protected void makeTable1(Cell cells[][], int bookMark)
        throws IOException, JRStopEngineException
    {
        for(int i = 0; i < rowCount; i++)
        {
            Record record = null;
            for(int j = 0; j < cells[i].length; j++)
            {
                Cell f = cells[i][j];
                if(f == null || f.equals(emptyCell))
                    continue;
                // Types 0 and 4 become text columns; 4 writes without a border color.
                if(f.type == 0 || f.type == 4)
                    {
                    record = ensureRecord(record);
                    boolean noBorderColor = false;
                    if(f.type == 4)
                        noBorderColor = true;
                    appendResult((JRVisiableResult)f.obj, record, j, f,noBorderColor);
                } else if(f.type == 1 )
                {
                    record = ensureRecord(record);
                    record.addColumn(new Column(j, commuIndex, f.obj, _encoding, _locale, f.type,imageEngine,isColumned));
                }
                else if(f.type == 2)
                {
                    record = ensureRecord(record);
                    // Pictures get an empty-text column; other type 2 objects, maps and image
                    // hyperlinks, keep their object type.
                    if(f.obj instanceof DSPicture)
                        record.addColumn(new Column(j, "", null, f.obj, _commu, currentCommu,imageEngine,isColumned));
                    else
                        record.addColumn(new Column(j, commuIndex, f.obj, _encoding, _locale, f.type,imageEngine,isColumned));
                } else if(f.type == 3)
                {
                    record = ensureRecord(record);
                    record.addColumn(new Column(j, commuIndex, f.obj, _encoding, _locale, f.type,imageEngine,isColumned));
                }
            }

            // A row without any cell adds null, kept as a blank row.
            records.addElement(record);
        }

    }
    
    private Record ensureRecord(Record record)
    {
        // Creates the record on the first cell of a row.
        if(record == null)
            record = new Record();
        return record;
    }

    private void appendResult(JRVisiableResult result, Record record, int column, Cell cell,boolean noBorderColor)
    {
        int colors[] = new int[3];
        int type = result.getObjectType();
        // Type 0x80003 is a paragraph text run, written with its own colors.
        if(type == 0x80003)
        {
            DSParagraphText text = (DSParagraphText)result;
            java.awt.Color  foreColor = getColorPropertyByName(text, "Foreground");
            java.awt.Color  backColor = getColorPropertyByName(text, "Background");
            int tmpForeColor = calculateColor(foreColor);
            int tmpBackColor = -1;
            if(backColor != null)
                tmpBackColor = calculateColor(backColor);
            colors[0] = tmpForeColor;
            colors[1] = tmpBackColor;
            record.addColumn(new Column(column, text.getText(), colors, text, _commu, currentCommu,imageEngine,isColumned));
        } else if(type == 0x40022)
        {
            // Paragraph cells carry their run text from addParagraphCell.
            String s = cell.getValue();
            int tmpColors[] = getParagraphColor((DSParagraph)result);
            record.addColumn(new Column(column, s, tmpColors, result, _commu, currentCommu,imageEngine,isColumned));
        } else if(type == 0x40027)
        {
            DSMultiValueContainer container = (DSMultiValueContainer)result;
            Render render = container.getRender();
            // A multi-value container with no value to show adds nothing.
            String value = getRenderValue(render, null);
            if(value != null)
            {
                java.awt.Color foreColor = null;
                java.awt.Color backColor = null;
                foreColor = getColorPropertyByName(container, "Background");
                backColor = java.awt.Color.black;
                int tmpForeColor = calculateColor(backColor);
                int tmpBackColor = -1;
                if(foreColor != null)
                    tmpBackColor = calculateColor(foreColor);
                colors[0] = tmpForeColor;
                colors[1] = tmpBackColor;
                // A RenderList column is flagged true, a drop-down false.
                if(render instanceof RenderList)
                    record.addColumn(new Column(column, value, colors, container, _commu, currentCommu, true,imageEngine,isColumned));
                else
                    record.addColumn(new Column(column, value, colors, container, _commu, currentCommu, false,imageEngine,isColumned));
            }
        } else
        if(type == 4096)
        {
            if(result.toString().length() >= 0)
                    {
                // Text hyperlinks use their own colors; image hyperlinks keep colors of 0.
                if((result instanceof JHyperLinkRslt) && ((Image) result.getPropertyByName("displayImage").getObject()) == null)
                {
                    java.awt.Color  fcolor = (java.awt.Color) result.getPropertyByName("foreground").getObject();
                    java.awt.Color  bcolor = (java.awt.Color) result.getPropertyByName("background").getObject();
                    int tmpForeColor = calculateColor(fcolor);
                    int tmpBackColor = -1;
                    if(bcolor != null)
                        tmpBackColor = calculateColor(bcolor);
                    colors[0] = tmpForeColor;
                    colors[1] = tmpBackColor;
                }
                record.addColumn(new Column(column, result.toString(), colors, result, _commu, currentCommu,imageEngine,isColumned));
            }
        } else
        if((type & 0x100) == 256)
        {
            DSField field = (DSField)result;
            int tmpColors[] = getColor(field);
            // A field of type 261 with a list or drop-down render shows its chosen values instead
            // of its text.
            if(result.getObjectType() == 261)
            {
                Render render = field.getRender();
                if(!(render instanceof RenderImage))
                {
                    String value = getRenderValue(render, field);
                    if(value != null)
                        if(render instanceof RenderList)
                            record.addColumn(new Column(column, value, tmpColors, field, _commu, currentCommu, true,imageEngine,isColumned));
                        else
                            record.addColumn(new Column(column, value, tmpColors, field, _commu, currentCommu, false,imageEngine,isColumned));
                    return;
                }
            }
            if(field.toString() != null)
            {
                String s = field.toString();
                int pp[][] = field.getLineBreakPos();
                if(pp != null)
                {
                    s = Painter.adjustString(s);
                    // Type 257 fields export only their own lines.
                    if(type == 257)
                    {
                        int startLine = field.getStartLine();
                        int endLine = field.getEndLine();
                        if(endLine >= 0)
                        {
                            int ind2 = Math.min(pp.length - 1, endLine);
                            ind2 = ind2 >= 0 ? ind2 : 0;
                            s = s.substring(pp[startLine][0], pp[ind2][0] + pp[ind2][1]);
                        }
                    } else
                    if(s.length() > 50)
                    {
                        int startLine = field.getStartLine();
                        int endLine = field.getEndLine();
                        if(endLine < 0)
                        {
                            JRLog.error(2, 2405109, new Object[] {
                                new Integer(s.length()), new Integer(endLine)
                            });
                            return;
                        }
                        int ind2 = Math.min(pp.length - 1, endLine);
                        ind2 = ind2 >= 0 ? ind2 : 0;
                        s = s.substring(pp[startLine][0], pp[ind2][0] + pp[ind2][1]);
                    } else
                    if(field.getStartLine() > 0)
                        return;
                }
                Column colObj = null;
                colObj = new Column(column, s, tmpColors, result, _commu, currentCommu,imageEngine,isColumned);
                colObj.setNoBorderColor(noBorderColor); 
                record.addColumn(colObj);
            }
        } else
        if(result.toString().length() >= 0)
            record.addColumn(new Column(column, result.toString(), colors, result, _commu, currentCommu,imageEngine,isColumned));
    }

    protected String getParagraphValue(DSParagraph cell) 
    {
        // Concatenates the paragraph's text runs and text-rendered fields, skipping position-3
        // fields and other objects.
        java.util.List children = zOrder(cell.getChildren());
        int ccs = children.size();
        String value = "";
        if(ccs > 0)
        {
            for(int i = 0; i < ccs; i++)
            {
                JRObjectResult render = (JRObjectResult)children.get(i);
                if(!isExport(render))
                    continue;
                if(render instanceof DSParagraphText)
                {
                    String text = ((DSParagraphText)render).getText();
                    if(text == null)
                        continue;
                    value = (new StringBuffer()).append(value).append(text).toString();
                    continue;
                }
                if(render instanceof DSField)
                {
                    DSField field = (DSField)render;
                    int position = CCUtil.getIntPropertyByName(field, "position");
                    if(position == 3)
                        continue;
                    if(field.getRender() instanceof RenderText)
                    {
                        String text = render.toString();
                        if(text == null)
                            continue;
                        value = (new StringBuffer()).append(value).append(text).toString();
                        continue;
                    }
                }
            }

            return value;
        } else
        {
            return value;
        }
    }

    protected String getRenderValue(Render render, Object field)
    {
        if(render instanceof RenderList)
        {
            RenderList curRender = (RenderList)render;
            List selectedList = curRender.getSelectedText();
            List textList = curRender.getTexts();
            List showList = null;
            // Shows the selected texts that are in the list, or the whole list when none is
            // selected or none matches. Example: selected B and X over list A, B, C shows B.
            if(selectedList == null || selectedList.size() == 0)
                showList = textList;
            else
            {
                showList = new ArrayList(selectedList.size());
                boolean hasDefault = false;
                for(int i = 0; i < selectedList.size(); i++)
                {
                    if(textList.contains(selectedList.get(i)))
                    {
                        hasDefault = true;
                        showList.add(selectedList.get(i));
                    }
                }

                if(!hasDefault)
                    showList = textList;
            }
            String showString = null;
            if(showList == null || showList.size() == 0)
            {
                return showString;
            } else
            {
                // Values are joined with newlines.
                showString = (String)showList.get(0);
                for(int k = 1; k < showList.size(); k++)
                    showString = (new StringBuffer()).append(showString).append("\n").append(showList.get(k)).toString();

                return showString;
            }
        }
        if(render instanceof RenderDropDownList)
        {
            String showString = null;
            RenderDropDownList curRender = (RenderDropDownList)render;
            String selectedDropDown = curRender.getSelectedTexts();
            List textList = curRender.getTexts();
            // A drop-down shows its selection if listed, else the first entry; no selection or an
            // empty list gives null.
            if(selectedDropDown != null && textList != null && textList.size() != 0)
                if(textList.contains(selectedDropDown))
                    showString = selectedDropDown;
                else
                    showString = (String)textList.get(0);
            return showString;
        }
        if(render instanceof RenderText)
        {
            if(field != null && (field instanceof DSField))
                return ((DSField)field).toString();
            else
                return null;
        } else
        {
            return null;
        }
    }

    private void addShapeProps(Hashtable bounds)
    {
        for(Enumeration enum0 = bounds.keys(); enum0.hasMoreElements();)
        {
            DSShape shape = (DSShape)enum0.nextElement();
            int bound[] = (int[])bounds.get(shape);
            // Builds each shape's anchor from its row and column bounds with zero offsets.
            ShapesInfo chartShape = getShapeProp(shape, new ChartLocInfo((short)bound[1], (short)0, (short)bound[0], (short)0, (short)bound[3], (short)0, (short)bound[2], (short)0));
            chartShapes.addElement(chartShape);
        }

    }

    protected CellRow collectRow(Cell f)
    {
        // A row takes cells whose top lies within 576 units below the seed's top: a seed at 2000
        // takes cells from 2000 to 2576.
        int bottomLine = f.y + 576;
        CellRow tmpRow = new CellRow(16);
        tmpRow.add(f);
        int i = rowCells.length;
        while(--i >= 0) 
        {
            Cell t = rowCells.getCell(i);
            if(t.y >= f.y && t.y <= bottomLine)
            {
            	rowCells.delete(i);
                int j = tmpRow.length;
                // Inserts after the last cell left of it, keeping ascending x.
                while(--j >= 0)
                {
                    Cell ct = tmpRow.getCell(j);
                    if(ct != null && ct.x < t.x)
                        break;
                }
                tmpRow.insert(t, j + 1);
                // The row grows to its tallest cell.
                tmpRow.updateHeight(t.height);
            }
        }
        
        return tmpRow;
    }

    private CellCol collectColumn(int logicColNo)
    {
        CellCol tmpCol = new CellCol(1024);
        for (int i = 0;i < colCells.length ; i++)
        {
            Cell t = colCells.col[i];
            
            int logicColumnNoTemp;
            
            // With no logical columns every remaining cell joins the requested column.
            if(tpls.size() == 0)
                logicColumnNoTemp = logicColNo;
            else
            {
                Object tmp = tpls.get(tplKey(t.x, t.width));
                logicColumnNoTemp = ((Integer)tmp).intValue();
            }
            
            if (logicColumnNoTemp == logicColNo)
            {
            	// Removes the cell and steps back so the next one is not skipped.
            	colCells.delete(i--);
                int j = 0;
                // Keeps the column sorted by y, equal y after existing cells.
                for (; j < tmpCol.length && tmpCol.col[j].y <= t.y; j++)
                    ;
                tmpCol.insert(t, j);
                tmpCol.updateWidth(t.width);
            }
        }
        return tmpCol;
    }

    protected short getWidth(String text, int width, int fontSize)
    {
        if(text != null && text.length() != 0)
        {
            int max = -1;
            // Layout width in column-width units at 3898.8 per inch.
            int iw = (int)(Unit.convertUnitToInch(width) * 3898.8D);
        	
        	// Uses the longest line ending with a newline, or the whole length when there is none.
        	if(text.indexOf("\n") != -1)
                {
                    int start = 0;
                    int tmp;
                    while((tmp = text.indexOf("\n", start)) != -1)
                    {
                        if(tmp - start > max)
                            max = tmp - start;
                        start = tmp + 1;
                    }
                } else
                {
                    max = text.length();
                }
            // At least four characters are assumed.
            max = max > 3 ? max : 4;
            
            // Example: "Total" at font size 10 gives 5 × 10 / 2.688 = 18; the layout width caps
            // it.
            int len = (int)((double)(max * fontSize) / 2.688D);
            
            len = len > 32767 ? 32767 : len;
            
            short rslt = (short)len;
            
            iw = iw > 32767 || iw <= 0 ? 32767 : iw;
            
            short itw =  (short) iw;
            
            return rslt > itw ? itw : rslt;
        } else
        {
            // Empty text returns -1, which never raises a maximum width.
            return -1;
        }
    }

    private short textWidth(String text, DSField field)
    {
    	int fieldWidth = field.getWidth();
        // Estimates width from the field's text and font size, capped by its layout width.
        return getWidth(text, fieldWidth, fontSize(field));
    }

    private int fontSize(DSField field)
    {
        return getIntPropertyByName(field, "FontSize");
    }

    protected void setSheetRows(Worksheet worksheet)
    {
        if(worksheet != null)
            {
            Enumeration enum1 = sheetRowsHeight.keys();
            while(enum1.hasMoreElements())
            {
            Object key = enum1.nextElement();
                // Each stored height goes to its row; the table is then cleared for the next
                // sheet.
                worksheet.setRowHeight(Integer.parseInt((String)key),((Integer)sheetRowsHeight.get(key)).shortValue());
            }
            sheetRowsHeight.clear();
        }
    }

    private   void setRightEdge(ChartLocInfo imageLocInfo, int imageWidth, short cellWidths[])
    {
        int currentLeft = imageLocInfo.getLeft();
        int currentColNo = currentLeft;
        // Image and default column widths in column-width units.
        int currentWidth = (int)(Unit.convertUnitToInch(imageWidth) * 72D  * (double)MAXCOLS) / 5;
        int defaultColumnWidth = (int)(Unit.convertUnitToInch(CELLWIDTH) * 72D  * (double)MAXCOLS) / 5;
        // Walks right from the left column; an unknown width counts as default. Example: 5000 over
        // widths 2000, 2000 and then an unknown column ends three columns right with no offset.
        for(int i = currentLeft; i < cellWidths.length; i++)
        {
            int ch = cellWidths[i];
            if(ch <= 0)
                ch = defaultColumnWidth;
            if(currentWidth < ch)
            {
                currentColNo++;
                currentWidth = 0;
                break;
            }
            currentWidth -= ch;
            currentColNo++;
        }

        // Width beyond the last known column adds default columns.
        while(currentWidth >= defaultColumnWidth) 
        {
            currentWidth -=defaultColumnWidth;
            currentColNo++;
        }
        // An image never ends in its own left column.
        currentColNo = currentColNo != currentLeft ? currentColNo : currentColNo + 1;
        imageLocInfo.setRight((short)currentColNo);
        imageLocInfo.setRightOffset((short)(int)((Unit.convertUnitToInch(currentWidth) * 72D * (double)MAXCOLS) / 5D));

        // for image occupying only one cell
        short top = imageLocInfo.getTop();
        short bottom = imageLocInfo.getBottom();
        if(top == bottom)
        {
        	bottom = (short)(bottom + 1);
        	imageLocInfo.setBottom(bottom);
        }
    }

    protected void writeImageLinkBackgroud(ChartLocInfo locInfo, Worksheet worksheet, int xfIndex)
    {
        short left = locInfo.getLeft();
        short right = locInfo.getRight();
        short top = locInfo.getTop();
        short bottom = locInfo.getBottom();
        // Fills the rows and columns under an image with empty labels carrying the style.
        for(int i = top; i < bottom; i++)
        {
            for(int j = left; j < right; j++)
                worksheet.addCell(new BLabel(i, j, xfIndex, "", "UTF-8"));

        }

    }

    protected void writeObj(Object field,Object obj, int currentRow,Column column)
        throws IOException
    {
        // Charts rebuild their key, with the same repeat suffix makeTable used.
        if(obj instanceof DSChartPlatform)
        {	        	
        	 int comNum = column.chartComNum;
             int objX = getIntPropertyByName((DSChartPlatform)obj, "X");
             int objY = getIntPropertyByName((DSChartPlatform)obj, "Y");
             Object tmpParent;
             for(tmpParent = ((JRObjectResult)obj).getParent(); tmpParent != null && !(tmpParent instanceof DSPage); tmpParent = ((JRObjectResult)tmpParent).getParent());
             int offset = ((CommuInfo)commuInfos.get(comNum)).getOffset();
             int pageNo = ((DSPage)tmpParent).getPageNum() + offset - 1;
             String tmpKeyPrefix = (new StringBuffer()).append("").append(((DSChartPlatform)obj).getTemplateIndex()).append('*').append(pageNo).append('*').append(objX).append('*').append(objY).append('$').append(comNum).toString();
             int repeatCount = 0;
             String tmpKey;
             if(keyCounter.get(tmpKeyPrefix) != null)
             {
                 repeatCount = ((Integer)keyCounter.get(tmpKeyPrefix)).intValue();
                 repeatCount++;
                 keyCounter.put(tmpKeyPrefix, new Integer(repeatCount));
                 tmpKey = (new StringBuffer()).append(tmpKeyPrefix).append('_').append(repeatCount).toString();
             } else
             {
                 keyCounter.put(tmpKeyPrefix, new Integer(repeatCount));
                 tmpKey = (new StringBuffer()).append(tmpKeyPrefix).append('_').append(repeatCount).toString();
             }
             // A failed chart is queued as its error image, moved to the current row but keeping
             // its row count.
             if(chartErrorImages.containsKey(tmpKey))
             {
                 if(pendingDrawings == null)
                     pendingDrawings = new Stack();
                 ImageLink picLink = (ImageLink)chartErrorImages.get(tmpKey);
                 currentLoc = picLink.picLoc;
                 int cellsNumChart = currentLoc.getBottom() - currentLoc.getTop();
                 currentLoc.setTop((short)currentRow);
                 currentLoc.setBottom((short)(currentRow + cellsNumChart));
                 pendingDrawings.push(picLink);
             } else
             {
                currentChart = (ChartInfo)chartInfos.get(tmpKey);
                // A chart with no location gets a new one.
                if((currentLoc = currentChart.getChartLocInfo()) == null)
                    currentLoc = new ChartLocInfo();
                chartInfos.put(tmpKey, currentChart);
                int cellsNumChart = currentLoc.getBottom() - currentLoc.getTop();
                short cellsLowerNumChart = 0;
                // Without a row count from makeTable the height sets it. Example: 2500 gives 2
                // rows and a remainder of 500, converted to an offset after dividing by 2.5.
                if(cellsNumChart == 0)
                {
                    int chartHeight = getIntPropertyByName((DSChartPlatform)obj, "Height");
                    int valueHeight =chartHeight % CELLHEIGHT;
                    cellsNumChart = chartHeight / CELLHEIGHT;
                    if(valueHeight > 0)
                    {
                        cellsLowerNumChart = (short)(int)((Unit.convertUnitToInch((int)((double)valueHeight / 2.5D)) * 72D * (double)MAXCOLS) / 5D);
                    }
                }
                currentLoc.setTop((short)currentRow);
                currentLoc.setBottom((short)(currentRow + cellsNumChart));
                currentLoc.setBottomOffset(cellsLowerNumChart);
                currentChart.setChartLocInfo(currentLoc);
                // The chart is sized by writeRecords once widths are known.
                chartCells.add(new ChartCell(comNum, repeatCount, (DSChartPlatform)obj));
            }
        } else
        if(obj instanceof PictureInfo)
        {
            PictureInfo pictureInfo = (PictureInfo)obj;
            int picRowCount = currentRow;
            // Picture height sets the bottom row and offset: 2500 gives two rows below plus an
            // offset from 500.
            int picHeight = getIntPropertyByName(pictureInfo.getPicture(), "Height");
            if(picHeight > 1000)
            {
                int subCell = picHeight / 1000;
                int subOffSet = picHeight % 1000;
                picRowCount += subCell;
                picHeight = subOffSet;
            }
            short tmpBotOffset = 0;
            if(picHeight > 0)
                tmpBotOffset = (short)(int)((Unit.convertUnitToInch((int)((double)picHeight / 2.5D)) * 72D * (double)MAXCOLS) / 5D);

            ChartLocInfo locInfo = new ChartLocInfo((short)column.index, (short)0, (short)currentRow, (short)0, (short)column.index, (short)0, (short)picRowCount, tmpBotOffset);
            if(pendingDrawings == null)
                pendingDrawings = new Stack();
            pictureInfo.setLoc(locInfo);
            pendingDrawings.push(pictureInfo);
        } else
        if(obj instanceof Blank)
        {
            Blank b = (Blank)obj;
            if(b instanceof BLabel)
            {
                worksheet.addLabel((BLabel)b, globalSheet);
            } else
            {
                worksheet.addCell(b);
            }
        } else if(obj instanceof Biff[])
        {
            Biff objs[] = (Biff[])obj;
            // A label or blank paired with a hyperlink.
            if(objs[0] instanceof BLabel)
                worksheet.addLabel((BLabel)objs[0], globalSheet);
            else
                worksheet.addCell((Blank)objs[0]);
            if(objs[1] instanceof HLink)
            {
            	HLink link = (HLink)objs[1];
                // bookmark links are resolved once all sheets are written
                if(link.getType() != HLink.TYPE_LOCATION)
                    worksheet.addHyperLink((HLink)objs[1], globalSheet, _encoding, null, true);
                else
                    links.put(objs[1], new Integer(sheetIndex));
            }
        } else
        if(obj instanceof HLink)
            worksheet.addHyperLink((HLink)obj, globalSheet, _encoding, null, false);
        else
        if(obj instanceof ImageLink)
        {
            int picRowCount = currentRow;
            int picHeight = ((ImageLink)obj).height;
            // Image links take whole 1000-unit rows, with or without a link.
            if(((ImageLink)obj).link == null)
            {
                if(picHeight > 1000)
                {
                    int subCell = picHeight / 1000;
                    int subOffSet = picHeight % 1000;
                    picRowCount += subCell;
                    picHeight = subOffSet;
                }
            } else
            if(picHeight > 1000)
            {
                int subCell = picHeight / 1000;
                int subOffSet = picHeight % 1000;
                picRowCount += subCell;
                picHeight = subOffSet;
            }
            
            // Image links end in their start column; setRightEdge widens them later.
            ChartLocInfo locInfo = new ChartLocInfo((short)column.index, (short)0, (short)currentRow, (short)0, (short)column.index, (short)0, (short)picRowCount, (short)0);
            ((ImageLink)obj).setPicLoc(locInfo);
            if(pendingDrawings == null)
                pendingDrawings = new Stack();
            pendingDrawings.push(obj);
        } else if(obj instanceof DSMap)
    		{
        	DSMap map = (DSMap)obj;
        	// Maps are drawn as images.
        	JReportMap jreportMap = new JReportMap();
        	Image image = jreportMap.getMapImage(map);
        	if(image != null)
        		{
            		int picRowCount = currentRow;
            		int picHeight = map.getHeight();
            		if(picHeight > 1000)
                		{
                	    int subCell = picHeight / 1000;
                	    int subOffSet = picHeight % 1000;
                	    picRowCount += subCell;
                	    picHeight = subOffSet;
                		}
               
            		ChartLocInfo locInfo = new ChartLocInfo((short)column.index, (short)0, (short)currentRow, (short)0, (short)column.index, (short)0, (short)picRowCount, (short)0);
            		if(pendingDrawings == null)
            			pendingDrawings = new Stack();
            		
            		// Map width is in report units while its height is the image's pixel height.
            		ImageLink imageLink = new ImageLink(image,map.getWidth(),image.getHeight(null),null);
            		imageLink.setPicLoc(locInfo);
            		pendingDrawings.push(imageLink);
        		}
    		}

    }
      
    protected final boolean isExport(JRObjectResult obj)
    {
        boolean isExport = obj instanceof JRVisiableResult;
        boolean judge = false;
        boolean isShape = false;
        int type = obj.getObjectType();
        // With shape export on, shapes pass regardless of size.
        if(exportShape)
        {
            isShape = (type & 0x10) == 16;
            if(isShape)
            {
                isExport = true;
                judge = true;
            }
        }
        if(isExport)
        {
            if(!isShape)
            {
                switch(type)
                {
                case 33:
                case 37:
                case 45:
                    // Subreports that failed are never exported.
                    if(((DSSubReport)obj).isError())
                    {
                        if(isErrorLog)
                            JRLog.error(2, 2402206);
                        return false;
                    }
                    break;
                }

                // Objects need a positive size; paragraphs pass even without one.
                judge = ((JRVisiableResult)obj).getWidth() > 0 && ((JRVisiableResult)obj).getHeight() > 0;
                if(!judge)
                {
                    if(type == 262178)
                        judge = true;
                    if(!judge && isErrorLog)
                    {
                        JRLog.error(2, 2402204, String.valueOf(((JRVisiableResult)obj).getObjectType()));
                        JRLog.error(2, 2402205, (new StringBuffer()).append(((JRVisiableResult)obj).getWidth()).append("*").append(((JRVisiableResult)obj).getHeight()).toString());
                    }
                }
            }
            boolean invisible = getInvisible(obj);
            Boolean excelFlag = getExportToXLS(obj);
            // Without an ExportToXLS flag the object is exported whatever its visibility or size;
            // otherwise it must be visible, flagged true and pass the size check.
            if(excelFlag == null)
                isExport = true;
            else
                isExport = invisible ? false : (excelFlag.booleanValue() ? judge : false);
        }
        return isExport;
    }

    protected final java.util.List zOrder(java.util.List list)
    {
        // Returns the children in their stored order.
        return list;
    }

    protected boolean isTextField(DSField obj) {
        int type = getRenderType(obj);
        // Render types 0 and 4 count as text.
        return type == 0 || type == 4;
    }

    protected JRObjectResult getRealObject(JRObjectResult result)
    {
        JRObjectResult tmpResult = result;
        // Follows references to what they point at, stopping at a reference to a chart platform.
        for(int type = tmpResult.getObjectType(); type == 8192 && !(((DSReference)tmpResult).getRefData() instanceof DSChartPlatform); type = tmpResult.getObjectType())
            tmpResult = ((DSReference)tmpResult).getRefData();

        return tmpResult;
    }

    protected final int[] getColor(DSField f)
    {
        int tmpColors[] = {-1, -1, -1};
        java.awt.Color  foreColor = getColorPropertyByName(f, "Foreground");
        java.awt.Color  backColor = getColorPropertyByName(f, "Background");
        java.awt.Color  borderColor = getColorPropertyByName(f, "BorderColor");
        tmpColors[0] = calculateColor(foreColor);
        // Without its own background a field takes the fill of the crosstab grid cell containing
        // it, or its parent's background.
        if(backColor != null)
        {
            tmpColors[1] = calculateColor(backColor);
        } else
        if(((JRObjectResult) f.getParent()).getObjectType() == 34)
        {
            List iList = ((DSCrossTab)f.getParent()).getGridInfos();
            boolean find = false;
            for(int i = 0; i < iList.size(); i++)
            {
                List hList = (List)iList.get(i);
                for(int j = 0; j < hList.size(); j++)
                {
                    CTGridInfo gi = (CTGridInfo)hList.get(j);
                    if(gi.bgRect.contains(f.getX(), f.getY()))
                    {
                        if(gi.fillColor != null)
                            tmpColors[1] = calculateColor(gi.fillColor);
                        find = true;
                        break;
                    }
                }

                if(find)
                    break;
            }

            if(tmpColors[1] == -1)
            {
                java.awt.Color  bg = parentBackground(f);
                if(bg != null)
                    tmpColors[1] = calculateColor(bg);
            }
        } else
        {
            java.awt.Color  bg = parentBackground(f);
            if(bg != null)
                tmpColors[1] = calculateColor(bg);
        }
        // Border color is passed without a null check.
        tmpColors[2] = calculateColor(borderColor);
        return tmpColors;
    }

    private Color parentBackground(JRVisiableResult f)
    {
        java.awt.Color  bg = null;
        // Columned output inherits no parent background.
        if(isColumned)
            return bg;
        if(f.getParent() != null)
        {
            Object parent = f.getParent();
            if(parent instanceof DSContainer)
            {
                DSContainer con = ( DSContainer)parent;
                // Tries the parent container, then the grandparent.
                bg = getColorPropertyByName(con, "Background");
                if(bg == null && con.getParent() != null)
                {
                    Object gParent = con.getParent();
                    if(gParent instanceof DSContainer)
                    bg = getColorPropertyByName((JRObjectResult)gParent, "Background");
                }
            }
        }
        
        return bg;
    }
   
    /**
     * get the correct position of the cell element:
     * really Y when its parent is of the type DSPage,
     * else really Y - parent startYPos
     */
    protected int getY(JRVisiableResult f, int startYPos)
    {
    	// Objects directly on a page and tables use their own Y.
    	if(f.getParent() instanceof DSPage)
    		return f.getY();
    	if(f instanceof DSTable)
    		return f.getY();
    	// Children measured from a continued parent subtract its startYPos: a Y of 800 under 500
    	// gives 300.
    	if(f.getStartYPos() == 0)
    		return f.getY() - startYPos;
    	// A continued object that is not a section starts at 0.
    	if(!(f instanceof DSSection))
    		return 0;
    	int Y = 0;
    	if(f.getStartYPos() != 0)
    	{
            int leftHeight = 0;
    		if(f instanceof DSSection)
    		{
    			JRObjectResult parent = (JRObjectResult)((DSSection)f).getParent();
    			// A continued section in a subreport of type 45, or in an embedded one of type 33,
    			// keeps the part below the subreport's startYPos.
    			if(parent.getObjectType() == 45
    					|| parent.getObjectType() == 33 && CCUtil.getBooleanPropertyByName(f, "Embedded"))
    				leftHeight = Math.max(0, ((DSSection)f).getY() - ((DSSubReport)parent).getStartYPos());
    		}
    		if(leftHeight > 0)
    			Y = leftHeight;
    	}
        return Y;
    }
    
    
    protected final void writeHeaderAndFooterAndLandscape(Worksheet sheet)
    {
        // Header and footer are set only when given; grid lines and orientation always.
        if(header != null)
            sheet.setHeader(header);
        if(footer != null)
            sheet.setFooter(footer);
        sheet.setPrintGridlines(printGridlines);
        sheet.setPrintLandscape(isLandscape);
    }
    
    protected String getChartInfoKey(DSChartPlatform cell)
    {
        int objX = getIntPropertyByName(cell, "X");
        int objY = getIntPropertyByName(cell, "Y");
        // Key from template index, page and communicator index and X and Y, with a suffix counting
        // repeats of the same prefix on the page.
        String s = (new StringBuffer()).append("").append(cell.getTemplateIndex()).append('*').append(pageIndex).append('*').append(objX).append('*').append(objY).append('$').append(commuIndex).toString();
        String tmpKey;
        if(keyCounter.get(s) != null)
        {
            int repeatCount = ((Integer)keyCounter.get(s)).intValue();
            repeatCount++;
            keyCounter.put(s, new Integer(repeatCount));
            tmpKey = (new StringBuffer()).append(s).append('_').append(repeatCount).toString();
        }        
        else
        {
            keyCounter.put(s, new Integer(0));
            tmpKey = (new StringBuffer()).append(s).append('_').append(0).toString();
        }
        return tmpKey;
    }
    
    protected java.awt.Color getColorPropertyByName(JRObjectResult result, String pName){
   // Property reads all go through CCUtil.
   return CCUtil.getColorPropertyByName(result, pName);	
    }
    
    protected boolean getInvisible(JRObjectResult result){
    	return CCUtil.getBooleanPropertyByName(result, "Invisible");
    }
    
    protected int getIntPropertyByName(JRObjectResult result, String pName){
    	return CCUtil.getIntPropertyByName(result, pName);
    }
    
    protected Image getImagePropertyByName(JRObjectResult result, String pName){
    	return CCUtil.getImagePropertyByName(result, pName);
    }
    protected String getStringPropertyByName(JRObjectResult result, String pName){
    	return CCUtil.getStringPropertyByName(result, pName);
    }
    protected Boolean getExportToXLS(JRObjectResult result){
    	return CCUtil.getExportToXLS(result);
    }
    
    protected int calculateColor(java.awt.Color color)
    {
        // Drops alpha: red gives 0xFF0000, 16711680.
        return color.getRGB() & 0xffffff;
    }

    /**
     * A span: x and width of one object, sorted and grouped by makeTpls.
     */
    class XW
    {
        public int x;
        public int w;

        public XW(int x, int w)
        {
            this.x = x;
            this.w = w;
        }
    }

    /**
     * No-op formula support: every query returns false, null or empty, and no formula is ever
     * written.
     */
    class ExcelFormularNull implements ExcelFormular {

        ExcelFormularNull()
        {
        }
        
        public void registerFormular(DSPage page)
        {        	
        }
        public void free()
        {
        }
        public boolean hasSummary()
        {
            return false;
        }
        public Hashtable getFormulars()
        {
            return new Hashtable();
        }
        public void setIsColumned(boolean flag)
        {
        }
        public void getSummary(JRObjectResult result, int i)
            throws IOException
        {
        }
        public void getSubRSum(JRObjectResult result)
        {
        }
        public boolean hasSubSummary(JRObjectResult result)
        {
            return false;
        }
        public boolean treatSubSummary(JRObjectResult result,int i,int j,int k)
        {
            return false;
        }
        public Blank treadSummary(DSDBField dsdbfield, Blank blank, int i, int j, int k)
        {
            return null;
        }
        public void addSummary(DSDBField dsdbfield, boolean flag, Cell cell)
        {
        }
        public boolean treatNotColumnedFormular(Cell cell, int i, int j, int k)
        {
            return false;
        }
        public void getNotColumnedSubSum(JRObjectResult result)
        {
        }        
    }
}
