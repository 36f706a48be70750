package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.JREngine;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.groupengine.GroupModel;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.exception.CannotFindEntity;
import jet.util.DbValueComparer;

public class DesignServiceImpl implements DesignService {

	/**
	 * Maps report set id to its JREngine. Hashtable rejects null keys, so a null id throws
	 * NullPointerException on lookup.
	 */
	private Hashtable engineMap = new Hashtable();
	/**
	 * Kept in step with engineMap; closeReport and clearMem remove the id from both.
	 */
	private Vector rptSetIds = new Vector();
	
	/**
	 * @param rptSetId
	 * @throws JRScheduleException
	 * @see jet.rptservice.api.design.DesignService#closeReport(java.lang.String)
	 */
	public void closeReport(String rptSetId) throws JRScheduleException {
		JRLog.trace(6, "DesignService.closeReport()..., rptSetId: " + rptSetId);

		JREngine re = (JREngine) engineMap.get(rptSetId);
		if (re == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			JRLog.error(2, 86017, new String[] {rptSetId}, e);;
			throw e;
		}
		
		JRptSetEngine rptSetEngine = re.getRptSetEngine();
		if (rptSetEngine != null) { 
			String[] rptNames = rptSetEngine.getReportNames();
			
			for (int i = 0; i < rptNames.length; i++) {	
				JRSReportEngine rptEngine = rptSetEngine.getReportEngine(rptNames[i]);
				if (rptEngine != null) {										
					Vector allViewEngine = rptEngine.getViewEngines();
					
					for (int j = 0; j < allViewEngine.size(); j++) {
						JReportEngine reportEngine = (JReportEngine)allViewEngine.elementAt(j);
						addDimensions(reportEngine);
						addEngineListener(reportEngine);
						addSpecialFiedls(reportEngine);
					}
				}
			}
			
			Object eviObj = null;
			
			// Type 1 detaches a linked report and type 2 a detail report from the parent's view
			// center, keyed by the parent component name. Other types, or a null parent engine,
			// need no detach.
			switch(rptSetEngine.getType()) {
				case 1:
					LinkInfo linkInfo = rptSetEngine.getLinkInfo();
					JReportEngine jrEngine = rptSetEngine.getParentEngine();
					if (jrEngine != null) {
						jrEngine.getReportViewCenter().removeLinkReportEngine(linkInfo.getParentComponentName());
					}
					break;
				case 2:
					MasterDetailInfo mDInfo = rptSetEngine.getMasterDetailInfo();
					jrEngine = rptSetEngine.getParentEngine();
					if (jrEngine != null) {
						jrEngine.getReportViewCenter().removeDetailReportEngine(mDInfo.getParentComponentName());
					}
					break;
			}
			
			// Layout of every view engine of an on-demand report is stopped before the engine
			// exits.
			if(rptSetEngine.isOnDemandReport()){
				Vector vEngine=rptSetEngine.getAllReportViewEngines();
				if(vEngine!=null){
					for(int iTmp=0; iTmp<vEngine.size(); iTmp++){
						((JReportEngine)vEngine.elementAt(iTmp)).stopLayoutOnly();
					}
				}
			}
		}
		
		// Exit comes first. If it throws, the id stays in both engineMap and rptSetIds.
		re.exit();
		engineMap.remove(rptSetId);
		rptSetIds.remove(rptSetId);
		re = null;
		
		JRLog.trace(6, "End of DesignService.closeReport().");
	}

	
	/**
	 * Remove report sheets from the report set.
	 * @param rptSetId The id of the report set.
	 * @param rptNames The names of all the report that will be removed.
	 * @throws JRScheduleException
	 */
	public ReportRst removeReportSheets(String rptSetId, String[] rptNames) throws JRScheduleException {
		JREngine re = (JREngine) engineMap.get(rptSetId);
		if (re == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			JRLog.error(2, 86017, new String[] {rptSetId}, e);;
			throw e;
		}
		
		JRptSetEngine oldEngine = re.getRptSetEngine();
		JetRptReportSet oldRptSet = oldEngine.getReportSet();
		String curSheetName = oldRptSet.getCurReportId();
		
		ReportSetLogic reportSetCreater = null;
		boolean bIsCurSheet = false;

		// When a removed name equals the current sheet, the current id is cleared here and
		// replaced after the loop. Names with no report engine are skipped without error.
		for (int i = 0; i < rptNames.length; i++) {
			if (rptNames[i].equals(curSheetName)){
				curSheetName = null;
				bIsCurSheet = true;
			}
			JRSReportEngine rptEngine = (JRSReportEngine) oldEngine.getReportEngine(rptNames[i]);		
			JetRptReport report = (JetRptReport)oldEngine.getReport(rptNames[i]);
			if (rptEngine != null){
				if (reportSetCreater == null) {
					reportSetCreater = ObjectLogicFactory.getReportSetLogic();
				}	
				//clear the engine memorys.
				String[] vNames = rptEngine.getViewNames();
				for (int j = 0; j < vNames.length; j++) {
					oldEngine.clearMem(rptNames[i]);
				}
				reportSetCreater.removeReport(oldRptSet, report);
			}
		}
		
        // if current sheet changed, adjust it.
		String[] names = oldRptSet.getOpenedRptNames();
		// If the current sheet was removed, the first still-opened report becomes current. For
		// example, with current "B", removing {"B"} and opened {"A", "C"} leaves "A" current. If
		// nothing remains open, the current id and the view name are both null.
		if (names.length > 0 && bIsCurSheet) {
			curSheetName = names[0];
		}
		
		oldRptSet.setCurReportId(curSheetName);
		
		String viewName = null;
		if (curSheetName != null){
			// The view name is taken from the report that is current after removal.
			viewName= oldEngine.getReportEngine(curSheetName).getReport().getCurViewName();
		}
		
		ReportRst rst = new ReportRst(rptSetId, curSheetName, viewName, 0, null, this);
		return rst;
	}

	/**
	 * @param rptSetId
	 * @param rptName
	 * @param dataSetName
	 * @param colName
	 * @param start
	 * @param num
	 * @param viewName
	 * @return the values of the column in the data set
	 * @throws JRScheduleException
	 */
	public List getValueListForDataset(String rptSetId, String rptName, String dataSetName , String colName, int start, int num, String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getValueList()..., rptSetId: " + rptSetId + 
				" dataSetName: " + dataSetName + " colName: " + colName + " fromIndx: " + start +
				" number: " + num);
		
		// Paging arguments are checked before the id lookup: start must be at least 0 (250011) and
		// num at least 1 (250012). A num of 0 fails even for a known id.
		if (start < 0){
			throw new JRSInvalidParameterException(250011, new String[] { String.valueOf(start)}, null);
		}
		
		if (num <= 0){
			throw new JRSInvalidParameterException(250012, new String[] { String.valueOf(num)}, null);
		}
		
		JREngine eng = (JREngine) engineMap.get(rptSetId);
		if (eng == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			JRLog.error(2, 86017, new String[] {rptSetId}, e);
			throw e;
		}

		// First resolves the report's current design view, then switches to the engine of the
		// requested view. An unknown view name fails with 220026.
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);		
		// Values come from the report-set engine, so they are data set values rather than
		// component values.
		List retList = center.getReportViewEngine().getReportSetCenter().getRptSetEngine().getValueList(dataSetName, colName, start, num);

		JRLog.trace(6, "End of DesignService.getValueList().");
		return (retList);
		
	}

	/**
	 * @param rptSetId
	 * @param rptName
	 * @param instName
	 * @param colName
	 * @param fromIndx
	 * @param number
	 * @param viewName
	 * @return the original values of the column in the component
	 * @throws JRScheduleException
	 * @see jet.rptservice.api.design.DesignService#getOriginalValueListForComp
	 */
	public List getOriginalValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, String viewName) throws JRScheduleException {
		// Null values are excluded by default.
		return getOriginalValueListForComp(rptSetId, rptName, instName, colName, fromIndx, number, false, viewName);
	}

	public List getOriginalValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, boolean bIncludeNull, String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getOriginalValueListForComp()..., rptSetId: " + rptSetId + " rptName: " + rptName + " compName: " + instName + 
				" colName: " + colName + " fromIndx: " + fromIndx + 
				" number: " + number + " bIncludeNull: " + bIncludeNull + " engineKeyword: "+viewName);
		
		if (fromIndx < 0){
			throw new JRSInvalidParameterException(250011, new String[] { String.valueOf(fromIndx)}, null);
		}
		
		if (number <= 0){
			throw new JRSInvalidParameterException(250012, new String[] { String.valueOf(number)}, null);
		}
		
		JREngine eng = (JREngine) engineMap.get(rptSetId);
		if (eng == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			JRLog.error(2, 86017, new String[] {rptSetId}, e);;
			throw e;
		}
		
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter,viewName);		
		// This differs from getCurrentValueListForComp only in passing 1 instead of 0 as the fifth
		// argument.
		List retList = center.getValueList(instName, colName, fromIndx, number, 1, bIncludeNull);
		JRLog.trace(6, "End of DesignService.getOriginalValueListForComp().");		
		return (retList);
		
	}

	public List getCurrentValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, String viewName) throws JRScheduleException {
		// Null values are excluded by default.
		return getCurrentValueListForComp(rptSetId, rptName, instName, colName, fromIndx, number, false, viewName);
	}

	public List getCurrentValueListForComp(String rptSetId, String rptName, String instName , String colName, int fromIndx, int number, boolean bIncludeNull, String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getCurrentValueListForComp()..., rptSetId: " + rptSetId + " rptName: " + rptName + " compName: " + instName + 
				" colName: " + colName + " fromIndx: " + fromIndx + 
				" number: " + number);
		
		if (fromIndx < 0){
			throw new JRSInvalidParameterException(250011, new String[] { String.valueOf(fromIndx)}, null);
		}
		
		if (number <= 0){
			throw new JRSInvalidParameterException(250012, new String[] { String.valueOf(number)}, null);
		}
		
		JREngine eng = (JREngine) engineMap.get(rptSetId);
		if (eng == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			JRLog.error(2, 86017, new String[] {rptSetId}, e);;
			throw e;
		}	
		
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter,viewName);		
		List retList = center.getValueList(instName, colName, fromIndx, number, 0, bIncludeNull);
		JRLog.trace(6, "End of DesignService.getCurrentValueListForComp().");		
		return (retList);

	}

	
	/* 
	 * @param rptSetId
	 * @param rptName
	 * @param compName
	 * @param colName
	 * @param engineViewName
	 * @return the SQL type of the column, or -1 if it cannot be resolved
	 * @throws JRScheduleException
	 */
	public int getResourceSqlTypeForComp(String rptSetId, String rptName, String compName, String colName, String engineViewName) throws JRScheduleException {

		// Here an unknown id, component or data set is logged and gives -1 instead of an
		// exception. An unknown view name still throws from cacheReportView.
		DataSet ds = null;
		JREngine eng =(JREngine) engineMap.get(rptSetId);
		if (eng == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			JRLog.error(2, 86017, new String[] {rptSetId}, e);;
			return -1;
		}
		
		JRptSetEngine resetEngine = eng.getRptSetEngine();
		JetRptReport rpt = resetEngine.getReport(rptName);
		String designViewName = rpt.getCurViewName();

		ReportViewCenter center = resetEngine.getReportEngine(rptName).getReportCenter().getReportViewCenter(designViewName);
		
		center = cacheReportView(center, engineViewName);
			
		JetRptReport views =(JetRptReport) center.getReportView();
			
		JetRptObject jsObj = (JetRptObject)views.nameToObject(compName);
		
		if (jsObj == null) { 
			JRSInvalidParameterException e = new JRSInvalidParameterException(250010, new String[] {compName}, null);;
			JRLog.error(2, 86024, new String[] {compName}, e);;
			return -1;
		}
		// A data set component is used directly. Any other component resolves its data set, and
		// the lookup then repeats by data set name.
		if (jsObj instanceof DataSet){
			ds = (JetRptDataSet)jsObj;
		}else{
			ds = ReportTools.getDataSet(jsObj);
			
		}

		if (ds == null) { 
			JRSInvalidParameterException e = new JRSInvalidParameterException(250015, new String[] {compName}, null);;
			JRLog.error(2, 86029, new String[] {compName}, e);;
			return -1;
		}else{
			return getResourceSqlTypeForDataset(rptSetId, rptName, ds.getName(), colName, engineViewName);
		}
	}
	
	/* 
	 * @param rptSetId
	 * @param rptName
	 * @param dsName
	 * @param colName
	 * @param viewName
	 * @return the SQL type of the column, or -1 if it cannot be resolved
	 * @throws JRScheduleException
	 */
	public int getResourceSqlTypeForDataset(String rptSetId, String rptName, String dsName, String colName, String viewName) throws JRScheduleException { 
		DataSet ds = null;
		// An unknown id is thrown without logging, while later failures are logged and return -1.
		JREngine eng =(JREngine) engineMap.get(rptSetId);
		if (eng == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			throw e;
		}
		
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);		
		ds = center.getReportViewEngine().getReportSetCenter().getDataSetCenter(dsName).getDataSet(); 
					
		if (ds == null) { 
			JRLog.error(2, 250009, new JRSInvalidParameterException(250009, new String[] {dsName}, null));;
			return -1;
		}

		JetUResourceEntity ue = (JetUResourceEntity)ds.getResourceByName(colName);
		if (ue == null) {
			JRLog.error(3, 3215003, new CannotFindEntity(colName));
			return -1;
		}

		// DB fields, parameters (through their value) and formulas carry a SQL type. Any other
		// entity kind logs 3215005 and returns -1.
		if (ue instanceof JetUDBField) {
			return ((JetUDBField)ue).getSqlType();
		} else if (ue instanceof JetUParameter) {
			return ((JetUParameter)ue).getValue().getSqlType();
		} else if (ue instanceof JetUFormula) {
 			return ((JetUFormula)ue).getSqlType();
		}

		JRLog.error(3, 3215005, new String[] {colName});
		return -1;
	}
	
	/**
	 * Unlike getResourceSqlTypeForDataset, every failure here is thrown and nothing is logged.
	 */
	public boolean isArray(String rptSetId, String rptName, String dsName, String colName, String viewName) throws JRScheduleException {
		DataSet ds = null;
		JREngine eng =(JREngine) engineMap.get(rptSetId);
		if (eng == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);;
			throw e;
		}
		
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);		
		ds = center.getReportViewEngine().getReportSetCenter().getDataSetCenter(dsName).getDataSet();
		if (ds == null) { 
			JRSInvalidParameterException e = new JRSInvalidParameterException(250009, new String[] {dsName}, null);; 
			throw e;
		}
		JetUResourceEntity ue = (JetUResourceEntity)ds.getResourceByName(colName);
		if (ue == null) {
			JRScheduleException e = new JRScheduleException(250004, new Object[]{new CannotFindEntity(colName)}, null);; 
			throw e;
		}
		
		return ue.getColDesc().isArray();
	}
	
	/**
	 * Finds an object of the report view by its instance name; data sets of the report set are found as well.
	 * 
	 * @param rptSetId
	 * @param rptName
	 * @param instName
	 * @param viewName
	 * @return the found object
	 * @throws JRScheduleException
	 */
	public JetRptObject getObjectByInstName(String rptSetId, String rptName, String instName, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);		
		JetRptReport designObjs = (JetRptReport) center.getReportView();
		JetRptObject jsObj = (JetRptObject)designObjs.nameToObject(instName);
		
		// The report-set fallback accepts only data sets. Any other report-set object with that
		// name is reported as not found (250010).
		if (jsObj==null){
			jsObj = (JetRptObject)designObjs.getReportset().nameToObject(instName);
			if(!(jsObj instanceof DataSet)){
				jsObj = null;
			}
		}
		
		if (jsObj == null) {
			JRSInvalidParameterException e = new JRSInvalidParameterException(250010, new String[] {instName}, null);;
			JRLog.error(5, 86024, new String[] {instName}, e);;
			throw e;
		}
		
		return jsObj;
	}

	/**
	 * Returns false as soon as any available value has a null or blank column name. An empty list
	 * gives true.
	 */
	public boolean isValidForDrillToDetail(ActionWithValueInfo value){
		List vList = value.getAvailableValues();
		
		for (int i = 0; i < vList.size(); i++) {
			DbValueComparer dbValue = (DbValueComparer)vList.get(i);
			String resourceName = dbValue.getColumnName();
			if (resourceName == null || resourceName.trim().length() == 0){ 
				return false;
			}
		}

		return true;
	}

	/**
	 * @see jet.rptservice.api.design.DesignService#clearMem( java.lang.String)
	 */
	public void clearMem( String rptSetId) {
		JRLog.trace(6, "DesignService.clearMem()...,rptSetId: " + rptSetId);
		
		// An unknown id is a no-op rather than an error. The engine is removed from the map before
		// its memory is cleared.
		if (engineMap != null) {
			JREngine eng = (JREngine)engineMap.remove(rptSetId);
			
			if ( eng != null ) {
				JRptSetEngine resetEngine = eng.getRptSetEngine();

				if ( resetEngine != null){
					resetEngine.clearMem();
				}
				engineMap.remove(rptSetId);
			}
		}
		
		if (rptSetIds != null){
			rptSetIds.remove(rptSetId);
		}

		JRLog.trace(6, "End of DesignService.clearMem().");
	}
	
	/**
	 * Clears every engine and sets both collections to null. After this call, any method that
	 * looks up engineMap fails.
	 */
	public void clearMem(){
		finalize();
	}

	/**
	 * Also runs on garbage collection. The null checks make repeated calls harmless.
	 */
	public void finalize(){
		if (engineMap != null) {
			Enumeration enumeration = engineMap.keys();
			while (enumeration.hasMoreElements()) {
				// A Hashtable holds no null values, so every key maps to an engine here.
				JRptSetEngine resetEngine = ((JREngine)engineMap.get(enumeration.nextElement())).getRptSetEngine();
				if ( resetEngine != null) {
					resetEngine.clearMem();
				}
			}

			engineMap.clear();
			engineMap = null;
		}
		
		if (rptSetIds != null){
			rptSetIds.clear();
			rptSetIds = null;
		}

	}
	
	public Vector testGetAvlGroupValue(String rptSetId) {
		JREngine reportEngine = (JREngine)engineMap.get(rptSetId);
		return reportEngine.getAvlGroupFields();
	}
	
	/**
	 * Picks the view center of the report's current view name. Unlike the public methods, it
	 * throws without logging.
	 */
	private ReportViewCenter resolveViewCenter(String rptSetId, String rptName) throws JRSInvalidParameterException {
		JREngine engine = (JREngine)engineMap.get(rptSetId);
		
		if (engine == null) {
			throw new JRSInvalidParameterException(250001, new String[] {rptSetId}, null);
		}
		
		JRptSetEngine rptSetEngine = engine.getRptSetEngine();		
		ReportViewCenter center = rptSetEngine.getReportSetCenter().getReportViewCenter(rptName, rptSetEngine.getReport(rptName).getCurViewName());		
		return center;
	}

	/**
	 * Returns the view center owned by the engine of viewName, replacing the one passed in. An
	 * unknown view fails with 220026.
	 */
	private ReportViewCenter cacheReportView(ReportViewCenter center, String viewName) throws JRSInvalidParameterException {
		JReportEngine viewEngine = center.getRptViewEngine(viewName);
		if (viewEngine == null) {
			throw new JRSInvalidParameterException(220026, new String[] {viewName}, null);
		}
		center = viewEngine.getReportViewCenter();		
		return center;
	}
	
	/**
	 * Return the child of the group's parent whose siblings contain the specified group.
	 * If there is no such child, return the group itself.
	 * 
	 * @param groupCursor the group cursor
	 * @return the cube group cursor
	 */
	private Group getCubeCursor( Group groupCursor ) {
		// A group with no parent is its own cube cursor. For example, if the parent's children are
		// [A, B] and B's siblings contain G, then getCubeCursor(G) returns B.
		Group parent = groupCursor.getParent();
		if ( parent == null ) {
			return groupCursor;
		}
		
		Vector c = parent.getChildren();
		
		int count = c.size();
		for ( int i=0; i < count; i++ ) {
			Group child = (Group)c.get( i ); 
			Vector sibling = child.getSiblings( );
			if ( sibling != null && sibling.contains( groupCursor ) )
				return child;
		}
		return groupCursor;
	}
	
	public boolean canGoUp(String rptSetId, String rptName, String viewName, String compName, int index, int[][] path) throws JRScheduleException{		
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);
		JReportEngine engine = center.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer)engine.getReport().nameToObject(compName);
		
		try{
			Group dir = engine.getGroupTree(container, index);

			Group cureDir = dir.peek(path,true);
			Group parent = null;
			if((parent = cureDir.getParent()) == null){
				return false;
			}
			else{
				GroupModel root = null;
				// True only when the parent's group index is greater than the root's index. A
				// parent at or above the container's root cannot be reached, and a null root also
				// gives false.
				if((root = getRootGroupModel(dir.getGroupModel(), container)) == null)
					return false;
				else if(parent.getGroupModel().getGroupIndex()>root.getGroupIndex()){
					return true;
				}
				else 
					return false;
			}
		}catch(DSException e){
			// DSException and JRStopEngineException from the group tree are both reported as
			// 250016 "parameter path error" in canGoUp, canGoDown and hasBranch.
			throw new JRScheduleException(250016, new String[]{"parameter path error"}, e);
		}catch(JRStopEngineException e){
			throw new JRScheduleException(250016, new String[]{"parameter path error"}, e);
		}
	}
	
	public boolean canGoDown(String rptSetId, String rptName, String viewName, String compName, int index, int[][] path) throws JRScheduleException{
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);
		JReportEngine engine = center.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer)engine.getReport().nameToObject(compName);
		try{
			Group dir = engine.getGroupTree(container, index);
			// Drilling down is possible when the cube cursor, or any of its siblings, has a
			// non-null child list.
			dir = getCubeCursor(dir.peek(path, true));
			if(dir.getChildren() !=null)
					return true;
			Vector v = dir.getSiblings();
			if(v == null)
				return false;
			for(int i=0, cnt=v.size(); i<cnt; i++){
				dir = (Group)v.get(i);
				if(dir.getChildren() != null){
					return true;
				}
			}
			return false;
		}catch(DSException e){
			throw new JRScheduleException(250016, new String[]{"parameter path error"}, e);
		}catch(JRStopEngineException e){
			throw new JRScheduleException(250016, new String[]{"parameter path error"}, e);
		}
	}
	
	public boolean hasBranch(String rptSetId, String rptName, String viewName, String compName, int index, int[][] path) throws JRScheduleException{
		ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptName);
		ReportViewCenter center = cacheReportView(viewCenter, viewName);
		JReportEngine engine = center.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer)engine.getReport().nameToObject(compName);
		try{
			Group dir = engine.getGroupTree(container, index);
			dir = getCubeCursor(dir.peek(path, true));
			// Only the presence of a sibling list is tested, so an empty list still counts as a
			// branch.
			if(dir.getSiblings()!=null)
				return true;
			else 
				return false;
		}catch(DSException e){
			throw new JRScheduleException(250016, new String[]{"parameter path error"}, e);
		}catch(JRStopEngineException e){
			throw new JRScheduleException(250016, new String[]{"parameter path error"}, e);
		}
	}
	
	/**
	 * <p>
	 * Get the root group model of the data container. 
	 * 
	 * @param aboutRootGroupModel one group model based on data container
	 * @param dataContainer       one data container
	 * @return the root group model of the data container. If the data container is not belong to the group model,
	 * return null.
	 * 
	 * @see jet.report.JetRptDataContainer
	 * @see jet.dataengine.groupengine.GroupModel
	 * 
	 */
	private GroupModel getRootGroupModel(GroupModel aboutRootGroupModel, JetRptDataContainer dataContainer){
		JRLog.trace(6, "DesignService.getRootGroupModel()...");
		GroupModel retGroupModel = null;
		
		// A container that does not inherit data has its own model as root, so the given model is
		// returned unchanged.
		if(!dataContainer.dataInherit.get())
			return aboutRootGroupModel;
		
		GroupModel tempGroupModel = aboutRootGroupModel; //set the root group model.
		Object containerObj = null; //group panel or group table objects 
		
		// Only section objects and new tables are recognized. Any other container yields null,
		// which makes canGoUp return false.
		if(dataContainer instanceof JetRptSectionObject){
			Vector tempGPVec = ((JetRptSectionObject)dataContainer).getGroupPanels();
			if(tempGPVec != null && tempGPVec.size()>0){
				containerObj = tempGPVec.firstElement();
			}
		}
		else if(dataContainer instanceof JetRptNewTable){
			Vector tempGTVec = ((JetRptNewTable)dataContainer).getGroups();
			if(tempGTVec != null && tempGTVec.size()>0){
				containerObj = tempGTVec.firstElement();
			}
		}
		else
			return null;
		
		// Walks forward from aboutRootGroupModel via nextToMe until it finds the model whose
		// creator is the very same object as the container's first group panel or group, and
		// returns the model before it. A match also requires the creator to be a JetRptGroupPanel.
		// If nothing matches, or the container has no first group, the result is null.
		if(containerObj!=null){
					
			do {	
				Object tempCreaterObj = tempGroupModel.getModelCreater();

				if((tempCreaterObj!=null)&& (tempCreaterObj instanceof JetRptGroupPanel) && (tempCreaterObj == containerObj)){
					return tempGroupModel.prevGroupModel();
				}
			} while((tempGroupModel = tempGroupModel.nextToMe())!=null);
		}
		
		return retGroupModel;
	}

}
