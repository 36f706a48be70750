/*
 * Lays out an embedded banded section object page by page inside a parent report layout. init
 * binds it to a sub-report engine and a JSectionObjectFLM, and collects its header, detail and
 * footer sections into per-parent tables. run fetches the root group, picks the data branch of
 * each section when the buffer is parallel, and calls layoutGroup, which walks the group tree and
 * feeds sections and records to the layout manager. When the page runs out of space the walk
 * records where it stopped (pending panel, state and index, a stack of groups, per-group detail
 * indexes), and a later doLayout call resumes from there. finish copies return values into the
 * parent report and releases engine resources; doLayout hands back one sub-report page per call.
 */
package jet.rptengine.creator;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbInteger;
import jet.connect.DbNumber;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.groupengine.LeafGroupList;
import jet.datastream.DSSubReport;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.log.JRLoggingUtil;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptColumn;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptFooterPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptHeaderPanel;
import jet.report.JetRptPageBreaker;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPageFooterPanel;
import jet.report.JetRptPageHeaderPanel;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptSection;
import jet.report.JetRptSectionColumnInfo;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPageFooter;
import jet.report.JetRptSectionPageHeader;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSubReturnValue;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener;
import jet.rptengine.EngineListenerTool;
import jet.rptengine.JCommunicator;
import jet.rptengine.JDSSubReport;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.SynRecord;
import jet.rptengine.fakeObj.FakeRecord;
import jet.rptengine.layoutManager.JSectionObjectFLM;
import jet.rptengine.layoutManager.JSectionObjectHorizonFLM;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SubReportLayoutManager;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.ThreadErrorListener;
import jet.util.TreeIterater;

import timer.Clocker;

public class JDSSectionObjectCreator extends ContainerCreator {

    /**
     * Resets only the per-run state. The section tables and the initialized flag survive, so a
     * reused creator does not rerun collectSections; registeredIdx going back to 0 makes
     * registerPages request a new communicator index on the next run.
     */
    public void clear() {
        registeredIdx = 0;
        beginRecord = 0;

        subReport = null;
        sectionFLM = null;

        groupStack.clear();
        groupCache.clear();
        pageControlled.removeAllElements();
    }

    /**
     * Builds a child ExecuteEnv over the parent's. When the parent engine is not a sub-report
     * engine, has no page context yet, and the section object has its own page panel, that panel
     * is pushed and a page context is started. pagePushed records this so finish pops exactly that
     * panel. A failure here is only logged, and layout goes on without the page context.
     */
    JDSSectionObjectCreator(JetRptSectionObject sectionObject, ExecuteEnv parentEnv) {
        this.parentEnv = parentEnv;
        env = new ExecuteEnv(this.parentEnv);
        env.setNeedNLS(this.parentEnv.isNeedNLS());
        ndc = JRLoggingUtil.getNDC();
        if (JRLog.isTrace(5)) {
            startMillis = System.currentTimeMillis();
            lastIdx = this.parentEnv.engine.id;
            JRLog.trace(5, 5300011, new Boolean(this.parentEnv.engine.singleThread));
        }

        JetRptSectionPagePanel sectionPagePanel = sectionObject.getPage();
        if (!(this.parentEnv.engine instanceof JSubReportEngine) && this.parentEnv.getPageContextSize() == 0 && sectionPagePanel != null) {
            try {
                this.parentEnv.pushPagePanel(sectionPagePanel);
                this.parentEnv.startANewPageContext();
                pagePushed = true;
            } catch (Exception exception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, exception);
                }
            }
        }

        this.sectionObject = sectionObject;
        logicPage = parentEnv.isLogicPage();
    }

    /**
     * Appends a record to the write cursor of one data branch and returns that branch's slot
     * record. A negative branch index means non-parallel and uses slot 0. With a convertor, the
     * source is converted into the slot record, cell 0 is stamped with cacheIdx (the record's
     * position in the leaf group list), and it is appended at the end. Without one, the slot
     * record is added at the source record's own position and refreshed. The same slot object is
     * returned on every call for a branch.
     */
    private JRecord storeRecord(JRecord record, int branchIdx) throws DSException {
        if (branchIdx < 0) {
            branchIdx = 0;
        }

        if (convertorArray[branchIdx] != null) {
            convertorArray[branchIdx].Refresh(record, recordArray[branchIdx]);
            ((DbInteger) recordArray[branchIdx].getCell(0)).set(cacheIdx);
            int position = writeCursor.addRecord(recordArray[branchIdx]);
            recordArray[branchIdx].setPosition(position);
        } else {
            int position = writeCursor.addRecord(recordArray[branchIdx], record.getPosition());
            recordArray[branchIdx].setPosition(position);
            recordArray[branchIdx].refresh();
        }

        return recordArray[branchIdx];
    }

    public void setMainEngine(JReportEngine engine) {
        reportEngine = engine;
    }

    /**
     * Keeps a SynRecord view of the parent report's current row, which init uses for suppression
     * checks and finish uses to write return values. A null or FakeRecord row, or a missing
     * engine, leaves the previous synRecord unchanged.
     */
    public void setParentRecord(JRecord record) {
        if ((record != null) && (reportEngine != null) && (!(record instanceof FakeRecord))) {
            synRecord = new SynRecord(reportEngine, record);
        }
    }

    /**
     * Takes the engine and current row from the parent layout manager. init calls this first, so
     * reportEngine and synRecord always come from the manager passed to init.
     */
    public void setParentFLM(LayoutManager layoutManager) {
        parentLayout = layoutManager;
        reportEngine = layoutManager.getEngine();
        JRecord record = layoutManager.getCurrentRecord();
        if ((record != null) && (!(record instanceof FakeRecord))) {
            synRecord = new SynRecord(reportEngine, record);
        }
    }

    /**
     * Prepares one run. A suppressed section object sets stateCode to 0 and subReport to null,
     * which doLayout turns into an empty result. Otherwise it resolves the sub-report engine and
     * index through the communicator and builds the horizontal or vertical section layout manager.
     * preinitEngine and collectSections run only on the first init. An exception is logged and
     * sent to handleError rather than thrown.
     */
    public final void init(LayoutManager manager) throws JRStopEngineException {
        stateCode = 3;
        initPending = true;
        if (suspended) {
            suspended = false;
        }
        setParentFLM(manager);
        jCommunicator = reportEngine.communicator;
        subReport = (JDSSubReport) reportEngine.getRecycler().recycleADSObject(sectionObject.getObjectType());
        subReport.setTemplate(sectionObject);
        subReport.setTemplateIndex((short) sectionObject.getTemplateIndex());
        subReport.setDataContainer(reportEngine, sectionObject);

        if (!sectionObject.getSuppressed(subReport, synRecord)) {
            try {
                // The runtime instance name joins the report alias and the object's instance name
                // with a double underscore; for example, alias "main" and instance "Banded1" give
                // "main__Banded1". The same string is the key for subIndex.
                String instName = (new StringBuffer()).append(JetRptReport.getReport(sectionObject).getRuntimeReportAlias()).append("__").append(sectionObject.getInstName()).toString();
                sectionObject.runTimeInstName.set(instName);

                subReport.setWidth(sectionObject.iNWidth);
                subReport.setHeight(sectionObject.iNHeight);

                subEngine = (JSubReportEngine) jCommunicator.initSectionObject(reportEngine, sectionObject, instName);
                subIdx = jCommunicator.subIndex(instName);

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, (new StringBuffer()).append("for BandedObject, BandedObject is:").append(sectionObject).append(", the instanceName is:").append(sectionObject.getInstName()).append(", it's subIdx is:").append(subIdx).toString());
                }

                subReport.setSubIdx(subIdx);

                env.engine = subEngine;
                // subIdx -1 means the communicator has no sub root for this instance. noSubRoot
                // then makes the layout manager run without buffer or formulas, and run skips
                // fetching entirely.
                if (subIdx != -1) {
                    if (!initialized) {
                        subEngine.preinitEngine();
                    }
                    subEngine.refreshSubLink(reportEngine, synRecord);
                } else {
                    noSubRoot = true;
                }

                int objectType = manager.currentResult.getTemplate().getObjectType();
                // Only parent result templates of type 514 or 517 give the new layout manager a
                // fixed page.
                boolean fixedPage = (objectType == 514) || (objectType == 517);

                horizontal = sectionObject.horizontal.get();
                if (horizontal) {
                    sectionFLM = new JSectionObjectHorizonFLM(manager, subReport, fixedPage, horizontal);
                } else {
                    sectionFLM = new JSectionObjectFLM(manager, subReport, fixedPage, horizontal);
                }

                sectionFLM.setEmbed(manager.isEmbeded());
                layoutManager = sectionFLM;

                if (noSubRoot) {
                    sectionFLM.setEmpty(JSectionObjectFLM.NO_BUFFER_AND_FORMULA);
                }

                // Nested inside another sub-report layout, the section also suppresses empty
                // output when its parent does. run checks parentSuppressEmpty next to its own
                // SuppressEmpty property.
                if (manager instanceof SubReportLayoutManager) {
                    sectionFLM.setParentSubReport(true);

                    parentSuppressEmpty = manager.isSuppressEmpty();
                }

                if (!initialized) {
                    collectSections(sectionObject);
                }

                initialized = true;
            } catch (Exception exception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, exception);
                }
                handleError(exception);
            }
        } else {
            stateCode = 0;

            subReport = null;
        }
    }

    /**
     * Ends a run in this order: store the total page count, optionally cache the finished
     * sub-report, pop the page panel pushed by the constructor, copy return values, free group
     * resources, and clear the sub engine. Every exception in this sequence is logged rather than
     * rethrown, except the ones raised while return values are copied.
     */
    public void finish() throws JRStopEngineException {

        commitTotalPages();
        stateCode = 0;

        if (((sectionObject.getParent() instanceof JetRptSectionPageHeader) || (sectionObject.getParent() instanceof JetRptSectionPageFooter))) {
            // A cached section in a page header or footer whose engine has no sub link is stored
            // under the section object's hash code. doLayout later clones it instead of laying the
            // section out again, so the first finished result is reused for every page.
            if (sectionObject.cache.get() && (subReport != null)
                    && (!subEngine.hasSubLink()) && subEngine.getDSSubRpt(sectionObject.hashCode()) == null) {
                JDSSubReport cacheDSSubReport = subReport.getCacheDSSubReport();
                subEngine.setDSSubRpt(sectionObject.hashCode(), cacheDSSubReport);
            }
        }
        try {
            if (pagePushed) {
                parentEnv.popPagePanel();
                pagePushed = false;
            }
        } catch (Exception exception) {
            if (JRLog.isError(1)) {
                JRLog.error(1, exception);
            }
        }

        Vector children = sectionObject.getChildren();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Object child = children.elementAt(i);
            // Each return value child maps a sub-report column (upper-cased) to a main report
            // column. The value comes from a sub parameter of that name if one exists, else from
            // the engine's return value for this subIdx. It is written to a main parameter of the
            // same name, or else to the parent row through synRecord followed by update. When the
            // run produced no sub-report the value is nulled first.
            if (child instanceof JetRptSubReturnValue) {
                JetRptSubReturnValue returnValue = (JetRptSubReturnValue) child;
                String subColumn = returnValue.sNSubColumn.toUpperCase();
                DbValue value;
                ParamDesc subParameter = subEngine.getParameter(subColumn);
                if (subParameter != null) {
                    value = subParameter.getValue();
                } else {
                    value = subEngine.getReturnValue(subColumn, subIdx);
                }
                ParamDesc mainParameter = reportEngine.getParameter(returnValue.sNMainColumn);

                if (subReport == null) {
                    value.setNull();
                }

                if (mainParameter != null) {
                    mainParameter.set(value);
                } else {
                    String mainColumn = returnValue.sNMainColumn;
                    synRecord.getCell(mainColumn).setValue(value);
                    synRecord.update(mainColumn);
                }
            }
        }

        // Group resources belong to the engine only when groups were built locally; with server
        // sorting nothing is freed here.
        if ((rootGroup != null) && (!sortByServer)) {
            subEngine.freeGroupResource(sectionObject, rootGroup);
        }
        try {
            subEngine.clear();
        } catch (Exception exception) {
            if (JRLog.isError(1)) {
                JRLog.error(1, exception);
            }
        }
    }

    public void removeAllListeners() {
        if (listeners != null) {
            listeners.removeAllElements();
            listeners = null;
        }
        if (jCommunicator.listeners != null) {
            jCommunicator.listeners.removeAllElements();
            jCommunicator.listeners = null;
        }
    }

    /**
     * Returns the next page of the sub-report. The first call lays out from scratch, or reuses a
     * cached page header or footer result. Later calls in logic page mode lay out the whole root
     * group again from its first record. Otherwise they resume a suspended layout. While the
     * layout manager keeps an update area, no page is taken and null is returned.
     */
    public JRVisiableResult doLayout(boolean flag) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        JRLog.indent("JDSSectionObjectCreator");
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5300012);
        }

        long startTime = System.currentTimeMillis();
        if (initPending) {
            if (flag) {
                sectionFLM.setExistUpdateArea(flag);
            }

            // subReport is null here only when init found the section suppressed; registerPages
            // ignores null.
            if (subReport == null) {
                registerPages(subReport);
                return subReport;
            }

            if (!initialized) {
                init(parentLayout);
            }

            // Cache hit for a page header or footer section: a clone of the stored sub-report gets
            // the current page as its start page and is returned without running layout. stateCode
            // 0 marks it finished.
            if ((sectionObject.cache.get()) && ((sectionObject.getParent() instanceof JetRptSectionPageHeader) || (sectionObject.getParent() instanceof JetRptSectionPageFooter))) {
                int hashCode = sectionObject.hashCode();
                if ((!subEngine.hasSubLink()) && (subEngine.getDSSubRpt(hashCode) != null)) {
                    subReport = (JDSSubReport) subEngine.getDSSubRpt(hashCode).clone();
                    subReport.setStartPage(jCommunicator.getCurPage().getPageNum());
                    stateCode = 0;
                    registerPages(subReport);
                    return subReport;
                }
            }

            run();
        } else if (logicPage) {
            try {
                JRecord record = null;
                if (rootGroup != null) {
                    rootGroup.setCursor(0);
                    int branchIdx = -1;
                    if (parallel) {
                        branchIdx = branchIdxOf(headerSections, sectionObject);
                    }
                    record = fetchRecordFor(rootGroup, branchIdx);
                }

                layoutGroup(rootGroup, record, false);
            } catch (DSException dsexception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, dsexception);
                }

                handleError(dsexception);
            }
        } else {
            // resume(true) keeps a pending update area. When space is available, pendingState -2
            // means every section is already laid out and only the page breaking step overflowed
            // earlier, so just that step and finish are retried.
            if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASUPDATEAREA) {
                sectionFLM.resume(true);
            } else {
                sectionFLM.resume(false);
            }
            try {
                if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE) {
                    if (pendingState != -2) {
                        resumeLayout();
                    } else {
                        sectionFLM.finishPageBreaking(pagePushed);
                        if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE) {
                            finish();
                        }
                    }
                }
            } catch (DSException dsexception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, dsexception);
                }

                handleError(dsexception);
            }
        }

        initPending = false;

        DSSubReport page = null;

        if (subReport == null) {
            return null;
        }

        // Each call takes at most one page from the sub-report, and none while the layout manager
        // still reports an update area.
        if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASUPDATEAREA) {
            page = subReport.nextPage();
        }

        if (JRLog.isTrace(5)) {
            JRLog.trace(5, 5300015, new Object[]{page, new Integer(stateCode)});
        }

        if (page != null) {
            // Page 1 of the sub-report records which parent page it starts on, read from the
            // communicator's current page.
            if (page.getPageNum() == 1) {
                subReport.setStartPage(jCommunicator.getCurPage().getPageNum());
            }

            if (rootRecordIdx != -1) {
                page.setGRootIdx(rootRecordIdx);
            }
        }

        if (JRLog.isTrace(6)) {
            long endTime = System.currentTimeMillis();
            JRLog.trace(6, 6300008, new Object[]{getTemplate(), new Long(endTime - startTime)});
        }

        JRLog.deIndent("JDSSectionObjectCreator");

        // A section with an access list (getAUL non-null) is not public, and the report creator
        // updates security for it after each call.
        if (!isPublic()) {
            env.getReportCreator().updateSecurity(this);
        }

        if (page != null) {
            registerPages(page);

            page.setBegRecord(beginRecord);
        }

        return page;
    }

    /**
     * Gives the branch of the first real section in the vector stored under key, skipping page
     * control objects, and falls back to the section object's own vector when key has none. The
     * result is -1 when not parallel or when the vector holds no section.
     */
    private int branchIdxOf(Hashtable hashtable, Object key) {
        int branchIdx = -1;
        if (parallel) {
            Vector sections = (Vector) hashtable.get(key);
            if (sections == null) {
                sections = (Vector) hashtable.get(sectionObject);
            }

            int size = sections.size();
            for (int i = 0; i < size; i++) {
                Object item = sections.elementAt(i);
                if (!(item instanceof JetRptSection)) {
                    continue;
                }
                branchIdx = ((JetRptSection) item).getBranchIdx();

                break;
            }
        }
        return branchIdx;
    }

    /**
     * Sets the stop flag that every layout loop checks. Stopping breaks out without suspending, so
     * no resume state is recorded.
     */
    public void stop() {
        bStopping = true;
        if (JRLog.isTrace(5)) {
            long now = System.currentTimeMillis();
            Timestamp timestamp = new Timestamp(now);
            JRLog.trace(5, 5300017, new Object[]{toString(), timestamp, new Long(now - stopMillis)});
        }
    }

    private final void handleGroupPanel(JetRptGroupPanel panel, JRecord record) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        layoutGroupHeaders(panel, record);
    }

    /**
     * Lays out the footers of a group. When a sub root exists and the group reports hasGlobalF,
     * the engine's current record is first refreshed on the data stream of its branch, so footer
     * values are computed from that record.
     */
    public final void addGrpFooters(Group group, JetRptGroupPanel panel) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        subEngine.setCurrentGroup(group);

        if ((!noSubRoot) && (group.hasGlobalF())) {
            JRecord record = subEngine.getCurrentRecord();
            if (parallel) {

                int branchIdx = -1;

                try {
                    branchIdx = paraDbBuffer.getIndexByRM(record.getRecordModel());
                    // getIndexByRM returns a value below minBranchIdx when the record's own model
                    // is not a branch of the parallel buffer. The lookup is then retried with the
                    // original record model from the communicator. Later lookups in this class use
                    // the same fallback.
                    if (branchIdx < minBranchIdx) {
                        branchIdx = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(record.getRecordModel()));
                    }
                } catch (Exception exception) {
                    if (JRLog.isError(1)) {
                        JRLog.error(1, exception);
                    }
                }

                if (branchIdx >= minBranchIdx) {

                    if (branchIdx != curBranchIdx) {
                        switchDataStream(branchIdx);
                    } else {
                        setDataStream(branchIdx);
                    }
                }
            }

            if (!sortByServer) {

                record.getRecordModel();

                record.refresh(false);

            } else {
                record.refresh(false);
            }
        }

        layoutGroupFooters(panel, subEngine.getCurrentRecord());
    }

    /**
     * Routes one record to its branch's data stream, copies it into the write buffer when asked,
     * makes it the engine's current record, and lays out detail items from..to for it.
     */
    private final void refreshRecord(JRecord record, JetRptGroupPanel panel, boolean store, int from, int to) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        int branchIdx = -1;

        if (parallel) {

            try {
                branchIdx = paraDbBuffer.getIndexByRM(record.getRecordModel());
                if (branchIdx < minBranchIdx) {
                    branchIdx = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(record.getRecordModel()));
                }
            } catch (Exception exception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, exception);
                }
            }

            if (branchIdx != -1) {

                if (branchIdx != curBranchIdx) {
                    switchDataStream(branchIdx);
                } else {
                    setDataStream(branchIdx);
                }
            }
        }

        // Records are copied only when groups were built locally. Records taken from groupCache
        // were already stored by fetchRecordFor, so layoutGroup passes store=false for them to
        // avoid appending twice.
        if (store && !sortByServer) {

            record = storeRecord(record, branchIdx);
        }

        subEngine.setCurrentRecord(record);
        layoutDetails(panel, record, from, to);
    }

    /**
     * Makes branchIdx the active branch: the layout manager's stream, dbBuffer, leafGroupList, the
     * write cursor (local sorting only) and the formulas all move to that branch's buffer.
     * setDataStream below only tells the layout manager and is used when the branch is already
     * current.
     */
    private void switchDataStream(int branchIdx) {

        curBranchIdx = branchIdx;
        sectionFLM.setCurDataStream(branchIdx, subEngine);
        dbBuffer = jCommunicator.getDbBuffer(branchIdx, subEngine);
        leafGroupList = (LeafGroupList) dbBuffer.getRecordModel().getGroupable();
        if (!sortByServer) {
            writeCursor = (JDbBufferWriteAbleCursor) dbBuffer;
        }
        sectionFLM.initFormulas(dbBuffer);
    }

    private void setDataStream(int branchIdx) {

        sectionFLM.setCurDataStream(branchIdx, subEngine);
    }

    /**
     * Records where layout stopped so resumeLayout can re-enter: the panel, the state (-1 headers,
     * 0 details, 1 footers), the next item index, and for details the upper item index. Only the
     * pair of a null panel and index -1 also runs page breaking here: pendingState becomes -2 if
     * that overflows, and finish runs otherwise.
     */
    private void suspendLayout(JetRptGroupPanel panel, int idx, int state, int endIdx) {

        suspended = true;
        pendingPanel = panel;
        pendingState = state;
        pendingIdx = idx;
        pendingFlag = endIdx;

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6300009, panel);
        }

        try {

            if ((panel == null) && (idx == -1)) {
                sectionFLM.finishPageBreaking(pagePushed);

                if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                    pendingState = -2;
                } else {
                    finish();
                }
            }
        } catch (Exception exception) {
            if (JRLog.isError(1)) {
                JRLog.error(1, exception);
            }
            handleError(exception);
        }
    }

    /**
     * Called by each layoutGroup level as a suspension unwinds. The innermost group is pushed
     * first and the root last, and each group's position in its order vector is kept in
     * groupStateIdx. A null group is recorded under fakeGroupKey.
     */
    private void pushGroupState(Group group, int idx) {

        groupStack.push(group);
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6300010, new Object[]{group, new Integer(idx)});
        }

        if (group != null) {
            groupStateIdx.put(group, new Integer(idx));
        } else {
            groupStateIdx.put(fakeGroupKey, new Integer(idx));
        }
    }

    /**
     * Continues a suspended layout. The pending step is re-run first at the level where it
     * stopped. If that finishes without suspending again, the pending fields are cleared, the
     * stacked groups are resumed from the root downward through layoutGroup, and page breaking
     * runs last. pendingState becomes -2 if page breaking overflows, so the next doLayout retries
     * only that step.
     */
    private void resumeLayout() throws UserException, DSException, JRStopEngineException, JRScheduleException {
        suspended = false;
        JRecord record = subEngine.getCurrentRecord();
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, 6300011, new Object[]{new Integer(pendingState), pendingPanel, new Integer(pendingIdx), subEngine.getCurrentGroup()});
        }

        switch (pendingState) {
            case 1:
                // As in layoutGroup's footer step, the group end is recorded and the group's dirty
                // info is dropped only when the footers left space.
                layoutFooters(pendingPanel, record, pendingIdx);

                if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE) {
                    if (pendingPanel instanceof JetRptGroupPanel) {
                        sectionFLM.addGroupEnd(pendingPanel, subEngine.getCurrentGroup());
                    }

                    if (!noSubRoot) {
                        jCommunicator.removeDirtyInfo(subEngine.getCurrentGroup().getGroupByName());
                    }
                }
                break;

            case 0:
                layoutDetails(pendingPanel, record, pendingIdx, pendingFlag);
                break;

            case -1:
                layoutHeaders(pendingPanel, record, pendingIdx);
                break;

            default:
                break;
        }

        if (!suspended) {
            pendingPanel = null;
            pendingIdx = -1;

            pendingState = -1;
        }

        if ((!suspended) && (groupStack.size() != 0)) {
            layoutGroup(null, null, true);
        }

        if (!suspended) {
            sectionFLM.finishPageBreaking(pagePushed);
            if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                pendingState = -2;
            } else {
                finish();
            }
        }
    }

    /**
     * Lays out one group by stepping through its order vector: -1 headers, 0 details (records or
     * child groups), 1 footers. With resume true the group and start position come from groupStack
     * and groupStateIdx instead of the arguments. A group whose panel has no order vector falls
     * back to the section object's own vector and is treated as having no panel.
     */
    private void layoutGroup(Group group, JRecord record, boolean resume) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        JetRptGroupPanel groupPanel = null;

        int start = 0;
        if (resume) {
            if (!groupStack.empty()) {
                group = (Group) groupStack.pop();
            }

            record = subEngine.getCurrentRecord();
            if (group != null) {
                start = ((Integer) groupStateIdx.get(group)).intValue();
            } else {
                start = ((Integer) groupStateIdx.get(fakeGroupKey)).intValue();
            }
        }

        if (group != null) {
            groupPanel = (JetRptGroupPanel) group.getGroupModel().getModelCreater();
        }

        Vector order = null;
        if (groupPanel != null) {
            order = (Vector) sectionOrder.get(groupPanel);
        } else {
            order = (Vector) sectionOrder.get(sectionObject);
        }

        if (order == null) {
            order = (Vector) sectionOrder.get(sectionObject);
            groupPanel = null;
        }

        if (resume) {
            // A header or footer step that was pending has already been completed by resumeLayout,
            // so resuming starts after it. A detail step is re-entered, because its record loop
            // continues from the index kept in resumeIdx. With noSubRoot every step is skipped.
            int state = ((Integer) order.elementAt(start)).intValue();
            if ((state == -1) || (state == 1) || noSubRoot) {
                start++;
            }
        }

        for (int i = start; i < order.size(); i++) {
            switch (((Integer) order.elementAt(i)).intValue()) {
                case -1:
                    subEngine.setCurrentGroup(group);

                    if (groupPanel instanceof JetRptGroupPanel) {
                        sectionFLM.addGroup(groupPanel, group, record);
                    }

                    handleGroupPanel(groupPanel, record);
                    break;

                case 0: {
                    Vector details = null;
                    if (groupPanel != null) {
                        details = (Vector) detailSections.get(groupPanel);
                    } else {
                        details = (Vector) detailSections.get(sectionObject);
                    }

                    subEngine.setCurrentGroup(group);
                    int from = 0;
                    // Only a resumed details step starts past item 0. The saved index is removed
                    // once read, so a later pass over the same group starts from the beginning
                    // again.
                    if (resume && (resumeIdx != null)) {
                        Integer saved;
                        if (group != null) {
                            saved = (Integer) resumeIdx.get(group);
                        } else {
                            saved = (Integer) resumeIdx.get(fakeGroupKey);
                        }

                        if (saved != null) {
                            from = saved.intValue();

                            resumeIdx.remove(group != null ? (Object) group : fakeGroupKey);
                        }
                    }

                    int count = details.size();
                    for (int idx = from; idx < count; idx++) {
                        Object item = details.elementAt(idx);
                        int blockIndex = 0;
                        int perBlock = -1;

                        // In logic page mode a panel can limit output to one block of a group.
                        // blockIndex and perBlock come from the panel's properties, or from record
                        // columns when bound. For example, 25 records with perBlock 10 give 3
                        // blocks, and a requested blockIndex of 5 is clamped to 2, the last block.
                        // With 20 records, blockIndex 2 becomes 1.
                        if (logicPage) {
                            if (item instanceof JetRptGroupPanel) {

                                blockIndex = readNumber(record, ((JetRptGroupPanel) item).currentBlockIndex);
                                perBlock = readNumber(record, ((JetRptGroupPanel) item).itemsPerBlock);

                            } else if (item instanceof JetRptDetailPanel) {

                                blockIndex = readNumber(record, ((JetRptDetailPanel) item).currentBlockIndex);
                                perBlock = readNumber(record, ((JetRptDetailPanel) item).itemsPerBlock);
                            }

                            if (perBlock > 0) {
                                group.waitWholeReady();
                                int groupSize = group.size();

                                // getTotalBlockNum returns -1 until this code sets it, so the
                                // block count and the blocked instance name come from the first
                                // blocked panel that reaches this point.
                                if (subReport.getTotalBlockNum() == -1) {
                                    int blockNum;

                                    if (groupSize % perBlock == 0) {
                                        blockNum = groupSize / perBlock;
                                    } else {
                                        blockNum = groupSize / perBlock + 1;
                                    }

                                    subReport.setTotalBlockNum(blockNum);
                                    if (subReport.getTotalBlockNum() != -1) {
                                        subReport.setBlockedInstName(((JetObject) item).getInstName());
                                    }
                                }

                                if (groupSize <= blockIndex * perBlock) {
                                    if (groupSize % perBlock == 0) {
                                        blockIndex = groupSize / perBlock - 1;
                                    } else {
                                        blockIndex = groupSize / perBlock;
                                    }
                                }
                            }
                        }

                        // Jumps the group cursor to the start of the block, for example 2 * 10
                        // gives record 20. groupCache is cleared because the records and groups
                        // cached for the old cursor position no longer apply.
                        if ((blockIndex > 0) && (perBlock > 0)) {
                            groupCache.clear();
                            group.setCursor(blockIndex * perBlock);
                        }

                        if (!(item instanceof JetRptGroupPanel)) {
                            if (!(item instanceof JetRptDetailPanel)) {
                                continue;
                            }

                            boolean cached = false;
                            // Without a sub root there are no records; all details are laid out
                            // once with the current record, and the item loop ends.
                            if (noSubRoot) {
                                refreshRecord(subEngine.getCurrentRecord(), groupPanel, false, -1, -1);
                                break;
                            }
                            int branchIdx = ((JetRptDetailPanel) item).getBranchIdx();
                            int first = idx;
                            int last;
                            // Finds the run of items laid out together for each record: following
                            // detail panels (of the same branch when parallel) and the page
                            // control objects among them. For example, in parallel mode, with
                            // items [D(b0), PageBreaker, D(b0), D(b1)] and idx 0, last becomes 2,
                            // and D(b1) gets its own pass later.
                            if (parallel) {
                                for (last = idx; last + 1 < count; last++) {
                                    Object next = details.elementAt(last + 1);
                                    if ((!(next instanceof JetRptDetailPanel) || ((JetRptDetailPanel) next).getBranchIdx() != branchIdx)
                                            && !(next instanceof JetRptPageEnd) && !(next instanceof JetRptPageBreaker)
                                            && !(next instanceof JetRptPageStart)) {
                                        break;
                                    }
                                }
                            } else {
                                for (last = idx; last + 1 < count; last++) {
                                    Object next = details.elementAt(last + 1);
                                    if (!(next instanceof JetRptDetailPanel) && !(next instanceof JetRptPageEnd)
                                            && !(next instanceof JetRptPageBreaker)
                                            && !(next instanceof JetRptPageStart)) {
                                        break;
                                    }
                                }
                            }
                            // widen the range backwards over the page control objects before it
                            for (; first - 1 >= 0; first--) {
                                Object previous = details.elementAt(first - 1);
                                if (!(previous instanceof JetRptPageEnd) && !(previous instanceof JetRptPageBreaker)
                                        && !(previous instanceof JetRptPageStart)) {
                                    break;
                                }
                            }

                            // A detail panel of another branch is laid out with the sibling group
                            // of that branch. When no such sibling exists, the panel is skipped
                            // and the original group is kept.
                            Group original = group;
                            if ((branchIdx != -1) && (group.getBranchIdx() != branchIdx)) {
                                group = group.fetchSibling(branchIdx);

                                if ((group == null) || (group.getBranchIdx() != branchIdx)) {
                                    group = original;

                                    continue;
                                }

                                subEngine.setCurrentGroup(group);
                            }

                            // Only type 1 groups fetch records here. For any other group, the
                            // groupCache chain from group to group is followed until it ends or
                            // reaches a record, and only such a cached record is laid out.
                            if (group.getGroupType() != 1) {
                                Object cachedObj = groupCache.get(group);
                                while (!(cachedObj instanceof JRecord) && (cachedObj != null)) {
                                    cachedObj = groupCache.get(cachedObj);
                                }

                                if ((cachedObj != null) && ((cachedObj instanceof JRecord))) {
                                    refreshRecord((JRecord) cachedObj, groupPanel, false, first, last);
                                }
                                continue;
                            }

                            JRecord detailRecord;
                            // fetchRecordFor caches the first record of a group after storing it.
                            // That record is used once here, and removed, instead of fetching
                            // again, provided it belongs to the panel's branch. A record from
                            // another branch is left in the cache.
                            if (blockIndex <= 0) {
                                detailRecord = (JRecord) groupCache.get(group);
                                boolean sameBranch = true;
                                if (parallel && detailRecord != null) {
                                    try {
                                        sameBranch = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(detailRecord.getRecordModel())) == branchIdx;
                                    } catch (Exception exception) {
                                        if (JRLog.isError(1)) {
                                            JRLog.error(1, exception);
                                        }
                                    }
                                }

                                if ((detailRecord != null) && sameBranch) {
                                    groupCache.remove(group);
                                    cached = true;
                                } else {
                                    detailRecord = group.fetchRecord();
                                }
                            } else {
                                detailRecord = group.fetchRecord();
                            }

                            // When groups are built locally, the group must be the last entry of
                            // its branch's leaf group list, and cacheIdx is its position, which
                            // storeRecord writes into cell 0. For example, with list [g1, g2],
                            // group g2 gives cacheIdx 1, while a new group g3 is appended and
                            // gives 2.
                            if ((!sortByServer) && (branchIdx != -1)) {
                                switchDataStream(branchIdx);
                                Vector leafGroups = leafGroupList.getLeafGroups();
                                cacheIdx = leafGroups.size();
                                if (!leafGroups.isEmpty() && (leafGroups.lastElement() == group)) {
                                    cacheIdx = leafGroups.size() - 1;
                                } else {
                                    leafGroups.addElement(group);
                                }
                            }
                            if (detailRecord != null) {
                                // Lays out the item range once per record until stopping,
                                // suspension, no record left, or the block quota is used up. A
                                // perBlock of -1 never reaches 0 and so sets no limit; perBlock 10
                                // stops after ten records.
                                do {
                                    refreshRecord(detailRecord, groupPanel, !cached, first, last);

                                    cached = false;
                                    if (perBlock > 0) {
                                        perBlock--;
                                    }
                                } while ((!bStopping) && (!suspended) && ((detailRecord = group.fetchRecord()) != null)
                                        && ((perBlock < 0) || (perBlock > 0)));
                            }
                            // The items up to last were covered with each record, so the outer
                            // loop skips them. After a suspension idx stays at the start of the
                            // range, and that is the index saved in resumeIdx.
                            if ((idx < last) && (!bStopping) && (!suspended)) {
                                idx = last;
                            }
                        } else {
                            // A group panel item lays out child groups. In parallel mode it uses
                            // the sibling group of the panel's header branch, and the panel is
                            // skipped when there is none.
                            Group cachedGroup = null;
                            int branchIdx = -1;
                            Group original = group;
                            if (parallel) {
                                branchIdx = branchIdxOf(headerSections, item);
                                if ((branchIdx != -1) && (branchIdx != group.getBranchIdx())) {
                                    group = group.fetchSibling(branchIdx);
                                }

                                if (group == null) {
                                    group = original;

                                    continue;
                                }
                            }

                            // fetchRecordFor may have already fetched the first child group and
                            // cached it under this group. That child is laid out first, and then
                            // fetchGroup continues with the remaining children.
                            if (blockIndex <= 0) {
                                Object cachedObj = groupCache.get(group);
                                if ((cachedObj != null) && ((cachedObj instanceof Group))) {
                                    cachedGroup = (Group) cachedObj;
                                }

                                if ((cachedGroup != null) && ((branchIdx == -1) || (branchIdx == cachedGroup.getBranchIdx()) || (group == original))) {
                                    groupCache.remove(group);
                                    layoutGroup(cachedGroup, record, false);
                                    if (bStopping || suspended) {
                                        break;
                                    }
                                }
                                if (perBlock > 0) {
                                    perBlock--;
                                }
                            }

                            // During a resume the next stacked group is the child whose layout was
                            // interrupted, so it is finished before further children are fetched.
                            if (resume && !groupStack.empty()) {
                                layoutGroup(null, null, true);
                                if (bStopping || suspended) {
                                    break;
                                }
                            }

                            // Fetches child groups until fetchGroup returns none or a type 2
                            // group, or the block quota reaches 0. Each child starts with the
                            // first record of the panel's branch.
                            for (Group child = group.fetchGroup(); !bStopping && !suspended && (child != null) && (child.getGroupType() != 2) && (perBlock != 0); child = group.fetchGroup()) {
                                layoutGroup(child, fetchRecordFor(child, branchIdx), false);

                                if (perBlock > 0) {
                                    perBlock--;
                                }

                                if (bStopping || suspended) {
                                    break;
                                }
                            }
                        }

                        // On suspension the current detail item index is saved per group
                        // (fakeGroupKey for a null group); the layoutGroup loop then pushes the
                        // group state.
                        if (bStopping || suspended) {
                            if (suspended) {
                                if (group == null) {
                                    resumeIdx.put(fakeGroupKey, new Integer(idx));
                                    break;
                                }
                                resumeIdx.put(group, new Integer(idx));
                            }
                            break;
                        }
                    }
                    break;
                }

                // Footers close the group. The group end and the removal of the group's dirty info
                // in the communicator both depend on the footers having left space.
                case 1:
                    addGrpFooters(group, groupPanel);

                    if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE) {
                        if (groupPanel instanceof JetRptGroupPanel) {
                            sectionFLM.addGroupEnd(groupPanel, group);
                        }
                        if (!noSubRoot) {
                            jCommunicator.removeDirtyInfo(group.getGroupByName());
                        }
                    }

                    if (!noSubRoot) {
                        jCommunicator.removeDirtyInfo(group.getGroupByName());
                    }
                    break;

                default:
                    break;
            }

            if (bStopping) {
                break;
            }
            // Suspension anywhere in this step records group and step position i, then returns to
            // the caller, whose own loop does the same.
            if (suspended) {
                pushGroupState(group, i);

                break;
            }
        }
    }

    private void layoutGroupHeaders(JetRptGroupPanel panel, JRecord record) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        layoutHeaders(panel, record, 0);
    }

    /**
     * Lays out header sections from index from onward. An index equal to maxFetch means the
     * headers and the report header end hook already ran, so nothing is done. Space is checked
     * before each header, so a full page suspends with the index of the header not yet placed.
     */
    private void layoutHeaders(JetRptGroupPanel panel, JRecord record, int from) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        if (from == maxFetch) {
            return;
        }
        if (parallel) {

            int branchIdx = -1;

            try {
                // Unlike the footer and detail paths, headers look up the original record model
                // first and fall back to the record's own model.
                branchIdx = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(record.getRecordModel()));
                if (branchIdx < minBranchIdx) {
                    branchIdx = paraDbBuffer.getIndexByRM(record.getRecordModel());
                }
            } catch (Exception exception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, exception);
                }
            }

            if (branchIdx != -1) {

                if (branchIdx != curBranchIdx) {
                    switchDataStream(branchIdx);
                } else {
                    setDataStream(branchIdx);
                }
            }
        }

        sectionFLM.setRecord(record);

        Vector headers = null;
        if (panel != null) {
            headers = (Vector) headerSections.get(panel);
        } else {
            headers = (Vector) headerSections.get(sectionObject);
        }

        int size = headers.size();
        if (from < 0) {
            from = 0;
        }
        // The section object's own headers (null panel) are wrapped in beforeAddReportHeader and
        // afterAddReportHeader. Group headers get a security call instead, and only when starting
        // from the first header.
        if ((panel == null) && (from == 0)) {
            sectionFLM.beforeAddReportHeader();
        } else if (from == 0) {
            sectionFLM.security(panel, true);
        }

        for (int i = from; (i < size) && (!bStopping); i++) {
            if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                suspendLayout(panel, i, -1, -1);

                break;
            }
            int currentIdx = curBranchIdx;
            Object item = headers.elementAt(i);
            if (!(item instanceof JetRptSection)) {
                handlePageControl(item);
                if (bStopping) {
                    break;
                }
                if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                    suspendLayout(panel, i + 1, -1, -1);

                    break;
                }
            } else {
                JetRptHeaderPanel headerPanel = (JetRptHeaderPanel) item;
                int branchIdx = headerPanel.getBranchIdx();
                if (branchIdx != -1) {
                    // A header of another branch is laid out with the first record that branch has
                    // for the current group, so its fields show that branch's values.
                    if (currentIdx != branchIdx) {
                        Group currentGroup = subEngine.getCurrentGroup();

                        JRecord branchRecord = fetchRecordFor(currentGroup, branchIdx);

                        sectionFLM.setRecord(branchRecord);
                        switchDataStream(branchIdx);
                    } else {
                        setDataStream(branchIdx);
                    }
                }
                if (parallel) {
                    try {
                        if (panel == null) {
                            sectionFLM.addReportHeader(headerPanel);
                        } else {

                            sectionFLM.addSectionToStreamOut(headerPanel);

                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    if (panel == null) {
                        sectionFLM.addReportHeader(headerPanel);
                    } else {

                        sectionFLM.addSectionToStreamOut(headerPanel);

                    }
                }
            }
        }

        // If the last header used up the space, resuming starts after the headers. If the report
        // header end hook overflows, the maxFetch index makes the resumed call return at once.
        if ((!suspended) && (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE)) {
            suspendLayout(panel, size, -1, -1);
        } else if ((panel == null) && !suspended) {
            sectionFLM.afterAddReportHeader();

            if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                suspendLayout(null, maxFetch, -1, -1);
            }
        }
    }

    /**
     * Inside a sub-report engine page control objects are ignored. PageStart pushes its page panel
     * and PageEnd pops one, keeping the parent's page panel stack balanced. PageBreaker asks the
     * layout manager for a break.
     */
    private void handlePageControl(Object obj) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        if (parentEnv.engine instanceof JSubReportEngine) {
            return;
        }
        if (obj instanceof JetRptPageStart) {
            JetRptPagePanel pagePanel = ((JetRptPageStart) obj).getPagePanel();
            sectionFLM.setControlObj(pagePanel, false);

            parentEnv.pushPagePanel(pagePanel);
        } else if (obj instanceof JetRptPageEnd) {
            sectionFLM.setControlObj(null, false);

            parentEnv.popPagePanel();
        } else if (obj instanceof JetRptPageBreaker) {
            sectionFLM.setControlObj(null, true);
        }
    }

    /**
     * Lays out detail items from up to to inclusive. A negative to means up to the last item. For
     * example, to 2 with 5 items gives end 3 and lays out items 0 to 2. Page control items are
     * handled in place, and a full page suspends at the next item with the same to kept.
     */
    private void layoutDetails(JetRptGroupPanel panel, JRecord record, int from, int to) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        sectionFLM.setRecord(record);
        Vector details = null;
        if (panel != null) {
            details = (Vector) detailSections.get(panel);
        } else {
            details = (Vector) detailSections.get(sectionObject);
        }

        int end = to >= 0 ? Math.min(details.size(), to + 1) : details.size();
        if (from < 0) {
            from = 0;
        }

        // Nothing is left in the range, but an underlay detail still has to be closed. A
        // suspension keeps index end, so the resumed call lands here again.
        if (from == end) {
            if (detailUnderlay) {
                if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE) {
                    sectionFLM.detailEnd();
                }
            }

            if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                suspendLayout(panel, end, 0, to);
            }

            return;
        }

        for (int i = from; i < end; i++) {
            Object item = details.elementAt(i);
            if (!(item instanceof JetRptSection)) {
                handlePageControl(item);
            } else {
                sectionFLM.addSectionToStreamOut((JetRptSection) item);
            }

            if (bStopping) {
                break;
            }
            if (detailUnderlay && (i == end - 1) && (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE)) {
                sectionFLM.detailEnd();
            }

            if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                suspendLayout(panel, i + 1, 0, to);

                break;
            }
        }

    }

    private void layoutGroupFooters(JetRptGroupPanel panel, JRecord record) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        layoutFooters(panel, record, 0);
    }

    /**
     * Lays out footer sections from index from onward. Space is checked after each footer, so a
     * full page suspends at the next one. With headerUnderlay, beforeFooter runs ahead of the
     * first footer section handled by the call.
     */
    private void layoutFooters(JetRptGroupPanel panel, JRecord record, int from) throws UserException, DSException, JRStopEngineException, JRScheduleException {
        if (parallel) {
            int branchIdx = -1;

            try {
                branchIdx = paraDbBuffer.getIndexByRM(record.getRecordModel());
                if (branchIdx < minBranchIdx) {
                    branchIdx = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(record.getRecordModel()));
                }
            } catch (Exception exception) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, exception);
                }
            }

            if (branchIdx != -1) {

                if (branchIdx != curBranchIdx) {
                    switchDataStream(branchIdx);
                } else {
                    setDataStream(branchIdx);
                }
            }
        }

        sectionFLM.setRecord(record);

        Vector footers = null;
        if (panel != null) {
            footers = (Vector) footerSections.get(panel);
        } else {
            footers = (Vector) footerSections.get(sectionObject);
        }

        int size = footers.size();
        if (from < 0) {
            from = 0;
        }

        for (int i = from; i < size; i++) {
            int currentIdx = curBranchIdx;
            Object item = footers.elementAt(i);
            if (!(item instanceof JetRptSection)) {
                handlePageControl(item);
                if (bStopping) {
                    return;
                }
                if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                    suspendLayout(panel, i + 1, 1, -1);

                    return;
                }
            } else {
                JetRptSection section = (JetRptSection) item;
                if (i == from) {

                    if (headerUnderlay && (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE)) {
                        sectionFLM.beforeFooter(section);
                    }

                    if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                        suspendLayout(panel, i, 1, -1);

                        return;
                    }
                }

                int branchIdx = section.getBranchIdx();
                if (branchIdx != -1) {
                    // A footer of another branch is laid out with the last record of that branch's
                    // group, or the sibling group of that branch. It is skipped when that branch's
                    // buffer is empty. With local sorting the record is positioned at the buffer
                    // end, and it is stored again when isNoRecord() returns 2.
                    if (currentIdx != branchIdx) {
                        Group group = subEngine.getCurrentGroup();
                        if (branchIdx != group.getBranchIdx()) {
                            Group sibling = group.fetchSibling(branchIdx);

                            if (sibling != null) {
                                group = sibling;
                            }
                        }
                        JRecord lastRecord = group.peekLastRecord(branchIdx);
                        sectionFLM.setRecord(lastRecord);
                        switchDataStream(branchIdx);
                        if (dbBuffer.getCurrentEnd() == 0) {
                            continue;
                        }
                        if (!sortByServer) {
                            lastRecord.setPosition(dbBuffer.getCurrentEnd());
                        }

                        try {
                            if (dbBuffer.isNoRecord() == 2) {
                                storeRecord(lastRecord, branchIdx);
                            }
                        } catch (Exception exception) {
                            if (JRLog.isError(1)) {
                                JRLog.error(1, exception);
                            }
                        }
                    } else {
                        setDataStream(branchIdx);
                    }
                }

                sectionFLM.addSectionToStreamOut(section);

                if (bStopping) {
                    return;
                }
                if (sectionFLM.getLayoutStatus() != JSectionObjectFLM.HASSPACE) {
                    suspendLayout(panel, i + 1, 1, -1);

                    return;
                }
            }
        }
    }

    /**
     * Reports a failure: the report listener and each thread error listener are told, the
     * communicator is marked faulty, and every engine listener is sent finished in reverse order.
     * The same notification sequence runs in run's finally block.
     */
    private void handleError(Exception exception) {
        if (env.getRptListener() != null) {
            env.getRptListener().noteError(Thread.currentThread(), exception, 0, exception.getMessage());
        }

        jCommunicator.fault();

        if (listeners != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                ((ThreadErrorListener) listeners.elementAt(i)).ThreadException(Thread.currentThread(), exception);
            }
        }
        EngineListenerTool.sendMsgOut(listeners, "Mem Paging");

        jCommunicator.listeners = listeners;

        jCommunicator.isEngineFinished();
        if (listeners != null) {
            for (int j = listeners.size(); --j >= 0; ((EngineListener) listeners.elementAt(j)).finished()) {
            }
        }
    }

    /**
     * First layout pass. It fetches the root group, decides suppression and sorting mode, prepares
     * the layout manager and branches, makes the first record current, computes column shifts, and
     * lays out the root group. It returns early when suspended, leaving the rest to doLayout.
     */
    public void run() throws UserException, JRStopEngineException, JRScheduleException {
        // The logging context captured in the constructor is restored when this thread has another
        // one, so log lines of this run carry it.
        if (ndc != null && !ndc.equals(JRLoggingUtil.getNDC())) {
            JRLoggingUtil.setNDC(ndc);
        }
        new Clocker().reset();

        try {
            boolean noRecord;

            if (!noSubRoot) {
                long fetchStart = System.currentTimeMillis();

                rootGroup = subEngine.fetch(sectionObject, sectionObject.cache.get(), true, false);
                subReport.setParameterKey(env.getParameterKey(sectionObject));

                // No root group means nothing to lay out; stateCode 0 and a null subReport make
                // doLayout return null.
                if (rootGroup == null) {
                    stateCode = 0;
                    subReport = null;

                    return;
                }

                if (subEngine.isDHTML) {

                    int queryId = subEngine.getReportEngine().getQueryId(sectionObject);

                    rootRecordIdx = subEngine.getReportEngine().getQueryIndex(sectionObject, queryId);

                }
                fetchCount++;
                long fetchEnd = System.currentTimeMillis();
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, 5300019, new Object[]{getTemplate(), new Long(fetchEnd - fetchStart)});
                }
                // noRecord comes from the root group; noSubRoot forces it true and leaves dbBuffer
                // and leafGroupList null.
                noRecord = rootGroup.isNoRecord();
                dbBuffer = jCommunicator.getDbBuffer(subIdx);
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, (new StringBuffer()).append("the dbbuffer got from jcommunicator is:").append(dbBuffer).toString());
                }
                leafGroupList = (LeafGroupList) dbBuffer.getRecordModel().getGroupable();
            } else {
                noRecord = true;
                dbBuffer = null;
                leafGroupList = null;
            }
            env.setNoRecord(noRecord);

            // An empty result is dropped when SuppressEmpty is set on the sub-report or inherited
            // from the parent. The sub root is still registered, and finish still runs, so return
            // values reach the parent (nulled, since subReport is null).
            if ((noSubRoot || noRecord) && (((JetBoolean) subReport.getPropertyByName("SuppressEmpty", synRecord)).get() || parentSuppressEmpty)) {
                stateCode = 0;
                subReport = null;

                if (!noSubRoot) {
                    jCommunicator.addSubRoot(subIdx, rootGroup);
                }

                finish();

                return;
            }

            // When the root group has no buffer, or a buffer other than the communicator's buffer
            // for subIdx (compared by hash code), sortByServer becomes false and records are
            // copied into dbBuffer through writeCursor. Otherwise the root group's records are
            // used where they are.
            if ((rootGroup != null) && ((rootGroup.getDbBuffer() == null) || ((dbBuffer != null) && (dbBuffer.hashCode() != rootGroup.getDbBuffer().hashCode())))) {
                writeCursor = (JDbBufferWriteAbleCursor) dbBuffer;
                sortByServer = false;
            } else {
                sortByServer = true;
            }

            if (sectionObject.anchor.get()) {

                env.createTOCNode(parentLayout, sectionFLM, sectionObject);
            }

            sectionFLM.beforePageBreaking(subEngine, sortByServer, env);
            sectionFLM.initFormulas(dbBuffer);

            if (!noSubRoot) {
                jCommunicator.addSubRoot(subIdx, rootGroup);
            }

            if (writeCursor != null) {
                // beginRecord is the buffer end before this run appends anything; it is kept on
                // the sub-report and on every page returned.
                beginRecord = dbBuffer.getCurrentEnd();
            }
            subReport.setBegRecord(beginRecord);
            subEngine.setCurrentGroup(rootGroup);

            clocker = new Clocker();

            clocker.pause();
            configureBranches();

            if (!noSubRoot && !parallel) {
                sectionFLM.setCurDataStream(sectionObject);
            }

            JRecord record;
            if (rootGroup != null) {

                int branchIdx = -1;
                if (parallel) {
                    branchIdx = branchIdxOf(headerSections, sectionObject);
                }

                record = fetchRecordFor(rootGroup, branchIdx);

                if (parallel) {

                    switchDataStream(branchIdx);
                }

                // When the root group yields no record, an empty record from dbBuffer is made
                // current, placed at the write cursor's end or at position 1, so headers and
                // footers still get a current record.
                if (record == null) {
                    if (dbBuffer != null) {
                        record = dbBuffer.createRecord();

                        if (writeCursor != null) {
                            record.setPosition(writeCursor.addRecord(record));
                        } else {
                            record.setPosition(1);
                        }
                    }

                    subEngine.setCurrentRecord(record);
                }
            } else {
                record = new FakeRecord();
                subEngine.setCurrentRecord(record);
            }

            prepareFldToX(record);

            // An empty column map is dropped so the sub engine is given one only when some column
            // needs shifting or hiding.
            if (fldToX != null) {

                if (fldToX.isEmpty()) {
                    fldToX = null;
                } else {
                    subEngine.setFldToX(fldToX);
                }
            }

            layoutGroup(rootGroup, record, false);
            if (suspended) {
                return;
            }
            sectionFLM.finishPageBreaking(pagePushed);
            if (sectionFLM.getLayoutStatus() == JSectionObjectFLM.HASSPACE) {
                finish();

                return;
            }

            pendingState = -2;
        } catch (Throwable throwable) {
            stateCode = 0;

            if (throwable instanceof JRStopEngineException) {
                throw (JRStopEngineException) throwable;
            }

            if ((throwable instanceof UserException)) {
                if (((UserException) throwable).getErrorKey() == 300005) {
                    throw new UserException(300005);
                }

                if (((UserException) throwable).getErrorKey() == 300002) {
                    throw new UserException(300002);
                }

                if (((UserException) throwable).getErrorKey() == 300027) {
                    throw new UserException(300027);
                }

                if (((UserException) throwable).getErrorKey() == 300007) {
                    throw new UserException(300007);
                }

            }

            if ((throwable instanceof JRScheduleException)) {
                if (JRLog.isError(1)) {
                    JRLog.error(1, throwable);
                }
                throw (JRScheduleException) throwable;
            }

            if (JRLog.isError(1)) {
                JRLog.error(1, throwable);
            }
            if (listeners != null) {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    ((ThreadErrorListener) listeners.elementAt(i)).ThreadException(Thread.currentThread(), throwable);
                }
            }
        } finally {
            EngineListenerTool.sendMsgOut(listeners, "Mem Paging");

            jCommunicator.listeners = listeners;

            jCommunicator.isEngineFinished();
            if (listeners != null) {

                for (int i = listeners.size(); --i >= 0; ((EngineListener) listeners.elementAt(i)).finished()) {
                }
            }
        }

    }

    /**
     * Builds the tables used by layout: per parent (the section object or a group panel), vectors
     * of headers, details and footers, plus an order vector holding -1, 0 and 1 in order of first
     * appearance. For example, header, detail then footer give [-1, 0, 1]. Query component
     * subtrees are skipped.
     */
    private final void collectSections(JetRptSectionObject root) {

        TreeIterater treeIterater = new TreeIterater(root, false, true);
        JetObject jetObject;
        while ((jetObject = (JetObject) treeIterater.next()) != null) {

            if (jetObject instanceof JetRptQueryComponent) {

                treeIterater.skipBranch();
            } else if (jetObject instanceof JetRptSection) {
                JetRptSection section = (JetRptSection) jetObject;
                JetContainable parent = section.getParent();

                if ((section instanceof JetRptHeaderPanel)) {
                    // An underlay flag that is set, or bound to another object, makes layout call
                    // beforeFooter and detailEnd around the matching sections.
                    if ((section.underlay.isChangeByOther()) || (section.underlay.get())) {
                        headerUnderlay = true;
                    }

                    Vector headers = (Vector) headerSections.get(parent);

                    if (headers == null) {
                        headers = new Vector();
                        headerSections.put(parent, headers);
                        Vector order = (Vector) sectionOrder.get(parent);

                        if (order == null) {
                            order = new Vector();
                            sectionOrder.put(parent, order);
                        }

                        order.addElement(new Integer(-1));
                    }

                    headers.addElement(section);
                } else if ((section instanceof JetRptFooterPanel)) {
                    Vector footers = (Vector) footerSections.get(parent);

                    if (footers == null) {
                        footers = new Vector();

                        footerSections.put(parent, footers);

                        Vector details = (Vector) detailSections.get(parent);

                        if (details != null) {
                            Vector headers = (Vector) headerSections.get(parent);
                            if (headers == null) {
                                headers = new Vector();
                            }
                            // When a parent's first footer arrives and details already exist, page
                            // control objects are moved between headers, details and the new
                            // footers before the footer is added.
                            splitPageMarkers(headers, details, footers);
                        }

                        Vector order = (Vector) sectionOrder.get(parent);

                        if (order == null) {
                            order = new Vector();
                            sectionOrder.put(parent, order);
                        }

                        order.addElement(new Integer(1));
                    }

                    footers.addElement(section);
                } else if ((section instanceof JetRptDetailPanel)) {
                    if ((section.underlay.isChangeByOther()) || (section.underlay.get())) {
                        detailUnderlay = true;
                    }
                    // Sections inside a page panel are filed under the page panel's parent, so
                    // they are laid out with that parent's other details.
                    if ((parent instanceof JetRptPagePanel)) {
                        parent = ((JetRptBreakContainer) parent).getParent();
                    }

                    Vector details = (Vector) detailSections.get(parent);

                    if (details == null) {

                        details = new Vector();

                        detailSections.put(parent, details);

                        Vector order = (Vector) sectionOrder.get(parent);

                        if (order == null) {

                            order = new Vector();
                            sectionOrder.put(parent, order);
                        }

                        order.addElement(new Integer(0));
                    }

                    details.addElement(section);
                }

                if (section.getBranchIdx() != -1) {
                    branchSections.add(section);
                }
            } else if (!logicPage && ((jetObject instanceof JetRptPageEnd) || (jetObject instanceof JetRptPageBreaker) || (jetObject instanceof JetRptPageStart))) {
                JetContainable parent = jetObject.getParent();
                if ((parent instanceof JetRptPagePanel)) {
                    parent = ((JetRptBreakContainer) parent).getParent();
                }
                Vector sections = (Vector) footerSections.get(parent);

                if (sections != null) {
                    sections.addElement(jetObject);

                    continue;
                }

                sections = (Vector) detailSections.get(parent);

                if (sections != null) {
                    sections.addElement(jetObject);

                    continue;
                }

                sections = (Vector) headerSections.get(parent);

                if (sections == null) {
                    sections = new Vector();

                    headerSections.put(parent, sections);

                    Vector order = (Vector) sectionOrder.get(parent);

                    if (order == null) {
                        order = new Vector();

                        sectionOrder.put(parent, order);
                    }

                    order.addElement(new Integer(-1));
                }

                sections.addElement(jetObject);
            } else if ((jetObject instanceof JetRptGroupPanel)) {
                JetContainable parent = jetObject.getParent();
                if ((parent instanceof JetRptSectionPagePanel)) {
                    parent = ((JetRptSectionPagePanel) parent).getParent();
                }
                Vector details = (Vector) detailSections.get(parent);

                if (details == null) {

                    details = new Vector();

                    detailSections.put(parent, details);

                    Vector order = (Vector) sectionOrder.get(parent);

                    if (order == null) {

                        order = new Vector();

                        sectionOrder.put(parent, order);
                    }

                    order.addElement(new Integer(0));
                }

                details.addElement(jetObject);
            }
        }

        // Parents that got details but no footer have their page markers split here; a footer step
        // is added only if markers actually moved into the new footer vector.
        Enumeration enumeration = finishedKeys();
        while (enumeration.hasMoreElements()) {

            Object key = enumeration.nextElement();
            Vector headers = (Vector) headerSections.get(key);
            Vector footers = (Vector) footerSections.get(key);

            Vector details = (Vector) detailSections.get(key);
            boolean created = false;

            if (footers == null) {
                footers = new Vector();
                created = true;
            }

            if (headers == null) {
                headers = new Vector();
            }

            if (created && (details != null)) {

                splitPageMarkers(headers, details, footers);
                if (footers.size() > 0) {
                    ((Vector) sectionOrder.get(key)).addElement(new Integer(1));
                    footerSections.put(key, footers);
                }
            }

        }

    }

    private Enumeration finishedKeys() {
        return sectionOrder.keys();
    }

    // moves trailing page control objects of the details to the headers and footers
    private void splitPageMarkers(Vector headers, Vector details, Vector footers) {
        // details is scanned for its first and last section and its first PageStart. PageEnds
        // after the first section, counted only when no PageStart occurs, pull that many trailing
        // PageStarts of the headers to the front of the details. Then PageStarts, PageBreakers and
        // surplus PageEnds after the last section are moved to the front of the footers. For
        // example, [D1, D2, PageBreaker, PageEnd] leaves [D1, D2] and puts PageBreaker, PageEnd
        // before the existing footers.
        if (details == null) {
            return;
        }
        int size = details.size();

        int starts = 0;

        int ends = 0;

        int firstSection = -1;

        int lastSection = -1;
        int firstEnd = -1;
        int firstStart = -1;
        for (int i = 0; i < size; i++) {

            Object item = details.elementAt(i);
            if ((item instanceof JetRptSection)) {
                if (firstSection < 0) {

                    firstSection = i;
                }

                if (i > lastSection) {

                    lastSection = i;
                }
            } else if (((item instanceof JetRptPageStart)) && (firstStart < 0)) {

                firstStart = i;
            }
        }

        int limit;

        if (firstStart < 0) {

            limit = lastSection;
        } else {
            limit = Math.min(lastSection, firstStart);
        }

        for (int i = firstSection + 1; i < limit; i++) {

            if (details.elementAt(i) instanceof JetRptPageEnd) {
                if (firstEnd < 0) {

                    firstEnd = i;
                }

                if (firstStart < 0) {

                    ends++;
                }
            }
        }

        for (int i = headers.size() - 1; i >= 0; i--) {

            Object item = headers.elementAt(i);
            if ((!(item instanceof JetRptPageStart)) || (ends <= 0)) {
                break;
            }

            details.add(0, item);
            headers.removeElementAt(i);
            ends--;
        }

        for (int i = 0; i < size; i++) {

            Object item = details.elementAt(i);

            if ((item instanceof JetRptPageStart)) {

                starts++;
            } else if ((item instanceof JetRptPageEnd)) {

                ends++;
            }
        }

        lastIdx = size - 1;
        while (lastIdx >= lastSection) {

            Object item = details.elementAt(lastIdx);

            if ((item instanceof JetRptPageStart)) {

                footers.add(0, item);
                details.removeElementAt(lastIdx);
                starts--;

            } else if ((item instanceof JetRptPageBreaker)) {

                footers.add(0, item);
                details.removeElementAt(lastIdx);

            } else if ((item instanceof JetRptPageEnd)) {

                // A trailing PageEnd moves only while ends outnumber starts; a balanced end stays
                // with the details, and scanning stops there.
                if (ends > starts) {
                    footers.add(0, item);
                    details.removeElementAt(lastIdx);
                    ends--;

                } else {

                    return;
                }
            } else {
                return;
            }
            lastIdx--;
        }

    }

    /**
     * Removes every element of the vector that is a key of the hashtable. Walking backward keeps
     * removals from shifting indices still to be visited. configureBranches uses it to strip
     * parameter names from section fields before branch lookup.
     */
    static void removeKeys(Hashtable hashtable, Vector vector) {

        for (int i = vector.size() - 1; i >= 0; i--) {
            if (hashtable.get(vector.elementAt(i)) != null) {

                vector.remove(i);
            }
        }

    }

    /**
     * In non-parallel mode, collects the sections whose visibility formulas are queued in the
     * engine's formula queue. configureBranches then hands them to the layout manager.
     */
    private void syncFormulaQueue() {
        FormulaQueue formulaQueue = subEngine.getFormulaQueue();
        Hashtable sectionQueue = null;

        if (formulaQueue != null) {

            sectionQueue = formulaQueue.getSectionQueue();
        }

        if (sectionQueue != null) {
            collectBlocked(headerSections, sectionQueue);
            collectBlocked(footerSections, sectionQueue);
            collectBlocked(detailSections, sectionQueue);
        }
    }

    private void collectBlocked(Hashtable sectionTable, Hashtable sectionQueue) {

        Enumeration enumeration = sectionTable.keys();
        while (enumeration.hasMoreElements()) {

            Vector sections = (Vector) sectionTable.get(enumeration.nextElement());
            int size = sections == null ? 0 : sections.size();
            for (int i = 0; i < size; i++) {

                Object item = sections.elementAt(i);
                if ((item instanceof JetRptSection) && hasMatchingFormula((JetRptSection) item, sectionQueue)) {

                    pageControlled.addElement(item);
                }
            }
        }

    }

    /**
     * True when the formula queue for the section holds a formula named (ignoring case) like the
     * section's invisible or suppressed formula; false when the section has neither formula.
     */
    private boolean hasMatchingFormula(JetRptSection section, Hashtable sectionQueue) {

        if (sectionQueue == null) {
            return false;
        }
        Vector formulas = (Vector) sectionQueue.get(section);

        if (formulas == null) {
            return false;
        }
        String invisibleFormula = section.cFInvisible;

        String suppressedFormula = section.cFSuppressed;

        if ((invisibleFormula == null) && (suppressedFormula == null)) {
            return false;
        }

        int size = formulas.size();
        for (int i = 0; i < size; i++) {

            JetRptFormula formula = (JetRptFormula) formulas.elementAt(i);
            if (((invisibleFormula != null) && formula.name.get().equalsIgnoreCase(invisibleFormula)) || ((suppressedFormula != null) && formula.name.get().equalsIgnoreCase(suppressedFormula))) {

                return true;
            }
        }

        return false;
    }

    /**
     * Sets up per-branch record slots and assigns each section a branch. With a parallel buffer, a
     * section's branch comes from the fields it reads: the smallest of several candidate indexes,
     * the single candidate, or the first index when it reads no fields. A single candidate of -2
     * raises UserException 300005. Without a parallel buffer all branch indexes are reset to -1
     * and one slot is used.
     */
    private final void configureBranches() throws UserException, DSException {

        Hashtable parameters = subEngine.getParameters();

        if (rootGroup != null) {

            paraDbBuffer = rootGroup.getParaDbBuffer();
        }

        if (paraDbBuffer != null) {

            parallel = paraDbBuffer.getRecordModel().isParallel();
        }

        if ((paraDbBuffer != null) && (parallel)) {

            int length = paraDbBuffer.getAllIndex().length;
            recordArray = new JRecord[length];
            convertorArray = new RecordConvertor[length];

            for (int i = 0; i < length; i++) {

                JDbBufferCursor cursor = jCommunicator.getDbBuffer(i, subEngine);
                recordArray[i] = cursor.createRecord();
                if ((cursor instanceof JDbBufferWriteAbleCursor)) {

                    JDbBufferWriteAbleCursor writeAbleCursor = (JDbBufferWriteAbleCursor) cursor;
                    if (writeAbleCursor.getType() == 1) {

                        // A writeable cursor of type 1 gets a convertor from the communicator's
                        // original record model to its own, used by storeRecord to copy records
                        // into that branch.
                        convertorArray[i] = new RecordConvertor(jCommunicator.getOriginalRM(cursor.getRecordModel()), writeAbleCursor.getRecordModel());
                    }
                }
            }

            Hashtable branchToRM = new Hashtable();
            int[] allIndex = paraDbBuffer.getAllIndex();
            int firstIdx = allIndex[0];
            // list starts with every branch index and loses each one a section uses; page header
            // and footer sections do not count.
            List list = new ArrayList(allIndex.length);

            for (int i = 0; i < allIndex.length; i++) {
                list.add(new Integer(allIndex[i]));
            }

            FormulaQueue formulaQueue = subEngine.getFormulaQueue();
            Hashtable sectionQueue = null;
            if (formulaQueue != null) {
                sectionQueue = formulaQueue.getSectionQueue();
            }

            Enumeration enumeration = headerSections.keys();
            while (enumeration.hasMoreElements()) {

                Vector headers = (Vector) headerSections.get(enumeration.nextElement());

                int size = headers.size();
                for (int i = 0; i < size; i++) {

                    Object item = headers.elementAt(i);

                    if (item instanceof JetRptSection) {

                        JetRptSection section = (JetRptSection) item;
                        if ((sectionQueue != null) && (hasMatchingFormula(section, sectionQueue))) {

                            pageControlled.addElement(section);
                        }
                        Vector sectionFields = section.getSectionFields();

                        removeKeys(parameters, sectionFields);
                        if ((sectionFields != null) && (sectionFields.size() > 0)) {

                            int[] indexByFields = paraDbBuffer.getIndexByFields(sectionFields);

                            if (indexByFields.length != 1) {

                                int minIdx = indexByFields[0];
                                for (int k = 1; k < indexByFields.length; k++) {

                                    if (minIdx > indexByFields[k]) {

                                        minIdx = indexByFields[k];
                                    }
                                }

                                section.setBranchIdx(minIdx);
                                if (!(section instanceof JetRptSectionPageHeader)) {

                                    list.remove(new Integer(minIdx));
                                }
                            } else {

                                if (indexByFields[0] == -2) {
                                    UserException userException = new UserException(300005);
                                    if (JRLog.isError(2)) {
                                        JRLog.error(2, userException);
                                    }
                                    throw userException;
                                }

                                section.setBranchIdx(indexByFields[0]);
                                if (!(section instanceof JetRptSectionPageHeader)) {

                                    list.remove(new Integer(indexByFields[0]));
                                }
                            }
                        } else {

                            section.setBranchIdx(firstIdx);
                            if (!(section instanceof JetRptSectionPageHeader)) {

                                list.remove(new Integer(firstIdx));
                            }
                        }

                        // Page header and footer panels also record the record model of their
                        // branch, which is passed to the layout manager as one table.
                        if ((section instanceof JetRptPageHeaderPanel) && (section.getBranchIdx() != -1)) {

                            branchToRM.put(new Integer(section.getBranchIdx()), paraDbBuffer.getRecordModels()[section.getBranchIdx()]);
                        }
                    }
                }
            }

            enumeration = footerSections.keys();
            while (enumeration.hasMoreElements()) {

                Vector footers = (Vector) footerSections.get(enumeration.nextElement());

                int size = footers.size();
                for (int i = 0; i < size; i++) {
                    if ((footers.elementAt(i) instanceof JetRptSection)) {

                        JetRptSection section = (JetRptSection) footers.elementAt(i);
                        if ((sectionQueue != null) && (hasMatchingFormula(section, sectionQueue))) {

                            pageControlled.addElement(section);
                        }
                        Vector sectionFields = section.getSectionFields();

                        removeKeys(parameters, sectionFields);
                        if ((sectionFields != null) && (sectionFields.size() > 0)) {

                            int[] indexByFields = paraDbBuffer.getIndexByFields(sectionFields);

                            if (indexByFields.length != 1) {

                                int minIdx = indexByFields[0];
                                for (int k = 1; k < indexByFields.length; k++) {

                                    if (minIdx > indexByFields[k]) {

                                        minIdx = indexByFields[k];
                                    }
                                }

                                section.setBranchIdx(minIdx);
                                if (!(section instanceof JetRptSectionPageFooter)) {

                                    list.remove(new Integer(minIdx));
                                }
                            } else {

                                if (indexByFields[0] == -2) {
                                    UserException userException = new UserException(300005);
                                    if (JRLog.isError(2)) {
                                        JRLog.error(2, userException);
                                    }
                                    throw userException;
                                }

                                section.setBranchIdx(indexByFields[0]);
                                if (!(section instanceof JetRptSectionPageFooter)) {

                                    list.remove(new Integer(indexByFields[0]));
                                }
                            }
                        } else {

                            section.setBranchIdx(firstIdx);
                            if (!(section instanceof JetRptSectionPageFooter)) {

                                list.remove(new Integer(firstIdx));
                            }
                        }

                        if ((section instanceof JetRptPageFooterPanel) && (section.getBranchIdx() != -1)) {

                            branchToRM.put(new Integer(section.getBranchIdx()), paraDbBuffer.getRecordModels()[section.getBranchIdx()]);
                        }
                    }
                }
            }

            enumeration = detailSections.keys();
            while (enumeration.hasMoreElements()) {

                Vector details = (Vector) detailSections.get(enumeration.nextElement());

                int size = details.size();
                int previousIdx = -1;
                for (int i = 0; i < size; i++) {
                    if ((details.elementAt(i) instanceof JetRptSection)) {

                        JetRptSection section = (JetRptSection) details.elementAt(i);
                        if ((sectionQueue != null) && (hasMatchingFormula(section, sectionQueue))) {

                            pageControlled.addElement(section);
                        }
                        Vector sectionFields = section.getSectionFields();

                        removeKeys(parameters, sectionFields);
                        if ((sectionFields != null) && (sectionFields.size() > 0)) {

                            int[] indexByFields = paraDbBuffer.getIndexByFields(sectionFields);

                            if (indexByFields.length >= 1) {

                                boolean found = false;
                                for (int k = 0; k < indexByFields.length; k++) {

                                    if (indexByFields[k] == previousIdx) {

                                        found = true;

                                        break;
                                    }
                                }

                                // A detail section keeps the previous detail's branch when that
                                // branch is among its candidates, so neighbouring details stay on
                                // one stream. For example, previous branch 1 with candidates [0,
                                // 1] gives 1, and candidates [2, 3] give 2.
                                if ((previousIdx == -1) || (!found)) {

                                    if (indexByFields[0] == -2) {
                                        UserException userException = new UserException(300005);
                                        if (JRLog.isError(2)) {
                                            JRLog.error(2, userException);
                                        }
                                        throw userException;
                                    }

                                    section.setBranchIdx(indexByFields[0]);
                                    list.remove(new Integer(indexByFields[0]));
                                } else {

                                    section.setBranchIdx(previousIdx);
                                }
                            }
                        } else {

                            section.setBranchIdx(firstIdx);
                            list.remove(new Integer(firstIdx));
                        }

                        previousIdx = section.getBranchIdx();
                    }
                }
            }

            sectionFLM.setControlByPage(pageControlled);
            if (branchToRM.size() > 0) {
                sectionFLM.setBrachToRM(branchToRM);
            }

            // Each branch no section uses still gets its first record stored and passed to the
            // layout manager. Failures here are ignored.
            if (!list.isEmpty()) {

                for (int i = 0; i < list.size(); i++) {

                    try {

                        JRecord record = fetchRecordAt(rootGroup, (Integer) list.get(i));
                        sectionFLM.setRecord(record);
                    } catch (Exception exception) {
                    }
                }

            }
        } else {

            int size = branchSections.size();
            for (int i = 0; i < size; i++) {
                ((JetRptSection) branchSections.elementAt(i)).setBranchIdx(-1);
            }

            recordArray = new JRecord[1];
            convertorArray = new RecordConvertor[1];
            if (writeCursor != null) {

                recordArray[0] = writeCursor.createRecord();

                if (writeCursor.getType() == 1) {

                    convertorArray[0] = new RecordConvertor(jCommunicator.getOriginalRM(dbBuffer.getRecordModel()), writeCursor.getRecordModel());
                }
            }

            syncFormulaQueue();

            sectionFLM.setControlByPage(pageControlled);
        }
    }

    public void setSortByServer(boolean flag) {

        sortByServer = flag;
    }

    public boolean isSortByServer() {

        return sortByServer;
    }

    public String toString() {

        return (new StringBuffer()).append(super.toString()).append('@').append(lastIdx).toString();
    }

    /**
     * Descends from group to its first type 1 group and returns that group's first record, caching
     * along the way. groupCache maps each visited group to the child it fetched, and a type 1
     * group to its stored record. stack holds ancestor groups, so an empty type 1 group or a type
     * 2 group sends the search on through the parent. It returns null when no record is found.
     */
    private JRecord fetchRecordFor(Group group, int branchIdx) throws DSException {

        Stack stack = new Stack();

        if ((branchIdx != -1) && (branchIdx != group.getBranchIdx())) {
            group = group.fetchSibling(branchIdx);
        }

        // A chain of cached groups ending in a record means this branch was already fetched. In
        // non-parallel mode cachedIdx and branchIdx are both -1, so any cached record is returned.
        Object cached = groupCache.get(group);
        while ((cached != null) && !(cached instanceof JRecord)) {
            cached = groupCache.get(cached);
        }

        if (cached != null) {
            int cachedIdx = -1;
            if (parallel) {
                cachedIdx = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(((JRecord) cached).getRecordModel()));
            }
            if (cachedIdx == branchIdx) {

                return (JRecord) cached;
            }

        }

        JRecord record = null;

        Group previous = null;
        do {
            if ((group == null) && (parallel)) {
                return null;
            }
            switch (group.getGroupType()) {
                case 0:
                    if ((previous != null) && (group.hashCode() != previous.hashCode())) {
                        groupCache.put(previous, group);
                    }

                    previous = group;

                    if (branchIdx == -1) {
                        group = group.fetchGroup();
                    } else {
                        if (branchIdx != group.getBranchIdx()) {
                            previous = group.fetchSibling(branchIdx);
                        }
                        if (previous.getGroupType() == 1) {
                            group = previous;
                        } else {
                            if (previous != null) {
                                group = (Group) groupCache.get(previous);
                            }
                            if (group == null) {
                                group = previous.fetchGroup();
                            }
                        }
                    }
                    if (group.getGroupType() != 2) {
                        stack.push(previous);
                    }

                    break;

                case 1:
                    if ((previous != null) && (group.hashCode() != previous.hashCode())) {
                        groupCache.put(previous, group);
                    }

                    previous = group;

                    if ((branchIdx != -1) && (branchIdx != group.getBranchIdx())) {
                        group = group.fetchSibling(branchIdx);
                    }
                    if (group.getGroupType() != 1) {
                        break;
                    }
                    if (branchIdx != -1) {
                        JRecord leafRecord = (JRecord) groupCache.get(group);

                        if (leafRecord != null) {
                            return leafRecord;
                        }
                    }
                    // A fetched record is stored into the write buffer with local sorting, after
                    // switching to its branch and registering the group in the leaf list, then
                    // cached for the group and made current.
                    record = group.fetchRecord();
                    if (record != null) {

                        if (branchIdx != -1) {
                            switchDataStream(branchIdx);
                        }

                        if (!sortByServer) {

                            int recordIdx = -1;
                            if (paraDbBuffer != null) {
                                try {

                                    recordIdx = paraDbBuffer.getIndexByRM(record.getRecordModel());
                                    if (recordIdx < minBranchIdx) {
                                        recordIdx = paraDbBuffer.getIndexByRM(jCommunicator.getOriginalRM(record.getRecordModel()));
                                    }
                                } catch (Exception exception) {
                                    if (JRLog.isError(1)) {
                                        JRLog.error(1, exception);
                                    }
                                }

                                if (recordIdx != -1) {

                                    if (recordIdx != curBranchIdx) {
                                        switchDataStream(recordIdx);
                                    } else {
                                        setDataStream(recordIdx);
                                    }
                                }
                            }

                            Vector leafGroups = leafGroupList.getLeafGroups();
                            if (!leafGroups.isEmpty() && (leafGroups.lastElement() == group)) {

                                cacheIdx = leafGroups.size() - 1;
                            } else {

                                cacheIdx = leafGroups.size();
                                leafGroups.addElement(group);
                            }

                            record = storeRecord(record, recordIdx);
                        }

                        groupCache.put(group, record);
                        subEngine.setCurrentRecord(record);

                        break;
                    }
                    // The type 1 group has no records, so the search continues from the nearest
                    // ancestor on the stack.
                    if (stack.size() != 0) {

                        group = (Group) stack.peek();
                        subEngine.setCurrentGroup(group);

                        break;
                    }

                    JRLog.trace(5, 5300029, new Object[]{group, new Integer(stack.size())});

                    return null;

                case 2:
                    // A type 2 group ends the current branch of the tree; the parent on the stack
                    // supplies the next group, and a second type 2 in a row ends the search with
                    // null.
                    if ((stack.size() != 0) && (stack.peek() == group)) {
                        stack.pop();
                    }

                    if (stack.size() != 0) {

                        group = (Group) stack.peek();
                        subEngine.setCurrentGroup(group);
                    }

                    previous = group;
                    group = group.fetchGroup();
                    if (group.getGroupType() == 2) {
                        JRLog.trace(5, 5300030, new Boolean(env.isNoRecord()));
                        return null;
                    }
                    break;

                default:
                    break;
            }
        } while ((record == null) && (stack.size() != 0));

        return record;
    }

    /**
     * Stores the first record of one branch without consuming any group. It descends with peek
     * along that branch, registers the first type 1 group reached in the leaf group list so
     * cacheIdx is right, and then stores the record peeked at the start.
     */
    private JRecord fetchRecordAt(Group group, int branchIdx) throws DSException {

        Stack stack = new Stack();

        JRecord firstRecord = group.peekFirstRecord(branchIdx);

        switchDataStream(branchIdx);
        boolean leafReached = false;
        do {
            switch (group.getGroupType()) {
                case 0:
                    group = (Group) group.peek(branchIdx);
                    if (group.getGroupType() != 2) {
                        stack.push(group);
                    }
                    break;

                case 1: {
                    Vector leafGroups = leafGroupList.getLeafGroups();
                    if (!leafGroups.isEmpty() && (leafGroups.lastElement() == group)) {

                        cacheIdx = leafGroups.size() - 1;
                    } else {

                        cacheIdx = leafGroups.size();
                        leafGroups.addElement(group);
                    }

                    leafReached = true;

                    break;
                }

                case 2:
                    if ((stack.size() != 0) && (stack.peek() == group)) {
                        stack.pop();
                    }
                    if (stack.size() != 0) {

                        group = (Group) stack.peek();
                    }
                    group = (Group) group.peek(branchIdx);
                    break;

                default:
                    break;
            }
        } while ((stack.size() != 0) && (!leafReached));

        return storeRecord(firstRecord, branchIdx);
    }

    public JRObjectTemplate getTemplate() {

        return sectionObject;
    }

    /**
     * False when a referenced database column is absent from the runtime fields but present in the
     * user data source fields. Columns found in neither list do not matter. For example, with
     * runtime [A] and fields [A, B], a column reading B gives false, and one reading A or C gives
     * true.
     */
    private boolean columnOnlyUses(JetRptColumn column, String[] runtimeFields, String[] udsFields) {

        JetObject[] refers = column.refers.get();
        for (int i = 0; i < refers.length; i++) {
            if (refers[i] instanceof JetRptDBField) {

                String columnName = ((JetRptDBField) refers[i]).sNColumnName;
                boolean found = false;
                for (int j = 0; j < runtimeFields.length; j++) {
                    if (columnName.equalsIgnoreCase(runtimeFields[j])) {

                        found = true;

                        break;
                    }
                }

                if (!found) {
                    for (int k = 0; k < udsFields.length; k++) {
                        if (columnName.equalsIgnoreCase(udsFields[k])) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fills fldToX with new X positions for the objects of each section column, keyed by object
     * hash code. A hidden column maps its objects to -1 and adds its width to hiddenWidth, which
     * shifts all later columns left. Column widths 100, 80, 120 with the second hidden move an
     * object at X 180 to 100.
     */
    public void prepareFldToX(JRecord record) throws JRStopEngineException {

        JetRptSectionColumnInfo columnInfo = sectionObject.getSectionColumnInfo();
        if (columnInfo == null) {
            return;
        }
        Vector deniedFields = null;

        boolean denyAll = false;
        if (subEngine.getDoCLS(sectionObject)) {

            deniedFields = subEngine.getDeniedFlds(sectionObject);
            denyAll = subEngine.getIsDenyAll(sectionObject);
        }

        String[] udsFields = subEngine.getUDSFields();
        String[] runtimeFields = null;
        if (udsFields != null) {

            runtimeFields = subEngine.getUDSRuntimeFields();
        }

        if (fldToX != null) {
            fldToX.clear();
        } else {
            fldToX = new Hashtable();
        }

        // total width of the columns hidden so far, the following objects are shifted left by it
        int hiddenWidth = 0;

        Unit.convertPixelToUnit(JetRptColumn.PADDING);

        Enumeration enumeration = columnInfo.getChildren().elements();
        while (enumeration.hasMoreElements()) {

            JetRptColumn column = (JetRptColumn) enumeration.nextElement();
            JetObject[] refers = column.refers.get();
            boolean denied = false;
            for (int i = 0; i < refers.length; i++) {
                if (refers[i] instanceof JetRptDBField) {
                    String runtimeColumnName = ((JetRptDBField) refers[i]).runtimeColumnName.get();

                    // A column is denied when any database field it refers to has a runtime column
                    // name in the engine's denied list; deny all hides every column.
                    if ((deniedFields != null) && (deniedFields.contains(runtimeColumnName))) {
                        denied = true;
                        break;
                    }
                }
            }

            boolean hidden = denied || denyAll;

            // With a suppress formula, the record's DbBit cell named by the formula (upper-cased)
            // decides; otherwise the static suppressed flag does.
            boolean visible = column.bFSuppressed ? !((DbBit) record.getCell(column.cFSuppressed.toUpperCase())).get() : !column.bNSuppressed;

            if (visible && !hidden) {
                // A visible column that reads user data source fields not available at runtime is
                // removed just like a hidden one.
                if ((runtimeFields != null) && (!columnOnlyUses(column, runtimeFields, udsFields))) {
                    hiddenWidth += column.iNWidth;

                    for (int i = 0; i < refers.length; i++) {
                        fldToX.put(new Integer(refers[i].hashCode()), new Integer(-1));
                    }

                    continue;
                }
                for (int i = 0; i < refers.length; i++) {
                    if ((refers[i] instanceof JRObjectTemplate)) {
                        fldToX.put(new Integer(refers[i].hashCode()), new Integer(((JRObjectTemplate) refers[i]).iNX - hiddenWidth));
                    }
                }

                continue;
            }
            hiddenWidth += column.iNWidth;
            for (int i = 0; i < refers.length; i++) {
                fldToX.put(new Integer(refers[i].hashCode()), new Integer(-1));
            }
        }

    }

    /**
     * Public means the layout manager has no access list; doLayout asks the report creator to
     * update security only for non-public sections.
     */
    public boolean isPublic() {

        return sectionFLM.getAUL() == null;
    }

    public String getAUL() {

        return sectionFLM.getAUL();
    }

    /**
     * Static count of root group fetches made by every instance, incremented once per run that has
     * a sub root.
     */
    public static int getGTNum() {

        return fetchCount;
    }

    /**
     * Reads a number property: 0 when absent, the bound record column (upper-cased name, read as
     * DbNumber) when a record is given and the property is bound, else its own value.
     */
    private int readNumber(JRecord record, JetNumber number) {

        if (number == null) {
            return 0;
        }

        if ((record != null) && (number.isChangeByOther())) {
            DbValue cell = record.getCell(number.getChangeByObject().toString().toUpperCase());

            return ((DbNumber) cell).intValue();
        }
        return number.intValue();
    }

    /**
     * Marks the page's total page count as the negative communicator index. commitTotalPages
     * stores the real count under the same index when the run finishes. A finished single-page
     * result is left alone, and the index is requested once per run.
     */
    private void registerPages(DSSubReport report) {

        if (report == null) {
            return;
        }
        if ((stateCode == 0) && (report.getTotalPageNum() == 1)) {
            return;
        }
        if (registeredIdx == 0) {
            registeredIdx = jCommunicator.registIndex();
        }

        report.setTotalPageNumber(-registeredIdx);
    }

    /**
     * Only a run that registered pages stores its total; it reads subReport, which is set whenever
     * registration happened.
     */
    private void commitTotalPages() {

        if (registeredIdx > 0) {
            jCommunicator.putTPageNumber(subReport.getTotalPageNum(), registeredIdx);
        }
    }

    /**
     * Keyed by the section object or a group panel; each vector holds header sections and page
     * control objects in template order, and footerSections and detailSections work the same way.
     */
    private Hashtable headerSections = new Hashtable<>(5);

    private Hashtable footerSections = new Hashtable<>(5);

    private Hashtable detailSections = new Hashtable<>(5);

    /**
     * For each parent, the order of its steps as codes: -1 headers, 0 details, 1 footers.
     */
    private Hashtable sectionOrder = new Hashtable<>(5);

    private boolean detailUnderlay = false;

    private boolean headerUnderlay = false;

    Vector branchSections = new Vector<>();

    boolean initialized = false;

    private int beginRecord = 0;

    /**
     * One reusable record per data branch, filled and returned by storeRecord; convertorArray
     * holds a convertor at the same index when the branch's buffer needs conversion.
     */
    private JRecord[] recordArray;

    private RecordConvertor[] convertorArray;

    private JDbBufferWriteAbleCursor writeCursor;

    JCommunicator jCommunicator;

    private ExecuteEnv parentEnv;

    private boolean horizontal;

    /**
     * Position of the current type 1 group in the leaf group list; storeRecord writes it into cell
     * 0 of converted records.
     */
    private int cacheIdx;

    private JReportEngine reportEngine;

    private SynRecord synRecord;

    JSubReportEngine subEngine;

    private JDSSubReport subReport = null;

    private JetRptSectionObject sectionObject = null;

    private JDbBufferCursor dbBuffer;

    private int subIdx;

    private LayoutManager parentLayout = null;

    private JSectionObjectFLM sectionFLM = null;

    private JSectionObjectHorizonFLM horizonAnchor = null;

    private Group rootGroup;

    private LeafGroupList leafGroupList;

    private Hashtable fldToX = null;

    private boolean logicPage = false;

    private boolean noSubRoot = false;

    /**
     * getIndexByRM results below this value mean the record model was not found.
     */
    static int minBranchIdx = 0;

    private int rootRecordIdx = -1;

    private boolean parentSuppressEmpty = false;

    private Vector pageControlled = new Vector<>();

    boolean sortByServer = false;

    int lastIdx;

    long startMillis;

    long stopMillis;

    private String ndc;

    private Vector listeners;

    private boolean suspended = false;

    Stack groupStack = new Stack<>();

    /**
     * Maps a group to the child group it fetched ahead, or to the stored first record, so
     * layoutGroup uses them once instead of fetching again.
     */
    private HashMap groupCache = new HashMap<>();

    /**
     * Position in the order vector where each stacked group stopped, read back when resuming.
     */
    private HashMap groupStateIdx = new HashMap<>();

    private JetRptGroupPanel pendingPanel;

    /**
     * Step to resume: -1 headers, 0 details, 1 footers; -2 means only page breaking is left.
     */
    private int pendingState = -1;

    private int pendingIdx = -1;

    /**
     * Upper detail index of the range being laid out when suspended; -1 means up to the last item.
     */
    private int pendingFlag = -1;

    /**
     * Detail item index where a suspended details step stopped, per group.
     */
    private Hashtable resumeIdx = new Hashtable<>();

    /**
     * Index past any real header list, used to mark the headers of a step as completed.
     */
    private static int maxFetch = 1000;

    // stands in for a null group as a map key
    private String fakeGroupKey = "FakeG";

    /**
     * Communicator index under which the total page count is stored; 0 until registerPages asks
     * for one.
     */
    private int registeredIdx = 0;

    boolean pagePushed = false;

    private Clocker clocker;

    /**
     * True until the first doLayout call completes, which routes that call to the full first
     * layout.
     */
    private boolean initPending = true;

    JParallelDbBuffer paraDbBuffer = null;

    private boolean parallel = false;

    /**
     * Branch whose buffer is active after the last switchDataStream; -1 before any switch.
     */
    int curBranchIdx = -1;

    static int fetchCount = 0;
}
