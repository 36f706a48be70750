package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.html.HtmlPipeExporter;
import jet.export.print.JReportPrintListener;
import jet.log.JRLogger;
import jet.rptengine.EngineListener1;
import jet.rptengine.EngineRefreshListener;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JCommunicator;
import jet.server.api.engine.ReportEngine;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * Export overloads fall into two families. Those taking resultFile build a Communicator from that
 * file with communicatorIds and call clearMem after the export. Those without it use the current
 * report's communicator, set extraNameChar for the call, clear it again and end with
 * disableFileFlag.
 */
public class JREngine implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter,
        FinishedListener, ExportFinishListener, tokenChecker, ReportEngine {

    public static final int gbEncoding;
    private static String[] propertyNames;
    private static JRLogger logger;
    private String reportName = "";
    private String threadMessage = "";
    private boolean busy = false;
    private String status = "No Report Load";
    private String errorMessage = "";
    private Thread workerThread = null;
    private String checkedPath = null;
    /**
     * Returned as is by getAllHtmlFile; null until the first HTML export returns a file list.
     */
    private Vector htmlFiles;
    private Vector pdfFiles;
    private int[] communicatorIds;
    static CPUToken cpuToken;
    /**
     * Changed only by the private HTML export, and only when cpuToken is non-null.
     */
    private int tokenState = -1;
    private boolean pipeEnabled;
    public static int nlsStatusEnable;
    String currentReportName = null;
    JdbcDriversConfig driversConfig;
    private String communicatorKey = "";
    /**
     * Set by the pipe methods when they catch an exception. Cleared, together with lastError,
     * before each report run in runAndGetCommunicator.
     */
    Throwable reportError = null;
    /**
     * Set by the HTML file export when it catches an error.
     */
    Throwable lastError = null;
    /**
     * This value is copied into every HtmlParameter. It stays on the engine after an overload or
     * setHtmlImageType sets it, so later calls that take no image type reuse it. It is 0 until
     * first set.
     */
    private int exportImageType = 0;
    private EngineRefreshListener refreshListener;
    /**
     * Non-null only for the length of a current-report export overload. Each one sets it with
     * createExtraNameChar(1) and resets it to null whether or not a communicator was found.
     */
    private String extraNameChar = null;

    /**
     * Exports a saved result file instead of the current report. An IOException while building the
     * communicator is logged and returned as false. The private export catches its own exceptions,
     * so clearMem is reached after both successful and failed exports.
     */
    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, int resolution) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, resolution, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, overflowType);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    /**
     * Exports the current report with fixed settings: no applet chart; multiple files, hyperlinks,
     * page numbers and absolute font sizes on; browserType 0, resolution -1 and overflowType 1.
     * Returns false without exporting when there is no communicator, and disableFileFlag still
     * runs.
     */
    public boolean exportToHtml(String fileName) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, false, true, false, true, true, true, 0, false, false, null, -1, 1);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, false, false, null, -1, 1);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, false, (String) null, -1, 1);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, -1, 1);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, int resolution) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, resolution, 1);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, 1);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, resolution, overflowType);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    /**
     * imageType is stored on the engine before the export, so it also applies to later exports
     * that do not pass one.
     */
    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType, int imageType) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            this.exportImageType = imageType;
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, overflowType);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType, int imageType) {
        boolean exported = false;
        this.extraNameChar = this.createExtraNameChar(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            this.exportImageType = imageType;
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, resolution, overflowType);
        }
        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    /**
     * Shared worker for all HTML file exports. Returns true only when the exporter produced files
     * that checkFiles accepts. Exceptions are caught here and reported through status, lastError
     * and handleExportError instead of being thrown.
     */
    private boolean exportToHtml(Communicator communicator, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType) {
        boolean exported = false;
        // The token is checked with 0 ms before the export and with the measured elapsed time
        // after it, in that order. tokenState follows the same pair: 1 between the two calls, -1
        // afterwards.
        if (cpuToken != null) {
            cpuToken.checkToken(this, 0L, true);
            this.tokenState = 1;
        }
        long startTime = System.currentTimeMillis();

        try {
            // An empty name becomes the default file name plus ".html", so a default of "Sales"
            // gives "Sales.html". A null name is not replaced: equals throws, and the generic
            // catch below sets status to "Error!".
            if (fileName.equals("")) {
                fileName = this.getDefaultFileName() + ".html";
            }

            this.busy = false;
            File file = new File(fileName);
            String name = file.getName();
            // path and name are used only for the debug message below.
            String path = this.getFilePath(fileName);
            if (logger.isDebugEnabled()) {
                logger.debug("Trace info \nHtml file path:" + path + ", file name:" + name);
            }

            HtmlParameter parameter = new HtmlParameter();
            parameter.setIsExportAppletChart(exportAppletChart);
            parameter.setIsExportToMultiFiles(exportToMultiFiles);
            parameter.setIsIncludeDrillDownFile(includeDrillDownFile);
            parameter.setIsNoMargin(noMargin);
            parameter.setExportImageType(this.exportImageType);
            parameter.setHasHyperlink(hasHyperlink);
            parameter.setHasPageNumber(hasPageNumber);
            parameter.setIsAbsoluteFontSize(absoluteFontSize);
            parameter.setBrowserType(browserType);
            parameter.setResolution(resolution);
            parameter.setOverflowType(overflowType);
            parameter.setTitle(title);
            Timestamp timestamp = new Timestamp(startTime);
            String tracePrefix = this.toString() + '@';
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, tracePrefix + "Export html at@" + timestamp);
            }

            List files = ExportEngine.exportToHtmlFile(communicator, fileName, parameter, this.getEngineErrorListeners());
            // The exporter's list is copied into a Vector held by this engine. This happens before
            // checkFiles, so a rejected list still replaces the previous one. An export that
            // throws leaves the previous list in place.
            this.htmlFiles = new Vector<>(files);
            // status becomes "OK" only here. A rejected file list returns false and leaves status
            // and errorMessage as they were.
            if (this.checkFiles(this.htmlFiles)) {
                this.status = "OK";
                exported = true;
            }

            long endTime = System.currentTimeMillis();
            new Timestamp(endTime);
            // Unlike the guarded start message, this level-4 timing line is built on every export
            // and left to JRLog to filter. A start at 1000 ms and an end at 1250 ms logs
            // "[ELAPSED]:250[ms]".
            JRLog.trace(4, tracePrefix + "SCHEDULE_EXPORT, [ELAPSED]:" + (endTime - startTime) + "[ms]");
        } catch (FileNotFoundException e) {
            this.lastError = e;
            this.handleExportError(e);
        } catch (ExpException e) {
            this.lastError = e;
            this.handleExportError(e);
        } catch (JRStopEngineException e) {
            return false;
        } catch (Exception e) {
            this.status = "Error!";
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.errorMessage = e.getMessage();
            this.lastError = e;
            this.handleExportError(e);
        }

        if (cpuToken != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            cpuToken.checkToken(this, elapsed, false);
            this.tokenState = -1;
        }

        return exported;
    }

    public void setHtmlImageType(int imageType) {
        this.exportImageType = imageType;
    }

    public Filenames htmlPipe(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String url, ExportFinishListener listener) {
        return this.htmlPipe(fileName, exportAppletChart, exportToMultiFiles, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, url, (String) null, listener, -1);
    }

    public Filenames htmlPipe(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String url, String lastPageUrl, ExportFinishListener listener) {
        return this.htmlPipe(fileName, exportAppletChart, exportToMultiFiles, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, url, lastPageUrl, listener, -1);
    }

    /**
     * Pipes HTML pages through an HtmlPipeExporter after running the current report. Returns the
     * exporter's Filenames, or null when no communicator is obtained or an exception occurs.
     * Exceptions caught here go to reportError, not lastError.
     */
    public Filenames htmlPipe(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String url, String lastPageUrl, ExportFinishListener listener, int resolution) {
        Filenames result = null;
        // The engine registers with cpuToken here rather than calling checkToken as the file
        // exports do.
        if (cpuToken != null) {
            cpuToken.register(this);
        }

        // Pipe mode is switched on and single-thread mode off before the report runs. This method
        // resets neither on return.
        this.pipeEnabled = true;
        this.setSingleThread(false);

        try {
            // A null and an empty fileName both fall back to the default name plus ".html".
            if (fileName == null || fileName.length() == 0) {
                fileName = this.getDefaultFileName() + ".html";
            }

            this.busy = false;
            String directory = null;
            String name = null;
            // The split happens at the last File.separator, so "out" + separator + "a.html" gives
            // directory "out" and name "a.html". With no separator the directory is user.dir. Both
            // values only feed the debug message; exporter.start receives the full fileName.
            int separatorIndex = fileName.lastIndexOf(File.separator);
            if (separatorIndex != -1) {
                name = fileName.substring(separatorIndex + 1, fileName.length());
                directory = fileName.substring(0, separatorIndex);
            } else {
                name = fileName;
                directory = System.getProperty("user.dir");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Trace info \nHtml file path:" + directory + ", file name:" + name);
            }

            HtmlPipeExporter exporter = new HtmlPipeExporter(null, null);
            // The exporter is the refresh listener for the report run. A null result means no
            // report name was set or the run failed, and the pipe is then not started.
            JCommunicator communicator = this.runAndGetCommunicator(exporter);
            if (communicator != null) {
                HtmlParameter parameter = new HtmlParameter();
                parameter.setIsExportAppletChart(exportAppletChart);
                parameter.setIsIncludeDrillDownFile(includeDrillDownFile);
                parameter.setIsNoMargin(noMargin);
                parameter.setExportImageType(this.exportImageType);
                parameter.setHasHyperlink(hasHyperlink);
                parameter.setHasPageNumber(hasPageNumber);
                parameter.setIsAbsoluteFontSize(absoluteFontSize);
                parameter.setBrowserType(browserType);
                parameter.setResolution(resolution);
                parameter.setIsExportToMultiFiles(true);
                parameter.setUrl(url);
                // lastPageUrl is set only when given, so null keeps the parameter's own default.
                if (lastPageUrl != null) {
                    parameter.setLastPageURL(lastPageUrl);
                }

                // The engine adds itself before the caller's listener, so it is attached on every
                // pipe. A null caller listener is skipped.
                exporter.addListener(this);
                if (listener != null) {
                    exporter.addListener(listener);
                }

                // The page title is the report name without extension and directory.
                String title = this.reportName;
                // ".cls" is tried before ".rpt", and each cut is made at the last occurrence. The
                // directory is removed afterwards, using File.separatorChar only. For example,
                // "rpts" + separator + "Sales.cls" first gives "rpts" + separator + "Sales", then
                // "Sales".
                if (title.lastIndexOf(".cls") != -1) {
                    title = title.substring(0, title.lastIndexOf(".cls"));
                } else if (title.lastIndexOf(".rpt") != -1) {
                    title = title.substring(0, title.lastIndexOf(".rpt"));
                }

                if (title.lastIndexOf(File.separatorChar) != -1) {
                    title = title.substring(title.lastIndexOf(File.separatorChar) + 1, title.length());
                }

                parameter.setTitle(title);
                result = exporter.start(communicator, parameter, fileName);
            }
        } catch (Exception e) {
            this.status = "Error!";
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.errorMessage = e.getMessage();
            this.reportError = e;
        }

        return result;
    }

    /**
     * Pipes with a communicator and parameter prepared by the caller. No report is run, no title
     * is derived and fileName is not defaulted, so a null name from info ends in the catch with a
     * null result. A null communicator returns null without changing status. pipeEnabled and
     * single-thread mode are left as they are.
     */
    public Filenames htmlPipe(JCommunicator communicator, ExportInfo info, HtmlParameter parameter, ExportFinishListener listener) {
        Filenames result = null;
        if (cpuToken != null) {
            cpuToken.register(this);
        }

        try {
            String fileName = info.getFileName();
            this.busy = false;
            String directory = null;
            String name = null;
            int separatorIndex = fileName.lastIndexOf(File.separator);
            if (separatorIndex != -1) {
                name = fileName.substring(separatorIndex + 1, fileName.length());
                directory = fileName.substring(0, separatorIndex);
            } else {
                name = fileName;
                directory = System.getProperty("user.dir");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Trace info \nHtml file path:" + directory + ", file name:" + name);
            }

            HtmlPipeExporter exporter = new HtmlPipeExporter(null, null);
            if (communicator != null) {
                exporter.addListener(this);
                if (listener != null) {
                    exporter.addListener(listener);
                }

                result = exporter.start(communicator, parameter, fileName);
            }
        } catch (Exception e) {
            this.status = "Error!";
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.errorMessage = e.getMessage();
            this.reportError = e;
        }

        return result;
    }

    /**
     * Returns the listener stored by the last runAndGetCommunicator call that had a report name;
     * for htmlPipe that is the HtmlPipeExporter.
     */
    EngineRefreshListener getDataSource() {
        return this.refreshListener;
    }

    // Runs the current report with the given refresh listener and returns its communicator.
    private JCommunicator runAndGetCommunicator(EngineRefreshListener listener) throws Exception {
        System.currentTimeMillis();
        this.busy = false;
        this.status = "Busy";

        try {
            // Both error fields are cleared and the listener is stored before the run, so errors
            // from an earlier run are not reported for this one. A null or empty reportName leaves
            // them untouched and only sets a status message.
            if (this.reportName != null && this.reportName.length() != 0) {
                this.reportError = null;
                this.lastError = null;
                this.refreshListener = listener;
                this.runCurrentReport();
                return this.getJCommunicator();
            } else {
                this.status = "Please set report name first!";
                return null;
            }
        } catch (Exception e) {
            // Nothing escapes despite the throws clause: failures set status and errorMessage, go
            // to handleRunError and yield null.
            this.status = "Error!";
            this.errorMessage = e.getMessage();
            this.handleRunError(e);
            return null;
        }
    }

    /**
     * Hands out the engine's own Vector from the last HTML export, not a copy.
     */
    public Vector getAllHtmlFile() {
        return this.htmlFiles;
    }

    public Vector getAllPdfFile() {
        return this.pdfFiles;
    }

    /**
     * Dynamic HTML export of a saved result file, using the same fixed settings as
     * exportToHtml(String). IOException is logged and returned as false, and clearMem is called
     * once the export returns.
     */
    public boolean exportToDhtml(String resultFile, String fileName) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, false, true, false, true, true, true, 0, false, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToDhtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, false, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToDhtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToDhtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

}
