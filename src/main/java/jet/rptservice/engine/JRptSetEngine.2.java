package jet.rptservice.engine;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.JDataEngine;
import jet.report.JReportUtil;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportInfo;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.ReportViewInfo;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.util.Tools;
import jet.security.PageACL;

/**
 * Keeps one report engine per report of the set and implements EngineListener. Each created engine
 * is also registered in rptSetCenter.
 */
public class JRptSetEngine implements EngineListener {
    // report engines, keyed by report name.
    protected Hashtable htReportEngine = new Hashtable();
    protected ReportSetCenter rptSetCenter = null;
    protected boolean singleThread;
    protected JetRptReportSet rptSet;
    private DynamicQueryInfo refreshQueryInfo = null;
    // data engine of the report set
    protected JDataEngine dataEngine = null;
    private String reportName = null;
    private ParameterManager parameterManager = null;
    private String visible;
    private String key;
    private String language;

    private HashMap rptInfos;

    /**
     * Creates rptInfos and the report and view entries on first use. For an existing view only its
     * style group is replaced.
     */
    public void setStyleGroup(String rptName, String viewName, String styleGroup) {
        JRLog.trace(6, "JRptSetEngine.setStyleGroup()..., rptName: " + rptName + " viewName: " + viewName + " styleGroup: " + styleGroup);
        if (rptInfos == null) {
            rptInfos = new HashMap();
        }
        ReportInfo rptInfo = (ReportInfo)rptInfos.get(rptName);
        if (rptInfo == null) {
            rptInfo = new ReportInfo();
            ReportViewInfo rptViewInfo = new ReportViewInfo();
            rptViewInfo.setStyleGroup(styleGroup);
            rptInfo.setRptViewInfo(viewName, rptViewInfo);
            rptInfos.put(rptName, rptInfo);
        }
        else {
            ReportViewInfo rptViewInfo = rptInfo.getRptViewInfo(viewName);
            if (rptViewInfo == null) {
                rptViewInfo = new ReportViewInfo();
                rptInfo.setRptViewInfo(viewName, rptViewInfo);
            }
            rptViewInfo.setStyleGroup(styleGroup);
        }
    }

    /**
     * Returns null when no style group has been set yet or the report is unknown.
     */
    public ReportInfo getRptInfo(String rptName) {
        if (rptInfos == null) {
            return null;
        }
        return (ReportInfo)rptInfos.get(rptName);
    }

    /**
     * Returns the names of the reports of the set that have a report engine.
     */
    public String[] getReportNames() {
        // A null name list from the set is treated as empty. The result keeps the set's report
        // order, filtered to reports that have an engine.
        String[] allReports = rptSet.getAllReportsName();
        if (allReports == null) {
            allReports = new String[0];
        }
        Vector vReportName = new Vector();
        for (int i=0; i<allReports.length; i++) {
            if (htReportEngine!=null && htReportEngine.containsKey(allReports[i])) {
                vReportName.addElement(allReports[i]);
            }
        }
        return (String[]) vReportName.toArray(new String[0]);
    }
    public Vector[] getViewNames(String[] rptNames) {
        // The result array is parallel to rptNames, one Vector of view names per report.
        Vector[] rptViewsNames = new Vector[rptNames.length];
        for (int i=0; i<rptNames.length; i++) {
            rptViewsNames[i] = new Vector();
            String[] viewNames = getReportEngine(rptNames[i]).getViewNames();
            for (int j=0; j<viewNames.length; j++) {
                rptViewsNames[i].addElement(viewNames[j]);
            }
        }
        return rptViewsNames;
    }

    public Enumeration getAllDataSetName() {
        return rptSetCenter.getAllDataSetName();
    }

    /**
     * create the data engine.
     */
    private void prepareDataEngines(JdbcDriversConfig config, boolean cacheZip) throws DSException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JRptSetEngine.prepareDataEngines()..., jdbcDriversConfig: "+config);
        }
        DataEngineOption opt = new DataEngineOption();
        opt.setJdbcDriversConfig(config);
        opt.setCacheZip(cacheZip);

        // When getEngineLock returns null no synchronization is done. Otherwise the data engine is
        // created and given its priority inside the same locked block.
        Object lock = getEngineLock();
        if (lock == null) {
            dataEngine = DataEngineFactory.createDataEngine(opt);
            dataEngine.setThreadPriority(getPriority());
        } else {
            synchronized (lock) {
                dataEngine = DataEngineFactory.createDataEngine(opt);
                dataEngine.setThreadPriority(getPriority());
            }
        }
    }
    /**
     * does nothing.
     */
    public void setPageNumbers(String rptName, String viewName, int[] pageNumbers) {
        return;
    }

    /**
     * always returns null.
     */
    public int[] getPageNumbers(String rptName, String viewName) {
        return null;
    }

    public PageACL getPageACL(String rptName, String viewName) {
        JRLog.trace(6, "JRptSetEngine.getPageACL()..., rptName: " + rptName+" viewName: "+viewName);
        PageACL acl = null;
        JReportEngine reportViewEngine = getReportViewEngine(rptName, viewName);
        if (reportViewEngine != null) {
            acl = reportViewEngine.getPageACL();
        } else {
            JRLog.trace(6, "report view engine is null, return null.");
        }

        JRLog.trace(6, "End of JRptSetEngine.getPageACL(). return: " + acl);
        return acl;
    }

    public boolean hasSecurity(String rptName, String viewName) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.hasSecurity()..., rptName: " + rptName+" viewName: "+viewName);
        boolean bHasSecurity = false;
        JReportEngine reportViewEngine = getReportViewEngine(rptName, viewName);
        // A missing view engine raises an exception here instead of returning false.
        if (reportViewEngine == null) {
            throw new JRScheduleException(220049, new String[] {rptName, viewName}, null);
        } else {
            ReportViewCenter viewCenter = reportViewEngine.getReportViewCenter();
            String[] containerNames = viewCenter.getAllDataContainerNames();
            if (containerNames != null && containerNames.length > 0) {
                JetRptReport rptview = viewCenter.getReportView();
                JetObject containerObject;
                // Stops at the first secured container. Containers that are neither section
                // objects nor new tables count as unsecured, so the result is true if any one
                // container is secured.
                for (int index=0;index<containerNames.length;index++) {
                    // get container.
                    containerObject = rptview.nameToObject(containerNames[index]);
                    if (containerObject instanceof JetRptSectionObject) {
                        bHasSecurity = ((JetRptSectionObject)containerObject).isSecurity();
                    } else if (containerObject instanceof JetRptNewTable) {
                        bHasSecurity = ((JetRptNewTable)containerObject).isSecurity();
                    } else {
                        bHasSecurity = false;
                    }
                    if (bHasSecurity) {
                        break;
                    }
                }
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.hasSecurity(). return: " + bHasSecurity);
        return bHasSecurity;
    }

    public boolean prepareReportEngines() {
        JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...");
        // Status 1 prepares the opened reports.
        boolean bReturn = prepareReportEngines(1);
        JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        return bReturn;
    }

    public boolean prepareReportEngines(String rptName, String viewName) {
        JRLog.trace(6, "JRptSetEngine.prepareReportEngines()..., rptName: " + rptName+" viewName: "+viewName);
        Vector vRptViews = new Vector();
        vRptViews.addElement(viewName);
        boolean bReturn = prepareReportEngines(new String[] {rptName}, new Vector[] {vRptViews});
        JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        return bReturn;
    }

    public boolean prepareReportEngines(int rptStatus) {
        // startTime is only measured when trace level 6 is on, and is only read under the same
        // check.
        long startTime = 0L;
        if (JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()..., rptStatus = "+rptStatus);
        }
        // report set.
        if (isBursting()) {
            JRLog.trace(4, new JRScheduleException(220075));
            return false;
        }

        boolean bReturn = true;
        Object lock = getEngineLock();
        if (lock == null) {
            bReturn = prepareEnginesByStatus(rptStatus);
        } else {
            synchronized (lock) {
                bReturn = prepareEnginesByStatus(rptStatus);
            }
        }

        if (JRLog.isTrace(6)) {
            displayStructure();
            JRLog.trace(6, "prepare report engines, cost time: "+(System.currentTimeMillis()-startTime)+"[ms]");
            JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        }
        return bReturn;
    }

    /**
     * @param rptNames, report names.
     * @param vRptViews, report view names.
     */
    public boolean prepareReportEngines(String[] rptNames, Vector[] vRptViews) {
        long startTime = 0L;
        if (JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...," + "rptNames = " + Tools.toString(rptNames) +
                " vRptViews = "+Tools.toString(vRptViews));
        }
        // Null input creates nothing and still reports success.
        if (rptNames == null || vRptViews == null) {
            JRLog.trace(5, "warning: rptNames or vRptViews is null!");
            return true;
        }
        // report set.
        if (isBursting() && (rptNames.length != 1 || vRptViews.length != 1 || vRptViews[0].size() != 1)) {
            JRLog.trace(5, "error: only support one bursting report!");
            return false;
        }

        Object lock = getEngineLock();
        if (lock == null) {
            createReportEngines(rptNames, vRptViews);
        } else {
            synchronized (lock) {
                createReportEngines(rptNames, vRptViews);
            }
        }

        if (JRLog.isTrace(6)) {
            displayStructure();
            JRLog.trace(6, "prepare report engines, cost time: "+(System.currentTimeMillis()-startTime)+"[ms]");
            JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        }
        // Always true once the bursting check has passed.
        return true;
    }

    /**
     * Reuses an existing engine for a report name. A new engine is also registered with
     * rptSetCenter under the same name, so both maps stay in step. createViewEngine runs for every
     * entry, even for engines that already existed. vRptViews is read by the same index as
     * rptNames, so it must be at least as long.
     */
    private void createReportEngines(String[] rptNames, Vector[] vRptViews) {
        JRSReportEngine rptEngine;
        JetRptReport report;

        String[] rptViews;
        for (int i=0; i<rptNames.length; i++) {
            report = rptSet.getReport(rptNames[i]);
            rptViews = (String[]) vRptViews[i].toArray(new String[0]);

            rptEngine = (JRSReportEngine) htReportEngine.get(rptNames[i]);
            if (rptEngine == null) {
                rptEngine = new JRSReportEngine(report, this);
                rptEngine.setSingleThread(singleThread);
                htReportEngine.put(rptNames[i], rptEngine);

                ReportCenter rptCenter = new ReportCenter(rptEngine, rptNames[i]);
                rptSetCenter.setReportCenter(rptNames[i], rptCenter);
            }

            rptEngine.createViewEngine(report, rptViews);
        }
    }

    /**
     * Status 0 prepares only the current report, 1 the opened reports and 2 all reports. Any other
     * value returns false without touching any engine. A null name list still returns true.
     */
    private boolean prepareEnginesByStatus(int rptStatus) {
        String[] rptNames = null;
        switch (rptStatus) {
            case 0:
            // The current report id is used as the report name key.
            rptNames = new String[] {rptSet.getCurReportId()};
            break;
            case 1:
            rptNames = rptSet.getOpenedRptNames();
            break;
            case 2:
            rptNames = rptSet.getAllReportsName();
            break;
            default:
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...,invalid rpt status: "+rptStatus);
            return false;
        }

        JRSReportEngine rptEngine;
        JetRptReport report;

        if (rptNames != null) {
            for (int i=0; i<rptNames.length; i++) {
                report = rptSet.getReport(rptNames[i]);
                rptEngine = (JRSReportEngine) htReportEngine.get(rptNames[i]);
                if (rptEngine == null) {
                    rptEngine = new JRSReportEngine(report, this);
                    rptEngine.setSingleThread(singleThread);
                    htReportEngine.put(rptNames[i], rptEngine);

                    ReportCenter rptCenter = new ReportCenter(rptEngine, rptNames[i]);
                    rptSetCenter.setReportCenter(rptNames[i], rptCenter);
                }
                rptEngine.createViewEngine(report, rptStatus);
            }
        }
        return true;
    }

    private boolean rsdPending = false;
    private RSDInfo rsdInfo = null;
    protected RSDInfoForSingleRptSet rsdInforForRptSet = null;
    public boolean prepareReportEngines(RSDInfo rsdInfo) {
        long startTime = 0L;
        if (JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...," + "rsdInfo = " + rsdInfo);
        }
        // report set.
        if (isBursting()) {
            JRLog.trace(4, new JRScheduleException(220075));
            return false;
        }

        // rsdInfo and rsdPending are set before any engine is prepared, and stay set even if
        // preparing fails later.
        this.rsdInfo = rsdInfo;
        rsdPending = true;
        int rsdIndex = getRSDIndex();
        rsdInfo.getMainRptSetName();
        rsdInforForRptSet = rsdInfo.getRSDInfoForRptSet(rsdIndex);
        // Parameter values are handed to the parameter manager before any engine is created.
        parameterManager.setValidParamValues(rsdInfo.getParameter());

        // set deniedBLArray
        rptSetCenter.setDeniedBLColumns(1, rsdInfo.getDeniedBLNames(1));

        // Each key is a report name and its value is that report's Vector of view names. Both
        // arrays are filled in the map's iteration order, so index i pairs a report with its
        // views.
        Map rptInfos = rsdInfo.getReportInfos(0);
        int size = rptInfos.size();
        String[] rptNames = new String[size];
        Vector[] vRptViews = new Vector[size];
        int i = 0;
        Iterator it = rptInfos.keySet().iterator();
        while (it.hasNext()) {
            rptNames[i] = (String)it.next();
            vRptViews[i] = (Vector)rptInfos.get(rptNames[i]);
            i++;
        }
        boolean bResult = prepareReportEngines(rptNames, vRptViews);

        // image mapping table
        Hashtable IWmapping = rsdInfo.getImgMappingTable();
        // The image mapping is applied after the engines are prepared, and skipped when absent.
        if (IWmapping != null) {
            JReportUtil.setImgMappingtable(rptSet, IWmapping);
        }

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "prepare report engines, total cost time: "+(System.currentTimeMillis()-startTime)+"[ms]");
            JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines(rsdInfo).");
        }
        return bResult;
    }

    /**
     * @param rptName, report name.
     * @param viewName, report view name.
     **/
    public void runReport(String rptName, String viewName) {
        JRLog.trace(6, "JRptSetEngine.runReport()..., rptName: " + rptName + " viewName: "+viewName);
        // Wraps the single report and view into one-element parallel arrays.
        String[] rptNames = new String[] {rptName};
        Vector[] vViewNames = new Vector[1];
        vViewNames[0] = new Vector();
        vViewNames[0].addElement(viewName);

        runReport(rptNames, vViewNames);
        JRLog.trace(6, "End of JRptSetEngine.runReport()...");
    }

    //re-layout report view.
    public boolean relayout(String rptName, String viewName) {
        boolean bLog = JRLog.isTrace(6);
        if (bLog) {
            JRLog.trace(6, "JRptSetEngine.relayout()..., rptName: "+rptName+" viewName: "+viewName);
        }

        // htReportEngine is protected and may be replaced, so null is checked here.
        if (htReportEngine == null) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), no any report engines, return false.");
            return false;
        }

        // Only a view already requested to run can be laid out again. It is re-added to the
        // requested views before relayout is called.
        if (!isViewRequested(rptName, viewName)) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), report view don't be requested to run, return false.");
            return false;
        }

        JRSReportEngine rptEngine = (JRSReportEngine) htReportEngine.get(rptName);
        if (rptEngine == null) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), report engine don't exist, return false.");
            return false;
        }
        ReportViewNames rptViewNames = new ReportViewNames();
        rptViewNames.addViewName(rptName, viewName);
        addRequestedViews(rptViewNames);
        boolean result = rptEngine.relayout(viewName);
        if (bLog) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), return "+result);
        }
        return result;
    }
    /**
     * @param rptNames, report names.
     * @param vViewNames, report view names of each report.
     **/
    public void runReport(String[] rptNames, Vector[] vViewNames) {
        JRLog.trace(6, "JRptSetEngine.runReport()..., rptNames: "+ Tools.toString(rptNames)+" vViewNames: "+Tools.toString(vViewNames));
        // If the request is rejected, the method returns before the engine state is changed. State
        // 7 is set once, before any view is dispatched.
        if (!requestRunReport(rptNames, vViewNames)) {
            return;
        }
        setEngineState(7);

        String rptName;
        String[] vs;
        for (int i = 0; i < rptNames.length; i++) {
            rptName = rptNames[i];
            // vViewNames[i] holds the views of rptNames[i]. Each view is dispatched separately.
            vs = (String[]) vViewNames[i].toArray(new String[vViewNames[i].size()]);
            for (int j = 0; j < vs.length; j++)
                doRequestRunReport(rptName, vs[j]);
        }
        JRLog.trace(6, "End of JRptSetEngine.runReport()...");
    }

    /**
     * A per-report dynamic query takes precedence. Otherwise refreshQueryInfo is used, which may
     * be null.
     */
    public DynamicQueryInfo getUsedDynamicQueryInfo(String rptName) {
        DynamicQueryInfo queryInfo = getDynamicQueryInfo(rptName);
        if (queryInfo != null) {
            return queryInfo;
        }
        return refreshQueryInfo;
    }
}
