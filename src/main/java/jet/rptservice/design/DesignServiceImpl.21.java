package jet.rptservice.design;
import com.mirevo.util.JRLog;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.bean.EngineProperties;
import jet.bean.JREngine;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.GoProcessor;
import jet.dataengine.api.Group;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.api.group.ResultSetExt;
import jet.dataengine.groupengine.GroupModel;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.DataSetLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.design.BrowseInfo;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.EngineErrorListener;
import jet.util.EngineRuntimeInfo;
import jet.util.IntVector;
import jet.util.RuntimeInfo;

public class DesignServiceImpl implements DesignService {
	
	// key:reportId value:JREngine
	private Hashtable FORMULA= new Hashtable();

	// ids of the valid report sets
	private Vector rptSetIds= new Vector();
	
	/**
	 * Returns all business logic column names that belong to the dataset.
	 */
	public String[] getAllAvailableBLColNamesForRsd(String rptSetId, String rptName, String rptId, String dataSetName) throws JRScheduleException {
		if(JRLog.isTrace(6)) 
			JRLog.trace(6, new StringBuffer("DesignServiceImpl.getAllAvailableBLColNamesForRsd()...,").append(
					" rptSetId ").append(rptSetId).append(" rptName: ").append(rptName).append(
					" engineKeyword: ").append(rptId).append(" dataSetName: ").append(dataSetName).toString());
		
		ReportViewCenter rptViewCenter= cacheReportView(booleanValue(rptSetId, rptName), rptId);
		DataSetCenter dataSetCenter= rptViewCenter.getReportViewEngine().getRptSetEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		// Null, not an empty array, is returned when the dataset or its bind info is missing.
		if(dataSetCenter==null) {
			JRLog.trace(6, "End of DesignServiceImpl.getAllAvailableBLColNamesForRsd(), dataSetCenter is null, return null.");
			return null;
		}
		
		String[][] bindInfo= dataSetCenter.getBindInfo();
		if(bindInfo==null) {
			JRLog.trace(6, "End of DesignServiceImpl.getAllAvailableBLColNamesForRsd(), bindInfo is null, return null.");
			return null;
		}
		
		Vector blColNames= new Vector();
		JBusinessLogic rootBl= getBusinessLogic(rptSetId, rptName, rptId, dataSetName);
		
		// Only row 0 of the bind info is read; names found for several entries are all appended,
		// duplicates included.
		for(int i=0; i<bindInfo[0].length; i++) {
			blColNames.addAll(getBindInfo(dataSetCenter.getDataSet(), rootBl, bindInfo[0][i]));
		}
		
		if(JRLog.isTrace(6)) 
			JRLog.trace(6, "End of DesignServiceImpl.getAllAvailableBLColNamesForRsd(), return: " + blColNames);
		return (String[]) blColNames.toArray( new String[blColNames.size()] );
	}
	
	/**
	 * @param referencialColumnName the column name the business logic columns should reference
	 * @return all the business logic column names that reference the specified column name
	 */
	private Vector getBindInfo(DataSet ds, JBusinessLogic rootBl, String referencialColumnName) {
		Vector blColNames= new Vector();
		DataSetLogic dsHandle= ObjectLogicFactory.getDataSetLogic();
		// Passing true checks the name against the business logic nodes' mapping names, not the
		// dataset resources.
		Vector columnNames= getBlColumnNamesForDbField(ds, rootBl, true);//db-field column names
		// A name that is not a db field, parameter or kept formula yields an empty vector.
		if(!columnNames.contains(referencialColumnName))
			return blColNames;
		
		Vector blNodes= dsHandle.getAllBlNodes(rootBl);
		for(int i=0; i<blNodes.size(); i++) {
			DataElementInfo blNode= (DataElementInfo)blNodes.elementAt(i);
			// Matching ignores case.
			if(blNode.getRefMappingName().equalsIgnoreCase(referencialColumnName))
				blColNames.add(blNode.getBLQualifyName());
		}
		
		return blColNames;
	}
	
	/**
	 * @return Vector of the db field, parameter and formula names among the referenced names.
	 */
	private Vector getBlColumnNamesForDbField(DataSet ds, JBusinessLogic rootBl, boolean isllXmla) {
		Vector columnNames= new Vector();
		DataSetLogic dsHandle= ObjectLogicFactory.getDataSetLogic();
		
		Vector dbFieldColNames= new Vector();
		// When true the candidate names are the mapping names of all business logic nodes;
		// otherwise they are the dataset's resource names, which requires ds to be a
		// JetRptDataSet.
		if(isllXmla) {
			Vector blNodes= dsHandle.getAllBlNodes(rootBl);
			for(int i=0; i<blNodes.size(); i++)
				dbFieldColNames.add(((DataElementInfo)blNodes.elementAt(i)).getRefMappingName());
		}
		else
			dbFieldColNames= dsHandle.getResourceNames((JetRptDataSet) ds);
		
		Hashtable resourceTable= ResourceTool.classfyResourceNames(ds.getCurrentUniverse(), ds.getDataSourceName(), ds.getQueryName(), false, dbFieldColNames);

		// put column name of these 3 cases into the returned columnNames : dbfield, parameter and formula
		Vector o= (Vector)resourceTable.get(ResourceTool.DBFIELD);
		// A category missing from the table is skipped by the null check in the loop condition.
		// The result lists db fields, then parameters, then formulas.
		for(int i=0; o!=null && i<o.size(); i++)
			columnNames.add(o.elementAt(i));
		o= (Vector)resourceTable.get(ResourceTool.PARAMETER);
		for(int i=0; o!=null && i<o.size(); i++)
			columnNames.add(o.elementAt(i));
		o= (Vector)resourceTable.get(ResourceTool.FORMULA);
		Hashtable fmlColNames= ResourceTool.classfyFmlNames(ds.getCurrentUniverse(), ds.getDataSourceName(), ds.getQueryName(), false, o);
		// Only formula names classified under key 104 are kept; formulas in any other category are
		// left out.
		o= (Vector)fmlColNames.get(new Integer(104));
		for(int i=0; o!=null && i<o.size(); i++)
			columnNames.add(o.elementAt(i));
		
		return columnNames;
	}
	

	/**
	 * Not supported, always returns null.
	 */
	public jet.rptservice.api.design.BrowseInfo[] getPhysicalRootGroup(String rptSetId, String rptName, String rptId, String sectionName) {
		return null;
	}
	
	/**
	 * Returns the group information of the first level group of the report section and its siblings.
	 */
	public BrowseInfo[] getLogicRootGroup(String rptSetId, String rptName, String rptId, String compName, 
			int groupViewType) throws JRScheduleException {
		JRLog.trace(6, new StringBuffer("DesignService.getLogicRootGroup()...,").append(
				" rptSetId: ").append(rptSetId).append(" rptName: ").append(rptName).append(
				" sectionName: ").append(compName).toString());
		
		ReportViewCenter rptViewCenter= booleanValue(rptSetId, rptName);
		JReportEngine rptEngine= cacheReportView(rptViewCenter, rptId).getReportViewEngine();
		JetRptDataContainer comp= (JetRptDataContainer)rptEngine.getReport().nameToObject(compName);
		
		Group group= null;
		BrowseInfo bi= null;
		Vector rootGroups= new Vector();
		JCommunicator c= (JCommunicator)rptViewCenter.getReportViewEngine().
			getCommunicator();
		
		group= c.getGroup(comp, groupViewType);
		
		//root group
		bi= new BrowseInfo(group.getGroupModel().getGroupIndex(), group.getGroupByName(), 
				group.getBranchIdx(), getBlColumnNamesForFml(group), group.getGroupValue());
		rootGroups.addElement(bi);
		
		//siblings
		Vector v= group.getSiblings();
		if(v!=null) {
			for(int i=0; i<v.size(); i++) {
				Group sibling= (Group)v.elementAt(i);
				bi= new BrowseInfo(sibling.getGroupModel().getGroupIndex(), 
						sibling.getGroupByName(), sibling.getBranchIdx(), 
						getBlColumnNamesForFml(sibling), sibling.getGroupValue());
				rootGroups.addElement(bi);
			}
		}
		
		JRLog.trace(6, "End of DesignService.getLogicRootGroup()...");
		return (BrowseInfo[])rootGroups.toArray( new BrowseInfo[0]);
	}

	/**
	 * @return branch indexes (row 0) and group numbers (row 1) of the group and its parents, outermost first
	 */
	private int[][] getBlColumnNamesForFml(Group group) {
		IntVector branchIdx= new IntVector();
		IntVector groupNums= new IntVector();
		
		// Inserting at index 0 puts the outermost group first: for group C under B under A, row 0
		// holds the branch indexes of A, B, C in that order. A null group yields a 2 by 0 array.
		while(group!=null) {
			branchIdx.insertElementAt(group.getBranchIdx(), 0);
			groupNums.insertElementAt(group.groupNumber(), 0);
			group= group.getParent();
		}
		
		int[][] gs= new int[2][branchIdx.size()];
		for(int i=0; i<branchIdx.size(); i++) {
			gs[0][i]= branchIdx.elementAt(i);
			gs[1][i]= groupNums.elementAt(i);
		}
		
		return gs;
	}

	/**
	 * Saves the runnable result of the report set's engine into the file.
	 */
	public void saveRSD(String rptSetId, boolean compress, String fileName) throws JRScheduleException {
		JRLog.trace(6, new StringBuffer("DesignService.saveRSD()...,").append(
				" rptSetId: ").append(rptSetId).append(" compress: ").append(compress).append(
				" fileName: ").append(fileName).toString());
		
		JREngine engine= getJREngine(rptSetId);
		if(engine==null) {
			JRLog.trace(6, new StringBuffer("End of DesignService.saveRSD(), invalid report id: ")
					.append(rptSetId).toString());
			// A report set id with no engine is rejected with error 250001 before anything is
			// written.
			throw new JRScheduleException(250001, new String[]{rptSetId}, null);
		}
		
		engine.saveRunnableResult(fileName, compress);
		JRLog.trace(6, "End of DesignService.saveRSD().");
	}

	/**
	 * @return the access controller of the engine.
	 */
	private AccessController getBlName(JRptSetEngine engine) {
		return engine.getAccessController();
	}

	
	public ReportRst goToDetail(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return getBottomNValues(4, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	public ReportRst goTo(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return getBottomNValues(1, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	public ReportRst goUp(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return getBottomNValues(2, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	public ReportRst goDown(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return getBottomNValues(3, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	/**
	 * @param actionType 1: goTo; 2: goUp; 3: goDown; 4: goToDetail.
	 * @return ReportRst is browse result, or exception caused.
	 */
	private ReportRst getBottomNValues(int actionType, String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		if(JRLog.isTrace(6)) 
			JRLog.trace(6, new StringBuffer("DesignService.goToAction()...,").append(
					" actionType: ").append(actionType).append(
					" rptSetId: ").append(rptSetId).append(" rptName: ").append(rptName).append(
					" engineKeyword: ").append(rptId).append(" compName: ").append(compName).append(
					" groupTreeIndex: ").append(groupNum).append(" groupIndexes: ").append(Tools.toString(branchIdx)).append(
					" values: ").append(Tools.toString(blColumnNameAndValue)).append(
					" props: ").append(props).append(" engineErrListeners: ").append(Tools.toString(engineErrListeners)).toString());
		
		// An unknown or null set id is reported inside the result rather than thrown, before any
		// view or engine lookup.
		if(rptSetId==null || !rptSetIds.contains(rptSetId)) {
			JRLog.trace(5, new StringBuffer("invalid report set id: ").append(rptSetId).toString());
			ReportRst errRst= new ReportRst( rptSetId, rptName, null, 3, 
					new JRScheduleException(250001, new String[]{rptSetId}, null), null );
			JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(errRst).toString());
			return errRst;
		}
		
		ReportViewCenter ori_rptViewCenter= null;
		ReportViewCenter rptViewCenter= null;
		try {
			ori_rptViewCenter= booleanValue(rptSetId, rptName);
			rptViewCenter= cacheReportView(ori_rptViewCenter, rptId);
		} 
		catch(JRSInvalidParameterException e) {
			JRSInvalidParameterException exc= new JRSInvalidParameterException(250004,
					new String[]{new StringBuffer().append(rptSetId).append(",")
						.append(rptName).append(",").append(rptId).toString()}, null);
			ReportRst errRst= new ReportRst( rptSetId, rptName, null, 3, exc, this );
			JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(errRst).toString());
			return errRst;
		}

		JREngine subrptEngine= getJREngine(rptSetId);
		JRptSetEngine subrptSetEngine = subrptEngine.getRptSetEngine();
		JetRptReportSet preRptSet = subrptSetEngine.getReportSet();
		
		// create a new report set for browsing so that the original report set stays unchanged
		JetRptDataContainer dt= ReportTools.getDataContainer((JetRptObject)rptViewCenter.getReportView()
				.nameToObject( compName ), true);
		String[] childrenNames= rptViewCenter.getChildrenDataContainerNames(dt.getInstName());
		JetRptReportSet rptSet= ReportTools.createReportSet(preRptSet, rptViewCenter.getReportView(), dt.getInstName(), childrenNames);

		JetRptGroupPanel sec;
		// Action 4 takes the section named compName from the original report view; actions 1 to 3
		// resolve the group panel from groupNum and the last entry of branchIdx, so branchIdx must
		// hold at least one entry for them.
		if(actionType!=1 && actionType!=2 && actionType!=3) {
			sec= (JetRptGroupPanel)rptViewCenter.getOriReportView().nameToObject(compName);
		}
		else {
			try {
				sec= getBranchIdx(rptViewCenter, dt, groupNum, branchIdx[branchIdx.length-1]);
			}
			catch(JRScheduleException e) {
				ReportRst errRst= new ReportRst( rptSetId, rptName, null, 3, e, this );
				JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(errRst).toString());
				return errRst;
			}
		}
		
		// Only goTo passes false; the flag goes into the GoToInfo built in getBreakPoint.
		boolean isUpOrDown;
		switch(actionType) {
			case 1:
				ReportTools.doGoTo(rptSet.getCurReport(), sec.getInstName());
				isUpOrDown= false;
				break;
			case 2:
				ReportTools.doGoUp(rptSet.getCurReport(), sec.getInstName());
				isUpOrDown= true;
				break;
			case 3:
				ReportTools.doGoDown(rptSet.getCurReport(), sec.getInstName());
				isUpOrDown= true;
				break;
			case 4:
				ReportTools.doGoToDetail(rptSet.getCurReport(), sec.getInstName());
				isUpOrDown= true;
				break;
			// Reached only for codes other than 1 to 4; the section has already been looked up by
			// compName before the code is rejected.
			default: {
				JRScheduleException exc= new JRScheduleException(250033);
				ReportRst errRst= new ReportRst( rptSetId, rptName, null, -1, exc, null );
				JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(errRst).toString());
				return errRst;
			}
		}
		
		EngineProperties engineProperties= subrptEngine.getEngineProperties();
		
		//get the result set containing the data of the group
		ResultSet userResultSet;
		try {
			userResultSet= getBreakPoint(rptViewCenter.getReportViewEngine(), dt.getInstName(), groupNum, 
					branchIdx, blColumnNameAndValue, isUpOrDown);
		}
		catch(DSException e) {
			return new ReportRst( rptSetId, rptName, null, -1, e, null );
		}
		catch(JRScheduleException e) {
			return new ReportRst( rptSetId, rptName, null, -1, e, null );
		}
		catch(JRStopEngineException e) {
			return new ReportRst( rptSetId, rptName, null, -1, e, null );
		}
		
		// A fresh engine runs the browse so that the original report set engine keeps its own
		// state.
		JREngine rptEngine= new JREngine(engineProperties);
		getBrowseFilter(rptEngine, subrptSetEngine, rptSet, rptName, ori_rptViewCenter.getViewName(), 
				userResultSet, engineErrListeners);
		rptEngine.runReport( false );
		
		Throwable threadError= rptEngine.getThreadError();
		if(threadError!=null) {
			JRLog.trace(5, "run report failed.");
			JRLog.trace(5, threadError);
			// The report name is left null in this failure result.
			return new ReportRst( rptSetId, null, null, -1, threadError, null );
		}
		
		String reportId= getReportId();	
		// Only a browse engine whose run finished without a thread error is registered here;
		// failed runs return before this point and are never stored.
		FORMULA.put(reportId, rptEngine);
		
		String[] crNames= ReportTools.getCurrentReportName(rptSet);

		// ids and impls are parallel arrays with one entry: the current report name and the second
		// name from getCurrentReportName.
		String[] ids= new String[]{crNames[0]};
		Vector[] impls= new Vector[]{new Vector()};
		impls[0].addElement(crNames[1]);
		JRptSetEngine engine = rptEngine.getRptSetEngine();

		ReportRst browseResult= getReportRst(reportId, crNames[0], crNames[1]);
		// The result is rebuilt after equals(engine, ids, impls) so that it reflects that step; a
		// null result or a nonzero error code is returned as first built.
		if(browseResult!= null && browseResult.getErrorCode()== 0  ){
			equals(engine, ids, impls);
			browseResult= getReportRst(reportId, crNames[0], crNames[1]);
		}
		
		forName(engine, ids, impls);
	
		// deepDupWithName runs only for engines that are neither DHTML pipeline nor on-demand;
		// forName above runs for every successful browse.
		if ( !engine.isDhtmlPipeline() && !engine.isOnDemandReport() ){
			deepDupWithName(engine, ids, impls);
		}
		
		JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(browseResult).toString());
		return browseResult;
	}

	private JetRptGroupPanel getBranchIdx(ReportViewCenter rvc, JetRptDataContainer comp, int groupTreeIndex, 
			int branchIdx) throws JRScheduleException {
		JReportEngine rptEngine= rvc.getReportViewEngine();
		Group group= null;
		JetRptGroupPanel pd= null;

		// Both failures become error 250004 with argument "0"; a schedule error is rethrown as the
		// invalid-parameter subtype, a stop-engine error as a plain JRScheduleException.
		try {
			group= rptEngine.getGroupTree(comp, groupTreeIndex);
		}
		catch(JRScheduleException e) {
			throw new JRSInvalidParameterException(250004, new String[]{"0"}, e);
		}
		catch(JRStopEngineException e) {
			throw new JRScheduleException(250004, new String[]{"0"}, e);
		}
		
		
		GroupModel gm = group.getGroupModel();
		if(gm==null) {
			throw new JRSInvalidParameterException(250004, new String[]{"0"}, null);
		}
		
		// Walks the nextToMe chain until a model's group index equals branchIdx; running off the
		// end of the chain throws with that index as argument.
		while(gm!= null && gm.getGroupIndex()!= branchIdx){
			gm= gm.nextToMe();
		}
		if (gm== null){
			throw new JRSInvalidParameterException(250004, new String[]{String.valueOf(branchIdx)}, null);
		}
		JetRptGroupPanel gpp= (JetRptGroupPanel)gm.getModelCreater();
		// The panel returned belongs to the original report view, found by instance name, not to
		// the model's creator or the browse copy.
		pd= (JetRptGroupPanel)rvc.getOriReportView().nameToObject(gpp.getInstName());
		if (pd== null){
			throw new JRSInvalidParameterException(250004, new String[]{String.valueOf(branchIdx)}, null);
		}
		
		return pd;
	}
	
	private ResultSet getBreakPoint(JReportEngine rptEngine, String compName, 
			int groupTreeIndex, int[] branchIdx, DbValue[] blColumnNameAndValue, boolean isUpOrDown) 
	throws DSException, JRScheduleException, JRStopEngineException {
		JetRptDataContainer comp= (JetRptDataContainer)rptEngine.getReport()
			.nameToObject(compName);
		Group group= rptEngine.getGroupTree(comp, groupTreeIndex);
		GoToInfo goToInfo= new GoToInfo(branchIdx, blColumnNameAndValue, isUpOrDown);
		// The returned result set is taken from the group before GoProcessor runs on the same
		// group below.
		ResultSetExt rst= GroupTool.getDataFromGroup(group, goToInfo);
		
		GoToInfo gti= rptEngine.getReportViewCenter().getGotoInfo(compName);
		// With no goto info recorded for compName, an empty GoToInfo is processed instead.
		if(gti==null)
			gti= new GoToInfo();
		ReportTools.getDataSet(comp);
		GoProcessor gp= new GoProcessor();
		gp.doProcess(gti, group, null, false);
		return rst;
	}
	
	// copy the settings of the original report set engine into the browse engine
	private void getBrowseFilter(JREngine rptEngine, JRptSetEngine oldRptEngine, JetRptReportSet rptSet, 
			String rptName, String viewName, ResultSet userResultSet, EngineErrorListener[] engineErrListeners){
		// The catalog bean is cleared; the report set passed in is the browse copy, and the other
		// settings come from the original engine.
		rptEngine.setCatalogBean(null);
		rptEngine.setUniverse(oldRptEngine.getUniverse());
		rptEngine.setReportSet(rptSet);
		rptEngine.setAllowFFP(oldRptEngine.isAllowFFP());
		rptEngine.setLimitedRecNum(oldRptEngine.getLimitedRecNum());
		rptEngine.setSecurityContext(oldRptEngine.getSecurityContext());
		rptEngine.setPriority(oldRptEngine.getPriority());
		rptEngine.setSingleThread(oldRptEngine.isSingleThread());
		rptEngine.setLocale(oldRptEngine.getLocale());
		rptEngine.setEncoding(oldRptEngine.getEncoding());
		rptEngine.setConvertEncoding(oldRptEngine.getFromEncoding(), oldRptEngine.getToEncoding());
		rptEngine.setTimeZone(oldRptEngine.getTimeZone());
		rptEngine.setClientName(oldRptEngine.getClientName());
		rptEngine.setServerInfo(oldRptEngine.getServerInfo());
		
		// A null listener array adds no listeners.
		for (int i= 0; engineErrListeners!= null && i< engineErrListeners.length; i++){
			rptEngine.addEngineListener(engineErrListeners[i]);
		}
		
		// Only the high-precision flag is carried over, on an otherwise default runtime info, and
		// only when the original engine has one for this report and view.
		RuntimeInfo preRuntimeInfo= oldRptEngine.getRuntimeInfo(rptName, viewName);
		if(preRuntimeInfo!=null){
			RuntimeInfo runtimeInfo= EngineRuntimeInfo.createDefaultRuntimeInfo();
			runtimeInfo.setHighPrecision(preRuntimeInfo.isHighPrecision());
			rptEngine.setRuntimeInfo( runtimeInfo );
		}
		// DHTML output and interaction are always switched on; pipeline and on-demand modes follow
		// the original engine.
		rptEngine.setDHTML(true);
		rptEngine.setIsDHtmlPipe(oldRptEngine.isDhtmlPipeline());
		rptEngine.setDhtmlInteract(true);
		rptEngine.setOnDemandReport(oldRptEngine.isOnDemandReport());
		rptEngine.setUserResultSet(userResultSet);
		rptEngine.setEngineType(3);
		rptEngine.setSortMemorySize(oldRptEngine.getSortMemorySize());
		
		Map m= oldRptEngine.getValidParamValues();
		// The parameters are copied into a new Properties, so the browse engine gets its own
		// table; as Properties is a Hashtable, putAll throws on a null key or value.
		if(m!=null){
			Properties p = new Properties();
			p.putAll(m);
			rptEngine.setParamValues(p);
		}
	}
	
	public void setSortMemorySize(String rptSetId, int sizeK) throws JRSInvalidParameterException {
		JRLog.trace(6, new StringBuffer("DesignServiceImpl.setSortMemorySize()...,").append(
				" rptSetId: ").append(rptSetId).append(" size: ").append(sizeK).toString());
		
		// The key looked up is a report id under which getBottomNValues stored a browse engine in
		// FORMULA, not an entry of rptSetIds; any other id throws.
		JREngine rptEngine= (JREngine)FORMULA.get(rptSetId);
		if(rptEngine==null)
			throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
		JRptSetEngine engine = rptEngine.getRptSetEngine();
		engine.setSortMemorySize(sizeK);
		JRLog.trace(6, "End of DesignServiceImpl.setSortMemorySize().");
	}
	
	/*
	 * Waits until the engine has finished, or for on-demand reports until the stream engine pauses.
	 */
	private void getBrowseFilters(JReportEngine rptEngine){
		// Sub-report engines are never waited on.
		if(rptEngine instanceof JSubReportEngine) {
			return;
		}
		
		if (rptEngine.getRptSetEngine().isOnDemandReport()){
			JCommunicator communicator = (JCommunicator)rptEngine.getCommunicator();
            try {
                // Polls every 50 ms until the engine finishes or the stream engine pauses; an
                // interrupt ends the wait early and is only logged.
                while (!communicator.isEngineFinished() && !rptEngine.streamEngine.isPaused()){ 
                	Thread.sleep(50);
                }
            } catch (InterruptedException e) {
    			JRLog.trace(5, e);
            }
		}
		else {
			rptEngine.waitFinished();
		}
		
	}
	
	private void getBrowseSortContainer(JReportEngine rptEngine){
		if(rptEngine instanceof JSubReportEngine) {
			return;
		}
		
		JCommunicator communicator = (JCommunicator)rptEngine.getCommunicator();
        try {
        	// Polls every 50 ms with no time limit until the group break has been touched; only an
        	// interrupt ends the wait otherwise.
        	while(!communicator.isTouchGroupsBreak()) {
				Thread.sleep( 50 );
			}
        } 
        catch (InterruptedException e) {
			JRLog.trace(5, e);
        }
	}
	
	private void getBusinessLogic(JReportEngine rptEngine){
		if(rptEngine instanceof JSubReportEngine) {
			return;
		}
		
		// Only on-demand engines have their layout stopped; others are left running.
		if (rptEngine.getRptSetEngine().isOnDemandReport()){
			rptEngine.stopLayoutOnly();
		}
		
	}
	
	/**
	 * Waits for the engine, waits for the group break, then stops the layout of on-demand reports.
	 */	
	private void getCSSFileName(JReportEngine rptEngine){
		// The engine is waited on before the group-break wait, and the layout is stopped only
		// after both.
		getBrowseFilters(rptEngine);
		getBrowseSortContainer(rptEngine);
		getBusinessLogic(rptEngine);
	}
}
