/*
 * Declares the client-facing contract and no behavior. Calls that run, rerun, navigate or change a
 * report hand back a ReportRst, while queries about names, values, groups and drill paths return
 * Vectors, arrays, Hashtables or BrowseInfo entries. Many declare JRScheduleException and a few
 * JRSInvalidParameterException or ConditionException. Most calls address a report set by string
 * id, while some take an engine id or a report session id instead.
 */
package jet.rptservice.api.design;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.bean.JREngine;
import jet.bean.ReportInfo;
import jet.connect.DbValue;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.datastream.Communicator;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSortContainer;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.DisplayNameInformation;
import jet.rptservice.design.ReportRst;
import jet.rptservice.design.ReportStatus;
import jet.rptservice.design.ReportViewInfo;
import jet.rptservice.design.ResourceListInfo;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.HierarchyInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.EngineErrorListener;
import jet.util.IntKeyHashtable;

/**
 * The design service a client drives a report through: open a report set and its sheets, run and
 * re-run it, act on it (doAction), browse and drill, undo and redo, save and export. Each call
 * names the report set by the id openReport gave it.
 */
public interface DesignService {

    String getReportId();

    JREngine getJREngine(String rptSetId);

    Communicator getCommunicator(String rptSetId, String rptName);

    /**
     * Like openReRunReport, openLinkReport, openDetailReport and exportTo, it takes its inputs as
     * an untyped Hashtable, so the keys an implementation reads are not checked at compile time.
     */
    ReportRst openReport(Hashtable params);

    /**
     * clearUndoRedoStack, canUndo and canRedo let a caller test and reset the history that undo
     * and redo step through.
     */
    void clearUndoRedoStack(String rptSetId);

    boolean canUndo(String rptSetId);

    boolean canRedo(String rptSetId);

    ReportRst redo(String rptSetId);

    ReportRst undo(String rptSetId);

    /**
     * activeReportSheet names one sheet; openReportSheets opens several, with curIndex picking one
     * of rptNames and runtimeInfos passed as a Map.
     */
    ReportRst activeReportSheet(String rptSetId, String rptName);

    ReportRst openReportSheets(String rptSetId, String[] rptNames, int curIndex, Map runtimeInfos);

    ReportRst openReRunReport(Hashtable params);

    ReportRst openLinkReport( Hashtable params );

    ReportRst openDetailReport(Hashtable params);

    void clearDetailEngine(String rptSetId, String reportName, String fieldName);

    ReportRst runReportForRsd(String rptSetId);

    Vector getParameter(Hashtable params);

    JetRptReportSet getReportSetById(String rptSetId);

    JetRptReportSet getReportSetByName(String reportSetName);

    Vector getReportSheetNames(String rptSetId);

    /**
     * Overload taking an extra int showAll.
     */
    Vector getReportSheetNames(String rptSetId, int showAll);

    Hashtable getReportSheetInfo(String reportSetPath);

    ReportInfo[] getRuntimeReportSheetInfo(String rptSetId);

    Vector getDataContainers(String dataSetName, String rptName);

    Vector getAvailableMappingNames(String rptSetId, String rptName, String reference);

    Vector getColNameOnDataContainer(String rptSetId, String rptName, String dataSetName);

    Vector getFieldValues(String rptSetId, String rptName, String dataSetInstName);

    ReportRst exportTo(Hashtable params);

    String[] getAvailableDrillMappingName(String rptSetId, String rptName, JetRptObject o);

    /**
     * Answers yes or no and declares no exception, unlike most lookups below it.
     */
    boolean checkInsertDbfield(String rptSetId, String rptName, String reportViewName, String formulaName, String formula);

    BLNode getRefDataElement(String rptSetId, String reportName, String objectName, String element, String reportViewName) throws JRScheduleException;

    Hashtable getAvailableDrillBLName(String rptSetId, String rptName, JetRptObject o);

    HierarchyInfo[] getHierarchy(JetRptObject columnElement);

    String[] getMappingNamesInDataSet(String reportSetId, String templetId, String dataSetName, String viewName) throws JRScheduleException;

    String[] getMappingNamesInDataSetForFilter(String reportSetId, String templetId, String dataSetName, boolean bFilterNameIncluded, String viewName) throws JRScheduleException;

    String[] getMappingNamesInComponentForFilter(String reportSetId, String templetId, String idStr, boolean bFilterNameIncluded, String viewName) throws JRScheduleException;

    String[] getMappingNamesInComponent(String reportSetId, String templetId, String idStr, String viewName) throws JRScheduleException;

    /**
     * isDbFiled and isFormula take a data set name rather than a report sheet and declare no
     * exception.
     */
    boolean isDbFiled(String reportSetId, String dataSetName, String formulaName);

    boolean isFormula(String reportSetId, String dataSetName, String formulaName);

    String[] getAvailableSumNamesForGroup(String templetId, String dataSetName, String groupPanelName);

    String[] getAllSumMappingName(String reportSetId, String templetId, String dataSetName, String viewName) throws JRSInvalidParameterException;

    Vector getBrowseSortRange(String reportSetId, String templetId, String viewName, String id) throws JRScheduleException;

    Vector getBrowseSortByOtherRange(String reportSetId, String templetId, String viewName, String id) throws JRScheduleException;

    /**
     * getIExpression throws ConditionException, while the browse-action variants below throw
     * JRSInvalidParameterException and also need the template and view.
     */
    IExpression getIExpression(String reportDoc, String componentId) throws ConditionException;

    IExpression getIExpressionForBrowseAction(String reportDoc, String templetId, String viewName, String componentId) throws JRSInvalidParameterException;

    JetRptSortContainer getSortContainerForBrowseAction(String reportDoc, String templetId, String viewName, String componentId) throws JRSInvalidParameterException;

    Vector getRptDbFieldMappingNames(String rptSetId, String rptName, String viewName) throws JRScheduleException;

    Vector getUsedDataSet(String rptSetId, String rptName, String viewName) throws JRScheduleException;

    String[] getFormatTypes(String rptSetId, String rptName, JetRptField field);

    /**
     * The four detail-record calls take an engine id rather than a report set id; the has... pair
     * lets a caller check before stepping.
     */
    ReportRst nextRecordForDetail(String engineID, String rptName);

    ReportRst prevRecordForDetail(String engineID, String rptName);

    boolean hasNextRecordForDetail(String engineID, String rptName);

    boolean hasPrevRecordForDetail(String engineID, String rptName);

    String[] getDatasetNames(String reportSetId, String reportName, String engineKeyword) throws JRScheduleException;

    Vector getDhtmlViews(String reportSetId, String reportViewName, String dataSetName, String engineKeyword) throws JRScheduleException;

    String getSelectNValue(JetRptObject jro);

    String getSelectTypeValue(JetRptObject jro);

    int getSelectTypeIntValue(JetRptObject jro);

    Vector getSelectTypeKeys(JetRptObject jro);

    String getSelectStartPositionValue(JetRptObject jro);

    JetRptCTAggInfo getAggInfo(JetRptCTCrossTab lroCTCrossTab, int beginIndex);

    /**
     * Two overloads resume a run by scene_id, one with a resource name and one with a Hashtable.
     */
    ReportRst resumeRunReport(int scene_id, String rscName);

    ReportRst resumeRunReport(int scene_id, Hashtable t);

    boolean hasDisplayName(String rptSetId, String rptName, String vName, String dsName) throws JRScheduleException;

    Hashtable getSortDispName(String rptSetId, String rptName, String dsName, String vName) throws JRScheduleException;

    Hashtable getSearchDispName(String rptSetId, String rptName, String dsName, String vName) throws JRScheduleException;

    Hashtable getFilterDispName(String rptSetId, String rptName, String dsName, String vName) throws JRScheduleException;

    Hashtable getDrillDispName(String rptSetId, String rptName, String dataSetName, String viewId) throws JRScheduleException;

    boolean canSortOnGroup(String rptSetId,String rptName, String columnName,String grouPanelName, String viewId) throws JRScheduleException;

    ReportViewInfo getReportInfo(String rptSetId, String rptName) throws JRScheduleException;

    /**
     * save and saveAs take the same two flags for the current filter and sort; saveAs adds a full
     * file name.
     */
    void save(String rptSetId,boolean currFilter,boolean currSort) throws JRScheduleException;

    void saveAs(String rptSetId, boolean currFilter, boolean currSort, String fullFileName) throws JRScheduleException;

    void saveCatalogAs(String rptSetId, String fullFileName) throws JRScheduleException;

    String[] getChangeByResourceNames(String rptSetId, String rptName,String viewId, String objectId, String propertyId) throws JRScheduleException;

    String[] getDetailReportDataSourceNames(String rptSetId, String rptName, String dispName, String dir) throws JRScheduleException;

    String[] getUsedDataSets(String rptSetId, String rptName, String viewId) throws JRScheduleException;

    String[] getRelevantReports(String rptSetId, String[] dataSets) throws JRScheduleException;

    ReportRst refreshReport(String rptSetId, String viewName) throws JRScheduleException;

    /**
     * Closing or removing sheets returns a ReportRst, while closeReport returns nothing.
     */
    ReportRst closeReportSheets(String rptSetId, String[] viewNames) throws JRScheduleException;

    void closeReport(String rptSetId) throws JRScheduleException;

    ReportRst removeReportSheets(String rptSetId, String[] rptNames) throws JRScheduleException;

    /**
     * The value-list calls take a start index and a count, so values come a window at a time; the
     * component variants come in original and current forms, each with and without a bIncludeNull
     * flag.
     */
    List getValueListForDataset(String rptSetId, String rptName, String dataSetName , String colName, int start, int num, String viewName) throws JRScheduleException;

    List getOriginalValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, String viewName) throws JRScheduleException;

    List getOriginalValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, boolean bIncludeNull, String viewName) throws JRScheduleException;

    List getCurrentValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, String viewName) throws JRScheduleException;

    List getCurrentValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, boolean bIncludeNull, String viewName) throws JRScheduleException;

    /**
     * SQL types come back as int codes, one call for a component and one for a data set.
     */
    int getResourceSqlTypeForComp(String rptSetId, String rptName, String compName, String colName, String engineViewName) throws JRScheduleException;

    int getResourceSqlTypeForDataset(String rptSetId, String rptName, String dsName, String colName, String viewName) throws JRScheduleException;

    boolean isArray(String rptSetId, String rptName, String dsName, String colName, String viewName) throws JRScheduleException;

    JetRptObject getObjectByInstName(String rptSetId, String rptName, String instName, String viewName) throws JRScheduleException;

    /**
     * Takes the clicked object and its record values together and declares no exception.
     */
    boolean isValidForDrillToDetail(ActionWithValueInfo value);

    /**
     * One overload clears memory for a single report set; the other takes no id.
     */
    void clearMem( String rptSetId);

    void clearMem();

    /**
     * Interface methods are public, so every implementation must override Object.finalize with
     * public access to compile.
     */
    void finalize();

    Vector testGetAvlGroupValue(String rptSetId);

    /**
     * canGoUp, canGoDown and hasBranch share one argument shape: the component, an index and an
     * int[][] path of the same shape as BrowseInfo.getNodeIndex.
     */
    boolean canGoUp(String rptSetId, String rptName, String viewName, String compName, int index, int[][] path) throws JRScheduleException;

    boolean canGoDown(String rptSetId, String rptName, String viewName, String compName, int index, int[][] path) throws JRScheduleException;

    boolean hasBranch(String rptSetId, String rptName, String viewName, String compName, int index, int[][] path) throws JRScheduleException;

    /**
     * The browse queries return BrowseInfo arrays whose unset parts are -1 or null; groupNode has
     * the same int[][] shape as a BrowseInfo node index.
     */
    BrowseInfo[] getAllGroupNames(String reportsetID, String reportName,String engineKeyword, String compName) throws JRScheduleException;

    BrowseInfo[] getGoToValues(String reportsetID, String reportName, String engineKeyword, String sectionName, int branchIndex, int[][] groupNode, int groupNumber) throws JRScheduleException;

    BrowseInfo[] getGoDownBranches(String reportsetID, String reportName, String engineKeyword, String sectionName, int branchIndex, int[][] groupNode) throws JRScheduleException;

    BrowseInfo[] getGoDownValues(String reportsetID, String reportName, String engineKeyword, String sectionName, int branchIndex, int[][] groupNode, int groupNumber) throws JRScheduleException;

    BrowseInfo[] getGoUpValues(String reportsetID, String reportName,String engineKeyword, String sectionName, int branchIndex,int[][] groupNode) throws JRScheduleException;

    /**
     * Top and bottom N share a signature, with the count as the last argument.
     */
    DbValue[] getTopNValues(String reportsetID, String reportName, String engineKeyword, String compName, int groupTreeIndex, String colName, int topNCount) throws JRScheduleException;

    DbValue[] getBottomNValues(String reportsetID, String reportName, String engineKeyword, String compName, int groupTreeIndex, String colName, int bottomNCount) throws JRScheduleException;

    String[] getSubEngineKeyword(String reportsetID, String rptName) throws JRScheduleException;

    JetRptReport getReport(String reportsetID, String rptName, String engineKeyWord) throws JRScheduleException;

    boolean isAlphabeticOrder(String reportsetID, String rptName, String insName, String engineKeyword) throws JRScheduleException;

    String getCSSFileName(String reportsetID, String rptName) throws JRScheduleException;

    /**
     * Two refresh overloads: one narrowed by view, data set and keyword, one by session id alone.
     */
    ReportRst refresh(String sessionId, String sViewId, String dataSetName, String keyword) throws JRScheduleException;

    ReportRst refresh(String sessionId) throws JRScheduleException;

    JBusinessLogic getBusinessLogic(String rptSetId, String sViewId, String rViewId, String dataSetName) throws JRScheduleException;

    boolean isBaseOnBusinessLogic(String rptsetID, String rptName, String retURL, String containerName) throws JRScheduleException;

    ReportStatus getReportStatus(String rptsetID, String rptName) throws JRScheduleException;

    void toBusinessCubeComp(String rptSetId, String rptName, String containerName, String engineKeyword) throws JRScheduleException;

    boolean canConvertToRC(String rptSetId, String rptname, String dataContainerName, String retURL) throws JRScheduleException;

    Vector getReportUsedRCName(String rptSetID, String rptName, String engineKeyword) throws JRScheduleException;

    String getRCNameForComp(String rptSetID, String rptName, String dataContainerName, String engineKeyword) throws JRScheduleException;

    Hashtable getAllBLNames(String rptSetId);

    JBusinessLogic getBusinessLogicFromName(String rptSetID, String rptName, String qualityName, String engineKeyword) throws JRScheduleException;

    boolean isBlankDataComponent(String rptSetID, String rptName, String dataComponentName, String engineKeyWord) throws JRScheduleException;

    /**
     * doActionWithOutParamCheck has the same shape, an int action code plus a Hashtable of inputs.
     */
    ReportRst doAction(int operation, Hashtable params);

    ReportRst doActionWithOutParamCheck(int actionID, Hashtable params);

    /**
     * Takes a ReportViewCenter object directly rather than ids.
     */
    boolean hasBrowseInfo(ReportViewCenter rptViewCenter, String dcName);

    DisplayNameInformation getDisplayNameInfomationInDataSet(String rptSetId, String rptName, String dsName, String engineKeyWord) throws JRScheduleException;

    DisplayNameInformation getDisplayNameInfomationInComponent(String rptSetId, String rptName, String jetObjName, String engineKeyWord) throws JRScheduleException;

    IntKeyHashtable getTableDisplayNameInfomationInComponent(String rptSetId, String rptName, String jetObjName, String engineKeyWord) throws JRScheduleException;

    DrillPathInfo getDrillPathInfo(String rptSetId, String rptName,String engineKeyword, String dataContainerName) throws JRScheduleException;

    boolean canReset(String reportSetName, String reportName, String compName, String viewName) throws JRScheduleException;

    /**
     * setLimitedRecords, changeParameterValues and stopLayout are addressed by reportSessionId and
     * return a ReportRst without declaring exceptions.
     */
    ReportRst setLimitedRecords(String reportSessionId, int limitedRecNum);

    ReportRst changeParameterValues(String reportSessionId, Map paramValues);

    boolean canConvertToChart(String reportSetName, String reportName, String compName, String viewName) throws JRScheduleException;

    boolean canConvertToCrosstab(String reportSetName ,String reportName, String compName, String viewName) throws JRScheduleException;

    ReportRst stopLayout(String reportSessionId, String reportName);

    boolean isMainBandedObject(String reportSetName, String reportName, String compName, String viewName) throws JRScheduleException;

    int getDataSqlType(String rptSetId, String rptId, String viewId, BLNode blNode, String description) throws JRScheduleException;

    boolean isNoRecordForDetailDataContainer(String rptSetId, String rptId) throws JRScheduleException;

    IExpressionInfo getPreFilter(String rptSetId, String rptId, String nodeName, String rptViewId) throws JRScheduleException;

    IExpressionInfo[] getAllPreFilterInfo(String rptSetId, String rptId) throws JRScheduleException;

    ResourceListInfo getAvailableRscNames(String rptSetId, String rptId) throws JRScheduleException;

    ResourceListInfo getAvailableRscNames(String rptSetId, String rptId, String blQualifyName) throws JRScheduleException;

    IExpressionFactory getIExpFactory(String rptSetId, String rptId) throws JRScheduleException;

    boolean canDoPreFilter(String rptSetId, String rptId, String nodeName, String rptViewId) throws JRScheduleException;

    String getBlDisplayName(String rptSetId, String rptId) throws JRScheduleException;

    Vector[] getValueList(String rptSetId, String rptId, String nodeName, boolean isBlQualifyName, String containerName) throws JRScheduleException;

    String getDataSetName(String rptSetId, String rptId, String rptViewId, String nodeId) throws JRScheduleException;

    String[] getAllAvailableBLColNamesForRsd(String rptSetId, String rptName, String rptId, String dataSetName) throws JRScheduleException;

    /**
     * Written with its qualified name but the same BrowseInfo type as elsewhere here; unlike
     * getLogicRootGroup it declares no exception.
     */
    jet.rptservice.api.design.BrowseInfo[] getPhysicalRootGroup(String rptSetId, String rptName, String rptId, String sectionName);

    BrowseInfo[] getLogicRootGroup(String rptSetId, String rptName, String rptId, String compName, int groupViewType) throws JRScheduleException;

    void saveRSD(String rptSetId, boolean compress, String fileName) throws JRScheduleException;

    /**
     * goToDetail, goTo, goUp and goDown share one parameter list: component, group number, branch
     * indexes, column values, properties and error listeners.
     */
    ReportRst goToDetail(String rptSetId, String rptName, String rptId, String compName, int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, Properties props, EngineErrorListener[] engineErrListeners);

    ReportRst goTo(String rptSetId, String rptName, String rptId, String compName, int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, Properties props, EngineErrorListener[] engineErrListeners);

    ReportRst goUp(String rptSetId, String rptName, String rptId, String compName, int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, Properties props, EngineErrorListener[] engineErrListeners);

    ReportRst goDown(String rptSetId, String rptName, String rptId, String compName, int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, Properties props, EngineErrorListener[] engineErrListeners);

    /**
     * Declares JRSInvalidParameterException rather than JRScheduleException.
     */
    void setSortMemorySize(String rptSetId, int sizeK) throws JRSInvalidParameterException;

    /**
     * Looked up by data source and query name within a report set.
     */
    QueryCategory getQueryCategory(String rptSetId, String dataSourceName, String queryName) throws JRScheduleException;
}
