package jet.rptservice.engine;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import jet.dataengine.api.JDataEngine;
import jet.datasource.InputStreamFactory;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.report.JetRptObject;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.PartialData;
import jet.rptservice.engine.infocenter.ReportInfo;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.ReportViewInfo;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.security.AccessController;
import jet.rptservice.security.AccessControllerFactory;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;
import jet.util.DataEngineInfo;
import jet.util.EngineErrorListener;
import jet.util.EngineRuntimeInfo;
import jet.util.IntVector;
import jet.util.ReportEngineInfo;
import jet.util.ReportsetEngineInfo;
import jet.util.RuntimeInfo;

public class JRptSetEngine implements EngineListener
{
   
    protected Hashtable htReportEngine = new Hashtable(); //key is Report name(String),value is JRSReportEngine
    protected ReportSetCenter rptSetCenter = null;
    private String localLanguage;
    private String showValueKey = null;

    private Locale locale;
    protected String userName;
	protected JetUUniverse universe;
    protected JDataEngine dataEngine = null;
	private ParameterManager paramManager  = null;
    
	private JetRptSystemVariable systemVariable = new JetRptSystemVariable();
    
    private Vector errorListeners;
    
    /**
     * Holds hash codes rather than the views, so views are told apart only by hashCode().
     */
    private IntVector registeredReports;

    private HashMap reportInfos;
    
    private JdbcDriversConfig jdbcDriversCfg = null;
    
	/**
	 * Fills in the show value of one parameter description.
	 * @param desc - parameter describe object
	 */
    public void SetShowValueForOneParamDesc(ParamDesc desc) throws SQLException, ClassNotFoundException, InvalidParameterException
    {
    	// The parameter is resolved against this engine's report set center.
    	paramManager.SetShowValueForOneParamDesc(desc, rptSetCenter);
    }
    
	/**
	 * Puts the partial data of the linked sub reports into their data set centers.
	 */
	private void refreshPartialData(String[] rptNames, Vector[] vViewStyles)
	{
		JRLog.trace(6, "JRptSetEngine.refreshPartialData(), this: " + this);

		Vector viewEngines = getReportViewEngines(rptNames, vViewStyles);
		// A null or empty engine list leaves all data set centers untouched.
		if(null == viewEngines || viewEngines.isEmpty())
		{
			JRLog.trace(6, "view engines is " + ((null == viewEngines) ? "null." : "empty."));
			JRLog.trace(6, "End of JRptSetEngine.refreshPartialData()!");
			return;
		}
		
		JReportEngine viewEngine = null;
		JSubReportEngine[] subEngines = null;
		ReportViewCenter subViewCenter = null;
		JetRptSubReport[] subReports = null;
		for(int i = 0; i < viewEngines.size(); i++)
		{
			viewEngine = (JReportEngine)viewEngines.elementAt(i);
			subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
			JRLog.trace(6, "subEngines: " + Tools.toString(subEngines));
			if(null == subEngines)
				continue;
			
			for(int j = 0; j < subEngines.length; j++)
			{
				subViewCenter = subEngines[j].getReportViewCenter();
				subReports = subEngines[j].getReportViewCenter().getSubReportsOfSubEngine();
				JRLog.trace(6, "subReports: " + Tools.toString(subReports));
				if(null == subReports)
					continue;

				// This local shadows the field. Partial data goes to the report set center reached
				// through the sub view's own center, not to this engine's.
				ReportSetCenter rptSetCenter = subViewCenter.getRptCenter().getRptSetCenter();
				for(int k = 0; k < subReports.length; k++)
				{
					JRLog.trace(6, "for viewEngine: " + i + " subEngine: " + j + " subReport: " + k);

					JetRptSubReport itSubReport = (JetRptSubReport)subReports[k];
					String[] names = getLinkedDataSetNames(subViewCenter.getOriReportView(), itSubReport);

					for(int i1 = 0; i1 < names.length; i1++)
					{
						DataSet dataSet = subViewCenter.getDataSet(names[i1]);
						dataSet.getDataSourceName();
						dataSet.getQueryName();

						PartialData pd = new PartialData(names[i1], subViewCenter.getOriReportView(), itSubReport);

						JRLog.trace(6, "put PartialData for data set: " + names[i1]);
						JRLog.trace(6, "PartialData: " + pd);
						// Each linked data set is expected to have a center in that report set
						// center.
						rptSetCenter.getDataSetCenter(names[i1]).putPartialData(pd, universe);
					}
					
					JRLog.trace(6, "end for viewEngine: " + i + " subEngine: " + j + " subReport: " + k);
				}
			}
		}
		JRLog.trace(6, "End of JRptSetEngine.refreshPartialData()!");
	}

    /**
     * @param repView
     * @param itSubReport
     * @return the names of the data sets of the sub report's link targets
     */
    private String[] getLinkedDataSetNames(JetRptReport repView, JetRptSubReport itSubReport)
    {
        Vector vResult = new Vector();
        Vector vTargetInstNameGropus = null;

        List subLinkContainers = itSubReport.getSubLinkContainers();
        // With no link containers there is nothing to resolve, so the result is an empty array.
        if(subLinkContainers == null || subLinkContainers.isEmpty())
            return new String[0];
        
        for(int i = 0; i < subLinkContainers.size(); i++)
        {
            JetRptSubLinkContainer container = (JetRptSubLinkContainer)subLinkContainers.get(i);
            if(container.targetCompInst != null)
            {
                vTargetInstNameGropus = container.targetCompInst.get();
                if(vTargetInstNameGropus != null && ! vTargetInstNameGropus.isEmpty())
                {
                    // Only the first name of a target instance group is resolved.
                    String instName = (String)vTargetInstNameGropus.elementAt(0);
                    JetRptObject compInst = (JetRptObject)repView.nameToObject(instName);
                    if(compInst != null)
                    {
                        DataSet ds = ReportTools.getDataSet(compInst);
                        // Each data set name appears once, in the order it is first found.
                        if(ds != null && !vResult.contains(ds.getName()))
                            vResult.addElement(ds.getName());
                    }
                }
            }
        }
        
        return (String[]) vResult.toArray(new String[vResult.size()]);
    }

	/**
	 * Prepares the raw data queries of the data sets used by the given report views.
	 * @param rptNames the names of the reports which will be run.
	 * @param vViewNames the names of the views which will be run.
	 * @return true if successful, otherwise false after the error has been notified
	 */
    public boolean requestRunReport(String[] rptNames, Vector[] vViewNames)
    {
		long start = 0;
		// The start time is taken only when level 6 tracing is on, and it is read only under the
		// same check.
		if(JRLog.isTrace(6))
		{
			start = System.currentTimeMillis();
			JRLog.trace(6, "JRptSetEngine.requestRunReport()..., rptNames: "
                    + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames) 
                    + " this: " + this);
		}
        
        // In DHTML with the pipeline or on-demand flag, a busy engine is waited for rather than
        // refused. For an on-demand report the layout is stopped first. Otherwise a running or
        // stopping set engine is rejected with an error notice and false.
        if(isDHTML() && (isDhtmlPipeline() || isOnDemandReport()))
        {
            for(int i = 0; i < rptNames.length; i++)
            {
                // vViewNames runs parallel to rptNames and needs at least rptNames.length entries.
                for(int j = 0; j < vViewNames[i].size(); j++)
                {
                    String viewName = (String)vViewNames[i].elementAt(j);
                    JReportEngine viewEngine = getReportViewEngine(rptNames[i], viewName);
                    if(viewEngine != null)
                    {
                        JCommunicator jc = (JCommunicator)viewEngine.getCommunicator();
                        if(jc != null && !jc.isEngineFinished())
                        {
                            if(isOnDemandReport()) 
                                viewEngine.stopLayoutOnly();
                            jc.waitStreamEngineFinished();
                        }
                    }
                }
            }
        }
        else
        {
        	if(isRunning())
        	{
        		// Code 220038 reports a running engine and 220040 a stopping one. Either way no
        		// query is prepared.
        		notifyException(Thread.currentThread(), new JRScheduleException(220038));
        		JRLog.trace(6, "End of JRptSetEngine.requestRunReport(), isRunning, return false!");
        		return false;
        	}
            else if(isStopping())
            {
                notifyException(Thread.currentThread(), new JRScheduleException(220040));
                JRLog.trace(6, "End of JRptSetEngine.requestRunReport(), isStopping, return false!");
                return false;
            }
        }
        
        // groupQuery is set before the data engine is created. The failure path clears it and
        // creates the engine again.
        groupQuery = true;
        createDataEngine();
        
        createDemandQuery(rptNames, vViewNames);
        // The status changes only after the demand query exists and before any raw query is
        // initialised.
        this.setStatus(6);
        Vector names = rptSetCenter.getUsedDataSet(rptNames, vViewNames);
        String dsName;
        for(int i = 0; i < names.size(); i++)
        {
            dsName = (String)names.elementAt(i);
    		DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dsName);
            // The first data set whose raw query fails ends the loop. Later data sets are not
            // initialised, groupQuery is reset, the data engine is created again, and every
            // requested view gets its error flag.
            try
            {
                initRawDataQuery(dsCenter);   
            }
            catch(JRScheduleException e)
            {
                JRLog.trace(5, "error: init raw data query for data set " + dsName + " failed!");
                JRLog.error(2, e);
                
                // Listeners are notified only when some are registered; the failure is logged
                // either way.
                if(errorListeners != null && !errorListeners.isEmpty())
                {
                    DataSetListener listener = rptSetCenter.getDataSetCenter(dsName).getRawDataListener();
                    for(int j = 0; j < errorListeners.size(); j++)
                    {
                        EngineErrorListener engineErrorListener = (EngineErrorListener)errorListeners.elementAt(j);
                        // A listener's own recorded error is forwarded as it stands. Only when it
                        // has none is the caught exception reported, with code 1.
                        if(listener.getError() != null)
                            listener.notifyReceiver(engineErrorListener);
                        else
                            engineErrorListener.noteError(Thread.currentThread(),
                                e,
                                1,
                                "failed to run data set!");
                    }
                }
                
                groupQuery = false;
                createDataEngine();
                setErrorFlags(rptNames, vViewNames);
                JRLog.trace(6, "End of JRptSetEngine.requestRunReport(), failed init raw data query, return false!");
                return false;
            }
        }

		if(JRLog.isTrace(6))
		{
            JRLog.trace(6, "requestRunReport, cost time: "
				+ (System.currentTimeMillis() - start) + "[ms]");
            JRLog.trace(6, "End of JRptSetEngine.requestRunReport(), return true!");
		}
        return true;
	}
    
    private void setErrorFlags(String[] rptNames, Vector[] vViewNames)
    {
        for(int i = 0; i < rptNames.length; i++)
        {
            for(int j = 0; j < vViewNames[i].size(); j++)
            {
                String viewName = (String)vViewNames[i].elementAt(j);
                JReportEngine viewEngine = getReportViewEngine(rptNames[i], viewName);
                if(viewEngine != null)
                    viewEngine.setErrorFlag();
            }
        }        
    }

    /**
     * this method equals to 'doRequestRunReport()'
     * instead that, this method only ignores (doesn't run really) the request
     *
     */
    public void ignoreRequestRunReport(String rptName, String viewName)
    {
		if(JRLog.isTrace(6))
		{
			JRLog.trace(6, "JRptSetEngine.ignoreRequestRunReport()..., rptName: "
                    + rptName + " viewName: " + viewName + " this: " + this);
		}
        
        // Removing the view first makes later doRequestRunReport and free calls see it as not
        // requested.
        removeDemandResultSet(rptName, viewName);
        
        Vector[] viewNames = new Vector[1];
        viewNames[0] = new Vector();
        viewNames[0].addElement(viewName);
        // The error flag marks the view as not run, as a failed requestRunReport would.
        setErrorFlags(new String[]{rptName}, (Vector[]) viewNames);
        JRLog.trace(6, "End of JRptSetEngine.ignoreRequestRunReport().");
    }

    /**
	 * run the report view from the data prepared by requestRunReport() 
     * 
     * @param rptName
     * @param viewName
     */
    public void doRequestRunReport(String rptName, String viewName)
	{
		if(JRLog.isTrace(6))
		{
			JRLog.trace(6, "JRptSetEngine.doRequestRunReport()..., rptName: "
                    + rptName + " viewName: " + viewName + " this: " + this);
		}
        if(htReportEngine == null) 
            return;
        // Only views listed in demandResultSets are run; any other view returns without effect.
        if(!isRequested(rptName, viewName))
        {
            JRLog.trace(6, "report view don't be requested to run.");
            JRLog.trace(6, "End of JRptSetEngine.doRequestRunReport().");
            return;
        }
        // A requested report is expected to have an engine under its name.
        JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
        String[] viewNames = new String[1];
        viewNames[0] = viewName;
        engine.runReportView(viewNames);
        JRLog.trace(6, "End of JRptSetEngine.doRequestRunReport().");
	}

    private boolean isRequested(String rptName, String viewName)
    {
        // True only when the report is a key and its view vector holds the view name.
        boolean requested = false;
        if(demandResultSets != null)
            if(demandResultSets.containsKey(rptName))
            {
                Vector vNames = (Vector)demandResultSets.get(rptName);
                if(vNames.contains(viewName))
                    requested = true;
            }
        return requested;
    }

    /**
     * free the report view resources requested before 
     * 
     * @param rptName
     * @param viewName
     */
    public void free(String rptName, String viewName)
    {
		JRLog.trace(6, "JRptSetEngine.free()..., rptName: "
				+ rptName + " viewName: " + viewName);
        
        if(!isRequested(rptName, viewName))
            return;
        
        if(htReportEngine == null) 
            return;
        
        JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
        engine.stop(viewName);
        Map map = new HashMap();
        Vector viewNames = new Vector();
        viewNames.addElement(viewName);
        map.put(rptName, viewNames);
        // The view is cleared only after waitRunFinished returns for this single view. It leaves
        // demandResultSets last, so isRequested stays true until its resources are cleared.
        waitRunFinished(map);
        engine.clear(viewName);
        
        removeDemandResultSet(rptName, viewName);
        JRLog.trace(6, "End of JRptSetEngine.free().");
    }
    
	/**
	 * free the reportset resources, such as report engines. 
	 */
	public void free()
	{
		JRLog.trace(6, "JRptSetEngine.free()...");
        if(htReportEngine == null) 
            return;
        if(demandResultSets != null)
        {
            //stop the running engines
            String rptName;
            Iterator it = demandResultSets.keySet().iterator();
            while(it.hasNext())
            {
                rptName = (String)it.next();
                // The lock covers reading and trimming one report's view list, but not the
                // iteration over the keys.
                synchronized(demandResultSets)
                {
                    Vector vViewList = (Vector)demandResultSets.get(rptName);
                    if(!vViewList.isEmpty())
                    {
                        JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
                        // Walks the list backwards so that remove(i) only shifts entries already
                        // visited. A view whose engine has no communicator is dropped at once, and
                        // a report left with no views loses its key, so the wait and clear below
                        // only see the views still running.
                        for(int i = vViewList.size(); i > 0;)
                        {
                            String viewName = (String)vViewList.elementAt(--i);
                            engine.stop(viewName);
                            if(engine.getViewEngine(viewName).getCommunicator() == null)
                                vViewList.remove(i);
                        }
                    }
                    if(vViewList.isEmpty())
                        it.remove();
                }
            }
            //wait until the running engines have stopped
            waitRunFinished(demandResultSets);
            //clear the view resources
            Iterator it2 = demandResultSets.keySet().iterator();
            while(it2.hasNext())
            {
                rptName = (String)it2.next();
                Vector vViewList = (Vector)demandResultSets.get(rptName);
                if(!vViewList.isEmpty())
                {
                    JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
                    for(int i = 0; i < vViewList.size(); i++)
                        engine.clear((String)vViewList.elementAt(i));
                }
            }
        }
        // These run even when nothing was requested, so the data engine, data source query and
        // memory are always reset.
        createDataEngine();
        createDataSourceQuery();
        clearMem();

        JRLog.trace(6, "End of JRptSetEngine.free().");
	}
    
    public void fillRptSetEngineInfo(ReportsetEngineInfo info)
    {
        // A null info is refused at once.
        if (info == null) 
            throw new NullPointerException();
        // Sub report set engines report no data engine info.
        if (!(this instanceof JSubRptSetEngine)) 
        {
            DataEngineInfo dataEngineInfo = new DataEngineInfo();
            info.setDataEngineInfo(dataEngineInfo);
            if (dataEngine != null) 
                dataEngine.getEngineInfo(dataEngineInfo); 
        }
        // With no report engines the info keeps no user or report names.
        if(htReportEngine == null || htReportEngine.isEmpty())
            return;
        String[] rptNames = getReportNames();
        info.setUser(getUserName()); 
        info.setRunningReportName(rptNames);
        JReportEngine viewEngine = null;
        Vector viewNames = null;
        JRSReportEngine rptEngine = null;
        ReportEngineInfo reportEngineInfo = null;
        Vector vReportEngineInfos = null;
        
        vReportEngineInfos = new Vector();
        if (htReportEngine != null) 
        { 
            for (int i = 0; i < rptNames.length; i++) 
            {
                rptEngine = getReportEngine(rptNames[i]);
                if (rptEngine == null) 
                    continue;
                viewNames = rptEngine.getViewNames();
                if (viewNames == null) 
                    continue;
                for (int j=0; j<viewNames.size(); j++) 
                {
                    viewEngine = rptEngine.getViewEngine( (String)viewNames.elementAt(j));
                    // Views without an engine are skipped, so the info array can be shorter than
                    // the view count.
                    if (viewEngine == null) 
                        continue;
                    reportEngineInfo = new ReportEngineInfo();
                    vReportEngineInfos.addElement(reportEngineInfo);
                    viewEngine.getReportEngineInfo(reportEngineInfo); //fill info
                    reportEngineInfo.setEngineName(rptNames[i]);
                }
            }//end for
        }//end if
        info.setReportEngineInfo((ReportEngineInfo[])vReportEngineInfos.toArray(new ReportEngineInfo[0]));
    }

    private ReportViewInfo getReportViewInfo(String rptName, String viewName)
    {
        // Maps and entries are created on first use, so the result is never null.
        if(reportInfos == null) 
            reportInfos = new HashMap();
        ReportInfo reportInfo = (ReportInfo)reportInfos.get(rptName);
        if(reportInfo == null)
        {
            reportInfo = new ReportInfo();
            reportInfos.put(rptName, reportInfo);
        }
        ReportViewInfo viewInfo = reportInfo.getRptViewInfo(viewName);
        if(viewInfo == null)
        {
            viewInfo = new ReportViewInfo();
            reportInfo.setRptViewInfo(viewName, viewInfo);
        }
        return viewInfo;
    }
    
    public void setRuntimeInfo(String rptName, String viewName, RuntimeInfo runtimeInfo)
    {
        if(JRLog.isTrace(6))
        {
            JRLog.trace(6, "JRptSetEngine.setRuntimeInfo()..., rptName: " + rptName 
                    + " viewName: " + viewName 
                    + " runtimeInfo: " + runtimeInfo);
        }
        ReportViewInfo viewInfo = getReportViewInfo(rptName, viewName);
        EngineRuntimeInfo info = EngineRuntimeInfo.createEngineRuntimeInfo(runtimeInfo);
        viewInfo.setRuntimeInfo(info);
    }
    
    public RuntimeInfo getRuntimeInfo(String rptName, String viewName)
    {
        RuntimeInfo rtInfo = null;
        ReportInfo rptInfo = getRptInfo(rptName);
        if(rptInfo != null)
        {
            ReportViewInfo viewInfo = rptInfo.getRptViewInfo(viewName);
            if(viewInfo != null)
                rtInfo = viewInfo.getRuntimeInfo();
        }
        EngineRuntimeInfo eRtInfo;
        // A missing runtime info is replaced by the default, and that default is stored, so later
        // calls find it.
        if(rtInfo == null)
        {
            eRtInfo = EngineRuntimeInfo.createDefaultRuntimeInfo();
            setRuntimeInfo(rptName, viewName, eRtInfo);
        }
        else
        {
            eRtInfo = EngineRuntimeInfo.createEngineRuntimeInfo(rtInfo);
        }
        return eRtInfo;
    }
    
    public void setStreamFactory(String dataSourceName, InputStreamFactory streamFactory) throws JRScheduleException
    {
        // Checks run in order: the data source must exist (220058), have a connection (220059) and
        // be an XML connection (220060). Only then is the factory stored.
        JetUDatabase db = universe.getDatabase(dataSourceName);
        if(db == null)
            throw new JRScheduleException(220058, new String[]{dataSourceName}, null);
        JetUConnection conn = db.getConnection();
        if(conn == null)
            throw new JRScheduleException(220059, new String[]{dataSourceName}, null);
        if(!(conn instanceof JetUXMLConnection))
            throw new JRScheduleException(220060,
                    new String[]{dataSourceName}, null);
        rptSetCenter.getDataSourceInfo(dataSourceName).setStreamFactory(streamFactory);
    }
    
    /**
     * Get the input stream factory of a data source
     * @param dataSourceName
     * @return InputStreamFactory
     */
    protected InputStreamFactory getStreamFactory(String dataSourceName)
    {
        return rptSetCenter.getDataSourceInfo(dataSourceName).getStreamFactory();
    }
    
    public void setStreamFactory(String dataSourceName, String queryName, InputStreamFactory streamFactory) throws JRScheduleException
    {
        // The query must exist (220061) and be a hierarchical data source (220062) before its
        // factory is stored.
        JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
        if(queriable == null)
            throw new JRScheduleException(220061, 
                    new String[]{dataSourceName, queryName}, null);
        if(!(queriable instanceof JetUHierDataSource))
            throw new JRScheduleException(220062, 
                    new String[]{dataSourceName, queryName}, null);
        
        rptSetCenter.getQueryInfo(dataSourceName, queryName).setStreamFactory(streamFactory);
    }
    
    public InputStreamFactory getStreamFactory(String dataSourceName, String queryName)
    {
        return rptSetCenter.getQueryInfo(dataSourceName, queryName).getStreamFactory();
    }
    
    public JdbcDriversConfig getJdbcDriversCfg()
    {
        return jdbcDriversCfg;
    }
    
    public void applyStyleNls(String rptName, String styleNls)
    {
        JRSReportEngine engine = getReportEngine(rptName);
        if(engine != null)
        {
            engine.setStyleNls(styleNls, true);
        }
    }
    
    /**
     * registers a report view once; a second registration of the same view
     * is traced as an error and ignored
     */
    public void registReportView(JetRptReport repView)
    {
        // A null view is refused before anything is registered.
        if(repView == null)
            throw new NullPointerException();
        int hashCode = repView.hashCode();
        // The first registration creates the vector, and the duplicate check only runs from the
        // second call on.
        if(registeredReports == null)
            registeredReports = new IntVector();
        else if(registeredReports.contains(hashCode))
        {
            // The new Exception puts the caller's stack trace into the log; the duplicate is
            // otherwise ignored.
            JRLog.trace(5, "schedule error, can't regist same view multi times, detail info:\n" + new Exception());
            return;
        }
        registeredReports.addElement(hashCode);
    }
    
    public boolean hasRegisted(JetRptReport repView)
    {
        boolean hasRegisted = false;
        if(registeredReports != null)
        {
            if(registeredReports.contains(repView.hashCode()))
                hasRegisted = true;
        }
        return hasRegisted;
    }
    
    public static final String getFixedAlias(JetRptReport repView)
    {
        // Two views with equal hash codes get the same alias; for example, a hash code of 42 gives
        // "alias_42".
        return "alias_" + repView.hashCode();
    }
    
    public AccessController getAccessController()
    {
        AccessController controller = null;
        // An RSD report builds its controller from denied business view names. Other reports use
        // the user and the universe file.
        if(isRsd())
        {
            RSDInfo rsdInfo = getRSDInfo();
            controller = AccessControllerFactory.createAccessController(rsdInfo.getDeniedBLNames(1));
        }
        else
        {
        	// These locals shadow the userName and universe fields.
        	String userName = getUserName();
            String universe = getUniverse().getFullFileName();
            // Without a universe file name, a bundled report set's file name is used instead. If
            // the set is not bundled, null is passed on.
            if(universe == null)
            {
            	JetRptReportSet rptSet = getReportSet();
                if(rptSet.isBoundled())
                	universe = rptSet.getFullFileName();
            }
            controller = AccessControllerFactory.createAccessController(userName, universe);
        }
        return controller;
    }
    
    private boolean dhtmlPipeline = false;
    
    /**
     * set the flag that current report is prepared for the dhtml pipeline
     */
    public void setIsDhtmlPipeline(boolean prepared) {dhtmlPipeline = prepared;}
    /**
     * False until setIsDhtmlPipeline(true) is called.
     */
    public boolean isDhtmlPipeline() {return dhtmlPipeline;} 
    
    
    private ScheduleListener scheduleListener = null;
    
    private boolean dataSourceQuery = false;
    private boolean demandQuery = false;
    private boolean groupQuery = false;
    
    private Hashtable demandResultSets ;
    
    private Object getRunLocker()
    {
        Object result = null;
        // Null means no lock, in DHTML interact mode or when getType() is 1 or 2; otherwise the
        // priority locker is returned.
        if(!isDhtmlInteract())
        {
            if(getType() != 1 && getType() != 2)
                result = getPriorityLocker();
        }
        return result;
    }
    
}
