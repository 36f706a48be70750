package jet.rptservice.design;

import com.mirevo.util.JRLog;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.bean.ReportInfo;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptView;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.design.LinkRecordInfo;
import jet.rptservice.api.exception.JRInteractionException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.masterdetail.MasterDetailAPITools;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ActiveMastDetailExecutor;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.manager.EngineManager;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.RptSetIdGenerator;
import jet.rptservice.util.Tools;
import jet.universe.businesslogic.BLException;

/**
 * Engines are kept in FORMULA by report set id and break points in NAME_TYPE_SUMMARY by scene id.
 * A Hashtable makes each single get, put or remove synchronized, but not the sequences of them.
 */
public class DesignServiceImpl implements DesignService {
    private final int DETAILINFO = 2;
    private final int DIMENSION = 3;
    /**
     * The Map of <string rptSetId, JREngine je>.
     */
    private Hashtable FORMULA = new Hashtable();

    private int NAME_TYPE_FORMULA = 0;
    /**
     * The Map of <string sceneId, BreakPoint bp> used to resume an interrupted run.
     */
    private Hashtable NAME_TYPE_SUMMARY = new Hashtable();

    /**
     * Reads rpt_set_id, rpt_name, link_info and engine_keyword, plus real_path when a detail
     * engine has to be loaded. It returns null if loading or MasterDetailInfo fails, code -1 on
     * executor or parameter errors, and code 5 when more parameters are needed.
     */
    public ReportRst openDetailReport(Hashtable params) {
        JRLog.trace(6, "DesignService.openDetailReport()..., params = "
                + DIMENSION(params));
        String rptSetId = (String) params.get("rpt_set_id");
        String reportName = (String) params.get("rpt_name");
        LinkRecordInfo linkInfo = (LinkRecordInfo) params.get("link_info");
        String keyWord = (String) params.get("engine_keyword");

        String masterViewName = addDataSetNamesToRefreshCube(rptSetId, reportName);
        String currentDetailObjectName = linkInfo.getObjectName();
        JRLog.trace(6, "rptSetId: " + rptSetId + " rptName: " + reportName
                + " viewName: " + masterViewName + " objectName: " + currentDetailObjectName);
        JRLog.trace(6, "");

        // rptSetId must already be registered in FORMULA, otherwise this throws
        // NullPointerException.
        JREngine jrEngine = (JREngine) this.FORMULA.get(rptSetId);
        JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();
        JReportEngine rptEngine = rptSetEngine.getReportViewEngine(reportName,
                rptSetEngine.getReportSet().getReport(reportName).getCurViewName());
        JReportEngine parentReportEngine = null;
        try {
            parentReportEngine = rptEngine.getReportViewCenter().getRptViewEngine(keyWord);
        } catch (JRSInvalidParameterException e1) {
            e1.printStackTrace();
        }
        JRptSetEngine parentRptSetEngine = parentReportEngine.getRptSetEngine();

        JetRptObject masterObject = (JetRptObject) jrEngine.getRptSetEngine().getReportViewEngine(
                reportName, masterViewName).getReport().nameToObject(currentDetailObjectName);
        MasterDetailInfo masterDetailInfo = null;
        try {
            masterDetailInfo = new MasterDetailInfo(masterObject);
        } catch (JRScheduleException e) {
            JRLog.error(1, "", e);
            return null;
        }
        masterDetailInfo.setParentQueryDCName(parentReportEngine.getReportViewCenter()
                .getQueryDataContainer(masterObject).getInstName());

        JRecord record = linkInfo.getRecord();
        JDetailContainer detailContainer = new JDetailContainer(masterDetailInfo, record);
        JREngine detailRptEngine = null;
        boolean hasInitEngine = true;
        JetRptReportSet rptSet = null;
        String rptSetId1 = null;
        ActiveMastDetailExecutor executor = null;
        // The detail engine is cached on the parent's view center per detail object name, and a
        // new one is loaded only when none is cached. That decides hasInitEngine.
        detailRptEngine = parentRptSetEngine.getReportSetCenter().getReportViewCenter(reportName, masterViewName)
                .getDetailReportEngine(currentDetailObjectName);
        if (detailRptEngine == null) {
            hasInitEngine = true;
            try {
                String tmpRealReportSetPath = (String) params.get("real_path");
                // Adds exactly one separator. For example "/rpt" and "/rpt/" both give "/rpt/"
                // before the detail set name.
                String realPrefix = (tmpRealReportSetPath.endsWith(File.separator)) ? tmpRealReportSetPath
                        : tmpRealReportSetPath + File.separator;
                String realReportSetPath = realPrefix + masterDetailInfo.getDetailRptSetName();
                rptSet = ReportTools.loadReportSet(realReportSetPath, "", false, parentRptSetEngine.getUniverse());
            } catch (ReadFailureException e) {
                JRLog.error(1, "", e);
                return null;
            }
            rptSetId1 = getReportId();
            detailRptEngine = EngineManager.createDetailReportEngine(rptSet, parentReportEngine,
                    currentDetailObjectName, masterDetailInfo, params);

            if (detailRptEngine == null) {
                return null;
            }
             detailRptEngine.setReportName(masterDetailInfo.getDetailRptSetName());
            // The new engine must be in FORMULA under rptSetId1 before _access$100 and runReport
            // look it up by that id.
            this.FORMULA.put(rptSetId1, detailRptEngine);
        } else {
            hasInitEngine = false;
            rptSet = detailRptEngine.getRptSetEngine().getReportSet();
            rptSetId1 = NAME_TYPE_SUMMARY(detailRptEngine);
        }
        String detailRptName = masterDetailInfo.getDetailRptName();
        // A null or empty detail report name falls back to the set's current report, and a missing
        // view name falls back to that report's current view. Both are written back into
        // masterDetailInfo.
        if ((masterDetailInfo.getDetailRptName() == null)
                || (masterDetailInfo.getDetailRptName().equals(""))) {
            detailRptName = rptSet.getCurReportId();
            masterDetailInfo.setDetailRptName(detailRptName);
        }
        String detailViewName = masterDetailInfo.getDetailViewName();
        if ((masterDetailInfo.getDetailViewName() == null)
                || (masterDetailInfo.getDetailViewName().equals(""))) {
            detailViewName =rptSet.getReport(masterDetailInfo.getDetailRptName())
                    .getCurViewName();
            masterDetailInfo.setDetailViewName(detailViewName);
        }

        // The chosen report gets status 0 and every other report gets 1. A view gets 0 whenever
        // its name equals detailViewName, in any report, and 1 otherwise.
        if (detailRptName != rptSet.getCurReportId()) {
            String[] allReportNames = rptSet.getAllReportsName();
            JetRptView view;
            for (int i = 0; i < allReportNames.length; i++) {
                String[] viewNames = rptSet.getAllRptViewNames(allReportNames[i]);
                JetRptReport report = rptSet.getReport(allReportNames[i]);
                if (detailRptName.equals(allReportNames[i]))
                    report.setStatus(0);
                else {
                    report.setStatus(1);
                }
                for (int j = 0; j < viewNames.length; j++) {
                    view = report.getViewObject(viewNames[j]);
                    if (viewNames[j] != null && viewNames[j].equals(detailViewName)) {
                        view.setStatus(0);
                    } else {
                        view.setStatus(1);
                    }
                }
            }
            rptSet.setCurReportId(detailRptName);
        }
        JRptSetEngine detailRptSetEngine = detailRptEngine.getRptSetEngine();
        JReportEngine detailReportEngine = detailRptSetEngine.getReportViewEngine(masterDetailInfo
                .getDetailRptName(), masterDetailInfo.getDetailViewName());

        ReportViewCenter reportViewCenter = detailReportEngine.getReportViewCenter();

        JetRptObject detailObject = (JetRptObject) parentReportEngine.getReport().nameToObject(linkInfo
                .getObjectName());

        JetRptDataContainer parentQueryDC = parentReportEngine.getReportViewCenter()
                .getQueryDataContainer(detailObject);
        // Errors while building the master executor do not throw. They return a ReportRst with
        // code -1, and JRStopEngineException is wrapped with code 220042.
        try {
            Group[] groupTrees = SetShowValueForOneParamDesc(parentReportEngine,
                    detailObject);
            executor = MasterDetailAPITools.createActiveExecutor(groupTrees, linkInfo
                    .getGroupTreeIndex(), linkInfo.getGroupNodeIndex(), detailObject,
                    parentQueryDC, linkInfo.getRecord());
        } catch (JRStopEngineException e) {
            JRScheduleException ex = new JRScheduleException(220042, e);
            return new ReportRst(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName(), -1,ex,null);
        }
        catch (JRScheduleException e) {
            return new ReportRst(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName(), -1,e,null);
        }

        reportViewCenter.setMasterExecutor(executor);
        reportViewCenter.setSyncMasterDetail(true);
        // Only a freshly created engine is asked for the parameters that the master record does
        // not fill in. A reused engine keeps its earlier values.
        if (hasInitEngine) {
            ParamDesc[] allParams = _access$100(rptSetId1);
            ParamDesc[] curPara = null;
            Vector paramsInDetail = masterDetailInfo.getParaInDetail();
            // parameters not filled in by the master record
            Vector tempList = new Vector();
            for (int i = 0; i < allParams.length; i++) {
                // A parameter counts as supplied by the master record only if its upper-cased name
                // is in paramsInDetail, so that vector must hold upper-case names.
                if (paramsInDetail.indexOf(allParams[i].getName().toUpperCase()) == -1) {
                    tempList.add(allParams[i]);
                }
            }
            curPara = new ParamDesc[tempList.size()];
            for (int i = 0; i < tempList.size(); i++)
                curPara[i] = ((ParamDesc) tempList.get(i));
            if ((curPara != null) && (curPara.length > 0)) {
                // ask for the remaining parameters and keep a break point to resume from
                int sceneId = aggFunc();
                JRInteractionException ie = new JRInteractionException(1, curPara);
                ie.setSceneId(sceneId);
                // The break point lists every data set of the detail set from index 0, so resuming
                // checks all of them again.
                String[] curParaNames = Validate(detailRptSetEngine.getAllDataSetName());

                String[] rptNames = new String[] { masterDetailInfo.getDetailRptName() };
                Vector viewNameList = new Vector();
                viewNameList.addElement(masterDetailInfo.getDetailViewName());
                BreakPoint bp = new BreakPoint(curParaNames, 0, rptNames,
                        new Vector[] { viewNameList }, masterDetailInfo.getDetailRptName(),
                        masterDetailInfo.getDetailViewName());
                bp.setRptSetId(rptSetId1);
                bp.setLinkRecordInfo(linkInfo);
                // Break points are keyed by the decimal string of sceneId. A resume has to use the
                // same form.
                this.NAME_TYPE_SUMMARY.put(String.valueOf(sceneId), bp);
                // Code 5 ends here without running. The new engine stays registered in FORMULA
                // under rptSetId1.
                return new ReportRst(rptSetId1, masterDetailInfo
                        .getDetailRptName(), masterDetailInfo.getDetailViewName(),
                        5, ie,this);
            }
        }

        executor.current();
        Map detailParameters = detailContainer.getParamValues();

        if ((detailParameters != null) && (!detailParameters.isEmpty())) {
            try {
                detailRptSetEngine.setParamValues(detailParameters);
            } catch (JRScheduleException e) {

                return new ReportRst(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName(),
                        -1,e,null);
            }
            // initRun and the data set refresh happen only for a new engine and only when the
            // master record supplied parameter values.
            if (hasInitEngine) {
                detailReportEngine.initRun();

                detailRptSetEngine.getReportSetCenter().refreshDataSetCenter(detailReportEngine.getReportViewCenter());
            }
        }
        runReport(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo
                .getDetailViewName(), null, detailContainer, hasInitEngine);

        // A thread error is only logged. The returned code comes from getEngineErrorCode, and "run
        // report ok" is traced either way.
        if (detailRptEngine.getThreadError() != null) {
            JRLog.error(1, "", detailRptEngine.getThreadError());
            JRLog.error(1, "run report failed.");
        }
        JRLog.trace(6, "run report ok");

        int errorCode = detailRptEngine.getEngineErrorCode(masterDetailInfo.getDetailRptName());
        Throwable cause = null;
        // A cause is fetched only for a non-zero error code. On success it stays null.
        if (errorCode != 0) {
            cause = NAME_TYPE_FORMULA(rptSetId1, masterDetailInfo.getDetailRptName(),
                    masterDetailInfo.getDetailViewName());
        }
        JRptSetEngine rptSetCenter2 = detailRptEngine.getRptSetEngine();
        ReportViewCenter repViewCenter2 = rptSetCenter2.getReportViewEngine(masterDetailInfo.getDetailRptName(), 
        		masterDetailInfo.getDetailViewName()).getReportViewCenter();
        // After the run, the detail view center gets the master-detail info, the link info and the
        // executor. The executor is set again here even though it was attached before the run.
        repViewCenter2.setMasterDetailInfo(masterDetailInfo);
        repViewCenter2.setLinkRecordInfo(linkInfo);
        repViewCenter2.setSyncMasterDetail(true);
        repViewCenter2.setMasterExecutor(executor);

        String[] rptNames = new String[] { masterDetailInfo.getDetailRptName() };
        Vector[] rptViewNames = new Vector[] { new Vector() };
        rptViewNames[0].addElement(masterDetailInfo.getDetailViewName());
        forName(detailRptEngine.getRptSetEngine(), rptNames, rptViewNames);

        ReportRst rst = new ReportRst(rptSetId1, masterDetailInfo
                .getDetailRptName(), masterDetailInfo.getDetailViewName(), errorCode,
                cause,this);
        JRLog.trace(6, "End of DesignService.openDetailReport(), return: " + rst);
        return rst;
    }

    /**
     * Returns null when the object has no query data container or no current query ids. Otherwise
     * it builds one group tree per query id, indexed from 0.
     */
    private Group[] SetShowValueForOneParamDesc(JReportEngine rptEngine, JetRptObject qryObject) 
    	throws JRStopEngineException, JRScheduleException {
        JetRptDataContainer qryDC = rptEngine.getReportViewCenter().getQueryDataContainer(qryObject);
        if (qryDC == null) {
            return null;
        }
        List queryId = rptEngine.getCurQueryIds(qryDC);
        Group[] trees = null;
        if ((queryId == null) || (queryId.isEmpty())) {
            return null;
        }
        trees = new Group[queryId.size()];

        for (int j = 0; j < trees.length; j++) {
            trees[j] = rptEngine.getGroupTree(qryDC, j);
        }
        return getBasicComponentLogic(trees);
    }
    
    /**
     * Drains the enumeration into an array in order. The init clause evaluates hasMoreElements()
     * and discards the result. An empty enumeration gives an empty array, and a non-String element
     * raises ArrayStoreException in toArray.
     */
    private String[] Validate(Enumeration cursor) {
        Vector v = new Vector();
        for (cursor.hasMoreElements(); cursor.hasMoreElements(); v.addElement(cursor.nextElement()))
            ;

        return (String[]) v.toArray(new String[0]);
    }

    /**
     * A null parameter vector becomes an empty array. rptSetId must be registered in FORMULA.
     */
    private ParamDesc[] _access$100(String rptSetId) {
        Vector params = ((JREngine) this.FORMULA.get(rptSetId)).getRptSetEngine()
                .getParameters();
        if (params == null) {
            params = new Vector();
        }
        return (ParamDesc[]) params.toArray(new ParamDesc[0]);
    }

    /**
     * The engine is detached from the view center first and then removed from FORMULA by equals.
     * The loop stops at the first match, so at most one entry is removed and cleared.
     */
    public void clearDetailEngine(String rptSetId, String reportName, String fieldName) {
        JRLog.trace(6, "DesignService.clearDetailEngine()..., rptSetId: " + rptSetId
                + " rptName: " + reportName + " fieldName: " + fieldName);
        JRptSetEngine rptSetEngine = ((JREngine) this.FORMULA.get(rptSetId)).getRptSetEngine();
        JReportEngine rptEngine = rptSetEngine.getReportViewEngine(reportName, rptSetEngine
                .getReport(reportName).getCurViewName());
        JREngine detailRptEngine = rptEngine.getReportViewCenter().getDetailReportEngine(
                fieldName);
        rptEngine.getReportViewCenter().removeDetailReportEngine(fieldName);
        Enumeration rptSetIds = this.FORMULA.keys();
        while (rptSetIds.hasMoreElements()) {
            String tmpId = (String) rptSetIds.nextElement();
            JREngine tmpEngine = (JREngine) this.FORMULA.get(tmpId);
            if (detailRptEngine.equals(tmpEngine)) {
                this.FORMULA.remove(tmpId);
                tmpEngine.clearEngine();
                break;
            }
        }
    }

    private ReportRst runReport(String rptSetId, String[] viewNames, int index,
            String[] rptNames, Vector[] rptViewNames, String rptName, String viewName)
            throws JRScheduleException {
        JRLog.trace(6, "DesignService.runReport()..., rptSetId: " + rptSetId
                + " dataSetName: " + Tools.toString(viewNames));
        JREngine jrEngine = (JREngine) this.FORMULA.get(rptSetId);
        JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();
        // A null rptName or viewName falls back to the current report and view only for the
        // ReportRst returned on code 4; the _access$1000 calls below receive the original values,
        // which may be null.
        String curRptName = rptName == null ? rptSetEngine.getReportSet().getCurReportId() : rptName;
        String curViewName = viewName == null ? rptSetEngine.getReport(curRptName).getCurViewName() : viewName;

        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        // An index out of range, or null or empty viewNames, skips the join check and runs
        // directly.
        if ((viewNames != null) && (viewNames.length > 0) && (index >= 0)
                && (index < viewNames.length)) {
            JetRptDataSet rptDataSet = null;
            for (int i = index; i < viewNames.length; i++) {
                rptDataSet = rptSet.getDataSet(viewNames[i]);
                // Mapping source 4 is the case the code treats as a JetRptOnDemandDataSet. Only
                // those data sets get a join path check.
                if (rptDataSet.getMappingListSrc() == 4){
                    String[] joinNames = (String[]) ((JetRptOnDemandDataSet) rptDataSet).getJoinNames()
                            .toArray(new String[0]);
                    String[] fieldNames = rptSetEngine.getDbFieldPass1FormulaNames(rptDataSet
                            .getInstName());
                    String[] newJoins = null;
                    try {
                        newJoins = DataTools.chkJoinPath(rptSetEngine.getUniverse(), rptDataSet
                                .getDataSourceName(), rptDataSet.getQueryName(), joinNames,
                                fieldNames);
                    } catch (BLException e) {
                        JRScheduleException ex = new JRScheduleException(250005, e);
                        throw ex;
                    }
                    if ((newJoins != null) && (newJoins.length != 0)) {
                        // A single candidate join path is added without asking. Several paths stop
                        // the run and return code 4 with a break point.
                        if (newJoins.length == 1) {
                            JRLog.trace(6, "add join path: " + newJoins[0]);
                            ((JetRptOnDemandDataSet) rptDataSet).addJoinName(newJoins[0]);
                        } else {
                            // more than one join path: let the user choose and resume later
                            int sceneId = aggFunc();
                            JRInteractionException ie = new JRInteractionException(0, newJoins);
                            ie.setSceneId(sceneId);
                            // Index i is saved so a resume restarts at this data set, not at the
                            // first one. rptName and viewName are stored as passed, including
                            // null.
                            BreakPoint bp = new BreakPoint(viewNames, i, rptNames, rptViewNames,
                                    rptName, viewName);
                            bp.setRptSetId(rptSetId);
                            this.NAME_TYPE_SUMMARY.put(String.valueOf(sceneId), bp);
                            return new ReportRst(rptSetId, curRptName, curViewName, 4, ie,null);
                        }

                    }
                }
            }
        }
        rptSetEngine.runReport(rptNames, rptViewNames);

        ReportRst rst = _access$1000(rptSetId, rptName, viewName);
        // The result is read again after equals(...), so a failure there replaces the first
        // success.
        if ((rst != null) && (rst.getErrorCode() == 0)) {
            equals(rptSetEngine, rptNames, rptViewNames);
            rst = _access$1000(rptSetId, rptName, viewName);
        }
        // deepDupWithName runs for every result, including errors, but only when the engine is
        // neither DHTML pipeline nor on-demand.
        if (!rptSetEngine.isDhtmlPipeline() && !rptSetEngine.isOnDemandReport()) {
            deepDupWithName(rptSetEngine, rptNames, rptViewNames);
        }
        return rst;
    }

    /**
     * Returns null when rptSetId is not registered. On an error code the result carries the cause
     * and no service, and on success it carries this instance.
     */
    private ReportRst _access$1000(String rptSetId, String rptName, String viewName) {
        JREngine thisJre = (JREngine) this.FORMULA.get(rptSetId);
        if (thisJre == null) {
            return null;
        }
        int errorCode = thisJre.getEngineErrorCode(rptName);
        if (errorCode != 0) {
            Throwable cause = NAME_TYPE_FORMULA(rptSetId, rptName, viewName);
            return new ReportRst(rptSetId, rptName, viewName, errorCode, cause,null);
        }
        return new ReportRst(rptSetId, rptName, viewName, 0, null,this);
    }

    /**
     * The result names only the first report, so rptNames must not be empty.
     */
    private ReportRst runReport(String rptSetId, String[] rptNames) {
        JREngine jrEngine = (JREngine) this.FORMULA.get(rptSetId);
        jrEngine.runReport(Tools.toVector(rptNames));
        return new ReportRst(rptSetId, rptNames[0], jrEngine.getReportSet().getReport(
                rptNames[0]).getCurViewName(), 0, null,this);
    }

    /**
     * Runs every view of every report in the set. The result points at the set's current report
     * and view.
     */
    public ReportRst runReportForRsd(String rptSetId) {
        JRLog.trace(6, "DesignService.runReportForRsd()..., rptSetId: " + rptSetId);
        JREngine jrEngine = (JREngine) this.FORMULA.get(rptSetId);
        JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String[] allRptNames = rptSetEngine.getReportNames();
        Vector[] allRptViewNames = new Vector[allRptNames.length];
        for (int i = 0; i < allRptNames.length; i++) {
            JRSReportEngine rptEngine = rptSetEngine.getReportEngine(allRptNames[i]);
            Vector rptViewNames = new Vector();
            allRptViewNames[i] = rptViewNames;
            String[] viewNames = rptEngine.getViewNames();
            for (int j = 0; j < viewNames.length; j++) {
                rptViewNames.add(viewNames[j]);
            }
        }
        rptSetEngine.runReport(allRptNames, allRptViewNames);
        JRLog.trace(6, "end of DesignService.runReportForRsd().");

        return new ReportRst(rptSetId, rptSet.getCurReportId(), rptSet.getCurReport()
                .getCurViewName(), 0, null,this);
    }

    /**
     * Without rpt_set_id, a temporary engine is registered under a new id and always exited and
     * removed in finally. Errors are logged, and the method then returns null.
     */
    public Vector getParameter(Hashtable params) {
        JRLog.trace(6, "DesignService.getParameter()..., params = " + params);
        String rptSetId = null;
        JREngine jrEngine = null;
        Vector tmpVector = null;

        rptSetId = (String) params.get("rpt_set_id");

        if (rptSetId == null) {
            rptSetId = RptSetIdGenerator.getRptSetId();
            jrEngine = new JREngine();
            this.FORMULA.put(rptSetId, jrEngine);
            DETAILINFO(rptSetId, params);
            try {
                tmpVector = jrEngine.getReportParams();
            } catch (Exception e) {
                JRLog.error(1, "", e);
            } finally {
                jrEngine.exit();
                this.FORMULA.remove(rptSetId);
            }
        } else {
            jrEngine = (JREngine) this.FORMULA.get(rptSetId);
            try {
                tmpVector = jrEngine.getReportParams();
            } catch (Exception e) {
                JRLog.error(1, "", e);
                JRLog.error(1, "get parameters", e);
            }
        }
        JRLog.trace(6, "End of DesignService.getParameter(),return: " + tmpVector);
        return tmpVector;
    }

    public JetRptReportSet getReportSetById(String rptSetId) {
        JREngine jrEngine = (JREngine) this.FORMULA.get(rptSetId);
        if (jrEngine == null) {
            JRLog.trace(6, "DesignServiceImpl.getReportSet, rptSetId: " + rptSetId
                    + " jrEngine is null.");

            return null;
        }
        return jrEngine.getReportSet();
    }

    public JetRptReportSet getReportSetByName(String reportSetName) {
        return null;
    }

    public Vector getReportSheetNames(String rptSetId) {
        return getReportSheetNames(rptSetId, 0);
    }

    public Vector getReportSheetNames(String rptSetId, int showAll) {
        return null;
    }

    /**
     * Loads the set only for its report list and frees it before returning. Returns null when the
     * file cannot be read.
     */
    public Hashtable getReportSheetInfo(String reportSetPath) {
        Hashtable results = new Hashtable();
        JetRptReportSet rptSet = null;
        try {
            rptSet = ReportTools.loadReportSet(reportSetPath, null, true, null);
        } catch (ReadFailureException e) {
            JRLog.error(1, "", e);
            return null;
        }
        ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();
        String[] allReportNames = rptSet.getAllReportsName();
        for (int i = 0; i < allReportNames.length; i++) {
            JetRptReport report = rptSet.getReport(allReportNames[i]);
            ReportInformation reportInfo = new ReportInformation(report.getInstName());
            reportInfo.setRptDisplayName(report.getDisplayName());
            reportInfo.setStatus(report.getStatus());
            reportInfo.setBurstingReport(reportLogic.isBurstingReport(report));
            results.put(allReportNames[i], reportInfo);
        }
        rptSet.free();
        return results;
    }

    /**
     * getReportSetById returns null for an unregistered id, so the id must be registered here.
     */
    public ReportInfo[] getRuntimeReportSheetInfo(String rptSetId) {
        JetRptReportSet rptSet = getReportSetById(rptSetId);
        String[] reportSheetNames = rptSet.getAllReportsName();
        ReportInfo[] reportInfos = new ReportInfo[reportSheetNames.length];
        for (int i = 0; i < reportSheetNames.length; i++) {
            JetRptReport rpt = rptSet.getReport(reportSheetNames[i]);
            reportInfos[i] = JREngine.getReportInfo(rpt);
        }
        return reportInfos;
    }

    public Vector getDataContainers(String dataSetName, String rptName) {
        return null;
    }

    public Vector getAvailableMappingNames(String rptSetId, String rptName, String reference) {
        return null;
    }

    public Vector getColNameOnDataContainer(String rptSetId, String rptName, String dataSetName) {
        return null;
    }

    public Vector getFieldValues(String rptSetId, String rptName, String dataSetInstName) {
        return null;
    }
}
