package jet.rptservice.design;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import jet.bean.EngineProperties;
import jet.bean.JREngine;
import jet.datastream.Communicator;
import jet.report.JetRptView;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.design.DesignService;
import jet.rptservice.api.exception.JRInteractionException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.RptSetIdGenerator;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.server.intf.engine.ConnectionInfoProvider;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.EngineErrorListener;
import jet.util.RuntimeInfo;

// Design service implementation: engine setup, report opening, view bookkeeping and undo/redo.
public class DesignServiceImpl implements DesignService {
	private final int FIRST_CODE = 0;
	private final int SECOND_CODE = 1;
	private final int THIRD_CODE = 2;
	private final int FOURTH_CODE = 3;

	private Hashtable engines = new Hashtable();
	private Vector rptSetIds = new Vector(); // Vector<String>
	private Object lock = new Object();

	private int formulaMode = 0;

	// pending interaction break points, keyed by scene id
	private Hashtable breakPoints = new Hashtable();
	private JBusinessLogic businessLogic = null;

	/**
	 * Generates a new report set id and registers it.
	 * @return String
	 */
	public String getReportId() {
		// The id is kept in rptSetIds so a later openReport accepts it.
		String rptSetId = RptSetIdGenerator.getRptSetId();
		rptSetIds.addElement(rptSetId);
		return rptSetId;
	}

	// returns the report set engine of the given id, or null if no engine exists
	private JRptSetEngine getRptSetEngine(String rptSetId) {
		JREngine engine = getJREngine(rptSetId);
		if (engine == null) {
			return null;
		}
		return engine.getRptSetEngine();
	}

	/**
	 * get server-side's engine
	 */
	public JREngine getJREngine(String rptSetId) {
		JREngine engine = (JREngine) engines.get(rptSetId);
		return engine;
	}

	/**
	 * Returns the communicator of the given report in the given report set,
	 * or null if no engine exists for the report set.
	 * @param rptSetId
	 * @param rptName
	 * @return
	 */
	public Communicator getCommunicator(String rptSetId, String rptName) {
		JRLog.trace(6, "DesignService.getCommunicator()..., rptSetId: "
				+ rptSetId + " rptName: " + rptName);

		JREngine engine = (JREngine) engines.get(rptSetId);
		// Null means no engine has been created for this report set yet.
		if (engine == null) {
			return null;
		}

		Communicator rst = engine.getCommunicator(rptName);

		JRLog.trace(6, "End of DesignService.getCommunicator(), return: " + rst);

		return rst;
	}

	/**
	 * Returns the rpt_set_id taken from param, which is also the key of the new engine.
	 */
	private String createEngine(Hashtable param) {
		String rptSetId = (String) param.get("rpt_set_id");

		EngineProperties ep;
		// get user_id and key from param, and create ep
		String userId = (String) param.get("user_id");
		String key = (String) param.get("key");
		String callerId = (String) param.get("caller_id");
		JdbcDriversConfig drivers = (JdbcDriversConfig) param.get("jdbc_drivers_config");
		String sb = (String) param.get("b_cache_zip");
		// b_cache_zip is read as a boolean that defaults to false when absent or not recognised.
		ep = new EngineProperties(userId, key, callerId, drivers, Tools.parseBoolean(sb, false));

		JREngine engine = new JREngine(ep);

		// The engine is stored before prepareEngineInfo runs, so prepareEngineInfo finds it and
		// does not create a second, property-less engine.
		engines.put(rptSetId, engine);

		prepareEngineInfo(rptSetId, param);
		return rptSetId;
	}

	private void prepareEngineInfo(String rptSetId, Hashtable param) {
		JRLog.trace(6, "DesignService.prepareEngineInfo()..., params = " + copyWithoutCredentials(param));

		JREngine engine = (JREngine) engines.get(rptSetId);
		if (engine == null) {
			engine = new JREngine();
			engines.put(rptSetId, engine);
		}
		engine.setDHTML(true);

		// Numeric parameters here and below are parsed with Integer.parseInt, so a non-numeric
		// value throws NumberFormatException and leaves the engine only partly configured.
		String limitedRecords = (String) param.get("limited_records");
		if (limitedRecords != null) {
			engine.setLimitedRecNum(Integer.parseInt(limitedRecords));
		}
		String rptSetName = (String) param.get("rpt_set_name");

		JetRptReportSet rptSet = (JetRptReportSet) param.get("report_set");
		// A supplied report set object takes precedence over rpt_set_name; the name is used only
		// when no report set is given.
		if (rptSet != null) {
			engine.setReportSet(rptSet);
		} else if (rptSetName != null) {
			engine.setReportName(rptSetName);
		}

		String catName = (String) param.get("cat_name");
		JRLog.trace(6, "key = cat_name value = " + catName);
		if (catName != null) {
			engine.setCatName(catName);
		}

		String uid = (String) param.get("user_id");
		if (uid != null) {
			engine.setUID(uid);
		}

		String key = (String) param.get("key");
		if (key != null) {
			engine.setKey(key);
		}

		String userName = (String) param.get("user_name");
		if (userName != null) {
			engine.setUserName(userName);
		}

		SecurityContext sc = (SecurityContext) param.get("security_context");
		if (sc != null) {
			engine.setSecurityContext(sc);

		}

		String priority = (String) param.get("priority");
		if (priority != null) {
			engine.setPriority(Integer.parseInt(priority));
		}

		String logLevel = (String) param.get("log_level");
		if (logLevel != null) {
			engine.setLogLevel(Integer.parseInt(logLevel));
		}

		String singleThread = (String) param
				.get("single_thread");
		if (singleThread != null) {
			JRLog.trace(6, "singleThread="+singleThread);
			engine.setSingleThread(Tools.parseBoolean(
					singleThread, false));
			JRLog.trace(6, "singleThread="+Tools.parseBoolean(
					singleThread, false));
		}

		String styleGroup = (String) param.get("style_group");
		if (styleGroup != null) {
			engine.setStyleGroup(styleGroup);
		}
		/*
		 * following parameters: locale,encoding
		 */
		Locale locale = (Locale) param.get("locale");
		if (locale != null) {
			engine.setLocale(locale);
		}
		String encoding = (String) param.get("encoding");
		if (encoding != null) {
			engine.setEncoding(encoding);
		}
		/*
		 * for nls
		 */
		Locale nlsLocale = (Locale) param.get("nls_locale");
		String nlsEncoding = (String) param.get("nls_encoding");
		Properties fontProps = (Properties) param.get("font_map_props");
		if (fontProps != null) {
			engine.setBoundleInfo(fontProps, nlsLocale, nlsEncoding);
		}

		String fromEncoding = (String) param
				.get("convert_from_encoding");
		String toEncoding = (String) param
				.get("convert_to_encoding");
		// Conversion is set only when both encodings are present; one alone is ignored.
		if (fromEncoding != null && toEncoding != null) {
			engine.setConvertEncoding(Integer.parseInt(fromEncoding), Integer
					.parseInt(toEncoding));
		}

		TimeZone timezone = (TimeZone) param.get("timezone");
		if (timezone != null) {
			engine.setTimeZone(timezone);
		}

		String clientName = (String) param.get("client_name");
		if (clientName != null) {
			engine.setClientName(clientName);
		}

		String tempPath = (String) param.get("temp_path");
		if (tempPath != null) {
			engine.setTempPath(tempPath);
		}

		String templatePath = (String) param.get("template_path");
		if (templatePath != null) {
			engine.setTemplatePath(templatePath);
		}

		String reportHome = (String) param.get("report_home");
		if (reportHome != null) {
			engine.setReportHome(reportHome);
		}

		String logFile = (String) param.get("log_file");
		if (logFile != null) {
			engine.setLogFile(logFile);
		}
		/*
		 * following parameters: db_url,db_user_name,
		 * db_user_password,db_jdbc_driver
		 */
		engine.setConnection(
				(String) param.get("db_url"),
				(String) param.get("db_user_name"),
				(String) param.get("db_user_password"),
				(String) param.get("db_jdbc_driver"));


		engine
				.setOnDemandReport(Tools.parseBoolean(
						(String) param.get("on_demand_report"), false));
		/*
		 * parameter values: properties first, then a values string, then a parameter file
		 */
		Properties propsValues = (Properties) param.get("param_properties");
		// Parameter values come from exactly one source: non-empty properties, else a non-empty
		// values string, else a non-empty parameter file name.
		if (propsValues != null && !propsValues.isEmpty()) {
			engine.setParamValues(propsValues);
		} else {
			String paramValues = (String) param.get("param_values");
			if (paramValues != null && paramValues.length() > 0) {
				engine.setParamValues(paramValues);
			} else {
				paramValues = (String) param.get("param_file");
				if (paramValues != null && paramValues.length() > 0) {
					engine.setParamFile(paramValues);
				}
			}
		}

		ServerInfo serverInfo = (ServerInfo) param.get("server_info");
		if (serverInfo != null) {
			engine.setServerInfo(serverInfo);
		}

		String thewhere = (String) param.get("where_portion");
		// Blank or whitespace-only where portions are ignored.
		if (thewhere != null && thewhere.trim().length() > 0) {
			engine.setWherePortion(thewhere);
		}
		thewhere = (String) param.get("where_name");
		if (thewhere != null && thewhere.trim().length() > 0) {
			engine.setNamedWherePortion(thewhere);
		}

		ConnectionInfoProvider connectionInfoProvider = (ConnectionInfoProvider) param
				.get("connection_info_provider");
		if (connectionInfoProvider != null) {
			engine.setConnectionInfoProvider(connectionInfoProvider);
		}

		EngineErrorListener[] ell = (EngineErrorListener[]) param
				.get("engine_error_listener");
		for (int i = 0; ell != null && i < ell.length; i++) {
			engine.addEngineListener(ell[i]);
		}

		Map parameters = (Map) param.get("runtime_info");
		if (parameters != null && !parameters.isEmpty()) {
			Iterator iter = parameters.keySet().iterator();
			while (iter.hasNext()) {
				String infoName = (String) iter.next();
				engine.setRuntimeInfo(infoName,
						(RuntimeInfo) parameters.get(infoName));
			}
		}

		String enableNLS = (String) param.get("national_Language_support");
		if (enableNLS != null) {
			int langOpt = Integer.parseInt(enableNLS);
			// Only modes 0, 1 and 2 are accepted; any other number is logged and the engine keeps
			// its current mode.
			if (langOpt == 0
					|| langOpt == 1
					|| langOpt == 2) {
				engine.setEnableNLS(langOpt);
			} else {
				JRLog.trace(5, "invalid nls mode: " + langOpt);
			}
		}

		String isDHTMLPipeline = (String) param
				.get("is_dhtml_pipeline");
		if (isDHTMLPipeline != null) {
			engine.setIsDHtmlPipe(Tools.parseBoolean(
					isDHTMLPipeline, false));
		}

		ScheduleListener scheduleListener = (ScheduleListener) param.get("schedule_listener");
		if (scheduleListener != null) {
			engine.addScheduleListeners(scheduleListener);
		}

		engine.setDhtmlInteract(true);

		Connection conn = (Connection) param.get("connection");
		if (conn != null) {
			engine.setConnection(conn);
		}

        String sortMemorySize = (String) param.get("sort_memory_size");
        if(sortMemorySize != null){
               engine.setSortMemorySize(Integer.parseInt(sortMemorySize));
        }

		JRLog.trace(6, "End of DesignService.prepareEngineInfo().");
	}

	private void setClientName(String cname) {
	}

	/**
	 * Sets the conversion encodings on the report set engine of the given id;
	 * does nothing if no engine exists for it.
	 *
	 * @param rptSetId
	 * @param fromEncoding
	 * @param toEncoding
	 */
	private void setConvertEncoding(String rptSetId, int fromEncoding,
			int toEncoding) {
		JREngine engine = (JREngine) engines.get(rptSetId);
		if (engine == null)
			return;
		JRptSetEngine rptSetEngine = engine.getRptSetEngine();

		rptSetEngine.setFromEncoding(fromEncoding);
		rptSetEngine.setToEncoding(toEncoding);
	}


	public ReportRst openReport(Hashtable params) {
		JRLog.trace(4, "DesignService.openReport()..., param(s): "
				+ copyWithoutCredentials(params));

		long t1 = System.currentTimeMillis();

		String rptSetId = (String) params.get("rpt_set_id");

		// Only ids issued by getReportId are accepted; an unknown or missing id returns null
		// rather than a ReportRst.
		if (rptSetId == null || !rptSetIds.contains(rptSetId)) {
			JRLog.error(1, "invalid report set id: " + rptSetId);
			return null;
		}

		JRLog.trace(6, "before initEngine.");

		// createEngine always builds a new engine and replaces any engine already stored under
		// this id, so reopening a report set discards the earlier engine's state.
		rptSetId = createEngine(params);

		JRLog.trace(6, "before get JREngine.");

		JREngine jrEngine = getJREngine(rptSetId);

		JRLog.trace(6, "before open report");
		Vector vParams = (Vector) params.get("rpt_name");
		if (vParams != null) {
			JRLog.trace(6, "runreport with report name");
			jrEngine.runReport(vParams);
			JetRptReportSet rptSet = jrEngine.getReportSet();
			if (rptSet != null) {
				String[] reportNames = (String[]) vParams.toArray(new String[0]);
				Vector[] viewNames = collectViewNames(rptSet, reportNames);
				syncReportStatus(rptSet, reportNames, viewNames);
			}
		} else {
			JRLog.trace(6, "runreport with open status.");
			jrEngine.runReport(false);
		}

		JRLog.trace(6, "jrEngine.runReport is over.");
		// 1st. check throwable
		Throwable te = jrEngine.getThreadError();
		if (te != null) {
			// special treatment for interaction
			if (te instanceof JRInteractionException) {
				JRLog.trace(6, "need interaction.");
				// store it in the breakPoints and wait for next step.
				int id = nextSceneId();
				BreakPoint bp = jrEngine.getBreakPoint();
				bp.setRptSetId(rptSetId);
				breakPoints.put(String.valueOf(id), bp);

				JRInteractionException jrie = (JRInteractionException) te;
				jrie.setSceneId(id);
			} else {
				JRLog.error(1, "run report failed. threadError: ",
						jrEngine.getThreadError());
			}
			return new ReportRst(rptSetId, null, null, -1, te, null);
		}

		JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();

		// Without a report set engine, the engine status is wrapped in a JRScheduleException
		// together with the engine's throwable.
		if (rptSetEngine == null) {
			String status = jrEngine.getStatus();
			Throwable t = jrEngine.getThrowable();
			return new ReportRst(rptSetId, null, null, -1, new JRScheduleException(
					220072, new String[]{status}, t),
					null);
		}
		JetRptReportSet rptSet = jrEngine.getRptSetEngine().getReportSet();
		String[] currentReportName = ReportTools.getCurrentReportName(rptSet);
		String currentReport = currentReportName[0];
		String currentViewName = currentReportName[1];

		// only when current report's status is open, can get its result
		JetRptReport currentRpt = rptSet.getReport(currentReport);
		// Status 0 means open; any other status returns a result with error code 0 and no report
		// content.
		if (currentRpt.getStatus() != 0) {
			JRLog.trace(6, "The current report isn't opened in the report set.");
			return new ReportRst(rptSetId, null, null, 0, null, null);
		}
		String[] reportNames = rptSetEngine.getReportNames();
		Vector[] viewNames = new Vector[reportNames.length];
		for (int i = 0; i < reportNames.length; i++) {
			Vector vTmp = new Vector();
			JRSReportEngine rptEngine = rptSetEngine.getReportEngine(reportNames[i]);
			String[] tmpViewNames = rptEngine.getViewNames();
			for (int j = 0; j < tmpViewNames.length; j++) {
				vTmp.addElement(tmpViewNames[j]);
			}
			viewNames[i] = vTmp;
		}
		ReportRst rr = getReportResult(rptSetId, currentReport, currentViewName);
		// On a successful first result the reports are refreshed and the result is fetched again,
		// so the returned result reflects the refresh.
		if (rr != null && rr.getErrorCode() == 0) {
			refreshReports(rptSetEngine, reportNames, viewNames);
			rr = getReportResult(rptSetId, currentReport, currentViewName);
		}
		// Names and views are taken again here, so checkViews gets lists read after
		// refreshReports, while deepDupWithName below still gets the lists read before it.
		String[] names = rptSetEngine.getReportNames();
		Vector[] vs = new Vector[names.length];
		for (int i = 0; i < vs.length; i++) {
			Vector v = new Vector();
			JRSReportEngine re = rptSetEngine.getReportEngine(names[i]);
			String[] vStr = re.getViewNames();
			for (int j = 0; j < vStr.length; j++) {
				v.addElement(vStr[j]);
			}
			vs[i] = v;
		}
		checkViews(rptSetEngine, names, vs);
		// Duplication runs only when the engine is neither a DHTML pipeline nor on-demand.
		if (!rptSetEngine.isDhtmlPipeline() && !rptSetEngine.isOnDemandReport()) {
			deepDupWithName(rptSetEngine, reportNames, viewNames);
		}

		long t2 = System.currentTimeMillis();
		JRLog.trace(6, "time: " + (t2 - t1));
		JRLog.trace(4, "End of DesignService.openReport(). return: " + rr);
		return rr;
	}

	/**
	 * copies the parameters without the security params, db user name and password
	 *
	 * @param original parameters given by logon request
	 * @return parameters to log
	 */
	private Map copyWithoutCredentials(Map original) {
		// A null map is returned as null; otherwise the caller's map is copied and never modified.
		if(null == original) {
			return original;
		}
		// HashMap is used so the copy can hold whatever the original holds; only the copy loses
		// the credential keys.
		HashMap toLog = new HashMap();
		toLog.putAll(original);
		toLog.remove("user_id");
		toLog.remove("key");
		toLog.remove("caller_id");
		toLog.remove("db_user_name");
		toLog.remove("db_user_password");
		return toLog;
	}

	// opens the given reports, closes all others, and makes the first one current
	// if the current report is not among them
	private void syncReportStatus(JetRptReportSet s, String[] rptNames, Vector[] vecs) {
		String curRptId = s.getCurReportId();
		int i;
		for (i = 0; i < rptNames.length; i++) {
			if (curRptId.equals(rptNames[i]))
				break;
		}
		if (i >= rptNames.length) {
			s.setCurReportId(rptNames[0]);
			JetRptReport rpt = s.getCurReport();
			String viewName = rpt.getCurViewName();
			if (!vecs[0].contains(viewName)) // the current view may not be among the given views
				rpt.setCurViewName((String) vecs[0].elementAt(0));
		}
		String[] rptNames2 = s.getAllReportsName();
		// Reports listed in rptNames get status 0 and their current view goes from 1 to 0; every
		// other report in the set gets status 1.
		for (int k = 0; k < rptNames2.length; k++) {
			int j;
			for (j = 0; j < rptNames.length; j++) {
				if (rptNames2[k].equals(rptNames[j])) {
					JetRptReport rpt = s.getReport(rptNames[j]);
					rpt.setStatus(0);
					JetRptView view = rpt.getCurrentViewObject();
					if (view.getStatus() == 1)
						view.setStatus(0);
					break;
				}
			}
			if (j == rptNames.length) {
				JetRptReport rpt = s.getReport(rptNames2[k]);
				rpt.setStatus(1);
			}
		}
	}

	/**
	 * collects the current view name of each given report
	 */
	private Vector[] collectViewNames(JetRptReportSet rsSource, String[] rptNames) {
		if (rsSource == null)
			return null;
		// Returns null, not an empty array, when the report set is null.
		Vector[] rst = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JetRptReport rptTmp = rsSource.getReport(rptNames[i]);
			if (rptTmp != null) {
				Vector vViewNames = new Vector();
				vViewNames.add(rptTmp.getCurViewName());
				rst[i] = vViewNames;
			}
		}
		return rst;
	}

	// clears the force-expired tables of all views and their sub-reports, recursively
	private void clearExpiredTables(ReportSetCenter rsCenter) {
		ReportCenter[] rptCenters = rsCenter.getReportCenters();
		for (int i = 0; i < rptCenters.length; i++) {
			ReportViewCenter[] rvCenters = rptCenters[i].getReportViewCenters();
			for (int j = 0; j < rvCenters.length; j++) {
				ReportViewCenter rvCenter = rvCenters[j];

				rvCenter.getForceExpiredTable().clearFET();

				JSubReportEngine[] sres = rvCenter.getAllSubReportEngine();
				for (int k = 0; k < sres.length; k++) {
					JSubReportEngine sre = sres[k];
					sre.getReportViewCenter().getForceExpiredTable().clearFET();
					// Recursion ends with sub-report sets that contain no sub-report engines.
					clearExpiredTables(sre.getReportSetCenter());
				}
			}
		}
	}

	private Throwable lookupThreadError(String rptSetId, String rptName, String viewName) {
		JREngine engine = getJREngine(rptSetId);
		return engine.getThreadError();
	}

	/**
	 * Assumes an engine with a report set engine exists for rptSetId; acts only on the current
	 * view of the current report.
	 */
	public void clearUndoRedoStack(String rptSetId) {
		JRptSetEngine rptSetEngine = ((JREngine) engines.get(rptSetId)).getRptSetEngine();
		JetRptReportSet rpsSource = rptSetEngine.getReportSet();
		String curRptName = rpsSource.getCurReportId();
		JRSReportEngine re = rptSetEngine.getReportEngine(curRptName);
		JetRptReport r = re.getReport();
		String curViewName = r.getCurViewName();

		ReportCenter rc = re.getReportCenter();
		ReportViewCenter currentRVC = rc.getReportViewCenter(curViewName);

		currentRVC.getActionManager().clearStack();
	}


	/**
	 * Answers for the current view of the current report only; other views keep their own action
	 * stacks.
	 */
	public boolean canUndo(String rptSetId) {
		JRptSetEngine rptSetEngine = ((JREngine) engines.get(rptSetId)).getRptSetEngine();
		JetRptReportSet rpsSource = rptSetEngine.getReportSet();
		String curRptName = rpsSource.getCurReportId();
		JRSReportEngine re = rptSetEngine.getReportEngine(curRptName);
		JetRptReport r = re.getReport();
		String curViewName = r.getCurViewName();

		ReportCenter rc = re.getReportCenter();
		ReportViewCenter currentRVC = rc.getReportViewCenter(curViewName);

		return currentRVC.getActionManager().canUndo();
	}

	public boolean canRedo(String rptSetId) {
		JRptSetEngine rptSetEngine = ((JREngine) engines.get(rptSetId)).getRptSetEngine();
		JetRptReportSet rpsSource = rptSetEngine.getReportSet();
		String curRptName = rpsSource.getCurReportId();
		JRSReportEngine re = rptSetEngine.getReportEngine(curRptName);
		JetRptReport r = re.getReport();
		String curViewName = r.getCurViewName();

		ReportCenter rc = re.getReportCenter();
		ReportViewCenter currentRVC = rc.getReportViewCenter(curViewName);

		return currentRVC.getActionManager().canRedo();
	}

	public ReportRst redo(String rptSetId) {
		JRLog.trace(6, "DesignService.redo()...");

		Hashtable param = new Hashtable();
		param.put("rpt_set_id", rptSetId);

		// Action code 1 is passed for redo and 0 for undo; both act through doAction on the given
		// report set.
		return doAction(1, param);
	}

	public ReportRst undo(String rptSetId) {
		JRLog.trace(6, "DesignService.undo()...");

		Hashtable param = new Hashtable();
		param.put("rpt_set_id", rptSetId);

		return doAction(0, param);
	}
}
