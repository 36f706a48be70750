package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.exception.JREngineErrorException;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.print.JReportPrintListener;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.BreakPoint;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.ReportTools;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.universe.exception.UniverseFileException;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.tokenChecker;

/**
 * Engine facade that hands report runs, parameter collection and exports to driverEngine and
 * records the outcome in statusMessage and lastError. Callers read statusMessage after each run;
 * it is "OK" only when no error was found.
 */
public class JREngine implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter,
        FinishedListener, ExportFinishListener, tokenChecker, ReportEngine {
    public static final int gbEncoding;
    private static JRLogger logger;
    private String reportSetPath = "";
    private boolean elementAdded = false;
    private String statusMessage = "No Report Load";
    private String checkResult = null;
    private String tokenValue = null;
    private Vector exportedList;
    private String lastTimeText;
    static CPUToken cpuToken;
    private int displayMode = -1;
    long startStamp;
    public static int nlsStatusEnabled;
    String currentReportName = null;
    private JetRptReportSet cachedReportSet = null;
    private EngineErrorImpl errorTracker;
    JdbcDriversConfig driversConfig;
    boolean catalogLoaded;
    private int catalogAttempts = 0;
    private String communicatorName = "";
    private String connectionStatus = null;
    private boolean reportReady = true;
    Throwable lastError = null;
    private JetUUniverse universeDesc = null;
    private JRSetEngine driverEngine = null;
    private BreakPoint engineErrorPoint = null;
    boolean enabledFlag = false;
    private String extraNameChar = null;

    /**
     * mode selects which reports are scanned: 0 the current report, 1 the opened reports, 2 all
     * reports. Any other mode frees the set and returns null. A load failure is only logged and
     * yields an empty array, not null.
     */
    public static String[] getAllDataSource(String universeName, String reportSetName, int mode) {
        String[] result = new String[0];
        JetRptReportSet rptSet = null;
        String[][] viewNames = null;
        String[] reportNames = null;
        Vector allDataContainers = new Vector();
        try {
            JetUUniverse universe = ReportTools.loadUniverse(universeName);
            rptSet = ReportTools.loadReportSet(reportSetName, null, false, universe);
        } catch (Exception e) {
            JRLog.error(1, e);
        }
        if (rptSet != null) {
            switch (mode) {
                case 0:
                    reportNames = new String[] { rptSet.getCurReportId() };
                    viewNames = new String[][] { rptSet.getReport(reportNames[0]).getViews().getAllViewNames() };
                    break;
                case 1:
                    reportNames = rptSet.getOpenedRptNames();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = rptSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                case 2:
                    reportNames = rptSet.getAllReportsName();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = rptSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                default:
                    // The report set was loaded by this call, so it is freed on every path that
                    // got one.
                    rptSet.free();
                    rptSet = null;
                    return null;
            }
            for (int i = 0; i < reportNames.length; i++) {
                for (int j = 0; j < viewNames[i].length; j++) {
                    JetRptReport rpt = rptSet.getReportView(reportNames[i], viewNames[i][j]);
                    Vector dataContainers = ObjectLogicFactory.getReportSetLogic().getDataContainers(rpt);
                    for (int k = 0; k < dataContainers.size(); k++) {
                        JetRptDataContainer dt = (JetRptDataContainer) dataContainers.elementAt(k);
                        String dbName = ReportTools.getDataSourceName(dt);
                        // Duplicates are dropped and first-seen order is kept. For example, views
                        // using A, B, A give {A, B}.
                        if (dbName != null && !allDataContainers.contains(dbName))
                            allDataContainers.add(dbName);
                    }
                }
            }
            result = new String[allDataContainers.size()];
            allDataContainers.copyInto(result);
            rptSet.free();
            rptSet = null;
        }
        return result;
    }

    /**
     * Same modes as the static variant, but works on the report set cached in this engine. The set
     * is loaded once and is not freed, so later calls reuse it.
     */
    public String[] getAllDataSource(int mode) {
        String[] result = new String[0];
        String[][] viewNames = null;
        String[] reportNames = null;
        Vector allDataContainers = new Vector();
        JetUUniverse uni = null;
        if (cachedReportSet == null) {
            try {
                uni = getCatalog();
                // If no catalog is available yet, one load attempt is made before trying again.
                if (uni == null && ensureLoaded())
                    uni = getCatalog();
                cachedReportSet = loadReportSet(reportSetPath, null, uni);
            } catch (ReadFailureException rfe) {
                lastError = rfe;
            } catch (NullPointerException npe) {
            }
        }
        if (cachedReportSet != null) {
            switch (mode) {
                case 0:
                    reportNames = new String[] { cachedReportSet.getCurReportId() };
                    viewNames = new String[][] { cachedReportSet.getReport(reportNames[0]).getViews().getAllViewNames() };
                    break;
                case 1:
                    reportNames = cachedReportSet.getOpenedRptNames();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = cachedReportSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                case 2:
                    reportNames = cachedReportSet.getAllReportsName();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = cachedReportSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                default:
                    return null;
            }
            for (int i = 0; i < reportNames.length; i++) {
                for (int j = 0; j < viewNames[i].length; j++) {
                    JetRptReport rpt = cachedReportSet.getReportView(reportNames[i], viewNames[i][j]);
                    Vector dataContainers = ObjectLogicFactory.getReportSetLogic().getDataContainers(rpt);
                    for (int k = 0; k < dataContainers.size(); k++) {
                        JetRptDataContainer dt = (JetRptDataContainer) dataContainers.elementAt(k);
                        String dbName = ReportTools.getDataSourceName(dt);
                        if (dbName != null && !allDataContainers.contains(dbName))
                            allDataContainers.add(dbName);
                    }
                }
            }
            result = new String[allDataContainers.size()];
            allDataContainers.copyInto(result);
        }
        return result;
    }

    /**
     * Lists the database names declared in the universe rather than scanning reports. Returns an
     * empty array if the universe cannot be loaded.
     */
    public static String[] getAllDataSource(String universeName) {
        JetUUniverse uni = null;
        String[] result = new String[0];
        try {
            uni = ReportTools.loadUniverse(universeName);
        } catch (ReadFailureException rfe) {
            JRLog.error(1, rfe);
        } catch (UniverseFileException ioe) {
            JRLog.error(1, ioe);
        }
        if (uni != null) {
            Vector vDbNames = uni.getAllDatabaseNames();
            result = new String[vDbNames.size()];
            vDbNames.copyInto(result);
        }
        return result;
    }

    /**
     * An explicitly caught error takes precedence over errorTracker. Once lastError is non-null,
     * later calls return it, and errorTracker.clear() does not reset it.
     */
    public Throwable getThreadError() {
        if (lastError == null)
            lastError = errorTracker.getError();
        return lastError;
    }

    public void refreshReport(String reportID) {
        driverEngine.refreshReport(reportID);
    }

    public void runAllReport() {
        runReport(false);
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
    }

    /**
     * check() refreshes reportReady and connectionStatus. When the engine is not ready, the
     * connection status is reported and nothing runs.
     */
    public void runCurrentReport() {
        check();
        if (!reportReady) {
            statusMessage = connectionStatus;
            return;
        }
        if (logger.isDebugEnabled())
            startStamp = System.currentTimeMillis();
        elementAdded = false;
        statusMessage = "Busy";
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "runCurrentReport()");
        try {
            driverEngine.runCurrentReport();
        } catch (JRScheduleException jre) {
            lastError = jre;
        }
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runCurrentReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void setRSDQuickViewMode(boolean flag) {
    }

    public boolean getIsRSDQuickViewMode() {
        return false;
    }

    /**
     * Only this run variant sets enabledFlag. If no RSD info can be loaded, it returns before any
     * run.
     */
    public void runReport(String rsdName) {
        errorTracker.clear();
        check();
        if (!reportReady) {
            statusMessage = connectionStatus;
            return;
        }
        enabledFlag = true;
        elementAdded = false;
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(").append(rsdName).append(")").toString());
        if (logger.isDebugEnabled())
            startStamp = System.currentTimeMillis();
        RSDInfo rsdInfo = loadRSDInfo(rsdName);
        if (rsdInfo == null)
            return;
        driverEngine.runReport(rsdInfo);
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void runReport() {
        errorTracker.clear();
        check();
        if (!reportReady) {
            statusMessage = connectionStatus;
            return;
        }
        elementAdded = false;
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "runReport()");
        try {
            driverEngine.runReport();
        } catch (Exception jre) {
            lastError = jre;
        }
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        // The result is saved under the result file path, with ".rst" appended when missing. For
        // example, "out/a" becomes "out/a.rst".
        String path = getResultFilePath();
        if (!path.endsWith(".rst"))
            path = new StringBuffer().append(path).append(".rst").toString();
        try {
            if (save(path))
                statusMessage = "OK";
        } catch (Exception e) {
            statusMessage = "Error!";
            JRLog.error(1, e);
        }
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    /**
     * Status comes straight from the caught exception here instead of from getThreadError, so
     * errors held only in errorTracker are not reflected.
     */
    public void runReport(Vector vector) {
        errorTracker.clear();
        check();
        if (!reportReady) {
            statusMessage = connectionStatus;
            return;
        }
        elementAdded = false;
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(").append(vector).append(")").toString());
        try {
            driverEngine.runReport(vector);
            statusMessage = "OK";
        } catch (JREngineErrorException jreeex) {
            statusMessage = jreeex.getMessage();
            lastError = jreeex;
        } catch (JRScheduleException jre) {
            statusMessage = jre.getMessage();
            lastError = jre;
        }
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void runReport(String[] IDs, Vector[] parsVector) {
        errorTracker.clear();
        check();
        if (!reportReady) {
            statusMessage = connectionStatus;
            return;
        }
        elementAdded = false;
        statusMessage = "Busy";
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "runReportInRptSystem()");
        try {
            driverEngine.runReport(IDs, parsVector);
        } catch (JRScheduleException jre) {
            lastError = jre;
        }
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void setUniverse(JetUUniverse uni) {
        universeDesc = uni;
    }

    public void notifyDelete(String filePath) {
        driverEngine.notifyDelete(filePath);
    }

    /**
     * Returns 6 when driverEngine has no report set. Otherwise it uses the current report id.
     */
    public int getEngineErrorCode() {
        JetRptReportSet rptset = driverEngine.getReportSet();
        if (rptset == null)
            return 6;
        return getEngineErrorCode(rptset.getCurReportId());
    }

    /**
     * Returns 6 without a report set and 7 when rptId is not in it. Otherwise it asks driverEngine
     * for the report's current view.
     */
    public int getEngineErrorCode(String rptId) {
        JetRptReportSet rptset = driverEngine.getReportSet();
        if (rptset == null)
            return 6;
        JetRptReport rpt = rptset.getReport(rptId);
        if (rpt == null)
            return 7;
        String viewId = rpt.getCurViewName();
        return driverEngine.getEngineErrorCode(rptId, viewId);
    }

    public Vector getParameters(JetRptReportSet rptSet, String universe) {
        return getParameters(rptSet, universe, 1);
    }

    /**
     * A universe load failure is recorded in lastError, but collection still runs with a null
     * universe. rptSet must be non-null because it is dereferenced directly.
     */
    public Vector getParameters(JetRptReportSet rptSet, String universe, int saverMode) {
        JetUUniverse uni = null;
        try {
            uni = ReportTools.loadUniverse(universe);
        } catch (ReadFailureException rfe) {
            lastError = rfe;
        } catch (UniverseFileException ioe) {
            lastError = ioe;
        }
        // The report set is handed to driverEngine before its universe is set, and parameters are
        // collected from that set.
        driverEngine.setReportSet(rptSet);
        rptSet.setUniverse(uni);
        return driverEngine.collectParameters(saverMode);
    }

    private Communicator getExportCommunicator(ExportInfo export) {
        return createCommunicator(export, true);
    }

    /**
     * With a result file name, the communicator reads that file limited to the export's page
     * numbers. Otherwise it is built from a report and view, with the current report and its
     * current view filling in missing names.
     */
    private Communicator createCommunicator(ExportInfo export, boolean checkAgg) {
        String rptname = export.getReportName();
        String viewName = export.getViewName();
        String rstname = export.getRstName();
        Communicator comm = null;
        if (rstname != null) {
            int[] pagerange = export.getPageNums();
            try {
                comm = getCommunicator(rstname, pagerange, rptname, viewName);
            } catch (IOException ioe) {
                lastError = ioe;
                // An unreadable result file gives a null communicator, which the export callers
                // treat as failure.
                handleExportError(ioe);
                comm = null;
            }
        } else {
            if (rptname == null) {
                JetRptReportSet rptset = driverEngine.getReportSet();
                // With no report set loaded, no default names can be found, so null is returned.
                if (rptset == null) {
                    comm = null;
                    return comm;
                }
                rptname = rptset.getCurReportId();
                if (viewName == null)
                    viewName = rptset.getReport(rptname).getCurViewName();
            }
            if (viewName == null) {
                JetRptReportSet rptset = driverEngine.getReportSet();
                if (rptset == null) {
                    comm = null;
                    return comm;
                }
                viewName = rptset.getReport(rptname).getCurViewName();
            }
            comm = getCommunicator(rptname, viewName, checkAgg);
        }
        return comm;
    }

    /**
     * Returns false when no communicator can be built, when the file export throws, or when the
     * tracked error has type 1. Any other tracked error only changes statusMessage and still
     * returns true.
     */
    public boolean exportToPDF(ExportInfo pars, PDFParameter arg1) {
        // extraNameChar is set only for the duration of this export and is cleared on the normal
        // and error paths below.
        extraNameChar = buildExtraName(3);
        Communicator comm = getExportCommunicator(pars);
        if (comm == null) {
            extraNameChar = null;
            return false;
        }
        // Paired with disableFileFlag for the same report name on the return paths below.
        enableFileFlag(pars.getReportName(), null);
        checkToken(comm);
        String filePath = pars.getFileName();
        OutputStream out = pars.getStream();
        boolean bStatus = true;
        long time0;
        long time1;
        // CPU token accounting around the export
        if (cpuToken != null) {
            cpuToken.checkToken(this, 0L, true);
            displayMode = 1;
        }
        time0 = System.currentTimeMillis();
        // A file and a stream can both be given, and then both exports run on the same
        // communicator.
        if (filePath != null)
            try {
                Timestamp s = new Timestamp(time0);
                String head = new StringBuffer().append(toString()).append('@').toString();
                if (JRLog.isTrace(6))
                    JRLog.trace(6, new StringBuffer().append(head).append("Export pdf at@").append(s).toString());
                List fpList = ExportEngine.exportToPDFFile(comm, filePath, arg1, getErrorListeners());
                exportedList = new Vector(fpList);
                time1 = System.currentTimeMillis();
                Timestamp teTimeStamp = new Timestamp(time1);
                // Logged at level 4 without an isTrace guard, so the elapsed time is recorded
                // whenever level 4 is enabled.
                JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time0).append("[ms]").toString());
                if (getThreadError() != null) {
                    statusMessage = getThreadError().getMessage();
                    if (errorTracker.getErrorType() == 1)
                        bStatus = false;
                } else
                    statusMessage = "OK";
            } catch (ExpException expException) {
                lastError = expException;
                handleExportError(expException);
                extraNameChar = null;
                disableFileFlag(pars.getReportName(), null);
                return false;
            } catch (JRStopEngineException jre) {
                return false;
            }
        // time0 is shared with the file export, so the elapsed time logged for the stream includes
        // any file export that ran first.
        if (out != null)
            try {
                Timestamp s = new Timestamp(time0);
                String head = new StringBuffer().append(toString()).append('@').toString();
                if (JRLog.isTrace(6))
                    JRLog.trace(6, new StringBuffer().append(head).append("Export pdf stream at@").append(s).toString());
                ExportEngine.exportToPDFStream(comm, out, arg1, getErrorListeners());
                time1 = System.currentTimeMillis();
                Timestamp teTimeStamp = new Timestamp(time1);
                JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time0).append("[ms]").toString());
                if (getThreadError() != null) {
                    statusMessage = getThreadError().getMessage();
                    if (errorTracker.getErrorType() == 1)
                        bStatus = false;
                } else
                    statusMessage = "OK";
            } catch (ExpException expException) {
                // Unlike the file branch, a stream failure does not return early. Token accounting
                // and flag cleanup still run.
                bStatus = false;
                lastError = expException;
                handleExportError(expException);
            } catch (JRStopEngineException jre) {
                return false;
            }
        if (cpuToken != null) {
            long time = System.currentTimeMillis() - time0;
            cpuToken.checkToken(this, time, false);
            displayMode = -1;
        }
        extraNameChar = null;
        disableFileFlag(pars.getReportName(), null);
        return bStatus;
    }
}
