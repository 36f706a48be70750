package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.controls.JetEnumeration;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.report.JetLink;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptColAttr;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.design.LinkRecordInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.masterdetail.MasterDetailAPITools;
import jet.rptservice.design.util.GetValueTools;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ActiveMastDetailExecutor;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.InactiveMastDetailExecutor;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.Tools;
import jet.universe.tools.UniverseTools;

public class DesignServiceImpl implements DesignService {

    private Hashtable FORMULA = new Hashtable();

    private Object NAME_TYPE_DBFIELD = new Object();

    private int NAME_TYPE_FORMULA = 0;

    private Hashtable NAME_TYPE_SUMMARY = new Hashtable();

    /**
     * For every cached detail engine whose parent data container is one of
     * the given names, adds the engine, gives it an inactive master executor
     * and notifies that its detail report is closed.
     * 
     * @param re
     * @param reportViewName
     * @param dataContainerNames
     * @param ori
     */
    private void addJoinName(JReportEngine re, String reportViewName, String[] dataContainerNames, JetRptReport ori) {

        if (JRLog.isTrace(6)) {
            JRLog
                    .trace(6,
                            "DesignServiceImpl.notifyDetailEngineClose()..., engineKeyword: " + reportViewName
                                    + " dcNames: " + Tools.toString(dataContainerNames));
        }

        // A null or empty name list means no detail engine can match, so nothing is notified.
        if (dataContainerNames == null || dataContainerNames.length == 0) {
            return;
        }

        JReportEngine[] jre = null;
        Object targetObj = null;
        ReportViewCenter cache = null;

        try {
            // If the view named by reportViewName is not cached, the failure is only traced and no
            // engine is touched.
            cache = cacheReportView(re.getReportViewCenter(), reportViewName);
        } catch (JRSInvalidParameterException ex) {
            JRLog.trace(5, ex);
            return;
        }
        jre = cache.getDetailViewEngines(); // get all its detail engines from cache
        for (int i = 0; jre != null && i < jre.length; i++) {

            ReportViewCenter vce = jre[i].getReportViewCenter();
            MasterDetailInfo md = vce.getMasterDetailInfo();

            // Only detail engines whose parent query data container is in dataContainerNames are
            // handled.
            if (contains(dataContainerNames, md.getParentQueryDCName())) {
                addElement(jre[i]);

                JetRptObject jro = (JetRptObject) ori.nameToObject(md.getParentComponentName());
                JetRptDataContainer jd = (JetRptDataContainer) ori.nameToObject(md.getParentQueryDCName());
                targetObj = null;
                InactiveMastDetailExecutor ime = null;
                try {
                    Group[] availableGroups = SetShowValueForOneParamDesc(cache.getReportViewEngine(), jro);
                    JDbBufferCursor newJoinRscNames = getAvailableRscNames(re, reportViewName, jro.getInstName());

                    ime = MasterDetailAPITools.createInactiveExecutor(availableGroups, jro, jd,
                            (ActiveMastDetailExecutor) vce.getMasterExecutor(), newJoinRscNames);

                } catch (JRStopEngineException e) {
                    JRLog.trace(5, e);
                } catch (JRScheduleException e) {
                    JRLog.trace(5, e);
                }

                // If creating the executor throws, ime is still null and null is set as the master
                // executor.
                vce.setMasterExecutor(ime);

                // Listeners are notified only after the engine's master executor has been
                // replaced.
                cache.nodifyDetailReportClose(md.getParentComponentName());
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.notifyDetailEngineClose().");
    }

    /**
     * For every cached detail engine whose parent component or parent data
     * container is missing from the original report view, adds the engine,
     * gives it an inactive master executor and notifies that its detail
     * report is closed.
     * 
     * @param re
     * @param reportViewName
     * @param ori
     */
    private void addParameters(JReportEngine re, String reportViewName, JetRptReport ori) {

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "DesignServiceImpl.notifyDetailEngineClose()..., engineKeyword: "
                    + reportViewName + " oriView: " + ori);
        }

        JReportEngine[] jre = null;
        ReportViewCenter cache = null;
        Object targetObj = null;

        try {
            cache = cacheReportView(re.getReportViewCenter(), reportViewName);
        } catch (JRSInvalidParameterException ex) {
            JRLog.trace(5, ex);
            return;
        }

        jre = cache.getDetailViewEngines(); // get all its detail engines from cache
        for (int i = 0; jre != null && i < jre.length; i++) {

            ReportViewCenter vce = jre[i].getReportViewCenter();
            MasterDetailInfo md = vce.getMasterDetailInfo();

            // An engine is handled when either its parent component or its parent data container
            // no longer resolves in the cached original view; the replacement objects are then
            // looked up in ori.
            if (cache.getOriReportView().nameToObject(md.getParentComponentName()) == null
                    || cache.getOriReportView().nameToObject(md.getParentQueryDCName()) == null) {
                addElement(jre[i]);

                JetRptObject jro = (JetRptObject) ori.nameToObject(md.getParentComponentName());
                JetRptDataContainer jd = (JetRptDataContainer) ori.nameToObject(md.getParentQueryDCName());
                targetObj = null;
                InactiveMastDetailExecutor ime = null;

                try {
                    Group[] availableGroups = SetShowValueForOneParamDesc(cache.getReportViewEngine(), jro);
                    JDbBufferCursor newJoinRscNames = getAvailableRscNames(re, reportViewName, jro.getInstName());
                    ime = MasterDetailAPITools.createInactiveExecutor(availableGroups, jro, jd,
                            (ActiveMastDetailExecutor) vce.getMasterExecutor(), newJoinRscNames);

                } catch (JRStopEngineException e) {
                    JRLog.trace(5, e);
                } catch (JRScheduleException e) {
                    JRLog.trace(5, e);
                }

                // As in addJoinName, a failed executor creation leaves null as the master
                // executor.
                vce.setMasterExecutor(ime);

                cache.nodifyDetailReportClose(md.getParentComponentName());
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.notifyRemoveDetailEngineClose().");

    }

    private void addScheduleListeners(JReportEngine re, String[] engineKeywords) {

        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.notifyDetailEngineRefresh()..., dcNames: " + Tools.toString(engineKeywords));
        }

        if (engineKeywords == null || engineKeywords.length == 0) {
            return;
        }
        ReportViewCenter vc = re.getReportViewCenter();
        // Each keyword is looked up as a data container name in the current report view, and one
        // refresh notice is sent per name.
        for (int i = 0; i < engineKeywords.length; i++) {

            vc.nodifyDetailReportRefresh((JetRptDataContainer) vc.getReportView()
                    .nameToObject(engineKeywords[i]));
        }

        JRLog.trace(6, "End of DesignServiceImpl.notifyDetailEngineRefresh().");
    }

    /**
     * close the master-detail executors of re and of all its subreport engines
     * 
     * @param re
     */
    private void addSpecialFiedls(JReportEngine re) {
        JSubReportEngine[] se = re.getReportViewCenter().getAllSubReportEngine();
        JReportEngine eng = null;
        // Starting at -1 lets the first pass handle re itself and later passes its subreport
        // engines; with two subreports the passes are -1, 0 and 1, so three executors are checked.
        for (int i = -1; i < se.length; i++) {
            eng = i == -1 ? re : se[i];
            InactiveMastDetailExecutor mde = eng.getReportViewCenter().getMasterExecutor();
            if (mde != null) {
                mde.close();
            }
        }

    }

    public String[] getDatasetNames(String reportSetId, String reportName, String engineKeyword)
            throws JRScheduleException {

        ReportViewCenter vc = booleanValue(reportSetId, reportName);
        // The engine keyword selects which cached view engine's report set supplies the names.
        return cacheReportView(vc, engineKeyword).getReportViewEngine().getReportSetCenter().getDataSetNames();
    }

    public Vector getDhtmlViews(String reportSetId, String reportViewName, String dataSetName, String engineKeyword)
            throws JRScheduleException {

        ReportViewCenter vc = booleanValue(reportSetId, reportViewName);

        DataSetCenter dsc = cacheReportView(vc, engineKeyword).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dataSetName);
        // The data set center for dataSetName is used without a null check.
        return dsc.getDataSet().getDHTMLViews();
    }

    public String getSelectNValue(JetRptObject jro) {
        String str = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            // When selectN is driven by another object, that object's name is returned instead of
            // the number.
            str = jrgp.selectN.isChangeByOther() ? jrgp.selectN.getChangeByObjectName() : String
                    .valueOf(jrgp.selectN.get());
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            str = jrgp.selectN.isChangeByOther() ? jrgp.selectN.getChangeByObjectName() : String
                    .valueOf(jrgp.selectN.get());
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            str = jrgp.selectN.isChangeByOther() ? jrgp.selectN.getChangeByObjectName() : String
                    .valueOf(jrgp.selectN.get());
        }

        // Stays null when jro is not a group panel, table or section object.
        return str;
    }

    public String getSelectTypeValue(JetRptObject jro) {

        String str = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            str = jrgp.selectType.getCurKey();
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            str = jrgp.selectType.getCurKey();
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            str = jrgp.selectType.getCurKey();
        }

        return str;
    }

    public int getSelectTypeIntValue(JetRptObject jro) {
        JetEnumeration selectType = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            selectType = jrgp.selectType;
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            selectType = jrgp.selectType;
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            selectType = jrgp.selectType;
        }
        if (selectType != null) {
            return selectType.getValue(selectType.getCurKey());
        }

        // -1 means jro is none of the three object types that carry a selectType.
        return -1;
    }

    /**
     * Returns an empty Vector when jro is not a group panel, table or section object.
     */
    public Vector getSelectTypeKeys(JetRptObject jro) {

        Vector keys = new Vector();
        JetEnumeration enumKey = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            enumKey = jrgp.selectType;
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            enumKey = jrgp.selectType;
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            enumKey = jrgp.selectType;
        }
        if (enumKey != null) {
            // The keys are removed from the object's own selectType enumeration, so they are gone
            // for later readers of that field as well.
            enumKey.remove("NONE");
            enumKey.remove("SELECT");
            keys = enumKey.getPropertyChoice();
        }
        return keys;
    }

    public String getSelectStartPositionValue(JetRptObject jro) {
        String str = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            str = String.valueOf(jrgp.selectStartPosition.get());
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            str = String.valueOf(jrgp.selectStartPosition.get());
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            str = String.valueOf(jrgp.selectStartPosition.get());
        }

        // Stays null for object types other than the three handled above.
        return str;
    }

    /**
     * Returns the first aggregate child whose index equals beginIndex, or null when none matches.
     */
    public JetRptCTAggInfo getAggInfo(JetRptCTCrossTab lroCTCrossTab, int beginIndex) {
        Vector vctObj = lroCTCrossTab.getChildren();
        for (int i = 0; i < vctObj.size(); i++) {
            JetRptObject lro = (JetRptObject) vctObj.elementAt(i);
            if (lro instanceof JetRptCTAggInfo) {
                JetRptCTAggInfo lroCTAggInfo = (JetRptCTAggInfo) lro;
                int index = lroCTAggInfo.getIndex();
                if (index == beginIndex) {
                    return lroCTAggInfo;
                }
            }
        }

        return null;
    }

    private int aggFunc() {
        // The lock on NAME_TYPE_DBFIELD keeps concurrent callers from getting the same number; the
        // first call returns 1, the next 2.
        synchronized (NAME_TYPE_DBFIELD) {
            return ++NAME_TYPE_FORMULA;
        }
    }

    public ReportRst resumeRunReport(int scene_id, String rscName) {
        JRLog.trace(6, "DesignService.resumeRunReport()..., sceneId: " + scene_id + " joinPath: "
                + rscName);
        // Removing the breakpoint consumes the saved state, so each scene id can be resumed only
        // once; the key is the scene id as a decimal string.
        BreakPoint bp = (BreakPoint) NAME_TYPE_SUMMARY.remove(String.valueOf(scene_id));

        String rptSetId_t = bp.getRptSetId();
        String reportSetId = rptSetId_t;
        String[] dataSetNames = bp.getDataSetNames();

        String rptViewName_t = bp.getReportName();
        String vName = bp.getViewName();
        String[] rptNames = bp.getRptNames();
        Vector[] vNames = bp.getViewNames();
        int indx = bp.getCurrentDataSetNameIndx();

        JetRptOnDemandDataSet dp = (JetRptOnDemandDataSet) ((JREngine) FORMULA.get(rptSetId_t)).getRptSetEngine()
                .getReportSet().getDataSet(dataSetNames[indx]);
        // The data set at the breakpoint's current index is cast to an on-demand data set, and
        // rscName is added to its join names before the run restarts from that index.
        dp.addJoinName(rscName);

        ReportRst ret = null;

        try {
            ret = runReport(reportSetId, dataSetNames, indx, rptNames, vNames, rptViewName_t, vName);
        } catch (JRScheduleException ex) {
            // Failures are returned inside a ReportRst with -1 rather than thrown to the caller.
            ret = new ReportRst(reportSetId, rptViewName_t, vName, -1, ex, null);
        }

        JRLog.trace(6, "End of DesignService.resumeRunReport()...");

        return ret;
    }

    public ReportRst resumeRunReport(int scene_id, Hashtable t) {

        JRLog.trace(6, "DesignService.resumeRunReport()..., sceneId: " + scene_id + " paramValue: "
                + t);
        // The saved breakpoint is taken out of NAME_TYPE_SUMMARY here, so a scene id can be
        // resumed only once.
        BreakPoint bp = (BreakPoint) NAME_TYPE_SUMMARY.remove(String.valueOf(scene_id));

        String rptSetId_t = bp.getRptSetId();

        String reportSetId = rptSetId_t;
        String[] dataSetNames = bp.getDataSetNames();

        String rptViewName_t = bp.getReportName();
        String vName = bp.getViewName();
        String[] rptNames = bp.getRptNames();
        Vector[] vNames = bp.getViewNames();

        int indx = bp.getCurrentDataSetNameIndx();
        JRptSetEngine rse = ((JREngine) FORMULA.get(rptSetId_t)).getRptSetEngine();

        JRScheduleException ex = null;

        Hashtable params = rse.getParamsBuffer();

        Iterator keys = t.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Parameter names are kept upper-cased in the buffer, so "region" and "REGION" are one
            // entry; names already buffered keep their existing ParamDesc and are not set again
            // here.
            if (!params.containsKey(key.toUpperCase())) {

                ParamDesc pd = UniverseTools.getParamDesc(key, rse.getUniverse());

                try {
                    pd.setValue((String) t.get(key), Locale.getDefault());

                    // set the display value of the ParamDesc
                    rse.SetShowValueForOneParamDesc(pd);
                }
                catch (SQLException e) {
                    ex = new JRScheduleException(220052,
                            new String[] { e.getMessage() }, e);
                }
                catch (ClassNotFoundException e) {
                    ex = new JRScheduleException(220014, e);
                }
                catch (InvalidParameterException e) {
                    ex = new JRScheduleException(220014, e);
                }

                // The first value that fails to convert stops the resume; parameters already put
                // into the buffer stay there.
                if (ex != null) { return new ReportRst(reportSetId, rptViewName_t, vName, -1, ex, null); }

                params.put(key.toUpperCase(), pd);
            }
        }
        try {
            // This runs only after every new ParamDesc has been put into the buffer.
            rse.prepareParamValues(t);
        } catch (JRScheduleException e) {
            return new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
        }

        JReportEngine jre = rse.getReportViewEngine(rptViewName_t, vName);

        boolean onlyAction = bp.isDoAction();

        if (rse.getType() == 2) { // master-detail

            LinkRecordInfo lri = bp.getLinkRecordInfo();

            JRecord cursor = lri.getRecord();

            try {
                // The dependent cursor is moved to the saved record's position before the detail
                // container is built from that record.
                cursor.getDependCursor().setPosition(cursor.getPosition());
            } catch (DSException e) {
                return new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
            }

            jre.setDetailContainer(new JDetailContainer(rse.getMasterDetailInfo(), cursor));
            jre.getReportViewCenter().setLinkRecordInfo(lri);

        }
        else if (rse.getType() == 1) { // link
            JetLink jl = bp.getJetLink();
            Vector vComps = bp.getCompNames();
            ActionWithValueInfo aw = bp.getLinkValueInfo();

            JSubLinkContainer slc = new JSubLinkContainer();
            slc.setReportEngine(bp.getViewEngine());

            try {
                slc.initialSubLinks(jl, vComps, aw.getAvailableValues());
            } catch (JRScheduleException e) {
                return new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
            }

            jre.setLinkContainer(slc);
        }

        // initRun comes first so the data set center is refreshed against the view center of the
        // engine about to run.
        jre.initRun();
        rse.getReportSetCenter().refreshDataSetCenter(jre.getReportViewCenter());

        bp.free();

        ReportRst ret = null;

        // When the breakpoint was taken for an action, the action is replayed with its saved
        // opcode and parameters instead of running the report.
        if (onlyAction) {
            return doActionWithOutParamCheck(bp.getOpCode(), bp.getHtParams());
        }

        try {
            ret = runReport(reportSetId, dataSetNames, indx, rptNames, vNames, rptViewName_t, vName);
        }
        catch (JRScheduleException e) {
            ret = new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
        }

        JRLog.trace(6, "End of DesignService.resumeRunReport()...");

        return ret;
    }

    public boolean hasDisplayName(String rptSetId, String rptName, String vName, String dsName)
            throws JRScheduleException {

        ReportViewCenter vc = booleanValue(rptSetId, rptName);

        JRptSetEngine rse = cacheReportView(vc, vName).getReportViewEngine().getRptSetEngine();
        JetRptReportSet rs = rse.getReportSet();

        JetRptDataSet ds = null;

        // Error 250001 is raised when the engine has no report set, 250009 when the report set has
        // no data set by that name.
        if (rs != null) {
            ds = rs.getDataSet(dsName);
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { rptSetId }, null); }

        if (ds != null) {
            return ds.hasDisplayName();
        }
        else { throw new JRSInvalidParameterException(250009,
                new String[] { dsName }, null); }
    }

    public Hashtable getSortDispName(String rptSetId, String rptName, String dsName, String vName)
            throws JRScheduleException {
        ReportViewCenter vc = booleanValue(rptSetId, rptName);
        DataSetCenter dsc = cacheReportView(vc, vName).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dsName);
        DataSet ds = null;

        // Error 250001 here means no data set center for dsName; 250009 means that center holds no
        // data set.
        if (dsc != null) {
            ds = dsc.getDataSet();
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { dsName }, null); }

        if (ds != null) {
            return getDisplayName(rptSetId, rptName, ds, 0, vName);
        }
        else { throw new JRSInvalidParameterException(250009,
                    new String[] { dsName }, null); }

    }

    /**
     * @param i
     *            0 for sort, 1 for search, 2 for filter, 3 for drill
     * @throws JRScheduleException
     */
    private Hashtable getDisplayName(String reportSetId, String reportViewName, DataSet ds, int i, String engineKeyword)
            throws JRScheduleException {

        Vector vct = ds.getResourceAttrs();
        Hashtable ht = null;

        // A data set without resource attributes gives null, not an empty table.
        if (vct == null) { return ht; }

        ht = new Hashtable();
        for (int indx = 0; indx < vct.size(); indx++) {
            JetRptColAttr lcdp = (JetRptColAttr) vct.elementAt(indx);
            // Columns whose flag for the requested use is off are skipped; any other value of i
            // skips every column and yields an empty table.
            switch (i) {
                case 0:
                    if (!lcdp.sort.get()) {
                        continue;
                    }
                    break;
                case 1:
                    if (!lcdp.search.get()) {
                        continue;
                    }
                    break;
                case 2:
                    if (!lcdp.filter.get()) {
                        continue;
                    }
                    break;
                case 3:
                    if (!lcdp.drill.get()) {
                        continue;
                    }
                    break;
                default:
                    continue;
            }

            String ret = "";
            // A display name bound to a formula is computed from the formula's value list, using
            // the upper-cased formula name.
            if (lcdp.displayName.isChangeByOther()) {
                JRptSetEngine rptSetEngine = cacheReportView(booleanValue(reportSetId, reportViewName),
                        engineKeyword).getReportViewEngine().getRptSetEngine();

                List list = null;
                try {
                    list = GetValueTools.getFormulaValueList(rptSetEngine, ds, lcdp.displayName
                            .getChangeByObjectName().toUpperCase(), 0,
                            1);
                }
                catch (DSException e) {
                    throw new JRScheduleException(e);
                }
                catch (JRScheduleException e) {
                    throw e;
                }

                // Only the last value in the list is kept; an empty or null list leaves the
                // display name as "".
                if (list != null && list.size() > 0) ret = list.get(list.size() - 1).toString();

            }
            else
                ret = lcdp.displayName.get();
            // Entries are keyed by resource name, so a later column with the same resource name
            // replaces an earlier one.
            ht.put(lcdp.resourceName.get(), ret);
        }

        return ht;
    }

    public Hashtable getSearchDispName(String rptSetId, String rptName, String dsName, String vName)
            throws JRScheduleException {
        ReportViewCenter vc = booleanValue(rptSetId, rptName);
        DataSetCenter dsc = cacheReportView(vc, vName).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dsName);
        DataSet ds = null;

        // Same checks as for sort names, except that the 250001 message is given rptSetId instead
        // of the data set name.
        if (dsc != null) {
            ds = dsc.getDataSet();
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { rptSetId }, null); }

        if (ds != null) {
            return getDisplayName(rptSetId, rptName, ds, 1, vName);
        }
        else { throw new JRSInvalidParameterException(250009,
                new String[] { dsName }, null); }

    }

    public Hashtable getFilterDispName(String rptSetId, String rptName, String dsName, String vName)
            throws JRScheduleException {

        ReportViewCenter vc = booleanValue(rptSetId, rptName);
        DataSetCenter dsc = cacheReportView(vc, vName).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dsName);
        DataSet ds = null;

        // Same checks as for sort names, with dsName in both messages.
        if (dsc != null) {
            ds = dsc.getDataSet();
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { dsName }, null); }

        if (ds != null) {
            return getDisplayName(rptSetId, rptName, ds, 2, vName);
        }
        else { throw new JRSInvalidParameterException(250009,
                new String[] { dsName }, null); }
    }

}
