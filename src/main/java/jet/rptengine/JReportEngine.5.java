package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.exception.UserException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptDataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ContainerRunInfo;
import jet.rptservice.util.DataBufferRunInfo;
import jet.rptservice.util.DataBufferRunInfoImpl;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportTree;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.RptViewEngineRunInfo;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.tokenChecker;

import timer.Clocker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {
	public StreamEngine streamEngine;
	public JCommunicator communicator;
	protected Vector listeners;
	int DATASET_HDS = 0;
	int DATASET_UNKNOWN;
	String LOCAL_LANGUAGE;
	static CPUToken TYPE_CONTAINER_FILTER_IEXPRESSION;

	boolean __sys__MODIFIEDDATE = true;
	int __sys__MODIFIEDTIME = -1;
	long __sys__USERNAME = 0;

	private IntKeyHashtable afterInitParameter = new IntKeyHashtable();
	public Hashtable fldToX;
	private LinkInfo afterRun = null;
	private JSubLinkContainer append = null;
	private MasterDetailInfo bFirstRun = null;
	protected GTAccessor gtAccessor = null;
	protected CubeCursorAccessor cursorAccessor = null;
	protected Clocker t = new Clocker();
	private boolean buildReportTree = false;
	Hashtable canGetGroupQuery;
	ReportViewRuntimeInfo canGetQuery = null;
	boolean checkDAG1 = false;
	private boolean checkToken = false;

	public Date getFetchDate(JetRptDataContainer jetRptDataContainer) throws JRScheduleException, JRStopEngineException
	{
		Date date=null;
		try{
			// Returns null when there is no data engine or the container cannot get a group query.
			// Any exception inside is wrapped as JRScheduleException 225027, labelled with the
			// field name and the container's instance name.
			if (dataEngine != null && canGetGroupQuery(jetRptDataContainer)) {
				int gqid = getQueryId(jetRptDataContainer);
				date=dataEngine.getFetchData(gqid).getDate();
			}
		}catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Date",jetRptDataContainer.getInstName()}, e);
		}
		return date;		
	}
	public Time getFetchTime(JetRptDataContainer jetRptDataContainer) throws JRScheduleException, JRStopEngineException
	{
		Time time=null;
		try{
			if (dataEngine != null && canGetGroupQuery(jetRptDataContainer)) {
				int gqid = getQueryId(jetRptDataContainer);
				time=dataEngine.getFetchTime(gqid).getTime();
			}
		}catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Time",jetRptDataContainer.getInstName()}, e);
		}
		return time;		
	}
	public int getTotalRecords(JetRptDataContainer jetRptDataContainer) throws JRScheduleException
	{
		int totalRecords = 0;
		try {
			// Returns 0 when there is no data engine or no group query. A null count from the data
			// engine raises an exception, which is wrapped like any other failure.
			if (dataEngine != null && canGetGroupQuery(jetRptDataContainer)) {
				int gqid = getQueryId(jetRptDataContainer);
				Integer totalRecodsi = dataEngine.getTotalRecords(gqid);
				totalRecords = totalRecodsi.intValue();
			}
		}
		catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Records",jetRptDataContainer.getInstName()}, e);
		}
		return totalRecords;		
	}	
	
	public int getTotalFecthRecords(JetRptDataContainer gt) throws JRScheduleException
	{
		int totalFetchedRecords = 0;
		try {
			if (dataEngine != null && canGetGroupQuery(gt)) {
				int gqid = getQueryId(gt);
				Integer totalRecodsi = dataEngine.getTotalFetchedRecords(gqid);
				totalFetchedRecords = totalRecodsi.intValue();
			}
		}
		catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Fetch Records",gt.getInstName()}, e);
		}
		return totalFetchedRecords;		
	}	
	
	public void setFldToX(Hashtable fldToX) {
		this.fldToX = fldToX;
	}

	public String getSqlStatementOnly() throws JRStopEngineException {
		return getSqlStatement();

	}

	public void run() {
		long startTime = 0;
		if (!__sys__MODIFIEDDATE) {
			TYPE_CONTAINER_FILTER_IEXPRESSION.checkToken(this, startTime, true);
			__sys__MODIFIEDTIME = 1;
			__sys__USERNAME = System.currentTimeMillis();
		}
		try {
			if (!__sys__MODIFIEDDATE) {
				if ((!(this instanceof JSubReportEngine)) && streamEngine != null) {
					streamEngine.setToken(TYPE_CONTAINER_FILTER_IEXPRESSION);
				}
			}
			// Sub engines never start the stream engine here. In multi-threaded mode it starts
			// before the preprocessing below; in single-thread mode it starts after.
			if (!singleThread && !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4)) {
					startTime = System.currentTimeMillis();
				}
				if (isStopping()) {
					if (JRLog.isError(2)) {
						JRLog.error(2, new JRStopEngineException());
					}
					return;
				}
				if (streamEngine != null) {
					DATASET_HDS();
					streamEngine.start();
				}
				if (JRLog.isTrace(4)) {
					String str = name();
					long currentTime = System.currentTimeMillis();
					JRLog.trace(4, 5225007, new Object[] {
						str, "" + (currentTime - startTime)
					});
				}
			}
			if (!__sys__MODIFIEDDATE) {
				TYPE_CONTAINER_FILTER_IEXPRESSION.checkToken(this, 0L, true);
				__sys__MODIFIEDTIME = 1;
				__sys__USERNAME = System.currentTimeMillis();
			}
			if (isStopping()) {
				if (JRLog.isError(2)) {
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			if (gtAccessor != null) {
				gtAccessor.preprocess();
			}
			if (!singleThread) {
				// In multi-threaded mode this wakes threads waiting on this engine's monitor. It
				// runs only after preprocessing, and is skipped when the run returns early or
				// throws.
				synchronized (this) {
					notifyAll();
				}
			}
			if (singleThread && !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4)) {
					name();
					startTime = System.currentTimeMillis();
				}
				if (isStopping()) {
					if (JRLog.isError(2)) {
						JRLog.error(2, new JRStopEngineException());
					}
					return;
				}
				if (streamEngine != null) {
					DATASET_HDS();
					streamEngine.start();
				}
				if (JRLog.isTrace(4)) {
					String str = name();
					long currentTime = System.currentTimeMillis();
					JRLog.trace(4, 5225007, new Object[] {
						str, "" + (currentTime - startTime)
					});
				}
			}
			// Cleared only when the whole run completes without throwing.
			rptReport.errorMsg = "";
		}
		catch (final Throwable e) {
			setErrorFlag();
			if (JRLog.isError(1)) {
				JRLog.error(1, e);
			}
			// Set only on failure; a successful run leaves it unchanged.
			DATASET_UNKNOWN = 100;

			try {

				rptReport.setLevel(4);
			}
			catch (UserException ue) {
				if (JRLog.isError(2)) {
					JRLog.error(2, ue);
				}
			}
			if (singleThread) {
				if (listeners != null) {
					for (int i = 0, size = listeners.size(); i < size; i++) {
						EngineErrorListener listener = (EngineErrorListener) listeners.elementAt(i);
						listener.noteError(Thread.currentThread(), e, 1, "Failed to run report!");
					}

				}
			}
			else {
				// Outside single-thread mode, listeners are notified on a new thread, so this
				// catch block and stop() do not wait for listener work.
				Thread t = new Thread(new Runnable() {
					public void run() {
						if (listeners != null) {
							for (int i = 0, size = listeners.size(); i < size; i++) {
								EngineErrorListener listener = (EngineErrorListener) listeners.elementAt(i);
								listener.noteError(Thread.currentThread(), e, 1, "Failed to run report!");
							}

						}
					}
				});
				t.start();
			}
			if (!(this instanceof JSubReportEngine) && communicator != null) {
				communicator.fault(e);
			}
			stop();

		}
		// Reached after a normal run or a caught failure, but not after the early returns taken
		// when the engine is stopping.
		String feedback="Running "+(this instanceof JSubReportEngine?"SubEngine":"MainEngine");
		t.output(feedback);
		EngineListenerTool.sendMsgOut(listeners, feedback);

	}

	public boolean hasRunSuccess() {
		return checkDAG1;
	}

	public ReportViewRuntimeInfo getDataBufferRuntimeInfo() {
		return canGetQuery;
	}

	protected void submit() {
		try {
			if (JRLog.isTrace(5)) {
				long startTime = System.currentTimeMillis();
				JRLog.trace(5, name() + " submit In JReportEngine!!! " + "Begin at:" + new Timestamp(startTime));
			}
			if (gtAccessor != null) {
				gtAccessor.submit();
			}
			if (cursorAccessor != null) {
				cursorAccessor.submit();
			}
			JSubReportEngine[] subEngines = rptViewCenter.getAllSubReportEngine();
			int size = (subEngines == null ? 0 : subEngines.length);
			for (int i = 0; i < size; ++i) {
				if (subEngines[i] != null) {
					subEngines[i].submit();
				}
			}
			if (!(this instanceof JSubReportEngine)) {
				// a failed communicator leaves the run unmarked and skips the end trace
				if (communicator != null && !communicator.isSuccess()) {
					return;
				}
				// Only the main engine sets this flag, and only when there is no communicator or
				// it reports success. hasRunSuccess returns this flag, so it stays false on sub
				// engines.
				checkDAG1 = true;
			}
		} catch (Throwable e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		} finally {
			LOCAL_LANGUAGE();
		}
		if (JRLog.isTrace(5)) {
			long endTime = System.currentTimeMillis();

			String reportName = name();
			JRLog.trace(5, reportName + " submit In JReportEngine!!! " + "End at:" + new Timestamp(endTime));
		}
	}

	protected void processRuntimeBufferInfoForMainEngine() throws JRScheduleException, JRStopEngineException {
		long startTime = 0;
		if (JRLog.isTrace(5)) {
			startTime = System.currentTimeMillis();
		}

		ReportViewRuntimeInfo rptViewRTInfo = null;
		// One viewedGQIDs list is passed to the main engine first and then to every sub engine, so
		// deduplication of cached raw buffers spans the whole report tree.
		IntVector viewedGQIDs = new IntVector();
		Hashtable engineRTInfos = new Hashtable();
		String mainKey = getEngineKeyWord();
		RptViewEngineRunInfo mainViewEngineRunInfo = getEngineDataBufferInfo(viewedGQIDs);
		engineRTInfos.put(mainKey, mainViewEngineRunInfo);

		JSubReportEngine[] subEngines = rptViewCenter.getAllSubReportEngine();
		int size = (subEngines == null ? 0 : subEngines.length);
		RptViewEngineRunInfo subViewEngineRunInfo = null;
		String subKey = null;
		for (int i = 0; i < size; ++i) {
			if (subEngines[i] != null) {
				subViewEngineRunInfo = subEngines[i].getEngineDataBufferInfo(viewedGQIDs);
				subKey = subEngines[i].getEngineKeyWord();
				// Infos are keyed by engine keyword. A sub engine with the same keyword as an
				// earlier entry replaces it.
				engineRTInfos.put(subKey, subViewEngineRunInfo);
			}
		}
		String prefix = getRptSetName();
		String name = rptReport.getDisplayName();
		// Example: report set "Sales" and display name "Q1" give the root name "Sales_Q1".
		String rootName = prefix + "_" + name;
		ReportTree reportTree = new ReportTree(rootName);
		reportTree.setKey(mainKey);
		buildReportTree(reportTree);

		rptViewRTInfo = new ReportViewRuntimeInfo();
		rptViewRTInfo.setReportTree(reportTree);
		rptViewRTInfo.setReportNodeInfo(engineRTInfos);

		// getDataBufferRuntimeInfo returns null until this method has completed.
		canGetQuery = rptViewRTInfo;
		if (JRLog.isTrace(5)) {
			long endTime = System.currentTimeMillis();

			long elapsed = endTime - startTime;
			JRLog.trace(5, name() + " process runtime data buffer information, [ELAPSED]: " + elapsed + " ms.");
		}
	}

	protected void buildReportTree(ReportTree rootTree) {
		Vector subReports = getRptSubReports();
		ReportTree childTree = null;
		JSubReportEngine subEngine = null;

		Vector children = new Vector();
		for (int i = 0; i < subReports.size(); i++) {
			JetRptSubReport subReport = (JetRptSubReport) subReports.elementAt(i);
			childTree = new ReportTree(subReport.getInstName());
			subEngine = null;
			try {
				subEngine = getSubReportEngine(subReport);
			} catch (JRSubReportMissedException ex) {
				if (JRLog.isError(2)) {
					JRLog.error(2, "", ex);
				}
			}
			if (subEngine != null) {
				childTree.setKey(subEngine.getEngineKeyWord());
				subEngine.buildReportTree(childTree);
			}
			children.addElement(childTree);
		}
		// The root's subreports are set only when there is at least one child; otherwise the root
		// is left unchanged.
		if (children.size() > 0) {
			rootTree.setSubReports((ReportTree[]) children.toArray(new ReportTree[0]));
		}

	}

	protected RptViewEngineRunInfo getEngineDataBufferInfo(IntVector viewedGQIDs) throws JRScheduleException,
			JRStopEngineException {

		// A stopped engine fails here instead of returning partial buffer information.
		if (isStopping()) {
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, name() + " STOP In JReportEngine.getEngineDataBufferInfo().");
			}
			throw new JRStopEngineException(225026, new String[] {
					"engine is stopped when get engine data buffer information."
			}, null);
		}

		RptViewEngineRunInfo viewEngineRTInfo = new RptViewEngineRunInfo(getRptSetName(), rptReport.getInstName(), rptReport.getDisplayName());
		// Without a view center, the info carries only the report names and no container data.
		if (rptViewCenter == null) {
			return viewEngineRTInfo;
		}
		String[] dCNames = rptViewCenter.getAllDataContainerNames();

		String dcName = null;
		ContainerInfo ci = null;
		JetRptDataContainer dc = null;
		List oids = null;

		int rSize;
		int gSize;
		int gqid = -1;
		int bqid = -1;

		JetRptDataSet dataSet = null;
		Vector containerNodes = new Vector();
		for (int i = 0; i < dCNames.length; i++) {
			dcName = dCNames[i];
			ci = rptViewCenter.getContainerInfo(dcName);
			dc = ci.getContainer();
			rSize = 0;
			gSize = 0;
			int rTimes = 0;
			int gTimes = 0;
			// A container gets a node only when it can get a query and has query ids. All other
			// containers are left out of the result.
			if (ci.canGetQuery()) {
				if (gtAccessor != null) {
					oids = getCurQueryIds(dc);
				}
				if (oids != null) {
					boolean isCache = ci.isCache();
					int gSizeTmp;
					// For each group query, its used memory adds to gSize and gTimes. When the
					// container is not cached, the base query's memory adds to rSize and rTimes. A
					// DSException drops only the parts not yet added; for example, a failed base
					// lookup still leaves the group counted.
					for (int ii = 0; ii < oids.size(); ii++) {
						gqid = ((Integer) oids.get(ii)).intValue();
						gSizeTmp = 0;
						try {
							gSizeTmp = dataEngine.getDataCacheInfo(gqid).getUsedMemory();
							gSize += gSizeTmp;
							gTimes++;
							if (!isCache) {
								JQuery gquery = dataEngine.getQuery(gqid);
								if (gquery instanceof JGroupQuery) {
									bqid = ((JGroupQuery) gquery).getBaseId();
									rSize += dataEngine.getDataCacheInfo(bqid).getUsedMemory();
									rTimes++;
								}
							}
						} catch (DSException dsex) {
							if (JRLog.isError(2)) {
								JRLog.error(2, "get data buffer information (gid: " + gqid + " ; rid: " + bqid + " ) error! ", dsex);
							}
						}
					}
					if (isCache) {
						IntVector rqids = ci.getRptSetRQueryIds();
						if (rqids != null) {
							for (int ii = 0; ii < rqids.size(); ii++) {
								bqid = rqids.elementAt(ii);
								if (viewedGQIDs.contains(bqid)) {
									continue;
								}
								try {
									rSize += dataEngine.getDataCacheInfo(bqid).getUsedMemory();
									rTimes++;
								} catch (DSException dsex) {
									if (JRLog.isError(2)) {
										JRLog.error(2, "get data buffer information (rid: " + bqid + " ) error! ", dsex);
									}
								}
								// Cache containers take raw ids from the report-set list and skip
								// any id already in viewedGQIDs, so a raw buffer shared between
								// containers or engines is counted only once. Each id is marked
								// viewed even when its lookup fails.
								viewedGQIDs.addElement(bqid);
							}
						}
					} else if ((gSizeTmp = ci.getMaxRSize()) != -1) {
						rSize += gSizeTmp;
						rTimes++;
					}
					if ((gSizeTmp = ci.getMaxGSize()) != -1) {
						gSize += gSizeTmp;
						gTimes++;
					}
					dataSet = (JetRptDataSet) ReportTools.getDataSet(dc);
					DataBufferRunInfo dataSetInfo = new DataBufferRunInfoImpl(dataSet.getName(), dataSet.getDisplayName());
					dataSetInfo.setMaxPageNumber(dataSet.maxPageNumber.get());
					dataSetInfo.setRecordsPerPage(dataSet.recordsPerPage.get());
					dataSetInfo.setMaxGroupBufferSize(gSize);
					dataSetInfo.setMaxGroupBufferNum(gTimes);
					dataSetInfo.setMaxRawBufferSize(rSize);
					dataSetInfo.setMaxRawBufferNum(rTimes);

					containerNodes.addElement(new ContainerRunInfo(dcName, dc.getDisplayName(), dc.dataInherit.get(), dataSetInfo, ci.isCache()));
					if (JRLog.isTrace(5)) {
						JRLog.trace(5, name() + "\tJReportEngine collect data buffer information...");
						JRLog.indent("PrintDataBufferInformation");
						JRLog.trace(5, "\t\tdatacontainer = " + dcName + ", (disName: " + dc.getDisplayName() + ")");
						JRLog.trace(5, "\t\t" + dataSetInfo);
						JRLog.deIndent("PrintDataBufferInformation");
					}
				}
			}

		}
		if (containerNodes.size() > 0) {
			viewEngineRTInfo.setDataContainersInfo((ContainerRunInfo[]) containerNodes.toArray(new ContainerRunInfo[0]));

		}

		return viewEngineRTInfo;
	}

	protected Vector parseRptFilter(JetRptDataContainer container) {
		Vector mNames = null;
		// Type 1 reads mapping names from the sub-link info, and type 2 from the master-detail
		// info. Any other type returns null.
		if (getType() == 1) {
			mNames = afterInitParameter(container);
		} else if (getType() == 2) {
			mNames = afterRun(container);
		}
		return mNames;
	}

	private Vector afterInitParameter(JetRptDataContainer container) {
		Vector mNames = null;
		if (append(container)) {
			// Null unless the container's instance name is one of the link's target names.
			mNames = getMappingNameInSubLinks(afterRun.getSubLinks());
		}
		return mNames;
	}

	private Vector afterRun(JetRptDataContainer container) {
		Vector mNames = null;
		if (bFirstRun(container)) {
			// Names are gathered in this order: detail join, detail columns, then parameters in
			// detail.
			mNames = new Vector();
			ReportTools.addMappingNames(mNames, bFirstRun.getDetailJoin());
			Vector detailCols = bFirstRun.getDetailCols();
			if (detailCols != null && detailCols.size() > 0) {
				for (int i = 0; i < detailCols.size(); i++) {
					String mappName = (String) detailCols.elementAt(i);
					ReportTools.addMappingNames(mNames, mappName);
				}
			}
			Vector paraInDetail = bFirstRun.getParaInDetail();
			if (paraInDetail != null && paraInDetail.size() > 0) {
				for (int i = 0; i < paraInDetail.size(); i++) {
					String mappName = (String) paraInDetail.elementAt(i);
					ReportTools.addMappingNames(mNames, mappName);
				}
			}
		}
		return mNames;
	}

	protected boolean hasRptFilter(JetRptDataContainer container) {
		boolean hasLink = false;
		if (getType() == 1) {
			hasLink = append(container);
		} else if (getType() == 2) {
			hasLink = bFirstRun(container);
		}
		return hasLink;
	}

	private boolean append(JetRptDataContainer container) {
		boolean hasLink = false;
		String dcName = container.getInstName();
		if (afterRun != null) {
			Vector targets = afterRun.getTargetName();
			if (targets != null) {
				hasLink = targets.contains(dcName);
			}
		}
		return hasLink;
	}

	private boolean bFirstRun(JetRptDataContainer container) {
		boolean hasLink = false;
		String dcName = container.getInstName();
		if (bFirstRun != null) {
			Vector targets = bFirstRun.getTargetCompName();
			if (targets != null) {
				hasLink = targets.contains(dcName);
			}
		}
		return hasLink;
	}
}
