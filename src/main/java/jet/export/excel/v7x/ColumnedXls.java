package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Offset;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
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
import jet.datastream.DSPage;
import jet.datastream.DSSection;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.ExcelFormularImp;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.v7x.xlsAffix.CommuInfo;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.util.ExportUtil;
import jet.export.util.ImageEncoder;
import jet.report.xls.Blank;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.Formula;
import jet.report.xls.ImgInfo;
import jet.report.xls.Workbook;
import jet.report.xls.Worksheet;

class ColumnedXls extends ExportToXls1 {

  private Hashtable reportLinks;
  private boolean hasColors = false;
  private boolean errorImageFound;
  private boolean[][] cellFlags = null;

  // hold some variables.
  private int bodyLevel; //the row of the current band

  private int colWidths[];
  private short[] columnWidths; // the width of columns.
  private Object[][] addRows = null;
  private Object[][] addCells = null;

  private Stack addCharts;
  private Stack addColors; // colors for colors section
  private Vector addElements = new Vector(2);

  private int startPage = -1;
  private int endPage = Integer.MAX_VALUE;
  private ExportColumnedTool columnTool = null;

  public ColumnedXls(Communicator commu, ExcelParameter p) {
    super(commu, p);
    isColumned = true;
  }

  /**
   * Pages are walked twice: the first pass collects colors and registers formulas, and the second
   * lays the pages out only after the palette has been built from every collected color.
   */
  protected void publish(BufferedOutputStream response) throws IOException, JRStopEngineException {
    long beginTime = 0, endTime;

    boolean logstatus = JRLog.isTrace(4);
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
    // A row limit of zero or less, or one above 32000, falls back to 32000 rows per sheet.
    if (rowsPerSheet <= 0 || rowsPerSheet > 32000) {
      rowsPerSheet = 32000;
    }

    workbook = new Workbook(_encoding, fileSize, tempPath.getAbsolutePath());
    // create the global record and set it to the workbook
    globalSheet = workbook.getGlobalWorksheet();
    globalSheet.setShareLabel(shareLabel);

    excelFormular = new ExcelFormularImp(_commu, globalSheet, wordWrapType, _encoding, _locale, imageEngine);
    excelFormular.setIsColumned(true);

    chartInfos = new Hashtable(5);
    chartErrorImages = new Hashtable(2);
    commuInfos = new Stack();
    commuInfos.push(new CommuInfo(_commu, pageIndex));
    // pagePtr is 1-based. Pages before startPage are still consumed so the enumeration stays in
    // step, and the loop stops after page endPage. The defaults of -1 and Integer.MAX_VALUE export
    // every page.
    for (int pagePtr = 0; commEnum.hasMoreElements(); ) {
      pagePtr++;
      if (pagePtr < startPage) {
        commEnum.nextElement();
        continue;
      }
      ExportUtil.checkStop(_commu);
      currentCommu = commEnum.getCurrentCommunicator();
      long t1 = System.currentTimeMillis();
      DSPage page = (DSPage) commEnum.nextElement();
      long t2 = System.currentTimeMillis();
      layoutTime += (t2 - t1);

      getPageSize(page);
      // Get cellFlags for formulars
      getFlag();
      // Switch the template.
      if (!currentCommu.equals(((CommuInfo) commuInfos.peek()).getCommu())) {
        commuIndex++;
        commuInfos.push(new CommuInfo(currentCommu, pageIndex));
        if (columnTool != null) {
          columnTool.setLinkRpCor(page);
        }
      }
      // register Formular according to the current Page.
      if ((keyCounter != null) && (keyCounter.size() != 0)) {
        keyCounter.clear();
      }
      keyCounter = new Hashtable();
      excelFormular.registerFormular(page);
      collectColors(page);
      // Replaces the top offset with one moved down by this page's height, so it accumulates
      // across pages.
      offsets.push(new Offset((Offset) offsets.pop(), 0, pageHeight));
      pageIndex++;
      if (pagePtr == endPage) {
        break;
      }
    }

    // create the palette
    globalSheet.makePalette();
    // These resets must match the first pass's starting state so that pageIndex and commuIndex
    // line up with what was registered.
    commEnum = new CommEnumeration(_commu);
    pageIndex = 1;
    commuIndex = 0;
    commuInfos = new Stack();
    commuInfos.push(new CommuInfo(_commu, pageIndex));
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

      int cellTop = bodyLevel;
      contentTop = cellTop;
      layoutPage(page);
      // Maps each page to its sheet and its first and last rows, for example {2, 40, 95}.
      bookmarks.put(new Integer(pageIndex),
          new int[]{sheetIndex, cellTop, bodyLevel});
      pageIndex++;
      if (pagePtr == endPage) {
        break;
      }
    }

    // Runs prepareSheet at most once for the current sheet.
    if (!errorImageFound) {
      prepareSheet(worksheet);
      errorImageFound = true;
    }

    // A trailing sheet with no rows is dropped, unless sheetIndex is still at most 1, so the
    // workbook is never left without a sheet.
    if (sheetIndex <= 1 || bodyLevel != 0) {
      worksheet.converLabel();
      workbook.add(worksheet);
    }
    setSheetRows(worksheet);

    if (pendingFlag) {
      //add the end record of the FormulaTable
      globalSheet.addRecofFormula(sheetIndex);
    }
    // Add all the links to the worksheet.
    addReportLink();

    //add formulars to the sheet.
    List ls;
    Worksheet sheet;

    Hashtable formulars = excelFormular.getFormulars();
    Enumeration keys = formulars.keys();
    while (keys.hasMoreElements()) {
      // Formula keys are 1-based sheet numbers, while getWorksheet takes a 0-based index.
      Integer skey = (Integer) keys.nextElement();
      sheet = workbook.getWorksheet(skey.intValue() - 1);
      ls = (List) formulars.get(skey);
      for (int i = 0; i < ls.size(); i++) {
        Object tmp = ls.get(i);
        if (tmp instanceof Blank) {
          Blank r = (Blank) ls.get(i);
          // Formula is tested before the plain-cell case, because a Formula is also a Blank.
          if (r instanceof Formula) {
            sheet.addFormula((Formula) r, globalSheet);
          } else {
            sheet.addCell(r);
          }
        } else {
          // Any entry that is not a Blank is taken to be an ImageLink and is rendered to PNG
          // bytes.
          ImageLink imgl = (ImageLink) tmp;
          ChartLocInfo chartLoc = imgl.picLoc;
          Image image = imgl.img;
          byte[] imgbuff = new ImageEncoder().renderImageToPNG(image);
          sheet.addPicture(globalSheet, "picture.jpg", new ImgInfo(chartLoc, imgbuff), imgl.link);
        }
      }
    }

    // The workbook and its buffers are released even when writing to the response fails.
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
    for (int i = 0; i < page.size(); i++) {
      realObject = getRealObject(page.getObject(i));
      type = realObject.getObjectType();
      if (!isExport(realObject)) {
        continue;
      } else if ((type & 0x200) == 512) {
        getColorPropertyByName((DSSection) realObject);
      } else if ((type & 0x10) == 16) {
        registerSharpColor(realObject);
      } else if (type == 262177) {
        dsBody = (DSBody) realObject;
        getColorPropertyByName(dsBody);
      }
    }
  }

  /**
   * Visible only with positive width and height and the invisible flag unset.
   */
  private boolean visible(JRObjectResult object) {
    boolean width = ((JRVisiableResult) object).getWidth() > 0;
    boolean height = ((JRVisiableResult) object).getHeight() > 0;
    boolean visible = getInvisible(object);
    return !visible && width && height;
  }

  private void layoutPage(DSPage page) throws IOException, JRStopEngineException {
    int size = page.size();

    Vector listByXAxis = new Vector(size);
    JRObjectResult realObject;
    realObject = null;

    pendingKeys = new Hashtable();
    // The first page creates the first sheet. Later sheets are created only by the rollover below.
    if (worksheet == null) {
      worksheet = new Worksheet(_encoding);
      writeHeaderAndFooterAndLandscape(worksheet);
      setSheetRows(worksheet);
      errorImageFound = getErrorImage(worksheet, colWidths);
    }

    // rearrangement the elements' postion in page
    for (int i = 0; i < size; i++) {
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
      // While summaries are pending, every object in sorted order is passed to col before its own
      // handling.
      if (pendingFlag) {
        col(realObject);
      }
      if ((type & 0x200) == 512) {
        // record each section's start row
        pendingKeys.put(realObject, new Integer(bodyLevel));
        if (isExport(realObject)) {
          elementAt((DSSection) realObject);
        }
      } else if (type == 262177) {
        clear((DSBody) realObject);
      }

    }

    contentBottom = bodyLevel;
    // can not trans to another sheet in one page.
    if (bodyLevel > rowsPerSheet) {
      worksheet.converLabel();
      if (!errorImageFound) {
        prepareSheet(worksheet);
        errorImageFound = true;
      }
      workbook.add(worksheet);
      worksheet = new Worksheet(_encoding);
      writeHeaderAndFooterAndLandscape(worksheet);
      errorImageFound = getErrorImage(worksheet, colWidths);

      setSheetRows(worksheet);
      // Row numbering restarts at 0 on the new sheet.
      bodyLevel = 0;
      sheetIndex++;
    }
  }

  private void prepareSheet(Worksheet sheet) {
  }


}
