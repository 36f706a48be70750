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
import jet.export.mail.mailconfig;
import jet.export.print.JReportPrintListener;
import jet.log.JRLogger;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.server.api.engine.ReportEngine;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

public class JREngine
  implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine
{
  public static final int GB;
  private static String[] stringTable;
  private static JRLogger logger;
  /**
   * Until an export runs, the state reads "no", not running, with the result "No Report Load" and
   * an empty error message.
   */
  private String exportState = "no";
  private boolean exportRunning = false;
  private String exportResult = "No Report Load";
  private String exportErrorMessage = "";
  private Vector exportedFiles;
  private int[] ports = null;

  /**
   * The value is 1 while an export holds the CPU token and -1 otherwise.
   */
  private int trackingState = -1;

  String currentReportName = null;

  private EngineErrorImpl engineError = null;
  private String communicatorName = "";
  Throwable lastError = null;
  private String exportSource = null;

  /**
   * Overloads that take a report file load it through getCommunicator with this engine's ports,
   * export it, then free the communicator with clearMem. If loading throws IOException, it is
   * logged, nothing is freed, and false is returned.
   */
  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType, boolean biff8, int mode, boolean shareLabel)
  {
    try
    {
      Communicator cmr = getCommunicator(reportFile, this.ports);
      boolean result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, shareLabel);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType, boolean biff8, int mode)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.ports);
      boolean result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, false);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType, boolean biff8)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.ports);
      // With no mode and no shareLabel given, mode 0 and shareLabel false are used.
      boolean result = exportToXls(cmr, xlsPath, wordwrapType, biff8, 0, false);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.ports);
      boolean result = exportToXls(cmr, xlsPath, wordwrapType);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.ports);
      boolean result = exportToXls(cmr, xlsPath);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  private boolean exportToXls(Communicator cmr, String xlsPath)
  {
    return exportToXls(cmr, xlsPath, 0);
  }

  private boolean exportToXls(Communicator cmr, String xlsPath, int wordwrapType)
  {
    // Defaults for the shorter forms are wordwrapType 0, biff8 false, mode 0 and shareLabel false.
    return exportToXls(cmr, xlsPath, wordwrapType, false, 0, false);
  }

  public boolean exportToXls(String xlsPath)
  {
    boolean result = false;
    // exportSource holds hdTextFieldClass(7) only while this export runs and is cleared
    // afterwards. enableFileFlag runs only when a communicator exists, but disableFileFlag always
    // runs, even when getCommunicator() returned null.
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(OutputStream os)
  {
    boolean result = false;
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      // The stream form without options uses wordwrapType 0, mode 0 and shareLabel false.
      result = exportToXls(cmr, os, 0, 0, false);
    }

    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType)
  {
    boolean result = false;
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, false, 0, false);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType, boolean biff8)
  {
    boolean result = false;
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, biff8, 0, false);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType, boolean biff8, int mode)
  {
    boolean result = false;
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, false);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType, boolean biff8, int mode, boolean shareLabel)
  {
    boolean result = false;
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, shareLabel);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(OutputStream os, int wordwrapType, int mode, boolean shareLabel)
  {
    boolean result = false;
    this.exportSource = hdTextFieldClass(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, os, wordwrapType, mode, shareLabel);
    }

    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  /**
   * Core of every file export. When a CPU token is configured it is checked in with zero time
   * before the work, trackingState is 1 while it runs, and it is checked out with the elapsed time
   * afterwards. Every Exception is caught inside, so the check-out always runs on that path and
   * the method returns a flag instead of throwing.
   */
  private boolean exportToXls(Communicator cmr, String xlsPath, int wordwrapType, boolean biff8, int mode, boolean shareLabel)
  {
    boolean result = false;

    if (cpuToken != null)
    {
      // The token is checked in with zero time and the flag true before any export work begins.
      cpuToken.checkToken(this, 0L, true);
      this.trackingState = 1;
    }
    long nBeginTime = System.currentTimeMillis();
    try
    {
      // An empty path falls back to enableStatus() plus ".xls". A null path throws
      // NullPointerException, which the generic catch turns into "Error!" and false.
      if (xlsPath.equals("")) {
        xlsPath = enableStatus() + ".xls";
      }
      // exportRunning is set to false at the start of each export attempt.
      this.exportRunning = false;
      File fxlsPath = new File(xlsPath);
      String xlsFileName = fxlsPath.getName();
      // The checked path is only used in the debug trace below. The export itself receives the raw
      // xlsPath.
      String xlsFilePath = check(xlsPath);
      boolean newExcelLayout = false;
      if (logger.isDebugEnabled()) {
        logger.debug(new StringBuffer().append("Trace info \nXls file path:").append(xlsFilePath).append(", file name:").append(xlsFileName).toString());
      }

      ExcelParameter eparam = new ExcelParameter();
      eparam.setBiff8(biff8);
      eparam.setNewExcelLayout(newExcelLayout);
      eparam.setParam(mode);
      eparam.setShareLable(shareLabel);
      eparam.setWordWrapType(wordwrapType);
      Timestamp execTime = new Timestamp(nBeginTime);
      // Trace lines are prefixed with this engine's toString() and '@', so lines from concurrent
      // engines can be told apart.
      String head = new StringBuffer().append(toString()).append('@').toString();
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, new StringBuffer().append(head).append("Export excel at@").append(execTime).toString());
      }

      List l = ExportEngine.exportToExcelFile(cmr, xlsPath, eparam, crossTabClass());

      long nEndTime = System.currentTimeMillis();
      Timestamp timeStamp2 = new Timestamp(nEndTime);
      // Written at trace level 4 without an isTrace guard, as "<engine>@SCHEDULE_EXPORT,
      // [ELAPSED]:250[ms]" for a 250 ms export.
      JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(nEndTime - nBeginTime).append("[ms]").toString());

      // The field is replaced with a Vector copy of the returned list before the files are
      // checked. A failed check therefore still leaves these files in exportedFiles. A null list
      // throws here and lands in the generic catch.
      this.exportedFiles = new Vector(l);
      // The result is true only when checkFiles accepts the produced files. Otherwise it stays
      // false and exportResult keeps its previous value, because nothing resets it here.
      if (checkFiles(this.exportedFiles)) {
        this.exportResult = "OK";
        result = true;
      }
    }
    catch (FileNotFoundException e1)
    {
      this.lastError = e1;
      handleExportError(e1);
    }
    catch (ExpException e1)
    {
      this.lastError = e1;
      handleExportError(e1);
    } catch (JRStopEngineException e) {
    }
    catch (Exception e) {
      this.exportResult = "Error!";
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
      this.exportErrorMessage = e.getMessage();
      this.lastError = e;
    }

    if (cpuToken != null)
    {
      // Elapsed milliseconds since the start. For example, a start at 1000 and a finish at 1250
      // report 250 to the token.
      long executeTime = System.currentTimeMillis() - nBeginTime;
      cpuToken.checkToken(this, executeTime, false);
      this.trackingState = -1;
    }

    return result;
  }

  /**
   * Core of every stream export. A null stream returns false before the CPU token is touched, so
   * there is nothing to release on that path. The biff8 flag is never set here, unlike the file
   * export.
   */
  private boolean exportToXls(Communicator cmr, OutputStream os, int wordwrapType, int mode, boolean shareLabel)
  {
    boolean result = false;
    if (os == null) {
      logMessage("xls stream is null.");
      return false;
    }

    if (cpuToken != null)
    {
      cpuToken.checkToken(this, 0L, true);
      this.trackingState = 1;
    }
    long nBeginTime = System.currentTimeMillis();
    try {
      this.exportRunning = false;
      boolean newExcelLayout = false;

      ExcelParameter eparam = new ExcelParameter();
      eparam.setNewExcelLayout(newExcelLayout);
      eparam.setParam(mode);
      eparam.setShareLable(shareLabel);
      eparam.setWordWrapType(wordwrapType);
      Timestamp execTime = new Timestamp(nBeginTime);
      String head = new StringBuffer().append(toString()).append('@').toString();
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, new StringBuffer().append(head).append("Export excel stream at@").append(execTime).toString());
      }

      ExportEngine.exportToExcelStream(cmr, os, eparam, crossTabClass());

      long nEndTime = System.currentTimeMillis();
      Timestamp timeStamp2 = new Timestamp(nEndTime);
      JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(nEndTime - nBeginTime).append("[ms]").toString());
      // Success is read from engineError rather than from the export call. Error type -1 means
      // "OK" and true. Any other type stores the thread error's message as the result and still
      // returns true, except for type 1, which returns false.
      if (this.engineError.getErrorType() != -1) {
        this.exportResult = getThreadError().getMessage();
        if (this.engineError.getErrorType() != 1)
          result = true;
      }
      else {
        this.exportResult = "OK";
        result = true;
      }
    }
    catch (ExpException e1) {
      this.lastError = e1;
      handleExportError(e1);
    } catch (JRStopEngineException e) {
    }
    catch (Exception e) {
      this.exportResult = "Error!";
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
      this.exportErrorMessage = e.getMessage();
      this.lastError = e;
    }

    if (cpuToken != null)
    {
      long executeTime = System.currentTimeMillis() - nBeginTime;
      cpuToken.checkToken(this, executeTime, false);
      this.trackingState = -1;
    }
    return result;
  }

  /**
   * Returns the live field, not a copy. It is null until a file export reaches the assignment, and
   * stream exports never change it.
   */
  public Vector getAllXlsFile() {
    return this.exportedFiles;
  }

  private String lastPath = null;
  int mailIndex;
  public static int NLSSTATUS_ENABLE;

  private String authUser = null;
  private String authPassword = null;
  private String authRealm = null;
  private boolean authEnabled = false;
  JdbcDriversConfig driversConfig;
  /**
   * Shared by all engines in the JVM. When it is null, no token is checked and trackingState stays
   * -1.
   */
  static CPUToken cpuToken;

  /**
   * These are static fields of mailconfig, so the setting applies to every engine that sends mail
   * afterwards, not just this one.
   */
  public void configMailServer(String mailserver, String mailaddr, int port)
  {
    mailconfig.SMTPServerIP = mailserver;
    mailconfig.MyMailAddress = mailaddr;
    mailconfig.SMTPServerPort = port;
  }

  /**
   * Turns authentication on and stores the credentials with the realm. Nothing shown here turns it
   * off again.
   */
  public void setAuthencatorMessage(String authUser, String authPassword, String realm)
  {
    this.authEnabled = true;
    this.authUser = authUser;
    this.authPassword = authPassword;
    this.authRealm = realm;
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, true);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, -1, -1);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight);
  }

  /**
   * Every shorter mail overload without print options ends here with mailfrom null when not given
   * and -1 for both character sizes. One mailflag sets no-margin output for HTML, PDF, PS and RTF
   * together.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    exportToMail(mailInfo);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF)
    throws Exception
  {
    // Without an image quality, 20 is used.
    exportToMail(mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, 20);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, 20);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality)
    throws Exception
  {
    // Defaults passed on are onlyDataXML true, no schema file, transparentImage true and
    // compressText true.
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, true, null, true, true);
  }

  /**
   * This form sets no sender, so mailFrom keeps whatever MailInformation starts with.
   */
  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean truncateColumns, boolean adjustImageResolution, boolean addHeaderFooter)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(adjustImageResolution);
    mailInfo.setKeepHeadFoot(addHeaderFooter);
    exportToMail(mailInfo);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage)
    throws Exception
  {
    // Each of these steps adds one trailing option and passes false for it.
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, onlyDataXML, XMLSchemaFile, transparentImage, false);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, onlyDataXML, XMLSchemaFile, transparentImage, compressText, false);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, onlyDataXML, XMLSchemaFile, transparentImage, compressText, biff8Format, false);
  }

  /**
   * exportWholeRowColumn is accepted here and in the longer forms below but is never stored in
   * mailInfo.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format, boolean exportWholeRowColumn)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(onlyDataXML);

    mailInfo.setXSDFile(XMLSchemaFile);
    mailInfo.setTransparentImage(compressText);
    mailInfo.setCompressText(biff8Format);
    exportToMail(mailInfo);
  }

  /**
   * Same mapping as the form above, plus the word wrap setting.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format, boolean exportWholeRowColumn, int wordwrap)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(onlyDataXML);

    mailInfo.setXSDFile(XMLSchemaFile);
    mailInfo.setTransparentImage(compressText);
    mailInfo.setCompressText(biff8Format);
    mailInfo.setWordWrap(wordwrap);
    exportToMail(mailInfo);
  }

  /**
   * Same mapping as the word wrap form, plus the biff8 flag.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format, boolean exportWholeRowColumn, int wordwrap, boolean biff8)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(onlyDataXML);

    mailInfo.setXSDFile(XMLSchemaFile);
    mailInfo.setTransparentImage(compressText);
    mailInfo.setCompressText(biff8Format);
    mailInfo.setWordWrap(wordwrap);
    mailInfo.setIsBiff8(biff8);
    exportToMail(mailInfo);
  }
}
