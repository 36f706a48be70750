package jet.rptservice.engine;
import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import jet.bean.JRCatalog;
import jet.bean.JREngine;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.JRawDataQuery;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.RawDataQueryCreator;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;

public class JRptSetEngine implements EngineListener {
	private boolean bursting = false;
	private boolean burstingRunRequested = false;
    public void setThreadPriority(int priority) {
        // set the priority under the shared lock, if there is one
        Object locker = getThreadPriorityLock();
        // Without a shared lock the priority is applied unsynchronized. Otherwise one caller at a
        // time updates the whole engine tree under that lock.
        if (locker == null) {
            asyncronizedSetPriority(priority);
        } else {
            synchronized (locker) {
                asyncronizedSetPriority(priority);
            }
        }
    }

    /**
     * Pushes the priority down the whole tree: the data engine, every report view engine, and each
     * view's sub report set engines and link report set engines. Nested set engines are called
     * through this unsynchronized method, so the lock is taken only once, at the top.
     */
    protected void asyncronizedSetPriority(int priority) {
        this.priority = priority;
        if (dataEngine != null) {
            try {
                dataEngine.setThreadPriority(priority);
            } catch (DSException de) {
                // A data engine failure is only traced, so the view engines still get the new
                // priority.
                JRLog.trace(5, de);
            }
        }
        Vector reportViewEngines = this.getAllReportViewEngines();
        for (int i = 0; reportViewEngines != null && i < reportViewEngines.size(); i++) {
            JReportEngine reportViewEngine = (JReportEngine)reportViewEngines.elementAt(i);
            reportViewEngine.setThreadPriority(priority);
            
            ReportViewCenter reportViewCenter = reportViewEngine.getReportViewCenter();
            
            // subrpt engines
            JSubRptSetEngine[] subRptSetEngines = reportViewCenter.getAllSubRptSetEngine();
            for (int j = 0; j < subRptSetEngines.length; j++) {
                JSubRptSetEngine rptSetEngine = subRptSetEngines[j];
                rptSetEngine.asyncronizedSetPriority(priority);
            }
            
            // link rpt engines
            JREngine[] linkReportEngines = reportViewCenter.getAllLinkReportEngine();
            for (int j = 0; j < linkReportEngines.length; j++) {
                // A link report engine may have no set engine. Those are skipped.
                JRptSetEngine rptSetEngine = linkReportEngines[j].getRptSetEngine();
                if (rptSetEngine != null) {
                    rptSetEngine.asyncronizedSetPriority(priority);
                }
            }
        }
    }

    public int getPriority() {
        return priority;
    }
    
    public void setDhtmlInteract(boolean dhtmlInteract) {
        this.dhtmlInteract = dhtmlInteract;
    }

    public boolean isDhtmlInteract() {
        return dhtmlInteract;
    }
    
    public Object getPriorityLocker() {
        // a sub report set engine locks on the root parent (there may be multiple nested
        // layers of child report set engines)
    	
        switch (getType()) {
        // Type 1 shares the root engine's locker, so nested layers serialize on one object. It is
        // null if no root is found.
        case 1:
            JRptSetEngine rootEngine = getRootRptSetEngine();
            return rootEngine == null? null : rootEngine.priorityLocker;
        case 0:
        case 2:
            return priorityLocker;
        // Any other type has no locker, so setThreadPriority runs without locking.
        default:
            return null;
        }
    }
    
    /**
     * Walks up through parent engines while the type is 1 or 2. Returns the first ancestor of
     * another type, or null when a parent engine or its set engine is missing.
     */
    protected JRptSetEngine getRootRptSetEngine() {
        JRptSetEngine currentEngine = this;
        JReportEngine reportEngine = null;
        
        while (currentEngine != null && (currentEngine.getType() == 1 || currentEngine.getType() == 2)) {
            reportEngine = currentEngine.getParentEngine();
            currentEngine = reportEngine == null? null : reportEngine.getRptSetEngine();
        }
        
        return currentEngine;
    }
    
    /**
     * get reports in all layers, including sub report engines
     */
    public void getAllReports(Map reportMap) {
        // level one
        Vector engines = this.getAllReportEngines();
        // The map is keyed by the report object, so a report reached twice is stored once, with
        // its display name as the value. Only the top-level reports and the sub reports held by
        // each view's center are added.
        JRSReportEngine[] rsEngines =  
            (JRSReportEngine[])engines.toArray(new JRSReportEngine[engines.size()]);
        
        for (int i = 0; i < rsEngines.length; i++) {
            JRSReportEngine rsEngine = rsEngines[i];
            reportMap.put(rsEngine.getReport(), rsEngine.getReport().getDisplayName());
            
            Vector vReportEngines = rsEngine.getViewEngines();
            JReportEngine[] reportEngines = 
                vReportEngines == null? new JReportEngine[0] : 
                    (JReportEngine[])vReportEngines.toArray(new JReportEngine[vReportEngines.size()]);
            for (int j = 0; j < reportEngines.length; j++) {
                ReportViewCenter reportViewCenter = reportEngines[j].getReportViewCenter();
                JSubReportEngine[] subReportEngines = reportViewCenter.getAllSubReportEngine();
                if (subReportEngines != null) {
                    for (int k = 0; k < subReportEngines.length; k++) {
                        JetRptReport subReport = subReportEngines[k].getReportCenter().getReport();
                        reportMap.put(subReport, subReport.getDisplayName());
                    }
                }
            }
        }
    }
    
    protected boolean isBursting() {
    	return bursting;
    }
    
    protected Hashtable htReportEngine = new Hashtable();
    protected ReportSetCenter rptSetCenter = null;
    private TimeZone timeZone;
    private JRCatalog catalog;
    private String key = null;
    private Hashtable threadPriorities;
    protected JDataEngine dataEngine = null;
    private Vector errorListeners;
    private EngineExecuter engineExecuter = null;
    
	public boolean requestRunBurstingReport(DataBlock[] dataBlocks) throws JRScheduleException {
		long t1 = 0; 
		if (JRLog.isTrace(6)) {
			t1 = System.currentTimeMillis();
			JRLog.trace(6, new StringBuffer("JRptSetEngine.requestRunBurstingReport()...,  dataBlocks: ").append(Tools.toString(dataBlocks)).append(" this: ").append(this).toString());
		}
		// Only a bursting engine may take data blocks. Any other engine fails with 220075.
		if (!isBursting()) {
			throw new JRScheduleException(220075);
		}
		// Every shared data set of the bursting schema must have a block before any block is
		// assigned. A null array counts as having no blocks.
		getAllDataContainerNames(dataBlocks, true);
    	if (dataBlocks != null) {
    		for (int i = 0; i < dataBlocks.length; i++) {
    			String dsName = dataBlocks[i].getDataSetName();
    			DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dsName);
    			dsCenter.setDataBlock(dataBlocks[i]);
    			try {
    				initRawDataQuery(dsCenter);
    			} catch (JRScheduleException se) {
                    JRLog.trace(5, new StringBuffer("error: failed to init raw data query for data set ")
    					.append(dsName).toString());
    				JRLog.error(2, se);
    				
    				// If the data set's raw data listener recorded an error, that error is
    				// forwarded. Otherwise a generic data set error is reported. Blocks assigned
    				// in earlier iterations stay assigned when this exception propagates.
    				if (errorListeners != null && !errorListeners.isEmpty()) {
    					DataSetListener rawDataListener = rptSetCenter.getDataSetCenter(dsName).getRawDataListener();
        				
        				// error happened on data creation
        				EngineErrorListener eel;
        				for (int j = 0; j < errorListeners.size(); j++) {
        					eel = (EngineErrorListener)errorListeners.elementAt(j);

        					if (rawDataListener.getError() != null) {
        						rawDataListener.notifyReceiver(eel);
        					} else {
        						eel.noteError(Thread.currentThread(), se, 1, "failed to run data set!");
        					}
    	                }
    				}
    				
    				throw se;
    			}
    		}
    	}

		// Set before createDataEngine, and only after every block has been accepted.
		burstingRunRequested = true;
		createDataEngine();

    	String[] reportNames = getReportNames();
    	Vector[] viewNames = getViewNames(reportNames);
    	
        createDemandQuery(reportNames, viewNames);
        
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, new StringBuffer("requestRunBurstingReport, cost time: ").append(System.currentTimeMillis() - t1).append("[ms]").toString());
    		JRLog.trace(6, "End of JRptSetEngine.requestRunReport(), return true!");
    	}
    	
    	return true;		
	}
	/**
	 * Unlike requestRunBurstingReport, failures are reported to the log and error listeners and
	 * never thrown. Most failure paths still call createDataEngine before returning.
	 */
	public void doRequestRunBurstingReport(DataBlock[] dataBlocks) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, new StringBuffer("JRptSetEngine.doRequestRunBurstingReport()...,  dataBlocks: ")
				.append(Tools.toString(dataBlocks)).append(" this: ").append(this).toString());
		}

		if (!isBursting()) {
			JRLog.trace(4, new JRScheduleException(220075));
			return;
		}
    	if (htReportEngine == null) {
    		// no report engines, nothing to run
    		return;
    	}
    	
		try {
			// Checks the bursting (non-shared) data set names of the schema against the given
			// blocks.
			getAllDataContainerNames(dataBlocks, false);
		} catch (JRScheduleException e) {
			JRLog.trace(5, e);
			
			if (errorListeners != null && !errorListeners.isEmpty()) {
				// error happened on data creation
				EngineErrorListener eel;
				for (int j = 0; j < errorListeners.size(); j++) {
					eel = (EngineErrorListener)errorListeners.elementAt(j);
					
					eel.noteError(Thread.currentThread(), e, (int)1, "Data blocks for bursting data sets are not enough.");
                }
			}

			createDataEngine();
				
			return;
		}
		
		// dataSetNames[i] is the name of dataBlocks[i]. This index pairing is relied on when the
		// blocks are assigned below.
		String[] dataSetNames = new String[dataBlocks.length];
		for (int i = 0; i < dataBlocks.length; i++) {
			dataSetNames[i] = dataBlocks[i].getDataSetName();
		}
		
    	String[] reportNames = getReportNames();
    	Vector[] viewNames = getViewNames(reportNames);
    	
    	// Every view must pass the get check before any view is touched. One failure means nothing
    	// is closed or run.
    	for (int i = 0; i < reportNames.length; i++) {
    		for (int j = 0; j < viewNames[i].size(); j++) {
    			if (!get(reportNames[i], (String)viewNames[i].elementAt(j))) {
    	            JRLog.trace(6, "report view don't be requested to run.");
    	            JRLog.trace(6, "End of JRptSetEngine.doRequestRunReport().");
    	            
                    createDataEngine();

    	            return;
    	        }
    		}
    	}
    	
    	// Closes the data instances of the containers bound to the incoming data sets. This
    	// happens before the new blocks are assigned below.
    	for (int i = 0; i < reportNames.length; i++) {
    		JRSReportEngine jrsRptEngine = getReportEngine(reportNames[i]);
    		
    		for (int j = 0; j < viewNames[i].size(); j++) {
    			String vName = (String)viewNames[i].elementAt(j);
    			
    			JReportEngine viewEngine = jrsRptEngine.getViewEngine(vName);
    			ArrayList<String> usedContainerNames = new ArrayList<String>();
    			
    			// A modifiable copy of the names, used only for the contains test.
    			ArrayList<String> usedDatasetNames = new ArrayList<String>(Arrays.asList(dataSetNames));
    			
                // collect the data containers bound to the given data sets
    			String[] dcNames = viewEngine.getReportViewCenter().getAllDataContainerNames();
    			for (int k = 0; k < dcNames.length; k++) {
    				JetRptDataContainer container = (JetRptDataContainer)viewEngine.getReport().nameToObject(dcNames[k]);
                    // Names that don't resolve to a data container in the report are skipped.
                    if (container == null) {
                        continue;
                    }
                    
                    // Keeps each container name in the close list once.
                    if (usedContainerNames.contains(dcNames[k])) {
                        continue;
                    }
                    
                    DataSet dataSet = ReportTools.getDataSet(container);
                    if (dataSet != null && usedDatasetNames.contains(dataSet.getName())) {
                        usedContainerNames.add(dcNames[k]);
                    }
                }
    			
    			jrsRptEngine.closeRelatedDataInstance(vName, (String[])usedContainerNames.toArray(
    					new String[usedContainerNames.size()]));
    		}	    		
    	}
    	
    	error(dataSetNames);
    	
        DataSetCenter dsCenter;
    	
    	// On the first data set whose raw data query fails, no view is run. Blocks already
    	// assigned to earlier data sets are kept.
    	for (int i = 0; i < dataSetNames.length; i++) {
	        dsCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
	        dsCenter.setDataBlock(dataBlocks[i]);
	        
	        try {
	            initRawDataQuery(dsCenter);
	        } catch (JRScheduleException se) {
                JRLog.trace(5, new StringBuffer("error: failed to init raw data query for data set ")
	                .append(dataSetNames[i]).toString());
	            JRLog.error(2, se);
	            
	            if (errorListeners != null && !errorListeners.isEmpty()) {
					DataSetListener rawDataListener = dsCenter.getRawDataListener();
    				
    				// error happened on data creation
    				EngineErrorListener eel;
    				for (int j = 0; j < errorListeners.size(); j++) {
    					eel = (EngineErrorListener)errorListeners.elementAt(j);

    					if (rawDataListener.getError() != null) {
    						rawDataListener.notifyReceiver(eel);
    					} else {
    						eel.noteError(Thread.currentThread(), se, 1, "failed to run data set!");
    					}
	                }
				}
	            
	            createDataEngine();
	            return;
	        }
	    }
    	
    	// Each view is run in its own call, one name at a time.
    	for (int i = 0; i < reportNames.length; i++) {
    		JRSReportEngine jrsRptEngine = (JRSReportEngine)htReportEngine.get(reportNames[i]);
    		
    		for (int k = 0; k < viewNames[i].size(); k++) {
    			String vName = (String)viewNames[i].elementAt(k);
    			String[] vnames = new String[]{vName};
    			jrsRptEngine.runReportView(vnames);	
    		}
    	}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "End of JRptSetEngine.doRequestRunBurstingReport(), return true!");
		}
    	
    	return;
    }
    /**
     * Uses only the first bursting report found among the view engines. isShared chooses between
     * the schema's shared and bursting data set names.
     */
    private void getAllDataContainerNames(DataBlock[] dataBlocks, boolean isShared) throws JRScheduleException {
    	Vector vEngines = getAllReportViewEngines();
    	JReportEngine buReportEngine = null;
    	for (int i = 0; i < vEngines.size(); i++) {
    		JReportEngine engine = (JReportEngine)vEngines.elementAt(i);
        	if (ObjectLogicFactory.getReportLogic().isBurstingReport(engine.getReport())) {
        		buReportEngine = engine;
        		break;
        	}
    	}
    	
    	if (buReportEngine != null) {
        	BurstingSchema buSchema = ObjectLogicFactory.getReportLogic().getBurstingSchema(buReportEngine.getReport());
        	
        	String[] dsNames = 
        		isShared ? buSchema.getSharedDataSetNames() : buSchema.getBurstingDataSetNames(); 
        	for (int i = 0; dsNames != null && i < dsNames.length; i++) {
        		boolean contains = false;
        		
        		for (int j = 0; dataBlocks != null && j < dataBlocks.length; j++) {
        			if (dsNames[i].equals(dataBlocks[j].getDataSetName())) {
        				contains = true;
        				break;
        			}
        		}        		
        		if (!contains) {
					// 220077 means a shared data set has no block, and 220078 means a bursting
					// data set has none. The missing name is passed as the argument.
					throw new JRScheduleException(
						isShared ? 220077 : 
		    					220078,
		    				new String[]{dsNames[i]}, null);
        		}
        	}
            
    	} else {
            // Without a bursting report nothing is checked and no exception is thrown.
            JRLog.trace(5, "no bursting report, failed to check data blocks. ");
    	}
    }
    public RawDataQueryCreator getRawDataQueryCreator(String dataSetName) throws JRScheduleException {
    	if (JRLog.isTrace(6)) {
    		JRLog.trace(6, new StringBuffer("JRptSetEngine.getRawDataQueryCreator()..., dataSetName: ")
    				.append(dataSetName).toString());
    	}

		// An unknown data set name fails here with 250009, before any creator is built.
		if (rptSetCenter.getDataSetCenter(dataSetName) == null) {
			throw new JRScheduleException(250009, new String[]{dataSetName}, null);	
		}
		
		EngineRawDataQueryCreator creator = new EngineRawDataQueryCreator(dataSetName);
		
    	if (JRLog.isTrace(6)) {
    		JRLog.trace(6, new StringBuffer("End of JRptSetEngine.getRawDataQueryCreator(), return: ")
    				.append(creator).toString());
    	}

		return creator;
    }
    private class EngineRawDataQueryCreator implements RawDataQueryCreator {
    	private String dataSetName = null;
	    EngineRawDataQueryCreator(String dataSetName) {
	    	this.dataSetName = dataSetName;
	    }
		/**
		 * The data set center is looked up again on every call and fails with the same 250009 if
		 * it is absent. The sorter is set only when one is given.
		 */
		public JRawDataQuery createRawDataQuery(JDataEngine dataEngine, int receiverId, ISortExpression sortExpression) throws DSException, JRScheduleException {
	    	if (JRLog.isTrace(6)) {
	    		JRLog.trace(6, new StringBuffer("EngineRawDataQueryCreator.createRawDataQuery()..., rawDataQueryId: ")
	    				.append(receiverId).append(" dataSetName: ").append(dataSetName).toString());
	    	}

			DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
			if (dsCenter == null) {
				throw new JRScheduleException(250009, new String[]{dataSetName}, null);	
			}
			
			JRawDataQuery rawDataQuery = newRawDataQuery(dataEngine, receiverId, dsCenter, false);
			if (sortExpression != null) {
				rawDataQuery.setSorter(sortExpression);
			}

	    	if (JRLog.isTrace(6)) {
	    		JRLog.trace(6, new StringBuffer("End of EngineRawDataQueryCreator.createRawDataQuery(), return: ")
	    				.append(rawDataQuery).toString());
	    	}

	    	return rawDataQuery;		
		}
    }	
    private ScheduleListener scheduleListener = null;
	/**
	 * Public and final, so other set engines can lock on the same object for the engine's whole
	 * life.
	 */
	public final Object priorityLocker = new Object();
    private int priority = Thread.NORM_PRIORITY;
    private boolean dhtmlInteract = false;
	/**
	 * -1 until setSortMemorySize is called. Reads and writes go through this engine's monitor.
	 */
	private int sortMemorySize = -1;

    public synchronized void setSortMemorySize(int sortMemorySize) {
        this.sortMemorySize = sortMemorySize;
    }

    public synchronized int getSortMemorySize() {
        return sortMemorySize;
    }

	public void stopLayout(String reportName, String viewName) {
        JRLog.trace(6, new StringBuffer("JRptSetEngine.stopLayout()..., rptName: ").append(reportName)
        	.append(" viewName: ").append(viewName).toString());
		
        // Does nothing beyond tracing when the report or view has no engine.
        JReportEngine reportViewEngine = getReportViewEngine(reportName, viewName);
        if (reportViewEngine != null) {
            JRLog.trace(6, "stop layout for report view engine");
            reportViewEngine.stopLayoutOnly();
        }	        
    	
        JRLog.trace(6, "End of JRptSetEngine.stopLayout().");
    }  

    /**
     * Groups view names per report. reportNames keeps first-insertion order, so getNames and
     * getViewVectors line up by index.
     */
    private class ReportViewNames {
    	private Vector reportNames = new Vector();
    	private HashMap viewsByReport = new HashMap();
    	
    	ReportViewNames() {}
    	
    	/**
    	 * Each add copies the group into an array one longer. Duplicate view names aren't filtered
    	 * out.
    	 */
    	void addViewName(String reportName, String viewName) {
        	if (reportNames.contains(reportName)) {
        		String[] viewGroup = (String[])viewsByReport.get(reportName);
        		String[] newViewGroup = new String[viewGroup.length + 1];
        		
        		for (int i = 0; i < viewGroup.length; i++) {
        			newViewGroup[i] = viewGroup[i];
        		}
        		
        		newViewGroup[viewGroup.length] = viewName;
        		viewsByReport.put(reportName, newViewGroup);
        	} else {
        		reportNames.addElement(reportName);

        		String[] initGroup = new String[]{viewName};
        		viewsByReport.put(reportName, initGroup);
        	}
    	}
    	
    	/**
    	 * Returns false for an unknown report. viewName must not be null.
    	 */
    	boolean containsView(String reportName, String viewName) {
    		if (reportNames.contains(reportName)) {
        		String[] viewGroup = (String[])viewsByReport.get(reportName);
        		for (int i = 0; i < viewGroup.length; i++) {
        			if (viewName.equals(viewGroup[i])) {
        				return true;
        			}
        		}
        	}
    		
    		return false;
    	}
    	
    	String[] getNames() {
    		String[] names = new String[reportNames.size()];
    		
    		for (int i = 0; i < names.length; i++) {
    			names[i] = (String)reportNames.elementAt(i);
    		}
    		
    		return names;
    	}
    	
    	Vector[] getViewVectors() {
    		Vector[] viewVectors = new Vector[reportNames.size()];
    		
    		for (int i = 0; i < viewVectors.length; i++) {
    			viewVectors[i] = new Vector();
    			
    			String[] viewGroup = (String[])viewsByReport.get(reportNames.elementAt(i));
    			for (int j = 0; j < viewGroup.length; j++) {
    				viewVectors[i].addElement(viewGroup[j]);
    			}
    		}
    		
    		return viewVectors;
    	}
    	
    	/**
    	 * Returns the stored array itself, or null for an unknown report.
    	 */
    	String[] getViews(String reportName) {
    		return (String[])viewsByReport.get(reportName);
    	}
    	
    	boolean isEmpty() {
    		return reportNames == null || reportNames.isEmpty();
    	}
    	
    	public String toString() {
    		StringBuffer buf = new StringBuffer();
    		buf.append("ReportViewNames:\n");
       	 
    		buf.append(Tools.toString(reportNames)).append("\n");
    		
    		int size = reportNames.size(); 
    		String reportName;
    		for (int i = 0; i < size; i++) {
    			reportName = (String)reportNames.elementAt(i);
    			buf.append(Tools.toString((String[])viewsByReport.get(reportName)));
    			buf.append(i < size - 1 ? "," : "\n");
    		}
    		
    		buf.append("End of ReportViewNames:\n");
    		
    		return buf.toString();
    	}
    }

}
