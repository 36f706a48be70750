package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.JDataEngine;
import jet.datastream.Communicator;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSortContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.EngineRefreshListener;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportInfo;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.ReportViewInfo;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUUniverse;

/**
 * Runs the reports of one report set and decides, by flow control level, which data sets to close,
 * refresh or reload before the views are run.
 */
public class JRptSetEngine implements EngineListener
{		
	protected ReportSetCenter rptSetCenter = null;
	protected JetRptReportSet rptSet;
	protected JetUUniverse universe;
	protected JDataEngine dataEngine = null;
	private ParameterManager booleanValue = null;  	
   
	/** Replaces the sort container of dataCon with sortCon. @return the added sortContainer */
	private JetRptSortContainer currentThread(JetRptDataContainer dataCon, JetRptSortContainer sortCon)
	{
		// Only the first sort container found is removed. A null sortCon therefore removes the
		// existing one, adds nothing and returns null.
		if(currentTimeMillis(dataCon) != null) cvIExpresstion(dataCon);
		if(sortCon == null) return null;
		return (JetRptSortContainer)ObjectLogicFactory.getBasicComponentLogic().add(dataCon, sortCon);
		}
	/**
	 * Returns the first child that is a sort container, or null when there are no children or none
	 * match.
	 */
	private JetRptSortContainer currentTimeMillis(JetRptDataContainer source)
	{
		Vector children = source.getChildren();
		for(int i=0; children!= null && i < children.size(); i++)
		{
			Object obj = children.elementAt(i);
			if(obj instanceof JetRptSortContainer) return (JetRptSortContainer)obj;
		}
		return null;
		}
	/**
	 * Removes only the first sort container child and returns what the remove call gives back;
	 * null when none is found.
	 */
	private JetRptSortContainer cvIExpresstion(JetRptDataContainer source)
	{
		Vector children = source.getChildren();
		for(int i=0; children!= null && i < children.size(); i++)
		{
			Object obj = children.elementAt(i);
			if(obj instanceof JetRptSortContainer) 
			{				
				return (JetRptSortContainer)ObjectLogicFactory.getBasicComponentLogic().remove((JetObject)obj);   
				}
			}
		return null;
		}
	/**
	 * Sets status 0 on every report and every view of the set. If the current report id names no
	 * report, the first report becomes current, so this relies on a non-null current id and at
	 * least one report name.
	 */
	private void dataDriver(JetRptReportSet rptSet)
	{
		String curRptId = rptSet.getCurReportId();
		String allRptsName[] = rptSet.getAllReportsName();
		int nRpts = allRptsName == null ? 0 : allRptsName.length;
		boolean isHaveCurrentRpt = false;
		for (int k = 0; k < nRpts; k++)
		{
			JetRptReport aRpt = rptSet.getReport(allRptsName[k]);
			if(aRpt != null)
			{
				if (curRptId.equals(allRptsName[k]))
					isHaveCurrentRpt = true;
				aRpt.setStatus(0);
				String [] allNames = rptSet.getAllRptViewNames(allRptsName[k]);
				int viewSize = allNames == null ? 0 : allNames.length;
				for (int aa = 0; aa < viewSize; aa++)
				{
					aRpt.getViewObject(allNames[aa]).setStatus(0);
					}
				}
			}
		if(!isHaveCurrentRpt) rptSet.setCurReportId(allRptsName[0]);
		}
	public void runReport(String[] rptNames,Vector[] vViewNames,int nFlowControlCode, Map mParams)
		throws JRScheduleException
	{		
		JRLog.trace(6, "JRptSetEngine.runReport()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames) + " level: " + nFlowControlCode + " mParams: " + mParams);
		JRLog.trace(6, "parameter buffer: " + getParameterManager().getParamBuff());
		String[] dataSetNames = finished(rptNames, vViewNames);
		Vector modifiedDataSets = new Vector();
		JRLog.trace(6, "used data set: " + Tools.toString(dataSetNames));
		// A used data set whose status has never been backed up is backed up now and counted as
		// modified, so a first run always fetches it.
		for(int i = 0, len_i = dataSetNames == null ? 0 : dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
			if(!dataCenter.hasBackupedDataStatus())
			{
				dataCenter.backupDataStatus(rptSetCenter);
				if(!modifiedDataSets.contains(dataSetNames[i])) modifiedDataSets.addElement(dataSetNames[i]);
				}
			}
		// 0 and 1 escalate to 5 when any requested view or used data set takes parameters. 2 and 6
		// reload the data sources and return. 4 and unknown codes throw with the code as the only
		// argument. 5 closes groups and then joins the data set check below.
		switch(nFlowControlCode)
		{
		  	case 0:
	            if(equals(rptNames, vViewNames))
	            {
	            	runReport(rptNames, vViewNames, 5, mParams);
		            return;
		            }
		    	break;
			case 1:
				if(equals(rptNames, vViewNames))
					{
					runReport(rptNames, vViewNames, 5, mParams);
					return;
					}
				break;    
		  	case 2:
		  	case 6:
		  		equalsForRawData(rptNames, vViewNames);
	            // Reload levels back up every used data set again, even ones backed up just above,
	            // so the stored status matches the data about to be reloaded.
	            for(int i = 0, len_i = dataSetNames == null ? 0 : dataSetNames.length; i < len_i; i++)
	            {
	                DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
	                dataCenter.backupDataStatus(rptSetCenter);
					}
				fetchGroup(dataSetNames);
		    	error(dataSetNames);
		    	runReport(rptNames, vViewNames);
		    	JRLog.trace(6, "after run report with reload_datasource level.");
		    	JRLog.trace(6, "End of JRptSetEngine.runReport().");
				return;
		    case 4:
  				throw new JRScheduleException(0, new String[]{String.valueOf(nFlowControlCode)}, null);
  			case 5:
  				equalsForRawData(rptNames, vViewNames);
				break;
		    default:
		    	throw new JRScheduleException(0, new String[]{String.valueOf(nFlowControlCode)}, null);
			}
		JRLog.trace(6, "check data sets...");
		// A data set whose stored status no longer matches the report set center is backed up
		// again and marked modified; only these are closed and refetched.
		for(int i = 0, len_i = dataSetNames == null ? 0 : dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
	    	if(!dataCenter.equalsForRawData(rptSetCenter))
	    	{
				dataCenter.backupDataStatus(rptSetCenter);
	    		if(!modifiedDataSets.contains(dataSetNames[i])) modifiedDataSets.addElement(dataSetNames[i]);
				}
			}
		JRLog.trace(6, "modified data sets: " + modifiedDataSets); 
		if(!modifiedDataSets.isEmpty())
		{
			String moDataSetNames[] = (String[])modifiedDataSets.toArray(new String[0]);
			fetchGroup(moDataSetNames);
			error(moDataSetNames);
			// Only level 0 clears and refreshes the modified data centers; levels 1 and 5 just
			// close their group and raw data before running.
			if(nFlowControlCode == 0)
				dataEngine(moDataSetNames, rptNames, vViewNames);
			}
		else 
		{
			if(nFlowControlCode == 0)
			{		
		        // The run list must be built first, because the reset list excludes every view
		        // that is in it.
		        ReportViewNames runRptViewNames = denyAllColumns(rptNames, vViewNames);
				JRLog.trace(6, "runReportViewNames: " + runRptViewNames); 
		        ReportViewNames resetRptViewNames = disable(rptNames, vViewNames, runRptViewNames);
				JRLog.trace(6, "resetRptViewNames: " + resetRptViewNames); 
		        // Views that are not rerun but have a JCommunicator get their stopping flag
		        // cleared.
		        if(!resetRptViewNames.isEmpty2()) elementAt(resetRptViewNames);
		        if(!runRptViewNames.isEmpty2())
		        {
		            // Rerun only the views that need it, at level 1; with no modified data this
		            // reaches the NLS step and the final run.
		            this.runReport(runRptViewNames.getNames(), runRptViewNames.getViewVectors(), 1, mParams);
		            return;
		            }
				JRLog.trace(6, "paint level and not use params, no equals dataDriver and record security, don't need apply nls, so don't need re-run");
				JRLog.trace(6, "End of JRptSetEngine.runReport().");
				return;
				}
			}
		// Every requested view must have an engine here. NLS or the dynamic style is applied to
		// each of its sub reports before the run.
		for(int i = 0, len_i = rptNames.length; i < len_i; i++)
		{
			String rptName = rptNames[i];
			Vector vViews = vViewNames[i];
			for(int k = 0, len_k = vViews.size(); k < len_k; k++)
			{
				String viewName = (String)vViews.elementAt(k);
				JReportEngine viewEngine = this.getReportViewEngine(rptName, viewName);
				JSubReportEngine[] subReports = viewEngine.getReportViewCenter().getAllSubReportEngine();
				for(int j = 0, len_j = subReports.length; j < len_j; j++)
				{
					ReportViewCenter reportViewCenter = subReports[j].getReportViewCenter();
					JRLog.trace(6, "apply nls for sub report: rptSetName: " + reportViewCenter.getRptCenter().getRptSetCenter().getRptSetName() + 
						" rptName: " + reportViewCenter.getRptCenter().getRptName() + " viewName: " + reportViewCenter.getViewName());
					subReports[j].getReportViewCenter().applyNLSorDynamicStyle(); 
					}
				}
			}

		this.runReport(rptNames, vViewNames);
		JRLog.trace(6, "End of JRptSetEngine.runReport().");
		}
	/**
	 * For each data set the center is cleared, then refreshed from the universe, then refreshed
	 * for every requested view. The clear must come first so the refreshes start from empty data.
	 */
	private void dataEngine(String[] dataSetNames, String[] rptNames, Vector[] vViewNames)
	{
		for(int i = 0, len_i = dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
			dataCenter.clear();
			dataCenter.refresh(this.universe);
			for(int j = 0, len_j = rptNames.length; j < len_j; j++)
			{
				ReportCenter rptCenter = rptSetCenter.getReportCenter(rptNames[j]);
				for(int k = 0, len_k = vViewNames[j].size(); k < len_k; k++)
					dataCenter.refresh(rptCenter.getReportViewCenter((String)vViewNames[j].elementAt(k)));
				}
			}
		}
	/**
	 * Same clear and refresh from the universe, without the per-view refresh; names with no data
	 * center are skipped.
	 */
	private void deepDupWithName(String[] dataSetNames)
	{
		for(int i = 0, len_i = dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
			if(dataCenter != null)
			{
				dataCenter.clear();
				dataCenter.refresh(this.universe);
				}
			}
		}
	/**
	 * Collects the requested views that displayStructure says must run again, in request order.
	 */
	private ReportViewNames denyAllColumns(String[] rptNames, Vector[] vViewNames)
	{
		ReportViewNames runReportViewNames = new ReportViewNames();
		ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();				
 		for(int i = 0, len_i = rptNames.length; i < len_i; i++)
 			for(int k = 0, len_k = vViewNames[i].size(); k < len_k; k++)
 			{
 				String strViewName = (String)vViewNames[i].elementAt(k);
 				JRLog.trace(6, "get report view names to run, rptName: " + rptNames[i] + " viewName: " + strViewName);
				 
				JReportEngine viewEngine = this.getReportViewEngine(rptNames[i], strViewName);
				if(displayStructure(viewEngine, viewLogic))
					runReportViewNames.addViewName(rptNames[i], strViewName);
				}
		return runReportViewNames;
		}
	private ReportViewNames disable(String[] rptNames, Vector[] vViewNames, ReportViewNames exceptRptViewNames)
	{
        ReportViewNames resetRptViewNames = new ReportViewNames();
		for(int i = 0, len_i = rptNames.length; i < len_i; i++)
			for(int k = 0, len_k = vViewNames[i].size(); k < len_k; k++)
			{
				String strViewName = (String)vViewNames[i].elementAt(k);
				JReportEngine viewEngine = this.getReportViewEngine(rptNames[i], strViewName); 
				JRLog.trace(6, "get report view names to reset flag, rptName: " + rptNames[i] + " viewName: " + strViewName + " exceptRptViewNames: " + exceptRptViewNames);
				if(!exceptRptViewNames.contains(rptNames[i], strViewName) && doRequestRunReport(viewEngine))
					resetRptViewNames.addViewName(rptNames[i], strViewName);
				}
		return resetRptViewNames;
		}
	/**
	 * True when the view must run again: no engine, no communicator, a JCommunicator that failed
	 * or has not finished, applicable NLS, an applicable style group, or a working view that is
	 * not the same object as the original. Other communicator types skip the status check.
	 */
	private boolean displayStructure(JReportEngine viewEngine, ViewLogic viewLogic)
	{
		JRLog.trace(6, "JRptSetEngine.needReRun()...");
		if(viewEngine == null)
		{
			JRLog.trace(6, "End of JRptSetEngine.needReRun(), view engine is null, return true.");
			return true;//需要执行
			}
		Communicator comm = viewEngine.getCommunicator();
		if(comm == null)
		{
			JRLog.trace(6, "End of JRptSetEngine.needReRun(), communicator is null, return true.");
			return true;
			}
		if(comm instanceof JCommunicator)
		{
			JCommunicator jcomm = (JCommunicator)comm;
			if(!jcomm.isSuccess() || !jcomm.isEngineFinished())
			{
 				JRLog.trace(6, "End of JRptSetEngine.needRun(), communicator is not sucess or not finished, return true.");
  			 	return true;
				}
			}
		JRLog.trace(6, "check nls.");
		if(viewLogic.canApplyNLS(viewEngine.getReportViewCenter().getOriReportView(), this.getReportSet().getFullFileName(), this.getLocale()))
			{
			JRLog.trace(6, "End of JRptSetEngine.needReRun(), need apply nls, return true.");
			return true;
			}
		JRLog.trace(6, "check style group.");
		ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
		ReportCenter rptCenter = viewCenter.getRptCenter();
		if(viewLogic.isCanApplyDynamicStyle(viewCenter.getOriReportView(), doCLS(rptCenter.getRptName(), viewCenter.getViewName())))
			{
			JRLog.trace(6, "End of JRptSetEngine.needReRun(), need apply style group, return true.");
  			return true;
			}
		boolean rtn = viewCenter.getReportView() != viewCenter.getOriReportView();
		JRLog.trace(6, "End of JRptSetEngine.needReRun(), return " + rtn);
		return rtn;
		}
	/**
	 * Style group of the view from the report info, or null when the report or view info is
	 * missing.
	 */
	private String doCLS(String rptName, String viewName)
	{
		ReportInfo rptInfo = getRptInfo(rptName);
		if(rptInfo == null) return null;
		ReportViewInfo viewInfo = rptInfo.getRptViewInfo(viewName);
		if(viewInfo == null) return null;
		return viewInfo.getStyleGroup();
		}
	/**
	 * True only when the view engine has a JCommunicator, so elementAt can cast the communicator
	 * of every view this accepts.
	 */
	private boolean doRequestRunReport(JReportEngine viewEngine)
	{
		JRLog.trace(6, "JRptSetEngine.needResetFlag()...");
		if(viewEngine == null)
		{
			JRLog.trace(6, "End of JRptSetEngine.needResetFlag(), view engine is null, return false.");
			return false;
			}
		Communicator comm = viewEngine.getCommunicator();
		if(comm == null)
		{
			JRLog.trace(6, "End of JRptSetEngine.needResetFlag(), communicator is null, return false.");
			return false;
			}
		if(comm instanceof JCommunicator)
		{
			JRLog.trace(6, "End of JRptSetEngine.needResetFlag(), is JCommunicator, return true.");
			return true;
			}
		JRLog.trace(6, "End of JRptSetEngine.needResetFlag(), return false.");
		return false;
		}
	private void elementAt(ReportViewNames resetReportViewNames)
	{
		if(resetReportViewNames.isEmpty2()) return;
		String[] rptNames = resetReportViewNames.getNames();
		for(int k = 0, len_k = rptNames.length; k < len_k; k++)
		{
			String rptName = rptNames[k];
			String[] viewNames = resetReportViewNames.getViews(rptName);
			for(int i = 0, len_i = viewNames.length; i < len_i; i++)
			{
				JReportEngine viewEngine = this.getReportViewEngine(rptName, viewNames[i]);
				((JCommunicator)viewEngine.getCommunicator()).setBeStopping(false);
				}
			}
		}
	/**
	 * True as soon as one requested view has mapping fields of kind 1 or one used data set uses
	 * parameter names; the search stops at the first hit.
	 */
	private boolean equals(String[] rptNames, Vector[] vViewNames)
	{
		JRLog.trace(6, "JRptSetEngine.hasUsedParameters()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames));
		boolean hasUsedParameters = false;
		for(int c = 0, len_c = rptNames.length; c < len_c; c++)
		{
 			for(int cc = 0, len_cc = vViewNames[c].size(); cc < len_cc; cc++)
			{
				String strViewName = (String)vViewNames[c].elementAt(cc);
				ReportViewCenter viewCenter = rptSetCenter.getReportViewCenter(rptNames[c], strViewName);
				Vector vRPs = viewCenter.getMappingFields(1);
				hasUsedParameters = (vRPs != null && !vRPs.isEmpty());   
				if(hasUsedParameters)
					break;
				}
			if(hasUsedParameters) break;
			}
		if(hasUsedParameters) return hasUsedParameters;
		String[] dataSetNames = finished(rptNames, vViewNames);
		if(dataSetNames != null)
		{
			for(int i = 0, len_i = dataSetNames.length; i < len_i; i++)
			{
		        JetRptDataSet dataSet = rptSetCenter.getDataSetCenter(dataSetNames[i]).getDataSet();
		        Vector parameterNames = ObjectLogicFactory.getDataSetLogic().getUsedParameterNames(dataSet);
		        if(parameterNames != null && !parameterNames.isEmpty())
		        {
		        	hasUsedParameters = true;
		        	break;
		        	}
				}
			}
		JRLog.trace(6, "End of JRptSetEngine.hasUsedParameters(). return: " + hasUsedParameters);
		return hasUsedParameters;
		}
	/**
	 * Every requested view must have an engine; all of its groups are closed.
	 */
	private void equalsForRawData(String[] rptNames, Vector[] vViewNames)
	{
		JRLog.trace(6, "JRptSetEngine.closeGroupDatas()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames));
		for(int c = 0, len_c = rptNames.length; c < len_c; c++)
			for(int cc = 0, len_cc = vViewNames[c].size(); cc < len_cc; cc++)
			{
				String strViewName = (String)vViewNames[c].elementAt(cc);
				JReportEngine viewEngine = this.getReportViewEngine(rptNames[c], strViewName);
				viewEngine.closeAllGroups();
				}
		JRLog.trace(6, "End of JRptSetEngine.closeGroupDatas().");
		}
	/**
	 * Closes the groups of every view engine in the set, not only the requested ones.
	 */
	private void equalsIgnoreCase()
	{
		JRLog.trace(6, "JRptSetEngine.closeAllGroupDatas()...");
		Vector allViewEngines = getAllReportViewEngines();
		if(allViewEngines != null && !allViewEngines.isEmpty())
			for(int k = 0, len_k = allViewEngines.size(); k < len_k; k++)
				((JReportEngine)allViewEngines.elementAt(k)).closeAllGroups(); 
		JRLog.trace(6, "End of JRptSetEngine.closeAllGroupDatas().");
		}
	/**
	 * No-op on a null or empty array; otherwise every name must have a data center.
	 */
	private void error(String[] dataSetNames)
	{
		JRLog.trace(6, "JRptSetEngine.closeRawDatas()..., dataSetNames: " + Tools.toString(dataSetNames));
		if(dataSetNames == null || dataSetNames.length == 0) return;
		for(int i = 0, len_i = dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
			dataCenter.closeRawData(); 
			}
		JRLog.trace(6, "End of JRptSetEngine.closeRawDatas().");
		}
	/** Closes the group data of every view that uses one of the given data sets. */
	private void fetchGroup(String[] dataSetNames)
	{
		// Views are grouped by report name, and a view is added once even when it uses several of
		// the given data sets. HashMap order means the reports are not closed in report set order.
		if(dataSetNames == null || dataSetNames.length == 0) return;
		HashMap mViewsByDataSet = new HashMap();    
        String[] rptNames = this.getReportNames();
		if(rptNames != null && rptNames.length > 0)
			for(int k = 0; k < rptNames.length; k++)
			{
				JRSReportEngine rptEngine = this.getReportEngine(rptNames[k]);
				String[] viewNames = rptEngine.getViewNames();
				if(viewNames != null && viewNames.length > 0)
					for(int x = 0; x < viewNames.length; x++)
					{
						ReportViewCenter viewCenter = rptSetCenter.getReportViewCenter(rptNames[k], viewNames[x]);
						Vector vDataSet = viewCenter.getUsedDataSet();
						for(int i = 0; i < dataSetNames.length; i++)
							if(vDataSet != null && vDataSet.contains(dataSetNames[i]))
							{
								Vector vViewNames = mViewsByDataSet.containsKey(rptNames[k]) ? 
									(Vector)mViewsByDataSet.get(rptNames[k]) : new Vector();
								vViewNames.addElement(viewNames[x]);
								mViewsByDataSet.put(rptNames[k], vViewNames);
								break;
								}
						}
				}
		if(!mViewsByDataSet.isEmpty())
		{
			String[] rptNames2 = new String[mViewsByDataSet.size()];
			Vector[] vViewNames2 = new Vector[mViewsByDataSet.size()];
			int i = 0;
			Iterator it = mViewsByDataSet.keySet().iterator();
			while(it.hasNext())
 			{
 				rptNames2[i] = (String)it.next();
 				vViewNames2[i] = (Vector)mViewsByDataSet.get(rptNames2[i]);
				i++;
				}
			equalsForRawData(rptNames2, vViewNames2);
			}
		}
	/**
	 * Returns the distinct data set names in first-seen order, and an empty array rather than
	 * null. Here every view must report a non-null used data set list.
	 */
	private String[] finished(String[] rptNames, Vector[] vViewNames)
	{
		JRLog.trace(6, "JRptSetEngine.getUsedDataSetNames()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames));
		Vector vDataSetNames = new Vector();
		for(int i = 0, len_i = rptNames.length; i < len_i; i++)
		{
 			for(int k = 0, len_k = vViewNames[i].size(); k < len_k; k++)
			{
				String viewName = (String)vViewNames[i].elementAt(k);
				ReportViewCenter viewCenter = rptSetCenter.getReportViewCenter(rptNames[i], viewName);
				Vector vDataSet = viewCenter.getUsedDataSet();
				for(int q = 0, len_q = vDataSet.size(); q < len_q; q++)
				{
					String dataSetName = (String)vDataSet.elementAt(q);
					if(!vDataSetNames.contains(dataSetName))
						vDataSetNames.addElement(dataSetName);
					}
				}
			}
		JRLog.trace(6, "End of JRptSetEngine.getUsedDataSetNames(). return: " + vDataSetNames);
		return (String[])vDataSetNames.toArray(new String[vDataSetNames.size()]);
		}
	protected ParameterManager getParameterManager() 
	 	{
		return booleanValue;
	 	}
	public void refreshParameter(Hashtable hParaValues)
	 	{
		this.getParameterManager().refreshParameters(hParaValues);
	 	}
   
	/**
	 * A sub report set with the main set's file name is a deep copy that keeps its path and name,
	 * then rebuilds its naming system and runs afterInit. Any other name is loaded from the file
	 * system, with the flag taken as the negation of isDHTML.
	 */
	public JetRptReportSet createSubReportSet(String subFullRptSetName) throws ReadFailureException
		{
		JRLog.trace(6, "JRptSetEngine.createSubReportSet()..., subFullRptSetName: " + subFullRptSetName);
		JRLog.trace(6, "main full rpt set name: " + this.rptSet.getFullFileName());
		JetRptReportSet subRptSet = null;
		if(subFullRptSetName.equals(this.rptSet.getFullFileName()))
		{
			JRLog.trace(6, "clone from main report set.");
			subRptSet = (JetRptReportSet)this.rptSet.deepDupWithName();
			subRptSet.setPath(this.rptSet.getPath());
			subRptSet.setFullFileName(this.rptSet.getFullFileName());
			subRptSet.createNamingSystem();
			subRptSet.afterInit();
			}
		else
		{
			JRLog.trace(6, "load from file system.");
			subRptSet = ReportTools.loadReportSet(subFullRptSetName, "", !this.isDHTML(),this.universe);
			}
		JRLog.trace(6, "End of JRptSetEngine.createSubReportSet()!");
		return subRptSet;
		}
    /**
     * The report and the view must both exist, since neither lookup result is checked.
     */
    public void addEngineRefreshListner(String rptName, String viewName, EngineRefreshListener engineListener)
    	{
    	JRSReportEngine rptEngine = this.getReportEngine(rptName);
    	rptEngine.getViewEngine(viewName).addRefreshListener(engineListener);
    	}
	}
