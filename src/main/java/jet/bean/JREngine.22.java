package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetBoolean;
import jet.controls.JetStringList;
import jet.dataengine.api.DataBlock;
import jet.datasource.InputStreamFactory;
import jet.datastream.Communicator;
import jet.exception.EngingPreinitException;
import jet.export.print.JReportPrintListener;
import jet.jetc.ReadFailureException;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptservice.api.RawDataQueryCreator;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.EngineExecuter;
import jet.util.EngineRuntimeInfo;
import jet.util.NLSBundleInfo;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

/**
 * JREngine is a class used to fill report and also provide many
 * methods for operating a report.
 */
public class JREngine implements Externalizable, JReportPrintListener,
        EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener,
        tokenChecker,
        ReportEngine {
    private String MyMailAddress = "";
    private boolean reportLoaded = false;
    private String loadStatus = "No Report Load";
    private SheetContainer sheetContainer;
    private String envName = null;
    private ResultSet resultSet = null;
    boolean exportToHtmlFile;

    private boolean exportToRtfStream;
    String currentReportName = null;

    private HashMap runtimeInfos;

    private RuntimeInfo engineRuntimeInfo = null;

    private NLSBundleInfo nlsBundleInfo = null;

    JdbcDriversConfig driversConfig;

    boolean catalogLoaded;

    private Vector scheduleListeners = null;

    private int catalogId = 0;

    Throwable lastError = null;
    private boolean useCurRuntimeInfo = true;

    private JRSetEngine jrSetEngine = null;

    // status -> RuntimeInfo
    private HashMap runtimeInfoByStatus = null;

    private boolean ignoreExportStyle;
    private String extraNameChar = null;

    private Hashtable fileFlags = new Hashtable();

    private Hashtable xmlStreamFactories;
    private Hashtable hdsStreamFactories;

    private static String[] propertyNames;

    /**
     * Sets the RuntimeInfo of this engine. The report name used to save RuntimeInfo
     * is default report of this engine. But if the report set mail address is set
     * and the report set is neen loaded, the defaultreport of this report set is
     * checked to found the report name. If the report Id is found, it will be used as key.
     *
     * @param runtimeInfo RuntimeInfo
     */
    public void setRuntimeInfo(RuntimeInfo runtimeInfo) {
        // With a report set mail address, the report set is loaded on every call to find the
        // current report id, and the info is stored under that id.
        if (ensureLoaded() && MyMailAddress != null && !MyMailAddress.equals("")) {

            String currentReportName = null;
            JetRptReportSet jetRptReportSet = null;
            try {
                jetRptReportSet = loadReportSet(MyMailAddress, null, getCatalog());
            } catch (ReadFailureException e) {
                // A load failure marks the report as not loaded, records the error, and leaves the
                // runtime info unchanged.
                reportLoaded = false;
                loadStatus = ("Error: Cannot open the report \"" + MyMailAddress
                        + "\"!");
                lastError = e;
                return;
            }
            currentReportName = jetRptReportSet.getCurReportId();
            if (runtimeInfos == null) {
                runtimeInfos = new HashMap();
            }
            // The engine info changes only when both the report id and the info are non-null.
            if (currentReportName != null && runtimeInfo != null) {
                this.engineRuntimeInfo = runtimeInfo;
                runtimeInfos.put(currentReportName, this.engineRuntimeInfo);

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, "JREngine set RuntimeInfo: " + currentReportName
                            + "," + runtimeInfo);

                }
            }
        } else {
            // Without a mail address, the info is stored as is, even when null.
            this.engineRuntimeInfo = runtimeInfo;
        }
    }

    /**
     * Sets the RuntimeInfo container to the engine.
     *
     * @param runtimeInfos HashMap
     */
    public void setRuntimeInfos(HashMap runtimeInfos) {
        // The given map is used directly, not copied, so later changes through either reference
        // are shared.
        this.runtimeInfos = runtimeInfos;
    }

    /**
     * Return the RuntimeInfo container of this engine.
     *
     * @return HashMap
     */
    public HashMap getRuntimeInfos() {
        return runtimeInfos;
    }

    /**
     * Sets the RuntimeInfo with report name.
     *
     * @param reportName String Report name or report Id
     * @param info       RuntimeInfo
     */
    public void setRuntimeInfo(String reportName, RuntimeInfo info) {
        // The map is created even when the name or info is null; those calls store nothing.
        if (runtimeInfos == null) {
            runtimeInfos = new HashMap();
        }
        if (reportName != null && info != null) {
            runtimeInfos.put(reportName, info);

            if (JRLog.isTrace(6)) {
                JRLog.trace(6, "JREngine set RuntimeInfo: " + reportName
                        + "," + info);

            }
        }
    }

    /**
     * Returns null for a null name, an empty container or an unknown name.
     */
    public RuntimeInfo getRuntimeInfo(String reportName) {
        if (reportName != null && runtimeInfos != null) {
            return (RuntimeInfo) runtimeInfos.get(reportName);
        }
        return null;
    }

    public void setRuntimeInfoByStatus(int status, RuntimeInfo info) {
        if (runtimeInfoByStatus == null) {
            runtimeInfoByStatus = new HashMap();
        }
        runtimeInfoByStatus.put(new Integer(1), info);

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JREngine set RuntimeInfo: " + status
                    + "," + info);
        }
    }

    public RuntimeInfo getRuntimeInfo(int status) {
        if (runtimeInfoByStatus != null) {
            return (RuntimeInfo) runtimeInfoByStatus.get(new Integer(1));
        }
        return null;
    }

    public void clearRuntimeInfo(int status) {
        if (runtimeInfoByStatus != null) {
            runtimeInfoByStatus.remove(new Integer(1));
        }
    }


    /**
     * Returns null when there is no set engine. The view id stays null when the report is not in
     * the report set.
     */
    public RuntimeInfo getCurRuntimeInfo(String reportName) {
        RuntimeInfo cur = null;
        if (getRptSetEngine() != null) {
            String viewId = null;
            JetRptReport report = jrSetEngine.getReportSet().getReport(reportName);
            if (report != null) {
                viewId = report.getCurViewName();
            }
            cur = getRptSetEngine().getRuntimeInfo(reportName, viewId);
            cur = checkEnv(reportName, cur);
        }
        return cur;
    }

    /**
     * Run the relayout engine on current report.
     *
     * @param reportName report name
     * @param info       RuntimeInfo
     * @return boolean
     */
    public boolean relayout(String reportName, RuntimeInfo info) {
        return relayout(reportName, info, true);
    }

    /**
     * Run the relayout engine on current report.
     *
     * @param reportName report name
     * @param info       RuntimeInfo
     * @return boolean
     */
    public boolean relayout(String reportName, RuntimeInfo info, boolean applyStyle) {
        // Read the current info before storing the new one, so the comparison below is made
        // against what the report was last laid out with.
        RuntimeInfo cur = getCurRuntimeInfo(reportName);
        // save the new runtime information
        setRuntimeInfo(reportName, info);
        if (cur != null) {
            // Returns true without relayout when the info is unchanged; returns false when there
            // is no current info.
            if (cur.equals(info)) {
                // no need to relayout
                return true;
            }
            String viewId = null;
            JetRptReport report = jrSetEngine.getReportSet().getReport(reportName);
            if (report != null) {
                viewId = report.getCurViewName();
            }
            Communicator comm = jrSetEngine.getCommunicator(reportName, viewId, true);
            if (comm == null) {
                return false;
            }
            // The communicator is attached before the set engine gets the new info and relays out;
            // a null communicator ends the call with false.
            this.attachCommunicator(comm);
            if (isPrecisionSensitive(reportName)) {
                getRptSetEngine().setRuntimeInfo(reportName, viewId, info);
                if (applyStyle) {
                    getRptSetEngine().applyStyleNls(reportName, viewId);
                }
                return getRptSetEngine().relayout(reportName, viewId);
            }else{
                // For a report that is not precision sensitive, the copy takes the current high
                // precision flag, so a change to that flag alone does not relayout and the call
                // returns false.
                RuntimeInfo copyInfo=EngineRuntimeInfo.createEngineRuntimeInfo(info);
                copyInfo.setHighPrecision(cur.isHighPrecision());
                if (!cur.equals(copyInfo)) {
                    getRptSetEngine().setRuntimeInfo(reportName, viewId, info);
                    if (applyStyle) {
                        getRptSetEngine().applyStyleNls(reportName, viewId);
                    }
                    return getRptSetEngine().relayout(reportName, viewId);
                }
            }
        }
        return false;
    }

    public boolean isDhtmlInteract() {
        return exportToRtfStream;
    }

    public void setDhtmlInteract(boolean exportToRtfStream) {
        this.exportToRtfStream = exportToRtfStream;
    }

    /**
     * A report without the PrecisionSensitive property counts as not sensitive.
     */
    private boolean isPrecisionSensitive(String reportName) {
        JetRptReport report = jrSetEngine.getReportSet().getReport(reportName);
        if (report != null && report.nameToProperty("PrecisionSensitive") != null) {
            return ((JetBoolean) report.nameToProperty("PrecisionSensitive")).get();
        }
        return false;
    }

    /**
     * Sets NLS info for this engine.
     *
     * @param nlsBundleInfo NLSBundleInfo Where to find localized text for this engine
     */
    public void setNLSBundleInfo(NLSBundleInfo nlsBundleInfo) {
        this.nlsBundleInfo = nlsBundleInfo;
    }

    /**
     * Gets NLS info for this engine.
     *
     * @return NLSBundleInfo
     */
    public NLSBundleInfo getNLSBundleInfo() {
        return this.nlsBundleInfo;
    }


    public boolean isIgnoreExportStyle(boolean ignoreExportStyle) {
        this.ignoreExportStyle = ignoreExportStyle;
        return ignoreExportStyle;
    }

    public boolean isIgnoreExportStyle() {
        return this.ignoreExportStyle;
    }

    void handleMessage(String message) {
        extraNameChar = message;
    }

    String getExtraNameChar() {
        return extraNameChar;
    }

    /**
     * The flag indexes propertyNames and must be within its bounds. Returns null when the report
     * or the property is missing.
     */
    String buildIndexedName(String reportId, int flag) {
        String indexedName = null;
        JetRptReport jetreport = jrSetEngine.getReportSet().getReport(reportId);
        if (jetreport != null && jetreport.nameToProperty(propertyNames[flag]) != null) {
            indexedName = ((JetStringList) jetreport.nameToProperty(propertyNames[flag])).get();
        }
        return indexedName;
    }

    /**
     * Returns null when no report set is loaded; otherwise the current report is used.
     */
    String getIndexedReportName(int flag) {
        JetRptReportSet jetreportset = jrSetEngine.getReportSet();
        if (jetreportset == null) {
            return null;
        }
        return buildIndexedName(jetreportset.getCurReportId(), flag);
    }

    /**
     * A null report id means the current report; if no report set is loaded, nothing is recorded.
     * The flag is stored as the string "true" or "false".
     */
    synchronized void enableFileFlag(String reportId, String viewId) {
        if (reportId == null) {
            JetRptReportSet jetreportset = jrSetEngine.getReportSet();
            if (jetreportset == null) {
                return;
            }
            reportId = jetreportset.getCurReportId();
        }

        fileFlags.put(reportId, "true");
    }

    synchronized void disableFileFlag(String reportId, String viewId) {
        if (reportId == null) {
            JetRptReportSet jetreportset = jrSetEngine.getReportSet();
            if (jetreportset == null) {
                return;
            }
            reportId = jetreportset.getCurReportId();
        }

        fileFlags.put(reportId, "false");
    }

    /**
     * Hashtable rejects null keys and values, so the report id and the factory must be non-null.
     * An IOException from the check is rethrown as JRScheduleException.
     */
    public void setXmlStreamFactory(String reportId, InputStreamFactory xmlStreamFactory) throws JRScheduleException {
        try {
            if (isXmlStreamAccepted(reportId, xmlStreamFactory)) {
                if (xmlStreamFactories == null) xmlStreamFactories = new Hashtable();
                xmlStreamFactories.put(reportId, xmlStreamFactory);
            }
        } catch (IOException e) {
            throw new JRScheduleException(e);
        }
    }

    private boolean isXmlStreamAccepted(String reportId, InputStreamFactory xmlStreamFactory) throws IOException {
        // every stream is accepted
        return true;
    }

    private boolean isHdsStreamAccepted(String reportId, String viewId, InputStreamFactory hdsStreamFactory) throws IOException {
        // every stream is accepted
        return true;
    }

    public InputStreamFactory getXmlStreamFactory(String reportId) {
        if (xmlStreamFactories != null) return (InputStreamFactory) xmlStreamFactories.get(reportId);
        return null;
    }

    /**
     * Factories are kept per report, then per view; the view id and the factory must be non-null.
     * A later call for the same report and view replaces the earlier factory.
     */
    public void setHDSStreamFactory(String reportId, String viewId, InputStreamFactory hdsStreamFactory) throws JRScheduleException {
        try {
            if (!isHdsStreamAccepted(reportId, viewId, hdsStreamFactory)) {
                return;
            }

            Hashtable temp = null;
            if (hdsStreamFactories == null) {
                hdsStreamFactories = new Hashtable();
            }

            temp = (Hashtable) hdsStreamFactories.get(reportId);
            if (temp == null) {
                temp = new Hashtable();
            }

            temp.put(viewId, hdsStreamFactory);

            // Put back so that a newly created inner table is registered; for an existing one this
            // is a no-op.
            hdsStreamFactories.put(reportId, temp);
        } catch (IOException e) {
            throw new JRScheduleException(e);
        }
    }

    /**
     * Returns null when the report or view has no factory.
     */
    public InputStreamFactory getHDSStreamFactory(String reportId, String viewId) {
        if (hdsStreamFactories != null) {
            Hashtable temp = (Hashtable) hdsStreamFactories.get(reportId);
            if (temp != null) return (InputStreamFactory) temp.get(viewId);
        }
        return null;
    }

    /**
     * The flag passed on is the inverse of exportToHtmlFile.
     */
    private JetRptReportSet loadReportSet(String reportPath, String reportName, JetUUniverse catalog) throws ReadFailureException {
        return ReportTools.loadReportSet(reportPath, reportName, !exportToHtmlFile, catalog);
    }


    /**
     * Add a ScheduleListener.
     */
    public void addScheduleListeners(ScheduleListener l) {
        // Small initial capacity; listeners already present by equals are not added twice.
        if (scheduleListeners == null) {
            scheduleListeners = new Vector(3);
        }
        if (!scheduleListeners.contains(l)) {
            scheduleListeners.addElement(l);
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, afterNewTree() + "add scheduleListener " + l);
        }
    }

    protected Vector getScheduleListeners() {
        return scheduleListeners;
    }

    public void setThreadPriority(int priority) {
        jrSetEngine.setThreadPriority(priority);
    }

    public void initBurstingReportSetEngine(String reportSetMailAddress) throws JRScheduleException {
        try {
            jrSetEngine.initBurstingReportSetEngine(reportSetMailAddress);
        } catch (EngingPreinitException e) {
            throw new JRScheduleException(e);
        }
    }

    public RawDataQueryCreator getRawDataQueryCreator(String reportName) throws JRScheduleException {
        return jrSetEngine.getRawDataQueryCreator(reportName);
    }

    /**
     * A bursting run is requested on the underlying engine before the set engine is returned;
     * returns null when there is no underlying engine.
     */
    public ReportSetEngineAPI getBurstingReportSetEngineAPI(DataBlock[] groups) throws JRScheduleException {
        JRptSetEngine engine = jrSetEngine.getRptSetEngine();
        if (engine != null) {
            engine.requestRunBurstingReport(groups);
            return jrSetEngine;
        }
        return null;
    }

    public ReportViewRuntimeInfo getReportViewRuntimeInfo(String reportName, String viewName) throws JRScheduleException {
        return jrSetEngine.getReportViewRuntimeInfo(reportName, viewName);
    }

    public void setSortMemorySize(int memSize) {
        jrSetEngine.setSortMemorySize(memSize);
    }

    public int getSortMemorySize() {
        return jrSetEngine.getSortMemorySize();
    }
};
