package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.cs.jacl.SecurityData;
import jet.datastream.Communicator;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.export.print.JReportPrintListener;
import jet.export.util.ExportUtil;
import jet.formula.ParamDesc;
import jet.ie.ConvertToJCommunicator;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;
import jet.ie.VersionException;
import jet.jetc.util.JetCManager;
import jet.log.JRLogger;
import jet.report.JetRptDataSource;
import jet.report.JetRptReportPanel;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JReportEngine;
import jet.security.PageFilter;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.JFieldValueNLSManager;
import jet.util.ThreadErrorListener;
import jet.util.tokenChecker;

/**
 * Per-run settings held here (locale, encoding, connection, security data and so on) are copied
 * into every JReportEngine this bean creates. Changes made after an engine is built do not reach
 * that engine.
 */
public class JREngine implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine {
    private String filePath = "";
    private String catName = "";
    private String RegisterUDO = "";
    private Properties smtpProperties = null;
    private String smtpPort = "";
    private boolean addElement = false;
    private String statusMessage = "No Report Load";
    private Thread runThread = null;
    private SheetContainer sheetContainer;
    private boolean cacheLoadedCatalogs = true;
    private JReportEngine reportEngine = null;
    private Vector listeners;
    private String charValue = null;
    private String check = null;
    private String checkEnv = null;
    private String checkToken = null;
    private ResultSet userResultSet = null;
    private Connection connection = null;
    private boolean fetchSupportInfo = false;
    private int priority = 5;
    private Locale locale = Locale.getDefault();
    private String encoding = defaultEncoding;
    private TimeZone timeZone = TimeZone.getDefault();
    private String clientName;
    private boolean currentThread;
    private int[] communicatorIds;
    static CPUToken cpuToken;
    int engineId;
    long startTime;
    boolean dhtml;
    public static int NLSSTATUS_ENABLE;
    private int nlsStatus = NLSSTATUS_AUTO;
    private static SecurityData securityData;
    String userName = null;
    private SecurityContext securityContext;
    JdbcDriversConfig driversConfig;
    private ServerInfo serverInfo = null;
    private String communicatorKey = "";
    private String dataSetInfo = null;
    private String dataSetInfos = null;
    private String wherePortionName = null;
    private String wherePortionString = null;
    private String defaultValue = "";
    private JRSetEngine reportSetEngine = null;
    private String extraNameChar = null;
    private static JRLogger logger;
    public static final int GB;
    public static final int BIG5;

    /**
     * Cuts the name at the last ".cls", so "/rpt/Sales.cls" gives "Sales" and "a.cls.bak" gives
     * "a". A name without ".cls" is returned whole.
     */
    private String defaultFileName() {
        String name = new File(this.filePath).getName();
        int dotIdx = name.lastIndexOf(".cls");
        if(dotIdx != -1)
            name = name.substring(0, dotIdx);

        return name;
    }

    public int getFetchingCount() {
        return -1;
    }

    public int getGroupingCount() {
        return -1;
    }

    public int getPagingCount() {
        return -1;
    }

    /**
     * Every registered listener receives ThreadException with an empty-message Exception, in
     * registration order. The return value is always false.
     */
    public boolean afterRun() {
        boolean result = false;
        if(this.listeners != null) {
            int count = this.listeners.size();

            for(int i = 0; i < count; ++i) {
                ((ThreadErrorListener)this.listeners.elementAt(i)).ThreadException(Thread.currentThread(), new Exception(""));
            }

            return result;
        } else {
            return result;
        }
    }

    public boolean preinitEngine() throws EngingPreinitException {
        return false;
    }

    /**
     * Requires reportSetEngine to be set. Returns null when the report set has no parameter
     * vector, not an empty table.
     */
    public Hashtable getParamDescs() {
        Vector parameters = this.reportSetEngine.getParameters();
        if(parameters != null){
            return ParamDesc.changedVectorToHash(parameters);
        }
        else{
            return null;
        }
    }

    // Keeps the parameters no other parameter refers to, plus their first shown dependents unless skipped.
    private Hashtable getShowParamDescs(Hashtable paramDescs, boolean skipDependents) {
        Hashtable result = new Hashtable();
        // The clone is what gets pruned, so the caller's table keeps every entry. The loop below
        // still reads descriptors from the original table.
        Hashtable topLevel = (Hashtable)paramDescs.clone();
        Vector referParams = ParamDesc.getReferPara(paramDescs);

        for(int i = 0; i < referParams.size(); ++i) {
            ParamDesc desc = (ParamDesc)referParams.get(i);
            // Names are compared upper-cased, so paramDescs must be keyed by upper-cased names for
            // referenced parameters to be removed.
            if(topLevel.containsKey(desc.getName().toUpperCase())) {
                topLevel.remove(desc.getName().toUpperCase());
            }
        }

        Enumeration keys = topLevel.keys();

        while(keys.hasMoreElements()) {
            ParamDesc desc = (ParamDesc)paramDescs.get(keys.nextElement());
            result.put(desc.getName().toUpperCase(), desc);
            if(!skipDependents) {
                Vector shown = new Vector();
                ParamDesc.getFirstShowParamDescs(paramDescs, shown, desc, desc.getStrValue());

                for(int i = 0; i < shown.size(); ++i) {
                    ParamDesc shownDesc = (ParamDesc)shown.get(i);
                    // A dependent whose upper-cased name is already present replaces the earlier
                    // entry.
                    result.put(shownDesc.getName().toUpperCase(), shownDesc);
                }
            }
        }

        return result;
    }

    /**
     * A null desc returns the full parameter list through the other overload. Otherwise the result
     * holds only the parameters affected by desc or its value.
     */
    public Vector getReportParams(String reportName, ParamDesc desc, String value, boolean noCascade) throws Exception {
        if(desc == null) {
            return this.getReportParams(reportName, true);
        } else {
            Hashtable paramsBuffer = this.reportSetEngine.getParamsBuffer();
            // An empty or missing buffer is rebuilt from the parameter vector, so lookups below
            // always have a table to search.
            if(paramsBuffer == null || paramsBuffer.size() == 0) {
                paramsBuffer = ParamDesc.changedVectorToHash(this.reportSetEngine.getParameters());
            }

            Vector related = null;
            if(!desc.IsParameters()) {
                related = desc.getReferedBy();
                if(related != null && !related.isEmpty()) {
                    // The new value is set before the referring parameters are refreshed, so they
                    // compute against it. The name and value are also kept in dataSetInfo and
                    // dataSetInfos.
                    desc.setValue(value, null);
                    this.dataSetInfo = desc.getName();
                    this.dataSetInfos = desc.getStrValue();
                    this.refreshReferedParams(related, desc);
                } else {
                    related = new Vector();
                }

                // desc comes first, then its referrers. For "A" referred to by B and C this gives
                // {"A","B","C"}. With no referrers it is {"A"}, and an empty vector is returned.
                String[] changedNames = new String[related.size() + 1];
                changedNames[0] = desc.getName();
                for(int i = 0; i < related.size(); ++i) {
                    changedNames[i + 1] = ((ParamDesc)related.get(i)).getName();
                }

                this.reportSetEngine.notifyChangedParameter(changedNames);
                return related;
            } else {
                related = new Vector();
                if(value != null) {
                    related = ParamDesc.getFirstLevelRelatedParamByValue(paramsBuffer, desc, value);
                } else {
                    // A null value falls back to the parameter's default value when finding
                    // related parameters.
                    related = ParamDesc.getFirstLevelRelatedParamByValue(paramsBuffer, desc, desc.getDefaultValue());
                }

                // noCascade keeps only the first-level parameters and skips the refresh.
                if(!noCascade && related != null && !related.isEmpty()) {
                    Hashtable relatedHash = ParamDesc.changedVectorToHash(related);
                    this.addReferedParameters(paramsBuffer, relatedHash);
                    Enumeration elements = relatedHash.elements();

                    while(elements.hasMoreElements()) {
                        Object element = elements.nextElement();
                        if(!related.contains(element)) {
                            // Parameters added by the cascade go in front of the first-level ones,
                            // each new one ahead of the previous.
                            related.insertElementAt(element, 0);
                        }
                    }

                    this.refreshReferedParams(related, (ParamDesc)null);
                }

                return related;
            }
        }
    }

    public void initParamsWithString(Hashtable params, Locale paramLocale) throws InvalidParameterException {
    }

    /**
     * Values already in params win; engine descriptors only fill missing keys, and params is
     * modified in place. Returns false when there is no engine. It also returns false when
     * afterInitParameter throws, after the exception is passed to each listener.
     */
    public boolean initParamsWithDesc(Hashtable params, Locale paramLocale) throws InvalidParameterException {
        boolean result = false;
        if(this.reportEngine != null) {
            Hashtable engineParams = this.reportEngine.getParamDescs();
            Enumeration keys = engineParams.keys();

            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if(!params.containsKey(key)) {
                    params.put(key, engineParams.get(key));
                }
            }

            this.reportEngine.initParamsWithDesc(params, paramLocale, this.encoding);

            try {
                return this.reportEngine.afterInitParameter(this);
            } catch (Exception e) {
                if(this.listeners != null) {
                    int count = this.listeners.size();

                    for(int i = 0; i < count; ++i) {
                        ((ThreadErrorListener)this.listeners.elementAt(i)).ThreadException(Thread.currentThread(), e);
                    }

                    return result;
                } else {
                    return result;
                }
            }
        } else {
            return result;
        }
    }

    public Vector getDrivers(String driver) {
        if(this.reportEngine != null) {
            this.reportEngine.getDrivers(driver);
        }
        return null;
    }

    public void initDriver(String driver) {
        if(this.reportEngine != null) {
            this.reportEngine.initDriver(driver);
        }
    }

    public Vector getAvlGroupFields() {
        return this.reportSetEngine.C();
    }

    public Hashtable getSubRptAvlGrp() {
        return this.reportEngine != null?this.reportEngine.getSubRptAvlGrp():null;
    }

    public Hashtable getParamToSubRpt() {
        return this.reportEngine != null?this.reportEngine.getParamToSubRpt():null;
    }

    private JReportEngine createReportEngine(JetUUniverse universe, JetRptReportPanel panel) {
        return this.createReportEngine(universe, panel, true);
    }

    /**
     * With useToken false the engine gets a null CPU token instead of the shared static one.
     */
    private JReportEngine createReportEngine(JetUUniverse universe, JetRptReportPanel panel, boolean useToken) {
        JReportEngine cach = new JReportEngine(universe, panel, this.currentThread, useToken ? cpuToken : null);

        cach.setID(this.engineId);
        cach.setStart(this.startTime);
        cach.setDHTML(this.dhtml);
        JetRptDataSource dataSource = null;
        String name;
        if(this.defaultValue.length() == 0 && this.catName.length() == 0) {
            dataSource = panel.getDataSource();
            byte[] formulae = dataSource.getFormulae();
            if(formulae != null && formulae.length > 0) {
                try {
                    name = dataSource.sNSourceName;
                } catch (Exception e) {
                    ;
                }
            }
        }

        if(this.sheetContainer != null) {
            name = panel.getInstName();
            // The sheet container's connection for this panel replaces this.connection. It stays
            // in place for later engines even when it is null.
            this.connection = this.sheetContainer.getConnection(name);
            this.wherePortionName = this.sheetContainer.getNamedWherePortion(name);
            this.wherePortionString = this.sheetContainer.getWherePortion(name);
            if(this.wherePortionName != null) {
                cach.setWherePortionName(this.wherePortionName);
            }

            if(this.wherePortionString != null) {
                cach.setWherePortionString(this.wherePortionString);
            }
        }

        if(this.userResultSet != null) {
            cach.setUserResultSet(this.userResultSet);
        }

        // The field connection is applied first. The four-string overload below runs afterwards
        // when any of its values is set.
        if(this.connection != null) {
            cach.setConnection(this.connection);
        }

        // One non-null value is enough to make this call; the others may be passed as null.
        if(this.charValue != null || this.check != null || this.checkEnv != null || this.checkToken != null) {
            cach.setConnection(this.charValue, this.check, this.checkEnv, this.checkToken);
        }

        cach.setFetchSupportInfo(this.fetchSupportInfo);
        cach.setPriority(this.priority);
        cach.setLocale(this.locale);
        cach.setEncoding(this.encoding);
        cach.setClientName(this.clientName);
        cach.setTimeZone(this.timeZone);
        cach.setServerInfo(this.serverInfo);
        cach.setSecurityData(securityData);
        cach.setSecurityContext(this.securityContext);
        cach.setUserName(this.userName);
        return cach;
    }

    /**
     * Uses the same limit for the catalog cache and the report cache.
     */
    public static void setCacheSize(int size) {
        setCacheSize(size, size);
    }

    /**
     * A limit is applied only when it is not below the number of entries already cached. With 5
     * catalogs cached, setCacheSize(3, n) leaves the catalog cache unchanged, while 5 or more is
     * applied. A null name list counts as 0.
     */
    public static void setCacheSize(int catSize, int rptSize) {
        JetCManager cach = new JetCManager();
        int cached = cach.getCachedCatNames() == null?0:cach.getCachedCatNames().size();
        if(cached <= catSize) {
            cach.setCatCacheSize(catSize);
            cach.cacheLoadedCatalogs(true);
        }

        cached = cach.getCachedRptNames() == null?0:cach.getCachedRptNames().size();
        if(cached <= rptSize) {
            cach.setRptCacheSize(rptSize);
            cach.cacheLoadedReports(true);
        }
    }

    public boolean saveRunnableResult(String fileName) {
        return this.saveRSD(fileName);
    }

    public boolean saveRunnableResult(String fileName, boolean zip) {
        return this.saveResultFile((Communicator)null, fileName, zip);
    }

    public boolean saveRunnableResult(Communicator communicator, String fileName) {
        return this.saveResultFile(communicator, fileName, false);
    }

    public boolean exportToRst(String source, String target) {
        boolean result = false;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() :" + source + "," + target);
        }

        try {
            long copied = ExportUtil.cloneRSTFile(source, target);
            // Success means the clone reported a positive count. An IOException is logged and
            // yields false.
            result = copied > 0L;
        } catch (IOException e) {
            if(logger.isErrorEnabled()) {
                logger.error("", e);
            }
        }

        return result;
    }

    public boolean exportToRst(String fileName) {
        boolean result = false;
        // extraNameChar holds for this export only and is reset afterwards. disableFileFlag runs
        // even when no communicator was found and enableFileFlag was never called.
        this.extraNameChar = this.currentIndexedName(0);
        Communicator communicator = this.getCommunicator();
        if(communicator != null) {
            this.enableFileFlag((String)null, (String)null);
            result = this.exportWithCommunicator(communicator, fileName, false);
        }

        this.extraNameChar = null;
        this.disableFileFlag(null, null);
        return result;
    }

    public boolean exportToRst(String fileName, boolean zip) {
        boolean result = false;
        this.extraNameChar = this.currentIndexedName(0);
        Communicator communicator = this.getCommunicator();
        if(communicator != null) {
            this.enableFileFlag((String)null, (String)null);
            result = this.exportWithCommunicator(communicator, fileName, zip);
        }

        this.extraNameChar = null;
        this.disableFileFlag(null, null);
        return result;
    }

    private boolean exportWithCommunicator(Communicator communicator, String fileName, boolean zip) {
        return this.exportWithCommunicatorPort(communicator, fileName, zip, 0);
    }

    private boolean exportWithCommunicatorPort(Communicator communicator, String fileName, boolean zip, int exporterType) {
        boolean result = false;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() :" + fileName + "," + zip + "," + exporterType);
        }

        try {
            // fileName must be non-null here; an empty name becomes the default export name plus
            // ".rst".
            if(fileName.equals("")) {
                fileName = this.defaultExportName() + ".rst";
            }

            this.addElement = false;
            RSTExporter exporter = RSTExporterFactory.createRSTExporter(exporterType, fileName);
            String tempName = null;
            String tempText = null;
            String reportId = this.reportSetEngine.getReportSet().getCurReportId();
            JetRptReport report = this.reportSetEngine.getReportSet().getCurReport();

            String viewName = report.getCurViewName();
            exporter.zipRST(zip);
            exporter.setCatalogPath(report.getResourcePath());
            // PageFilter communicators are wrapped in ConvertToJCommunicator before they are
            // handed to the exporter.
            if(communicator instanceof PageFilter) {
                exporter.setCommunicators(reportId, viewName, new ConvertToJCommunicator((PageFilter)communicator));
            } else {
                exporter.setCommunicators(reportId, viewName, communicator);
            }

            String[] attachInfo = new String[]{report.getDisplayName()};
            Vector attachList = new Vector();
            attachList.add(attachInfo);
            Hashtable attachInfos = new Hashtable();
            attachInfos.put(reportId, attachList);
            exporter.setReportAttachInfos(attachInfos);
            JFieldValueNLSManager nlsManager = this.reportSetEngine.getNlsManager(reportId, viewName);
            if(nlsManager != null) {
                exporter.setNLSManager(reportId, viewName, nlsManager);
            }

            Hashtable reportInfos = new Hashtable();
            Vector infoList = new Vector();
            // Layout: [view name, report description or "", display name of the current view or
            // ""].
            String[] viewInfo = new String[3];
            viewInfo[0] = viewName;
            if(report.getDescription() != null) {
                viewInfo[1] = report.getDescription();
            } else {
                viewInfo[1] = "";
            }

            JetRptView vm = report.getCurrentViewObject();
            if (vm.displayName.get() != null) {
                viewInfo[2] = vm.displayName.get();
            } else {
                viewInfo[2] = "";
            }

            infoList.add(viewInfo);
            reportInfos.put(reportId, infoList);
            exporter.setReportInfos(reportInfos);

            try {
                exporter.saveRSTFile();
            } catch (JRStopEngineException e) {
                if(JRLog.isTrace(6)) {
                    JRLog.trace(6, "engine be stopped");
                }
            }

            exporter.clear();
            // true requires the target file to exist after saving; statusMessage becomes "OK" only
            // in that case.
            if(this.checkFileExists(fileName)) {
                result = true;
                this.statusMessage = "OK";
            }
        } catch (FileNotFoundException e) {
            this.handleExportError(e);
        } catch (VersionException e) {
            this.handleExportError(e);
        }

        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() : finish");
        }

        return result;
    }

    /**
     * Keys of reportViews are report ids and values are Vectors of view names. Ids with no report
     * are skipped. A null vector adds attach info but no view info for that report. Unlike the
     * single-report export, true does not depend on the file existing.
     */
    public boolean exportToRst(Map reportViews, String fileName, boolean zip) {
        boolean result = false;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() :" + fileName + "," + zip + "," + reportViews);
        }

        try {
            if(fileName == null || fileName.equals("")) {
                fileName = this.defaultExportName() + ".rst";
            }

            this.addElement = false;
            RSTExporter exporter = RSTExporterFactory.createRSTExporter(0, fileName);
            String tempName = null;
            String reportId = null;
            String tempText = null;
            Iterator reportIds = reportViews.keySet().iterator();
            Hashtable reportInfos = new Hashtable();
            Hashtable attachInfos = new Hashtable();
            exporter.zipRST(zip);

            while(reportIds.hasNext()) {
                reportId = (String)reportIds.next();
                tempText = null;
                JetRptReport report = this.reportSetEngine.getReportSet().getReport(reportId);

                if(report != null) {
                    exporter.setCatalogPath(report.getResourcePath());
                    String[] attachInfo = new String[]{report.getDisplayName()};
                    Vector attachList = new Vector();
                    attachList.add(attachInfo);
                    attachInfos.put(reportId, attachList);
                    Vector viewNames = (Vector)reportViews.get(reportId);
                    Vector infoList = new Vector();
                    if(viewNames != null) {
                        if(viewNames.size() == 0) {
                            // An empty vector means the current view, and that name is added to
                            // the caller's vector.
                            viewNames.add(report.getCurViewName());
                        }

                        for(int i = 0; i < viewNames.size(); ++i) {
                            String viewName = (String)viewNames.get(i);
                            this.extraNameChar = this.buildIndexedName(reportId, 0);
                            Communicator communicator = this.getCommunicator(reportId, viewName);
                            if(communicator == null) {
                                // A missing communicator for any view ends the export with false,
                                // and nothing is saved.
                                return result;
                            }

                            if(communicator instanceof PageFilter) {
                                exporter.setCommunicators(reportId, viewName, new ConvertToJCommunicator((PageFilter)communicator));
                            } else {
                                exporter.setCommunicators(reportId, viewName, communicator);
                            }

                            JFieldValueNLSManager nlsManager = this.reportSetEngine.getNlsManager(reportId, viewName);
                            if(nlsManager != null) {
                                exporter.setNLSManager(reportId, viewName, nlsManager);
                            }

                            String[] viewInfo = new String[3];
                            viewInfo[0] = viewName;
                            if(report.getDescription() != null) {
                                viewInfo[1] = report.getDescription();
                            } else {
                                viewInfo[1] = "";
                            }

                            JetRptView rpt = report.getCurrentViewObject();
                            if(rpt.displayName.get() != null) {
                                viewInfo[2] = rpt.displayName.get();
                            } else {
                                viewInfo[2] = "";
                            }

                            infoList.add(viewInfo);
                        }

                        reportInfos.put(reportId, infoList);
                    }
                }
            }

            exporter.setReportAttachInfos(attachInfos);
            exporter.setReportInfos(reportInfos);

            try {
                exporter.saveRSTFile();
            } catch (JRStopEngineException e) {
                if(JRLog.isTrace(6)) {
                    JRLog.trace(6, "engine be stopped");
                }
            }

            exporter.clear();
            result = true;
        } catch (VersionException e) {
            this.handleExportError(e);
        }

        this.extraNameChar = null;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst(): finish");
        }

        return result;
    }

    /**
     * Exports with a fixed set of options; the communicator's memory is released once the export
     * returns.
     */
    public boolean exportToHtml(String source, String target) {
        try {
            Communicator communicator = this.getCommunicator(source, this.communicatorIds);
            boolean result = this.exportToHtml(communicator, target, false, true, false, true, true, true, 0, false, false, (String)null, -1, 1);
            communicator.clearMem();
            return result;
        } catch (IOException e) {
            if(logger.isErrorEnabled()) {
                logger.error("", e);
            }

            return false;
        }
    }

    /**
     * The flags and i are passed through in the same order, with the same trailing options as the
     * two-argument form.
     */
    public boolean exportToHtml(String source, String target, boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, int i) {
        try {
            Communicator communicator = this.getCommunicator(source, this.communicatorIds);
            boolean result = this.exportToHtml(communicator, target, z, z1, z2, z3, z4, z5, i, false, false, (String)null, -1, 1);
            communicator.clearMem();
            return result;
        } catch (IOException e) {
            if(logger.isErrorEnabled()) {
                logger.error("", e);
            }

            return false;
        }
    }
}
