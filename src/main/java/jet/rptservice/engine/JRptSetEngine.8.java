package jet.rptservice.engine;
import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.util.JRLog;
import java.security.acl.NotOwnerException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.acl.ACLException;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.groupengine.GroupEnd;
import jet.ie.CLSInfo;
import jet.report.JReportUtil;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.reportset.JSecurityEntryException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.JColumnSecurityContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.SubReportCheckTool;
import jet.rptservice.util.SubRptEngineLoader;
import jet.universe.JetUUniverse;
import jet.util.IntVector;
import jet.util.RuntimeInfo;

/**
 * Report set engine. Executed the business logic and generated the ResultSet.
 *
 */
public class JRptSetEngine  implements EngineListener {
    private boolean allGroupsClosed;
    private HashMap groupMap;
    private int rawDataClosedCount = -1;
    private boolean allRawDatasClosed = false;

    protected ReportSetCenter rptSetCenter = null;
    /** Program ReportSet*/
    protected JetRptReportSet rptSet; 
    /** Data engine */
    protected JDataEngine dataEngine = null;
    
    protected JetUUniverse universe;

    private String showValueParam = null;

    /** The master detail info*/
    private MasterDetailInfo masterDetail = null;
    
    /** The system variable */
    private JetRptSystemVariable systemVariable = new JetRptSystemVariable();
    
    private Vector subEngines;
    
    private int subRptInfoCount = 0;
    
    private IntVector indexes;
    
    private Properties relatedInstances = null;
    
    private String columnNameValue = null;
    
    private int rsdKeyCounter = 1;
    
    /** Vectors per key, copied before waiting for the runs to finish */
    private Hashtable resultSetMap;
    
    private Hashtable engineTable;
    
    /**
     * Returns one result set per data set name, keyed by that name. A null or empty list gives an
     * empty map. A data set that still needs a refresh after being run is left out of the map, so
     * callers must not expect every requested name to be present.
     */
    Map getResultSet(Vector dsNames) throws JRScheduleException{
        JRLog.trace(6, "JRptSetEngine.getResultSet()...");
        
        Map resultSets = new HashMap();
        String[] allDSName = dsNames == null ? new String[0] : (String[]) dsNames.toArray(new String[dsNames.size()]);
        for (int i=0; i<allDSName.length; i++){
            DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(allDSName[i]);
            if (dsCenter.needRefresh()) {
                runDataSet(allDSName[i], false);
                // Checked again because running the data set may not clear the flag. Reading the
                // raw data id of a set that is still stale is avoided by skipping it.
                if (dsCenter.needRefresh())
                    continue;
            }
            
            int queryId = dsCenter.getRawDataId();
            JRLog.trace(6, "get result set, dataSetName: " + allDSName[i] + " query id: " + queryId);
            ResultSet resultSet;
            try {
                resultSet = dataEngine.getResultSet(queryId);
            } catch (DSException e) {
                // Data engine failures are reported with the data set name, so the message points
                // at the set and not at the internal query id.
                throw new JRScheduleException(220005, new String[]{allDSName[i]}, e); 
            } catch (JRStopEngineException e) {
                throw new JRScheduleException(220005, new String[]{allDSName[i]}, e); 
            }
            JRLog.trace(6, "ResultSet: " + resultSet);
            resultSets.put(allDSName[i], resultSet);
        }
        
        JRLog.trace(6, "End of JRptSetEngine.getResultSet(), return: " + resultSets);
        return resultSets;
    }
    
    /**
     * Unlike getResultSet, this never runs a data set; it only skips those needing a refresh.
     * genRSDInfo calls it after getResultSet, which has already refreshed them, so swapping the
     * two calls would drop stale sets from the bind info.
     */
    Map getBindInfo(Vector dsNames) throws JRScheduleException{
        Map subEngines = new HashMap();
        String[] allDSName = dsNames == null ? new String[0] : (String[]) dsNames.toArray(new String[dsNames.size()]);
        for (int i=0; i<allDSName.length; i++){
            DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(allDSName[i]);
            if (dsCenter.needRefresh()){
                continue;
            }
            
            int queryId = dsCenter.getRawDataId();
            String[][] binding;
            try {
                binding = dataEngine.getBindInfo(queryId);
            } catch (DSException e) {
                throw new JRScheduleException(220006, new String[]{allDSName[i]}, e); 
            }
            subEngines.put(allDSName[i], binding);
        }
        
        return subEngines;
    }
     
    /**
     * Assigns the RSD indexes of all sub reports and returns the number of report sets.
     */
    private int assignRSDIndexes(RSDInfo info) {
        List RSDInstances = new ArrayList();
        Vector viewEngines = getAllReportViewEngines();
        for (int i = 0, n = viewEngines.size(); i < n; i++) {
            JReportEngine viewEngine = (JReportEngine)viewEngines.elementAt(i);
            ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
            SubReportInfo rootInfo = viewCenter.getSubRptInfo();
            if (rootInfo != null) {
                ITreeIterator iterator = new PreOrderIterator(rootInfo);
                if (iterator.hasNext()) {
                    SubReportInfo subRptInfo = (SubReportInfo)iterator.next();
                    // The root takes index 0, the same slot genRSDInfo uses for this report set.
                    subRptInfo.setRSDIndex(0);
                }
                
                while(iterator.hasNext()) {
                    SubReportInfo subRptInfo = (SubReportInfo)iterator.next();
                    SubReportInfo parentInfo = (SubReportInfo)subRptInfo.getParent();
                    
                    JetRptSubReport subRpt = subRptInfo.getSubReport();
                    JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();
                    int key = subRptSetEngine.getRSDKey();
                    
                    subRptInfo.setRSDIndex(key);
                    String report = subRpt.report.get();
                    String view = subRpt.view.get();
                    String name = subRpt.getInstName();
                    // Links the child's key to its parent's index; for direct children of the root
                    // this is 0.
                    info.addIndexOfParentIndex(parentInfo.getRsdIndex(), report, view, name, key);
                    if (subRptInfo.isShared()) {
                        if (!RSDInstances.contains(subRptSetEngine)) {
                            RSDInstances.add(subRptSetEngine);
                        }
                    } else {
                        RSDInstances.add(subRptSetEngine);
                    }
                }
            }
        }
        
        return RSDInstances.size() + 1;
    }
    
    /**
     * Returns the current value, then increments it. The counter starts at 1, so 0 stays free for
     * the main report set. Example: the first call returns 1 and leaves the counter at 2.
     */
    public int genRSDKey() {
        return rsdKeyCounter++;
    }
    
    public void setRSDKey(int counter) {
        this.rsdKeyCounter = counter;
    }
    
    public int getRSDKey() {
        return this.rsdKeyCounter;
    }
    
    private void setHighPrecision(RSDInfo info) {
        String[] reports = getReportNames();
        for (int j = 0; j < reports.length; j++) {
            JRSReportEngine engine = getReportEngine(reports[j]);
            String[] views = engine.getViewNames();
            for (int k = 0; k < views.length; k++) {
                RuntimeInfo runtimeInfo = getRuntimeInfo(reports[j], views[k]);
                info.setHighPrecision(reports[j], views[k], runtimeInfo.isHighPrecision());
            }
        }
    }
    
    private void setPictureNames(RSDInfo info) {
        String[] reports = getReportNames();
        for (int j = 0; j < reports.length; j++) {
            JRSReportEngine engine = getReportEngine(reports[j]);
            String[] views = engine.getViewNames();
            for (int k = 0; k < views.length; k++) {
                JCommunicator communicator = (JCommunicator) engine.getViewEngine(views[k]).getCommunicator();
                Vector picNameList = communicator.getListOfPicName();
                info.setPictureNames(reports[j], views[k], picNameList);
            }
        }
    }
    
    Map getCLSInfo(JetRptReportSet reportSet) throws JRScheduleException{
        Map CLSMap = new HashMap();
        Vector dsNames = getDataSetInfo(reportSet);
        // A null or empty data set list returns an empty map before any security check is made.
        String[] allDSName = dsNames == null ? null : (String[]) dsNames.toArray(new String[dsNames.size()]);
        
        if (allDSName == null || allDSName.length == 0)
            return CLSMap;
       
        String[] allReportsName = reportSet.getAllReportsName();
        // Each element holds the view names of the report at the same position in allReportsName;
        // the container relies on this pairing.
        Vector[] reportViews = new Vector[allReportsName.length];
        for (int i = 0; i < allReportsName.length; i++) {
            String[] viewName = reportSet.getReport(allReportsName[i]).getAllViewName();
            reportViews[i] = new Vector();
            reportViews[i].addAll(Arrays.asList(viewName));
        }

        for (int i=0; i<allDSName.length; i++){
            JetRptDataSet dataSet = rptSet.getDataSet(allDSName[i]);

            JColumnSecurityContainer entity;
            try {
                entity = new JColumnSecurityContainer(getUniverse(), dataSet, getUserName(), getSecurityData(), 
                        getSecurityContext(), this, allReportsName, reportViews);
            } catch (JSecurityEntryException e) {
                // All security lookup failures map to the same error, carrying the data set name.
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (JPermissionLinkException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (JPolicyLinkException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (NotOwnerException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (ACLException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            }

            CLSInfo closeAllInfo = new CLSInfo(entity.doCLS(), entity.denyAllColumns(), entity.getDeniedColumns());
            CLSMap.put(allDSName[i], closeAllInfo);
        }
        
        return CLSMap;
    }
    
    private void setDeniedBLNames(RSDInfo info) {
        String[] reports = getReportNames();
        List list = new ArrayList();
        for (int i = 0; i < reports.length; i++) {
            JRSReportEngine engine = getReportEngine(reports[i]);
            String[] views = engine.getViewNames();
            for (int j = 0; j < views.length; j++) {
                ReportViewCenter reportViewCenter = engine.getReportCenter().getReportViewCenter(views[j]);
                JSubReportEngine[] subReportEngineArray = reportViewCenter.getAllSubReportEngine();
                // index -1 stands for the view engine itself, taken only once
                for (int k = -1; k < subReportEngineArray.length; k++) {
                    JReportEngine viewengine = null;
                    if (k == -1) {
                        if (i > 0 || j > 0) {
                            continue;
                        }
                        viewengine = reportViewCenter.getReportViewEngine();
                    } else {
                        viewengine = subReportEngineArray[k];
                    }
                    ReportSetCenter center = viewengine.getRptSetEngine().getReportSetCenter();
                    String[] dataSetNames = center.getDataSetNames();
                    for (int m = 0; m < dataSetNames.length; m++) {
                        DataSetCenter dsCenter = center.getDataSetCenter(dataSetNames[m]);
                        DataSet dataSet = dsCenter.getDataSet();
                        // Sub report engines can reuse the same source and query, so pairs are
                        // collected without duplicates.
                        addRawData(list, dataSet.getDataSourceName(), dataSet.getQueryName());
                    }
                }
            }
        }
        
        String[] deniedBLNames = getDeniedBLColumns(list);
        // Denied names are only stored when at least one exists; otherwise info is left untouched.
        if (deniedBLNames != null && deniedBLNames.length > 0) {
            info.setDeniedBLNames(1, deniedBLNames);
        }
    }

    /**
     * The pair is kept as a two-element list so that List.equals compares source and query element
     * by element. This makes contains find an equal pair even when it is a different list object.
     */
    private void addRawData(List list, String dataSourceName, String queryName) {
        List rawData = new ArrayList();
        rawData.add(dataSourceName);
        rawData.add(queryName);
        if (!list.contains(rawData)) {
            list.add(rawData);
        }
    }
    
    /**
     * Gets the names of the business logic resources that are not visible to the user.
     * @param deniedBL List
     * @return String[]
     */
    private String[] getDeniedBLColumns(List deniedBL){
        JRLog.trace(6, "JRptSetEngine.getDeniedBLColumns()..., list: " + deniedBL);
        AccessController controller = getAccessController();
        List deniedBLNameList = new ArrayList();
        for (int i=0; i<deniedBL.size(); i++){
            List curBLInfo = (List)deniedBL.get(i);
            String dataSourceName = (String)curBLInfo.get(0);
            String queryName = (String)curBLInfo.get(1);            
            Vector resourceName = ResourceTool.getBusinessLogicResorceNames(universe, dataSourceName, queryName);
            
            if (resourceName != null && !resourceName.isEmpty()) {
                for (int j = 0; j < resourceName.size(); j++) {
                    String name = (String)resourceName.elementAt(j);
                    try {
                        if (!controller.hasPermission(name, Permissions.P_VISIBLE)) {
                            deniedBLNameList.add(name);
                        }
                    } catch (InvalidResource e) {
                        JRLog.trace(4, e);
                        deniedBLNameList.add(name);
                    }
                }
            }
        }

        JRLog.trace(6, "End of JRptSetEngine.getDeniedBLColumns(), return: " + deniedBLNameList);        
        return (String[])deniedBLNameList.toArray(new String[deniedBLNameList.size()]);
    }

    public RSDInfo genRSDInfo() throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.genRSDInfo()...");

        // Waiting runs over the cloned vectors. Result sets added to the live vectors during the
        // wait are not waited on, and the iteration is not disturbed by them.
        if (resultSetMap != null) {
            Map copy = new HashMap();
            // store the current resultsets
            Set keys = resultSetMap.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                Vector resultSets = (Vector)resultSetMap.get(key);
                copy.put(key, resultSets.clone());                   
            }
            // On-demand runs are processed on the same snapshot before the wait, so the wait
            // covers them too.
            if (isOnDemandReport()) {
                processOnDemandRuns(copy);
            }
            // wait for run to finish
            waitRunFinished(copy);
        }
        
        Vector subRptSetNames = new Vector();
        RSDInfo info = new RSDInfo(false);
        // Slot 0 is filled for the main set first; each sub report set is then stored under the
        // RSD key of its own engine.
        int count = assignRSDIndexes(info);
        info.setRptSetSize(count);
        info.setRptSetName(rptSetCenter.getRptSetName(), 0);
        JetRptReportSet reportSet = this.createRSDReportSet();
        this.prepareRSDReportSet(reportSet);
        info.setRptSet(reportSet, 0);
        
        Map reportInfo = this.getReportInfo(reportSet);
        info.setReportInfo(reportInfo, 0);
        
        Vector dsNames = this.getDataSetInfo(reportSet);
        info.setDataSetInfo(dsNames, 0);
        
        // This local map hides the field of the same name; the field has already been used above.
        Map resultSetMap = this.getResultSet(dsNames);
        info.setResultSet(resultSetMap, 0);
        
        Map bindInfoMap = this.getBindInfo(dsNames);
        info.setBindInfo(bindInfoMap, 0);
        
        String user = getUserName();
        info.setUserId(user);
        
        setHighPrecision(info);
        
        Map closeAllGroupsMap = this.getCLSInfo(reportSet);
        info.setCLSInfo(closeAllGroupsMap, 0);
        
        setDeniedBLNames(info);
        
        setPictureNames(info);
        
        Vector allViewEngines = getAllReportViewEngines();
        for (int i = 0, n = allViewEngines.size(); i < n; i++) {
            JReportEngine viewEngine = (JReportEngine)allViewEngines.elementAt(i);
            SubReportCheckTool tool = new SubReportCheckTool();
            SubRptEngineLoader subRptEngineLoader = new SubRptEngineLoader(viewEngine);
            // The sub report tree is rebuilt from the report here rather than taken from the view
            // center. Shared sub report sets are exported once per set name, while non-shared ones
            // are exported at every occurrence under their engine's key.
            SubReportInfo rootInfo = tool.checkSubReportLoop(viewEngine.getReport(), null, subRptEngineLoader);
            if (rootInfo != null) {
                ITreeIterator iterator = new PreOrderIterator(rootInfo);
                // skip the root
                if (iterator.hasNext()) {
                    iterator.next();
                }
                
                while(iterator.hasNext()) {
                    SubReportInfo subRptInfo = (SubReportInfo)iterator.next();
                    String subRptSetName = subRptInfo.getSubRptSetName();
                    if (subRptInfo.isShared()) {
                        if (!subRptSetNames.contains(subRptSetName)) {
                            subRptSetNames.addElement(subRptSetName);
                            JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();
                            ReportSetCenter subRptSetCenter = subRptSetEngine.getReportSetCenter();
                            int key = subRptSetEngine.getRSDKey();

                            info.setRptSetName(subRptSetCenter.getRptSetName(), key);
                            JetRptReportSet subRptSet;
                            subRptSet = subRptSetEngine.createRSDReportSet();
                            subRptSetEngine.prepareRSDReportSet(subRptSet);
                            info.setRptSet(subRptSet, key);
                            reportInfo = subRptSetEngine.getReportInfo(subRptSet);
                            info.setReportInfo(reportInfo, key);
                            
                            dsNames = subRptSetEngine.getDataSetInfo(subRptSet);
                            info.setDataSetInfo(dsNames, key);
                            
                            resultSetMap = subRptSetEngine.getResultSet(dsNames);
                            info.setResultSet(resultSetMap, key);
                            
                            bindInfoMap = subRptSetEngine.getBindInfo(dsNames);
                            info.setBindInfo(bindInfoMap, key);
                            
                            closeAllGroupsMap = subRptSetEngine.getCLSInfo(subRptSet);
                            info.setCLSInfo(closeAllGroupsMap, key);
                        }
                    } else {
                        JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();
                        ReportSetCenter subRptSetCenter = subRptSetEngine.getReportSetCenter();
                        int key = subRptSetEngine.getRSDKey();                        

                        info.setRptSetName(subRptSetCenter.getRptSetName(), key);
                        JetRptReportSet subRptSet;
                        subRptSet = subRptSetEngine.createRSDReportSet();
                        subRptSetEngine.prepareRSDReportSet(subRptSet);
                        info.setRptSet(subRptSet, key);
                        reportInfo = subRptSetEngine.getReportInfo(subRptSet);
                        info.setReportInfo(reportInfo, key);
                        
                        dsNames = subRptSetEngine.getDataSetInfo(subRptSet);
                        info.setDataSetInfo(dsNames, key);
                        
                        resultSetMap = subRptSetEngine.getResultSet(dsNames);
                        info.setResultSet(resultSetMap, key);
                        
                        bindInfoMap = subRptSetEngine.getBindInfo(dsNames);
                        info.setBindInfo(bindInfoMap, key);
                        
                        closeAllGroupsMap = subRptSetEngine.getCLSInfo(subRptSet);
                        info.setCLSInfo(closeAllGroupsMap, key);
                    }
                }
            }
        }
        
        info.setUniverse(universe);
        info.setParameter(getValidParamValues());
        info.setImgMappingTable(JReportUtil.getImgMappingTable(rptSet));
        
        JRLog.trace(6, info.toString());
        JRLog.trace(6, "End of JRptSetEngine.genRSDInfo()...");
        return info;
    }

    /**
     * Returns a flag, then the number of cached values, then the requested page. The flag is "0"
     * when the value tree was rebuilt for this call and "1" otherwise. Example: startRecord 20,
     * mostRecordCount 10 and 25 cached values fetch 5 more from the stored tree, then return
     * values 20 to 29 if the tree had them.
     */
    public List getValueList(String dataSetName, String colName, int startRecord, int mostRecordCount) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.getValueList()..., dataSetName: " + dataSetName + " colName: " + colName);
        DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
        // An unknown data set name is a parameter error, not a scheduling error.
        if(dsCenter == null)
            throw new JRSInvalidParameterException(
                    250009, new String[] { dataSetName }, null); 
        boolean isNewTreeNeeded = dsCenter.isNewDataSetValues();
        List list = null;
        // A new group query is built when the data set reports new values or this column has no
        // cached list yet.
        if (isNewTreeNeeded || dsCenter.getDataSetValues(colName) == null) {
            prepareValueDataSet(dataSetName);
            // A fresh serial number is used as the query id, so this group query gets its own id.
            int queryId = rptSetCenter.getSerialNo();
            JGroupQuery query = null;

            try {
                query = createGroupQuery(dsCenter, colName, dsCenter.getGeneralRawDataId(), queryId); 
            } catch (DSException e) {
                throw new JRScheduleException(220007, new String[]{dataSetName}, e);
            }

            Group rootGroup;

            try {
                dataEngine.prepareQuery(new JQuery[]{query});
                rootGroup = dataEngine.getResult(queryId);
            } catch (DSException e) {
                throw new JRScheduleException(220008, new String[]{String.valueOf(queryId)}, e); 
            } catch (JRStopEngineException e) {
                throw new JRScheduleException(220008, new String[]{String.valueOf(queryId)}, e);
            }
            // The query, the value list and the tree are cached per column; the else branch relies
            // on all three being present.
            dsCenter.setDataSetGroupQuery(colName, query);
            list = getValueList(rootGroup, mostRecordCount);
            dsCenter.setDataSetValues(colName, list);
            dsCenter.setDataSetValueTree(colName, rootGroup);
        } else {
            list = dsCenter.getDataSetValues(colName);
            // Only extends the cache when the page reaches past it. The new values are appended
            // after the cached ones, fetched from the same stored tree.
            if (list.size() < mostRecordCount + startRecord) {
                Group rootGroup = dsCenter.getDataSetValueTree(colName);
                list.addAll(
                    getValueList(
                        rootGroup,
                        mostRecordCount + startRecord - list.size()));
            }
        }
        List result = new ArrayList();
        // The flag is cleared after one reply, so only the first call after a rebuild reports "0".
        if (isNewTreeNeeded) {
            result.add("0");
            dsCenter.setNewDataSetValues(false);
        } else {
            result.add("1");
        }
        result.add(String.valueOf(list.size()));
        // The page stops at the end of the list, so a start beyond the cache yields only the two
        // header entries.
        for (int i = startRecord;
            (i < mostRecordCount + startRecord && i < list.size());
            i++) {
            result.add(list.get(i));
        }
        JRLog.trace(6, "JRptSetEngine.getValueList().");
        return result;
    }
    
    /**
     * Fetches at most mostRecordCount group names and stops early at the group end marker. A count
     * of zero or less returns an empty list without touching the tree.
     */
    private List getValueList(Group rootGroupToGetValue, int mostRecordCount){
        List result = new ArrayList();
        if (mostRecordCount <= 0)
            return result;
        for (int i=0; i< mostRecordCount; i++) {
            Group child = rootGroupToGetValue.fetchGroup();
            if (child instanceof GroupEnd)
                break;
            result.add(child.getGroupName());
        }
        return result;
    }
}
