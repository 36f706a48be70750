package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.ExportEngineForViewer;
import jet.export.print.JReportPrintListener;
import jet.jetc.ReadFailureException;
import jet.log.JRLogger;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JCommunicator;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.EngineRuntimeInfo;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

public class JREngine
implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine {
	public final static int gbEncoding;
	private JRSetEngine getDrivers = null;
	private String getCommunicator = "";
	private String getExtraNameChar = null;
	private EngineErrorImpl getBindUniverse;
	String currentReportName = null;
	Throwable lastError = null;
	private boolean currentThread;
	private boolean getCurRuntimeInfo = true;
	private Hashtable getFile = new Hashtable();
	private Vector clearReferedBy, close;

	JdbcDriversConfig driversConfig;
	private String checkEnv = null, checkToken = null, addFileQuery = "No Report Load";
	private int displayName = -1;
	private ResultSet resultSet = null;
	private boolean enableSQLStmtCreator;

	private static JRLogger GetQueryByResourceName;
	static CPUToken deleteWherePortion;
	private static String exportHtmlBodyToStream;

	public boolean exportToHtml(ExportInfo exportInfo, HtmlParameter htmlParam){
		boolean ret = true;
		Communicator com = null;
		String reportName = exportInfo.getReportName();
		String viewName = exportInfo.getViewName();

		String rstFileName = exportInfo.getRstName();
		if(rstFileName != null){
			int[] pageNums = exportInfo.getPageNums();
			// An IOException leaves com null, so the method returns false below, with the cause
			// kept in lastError.
			try{	com = getCommunicator(rstFileName, pageNums, reportName, viewName);
			}catch(java.io.IOException e){ lastError = e; handleExportError(e);}
		}else{
			// A missing report name falls back to the current report, and its current view when
			// the view is also missing. Without a report set nothing can be resolved and false is
			// returned.
			if(reportName == null){
				JetRptReportSet reportSet = getDrivers.getReportSet();
				if(reportSet == null) return false;
				reportName = reportSet.getCurReportId();
				if(viewName == null) viewName = reportSet.getReport(reportName).getCurViewName();
			}
			if(viewName == null){
				JetRptReportSet reportSet = getDrivers.getReportSet();
				if(reportSet == null) return false;
				viewName = reportSet.getReport(reportName).getCurViewName();
			}
			// getExtraNameChar must be set before getCommunicator, which reads it as the export
			// style group. Every exit after this point resets it to null.
			getExtraNameChar = buildIndexedName(reportName, 1);
			com = getCommunicator(reportName, viewName);	
			if(com != null){
				enableFileFlag(reportName, null);
				checkToken(com);
			}
		}

		if(com == null){
			getExtraNameChar = null;
			return false;
		}

		String fileName = exportInfo.getFileName();
		OutputStream stream = exportInfo.getStream();

		// Export is bracketed by two checkToken calls. The start call passes 0 and true. The end
		// call passes the elapsed milliseconds and false. displayName is 1 in between and -1
		// afterwards.
		if(deleteWherePortion != null){
			deleteWherePortion.checkToken(this, 0, true);
			displayName = 1;
		}

		long time = System.currentTimeMillis();
		if(fileName != null){
			try{
				Timestamp ts = new Timestamp(time);
				String traceMsg = toString() + '@';
				if(JRLog.isTrace(6))JRLog.trace(6, new StringBuffer(traceMsg).append("Export html at@").append(ts).toString());
				List list = ExportEngine.exportToHtmlFile(com, fileName, htmlParam, getEngineErrorListeners());
				clearReferedBy = new Vector( list);

				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());

				// A thread error is recorded in addFileQuery but fails the export only when the
				// error type is 1; otherwise the result stays true. A clean run records "OK".
				if(getThreadError() != null){
					addFileQuery = getThreadError().getMessage();
					if(getBindUniverse.getErrorType() == 1) ret = false;
				}else addFileQuery = "OK";
			}catch(ExpException e){ ret = false; lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}
		}
		if(deleteWherePortion != null){
			long time1 = System.currentTimeMillis();
			deleteWherePortion.checkToken(this, time1 - time, false);
			displayName = -1;
		}

		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return ret;
	}

	public boolean exportHtmlBodyToStream(ExportInfo exportInfo, OutputStream stream, HtmlParameter htmlParam, String info){
		boolean ret = true;
		Communicator com = null;
		String reportName = exportInfo.getReportName(),
			   viewName = exportInfo.getViewName();

		String rstFileName = exportInfo.getRstName();
		if(rstFileName != null){
			int[] pageNums = exportInfo.getPageNums();
			try{	com = getCommunicator(rstFileName, pageNums, reportName, viewName);
			}catch(java.io.IOException e){ lastError = e; handleExportError(e);}
		}else{
			if(reportName == null){
				JetRptReportSet reportSet = getDrivers.getReportSet();
				if(reportSet == null) return false;
				reportName = reportSet.getCurReportId();
				if(viewName == null) viewName = reportSet.getReport(reportName).getCurViewName();
			}
			if(viewName == null){
				JetRptReportSet reportSet = getDrivers.getReportSet();
				if(reportSet == null) return false;
				viewName = reportSet.getReport(reportName).getCurViewName();
			}
			getExtraNameChar = buildIndexedName(reportName, 1);
			com = getCommunicator(reportName, viewName);
			if(com != null) enableFileFlag(reportName, null);
		}

		if(com == null){
			getExtraNameChar = null;
			return false;
		}

		OutputStream imgStream = exportInfo.getStream();

		if(deleteWherePortion != null){
			deleteWherePortion.checkToken(this, 0, true);
			displayName = 1;
		}

		long time = System.currentTimeMillis();
		// exportInfo's stream receives images while the stream parameter receives the HTML body.
		// Without an image stream nothing is exported, yet the method still returns true.
		if(imgStream != null){
			try{
				Timestamp ts = new Timestamp(time);
				String traceMsg = toString() + '@';
				if(JRLog.isTrace(6))JRLog.trace(6, new StringBuffer(traceMsg).append("Export html stream at@").append(ts).toString());
				List list = ExportEngineForViewer.exportHtmlBodyToStream(com, imgStream, stream, htmlParam, info, getEngineErrorListeners());
				clearReferedBy = new Vector( list);

				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());

				if(getThreadError() != null){
					addFileQuery = getThreadError().getMessage();
					if(getBindUniverse.getErrorType() == 1) ret = false;
				}else addFileQuery = "OK";
			}catch(ExpException e){ ret = false; lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}catch(java.io.IOException e){ ret = false; lastError = e; handleExportError(e);
			}
		}
		if(deleteWherePortion != null){
			long time1 = System.currentTimeMillis();
			deleteWherePortion.checkToken(this, time1 - time, false);
			displayName = -1;
		}

		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return ret;
	}

	public boolean exportToRtf(ExportInfo exportInfo, RtfParameter htmlParam){
		boolean ret = true;
		Communicator com = null;
		String reportName = exportInfo.getReportName(),
			   viewName = exportInfo.getViewName();

		String rstFileName = exportInfo.getRstName();
		if(rstFileName != null){
			int[] pageNums = exportInfo.getPageNums();
			try{	com = getCommunicator(rstFileName, pageNums, reportName, viewName);
			}catch(java.io.IOException e){ lastError = e; handleExportError(e);}
		}else{
			if(reportName == null){
				JetRptReportSet reportSet = getDrivers.getReportSet();
				if(reportSet == null) return false;
				reportName = reportSet.getCurReportId();
				if(viewName == null) viewName = reportSet.getReport(reportName).getCurViewName();
			}
			if(viewName == null){
				JetRptReportSet reportSet = getDrivers.getReportSet();
				if(reportSet == null) return false;
				viewName = reportSet.getReport(reportName).getCurViewName();
			}
			getExtraNameChar = buildIndexedName(reportName, 8);
			com = getCommunicator(reportName, viewName);
			if(com != null){
				enableFileFlag(reportName, null);
				checkToken(com);
			}
		}

		if(com == null){
			getExtraNameChar = null;
			return false;
		}

		String fileName = exportInfo.getFileName();
		OutputStream stream = exportInfo.getStream();

		if(deleteWherePortion != null){
			deleteWherePortion.checkToken(this, 0, true);
			displayName = 1;
		}
		long time = System.currentTimeMillis();
		if(fileName != null){
			try{
				Timestamp ts = new Timestamp(time);
				String traceMsg = toString() + '@';
				if(JRLog.isTrace(6))JRLog.trace(6, new StringBuffer(traceMsg).append("Export rtf at@").append(ts).toString());
				List list = ExportEngine.exportToRtfFile(com, fileName, htmlParam, getEngineErrorListeners());

				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());
				close = new Vector( list);

				if(getThreadError() != null){
					addFileQuery = getThreadError().getMessage();
					if(getBindUniverse.getErrorType() == 1) ret = false;
				}else addFileQuery = "OK";
			}catch(ExpException e){ lastError = e; handleExportError(e);
				getExtraNameChar = null;
				disableFileFlag(reportName, null);
				return false;
			}catch(JRStopEngineException e){ getExtraNameChar = null;
				disableFileFlag(reportName, null);
				return false;
			}
		}

		// File and stream export may both run on the same communicator. The elapsed time is
		// measured from the same start, so the stream timing includes the file export. For
		// example, a 300 ms file plus 200 ms stream logs 500 ms.
		if(stream != null){
			try{
				Timestamp ts = new Timestamp(time);
				String traceMsg = toString() + '@';
				if(JRLog.isTrace(6))JRLog.trace(6, new StringBuffer(traceMsg).append("Export rtf stream at@").append(ts).toString());
				ExportEngine.exportToRtfStream(com, stream, htmlParam, getEngineErrorListeners());
				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());

				if(getThreadError() != null){
					addFileQuery = getThreadError().getMessage();
					if(getBindUniverse.getErrorType() == 1) ret = false;
				}else addFileQuery = "OK";
			}catch(ExpException e){ ret = false; lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}
		}
		if(deleteWherePortion != null){
			long time1 = System.currentTimeMillis();
			deleteWherePortion.checkToken(this, time1 - time, false);
			displayName = -1;
		}

		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return ret;
	}

	/**
	 * Reads rpt_name, view_name, rst_file_name, page_num, export_file_name, export_stream and
	 * b_no_margin (default false). Returns true only after a successful file export; no stream
	 * export is done.
	 */
	private boolean exportToRtf(Hashtable hash){
		boolean ret = false;
		Communicator com = null;
		String reportName = (String)hash.get("rpt_name");
		String viewName = (String)hash.get("view_name");
		String rstFileName = (String)hash.get("rst_file_name");

		if(rstFileName != null){
			int[] pageNums = (int[])hash.get("page_num");
			try{	com = getCommunicator(rstFileName, pageNums, reportName, viewName);
			}catch(java.io.IOException e){ lastError = e;}
		}else{
			getExtraNameChar = buildIndexedName(reportName, 8);
			com = getCommunicator(reportName, viewName);
			if(com != null) enableFileFlag(reportName, null);
		}

		if(com == null){
			getExtraNameChar = null;
			return false;
		}

		String fileName = (String)hash.get("export_file_name");
		OutputStream stream = (OutputStream)hash.get("export_stream");
		boolean bNoMargin = Tools.parseBoolean((String)hash.get("b_no_margin"), false);

		if(fileName != null){
			try{
				RtfParameter reParam = new RtfParameter();
				reParam.setNoMargin(bNoMargin);
				List list = ExportEngine.exportToRtfFile(com, fileName, reParam, getEngineErrorListeners());
				close = new Vector( list);
				ret = true;
			}catch(ExpException e){ lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}
		}
		getExtraNameChar = null;
		disableFileFlag(reportName, null);
		return ret;
	}

	/**
	 * Both overloads open with bOpenEnable set to true.
	 */
	public Communicator getCommunicator(String reportName){
		return getCommunicator(reportName, null, true);
	}

	public Communicator getCommunicator(String reportName, String viewName){
		return getCommunicator(reportName, viewName, true);
	}

	/**
	 * Resolves the export style group against the report and writes it back into env, which is
	 * returned. If the report is not in the set, env is returned unchanged.
	 */
	private RuntimeInfo checkEnv(String reportID, RuntimeInfo env){
		String groupName = env.getExportStyleGroup();
		JetRptReport rpt = getDrivers.getReportSet().getReport(reportID);
		if(rpt != null){
			groupName = ReportTools.getActualExportStyleGroup(groupName, rpt);
			env.setExportStyleGroup(groupName);
		}
		return env;
	}

	/**
	 * For on-demand reports, requesting the last page drives the engine to finish its run. A stop
	 * exception is swallowed.
	 */
	private void checkToken(Communicator com){
		if(com instanceof JCommunicator && getRptSetEngine().isOnDemandReport()){
			try{ ((JCommunicator)com).getOnDemandLastPage();
				if(JRLog.isTrace(6))JRLog.trace(6, "Prompt to finish engine running. ");
			}catch(JRStopEngineException e){}
		}
	}

	public Communicator getCommunicator(String reportName, String viewName, boolean bOpenEnable){
		Communicator com = null;
		if(getRptSetEngine() != null){
			com = getDrivers.getCommunicator(reportName, viewName, bOpenEnable);
			// Engines of type 1 skip all runtime-info reconciliation and get the communicator as
			// first fetched.
			if(getRptSetEngine().getType() == 1) return com;
			RuntimeInfo info1 = getCurRuntimeInfo(reportName);
			RuntimeInfo info = getRuntimeInfo(reportName);
			RuntimeInfo curEnv;
			boolean isNewEnv = false;

			// A report without its own runtime info gets a fresh EngineRuntimeInfo that inherits
			// only the high-precision flag from the current info.
			if(info == null){
				curEnv = new EngineRuntimeInfo();
				if(info1 != null) curEnv.setHighPrecision(info1.isHighPrecision());
			}else{
				curEnv = checkEnv(reportName, info);
			}
			// Style group precedence: getExtraNameChar (set by the export methods) wins, then the
			// report's default group. Empty strings are treated as absent, and an existing group
			// is never overwritten here.
			if(curEnv.getExportStyleGroup() == null){
				String rptGroupName = getDrivers.getDefaultStyleGroup(getRptSetEngine(), reportName);
				if(getExtraNameChar != null && getExtraNameChar.length() > 0)
					curEnv.setExportStyleGroup(getExtraNameChar);
				else if(rptGroupName != null && rptGroupName.length() > 0)
					curEnv.setExportStyleGroup(rptGroupName);
			}

			JetRptReport rpt = getDrivers.getReportSet().getReport(reportName);
			if(rpt != null){
				// Relayout is decided only for reports found in the set. When getReport returns
				// null, isNewEnv stays false and the existing layout is kept.
				isNewEnv = !ReportTools.equals(curEnv, info1, rpt);
			}

			// the runtime info changed, so the report is laid out again
			if(!enableSQLStmtCreator && isNewEnv){
				if(JRLog.isTrace(6))JRLog.trace(6, "current RuntimeInfo: " + info1 + ", new Info: " + curEnv);
				if(JRLog.isTrace(6))JRLog.trace(6, "relayoutReport(" + reportName + ")");

				checkToken(com);

				if(com instanceof JCommunicator && getRptSetEngine().isOnDemandReport()){
					// On-demand reports are polled every 100 ms until the communicator reports
					// isTouchGroupsBreak, and interrupts are ignored so the wait keeps going. Only
					// after that is stopLayout called, so layout is never stopped while the data
					// engine is still mid-run.
					while(!((JCommunicator)com).isTouchGroupsBreak()){
						synchronized(com){
							try{com.wait(100);
							}catch(InterruptedException e){
							}
						}
						if(JRLog.isTrace(6))JRLog.trace(6, "Prompt to finish data engine of " + reportName);
					}
					getRptSetEngine().stopLayout(reportName, viewName);
				}

				if(!currentThread) attachCommunicator(com);
     			if(getFile.get(reportName) != null){
     				synchronized(com){
     					// Blocks while the getFile entry for this report holds the string "true".
     					// Values in getFile must be Strings for this cast. With no entry for the
     					// report, relayout proceeds without waiting.
     					while(((String)getFile.get(reportName)).equals("true")){
     						try{
     							com.wait(100);
     						}catch(InterruptedException e){
     							if(GetQueryByResourceName.isErrorEnabled()){
     								GetQueryByResourceName.error("", e);
     							}
     						}
     					}
     				}
     			}
				relayout(reportName, curEnv);
			}
			// The communicator is fetched again so that, after a relayout, the caller gets one
			// built for the new runtime info rather than the one fetched before it.
			return getDrivers.getCommunicator(reportName, viewName, bOpenEnable);
		}
		return com;
	}

	/**
	 * Both entries are null when no report set is loaded.
	 */
	private String[] getCurrentReportAndView(){
		String reportName = null,
			   viewName = null;
		if(getDrivers.getReportSet() != null){
			reportName = getDrivers.getReportSet().getCurReportId();
			viewName = getDrivers.getReportSet().getCurReport().getCurViewName();
		}
		return new String[]{reportName, viewName};
	}

	public Vector getCurrReportParams() {
	  return null;
	}

	/**
	 * type 0 covers the current report, 1 the opened reports and 2 all reports; any other type
	 * returns null. A report set that fails to load yields an empty array instead.
	 */
	public static String[] getAllDataSource(String rptSetName, int type){
		String[] ret = new String[0];
		JetRptReportSet rs = null;
		String[] rptNames = null;
		String[][] viewNames = null;
		JetRptReport rpt = null;
		Vector vct_containers = null;
		Vector vct_dataSources = new Vector();

		try{ rs = ReportTools.loadReportSet(rptSetName, null, false, JetUUniverse.GetCurrentUniverse());
		}catch(ReadFailureException e){JRLog.error(1, e);}
		if(rs == null) return ret;

		switch(type){
			case 0 :{
				rptNames = new String[]{rs.getCurReportId()};
				viewNames = new String[1][];
				viewNames[0] = rs.getReport(rptNames[0]).getViews().getAllViewNames();
				break;
			}
			case 1 :{
				rptNames = rs.getOpenedRptNames();
				viewNames = new String[rptNames.length][];
				for(int i = 0; i < rptNames.length; i++){
					viewNames[i] = rs.getReport(rptNames[i]).getViews().getAllViewNames();
				}
				break;
			}
			case 2 :{
				rptNames = rs.getAllReportsName();
				viewNames = new String[rptNames.length][];
				for(int i = 0; i < rptNames.length; i++){
					viewNames[i] = rs.getReport(rptNames[i]).getViews().getAllViewNames();
				}
				break;
			}
			default: return null;
		}

		for(int i = 0; i < rptNames.length; i++){
			for(int j = 0; j < viewNames[i].length; j++){
				rpt = rs.getReportView(rptNames[i], viewNames[i][j]);
				vct_containers = ObjectLogicFactory.getReportSetLogic().getDataContainers(rpt);
				for(int k = 0; k < vct_containers.size(); k++){
					JetRptDataContainer container = (JetRptDataContainer)vct_containers.elementAt(k);
					String dataSource = ReportTools.getDataSourceName(container);
					// Duplicates are dropped while first-seen order is kept. For example, sources
					// A, B, A give {A, B}.
					if(dataSource != null && !vct_dataSources.contains(dataSource)){
						vct_dataSources.add(dataSource);
					}
				}
			}
		}

		ret = new String[vct_dataSources.size()];
		vct_dataSources.copyInto(ret);
		return ret;
	}

}
