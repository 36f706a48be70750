package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.print.JReportPrintListener;
import jet.log.JRLogger;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.server.api.engine.ReportEngine;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * Report engine bean. The file-based PDF overloads all end in one private exportToPdf, and every
 * DHTML overload ends in the private exportToDhtml.
 */
public class JREngine
  implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine
{
  public static final int gbEncoding;

  private static String[] propertyNames;

  private static JRLogger GetQueryByResourceName;

  private String MyMailAddress = "";

  private boolean addElement = false;
  /**
   * Status text of the last export. It becomes "OK" only after checkFiles accepts the produced
   * files.
   */
  private String addFileQuery = "No Report Load";
  private String addListener = "";
  private String check = null;
  /**
   * File list produced by the last completed DHTML export.
   */
  private Vector clearReferedBy;
  /**
   * File list produced by the last completed PDF export.
   */
  private Vector clone;
  private int[] deIndent;
  /**
   * Shared by all instances. When it is null, exports run without taking a CPU token.
   */
  static CPUToken deleteWherePortion;
  /**
   * Holds 1 while this instance has the CPU token during an export, and -1 otherwise.
   */
  private int displayName = -1;

  public static int NLSSTATUS_ENABLE;

  String currentReportName = null;
  JdbcDriversConfig driversConfig;
  private String getCommunicator = "";

  private int getDataSets = 0;

  /**
   * Non-null only during an export of the loaded report, and cleared after each such call.
   */
  private String getExtraNameChar = null;

  static Class crossTabClass;
  static Class textFieldClass;

  /**
   * Overloads that take dataPath open a separate Communicator for that file, pass the options
   * through and free it with clearMem once the export returns. An IOException from opening is
   * logged and reported as false. This form passes a null title and overflowType 1.
   */
  public boolean exportToDhtml(String dataPath, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, int resolution)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, null, resolution, 1);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  /**
   * Same as the dataPath form above, with a title and resolution -1.
   */
  public boolean exportToDhtml(String dataPath, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title)
  {
    try {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, -1, 1);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  /**
   * Passes every option through unchanged.
   */
  public boolean exportToDhtml(String dataPath, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title, int resolution, int overflowType)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, resolution, overflowType);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  /**
   * Overloads without dataPath export the currently loaded report and return false when there is
   * none. getExtraNameChar is set only for the call and then cleared. disableFileFlag runs whether
   * or not a communicator was found, so the next export starts from the reset state.
   */
  public boolean exportToDhtml(String outName) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      // Defaults here are multi-file output, hyperlinks, page numbers and absolute font sizes on.
      // Applet charts, toolbar, drill-down file and no-margin are off, with browserType 0,
      // resolution -1 and overflowType 1.
      result = exportToDhtml(rd, outName, false, true, false, true, true, true, 0, false, false, null, -1, 1);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType) {
    boolean result = false;
    // DHTML exports pass 1 to extraNameCharFor, and PDF exports pass 3.
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, false, false, null, -1, 1);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, false, null, -1, 1);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, null, -1, 1);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, int resolution) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, null, resolution, 1);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, -1, 1);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title, int resolution, int overflowType) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, resolution, overflowType);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }

  /**
   * Defaults are margins kept, no simulated print mode and compress ratio 20. Page side, table of
   * contents, drill and password are all off.
   */
  public boolean exportToPdf(String dataPath, String outName)
  {
    try {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean result = exportToPdf(rd, outName, false, false, 20, false, false, false, null);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  /**
   * Writes to the given stream instead of a named file. This method does not close the stream.
   */
  public boolean exportToPdf(OutputStream out, boolean isNoMargin, int compressRatio, boolean hasPageSide, boolean isPrintMode, String printerName, int[] pageNums, int[][] printRanges)
  {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, out, isNoMargin, compressRatio, hasPageSide, isPrintMode, printerName, pageNums, printRanges);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToPdf(OutputStream out) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, out, false, 20, false, false, null, null, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, false, false, 20, false, false, false, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, false, 20, false, false, false, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin) {
    try {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean result = exportToPdf(rd, outName, isNoMargin, false, 20, false, false, false, null);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, 20, false, false, false, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode) {
    try {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, 20, false, false, false, null);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  /**
   * The flag maps to compress ratio 20 when true and -1 when false. The 20 matches the ratio used
   * by overloads that take no ratio.
   */
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, boolean isCompressImage)
  {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, isCompressImage ? 20 : -1, false, false, false, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, false, false, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, null);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill, String userPassword) {
    boolean result = false;
    this.getExtraNameChar = extraNameCharFor(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, userPassword);
    }
    this.getExtraNameChar = null;
    disableFileFlag(null, null);
    return result;
  }

  /**
   * Uses the same true-to-20, false-to--1 mapping as the name-only overload.
   */
  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, boolean isCompressImage)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, isCompressImage ? 20 : -1, false, false, false, null);
      rd.clearMem();
      return ret;
    }
    catch (IOException e)
    {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide)
  {
    try {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, false, false, null);
      rd.clearMem();
      return ret;
    } catch (IOException e) {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, null);
      rd.clearMem();
      return ret;
    }
    catch (IOException e)
    {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill, String userPassword)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.deIndent);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, userPassword);
      rd.clearMem();
      return ret;
    }
    catch (IOException e)
    {
      if (GetQueryByResourceName.isErrorEnabled())
        GetQueryByResourceName.error("", e);
    }return false;
  }

  /**
   * Shared by the file-name PDF overloads. It takes the CPU token, exports, checks the produced
   * files and then releases the token. Status goes to addFileQuery, and the file list from a
   * completed export replaces clone.
   */
  private boolean exportToPdf(Communicator rd, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill, String userPassword)
  {
    // hold a CPU token while exporting
    if (deleteWherePortion != null) {
      // With a null static token, no token is taken and displayName stays -1.
      deleteWherePortion.checkToken(this, 0L, true);
      this.displayName = 1;
    }
    long start = System.currentTimeMillis();
    boolean result = false;

    try
    {
      // An empty name falls back to NLSSTATUS_ENABLE() with ".pdf" appended. The DHTML path uses
      // the same base without an extension.
      if (outName.equals("")) {
        outName = NLSSTATUS_ENABLE() + ".pdf";
      }
      this.addElement = false;

      PDFParameter pp = new PDFParameter();
      pp.setNoMargin(isNoMargin);
      pp.setIsSimPrintMode(isSimPrintMode);
      pp.setImageCompressRatio(compressRatio);
      pp.setToc(addToc);
      pp.setDrill(showDrill);
      pp.setPassword(userPassword);

      Timestamp ts = new Timestamp(start);
      // keyInfo tags both trace lines with this instance's toString, so the start and elapsed
      // lines can be paired.
      String keyInfo = toString() + '@';
      // The start is traced only at level 6, while the level 4 elapsed-time line is written on
      // every completed export.
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, keyInfo + "export pdf at@" + ts);
      }

      List file_names = ExportEngine.exportToPDFFile(rd, outName, pp, errorListeners());

      long end = System.currentTimeMillis();
      ts = new Timestamp(end);
      JRLog.trace(4, keyInfo + "SCHEDULE_EXPORT, [ELAPSED]:" + (end - start) + "[ms]");
      this.clone = new Vector(file_names);
      // When checkFiles rejects the list, result stays false and addFileQuery keeps whatever it
      // held before.
      if (checkFiles(this.clone)) {
        result = true;
        this.addFileQuery = "OK";
      }
    }
    catch (FileNotFoundException e) {
      handleExportError(e);
    } catch (ExpException e) {
      handleExportError(e);
    } catch (JRStopEngineException e) {
      result = false;
    }
    catch (Exception e) {
      this.addFileQuery = "errors when generating pdf files";
    }
    // The release follows all the catch blocks, so it also runs when an Exception was caught
    // above. The span passed is elapsed milliseconds: a start at 1000 and an end at 3500 report
    // 2500.
    if (deleteWherePortion != null) {
      long span = System.currentTimeMillis() - start;
      deleteWherePortion.checkToken(this, span, false);
      this.displayName = -1;
    }
    return result;
  }

  /**
   * Shared by every DHTML overload, with the same token handling as the PDF path. The file list
   * from a completed export replaces clearReferedBy. Status goes to addFileQuery, and a caught
   * exception's message is kept in addListener.
   */
  private boolean exportToDhtml(Communicator rd, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title, int resolution, int overflowType)
  {
    boolean result = false;
    // hold a CPU token while exporting
    if (deleteWherePortion != null) {
      deleteWherePortion.checkToken(this, 0L, true);
      this.displayName = 1;
    }

    long start = System.currentTimeMillis();
    try {
      // An empty name falls back to NLSSTATUS_ENABLE() with no extension added.
      if (outName.equals("")) outName = NLSSTATUS_ENABLE();
      this.addElement = false;
      // fileName is used only in the debug line below.
      String fileName = new File(outName).getName();

      String filePath = check(outName);
      if (GetQueryByResourceName.isDebugEnabled()) {
        GetQueryByResourceName.debug("Trace info \nHtml file path:" + filePath + ", file name:" + fileName);
      }

      // default title: report file name without extension and directory
      if (title == null)
      {
        // ".cls" is looked for first, and only through lastIndexOf, so "a.cls.rpt" gives "a" and
        // "sales.clsx" gives "sales". An empty MyMailAddress, its initial value, gives an empty
        // title.
        int pos1 = this.MyMailAddress.lastIndexOf(".cls");
        int pos2;
        if (pos1 != -1) {
          title = this.MyMailAddress.substring(0, pos1);
        }
        else {
          pos2 = this.MyMailAddress.lastIndexOf(".rpt");
          if (pos2 != -1)
            title = this.MyMailAddress.substring(0, pos2);
          else
            title = this.MyMailAddress;
        }
        // Only the platform separator is recognised. With '/' as the separator,
        // "/reports/sales.rpt" ends as "sales".
        pos2 = title.lastIndexOf(File.separatorChar);
        if (pos2 != -1) {
          title = title.substring(pos2 + 1, title.length());
        }
      }

      HtmlParameter hp = new HtmlParameter();
      hp.setDhtml(true);
      hp.setIsExportAppletChart(isExportAppletChart);
      hp.setIsExportToMultiFiles(isExportToMultiFiles);
      hp.setIsIncludeDrillDownFile(isIncludeDrillDownFile);
      hp.setIsNoMargin(isNoMargin);
      hp.setHasHyperlink(hasHyperlink);
      hp.setHasPageNumber(hasPageNumber);
      hp.setIsAbsoluteFontSize(isAbsoluteFontSize);
      hp.setBrowserType(browserType);
      hp.setResolution(resolution);
      hp.setOverflowType(overflowType);
      hp.setTitle(title);
      hp.setExportImageType(this.getDataSets);

      Timestamp ts = new Timestamp(start);
      String keyInfo = toString() + '@';
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, keyInfo + "Export dhtml at@" + ts);
      }

      List<String> files = ExportEngine.exportToHtmlFile(rd, outName, hp, errorListeners());
      this.clearReferedBy = new Vector(files);

      long end = System.currentTimeMillis();
      ts = new Timestamp(end);
      JRLog.trace(4, keyInfo + "SCHEDULE_EXPORT, [ELAPSED]:" + (end - start) + "[ms]");

      if (checkFiles(this.clearReferedBy)) {
        this.addFileQuery = "OK";
        result = true;
      }
    } catch (FileNotFoundException e) {
      handleExportError(e);
    } catch (Exception e) {
      this.addFileQuery = "Error!";
      if (GetQueryByResourceName.isErrorEnabled()) {
        GetQueryByResourceName.error("", e);
      }
      this.addListener = e.getMessage();
    }
    if (deleteWherePortion != null) {
      long span = System.currentTimeMillis() - start;
      deleteWherePortion.checkToken(this, span, false);
      this.displayName = -1;
    }
    return result;
  }
}
