package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetObject;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.exception.EngingPreinitException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSortContainer;
import jet.report.JetRptView;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.util.CPUToken;

/**
 * Report set engine class.
 * <P>
 * Provide the processing of all basic report set running
 *
 */
public class JRptSetEngine implements EngineListener{

	/**
	 * Report engine table.
	 * <P>
	 * key: report name.
	 * value: report engine.
	 */
	protected Hashtable htReportEngine = new Hashtable();
	
	/**
	 * Report set center.
	 */
	protected ReportSetCenter rptSetCenter = null;
	/**
	 * Report set.
	 */
	protected JetRptReportSet rptSet;
	
	/**
	 * Data engine. 
	 */
	protected JDataEngine dataEngine = null;
	
	/**
	 * Parameter manager.
	 */
	private ParameterManager parameterManager = null;
	
	/**
	 * CPU token.
	 */
	private CPUToken cpuToken;
	
	/**
	 * Master-detail info.
	 */
	private MasterDetailInfo masterDetailInfo = null;
	
	/**
	 * Whether the engine is stopping.
	 */
	private boolean stopping;
	
	/**
	 * Create mode.
	 */
	private int createMode = 2;
	
	/**
	 * Whether an access controller is used.
	 */
	private boolean useAccessController = false;
	
	/**
	 * Schedule listener.
	 */
	private ScheduleListener scheduleListener = null;
	
	/**
	 * true --- start query data source.
	 */
	private boolean dataSourceQueryEnabled = false;
	
	/**
	 * Default runtime information.
	 */
	private int defaultRuntimeInfo = 5;
	
	/**
	 * true --- start demand query.
	 */
	private boolean demandQueryEnabled = false;
	
	
	/**
	 * true --- start dynamic query.
	 */
	private boolean dynamicQueryEnabled = false;
	
	/**
	 * Engine runtime information.
	 */
	private int engineRuntimeInfo = -1;
	
	/**
	 * true --- start group query.
	 */
	private boolean groupQueryEnabled = false;
	
	/**
	 * Naming system.
	 */
	private int namingSystem = 1;
	
	/**
	 * Demand result sets.
	 * <P>
	 * key: report name.
	 * value: vector of view names.
	 */
	private Hashtable demandResultSets;
	
	/**
	 * Dynamic view engines.
	 * <P>
	 * key: report name.
	 * value: vector of view names.
	 */
	private Hashtable dynamicViewEngines;


	//==========================EngineListener methods=============================
	public void started(){
		// Engine events are forwarded to each registered listener in order. A null or empty
		// listener list is ignored.
		if(getListeners() != null && !getListeners().isEmpty()){
			for(int i = 0; i < getListeners().size(); i++){
				EngineListener listener = (EngineListener)(getListeners().elementAt(i));
				listener.started();
			}
		}
	}
	
	public void finished(){
		if(getListeners() != null && !getListeners().isEmpty()){
			for(int i = 0; i < getListeners().size(); i++){
				EngineListener listener = (EngineListener)(getListeners().elementAt(i));
				listener.finished();
			}
		}
	}
	//=========================End of EngineListener methods=========================
	
	/**
	 * Display the detail structure of the report set engine class, for debug;
	 * just used to find bugs.
	 */
	public void displayStructure(){
		JRLog.trace(6, "report set name: " + rptSetCenter.getRptSetName());
		JRLog.trace(6, "==>rptSetEngine: " + this
			+ " rptSetCenter: " + rptSetCenter);
		
		Enumeration enu = htReportEngine.keys();
		String rptName = null;
		JRSReportEngine rptEngine = null;
		while(enu.hasMoreElements()){
			rptName = (String)enu.nextElement();
			rptEngine = (JRSReportEngine)htReportEngine.get(rptName);
			JRLog.trace(6, "  ==>rptName: " + rptName
				+ " rptEngine: " + rptEngine
				+ " reportCenter: " + rptSetCenter.getReportCenter(rptName));
		}
		
		JRLog.trace(6, "");
		JRLog.trace(6, "==>rptSetCenter: " + rptSetCenter + " rptCenters: ");
		enu = htReportEngine.keys();
		while(enu.hasMoreElements()){
			rptName = (String)enu.nextElement();
			rptEngine = (JRSReportEngine)htReportEngine.get(rptName);
			ReportCenter rptCenter = rptEngine.getReportCenter();
			JRLog.trace(6, "  ==>rptName: " + rptName
				+ " reportCenter: " + rptCenter
				+ " rptSetCenter: " + rptCenter.getRptSetCenter()
				+ " rptViewCenters: " + rptCenter.getReportViewCenters());
			ReportViewCenter[] viewCenters = rptCenter.getReportViewCenters();
			for(int i = 0; i < viewCenters.length; i++){
				JRLog.trace(6, "    viewName: " + viewCenters[i].getViewName()
					+ " viewCenter: " + viewCenters[i]
					+ " rptCenter: " + viewCenters[i].getRptCenter());
			}
		}
	}
	
	/**
	 * Initialize the report set engine, but leaving the data of each report 
	 * object(data container, paper, field etc.) not filled.
	 * <p>
	 * @throws EngingPreinitException
	 * 	when the engine fails to preinitialize.
	 */
	public void preinitMainEngine() throws EngingPreinitException{
		JRLog.trace(6, "JRptSetEngine.preinitMainEngine()...");
		preinitMainEngine(false);
	}

	/**
	 * Initialize the report set engine, but leaving the data of each report 
	 * object(data container, paper, field etc.) not filled.
	 * <p>
	 * @throws EngingPreinitException
	 * 	 when the engine fails to preinitialize.
	 * @throws JRScheduleException
	 * 	 when the report set engine failed to initialize the data source query.
	 */
	public void preinitEngine() throws EngingPreinitException, JRScheduleException{
		preinitEngine(false);
	}
	
	/**
	 * Initialize the report set engine, but leaving the data of each report 
	 * object(data container, paper, field etc.) not filled.
	 * 
	 * @param dataSetNames
	 * 	 	 the array of data set names of the sub report set.
	 * @param rawDataQuerys
	 * 	 	 each element contains the pre-query description of a data set.
	 * @throws EngingPreinitException
	 * 	 	 when the engine fails to preinitialize.
	 */
	public void preinitEngine(String[] dataSetNames, Vector[] rawDataQuerys) throws EngingPreinitException, JRScheduleException{
		preinitEngine(dataSetNames, rawDataQuerys, false);
	}
	
	/**
	 *  Run the report set engine.
	 */
	public void initRunEngine(){
		initRunEngine(false);
	}
	
	/**
	 *  Run the report set engine with pre-query description.
	 *  <p>
	 * @param dataSetNames
	 * 	 	 the array of data set names of the sub report set.
	 * @param rawDataQuerys
	 * 	 	 each element contains the pre-query description of a data set.
	 */
	public void initRunEngine(String[] dataSetNames, Vector[] rawDataQuerys){
		initRunEngine(dataSetNames, rawDataQuerys, false);
	}
	
	/**
	 * Get all threads of the report set engine.
	 * <p>
	 */
	public Thread[] getAllThreads(){
		JRLog.trace(6, "JRptSetEngine.getAllThreads()...");
		
		Vector allThreads = new Vector();
		if(htReportEngine != null && !htReportEngine.isEmpty()){
			//get threads from JReportEngine.
			JRLog.trace(6, "get threads from JReportEngine...");
			
			Enumeration enu = htReportEngine.keys();
			Object key = null;
			JRSReportEngine rptEngine = null;
			Thread[] threads = null;
			while(enu.hasMoreElements()){
				key = enu.nextElement();
				rptEngine = (JRSReportEngine)htReportEngine.get(key);
				threads = rptEngine.getThreads();
				
				// Report engines with no threads add nothing.
				if(threads == null || threads.length == 0) continue;
				for(int i = 0; i < threads.length; i++){
					JRLog.trace(6, "thread: " + threads[i]);
					allThreads.addElement(threads[i]);
				}
			}
			
			JRLog.trace(6, "End of get threads from JReportEngine.");
		}

		// A JSubRptSetEngine contributes only its report engine threads. Data engine threads are
		// collected only by other engines.
		if((!(this instanceof JSubRptSetEngine)) && dataEngine != null){
			JRLog.trace(6, "get threads from data engine...");
			Thread[] threads = dataEngine.getAllThreads();
			if(threads != null && threads.length > 0){
				for(int i = 0; i < threads.length; i++){
					JRLog.trace(6, "thread: " + threads[i]);
					allThreads.addElement(threads[i]);
				}
			}
			
			JRLog.trace(6, "end of get threads from data engine.");
		}
		
		// The result is never null. With no engines and no data engine it is an empty array.
		Thread[] threads = (Thread[])allThreads.toArray(new Thread[allThreads.size()]);
		JRLog.trace(6, "End of JRptSetEngine.getAllThreads()..., return: " 
			+ Tools.toString(threads));
		return threads;
	}
	
	private void removeEntry(Hashtable tbl, String rptName, String viewName){
		if(tbl != null && tbl.containsKey(rptName)){
			Vector vec  = (Vector)tbl.get(rptName);
			// Drop only this view. Once the report's last view is gone the report key is removed
			// too, so containsKey means "has live views". For example, {r1=[v1,v2]} becomes
			// {r1=[v2]}, then {}.
			vec.remove(viewName);
			if(vec.isEmpty())
				tbl.remove(rptName);
		}
	}
	
	/**
	 * Remove a entry from demandResultSets table.
	 * @param rptName rpt Name.
	 * @param viewName view name.
	 */
	void removeDemandResultSet(String rptName, String viewName){
		removeEntry(demandResultSets, rptName, viewName);
	}
	
	/**
	 * Remove a entry from dynamicViewEngine table.
	 * @param rptName rpt tab name.
	 * @param viewName view name.
	 */
	private void removeViewEngineEntry(String rptName, String viewName){
		removeEntry(dynamicViewEngines, rptName, viewName);
	}
	
	/**
	 * Remove all entries from demand result sets table.
	 * <p>
	 */
	private void clearDemandResultSets(){
		// The inner vectors are emptied before the table is cleared, so any other holder of those
		// Vector objects also sees them empty.
		if(demandResultSets != null && !demandResultSets.isEmpty()){
			Enumeration enu  = demandResultSets.keys();
			String rptName = null;
			while(enu.hasMoreElements()){
				rptName = (String)enu.nextElement();
				((Vector)demandResultSets.get(rptName)).clear();
			}
			demandResultSets.clear();
		}
	}
	
	private void clearDynamicViewEngines(){
		clearTable(dynamicViewEngines);
	}
	
	private void clearTable(Hashtable tbl){
		if(tbl != null && !tbl.isEmpty()){
			Enumeration enu  = tbl.keys();
			String rptName = null;
			while(enu.hasMoreElements()){
				rptName = (String)enu.nextElement();
				((Vector)tbl.get(rptName)).clear();
			}
			tbl.clear();
		}
	}

	private void addDemandResultSets(String[] rptNames, Vector[] viewNames){
		// The table is created lazily. Until the first add it stays null, which is why readers
		// check for null.
		if(demandResultSets == null){
			demandResultSets = new Hashtable();
		}
		putEntries(demandResultSets, rptNames, viewNames);
	}
	
	private void addDynamicViewEngines(String[] tabNames, Vector[] viewNames){
		if(dynamicViewEngines == null){
			dynamicViewEngines = new Hashtable();
		}
		putEntries(dynamicViewEngines, tabNames, viewNames);
	}
	
	private void putEntries(Hashtable tbl, String[] compNames, Vector[] infos){
		for(int i = 0; i < compNames.length; i++){
			// Each stored Vector is a clone, so later removals through removeEntry do not change
			// the caller's vector, and the caller's later changes do not reach the table. infos
			// must be at least as long as compNames.
			tbl.put(compNames[i], infos[i].clone());
		}
	}
	
	/**
	 * Test the report set engine is running
	 * <P>
	 * @return If the engine is running return true, otherwise return false.
	 */
	public boolean isRunning(){
		JRLog.trace(6, "JRptSetEngine.isRunning()...");
		if(demandResultSets != null && !demandResultSets.isEmpty()){
			// Views are checked only under group query. Otherwise the method reports false even
			// while demand entries exist.
			if(groupQueryEnabled){
				//group query.
				boolean isRunning = false;
				
				Enumeration enu  = demandResultSets.keys();
				String rptName = null;
				while(enu.hasMoreElements()){
					rptName = (String)enu.nextElement();
					Vector vec  = (Vector)demandResultSets.get(rptName);
					String viewName = null;
					for(int i = 0; i < vec.size(); i++){
						viewName = (String)vec.elementAt(i);
						// Every view listed in demandResultSets is expected to have a view engine
						// here. The result is used without a null check.
						JReportEngine rptEngine = getReportViewEngine(rptName, viewName);
						JCommunicator engComm = (JCommunicator)rptEngine.getCommunicator();
						// A missing communicator means the engine has not produced one yet, so the
						// view counts as still running.
						if(engComm == null){
							JRLog.trace(6, "End of JRptSetEngine.isRunning(), communicator of ["
								+ rptName + "," + viewName + "] is still not generated, return true.");
							isRunning = true;
							return isRunning;
						}

						JRLog.trace(6, "rptName: " + rptName + " viewName: " + viewName
							+ " communicator: " + engComm);
						if(!engComm.isEngineFinished()){
							JRLog.trace(6, "End of JRptSetEngine.isRunning(), report ["
								+ rptName + "," + viewName + "] is running, return true.");
							isRunning = true;
							return isRunning;
						}
						JRLog.trace(6, "engine is finished.");
					}
				}
				JRLog.trace(6, "End of JRptSetEngine.isRunning(), return false.");
				return false;
			}else{
				JRLog.trace(6, "End of JRptSetEngine.isRunning(), no any report engines is running, return false.");
				return false;
			}
		}
		JRLog.trace(6, "End of JRptSetEngine.isRunning(), no any report engines, return false.");
		return false;
	}
	
	/**
	 * Test whether the demand result sets table holds the view of the report.
	 * @param rptName report name.
	 * @param viewName view name.
	 */
	private boolean containsDemandEntry(String rptName, String viewName){
		// A table that was never created holds no entries.
		if(demandResultSets == null)
			return false;
		Vector vec = (Vector)demandResultSets.get(rptName);
		return vec != null && vec.contains(viewName);
	}
	
	/**
	 * Test the report set engine is stopping.
	 * <P>
	 * @return true if the engine is stopping.
	 */
	public boolean isStopping(){
		JRLog.trace(6, "JRptSetEngine.isStopping()...");
		JRLog.trace(6, "End of JRptSetEngine.isStopping(), return: " + stopping);
		return stopping;
	}
	
	/**
	 * Change datas for the report.
	 * <p>
	 * And also set the force-valid flag on the data container table of the report set.
	 * @param map parameter values.
	 * @throws JRScheduleException
	 */
	public void setParamValues(Map map)throws JRScheduleException{
		String[] changedParamNames = parameterManager.setParamValues(map);
		// If the parameter manager reports no changed names, no data set is invalidated.
		if(changedParamNames == null || changedParamNames.length == 0) return;
		
		//convert to Vector for the convenience.
		Vector paramnames = new Vector(changedParamNames.length);
		for(int i = 0; i < changedParamNames.length; i++)
			paramnames.addElement(changedParamNames[i]);
			
		String[] dataSetNames = rptSetCenter.getDataSetNames();
		String[] denpendParamNames = null;
		boolean contain = false;
		for(int i = 0; i < dataSetNames.length; i++){
			//get denpendParamNames
			denpendParamNames = rptSetCenter.getUsedParamNamesInDataSet(dataSetNames[i]);
			if(denpendParamNames == null || denpendParamNames.length == 0)
				continue;
				
			contain = false;	
			// A data set is affected if any one of its used parameters changed. For example, uses
			// [p1,p2] and changed [p2] means affected.
			for(int k = 0; k < denpendParamNames.length; k++){
				if(paramnames.contains(denpendParamNames[k])){
					contain = true;
					break;
				}
			}
			
			//contains some changed param, set force-expired.
			if(contain){
				//reset data
				rptSetCenter.getDataSetCenter(dataSetNames[i]).closeRawData();
				
				//record in corresponding ReportViewCenter.
				Hashtable hsRelate = rptSetCenter.getRelatedComponents(dataSetNames[i]);
				Enumeration enuRpts = hsRelate.keys();
				String perRptOrTab = null;
				
				Hashtable hsRptToViews = null;
				Enumeration enuViews = null;
				String perViewName = null;
				ReportViewCenter rptViewCenter = null;
				Vector vecGroups = null;
				
				while(enuRpts.hasMoreElements()){
					perRptOrTab = (String)enuRpts.nextElement();
					hsRptToViews = (Hashtable)hsRelate.get(perRptOrTab);
					enuViews = hsRptToViews.keys();
					while(enuViews.hasMoreElements()){
						perViewName = (String)enuViews.nextElement();
						vecGroups = (Vector)hsRptToViews.get(perViewName);
						// Views with no recorded groups have nothing to expire.
						if(vecGroups == null || vecGroups.isEmpty()) continue;
						
						rptViewCenter = rptSetCenter.getReportViewCenter(perRptOrTab, perViewName);	
						for(int i1 = 0; i1 < vecGroups.size(); i1++){
							rptViewCenter.getForceExpiredTable().addDataContainer((String)vecGroups.elementAt(i1));
						}
					}
				}	
			}
		}
	}
	
	/**
	 * Change the data for report set.
	 * @param map changed parameter values.
	 * @return the result of the parameter manager.
	 * @throws JRScheduleException
	 */
	public boolean changeParamValues(Map map) throws JRScheduleException{	
		return getParameterManager().changeParamValues(map);	
	}
	
	/**
	 * Wait until all reports in the report set are finished.
	 * <ul>
	 * <li> For full-feature dhtml report: means all the view engines is finished.
	 * </ul>
	 * @param map report names to vectors of view names.
	 */
	public void waitRunFinished(Map map){
		JRLog.trace(6, "JRptSetEngine.waitRunFinished()..., mReports: " + map);
		if(map != null && !map.isEmpty()){
			Set keys = map.keySet();
			JReportEngine rptEngine = null;
			String rptName = null;
			String viewName = null;
			Vector vec = null;
			for(Iterator it = keys.iterator(); it.hasNext();){
				rptName = (String)it.next();
				vec = (Vector)map.get(rptName);
				// Each view engine is waited on in turn, so this returns only after every listed
				// view has finished. Each map value must be a non-null Vector of view names.
				for(int i = 0; i < vec.size(); i++){
					viewName = (String)vec.elementAt(i);
					rptEngine = getReportViewEngine(rptName, viewName);
					JRLog.trace(6, "wait finished on view engine, viewName: " + viewName
						+ " engine: " + rptEngine);
					rptEngine.waitFinished();
				}
			}
			JRLog.trace(6, "End of JRptSetEngine.waitRunFinished().");
			return;
		}
		JRLog.trace(6, "End of JRptSetEngine.waitRunFinished().");
	}
	
	/**
	 * Try to get lastpage when finish query.
	 * @param map report names to vectors of view names.
	 */
	private void fetchOnDemandLastPages(Map map){
		JRLog.trace(6, "JRptSetEngine.getOndemandLastPage()..., mReports: " + map);
		if(map != null && !map.isEmpty()){
			Set keys = map.keySet();
			JReportEngine rptEngine = null;
			String rptName = null;
			String viewName = null;
			Vector vec = null;
			for(Iterator it = keys.iterator(); it.hasNext();){
				rptName = (String)it.next();
				vec = (Vector)map.get(rptName);
				for(int i = 0; i < vec.size(); i++){
					viewName = (String)vec.elementAt(i);
					rptEngine = getReportViewEngine(rptName, viewName);
					JRLog.trace(6, "get ondemand last page, viewName: " + viewName
						+ " engine: " + rptEngine);
					JCommunicator engComm = null;
					try{
						//wait for the communicator while the view is still registered.
						while(containsDemandEntry(rptName, viewName)){
							engComm = (JCommunicator)rptEngine.getCommunicator();
							if(engComm != null)
								break;
							Thread.sleep(50);
						}
					}catch(InterruptedException e){
						JRLog.error(2, e);
					}
					
					if(engComm != null){
						try{
							engComm.getOnDemandLastPage();
						}catch(JRStopEngineException e){
							JRLog.trace(5, e);
						}
					}
				}
			}
			JRLog.trace(6, "End of JRptSetEngine.getOndemandLastPage().");
			return;
		}
		JRLog.trace(6, "End of JRptSetEngine.getOndemandLastPage().");
	}
	
	/**
	 * Initialize all the pre-queries.
	 * @throws JRScheduleException
	 * 		when error occurs while initializing the pre-queries.
	 */
	protected void initAllRawDataQueries()throws JRScheduleException{
		Enumeration enu = rptSetCenter.getAllDataSetName();
		String dsName = null;
		while(enu.hasMoreElements()){
			dsName = (String)enu.nextElement();
			initRawDataQuery(rptSetCenter.getDataSetCenter(dsName));	
		}
	}

	/**
	 * Release resource of report engine table, clear it, release data set and view engines, and 
	 * remove the report center.
	 * @param rptName report name.
	 */
	public void processEngineForClosedRpt(String rptName){
		clearEngine(rptName);
		getReportSetCenter().removeRptCenter(rptName);
		// Unlike removeEntry, this drops the report with all its views from both tables.
		if(demandResultSets != null)
			demandResultSets.remove(rptName);
		if(dynamicViewEngines != null)
			dynamicViewEngines.remove(rptName);
	}
	
	/**
	 * Test the report view engine is/has been created.
	 * @param rptName the name of report.
	 * @param viewName the name of view.
	 * @return true if the corresponding report view engine is/has been created, 
	 *		   false otherwise.
	 */
	public boolean hasReportViewEngine(String rptName, String viewName){
		JReportEngine engine = getReportViewEngine(rptName, viewName);
		if(engine == null)
			return false;
		else
			return true;
	}

	/**
	 * Reduce a full-feature report-set into a xml-feature report-set.
	 * @return a xml-feature report-set.
	 * @throws JRScheduleException
	 */
	JetRptReportSet buildReportSet() throws JRScheduleException{
		// Only a null table returns rptSet itself, without a duplicate.
		if(htReportEngine == null)
			return rptSet;
		
		//Duplicate and remove unused reports.
		JetRptReportSet rpts = (JetRptReportSet)rptSet.deepDupWithName();
		rpts.setFullFileName(rptSet.getFullFileName());
		
		String[] reportNames = rpts.getAllReportsName();
		// A null name array is treated as zero reports.
		int nLen = reportNames == null ? 0 : reportNames.length;
		JRSReportEngine engine = null;
		//Remove unrun reports and tabs from rpt.
		for(int i = 0; i < nLen; i++){
			JetRptReport rpt = rpts.getReport(reportNames[i]);
			if(htReportEngine.containsKey(reportNames[i])){
				String[] viewNames = rpts.getAllRptViewNames(reportNames[i]);
				engine = (JRSReportEngine)htReportEngine.get(reportNames[i]);
				int nViews = viewNames == null ? 0 : viewNames.length;
				for(int j = 0; j < nViews; j++){
					if(engine.getViewEngine(viewNames[j]) == null){
						//remove unrun tab.
						rpt.remove(rpt.getViewObject(viewNames[j]));
					}
				}
			}else{
				//remove unrun report.
				rpts.removeReport(reportNames[i]);
			}
		}
		
		//drive data and old property from old obj to new obj.
		dataDriver(rpts);

		ArrayList usedDs = new ArrayList();
		// Names are read again because the removals above changed the set.
		reportNames = rpts.getAllReportsName();
		nLen = reportNames == null ? 0 : reportNames.length;
		ReportViewCenter rptViewCenter = null;
		for(int i = 0; i < nLen; i++){					
			JetRptReport rpt = rpts.getReport(reportNames[i]);
			String currentView = rpt.getCurViewName();
			rptViewCenter = rptSetCenter.getReportViewCenter(reportNames[i], currentView);
			// Outside RSD mode the current view gets its style group and NLS settings applied,
			// then its children are cleared.
			if(!isRsd()){
				//handle the dynamic style groups if any.
				ObjectLogicFactory.getViewLogic().
					getReportViewForNLSOrDynamicStyle(rpt, rptViewCenter.getStyleGroup(), 
						getFontMap(), getFontMapEncoding(), 
					getFontMapLocale() == null ? getLocale() : getFontMapLocale(), 
					getNLSBundleInfo(), getNLSMode(), false);
				
				JetRptView view = rpt.getViewObject(rptViewCenter.getViewName());
				if(view.getChildren() != null)
					view.getChildren().clear();
			}
			
			//collect the data sets used by the views.
			Vector vecUsedDataSets = rptViewCenter.getUsedDataSet();
			// removeAll followed by addAll keeps usedDs free of duplicates. For example, usedDs
			// [A] and a view using [A,B] gives [A,B].
			vecUsedDataSets.removeAll(usedDs);
			usedDs.addAll(vecUsedDataSets);
		}
		
		DataSet[] dataSets = rpts.getAllDataSet();
		nLen = dataSets != null ? dataSets.length : 0;
		String currentDataSet = null;
		for(int i = 0; i < nLen; i++){
			currentDataSet = dataSets[i].getName();
			// Data sets that no remaining view uses are removed. Used ones keep their definition
			// but lose both runtime filters.
			if(!usedDs.contains(currentDataSet)){
				rpts.remomeDataSet((JetRptDataSet)dataSets[i]);
			}else{
				//Set/reset runtime filter as null.
				try{
					dataSets[i].setPreIExpression(null);
					dataSets[i].setIExpression(null);
				}catch(ConditionException e){
					// A failure to clear the filters is reported as error 220074 with the data set
					// name.
					throw new JRScheduleException(220074, 
						new String[]{currentDataSet}, e);
				}
			}
		}
		return rpts;
	}
	
	/**
	 * Apply browse filter and sort settings for dhtml browse.
	 * @param rpts rpt set.
	 */
	void applyBrowseSettings(JetRptReportSet rpts){
		// Browse settings apply only to DHTML that is not in interactive mode.
		if(!isDHTML() || isDhtmlInteract())
			return;
		
		// The naming system must exist before nameToObject can resolve the filter and sort keys.
		rpts.createNamingSystem();
		Vector jrengines = getAllReportViewEngines();
		for(int i = 0; i < jrengines.size(); i++){
			JReportEngine jen = (JReportEngine)jrengines.elementAt(i);
			ReportViewCenter viewCenter = jen.getReportViewCenter();
			Map bfs = viewCenter.getBrowseFilters();
			if(bfs != null){
				String[] keys = (String[])bfs.keySet().toArray(new String[0]);
				for(int j = 0; j < keys.length; j++){
					JetObject par = rpts.nameToObject(keys[j]);
					// Only data containers get browse filters. If the conversion fails, the error
					// is logged and setBrowserJetFilterExpression receives a null jfe.
					if(par != null && par instanceof JetRptDataContainer){
						IBooleanExpression iexp = viewCenter.getBrowseFilter(keys[j]);
						CvIExpression cv = new CvIExpression();
						JetFilterExpression jfe = null;
						try{
							jfe = cv.cvIExpresstion(iexp);
						}catch(ConditionException e){
							JRLog.error(2, 220019, new Object[]{iexp}, e);
						}
						
						JetFilterExpLogic filterLogic = (JetFilterExpLogic)ObjectLogicFactory.getDataContainerLogic();
						filterLogic.setBrowserJetFilterExpression((JetRptDataContainer)par, jfe, 
							4098);
					}
				}
			}
			
			Map scs = viewCenter.getRptSortContainers();
			if(scs != null){
				String[] keys = (String[])scs.keySet().toArray(new String[0]);
				for(int j = 0; j < keys.length; j++){
					JetObject par = rpts.nameToObject(keys[j]);
					// The cast below relies on supportBrowseAction accepting only data containers.
					if(ReportTools.supportBrowseAction(par)){
						JetRptSortContainer sc = viewCenter.getBrowseSortContainer(keys[j]);
						
						applyBrowseSortContainer((JetRptDataContainer)par, sc);
					}
				}
			}
		}
	}
}
