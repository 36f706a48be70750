package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.exception.InvalidParameterException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubReport;
import jet.reportset.DataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.security.PageACL;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.tokenChecker;

public class JReportEngine extends JEngineInitializer
    implements ReportEngine, Runnable, EngineInfo, tokenChecker
{
    public boolean hasParamsForLinkRptView(){
    	return paramsForLinkRptView;
    }
    
    public void setParamsForLinkRptView(boolean canGet){
    	paramsForLinkRptView = canGet;
    }
    
    public void setLinkInfo(LinkInfo linkInfo) {
    	this.linkInfo = linkInfo;
    }
    
    public LinkInfo getLinkInfo() {
    	return linkInfo;
    }
    
    /**
     * Only the first name that has a ContainerInfo supplies the data set, and the remaining names
     * are ignored. A null container or null name list leaves the data set unset.
     */
    public void setLinkContainer(JSubLinkContainer linkContainer) {
    	this.linkContainer = linkContainer;
    	if(this.linkContainer == null){
    		return;
    	}
    	List names = this.linkContainer.getDataContainerNames();
    	if(names == null){
    		return;
    	}
    	for(int i = 0; i < names.size(); i++){
    		ContainerInfo contInfo = getContainerInfo((String)names.get(i));
    		if(contInfo != null){
    			DataSet dataSet = ReportTools.getDataSet(contInfo.container);
    			this.linkContainer.setDataSet(dataSet);
    			return;
    		}
    	}
    }
    
    /**
     * @param detailInfo The detailInfo to set.
     */
    public void setDetailInfo(MasterDetailInfo detailInfo) {
    	this.detailInfo = detailInfo;
    }
    
    /**
     * @return Returns the detailInfo.
     */
    public MasterDetailInfo getDetailInfo() {
    	return detailInfo;
    }
    
    /**
     * detailInfo must be set before this call, or the data set is never handed to the container.
     * The first target name with a ContainerInfo wins.
     */
    public void setDetailContainer(JDetailContainer detailContainer) {
    	this.detailContainer = detailContainer;
    	if(detailContainer == null || detailInfo == null){
    		return;
    	}
    	Vector targetNames = detailInfo.getTargetCompName();
    	if(targetNames == null){
    		return;
    	}
    	for(int i = 0; i < targetNames.size(); i++){
    		ContainerInfo contInfo = getContainerInfo((String)targetNames.get(i));
    		if(contInfo != null){
    			detailContainer.setDataSet(ReportTools.getDataSet(contInfo.container));
    			return;
    		}
    	}
    }
    
    /**
     * @return Returns the dataEngine.
     */
    public JDataEngine getDataEngine() {
    	return dataEngine;
    }
    
    /**
     * @param dataEngine The dataEngine to set.
     */
    public void setDataEngine(JDataEngine dataEngine) {
    	this.dataEngine = dataEngine;
    }

    public void setReRun(boolean isReRun)
    {
        reRun = isReRun;
    }

    public boolean isReRun()
    {
        return reRun;
    }

    public void setReRunSave(boolean isReRunSave)
    {
        reRunSave = isReRunSave;
    }

    public boolean isReRunSave()
    {
        return reRunSave;
    }
    
    public int getFromEncoding()
    {
        return getRptSetEngine().getConvertFromEncoding();
    }
    
    public int getToEncoding()
    {
        return getRptSetEngine().getConvertToEncoding();
    }
    

	/*
	 * Points the model creaters and section queue keys of the reused queries
	 * at the objects of this report.
	 */
	private void refreshReusedQueries(){
		// Nothing is remapped until a GTAccessor has been set.
		if(gtAccessor != null){
			HashMap ids = gtAccessor.getreUsedQueryIds();
			if(ids == null){
				return;
			}
			int iCount = ids.size();
			if(iCount > 0){
				String[] containerNames = (String[])ids.keySet().toArray(new String[0]);
				JetObject tocontainer;
				ArrayList toQueryIds;
				Hashtable cache = new Hashtable();
				FormulaQueue queue = null;
				for(int i = 0, n = containerNames.length; i < n; i++){
					// The cache maps names to objects found under one container, so it has to be
					// emptied before the next container. Otherwise a name could resolve to an
					// object from another container.
					cache.clear();
					tocontainer = findObjectByName(rptReport, containerNames[i], cache);
					if(tocontainer == null){
						continue;
					}
					toQueryIds = (ArrayList)ids.get(containerNames[i]);
					if(toQueryIds == null){
						continue;
					}
					for(int j=0; j<toQueryIds.size(); j++){
						int id = ((Integer)toQueryIds.get(j)).intValue();
						try{
							// The model creaters are remapped first. The section queue keys are
							// then remapped against the same per-container cache.
							remapModelCreaters(tocontainer, dataEngine.getResult(id).getGroupModel(), cache);
							JQuery q = dataEngine.getQuery(id);
							if(q instanceof JGroupQuery){
								queue = ((JGroupQuery)q).getFormulaQueue();
							}else if(q instanceof JHDSQuery){
								queue = ((JHDSQuery)q).getFormulaQueue();
							}
						}catch(Exception e){
							if(JRLog.isError(2)){
								JRLog.error(2, new StringBuffer().append("Get DSException for dataContainer [").append(containerNames[i]).append("], queryId = ").append(id).toString(), e);
							}
						}
						if(queue != null){
							remapKeys(tocontainer, queue.getSectionQueue(), cache);
						}
					}
				}
			}//end of iCount
		}//end of gtAccessor != null
	}
	
	/**
	 * Walks the whole model chain through nextToMe(). Only creaters that are JetObjects are
	 * swapped; any other creater is left as it is. When no object of the same name is found, the
	 * creater becomes null.
	 */
	private void remapModelCreaters(JetObject parent, GroupModel model, Hashtable cache){
		GroupModel gm = model;
		Object creater = null;
		JetObject tocreater = null;
		while(gm != null){
			creater = gm.getModelCreater();
			if(creater instanceof JetObject){
				JetObject jetCreater = (JetObject)creater;
				tocreater = findObjectByName(parent, jetCreater == null ? null : jetCreater.getInstName(), cache);
				gm.setModelCreater(tocreater);
			}
			gm = gm.nextToMe();
		}
	}
	
	/**
	 * Rebuilds the section queue so that its keys are this report's objects of the same instance
	 * names. The same Hashtable object is refilled rather than replaced, so anything holding it
	 * sees the new keys.
	 */
	private void remapKeys(JetObject parent, Hashtable sectionQueue, Hashtable cache){
		if(sectionQueue == null)
		{
			return;
		}
		Hashtable tmpMap = new Hashtable();
		JetObject key, tokey;
		Object val;
		Enumeration enu = sectionQueue.keys();
		while(enu.hasMoreElements()){
			// Keys are cast to JetObject, so every key in the section queue must be one.
			key = (JetObject)enu.nextElement();
			val = sectionQueue.get(key);
			tokey = findObjectByName(parent, key.getInstName(), cache);
			// Keys with no matching object here are dropped from the queue together with their
			// values.
			if(tokey != null){
				tmpMap.put(tokey, val);
			}
		}
		// The queue is rewritten only after the enumeration ends, because adding to a Hashtable
		// while enumerating its keys is not allowed.
		sectionQueue.clear();
		Enumeration enu2 = tmpMap.keys();
		while(enu2.hasMoreElements()){
			key = (JetObject)enu2.nextElement();
			sectionQueue.put(key, tmpMap.get(key));
		}
	}
	
	/**
	 * Looks a name up in the cache, then under the parent, then in the whole report. Only hits are
	 * cached, so a missing name is searched again on each call. A null name always gives null.
	 */
	private JetObject findObjectByName(JetObject parent, String name, Hashtable cache){
		JetObject node = null;
		if(name != null){
			if(cache != null){
				node = (JetObject)cache.get(name);
			}
			if(node == null){
				if(parent != null){
					node = parent.nameToObject(name);
				}
				if(node == null){
					node = rptReport.nameToObject(name);
				}
				if(node == null){
					if(JRLog.isError(3)){
						JRLog.error(3, new StringBuffer().append(name).append("Can not find object {").append(name).append("} in the JetObject {").append(parent).append("}.").toString());
					}
				}else{
					if(cache != null){
						cache.put(name, node);
					}
				}
			}
		}
		return node;
	}
	
	 /**
	  * Once copyParamsForSubLink() has run, this engine answers with its own copies. Until then it
	  * answers with the report set engine's shared buffer.
	  */
	 public Hashtable getParameters()
	 {
	 	if(groupQueryParams == null){
	 		return getRptSetEngine().getParamsBuffer();
	 	}
	 	return groupQueryParams;
	 }
	 
	 /*
	  *  Copies all the parameters of the report set engine, cloning their values.
	  */
	 private void copyParamsForSubLink(){
	 	// An existing table is emptied rather than replaced, so callers already holding it see the
	 	// new copies.
	 	if(this.groupQueryParams == null){
	 		this.groupQueryParams = new Hashtable();
	 	}else{
	 		this.groupQueryParams.clear();
	 	}
	 	Hashtable params = getRptSetEngine().getParamsBuffer();
	 	Enumeration enu = params.keys();
	 	String key;
	 	ParamDesc desc;
	 	ParamDesc tmpDesc;
	 	DbValue val;
	 	while(enu.hasMoreElements()){
	 		key = (String)enu.nextElement();
	 		desc = (ParamDesc)params.get(key);
	 		tmpDesc = (ParamDesc)desc.clone();
	 		try{
	 			val = (DbValue)desc.getValue();
				if(val != null){
					tmpDesc.setValue((DbValue)val.clone(), getLocale());
				}
	 		}catch(InvalidParameterException e){
	 			if(JRLog.isError(3)){
	 				JRLog.error(3, e);
	 			}
	 		}
	 		this.groupQueryParams.put(key, tmpDesc);
 		}
	 }
	
	/**
	 * Sub-report engines pass their sub-report so that the raw data id is looked up for it. Other
	 * engines pass null. A container with no data set yields null.
	 */
	public JRawDataQuery getShareRawDataQuery(JetRptDataContainer container){
		JRawDataQuery queryDef = null;
		DataSet dataSet = ReportTools.getDataSet(container);
		if(dataSet != null){
			String compName = dataSet.getName();
			ReportSetCenter rsCenter = getReportSetCenter();
			JetRptSubReport subReport = null;
			if(this instanceof JSubReportEngine){
				subReport = ((JSubReportEngine)this).getRptSubReport();
			}
			int rawDataId = rsCenter.getRawDataId(compName, subReport);
			queryDef= rsCenter.getRawDataQuery(rawDataId, subReport);
		}
		
		return queryDef;
	}
	/*
	 * Checks whether the query of the container can be got.
	 */
	public boolean canGetGroupQuery(JetRptDataContainer container){
		boolean can = false;
		try{
			JetRptDataContainer dataContainer = checkDataContainer(container);
			if(dataContainer != null){
				ContainerInfo contInfo = getContainerInfo(dataContainer.getInstName());
				if(contInfo != null){
					can = contInfo.canGetQuery();
				}
			}
		}catch(JRScheduleException e){
			if(JRLog.isError(2)){
				JRLog.error(2, e);
			}
		}
		return can;
	}
	
     /**
      * The container's own queue is used only when its query may be fetched. Otherwise the queue
      * comes from the report view center if there is one. A JRScheduleException yields null.
      */
     public FormulaQueue getFormulaQueue(JetRptDataContainer container)
     {
     	FormulaQueue queue = null;
     	try{
     		JetRptDataContainer dataContainer = checkDataContainer(container);
     		ContainerInfo contInfo = getContainerInfo(dataContainer.getInstName());
     		if(contInfo != null && canGetGroupQuery(dataContainer)){
     			queue = contInfo.getFormulaQueue();
     		}
     		if(queue == null && rptViewCenter != null){
     			queue = rptViewCenter.getFormulaQueue(dataContainer.getInstName());
     		}
     	}catch(JRScheduleException e){
     		if(JRLog.isError(2)){
     			JRLog.error(2, e);
     		}
     	}
     	return queue;
     }

	/**
	 * Empty date and time holders are created before any check, so the formula never sees null
	 * fields. Both are set from the same modified date. When there is no modified date they keep
	 * whatever value they already held.
	 */
	private void initModifiedDate(JavaFormula jf)
    {
        if(jf.__sys__MODIFIEDDATE == null)
            jf.__sys__MODIFIEDDATE = new DbDate();
        if(jf.__sys__MODIFIEDTIME == null)
            jf.__sys__MODIFIEDTIME = new DbTime();
        if(getModifiedDate() != null)
        {
            jf.__sys__MODIFIEDDATE.set(getModifiedDate().getTime());
            jf.__sys__MODIFIEDTIME.set(getModifiedDate().getTime());
        }
    }

    /**
     * Must run after the new communicator is created in start() and before the StreamEngine is
     * built on it.
     */
    private void setCommunicatorInfo(Vector vAllocatedComms)
    {
        communicator.reportCommunicators = vAllocatedComms;
        communicator.communicatorId = id;
        communicator.startTime = estart;
        Locale locale = getLocale();
        communicator.locale = locale;
        String encoding = getEncoding();
        communicator.encoding = encoding;
        TimeZone timezone = getTimeZone();
        communicator.timeZone = timezone;
        communicator.addReportEngine(this);
        communicator.finishListeners = finishListeners;
        communicator.refreshListeners = refreshListeners;
        boolean isPipe = isPipe();
        // Dirty pages are tracked only in pipe mode.
        communicator.trackDirtyPages = isPipe;
        int fromEncoding = getFromEncoding();
        int toEncoding = getToEncoding();
        communicator.setFromEncoding(fromEncoding);
        communicator.setToEncoding(toEncoding);
        if(linked)
            communicator.setLinkComm();
        boolean isFastPass = isFFP();
        communicator.setFastPass(isFastPass);
        boolean isPreDefinedCol = rptReport.columned.get();
        communicator.setPreDefinedCol(isPreDefinedCol);
        communicator.setFieldNLSManager(fieldNlsManager);
        JRptSetEngine srv = getRptSetEngine();
        NLSBundleInfo nlsBundle = srv.getNLSBundleInfo();
        communicator.setNlsBundle(nlsBundle);
        // Sub-report mappings are handed over only on a rerun.
        if(isReRun())
        {
            communicator.setSubReports(subReportMappings);
        }
        communicator.setRuntimeInfo(getRuntimeInfo());
        boolean bCachezip = srv.isCacheZip();
        communicator.setCacheZip(bCachezip);
        if(JRLog.isTrace(5))
        {
            JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set info into Communicator...").toString());
            JRLog.indent("PrintSetInforIntoCommunicator");
            JRLog.trace(5, (new StringBuffer()).append("\t\treportEngine = ").append(this).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tcommunicator = ").append(communicator).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tid = ").append(id).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tvAllocatedComms = ").append(vAllocatedComms).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tlocale = ").append(locale).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tencoding = ").append(encoding).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\ttimezone = ").append(timezone).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tfinished = ").append(finishListeners).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\trefresh = ").append(refreshListeners).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisPipe = ").append(isPipe).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tfromEncoding = ").append(fromEncoding).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\ttoEncoding = ").append(toEncoding).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisLinked = ").append(linked).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisFFP = ").append(isFastPass).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisPreDefinedCol = ").append(isPreDefinedCol).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tfieldNLSManager = ").append(fieldNlsManager).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tNlsBundle = ").append(nlsBundle).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tisHighPrecision = ").append(getRuntimeInfo().isHighPrecision()).toString());
            JRLog.trace(5, (new StringBuffer()).append("\t\tbCachezip = ").append(bCachezip).toString());
            JRLog.deIndent("PrintSetInforIntoCommunicator");
        }
    }

    /**
     * Starts the report under lock, so two start() calls on one engine do not overlap.
     */
    public void start()
    {
        try
        {
            synchronized(lock)
            {
                if(JRLog.isTrace(4))
                {
                    long currentTime = System.currentTimeMillis();
                    JRLog.trace(4, (new StringBuffer()).append(name()).append(" start In JReportEngine!!! Begin at:").append(new Timestamp(currentTime)).toString());
                }
                // Sub-report engines keep their check and restart flags. Other engines reset them
                // on every start, even when canUsed then stops the run.
                if(!(this instanceof JSubReportEngine))
                {
                	checkDag = false;
                	dataContainerChecked = false;
                }
                if(!canUsed)
                	return;
                if(!isStopping())
                {
                    if(!(this instanceof JSubReportEngine))
                    	bRestart = false;
                    if(JRLog.isTrace(4))
                        startRun = System.currentTimeMillis();
                    Vector vAllocatedComms = null;
                    // In this case only the allocated communicator list is carried over into the
                    // new communicator. The old communicator is dropped without clearMem().
                    if(!isDHTML() && communicator != null && getType() == 1)
                    {
                        vAllocatedComms = communicator.reportCommunicators;
                        communicator = null;
                    }
                    // Sub-report engines drop their reference without clearing the old
                    // communicator's memory. The same rule applies to the stream engine below.
                    if(communicator != null && !(this instanceof JSubReportEngine))
                    {
                        if(JRLog.isTrace(5))
                        {
                            long currentTime = System.currentTimeMillis();
                            JRLog.trace(5, (new StringBuffer()).append(name()).append(" call communicator.clearMem()!!! Begin at:").append(new Timestamp(currentTime)).append(", communicator is: ").append(communicator).toString());
                        }
                        communicator.clearMem();
                        communicator = null;
                    }
                    communicator = new JCommunicator();
                    if(JRLog.isTrace(5))
                    {
                        long currentTime = System.currentTimeMillis();
                        JRLog.trace(5, (new StringBuffer()).append(name()).append(" new communicator()!!! at:").append(new Timestamp(currentTime)).append(", communicator is: ").append(communicator).toString());
                    }
                    setCommunicatorInfo(vAllocatedComms);
                    if(streamEngine != null && !(this instanceof JSubReportEngine))
                    {
                        if(JRLog.isTrace(5))
                        {
                            long currentTime = System.currentTimeMillis();
                            JRLog.trace(5, (new StringBuffer()).append(name()).append(" call streamEngine.clearMem()!!! Begin at:").append(new Timestamp(currentTime)).append(", streamEngine is: ").append(streamEngine).toString());
                        }
                        streamEngine.clearMem();
                        streamEngine = null;
                    }
                    JReportEngineListener reportEngineListener = new JReportEngineListener(this);
                    // The StreamEngine is built on the communicator set up just above, so the two
                    // must be created in this order.
                    streamEngine = new StreamEngine(communicator, this, reportEngineListener);
                    if(JRLog.isTrace(5))
                    {
                        long currentTime = System.currentTimeMillis();
                        JRLog.trace(5, (new StringBuffer()).append(name()).append(" new streamEngine()!!! at:").append(new Timestamp(currentTime)).append(", streamEngine is: ").append(streamEngine).toString());
                    }
                    // Priority and listeners are applied before runReport(), so they take effect
                    // for this run.
                    streamEngine.setThreadPriority(threadPriority);
                    if(JRLog.isTrace(5))
                        JRLog.trace(5, (new StringBuffer()).append(name()).append("\tJReportEngine set thread priority to streamEngine: ").append(threadPriority).toString());
                    streamEngine.setListeners(listeners);
                    runReport(true);
                    if(JRLog.isTrace(4))
                    {
                        long currentTime = System.currentTimeMillis();
                        Object args[] = {
                            name(), (new Long(currentTime - startRun)).toString()
                        };
                        JRLog.trace(4, 5225006, args);
                    }
                } else
                if(JRLog.isError(2))
                    JRLog.error(2, new JRStopEngineException());
            }
            return;
        }
        catch(Throwable e)
        {
            setErrorFlag();
            if(JRLog.isError(1))
                JRLog.error(1, e);
            if(listeners != null)
            {
                int size = listeners.size();
                for(int i = 0; i < size; i++)
                    ((EngineErrorListener)listeners.elementAt(i)).noteError(Thread.currentThread(), e, 1, "Failed to run report!");

            }
        }
    }
    
    public void setRestart(boolean bRestart) {
		this.bRestart = bRestart;
	}
	
	public boolean isRestart() {
		return bRestart;
	}

    public StreamEngine streamEngine;
    public JCommunicator communicator;
    protected Vector listeners;
    PageACL pageAcl;
    static CPUToken cpuToken;
    boolean useModifiedDate = true;
    Vector finishListeners;
    Vector refreshListeners;
    Hashtable subReportMappings;
    protected boolean reRun = false;
    protected boolean reRunSave = false;
    private LinkInfo linkInfo = null;
    private JSubLinkContainer linkContainer = null;
    private MasterDetailInfo detailInfo = null;
    private JDetailContainer detailContainer = null;
	protected GTAccessor gtAccessor = null;
    private JFieldValueNLSManager fieldNlsManager = null;
    /**
     * Guards start(). It is final so that every caller synchronizes on the same object.
     */
    protected final Object lock = new Object();
	protected boolean canUsed = true;
	private boolean linked = false;
	/**
	 * Volatile because it may be changed from a thread other than the one calling start().
	 */
	volatile int threadPriority = 5;
	Hashtable groupQueryParams;
	private boolean paramsForLinkRptView = false;
    protected boolean bRestart = false;
    boolean checkDag = false;
	private boolean dataContainerChecked = false;
}
