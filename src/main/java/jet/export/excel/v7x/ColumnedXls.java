/*
 * Exports a report's pages to a BIFF Excel workbook in columned form, where each object's RowIndex
 * and ColumnIndex properties decide its cell. publish() walks the pages twice: the first pass
 * registers formulas and colours so the palette can be built, and the second lays each page out
 * into Object[][] grids and writes them into the current Worksheet, opening a new sheet once
 * bodyLevel passes rowsPerSheet. getBodyFields, buildContainerGrid, layoutSubReport,
 * getTabularGrid, layoutTableRows and buildParagraphCells build the grids, expanding nested
 * objects in place and shifting the cells after them. exportRows turns each grid cell into
 * records, queues pictures and charts in pendingDrawings and advances bodyLevel. Sub-report layout
 * keeps per-template buffers and chart/colour stacks that switchTemplate saves and restores.
 */
package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.Painter;
import guitools.toolkit.Offset;
import guitools.toolkit.Unit;
import java.awt.Color;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.bean.ExcelParameter;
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
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.DSTabular;
import jet.datastream.DSTabularCell;
import jet.datastream.DSTemplatible;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderImage;
import jet.datastream.render.RenderList;
import jet.datastream.render.RenderText;
import jet.export.excel.ExcelConstant;
import jet.export.excel.ExcelFormularImp;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.CellRow;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.CommuInfo;
import jet.export.excel.v7x.xlsAffix.ExcelChartWriter;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.excel.v7x.xlsAffix.MergeFieldInfor;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.export.excel.v7x.xlsAffix.SumInfo;
import jet.export.excel.v7x.xlsAffix.TableCol;
import jet.export.excel.v7x.xlsAffix.TableRow;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.report.xls.BLabel;
import jet.report.xls.Biff;
import jet.report.xls.Blank;
import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.Formula;
import jet.report.xls.FormulaInfo;
import jet.report.xls.HLink;
import jet.report.xls.ImgInfo;
import jet.report.xls.ShapesInfo;
import jet.report.xls.Workbook;
import jet.report.xls.Worksheet;
import jet.thinviewer.JReportMap;
import jet.udos.JHyperLinkRslt;
import jet.util.Containable;
import jet.util.Propertiable;

// Column-based Excel export: merging, adding and sizing of cell grids.
/**
 * this class implement the columned content of Excel
 */
class ColumnedXls extends ExportToXls1 {

  /**
   * Maps each table template to a Hashtable from PDI(cell x, cell width) to the Short column where
   * that cell starts. registerTable fills it during the colour pass and layoutTableRows reads it,
   * so a table has to be registered before it is laid out, or joinRowCells finds no entry for its
   * cells.
   */
  private Hashtable templateColumnMaps;
  /**
   * True while a type 518 panel is being merged into the next panel in layoutSubReport; it is part
   * of the per-template state that switchTemplate saves and restores.
   */
  private boolean inTableRow = false;
  /**
   * Set once the current worksheet has had prepareSheet run or custom column widths applied
   * (applyColumnWidths returned true); checked before a worksheet is handed to the workbook, so
   * prepareSheet runs at most once per sheet.
   */
  private boolean sheetPrepared;
  /**
   * Part of the per-template state saved by switchTemplate; layoutSubReport sets it back to null
   * after a panel is combined into the result.
   */
  private boolean[][] cellFlags = null;

  // hold some variables.
  private int bodyLevel; //the row of the current band

  /**
   * Column widths from the first report's header info; applyColumnWidths multiplies each by 300
   * and skips every entry equal to 8.
   */
  private int colWidths[];
  /**
   * Grown by exportRows to the widest grid row, at most 256 columns; setColumnWidth and the
   * picture, map and field branches only ever raise an entry, never lower it.
   */
  private short[] columnWidths; // the width of columns.
  /**
   * Grid of sections marked RepeatInDetailPanel, collected in layoutSubReport and laid under each
   * later type 519 panel.
   */
  private Object[][] rowsBuffer = null;
  /**
   * Grid held back by layoutSubReport while a panel is marked MergeToNextPanel; the next panel is
   * overlaid with it and the combination is written then.
   */
  private Object[][] cellBuffer = null;

  /**
   * Stack of grids. initStacks pushes an empty Object[0][] as the base, a group begin pushes a
   * copy of the top and closeFormulaGroup pops it, so the top holds the repeated-section grid of
   * the innermost open group.
   */
  private Stack chartStack;
  /**
   * Runs in step with chartStack: each entry is a Vector of the shapes that belong to the repeated
   * sections of the matching chartStack entry, and both stacks are pushed and popped together.
   */
  private Stack colorStack; // colors for colors section
  /**
   * Shapes of the sections collected into rowsBuffer; the next type 519 panel takes them over so
   * they are placed with it.
   */
  private Vector elementList = new Vector(2);

  /**
   * 1-based number of the first page to export; earlier pages are read from the enumeration and
   * dropped. The default -1 starts at the first page.
   */
  private int startPage = -1;
  /**
   * 1-based number of the page after which both passes stop; with the default Integer.MAX_VALUE
   * the loops run until the enumeration is exhausted.
   */
  private int endPage = Integer.MAX_VALUE;
  /**
   * Helper created by name through ClassLoad; it stays null when loading failed, so each use
   * checks for null first.
   */
  private ExportColumnedTool columnedTool = null;

  /**
   * isColumned is set so that the Column cells built later and the formula engine use the columned
   * layout.
   */
  public ColumnedXls(Communicator commu, ExcelParameter p) {
    super(commu, p);
    isColumned = true;
  }

  /**
   * Runs the whole export. Pass one registers formulas and colours for each page, then builds the
   * palette; pass two re-enumerates the same pages and lays them into worksheets. Afterwards the
   * last sheet is added, the formula table is closed, report links are written, formula cells and
   * pictures held by the formula engine are added to their sheets, and the workbook is written to
   * the stream. Both passes apply the same startPage and endPage tests, so they visit the same
   * pages.
   */
  protected void publish(BufferedOutputStream response) throws IOException, JRStopEngineException {
    long beginTime = 0, endTime;

    boolean logstatus = JRLog.isTrace(4);
    // Timing and indent logging happen only when trace level 4 is on; beginTime stays 0 otherwise
    // and is not read.
    if (logstatus) {
      beginTime = System.currentTimeMillis();
      JRLog.indent("Export to JReport v7 excel");
      JRLog.trace(4, 4402301, new Timestamp(beginTime));
    }
    if (isErrorLog) {
      JRLog.indent("To JReport v7 excel Error information");
    }

    //prepare initializing
    offsets = new Stack();
    offsets.push(new Offset(0, 0));
    records = new Vector();
    commEnum = new CommEnumeration(_commu);
    tpls = new Hashtable();

    int fileSize = _commu.getHeaderInfo(0).getExcelBufSize();
    rowsPerSheet = _commu.getHeaderInfo(0).getRowsPerSheet();
    colWidths = _commu.getHeaderInfo(0).getColWidths();
    bookmarks = new Hashtable();
    links = new Hashtable();
    imageLinks = new Hashtable();
    // Sheets are capped at 32000 rows: a missing or non-positive setting and any value above 32000
    // both become 32000. Example: 0 becomes 32000, 50000 becomes 32000, 20000 stays 20000.
    if (rowsPerSheet <= 0 || rowsPerSheet > 32000) {
      rowsPerSheet = 32000;
    }

    // The workbook buffers its records with the report's Excel buffer size and a temporary
    // directory.
    workbook = new Workbook(_encoding, fileSize, tempPath.getAbsolutePath());
    // create the global record and set it to the workbook
    globalSheet = workbook.getGlobalWorksheet();
    globalSheet.setShareLabel(shareLabel);

    // excelFormular is the shared formula engine: pass one registers each page's formulas on it,
    // and during layout the summary helpers ask it which cells hold summaries and sub-summaries.
    excelFormular = new ExcelFormularImp(_commu, globalSheet, wordWrapType, _encoding, _locale, imageEngine);
    excelFormular.setIsColumned(true);

    // registerChart fills these two tables during the colour pass under getChartInfoKey;
    // addObjectCell and writeParagraphValue remove each entry when the chart is placed, so each
    // key is used once.
    chartInfos = new Hashtable(5);
    chartErrorImages = new Hashtable(2);
    commuInfos = new Stack();
    // commuInfos gets one entry per communicator the pages switch to, holding the page index where
    // it begins; its top is compared with each page's communicator to notice a switch.
    commuInfos.push(new CommuInfo(_commu, pageIndex));
    // pagePtr counts pages from 1. Example with startPage 3 and endPage 5: pages 1 and 2 are
    // consumed without work, pages 3 to 5 are processed, and the loop breaks after page 5.
    for (int pagePtr = 0; commEnum.hasMoreElements(); ) {
      pagePtr++;
      if (pagePtr < startPage) {
        commEnum.nextElement();
        continue;
      }
      ExportUtil.checkStop(_commu);
      currentCommu = commEnum.getCurrentCommunicator();
      // Time spent fetching the next page is added to layoutTime, which the final trace subtracts
      // from the total.
      long t1 = System.currentTimeMillis();
      DSPage page = (DSPage) commEnum.nextElement();
      long t2 = System.currentTimeMillis();
      layoutTime += (t2 - t1);

      getPageSize(page);
      // Get cellFlags for formulars
      loadColumnedTool();
      // Switch the template.
      if (!currentCommu.equals(((CommuInfo) commuInfos.peek()).getCommu())) {
        // The page comes from another communicator than the previous page, so a new CommuInfo is
        // pushed with the current page index, and the columned tool, when loaded, is pointed at
        // the new page through setLinkRpCor.
        commuIndex++;
        commuInfos.push(new CommuInfo(currentCommu, pageIndex));
        if (columnedTool != null) {
          columnedTool.setLinkRpCor(page);
        }
      }
      // register Formular according to the current Page.
      if ((keyCounter != null) && (keyCounter.size() != 0)) {
        keyCounter.clear();
      }
      keyCounter = new Hashtable();
      // Formula registration and colour collection for every page happen here, before any cell is
      // written, because globalSheet.makePalette() runs once right after this loop.
      excelFormular.registerFormular(page);
      collectColors(page);
      offsets.push(new Offset((Offset) offsets.pop(), 0, pageHeight));
      pageIndex++;
      if (pagePtr == endPage) {
        break;
      }
    }

    // create the palette
    globalSheet.makePalette();
    // Pass two restarts the enumeration and resets pageIndex, commuIndex and commuInfos, so page
    // indexes and communicator switches are counted from the start again.
    commEnum = new CommEnumeration(_commu);
    pageIndex = 1;
    commuIndex = 0;
    commuInfos = new Stack();
    commuInfos.push(new CommuInfo(_commu, pageIndex));
    // When the registered formulas include a summary, layoutPage passes every sorted object to
    // getSummary before exporting it.
    pendingFlag = excelFormular.hasSummary();
    for (int pagePtr = 0; commEnum.hasMoreElements(); ) {
      pagePtr++;
      if (pagePtr < startPage) {
        commEnum.nextElement();
        continue;
      }
      ExportUtil.checkStop(_commu);
      long t1 = System.currentTimeMillis();
      currentCommu = commEnum.getCurrentCommunicator();
      DSPage page = (DSPage) commEnum.nextElement();
      long t2 = System.currentTimeMillis();
      layoutTime += (t2 - t1);

      // Switch the template.
      if (!currentCommu.equals(((CommuInfo) commuInfos.peek()).getCommu())) {
        commuIndex++;
        commuInfos.push(new CommuInfo(currentCommu, pageIndex));
      }

      // register Formular according to the current Page.
      if (keyCounter.size() != 0) {
        keyCounter.clear();
      }
      keyCounter = new Hashtable();

      // cellTop is the sheet row where this page starts; contentTop gives createChartLocInfo the
      // row to use for shapes with no top attachment.
      int cellTop = bodyLevel;
      contentTop = cellTop;
      layoutPage(page);
      // bookmarks maps the page index to {sheetIndex, first row of the page, bodyLevel after the
      // page}; these are read after layoutPage, which may already have moved to a new sheet,
      // raised sheetIndex and reset bodyLevel to 0.
      bookmarks.put(new Integer(pageIndex),
          new int[]{sheetIndex, cellTop, bodyLevel});
      pageIndex++;
      if (pagePtr == endPage) {
        break;
      }
    }

    // The last worksheet is still open after the loop, so it gets prepareSheet here unless that
    // already happened.
    if (!sheetPrepared) {
      prepareSheet(worksheet);
      sheetPrepared = true;
    }

    // After a roll in layoutPage the fresh worksheet has bodyLevel 0; it is added only when
    // sheetIndex is at most 1 or it holds rows, so no empty trailing sheet is written.
    if (sheetIndex <= 1 || bodyLevel != 0) {
      worksheet.converLabel();
      workbook.add(worksheet);
    }
    setSheetRows(worksheet);

    // With summaries pending, the formula table receives its closing record for the last sheet
    // index.
    if (pendingFlag) {
      //add the end record of the FormulaTable
      globalSheet.addRecofFormula(sheetIndex);
    }
    // Add all the links to the worksheet.
    addReportLink();

    //add formulars to the sheet.
    List ls;
    Worksheet sheet;

    // getFormulars maps a 1-based sheet number to the records held back during layout; skey - 1 is
    // the workbook's 0-based worksheet index. Example: entries under key 2 go to getWorksheet(1).
    Hashtable formulars = excelFormular.getFormulars();
    Enumeration keys = formulars.keys();
    while (keys.hasMoreElements()) {
      Integer skey = (Integer) keys.nextElement();
      sheet = workbook.getWorksheet(skey.intValue() - 1);
      ls = (List) formulars.get(skey);
      for (int i = 0; i < ls.size(); i++) {
        Object tmp = ls.get(i);
        // Formula is tested before the plain Blank case because formulas are added through
        // addFormula with the global sheet; other Blank records go in as ordinary cells.
        if (tmp instanceof Blank) {
          Blank r = (Blank) ls.get(i);
          if (r instanceof Formula) {
            sheet.addFormula((Formula) r, globalSheet);
          } else {
            sheet.addCell(r);
          }
        } else {
          // Entries that are not records are ImageLink objects whose picLoc was set during layout;
          // the image is encoded to PNG and added as a picture with its link.
          ImageLink imgl = (ImageLink) tmp;
          ChartLocInfo chartLoc = imgl.picLoc;
          Image image = imgl.img;
          byte[] imgbuff = new ImageEncoder().renderImageToPNG(image);
          sheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(chartLoc, imgbuff), imgl.link);
        }
      }
    }

    // The finally block releases the workbook and this exporter's buffers even when writing to the
    // stream fails; the IOException still reaches the caller.
    try {
      workbook.output(response);
    } finally {
      workbook.free();
      workbook = null;
      globalSheet = null;
      free();
    }

    if (isErrorLog) {
      JRLog.deIndent("To JReport v7 excel Error information");
    }
    if (logstatus) {
      endTime = System.currentTimeMillis();
      JRLog.trace(4, 4402302, new Timestamp(endTime));
      // The reported duration excludes layoutTime, the time spent fetching pages from the
      // enumeration.
      JRLog.trace(4, 4402303, new Long(endTime - beginTime - layoutTime));
      JRLog.deIndent("Export to JReport v7 excel");
    }

    if (JRLog.isAd()) {
      JRLog.print("Successed produce the JReport v7 format excel");
    }
  }

  // Registers the colors of the exported sections, shapes and bodies of the page.
  private void collectColors(DSPage page) {
    int type;
    JRObjectResult realObject;
    DSBody dsBody = null;
    // Only top-level exported objects are inspected. The tests run in order: bit 0x200 first (cast
    // to DSSection), then bit 0x10 (shape colours), then exactly type 262177 (cast to DSBody); an
    // object matching none of them adds no colours here.
    for (int i = 0; i < page.size(); i++) {
      realObject = getRealObject(page.getObject(i));
      type = realObject.getObjectType();
      if (!isExport(realObject)) {
        continue;
      } else if ((type & 0x200) == 512) {
        registerContainerColors((DSSection) realObject);
      } else if ((type & 0x10) == 16) {
        registerSharpColor(realObject);
      } else if (type == 262177) {
        dsBody = (DSBody) realObject;
        registerContainerColors(dsBody);
      }
    }
  }

  /**
   * Returns true only when the object has positive width, positive height and getInvisible reports
   * false.
   */
  private boolean visible(JRObjectResult object) {
    boolean width = ((JRVisiableResult) object).getWidth() > 0;
    boolean height = ((JRVisiableResult) object).getHeight() > 0;
    boolean visible = getInvisible(object);
    return !visible && width && height;
  }

  /**
   * Lays one page into the current worksheet. Visible results are sorted top to bottom and left to
   * right, then sections and bodies are exported in that order, each adding its rows at bodyLevel.
   * Every section's start row goes into pendingKeys so that shapes attached to it can be placed.
   * The rowsPerSheet check runs only after the whole page, so a page is never split across two
   * sheets.
   */
  private void layoutPage(DSPage page) throws IOException, JRStopEngineException {
    int size = page.size();

    Vector listByXAxis = new Vector(size);
    JRObjectResult realObject;
    realObject = null;

    // pendingKeys is rebuilt for each page; createChartLocInfo reads section start rows from it,
    // so shapes are resolved against the page being laid out.
    pendingKeys = new Hashtable();
    // The first worksheet is created on the first page, with header, footer and orientation, row
    // settings and the configured column widths.
    if (worksheet == null) {
      worksheet = new Worksheet(_encoding);
      writeHeaderAndFooterAndLandscape(worksheet);
      setSheetRows(worksheet);
      sheetPrepared = applyColumnWidths(worksheet, colWidths);
    }

    // rearrangement the elements' postion in page
    for (int i = 0; i < size; i++) {
      // Insertion sort by y, then x; an object with the same y and x as one already listed goes
      // after it, so ties keep page order. Example: (x, y) = (50, 10), (0, 20), (0, 10) end up as
      // (0, 10), (50, 10), (0, 20). Only JRVisiableResult objects enter the list.
      realObject = getRealObject(page.getObject(i));
      if (realObject instanceof JRVisiableResult) {
        JRVisiableResult f = (JRVisiableResult) realObject;
        int x = f.getX();
        int y = f.getY();
        int j = 0, len = listByXAxis.size();
        for (; j < len; j++) {
          JRVisiableResult t = (JRVisiableResult) listByXAxis.get(j);
          int x1 = t.getX(), y1 = t.getY();
          if (y < y1) {
            listByXAxis.insertElementAt(realObject, j);
            break;
          } else if (y == y1) { //当Y坐标相同时才判定X

            if (x < x1) {
              listByXAxis.insertElementAt(realObject, j);
              break;
            }
          }
        }
        if (j == len) {
          listByXAxis.add(realObject);
        }
      }
    }

    JRObjectResult object1 = null, test3 = null;
    int type;
    for (int i = 0; i < size; i++) {
      realObject = (JRObjectResult) listByXAxis.get(i);
      type = realObject.getObjectType();
      // While summaries are pending, every object in sorted order is passed to getSummary before its own
      // handling.
      if (pendingFlag) {
        getSummary(realObject);
      }
      // Sections are recorded in pendingKeys even when they are not exported, so shapes attached
      // to them still find a start row; only exported sections write cells. Objects of exactly
      // type 262177 are exported as bodies.
      if ((type & 0x200) == 512) {
        // record each section's start row
        pendingKeys.put(realObject, new Integer(bodyLevel));
        if (isExport(realObject)) {
          exportSection((DSSection) realObject);
        }
      } else if (type == 262177) {
        exportBody((DSBody) realObject);
      }

    }

    // contentBottom is the row after the page, used for shapes that have no bottom attachment.
    contentBottom = bodyLevel;
    // can not trans to another sheet in one page.
    if (bodyLevel > rowsPerSheet) {
      // Example: with rowsPerSheet 100 a page that ends at bodyLevel 130 leaves 130 rows on this
      // sheet; the next page starts at row 0 of a new worksheet and sheetIndex goes up by one.
      // Header, footer, orientation, column widths and row settings are written again for the new
      // sheet.
      worksheet.converLabel();
      if (!sheetPrepared) {
        prepareSheet(worksheet);
        sheetPrepared = true;
      }
      workbook.add(worksheet);
      worksheet = new Worksheet(_encoding);
      writeHeaderAndFooterAndLandscape(worksheet);
      sheetPrepared = applyColumnWidths(worksheet, colWidths);

      setSheetRows(worksheet);
      bodyLevel = 0;
      sheetIndex++;
    }
  }

  private void prepareSheet(Worksheet sheet) {
  }

    private boolean enabled = true;

    private int[] columnSpans;

    /**
     * Lays the children of the container out in a grid of rows and columns. Objects sharing a cell
     * are spread over extra rows and columns, and nested containers are expanded in place.
     */
    private Object[][] getBodyFields(DSContainer container)
        throws JRStopEngineException
    {
        // maxRow and maxColumn start at 0, so the grid built below is at least 1 x 1 even when no
        // child is placed.
        int maxRow = 0;
        int maxColumn = 0;
        int row = -1;
        int column = -1;

        // Every accepted child goes into exportObjects and is placed at its own RowIndex and
        // ColumnIndex; the row and column computed in this loop only feed the grid bounds.
        Vector exportObjects = new Vector();
        List children = container.getChildren();

        // objects that are expanded after the grid is built, ordered by row and column, with their locations
        Vector remainObjects = new Vector(5);
        // Maps each queued child to a mutable {row, column}; the arrays are rewritten whenever
        // rows or columns are inserted before the child, so the expansion step finds its current
        // position.
        Hashtable hashtable = new Hashtable(5);

        for (int index = 0; index < children.size(); index++)
        {
            JRObjectResult realObject = getRealObject((JRObjectResult)children.get(index));
            int objectType = realObject.getObjectType();
            boolean exported = true;
            if (isExport(realObject))
            {
                // Children with bit 0x20 set and one of the listed types are queued in
                // remainObjects for expansion, kept sorted by row and then column; a child equal
                // in both to a queued one goes after it. Example: with (2, 1) and (3, 0) queued, a
                // new (2, 4) lands between them.
                if ((objectType & 0x20) == 32)
                {
                    switch (objectType)
                    {
                        case 33:
                        case 34:
                        case 37:
                        case 45:
                        case 46:
                        case 262178:
                        case 262179:
                        case 262181:
                        case 262183:
                            row = getRowIndex(realObject);
                            column = getColumnIndex(realObject);

                            // A negative index means RowIndex or ColumnIndex was 0 or less; such a
                            // child is logged with its 1-based values and is not placed.
                            if ((row>=0) && (column>=0))
                            {
                                int pos=0;
                                for (pos=0;pos<remainObjects.size();pos++)
                                {
                                    JRObjectResult obj = (JRObjectResult)remainObjects.elementAt(pos);
                                    int obj_row=getRowIndex(obj);
                                    int obj_column=getColumnIndex(obj);

                                    if (row<obj_row)
                                    {
                                        remainObjects.insertElementAt(realObject,pos);
                                        break;
                                    }
                                    else if ((obj_row==row) && (column<obj_column))
                                    {
                                        remainObjects.insertElementAt(realObject,pos);
                                        break;
                                    }
                                }
                                if (pos==remainObjects.size())
                                    remainObjects.addElement(realObject);
                                hashtable.put(realObject,new int[]{row,column});
                            }
                            else
                            {
                                if (JRLog.isError(2))
                                {
                                    JRLog.error(2, 2402309, "" + objectType);
                                    JRLog.error(2, 2402310, "" + (row+1) + " * " + (column+1));
                                }
                                exported = false;
                            }
                            break;
                        // Types 36 and 40 are placed as single cells and are not expanded.
                        case 36:
                        case 40:
                            row = getRowIndex(realObject);
                            column = getColumnIndex(realObject);
                            break;
                        // Other container types are only logged; exported stays true, so they are
                        // still placed at their own indexes as single cells.
                        default:
                            if (JRLog.isAd())
                                JRLog.print("Now can not export to this object to excel! object type is : " + objectType);
                            break;
                    }
                }
                else
                {
                    // Nested sections are queued for expansion like the container types above; a
                    // negative index drops them with continue, before they reach exportObjects.
                    if ((objectType & 0x200) == 512)
                    {
                        row = getRowIndex(realObject);
                        column = getColumnIndex(realObject);

                        if ((row<0) || (column<0))
                        {
                            if (JRLog.isError(2))
                            {
                                JRLog.error(2, 2402309, "" + objectType);
                                JRLog.error(2, 2402310, "" + (row+1) + " * " + (column+1));
                            }
                            continue;
                        }

                        int pos=0;
                        for (pos=0;pos<remainObjects.size();pos++)
                        {
                            JRObjectResult obj = (JRObjectResult)remainObjects.elementAt(pos);
                            int obj_row=getRowIndex(obj);
                            int obj_column=getColumnIndex(obj);

                            if (row<obj_row)
                            {
                                remainObjects.insertElementAt(realObject,pos);
                                break;
                            }
                            else if ((obj_row==row) && (column<obj_column))
                            {
                                remainObjects.insertElementAt(realObject,pos);
                                break;
                            }
                        }
                        if (pos==remainObjects.size())
                            remainObjects.addElement(realObject);
                        hashtable.put(realObject,new int[]{row,column});
                    }
                    else if ((objectType & 0x40) == 64)
                    {
                        if (objectType == 71)
                        {
                            int spanColumn = getColumnIndex(realObject);
                            int spanRow = getRowIndex(realObject);
                            // Type 71 here and the 0x80 branch below derive row and column from
                            // the span, which only enlarges the grid. The object itself is still
                            // placed at getRowIndex and getColumnIndex. Example: column 2 with column span
                            // 3 reserves up to column 6, and row 4 with row span 2
                            // reserves up to row 5.
                            column = spanColumn + (getColumnSpan(realObject) + 1);
                            row = spanRow + (getRowSpan(realObject) - 1);
                        }
                    }
                    else if ((objectType & 0x80) == 128)
                    {
                        // Pictures widen the bounds by their spans. Example: column 1 with column
                        // span 2 reaches column 3, and row 4 with row span 3 reaches row 6.
                        int spanColumn = getColumnIndex(realObject);
                        int spanRow = getRowIndex(realObject);
                        column = spanColumn + getColumnSpan(realObject);
                        row = spanRow + (getRowSpan(realObject) - 1);
                    }else
                        if ((objectType & 0x100) == 256){
                                if (((DSField)realObject).getStartLine()!=-1)
                                {
                                    row=getRowIndex(realObject);
                                    column=getColumnIndex(realObject);
                                }
                                else
                                {
                                    exported = false;
                                }
                        }else
                            if (objectType == 4096)
                            {
                                row = getRowIndex(realObject);
                                column = getColumnIndex(realObject);
                            }else if (realObject.getPropertyByName("RowIndex") != null)
                            {
                                row = getRowIndex(realObject);
                                column = getColumnIndex(realObject);
                            }
                            else
                            {
                                exported = false;
                            }
                }
            }
            else
            {
                exported = false;
            }
            if (exported)
            {
                if (row > maxRow) {
                    maxRow = row;
                }
                if (column > maxColumn) {
                    maxColumn = column;
                }
                exportObjects.addElement(realObject);
            }
        }
        if ( (maxRow < 0) || (maxColumn < 0))
            return null;

        // Indexes are 0-based, so the largest index plus one gives the size. Example: largest row
        // 3 and largest column 5 give a 4 x 6 grid.
        int rowCount = maxRow + 1;
        int columnCount = maxColumn + 1;
        Object[][] grid = new Object[rowCount][columnCount];
        boolean hasDuplicate=false;
        for (int pos = 0; pos < exportObjects.size(); pos++)
        {
            JRObjectResult result = (JRObjectResult)exportObjects.elementAt(pos);
            int objRow = getRowIndex(result);
            int objColumn = getColumnIndex(result);
            if ((objRow>=0) && (objColumn>=0))
            {
                // A second object in the same cell turns the cell into a Vector holding all its
                // occupants in exportObjects order, and hasDuplicate is set.
                if (grid[objRow][objColumn] == null) {
                    grid[objRow][objColumn] = result;
                } else
                {
                    hasDuplicate = true;

                    if ((grid[objRow][objColumn] instanceof Vector))
                    {
                        Vector cellObjects = (Vector)grid[objRow][objColumn];
                        cellObjects.addElement(result);
                        grid[objRow][objColumn] = cellObjects;
                    }
                    else
                    {
                        Vector cellObjects = new Vector();

                        cellObjects.addElement(grid[objRow][objColumn]);
                        cellObjects.addElement(result);
                        grid[objRow][objColumn] = cellObjects;
                    }
                }
            }
            else
            {
                if (JRLog.isError(2))
                {
                    JRLog.error(2, 2402309, "" + result.getObjectType());
                    JRLog.error(2, 2402310, "" + (objRow+1) + " * " + (objColumn+1));
                }
            }
        }
        // Cells holding several objects are spread into sub-grids: each grid row becomes as tall
        // as its cell with the most lines and each grid column as wide as its longest line, and
        // every cell is copied into a new grid at those offsets.
        if (hasDuplicate)
        {
            boolean hasRemainObject = remainObjects.size()>0;

            // All spans start at 1, so an empty or single-object row or column keeps one slot.
            int[] rowSpans = new int[rowCount];
            int[] columnSpans = new int[columnCount];

            for (int r = 0; r < rowCount; r++)
                rowSpans[r] = 1;
            for (int c = 0; c < columnCount; c++)
                columnSpans[c] = 1;
            Object[][] cellGroups = new Object[rowCount][columnCount];
            for (int r = 0; r < rowCount; r++)
            {
                int maxLines = 0;
                int maxItems = 0;

                for (int c = 0;c< columnCount;c++)
                {
                    if (grid[r][c]==null)
                        continue;

                    if ((grid[r][c] instanceof Vector))
                    {
                        Vector cellObjects = (Vector)grid[r][c];

                        // groups the objects by height, within delta pixels, each group ordered by width
                        Hashtable lines = new Hashtable(cellObjects.size());
                        // getPosition returns {x, y}, so width holds the x and height the y pixel
                        // coordinate: lines are keyed by y, and an object within delta (2 pixels)
                        // of an existing line's y joins that line, ordered by x.
                        int delta = 2;
                        for (int k1 = 0; k1 < cellObjects.size(); k1++)
                        {
                            JRObjectResult result = (JRObjectResult)cellObjects.get(k1);
                            int[] spans = getPosition(result);
                            int width=Unit.convertUnitToPixel(spans[0]);
                            int height = Unit.convertUnitToPixel(spans[1]);

                            String key = String.valueOf(height);

                            if (lines.containsKey(key))
                            {
                                Vector line = (Vector)lines.get(key);
                                boolean append=true;

                                // The newcomer goes before the first member whose x is not
                                // smaller, so at equal x it comes first.
                                for (int k2 = 0;k2<line.size();k2++)
                                {
                                    if (width<=Unit.convertUnitToPixel(getPosition((JRObjectResult)line.get(k2))[0]))
                                    {
                                        line.insertElementAt(result,k2);
                                        append = false;
                                        break;
                                    }
                                }
                                if (append)
                                    line.add(result);
                            }
                            else
                            {
                                // A y with no exact key joins the first existing line whose key
                                // lies within 2 pixels, and Hashtable enumeration order decides
                                // between several. Example: y 10 with lines at 9 and 12 may join
                                // either. With no line in range the object opens a new line under
                                // its own y.
                                Enumeration enumeration=lines.keys();
                                boolean isNewLine=true;
                                while (enumeration.hasMoreElements())
                                {
                                    String lineKey = (String)enumeration.nextElement();
                                    int h = Integer.parseInt(lineKey);
                                    if ((h>=height-delta) && (h<= height+delta))
                                    {
                                        Vector line = (Vector)lines.get(lineKey);
                                        boolean append=true;
                                        for (int k2 = 0;k2<line.size();k2++)
                                        {
                                            if (width<=Unit.convertUnitToPixel(getPosition((JRObjectResult)line.get(k2))[0]))
                                            {
                                                line.insertElementAt(result,k2);
                                                append = false;
                                                break;
                                            }
                                        }
                                        if (append)
                                        {
                                            line.add(result);
                                        }
                                        isNewLine = false;
                                        break;
                                    }
                                }
                                if (isNewLine)
                                {
                                    Vector line = new Vector();
                                    line.add(result);

                                    lines.put(key,line);
                                }
                            }
                        }
                        // maxLines is the most lines of any cell in this grid row and becomes the
                        // row's span.
                        int lineCount=lines.size();
                        if (maxLines<lineCount)
                            maxLines = lineCount;

                        // Lines are ordered by y ascending into containVector, with keysVector
                        // holding their keys for comparison.
                        Enumeration e = lines.keys();
                        Vector containVector = new Vector(lineCount);
                        Vector keysVector=new Vector(lineCount);
                        while (e.hasMoreElements())
                        {
                            String key = (String)e.nextElement();
                            int height = Integer.parseInt(key);
                            boolean append=true;
                            Vector line = (Vector)lines.get(key);
                            if (maxItems<line.size())
                                maxItems = line.size();
                            for (int k2 = 0;k2<containVector.size();k2++)
                            {
                                if (height<Integer.parseInt((String)keysVector.get(k2)))
                                {
                                    keysVector.insertElementAt(key, k2);
                                    containVector.insertElementAt(line, k2);
                                    append=false;
                                    break;
                                }
                            }
                            if (append)
                            {
                                keysVector.add(key);
                                containVector.add(line);
                            }
                        }

                        lines.clear();
                        lines = null;
                        keysVector.clear();
                        keysVector = null;

                        // maxItems is a running maximum over the cells of this grid row, so a
                        // cell's sub-grid may be wider than its own longest line; the extra slots
                        // stay null.
                        Object[][] items = new Object[lineCount][maxItems];
                        for (int k2 = 0;k2<lineCount;k2++)
                        {
                            Vector alist=(Vector)containVector.get(k2);
                            for (int kk=0;kk<alist.size();kk++)
                                items[k2][kk] = alist.get(kk);
                        }
                        cellGroups[r][c] = items;
                        if (columnSpans[c]<maxItems)
                            columnSpans[c]=maxItems;
                    }
                    else
                    {
                        // A single object becomes a 1 x 1 sub-grid, so every non-empty cell is
                        // copied the same way below.
                        Object[][] oo = new Object[1][1];
                        oo[0][0] = grid[r][c];
                        cellGroups[r][c] = oo;
                    }
                }
                if (rowSpans[r]<maxLines)
                    rowSpans[r]=maxLines;
            }
            // The new size is the sum of the spans. Example: row spans {1, 2, 1} give 4 rows.
            rowCount = 0;
            columnCount = 0;
            for (int r = 0;r<rowSpans.length;r++)
            {
                rowCount += rowSpans[r];
            }

            for (int c = 0;c<columnSpans.length;c++)
            {
                columnCount += columnSpans[c];
            }
            // Each sub-grid is copied at the running offsets; queued children met while copying
            // get their new coordinates in hashtable.
            grid = new Object[rowCount][columnCount];
            int rowOffset = 0;
            for (int r = 0;r<rowSpans.length;r++)
            {
                int columnOffset = 0;
                for (int c = 0;c<columnSpans.length;c++)
                {
                    if (cellGroups[r][c] != null)
                    {
                        Object[][] temp = (Object[][])cellGroups[r][c];

                        int tempRows=temp.length;
                        int tempColumns=temp[0].length;
                        for (int k1 = 0;k1<tempRows;k1++)
                        {
                            for (int k2 = 0;k2<tempColumns;k2++)
                            {
                                grid[k1+rowOffset][k2+columnOffset] = temp[k1][k2];
                                //reSet the remainObjects's location
                                if (hasRemainObject && grid[k1+rowOffset][k2+columnOffset] != null
                                        && hashtable.containsKey(grid[k1+rowOffset][k2+columnOffset]))
                                {
                                    int[] rowColumn={(k1+rowOffset),(k2+columnOffset)};
                                    hashtable.put(grid[k1+rowOffset][k2+columnOffset],rowColumn);
                                }
                            }
                        }
                    }
                    columnOffset += columnSpans[c];
                }
                rowOffset += rowSpans[r];
            }
            cellGroups = null;
        }

        // expand the remaining objects in place, shifting the cells after them
        int remainCount = remainObjects.size();
        if (remainCount != 0)
        {
            // remainGrid has the shape of grid but holds only the queued children at their current
            // coordinates; intContainer records which rows hold any of them.
            Object[][] remainGrid = new Object[grid.length][grid[0].length];
            IntegerContainer intContainer = new IntegerContainer(10);
            for (int pos = 0;pos<remainCount; pos++)
            {
                JRObjectResult result = (JRObjectResult)remainObjects.get(pos);
                int[] rowColumn = (int[])hashtable.get(result);
                remainGrid[rowColumn[0]][rowColumn[1]] = result;
                intContainer.add(rowColumn[0]);
            }
            // Rows are processed top to bottom. extraRowCount carries the rows inserted by the
            // previous row's expansions and moves the queued children of all later rows down;
            // extraColCount moves queued children further right in the same row.
            int extraRowCount=0;
            int totalColumn=0;
            for (int k=0;k<remainGrid.length;k++)
            {
                if (extraRowCount!=0)
                {
                    for (int rr=k;rr<remainGrid.length;rr++)
                    {
                        if (intContainer.contains(rr))
                        {
                            for (int tt=0;tt<remainGrid[rr].length;tt++)
                            {
                                JRObjectResult result = (JRObjectResult)remainGrid[rr][tt];
                                if (result==null)
                                    continue;
                                int[] rowColumn = (int[])hashtable.get(result);
                                rowColumn[0]+=extraRowCount;
                                hashtable.put(result,rowColumn);
                            }
                        }
                    }
                }
                extraRowCount=0;

                int columnSum=0;
                int extraColCount=0;
                if (intContainer.contains(k))
                {
                    // addedRows counts the rows already inserted for this grid row, so a second
                    // tall object in the row adds only the rows the first did not.
                    int addedRows=0;
                    for (int tt=0;tt<remainGrid[k].length;tt++)
                    {
                        if (extraColCount!=0)
                        {
                            for (int cc=tt;cc<remainGrid[k].length;cc++)
                            {
                                JRObjectResult ff = (JRObjectResult)remainGrid[k][cc];
                                if (ff!=null && hashtable.containsKey(ff))
                                {
                                    int[] rowColumn = (int[])hashtable.get(ff);
                                    rowColumn[1]+=extraColCount;
                                    hashtable.put(ff,rowColumn);
                                }
                            }
                        }
                        extraColCount=0;
                        JRObjectResult previouValue=(JRObjectResult)remainGrid[k][tt];
                        if (previouValue==null)
                        {
                            continue;
                        }

                        int[] rowColumn = (int[])hashtable.get(previouValue);
                        int targetRow=rowColumn[0];
                        int targetColumn=rowColumn[1];
                        Object[][] thisValues=null;
                        int valueType=previouValue.getObjectType();
                        // The nested grid is built according to the type; a 1 x 1 result simply
                        // replaces the cell, and a null result leaves the cell as it was.
                        if ((valueType & 0x20) == 32)
                        {
                            switch(valueType)
                            {
                                case 33:
                                case 37:
                                    thisValues = getSubReportFields((DSSubReport)previouValue,targetRow,targetColumn,bodyLevel);
                                    break;
                                case 34:
                                    thisValues = getCrossTabGrid((DSCrossTab)previouValue);
                                    break;
                                case 45:
                                {
                                    Propertiable horizontalPropertiable = previouValue.getPropertyByName("Horizontal");
                                    boolean isHorizontal = false;
                                    if (horizontalPropertiable != null)
                                        isHorizontal = ((Boolean)horizontalPropertiable.getObject()).booleanValue();
                                    if (isHorizontal)
                                        thisValues = getHorizontalSubReportFields((DSSubReport)previouValue,targetRow,targetColumn,bodyLevel,true);
                                    else
                                        thisValues = layoutSubReport((DSSubReport)previouValue,targetRow,targetColumn,bodyLevel,false,true);
                                    break;
                                }
                                case 46:
                                    thisValues = getTabularGrid((DSTabular)previouValue);
                                    break;
                                case 512:
                                case 262181:
                                    thisValues = getBodyFields((DSContainer)previouValue);
                                    break;
                                case 262178:
                                    thisValues = buildParagraphCells((DSParagraph)previouValue);
                                    break;
                                case 262179:
                                    thisValues = layoutTableRows((DSTableObject)previouValue,targetRow,targetColumn,bodyLevel);
                                    break;
                                case 262183:
                                    thisValues = new Object[1][1];
                                    thisValues[0][0] = previouValue;
                                    break;
                                default:
                                    if (JRLog.isAd())
                                        JRLog.print("now, can not treat the object, it is container:" + previouValue + " in method getBodyFields");
                                    break;
                            }
                        }
                        else if ((valueType & 0x200) == 512)
                        {
                            thisValues = getBodyFields((DSSection)previouValue);
                        }

                        if (thisValues!=null)
                        {
                            if ((thisValues.length==1) && (thisValues[0].length==1))
                            {
                                grid[targetRow][targetColumn]=thisValues[0][0];
                            }
                            else
                            {
                                // Example: a 3 x 2 result at (1, 1) with addedRows 0 adds 2 rows
                                // and sets extraColCount to 1; rows below row 1 move down by 2 and
                                // the cells right of column 1 in row 1 move right by 1. Columns
                                // are added only when columnSum passes totalColumn, the widest
                                // expansion so far.
                                int valueRows = thisValues.length-1;
                                extraColCount = thisValues[0].length-1;
                                int addRows=0;
                                int addColumns=0;
                                if (addedRows<valueRows)
                                    addRows=valueRows-addedRows;
                                if (valueRows>extraRowCount)
                                    extraRowCount = valueRows;

                                columnSum+=extraColCount;
                                if (columnSum>totalColumn)
                                {
                                    addColumns=columnSum-totalColumn;
                                    totalColumn=columnSum;
                                }
                                rowCount+=addRows;
                                columnCount+=addColumns;
                                Object[][] objects = new Object[rowCount][columnCount];

                                //copy the rows above
                                for (int rr=0;rr<targetRow;rr++)
                                    System.arraycopy(grid[rr],0,objects[rr],0,grid[rr].length);

                                //copy the rows below, moved down
                                for (int rr=targetRow+addedRows+1;rr<grid.length;rr++)
                                {
                                    System.arraycopy(grid[rr],0,objects[rr+addRows],0,grid[rr].length);
                                }

                                //copy the middle and thisValues
                                int valueRow;
                                // Row 0 of the result keeps the cells left of targetColumn and
                                // moves those to its right; rows already inserted earlier keep
                                // their content; each result row is then written starting at
                                // targetColumn.
                                for (valueRow=0;valueRow<thisValues.length;valueRow++)
                                {
                                    if (valueRow==0)
                                    {
                                        //copy the left
                                        if (targetColumn!=0)
                                        {
                                            System.arraycopy(grid[targetRow],0,objects[targetRow],0,targetColumn);
                                        }
                                        //copy the right, moved right
                                        int rightCount = grid[targetRow+valueRow].length-targetColumn-1;
                                        if (rightCount>0)
                                        {
                                            for (int mm=1;mm<=rightCount;mm++)
                                            {
                                                int source = mm+targetColumn;
                                                if (grid[targetRow][source]!=null)
                                                {
                                                    objects[targetRow][(source+thisValues[0].length-1)]=grid[targetRow][source];
                                                }
                                            }
                                        }
                                    }
                                    else if (valueRow<=addedRows)
                                    {
                                        //copy the existvalues
                                        if (targetColumn!=0)
                                        {
                                            System.arraycopy(grid[valueRow+targetRow],0,objects[valueRow+targetRow],0,grid[valueRow+targetRow].length);
                                        }
                                    }
                                    // Written after the copies above, so the result's cells
                                    // overwrite whatever was copied into those columns.
                                    System.arraycopy(thisValues[valueRow],0,objects[valueRow+targetRow],targetColumn,thisValues[valueRow].length);
                                }
                                // Already inserted rows below the result's height are copied
                                // unchanged.
                                for (int rr=valueRow+targetRow;rr<targetRow+addedRows+1;rr++)
                                    System.arraycopy(grid[rr],0,objects[rr],0,grid[rr].length);
                                grid = objects;
                                addedRows+=addRows;
                            }
                        }
                    }
                }
            }
            return grid;
        }
        return grid;
    }
	private int formulaIndex = -1;


	/**
	 * Placement of a paragraph child positioned by its indexes: posX holds the 0-based row index,
	 * column the 0-based column index, and colSpan and rowSpan stay -1 unless set from a picture.
	 */
	class PargarphValuePositionOb
	{
		int posX;
		int column;
		int colSpan;
		int rowSpan;
		boolean isPicture;
		Object value;

		PargarphValuePositionOb(int posX, int column, int colSpan, int rowSpan, Object value, boolean isPicture)
		{
			this.posX = posX;
			this.column = column;
			this.colSpan = colSpan;
			this.rowSpan = rowSpan;
			this.value = value;
			this.isPicture = isPicture;
		}
	}

	/**
	 * Turns a paragraph into a grid. Consecutive text pieces are joined into PargarphValue runs;
	 * fields with other renders and pictures become runs of their own; all runs form row 0, sorted
	 * by x. Children whose "position" property is 3 are placed by their row and column indexes
	 * instead. A paragraph that asNotOneObject rejects becomes a 1 x 1 grid of itself, and one
	 * with exactly one child a 1 x 1 grid of that child.
	 */
	private Object[][] buildParagraphCells(DSParagraph paragraph)
	{
		Object[][] objArr = null;
		PargarphValue pargarphValue = null;
		List children;

		if (asNotOneObject(paragraph))
		{
			children = paragraph.getChildren();
			int childCount = children.size();
			if (childCount != 1)
			{
				List posList = new ArrayList();
				List childList = new ArrayList();

				for (int i = 0; i < childCount; ++i)
				{
					JRObjectResult object = (JRObjectResult)children.get(i);

					int type;

					if (isExport(object))
					{
						if (object instanceof DSParagraphText)
						{
							DSParagraphText text = (DSParagraphText)object;

							String cellValue = text.getText();

							// Empty text is skipped without closing the open run.
							if ((cellValue != null) && (cellValue.length() != 0))
							{
								if (pargarphValue == null)
								{
									// The first non-empty text opens a run at its own position and
									// size; later text is appended to that run.
									pargarphValue = new PargarphValue(text.getX(), text
											.getY(), text.getWidth(), text.getHeight(), cellValue, paragraph);
								}
								else
								{
									pargarphValue.addValue(cellValue);
									pargarphValue.addWidth(text.getWidth());
								}
							}
						}
						else if (object instanceof DSField)
						{
							DSField field = (DSField)object;
							// Fields whose "position" property is 3 skip the text run and go into
							// posList with their row and column indexes. They also close the
							// open run.
							int position = CCUtil.getIntPropertyByName(field, "position");
							if (position == 3)
							{
								Integer rowIndex = new Integer(getRowIndex(field));
								Integer columnIndex = new Integer(getColumnIndex(field));

								posList.add(new PargarphValuePositionOb(rowIndex.intValue(), columnIndex.intValue(), -1, -1, field, false));

								if (pargarphValue != null)
								{
									childList.add(pargarphValue);
									pargarphValue = null;
								}
							} else {
								// RenderText fields join the open run like plain text; any other
								// render closes the run and becomes a run of its own without text,
								// which writeParagraphValue writes by its payload type.
								if (field.getRender() instanceof RenderText)
								{
									String cellValue = field.toString();

									if ((cellValue != null) && (cellValue.length() != 0))
									{
										if (pargarphValue == null)
										{
											pargarphValue = new PargarphValue(field.getX(), field.getY(), field.getWidth(), field.getHeight(), cellValue, paragraph);
										}
										else
										{
											pargarphValue.addValue(cellValue);
											pargarphValue.addWidth(field.getWidth());
										}
									}
								}
								else
								{
									if (pargarphValue != null)
									{
										childList.add(pargarphValue);
										pargarphValue = null;
									}
									pargarphValue = new PargarphValue(field.getX(), field.getY(), field.getWidth(), field.getHeight(), field);
									childList.add(pargarphValue);
									pargarphValue = null;
								}
							}
						}
						else {
							// Any other child closes the open run. Positioned pictures (type 128)
							// take their indexes and spans; other positioned children keep -1
							// indexes and are left out of the grid later. Unpositioned pictures
							// become a run of their own.
							if (pargarphValue != null)
							{
								childList.add(pargarphValue);
								pargarphValue = null;
							}
							type = object.getObjectType();
							int position = CCUtil.getIntPropertyByName(object, "position");

							if (position == 3)
							{
								int rowIndex = -1;
								int columnIndex = -1;
								int colSpan = -1;
								int rowSpan = -1;
								if (type == 128)
								{
									DSPicture picture = (DSPicture)object;
									rowIndex = getRowIndex(picture);
									columnIndex = getColumnIndex(picture);
									colSpan = getColumnSpan(picture);
									rowSpan = getRowSpan(picture);
								}
								posList.add(new PargarphValuePositionOb(rowIndex, columnIndex, colSpan, rowSpan, object, true));
							}
							else if (type == 128)
							{
								DSPicture picture = (DSPicture)object;
								childList.add(new PargarphValue(picture.getX(), picture.getY(), picture.getWidth(), picture.getHeight(), picture));
								pargarphValue = null;
							}
						}
					}
				}
				// The run still open after the loop is closed here.
				if (pargarphValue != null) {
					childList.add(pargarphValue);
					pargarphValue = null;
				}
				objArr = (Object[][])null;

				int size = childList.size();

				if (size != 0) {
					objArr = new Object[1][size];
					ArrayList tmpList = new ArrayList();

					// insertion sort by x position
					for (int i = 0; i < size; ++i) {
						PargarphValue value = (PargarphValue)childList.get(i);
						int j = 0;
						// Only a strictly smaller x inserts earlier, so runs with equal x stay in
						// the order they were made.
						while (j < tmpList.size()) {
							PargarphValue tmpValue = (PargarphValue)tmpList.get(j);
							if (value.x < tmpValue.x) {
								break;
							}
							++j;
						}
						tmpList.add(j, value);
					}

					for (int i = 0; i < size; ++i) {
						objArr[0][i] = tmpList.get(i);
					}

				}

				int posListSize = posList.size();

				if (posListSize != 0) {
					int cols = 1;
					int rows = 1;
					// cols ends as the largest row index, plus colSpan - 1 for pictures. Example:
					// a field at row index 2 and a picture at row index 1 with colSpan 3 give cols
					// 3, so the grid has 4 rows.
					for (int i = 0; i < posListSize; ++i) {
						PargarphValuePositionOb pos = (PargarphValuePositionOb)posList.get(i);
						if (pos.posX > -1) {
							if (pos.colSpan > 0) {
								if (pos.posX + pos.colSpan - 1 > cols)
									cols = pos.posX + pos.colSpan - 1;

							}
							else if (pos.posX > cols)
								cols = pos.posX;

						}

					}

					if (objArr != null) {
						// With inline runs, row 0 holds the runs and the grid is as wide as the
						// run count (rows is 1); positioned children go at [row index][column
						// index].
						Object[][] objArr_1 = new Object[cols + 1][Math.max(rows, objArr[0].length)];
						System.arraycopy(objArr[0], 0, objArr_1[0], 0, objArr[0].length);

						for (int i = 0; i < posListSize; ++i) {
							PargarphValuePositionOb pos = (PargarphValuePositionOb)posList.get(i);
							if ((pos.posX > -1) && (pos.column > -1)) {
								objArr_1[pos.posX][pos.column] = pos;
							}

						}

						return objArr_1;
					}
					// Without inline runs the grid is cols + 1 rows by one column.
					objArr = new Object[cols + 1][rows];
					for (int i = 0; i < posListSize; ++i) {
						PargarphValuePositionOb pos = (PargarphValuePositionOb)posList.get(i);

						if ((pos.posX > -1) && (pos.column > -1)) {
							objArr[pos.posX][pos.column] = pos;
						}
					}
				}

				return objArr;
			}

			objArr = new Object[1][1];
			objArr[0][0] = children.get(0);
		} else {
			objArr = new Object[1][1];
			objArr[0][0] = paragraph;
		}

		return objArr;

	}

	/**
	 * Saved per-template state, keyed by template, as filled by switchTemplate.
	 */
	private Hashtable templateStates = null;
	/**
	 * The template whose state currently lives in the buffer and stack fields.
	 */
	private DSTemplatible currentTemplate = null;

	// Saves the layout state of the current template and restores (or resets) the state of the sub-report's template.
	private void switchTemplate(DSSubReport subReport)
	{
		DSTemplatible tmp = subReport.getTemplate();
		// With no current template this is the first switch and only the stacks are initialised;
		// switching to the same template again changes nothing.
		if (this.currentTemplate != null) {
			if (tmp != this.currentTemplate)
			{
				int i = 0;
				if (this.templateStates == null)
					this.templateStates = new Hashtable(2);

				// The state is an ArrayList in fixed order: rowsBuffer, cellBuffer, cellFlags,
				// inTableRow, chartStack, colorStack, elementList, formulaReady. The restore below
				// reads it in the same order, so adding a state field means changing both.
				ArrayList oldStates = new ArrayList(6);
				oldStates.add(this.rowsBuffer);
				oldStates.add(this.cellBuffer);
				oldStates.add(this.cellFlags);
				if (this.inTableRow)
					oldStates.add(Boolean.TRUE);
				else
					oldStates.add(Boolean.FALSE);

				oldStates.add(this.chartStack);
				oldStates.add(this.colorStack);
				oldStates.add(this.elementList);

				if (this.formulaReady)
					oldStates.add(Boolean.TRUE);
				else
					oldStates.add(Boolean.FALSE);

				this.templateStates.put(this.currentTemplate, oldStates);
				if (this.templateStates.containsKey(tmp))
				{
					ArrayList newStates = (ArrayList)this.templateStates.get(tmp);
					this.rowsBuffer = ((Object[][])newStates.get(i++));
					this.cellBuffer = ((Object[][])newStates.get(i++));
					this.cellFlags = ((boolean[][])newStates.get(i++));
					this.inTableRow = ((Boolean)newStates.get(i++)).booleanValue();
					this.chartStack = ((Stack)newStates.get(i++));
					this.colorStack = ((Stack)newStates.get(i++));
					this.elementList = ((Vector)newStates.get(i++));
					this.formulaReady = ((Boolean)newStates.get(i++));
				}
				else
				{
					// A template seen for the first time starts with empty buffers, a new element
					// list and fresh stacks.
					this.rowsBuffer = null;
					this.cellBuffer = null;
					this.cellFlags = null;
					this.inTableRow = false;
					this.elementList = new Vector(2);
					initStacks();
				}

			}

		}
		else
			initStacks();

		this.currentTemplate = tmp;
	}

	/**
	 * Each stack gets a base entry (an empty grid, an empty shape list) that closeFormulaGroup
	 * keeps, and formulaReady starts true.
	 */
	private void initStacks()
	{
		this.chartStack = new Stack();
		this.chartStack.push(new Object[0][]);
		this.colorStack = new Stack();
		this.colorStack.push(new Vector());
		formulaReady = true;
	}

	/**
	 * True when a group end may close the open group. A type 518 section closes it early and
	 * clears the flag, so the following group end does not pop again.
	 */
	private boolean formulaReady = true;
	/**
	 * For each table template, the row templates that registerTable has already mapped into
	 * templateColumnMaps.
	 */
	private Hashtable templateRows;

	/**
	 * Lays a sub-report's children out panel by panel. Group begin and end markers push and pop
	 * chart and colour stack entries and close formula groups. Each exported section becomes a
	 * grid via getSectionGrid that is combined into cells below the earlier panels, or to their
	 * right when useTotal is set. MergeToNextPanel panels wait in cellBuffer for the next panel;
	 * RepeatInDetailPanel sections are collected and laid under later panels. Shapes are placed at
	 * the end, shifted by the position of the child they attach to.
	 */
	private Object[][] layoutSubReport(DSSubReport subReport, int startRow, int cellSpan, int startCol, boolean useTotal, boolean visiblePanel)
			throws JRStopEngineException
	{
		Object[][] cells = null;

		// orderChildren resolves the real objects and reorders type 2564 children; an empty
		// sub-report returns null.
		JRObjectResult[] objects = orderChildren(subReport.getChildren());

		if (objects == null) {
			return null;
		}
		int objCount = objects.length;
		Hashtable sortShapeList = new Hashtable();
		Hashtable removeShapeList = new Hashtable();

		Vector childShapes = new Vector();

		// With shape export on, every shape (bit 0x10) goes into childShapes; shapes whose top and
		// bottom attach to the same child index are also grouped in sortShapeList under that
		// index, so they can follow or be dropped with that child.
		if (this.exportShape)
		{
			for (int i = 0; i < objCount; ++i) {
				JRObjectResult result = objects[i];

				if ((result.getObjectType() & 0x10) == 16) {
					DSShape shape = (DSShape)result;

					int propertyId = shape.getTopAttachIndex();

					if (propertyId == shape.getBottomAttachIndex())
					{
						String str = "" + propertyId;

						if (sortShapeList.containsKey(str))
							((Vector)sortShapeList.get(str)).add(shape);
						else {
							Vector vector = new Vector(2);
							vector.add(shape);
							sortShapeList.put(str, vector);
						}
					}

					childShapes.add(shape);
				}
			}

		}

		boolean needTotal = false;
		if (this.subReportVectors == null)
			this.subReportVectors = new Stack();
		int columns = 0;
		int spareRows = 0;
		Vector list = new Vector();
		this.subReportVectors.push(list);

		Hashtable itemRowCol = new Hashtable();

		if (visiblePanel)
		{
			needTotal = this.excelFormular.hasSubSummary(subReport);
		}

		int tmpRow = 0;
		int tmpCol = 0;
		int spareCol = 0;

		// startRow1 and startCol1 mark where the next panel goes: startRow1 begins at startCol +
		// startRow and startCol1 at cellSpan. The callers in this class pass bodyIdx as startCol
		// and the column as cellSpan.
		int startRow1 = startCol + startRow;
		int startCol1 = cellSpan;

		for (int p = 0; p < objCount; ++p)
		{
			// Nested layout can switch to another template, so the state of this sub-report's
			// template is restored before each child.
			switchTemplate(subReport);
			this.excelFormular.hasSubSummary(subReport);
			JRObjectResult object = objects[p];

			int oType = object.getObjectType();
			int spareRows1 = 0;
			int spareRows2 = 0;
			// A group begin pushes copies of the top chart grid and shape list, so repeated
			// sections inside the group add to the copies and the outer group's entries stay as
			// they were until the copies are popped.
			if (isGroupBegin(oType, object))
			{
				Object[][] tmpChart = (Object[][])this.chartStack.peek();
				int len = tmpChart.length;

				Object[][] oCTmpChart = new Object[len][];
				for (int r = 0; r < len; ++r) {
					oCTmpChart[r] = new Object[tmpChart[r].length];
					System.arraycopy(tmpChart[r], 0, oCTmpChart[r], 0, tmpChart[r].length);
				}

				this.chartStack.push(oCTmpChart);

				Vector tmpColor = (Vector)this.colorStack.peek();
				Vector oCTmpColor = new Vector();
				for (int c = 0; c < tmpColor.size(); ++c) {
					oCTmpColor.add(tmpColor.get(c));
				}

				this.colorStack.push(oCTmpColor);

				spareRows1 = 1; }
			// A group end closes the open group if it is still open and marks the next group
			// ready.
			if (addRecofFormula(oType, object))
			{
				if (this.formulaReady)
					closeFormulaGroup();

				this.formulaReady = true;
				spareRows1 = 1;
			}

			// Group markers only trigger sub-summary registration, and only when the sub-report
			// has sub-summaries. Children with bit 0x200 set are laid out in the next branch;
			// other children are not laid out in this loop.
			if ((spareRows1 != 0) && (needTotal))
			{
				getSubRSum(object);
			}
			else if ((spareRows1 == 0) && ((oType & 0x200) == 512)) {
				// The next panel starts after what cells already holds: below it, or with useTotal
				// to its right. Example: cells with 4 rows, startCol 10 and startRow 2 give
				// startRow1 16.
				if (cells != null) {
					if (useTotal)
						startCol1 = cells[0].length + cellSpan;
					else {
						startRow1 = cells.length + startCol + startRow;
					}
				}
				// itemRowCol maps the child index, as a string, to its {row, column}; addShapes
				// adds that offset to the attach cells of shapes tied to the child.
				String strIndex = "" + p;
				int[] location = { startRow1, startCol1 };
				itemRowCol.put(strIndex, location);
				// A child that is not exported drops the shapes attached only to it. A visible
				// type 2563 section marked RepeatInDetailPanel is still laid out into rowsBuffer,
				// with its shapes in elementList, so later type 519 panels show it.
				if (!(isExport(object)))
				{
					if (sortShapeList.containsKey(strIndex)) {
						Vector vector1 = (Vector)sortShapeList.get(strIndex);
						for (int q = 0; q < vector1.size(); ++q) {
							childShapes.remove(vector1.get(q));
						}
					}

					if (object.getObjectType() == 2563) if (visible(object))
						{
							Boolean isRepeat = null;

							Propertiable pid = object.getPropertyByName("RepeatInDetailPanel");
							if (pid != null) {
								isRepeat = (Boolean)pid.getObject();
							}
							else
								isRepeat = Boolean.FALSE;

							if (isRepeat.booleanValue())
							{
								DSSection section = (DSSection)object;

								Object[][] cellArr = layoutHiddenSection(section, 0, false, true);
								this.rowsBuffer = overlayGrids(this.rowsBuffer, cellArr, false);
								if (sortShapeList.containsKey(strIndex)) {
									Vector vector1 = (Vector)sortShapeList.get(strIndex);

									this.elementList = appendAll(this.elementList, vector1);
								}
							}
						}
				}
				else
				{
					// Repeated sections are laid out with body index 0 and fillHyperLinks false,
					// the others at startRow1 with fillHyperLinks true; both merge fields that
					// share a cell.
					Object[][] panelSection;
					Boolean isRepeat = null;
					Propertiable pid = object.getPropertyByName("RepeatInDetailPanel");

					if (pid != null)
						isRepeat = (Boolean)pid.getObject();
					else {
						isRepeat = Boolean.FALSE;
					}
					if (isRepeat.booleanValue()) {
						DSSection section = (DSSection)object;
						panelSection = getSectionGrid(section, 0, false, true);
					} else {
						panelSection = getSectionGrid((DSSection)object, startRow1, true, true);
					}
					switchTemplate(subReport);

					// A type 518 section closes the open formula group and clears formulaReady.
					if ((oType == 518) && (this.formulaReady)) {
						closeFormulaGroup();
						this.formulaReady = false;
					}

					if (panelSection != null) {
						Boolean bool = null;
						pid = object.getPropertyByName("MergeToNextPanel");

						if (pid != null)
							bool = (Boolean)pid.getObject();
						else {
							bool = Boolean.FALSE;
						}
						// MergeToNextPanel holds this panel back for the next one. RemoveBlankRow
						// is passed on as same_row, which strips all-null rows in combineGrids and
						// drops empty columns in appendGrid.
						boolean mergeFlag = bool.booleanValue();
						boolean removeBlankRow = false;

						pid = object.getPropertyByName("RemoveBlankRow");
						if (pid != null) {
							bool = (Boolean)pid.getObject();
							removeBlankRow = bool.booleanValue();
						}

						// A type 519 panel gets rowsBuffer laid underneath, with fields merged,
						// and takes the shapes of the repeated sections under its own index.
						if (object.getObjectType() == 519) {
							panelSection = overlayGrids(panelSection, this.rowsBuffer, true);

							Vector vector1 = null;
							if (removeShapeList.containsKey("" + p))
								vector1 = (Vector)removeShapeList.get("" + p);
							else {
								vector1 = new Vector(this.elementList.size());
							}
							vector1 = appendAll(vector1, this.elementList);
							removeShapeList.put("" + p, vector1);
						}
						// A repeated type 2563 section feeds rowsBuffer; isRepeat is cleared so it
						// does not also go onto the chart stack below.
						if ((isRepeat.booleanValue()) && (object.getObjectType() == 2563))
						{
							spareRows2 = 1;
							isRepeat = Boolean.FALSE;
						}
						if (spareRows2 != 0) {
							this.rowsBuffer = overlayGrids(this.rowsBuffer, panelSection, false);
							if (sortShapeList.containsKey("" + p)) {
								this.elementList = appendAll(this.elementList, (Vector)sortShapeList.get("" + p));
							}
						}

						// Other repeated sections are overlaid onto the top chartStack grid and
						// add their shapes to the top colorStack entry; that grid is later laid
						// over panels of other types.
						if (isRepeat.booleanValue()) {
							Object[][] tmpColor = (Object[][])this.chartStack.pop();
							tmpColor = overlayGrids(tmpColor, panelSection, false);
							this.chartStack.push(tmpColor);

							Vector tmpList = (Vector)this.colorStack.pop();

							if (sortShapeList.containsKey("" + p))
								tmpList = appendAll(tmpList, (Vector)sortShapeList.get("" + p));

							this.colorStack.push(tmpList);

						}

						// Inside a merged table row the buffered grid is written together with
						// this panel or before it, depending on the panel type and its merge flag.
						if (this.inTableRow)
						{
							if (object.getObjectType() == 518)
							{
								// writeMergedCells does not change cells; the combined grid stays
								// in cellBuffer and inTableRow stays true for the next panel.
								if (mergeFlag)
								{
									this.cellBuffer = overlayGrids(this.cellBuffer, panelSection, false);
									writeMergedCells(startRow1, startCol1, this.cellBuffer, removeBlankRow, needTotal, useTotal, subReport);

									this.inTableRow = true;
								}
								else
								{
									// The buffered rows and this panel are combined into cells and
									// the buffer is emptied.
									cells = combineGrids(startRow1, startCol1, cells, overlayGrids(this.cellBuffer, panelSection, false), removeBlankRow, needTotal, useTotal, subReport);
									this.cellBuffer = null;

									this.inTableRow = false;
								}

								tmpRow = 0;
							}
							else
							{
								// Any other panel first flushes the buffer into cells without the
								// sub-summary filter, then is buffered, combined directly, or
								// combined with the chart grid laid over it.
								cells = combineGrids(startRow1, startCol1, cells, this.cellBuffer, removeBlankRow, false, useTotal, subReport);

								this.cellBuffer = null;
								this.inTableRow = false;
								if (mergeFlag) {
									if (object.getObjectType() == 518) {
										this.inTableRow = true;
									}
									this.cellBuffer = panelSection;
									if (object.getObjectType() == 2561)
									{
										tmpRow = 1;
									}
									else
									{
										writeMergedCells(startRow1, startCol1, panelSection, removeBlankRow, needTotal, useTotal, subReport);
										tmpRow = 0;
									}
								} else if (object.getObjectType() == 2563)
								{
									cells = combineGrids(startRow1, startCol1, cells, panelSection, removeBlankRow, false, useTotal, subReport);

									tmpRow = 0;
								}
								else
								{
									// Panels other than types 2564, 2563 and 518 get the top
									// chartStack grid overlaid, where its non-null cells replace
									// theirs, and take the top colorStack shapes under their own
									// index.
									if ((panelSection != null) && (panelSection.length != 0))
									{
										Object[][] values = null;
										int otype = object.getObjectType();
										if ((otype != 2564) && (otype != 2563) && (otype != 518))
										{
											values = (Object[][])this.chartStack.peek();

											Vector list2 = null;
											if (removeShapeList.containsKey("" + p))
												list2 = (Vector)removeShapeList.get("" + p);
											else {
												list2 = new Vector(3);
											}
											list2 = appendAll(list2, (Vector)this.colorStack.peek());
											removeShapeList.put("" + p, list2);
										}
										cells = combineGrids(startRow1, startCol1, cells, overlayGrids(panelSection, values, false), removeBlankRow, needTotal, useTotal, subReport);

									}

									this.cellFlags = null;
									tmpRow = 0;
								}
							}
						} else if (mergeFlag)
						{
							// Outside a table row a merged panel joins the buffer. For a repeated
							// section (spareRows2 set) the buffer is overlaid on the panel,
							// otherwise the panel on the buffer. tmpRow and tmpCol record whether
							// a type 2561 or 2563 panel is waiting.
							if (object.getObjectType() == 518) {
								this.inTableRow = true;
							}

							if (this.cellBuffer != null) {
								if (spareRows2 != 0)
									panelSection = overlayGrids(panelSection, this.cellBuffer, false);
								else {
									panelSection = overlayGrids(this.cellBuffer, panelSection, false);
								}
							}

							this.cellBuffer = panelSection;
							if (object.getObjectType() == 2561)
							{
								tmpRow = 1;
								tmpCol = 0;
							}
							else if (object.getObjectType() == 2563)
							{
								tmpRow = 0;
								tmpCol = 1;
							}
							else
							{
								writeMergedCells(startRow1, startCol1, panelSection, removeBlankRow, needTotal, useTotal, subReport);

								tmpRow = 0;
								tmpCol = 0;
							}

						}
						else if (object.getObjectType() == 2563)
						{
							// A type 2563 panel absorbs the buffer, merging fields, only when a
							// 2561 or 2563 panel is waiting; it is then combined into cells.
							if ((this.cellBuffer != null) && ((tmpCol != 0) || (tmpRow != 0)))
							{
								if (spareRows2 != 0)
									panelSection = overlayGrids(panelSection, this.cellBuffer, true);
								else {
									panelSection = overlayGrids(this.cellBuffer, panelSection, true);
								}
								this.cellBuffer = null;
							}
							cells = combineGrids(startRow1, startCol1, cells, panelSection, removeBlankRow, needTotal, useTotal, subReport);
						}
						else if (object.getObjectType() == 2562)
						{
							cells = combineGrids(startRow1, startCol1, cells, panelSection, removeBlankRow, needTotal, useTotal, subReport);
						}
						else
						{
							// Any other panel absorbs the buffer with field merging, gets the
							// chart grid overlaid the same way, and is combined into cells.
							if (this.cellBuffer != null) {
								panelSection = overlayGrids(this.cellBuffer, panelSection, true);
							}
							this.cellBuffer = null;

							if ((panelSection != null) && (panelSection.length != 0)) {
								Object[][] values = null;
								int otype = object.getObjectType();
								if ((otype != 2564) && (otype != 2563) && (otype != 518))
								{
									values = (Object[][])this.chartStack.peek();

									Vector list2 = null;
									if (removeShapeList.containsKey("" + p))
										list2 = (Vector)removeShapeList.get("" + p);
									else {
										list2 = new Vector(3);
									}
									list2 = appendAll(list2, (Vector)this.colorStack.peek());
									removeShapeList.put("" + p, list2);
								}

								cells = combineGrids(startRow1, startCol1, cells, overlayGrids(panelSection, values, true), removeBlankRow, needTotal, useTotal, subReport);

							}

							this.cellFlags = null;
							tmpRow = 0;
						}
					}
				}

			}

		}

		// Shapes are placed last, once every child position is known: childShapes by their own
		// attach indexes, and each removeShapeList group with every attach index forced to the
		// child it was collected under.
		addShapes(childShapes, itemRowCol, -1);

		Enumeration keys = removeShapeList.keys();

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			int index = Integer.parseInt(key);
			addShapes((Vector)removeShapeList.get(key), itemRowCol, index);
		}

		return cells;
	}

  private void popStacks() {
    chartStack.pop();
    colorStack.pop();
  }

  /**
   * Appends in place and returns target, so callers can reassign in one step.
   */
  private Vector appendAll(Vector target, Vector source) {
    for (int i = 0; i < source.size(); i++) {
      target.add(source.get(i));
    }
    return target;
  }

  /**
   * getShapeLocations returns alternating ChartLocInfo and DSShape entries; shapes whose
   * ShapesInfo type is 4 are not added to the sheet.
   */
  private void addShapes(Vector shapes, Hashtable offsets, int attachIndex) {
    Vector locations = getShapeLocations(shapes, offsets, attachIndex);
    if (locations != null) {
      int count = locations.size() / 2;
      int pos = 0;
      for (int k = 0; k < count; k++) {
        ChartLocInfo info = (ChartLocInfo) locations.get(pos);
        pos++;
        DSShape shape = (DSShape) locations.get(pos);
        pos++;
        ShapesInfo shapeProp = getShapeProp(shape, info);
        if (shapeProp.getType() != 4) {
          worksheet.addShapes(globalSheet, shapeProp);
        }
      }
      return;
    }
  }

  // Returns location/shape pairs for the shapes whose attach cells are valid.
  private Vector getShapeLocations(Vector shapes, Hashtable offsets, int attachIndex) {
    int size = shapes.size();
    Vector locations = new Vector(size);
    for (int k = 0; k < size; k++) {
      DSShape shape = (DSShape) shapes.get(k);
      int topCol;
      int topRow;
      int bottomCol;
      int bottomRow;
      // Attach properties are 1-based; a value of 0 or less gives a negative index and the shape
      // is left out. If reading them throws ArrayIndexOutOfBoundsException, all four become 0.
      try {
        topCol = ((Integer) shape.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
        topRow = ((Integer) shape.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;
        bottomCol = ((Integer) shape.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
        bottomRow = ((Integer) shape.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;
      }
      catch (ArrayIndexOutOfBoundsException e) {
        bottomRow = 0;
        bottomCol = 0;
        topRow = 0;
        topCol = 0;
      }
      if (topCol >= 0 && bottomCol >= 0 && topRow >= 0 && bottomRow >= 0) {
        int topAttachIndex;
        int bottomAttachIndex;
        if (attachIndex == -1) {
          topAttachIndex = shape.getTopAttachIndex();
          bottomAttachIndex = shape.getBottomAttachIndex();
        }
        else {
          topAttachIndex = attachIndex;
          bottomAttachIndex = attachIndex;
        }
        // Offsets are {row, column} looked up by attach index as a string. Example: TopAttachCol 3
        // and TopAttachRow 2 give column 2, row 1; with offset {10, 4} the corner becomes column
        // 6, row 11.
        int[] topOffset = topAttachIndex == -1 ? null
            : (int[]) offsets.get("" + topAttachIndex);
        int[] bottomOffset = bottomAttachIndex == -1 ? null
            : (int[]) offsets.get("" + bottomAttachIndex);
        if (topOffset != null) {
          topCol += topOffset[1];
          topRow += topOffset[0];
        }
        if (bottomOffset != null) {
          bottomCol += bottomOffset[1];
          bottomRow += bottomOffset[0];
        }
        locations.add(new ChartLocInfo((short) topCol, (short) 0, (short) topRow, (short) 0,
                                       (short) bottomCol, (short) 0, (short) bottomRow, (short) 0));
        locations.add(shape);
      }
    }
    return locations;
  }

  private Object[][] getSectionGrid(DSSection section, int bodyIdx, boolean fillHyperLinks,
                                    boolean mergeFields) throws JRStopEngineException {
    return getContainerGrid(section, bodyIdx, fillHyperLinks, mergeFields);
  }

  // Lays the exported children of the container out in a row/column grid and
  // expands nested objects in place.
  private Object[][] buildContainerGrid(DSContainer dsContainer1, int bodyIdx,
                                int rowOffset,
                                boolean fillHyperLinks, boolean mergeFields) throws JRStopEngineException {
    int maxRow = -1, maxCol = -1;
    IntegerContainer rowSet;
    Object[][] fields;
    Object[][] rtn = null;

    Hashtable offsetHT;
    Vector fieldElementVector = new Vector();
    List fields1 = dsContainer1.getChildren();
    Vector elementVector = new Vector(5);
    offsetHT = new Hashtable(5);
    int row = -1, col = -1;

    // Works like getBodyFields, except that children are placed at their own indexes and only the
    // queued containers are expanded; the bounds start at -1, so a container with nothing placed
    // returns null.
    for (int j = 0; j < fields1.size(); j++) {
      JRObjectResult drawElement = (JRObjectResult) fields1.get(j);
      drawElement = getRealObject(drawElement);
      int objectType = drawElement.getObjectType();
      boolean add = true;
      if (!isExport(drawElement)) {
        continue;
      }
      if ((objectType & 0x20) == 0x20) {
        switch (objectType) {
          case 33:
          case 34:
          case 37:
          case 45:
          case 46:
          case 262178:
          case 262179:
          case 262181:
          case 262183:
            row = getRowIndex(drawElement);
            col = getColumnIndex(drawElement);
            if (col < 0)
              col = 0;
            if (row >= 0 && col >= 0) {
              int k = 0;
              for (; k < elementVector.size(); k++) {
                JRObjectResult v = (JRObjectResult) elementVector.elementAt(k);
                int vRow = getRowIndex(v);
                int vCol = getColumnIndex(v);
                if (row < vRow) {
                  elementVector.insertElementAt(drawElement, k);
                  break;
                }
                else if (vRow == row) {
                  if (col < vCol) {
                    elementVector.insertElementAt(drawElement, k);
                    break;
                  }
                }
              }
              if (k == elementVector.size())
                elementVector.addElement(drawElement);
              offsetHT.put(drawElement, new int[] {row, col});
              break;
            }
            if (JRLog.isError(2)) {
              JRLog.error(2, 2402309, objectType + "");
              JRLog.error(2, 2402310, (row + 1) + " * " + (col + 1));
            }
            add = false;
            break;
          case 36:
          case 40:
            row = getRowIndex(drawElement);
            col = getColumnIndex(drawElement);
            break;
          default:
            if (JRLog.isAd())
              JRLog.print("Now can not export to this object to excel! object type is : " + objectType);
            break;
        }
      }
      else if ((objectType & 0x200) == 0x200) {
        row = getRowIndex(drawElement);
        col = getColumnIndex(drawElement);
        if (row < 0 || col < 0) {
          if (JRLog.isError(2)) {
            JRLog.error(2, 2402309, objectType + "");
            JRLog.error(2, 2402310, (row + 1) + " * " + (col + 1));
          }
          continue;
        }
        int k = 0;
        for (; k < elementVector.size(); k++) {
          JRObjectResult v = (JRObjectResult) elementVector.elementAt(k);
          int vRow = getRowIndex(v);
          int vCol = getColumnIndex(v);
          if (row < vRow) {
            elementVector.insertElementAt(drawElement, k);
            break;
          }
          else if (vRow == row) {
            if (col < vCol) {
              elementVector.insertElementAt(drawElement, k);
              break;
            }
          }
        }
        if (k == elementVector.size())
          elementVector.addElement(drawElement);
        offsetHT.put(drawElement, new int[] {row, col});
      }
      else if ((objectType & 0x40) == 0x40) {
        if (objectType == 71) {
          col = getColumnIndex(drawElement);
          row = getRowIndex(drawElement);
          // The adjusted row and column only widen the grid bounds, because placement below reads
          // getRowIndex and getColumnIndex again. A chart at column 2 with ColumnNumber 3 reaches column 6.
          col += ((Number) ((DSChartPlatform) drawElement).
                  getPropertyByName("ColumnNumber").getObject()).
                  shortValue() + 1;
          row += ((Number) (((DSChartPlatform) drawElement).
                            getPropertyByName("RowNumber").getObject())).
                  shortValue() - 1;
        }
      }
      else if ((objectType & 0x80) == 0x80) {
        col = getColumnIndex(drawElement);
        row = getRowIndex(drawElement);
        col += ((Number) ((DSPicture) drawElement).
                getPropertyByName("ColumnNumber").getObject()).
                shortValue();
        row += ((Number) (((DSPicture) drawElement).
                          getPropertyByName("RowNumber").getObject())).
            shortValue() - 1;
      }
      else if ((objectType & 0x100) == 0x100) {
        if (((DSField) drawElement).getStartLine() != -1) {
          row = getRowIndex(drawElement);
          col = getColumnIndex(drawElement);
        }
        else
          add = false;
      }
      else if (objectType == 4096) {
        row = getRowIndex(drawElement);
        col = getColumnIndex(drawElement);
      }
      else if (drawElement.getPropertyByName("RowIndex") != null) {
        row = getRowIndex(drawElement);
        col = getColumnIndex(drawElement);
      }
      else {
        add = false;
      }
      if (add) {
        if (row > maxRow) {
          maxRow = row;
        }
        if (col > maxCol) {
          maxCol = col;
        }
        fieldElementVector.addElement(drawElement);
      }
    }

    if ( (maxRow < 0) ||
        (maxCol < 0))
      return null;

    int rowCount = maxRow + 1;
    int colCount = maxCol + 1;
    rtn = new Object[rowCount][colCount];

    for (int j = 0; j < fieldElementVector.size(); j++) {
      Object drawElement = fieldElementVector.elementAt(j);
      row = getRowIndex((JRObjectResult) drawElement);
      col = getColumnIndex((JRObjectResult) drawElement);
      if ( (row < 0) || (col < 0)) {
        if (JRLog.isError(2)) {
          JRLog.error(2, 2402309, ( (JRObjectResult) drawElement).getObjectType() + "");
          JRLog.error(2, 2402310, (row + 1) + " * " + (col + 1));
        }
      }
      else {
        // With mergeFields, fields sharing a cell are gathered into a FieldContainer, and a field
        // landing on a non-field replaces it. Without it the later object replaces the earlier one
        // and an error is logged. A replaced container is also removed from elementVector, so it
        // is not expanded.
        if (rtn[row][col] == null) {
          rtn[row][col] = drawElement;
        }
        else {
          Object obj = rtn[row][col];
          if (mergeFields && drawElement instanceof DSField) {
            if (obj instanceof DSField) {
              FieldContainer fieldBag = new FieldContainer(
                  (DSField) obj,
                  (DSField) drawElement);
              rtn[row][col] = fieldBag;
              if(JRLog.isAd())
                JRLog.print("The object(" + drawElement.toString() + ") has been merged to the object("
                            + obj.toString() + ")");
            }
            else if (obj instanceof FieldContainer) {
              FieldContainer fieldBag = (FieldContainer) rtn[row][col];
              if(JRLog.isAd()){
                JRLog.print("The object(" + drawElement.toString() + ") has been merged to the object("
                            + fieldBag.getString() + ")");
              }
              fieldBag.addObject( (DSField) drawElement);
              rtn[row][col] = fieldBag;
            }
            else {
              JRObjectResult js = (JRObjectResult) rtn[row][col];
              if(JRLog.isAd())
                JRLog.print("The object(" + js.toString() + ")has been overwritten by the object("
                            + drawElement.toString() + ")");
              if (elementVector.contains(js)) {
                elementVector.remove(js);
              }
              rtn[row][col] = drawElement;
            }
          }
          else {
            if (rtn[row][col] instanceof JRObjectResult) {
              JRObjectResult js = (JRObjectResult) rtn[row][col];
              JRLog.error(2, 2405111,
                          new Object[] {js.toString(), drawElement.toString()});
              if(elementVector.contains(js))
                elementVector.remove(js);
            }else if(rtn[row][col] instanceof FieldContainer){
              JRLog.error(2, 2405111,
                          new Object[] {((FieldContainer)rtn[row][col]).getString(), drawElement.toString()});
            }
            rtn[row][col] = drawElement;
          }
        }
      }
    }
    if (elementVector.size() == 0)
      return rtn;
    int realMaxRow = 0, realMaxCol = 0;

    // fields holds only the queued containers at their start cells; a second one at the same cell
    // is counted in overlapCount and not expanded.
    fields = new Object[rtn.length][];
    for (int i = 0; i < fields.length; i++)
      fields[i] = new Object[rtn[i].length];
    rowSet = new IntegerContainer(10);
    int overlapCount = 0;
    int overlapsSize = 0, height, width;
    Object leftword = null, upword = null;
    Object leftdown = null;
    int preRealWidth = 0, realWidth = 0;
    for (int j = 0; j < elementVector.size(); j++) {
      JRObjectResult v = (JRObjectResult) elementVector.get(j);
      int[] off = (int[]) offsetHT.get(v);
      int offrow = off[0];
      int offcol = off[1];
      if (fields[offrow][offcol] != null)
        overlapCount++;
      else
        fields[off[0]][off[1]] = v;
      rowSet.add(off[0]);
    }
    int j;
    // Expansion works row by row as in getBodyFields: overlapsSize carries the rows inserted for
    // the previous row and moves the queued containers of later rows down; width moves later
    // containers in the same row right.
    for (row = 0; row < fields.length; row++) {
      if (overlapsSize != 0) {
        for ( j = row; j < fields.length; j++) {
          if (!rowSet.contains(j))
            continue;
          for (int k = 0; k < fields[j].length; k++) {
            JRObjectResult v = (JRObjectResult) fields[j][k];
            if (v != null) {
              int[] off = (int[]) offsetHT.get(v);
              off[0] += overlapsSize;
              offsetHT.put(v, off);
            }
          }
        }
      }
      overlapsSize = 0;
      preRealWidth = 0;
      width = 0;
      height = 0;
      if (!rowSet.contains(row))
        continue;
      // rows already inserted into the grid for this row
      int insertedRows = 0;
      for (int i = 0; i < fields[row].length; i++) {
        if (width != 0) {
          for (int k = i; k < fields[row].length; k++) {
            JRObjectResult v = (JRObjectResult) fields[row][k];
            if ( (v == null) ||
                !offsetHT.containsKey(v))
              continue;
            int[] off = (int[]) offsetHT.get(v);
            off[1] += width;
            offsetHT.put(v, off);
          }
        }
        width = 0;
        JRObjectResult v = (JRObjectResult) fields[row][i];
        if (v == null)
          continue;
        int[] off = (int[]) offsetHT.get(v);
        int offRow = off[0];
        int offCol = off[1];
        Object[][] cellValue = null;
        int tempType = v.getObjectType();
        if ( (tempType & 0x20) == 0x20) {
          switch (tempType) {
            case 33:
            case 37:
              // rowOffset is added to the column handed to nested sub-reports.
              cellValue = getSubReportFields((DSSubReport) v, offRow, offCol + rowOffset, bodyIdx);
              break;
            case 34:
              cellValue = getCrossTabGrid( (DSCrossTab) v);
              break;
            case 45:
              Boolean hori = (Boolean) v.getPropertyByName("Horizontal").getObject();
              if (hori.booleanValue())
                cellValue = getHorizontalSubReportFields( (DSSubReport) v, offRow, offCol,
                                         bodyIdx, fillHyperLinks);
              else
                cellValue = layoutSubReport( (DSSubReport) v, offRow, offCol + rowOffset,
                                               bodyIdx, false, fillHyperLinks);

              break;
            case 46:
              cellValue = getTabularGrid( (DSTabular) v);
              break;
            case 512:
            case 262181:
              cellValue = getBodyFields( (DSContainer) v);
              break;
            case 262178:
              cellValue = buildParagraphCells( (DSParagraph) v);
              break;
            case 262179:
              cellValue = layoutTableRows( (DSTableObject) v, offRow, offCol, bodyIdx);
              break;
            case 262183:
              cellValue = new Object[][] {
                  {
                  v}};
              break;
            default:
              if(JRLog.isAd())
                JRLog.print("now, can not treat the object, it is container:" + v
                            + " in method getBodyFields");
            }
        }
        else if ( (tempType & 0x200) == 0x200) {
          cellValue = getBodyFields( (DSSection) v);
        }
        if (cellValue != null) {
          // Example: a 3 x 2 result at (2, 0) with insertedRows 0 adds 2 rows, and 1 column when
          // no earlier expansion in this row reached that far; rows after row 2 move down by two.
          if (cellValue.length != 1 ||
              cellValue[0].length != 1) {
            height = cellValue.length - 1;
            width = cellValue[0].length - 1;
            int deltaRow = 0;
            int deltaColumn = 0;

            // height means real vertical inserted value
            if (insertedRows < height)
              deltaRow = height - insertedRows;
            if (height > overlapsSize)
              overlapsSize = height;
            preRealWidth += width;
            if (preRealWidth > realMaxCol) {
              deltaColumn = preRealWidth - realMaxCol;
              realMaxCol = preRealWidth;
            }
            rowCount += deltaRow;
            colCount += deltaColumn;

            Object[][] field2 = new Object[rowCount][colCount];

            // copy original values from before offset row
            for (j = 0; j < offRow; j++)
              System.arraycopy(rtn[j], 0, field2[j], 0,
                               rtn[j].length);

            // copy original values from after offset row
            for (j = offRow + insertedRows + 1; j < rtn.length; j++)
              System.arraycopy(rtn[j], 0, field2[j + deltaRow], 0,
                               rtn[j].length);
            // from j = offset row, construct new area
            for (j = 0; j < cellValue.length; j++) {
              if (j == 0) {
                if (offCol != 0)
                  System.arraycopy(rtn[offRow], 0, field2[offRow], 0,
                                   offCol);
                int max = rtn[offRow + j].length - offCol - 1;
                if (max > 0) {
                  for (int k = 1; k <= max; k++) {
                    if (rtn[offRow][offCol + k] != null)
                      field2[offRow][offCol + k + cellValue[0].length - 1] =
                          rtn[offRow][offCol + k];
                  }
                }
              }
              else {
                if (j <= insertedRows) {
                  if (rtn[offRow + j].length < offCol + 1) {
                    int t = offCol + 1;
                  }
                  if (offCol != 0) {
                    System.arraycopy(rtn[j + offRow], 0, field2[j + offRow], 0,
                                     rtn[j + offRow].length);
                  }
                }
              }
              System.arraycopy(cellValue[j], 0, field2[j + offRow], offCol,
                               cellValue[j].length);
            }
            // copy the remaining original rows of the already expanded area
            for (j = j + offRow; j < offRow + insertedRows + 1; j++)
              System.arraycopy(rtn[j], 0, field2[j], 0, rtn[j].length);
            rtn = field2;

            insertedRows += deltaRow;
          }
          else
            rtn[offRow][offCol] = cellValue[0][0];
        }
      }
    }

    return rtn;
  }

  /**
   * Lays out a container without a row offset.
   */
  private Object[][] getContainerGrid(DSContainer container, int bodyIdx, boolean fillHyperLinks,
                                      boolean mergeFields) throws JRStopEngineException {
    return buildContainerGrid(container, bodyIdx, 0, fillHyperLinks, mergeFields);
  }

  /**
   * Horizontal sub-reports go through layoutSubReport with useTotal set, so panels are placed side
   * by side.
   */
  private Object[][] getHorizontalSubReportFields(DSSubReport report, int offRow, int offCol, int bodyIdx,
                                                  boolean fillHyperLinks) throws JRStopEngineException {
    return layoutSubReport(report, offRow, offCol, bodyIdx, true, fillHyperLinks);
  }

  /**
   * Combines grid into an empty grid, so the result is a new array sized to grid, or built by
   * appendGrid when the third flag is set.
   */
  private Object[][] combineWithEmptyGrid(int i, int i1, Object[][] grid, boolean z, boolean z1, boolean z2,
                                          JRObjectResult result) throws JRStopEngineException {
    return combineGrids(i, i1, null, grid, z, z1, z2, result);
  }
    /**
     * True until loadColumnedTool has tried once.
     */
    private boolean toolNotLoaded = true;

  /**
   * Joins values2 to values1. With useFree the rows are placed side by side through appendGrid;
   * otherwise values2's rows go below values1's. Example: values1 of 2 x 3 and values2 of 3 x 4
   * with one all-null row and same_row give a 4 x 4 grid.
   */
  private Object[][] combineGrids(int startRow, int startCol, Object[][] values1, Object[][] values2, boolean same_row, boolean same_col, boolean useFree, JRObjectResult objPar2) throws JRStopEngineException
  {
    // same_col asks the formula engine about objPar2's sub-summaries before the per-cell checks
    // below.
    if((same_col) && (objPar2 != null))
    {
      excelFormular.hasSubSummary(objPar2);
    }
    if (useFree)
    { return appendGrid(startRow, startCol, values1, values2, same_row, same_col); }
    Object[][] temp = null;
    if(same_row) {//strip off all the null rows
      int temp_row = values2.length;
      boolean[] has_contents = new boolean[temp_row]; //initialize at false
      int num = 0; //first go, determine how many rows are not null
      for(int r=0; r< temp_row; ++r){
        for(int c=0; c< values2[r].length; ++c) {
          if( (values2[r][c]) != null){
            has_contents[r] = true;
            ++num;
            break;
          }
        }
      }
      // Kept rows stay in order; when no row is empty, values2 itself is used.
      if(num != temp_row) {
        temp = new Object[num][];
        int current = 0;
        for(int r=0; r< temp_row; ++r) { //build the new array without any null rows
          if(has_contents[r]) {
            int temp2 = values2[r].length;
            temp[current] = new Object[temp2];
            System.arraycopy(values2[r], 0, temp[current], 0, temp2);
            ++current;
          }
        }
      }
      else
      { temp = values2; }
    }
    else
    { temp = values2; }

    int start_row = temp.length; // number of rows to add
    int max_col = 0; //get max col we're looking for
    for(int r=0; r< start_row; ++r) {
      int temp_col = temp[r].length;
      if(temp_col > max_col) max_col = temp_col; //new max
    }
    Object[][] ret_array = null; //declared, not yet set
    if(values1 == null) { //values1 is empty, we only have temp's array
      ret_array = new Object[start_row][max_col];
    }
    else
    { //both array exist, time to combine
      int temp_row = start_row + values1.length;
      int temp_col = values1[0].length; //let's call the first col#, then compare it
      if(temp_col < max_col) temp_col = max_col; //put the largest column# as our current max
      ret_array = new Object[temp_row][temp_col]; //to avoid overflow, always go bigger if necessary
    }

    //copy whatever values1 has if available
    int start = (values1 == null) ? 0 : values1.length;

    for(int r=0; r< start; ++r) {
      System.arraycopy(values1[r], 0, ret_array[r], 0, values1[r].length);
    }
    // With same_col every object cell goes through treatSubSummary at its sheet position; other
    // cells pass. The per-cell loop runs up to max_col, the widest row.
    if(same_col) {
      for(int r=0; r< temp.length; ++r) {
        for(int c=0; c< max_col; ++c) {
          boolean is_valid = true;
          if(temp[r][c] instanceof JRObjectResult){
            JRObjectResult test1 = (JRObjectResult)temp[r][c];
            if(test1 instanceof DSDBField) {
              DSDBField test2 = (DSDBField)test1;
            }
            else if(test1 instanceof DSChartPlatform){
              DSChartPlatform test2 = (DSChartPlatform)test1;
            }
            // Objects for which treatSubSummary() reports true at their sheet position (startRow+r,
            // startCol+c) are left out as null. The position uses startRow, not the row offset
            // inside ret_array.
            if(this.treatSubSummary((JRObjectResult)temp[r][c], startRow+r, startCol+c))
            { is_valid = false; }
          }
          if(is_valid) ret_array[start+r][c] = temp[r][c];
          else ret_array[start+r][c] = null;
        }
      }
    }
    else
    { //just copy
      for(int r=0; r< temp.length; ++r){
        System.arraycopy(temp[r], 0, ret_array[start+r], 0, temp[r].length);
      }
    }
    temp = null;

    return ret_array;
  }
    // Overlays array2 onto array1; with concat_field, a field landing on an occupied
    // cell is merged with the existing contents into a FieldContainer
    private Object[][] overlayGrids(Object[][] array1, Object[][] array2, boolean concat_field) {
        // A null or empty side returns the other array itself, not a copy. The result has the
        // larger row count and the larger width of row 0.
        if (array1 == null || array1.length == 0) { return array2; }
        if (array2 == null || array2.length == 0) { return array1; }
        int rows1 = array1.length;
        int rows2 = array2.length;
        int cols1 = array1[0].length;
        int cols2 = array2[0].length;
        int rows = rows1 < rows2 ? rows2 : rows1;
        int cols = cols1 < cols2 ? cols2 : cols1;
        Object[][] result = new Object[rows][cols];
        for (int i = 0; i < rows; i++) {
            if (i < rows1) {
                System.arraycopy(array1[i], 0, result[i], 0, cols1);

                if (i < rows2) {
                    Object value2;
                    Object newValue;

                    for (int j = 0; j < cols2; j++) {
                        value2 = array2[i][j];

                        if (value2 == null) {
                            continue;
                        }

                        // Without concat_field every non-null array2 cell replaces the one below.
                        // With it, a filled cell changes only when a field or FieldContainer lands
                        // on it and is merged in.
                        if (concat_field) {

                            Object value1 = result[i][j];

                            if (value1 != null) {

                                if (value2 instanceof DSField) {
                                    DSField field2 = (DSField) value2;
                                    if (value1 instanceof DSField) {
                                        // Fields whose text is equal ignoring case are not merged
                                        // and the existing field stays. Example: "Total" landing
                                        // on "total" keeps "total".
                                        if (!field2.toString().equalsIgnoreCase(value1.toString())) {

                                            FieldContainer fieldSet = new FieldContainer((DSField) value1, field2.toString(), getIntPropertyByName(field2, "Width"));
                                            result[i][j] = fieldSet;
                                            if (JRLog.isAd()) JRLog.print("The object(" + field2.toString() + ") has been merged to the object(" + value1.toString() + ")");
                                        }

                                    } else if (value1 instanceof FieldContainer) {

                                        FieldContainer fieldSet = (FieldContainer) value1;
                                        if (JRLog.isAd()) JRLog.print("The object(" + field2.toString() + ") has been merged to the object(" + fieldSet.getString() + ")");
                                        fieldSet.addValue(field2.toString(), getIntPropertyByName(field2, "Width"));
                                        result[i][j] = fieldSet;
                                    } else {
                                        result[i][j] = field2;
                                    }

                                    continue;
                                } else if (value2 instanceof FieldContainer) {

                                    FieldContainer fieldSet = (FieldContainer) value2;

                                    if (value1 instanceof DSField) {
                                        FieldContainer fieldSet1 = new FieldContainer((DSField) value1, fieldSet.getString(), fieldSet.getWidth());
                                        result[i][j] = fieldSet1;
                                        if (JRLog.isAd()) JRLog.print("The object(" + fieldSet.getString() + ") has been merged to the object(" + value1.toString() + ")");
                                    } else if (value1 instanceof FieldContainer) {

                                        FieldContainer fieldSet1 = (FieldContainer) value1;
                                        fieldSet1.addValue(fieldSet.getString(), fieldSet.getWidth());
                                        result[i][j] = fieldSet1;
                                    } else {
                                        result[i][j] = value2;
                                    }

                                    continue;
                                }
                                // any other object leaves the occupied cell as it is
                                continue;
                            }
                        }

                        result[i][j] = value2;
                    }
                }
            } else {
                // Rows past the end of array1 are copied from array2 as they are.
                System.arraycopy(array2[i], 0, result[i], 0, cols2);
            }
        }

        return result;
    }


    /**
     * Determine whether need to add recofFormula
     *
     * @param secnFlag int
     * @param obj      JRObjectResult
     * @return boolean
     */
    private boolean addRecofFormula(int secnFlag, JRObjectResult obj) {
        // 44 is 0x2C: bits 0x04, 0x08 and 0x20 must all be set before the group flag is read.
        int realflag = secnFlag & 44;

        // This uses the same mask as isGroupBegin, and the two differ only in the group flag (1
        // here, -1 there), so at most one of them returns true for the same object. obj is cast to
        // DSGroup only after the section bits match.
        if ((realflag == 44) && (((DSGroup) obj).getFlag() == 1)) {
            return true;
        } else {
            return false;
        }
    }

  /**
   * Marks a group begin: the same mask as addRecofFormula, with group flag -1.
   */
  private boolean isGroupBegin(int secnFlag, JRObjectResult obj)
  {
    int realflag = secnFlag & 0x2C;
    if((realflag == 44) && (((DSGroup) obj).getFlag() == -1))
    { return true; }
    else return false;

  }

  /**
   * Resolves every child with getRealObject into an array of the same size, with type 2564
   * children reordered as described below; an empty list returns null.
   */
  private JRObjectResult[] orderChildren(List list)
  {
    int size = list.size();
    if(size == 0)
    { return null; }
    JRObjectResult[] ret_array = new JRObjectResult[size];
    if(false)
    { //we want them in the order put in the list, so not appended, the collection will be preserved though
      for(int i=0; i< size; ++i)
      { ret_array[i] = getRealObject( (JRObjectResult)list.get(i) ); }
      return ret_array;
    }
    Vector shapes = new Vector();
    int first_shape_at = -1;
    // Other children keep their index; the slots of type 2564 children stay null and are refilled
    // below, starting at the first such slot.
    for(int i=0; i< size; ++i) {
      JRObjectResult objPar = getRealObject( (JRObjectResult)list.get(i));
      if(objPar.getObjectType() == 2564) {
        if(first_shape_at == -1) first_shape_at = i; //find where to set the first shape to
        shapes.add(objPar);
      }
      else
      { ret_array[i] = objPar; } //for non-shapes, set as is
    }
    // shapes are placed in reverse order into the slots the shapes held
    for(int c=shapes.size()-1; c >= 0; --c) {
      // Shapes are written back in reverse order into the slots they held. For
      // example, [A, S1, S2, B] becomes [A, S2, S1, B].
      while(ret_array[first_shape_at] != null) ++first_shape_at;
      ret_array[first_shape_at] = (JRObjectResult)shapes.get(c);
      ++first_shape_at;
    }
    return ret_array;
  }
    // This method will return an integer array to include the x and y coordinates of DSObject.
    private int[] getPosition(JRObjectResult result) {
        int[] coordinate = {0, 0};
        // The tests run in order 0x20, 0x200, 0x40, 0x80, 0x100; any other type, a 0x40 object
        // other than type 71, and a field whose start line is not 0 give {0, 0}.
        int type = result.getObjectType();
        if ((type & 0x20) == 32) {
            DSContainer result1 = (DSContainer) result;

            coordinate[0] = result1.getX();
            coordinate[1] = result1.getY();
        } else if ((type & 0x200) == 512) {
            DSSection result1 = (DSSection) result;

            coordinate[0] = result1.getX();
            coordinate[1] = result1.getY();
        } else if ((type & 0x40) == 64) {
            if (type == 71) {
                DSChartPlatform result1 = (DSChartPlatform) result;

                coordinate[0] = result1.getX();
                coordinate[1] = result1.getY();
            }
        } else if ((type & 0x80) == 128) {
            DSPicture result1 = (DSPicture) result;

            coordinate[0] = result1.getX();
            coordinate[1] = result1.getY();
        }
        else if ((type & 0x100) == 256) {
            // only fields starting at the first line give a position
            if (((DSField) result).getStartLine() == 0) {
                DSField result1 = (DSField) result;

                coordinate[0] = result1.getX();
                coordinate[1] = result1.getY();
            }
        }
        return coordinate;
    }
    /* Lays out the cells of a tabular in a grid, making room for cells that hold
     * several objects or expand to more than one row or column.
     */
    private Object[][] getTabularGrid(DSTabular cell) throws JRStopEngineException {
        List children = cell.getChildren();
        int numObj = children.size();
        int rows = 0;
        int cols = 0;
        Vector cellVector = new Vector();
        Hashtable cellPos = new Hashtable(); // stores index of cells
        for (int i = 0; i < numObj; ++i) { // for all objects contained by the tabular element,
            // Every child is cast to DSTabularCell.
            DSTabularCell cell1 = (DSTabularCell) children.get(i);

            if (!isExport(cell1)) { // skip cells that are not exported
                continue;
            }
            // rowIndex and columnIndex place the cell in the grid. Both are 0-based.
            int rowIndex = getRowIndex(cell1);
            int columnIndex = getColumnIndex(cell1);

            if ((rowIndex < 0) || (columnIndex < 0)) { // cell lies outside the grid
                if (JRLog.isError(2)) {
                    JRLog.error(2, 2402311, (rowIndex + 1) + " * " + (columnIndex + 1));
                }
                continue;
            }

            if (rowIndex > rows) {
                rows = rowIndex;
            }
            if (columnIndex > cols) {
                cols = columnIndex;
            }
            int tempSize = cellVector.size();
            // keep the cells sorted by row index
            int actualAt = 0;
            while (actualAt < tempSize) {
                // Only a smaller row index inserts earlier, so cells in the same row keep arrival
                // order.
                if (rowIndex < ((int[]) cellPos.get(cellVector.get(actualAt)))[0]) { // if current's row index is less than actual's,
                    cellVector.add(actualAt, cell1); // set/add tabular cell at this index
                    break;
                }
                ++actualAt;
            }
            if (actualAt == tempSize) { // if current tabularcell is actually higher than everything; or it is first one
                cellVector.add(cell1);
            }

            int[] values = {rowIndex, columnIndex};
            cellPos.put(cell1, values); // save indexes
        }
        rows += 1; // 0 > 1(real) based
        cols += 1; // 0 > 1(real) based

        int sizeOfCells = cellVector.size();
        children = null; // cleanup
        Object[][] adjustments = new Object[rows][cols];
        boolean anyExtraCells = false; // prevents the extra looping if no extra cell exist

        for (int m = 0; m < sizeOfCells; ++m) { // store each tabularcell's position, to our view
            DSTabularCell tempCell = (DSTabularCell) cellVector.get(m);
            int[] pos = (int[]) cellPos.get(tempCell);
            int row = pos[0];
            int col = pos[1];

            // Several cells at one position are gathered into a Vector, and anyExtraCells turns on
            // the spreading step.
            if (adjustments[row][col] == null) {
                adjustments[row][col] = tempCell;
            } else if (adjustments[row][col] instanceof Vector) {
                List tempList = (Vector) adjustments[row][col];
                tempList.add(tempCell);
                adjustments[row][col] = tempList;
                anyExtraCells = true;
            } else {
                List cellsAt = new Vector(2);
                cellsAt.add(adjustments[row][col]);
                cellsAt.add(tempCell);
                adjustments[row][col] = cellsAt;
                anyExtraCells = true;
            }
        }

        if (anyExtraCells) { // we only want to do the following when there are going to be more than one object in a cell
            // presently, the adjustments list will have vector in cells that has more than one cell (object) to it

            int tempExtraRows = 0,
                    extraRows = 0, // extra rows expected
                    maxExtraRows = 0; // max extra rows (must keep track)

            // The step skips the rows inserted for the previous row: currentRow grows by extraRows
            // and then by one. Example: an expansion adding two rows at row 0 makes the next row
            // 3.
            for (int currentRow = 0; currentRow < adjustments.length; currentRow += extraRows, ++currentRow) {

                if (extraRows != 0) { // update our values to adjust for it's position

                    for (int temp = currentRow; temp < adjustments.length; ++temp) {

                        for (int aTemp = 0; aTemp < adjustments[temp].length; ++aTemp) {

                            if (adjustments[temp][aTemp] == null) continue;

                            if (adjustments[temp][aTemp] instanceof Vector) {
                                List tempVector = (Vector) adjustments[temp][aTemp];
                                for (int tempAT = 0; tempAT < tempVector.size(); ++tempAT) {
                                    Object obj = tempVector.get(tempAT);
                                    int[] tempIntArray = (int[]) cellPos.get(obj);
                                    tempIntArray[0] += extraRows;
                                    cellPos.put(obj, tempIntArray);
                                }
                            } else {
                                Object obj = adjustments[temp][aTemp];
                                int[] tempIntArray = (int[]) cellPos.get(obj);
                                tempIntArray[0] += extraRows;
                                cellPos.put(obj, tempIntArray);
                            }
                        }
                    }
                }
                if (tempExtraRows > maxExtraRows) {
                    maxExtraRows = tempExtraRows;
                }
                tempExtraRows = extraRows = 0;

                for (int currentCol = 0; currentCol < adjustments[currentRow].length; ++currentCol) {

                    if (adjustments[currentRow][currentCol] instanceof Vector) { // handle list of multiple tabularcells
                        // groupByRows orders the cells of one position into lines by y and x; each
                        // cell's position is shifted by its place in that sub-grid before
                        // insertGrid rebuilds the grid.
                        Object[][] cellSpan = groupByRows( (List) adjustments[currentRow][currentCol]); // get the span

                        for (int rowAT = 0; rowAT < cellSpan.length; ++rowAT) {

                            for (int colAT = 0; colAT < cellSpan[rowAT].length; ++colAT) {

                                if (cellSpan[rowAT][colAT] != null) {
                                    Object obj = cellSpan[rowAT][colAT];
                                    int[] tempIntArray = (int[]) cellPos.get(obj);
                                    tempIntArray[0] += rowAT;
                                    tempIntArray[1] += colAT;
                                    cellPos.put(obj, tempIntArray);
                                }
                            }
                        }

                        // insertGrid returns the rebuilt grid at [0] and an int[] at [1], whose
                        // [0] is the number of rows and [1] the number of columns the span added.
                        Object[] returnArray = insertGrid(adjustments, currentRow, currentCol, cellSpan, extraRows, maxExtraRows, tempExtraRows);
                        adjustments = (Object[][]) returnArray[0];
                        int[] tempExtraArray = (int[]) returnArray[1];

                        int extraCols = tempExtraArray[1]; // column offset
                        currentCol += extraCols; // increment our col count

                        if (extraCols != 0) { // update our values for it's new position
                            for (int tempCol = currentCol + 1; tempCol < adjustments[currentRow].length; ++tempCol) {

                                if (adjustments[currentRow][tempCol] != null) {

                                    if (adjustments[currentRow][tempCol] instanceof Vector) {
                                        List tempVector = (Vector) adjustments[currentRow][tempCol];
                                        for (int tempAT = 0; tempAT < tempVector.size(); ++tempAT) {
                                            Object obj = tempVector.get(tempAT);
                                            int[] tempIntArray = (int[]) cellPos.get(obj);
                                            tempIntArray[1] += extraCols;
                                            cellPos.put(obj, tempIntArray);
                                        }
                                    } else {
                                        Object obj = adjustments[currentRow][tempCol];
                                        int[] tempIntArray = (int[]) cellPos.get(obj);
                                        tempIntArray[1] += extraCols;
                                        cellPos.put(obj, tempIntArray);
                                    }
                                }
                            }
                            tempExtraRows += extraCols;
                        }
                        extraRows += tempExtraArray[0]; // increment our row count
                    }
                }
            }
        } // end if(anyExtraCells)

        int plusWidth = 0, plusHeight = 0, maxPlusWidth = 0, tempWidth = 0;

        Object[][] tempObject = new Object[adjustments.length][adjustments[0].length];
        // Each tabular cell is expanded into its own grid by getTabularCellGrid and copied into
        // tempObject at its current position, shifting later cells as in buildContainerGrid.
        // Example: a cell expanding to 2 x 3 at (0, 0) pushes the rest of row 0 two columns right
        // and later rows one down.
        for (int row = 0; row < adjustments.length; ++row) { // readjusting spanned cells by repositioning them first

            if (plusHeight != 0) { // adjust our cells if something was changed in previous rows

                for (int rowAT = row; rowAT < adjustments.length; ++rowAT) {
                    for (int colAT = 0; colAT < adjustments[rowAT].length; ++colAT) {
                        Object obj = adjustments[rowAT][colAT];
                        if (obj == null) continue;
                        int[] pos = (int[]) cellPos.get(obj);
                        pos[0] += plusHeight;
                        cellPos.put(obj, pos);
                    }
                }
            }

            plusHeight = plusWidth = tempWidth = 0; // reinitialize
            int insertedRows = 0; // rows already inserted for the current row

            for (int col = 0; col < adjustments[row].length; ++col) {

                if (plusWidth != 0) { // adjust our cells if something was changed in previous cols

                    for (int colAT = col; colAT < adjustments[row].length; ++colAT) {
                        Object obj = adjustments[row][colAT];
                        if (obj == null) continue;
                        int[] pos = (int[]) cellPos.get(obj);
                        pos[1] += plusWidth;
                        cellPos.put(obj, pos);
                    }
                }

                plusWidth = 0; // reinitialize

                if (adjustments[row][col] == null) { // no contents here
                    continue;
                }
                DSTabularCell cell1 = (DSTabularCell) adjustments[row][col];
                int[] pos = (int[]) cellPos.get(cell1);

                int rowPos = pos[0], colPos = pos[1]; // gets new position
                Object[][] extraString = getTabularCellGrid(cell1);

                if (extraString == null) {
                    continue;
                } else if (extraString.length == 1 && extraString[0].length == 1) {
                    tempObject[rowPos][colPos] = extraString[0][0];
                    continue;
                }
                int tempPlusWidth = 0, tempPlusHeight = 0, tempRows = 0, tempCols = 0;

                tempRows = extraString.length - 1;
                tempCols = extraString[0].length - 1;
                plusWidth = tempCols;

                if (insertedRows < tempRows) tempPlusHeight += tempRows - insertedRows;
                if (tempRows > plusHeight) plusHeight = tempRows;

                tempWidth += plusWidth;
                if (tempWidth > maxPlusWidth) {
                    tempPlusWidth += tempWidth - maxPlusWidth;
                    maxPlusWidth = tempWidth;
                }
                rows += tempPlusHeight;
                cols += tempPlusWidth;

                Object[][] newAdjustments = new Object[rows][cols];
                int index = 0;

                for (index = 0; index < rowPos; ++index) {
                    System.arraycopy(tempObject[index], 0, newAdjustments[index], 0, tempObject[index].length);
                }
                for (index = rowPos + insertedRows + 1; index < tempObject.length; ++index) {
                    System.arraycopy(tempObject[index], 0, newAdjustments[index + tempPlusHeight], 0, tempObject[index].length);
                }

                // properly inserts contents
                for (index = 0; index < extraString.length; ++index) {
                    if (index == 0) {
                        if (colPos != 0) System.arraycopy(tempObject[rowPos], 0, newAdjustments[rowPos], 0, colPos);
                        int tempIndex = tempObject[rowPos+index].length - colPos - 1; // cells right of colPos are moved behind the expanded cell

                        if (tempIndex > 0) {
                            for (int tempAT = 1; tempAT <= tempIndex; ++tempAT) {
                                int x = tempAT + colPos;
                                if (tempObject[rowPos][x] == null) continue;
                                newAdjustments[rowPos][x + extraString[0].length - 1] = tempObject[rowPos][x];
                            }
                        }
                    } else if (index <= insertedRows) {
                        if (colPos != 0) System.arraycopy(tempObject[index + rowPos], 0, newAdjustments[index + rowPos], 0, tempObject[index + rowPos].length);
                    }
                    System.arraycopy(extraString[index], 0, newAdjustments[index + rowPos], colPos, extraString[index].length);
                }
                for (int tempAT = index+rowPos; tempAT < rowPos + insertedRows + 1; ++tempAT) {
                    System.arraycopy(tempObject[tempAT], 0, newAdjustments[tempAT], 0, tempObject[tempAT].length);
                }
                tempObject = newAdjustments;
                insertedRows += tempPlusHeight;
            }
        }
        cellVector.clear();
        children = cellVector = null;
        cellPos = null;
        return tempObject;
    }

	/**
	 * Lays a table out row by row: each DSTableRow becomes a grid through joinRowCells, and the
	 * grids are combined in order, below each other or, with Horizontal set, side by side. startx
	 * tracks the sheet row of the next row grid and starts at level + x. Group children only
	 * register sub-summaries, and only when the table has any.
	 */
	private Object[][] layoutTableRows(DSTableObject export, int x, int y, int level)
			throws JRStopEngineException
	{
		List lst = export.getChildren();
		DSTemplatible container = export.getTemplate();
		templateRows.clear();
		// rs must hold a Short for every cell's (x, width) pair, or joinRowCells() fails when unboxing
		// it.
		Hashtable rs = (Hashtable) templateColumnMaps.get(container);
		boolean bool = ((Boolean) export.getPropertyByName("Horizontal").getObject()).booleanValue();
		int size = lst.size();
		boolean hasSubSummary = false;
		Object[][] superObj = null;

		hasSubSummary = excelFormular.hasSubSummary(export);

		int startx = level + x;
		int starty = y;
		for (int i = 0; i < size; i++)
		{
			JRObjectResult result = (JRObjectResult) lst.get(i);
			if (isGroup(result))
			{
				if (hasSubSummary)
				{
					getSubRSum(result);
				}
			}
			else
			{
				if (excelFormular.hasSubSummary(export))
				{
				}
				DSTableRow cloneRow = (DSTableRow) result;
				Object[][] obj = joinRowCells(cloneRow, rs);
				if (obj != null)
				{
					// hasSubSummary is passed as same_col, so each cell is checked with
					// treatSubSummary at its sheet position counted from startx and starty.
					superObj = combineGrids(startx, starty, superObj, obj, false, hasSubSummary, bool, export);
					// startx advances by the row grid's height even when Horizontal places the
					// grids side by side.
					startx = startx + obj.length;
				}
			}
		}
		return superObj;
	}

	/**
	 * Places each cell's grid at the column rs holds for its (x, width), left to right in child
	 * order.
	 */
	private Object[][] joinRowCells(DSTableRow row, Hashtable rs)
	{
		Object[][] superObj = null;
		List list = row.getChildren();
		for (int i = 0; i < list.size(); i++)
		{
			DSTableCell cell = (DSTableCell) list.get(i);
			short returnValue = ((Short) rs.get(new PDI(cell.getX(), cell.getWidth()))).shortValue();
			Object[][] obj = getCellGrid(cell);
			superObj = placeAtColumn(superObj, obj, returnValue);
		}
		return superObj;
	}

	/**
	 * Puts obj at column columns beside superObj. Example: superObj of 2 x 3 and obj of 1 x 2 at
	 * column 3 give a 2 x 5 grid with obj in row 0, columns 3 and 4. A null side returns the
	 * other.
	 */
	private Object[][] placeAtColumn(Object[][] superObj, Object[][] obj, short columns)
	{
		if (superObj == null)
			return obj;
		if (obj == null)
			return superObj;
		int width = 0;
		for (int i = 0; i < obj.length; i++)
		{
			if (obj[i].length > width)
				width = obj[i].length;
		}
		Object[][] objx = new Object[superObj.length > obj.length ? superObj.length : obj.length][columns + width];
		for (int i = 0; i < superObj.length; i++)
		{
			for (int j = 0; j < superObj[i].length; j++)
			{
				objx[i][j] = superObj[i][j];
			}
		}

		for (int i = 0; i < obj.length; i++)
		{
			for (int j = 0; j < obj[i].length; j++)
				objx[i][j + columns] = obj[i][j];
		}
		return objx;
	}

	/**
	 * Places a cell's children in a grid, with getRowIndex() as the first index and getColumnIndex()
	 * as the second. Returns null for a cell with no children.
	 */
	private Object[][] getCellGrid(DSTableCell cell)
	{
		List list = cell.getChildren();
		Object[][] object = null;
		if (list.size() == 0)
			return null;
		int x = -1;
		int y = -1;
		Hashtable hash = new Hashtable();
		for (int i = 0; i < list.size(); i++)
		{
			JRObjectResult result = (JRObjectResult) list.get(i);
			int type = result.getObjectType();
			int x1 = 0;
			int y1 = 0;
			// Fields and, in the next branch, pictures and charts are placed; other children are
			// not placed but still count with row and column 0, so a cell holding only such
			// children gives a 1 x 1 grid containing null.
			if ((type & 0x100) == 0x100)
			{
				y1 = getColumnIndex(result);
				x1 = getRowIndex(result);
				hash.put(result, new PDI(x1, y1));
			}
			else if ((type & 0x80) == 0x80 || type == 71)
			{
				y1 = getColumnIndex(result);
				x1 = getRowIndex(result);
				hash.put(result, new PDI(x1, y1));

				// For these types the spans from getColumnSpan() and getRowSpan() only enlarge the
				// grid. The object stays at its start position.
				y1 += getColumnSpan(result);
				x1 += getRowSpan(result);
			}
			if (x1 > x)
				x = x1;
			if (y1 > y)
				y = y1;
		}
		if (x == -1 || y == -1)
			return null;
		object = new Object[x + 1][y + 1];
		for (Enumeration e = hash.keys(); e.hasMoreElements();)
		{
			Object oblect = e.nextElement();
			PDI spans = (PDI) hash.get(oblect);
			// Here p is the row and d the column.
			object[spans.p][spans.d] = oblect;
		}
		return object;
	}

	private int beforeSum;

	private int addFormula = -1;

	/**
	 * The body's grid is written at bodyLevel and bodyLevel moves past its rows.
	 */
	private void exportBody(DSBody band_body) throws IOException, JRStopEngineException
	{

		exportRows(getBodyFields(band_body));
	}
	
	/**
	 * Tabular cells are laid out with body index 0, without hyperlinks and without merging fields.
	 */
	private Object[][] getTabularCellGrid(DSTabularCell obj)throws JRStopEngineException{
			return getContainerGrid(obj, 0, false, false);
	}

	/**
	 * Int pair used as a Hashtable key: (x, width) for table cells and columns, (row, column) in
	 * getCellGrid, and (position, size) in CRInfor.
	 */
	class PDI
	{

		int p;

		int d;

		public PDI(int p, int d)
		{
			this.p = p;
			this.d = d;
		}

		public boolean equals(Object obj)
		{
			if (obj instanceof PDI)
			{
				PDI columnKey = (PDI) obj;
				if (columnKey.p == p && columnKey.d == d)
					return true;
				return false;
			}
			return false;
		}

		/**
		 * Equal pairs share the constant hash code, so Hashtable lookups are decided by equals on
		 * p and d.
		 */
		public int hashCode()
		{
			return 0;
		}

	}

	// Places obj into array at row x, column y, enlarging the array where obj needs more room.
	private Object[] insertGrid(Object[][] array, int x, int y, Object[][] obj, int join_number,
			int join_columns, int export_columns) {
		// Returns {new grid, int[4]}: slot 0 of the int array holds the rows added, slot 1 the
		// columns obj adds (its width minus 1), slots 2 and 3 keep the incoming join_columns and
		// export_columns. A null obj returns the array unchanged, and a 1 x 1 obj is written in
		// place.
		Object[] retArray = new Object[2];
		int[] parameters = new int[]{0,0,join_columns,export_columns};
		retArray[1] = parameters;
		if(obj == null){
			retArray[0] = array;
			return retArray;
		}
		if(obj.length == 1 && obj[0].length == 1){
			array[x][y] = obj[0][0];
			retArray[0] = array;
			return retArray;
		}
		int join_contain = obj.length - 1;
		int columns = obj[0].length - 1;
		
		int expandValue = 0;
		int expandColumnValue = 0;
		
		// join_number is the count of rows already inserted for this row, so only rows beyond it
		// are added. Example: an obj of 3 rows with join_number 1 adds 1 row.
		if(join_number < join_contain){
			expandValue = join_contain - join_number;
			parameters[0] = expandValue;
		}

		parameters[1] = columns;
		
		// compute.
		join_columns = join_columns + columns;
		if(join_columns > export_columns){
			expandColumnValue = join_columns - export_columns;
			export_columns = join_columns;
		}
		Object[][] newArray = new Object[array.length + expandValue][array[0].length + expandColumnValue];
		// Rows above x are copied as they are; rows below the joined block move down by
		// expandValue.
		int index_x_array = 0;
		int index_y_array = 0;
		int index_x_obj = 0;
		int index_y_obj = 0;
		// copy else first object from array.
		for(;index_x_array < x;index_x_array++){
			System.arraycopy(array[index_x_array], index_y_array, newArray[index_x_array], index_y_array, array[index_x_array].length);
		}
		index_x_array = x + join_number +1;
		for(;index_x_array < array.length;index_x_array++){
			System.arraycopy(array[index_x_array], index_y_array, newArray[index_x_array+expandValue], index_y_array, array[index_x_array].length);
		}
		// The outer loop runs once.
		for(;;){
			for(;index_x_obj < obj.length;index_x_obj++){
				// On row x the cells left of y stay and those right of y move right by columns,
				// leaving room for obj's first row.
				if(index_x_obj == 0){
					// in fact ---(index_x_obj+x) is equal to x
					// in fact ---(index_y_obj+y) is equal to y
					if(y != 0)
						System.arraycopy(array[index_x_obj+x], index_y_obj, newArray[index_x_obj+x], index_y_obj, y);
					if(array[index_x_obj+x].length-y-1>0)
					System.arraycopy(array[index_x_obj+x], index_y_obj+y+1, newArray[index_x_obj+x], index_y_obj+y+1+columns, array[index_x_obj+x].length-y-1);
				}else if(index_x_obj <= join_number){
					if(array[index_x_obj+x].length < y + 1){
						int minLength = y + 1;
					}
					if(y != 0)
						System.arraycopy(array[index_x_obj+x], index_y_obj, newArray[index_x_obj+x], index_y_obj, array[index_x_obj+x].length);
				}
				System.arraycopy(obj[index_x_obj], index_y_obj, newArray[index_x_obj+x], index_y_obj+y, obj[index_x_obj].length);
			}
			// copy the joined rows that lie below obj.
			for(index_x_array = index_x_obj + x;index_x_array < x + join_number + 1;index_x_array++){
				System.arraycopy(array[index_x_array], 0, newArray[index_x_array], 0, array[index_x_array].length);
			}
			break;
		}
		join_number = join_number + expandValue;
		retArray[0] = newArray;
		return retArray;
	}


	/**
	 *  Groups the containers by y; rows are sorted by y, each row by x.
	 *
	 */
	private Object[][] groupByRows(List list) {
		if(list == null || list.size()==0)
			return null;
		int size = list.size();
		int yMax = 1;
		Hashtable y = new Hashtable(5);
		Object object = null;
		int[] yArray = new int[size];
		// yArray collects the distinct y values in ascending order, with Integer.MAX_VALUE in
		// unused slots; the output loop stops at the first unused slot.
		for(int i=0;i<size;i++)
			yArray[i] = Integer.MAX_VALUE;
		for(int i=0;i<size;i++){
			DSContainer child = (DSContainer) list.get(i);
			int currentY = child.getY();
			String key = "" + currentY;
			if(!y.containsKey(key)){
				y.put(key, child);
				for(int j=0;j<size;j++){
					if(currentY < yArray[j]){
						System.arraycopy(yArray, j, yArray, j+1, size-j-1);
						yArray[j] = currentY;
						break;
					}
				}
			}else{
				object = y.get(key);
				if(object instanceof Vector){
					Vector vect = (Vector) object;
					if(yMax < vect.size()+1){
						yMax = vect.size()+1;
					}
					int yOne = 0;
					for(yOne=0;yOne<vect.size();yOne++){
						DSContainer currentContainer = (DSContainer) vect.get(yOne);
						if(currentContainer.getX() > child.getX()){
							vect.add(yOne,child);
							break;
						}else if(currentContainer.getX() == child.getX()){
							// At equal x the container with the smaller area comes first.
							if(child.getWidth()*child.getHeight() < currentContainer.getHeight() * currentContainer.getWidth()){
								vect.add(yOne,child);
								break;
							}
						}
					}
					if(yOne == vect.size())
						vect.add(child);
					y.put(key,vect);
				}else{
					Vector vectNew = new Vector(2);
					DSContainer container = (DSContainer) object;
					int ax = container.getX();
					int bx = child.getX();
					if(ax < bx){
						vectNew.add(container);
						vectNew.add(child);
					}else if(bx < ax){
						vectNew.add(child);
						vectNew.add(container);
					}else if(child.getWidth() * child.getHeight() > container.getHeight() * container.getWidth()){
						vectNew.add(container);
						vectNew.add(child);
					}else{
						vectNew.add(child);
						vectNew.add(container);
					}
					yMax = 2;
					y.put(key, vectNew);
				}
			}
		}
		// One output row per distinct y, as wide as yMax; a container alone at its y sits in
		// column 0.
		Object[][] equalArray = new Object[y.size()][yMax];
		for(int i=0;i<yArray.length;i++){
			int index = yArray[i];
			String key = "" + index;
			if(!y.containsKey(key))
				break;
			object = y.get(key);
			if(object instanceof Vector){
				Vector vect = (Vector) object;
				for(int j=0;j<vect.size();j++){
					equalArray[i][j] = vect.get(j);
				}
			}else{
				equalArray[i][0] = object;
			}
		}
		return equalArray;
	}

	/**
	 * Normally returns the layoutTableRows grid; only if that throws JRStopEngineException does it
	 * fall back to a grid derived from the positions of the cells and their children.
	 */
	private Object[][] getTableObjectGrid(DSTableObject export)
    {
        try
        {
            return layoutTableRows(export, 0, 0, 0);
        }
        catch(JRStopEngineException e)
        {
            e.printStackTrace();
        }

        // fall back to a layout built from the positions of the cells.
        List lst = export.getChildren();
        Object superObj[][] = null;
        ArrayList xLst = new ArrayList();
        ArrayList yLst = new ArrayList();
        ArrayList exportLst = new ArrayList();
        Hashtable xHash = new Hashtable();
        Hashtable yHash = new Hashtable();
        boolean bool = ((Boolean)export.getPropertyByName("Horizontal").getObject()).booleanValue();
        int size = lst.size();
        boolean hasSubSummary = excelFormular.hasSubSummary(export);
        for(int i = 0; i < size; i++)
        {
            JRObjectResult result = (JRObjectResult)lst.get(i);
            if(isGroup(result))
            {
                if(hasSubSummary)
                {
                    getSubRSum(result);
                }
            } else
            {
                DSTableRow cloneRow = (DSTableRow)lst.get(i);
                if(!isExport(cloneRow))
                    continue;
                List cells = cloneRow.getChildren();
                for(int ii = 0; ii < cells.size(); ii++)
                {
                    DSTableCell cell = (DSTableCell)cells.get(ii);
                    if(!isExport(cell))
                        continue;
                    int x;
                    int y;
                    // With Horizontal set, a cell's column key comes from its row's x and its row
                    // key from its own y; otherwise from its own x and its row's y.
                    if(bool)
                    {
                        x = ((JRVisiableResult)cell.getParent()).getX();
                        y = cell.getY();
                    } else
                    {
                        y = ((JRVisiableResult)cell.getParent()).getY();
                        x = cell.getX();
                    }
                    Integer X = new Integer(x);
                    Integer Y = new Integer(y);
                    // Each distinct x and y gets a CRInfor that collects the sub-positions of the
                    // children found there; collectSpans returns false for cells with no exported
                    // child, which are left out.
                    CRInfor XName = (CRInfor)xHash.get(X);
                    CRInfor YName = (CRInfor)yHash.get(Y);
                    if(XName == null)
                    {
                        XName = new CRInfor();
                        xHash.put(X, XName);
                    }
                    if(YName == null)
                    {
                        YName = new CRInfor();
                        yHash.put(Y, YName);
                    }
                    if(collectSpans(cell, XName, YName))
                    {
                        exportLst.add(cell);
                        if(!xLst.contains(X))
                            xLst.add(X);
                        if(!yLst.contains(Y))
                            yLst.add(Y);
                    }
                }

            }
        }

        int colnumber = xLst.size();
        int rowCount = yLst.size();
        int m = 0;
        int xValues[] = new int[colnumber];
        int yValues[] = new int[rowCount];
        // Insertion sort of the distinct values into ascending order.
        if(xLst.size() > 0)
        {
            for(int ii = 0; ii < xLst.size(); ii++)
            {
                int x0 = ((Integer)xLst.get(ii)).intValue();
                int insert = 0;
                do
                {
                    if(insert >= m)
                        break;
                    if(xValues[insert] == -1 || xValues[insert] > x0)
                        break;
                    insert++;
                } while(true);
                System.arraycopy(xValues, insert, xValues, insert + 1, m - insert);
                xValues[insert] = x0;
                m++;
            }

        }
        m = 0;
        if(yLst.size() > 0)
        {
            for(int i = 0; i < yLst.size(); i++)
            {
                int y00 = ((Integer)yLst.get(i)).intValue();
                int insert = 0;
                do
                {
                    if(insert >= m)
                        break;
                    if(yValues[insert] == -1 || yValues[insert] > y00)
                        break;
                    insert++;
                } while(true);
                System.arraycopy(yValues, insert, yValues, insert + 1, m - insert);
                yValues[insert] = y00;
                m++;
            }

        }
        Hashtable xRMap = new Hashtable(xValues.length);
        Hashtable yRMap = new Hashtable(yValues.length);
        int xIndex = 0;
        // Each x gets a base column equal to the sum of maxLevel of the x values before it.
        // Example: x values 0 and 100 with maxLevel 2 and 1 get bases 0 and 2, and the grid is 3
        // columns wide.
        for(int i = 0; i < xValues.length; i++)
        {
            Integer x0 = new Integer(xValues[i]);
            CRInfor XName = (CRInfor)xHash.get(x0);
            if(XName == null)
                continue;
            xRMap.put(x0, new Integer(xIndex));
            XName.computeIndexes();
            xIndex += XName.maxLevel;
        }

        int yIndex = 0;
        for(int i = 0; i < yValues.length; i++)
        {
            Integer y0 = new Integer(yValues[i]);
            CRInfor YName = (CRInfor)yHash.get(y0);
            if(YName == null)
                continue;
            yRMap.put(y0, new Integer(yIndex));
            YName.computeIndexes();
            yIndex += YName.maxLevel;
        }

        superObj = new Object[yIndex][xIndex];
        int xIdx = 0;
        for(int i = 0; i < exportLst.size(); i++)
        {
            DSTableCell cell = (DSTableCell)exportLst.get(i);
            int x;
            int y;
            if(bool)
            {
                x = ((JRVisiableResult)cell.getParent()).getX();
                y = cell.getY();
            } else
            {
                y = ((JRVisiableResult)cell.getParent()).getY();
                x = cell.getX();
            }
            Integer X = new Integer(x);
            Integer Y = new Integer(y);
            CRInfor XName = (CRInfor)xHash.get(X);
            CRInfor YName = (CRInfor)yHash.get(Y);
            xIdx = ((Integer)xRMap.get(X)).intValue();
            int yIdx = ((Integer)yRMap.get(Y)).intValue();
            lst = cell.getChildren();
            for(int ii = 0; ii < lst.size(); ii++)
            {
                JRObjectResult result = (JRObjectResult)lst.get(ii);
                if(!isExport(result))
                    continue;
                JRVisiableResult ee = (JRVisiableResult)result;
                // Each exported child lands at its cell's base row and column plus the sub-index
                // CRInfor gives for its own position and size.
                int ySub = YName.indexOf(new PDI(ee.getY(), ee.getHeight()));
                int xSub = XName.indexOf(new PDI(ee.getX(), ee.getWidth()));
                superObj[yIdx + ySub][xIdx + xSub] = ee;
            }

        }

        return superObj;
    }

	/*
	 * Collects the column and row spans of the cell's exported children.
	 */
	private boolean collectSpans(DSTableCell cell, CRInfor xName, CRInfor yName)
    {
        List lst = cell.getChildren();
        // Collection left open by an earlier cell at the same x or y is closed first.
        xName.endCollecting();
        yName.endCollecting();
        if(lst != null)
        {
            int size = lst.size();
            if(size == 0)
                return false;
            JRVisiableResult ee;
            // A single exported child takes one level at its own position; a single child that is
            // not exported makes the cell count as empty.
            if(size == 1)
                if(isExport((JRObjectResult)lst.get(0)))
                {
                    ee = (JRVisiableResult)lst.get(0);
                    int x = ee.getX();
                    int y = ee.getY();
                    int width = ee.getWidth();
                    int height = ee.getHeight();
                    xName.collectAtLevel(new PDI(x, width), 1);
                    yName.collectAtLevel(new PDI(y, height), 1);
                    return true;
                } else
                {
                    return false;
                }
            Vector objs = new Vector(size);
            Hashtable xHashMap = new Hashtable(size);
            Hashtable yHashMap = new Hashtable(size);
            for(int i = 0; i < size; i++)
            {
                JRObjectResult result = (JRObjectResult)lst.get(i);
                if(!isExport(result))
                    continue;
                ee = (JRVisiableResult)result;
                int x = ee.getX();
                int y = ee.getY();
                int width = ee.getWidth();
                int height = ee.getHeight();
                StringBuffer buf = new StringBuffer();
                buf.append(y).append("*").append(height);
                String yKey = buf.toString();
                buf = new StringBuffer();
                buf.append(x).append("*").append(width);
                String xKey = buf.toString();
                objs.add(ee);
                if(yHashMap.get(yKey) == null)
                    yHashMap.put(yKey, new PDI(y, height));
                if(xHashMap.get(xKey) == null)
                    xHashMap.put(xKey, new PDI(x, width));
            }

            // maxColumn counts the bands of (y, height) and goes to yName; maxRow counts the bands
            // of (x, width) and goes to xName. The first child opens that level; later children
            // are added to the pending list only when there is more than one band.
            int maxColumn = countBands(yHashMap);
            int maxRow = countBands(xHashMap);
            yHashMap.clear();
            yHashMap = null;
            xHashMap.clear();
            xHashMap = null;
            for(int i = 0; i < objs.size(); i++)
            {
                JRVisiableResult currentObj = (JRVisiableResult)objs.get(i);
                int x = currentObj.getX();
                int y = currentObj.getY();
                int width = currentObj.getWidth();
                int height = currentObj.getHeight();
                if(i == 0)
                {
                    xName.collectAtLevel(new PDI(x, width), maxRow);
                    yName.collectAtLevel(new PDI(y, height), maxColumn);
                    continue;
                }
                if(maxColumn > 1)
                    yName.collect(new PDI(y, height));
                if(maxRow > 1)
                    xName.collect(new PDI(x, width));
            }

            return true;
        } else
        {
            return false;
        }
    }

	/**
	 * Returns how many bands the positions form. Entries are sorted by p, equal p with larger d
	 * first; a new band starts when an entry begins at or past the middle (p + d / 2) of the entry
	 * that opened the current band. Example: (0, 100), (30, 50), (60, 40): the middle is 50, 30
	 * joins, 60 opens a second band, giving 2.
	 */
	private int countBands(Hashtable xHashMap)
    {
        if(xHashMap.size() == 0)
            return 0;
        PDI xIndexes[] = new PDI[xHashMap.size()];
        int size = 0;
        for(Enumeration e = xHashMap.elements(); e.hasMoreElements();)
        {
            PDI currentKey = (PDI)e.nextElement();
            int i = 0;
            do
            {
                if(i >= size)
                    break;
                if(currentKey.p < xIndexes[i].p || currentKey.p == xIndexes[i].p && currentKey.d > xIndexes[i].d)
                    break;
                i++;
            } while(true);
            System.arraycopy(xIndexes, i, xIndexes, i + 1, size - i);
            xIndexes[i] = currentKey;
            size++;
        }

        int middle = xIndexes[0].p + xIndexes[0].d / 2;
        int xRowCount = 0;
        // The map is rewritten to "p*d" → band index; collectSpans() clears it right after reading the
        // count.
        xHashMap.clear();
        xHashMap.put(getBandKey(xIndexes[0]), new Integer(xRowCount));
        for(int i = 0; i < size; i++)
            if(xIndexes[i].p < middle)
            {
                xHashMap.put(getBandKey(xIndexes[i]), new Integer(xRowCount));
            } else
            {
                xHashMap.put(getBandKey(xIndexes[i]), new Integer(++xRowCount));
                middle = xIndexes[i].p + xIndexes[i].d / 2;
            }

        return xRowCount + 1;
    }

	/**
	 * This builds the same "p*d" key format that collectSpans() uses.
	 */
	private String getBandKey(PDI columnKey)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(columnKey.p).append("*").append(columnKey.d);
        return buf.toString();
    }

	/**
	 * Hands the object to the formula engine for sub-summary registration.
	 */
	private void getSubRSum(JRObjectResult result)
    {
        excelFormular.getSubRSum(result);
    }
	/**
	 * Passes the object and the current sheet index to the formula engine.
	 */
	private void getSummary(JRObjectResult obj) throws IOException
    {
        excelFormular.getSummary(obj, this.sheetIndex);
    }		//define row offset when export body

	/**
	 * Adds the shape to the sheet unless its shape type is 4.
	 */
	private void addShape(DSShape shape, int shapeIndex)
	{
		ChartLocInfo locInfo = createChartLocInfo(shape);

			// A shape whose attach cells are invalid or attached to an invisible object gives null
			// and is skipped.
			if(locInfo == null)return;

			ShapesInfo shapesInfo = getShapeProp(shape, locInfo);

			int type = shapesInfo.getType();
			if(type != 4)
			worksheet.addShapes(globalSheet, shapesInfo);
	}

	/**
	 * Works out a shape's cells. Attach properties are 1-based, and any negative result gives
	 * null. Inside a sub-report (top of subReportVectors not empty) the group's child offsets plus
	 * bodyLevel are added. Otherwise the attached page objects are looked up: an invisible one
	 * gives null, a section adds its start row from pendingKeys, and a missing attachment uses
	 * contentTop or contentBottom.
	 */
	private ChartLocInfo createChartLocInfo(DSShape shape)
	{
		int startCol = 0;
		int endCol = 0;
		int startRow = 0;
		int endRow = 0;
		try{
			startCol = ((Integer)shape.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
			startRow = ((Integer)shape.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;
			endCol = ((Integer)shape.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
			endRow = ((Integer)shape.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;
		}catch(ArrayIndexOutOfBoundsException exp)
		{
			endRow = 0;
			endCol = 0;
			startRow = 0;
			startCol = 0;
		}
		if( startCol < 0 || endCol < 0 || startRow < 0 || endRow < 0)
			return null;

		JRVisiableResult startObj = null;
		JRVisiableResult endObj = null;
		int topRelativeX = 0, topRelativeY = 0, bottomRelativeX = 0, bottomRelativeY = 0;
		int startIndex = shape.getTopAttachIndex();
		int endIndex = shape.getBottomAttachIndex();

		// get the vector group
		Vector group = null;
		if(subReportVectors != null && !subReportVectors.empty())
		{
			group = (Vector)subReportVectors.peek();
		}

		if(group != null && !group.isEmpty())	// only calculate subReport shapes offset.
		{
			int topAttachOffset[] = startIndex == -1 ? null : (int[])group.elementAt(startIndex);
			int bottomAttachOffset[] = endIndex == -1 ? null : (int[])group.elementAt(endIndex);

			if(topAttachOffset != null)
			{
				startCol += topAttachOffset[1];
				// Example: TopAttachRow 3 with a group row offset of 5 and bodyLevel 100 gives row
				// 107.
				startRow += topAttachOffset[0] + bodyLevel;
			}
			if(bottomAttachOffset != null)
			{
				endCol += bottomAttachOffset[1];
				endRow += bottomAttachOffset[0] + bodyLevel;
			}
			return new ChartLocInfo((short)startCol, (short)topRelativeX,(short)startRow, (short)topRelativeY,
									(short)endCol, (short)bottomRelativeX,(short)endRow, (short)bottomRelativeY);
		}

		// only dispose master report shapes
		if(startIndex != -1 || endIndex != -1)
		{
			DSPage pg = null;
			Containable parent = shape.getParent();
			// The page is found by walking up the parents; attach indexes are indexes of page
			// objects.
			while(!(parent instanceof DSPage))
				parent = ((JRObjectResult)parent).getParent();
			pg = (DSPage)parent;
			// get the JRObjectResults which fasten the shape
			startObj = startIndex == -1 ? null :(JRVisiableResult)pg.getObject(startIndex);
			endObj = endIndex == -1 ? null : (JRVisiableResult)pg.getObject(endIndex);
		}

		// add startObj's Y OFFSET to chart loc info
		if(startObj != null)
		{
			if(getInvisible(startObj)) return null;

			if(startObj instanceof DSSection)
			{
				Integer offset = (Integer)pendingKeys.get(startObj);
				// Example: TopAttachRow 3 on a section that started at row 40 gives row 42.
				startRow += offset.intValue();
			}
		}else
			startRow = contentTop;


		// add endObj's Y OFFSET to chart loc info
		if(endObj != null)
		{
			if(getInvisible(endObj)) return null;

			if(endObj instanceof DSSection)
			{
				Integer offset = (Integer)pendingKeys.get(endObj);
				endRow += offset.intValue();
			}
		}else
			endRow = contentBottom;

		return new ChartLocInfo((short)startCol, (short)topRelativeX,(short)startRow, (short)topRelativeY,
								(short)endCol, (short)bottomRelativeX,(short)endRow, (short)bottomRelativeY);
	}

    /**
	 *widen the column through the string content, width and font size
	 */
	private void updateColumnWidthForText(int columnNumber, String value, int width, int fontSize)
	{
        // getWidth turns the text, width and font size into a column width, which setColumnWidth
        // keeps if larger.
        short c = getWidth(value, width, fontSize);
        setColumnWidth(columnNumber,c);
	}

    /**
	 *widen the column through the string content and the object's width and font size.
	 */
    private void updateColumnWidthForObject(int columnNumber, String value, JRObjectResult obj)
	{
        int size,width;
        // Paragraphs use their own width, other objects the Width property; both read FontSize.
        if(obj instanceof DSParagraph)
        {
            width = ((DSParagraph)obj).getWidth();
            size = getIntPropertyByName(obj,"FontSize");
        }else
        {
		    width = getIntPropertyByName(obj, "Width");
            size = getIntPropertyByName(obj,"FontSize");
        }

        updateColumnWidthForText(columnNumber, value, width, size);
	}

	/**
	 * Example: 2 inches give 7797. A result above 0x7fff or not positive is set to 0x7fff.
	 */
	private void updateColumnWidthForImage(int columnNumber, int width)
	{
        // convert to inches
		int w = (int)(Unit.convertUnitToInch(width) * 3898.8);

		if(w > 0x7fff || w <= 0){
            w = 0x7fff;
		}
        setColumnWidth(columnNumber, (short)w);
	}

	/**
	 * keep the larger of the current column width and the given width.
	 */
	private void setColumnWidth(int columnNumber, short width)
	{
		// Does nothing before exportRows has created the array; columnNumber must be below its
		// length.
		if(columnWidths == null)return;
		if(columnWidths[columnNumber] < width )
			columnWidths[columnNumber] = width;
	}



	/**
	 *write one object of a body row into the sheet
	 */
	private void addObjectCell(JRObjectResult result, int rowNumber, int columnNumber) throws IOException, JRStopEngineException
	{
		// Writes one grid object at row bodyLevel + rowNumber, by type: type 4096 through Column,
		// fields through addFieldCell, type 262183 as a multi-value cell, charts (0x40), pictures
		// (0x80), DSTextObj, paragraphs (262178) and maps (40). Pictures, images and chart error
		// images are queued in pendingDrawings and drawn after the whole grid.
		int objectType = result.getObjectType();
		if(objectType == 4096)
        {
          int color[] = new int[3];
          // Hyperlink results without a display image get colours: the foreground defaults to
          // black and the background stays -1 when none is set.
          if(result instanceof JHyperLinkRslt && getImagePropertyByName(result, "displayImage") == null)
          {
              Color fgColor = getColorPropertyByName(result, "foreground");
              Color bgColor = getColorPropertyByName(result, "background");
              if(fgColor == null)fgColor = Color.black;
              int fg = calculateColor(fgColor);

              int bg = -1;
              if(bgColor != null)bg = calculateColor(bgColor);
              color[0] = fg;
              color[1] = bg;
          }

          Column column =
            new Column(columnNumber,
                                 result.toString(),
                                 color,
                                 result,
                                 _encoding, // encoding
                                 _locale,
                                 imageEngine,
                                 isColumned);
          Object obj = column.getField(bodyLevel + rowNumber, globalSheet, wordWrapType);
          // getField returns the cell record plus an optional link, an ImageLink, or a bare HLink.
          if(obj instanceof Biff[])
          {
            Biff[] cell = (Biff[])obj;
            if(cell[0] instanceof BLabel)
              worksheet.addLabel((BLabel)cell[0], globalSheet);
            else
              worksheet.addCell((Blank)cell[0]);

            if(cell[1] instanceof HLink)
            {
              // Links of type TYPE_LOCATION are kept in links with the sheet index and written
              // later by addReportLink, once all sheets exist; other links go in now.
              if (((HLink)cell[1]).getType() != HLink.TYPE_LOCATION)
              worksheet.addHyperLink((HLink)cell[1], globalSheet, _encoding, null, true);
              else
              links.put(cell[1], new Integer(sheetIndex));
            }
          }else if(obj instanceof ImageLink){

            int row = rowNumber + bodyLevel;
            int col = columnNumber;

            int bottomRow = row;
            int bottomCol = col;
            int topRelativeX = 0;
            int topRelativeY = 0;
            int bottomRelativeX = 0;
            int bottomRelativeY = 0;

            // Without span properties the image takes one cell and widens its column; with them, a
            // span below 1 becomes 2.
            if(result.getPropertyByName("ColumnNumber") == null || result.getPropertyByName("RowNumber") == null){

                int width = ((ImageLink)obj).width;
                int height = ((ImageLink)obj).height;

                updateColumnWidthForImage(columnNumber,width);

                bottomRow ++ ;
                bottomCol ++ ;

            }else
            {
                int colSpan = getColumnSpan(result);
                int rowSpan = getRowSpan(result);

                if(colSpan < 1)colSpan = 2;
                if(getRowSpan(result) < 1)rowSpan = 2;

                bottomCol += colSpan;
                bottomRow += rowSpan;

            }

            ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber,(short)topRelativeX,(short)row,
                                                    (short)topRelativeY, (short)bottomCol,(short)bottomRelativeX,  (short)bottomRow,  (short)bottomRelativeY);
            ((ImageLink)obj).setPicLoc(picLoc);
            if(pendingDrawings == null)
            pendingDrawings = new Stack<Object>();
            pendingDrawings.push(obj);
          }else if(obj instanceof HLink){
            worksheet.addHyperLink((HLink)obj, globalSheet, _encoding, null, false);
          }

		} else if((objectType & 0x100) == 0x100)
		{
			addFieldCell((DSField)result, rowNumber + bodyLevel, columnNumber);
		} else if(objectType == 262183)
		{
			addMultiValueCell((DSMultiValueContainer)result, rowNumber + bodyLevel, columnNumber);
		} else if((objectType & 0x40) == 0x40)
		{
			String key = getChartInfoKey((DSChartPlatform)result);
			int startCol = columnNumber;
			int startRow = rowNumber + bodyLevel;
			 int endCol = columnNumber + getColumnSpan(result);
			 int endRow = rowNumber + bodyLevel + getRowSpan(result);
			ChartLocInfo picLoc = new ChartLocInfo((short)startCol, (short)0,(short)startRow,
												(short)0, (short)endCol,(short)0,(short)endRow, (short)0);
			 // A chart whose creation failed is drawn as its error image; otherwise its ChartInfo
			 // is removed from chartInfos and written. Example: column 2 with ColumnNumber 3 ends
			 // at column 5.
			 if(chartErrorImages.get(key) != null){
				if(pendingDrawings == null)
				pendingDrawings = new Stack<Object>();
				Image chart = (Image)chartErrorImages.remove(key);
				pendingDrawings.push(new ImageCell(picLoc,chart));
			 }else
			 {
				currentChart = (ChartInfo)chartInfos.remove(key);
				if(currentChart != null){
					currentChart.setChartLocInfo(picLoc);
					worksheet.addChart(currentChart, globalSheet, _encoding);
				}
			}
		} else if((objectType & 0x80) == 0x80)
		{
			int row = rowNumber + bodyLevel;
			int colSpan = getColumnSpan(result);
			// Without a column span the picture takes one column and widens it to inches × 72 ×
			// 256 / 5, capped at 0x7fff; without a row span it takes one row whose height becomes
			// inches × 72 × 20. Example: 1 inch gives width 3686 and height 1440.
			if(colSpan <= 0)
			{
				colSpan = 1;
                if(columnWidths != null)
				{
					int width = (int)(Unit.convertUnitToInch(((DSPicture)result).getWidth()) * 72.0 * 256.0 / 5.0);
                    if(width > 0x7fff) width = 0x7fff;
					if(columnWidths[columnNumber] < width)
                    columnWidths[columnNumber] = (short) width;
				}
			}
			int col = columnNumber + colSpan;
			int rowSpan = getRowSpan(result);

			if(rowSpan <= 0)
			{
				rowSpan = 1;
				int height = (int)(Unit.convertUnitToInch(((DSPicture)result).getHeight()) * 72.0 * 20.0);
                if(height > 0x7fff) height = 0x7fff;
                setRowHeight(row, (short)height);
			}

			row += rowSpan;

			ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber, (short)0,(short)(rowNumber + bodyLevel),
												(short)0, (short)col,(short)0,(short)row, (short)0);


			if(pendingDrawings == null)
				pendingDrawings = new Stack<Object>();

			// Column builds the PictureInfo for the picture, which gets its location and waits in
			// pendingDrawings.
			PictureInfo pi = (PictureInfo)new Column(0, "",null, result,
								_commu, currentCommu, imageEngine, isColumned ).getField(0,
								globalSheet, 0);
			pi.setLoc(picLoc);
			pendingDrawings.push(pi);

		} else if(result instanceof DSTextObj){
			String tempString = "";
			DSField firstField= null;
			Vector children = ((DSTextObj)result).getChildren();

			// Pictures inside the text object are queued; field texts are joined, and the first
			// field that is not a DSDBField supplies the format. With no such field,
			// addFieldValueCell writes a plain label.
			for (int i = 0; i < children.size(); i++)
			{
			    JRObjectResult node = (JRObjectResult)children.elementAt(i);
			    int objectType2 = node.getObjectType();
				if(isExport(node))
				{

					if( (objectType2 & 0x80) == 0x80)
					  {
							int picRow = rowNumber + bodyLevel;
							int col = columnNumber + getColumnSpan(node);
							int row = picRow + getRowSpan(node);


							ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber, (short)0,(short)(picRow), (short)0,
																   (short)col,(short)0,(short)row, (short)0);


							if(pendingDrawings == null)
							     pendingDrawings = new Stack<Object>();

							pendingDrawings.push(new ImageCell(picLoc,(DSPicture)node));
					   }else if((objectType2 & 0x100) == 0x100){
					   	 tempString += node.toString();
						 if(firstField == null)
						 {
							if(!(node instanceof DSDBField))
								firstField = (DSField)node;
						}
					}

				  }
			  }

			  String value = tempString;
			  updateColumnWidthForObject(columnNumber, value, result);
			  addFieldValueCell(firstField, value, rowNumber + bodyLevel, columnNumber);

		}else if(objectType == 262178)
		{
			DSParagraph p = (DSParagraph)result;
			String value = getParagraphValue(p);
			updateColumnWidthForObject(columnNumber, value, p);
            addParagraphCell(p, value, rowNumber + bodyLevel, columnNumber);
		}else if(objectType == 40)
		{
			int row = rowNumber + bodyLevel;
			int col = columnNumber+1 ;
			int topRelativeX = 0;
			int topRelativeY = 0;
			int bottomRelativeX = 0;
			int bottomRelativeY = 0;
			ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber,(short)topRelativeX,(short)row,
                                                    (short)topRelativeY, (short)col,(short)bottomRelativeX,  (short)(row+1),  (short)bottomRelativeY);

			 if(pendingDrawings == null)
				pendingDrawings = new Stack<Object>();

			// A map's column width is inches × 72 × 256 / 5, divided by 1.42, and its row height
			// inches × 72 × 100 / 5, both capped at 0x7fff. Example: a 1 inch wide map gives width
			// 2595. A map with no image writes nothing.
			JReportMap map = new JReportMap();
			Image img = map.getMapImage((DSMap)result);

			if(img != null)
			{

				int width = getIntPropertyByName(result,"Width");
                int height = (int)(Unit.convertUnitToInch(getIntPropertyByName(result,"Height")) * 72.0 * 100.0 / 5.0);

				width = (int)(Unit.convertUnitToInch(width) * 72.0 * 256.0 / 5.0);
				width = (int)(width/(1.42));
				if(width > 0x7fff) width = 0x7fff;
				if(height > 0x7fff) height = 0x7fff;
				short length = (short)width;
				if(columnWidths != null && columnWidths[columnNumber] < length )
					columnWidths[columnNumber] = length;
				setRowHeight(row, (short)height);
				pendingDrawings.push(new ImageCell(picLoc, img));
			}
		}else
		{
			if(JRLog.isAd())
				JRLog.print("now can not treat this object : " + result + " when exporting line 1730 ");
		}
    }


    /**
	 * Writes the paragraph value as a label cell.
	 */
	private void addParagraphCell(DSParagraph paragraph, String sValue, int rowNumber, int columnNumber) throws JRStopEngineException
	{
		int[] color = getParagraphColor(paragraph);
		Column  column = new Column(columnNumber, sValue, color, paragraph,
								_commu, currentCommu, true, imageEngine, isColumned);


		Object fieldObj = column.getField(rowNumber, globalSheet,
											   wordWrapType);

		// Only a BLabel result is written; anything else is logged.
		if(fieldObj instanceof BLabel){
			BLabel bl = (BLabel)fieldObj;
			worksheet.addLabel(bl, globalSheet);
		}
		else
			if(JRLog.isAd())
				JRLog.print("Produce the multivalue container value error");
	}

    /**
     * A render with no value writes nothing. The foreground is black and the background comes from
     * the Background property or stays -1; RenderList renders are flagged to Column.
     */
    private void addMultiValueCell(DSMultiValueContainer rField, int rowNumber, int columnNumber) throws JRStopEngineException
	{
		// set the text for globalSheet
		Render r = rField.getRender();
		int[] color = new int[]{-1, -1, -1};
		String sValue = getRenderValue(r,null);
		if(sValue == null){
			return;
		}
		updateColumnWidthForObject(columnNumber, sValue, rField);
		Column column = null;
		Color c = getColorPropertyByName(rField, "Background");
        Object fieldObj = null;

		color[0] = calculateColor(Color.black);

        if(c != null)
			color[1] = calculateColor(c);

		if(r instanceof RenderList)
			column = new Column(columnNumber, sValue, color, rField,
									_commu, currentCommu, true, imageEngine, isColumned);
		else
			column = new Column(columnNumber, sValue, color, rField,
									_commu, currentCommu, false, imageEngine, isColumned);

		fieldObj = column.getField(rowNumber, globalSheet, wordWrapType);

        if(fieldObj instanceof BLabel){
			BLabel bl = (BLabel)fieldObj;
			worksheet.addLabel(bl, globalSheet);
		}
		else
			if(JRLog.isAd())
				JRLog.print("Produce the multivalue container value error");
	}

	/**
	 * for columned.
	 */
	private void exportSection(DSSection section) throws IOException, JRStopEngineException
	{
		exportRows(getBodyFields(section));
	}

	/**
	 * Writes a grid at bodyLevel. Each row's columns are capped at 256, columnWidths grows to the
	 * widest row, and each cell is written by kind. Queued drawings are drawn after all cells,
	 * then bodyLevel moves down by the grid's row count, empty rows included.
	 */
	private void exportRows(Object[][] values) throws IOException, JRStopEngineException
	{
		int rowCount = values.length;
		for(int i = 0; i < rowCount; i++){
			int columnCount = values[i].length;

			if(columnCount > 256)
				columnCount = 256;

			if(columnWidths == null)
			{
				columnWidths = new short[columnCount];
			}else if(columnWidths.length < columnCount)
			{
				short temp[] = new short[columnCount];
				for(int j = 0 ; j < columnWidths.length; j++)
				{
					temp[j] = columnWidths[j];
				}
				columnWidths = temp;
			}


			for( int col = 0; col < columnCount; col ++ )
			{
				if(values[i][col] == null)
					continue;

				if(values[i][col] instanceof JRObjectResult)
				{
					addObjectCell((JRObjectResult)values[i][col], i, col);
				}else if(values[i][col] instanceof SumInfo )
				{
					// SumInfo cells: the field's cell gets the formula text from getFormulaText;
					// when there is no formula and the cell is numeric, the number is written
					// instead.
					JRObjectResult obj = ((SumInfo)values[i][col]).o;
					Blank cell;
					if(obj instanceof DSField)
					{

						DSField field = (DSField)obj;
						String value = field.toString();
						if(value.length() >= 0)
						{
							int[] color = getColor(field);


							Column column =
								new Column(col,
									value,
									color,
									field,
									_encoding, // encoding
									_locale,
									imageEngine,
									isColumned);

							Object o = column.getField(bodyLevel + i, globalSheet, wordWrapType);

							cell = (Blank)o;

							String formula = getFormulaText(((SumInfo)values[i][col]).formulaInfo);
							if(formula == null && cell instanceof jet.report.xls.BNumber)
								worksheet.addCell(new jet.report.xls.BNumber(cell.getRow(), cell.getCol(), cell.getIxfe(), ((jet.report.xls.BNumber)cell).getValue()));
							else
							worksheet.addFormula(new Formula(cell.getRow(), cell.getCol(), cell.getIxfe(), 0d, (short)1, formula), globalSheet);
						}
					}
				}else if(values[i][col] instanceof FieldContainer)
				{
					// Merged fields are written as one cell; Vector cells write each object to the
					// same cell in order.
					writeMergedField((FieldContainer)values[i][col], i, col);
				}else if(values[i][col] instanceof Vector)
				{
					Vector vec = (Vector)values[i][col];
					JRObjectResult element;

					for(int k = 0 ; k < vec.size(); k ++ )
					{
						element = (JRObjectResult)vec.get(k);
						addObjectCell(element, i, col);
					}
				}else if(values[i][col] instanceof PargarphValue){
					writeParagraphValue((PargarphValue)values[i][col], i, col);
				}


			}
		}

		// The queue is drained in reverse push order. ImageCell draws an image or a picture or
		// media field, PictureInfo a picture with its link, and ImageLink a PNG with an optional
		// background format.
		if(pendingDrawings != null){
			// draw pictures.
			int size = pendingDrawings.size();
			while(--size >= 0)
			{
				Object picture = pendingDrawings.pop();
				if(picture instanceof ImageCell)
				{
					ImageCell field = (ImageCell)picture;
					ChartLocInfo picLoc = field.picLoc;
					 if(field.isImage)
					 {
						 writeImage(field.image,picLoc);
					 }else
					 {
						int type = field.cell.getObjectType();
						if(type == 128)
						  writePicture(field.cell, picLoc);
						else if(type == 129)
						  writeMediaField(field.cell, picLoc);
					 }
				}else if(picture instanceof PictureInfo){
					PictureInfo pi = (PictureInfo)picture;
					DSPicture cell = pi.getPicture();
					ChartLocInfo picLoc = pi.getLoc();
					int type = cell.getObjectType();

					if(type == 128)
						writePicture(cell, picLoc,pi.getLink());
					else if(type== 129)
						writeMediaField(cell, picLoc);
				}else if(picture instanceof ImageLink)
				{
					ImageLink pf = (ImageLink)picture;
					ChartLocInfo picLoc = pf.picLoc;
					Image img = pf.img;
					ImgInfo imageInfo;
					ImageEncoder ie = new ImageEncoder();
					byte[] imgData = ie.renderImageToPNG(img);
					if(pf.xfIndex != -1)
					{
						writeImageLinkBackgroud(picLoc, worksheet, pf.xfIndex);
					}
					imageInfo = new ImgInfo(picLoc, imgData);
					worksheet.addPicture(globalSheet, "picture.jpg", imageInfo, pf.link);
				}
			}


		}

		bodyLevel += rowCount;
	}

    /**
     * The merged text sizes the column with the merge width and the first field's font size;
     * colours come from that first field.
     */
    private void writeMergedField(FieldContainer container, int row, int col)
	 throws JRStopEngineException {

	MergeFieldInfor mergeInfor = container.getMergeInfor();

	updateColumnWidthForText(col, container.getString(),
	    mergeInfor.getWidth(), getIntPropertyByName(mergeInfor.getField(), "FontSize"));

	int[] tmpColor = getColor(mergeInfor.getField());

	Object cell = new Column(col, container.getString(), tmpColor, mergeInfor,
				       _commu, currentCommu, imageEngine, isColumned).getField(row + bodyLevel, globalSheet, wordWrapType);
	if (cell instanceof BLabel)
	    worksheet.addLabel((BLabel)cell, globalSheet);
	else if (cell != null)
	    worksheet.addCell((Blank)cell);
    }

    /**
     * Runs without text are written by payload type; text runs become a label.
     */
    private void writeParagraphValue(PargarphValue v, int row, int col)
	 throws JRStopEngineException, IOException {

	int tRow = row;
	if (v.hasNoText) { // pending picture
	    // A picture run takes one cell, widens its column and sets the row height as addObjectCell
	    // does, then waits in pendingDrawings.
	    if (v.payload instanceof DSPicture) {
                ChartLocInfo locinfo = new ChartLocInfo((short)col, (short)0, (short)tRow, (short)0,
					    (short)(col+1), (short)0, (short)(tRow+1),
                                            (short)0);
		PictureInfo pictureInfo =
		    (PictureInfo)new Column(0, "", null, v.payload, _commu,
					    currentCommu, imageEngine, isColumned)
		    .getField(0, globalSheet, 0);
		pictureInfo.setLoc(locinfo);

		if (columnWidths != null) {
		    int width = (int)(Unit.convertUnitToInch(v.w) * 72.0
                                  * 256.0 / 5.0);
		    if (width > Short.MAX_VALUE) {
			width = Short.MAX_VALUE;
		    }

		    if (columnWidths[col] < width) {
			columnWidths[col] = (short)width;
		    }
		}

		int height = (int)(Unit.convertUnitToInch(v.h) * 72.0 * 20.0);
		if (height > Short.MAX_VALUE) {
		    height = Short.MAX_VALUE;
		}
		setRowHeight(tRow, (short)height);

		if (pendingDrawings == null) {
		    pendingDrawings = new Stack();
		}
		pendingDrawings.push(pictureInfo);
	    }
	    else if (v.payload instanceof DSField) {
		addFieldCell((DSField)v.payload, row, col);
	    }
	    else if (v.payload instanceof DSChartPlatform) {
		// A chart run spans ColumnNumber and RowNumber from its cell; if chart creation failed its
		// error image is queued instead.
		DSChartPlatform chart = (DSChartPlatform)v.payload;
		String chkey = getChartInfoKey(chart);
		int endcol = col + getColumnSpan(chart);
		int endrow = row + getRowSpan(chart);
		ChartLocInfo info = new ChartLocInfo((short)col, (short)0, (short)row,
					 (short)0, (short)endcol,
					 (short)0, (short)endrow, (short)0);

		if (chartErrorImages.get(chkey) != null) {
		  if (pendingDrawings == null) {
		    pendingDrawings = new Stack();
		  }
		  Image image = (Image)chartErrorImages.remove(chkey);
		  pendingDrawings.push(new ImageCell(info, image));
		}
		else {
		  currentChart = (ChartInfo)chartInfos.remove(chkey);
		  currentChart.setChartLocInfo(info);
		  worksheet.addChart(currentChart, globalSheet, _encoding);
		}
	    }
	}
	else { // value for data
	    // Text runs are written without colours (-1).
	    int[] colors = new int[]{-1, -1, -1};
	    Object cell = new Column(col, v.getValue(), colors, v.payload, _commu,
					   currentCommu, true,
					   imageEngine, isColumned).getField(tRow, globalSheet, wordWrapType);
	    if (cell instanceof BLabel)
		worksheet.addLabel((BLabel)cell, globalSheet);
	}
    }

    /**
     * Reads RowNumber as a short; the property must be present.
     */
    private int getRowSpan(JRObjectResult chart)
    {
	Number r = (Number)chart.getPropertyByName("RowNumber").getObject();
	return r.shortValue();
    }

    private int getColumnSpan(JRObjectResult chart)
    {
	Number r = (Number)chart.getPropertyByName("ColumnNumber").getObject();
	return r.shortValue();
    }

    /**
     * Stacks a sub-report's children vertically. Exported sections, bodies and containers are laid
     * out and their rows appended below what re holds; shapes are collected and placed at the end.
     * With sub-summaries, the cells of each appended section are filtered by treatSubSummary. The
     * {row, col} where each section or group starts is added to a vector on subReportVectors,
     * which createChartLocInfo reads while the shapes are placed.
     */
    private Object[][] getSubReportFields(DSSubReport subreport, int row, int col, int pCol)
	 throws JRStopEngineException {

	Object[][] re = null;
	int row0 = 0;
	List children = subreport.getChildren();
	int size = children.size();
	int sheetnum = 0;
	if (subReportVectors == null) {
	    subReportVectors = new Stack();
	}
	Vector childVector = new Vector();
	subReportVectors.push(childVector);

	Vector backs = new Vector();

	boolean contains = excelFormular.hasSubSummary(subreport);
	for (int i = 0; i < size; i++) {
	    JRObjectResult child = (JRObjectResult)children.get(i);
	    child = getRealObject(child);
	    int objectType = child.getObjectType();
	    if (contains) {
		getSubRSum(child);
	    }

	    // the rows of each exported child are appended below the rows collected so far
	    if (!isExport(child)) {
	    }
	    else if ((objectType & 0x200) == 512) {
		if (re == null) {
		    re = getBodyFields((DSSection)child);
		    row0 = 0;
		}
		else {
		    Object[][] temp = getBodyFields((DSSection)child);
		    if (temp != null) {
			Object[][] old = re;
			row0 = old.length;
			re = new Object[row0 + temp.length][];
			for (int m = 0; m < row0; m++) {
			    re[m] = new Object[old[m].length];
			    System.arraycopy(old[m], 0, re[m], 0, old[m].length);
			}
			for (int m = 0; m < temp.length; m++) {
			    re[row0 + m] = new Object[temp[m].length];
			    System.arraycopy(temp[m], 0, re[row0 + m], 0,
					     temp[m].length);
			}
		    }
		}

		// Only the rows just appended are checked, at sheet row row + pCol + m. Example: row 3,
		// pCol 10 and m 2 check row 15.
		if (contains) {
		    for (int m = row0; m < re.length; m++) {
			for (int n = 0; n < re[m].length; n++) {
			    if (re[m][n] instanceof JRObjectResult) {
				re[m][n] = (treatSubSummary((JRObjectResult)re[m][n],
						 row + pCol + m, col + n))
					   ? null
					   : re[m][n];
			    }
			}
		    }
		}
	    }
	    else if ((objectType & 0x10) == 16) {
		backs.addElement(child);
	    }
	    else if (objectType == 262177) {
		if (re != null) {
		    Object[][] temp = getBodyFields((DSBody)child);
		    Object[][] old = re;
		    row0 = old.length;
		    re = new Object[row0 + temp.length][];
		    for (int m = 0; m < row0; m++) {
			re[m] = new Object[old[m].length];
			System.arraycopy(old[m], 0, re[m], 0, old[m].length);
		    }
		    for (int m = 0; m < temp.length; m++) {
			re[row0 + m] = new Object[temp[m].length];
			System.arraycopy(temp[m], 0, re[row0 + m], 0,
					 temp[m].length);
		    }
		}
		else {
		    re = getBodyFields((DSBody)child);
		}
	    }
	    else if ((objectType & 0x20) == 32) {
		Object[][] temp;
		switch (objectType) {
		case 33:
		case 37:
		    temp = getSubReportFields((DSSubReport)child, row, col,
					  pCol);
		    break;

		case 34:
		    temp = getCrossTabGrid((DSCrossTab)child);
		    break;

		case 45:
		    if (((Boolean)child.getPropertyByName("Horizontal").getObject()).booleanValue()) {
			temp = getHorizontalSubReportGrid((DSSubReport)child, row, col, pCol);
			break;
		    }
		    temp = getSubReportFields((DSSubReport)child, row, col, pCol);
		    break;

		case 46:
		    temp = getTabularGrid((DSTabular)child);
		    break;

		case 512:
		case 262181:
		    temp = getBodyFields((DSContainer)child);
		    break;

		case 262179:
		    temp = getTableObjectGrid((DSTableObject)child);
		    break;

		case 262183:
		    temp = new Object[][] {
			   {child}};
		    break;

		// Other containers use buildContainerGrid with row + pCol as body index and col as
		// rowOffset.
		default:
		    temp = buildContainerGrid((DSContainer)child, row + pCol, col, true, false);
		    break;
		}

		if (temp != null) {
		    if (re != null) {
			Object[][] old = re;
			row0 = old.length;
			re = new Object[row0 + temp.length][];
			for (int m = 0; m < row0; m++) {
			    re[m] = new Object[old[m].length];
			    System.arraycopy(old[m], 0, re[m], 0,
					     old[m].length);
			}
			for (int m = 0; m < temp.length; m++) {
			    re[row0 + m] = new Object[temp[m].length];
			    System.arraycopy(temp[m], 0, re[row0 + m],
					     0, temp[m].length);
			}
		    }
		    else {
			re = temp;
		    }
		}
	    }
	    else if (JRLog.isAd()) {
		JRLog.print("Now, can not treat this object : " + child
				   + " in subreport columned(write)!");
	    }

	    // row0 is the first row of the last appended piece, so curRow is where this child started.
	    int curRow = row + row0;

	    // Invisible sections are still recorded so the entries keep their order; invisible groups
	    // are not.
	    if (getInvisible(child)) {
		if ((objectType & 0x200) == 512) {
		    childVector.addElement(new int[] {curRow, col});
		}
	    }
	    else if ((objectType & 0x200) == 512
		     || child instanceof DSGroup) {
		childVector.addElement(new int[] {curRow, col});
	    }
	}

	for (int i = 0; i < backs.size(); i++) {
	    addShape((DSShape)backs.elementAt(i), pCol);
	}

	subReportVectors.pop();

	return re;
    }

    /**
     * Works like getSubReportFields but appends each child's grid to the right with appendRight;
     * each section or group records {row, column where it starts}.
     */
    private Object[][] getHorizontalSubReportGrid(DSSubReport subreport, int row, int col, int pCol)
	 throws JRStopEngineException
    {
	Object[][] re = null;
	List children = subreport.getChildren();
	int size = children.size();
	int row0 = 0;
	int col0;

	if (subReportVectors == null) {
	    subReportVectors = new Stack();
	}
	Vector childVector = new Vector();
	subReportVectors.push(childVector);
	int objectType;
	Vector backs = new Vector();
	boolean contains = excelFormular.hasSubSummary(subreport);

	// horizontal layout: the columns of each exported child are appended to the right
	for (int i = 0; i < size; i++) {
	    JRObjectResult child = (JRObjectResult)children.get(i);
	    child = getRealObject(child);
	    objectType = child.getObjectType();
	    if (contains)
		getSubRSum(child);

	    // col0 is the width of the grid before this child. It assumes every row of re is as long
	    // as re[0], which holds for grids built by appendRight.
	    col0 = 0;
	    if (re != null)
		col0 = re[0].length;

	    if (!isExport(child)) {
	    }
	    else if ((objectType & 0x200) == 512) {
		re = appendRight(re, getBodyFields((DSSection)child));
		if (contains) {
		    for (int m = 0; m < re.length; m++) {
			for (int n = col0; n < re[m].length; n++) {
			    if (re[m][n] instanceof JRObjectResult) {
				re[m][n] = (treatSubSummary((JRObjectResult)re[m][n],
						 row + pCol + m, col + n))
					   ? null
					   : re[m][n];
			    }
			}
		    }
		}
	    }
	    else if ((objectType & 0x10) == 16) {
		backs.addElement(child);
	    }
	    else if (objectType == 262177) {
		re = appendRight(re, getBodyFields((DSBody)child));
	    }
	    else if (child instanceof DSSubReport) {
		re = appendRight(re,
			       getSubReportFields((DSSubReport)child, row, col, pCol));
	    }
	    else if ((objectType & 0x20) == 32) {
		re = appendRight(re,
			       getBodyFields((DSContainer)child));
	    }
	    else if (JRLog.isAd()) {
		JRLog.print("Now, can not treat this object : " + child
				   + " in subreport columned(write)!");
	    }

	    // col0 becomes the sheet column where this child starts.
	    col0 = col + col0;

	    if (getInvisible(child)) {
		if ((objectType & 0x200) == 512) {
		    childVector.addElement(new int[] {row, col0});
		}
	    }
	    else if ((objectType & 0x200) == 512
		     || child instanceof DSGroup) {
		childVector.addElement(new int[] {row, col0});
	    }
	}

	for (int i = 0; i < backs.size(); i++) {
	    addShape((DSShape)backs.elementAt(i), pCol);
	}

	subReportVectors.pop();

	return re;
    }

    /**
     * Example: re of 2 x 3 and temp of 3 x 2 give 3 x 5, with temp in columns 3 and 4. An empty
     * temp returns re unchanged; with no re, temp is copied into a rectangular grid.
     */
    private Object[][] appendRight(Object[][] re, Object[][] temp)
    {
	if (temp == null || temp.length == 0) {
	    return re;
	}

	int col0 = -1;
	int row0;

	row0 = temp.length;
	for (int i = 0; i < row0; i++) {
	    if (col0 < temp[i].length) {
		col0 = temp[i].length;
	    }
	}

	if (re == null) {
	    Object[][] result = new Object[row0][col0];
	    for (int i = 0; i < row0; i++) {
		System.arraycopy(temp[i], 0, result[i], 0, temp[i].length);
	    }
	    return result;
	}

	int oldCol = re[0].length;
	row0 = re.length;
	if (temp.length > row0) {
            row0 = temp.length;
	}
	Object[][] result = new Object[row0][oldCol + col0];

	for (int i = 0; i < re.length; i++) {
	    System.arraycopy(re[i], 0, result[i], 0, re[i].length);
	}
	for (int i = 0; i < temp.length; i++) {
	    System.arraycopy(temp[i], 0, result[i], oldCol, temp[i].length);
	}

	return result;
    }

    /**
     * Asks the formula engine whether the object at (row, col) of the current sheet is a
     * sub-summary; callers in this class then put null in its place.
     */
    private boolean treatSubSummary(JRObjectResult object, int row, int col)
	 throws JRStopEngineException {
	return excelFormular.treatSubSummary(object, row, col, sheetIndex);
    }

    /**
     * Appends object to the right of allObject. hasEmptyCol drops the columns empty in every row;
     * containsSum filters cells with treatSubSummary at (row + i, col + n), counted from col.
     * Example: a 2 x 4 object with only columns 0 and 2 filled and hasEmptyCol becomes 2 x 2.
     */
    private Object[][] appendGrid(int row, int col, Object[][] allObject, Object[][] object, boolean hasEmptyCol,
			     boolean containsSum)
	 throws JRStopEngineException {
	int col0 = -1;
	int size = object.length;
	for (int i = 0; i < size; i++) {
	    if (col0 < object[i].length) {
		col0 = object[i].length;
	    }
	}

	Object[][] v = null;
	if (hasEmptyCol) {
	    // drop the columns that hold no object at all
	    boolean[] copy = new boolean[col0];
	    int beCol = 0;
	    for (int i = 0; i < col0; i++) {
		for (int j = 0; j < size; j++) {
		    // The catch skips rows shorter than col0.
		    try {
			if (object[j][i] != null) {
			    copy[i] = true;
			    beCol++;
			    break;
			}
		    }
		    catch (ArrayIndexOutOfBoundsException e) {
		    }
		}
	    }
	    if (beCol != col0) {
		Object[][] newO = new Object[size][beCol];
		int c = 0;
		for (int i = 0; i < col0; i++) {
		    if (copy[i]) {
			for (int j = 0; j < size; j++) {
			    newO[j][c] = object[j][i];
			}
			c++;
		    }
		}
		v = newO;
	    }
	    else {
		v = object;
	    }
	}
	else {
	    v = object;
	}

	size = v.length;
	col0 = 0;
	for (int i = 0; i < size; i++) {
	    int colSize = v[i].length;
	    if (colSize > col0) {
		col0 = colSize;
	    }
	}
	int oldCol = allObject == null ? 0 : allObject[0].length;
	int oldRow = allObject == null ? 0 : allObject.length;
	Object[][] re = new Object[size > oldRow ? size : oldRow][col0 + oldCol];

	for (int i = 0; i < oldRow; i++) {
	    System.arraycopy(allObject[i], 0, re[i], 0, allObject[i].length);
	}
	for (int i = 0; i < size; i++) {
	    if (containsSum) {
		for (int n = 0; n < col0; n++) {
		    boolean contains = true;
		    if (v[i][n] instanceof JRObjectResult)
			contains = !treatSubSummary((JRObjectResult)v[i][n], row + i, col
					+ n);
		    if (contains) {
			re[i][oldCol + n] = v[i][n];
		    }
		    else {
			re[i][oldCol + n] = null;
		    }
		}
	    }
	    else {
		System.arraycopy(v[i], 0, re[i], oldCol, v[i].length);
	    }
	}

	return re;
    }

    /**
     * Rebuilds a cross-tab's fields into a table: each field becomes a Cell with a fixed height of
     * 13653, rows are formed by collectRow and columns by collectColumnCells, then each row's
     * cells are matched to their column index.
     */
    private JRObjectResult[][] getCrossTabGrid(DSCrossTab crossTab)
    {
	int rowheight = 13653;
	List children = crossTab.getChildren();
	int size = children.size();

	// calculate the real cordinates of all cells
	// for further use
	rowCells = new CellRow(1024);
	colCells = new CellCol(1024);
	for (int i = 0; i < size; i++) {
	    JRObjectResult object = (JRObjectResult)children.get(i);
	    if (object instanceof DSField) {
		DSField fieldResult = (DSField)object;
		Cell cell = new Cell(0,
				     fieldResult.getX(),
				     fieldResult.getY(),
                                     fieldResult.getWidth(),
                                     rowheight,
                                     fieldResult);
		rowCells.insert(cell);
		colCells.insert(cell);
	    }
	}

	maxRowCells = 0; // the most cells placed in one row

	TableRow tablerow = new TableRow(1024);
	TableCol tablecol = new TableCol(16);

	while (rowCells.length > 0) {
	    Cell cell = rowCells.getCell(0);
	    rowCells.delete(0);
	    tablerow.add(collectRow(cell));
	}
	rowCells.removeAll();
	rowCells = null;

	while (colCells.length > 0) {
	    Cell cell = colCells.col[0];
	    colCells.delete(0);
	    tablecol.add(collectColumnCells(cell));
	}

	colCells.removeAll();
	colCells = null;

	JRObjectResult[][] absCells =
				  new JRObjectResult[tablerow.length][tablecol.length];

	for (int i = 0; i < tablerow.length; i++) {
	    CellRow row = tablerow.row[i];
	    int flagCol = 0;

	    for (int j = 0; j < row.length; j++) {
		Cell cell0 = row.getCell(j);
		Cell lastCell = emptyCell;

		// For each row cell the first column holding an equal cell gives index m, and the match is
		// deleted from that column so it is not matched again. A cell whose column lies right of
		// the last filled slot goes at m; otherwise it goes at the next free slot flagCol,
		// doubling the row array when full. Example: matches at 0, 2, 1 in a 3-column table fill
		// slots 0, 2 and then 3 after the row doubles to 6.
		for (int m = 0; m < tablecol.length && lastCell.equals(emptyCell);
		     m++) {
		    CellCol column = tablecol.cellcol[m];
		    lastCell = emptyCell;

		    for (int n = 0; n < column.length; n++) {
			Cell cell1 = column.col[n];
			if (cell0.equals(cell1)) {
			    lastCell = cell1;
			    if (m <= flagCol) {
				try {
				    if (flagCol == absCells[i].length) {
					JRObjectResult[] newArray = new JRObjectResult[absCells
					    [i].length + absCells[i].length];
					System.arraycopy(absCells[i], 0,
							 newArray, 0,
							 absCells[i].length);
					absCells[i] = newArray;
				    }

					   absCells[i][flagCol++] =
							    (JRVisiableResult)lastCell.obj;
				}
				catch (Exception e) {
					   if (JRLog.isError(2)) {
					       JRLog.error(2, e);
					   }
					   if (listeners != null) {
					       for (int d = 0; d <
						    listeners.length; d++) {
						   listeners[d].noteError(Thread.
                                                    currentThread(),
                                                    e,
                                                    0, "");
					       }
					   }
				}
			    }
			    else {
				absCells[i][m] =
				      (JRVisiableResult)lastCell.obj;
				flagCol = m;
				flagCol++;
			    }
			    tablecol.cellcol[m].delete(n);
			    break;
                        }
		    }
                }
	    }

	    // maxRowCells ends as the most slots used in any row.
	    maxRowCells = maxRowCells > flagCol ? maxRowCells : flagCol;
	}

	return absCells;
    }

    private int[] flags;

    /**
     * Type 261 fields with a render other than RenderImage go through addRenderedFieldCell. The
     * others are cut to the lines they cover, the column is widened, and addFieldValueCell writes
     * the cell.
     */
    private void addFieldCell(DSField dsfield, int i, int j)
        throws JRStopEngineException
    {
        int k = dsfield.getObjectType();
        if(k == 261 && !(dsfield.getRender() instanceof RenderImage))
        {
            addRenderedFieldCell(dsfield, i, j);
            return;
        }
        String s = dsfield.toString();
        int lineBreakPos[][] = dsfield.getLineBreakPos();
        if(lineBreakPos != null)
        {
            s = Painter.adjustString(s);
            if(k == 257)
            {
                int l = dsfield.getStartLine();
                int j1 = dsfield.getEndLine();
                if(j1 >= 0)
                {
                    int k1 = Math.min(lineBreakPos.length - 1, j1);
                    if(k1 < 0)
                        k1 = 0;
                    else
                        k1 = Math.min(lineBreakPos.length - 1, j1);
                    s = s.substring(lineBreakPos[l][0], lineBreakPos[k1][0] + lineBreakPos[k1][1]);
                }
            } else
            if(s.length() > 50)
            {
                int i1 = dsfield.getStartLine();
                int l1 = dsfield.getEndLine();
                if(l1 < 0)
                {
                    JRLog.error(2, 2405109, new Object[] {
                        new Integer(s.length()), new Integer(l1)
                    });
                    return;
                }
                int i2 = Math.min(lineBreakPos.length - 1, l1);
                if(i2 < 0)
                    i2 = 0;
                else
                    i2 = Math.min(lineBreakPos.length - 1, l1);
                s = s.substring(lineBreakPos[i1][0], lineBreakPos[i2][0] + lineBreakPos[i2][1]);
            } else
            if(dsfield.getStartLine() > 0)
                return;
        }
        // Text fields size the column by their text; others by width in inches × 72 × 256 / 5,
        // capped at 32767.
        if(isTextField(dsfield))
            updateColumnWidthForObject(j, s, dsfield);
        else
        if(columnWidths != null)
        {
            int j2 = (int)((Unit.convertUnitToInch(dsfield.getWidth()) * 72D * 256D) / 5D);
            if(j2 > 32767)
                j2 = 32767;
            if(columnWidths[j] < j2)
                columnWidths[j] = (short)j2;
        }
        addFieldValueCell(dsfield, s, i, j);
    }

    /**
     * Writes a field through its render; no render or no value writes nothing, and RenderList
     * renders are flagged to Column.
     */
    private void addRenderedFieldCell(DSField dsfield, int i, int j)
        throws JRStopEngineException
    {
        Render render = dsfield.getRender();
        if(render == null)
            return;
        String s = getRenderValue(render, dsfield);
        if(s == null)
            return;
        updateColumnWidthForObject(j, s, dsfield);
        Column column = null;
        int color[] = getColor(dsfield);
        if(render instanceof RenderList)
            column = new Column(j, s, color, dsfield, _commu, currentCommu, true, imageEngine, isColumned);
        else
            column = new Column(j, s, color, dsfield, _commu, currentCommu, false, imageEngine, isColumned);
        Object value = column.getField(i, globalSheet, wordWrapType);
        if(value instanceof BLabel)
            worksheet.addLabel((BLabel)value, globalSheet);
        else
        if(JRLog.isAd())
            JRLog.print("Produce the multivalue container value error");
    }

    /**
     * Writes s for the field; a null s writes nothing, and with no field a plain label is written.
     * Blank results go through treadSummary, which may replace them or return null to suppress
     * them.
     */
    private void addFieldValueCell(DSField dsfield, String s, int i, int j)
        throws JRStopEngineException
    {
        if(s != null)
        {
            int color[] = getColor(dsfield);
            Column column = new Column(j, s, color, dsfield, _commu, currentCommu, imageEngine, isColumned);
            if(dsfield != null)
            {
                Object value = column.getField(i, globalSheet, wordWrapType);
                if(value instanceof Blank)
                {
                    value = treadSummary(dsfield, (Blank)value, i, j);
                    if(value instanceof BLabel)
                        worksheet.addLabel((BLabel)value, globalSheet);
                    else
                    if(value != null)
                        worksheet.addCell((Blank)value);
                } else
                if(value instanceof Biff[])
                {
                    Biff biffs[] = (Biff[])value;
                    if(biffs[0] instanceof BLabel)
                        worksheet.addLabel((BLabel)biffs[0], globalSheet);
                    else
                        worksheet.addCell((Blank)biffs[0]);
                    if(biffs[1] instanceof HLink)
                        if(((HLink)biffs[1]).getType() != HLink.TYPE_LOCATION)
                        {
                            worksheet.addHyperLink((HLink)biffs[1], globalSheet, _encoding, null, true);
                        } else
                        {
                            links.put(biffs[1], new Integer(sheetIndex));
                        }
                } else
                if(value instanceof ImageLink)
                {
                    // An image result takes one cell and sets the row height to a third of the
                    // image height.
                    int k = i;
                    short lastCol = (short)(j + 1 + 0);
                    short lastRow = (short)(k + 1 + 0);
                    int l = 0;
                    int i1 = 0;
                    setRowHeight(k, (short)(((ImageLink)value).height / 3));
                    ChartLocInfo chartlocinfo = new ChartLocInfo((short)j, (short)0, (short)k, (short)0, lastCol, (short)l, lastRow, (short)i1);
                    ((ImageLink)value).setPicLoc(chartlocinfo);
                    if(pendingDrawings == null)
                        pendingDrawings = new Stack();
                    pendingDrawings.push(value);
                }
            } else
            {
                worksheet.addLabel((BLabel)column.getField(i, globalSheet, wordWrapType), globalSheet);
            }
        }
    }

    /**
     * Only DSDBField cells are passed to the formula engine; other cells are returned unchanged.
     */
    private Blank treadSummary(DSField dsfield, Blank blank, int i, int j)
    {
        if(dsfield instanceof DSDBField)
            return excelFormular.treadSummary((DSDBField)dsfield, blank, i, j, sheetIndex);
        else
            return blank;
    }

    /**
     * Colour-pass dispatch: containers by type, type 71 charts, type 129 media fields, fields with
     * a start line, sections, type 4096; others are logged. In the switch, default is taken only
     * when no case label matches, wherever it stands. Type 33 also hands the sub-report to the
     * columned tool and then falls into the 37/45 case.
     */
    private void registerColors(JRObjectResult result)
    {
        int i = result.getObjectType();
        if((i & 0x20) == 32)
        {
            switch(i)
            {
            case 33: // '!'
                loadColumnedTool();
                if(columnedTool != null)
                    columnedTool.setSubCor((DSSubReport)result);
                // fall through

            case 37: // '%'
            case 45: // '-'
                registerSubReportColors((DSSubReport)result);
                return;

            case 36: // '$'
                registerContainerColors((DSTextObj)result);
                return;

            case 40: // '('
                return;

            default:
                registerContainerColors((DSContainer)result);
                return;

            case 262178: 
                registParagrphColor((DSParagraph)result);
                return;

            case 262179: 
                registerTable((DSTableObject)result);
                return;
            }
        }
        if((i & 0x40) == 64)
        {
            if(i == 71)
                registerChart((DSChartPlatform)result);
        } else
        if((i & 0x80) == 128)
        {
            if(i == 129)
                registerMediaFieldColor((DSPicture)result);
        } else
        if((i & 0x100) == 256 && ((DSField)result).getStartLine() != -1)
            registerFieldColor((DSField)result);
        else
        if((i & 0x200) == 512)
            registerContainerColors((DSSection)result);
        else
        if(i == 4096)
            registerUDO((JRVisiableResult)result);
        else
        if(JRLog.isAd())
            JRLog.print((new StringBuffer()).append("Now, Can not treat this object : ").append(result).append(" type is : ").append(i).append(" When export to excel").toString());
    }

    private void registerUDO(JRVisiableResult object)
    {
        registerUDOColor(object);
    }

    /**
     * Registers colours the way layoutSubReport exports: exported sections, and visible type 2563
     * sections marked RepeatInDetailPanel even when not exported. Exported shapes add BorderColor
     * and Background, or only LineColor for type 22; bodies and other exported objects are
     * registered by type.
     */
    private void registerSubReportColors(DSSubReport dssubreport)
    {
        List list = dssubreport.getChildren();
        for(int i = 0; i < list.size(); i++)
        {
            JRObjectResult object = getRealObject((JRObjectResult)list.get(i));
            int j = object.getObjectType();
            if((j & 0x200) == 512)
            {
                if(isExport(object))
                    registerContainerColors((DSSection)object);
                else
                if(object.getObjectType() == 2563 && visible(object))
                {
                    Propertiable property = object.getPropertyByName("RepeatInDetailPanel");
                    boolean flag = false;
                    if(property != null)
                        flag = ((Boolean)property.getObject()).booleanValue();
                    if(flag)
                        registerContainerColors((DSSection)object);
                }
            } else
            if(isExport(object))
                if((j & 0x10) == 16)
                {
                    Color color;
                    Color color1 = null;
                    if(j != 22)
                    {
                        color = getColorPropertyByName(object, "BorderColor");
                        color1 = getColorPropertyByName(object, "Background");
                    } else
                    {
                        color = getColorPropertyByName(object, "LineColor");
                    }
                    if(color1 != null)
                    {
                        int l = calculateColor(color1);
                        globalSheet.addColor(l);
                    }
                    if(color != null)
                    {
                        int i1 = calculateColor(color);
                        globalSheet.addColor(i1);
                    }
                } else
                if(j == 262177)
                    registerContainerColors((DSBody)object);
                else
                    registerColors(object);
        }

    }

    private void registerTable(DSTableObject dstableobject)
    {
        List list = dstableobject.getChildren();
        DSTemplatible dstemplatible = dstableobject.getTemplate();
        Hashtable hashtable = null;
        ArrayList templates = null;
        // Both maps are created together and keyed by the table template; templateColumnMaps holds
        // cell-to-column maps and templateRows holds the row templates already laid out.
        if(templateColumnMaps == null)
        {
            templateColumnMaps = new Hashtable();
            templateRows = new Hashtable();
        }
        if(templateColumnMaps.containsKey(dstemplatible))
        {
            hashtable = (Hashtable)templateColumnMaps.get(dstemplatible);
            templates = (ArrayList)templateRows.get(dstemplatible);
        } else
        {
            hashtable = new Hashtable();
            templates = new ArrayList();
        }
        // Only the first row of each row template builds the column map: a single cell takes
        // column 0; otherwise each cell starts at the running column, which grows by
        // getCellColumnCount. Example: cells needing 2 and 3 columns start at 0 and 2. If a cell's
        // (x, width) already maps to a larger column, the running column jumps to it. Colours of
        // every row are registered.
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            JRObjectResult jrobjectresult = (JRObjectResult)list.get(j);
            if(isGroup(jrobjectresult))
                continue;
            DSTableRow dstablerow = (DSTableRow)jrobjectresult;
            DSTemplatible dstemplatible1 = dstablerow.getTemplate();
            List list1 = dstablerow.getChildren();
            if(!templates.contains(dstemplatible1))
            {
                templates.add(dstemplatible1);
                if(list1.size() == 1)
                {
                    DSTableCell dstablecell = (DSTableCell)list1.get(0);
                    hashtable.put(new PDI(dstablecell.getX(), dstablecell.getWidth()), new Short((short)0));
                } else
                {
                    short column = 0;
                    int k = 0;
                    while(k < list1.size()) 
                    {
                        DSTableCell dstablecell1 = (DSTableCell)list1.get(k);
                        PDI pdi = new PDI(dstablecell1.getX(), dstablecell1.getWidth());
                        if(hashtable.containsKey(pdi))
                        {
                            short storedColumn = ((Short)hashtable.get(pdi)).shortValue();
                            if(storedColumn > column)
                                column = storedColumn;
                            else
                                hashtable.put(pdi, new Short(column));
                        } else
                        {
                            hashtable.put(pdi, new Short(column));
                        }
                        column += getCellColumnCount(dstablecell1);
                        k++;
                    }
                }
            }
            for(int l = 0; l < list1.size(); l++)
            {
                JRObjectResult jrobjectresult1 = getRealObject((JRObjectResult)list1.get(l));
                if(isExport(jrobjectresult1))
                    registerColors(jrobjectresult1);
            }

        }

        templateColumnMaps.put(dstemplatible, hashtable);
        templateRows.put(dstemplatible, templates);
    }

    private short getCellColumnCount(DSTableCell dstablecell)
    {
        List list = dstablecell.getChildren();
        short maxColumn = 0;
        // Returns the widest child span, or 0 for an empty cell. Fields need ColumnIndex columns,
        // so ColumnIndex 1 and 3 give 3. Pictures and charts add getColumnSpan(...) to ColumnIndex - 1.
        for(short k = 0; k < list.size(); k++)
        {
            JRObjectResult jrobjectresult = (JRObjectResult)list.get(k);
            int j = jrobjectresult.getObjectType();
            int i = 0;
            if((j & 0x100) == 256)
                i = getColumnIndex(jrobjectresult) + 1;
            else
            if((j & 0x80) == 128 || j == 71)
                i = getColumnIndex(jrobjectresult) + getColumnSpan(jrobjectresult);
            maxColumn = (short)(i <= maxColumn ? maxColumn : i);
        }

        return maxColumn;
    }

    /**
     * Children are ordered by zOrder before their colours are registered.
     */
    private void registerContainerColors(DSContainer dscontainer)
    {
        List list = dscontainer.getChildren();
        list = zOrder(list);
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            JRObjectResult jrobjectresult = getRealObject((JRObjectResult)list.get(j));
            if(isExport(jrobjectresult))
                registerColors(jrobjectresult);
        }

    }

    /**
     * Chart records are built here, in the colour pass, against the global sheet; a failed chart
     * keeps its error image, which is drawn in its place later.
     */
    private void registerChart(DSChartPlatform dschartplatform)
    {
        ExcelChartWriter excelchartwriter = new ExcelChartWriter(globalSheet, _encoding);
        String s = getChartInfoKey(dschartplatform);
        excelchartwriter.createChartInfo(dschartplatform);
        if(excelchartwriter.isError())
            chartErrorImages.put(s, excelchartwriter.getErrorImage());
        else
            chartInfos.put(s, excelchartwriter.getChartInfo());
    }

    /**
     * Called from publish's finally block; it also frees the formula engine.
     */
    protected void free()
    {
        super.free();
        flags = null;
        columnWidths = null;
        excelFormular.free();
    }

    // Moves the cells starting within the left half of the given cell into a new column sorted by y
    private CellCol collectColumnCells(Cell cell)
    {
        int i = cell.width;
        int j = i / 2;
        int k = cell.x + j;
        CellCol cellcol = new CellCol(1024);
        cellcol.add(cell);
        int l = 0;
        // The window runs from cell.x to cell.x + width / 2. Example: x 100 and width 60 give 100
        // to 130. Matching cells are removed from colCells (the index steps back so none is
        // skipped) and inserted by y.
        for(int i1 = 0; i1 < colCells.length; i1++)
        {
            Cell other = colCells.col[i1];
            if(other.x < cell.x || other.x > k)
                continue;
            colCells.delete(i1--);
            for(l = 0; l < cellcol.length; l++)
                if(cellcol.col[l].y > other.y)
                    break;

            cellcol.insert(other, l);
            cellcol.updateWidth(other.width);
        }

        return cellcol;
    }

    /**
     * Builds Excel formula text from a FormulaInfo: the areas become a parenthesised list and the
     * function name from ExcelConstant.functions goes in front. Returns null when there are no
     * areas, a key is not a String, the ranges total more than 30, or the function is unknown.
     */
    private String getFormulaText(FormulaInfo fomulainfo)
    {
        Hashtable hashtable = fomulainfo.getAreas();
        if(hashtable == null)
            return null;
        String s = "(";
        int i = 0;
        Enumeration enumeration = hashtable.keys();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Object key = enumeration.nextElement();
            if(!(key instanceof String))
                return null;
            String s1 = (String)key;
            String s3 = s1.substring(s1.indexOf('!') + 1);
            Vector vector = (Vector)hashtable.get(s1);
            int j = vector.size();
            i += j;
            if(i > 30)
                return null;
            int i1;
            int last[];
            for(i1 = 0; i1 < j - 1; i1++)
            {
                // Each range {start, end} gives the key and start, and for start ≠ end also ':'
                // plus the key's text after '!' plus end. Example: for a key K whose text after
                // '!' is T, ranges {2, 5} and {7, 7} give "(K2:T5,K7)".
                int range[] = (int[])vector.elementAt(i1);
                if(range[0] != range[1])
                    s = (new StringBuffer()).append(s).append(s1).append(range[0]).append(':').append(s3).append(range[1]).append(',').toString();
                else
                    s = (new StringBuffer()).append(s).append(s1).append(range[0]).append(',').toString();
            }

            last = (int[])vector.get(j - 1);
            if(last[0] != last[1])
                s = (new StringBuffer()).append(s).append(s1).append(last[0]).append(':').append(s3).append(last[1]).append(')').toString();
            else
                s = (new StringBuffer()).append(s).append(s1).append(last[0]).append(')').toString();
        } while(true);
        String s2 = (String)ExcelConstant.functions.get(fomulainfo.getFunction());
        if(s2 != null)
        {
            // DEVSQ1 to DEVSQ4 are spelled out with DEVSQ and Count; for example DEVSQ1 gives
            // SQRT(DEVSQ(args)/Count(args)). COUNT becomes COUNTA.
            if("DEVSQ1".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("SQRT(DEVSQ").append(s).append('/').append("Count").append(s).append(')').toString();
            else
            if("DEVSQ2".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("SQRT(DEVSQ").append(s).append('/').append("(Count").append(s).append("-1))").toString();
            else
            if("DEVSQ3".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("DEVSQ").append(s).append('/').append("Count").append(s).toString();
            else
            if("DEVSQ4".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("DEVSQ").append(s).append('/').append("(Count").append(s).append("-1)").toString();
            else
            if("COUNT".equalsIgnoreCase(s2))
                s2 = (new StringBuffer()).append("COUNTA").append(s).toString();
            else
                s2 = (new StringBuffer()).append(s2).append(s).toString();
            return s2;
        } else
        {
            return null;
        }
    }

    /**
     * Example: widths {8, 10} set only column 1, to 3000; returns true when any width was set.
     */
    private boolean applyColumnWidths(Worksheet worksheet1, int widths[])
    {
        boolean flag = false;
        if(widths != null)
        {
            for(short col = 0; col < widths.length; col++)
                if(widths[col] != 8)
                {
                    flag = true;
                    worksheet1.setColumnWidth(col, (short)(widths[col] * 300));
                }

            return flag;
        } else
        {
            return flag;
        }
    }

    /**
     * ColumnIndex is 1-based and this returns it 0-based, so 0 or less gives a negative index that
     * callers treat as invalid; the property must exist.
     */
    private int getColumnIndex(JRObjectResult jrobjectresult)
    {
        return ((Integer)jrobjectresult.getPropertyByName("ColumnIndex").getObject()).intValue() - 1;
    }

    private int getRowIndex(JRObjectResult jrobjectresult)
    {
        return ((Integer)jrobjectresult.getPropertyByName("RowIndex").getObject()).intValue() - 1;
    }

    // The callers below name these steps otherwise than the methods that do them.

    private Object[][] layoutHiddenSection(DSSection section, int bodyIdx, boolean fillHyperLinks, boolean mergeFields) throws JRStopEngineException
    {
        return getSectionGrid(section, bodyIdx, fillHyperLinks, mergeFields);
    }

    private void writeMergedCells(int row, int col, Object[][] grid, boolean sameRow, boolean sameCol, boolean useFree, DSSubReport subReport) throws JRStopEngineException
    {
        combineWithEmptyGrid(row, col, grid, sameRow, sameCol, useFree, subReport);
    }

    /**
     * Closes the open group level: its chart and colour entries are dropped. The base entry the
     * stacks start with stays.
     */
    private void closeFormulaGroup()
    {
        if (chartStack.size() > 1 && colorStack.size() > 1)
            popStacks();
    }
	
	/**
	 * Turns the sub-positions (PDI of position and size) found at one x or y of a table into
	 * column indexes. maxLevel is the most bands any cell there needs; the positions of the cell
	 * that set it (pending) define the sub-columns, and every other position maps to one of them.
	 */
	class CRInfor {
		int maxLevel = 0;    // Level maximum.
		ArrayList pending;    // PDI.
		Hashtable entriesByLevel = new Hashtable();    // Level to list of PDI.
		boolean collecting = false;
		ArrayList levelEntries;    // PDI.
		ArrayList columns = new ArrayList();    // PDI.
		Hashtable indexByKey;

		CRInfor() {
		}

		/**
		 * A new higher level restarts pending with this position and turns collecting on; every
		 * position is also listed under its level.
		 */
		void collectAtLevel( PDI pdi, int level ) {
			if ( level > maxLevel ) {
				maxLevel = level;
				pending = new ArrayList();
				pending.add( pdi );
				collecting = true;
			}
			Integer integer = new Integer( level );
			levelEntries = (ArrayList) entriesByLevel.get( integer );
			if ( levelEntries == null ) {
				levelEntries = new ArrayList( 4 );
				entriesByLevel.put( integer, levelEntries );
			}
			if ( !levelEntries.contains( pdi ) ) {
				levelEntries.add( pdi );
			}
		}

		/**
		 * Adds to the list of the last collectAtLevel call, and to pending while collecting is on.
		 */
		void collect( PDI pdi ) {
			if ( collecting == true )
				pending.add( pdi );
			if ( !levelEntries.contains( pdi ) )
				levelEntries.add( pdi );
		}

		void endCollecting() {
			collecting = false;
		}

		/**
		 * At maxLevel 1 nothing is built and indexOf() always returns 0. entriesByLevel is released either
		 * way, so this runs only once.
		 */
		void computeIndexes() {
			if ( maxLevel != 1 ) {
				// pending is sorted by p into columns, equal p after the existing entry, and each
				// column position gets its own index.
				for ( int i = 0; i < pending.size(); i++ ) {
					PDI pdi = (PDI) pending.get( i );
					int i1 = 0;
					for ( int i2 = 0; i2 < columns.size(); i2++ ) {
						if ( ( (PDI) columns.get( i2 ) ).p <= pdi.p )
							i1++;
						else
							break;
					}
					columns.add( i1, pdi );
				}

				indexByKey = new Hashtable();
				for ( int i = 0; i < columns.size(); i++ ) {
					PDI pdi = (PDI) columns.get( i );
					Integer integer = new Integer( i );
					indexByKey.put( new StringBuffer( ).append ( pdi.p).append("*").append ( pdi.d).toString(), integer );
				}

				for ( int i = 1; i <= maxLevel; i++ ) {
					Integer integer = new Integer( i );
					ArrayList list = (ArrayList) entriesByLevel.get( integer );
					if ( list != null ) {
						for ( int i1 = 0; i1 < list.size(); i1++ ) {
							PDI pdi = (PDI) list.get( i1 );

							String s = new StringBuffer( ).append ( pdi.p).append("*").append ( pdi.d).toString();
							// Other positions take a column with the same p, else one whose first
							// half contains p, else the one with the smallest edge distance.
							// Example: columns (0, 100) and (100, 50): p 30 maps to 0, and (200,
							// 20) maps to 1, being 50 from its right edge.
							if ( !indexByKey.containsKey( s ) ) {
								int i2;
								for ( i2 = 0; i2 < columns.size(); i2++ ) {
									PDI pdi1 = (PDI) columns.get( i2 );
									if ( pdi.p == pdi1.p ) {
										Integer integer1 = new Integer( i2 );
										indexByKey.put( s, integer1 );
										break;
									}
									else if (  pdi.p > pdi1.p
									         && pdi.p < pdi1.p + ( pdi1.d / 2 )  ) {
										Integer integer1 = new Integer( i2 );
										indexByKey.put( s, integer1 );
										break;
									}
								}

								// To give a column, no matter whether its previous column 'included' it.
								if ( i2 == columns.size() ) {
									int[ ] is = new int[ i2 ];
									for ( int i3 = 0; i3 < i2; i3++ ) {
										PDI pdi1 = (PDI) columns.get( i3 );

										is[ i3 ] = Math.abs( pdi.p - pdi1.p );    // left to left.
										int abs = Math.abs( ( pdi.p + pdi.d ) - pdi1.p );    // right to left.

										if ( is[ i3 ] > abs )    // Using the relatively small distance.
											is[ i3 ] = abs;

										int abs1 = Math.abs( pdi.p - ( pdi1.p + pdi1.d ) );    // left to right.
										if ( is[ i3 ] > abs1 )
											is[ i3 ] = abs1;

										int abs2 = Math.abs( ( pdi.p + pdi.d ) - ( pdi1.p + pdi1.d ) );    // right to right.
										if ( is[ i3 ] > abs2 )
											is[ i3 ] = abs2;

									}

									int i3 = 0;
									int i4 = Integer.MAX_VALUE;
									for ( int i5 = 0; i5 < i2; i5++ ) {
										if ( is[ i5 ] < i4 ) {
											i3 = i5;
											i4 = is[ i5 ];
										}
									}

									Integer integer1 = new Integer( i3 );
									indexByKey.put( s, integer1 );
								}
							}
						}
					}
				}
			}

			entriesByLevel.clear();
			entriesByLevel = null;
		}

		int indexOf( PDI pdi ) {
			if (maxLevel == 1)
				return 0;
			else
				return ( (Integer) indexByKey.get( new StringBuffer( ).append ( pdi.p).append("*").append ( pdi.d).toString() ) ).intValue();
		}
	}

	/**
	 * Growable set of ints: add ignores duplicates and doubles the array when full, contains scans
	 * linearly, and unused slots hold -2.
	 */
	class IntegerContainer 
	{
		private int[] values;
		private int count = 0;

		private IntegerContainer() {
		}

		public IntegerContainer( int length ) {
			this();
			values = new int[ length ];
			values = fillUnset( values, length );
		}

		public void add( int val ) {
			if ( contains( val ) )
				return;
			if ( count < values.length )
				values[ count ] = val;
			else {
				int[] newInt = new int[ values.length * 2 ];
				newInt = fillUnset( newInt, newInt.length );
				System.arraycopy( values, 0, newInt, 0, count );
				values = newInt;
				values[ count ] = val;
			}
			count++;
		}

		public boolean contains( int val ) {
			for ( int i = 0; i < count; i++ ) {
				if ( values[ i ] == val )
					return true;
			}
			return false;
		}

		void clear() {
			values = fillUnset( values, count );
			count = 0;
		}

		private int[] fillUnset( int[] val, int length ) {
			for ( int i = 0; i < length; i++ ) {
				val[ i ] = -2;    // Unset slots are filled with -2.
			}
			return val;
		}
	}

	/**
	 * One run of a paragraph row: position and size, and either joined text or, with hasNoText, a
	 * payload written by its type. text stays null in payload-only runs, so getValue returns null
	 * for them.
	 */
	class PargarphValue
	{
		int x;
		int y;
		int w;
		int h;
		StringBuffer text;
		boolean hasNoText;
		Object payload;

		public PargarphValue( int x, int y, int width, int height, String value, Object payload ) {
			set( x, y, width, height );
			text = new StringBuffer( value );
			this.payload = payload;
		}

		public PargarphValue( int x, int y, int width, int height, Object payload ) {
			set( x, y, width, height );
			this.hasNoText = true;
			this.payload = payload;
		}

		private void set( int x, int y, int width, int height ) {
			this.x = x;
			this.y = y;
			this.w = width;
			this.h = height;
		}

		public void addWidth( int i ) {
		}

		public void addValue( String v ) {
			text.append( v );
		}

		public String getValue() {
			if ( text != null )
				return text.toString();
			else
				return null;
		}

		/**
		 * Widens the run by towW.
		 */
		public void add( int towW ) {
			w += towW;
		}
	}
	
	/**
	 * Several fields merged into one cell. Built from two fields, it sorts them into reading order
	 * on first read; built from a field and text, the text is fixed and addObject throws.
	 */
	class FieldContainer 
	{
		private Vector fields;
		private String text;
		private boolean needsSort = true;
		private boolean fromText = false;
		private Vector rows;
		private DSField firstField;
		private int width;

		public FieldContainer( DSField f1, DSField f2 ) {
			fields = new Vector( 2 );
			this.addObject( f1 );
			this.addObject( f2 );
		}

		public FieldContainer( DSField f1, String v, int towW ) {
			// The text is the field's text, a space and v; the width is the field's Width plus
			// towW.
			this.text = new StringBuffer( ).append ( f1.toString()).append(" ").append ( v).toString();
			this.firstField = f1;
			this.width = getIntPropertyByName( f1, "Width" ) + towW;
			this.needsSort = false;
			this.fromText = true;
		}
		
		public int getWidth() {
			if ( this.needsSort == true )
				sort();
			return width;
		}

		public void addObject( DSField f ) {
			if ( fromText )
				throw new RuntimeException( "Can not invoke this method if Create this object with Constructor \"FieldContainer( DSField field, String v, int towW )\"" );
			this.fields.add( f );
		}

		public void addValue( String v, int width ) {
			// getString() runs the lazy sort first, because sort() resets width to 0 and would
			// otherwise drop this width.
			this.text = new StringBuffer( ).append ( getString()).append(" ").append ( v).toString();
			this.width += width;
		}

		public MergeFieldInfor getMergeInfor() {
			if ( needsSort == true )
				sort();
			MergeFieldInfor ifo = new MergeFieldInfor( this.firstField );
			ifo.setWidth( width );
			return ifo;
		}

		public String getString() {
			if ( this.needsSort == true )
				sort();
			return text;
		}

		/**
		 * Fields are grouped into lines: same y, one span containing the other, or an overlap
		 * above 70% of their combined span (a1 > a2 - a1 + 0.4 × a2). Example: y 0 height 10 and y
		 * 1 height 10 overlap by 9 of 11 and share a line.
		 */
		private void sort() {

			// rows starts with one empty line, so the first field always lands there.
			this.rows = new Vector();
			Vector v0 = new Vector();
			rows.add( v0 );

			for ( int i = 0; i < fields.size(); i++ ) {

				DSField f = (DSField) fields.get( i );

				int fy = f.getY();
				int fh = f.getHeight() + fy;

				boolean flag = true;

				for ( int j = 0; j < rows.size(); j++ ) {

					Vector result = (Vector) rows.get( j );

					if ( result.isEmpty() ) {
						result.add( f );
						flag = false;
						break;
					}

					DSField fx = (DSField) result.get( 0 );

					int fxy = fx.getY();
					int fxh = fx.getHeight() + fxy;

					if ( fy == fxy ) {
						result.add( f );
						flag = false;
						break;
					}
					else if ( fy < fxy && fh >= fxh || fxy < fy && fxh >= fh ) {
						result.add( f );
						flag = false;
						break;
					}
					else if ( fxh > fy && fh > fxy ) {
						int a1 = 0;
						int a2 = 0;
						if ( fy < fxy ) {
							a1 = fh - fxy;
							a2 = fxh - fy;
						}
						else {
							a1 = fxh - fy;
							a2 = fh - fxy;
						}
						if ( a1 > a2 - a1 + a2 * 0.4 ) {
							result.add( f );
							flag = false;
							break;
						}
					}

				}

				// A field that joins no line opens a new one, placed by its y.
				if ( flag ) {

					Vector r1 = new Vector( 1 );
					r1.add( f );

					int j = 0;
					int size = rows.size();

					while ( j < size ) {
						Vector r = (Vector) rows.get( j );
						DSField fv = (DSField) r.get( 0 );
						if ( fy < fv.getY() ) {
							rows.insertElementAt( r1, j );
							break;
						}
						j++;
					}

					if ( j == size )
						rows.add( r1 );
				}
			}


			// Within a line, fields are ordered by x, and at equal x the narrower comes first.
			for ( int i = 0; i < rows.size(); i++ ) {

				Vector r = (Vector) rows.get( i );
				int rSize = r.size();

				Vector sr = new Vector( rSize );

				for ( int j = 0; j < rSize; j++ ) {

					if ( !sr.isEmpty() ) {

						DSField f = (DSField) r.get( j );

						int k = 0;
						int srSize = sr.size();

						while ( k < srSize ) {
							DSField r2 = (DSField) sr.get( k );
							if ( f.getX() < r2.getX() ) {
								sr.insertElementAt( f, k );
								break;
							}
							else if ( f.getX() == r2.getX() && f.getWidth() < r2.getWidth() ) {
								sr.insertElementAt( f, k );
								break;
							}
							k++;
						}

						if ( k == srSize )
							sr.add( f );
					}
					else {
						sr.add( r.get( j ) );
					}
				}

				rows.set( i, sr );

			}

			// The first field after sorting is the one the merge info is built from. fields holds
			// at least two entries here, since only the two-field constructor calls addObject.
			this.firstField = (DSField) ( (Vector) rows.get( 0 ) ).get( 0 );

			this.text = "";

			this.width = 0;

			// The text joins all fields with single spaces line by line, and the width sums their
			// Width properties. fields is cleared afterwards and needsSort turned off, so the sort
			// runs once.
			for ( int i = 0; i < rows.size(); i++ ) {
				Vector result = (Vector) rows.get( i );
				for ( int j = 0; j < result.size(); j++ ) {
					if ( i == 0 && j == 0 )
						this.text = ( (DSField) result.get( j ) ).toString();
					else
						this.text = new StringBuffer( ).append (  this.text ).append ( " " ).append (  ( (DSField) result.get( j ) ).toString()).toString();

					this.width += getIntPropertyByName( (JRObjectResult) result.get( j ), "Width" );

				}
			}

			this.fields.clear();
			this.rows.clear();
			this.needsSort = false;
		}
	}
	
	private Object[][] add = null;

	/**
	 * The tool is loaded at most once. If loading fails, columnedTool stays null and no retry happens.
	 */
	private void loadColumnedTool() {
		if ( toolNotLoaded ) {
			columnedTool = (ExportColumnedTool) new ClassLoad().load();
			toolNotLoaded = false;
		}
	}

	/**
	 * Loads the named class through this loader's parent delegation and creates it with its
	 * no-argument constructor; any exception is logged and null is returned.
	 */
	private class ClassLoad extends ClassLoader 
	{
		private ClassLoad() {
			super();
		}

		Object load() {
			Object o = null;
			try {
				o = loadClass( "jet.export.excel.ColumnedRptTool" ).newInstance();
			}
			catch ( Exception e ) {
				if ( JRLog.isError( 2 ) )
					JRLog.error( 2, 2402110 );
			}
			return o;
		}
	}
}
