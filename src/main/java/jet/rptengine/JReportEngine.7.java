package jet.rptengine;

import com.mirevo.util.JRLog;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.formula.AggDesc;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.util.ReportTools;
import jet.util.DbValueComparer;
import jet.util.JFieldValueNLSManager;
import jet.util.tokenChecker;

/**
 * Report engine for one report: it resolves sub report engines and panels, maps template fields
 * and group breaks, and answers query id, value list and cube cursor requests for data containers.
 */
public class JReportEngine extends JEngineInitializer implements ReportEngine , Runnable, EngineInfo, tokenChecker {

	int dhtmlLevel;
	
	public void setDHTMLLevel(int dhtmlLevel) {
		this.dhtmlLevel = dhtmlLevel;;
	}
	
	public int getDHTMLLevel() {
		return dhtmlLevel;
	}

	JetRptReportPanel subReportPanel;
	Hashtable subReportPanels;

	public void setSubReportPanel(JetRptReportPanel subReportPanel) {
		this.subReportPanel = subReportPanel;
	}

	public JetRptReportPanel getSubReportPanel(String subInstName) {
		if (subReportPanels != null) return (JetRptReportPanel) subReportPanels.get(subInstName);
		return null;
	}

	/**
	 * Always returns a new Vector, empty when no panels were set, so callers may change it freely.
	 */
	public Vector getSubReportPanels() {
		Vector s = new Vector();
		if (subReportPanels != null) {
			for (Enumeration en = subReportPanels.elements(); en.hasMoreElements();) {
				s.addElement(en.nextElement());
			}
			return s;
		}
		return s;
	}
	
	public void setSubReportPanel(Vector subPanels) {
		// A null vector leaves the current panels untouched; a non-null one, even if empty,
		// replaces them all.
		if (subPanels == null) return;
		if (subReportPanels == null) {
			subReportPanels = new Hashtable();
		}else if (subReportPanels.size() > 0) {
			subReportPanels.clear();
		}
		for (int i=0; i<subPanels.size();i++) {
			JetRptReportPanel temp = (JetRptReportPanel) subPanels.elementAt(i);			
			// Panels are keyed by instance name plus ".cls", so getSubReportPanel(String) must be
			// called with that suffixed name or it returns null.
			subReportPanels.put(temp.getInstName()+".cls", temp);
		}
	}

	/**
	 * The table is held as given, not copied, so a later setSubReportPanel(Vector) clears and
	 * refills this same table.
	 */
	public void setSubReportPanel(Hashtable subReportPanels) {
		this.subReportPanels = subReportPanels;
	}

	private boolean linkedRpt = false;

	public void setLinkedRpt(boolean flag) {
		linkedRpt = flag;
	}

	private boolean localSort = false;

	public void setLocalSort(boolean localSort) {
		this.localSort = localSort;
	}

	private JFieldValueNLSManager fieldValueNLSManager = null;
	private Hashtable entryTable = new Hashtable();
	private boolean containerChecked = false;

	protected Vector getMappingNameInSubLinks(List subLinks) {
		Vector mappingNameInSubLinks = new Vector();
		for (int i = 0; i < subLinks.size(); i++) {
			JetRptSubLink subLink = (JetRptSubLink) subLinks.get(i);
			ReportTools.addMappingNames(mappingNameInSubLinks,
					subLink.sNSubColumn);
		}
		return mappingNameInSubLinks;
	}

	private JSubLinkContainer subLinkContainer = null;
	private JDetailContainer detailContainer = null;	

	public Vector getMappingFldsInTemplate(JetRptDataContainer dataContainer) {
		Vector mappingFlds = null;
		try {
			JetRptDataContainer dc = checkDataContainer(dataContainer);
			ContainerInfo cInfo = rptViewCenter.getContainerInfo(dc
					.getInstName());
			// Null is returned here and also when the container check throws, so callers must
			// handle a null result.
			if (cInfo == null) { return mappingFlds; }
			Vector bcMappingFlds = cInfo.mappingFlds;
			
			if (bcMappingFlds != null) {
				// Cloned so that adding the group pre- and re-process columns below never alters
				// the cached mapping fields of the container info.
				mappingFlds = (Vector) bcMappingFlds.clone();
			} else {
				mappingFlds = new Vector();
			}

            GroupModel groupModel = cInfo.getGroupModel();
			if (groupModel != null) {
				GroupModel xGroupModel = null;
				GroupModel yGroupModel = null;
				// Walks the group model chain from the top down and adds the column names of each
				// level's preprocess and reprocess, where present.
				for (; groupModel != null;) {
					DbColDesc xprocess = groupModel.getPreprocess();
					if (xprocess != null) {
						ReportTools.addMappingNames(mappingFlds, xprocess
								.getColName());
					}
					DbColDesc yprocess = groupModel.getReprocess();
					if (yprocess != null) {
						ReportTools.addMappingNames(mappingFlds, yprocess
								.getColName());
					}
					groupModel = groupModel.nextToMe();
				}
				return mappingFlds;
			}			
		} catch (JRScheduleException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}
		return mappingFlds;
	}	
	
	public Vector getCurrGroupLevelValue(JetRptDataContainer dataContainer) {
		FormulaQueue formulaQueue = getFormulaQueue(dataContainer);
		return ReportTools.getGroupLevelValue(formulaQueue, 0);
	}
	
    public JSubReportEngine getSubReportEngine(JetRptSubReport subRpt)
            throws JRSubReportMissedException {
        JSubReportEngine subEngine = null;

        boolean shared = isSharedSubReport(subRpt);
        if (shared == false){
            subEngine = rptViewCenter.getSubReportEngine(subRpt
                    .getInstName());
        } else {
            subEngine = null;
            shared = true;
            ReportViewCenter rptVC = null;
			JRptSetEngine rptSetEngine = getRptSetEngine();
			if (rptSetEngine instanceof JSubRptSetEngine) {
				JSubRptSetEngine subRptSetEngine = (JSubRptSetEngine) rptSetEngine;
				rptVC = subRptSetEngine.getMainViewEngine()
						.getReportViewCenter();
            }else{
                rptVC = rptViewCenter;
            }                      
            subEngine = rptVC.getSharedSubReportEngine(subRpt);
        }

        // A missing engine either throws the recorded load failure or, if nothing was recorded, is
        // returned as null.
        if (subEngine == null) {
            checkMissedSubReport(subRpt, shared);
        }
        return subEngine;
    }
    
    private boolean isSharedSubReport(JetRptSubReport subRpt){
        boolean shared = false;
		ReportViewCenter rptVC = null;
        JRptSetEngine rptSetEngine = getRptSetEngine();
        // Under a JSubRptSetEngine the main engine's view center is used, because shared sub
        // reports are registered there, not in this engine's own center.
        if (rptSetEngine instanceof JSubRptSetEngine){
            JSubRptSetEngine subRptSetEngine = (JSubRptSetEngine)rptSetEngine;
            rptVC = subRptSetEngine.getMainViewEngine().getReportViewCenter();
        }else{
            rptVC = rptViewCenter;
        }
        boolean subJREIsLinked = (this instanceof JSubReportEngine);
        // Inside a sub report engine the key is prefixed with this engine's toString() and "_", so
        // the same sub report instance gives different keys under different linked engines.
        String key = subJREIsLinked ? toString() + "_" + subRpt.getInstName() : subRpt.getInstName();
        shared = rptVC.isShared(key);	
        return shared;
    }
	
    /**
     * Throws the exception recorded for a sub report that could not be loaded.
     * 
     * @param subRpt
     * @param shared
     * @throws JRSubReportMissedException
     */
	private void checkMissedSubReport(JetRptSubReport subRpt, boolean shared)
			throws JRSubReportMissedException {		
		ReportViewCenter rptVC = null;
		JRptSetEngine rptSetEngine = getRptSetEngine();
		if (rptSetEngine instanceof JSubRptSetEngine) {
			rptVC = ((JSubRptSetEngine) rptSetEngine).getMainViewEngine()
					.getReportViewCenter();
		} else {
			rptVC = rptViewCenter;
		}
		ReportCenter rptCenter = rptVC.getRptCenter();
		if (shared == true) {
			String subRptSetName = (String) subRpt.reportSet.get();
			String rptSetPath = (String) rptVC
					.getReportViewEngine().getRptSetEngine().getReportSet()
					.getPath();
			// Shared failures are keyed by the report set path and the sub report set name joined
			// with no separator; non-shared ones by the instance name.
			Exception e = rptCenter.getMissedSharedSubReportException(
					rptSetPath + subRptSetName);
			if (e != null) {
				throw new JRSubReportMissedException(
						220051, e);
			}
		} else {			
			Exception e = rptCenter.getMissedNoSharedSubReportException(subRpt
					.getInstName());
			if (e != null) {
				throw new JRSubReportMissedException(
						220051, e);
			}
		}
	}
	
    public boolean checkBreakNameValidationInTemplate(JetObject jetObject, String breakName) {
        JetRptSection jetRptSection = getSectionByObject(jetObject);
        if (jetRptSection == null) return false;

        if (jetRptSection.getParent() == null) return false;
        if (!(jetRptSection.getParent() instanceof JetRptGroupPanel)) return false;
        
        JetRptGroupPanel groupPanel = (JetRptGroupPanel) jetRptSection.getParent();

        String flds = "";         
        String defGroupBy = groupPanel.sNGroupBy;
        ParamDesc param = getParameter(defGroupBy);
        if (param != null){
            defGroupBy = param.getValue().toString();
            try {
                // The parameter value is turned into ISO-8859-1 bytes and decoded again with the
                // platform default charset, then upper-cased and trimmed so that it can be
                // compared with the group-by names.
                defGroupBy = new String(defGroupBy.getBytes("8859_1"))
                		.toUpperCase().trim();
            } catch (UnsupportedEncodingException e) {
                defGroupBy = defGroupBy.toUpperCase().trim();
            }
        }
        GroupModel grpModel = null;
        JetRptDataContainer dataContainer = getContainerByObject(jetObject);
        if (dataContainer != null) {
            ContainerInfo cInfo = rptViewCenter.getContainerInfo(dataContainer.getInstName());
            if (cInfo != null) {
                grpModel = cInfo.groupModel;
            }
        }

        // A blank group-by or a container with no group model can never match a break.
        if (defGroupBy == null || defGroupBy.trim().length() <= 0
                || grpModel == null) {
            return false;
        }

        Vector groupFields = new Vector();        
        for (; grpModel != null;) {
            String groupBy = grpModel.getFullGroupByName();
			// Names match when equal or when one is the other followed by AggDesc.delim, e.g. "A"
			// matches "A" + delim + "B"; the first such model going down the chain is kept.
			if (groupBy.equals(defGroupBy)
					|| groupBy
							.startsWith(defGroupBy + AggDesc.delim)
					|| defGroupBy
							.startsWith(groupBy + AggDesc.delim)) {
				break;
			}
            grpModel = grpModel.nextToMe();
        }
       // Walks back up from that model; without any match grpModel is null here and the result is
       // false.
       while (grpModel != null) {
        	String groupBy = grpModel.getFullGroupByName();  
        	if (groupBy.equals(defGroupBy)
					|| groupBy
							.startsWith(defGroupBy + AggDesc.delim)
					|| defGroupBy
							.startsWith(groupBy + AggDesc.delim)) {
        		return true;
        	}
            grpModel = grpModel.prevGroupModel();            
        }          
        return false;
    }
    
    protected GTAccessor gtAccessor = null;
    public int getQueryIndex(JetRptDataContainer dataContainer, Group group) throws JRScheduleException, JRStopEngineException
    {
        return gtAccessor.getQueryIndex(dataContainer, group);
    }
    public int getQueryId(JetRptDataContainer dataContainer)
            throws JRScheduleException, JRStopEngineException {
        long startTime = 0;
        long endTime;
        // Timing is measured only when trace level 5 is on; the elapsed value is logged and not
        // used otherwise.
        if (JRLog.isTrace(5)) {
            startTime = System.currentTimeMillis();
        }
        JetRptDataContainer checkedContainer = checkDataContainer(dataContainer);
        int qid = -1;
        qid = gtAccessor.getCurrQueryId(checkedContainer);
        if (JRLog.isTrace(5)) {
            endTime = System.currentTimeMillis();
            JRLog.trace(5, 5225019,
                new Object[] { name(), dataContainer.getInstName(),
                    new Integer(qid), new Long(endTime - startTime).toString() });
        }
        return qid;
    }
    public int getQueryIndex(JetRptDataContainer dataContainer, int queryId)
            throws JRScheduleException, JRStopEngineException {
        int qIndex = -1;
        long startTime = 0;
        long endTime;
        if (JRLog.isTrace(5)) {
            startTime = System.currentTimeMillis();
        }
        if (gtAccessor != null) {
            qIndex = gtAccessor.getQueryIndex(dataContainer, queryId);
        }
        // -1 means no accessor or no index for that id, so this method never returns -1 and throws
        // instead.
        if (qIndex == -1){
            throw new JRScheduleException(
                    225025, new Object[] {
                            dataContainer.getInstName(), new Integer(queryId) }, null);
        }

        if (JRLog.isTrace(5)) {
            endTime = System.currentTimeMillis();
            JRLog.trace(5, 5225021,
                    new Object[] { name(), dataContainer.getInstName(),
                    		new Integer(queryId), new Integer(qIndex),
                            new Long(endTime - startTime).toString() });
        }
        return qIndex;
    }
    
    private volatile boolean paramValueCacheable = false;
    protected boolean canCacheFilter(JetRptDataContainer dataContainer) {
        Vector rptSubLinks = new Vector();
        getRptSubLinkContainers(rptSubLinks);
        return canCachedParamValue(dataContainer, rptSubLinks);
    }

	private volatile boolean cubeCursorReady = false;
	private boolean originGroupReady = false;
	
    public void getRptSubLinkContainers(List rptSubLinks) {
        // Type 1 contributes the sub link container and type 2 the detail container; any other
        // type leaves the list empty, so the filter counts as cacheable.
        if (getType() == 1){
            if (subLinkContainer != null) {
                rptSubLinks.add(subLinkContainer);
            }
        }else if(getType() == 2){
            if (detailContainer != null) {
            	rptSubLinks.add(detailContainer);
            }
        }
    }
    
    /**
     * Returns false when a linked parameter of a sub link or detail container
     * is also used by the query of the container's data set.
     */
    public boolean canCachedParamValue(JetRptDataContainer dataContainer,
            List rptSubLinks) {
        // Caching is allowed when there are no links, no data set, or the query uses no
        // parameters.
        if (rptSubLinks == null || rptSubLinks.size() == 0) {
            return true;
        }
        Vector paramsNeedForQuery = null;       
		JetRptDataSet jetset = (JetRptDataSet) ReportTools.getDataSet(dataContainer);
		if (jetset != null) {
			paramsNeedForQuery = 
				getRptSetEngine().getParamNamesUsedInQuery(
							jetset.getDataSourceName(), jetset.getQueryName());
		}
        if (paramsNeedForQuery == null || paramsNeedForQuery.size() == 0){
            return true;
        }
        Object linkAble = null;
        JSubLinkContainer slc = null;
        List slsInSLC = null;
        JDetailContainer dc = null;
        Map paraValuesHashMap = null;
        String paramName = null;
        for(int i = 0; i < rptSubLinks.size(); i ++){
            linkAble = rptSubLinks.get(i);
            if (linkAble instanceof JSubLinkContainer){
                slc = (JSubLinkContainer)linkAble;
                slsInSLC = slc.getSubLinks();
                for (int j = 0; j < slsInSLC.size(); j ++){
                    // Link column names are upper-cased before lookup, so getParameters() keys and
                    // the query's parameter names are expected in upper case.
                    paramName = ((DbValueComparer)slsInSLC.get(j)).getColumnName().toUpperCase();
                    if (getParameters().containsKey(paramName)
                            && paramsNeedForQuery.contains(paramName)){
                        return false;     
                    }
                }                
            }else if (linkAble instanceof JDetailContainer){
                dc = (JDetailContainer)linkAble;
                paraValuesHashMap = dc.getParamValues();
                if (paraValuesHashMap == null || paraValuesHashMap.size() <= 0){
                	continue;
                }
                // Copied into an array so the loop does not iterate the map's live key set.
                String[] paramNames = (String[])paraValuesHashMap.keySet().toArray(new String[0]);
                for(int j = 0; j < paramNames.length; j ++){
                    paramName = paramNames[j].toUpperCase();
                    if (getParameters().containsKey(paramName)
                            && paramsNeedForQuery.contains(paramName)){
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    String describe() {
		String engineName = getRptSetInstName();
		String rptDispName = rptReport == null ? null : rptReport.getDisplayName();
        // E.g. set name "Rs" and display name "R1" give "(Rs /R1)" followed by this object's
        // toString(); a missing report prints "null".
        return "("+engineName+" /"+rptDispName+")" + this;
    }

    public String name() {
        return "[MainEngine " + describe() + "]: ";
    }
    
    /**
	 * Instantiates the given formula class and prepares the new formula.
	 */
	public JavaFormula buildJavaFormula(Class formula) throws JRScheduleException {
		Exception exc=null;
		JavaFormula javaFormula = null;
		try {
			if(formula != null){
				javaFormula = (JavaFormula)formula.newInstance();
			}
		} catch (InstantiationException e) {
			exc = e;
		} catch (IllegalAccessException e) {
			exc = e;
		}finally{
			// Instantiation failures are only logged and not rethrown.
			if(exc != null && JRLog.isError(2)){
				JRLog.error(2, exc);
			}
		}
		
		// javaFormula is still null here when formula is null or instantiation failed, and it is
		// passed on and returned as such.
		prepareJavaFormula(javaFormula);
		
		return javaFormula;
	}
    /**
     * Gets the key word of the engine.
     * 
     * @return the key word of the engine, taken from the report view center.
     */    
    public String getEngineKeyWord(){
        return this.rptViewCenter.getEngineKeyWord();
    }
    /**
     * Gets the cube query id of the crosstab's data set.
     * @param crossTab
     * @return -1 if the crosstab has no data set
     */
    public int getCubeQueryId(JetRptCTCrossTab crossTab){
        // -1 is returned when the crosstab has no data set.
        int queryId = -1 ;
        DataSet dataSet = ReportTools.getDataSet(crossTab);
        if (dataSet != null){
           String dataSetName = dataSet.getName();
           queryId = getReportSetCenter().getDataSetCenter(dataSetName).getCubeQueryId();
        }
        return queryId ;
    }
    public boolean canGetCubeCursor(JetRptDataContainer dataContainer) {
        String containerName = dataContainer.getInstName();
        ContainerInfo cInfo = rptViewCenter.getContainerInfo(containerName);
        // Without container info the container is treated as not cube-capable.
        if (cInfo != null){
            return cInfo.isCubeAble();
        }else{
            return false;
        }
    }
    protected CubeCursorAccessor cursorAccessor = null;    
    public CubeCursor getCubeViewCursor(JetRptCTCrossTab jetRptCTCrossTab)
    		throws JRScheduleException, JRStopEngineException {
        return cursorAccessor.getCubeViewCursor(jetRptCTCrossTab);
    }    

    private DimensionNameManager getDimensionNameManager(DataSet dataSet){
        // Dimension names are resolved per data set name.
        return getReportViewCenter().getDimensionNameManager(dataSet.getName());
    }

    public String getMappingNameByDimName(DataSet ds, String dimName){
        return getDimensionNameManager(ds).getMappingNameByDimName(dimName);
    }
    
    public String getDimNameByMappingName(DataSet ds, String fieldName){
        return getDimensionNameManager(ds).getDimNameByMappingName(fieldName);
    }
    
    /**
     * Gets the value list of the given break over the groups of the given queries.
     */
	public JDbBufferData getValueList(JetRptDataContainer dataContainer, List queryId, String breakName)
		throws JRScheduleException, JRStopEngineException {
        // Defaults to the current, not original, value list, with stByUser set to true.
        return getValueList(dataContainer, queryId, breakName, false, true);
	}
    public JDbBufferData getValueList(JetRptDataContainer dataContainer, List queryId,
            String breakName, boolean isDesigner, boolean stByUser) throws JRScheduleException,
            JRStopEngineException {
        JDbBufferData valList = null;
        // A null or empty query id list returns null, not an empty value list.
        if (queryId == null || queryId.size() <= 0) return valList;
        try {
            JetRptDataContainer checkedContainer = checkDataContainer(dataContainer);
            String groupName = breakName;
            if (checkedContainer != null) {
                ContainerInfo cInfo = getContainerInfo(checkedContainer
                        .getInstName());
                String branchName = "";
                int dataSetType = cInfo.dataSetType;
                if (dataSetType == ContainerInfo.DATASET_HDS) {
                    String HDSbreakName = ReportTools.getAvailableBranch(
                        breakName, cInfo.getFldToBranch(), cInfo.getFlmToBranch());
                    Vector branchNames = cInfo.getBranchNames();
                    if (branchNames != null) {
                        for (int i = 0; i < branchNames.size(); i++) {
                            branchName = (String) branchNames.elementAt(i);
                            // The first branch equal to the break's branch, under it after a ".",
                            // or blank on either side is chosen; if none matches, branchName stays
                            // at the last branch in the list, or "" when there are no branches.
                            if (branchName.startsWith(HDSbreakName + ".")
                                || branchName.equals(HDSbreakName)
                                || branchName.trim().length() == 0
                                || HDSbreakName.trim().length() == 0) {
                                break;
                            }
                        }
                    }
                }
                int querySize = queryId.size();
                // groups and gm are parallel to queryId: entry i holds the result and leaf model
                // of the i-th query id, each of which must be an Integer.
                Group[] groups = new Group[querySize];
                JQuery q = null;
                GroupModel gm[] = new GroupModel[querySize];
                int qid = -1;
                GroupModel model = null;
                for (int i = 0; i < querySize; i++) {
                    qid = ((Integer) queryId.get(i)).intValue();
                    q = dataEngine.getQuery(qid);
                    groups[i] = dataEngine.getResult(qid);
                    // Each result is waited for in full before it is used; a stop request is
                    // checked after every wait, so it takes effect between queries.
                    groups[i].waitWholeReady();
                    if (isStopping()) {
                        if (JRLog.isTrace(5)) {
                            JRLog.trace(5, name()
                                    + " STOP In JReportEngine.getValueList.");
                        }
                        throw new JRStopEngineException(
                                225026, new String[] { "engine is stopped when getting value list." }, null);
                    }

                    model = groups[i].getGroupModel();
                    if (dataSetType == ContainerInfo.DATASET_HDS) {
                        LeafGroupList groupList = (LeafGroupList) ((JHDSQuery) q)
                                .getRecordModel().getGroupables()
                                .get(branchName);
                        // A branch with no leaf group list in the HDS record model falls back to
                        // the result's own leaf model.
                        if (groupList != null) {
                            gm[i] = groupList.getLeafModel();
                        } else {
                            gm[i] = model.getLeaf();
                        }
                    } else {
                        gm[i] = model.getLeaf();
                    }
                }
                if (isDesigner ) {
                    // isDesigner selects the original value list
                    valList = GroupTool.getOriginalValueList(groups, gm,
                            groupName, stByUser);   
                }else{
                    valList = GroupTool.getValueList(groups, gm, groupName, stByUser);
                }
            }
        }  catch (DSException e) {
            // Data engine failures are wrapped with the container name so that the caller sees
            // which container failed.
            throw new JRScheduleException(225001,
                    new String[] { " DataContainer [" + dataContainer.getInstName()+"]" }, e);
        }
        return valList;
    }
    
    /**
     * Gets the query ids of the container's current groups.
     * 
     * @param dataContainer
     * @return List of queryId(Integer). <tt>null</tt> if error.
     */
    public List getCurGroupQueryIds(JetRptDataContainer dataContainer) {
        List result = null;
        try {
            dataContainer = checkDataContainer(dataContainer);
            // false selects the current groups; errors are logged and give null.
            result = gtAccessor.getQueryIds(dataContainer, false);
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return result;
    }
    /**
     * Gets the query ids of the container's original groups.
     * 
     * @param dataContainer
     * @return List of queryId(Integer). <tt>null</tt> if error.
     */
    public List getOriginGroupQueryIds(JetRptDataContainer dataContainer) {
        List result = null;
        try {
            dataContainer = checkDataContainer(dataContainer);
            // true selects the original groups; errors are logged and give null.
            result = gtAccessor.getQueryIds(dataContainer, true);
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return result;
    }
    
    public boolean canGetOriginGroup(String cname){
        // With no group accessor the original group can never be obtained.
        if(gtAccessor != null){
            return gtAccessor.canGetOriginGroup(cname);
        }else{
            return false;
        }
    }
    /**
     * Gets the original query ids of the container.
     * 
     * @param dataContainer
     * @return List of queryId(Integer).
     * @throws JRScheduleException
     */
    public List getOriginQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getOriginQueryIds(dataContainer);
    }
    /**
     * Gets the current query ids of the container.
     * 
     * @param dataContainer
     * @return List of queryId(Integer).
     * @throws JRScheduleException
     */
    public List getCurQueryIds(JetRptDataContainer dataContainer) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getCurQueryIds(dataContainer);
    }

    /**
     * Gets the query ids of the container, from the original groups or the current ones.
     * 
     * @param dataContainer
     * @param fromOriginal
     * @return List of queryId(Integer).
     * @throws JRScheduleException
     */
    public List getQueryIds(JetRptDataContainer dataContainer, boolean fromOriginal) throws JRScheduleException {
        dataContainer = checkDataContainer(dataContainer);
        return gtAccessor.getQueryIds(dataContainer, fromOriginal);
    }
}
