package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.controls.JetColumnName;
import jet.controls.JetObject;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.exception.EngingPreinitException;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.SubReportCheckTool;
import jet.rptservice.util.SubRptLoader;
import jet.rptservice.util.SubRptShareTool;
import jet.rptservice.util.Tools;
import jet.server.api.ServerInfo;
import jet.universe.JetUDBField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;

public class JRptSetEngine implements EngineListener {

	protected Hashtable htReportEngine = new Hashtable();
	protected ReportSetCenter rptSetCenter = null;
	private String LOCAL_LANGUAGE = null;
	protected boolean singleThread; 
	private RSDInfo add = null;

	/**
	 * current universe
	 */
	protected JetUUniverse universe;	
	/**
	 * engine type: 1 for linked reports, 2 for the detail report view engine.
	 */
	private int addDataContainer = 0;
	private boolean beforeRun = false;
	private ParameterManager booleanValue = null;
	private static SecurityData buildCubeQuery = null;
	private ServerInfo canApplyNLS = null;
	private boolean canSummary = false;
	private boolean catchError = false;
	private CPUToken changeParamValues;
	private JSubLinkContainer checkSubReportLoop;
	private LinkInfo clear = null;
	private MasterDetailInfo clearEngine = null;
	/**
	 * maximum number of records to fetch.
	 */
	private int closeRawData = -1;

	/**
	 * prepare the environment for running report set.
	 */
	public void prepareRunningEnv() throws JRScheduleException {
		// When level 6 tracing is off, costTime stays 0 and none of the timing lines are written.
		long costTime = 0;
		if (JRLog.isTrace(6)) {
			costTime = System.currentTimeMillis();
			JRLog.trace(6, "JRptSetEngine.prepareRunningEnv()...");
		}
		LOCAL_LANGUAGE(4);
		// Without a parameter manager nothing is prepared. With one, the steps go: back up, init
		// buffer, generate valid values, set them, import values.
		if (booleanValue == null) {
			return;
		}
		booleanValue.backupParameterInfo();
		if (JRLog.isTrace(6)) {
			// Each timing line shows the time since the method started, not the step's own time:
			// 40 then 55 ms means that step took 15 ms.
			JRLog.trace(6, "back param info, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		booleanValue.initParamBuff();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "init param buff, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		// Valid values are generated from the parameter values, file and properties only for
		// non-RSD runs.
		if (isRsd() == false) {
			booleanValue.genValidValues(this.getParamValues(), this.getParamFile(), this.getParamProperty());
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, "gen valid values, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
			}
		}
		booleanValue.setValidValues();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "set valid values, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		booleanValue.importParamValues();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "import param values values, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "prepareRunningEnv, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
			JRLog.trace(6, "End of JRptSetEngine.prepareRunningEnv().");
		}
	}
		
	/**
	 * prepare the parameters of report. 
	 * @param params the parameters used by report.
	 */
	public void prepareParamBuff(Hashtable params) throws JRScheduleException {
		if (booleanValue == null) {
			return;
		}
		booleanValue.prepareParamBuff(params);
	}

	/**
	 * notify that the value of query parameter has been changed.
	 * @param strParamNames the names of the changed query parameter.
	 */
	public void notifyChangedParameter(String[] strParamNames) {
		if (booleanValue == null) {
			return;
		}
		booleanValue.backupParameterInfo(strParamNames);
	}


	/**
	 * generate the query option used for accessing data engine.
	 * @return RawDataQueryOption, the option used for accessing data engine.
	 */
	protected RawDataQueryOption genRawDataQueryOption(DataSetCenter dsCenter, boolean isSubEngine) throws DSException {
		JetRptDataSet dataSet = dsCenter.getDataSet();
		RawDataQueryOption queryOption = new RawDataQueryOption();
		// Fast pass is set only for sub engines; lazy run is always on.
		queryOption.setFastPass(isSubEngine);
		queryOption.setLazyRun(true);
		// The value from setLimitedRecNum is passed on unchanged; it is -1 when it was never set.
		int maxRecord = this.getLimitedRecNum();
		JRLog.trace(6, "maxRecord: "+ maxRecord);
		queryOption.setMaxRecords(maxRecord);
		queryOption.setMaxPageNumber(dataSet.maxPageNumber.get());
		queryOption.setRecordsPerPage(dataSet.recordsPerPage.get());
		queryOption.setSingleThread(singleThread);
		
		boolean bNoRecord = asList(dsCenter.getSecContainer());
		JRLog.trace(6, "set no record: "+ bNoRecord);
		queryOption.setNoRecord(bNoRecord);
		return queryOption;
	}

	public void setLimitedRecNum(int closeRawData) {
		this.closeRawData = closeRawData;
	}

	public int getLimitedRecNum() {
		return closeRawData;
	}

	public String[] getUsedDataSetNames() {
		Vector vec = new Vector();
		Enumeration dsNames = rptSetCenter.getAllDataSetName();
		int count = 0;
		while (dsNames.hasMoreElements()) {
			vec.addElement(dsNames.nextElement());
			count++;
		}
		return (String[]) vec.toArray(new String[0]);
	}

	public String[] getAvailableDrillMappingName(String rptName, JetRptObject rptObject) {
		JRLog.trace(6, "getAvailableDrillMappingName..., rptName: "+ rptName +" o: "+ rptObject);
		String[] names = null;
		DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		JetRptDataSet dataSet = (JetRptDataSet) dataContainerLogic.getUsedDataSet(
				dataContainerLogic.getDataContainer(rptObject, true));
		if (dataSet == null) {
			JRLog.trace(6, "data set is null.");
			return null;
		}
		// A cross tab header field skips the walk and only excludes its own column.
		if (!(rptObject instanceof JetRptCTHdDBField)) {
			// walk up to the enclosing group panel
			JetRptObject current = rptObject;
			// Null is returned when the object itself, or an ancestor met before any group panel,
			// is a group panel, detail panel or table detail, or when the top is reached. The walk
			// stops at the first group panel above the object.
			do {
				if (current == null || current instanceof JetRptGroupPanel
						|| (current instanceof JetRptDetailPanel || current instanceof JetRptTableDetail)) {
					return names;
				}
				current = (JetRptObject) current.getParent();
			} while (current instanceof JetRptReport || !(current instanceof JetRptGroupPanel));
			String[] groupFieldNames = getAllAvailableGroupFieldName(dataSet);
			return beforeRun((JetRptGroupPanel) current, groupFieldNames);
		}
		String[] groupFieldNames = getAllAvailableGroupFieldName(dataSet);
		names = canSummary((JetRptCTHdDBField) rptObject, groupFieldNames);
		return names;
	}

	/**
	 * get the group field names available for drilling from the given group panel.
	 */
	private String[] beforeRun(JetRptGroupPanel groupPanel, String[] fieldNames) {
		Vector vec = new Vector();
		String groupByName;
		// When the group by is changed by another object, that object's name is used instead of
		// the column name.
		if (groupPanel.groupBy.isChangeByOther()) {
			groupByName = groupPanel.groupBy.getChangeByObjectName();
		} else {
			groupByName = ((JetColumnName) groupPanel.groupBy).get();
		}
		Vector usedGroupByFields = booleanValue(groupPanel, new Vector());
		Vector parentGroupByNames = canApplyNLS(groupPanel);
		// Field names are listed only when no db field below uses a group-by field, when the
		// panel's group-by name is not among them, or when an enclosing panel also groups by it;
		// otherwise the result is empty.
		if (usedGroupByFields.size() == 0 || !usedGroupByFields.contains(groupByName)
				|| usedGroupByFields.contains(groupByName) && parentGroupByNames.contains(groupByName)) {
			for (int i = 0; i < fieldNames.length; i++) {
				// Only the panel's own group-by field is left out; compareTo makes this an exact,
				// case-sensitive match.
				if (groupByName.compareTo(fieldNames[i]) != 0) {
					vec.addElement(fieldNames[i]);
				}
			}
		}
		return (String[]) vec.toArray(new String[0]);
	}

	/**
	 * collect the upper-case group-by field names of the db fields in the group panel and its nested group panels.
	 */
	private Vector booleanValue(JetRptGroupPanel groupPanel, Vector groupByFields) {
		Vector children = groupPanel.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JetObject child = (JetObject) children.elementAt(i);
			if (child instanceof JetRptDataContainer) {
				Vector dbFields = buildCubeQuery((JetRptDataContainer) child);
				for (int j = 0; j < dbFields.size(); j++) {
					String groupByFld = ((JetRptDBField) dbFields.elementAt(j)).getGroupByFld();
					if (groupByFld != null && groupByFld.trim().length() != 0) {
						groupByFields.add(groupByFld.toUpperCase());
					}
				}
			} else if (child instanceof JetRptGroupPanel) {
				// Nested panels append to the same vector, so names from all depths are gathered
				// and duplicates are kept; blank names are skipped.
				groupByFields = booleanValue((JetRptGroupPanel) child, groupByFields);
			}
		}
		return groupByFields;
	}

	/**
	 * get the db fields directly contained in the data container.
	 */
	private Vector buildCubeQuery(JetRptDataContainer dataContainer) {
		// Only direct children are checked; db fields inside nested containers are not collected.
		Vector children = dataContainer.getChildren();
		Vector vec = new Vector();
		for (int i = 0; i < children.size(); i++) {
			JetRptObject child = (JetRptObject) children.elementAt(i);
			if (child instanceof JetRptDBField) {
				vec.add(child);
			}
		}
		return vec;
	}

	/**
	 * get the upper-case group-by names of all enclosing group panels.
	 */
	private Vector canApplyNLS(JetRptGroupPanel groupPanel) {
		Vector vec = new Vector();
		// Walks every ancestor up to the top, nearest first, so the vector holds the inner
		// group-by names before the outer ones.
		for (JetRptObject parent = (JetRptObject) groupPanel.getParent(); parent != null; parent = (JetRptObject) parent.getParent()) {
			if (parent instanceof JetRptGroupPanel) {
				String groupByName;
				if (((JetRptGroupPanel) parent).groupBy.isChangeByOther()) {
					groupByName = ((JetRptGroupPanel) parent).groupBy.getChangeByObjectName();
				} else {
					groupByName = ((JetColumnName) ((JetRptGroupPanel) parent).groupBy).get();
				}
				vec.add(groupByName.toUpperCase());
			}
		}
		return vec;
	}

	/**
	 * get the field names other than the column of the given cross tab header field.
	 */
	private String[] canSummary(JetRptCTHdDBField field, String[] fieldNames) {
		Vector vec = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			// Exact, case-sensitive match against the header field's column name.
			if (field.columnName.get().compareTo(fieldNames[i]) != 0) {
				vec.addElement(fieldNames[i]);
			}
		}
		return (String[]) vec.toArray(new String[0]);
	}

	public String[] getDbFieldPass1FormulaNames(String dataSetName) {
		JRLog.trace(6, "JRptSetEngine.getDbFieldPass1FormulaNames()... dataSetName: "+ dataSetName);
		DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
		String[] formulaNames = dsCenter.getDbFieldPass1FormulaNames();
		JRLog.trace(6, "JRptSetEngine.getDbFieldPass1FormulaNames(). return "+ Tools.toString(formulaNames));
		return dsCenter.getDbFieldPass1FormulaNames();
	}

	/**
	 * A null data set gives an empty array. Db fields and query fields are always listed, formulas
	 * only when they can be summarized, and every name is in upper case.
	 */
	public String[] getAllAvailableGroupFieldName(JetRptDataSet dataSet) {
		if (dataSet == null) {
			return new String[0];
		}
		Vector vec = new Vector();
		JRLog.trace(6, "dataSet: "+ dataSet);
		String dataSourceName = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
		Vector entities = universe.getAvailableResourceEntitys(dataSourceName, queryName);
		int size = entities.size();
		for (int i = 0; i < size; i++) {
			JetUResourceEntity entity = (JetUResourceEntity) entities.elementAt(i);
			if (entity instanceof JetUDBField) {
				vec.addElement(entity.getResourceNameInUpperCase());
			} else if (entity instanceof JetUFmlQueryField) {
				vec.addElement(entity.getResourceNameInUpperCase());
			} else if (entity instanceof JetUFormula && ((JetUFormula) entity).canSummary()) {
				vec.addElement(entity.getResourceNameInUpperCase());
			}
		}
		return (String[]) vec.toArray(new String[0]);
	}

	public JReportEngine getViewEngine(String rptName, String rptViewName) {
		// Null when no engine is held for the report name.
		if (htReportEngine == null) {
			return null;
		}
		JRSReportEngine rptEngine = (JRSReportEngine) htReportEngine.get(rptName);
		if (rptEngine == null) {
			return null;
		}
		return rptEngine.getViewEngine(rptViewName);
	}
	
	/**
	 * Clears the sub engines of every listed view.
	 */
	private void catchError(String[] rptNames, Vector[] rptViewNameList) {
		Vector allReportEngines = getReportViewEngines(rptNames, rptViewNameList);
		int size = allReportEngines.size();
		for (int i = 0; i != size; ++i) {
			ReportViewCenter rptViewCenter = 
				((JReportEngine)allReportEngines.elementAt(i)).getReportViewCenter();
			rptViewCenter.clearSubEngines();
		}
	}
	
	/**
	 * The steps run in a fixed order over all listed views: old sub engines are cleared, each
	 * view's sub report tree is built, share info is set, engines are created, the share map is
	 * built, and priority is passed down.
	 */
	private void changeParamValues(String[] rptNames, Vector[] rptViewNameList) throws JRScheduleException, EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.initSubReportEngine()...");
		// Sub engines left from an earlier run are dropped first, so the trees and engines built
		// below never mix with stale ones.
		catchError(rptNames, rptViewNameList);
		
		Vector allReportEngines = getReportViewEngines(rptNames, rptViewNameList);
		int size = allReportEngines.size();
		SubReportInfo rootInfo; 
		String rptSetName = getReportSet().getPath();
		for (int i = 0; i != size; ++i) {  
			SubReportCheckTool checkTool = new SubReportCheckTool();
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i); 
			SubRptLoader subRptLoader = new SubRptLoader(this, viewEngine.getReportCenter(), add);
			// The returned tree's root stands for the view itself; it may be null, and then that
			// view gets no sub engines below.
			rootInfo = checkTool.checkSubReportLoop(viewEngine.getReport(), rptSetName, subRptLoader);
			ReportViewCenter viewCenter =viewEngine.getReportViewCenter(); 
			viewCenter.setSubRptInfo(rootInfo);
			viewCenter.setUpSubRptInfoMap();
		}			
		
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			JetRptReport report = viewEngine.getReport();
			// Share info is worked out only for views that have a tree; the info map is cleared
			// once the share info has been read from it.
			if (viewCenter.getSubRptInfo() != null){
				SubRptShareTool subRptShareTool = new SubRptShareTool();
				subRptShareTool.initSubRptShareInfo(report, viewCenter);
				viewCenter.clearSubRptInfoMap();
			}
		}			
		
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			rootInfo = viewCenter.getSubRptInfo();
			if (rootInfo != null){
				// Pre-order visits each parent before its children, so a nested node's parent
				// already has its sub view engine when the node is reached.
				ITreeIterator iter = new PreOrderIterator(rootInfo);
				if (iter.hasNext()) { // skip rootInfo
					iter.next();
				}
				while (iter.hasNext()) {
					SubReportInfo node = (SubReportInfo)iter.next();  
					SubReportInfo parent = (SubReportInfo)node.getParent();
					// Shared nodes always attach to the top view center, at any depth; children of
					// the root attach to this view's center; deeper nodes attach to their parent's
					// sub engine center.
					if(node.isShared())
						viewCenter.initSubReportEngine(this, node, viewEngine, true);
					else if (parent.isRoot()) {
						viewCenter.initSubReportEngine(this, node, viewEngine, false);
					} else {
						parent.getSubRptViewEngine().getReportViewCenter().initSubReportEngine(this, node, viewEngine, false);
					}
				}
			}
		}
		
		// The share map is built only after every view's sub engines exist.
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			viewCenter.setUpSubRptShareMap();
		}
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			JSubRptSetEngine[] subRptSetEngines = 
					viewEngine.getReportViewCenter().getAllSubRptSetEngine();
			for(int j = 0; j < subRptSetEngines.length; j++){
				// Every sub report set engine gets this engine's priority.
				subRptSetEngines[j].asyncronizedSetPriority(getPriority());
			}
		}
	}

	/**
	 * initialize the sub report engines.
	 * @param rptNames, the names of the reports.
	 * @param rptViewNameList, the view names of each report.
	 */
	private void checkSubReportLoop(String[] rptNames, Vector[] rptViewNameList) throws JRScheduleException, EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.initSubReportEngine()..., rptName: "+ Tools.toString(rptNames) +" vRptViews: "+ Tools.toString(rptViewNameList));
		// Under DHTML interaction no lock is taken; otherwise the whole sub report setup runs
		// while holding the priority locker, so callers sharing that locker never interleave these
		// steps.
		final Object priorityLocker = isDhtmlInteract() ? null : getPriorityLocker();
		if (priorityLocker == null) {
			changeParamValues(rptNames, rptViewNameList);
		} else {
        	synchronized(priorityLocker){
        		changeParamValues(rptNames, rptViewNameList);
        	}
		}
		JRLog.trace(6, "End of JRptSetEngine.initSubReportEngine().");
	}

	private void clear(String[] rptNames, Vector[] rptViewNameList) {
		JRLog.trace(6, "initRunSubReportEngine ...");
		Vector allReportEngines = getReportViewEngines(rptNames, rptViewNameList);
		List initSubRptQueryEngineList = new ArrayList(4);
		int size = allReportEngines.size();
		for (int i = 0; i != size; ++i) {  
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			SubReportInfo rootInfo = viewCenter.getSubRptInfo();
			if (rootInfo != null){
				ITreeIterator iter = new PreOrderIterator(rootInfo);
				if (iter.hasNext()) { // skip rootInfo
					iter.next();
				}
				// Each sub engine is set up with initRun and then refreshDataSet, in pre-order; a
				// set engine shared by several nodes is listed once.
				while (iter.hasNext()) {
					SubReportInfo node = (SubReportInfo)iter.next();  
					JSubReportEngine subRptViewEngine = node.getSubRptViewEngine();
					JSubRptSetEngine subRptSetEngine = node.getSubRptSetEngine();
					if(!initSubRptQueryEngineList.contains(subRptSetEngine)){
						initSubRptQueryEngineList.add(subRptSetEngine);
					}
					subRptViewEngine.initRun();
					subRptViewEngine.getReportViewCenter().refreshDataSet();
				}
			}
		}
	}
	
	
	public void runLinkedReport(String rptName, String rptViewName, JSubLinkContainer subLinkContainer) {
		JRLog.trace(6, "JRptSetEngine.runLinkedReport()..., rptName: "+ rptName +" viewName: "+ rptViewName);
		// Only engine type 1 runs linked reports; any other type is logged and ignored.
		if (addDataContainer != 1) {
			JRLog.trace(6, "invalid invoke, engine type is "+ addDataContainer);
			return;
		}
		runReport(rptName, rptViewName);
	}

	/**
	 * get the current view engine of the report
	 * <br/>only when one report exists in the report set. 
	 */
	public JReportEngine getDetailReportViewEngine() {
		if (addDataContainer != 2) {				
			JRLog.error(1, "Inhibitory invoke, engine type does not match., error code: ENGINE_00006");
			return null;
		}
		// Works only with exactly one report; that report's engine is returned for its current
		// view name.
		if (htReportEngine == null || htReportEngine.isEmpty() || htReportEngine.size() != 1) {
			JRLog.error(1, "report engine does not exist.");
			return null;
		}
		Enumeration rptNames = htReportEngine.keys();
		JRSReportEngine rptEngine = (JRSReportEngine) htReportEngine.get(rptNames.nextElement());
		return rptEngine.getViewEngine(rptEngine.getReport().getCurViewName());
	}


    public boolean prepareParamValues(Hashtable params) throws JRScheduleException {
    	return booleanValue.prepareParamValues(params);
    }

	/**
	 * Maps each report name to a vector of its view names; a null name array gives an empty map.
	 */
	Map getReportInfo( JetRptReportSet rptSet){
		Map map = new HashMap();
		String[] rptName = rptSet.getAllReportsName();
		for(int i=0; (rptName!=null && i<rptName.length); i++ ){
			JetRptReport rpt = rptSet.getReport( rptName[i] );
			String[] views = rpt.getAllViewName();
			Vector vec = new Vector();
			vec.addAll(Arrays.asList(views));
			map.put( rptName[i], vec );
		}
		return map;
	}

	/**
	 * Collects the data set names in array order; a null array gives an empty vector.
	 */
	Vector clearEngine( JetRptReportSet rptSet ){
		Vector vec = new Vector();
		DataSet[] dss = rptSet.getAllDataSet();
		for(int i=0; (dss!=null && i<dss.length); i++ )
			vec.addElement( dss[i].getName() );
		return vec;
	}

}
