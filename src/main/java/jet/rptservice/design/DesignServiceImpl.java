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
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.DataSetCenter;
import java.io.File;
import jet.connect.DbValue;
import jet.jetc.ReadFailureException;
import jet.report.JetLink;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptPicture;
import jet.report.JetRptSubLink;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.manager.EngineManager;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.util.DbValueComparer;
import jet.JRStopEngineException;
import jet.bean.ReportInfo;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.rptservice.api.design.LinkRecordInfo;
import jet.rptservice.design.masterdetail.MasterDetailAPITools;
import jet.rptservice.engine.infocenter.ActiveMastDetailExecutor;
import jet.rptservice.util.DataTools;
import jet.universe.businesslogic.BLException;
import java.io.InputStream;
import java.io.OutputStream;
import jet.bean.ExcelParameter;
import jet.bean.ExportInfo;
import jet.bean.HtmlParameter;
import jet.bean.PDFParameter;
import jet.bean.PSParameter;
import jet.bean.RtfParameter;
import jet.bean.TextParameter;
import jet.bean.XmlParameter;
import jet.controls.JetColumnName;
import jet.controls.JetObject;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.universe.JetUQueriable;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.impl.BasicValidationService;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSortContainer;
import jet.rptservice.design.validation.ActionValidator;
import jet.rptservice.design.validation.RSDValidationContext;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.security.AccessController;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.HierarchyInfo;
import jet.util.TreeIterater;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemField;
import jet.rptservice.design.masterdetail.SearchInfo;
import jet.rptservice.design.masterdetail.SeekInfo;
import jet.rptservice.engine.infocenter.InactiveMastDetailExecutor;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.ReportFormat;
import jet.controls.JetEnumeration;
import jet.dataengine.api.DSException;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptColAttr;
import jet.report.table.JetRptNewTable;
import jet.rptservice.design.util.GetValueTools;
import jet.universe.tools.UniverseTools;
import jet.connect.DbColDesc;
import jet.controls.JetProperty;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.dataengine.groupengine.GroupModel;
import jet.reportLogic.objectLogic.ReportSetLogic;
import jet.universe.exception.CannotFindEntity;
import java.util.ArrayList;
import jet.dataengine.api.group.GroupTool;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.rptservice.api.design.BrowseInfo;
import com.mirevo.security.api.exception.NoPermissionException;
import java.security.acl.Permission;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.universe.businesslogic.CategoryInfo;
import jet.report.JetRptReportBody;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectLogic.DataContainerConvertor;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.report.JetRptSort;
import jet.reportLogic.action.ActionException;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.rptservice.api.exception.JRInvalidActionException;
import jet.rptservice.design.validation.BLSecurityValidationContext;
import jet.rptservice.security.AccessControllerFactory;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.objectLogic.DataSetLogic;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfo;
import jet.reportLogic.objectLogic.resourceLogic.DataContainerInfoFactory;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.rptservice.api.design.DrillPathInfo;
import jet.rptservice.engine.infocenter.InnerDrillPathInfo;
import jet.util.IntKeyHashtable;
import java.util.Set;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.universe.JetUFormulaInterface;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.IExpressionInfo;
import jet.reportLogic.objectInfo.SectionObjectInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.TableLogic;
import chart.ChartDefinition;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.report.JetRptSection;
import jet.universe.DataCollection;
import jet.universe.JetUDatabase;
import jet.universe.businesslogic.FilterInfo;
import java.sql.ResultSet;
import java.sql.Types;
import jet.dataengine.api.GoProcessor;
import jet.dataengine.api.group.ResultSetExt;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.util.EngineRuntimeInfo;
import jet.util.IntVector;
import jet.rptservice.api.design.QueryCategory;

// Design service implementation: engine setup, report opening, view bookkeeping and undo/redo.
public class DesignServiceImpl implements DesignService {
	private final int CHAR_DESC = 0;
	private final int SECOND_CODE = 1;
	private final int THIRD_CODE = 2;
	private final int FOURTH_CODE = 3;

	private Hashtable jrEngines = new Hashtable();
	private Vector rptSetIds = new Vector(); // Vector<String>
	private Object sceneIdLock = new Object();

	private int lastSceneId = 0;

	// pending interaction break points, keyed by scene id
	private Hashtable breakPoints = new Hashtable();
	private JBusinessLogic permissionRoot = null;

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
		JREngine engine = (JREngine) jrEngines.get(rptSetId);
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

		JREngine engine = (JREngine) jrEngines.get(rptSetId);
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
		jrEngines.put(rptSetId, engine);

		prepareEngineInfo(rptSetId, param);
		return rptSetId;
	}

	private void prepareEngineInfo(String rptSetId, Hashtable param) {
		JRLog.trace(6, "DesignService.prepareEngineInfo()..., params = " + copyWithoutCredentials(param));

		JREngine engine = (JREngine) jrEngines.get(rptSetId);
		if (engine == null) {
			engine = new JREngine();
			jrEngines.put(rptSetId, engine);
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
		JREngine engine = (JREngine) jrEngines.get(rptSetId);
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
		ReportRst rr = getReportRst(rptSetId, currentReport, currentViewName);
		// On a successful first result the reports are refreshed and the result is fetched again,
		// so the returned result reflects the refresh.
		if (rr != null && rr.getErrorCode() == 0) {
			runReportForCurData(rptSetEngine, reportNames, viewNames);
			rr = getReportRst(rptSetId, currentReport, currentViewName);
		}
		// Names and views are taken again here, so regenerateDrillPathInfos gets lists read after
		// runReportForCurData, while waitEngineFinished below still gets the lists read before it.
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
		regenerateDrillPathInfos(rptSetEngine, names, vs);
		// Waiting runs only when the engine is neither a DHTML pipeline nor on-demand.
		if (!rptSetEngine.isDhtmlPipeline() && !rptSetEngine.isOnDemandReport()) {
			waitEngineFinished(rptSetEngine, reportNames, viewNames);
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
		JRptSetEngine rptSetEngine = ((JREngine) jrEngines.get(rptSetId)).getRptSetEngine();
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
		JRptSetEngine rptSetEngine = ((JREngine) jrEngines.get(rptSetId)).getRptSetEngine();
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
		JRptSetEngine rptSetEngine = ((JREngine) jrEngines.get(rptSetId)).getRptSetEngine();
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


	/*
	 * (non-Javadoc)
	 * 
	 * @see jet.rptservice.api.design.DesignService#activeReportSheet(java.lang.String,
	 *      java.lang.String)
	 */

	public ReportRst activeReportSheet(String rptSetId, String rptName) {
		JRLog.trace(6,
				"DesignService.activeReportSheet()..., rptSetId : " + rptSetId
						+ " rptName: " + rptName);

		JREngine jreEngine = (JREngine) jrEngines.get(rptSetId);
		if (jreEngine == null) {
			JRScheduleException e = new JRScheduleException(
					250001,
					new String[] { rptSetId }, null);

			// Code 3 with error 250001 is returned when no engine is registered for the report set
			// id.
			return new ReportRst(rptSetId, rptName, null, 3,
					e, this);
		}

		JRptSetEngine engine = jreEngine.getRptSetEngine();
		JetRptReportSet reportSet = engine.getReportSet();
		// The report is made current before its view engine is looked up.
		reportSet.setCurReportId(rptName);

		JetRptReport rptBook = reportSet.getReport(rptName);
		String curViewName = rptBook.getCurViewName();

		JReportEngine viewengine = engine.getReportViewEngine(rptName,
				curViewName);

		ReportViewCenter viewCenter = viewengine.getReportViewCenter();
		// The force-expired table is cleared on every activation, whether or not the view is then
		// rebuilt.
		viewCenter.getForceExpiredTable().clearFET();
		if (!viewCenter.isReportValid()) {
			if (engine.isDHTML()
					&& (engine.isDhtmlPipeline() || engine.isOnDemandReport())) {
				JReportEngine reportViewEngine = engine.getReportViewEngine(
						rptName, curViewName);

				if (reportViewEngine != null) {
					JCommunicator communicator = (JCommunicator) reportViewEngine
							.getCommunicator();
					if (communicator != null) {
						// on demand 报表先停止 layout，再等待流引擎结束
						if (engine.isOnDemandReport()) {
							reportViewEngine.stopLayoutOnly();
						}
						communicator.waitStreamEngineFinished();
					}
				}
			}

			String[] appReportNames = { rptName };
			Vector[] appViewNames = { new Vector() };
			appViewNames[0].addElement(curViewName);
			Vector[] subReportNames = new Vector[] { new Vector() };

			// 按报表集引擎汇总主报表和各子报表需要刷新原始数据的 DataSet 名称
			Map dupNames = new HashMap();
			JSubReportEngine[] subEngines = viewCenter
					.getAllSubReportEngine();
			// Index -1 stands for the main view engine, so it is handled before any sub-report
			// engine. Its entry in dupNames therefore already exists when sub-reports that share
			// its report set engine are merged into it.
			for (int i = -1; i < subEngines.length; i++) {
				JReportEngine aEngine = i == -1 ? viewCenter.getReportViewEngine() : subEngines[i];
				ReportViewCenter aCenter = aEngine.getReportViewCenter();
				if (aCenter.getActionRst() == null) {
					continue;
				}
				String[] names = aCenter
						.getActionRst().getDataSetNamesToRefreshRawData();
				if (names == null || names.length <= 0) {
					continue;
				}
				// Sub-reports sharing a report set engine with an earlier entry get the union of
				// both name lists, without duplicates and in first-seen order. Any other engine
				// simply stores its own list under its key.
				if (aEngine instanceof JSubReportEngine
						&& dupNames.containsKey(aEngine
								.getRptSetEngine())) {
					String[] oldNames = (String[]) dupNames
							.get(aEngine.getRptSetEngine());
					if (oldNames != null) {
						Vector aV = new Vector();
						for (int j = 0; j < oldNames.length; j++) {
							if (!aV.contains(oldNames[j])) {
								aV.addElement(oldNames[j]);
							}
						}
						for (int j = 0; j < names.length; j++) {
							if (!aV.contains(names[j])) {
								aV.addElement(names[j]);
							}
						}
						names = (String[]) (aV.toArray(new String[aV
								.size()]));
					}
				}
				dupNames.put(aEngine.getRptSetEngine(), names);
			}

			Map aMap = getDataContainersForDataSets(viewCenter, dupNames);
			subReportNames[0].addElement(aMap);
			// Data sets are reloaded only when canRunAll returns false for the collected
			// map. Views are refreshed either way and are told which case applied.
			boolean runFirst = !canRunAll(aMap, true, true);
			if (runFirst) {
				this.runReportWithoutBrowseInfo(engine, appReportNames, appViewNames, subReportNames);
			}
			this.runReportWithBrowseInfo(engine, appReportNames, appViewNames, subReportNames, runFirst);
		}

		ReportRst rst = new ReportRst(rptSetId, rptName, curViewName,
				0, null, this);
		JRLog.trace(6, "End of DesignService.activeReportSheet().");
		return rst;
	}

	/**
	 * curIndex 为 -1 或 [0, rptNames.length) 内的下标
	 * 
	 * @return ReportRst
	 */
	public ReportRst openReportSheets(String rptSetId, String[] rptNames,
			int curIndex, Map runtimeInfos) {
		JRLog.trace(6, "DesignService.openReportSheet()..., rptSetId : "
				+ rptSetId + " rptNames: " + Tools.toString(rptNames)
				+ " curIndex: " + curIndex);

		// 检查输入参数
		if (rptNames == null || rptNames.length == 0) {
			JRLog.error(1, "rptNames is null or length is zero.");
			JRScheduleException e = new JRScheduleException(
					250004);

			return new ReportRst(rptSetId, null, null, 3, e,
					this);
		}

		// -1 means no report becomes current, and the report set keeps its existing current report
		// and view.
		if ((curIndex < -1) || (curIndex >= rptNames.length)) {
			JRLog.error(1, "invalid curIndex, index out of bound.");
			JRScheduleException e = new JRScheduleException(
					250004);

			return new ReportRst(rptSetId, null, null, 3, e,
					this);
		}

		JREngine jreEngine = (JREngine) jrEngines.get(rptSetId);
		if (jreEngine == null) {
			JRLog.error(1,
					"invalid parameter, code: 250001");
			JRScheduleException e = new JRScheduleException(
					250001,
					new String[] { rptSetId }, null);

			return new ReportRst(rptSetId,
					curIndex == -1 ? null : rptNames[curIndex], null,
					3, e, this);
		}
		JRptSetEngine engine = jreEngine.getRptSetEngine();
		JetRptReportSet reportSet = engine.getReportSet();
		// This snapshot is taken before the engines are prepared, so parameters added by opening
		// these reports can be found later by comparing it with the live buffer.
		Hashtable engineParamBuffer = (Hashtable) engine.getParamsBuffer()
				.clone();

		// These defaults stay in effect unless curIndex selects one of rptNames in the loop below.
		String curReportId = reportSet.getCurReportId();
		JetRptReport rptBook = reportSet.getCurReport();
		String curViewName_curReport = rptBook.getCurViewName();

		// 更新打开，关闭信息
		Vector[] appViewNames = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			appViewNames[i] = new Vector();

			JetRptReport jrpt = reportSet.getReport(rptNames[i]);
			// Status 0 marks the report as open; openReRunReport treats any other status as not
			// opened.
			jrpt.setStatus(0);

			String view_name = jrpt.getCurViewName();
			appViewNames[i].addElement(view_name);

			if (curIndex != -1) {
				if (curIndex == i) {
					curReportId = rptNames[i];
					curViewName_curReport = view_name;

					reportSet.setCurReportId(curReportId); // 正准备打开..
				}
			}

		}

		// 把 runtimeInfo 分配给对应报表的各个 view
		if (runtimeInfos != null && !runtimeInfos.isEmpty()) {
			Iterator it = runtimeInfos.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Runtime info keyed by a report name not in rptNames is ignored.
				int index = Tools.getIndex(key, rptNames);
				if (index >= 0) {
					RuntimeInfo rInfo = (RuntimeInfo) runtimeInfos.get(key);
					for (int j = 0; j < appViewNames[index].size(); j++) {
						String viewN = (String) appViewNames[index]
								.elementAt(j);
						engine.setRuntimeInfo(key, viewN, rInfo);
					}
				}
			}
		}

		engine.prepareReportEngines(rptNames, appViewNames);

		try {
			engine.preinitEngineAbsolute(rptNames, appViewNames);
		} catch (EngingPreinitException e) {
			JRLog.error(1,
					"a error occurs during preiniting engine.");

			JRScheduleException e2 = new JRScheduleException(e);

			return new ReportRst(rptSetId, curReportId, curViewName_curReport,
					-1, e2, this);
		} catch (JRScheduleException e) {
			JRLog.error(1,
					"a error occurs during preiniting engine.");

			return new ReportRst(rptSetId, curReportId, curViewName_curReport,
					-1, e, this);
		}
		engine.initRunEngineAbsolute(rptNames, appViewNames);

		// refresh dataSetCenter
		for (int i = 0; i < rptNames.length; i++) {
			for (int j = 0; j < appViewNames[i].size(); j++) {
				String viewName = (String) appViewNames[i].elementAt(j);
				JReportEngine viewEngine = engine.getReportViewEngine(
						rptNames[i], viewName);
				engine.getReportSetCenter().refreshDataSetCenter(
						viewEngine.getReportViewCenter());
			}
		}

		Vector topDataSetUsed = engine.getReportSetCenter().getUsedDataSet(
				rptNames, appViewNames);
		// A null result becomes an empty array, so the data set initialisation block below is
		// skipped.
		String topUsedDataSets[] = topDataSetUsed == null ? new String[0]
				: (String[]) topDataSetUsed.toArray(new String[0]);

		Map fmls = new HashMap();
		for (int i = 0; i < rptNames.length; i++) {
			for (int j = 0; j < appViewNames[i].size(); j++) {
				String viewName = (String) appViewNames[i].elementAt(j);
				addViewName(fmls, rptNames[i], viewName);
			}
		}

		if (topUsedDataSets.length > 0) {
			Map rstMap = new HashMap();
			ActionRst rst = new ActionRst();
			// All collected data set names go into a single ActionRst stored under key "0".
			rstMap.put(String.valueOf(0), rst);
			for (int i = 0; i < topUsedDataSets.length; i++) {
				DataSetCenter dataSetCenter = engine
						.getReportSetCenter().getDataSetCenter(topUsedDataSets[i]);
				// A pending raw query takes precedence over a pending cube query for the same data
				// set.
				if (dataSetCenter.needInitQuery()) {
					rst.addDataSetNamesToRefreshRawData(
							topUsedDataSets[i]);
				} else if (dataSetCenter.needInitCubeQuery()) {
					rst.addDataSetNamesToRefreshCube(topUsedDataSets[i]);
				}
			}
			this.spreadActionRst(engine, curReportId,
					curViewName_curReport, rstMap, fmls);

			String[] fullReportNames = engine.getReportNames();
			for (int i = 0; i < fullReportNames.length; i++) {
				JRSReportEngine rptEngine = engine.getReportEngine(fullReportNames[i]);
				String[] viewNames = rptEngine.getViewNames();
				for (int j = 0; j < viewNames.length; j++) {
					JReportEngine viewEngine = rptEngine
							.getViewEngine(viewNames[j]);
					ReportViewCenter aCenter = viewEngine
							.getReportViewCenter();
					// Views already collected into fmls are skipped in this pass.
					if (this.contains(fmls, fullReportNames[i], viewNames[j])) {
						continue;
					}
					// 收集该 view 中使用了需要初始化查询的 DataSet 的数据容器
					Vector instances = new Vector();
					for (int k = 0; k < topUsedDataSets.length; k++) {
						DataSetCenter dataSetCenter = engine
								.getReportSetCenter().getDataSetCenter(
										topUsedDataSets[k]);
						if (dataSetCenter.needInitQuery()
								|| dataSetCenter.needInitCubeQuery()) {
							String[] containerNames = aCenter
									.getAllDataContainerNames();
							
							JetRptReport ajet = aCenter.getOriReportView();
							for (int m = 0; m < containerNames.length; m++) {
								JetRptDataContainer dc = (JetRptDataContainer) ajet
										.nameToObject(containerNames[m]);
								DataSet dataset = ReportTools.getDataSet(dc);
								if (dataset != null
										&& dataset.getName().equals(
												topUsedDataSets[k])) {
									if (dataSetCenter
											.needInitQuery()) {
										instances.addElement(new DCDataInstanceInfo(dc, true,true));
									} else if(viewEngine.canGetCubeCursor(dc)) {
										instances.addElement(new DCDataInstanceInfo(dc, true,true));
									}
								}								
							}
						}
					}
					// The refresh below runs only for views that have at least one container to
					// refresh.
					if (instances.isEmpty()) {
						continue;
					}
					this.waitAndStopLayout(viewEngine);
					DataContainerNode rootDataContainer = aCenter
							.getRootDataContainer();
					for (int j2 = 0; j2 < instances.size(); j2++) {
						DCDataInstanceInfo dInfo = (DCDataInstanceInfo) instances
								.elementAt(j2);
						this.closeSubReportQueries(viewEngine, dInfo.container,
								rootDataContainer, dInfo.hasInfo,dInfo.hasOriValue);
					}
				}
			}
		}

		Hashtable params = new Hashtable();
		for (int i = 0; i < rptNames.length; i++)
			params.put(rptNames[i], appViewNames[i]);

		try {
			engine.prepareParamBuff(params);
		} catch (JRScheduleException e) {
			// A failure while preparing the parameter buffer returns code 3 with no view name.
			return new ReportRst(rptSetId, curReportId, null,
					3, e, this);
		}

		Hashtable curEngineParamsBuffer = engine.getParamsBuffer();
		// New parameters are looked for only when the buffer size changed. A change that keeps the
		// size the same goes undetected here.
		if (engineParamBuffer.size() != curEngineParamsBuffer.size()) {
			Hashtable added = new Hashtable();
			Vector newPDes = new Vector();
			Enumeration keys = curEngineParamsBuffer.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				if (!engineParamBuffer.containsKey(name)) { // 新增..
					ParamDesc pDesc = (ParamDesc) curEngineParamsBuffer
							.get(name);
					newPDes.addElement(pDesc);
					added.put(name, pDesc);
				}
			}

			JRScheduleException selectException = null;

			// This is a separate table holding the entries present before show values are set, and
			// it is handed to RelatedParamManager.
			Hashtable curEngParaBufClone = new Hashtable();
			curEngParaBufClone.putAll(curEngineParamsBuffer);

			// Every new parameter is attempted even after a failure. Only the last exception is
			// kept and reported.
			for (int i = 0; i < newPDes.size(); i++) {
				ParamDesc desc = (ParamDesc) newPDes.elementAt(i);
				try {
					engine.SetShowValueForOneParamDesc(desc);
				} catch (SQLException e2) {
					selectException = new JRScheduleException(
							220052,
							new String[] { e2.getMessage() }, e2);
				} catch (ClassNotFoundException e2) {
					selectException = new JRScheduleException(
							220014, e2);
				} catch (InvalidParameterException e2) {
					selectException = new JRScheduleException(
							220014, e2);
				}
			}

			// A show-value failure returns code -1, while a choice-value failure below returns
			// code 3. Neither result carries this service.
			if (selectException != null) {
				return new ReportRst(rptSetId, curReportId,
						curViewName_curReport, -1,
						selectException, null);
			}

			RelatedParamManager manager = new RelatedParamManager(
					curEngParaBufClone, added, engine.getUniverse());

			ParamDesc[] updatedDesc = null;
			try {
				updatedDesc = manager.setChoiceValues();
			} catch (SQLException e1) {
				selectException = new JRScheduleException(
						220052,
						new String[] { e1.getMessage() }, e1);
			} catch (ClassNotFoundException e1) {
				selectException = new JRScheduleException(
						220014, e1);
			} catch (InvalidParameterException e1) {
				selectException = new JRScheduleException(
						220014, e1);
			}

			if (selectException != null) {
				return new ReportRst(rptSetId, curReportId,
						curViewName_curReport, 3,
						selectException, null);
			} else {
				List sortedDescs = ObjectLogicFactory.getReportSetLogic()
						.getSortParameters(engine.getReportSet(), null);
				// The report is not run yet. The break point saved under this scene id keeps the
				// data sets, reports, views and current view needed to continue the run later.
				int id = nextSceneId();
				JRInteractionException inExp = new JRInteractionException(
						1, manager.sortParamDescs(updatedDesc, sortedDescs), manager);
				inExp.setSceneId(id);
				BreakPoint breakPoint = new BreakPoint(topUsedDataSets,
						topUsedDataSets.length, rptNames, appViewNames,
						curReportId, curViewName_curReport);

				breakPoint.setRptSetId(rptSetId);
				this.breakPoints.put(String.valueOf(id), breakPoint);
				return new ReportRst(rptSetId, curReportId,
						curViewName_curReport, 5, inExp, null);
			}

		}

		ReportRst aRst = null;
		try {
			// Start index 0 runs the used data sets from the first one.
			aRst = this.runReport(rptSetId, topUsedDataSets, 0, rptNames,
					appViewNames, curReportId, curViewName_curReport);
		} catch (JRScheduleException e) {
			aRst = new ReportRst(rptSetId, curReportId, curViewName_curReport,
					4, e, null);
		}
		// Drill paths are regenerated even when runReport threw and aRst holds the error.
		this.regenerateDrillPathInfos(engine, rptNames, appViewNames);
		JRLog.trace(6, "End of DesignService.openReportSheets(), return: "
				+ aRst);

		return aRst;
	}

	/**
	 * @return ReportRst
	 * 
	 *         <br>
	 *         输入:
	 *         save_file_name,rpt_set_id,rsd_runtime_info
	 */
	public ReportRst openReRunReport(Hashtable params) {
		JRLog.trace(6, "DesignService.openReRunReport(), params: "
				+ copyWithoutCredentials(params));

		String saveFileName = (String) params.get("save_file_name");
		String rptSetId = (String) params.get("rpt_set_id");
		// An unknown or missing report set id yields null rather than a ReportRst.
		if (rptSetId == null || !rptSetIds.contains(rptSetId)) {
			JRLog.error(1, "invalid report set id: " + rptSetId);
			return null;
		}

		this.createEngine(params);

		JREngine engine = (JREngine) jrEngines.get(rptSetId);
		RuntimeInfo info = (RuntimeInfo) params.get("rsd_runtime_info");
		if (info != null) {
			engine.setRuntimeInfoByStatus(2, info);
		}
		engine.runReport(saveFileName);

		// Any non-zero engine error code is passed back unchanged as the result code, together
		// with the thread error.
		if (engine.getEngineErrorCode() != 0) {
			Throwable e = engine.getThreadError();

			JRLog.trace(6, "errorCode: "
					+ engine.getEngineErrorCode());
			JRLog.trace(6, "Exception: " + e);

			JRLog.trace(6,
					"status: " + engine.getStatus() + " reason: "
							+ engine.getReason());

			JRLog.trace(6, "The .rsd file isn't opened !");

			return new ReportRst(rptSetId, null, null,
					engine.getEngineErrorCode(), engine.getThreadError(), null);
		}

		// 检查runReport进入后,当前report是否成功打开.
		JetRptReportSet rptSet = engine.getRptSetEngine().getReportSet();
		// Index 0 holds the current report name and index 1 its current view name.
		String ids[] = ReportTools.getCurrentReportName(rptSet);
		String curReportId = ids[0];
		String curViewName = ids[1];

		JetRptReport rptBook = rptSet.getReport(curReportId);
		if (rptBook.getStatus() != 0) {
			JRLog.trace(6,
					"The current report isn't opened in the report set.");

			// 当前报表没有在报表集中打开
			return new ReportRst(rptSetId, null, null, 0, null,
					null);
		}

		JRptSetEngine engineRst = engine.getRptSetEngine();

		String[] rptNames = engineRst.getReportNames();
		Vector[] rptViewNames = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			rptViewNames[i] = new Vector();
			String[] viewNames = engineRst.getReportEngine(rptNames[i])
					.getViewNames();
			for (int j = 0; j < viewNames.length; j++)
				rptViewNames[i].addElement(viewNames[j]);
		}

		// The current view is activated once, and only if that succeeds are all views refreshed
		// and the view activated again. A failed first activation is returned as is.
		ReportRst aRst = this.getReportRst(rptSetId, curReportId, curViewName);
		if (aRst != null && aRst.getErrorCode() == 0) {
			this.runReportForCurData(engineRst, rptNames, rptViewNames);
			aRst = this.getReportRst(rptSetId, curReportId, curViewName);
		}
		String[] reNames = engineRst.getReportNames();
		Vector[] reViewNames = new Vector[reNames.length];
		for (int i = 0; i < reViewNames.length; i++) {
			reViewNames[i] = new Vector();
			String[] viewNames = engineRst.getReportEngine(reNames[i])
					.getViewNames();
			for (int j = 0; j < viewNames.length; j++)
				reViewNames[i].addElement(viewNames[j]);
		}
		this.regenerateDrillPathInfos(engineRst, reNames, reViewNames);

		// Waiting for the engines is skipped for DHTML pipeline and on-demand report sets.
		if (!engineRst.isDhtmlPipeline() 
				&& !engineRst.isOnDemandReport()) {
			this.waitEngineFinished(engineRst, rptNames, rptViewNames);
		}

		JRLog.trace(6,
				"End of DesignService.openReRunReport(). return:\n: " + aRst);
		return aRst;
	}

	/**
	 * @return String
	 *         <p>
	 *         获取一个JREngine所对应的rptSetId
	 */
	private String rptSetIdOf(JREngine rptSet) {
		// Hashtable.contains searches values, not keys. The loop then matches by identity and
		// returns the first key found.
		if (jrEngines == null || !jrEngines.contains(rptSet)) {
			return null;
		}
		Enumeration keys = jrEngines.keys();
		while (keys.hasMoreElements()) {
			String rptSetId = (String) keys.nextElement();
			if (jrEngines.get(rptSetId) == rptSet) {
				return rptSetId;
			}
		}
		return null;
	}
	
    /**
     * Returns the instance names of the query data containers behind the update targets of this
     * view, or null when the set has no targets.
     */
    private String[] resolveParamNames( JRptSetEngine rptSetEngine,
            String rptName,
            String viewName,
            LinkInfo linkInfo,
            MasterDetailInfo masterInfo){
    	
    	JReportEngine rptEngine = rptSetEngine.getReportViewEngine( rptName, viewName );
    	
        //collect dsNames that the updCompNames used directly.
    	String[] updCompNames = null;
    	// Type 1 sets take their targets from link info and type 2 sets from master-detail info.
    	// Any other type yields null, so nothing is collected.
    	if( rptSetEngine.getType() == JRptSetEngine.ENGINE_TYPE_LINK ){
    		updCompNames = getLinkTargetNames(linkInfo);
    	}else if( rptSetEngine.getType() == JRptSetEngine.ENGINE_TYPE_DETAIL ){
    		updCompNames = getMasterTargetNames(masterInfo);
    	}
    	if(updCompNames == null) return null;
    	
    	Vector dsNames =  new Vector();
    	ReportViewCenter rvCenter = rptEngine.getReportViewCenter();
    	for(int i=0; i<updCompNames.length; i++){
    		JetRptObject dataObj = (JetRptObject)rvCenter.getOriReportView().nameToObject( updCompNames[i] );
    		JetRptDataContainer dataContainer = rvCenter.getQueryDataContainer( dataObj );
    		// Targets without a query data container add nothing to the result.
    		if( dataContainer != null ) dsNames.addElement( dataContainer.getInstName() );
    	}
    	return (String[])dsNames.toArray(new String[ dsNames.size() ]);
	}
	
    private String[] getMasterTargetNames( MasterDetailInfo masterInfo){
        Vector vt = masterInfo.getTargetCompName();
        return vt == null ? null : (String[]) vt.toArray(new String[vt.size()]);
	}
	
    private String[] getLinkTargetNames( LinkInfo linkInfo){
        Vector vt = linkInfo.getTargetName();
        return vt == null ? null : (String[]) vt.toArray(new String[vt.size()]);
	}

    /**
     * Gathers the given names together with every descendant reported by the view center, with
     * each descendant listed once. Null input gives null.
     */
    private String[] collectNamesWithDescendants( ReportViewCenter rvCenter,
            String[] instNames,
            boolean bNoDuplicate){
        if( instNames == null ){
            return null;
        }
        Vector oDsNames = new Vector();
        for( int i = 0; i < instNames.length; i++ ){
            if( bNoDuplicate && !oDsNames.contains( instNames[i] ) ){
                oDsNames.addElement( instNames[i] );
            }

            String[] dsNames = rvCenter.getDescendant( instNames[i] );
            if( dsNames == null ){
                continue;
            }
            for( int j = 0; j < dsNames.length; j++ ){
                if( !oDsNames.contains( dsNames[j] ) )
                    oDsNames.addElement( dsNames[j] );
            }
        }
        return (String[])oDsNames.toArray( new String[oDsNames.size()] );
    }
	
    /**
     * Runs a report view again. The rptSetId must already be a key in engines, or the cast result
     * is null and the call throws.
     */
    private void runReport( String rptSetId,
            String rptName,
            String viewName,
            JSubLinkContainer linkContainer,
            JDetailContainer detailContainer,
            boolean bNewInit ){
        JRLog.trace( 6, "DesignServiceImpl.runReport()..." );
        JRptSetEngine rptSetEngine = ( (JREngine)jrEngines.get( rptSetId ) ).getRptSetEngine();
        JReportEngine rptEngine = rptSetEngine.getReportViewEngine( rptName, viewName );
        ReportViewCenter rvCenter = rptEngine.getReportViewCenter();

        //collect dsNames that the updCompNames used directly.
        String[] updCompNames = null;
        if( rptSetEngine.getType() == JRptSetEngine.ENGINE_TYPE_LINK ){
            updCompNames = resolveParamNames( rptSetEngine, rptName, viewName, rptSetEngine.getLinkInfo(), null );
            rptEngine.setLinkContainer( linkContainer );
        }else if( rptSetEngine.getType() == JRptSetEngine.ENGINE_TYPE_DETAIL ){
            updCompNames = resolveParamNames( rptSetEngine, rptName, viewName, null, rptSetEngine.getMasterDetailInfo() );
            rptEngine.setDetailContainer( detailContainer );
        }
        ActionRst rst = new ActionRst();

        // On a new init every data set used by the view refreshes its cube. Otherwise only the
        // containers behind the link targets, plus their descendants, are modified.
        if( bNewInit ){
            Vector vtDataSetNames = rvCenter.getUsedDataSet();
            for( int i = 0; vtDataSetNames != null && i < vtDataSetNames.size(); i++ ){
                rst.addDataSetNamesToRefreshCube( (String)vtDataSetNames.elementAt( i ) );
            }
        }else{
            String[] dsNames = collectNamesWithDescendants( rvCenter, updCompNames, true );
            if( dsNames != null ){
                for( int i = 0; i < dsNames.length; i++ ){
                    rst.addDataContainerNamesToModify( dsNames[i] );
                }
            }
        }
        rst.setOriDCRootNode( rvCenter.getRootDataContainer() );
        HashMap hm = new HashMap();
        // The result is keyed by the filtered engine keyword of this view.
        hm.put( emptyToZero( rvCenter.getEngineKeyWord() ), rst );
        runReport( rptSetId, rptName, viewName, hm );
        JRLog.trace( 6, "End of DesignServiceImpl.runReport()..." );
    }
    
	/*
	*return the result of the link report; a parameter request is returned
	*as a break point, a failed service call as an error result.
	*/
	public ReportRst openLinkReport( Hashtable params ){
		// Parameters are read by fixed keys. link_info is required, because it is dereferenced
		// without a check.
		JRLog.trace( 6, "DesignService.openLinkReport()..., params = " + copyWithoutCredentials(params) );

		String rptSetId = (String) params.get( "rpt_set_id" );
		String rptName = 		(String) params.get( "rpt_name" );

		ActionWithValueInfo lInfo = (ActionWithValueInfo) params.get( "link_info" );
		String runCompName = lInfo.getObjectName();
		List vDvs = lInfo.getAvailableValues();
		if( vDvs != null )
		for( int i = 0; vDvs != null && i < vDvs.size(); i ++ ){
			DbValueComparer dv = (DbValueComparer)vDvs.get(i);
			JRLog.trace( 6, "col: " + dv.columnName + " value: " + dv.getValue() );			
		}
		
		JREngine engine = (JREngine)jrEngines.get( rptSetId );
        ConnectionInfoProvider provider = (ConnectionInfoProvider) params.get( "connection_info_provider" );
		// The engine's provider is replaced only when the caller supplies one.
		if(provider != null) engine.setConnectionInfoProvider(provider);
		String vcEngineKeyword = (String) params.get( "engine_keyword" );
		
		ReportViewCenter rvCenter;
		try{
			rvCenter = cacheReportView(resolveViewCenter(rptSetId, rptName), vcEngineKeyword);
		}catch( JRSInvalidParameterException e ){
			JRSInvalidParameterException ex = new JRSInvalidParameterException( 250004, 
					new String[]{rptSetId + "," + rptName + "," + vcEngineKeyword}, null );
			// Status 3 marks an error result. Its message arguments carry the set id, report name
			// and keyword.
			return new ReportRst( rptSetId, rptName, null, 3, ex, this );
		}
		
		JRptSetEngine parEngine = rvCenter.getReportViewEngine().getReportSetCenter().getRptSetEngine();
		JReportEngine parRptEngine = rvCenter.getReportViewEngine();
		
		JetRptObject compObj = (JetRptObject)parRptEngine.getReport().nameToObject( runCompName );
		Vector linkTarget = null;
		JetLink link = null;
		// Only fields and pictures carry links. A missing or different object gives an error
		// result, not an exception.
		if( compObj == null ){
			JRLog.error( 2, "object of " + runCompName + " doesn't exist!" );
			JRSInvalidParameterException ex = new JRSInvalidParameterException( 250010, 
					new String[]{runCompName}, null );
			return new ReportRst( rptSetId, rptName, null, 3, ex, this );
		}else if( compObj instanceof JetRptField ){
			link = ((JetRptField)compObj).link;
			linkTarget = ((JetRptField)compObj).linkTargetCompInst.get();
		}else if( compObj instanceof JetRptPicture ){
			link = ((JetRptPicture)compObj).link;
			linkTarget = ((JetRptPicture)compObj).linkTargetCompInst.get();
		}else{
			JRLog.error( 2, "link report only support on field and picture, object is " + compObj );
			JRSInvalidParameterException ex = new JRSInvalidParameterException( 250010, 
					new String[]{runCompName}, null );
			return new ReportRst( rptSetId, rptName, null, 3, ex, this );
		}

		//setting up environment of links, for example, get the engine
		String[] tmpStrings = JetRptField.parseRptName( link.getReportName() );		
		String linkRptSetName = tmpStrings[0];
		String linkRptName = tmpStrings[1];
		String linkViewName = tmpStrings[2];
		
		// Linked engines are cached per component. A null here means this link is opened for the
		// first time: the set is loaded, a new engine is registered under a fresh id, and the
		// whole report is initialised. On later opens the engine and its key are reused, and only
		// the affected data containers run again.
		JREngine LinkEngine = rvCenter.getLinkReportEngine( runCompName );
		boolean bNewInit;
		JetRptReportSet repSet;
		String detailChId;
		if( LinkEngine == null ){
			bNewInit = true;
			try {
				String repSetPath = parEngine.getReportSet().getPath();
				// The linked report set is looked up beside the parent set. Adding the separator
				// keeps the join correct: "/rpts" plus "link.cls" becomes "/rpts/link.cls" rather
				// than "/rptslink.cls".
				if( !repSetPath.endsWith( File.separator ) ){
					repSetPath += File.separator;
				}
				repSet = ReportTools.loadReportSet( repSetPath + linkRptSetName, "", false, parEngine.getUniverse() );
			} catch (ReadFailureException ex) {
				JRLog.error( 1, "", ex );
				// A read failure returns null, not a ReportRst, so callers must handle a null
				// result.
				return null;
			}
			RuntimeInfo runInfo = (RuntimeInfo) params.get( "runtime_info" );
			detailChId = getReportId();
			LinkEngine = EngineManager.createLinkedReportEngine(repSet, parRptEngine, runCompName, link, linkTarget, runInfo);
			jrEngines.put ( detailChId, LinkEngine );
			LinkEngine.setReportName( linkRptSetName );
		}else{
			bNewInit = false;
			repSet = LinkEngine.getRptSetEngine().getReportSet();
            detailChId = rptSetIdOf(LinkEngine);
		}
		
		//fill report and view name if null.
		if( linkRptName == null || linkRptName.equals("") ){
			linkRptName = repSet.getCurReportId();
		}
		if( linkViewName == null || linkViewName.equals("") ){
			linkViewName = repSet.getReport( linkRptName ).getCurViewName();
		}

		//initial run Name, reportName and viewName.
		String[] reportName = new String[1];
		Vector[] viewName = new Vector[1];
		{
			reportName[0] = linkRptName;
			viewName[0] = new Vector();
			viewName[0].addElement( linkViewName );
		}
		
		//truelly update component.
		JSubLinkContainer container = new JSubLinkContainer();
		container.setReportEngine( parRptEngine );

		try{
			container.initialSubLinks( link, linkTarget, lInfo.getAvailableValues() );
		}catch( JRScheduleException ex ){
			return new ReportRst( detailChId, linkRptName, linkViewName, 3, ex, this );
		}
		
		// Reached when the linked report is not the current one. The report named by the link gets
		// status 0 and every other report in the set gets status 1, and then it becomes the
		// current report. A view gets 0 whenever its name equals linkViewName, and 1 otherwise.
		if( linkRptName != repSet.getCurReportId() ){
			String[] repNames = repSet.getAllReportsName();
			for( int i = 0; i < repNames.length; i ++ ){
				String[] viewNames = repSet.getAllRptViewNames( repNames[i] );
				JetRptReport rptSet = repSet.getReport( repNames[i] );
				if( linkRptName.equals(repNames[i])){
					rptSet.setStatus( 0 );
				}else{
					rptSet.setStatus( 1 );
				}
				for( int j = 0; j < viewNames.length; j ++ ){
					JetRptView rptView = rptSet.getViewObject( viewNames[j] );
					if( viewNames[j] != null && viewNames[j].equals( linkViewName ) )
						rptView.setStatus( 0 );
					else
						rptView.setStatus( 1 );
				}
			}
			repSet.setCurReportId( linkRptName );
		}
	
// 		init the param dialog, if some paras are not bound with formulas in the target report.
		if( bNewInit ){
			ParamDesc[] pd = loadParamDescs( detailChId );					
			
			if(pd != null && pd.length > 0){
				boolean[] linkCnt = new boolean[pd.length];
				for(int i=0; i<linkCnt.length; i++) linkCnt[i] = false;
				Vector subLinkVt = link.getLink().links;
				if( subLinkVt != null && subLinkVt.size() > 0 ){
					for( int v = 0; v < subLinkVt.size(); v++ ){
						Object obj = subLinkVt.elementAt( v );
						if( obj instanceof JetRptSubLink ){
							String column = ((JetRptSubLink)obj).sNSubColumn.toUpperCase();
							for( int p = 0; p<linkCnt.length; p++ ){
								if( column.equalsIgnoreCase( pd[p].getName() )){
									linkCnt[p] = true;
									break;
								}
							}
						}
					}
				}

				Vector unMatch = new Vector();
				for(int i=0; i<pd.length; i ++ ){
					if( linkCnt[i] == false ){
						unMatch.addElement( pd[i] );
					}
				}
				JRptSetEngine newRptSetEngine2 = LinkEngine.getRptSetEngine();
				ParamDesc[] unMatchPd = (ParamDesc[])unMatch.toArray(new ParamDesc[unMatch.size()]);
				// Parameters the link does not bind stop the run here. The break point is stored
				// under the scene id so the request can be found again, and status 5 is returned
				// with the parameters that are still needed.
				if( unMatchPd != null && unMatchPd.length > 0 ){
					//parameters not bound by the link: stop here and ask for them
					int scene = nextSceneId();
					JRInteractionException cException = new JRInteractionException( 1, unMatchPd );
					cException.setSceneId(scene);
					String[] sDataSetName = toStringArray( newRptSetEngine2.getAllDataSetName() );
					Vector vtView = new Vector();
					vtView.addElement( linkViewName );
					BreakPoint point = new BreakPoint( sDataSetName, 0, new String[]{ linkRptName }, new Vector[]{ vtView }, linkRptName, linkViewName );
					point.setRptSetId( detailChId );
					point.setLinkReportInfo( link, linkTarget, lInfo, parRptEngine );

					breakPoints.put( String.valueOf( scene ), point );
					JRLog.trace( 6, "need parameter for link report, link rpt set id: " + detailChId );
					return new ReportRst( detailChId, linkRptName, linkViewName, 5, 
							cException, this );
				}
				// A clone of each link value is given to the parameter, not the link's own
				// instance. An invalid value is only logged, and the loop goes on to the next
				// sub-link with the same name, because the break is reached only on success.
				List vtDbv = container.getSubLinks();
				boolean runFormula = false;
				if( vtDbv != null && vtDbv.size() > 0 ){
					for( int p = 0; p < pd.length; p++ ){
						for( int l = 0; l < vtDbv.size(); l++ ){
							DbValueComparer value = (DbValueComparer)vtDbv.get(l);
							if( pd[p].getName().equalsIgnoreCase( value.columnName ) ){
								try {
									pd[p].setValue( (DbValue)value.value.clone(), newRptSetEngine2.getLocale() );
									runFormula = true;
									break;
								}catch (InvalidParameterException e) {
									JRLog.trace( 4, e );
								}
							}
						}
					}
				}
				// The view is initialised again and its data sets refreshed only when at least one
				// parameter received a value.
				if( runFormula ){
					JReportEngine rptEngine1 = newRptSetEngine2.getReportViewEngine( linkRptName, linkViewName );
					rptEngine1.initRun();
					newRptSetEngine2.getReportSetCenter().refreshDataSetCenter( rptEngine1.getReportViewCenter() );
				}
			}
		}
		
		// Link runs pass no detail container.
		runReport( detailChId, linkRptName, linkViewName, container, null, bNewInit );
		
		// A thread error is logged but does not stop the method. The returned status comes from
		// the engine error code below.
		if( LinkEngine.getThreadError() != null ){
    		LinkEngine.getThreadError().printStackTrace();
    		JRLog.error( 1, "", LinkEngine.getThreadError() );
    		JRLog.error( 1, "run report failed." );
    	}
    	
    	//	the following methods must be invoked after run report so that they can
    	// 	get the correct values.
		int returnCode = LinkEngine.getEngineErrorCode( linkRptName );
		Throwable exception = null;
		// Any nonzero code attaches an error built for the linked report and view.
		if( returnCode != 0 ){
			exception = lookupThreadError( detailChId, linkRptName, linkViewName );
		}
		regenerateDrillPathInfos( LinkEngine.getRptSetEngine(), reportName, viewName );
					
		ReportRst rst = new ReportRst( detailChId, linkRptName, linkViewName, returnCode, exception, this );
		
		JRLog.trace( 6, "End of DesignService.openLinkReport(), return: " + rst );
		return rst;
	}

    /**
     * Reads rpt_set_id, rpt_name, link_info and engine_keyword, plus real_path when a detail
     * engine has to be loaded. It returns null if loading or MasterDetailInfo fails, code -1 on
     * executor or parameter errors, and code 5 when more parameters are needed.
     */
    public ReportRst openDetailReport(Hashtable params) {
        JRLog.trace(6, "DesignService.openDetailReport()..., params = "
                + copyWithoutCredentials(params));
        String rptSetId = (String) params.get("rpt_set_id");
        String reportName = (String) params.get("rpt_name");
        LinkRecordInfo linkInfo = (LinkRecordInfo) params.get("link_info");
        String keyWord = (String) params.get("engine_keyword");

        String masterViewName = getCurViewName(rptSetId, reportName);
        String currentDetailObjectName = linkInfo.getObjectName();
        JRLog.trace(6, "rptSetId: " + rptSetId + " rptName: " + reportName
                + " viewName: " + masterViewName + " objectName: " + currentDetailObjectName);
        JRLog.trace(6, "");

        // rptSetId must already be registered in jrEngines, otherwise this throws
        // NullPointerException.
        JREngine jrEngine = (JREngine) this.jrEngines.get(rptSetId);
        JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();
        JReportEngine rptEngine = rptSetEngine.getReportViewEngine(reportName,
                rptSetEngine.getReportSet().getReport(reportName).getCurViewName());
        JReportEngine parentReportEngine = null;
        try {
            parentReportEngine = rptEngine.getReportViewCenter().getRptViewEngine(keyWord);
        } catch (JRSInvalidParameterException e1) {
            e1.printStackTrace();
        }
        JRptSetEngine parentRptSetEngine = parentReportEngine.getRptSetEngine();

        JetRptObject masterObject = (JetRptObject) jrEngine.getRptSetEngine().getReportViewEngine(
                reportName, masterViewName).getReport().nameToObject(currentDetailObjectName);
        MasterDetailInfo masterDetailInfo = null;
        try {
            masterDetailInfo = new MasterDetailInfo(masterObject);
        } catch (JRScheduleException e) {
            JRLog.error(1, "", e);
            return null;
        }
        masterDetailInfo.setParentQueryDCName(parentReportEngine.getReportViewCenter()
                .getQueryDataContainer(masterObject).getInstName());

        JRecord record = linkInfo.getRecord();
        JDetailContainer detailContainer = new JDetailContainer(masterDetailInfo, record);
        JREngine detailRptEngine = null;
        boolean hasInitEngine = true;
        JetRptReportSet rptSet = null;
        String rptSetId1 = null;
        ActiveMastDetailExecutor executor = null;
        // The detail engine is cached on the parent's view center per detail object name, and a
        // new one is loaded only when none is cached. That decides hasInitEngine.
        detailRptEngine = parentRptSetEngine.getReportSetCenter().getReportViewCenter(reportName, masterViewName)
                .getDetailReportEngine(currentDetailObjectName);
        if (detailRptEngine == null) {
            hasInitEngine = true;
            try {
                String tmpRealReportSetPath = (String) params.get("real_path");
                // Adds exactly one separator. For example "/rpt" and "/rpt/" both give "/rpt/"
                // before the detail set name.
                String realPrefix = (tmpRealReportSetPath.endsWith(File.separator)) ? tmpRealReportSetPath
                        : tmpRealReportSetPath + File.separator;
                String realReportSetPath = realPrefix + masterDetailInfo.getDetailRptSetName();
                rptSet = ReportTools.loadReportSet(realReportSetPath, "", false, parentRptSetEngine.getUniverse());
            } catch (ReadFailureException e) {
                JRLog.error(1, "", e);
                return null;
            }
            rptSetId1 = getReportId();
            detailRptEngine = EngineManager.createDetailReportEngine(rptSet, parentReportEngine,
                    currentDetailObjectName, masterDetailInfo, params);

            if (detailRptEngine == null) {
                return null;
            }
             detailRptEngine.setReportName(masterDetailInfo.getDetailRptSetName());
            // The new engine must be in jrEngines under rptSetId1 before loadParamDescs and runReport
            // look it up by that id.
            this.jrEngines.put(rptSetId1, detailRptEngine);
        } else {
            hasInitEngine = false;
            rptSet = detailRptEngine.getRptSetEngine().getReportSet();
            rptSetId1 = rptSetIdOf(detailRptEngine);
        }
        String detailRptName = masterDetailInfo.getDetailRptName();
        // A null or empty detail report name falls back to the set's current report, and a missing
        // view name falls back to that report's current view. Both are written back into
        // masterDetailInfo.
        if ((masterDetailInfo.getDetailRptName() == null)
                || (masterDetailInfo.getDetailRptName().equals(""))) {
            detailRptName = rptSet.getCurReportId();
            masterDetailInfo.setDetailRptName(detailRptName);
        }
        String detailViewName = masterDetailInfo.getDetailViewName();
        if ((masterDetailInfo.getDetailViewName() == null)
                || (masterDetailInfo.getDetailViewName().equals(""))) {
            detailViewName =rptSet.getReport(masterDetailInfo.getDetailRptName())
                    .getCurViewName();
            masterDetailInfo.setDetailViewName(detailViewName);
        }

        // The chosen report gets status 0 and every other report gets 1. A view gets 0 whenever
        // its name equals detailViewName, in any report, and 1 otherwise.
        if (detailRptName != rptSet.getCurReportId()) {
            String[] allReportNames = rptSet.getAllReportsName();
            JetRptView view;
            for (int i = 0; i < allReportNames.length; i++) {
                String[] viewNames = rptSet.getAllRptViewNames(allReportNames[i]);
                JetRptReport report = rptSet.getReport(allReportNames[i]);
                if (detailRptName.equals(allReportNames[i]))
                    report.setStatus(0);
                else {
                    report.setStatus(1);
                }
                for (int j = 0; j < viewNames.length; j++) {
                    view = report.getViewObject(viewNames[j]);
                    if (viewNames[j] != null && viewNames[j].equals(detailViewName)) {
                        view.setStatus(0);
                    } else {
                        view.setStatus(1);
                    }
                }
            }
            rptSet.setCurReportId(detailRptName);
        }
        JRptSetEngine detailRptSetEngine = detailRptEngine.getRptSetEngine();
        JReportEngine detailReportEngine = detailRptSetEngine.getReportViewEngine(masterDetailInfo
                .getDetailRptName(), masterDetailInfo.getDetailViewName());

        ReportViewCenter reportViewCenter = detailReportEngine.getReportViewCenter();

        JetRptObject detailObject = (JetRptObject) parentReportEngine.getReport().nameToObject(linkInfo
                .getObjectName());

        JetRptDataContainer parentQueryDC = parentReportEngine.getReportViewCenter()
                .getQueryDataContainer(detailObject);
        // Errors while building the master executor do not throw. They return a ReportRst with
        // code -1, and JRStopEngineException is wrapped with code 220042.
        try {
            Group[] groupTrees = buildGroupTrees(parentReportEngine,
                    detailObject);
            executor = MasterDetailAPITools.createActiveExecutor(groupTrees, linkInfo
                    .getGroupTreeIndex(), linkInfo.getGroupNodeIndex(), detailObject,
                    parentQueryDC, linkInfo.getRecord());
        } catch (JRStopEngineException e) {
            JRScheduleException ex = new JRScheduleException(220042, e);
            return new ReportRst(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName(), -1,ex,null);
        }
        catch (JRScheduleException e) {
            return new ReportRst(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName(), -1,e,null);
        }

        reportViewCenter.setMasterExecutor(executor);
        reportViewCenter.setSyncMasterDetail(true);
        // Only a freshly created engine is asked for the parameters that the master record does
        // not fill in. A reused engine keeps its earlier values.
        if (hasInitEngine) {
            ParamDesc[] allParams = loadParamDescs(rptSetId1);
            ParamDesc[] curPara = null;
            Vector paramsInDetail = masterDetailInfo.getParaInDetail();
            // parameters not filled in by the master record
            Vector tempList = new Vector();
            for (int i = 0; i < allParams.length; i++) {
                // A parameter counts as supplied by the master record only if its upper-cased name
                // is in paramsInDetail, so that vector must hold upper-case names.
                if (paramsInDetail.indexOf(allParams[i].getName().toUpperCase()) == -1) {
                    tempList.add(allParams[i]);
                }
            }
            curPara = new ParamDesc[tempList.size()];
            for (int i = 0; i < tempList.size(); i++)
                curPara[i] = ((ParamDesc) tempList.get(i));
            if ((curPara != null) && (curPara.length > 0)) {
                // ask for the remaining parameters and keep a break point to resume from
                int sceneId = nextSceneId();
                JRInteractionException ie = new JRInteractionException(1, curPara);
                ie.setSceneId(sceneId);
                // The break point lists every data set of the detail set from index 0, so resuming
                // checks all of them again.
                String[] curParaNames = toStringArray(detailRptSetEngine.getAllDataSetName());

                String[] rptNames = new String[] { masterDetailInfo.getDetailRptName() };
                Vector viewNameList = new Vector();
                viewNameList.addElement(masterDetailInfo.getDetailViewName());
                BreakPoint bp = new BreakPoint(curParaNames, 0, rptNames,
                        new Vector[] { viewNameList }, masterDetailInfo.getDetailRptName(),
                        masterDetailInfo.getDetailViewName());
                bp.setRptSetId(rptSetId1);
                bp.setLinkRecordInfo(linkInfo);
                // Break points are keyed by the decimal string of sceneId. A resume has to use the
                // same form.
                this.breakPoints.put(String.valueOf(sceneId), bp);
                // Code 5 ends here without running. The new engine stays registered in jrEngines
                // under rptSetId1.
                return new ReportRst(rptSetId1, masterDetailInfo
                        .getDetailRptName(), masterDetailInfo.getDetailViewName(),
                        5, ie,this);
            }
        }

        executor.current();
        Map detailParameters = detailContainer.getParamValues();

        if ((detailParameters != null) && (!detailParameters.isEmpty())) {
            try {
                detailRptSetEngine.setParamValues(detailParameters);
            } catch (JRScheduleException e) {

                return new ReportRst(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo.getDetailViewName(),
                        -1,e,null);
            }
            // initRun and the data set refresh happen only for a new engine and only when the
            // master record supplied parameter values.
            if (hasInitEngine) {
                detailReportEngine.initRun();

                detailRptSetEngine.getReportSetCenter().refreshDataSetCenter(detailReportEngine.getReportViewCenter());
            }
        }
        runReport(rptSetId1, masterDetailInfo.getDetailRptName(), masterDetailInfo
                .getDetailViewName(), null, detailContainer, hasInitEngine);

        // A thread error is only logged. The returned code comes from getEngineErrorCode, and "run
        // report ok" is traced either way.
        if (detailRptEngine.getThreadError() != null) {
            JRLog.error(1, "", detailRptEngine.getThreadError());
            JRLog.error(1, "run report failed.");
        }
        JRLog.trace(6, "run report ok");

        int errorCode = detailRptEngine.getEngineErrorCode(masterDetailInfo.getDetailRptName());
        Throwable cause = null;
        // A cause is fetched only for a non-zero error code. On success it stays null.
        if (errorCode != 0) {
            cause = lookupThreadError(rptSetId1, masterDetailInfo.getDetailRptName(),
                    masterDetailInfo.getDetailViewName());
        }
        JRptSetEngine rptSetCenter2 = detailRptEngine.getRptSetEngine();
        ReportViewCenter repViewCenter2 = rptSetCenter2.getReportViewEngine(masterDetailInfo.getDetailRptName(), 
        		masterDetailInfo.getDetailViewName()).getReportViewCenter();
        // After the run, the detail view center gets the master-detail info, the link info and the
        // executor. The executor is set again here even though it was attached before the run.
        repViewCenter2.setMasterDetailInfo(masterDetailInfo);
        repViewCenter2.setLinkRecordInfo(linkInfo);
        repViewCenter2.setSyncMasterDetail(true);
        repViewCenter2.setMasterExecutor(executor);

        String[] rptNames = new String[] { masterDetailInfo.getDetailRptName() };
        Vector[] rptViewNames = new Vector[] { new Vector() };
        rptViewNames[0].addElement(masterDetailInfo.getDetailViewName());
        regenerateDrillPathInfos(detailRptEngine.getRptSetEngine(), rptNames, rptViewNames);

        ReportRst rst = new ReportRst(rptSetId1, masterDetailInfo
                .getDetailRptName(), masterDetailInfo.getDetailViewName(), errorCode,
                cause,this);
        JRLog.trace(6, "End of DesignService.openDetailReport(), return: " + rst);
        return rst;
    }

    /**
     * Returns null when the object has no query data container or no current query ids. Otherwise
     * it builds one group tree per query id, indexed from 0.
     */
    private Group[] buildGroupTrees(JReportEngine rptEngine, JetRptObject qryObject) 
    	throws JRStopEngineException, JRScheduleException {
        JetRptDataContainer qryDC = rptEngine.getReportViewCenter().getQueryDataContainer(qryObject);
        if (qryDC == null) {
            return null;
        }
        List queryId = rptEngine.getCurQueryIds(qryDC);
        Group[] trees = null;
        if ((queryId == null) || (queryId.isEmpty())) {
            return null;
        }
        trees = new Group[queryId.size()];

        for (int j = 0; j < trees.length; j++) {
            trees[j] = rptEngine.getGroupTree(qryDC, j);
        }
        return getBasicComponentLogic(trees);
    }
    
    /**
     * Drains the enumeration into an array in order. The init clause evaluates hasMoreElements()
     * and discards the result. An empty enumeration gives an empty array, and a non-String element
     * raises ArrayStoreException in toArray.
     */
    private String[] toStringArray(Enumeration cursor) {
        Vector v = new Vector();
        for (cursor.hasMoreElements(); cursor.hasMoreElements(); v.addElement(cursor.nextElement()))
            ;

        return (String[]) v.toArray(new String[0]);
    }

    /**
     * A null parameter vector becomes an empty array. rptSetId must be registered in jrEngines.
     */
    private ParamDesc[] loadParamDescs(String rptSetId) {
        Vector params = ((JREngine) this.jrEngines.get(rptSetId)).getRptSetEngine()
                .getParameters();
        if (params == null) {
            params = new Vector();
        }
        return (ParamDesc[]) params.toArray(new ParamDesc[0]);
    }

    /**
     * The engine is detached from the view center first and then removed from jrEngines by equals.
     * The loop stops at the first match, so at most one entry is removed and cleared.
     */
    public void clearDetailEngine(String rptSetId, String reportName, String fieldName) {
        JRLog.trace(6, "DesignService.clearDetailEngine()..., rptSetId: " + rptSetId
                + " rptName: " + reportName + " fieldName: " + fieldName);
        JRptSetEngine rptSetEngine = ((JREngine) this.jrEngines.get(rptSetId)).getRptSetEngine();
        JReportEngine rptEngine = rptSetEngine.getReportViewEngine(reportName, rptSetEngine
                .getReport(reportName).getCurViewName());
        JREngine detailRptEngine = rptEngine.getReportViewCenter().getDetailReportEngine(
                fieldName);
        rptEngine.getReportViewCenter().removeDetailReportEngine(fieldName);
        Enumeration rptSetIds = this.jrEngines.keys();
        while (rptSetIds.hasMoreElements()) {
            String tmpId = (String) rptSetIds.nextElement();
            JREngine tmpEngine = (JREngine) this.jrEngines.get(tmpId);
            if (detailRptEngine.equals(tmpEngine)) {
                this.jrEngines.remove(tmpId);
                tmpEngine.clearEngine();
                break;
            }
        }
    }

    private ReportRst runReport(String rptSetId, String[] viewNames, int index,
            String[] rptNames, Vector[] rptViewNames, String rptName, String viewName)
            throws JRScheduleException {
        JRLog.trace(6, "DesignService.runReport()..., rptSetId: " + rptSetId
                + " dataSetName: " + Tools.toString(viewNames));
        JREngine jrEngine = (JREngine) this.jrEngines.get(rptSetId);
        JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();
        // A null rptName or viewName falls back to the current report and view only for the
        // ReportRst returned on code 4; the getReportRst calls below receive the original values,
        // which may be null.
        String curRptName = rptName == null ? rptSetEngine.getReportSet().getCurReportId() : rptName;
        String curViewName = viewName == null ? rptSetEngine.getReport(curRptName).getCurViewName() : viewName;

        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        // An index out of range, or null or empty viewNames, skips the join check and runs
        // directly.
        if ((viewNames != null) && (viewNames.length > 0) && (index >= 0)
                && (index < viewNames.length)) {
            JetRptDataSet rptDataSet = null;
            for (int i = index; i < viewNames.length; i++) {
                rptDataSet = rptSet.getDataSet(viewNames[i]);
                // Mapping source 4 is the case the code treats as a JetRptOnDemandDataSet. Only
                // those data sets get a join path check.
                if (rptDataSet.getMappingListSrc() == 4){
                    String[] joinNames = (String[]) ((JetRptOnDemandDataSet) rptDataSet).getJoinNames()
                            .toArray(new String[0]);
                    String[] fieldNames = rptSetEngine.getDbFieldPass1FormulaNames(rptDataSet
                            .getInstName());
                    String[] newJoins = null;
                    try {
                        newJoins = DataTools.chkJoinPath(rptSetEngine.getUniverse(), rptDataSet
                                .getDataSourceName(), rptDataSet.getQueryName(), joinNames,
                                fieldNames);
                    } catch (BLException e) {
                        JRScheduleException ex = new JRScheduleException(250005, e);
                        throw ex;
                    }
                    if ((newJoins != null) && (newJoins.length != 0)) {
                        // A single candidate join path is added without asking. Several paths stop
                        // the run and return code 4 with a break point.
                        if (newJoins.length == 1) {
                            JRLog.trace(6, "add join path: " + newJoins[0]);
                            ((JetRptOnDemandDataSet) rptDataSet).addJoinName(newJoins[0]);
                        } else {
                            // more than one join path: let the user choose and resume later
                            int sceneId = nextSceneId();
                            JRInteractionException ie = new JRInteractionException(0, newJoins);
                            ie.setSceneId(sceneId);
                            // Index i is saved so a resume restarts at this data set, not at the
                            // first one. rptName and viewName are stored as passed, including
                            // null.
                            BreakPoint bp = new BreakPoint(viewNames, i, rptNames, rptViewNames,
                                    rptName, viewName);
                            bp.setRptSetId(rptSetId);
                            this.breakPoints.put(String.valueOf(sceneId), bp);
                            return new ReportRst(rptSetId, curRptName, curViewName, 4, ie,null);
                        }

                    }
                }
            }
        }
        rptSetEngine.runReport(rptNames, rptViewNames);

        ReportRst rst = getReportRst(rptSetId, rptName, viewName);
        // The result is read again after runReportForCurData(...), so a failure there replaces the first
        // success.
        if ((rst != null) && (rst.getErrorCode() == 0)) {
            runReportForCurData(rptSetEngine, rptNames, rptViewNames);
            rst = getReportRst(rptSetId, rptName, viewName);
        }
        // waitEngineFinished runs for every result, including errors, but only when the engine is
        // neither DHTML pipeline nor on-demand.
        if (!rptSetEngine.isDhtmlPipeline() && !rptSetEngine.isOnDemandReport()) {
            waitEngineFinished(rptSetEngine, rptNames, rptViewNames);
        }
        return rst;
    }

    /**
     * Returns null when rptSetId is not registered. On an error code the result carries the cause
     * and no service, and on success it carries this instance.
     */
    private ReportRst getReportRst(String rptSetId, String rptName, String viewName) {
        JREngine thisJre = (JREngine) this.jrEngines.get(rptSetId);
        if (thisJre == null) {
            return null;
        }
        int errorCode = thisJre.getEngineErrorCode(rptName);
        if (errorCode != 0) {
            Throwable cause = lookupThreadError(rptSetId, rptName, viewName);
            return new ReportRst(rptSetId, rptName, viewName, errorCode, cause,null);
        }
        return new ReportRst(rptSetId, rptName, viewName, 0, null,this);
    }

    /**
     * The result names only the first report, so rptNames must not be empty.
     */
    private ReportRst runReport(String rptSetId, String[] rptNames) {
        JREngine jrEngine = (JREngine) this.jrEngines.get(rptSetId);
        jrEngine.runReport(Tools.toVector(rptNames));
        return new ReportRst(rptSetId, rptNames[0], jrEngine.getReportSet().getReport(
                rptNames[0]).getCurViewName(), 0, null,this);
    }

    /**
     * Runs every view of every report in the set. The result points at the set's current report
     * and view.
     */
    public ReportRst runReportForRsd(String rptSetId) {
        JRLog.trace(6, "DesignService.runReportForRsd()..., rptSetId: " + rptSetId);
        JREngine jrEngine = (JREngine) this.jrEngines.get(rptSetId);
        JRptSetEngine rptSetEngine = jrEngine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String[] allRptNames = rptSetEngine.getReportNames();
        Vector[] allRptViewNames = new Vector[allRptNames.length];
        for (int i = 0; i < allRptNames.length; i++) {
            JRSReportEngine rptEngine = rptSetEngine.getReportEngine(allRptNames[i]);
            Vector rptViewNames = new Vector();
            allRptViewNames[i] = rptViewNames;
            String[] viewNames = rptEngine.getViewNames();
            for (int j = 0; j < viewNames.length; j++) {
                rptViewNames.add(viewNames[j]);
            }
        }
        rptSetEngine.runReport(allRptNames, allRptViewNames);
        JRLog.trace(6, "end of DesignService.runReportForRsd().");

        return new ReportRst(rptSetId, rptSet.getCurReportId(), rptSet.getCurReport()
                .getCurViewName(), 0, null,this);
    }

    /**
     * Without rpt_set_id, a temporary engine is registered under a new id and always exited and
     * removed in finally. Errors are logged, and the method then returns null.
     */
    public Vector getParameter(Hashtable params) {
        JRLog.trace(6, "DesignService.getParameter()..., params = " + params);
        String rptSetId = null;
        JREngine jrEngine = null;
        Vector tmpVector = null;

        rptSetId = (String) params.get("rpt_set_id");

        if (rptSetId == null) {
            rptSetId = RptSetIdGenerator.getRptSetId();
            jrEngine = new JREngine();
            this.jrEngines.put(rptSetId, jrEngine);
            prepareEngineInfo(rptSetId, params);
            try {
                tmpVector = jrEngine.getReportParams();
            } catch (Exception e) {
                JRLog.error(1, "", e);
            } finally {
                jrEngine.exit();
                this.jrEngines.remove(rptSetId);
            }
        } else {
            jrEngine = (JREngine) this.jrEngines.get(rptSetId);
            try {
                tmpVector = jrEngine.getReportParams();
            } catch (Exception e) {
                JRLog.error(1, "", e);
                JRLog.error(1, "get parameters", e);
            }
        }
        JRLog.trace(6, "End of DesignService.getParameter(),return: " + tmpVector);
        return tmpVector;
    }

    public JetRptReportSet getReportSetById(String rptSetId) {
        JREngine jrEngine = (JREngine) this.jrEngines.get(rptSetId);
        if (jrEngine == null) {
            JRLog.trace(6, "DesignServiceImpl.getReportSet, rptSetId: " + rptSetId
                    + " jrEngine is null.");

            return null;
        }
        return jrEngine.getReportSet();
    }

    public JetRptReportSet getReportSetByName(String reportSetName) {
        return null;
    }

    public Vector getReportSheetNames(String rptSetId) {
        return getReportSheetNames(rptSetId, 0);
    }

    public Vector getReportSheetNames(String rptSetId, int showAll) {
        return null;
    }

    /**
     * Loads the set only for its report list and frees it before returning. Returns null when the
     * file cannot be read.
     */
    public Hashtable getReportSheetInfo(String reportSetPath) {
        Hashtable results = new Hashtable();
        JetRptReportSet rptSet = null;
        try {
            rptSet = ReportTools.loadReportSet(reportSetPath, null, true, null);
        } catch (ReadFailureException e) {
            JRLog.error(1, "", e);
            return null;
        }
        ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();
        String[] allReportNames = rptSet.getAllReportsName();
        for (int i = 0; i < allReportNames.length; i++) {
            JetRptReport report = rptSet.getReport(allReportNames[i]);
            ReportInformation reportInfo = new ReportInformation(report.getInstName());
            reportInfo.setRptDisplayName(report.getDisplayName());
            reportInfo.setStatus(report.getStatus());
            reportInfo.setBurstingReport(reportLogic.isBurstingReport(report));
            results.put(allReportNames[i], reportInfo);
        }
        rptSet.free();
        return results;
    }

    /**
     * getReportSetById returns null for an unregistered id, so the id must be registered here.
     */
    public ReportInfo[] getRuntimeReportSheetInfo(String rptSetId) {
        JetRptReportSet rptSet = getReportSetById(rptSetId);
        String[] reportSheetNames = rptSet.getAllReportsName();
        ReportInfo[] reportInfos = new ReportInfo[reportSheetNames.length];
        for (int i = 0; i < reportSheetNames.length; i++) {
            JetRptReport rpt = rptSet.getReport(reportSheetNames[i]);
            reportInfos[i] = JREngine.getReportInfo(rpt);
        }
        return reportInfos;
    }

    public Vector getDataContainers(String dataSetName, String rptName) {
        return null;
    }

    public Vector getAvailableMappingNames(String rptSetId, String rptName, String reference) {
        return null;
    }

    public Vector getColNameOnDataContainer(String rptSetId, String rptName, String dataSetName) {
        return null;
    }

    public Vector getFieldValues(String rptSetId, String rptName, String dataSetInstName) {
        return null;
    }

	public ReportRst exportTo(Hashtable params) {
		JRLog.trace(6, "DesignService.exportTo()..., params: " + params);

		String rptSetId = (String) params.get("rpt_set_id");
		String rptName = (String) params.get("rpt_name");
		String viewName = (String) params.get("view_name");
		try {
			checkExportParams(params);
		} catch (JRScheduleException e) {
			// Result code -1 marks failure and carries the exception. Code 0 marks success.
			return new ReportRst(rptSetId, rptName, viewName, -1, e, null);
		}

		// checkExportParams guarantees that jrEngines holds an engine for this id.
		JREngine internalEngine = (JREngine) jrEngines.get(rptSetId);
		JetRptReportSet rptSet = internalEngine.getReportSet();

		if (rptName == null)
			rptName = rptSet.getCurReportId();

		if (viewName == null)
			viewName = rptSet.getReport(rptName).getCurViewName();

		ExportInfo exportInfo = new ExportInfo();
		exportInfo.setReportName(rptName);
		exportInfo.setViewName(viewName);

		exportInfo.setFileName((String) params.get("export_file_name"));
		exportInfo.setStream((OutputStream) params.get("export_stream"));

		JRptSetEngine jrptSetEngine = internalEngine.getRptSetEngine();
		JReportEngine jreportEngine = jrptSetEngine.getReportViewEngine(rptName, viewName);
		JetRptReport jreport = jreportEngine.getReport();

		RuntimeInfo exportRuntimeInfo = (RuntimeInfo) params.get("runtime_info");
		RuntimeInfo oriRuntimeInfo = jrptSetEngine.getRuntimeInfo(rptName, viewName);

		boolean sameRuntimeInfo;
		sameRuntimeInfo = ReportTools.equals(exportRuntimeInfo, oriRuntimeInfo, jreport);
		JRLog.trace(6, "exportRuntimeInfo: " + exportRuntimeInfo + "\noriRuntimeInfo: " + oriRuntimeInfo + "\nsameRuntimeInfo: " + sameRuntimeInfo);

		// getRuntimeInfo above has made the view's info, so its style group can be saved here.
		String cssGroup = jrptSetEngine.getRptInfo(rptName).getRptViewInfo(viewName).getStyleGroup();
		boolean ignoreExportStyle = internalEngine.isIgnoreExportStyle();
		// checkExportParams has already parsed this value. A non-numeric export_type throws
		// NumberFormatException from there, and only JRScheduleException is caught, so the
		// exception leaves exportTo.
		int exportType = Integer.parseInt((String) params.get("export_type"));

		// When the requested runtime info differs from the view's own, the view is cached, export
		// styles are ignored and the view is laid out with the export runtime info. The block
		// after the switch undoes each of these steps, so any state changed here must also be
		// restored there.
		if (!sameRuntimeInfo) {
			// Cache report view
			jreportEngine.getReportViewCenter().cacheReportView(true);
			// Ignore style define in export
			internalEngine.isIgnoreExportStyle(true);

			internalEngine.setRuntimeInfo(rptName, exportRuntimeInfo);

			waitAndStopLayout(jreportEngine);
		}

		boolean blnRet = false;
		JRSInvalidParameterException err;
		switch (exportType) {
		case 5: // Text
			TextParameter textArg = buildTextParameter(params);
			blnRet = internalEngine.exportToText(exportInfo, textArg);
			break;

		case 0: // Html
			HtmlParameter htmlArg = buildHtmlParameter(params);
			blnRet = internalEngine.exportToHtml(exportInfo, htmlArg);
			break;

		case 6: // Excel
			ExcelParameter excelArg = buildExcelParameter(params);
			blnRet = internalEngine.exportToXls(exportInfo, excelArg);
			break;

		case 7: // XML
			XmlParameter xmlArg = buildXmlParameter(params);
			try {
				blnRet = internalEngine.exportToXML(exportInfo, xmlArg);
			} catch (ClassNotFoundException e1) {
				JRLog.error(2, e1);
			}
			break;

		case 2: // PDF
			PDFParameter pdfArg = buildPDFParameter(params);
			blnRet = internalEngine.exportToPDF(exportInfo, pdfArg);
			break;

		case 4: // RTF
			RtfParameter rtfArg = buildRtfParameter(params);
			blnRet = internalEngine.exportToRtf(exportInfo, rtfArg);
			break;

		case 3: // PS
			PSParameter psArg = buildPSParameter(params);
			blnRet = internalEngine.exportToPS(exportInfo, psArg);
			break;

		// checkExportParams accepts exactly the same seven codes, so keep both switches in step
		// when a format is added.
		default:
			err = new JRSInvalidParameterException(250013, new String[] { exportType + "" },
					null);

			return new ReportRst(rptSetId, rptName, viewName, -1, err, null);
		}

		ReportRst rst = null;

		err = null;
		// This restores the state saved before the export: the cached view is resumed, the saved
		// ignore-export-style flag is put back, and the report is laid out again with
		// oriRuntimeInfo. Later viewers then see the original layout.
		if (!sameRuntimeInfo) {
			// Resume cacheReportView
			jreportEngine.getReportViewCenter().resumeCacheReportView(true);

			internalEngine.getThreadError();

			internalEngine.setStyleGroup(cssGroup);
			jrptSetEngine.setStyleGroup(rptName, viewName, cssGroup);
			internalEngine.isIgnoreExportStyle(ignoreExportStyle);

			internalEngine.relayout(rptName, oriRuntimeInfo, false);
		}

		if (!blnRet) {
			// On a failed export, the error reported is whatever the engine holds as its thread
			// error.
			rst = new ReportRst(rptSetId, rptName, viewName, -1, internalEngine.getThreadError(), null);

		} else {
			rst = new ReportRst(rptSetId, rptName, viewName, 0, null, this);
		}

		return rst;
	}

	/**
	 * The id must be non-null and present in both rptSetIds and jrEngines; otherwise error 250001 is
	 * thrown. export_type must be present and be one of the seven supported codes. Every format
	 * needs export_file_name or export_stream, and either one is enough.
	 */
	private void checkExportParams(Hashtable params) throws JRScheduleException {

		String rptSetId = (String) params.get("rpt_set_id");
		if (rptSetId == null || !rptSetIds.contains(rptSetId)) {
			throw new JRSInvalidParameterException(250001, new String[] { rptSetId }, null);
		}

		if (!jrEngines.containsKey(rptSetId)) {
			throw new JRSInvalidParameterException(250001, new String[] { rptSetId }, null);

		}

		String exportType = "export_type";
		if (!params.containsKey(exportType)) {
			throw new JRSInvalidParameterException(250013, new String[] { null }, null);

		}

		int type = Integer.parseInt((String) params.get(exportType));
		switch (type) {
		case 5: // Text
		case 0: // Html
		case 6: // Excel
		case 7: // XML
		case 2: // PDF
		case 4: // RTF
		case 3: // PS
			if (!(params.containsKey("export_file_name") || params.containsKey("export_stream"))) {
				throw new JRSInvalidParameterException(250014);
			}

			break;

		default:
			throw new JRSInvalidParameterException(250013, new String[] { type + "" }, null);
		}
	}

	/**
	 * Builds HTML export options from string-valued params. Absent booleans take the defaults
	 * given here; note that multi-file, hyperlink, page number and absolute font size default to
	 * true.
	 */
	private HtmlParameter buildHtmlParameter(Hashtable params) {
		HtmlParameter p = new HtmlParameter();

		p.setDhtml(false);
		p.setIsNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		p.setIsExportAppletChart(Tools.parseBoolean((String) params.get("b_chart_applet"), false));
		p.setIsExportToMultiFiles(Tools.parseBoolean((String) params.get("b_multi_file"), true));
		p.setIsTableFormatHtml(Tools.parseBoolean((String) params.get("b_using_table"), false));
		p.setHasHyperlink(Tools.parseBoolean((String) params.get("b_hyperlink"), true));
		p.setHasPageNumber(Tools.parseBoolean((String) params.get("b_pageno"), true));
		p.setIsAbsoluteFontSize(Tools.parseBoolean((String) params.get("b_absolute"), true));
		p.setIsIncludeDrillDownFile(Tools.parseBoolean((String) params.get("b_inc_drill_down_file"), false));

		// Absent numeric keys fall back to browser 0, resolution -1, overflow type 1 and image
		// type 0. A present but non-numeric value throws NumberFormatException.
		int browser = params.containsKey("browser") ? Integer.parseInt((String) params.get("browser")) : 0;

		p.setBrowserType(browser);
		p.setTitle((String) params.get("title"));

		int resolution = params.containsKey("resolution") ? Integer.parseInt((String) params.get("resolution")) : -1;
		p.setResolution(resolution);
		int overflowType = params.containsKey("over_flow_type") ? Integer.parseInt((String) params.get("over_flow_type"))
				: 1;
		p.setOverflowType(overflowType);

		boolean embededCSS = Tools.parseBoolean((String) params.get("embeded_css"), false);
		p.setEmbededCSS(embededCSS);
		int imageType = params.containsKey("image_type") ? Integer.parseInt((String) params.get("image_type")) : 0;
		p.setExportImageType(imageType);

		String useHtmlTable = (String) params.get("use_html_table");
		// This is applied only for a valid boolean string; otherwise HtmlParameter keeps its own
		// setting. The same holds for use_scope below.
		if (Tools.isValidBooleanStr(useHtmlTable)) {
			p.setUseHtmlTable(Tools.parseBoolean(useHtmlTable, false));
		}

		String useScope = (String) params.get("use_scope");
		if (Tools.isValidBooleanStr(useScope)) {
			p.setUseScope(Tools.parseBoolean(useScope, false));
		}

		Properties nlsProperties = (Properties) params.get("nls_properties");
		if (nlsProperties != null) {
			p.setNLSProperties(nlsProperties);
		}

		int[][] tmpRanges = (int[][]) params.get("page_number_range");
		// Page ranges, page lists and NLS properties are set only when present, so the parameter's
		// defaults stay otherwise.
		if (tmpRanges != null) {
			p.setExportPageNumberRange(tmpRanges);
		}

		int[] list = (int[]) params.get("page_number_list");
		if (list != null) {
			p.setExportPageNumberList(list);
		}
		return p;
	}

	private PDFParameter buildPDFParameter(Hashtable params) {
		PDFParameter p = new PDFParameter();

		p.setNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		p.setIsSimPrintMode(Tools.parseBoolean((String) params.get("b_print_mode"), false));
		// 20 is used when compress_image is absent.
		int compressRatio = 20;
		String s = (String) params.get("compress_image");
		if (s != null) {
			compressRatio = Integer.parseInt(s);
		}
		p.setImageCompressRatio(compressRatio);
		p.setTransparent(Tools.parseBoolean((String) params.get("b_transparent"), false));
		p.setToc(Tools.parseBoolean((String) params.get("b_toc"), false));
		p.setDrill(Tools.parseBoolean((String) params.get("b_drill"), false));
		// Keys are read exactly as spelled here, so callers must use these spellings.
		p.setPassword((String) params.get("parssword"));

		p.setExportPages((int[]) params.get("page_number_list"));
		p.setExportPageRange((int[][]) params.get("page_number_range"));

		// With b_sign set, signature_method must be a numeric string, because Integer.parseInt
		// throws NumberFormatException on null or text.
		if (Tools.parseBoolean((String) params.get("b_sign"), false)) {
			String methodIdStr = (String) params.get("signature_method");
			InputStream digitalIdStream = (InputStream) params.get("diginal_id_stream");
			String digitalPassword = (String) params.get("diginal_password");

			p.setDigitalSignature(Integer.parseInt(methodIdStr), digitalIdStream, digitalPassword);
			p.setSigningReason((String) params.get("signature_reason"));
			p.setSigningLocation((String) params.get("location"));
			p.setSigningContact((String) params.get("contact_information"));
		}

		if (Tools.parseBoolean((String) params.get("b_encrypt"), false)) {
			// This defaults to true, so encryption is 128-bit unless b_strength128bits is given as
			// false.
			boolean strength128Bits = Tools.parseBoolean((String) params.get("b_strength128bits"), true);
			String userPassword = (String) params.get("encrypt_user_password");
			String ownerPassword = (String) params.get("encrypt_owner_password");
			// Permission bits are collected only when an owner password is given; otherwise 0 is
			// passed. The print and change values are ORed in as given. For example, print "4"
			// with copy allowed gives 4 | 16 = 20.
			int permissions = 0;
			if (ownerPassword != null) {
				String printAllow = (String) params.get("encrypt_print_allow");
				if (printAllow != null)
					permissions |= Integer.parseInt(printAllow);

				String changeAllow = (String) params.get("encrypt_change_allow");
				if (changeAllow != null)
					permissions |= Integer.parseInt(changeAllow);

				if (Tools.parseBoolean((String) params.get("encrypt_allow_copy"), false)) {
					permissions |= 16;
				}
				if (Tools.parseBoolean((String) params.get("encrypt_allow_screen_reader"), false)) {
					permissions |= 512;
				}
			}
			p.setEncryption(strength128Bits, userPassword, ownerPassword, permissions);
		}

		return p;
	}

	private ExcelParameter buildExcelParameter(Hashtable params) {
		ExcelParameter p = new ExcelParameter();

		int type = 0;
		String tmp = (String) params.get("b_word_wrap");
		if (tmp != null) {
			type = Integer.parseInt(tmp);
		}
		p.setWordWrapType(type);

		boolean biff8 = Tools.parseBoolean((String) params.get("b_biff8"), false);
		p.setBiff8(biff8);
		// The header/footer, layout, shared label, param and gridline settings apply only to
		// non-BIFF8 output. With b_biff8 true they are never read.
		if (!biff8) {
			p.setPrintPageHeaderAndFooter((String) params.get("page_header"), (String) params.get("page_footer"));
			p.setNewExcelLayout(Tools.parseBoolean((String) params.get("b_new_excel_layout"), false));
			p.setShareLable(Tools.parseBoolean((String) params.get("b_share_label"), false));
			int param = params.containsKey("param") ? Integer.parseInt((String) params.get("param")) : 0;
			p.setParam(param);
			p.setPrintGridlinesAble(Tools.parseBoolean((String) params.get("b_print_grid_lines"), false));
		}

		return p;
	}

	private XmlParameter buildXmlParameter(Hashtable params) {
		XmlParameter p = new XmlParameter();
		p.setOnlyData(Tools.parseBoolean((String) params.get("b_only_data"), false));
		p.setSchemaFile((String) params.get("exist_schema_file"));

		return p;
	}

	private PSParameter buildPSParameter(Hashtable params) {
		PSParameter p = new PSParameter();
		p.setNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		return p;
	}

	private RtfParameter buildRtfParameter(Hashtable params) {
		RtfParameter p = new RtfParameter();
		p.setNoMargin(Tools.parseBoolean((String) params.get("b_no_margin"), false));
		return p;
	}

	private TextParameter buildTextParameter(Hashtable params) {
		TextParameter p = new TextParameter();

		p.setNormalTextFile(Tools.parseBoolean((String) params.get("b_normal_text"), true));

		p.setHasHeadFoot(Tools.parseBoolean((String) params.get("b_has_head_foot"), true));
		p.setCompress(Tools.parseBoolean((String) params.get("b_compress"), false));
		p.setForWinExport(Tools.parseBoolean((String) params.get("b_for_win"), true));
		p.setRepeat(Tools.parseBoolean((String) params.get("b_report"), false));
		p.setUseQuoteMark(Tools.parseBoolean((String) params.get("quote_mark"), true));

		// Only the first character of delimiter is used. An empty string throws
		// StringIndexOutOfBoundsException. When the key is absent, a space is used.
		char del = params.containsKey("delimiter") ? ((String) params.get("delimiter")).charAt(0) : ' ';
		p.setDelimiter(del);
		// -1 is passed when resolution, udch_width or udch_height is absent.
		int resolution = params.containsKey("resolution") ? Integer.parseInt((String) params.get("resolution")) : -1;
		p.setResolution(resolution);
		int width = params.containsKey("udch_width") ? Integer.parseInt((String) params.get("udch_width")) : -1;
		p.setUDCHWidth(width);
		int ch = params.containsKey("udch_height") ? Integer.parseInt((String) params.get("udch_height")) : -1;
		p.setUDCHHeight(ch);

		return p;
	}

	/**
	 * Get all available drill mapping names.
	 * 
	 * @param rptSetId
	 *            report set id
	 * @param rptName
	 *            report name
	 * @param o
	 *            the report object
	 * @return all available drill mapping names, or null if the report set is unknown
	 * 
	 */
	public String[] getAvailableDrillMappingName(String rptSetId, String rptName, JetRptObject o) {
		JRLog.trace(6, "DesignService.getAvailableDrillMappingName()..., rptSetId: " + rptSetId + " o: " + o);

		String[] names = null;

		JREngine engine = (JREngine) jrEngines.get(rptSetId);
		if (engine == null) {
			JRLog.trace(6, "error: can't get JREngine!");
			return null;
		}

		names = engine.getAvailableDrillMappingName(rptName, o);
		return names;
	}

	/**
	 * Always returns true, whatever the arguments.
	 */
	public boolean checkInsertDbfield(String rptSetId, String rptName, String reportViewName, String formulaName, String formula) {
		return true;
	}

	/** 
	 * Get reference data element
	 * 
	 * @param rptSetId
	 *            the report set id
	 * @param reportName
	 *            the report name
	 * @param objectName
	 *            object name, refer to report object.
	 * @param element
	 *            element name, refer to the DataElementInfo.
	 * @param reportViewName
	 *            view name
	 * @return the referenced business logic node
	 * @exception JRScheduleException
	 *                JRScheduleException
	 */
	public BLNode getRefDataElement(String rptSetId, String reportName, String objectName, String element, String reportViewName) throws JRScheduleException {

		// An unknown report set id is logged and thrown as error 250001, before any view lookup.
		JREngine engine = (JREngine) jrEngines.get(rptSetId);
		if (engine == null) {
			JRScheduleException e = new JRSInvalidParameterException(250001, new String[] { rptSetId },
					null);
			JRLog.error(2, 86017, new String[] { rptSetId }, e);
			throw e;
		}
		ReportViewCenter reportCenter = resolveViewCenter(rptSetId, reportName);
		ReportViewCenter reportViewCenter = cacheReportView(reportCenter, reportViewName);
		JetRptObject obj = (JetRptObject) reportViewCenter.getReportView().nameToObject(objectName);

		DataSet dataSet = ReportTools.getDataSet(obj);
		return findBLNode(dataSet, element);

	}

	/**
	 * Returns null when there is no data set or no business logic for its queriable.
	 */
	private BLNode findBLNode(DataSet dataSet, String refName) {
		if (dataSet == null) {
			return null;
		}
		final JetUQueriable queriable = dataSet.getCurrentUniverse().getQueriableByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName());
		JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if (bl != null) {
			BLNode node = bl.get(refName);
			return node;
		}

		return null;
	}

	/**
	 * Returns the object itself if it is a group panel, or else its nearest group panel ancestor.
	 * Returns null when there is none.
	 */
	private JetRptGroupPanel findEnclosingGroupPanel(JetRptObject o) {
		if (o instanceof JetRptGroupPanel) {
			return (JetRptGroupPanel) o;
		}

		JetRptObject parent = (JetRptObject) o.getParent();
		while (parent != null) {
			if (parent instanceof JetRptGroupPanel) {
				return (JetRptGroupPanel) parent;
			}
			parent = (JetRptObject) parent.getParent();
		}

		return null;
	}

	/**
	 * Get all available Business Logic name information.
	 * 
	 * @param rptSetId
	 *            report set id
	 * @param rptName
	 *            report name
	 * @param o
	 *            the report object
	 * @return all available Business Logic names
	 */
	public Hashtable getAvailableDrillBLName(String rptSetId, String rptName, JetRptObject o) {
		JRLog.trace(6, "DesignServiceImpl.getAvailableDrillBLName()..., rptSetId: " + rptSetId + " rptName: " + rptName + " o: " + o);

		DataContainerLogic containerLogic = ObjectLogicFactory.getDataContainerLogic();
		JetRptDataSet dataSet = (JetRptDataSet) containerLogic.getUsedDataSet(containerLogic.getDataContainer(o, true));
		if (dataSet == null) {
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), data set is null, return null.");
			return null;
		}
		// Drill business logic names are offered only for mapping list source 1 or 4. Any other
		// source returns null.
		if (dataSet.getMappingListSrc() != 1 //
				&& dataSet.getMappingListSrc() != 4) { // 
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), return null.");
			return null;
		}

		Hashtable availableBlNames = null;
		availableBlNames = getDrillBLNames(rptSetId, dataSet);
		if (availableBlNames == null || availableBlNames.isEmpty()) {
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), no available bl name, return null.");
			return null;
		}

		JetRptObject testobj = o;
		Hashtable usableBLNames = null;

		// A crosstab header field is handled on its own. Any other object is matched by walking up
		// its parents to the nearest group, detail or table detail panel.
		if (testobj instanceof JetRptCTHdDBField) {
			JetRptCTHdDBField fld_cthd = (JetRptCTHdDBField) testobj;
			usableBLNames = getCTHdDrillBLNames(dataSet, fld_cthd, availableBlNames);
		} else {
			while (testobj != null && !(testobj instanceof JetRptGroupPanel) //
					&& !(testobj instanceof JetRptDetailPanel) //
					&& !(testobj instanceof JetRptTableDetail)) {
				testobj = (JetRptObject) testobj.getParent();
			}
			if (testobj instanceof JetRptDetailPanel //
					|| testobj instanceof JetRptTableDetail) {
				// At a detail panel, return an empty Hashtable.
				return new Hashtable();
			} else if (testobj != null && !(testobj instanceof JetRptReport) && testobj instanceof JetRptGroupPanel) {
				JetRptGroupPanel groupPanel = (JetRptGroupPanel) testobj;
				usableBLNames = getGroupPanelDrillBLNames(dataSet, groupPanel, availableBlNames);
			}
		}

		if (usableBLNames != null) {
			JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), return: " + usableBLNames);
			return usableBLNames;
		}

		JRLog.trace(6, "End of DesignServiceImpl.getAvailableDrillBLName(), return null.");
		return null;
	}

	private Hashtable getGroupPanelDrillBLNames(JetRptDataSet dataSet, JetRptGroupPanel gp, Hashtable availableBlNames) {
		Enumeration keys = availableBlNames.keys();

		Hashtable usableBLNames = new Hashtable();
		String key;
		String gbyOfGP;
		if (gp.groupBy.isChangeByOther()) {
			gbyOfGP = gp.groupBy.getChangeByObjectName();
		} else {
			gbyOfGP = ((JetColumnName) gp.groupBy).get();
		}
		// Check GroupBy
		Vector grpby = new Vector();
		grpby = collectGroupByFields(gp, grpby);

		Vector exclude = getGroupPanelExcludes(gp);
		// && binds tighter than ||, so the last two lines form a single term. Names are offered
		// when there is no group-by, when the panel's group-by field is not grouped, or when it is
		// grouped but excluded. In every other case an empty table is returned.
		if (grpby.size() == 0 // No GroupBy
				|| !grpby.contains(gbyOfGP)// This node is not groupbyed
				|| grpby.contains(gbyOfGP)// This node is groupby, but it is excluded
				&& exclude.contains(gbyOfGP)) {
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				BLNode node = findBLNode(dataSet, key);
				if (node instanceof DataElementInfo) {
					DataElementInfo bl = (DataElementInfo) node;
					// Only data elements are considered. The panel's own group-by field is left
					// out, compared against the upper-cased mapping name.
					if (gbyOfGP.compareTo(bl.getRefMappingName().toUpperCase()) != 0) { // This node is not current GroupBy node
						// It is usable
						usableBLNames.put(key, availableBlNames.get(key));
					}
				}
			}
		}
		return usableBLNames;
	}

	/**
	 * Only direct children of the container are checked. DB fields nested deeper are not returned.
	 */
	private Vector getDBFields(JetRptDataContainer dc) {
		Vector vOC = dc.getChildren();
		Vector ret = new Vector();
		JetRptObject o = null;
		for (int i = 0; i < vOC.size(); i++) {
			o = (JetRptObject) vOC.elementAt(i);
			if (o instanceof JetRptDBField) {
				ret.add(o);
			}
		}
		return ret;
	}

	/**
	 * Recurses into nested group panels and adds to the same vector, which is also returned. Names
	 * are upper-cased, blank ones are skipped, and duplicates are kept.
	 */
	private Vector collectGroupByFields(JetRptGroupPanel lead, Vector vGroupBy) {
		Vector vOC = lead.getChildren();
		JetObject o = null;
		for (int i = 0; i < vOC.size(); i++) {
			o = (JetObject) vOC.elementAt(i);
			if (o instanceof JetRptDataContainer) {
				Vector fields = getDBFields((JetRptDataContainer) o);
				for (int j = 0; j < fields.size(); j++) {
					JetRptDBField cfd = (JetRptDBField) fields.elementAt(j);
					String strGrpBy = cfd.getGroupByFld();
					if (strGrpBy != null && strGrpBy.trim().length() != 0) {
						vGroupBy.add(strGrpBy.toUpperCase());
					}
				}
			} else if (o instanceof JetRptGroupPanel) {
				vGroupBy = collectGroupByFields((JetRptGroupPanel) o, vGroupBy);
			}
		}
		return vGroupBy;
	}

	// collects the upper-cased group-by names of all enclosing group panels
	private Vector getGroupPanelExcludes(JetRptGroupPanel groupPanel) {
		Vector groupByNames = new Vector();
		for (JetRptObject parent = (JetRptObject)groupPanel.getParent(); parent != null; parent = (JetRptObject)parent.getParent()) {
			if (parent instanceof JetRptGroupPanel) {
				String groupByName;
				// A group-by changed by another object takes that object's name in place of its
				// own column name.
				if (((JetRptGroupPanel)parent).groupBy.isChangeByOther()) {
					groupByName = ((JetRptGroupPanel)parent).groupBy.getChangeByObjectName();
				} else {
					groupByName = ((JetColumnName)((JetRptGroupPanel)parent).groupBy).get();
				}
				groupByNames.add(groupByName.toUpperCase());
			}
		}
		return groupByNames;
	}

	// removes the first entry whose mapping name matches the column of the given field
	private Hashtable getCTHdDrillBLNames(JetRptDataSet dataSet, JetRptCTHdDBField field, Hashtable names) {
		Enumeration enm = names.keys();
		while (enm.hasMoreElements()) {
			String qualifyName = (String)enm.nextElement();
			BLNode node = findBLNode(dataSet, qualifyName);
			if (!(node instanceof DataElementInfo)) {
				continue;
			}
			String mappingName = ((DataElementInfo)node).getRefMappingName().toUpperCase();
			// The field's column name is compared as is against the upper-cased mapping name, so
			// only an exact match removes the entry.
			if (field.columnName.get().compareTo(mappingName) == 0) {
				names.remove(qualifyName);
				// Stopping at the first match means the enumeration is never continued after the
				// table has changed.
				break;
			}
		}
		return names;
	}

	// returns the visible data elements of the business logic, keyed by qualified name
	private Hashtable getDrillBLNames(String reportSetId, JetRptDataSet dataSet) {
		Hashtable elements = new Hashtable();
		JetUQueriable queriable = dataSet.getCurrentUniverse()
				.getQueriableByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName());
		JBusinessLogic businessLogic = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if (businessLogic == null) {
			// This return happens before the engine is looked up, so an unknown id with no
			// business logic still yields an empty table.
			return elements;
		}
		JRptSetEngine engine = getRptSetEngine(reportSetId);
		if (engine == null) {
			JRLog.trace(6, "invalid report set id: " + reportSetId);
			return null;
		}
		RSDInfoForSingleRptSet rsdInfo = null;
		ActionValidator validator = new ActionValidator();
		if (engine.isRsd()) {
			validator = new ActionValidator();
			rsdInfo = engine.getRSDInfoForRptSet();
		}
		AccessController accessController = accessControllerOf(engine);
		BLNode[] children = businessLogic.getBLChildren();
		for (int i = 0; i < children.length; i++) {
			TreeIterater iterater = new TreeIterater(children[i], false);
			Object next;
			while ((next = iterater.next()) != null) {
				if (!(next instanceof BLNode)) {
					continue;
				}
				BLNode node = (BLNode)next;
				try {
					// A node that is not visible is skipped together with its whole subtree.
					if (!accessController.hasPermission(node.getBLQualifyName(), Permissions.P_VISIBLE)) {
						iterater.skipBranch();
						continue;
					}
				} catch (InvalidResource e) {
					JRLog.error(1, e.getMessage(), e);
					continue;
				}
				// Only elements of type 4 are collected. Nodes of other types are walked but never
				// added.
				if (node.getElementType() == 4) {
					if (engine.isRsd()) {
						String mappingName = ((DataElementInfo)node).getRefMappingName().toUpperCase();
						RSDValidationContext context = new RSDValidationContext(dataSet.getName(), rsdInfo, new String[]{mappingName});
						BasicValidationService service = new BasicValidationService(context, validator);
						try {
							// Within an RSD report set, an element whose mapping name fails
							// validation is left out.
							service.Validate();
						} catch (ValidationException e) {
							JRLog.trace(6, "mapping name " + mappingName + " don't in rsd.");
							continue;
						}
					}
					// Keyed by qualified name, so a repeated name keeps the last display name
					// seen.
					elements.put(node.getBLQualifyName(), ((DataElementInfo)node).getDisplayName());
				}
			}
		}
		return elements;
	}

	/**
	 * Returns an empty array when the data set has no business logic. It returns null for other
	 * component types or when no business-logic column name is set.
	 */
	public HierarchyInfo[] getHierarchy(JetRptObject columnElement) {
		DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		JetRptDataSet dataSet = (JetRptDataSet)dataContainerLogic.getUsedDataSet(dataContainerLogic.getDataContainer(columnElement, true));
		JetUUniverse universe = dataSet.getCurrentUniverse();
		JetUQueriable queriable = universe.getQueriableByResourceName(dataSet.getDataSourceName(), dataSet.getQueryName());
		JBusinessLogic businessLogic = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		
		if (businessLogic == null) {
			return new HierarchyInfo[0];
		}
		
		if (columnElement instanceof JetRptCTHdDBField || columnElement instanceof JetRptGroupPanel) {
			String blColumnName = null;
			
			if (columnElement instanceof JetRptCTHdDBField) {
				blColumnName = ((JetRptCTHdDBField)columnElement).blColumnName.get();
			} else if (columnElement instanceof JetRptGroupPanel) {
				blColumnName = ((JetRptGroupPanel)columnElement).blColumnName.get();
			}
			
			if (blColumnName == null) {
				return null;
			}
			
			return businessLogic.getHierarchyContainer().getHierarchies(blColumnName);
		}
		
		return null;
	}
	
	public String[] getMappingNamesInDataSet(String reportSetId, String templetId, String dataSetName, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		
		DataSetCenter setCenter = viewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}
		
		// Fields come before formulas in the result. Names are not de-duplicated.
		String[] fieldNames = setCenter.getMappingNames(0);
		String[] formulaNames = setCenter.getMappingNames(2);
		
		JetRptDataSet dataSet = setCenter.getDataSet();
		
		Vector result = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				addResourceName(result, dataSet, fieldNames[i], false);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				addResourceName(result, dataSet, formulaNames[i], false);
			}
		}	
		return (String[])result.toArray(new String[0]);
	}
	
	public String[] getMappingNamesInDataSetForFilter(String reportSetId,
			String templetId, String dataSetName, boolean bFilterNameIncluded, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		
		DataSetCenter setCenter = viewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}
		
		String[] fieldNames = setCenter.getMappingNames(0);
		String[] formulaNames = setCenter.getMappingNames(2);
		
		JetRptDataSet dataSet = setCenter.getDataSet();
		
		Vector result = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				addResourceName(result, dataSet, fieldNames[i], true);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				addResourceName(result, dataSet, formulaNames[i], true);
			}
		}	
		// Summary names are appended upper-cased and in no fixed order, after the fields and
		// formulas.
		if(bFilterNameIncluded){
			Hashtable flters = getSummaryTable(setCenter.getDataSet());
			Enumeration enm =  flters.keys();
			while(enm.hasMoreElements()){
				result.add(enm.nextElement());
			}
		}
		return (String[])result.toArray(new String[0]);
	}
	
	public String[] getMappingNamesInComponentForFilter(String reportSetId,
			String templetId, String idStr, boolean bFilterNameIncluded, String viewName) throws JRScheduleException {
		
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(idStr);
		
		if (!ReportTools.supportBrowseAction(object)) {
			JRLog.trace(5, "can't get mapping in component, object: " + object);
			return new String[0];
		}

		MappingFieldContainer mapCont = viewCenter.getMappingFieldContainer(idStr);
		if (mapCont == null) {
			return new String[0];
		}

		// A null data set here makes every name be dropped by addResourceName, so the result holds
		// only summaries, if any.
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)viewCenter.getReportView().nameToObject(idStr));
		 
		String[] fieldNames = (String[])mapCont.getDbFieldNames().toArray(new String[0]);
		String[] formulaNames = (String[])mapCont.getFormulaNames(0).toArray(new String[0]);
		
		Vector v = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				addResourceName(v, dataSet, fieldNames[i], true);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				addResourceName(v, dataSet, formulaNames[i], true);
			}
		}	
		if(bFilterNameIncluded){
			Hashtable flters = getSummaryTable((JetRptDataSet)dataSet);
			Enumeration enm =  flters.keys();
			while(enm.hasMoreElements()){
				v.add(enm.nextElement());
			}
		}
		
		return (String[])v.toArray(new String[0]);
	}

	// adds the name if it resolves to a non-media resource; for filters, unusable types are skipped
	private void addResourceName(Vector result, DataSet dataSet, String name, boolean forFilter) {
		if (dataSet == null) {
			return;
		}
		Object obj = dataSet.getResourceByName(name);
		if (obj != null) {
			if (obj instanceof JetUResourceEntity && !((JetUResourceEntity)obj).isMediaField()) {
				if (forFilter && isExcludedFromFilter((JetUResourceEntity)obj)) {
					return;
				}
				result.addElement(name);
			} else if (!(obj instanceof JetUResourceEntity)) {
				result.addElement(name);
			}
		}
	}

	// true for array resources and for LOB and binary SQL types
	private boolean isExcludedFromFilter(JetUResourceEntity entity) {
		// Array columns are excluded from filters whatever their SQL type.
		if (entity.getColDesc().isArray()) {
			return true;
		}
		// Entities of other kinds keep -1, which matches none of the excluded types.
		int sqlType = -1;
		if (entity instanceof JetUDBField) {
			sqlType = ((JetUDBField)entity).getSqlType();
		} else if (entity instanceof JetUParameter) {
			sqlType = ((JetUParameter)entity).getValue().getSqlType();
		} else if (entity instanceof JetUFormula) {
			sqlType = ((JetUFormula)entity).getSqlType();
		}
		return sqlType == Types.BLOB || sqlType == Types.CLOB || sqlType == Types.BINARY || sqlType == Types.LONGVARBINARY || sqlType == Types.VARBINARY;
	}
	
	public String[] getMappingNamesInComponent(String reportSetId, String templetId, String idStr, String viewName) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(idStr);

		if (!ReportTools.supportBrowseAction(object)) {
			JRLog.trace(5, "can't get mapping in component, object: " + object);
			return new String[0];
		}

		MappingFieldContainer mapCont = viewCenter.getMappingFieldContainer(idStr);
		if (mapCont == null) {
			return new String[0];
		}

		DataSet dataSet = ReportTools.getDataSet((JetRptObject)viewCenter.getReportView().nameToObject(idStr));
		 
		String[] fieldNames = (String[])mapCont.getDbFieldNames().toArray(new String[0]);
		String[] formulaNames = (String[])mapCont.getFormulaNames(0).toArray(new String[0]);
		
		Vector v = new Vector();
		if(fieldNames != null){
			for(int i = 0;i<fieldNames.length;i++){
				addResourceName(v, dataSet, fieldNames[i], false);
			}
		}	
		if(formulaNames != null){
			for(int i = 0;i<formulaNames.length;i++){
				addResourceName(v, dataSet, formulaNames[i], false);
			}
		}	
		
		return (String[])v.toArray(new String[0]);
	}
	
	/**
	 * Returns true if the name is a database field of the data set.
	 */
	public boolean isDbFiled(String reportSetId, String dataSetName, String formulaName) {
		// Names are compared ignoring case. An unknown data set yields false.
		JRptSetEngine reportSet = getRptSetEngine(reportSetId);
		DataSetCenter setCenter = reportSet.getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return false;
		}
		
		String[] fieldNames = setCenter.getMappingNames(0);
		if (fieldNames != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				if (formulaName.equalsIgnoreCase(fieldNames[i])) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Returns true if the name is a formula of the data set.
	 */
	public boolean isFormula(String reportSetId, String dataSetName, String formulaName) {
		JRptSetEngine reportSet = getRptSetEngine(reportSetId);
		DataSetCenter setCenter = reportSet.getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return false;
		}
		
		String[] fomulaNames = setCenter.getMappingNames(2);
		if (fomulaNames != null) {
			for (int i = 0; i < fomulaNames.length; i++) {
				if (formulaName.equalsIgnoreCase(fomulaNames[i])) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
	
	public String[] getAvailableSumNamesForGroup(String templetId, String dataSetName, String groupPanelName) {
		final JRptSetEngine reportSet = getRptSetEngine(templetId);
		final DataSetCenter setCenter = reportSet.getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}

		// The panel is looked up in the current view of the current report, not in a view chosen
		// by the caller.
		final JRSReportEngine reportEngine = reportSet.getReportEngine(reportSet.getReportSet().getCurReportId());
		final String curViewName = reportEngine.getReport().getCurViewName();
		final JetRptObject groupPanel = (JetRptObject)reportEngine.getReportCenter().getReportViewCenter(curViewName)
				.getReportView().nameToObject(groupPanelName);

		Hashtable allSum = getSummaryTable(setCenter.getDataSet());
		// A name that does not resolve to a group panel yields an empty array.
		if(groupPanel instanceof JetRptGroupPanel){
			return getSummaryNamesForGroupPanel((JetRptGroupPanel)groupPanel, allSum);
		}
		return new String[0];
	}
	
	/**
	 * Returns all summary names of the data set.
	 */
	public String[] getAllSumMappingName(String reportSetId, String templetId, String dataSetName, String viewName) throws JRSInvalidParameterException {

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		
		DataSetCenter setCenter = viewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dataSetName);
		if (setCenter == null) {
			return new String[0];
		}

		return getSummaryNames(getSummaryTable(setCenter.getDataSet()));
	}

	private String[] getSummaryNames(Hashtable allSum) {
		Vector ret = new Vector();
		Enumeration enm  = allSum.keys();
		while(enm.hasMoreElements()){
			ret.add(enm.nextElement());
		}
		return (String[])ret.toArray(new String[0]);
	}

	// summaries without a group-by field, or grouped by the panel's field
	private String[] getSummaryNamesForGroupPanel(JetRptGroupPanel groupPanel, Hashtable allSum) {
		Vector ret = new Vector();
		Enumeration enm = allSum.keys();
		while(enm.hasMoreElements()){
			String s = (String)enm.nextElement();
			String groupByFld = ((JetUSummary)allSum.get(s)).getGroupByFld();
			String gb  = groupByFld == null ? null : groupByFld.toUpperCase();
			if(gb != null && gb.trim().length() != 0 && !gb.equals(groupPanel.groupBy.get())){
				continue;
			}
			ret.add(s);
		}
		return (String[]) ret.toArray(new String[0]);
	}
    
	/**
	 * Returns the data set's summaries keyed by upper-cased resource name, so names differing only
	 * in case keep the last one. A null data set or universe gives an empty table.
	 */
	private Hashtable getSummaryTable(JetRptDataSet dataSet) {
		if (dataSet == null) {
			return new Hashtable();
		}

		Hashtable summary = new Hashtable();

		JRLog.trace(6, "dataSet: " + dataSet);
		String datasource = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
		JetUUniverse universe = dataSet.getCurrentUniverse();
		if(universe == null){
			return new Hashtable();
		}
		Vector allObjects = universe.getAvailableResourceEntitys(datasource, queryName);
		int size = allObjects.size();
		for (int i = 0; i < size; i++) {
			JetUResourceEntity dbField = (JetUResourceEntity)allObjects.elementAt(i);
			if (dbField instanceof JetUSummary) {
				summary.put(dbField.getResourceNameInUpperCase(), dbField);
			}
		}

		return summary;
	}
	
	
	/** get browse sort by range */
	public Vector getBrowseSortRange(String reportSetId, String templetId, String viewName, String id) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(id);
		// Only section objects have a browse sort range. Any other id is rejected.
		if (!(object instanceof JetRptSectionObject)) {
			throw new JRSInvalidParameterException(250001, new String[]{id}, null);
		}
		
		Vector children = new Vector();
		Vector ret = new Vector();
		ObjectLogicFactory.getBasicComponentLogic().getAllPosterityComponentByClass(object, JetRptDBField.class, children);
		for (int i = 0; i < children.size(); i++) {
			String fieldName = ((JetRptDBField)children.elementAt(i)).columnName.get();
			// Column names are de-duplicated by exact comparison, keeping the order first seen.
			if (!ret.contains(fieldName)) {
				ret.add(fieldName);
			}
		}
		
		return ret;
	}
	
	/** get browse sort by other range */
	public Vector getBrowseSortByOtherRange(String reportSetId, String templetId, String viewName, String id) throws JRScheduleException {

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportSetId, templetId), viewName);
		JetObject object = viewCenter.getReportView().nameToObject(id);
		
		DataSet dataSet = null;
		Vector ret = new Vector();
		// Only group panels that are not report panels are accepted.
		if (!(object instanceof JetRptGroupPanel) || (object instanceof JetRptReportPanel)) {
			throw new JRSInvalidParameterException(250001, new String[]{id}, null);
		}
		dataSet = ReportTools.getDataSet((JetRptGroupPanel)object);
		if (dataSet == null) {
			return ret;
		}
		String dbFields[] = getAvailableResourceNames(dataSet);
		// The report set id is passed as the template id, and the panel is matched by the same id
		// used to find the object above.
		String summary[] = getAvailableSumNamesForGroup(reportSetId, dataSet.getName(), id);
		
		// Fields come first and then summaries. Both lists are upper-cased, so a summary that also
		// appears among the fields is listed once.
		for (int i = 0; i < dbFields.length; i++) {
			if (!ret.contains(dbFields[i])) {
				ret.add(dbFields[i]);
			}
		}
		for (int i = 0; i < summary.length; i++) {
			if (!ret.contains(summary[i])) {
				ret.add(summary[i]);
			}
		}		
		
		return ret;
	}
	
	/**
	 * Lists every available resource of the data set by upper-cased name, summaries included.
	 */
	private String[] getAvailableResourceNames(DataSet dataSet) {
		if (dataSet == null) {
			return new String[0];
		}

		Vector summary = new Vector();

		JRLog.trace(6, "dataSet: " + dataSet);
		String datasource = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
		Vector allObjects = dataSet.getCurrentUniverse().getAvailableResourceEntitys(datasource, queryName);
		int size = allObjects.size();
		for (int i = 0; i < size; i++) {
			JetUResourceEntity dbField = (JetUResourceEntity)allObjects.elementAt(i);
			summary.addElement(dbField.getResourceNameInUpperCase());
		}

		return (String[])summary.toArray(new String[0]);
	}
	/**
	 * Returns the IExpression of the specified dataSet or data container.
	 * If the component is neither, then null is returned.
	 * 
	 *		@param			reportDoc	the ID of report document
	 *		@param			componentId	the ID of the dataSet or data container
	 *		@return			an instance of IExpression
	 */
	public IExpression getIExpression(String reportDoc, String componentId) throws ConditionException {
		// An id that matches neither a data set nor a data container, or matches nothing, yields
		// null.
		JetRptObject object = (JetRptObject)getReportSetById(reportDoc).nameToObject(componentId);
		if (object instanceof JetRptDataSet) {
			return ((JetRptDataSet)object).getIExpression();
		} else if (object instanceof JetRptDataContainer) {
			return ReportTools.getDataContainerLogic((JetRptDataContainer)object).getIExpression((JetRptDataContainer)object);
		}
		return null;
	}
	
	/**
	 * Gets the expression used for browse action.
	 * 
	 * @see	IExpression
	 * 
	 * @param		reportDoc	the name of report document
	 * @param		templetId	the ID of report template
	 * @param		viewName	the name of report view
	 * @param		componentId	the ID of component who need browse
	 * @return		an expression
	 */
	public IExpression getIExpressionForBrowseAction(final String reportDoc, final String templetId, final String viewName, String componentId) throws JRSInvalidParameterException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportDoc, templetId), viewName);
		return viewCenter.getBrowseFilter(componentId);
	}
	
	/**
	 * Gets the sort container used for browse action.
	 * 
	 * @param		reportDoc	the name of report document
	 * @param		templetId	the ID of report template
	 * @param		viewName	the name of report view
	 * @param		componentId	the ID of component who need browse
	 * @return		a JetRptSortContainer instance
	 */
	public JetRptSortContainer getSortContainerForBrowseAction(final String reportDoc, final String templetId, final String viewName, String componentId) throws JRSInvalidParameterException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportDoc, templetId), viewName);
		return viewCenter.getBrowseSortContainer(componentId);
	}
	
	// for report, that will return data containers which can be changed.
	private Vector getReportFieldNames(JetRptReport report) {
		return getFieldMappingNames(ObjectLogicFactory.getReportLogic().getAllRptDBFields(report));
	}

	// collects the upper-case mapping names of the fields bound to the given report objects
	private Vector getFieldMappingNames(List rptObjectsVector) {
		// The Vector keeps names in first-seen order. Because names are compared after
		// upper-casing, "Amount" and "AMOUNT" end up as one entry.
		Vector fields = new Vector();
		DataContainerLogic dcl = ObjectLogicFactory.getDataContainerLogic();
		DataContainerLogic _dcl = dcl;
		String fieldName = "";
		for (int i = 0; i < rptObjectsVector.size(); i++) {
			JetRptObject rptObject = (JetRptObject)rptObjectsVector.get(i);

			//Get current object's data container;
			JetRptDataContainer jrdc = _dcl.getDataContainer(rptObject, true);
			int dcType = _dcl.getDataContainerType(jrdc);
			
			// For container type 2 the names come from the bl* columns and are then mapped to the
			// data element's reference mapping name. Other types use the column names directly.
			if (dcType == 2) {
				// JetRptCTAggField is tested before JetRptDBField, so an object that is both takes
				// the aggregate branch.
				if (rptObject instanceof JetRptCTAggField) {
					fieldName = ((JetRptCTAggField)rptObject).getAggInfo().blColumnName.get();
				}
				else if (rptObject instanceof JetRptDBField) {
					fieldName = ((JetRptDBField)rptObject).blColumnName.get();
				}
				else{
					JetRptGroupPanel groupPanel = findEnclosingGroupPanel(rptObject);
					if(groupPanel != null){
						fieldName = groupPanel.blColumnName.get();
					}
				}

				BLNode blNode = findBLNode(ReportTools.getDataSet(jrdc), fieldName);
				// A node that is not a DataElementInfo, including null, leaves the bl column name
				// unchanged.
				if (blNode instanceof DataElementInfo) {
					fieldName = ((DataElementInfo) blNode).getRefMappingName();
				}
			} 
			else {
				if (rptObject instanceof JetRptCTAggField) {
					fieldName = ((JetRptCTAggField)rptObject).getAggInfo().field.get();
				}
				else if (rptObject instanceof JetRptDBField) {
					fieldName = ((JetRptDBField)rptObject).columnName.get();
				}
				else{
					JetRptGroupPanel groupPanel = findEnclosingGroupPanel(rptObject);
					if(groupPanel != null){
						fieldName = groupPanel.groupBy.get();
					}
				}
			}

			//By default, we want to use upper case name;
			fieldName =  fieldName.toUpperCase() ;
			if (fields.contains(fieldName) == false)
				fields.add(fieldName);

		}
		return fields;
	}

	public Vector getRptDbFieldMappingNames(String rptSetId, String rptName, String viewName)
		throws JRScheduleException {

		ReportViewCenter rvCenter = resolveViewCenter(rptSetId, rptName);
		rvCenter = cacheReportView(rvCenter, viewName);
		
		return getReportFieldNames(rvCenter.getRptCenter().getReport());
	}

	public Vector getUsedDataSet(String rptSetId, String rptName, String viewName)
		throws JRScheduleException {

		ReportViewCenter rvCenter = resolveViewCenter(rptSetId, rptName);
		rvCenter = cacheReportView(rvCenter, viewName);
		return rvCenter.getUsedDataSet();
	}

	/**
	 * Returns the current view name of the named report in the given report set.
	 */
	private String getCurViewName(String rptSetId, String rptName) {

		JREngine engine = (JREngine)jrEngines.get(rptSetId);
		return engine.getRptSetEngine().getReport(rptName).getCurViewName();
	}
	
	
	public String[] getFormatTypes(String rptSetId, String rptName, JetRptField field)	{
		Vector fTypes = new Vector();
		if(field instanceof JetRptDBField || field instanceof JetRptParameterField){
			DataSet ds = ReportTools.getDataSet(field);
			String formatField = null;
			String blFormatField = null;
			// function stays null except for non-BL aggregate fields and BL measures.
			String function = null;
			String columnName = "";
			boolean isFromBl = ObjectLogicFactory.getDataSetLogic().isFromBl(field);
			// The aggregate type is tested first, so an object that is also a JetRptDBField uses
			// its aggregate info and function.
			if (field instanceof JetRptCTAggField) {
				if (!isFromBl)
				{
					formatField = ((JetRptCTAggField)field).getAggInfo().field.get();
					function = ((JetRptCTAggField)field).getAggInfo().sNFunction;
				}
				else
				{
					blFormatField = ((JetRptCTAggField)field).getAggInfo().blColumnName.get();
				}
			} else if (field instanceof JetRptDBField) {
				if (!isFromBl)
				{
					formatField = ((JetRptDBField)field).columnName.get();
				}
				else
				{
					blFormatField = ((JetRptDBField)field).blColumnName.get();
				}
			} else {
				formatField = ((JetRptParameterField)field).getDspFldName();
			}
			
			if (!isFromBl)
			{
				columnName = formatField;
			}
			else
			{
				BLNode blNode = findBLNode(ds, blFormatField);
				// If the node is not a DataElementInfo, columnName stays "" and function stays
				// null when the format is looked up.
				if (blNode instanceof DataElementInfo)
				{
					DataElementInfo dei = (DataElementInfo)blNode;
					columnName = dei.getRefMappingName();
					if (dei instanceof MeasureInfo)
					{
						MeasureInfo mi = (MeasureInfo)dei;
						function = mi.getAggFunction();
					}
				}
			} // end case bl
			fTypes = ObjectLogicFactory.getDataSetLogic().getDataFormat(ds, function, columnName);
		}
		else if(field instanceof JetRptSystemField){
			int fieldType = ((JetRptSystemField)field).fieldType.intValue();
			try{
				fTypes = ReportFormat.getMoreFormat(JetRptSystemField.getColDescForType(fieldType));
			}
			catch(JRUnSupportedSpecialTypeException e){
				JRLog.trace(250021, e);
			}
		}
		// null is returned only when getDataFormat or getMoreFormat returns null. A field of any
		// other type gets an empty array.
		return (fTypes == null) ? null : (String[])fTypes.toArray(new String[0]);
	
	}

	//Returns next record of details
	public ReportRst nextRecordForDetail(String engineID, String rptName){
		return runDetailReportWithOtherRecord(engineID, rptName, true);
	}

	//Returns previous record of details
	public ReportRst prevRecordForDetail(String engineID, String rptName){
		return runDetailReportWithOtherRecord(engineID, rptName, false);
	}

	//Return the flag of next record of details
	public boolean hasNextRecordForDetail(String engineID, String rptName){
		return hasOtherRecordForDetail(engineID, rptName, true);
	}

	//Return the flag of previous record of details
	public boolean hasPrevRecordForDetail(String engineID, String rptName){
		return hasOtherRecordForDetail(engineID, rptName, false);
	}

	/**
	 * Moves the master executor of the detail report view engine to the next or previous
	 * master record and runs the detail report again for that record.
	 * @param next get next record if true, get previous record if false
	 */
	private ReportRst runDetailReportWithOtherRecord(String engineID, String rptName, boolean next) {
		
		JRLog.trace(6, "DesignServiceImpl.runDetailReportWithOtherRecord()..."
			+", rptSetId: " + engineID +" rptName: " + rptName +" next: " + next);
		
		// get report engine
		JREngine engine = (JREngine)jrEngines.get(engineID);
		if(engine==null) {
			JRLog.error(1, "invalid rpt set id, error code: ENGINE_00007");
			return new ReportRst(engineID, rptName, null, -1, 
					new JRScheduleException( 250001,
							new String[]{engineID}, null), this);
		}
		
		// check engine type
		JRptSetEngine rsEngine = engine.getRptSetEngine();
		if(rsEngine.getType()!= JRptSetEngine.ENGINE_TYPE_DETAIL) {
			JRLog.error(1, "Inhibitory invoke, engine type does not match., error code: ENGINE_00006");
			return new ReportRst(engineID, rptName, null, -1, 
					new JRScheduleException( 1220001,
							new String[]{String.valueOf(rsEngine.getType())}, null), this);
		}
		
		// get detail report view engine
		JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
		if(dvEngine==null) {
			JRLog.error(1, "can't get detail report view engine." );
			return new ReportRst(engineID, rptName, null, -1,
					new JRScheduleException(250006), this);
		}
		
		// get detail record;
		if(!hasOtherRecordForDetail(engineID, rptName, next))
			return new ReportRst(engineID, rptName, null, -1,
					new JRScheduleException(220068), null);
		
		ReportViewCenter curVCenter = dvEngine.getReportViewCenter();
		InactiveMastDetailExecutor executor = curVCenter.getMasterExecutor();
		JRecord result = null;
		try {
			result = (next ) ? executor.next() : executor.prev();
		} catch (JRScheduleException exp) {
			JRLog.error(1, "failed to prev/next record." );
			return new ReportRst(engineID, rptName, null, -1, exp, this);
		}
		MasterDetailInfo mdInfo = curVCenter.getMasterDetailInfo();
		//forcely set all the names as associated with detail data container 
		Vector dcNames = mdInfo.getTargetCompName();
		// These containers are registered in the force-expired table before runReport, so the
		// rerun for the new master record already sees them.
		if(dcNames!=null && !dcNames.isEmpty()) {
			for(int i=0; i<dcNames.size(); i++)
				curVCenter.getForceExpiredTable().addDataContainer((String)dcNames.elementAt(i), false);
		}
		
		// set JDetailContainer, which references to dv engine
		JDetailContainer jdContainer = new JDetailContainer(mdInfo, result);
		dvEngine.setDetailContainer(jdContainer);
		
		// run report
		runReport(engineID, mdInfo.getDetailRptName(), mdInfo.getDetailViewName(),
				null, jdContainer, false);
		
		// A thread error is only logged. The result is still built from the engine error code
		// below.
		if(engine.getThreadError()!=null) {
			JRLog.error(1, "", engine.getThreadError());
			JRLog.error(1, "run report failed." );
		} 

		JRLog.trace(6, "run report ok");
		
		int errorCode = engine.getEngineErrorCode(mdInfo.getDetailRptName());
		Throwable engineError = null;
		// The error object is fetched only for a non-zero code. With code 0, engineError stays
		// null.
		if(errorCode != 0)	{
			engineError = lookupThreadError(
					engineID, mdInfo.getDetailRptName(), mdInfo.getDetailViewName());
		}
		ReportRst rst = new ReportRst(engineID, mdInfo.getDetailRptName(), mdInfo.getDetailViewName(),
				errorCode , engineError, this, result);
		
		JRLog.trace(6, "End of DesignServiceImpl.runDetailReportWithOtherRecord(),"
			+" return: " + rst);
		return rst;
	}
	
	/**
	 * Check record for details report
	 * @param next check next record if true, check previous record if false
	 * @return if has such a record, return true, else return false.
	 */
	private boolean hasOtherRecordForDetail(String engineID, String rptName, boolean next) {
		
		JRLog.trace(6, "DesignServiceImpl.hasOtherRecordForDetail()..."
				+", rptSetId: " + engineID + " rptName: " + rptName +" next: " + next);

		boolean ret = false;

		//get report engine by engineID
		JREngine engine = (JREngine)jrEngines.get(engineID);
		if(engine==null) {
			JRLog.error( 1, "invalid rpt set id, error code: ENGINE_00007");

			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
				+ " return: " + ret);
			return ret;
		}

		// check engine type
		JRptSetEngine rsEngine = engine.getRptSetEngine();
		if(rsEngine.getType() != JRptSetEngine.ENGINE_TYPE_DETAIL) {
			JRLog.error(1, "Inhibitory invoke, "+
					"engine type does not match, type: "+rsEngine.getType());
			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
					+ " return: " + ret);
			return ret;
		}
		
		// get detail report view engine
		JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
		if(dvEngine==null) {
			JRLog.error(1, "can't get detail report view engine." );
			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
					+ " return: " + ret);
			return ret;
		}
		
		if(!syncMasterDetailEngine(dvEngine)) {	
			JRLog.trace(6, "failed for synchronization between master and detail report.");
			JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
					+ " return: " + ret);
			return ret;
		}
		
		//check next or previous record for details report
		InactiveMastDetailExecutor executor = dvEngine.getReportViewCenter().getMasterExecutor();
		try {
			ret = (next ) ? executor.hasNext() : executor.hasPrev();
		} catch (JRScheduleException exp) {
			JRLog.trace(6, exp);
			JRLog.error(1,  exp);
		}

		JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
				+ " return: " + ret);
		return ret;
	}
	
	/**
	 * Synchronizes every detail engine of the given engine and of its sub report engines.<br>
	 * this method will trace up error 
	 * @param engine the main engine
	 * @return return check result.
	 */
	private boolean syncAllDetailEngines(JReportEngine engine) {
		boolean finalRet = true;
		
		//iterate sub view engine
		ReportViewCenter vCenter = engine.getReportViewCenter();
		JSubReportEngine[] subViewEngine = vCenter.getAllSubReportEngine();
		for(int i=-1; i<subViewEngine.length; i++) {
			
			// get detail report engine. i==-1 means check main view center
			JReportEngine curEngine = (i==-1) ? engine : subViewEngine[i];
			vCenter = curEngine.getReportViewCenter();
			JREngine[] detailEngine = vCenter.getAllDetailReportEngine();
			
			//check each detail engine, to refresh info for detail record
			for (int j=0; j<detailEngine.length; j++) {
				// A detail engine of another type, or one with no detail view engine, ends the
				// whole walk at once. The result gathered so far is returned, and the remaining
				// engines are not synchronized.
				JRptSetEngine rsEngine = detailEngine[j].getRptSetEngine();
	
				if(rsEngine.getType() != JRptSetEngine.ENGINE_TYPE_DETAIL) {
					JRLog.error(1, "Inhibitory invoke, "+
							"engine type does not match, type: "+rsEngine.getType());
					JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
							+ " return: " + finalRet);
					return finalRet;
				}
				
				// get detail report view engine
				JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
				if(dvEngine==null) {
					JRLog.error(1, "can't get detail report view engine." );
					JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
							+ " return: " + finalRet);
					return finalRet;
				}
				
				// syncMasterDetailEngine is placed before && so that it runs for every detail engine even
				// after an earlier failure. Written as finalRet && syncMasterDetailEngine, it would stop
				// synchronizing after the first false.
				finalRet =  syncMasterDetailEngine(dvEngine) && finalRet;
			}
			
		}//end of iterating sub report engine
		return finalRet;
	}
	
	/**
	 * iterate and refresh all the detail engine info, which is associated with one of the names in the specified string array.<br>
	 * 
	 * @param dcNameList names of the parent query data containers
	 */
	private boolean refreshDetailEngineInfo(JReportEngine engine, String[] dcNameList) {
		boolean finalRet = true;
		
		if(dcNameList==null || dcNameList.length==0)
			return finalRet;
		
		ReportViewCenter vCenter = engine.getReportViewCenter();
		JREngine[] detailEngine = vCenter.getAllDetailReportEngine();

		//iterate each detail engine
		for (int i=0; i<detailEngine.length; i++) {
			JRptSetEngine rsEngine = detailEngine[i].getRptSetEngine();

			if(rsEngine.getType() != JRptSetEngine.ENGINE_TYPE_DETAIL) {
				JRLog.error(1, "Inhibitory invoke, "+
						"engine type does not match, type: "+rsEngine.getType());
				JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
						+ " return: " + finalRet);
				return finalRet;
			}
			
			// get dv Engine
			JReportEngine dvEngine = rsEngine.getDetailReportViewEngine();
			if(dvEngine==null) {
				JRLog.error(1, "can't get detail report view engine." );
				JRLog.trace(6, "End of DesignServiceImpl.hasOtherRecordForDetail(),"
						+ " return: " + finalRet);
				return finalRet;
			}

			MasterDetailInfo mdInfo = dvEngine.getReportViewCenter().getMasterDetailInfo();
			String dcName = mdInfo.getParentQueryDCName();
			
			//		refresh detail info if associated with dc in list
			if(contains(dcNameList, dcName))
				finalRet = syncMasterDetailEngine(dvEngine) && finalRet;
		}
		return finalRet;
	}

	/**
	 * Synchronize master and detail report by given detail report engine.<br>
	 * The current master record is searched for and sought in the master executor.
	 */
	private boolean syncMasterDetailEngine(JReportEngine dvEngine) {
		JRLog.trace(6, "DesignServiceImpl.syncMasterDetailEngine()...");
		
		boolean ret = true;
		
		// check engine type
		JRptSetEngine rsEngine = dvEngine.getRptSetEngine();
		if(rsEngine.getType() != JRptSetEngine.ENGINE_TYPE_DETAIL) {
			JRLog.error(1, "Inhibitory invoke, "+
					"engine type does not match, type: "+rsEngine.getType());
			JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
			return false;
		}
		
		// if has sync master and detail report, return
		ReportViewCenter curVCenter = dvEngine.getReportViewCenter();
		if(curVCenter.isSyncMasterDetail()) {
			JRLog.trace(6, "master and detail report is already synchnorization.");
			JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return true.");
			return true;
		}
		
		// This check must come before the cast below. After the master closes, notifyDetailEngineClose
		// installs an inactive executor in place of the active one.
		if(curVCenter.hasCloseMaster()) {
			JRLog.trace(6, "master report has been closed.");
			JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return true.");
			return true;
		}
			
		// synchronize master and detail report
		//get current master record, and related objects and data container
		ActiveMastDetailExecutor executor = (ActiveMastDetailExecutor)curVCenter.getMasterExecutor();
		JReportEngine mEngine = rsEngine.getParentEngine();
		
		String paramName = curVCenter.getMasterDetailInfo().getParentComponentName();
	    JetRptObject rptObject = (JetRptObject)mEngine.getReport().nameToObject(paramName);
		Group[] groups;
		try {
			groups = buildGroupTrees(mEngine, rptObject);
		} catch (JRStopEngineException exp) {
		    JRLog.error(1, new JRScheduleException(220042, exp));
		    JRLog.trace(6, exp);
		    JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
		    return false;
        } catch (JRScheduleException exp) {
            JRLog.error(1, exp);
            JRLog.trace(6, exp);
            JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
            return false;
        }
		ReportViewCenter mVCenter = mEngine.getReportViewCenter();
		JetRptDataContainer dc = mEngine.getReportViewCenter().getQueryDataContainer(rptObject);
		JRecord masterRecord = executor.current();
		
		
        // synchronize master and detail report for cache data
		try {
            SearchInfo sInfo = MasterDetailAPITools.createSearchInfo(groups, 
                    rptObject, dc, 
                    getAvailableRscNames(mEngine, 
                    		mVCenter.getEngineKeyWord(), paramName),
                    masterRecord);

            if(sInfo != null) {
                SeekInfo seekInfo = executor.search(sInfo);

                if(seekInfo != null) {
                    executor.seek(seekInfo);
                    // The flag is set only after a successful seek, so later calls return early at
                    // the isSyncMasterDetail check. A failed attempt leaves it false and is
                    // retried next time.
                    curVCenter.setSyncMasterDetail(true);
                    JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return true.");
                    return true;
                }
                // When the search finds no position, the executor is blocked and the method falls
                // through to return false.
                executor.blockRecord();
            }
            else
            	JRLog.trace(6, "!!error schedule logic, should not reach here.");
        }
        catch (JRScheduleException e) {
            JRLog.error(1, e);
            JRLog.trace(6, e);
            JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
            return false;
        }
        ret = false;
        JRLog.trace(6, "End of DesignServiceImpl.syncMasterDetailEngine(), return false.");
		return ret;
	}
	
	/**
	 * When master engine do closed, the detail executor needs to be changed to inactive.<br>
	 * This is because the synchronization of master and detail associated with the other
	 * value of the master QDS(FIELD), therefore, need to ensure the cancellation of the relevant associations.
	 * 
	 * @param mEngine	master engine which is closed
	 */
	private void notifyDetailEngineClose(JReportEngine mEngine) {
		JRLog.trace(6, "DesignServiceImpl.notifyDetailEngineClose()...");

		//reset each detail executor of the master and its sub engines.
		JSubReportEngine[] subViewEngine = mEngine.getReportViewCenter().getAllSubReportEngine();
		for(int j=-1; j<subViewEngine.length; j++) {
			
			JReportEngine curEngine = (j==-1) ? mEngine: (JReportEngine)subViewEngine[j];
			ReportViewCenter vCenter = curEngine.getReportViewCenter();
			String kw = emptyToZero(vCenter.getEngineKeyWord());
			JReportEngine[] dvEngine = vCenter.getDetailViewEngines();
			// A view center with no detail view engines gets no close notification.
			if(dvEngine != null)
			{
				ReportViewCenter curVCenter;
				for (int i = 0; i < dvEngine.length; i++) {							
					curVCenter = dvEngine[i].getReportViewCenter();
					MasterDetailInfo mdInfo = curVCenter.getMasterDetailInfo();
					
					JetRptObject rptObject = (JetRptObject)curEngine.getReport().
							nameToObject(mdInfo.getParentComponentName());
					JetRptDataContainer dc = vCenter.getQueryDataContainer(rptObject);
					InactiveMastDetailExecutor executor = null;
					JDbBufferCursor cursor = null;	//get inactive rsc names
					Group[] groups;
					try {
						groups = buildGroupTrees(curEngine, rptObject);
						cursor = getAvailableRscNames(mEngine, kw,	rptObject.getInstName());
						executor = MasterDetailAPITools.createInactiveExecutor(groups, 
								rptObject, dc, 
								(ActiveMastDetailExecutor)curVCenter.getMasterExecutor(), cursor);
					} catch (JRStopEngineException exp) {
						JRLog.error(1, exp);
					} catch (JRScheduleException exp) {
						JRLog.error(1, exp);
					}
					
					//reset master executor
					curVCenter.setMasterExecutor(executor);
				}
				
				//nodify that the master report has been closed.
				vCenter.nodifyDetailReportClose();
			}
		}
		JRLog.trace(6, "End of DesignServiceImpl.notifyDetailEngineClose().");
	}

    /**
     * For every cached detail engine whose parent data container is one of
     * the given names, adds the engine, gives it an inactive master executor
     * and notifies that its detail report is closed.
     * 
     * @param re
     * @param reportViewName
     * @param dataContainerNames
     * @param ori
     */
    private void notifyDetailEngineClose(JReportEngine re, String reportViewName, String[] dataContainerNames, JetRptReport ori) {

        if (JRLog.isTrace(6)) {
            JRLog
                    .trace(6,
                            "DesignServiceImpl.notifyDetailEngineClose()..., engineKeyword: " + reportViewName
                                    + " dcNames: " + Tools.toString(dataContainerNames));
        }

        // A null or empty name list means no detail engine can match, so nothing is notified.
        if (dataContainerNames == null || dataContainerNames.length == 0) {
            return;
        }

        JReportEngine[] jre = null;
        Object targetObj = null;
        ReportViewCenter cache = null;

        try {
            // If the view named by reportViewName is not cached, the failure is only traced and no
            // engine is touched.
            cache = cacheReportView(re.getReportViewCenter(), reportViewName);
        } catch (JRSInvalidParameterException ex) {
            JRLog.trace(5, ex);
            return;
        }
        jre = cache.getDetailViewEngines(); // get all its detail engines from cache
        for (int i = 0; jre != null && i < jre.length; i++) {

            ReportViewCenter vce = jre[i].getReportViewCenter();
            MasterDetailInfo md = vce.getMasterDetailInfo();

            // Only detail engines whose parent query data container is in dataContainerNames are
            // handled.
            if (contains(dataContainerNames, md.getParentQueryDCName())) {
                syncMasterDetailEngine(jre[i]);

                JetRptObject jro = (JetRptObject) ori.nameToObject(md.getParentComponentName());
                JetRptDataContainer jd = (JetRptDataContainer) ori.nameToObject(md.getParentQueryDCName());
                targetObj = null;
                InactiveMastDetailExecutor ime = null;
                try {
                    Group[] availableGroups = buildGroupTrees(cache.getReportViewEngine(), jro);
                    JDbBufferCursor newJoinRscNames = getAvailableRscNames(re, reportViewName, jro.getInstName());

                    ime = MasterDetailAPITools.createInactiveExecutor(availableGroups, jro, jd,
                            (ActiveMastDetailExecutor) vce.getMasterExecutor(), newJoinRscNames);

                } catch (JRStopEngineException e) {
                    JRLog.trace(5, e);
                } catch (JRScheduleException e) {
                    JRLog.trace(5, e);
                }

                // If creating the executor throws, ime is still null and null is set as the master
                // executor.
                vce.setMasterExecutor(ime);

                // Listeners are notified only after the engine's master executor has been
                // replaced.
                cache.nodifyDetailReportClose(md.getParentComponentName());
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.notifyDetailEngineClose().");
    }

    /**
     * For every cached detail engine whose parent component or parent data
     * container is missing from the original report view, adds the engine,
     * gives it an inactive master executor and notifies that its detail
     * report is closed.
     * 
     * @param re
     * @param reportViewName
     * @param ori
     */
    private void notifyRemoveDetailEngineClose(JReportEngine re, String reportViewName, JetRptReport ori) {

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "DesignServiceImpl.notifyDetailEngineClose()..., engineKeyword: "
                    + reportViewName + " oriView: " + ori);
        }

        JReportEngine[] jre = null;
        ReportViewCenter cache = null;
        Object targetObj = null;

        try {
            cache = cacheReportView(re.getReportViewCenter(), reportViewName);
        } catch (JRSInvalidParameterException ex) {
            JRLog.trace(5, ex);
            return;
        }

        jre = cache.getDetailViewEngines(); // get all its detail engines from cache
        for (int i = 0; jre != null && i < jre.length; i++) {

            ReportViewCenter vce = jre[i].getReportViewCenter();
            MasterDetailInfo md = vce.getMasterDetailInfo();

            // An engine is handled when either its parent component or its parent data container
            // no longer resolves in the cached original view; the replacement objects are then
            // looked up in ori.
            if (cache.getOriReportView().nameToObject(md.getParentComponentName()) == null
                    || cache.getOriReportView().nameToObject(md.getParentQueryDCName()) == null) {
                syncMasterDetailEngine(jre[i]);

                JetRptObject jro = (JetRptObject) ori.nameToObject(md.getParentComponentName());
                JetRptDataContainer jd = (JetRptDataContainer) ori.nameToObject(md.getParentQueryDCName());
                targetObj = null;
                InactiveMastDetailExecutor ime = null;

                try {
                    Group[] availableGroups = buildGroupTrees(cache.getReportViewEngine(), jro);
                    JDbBufferCursor newJoinRscNames = getAvailableRscNames(re, reportViewName, jro.getInstName());
                    ime = MasterDetailAPITools.createInactiveExecutor(availableGroups, jro, jd,
                            (ActiveMastDetailExecutor) vce.getMasterExecutor(), newJoinRscNames);

                } catch (JRStopEngineException e) {
                    JRLog.trace(5, e);
                } catch (JRScheduleException e) {
                    JRLog.trace(5, e);
                }

                // As in the four-argument notifyDetailEngineClose, a failed executor creation leaves null as the master
                // executor.
                vce.setMasterExecutor(ime);

                cache.nodifyDetailReportClose(md.getParentComponentName());
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.notifyRemoveDetailEngineClose().");

    }

    private void notifyDetailEngineRefresh(JReportEngine re, String[] engineKeywords) {

        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.notifyDetailEngineRefresh()..., dcNames: " + Tools.toString(engineKeywords));
        }

        if (engineKeywords == null || engineKeywords.length == 0) {
            return;
        }
        ReportViewCenter vc = re.getReportViewCenter();
        // Each keyword is looked up as a data container name in the current report view, and one
        // refresh notice is sent per name.
        for (int i = 0; i < engineKeywords.length; i++) {

            vc.nodifyDetailReportRefresh((JetRptDataContainer) vc.getReportView()
                    .nameToObject(engineKeywords[i]));
        }

        JRLog.trace(6, "End of DesignServiceImpl.notifyDetailEngineRefresh().");
    }

    /**
     * close the master-detail executors of re and of all its subreport engines
     * 
     * @param re
     */
    private void addSpecialFiedls(JReportEngine re) {
        JSubReportEngine[] se = re.getReportViewCenter().getAllSubReportEngine();
        JReportEngine eng = null;
        // Starting at -1 lets the first pass handle re itself and later passes its subreport
        // engines; with two subreports the passes are -1, 0 and 1, so three executors are checked.
        for (int i = -1; i < se.length; i++) {
            eng = i == -1 ? re : se[i];
            InactiveMastDetailExecutor mde = eng.getReportViewCenter().getMasterExecutor();
            if (mde != null) {
                mde.close();
            }
        }

    }

    public String[] getDatasetNames(String reportSetId, String reportName, String engineKeyword)
            throws JRScheduleException {

        ReportViewCenter vc = resolveViewCenter(reportSetId, reportName);
        // The engine keyword selects which cached view engine's report set supplies the names.
        return cacheReportView(vc, engineKeyword).getReportViewEngine().getReportSetCenter().getDataSetNames();
    }

    public Vector getDhtmlViews(String reportSetId, String reportViewName, String dataSetName, String engineKeyword)
            throws JRScheduleException {

        ReportViewCenter vc = resolveViewCenter(reportSetId, reportViewName);

        DataSetCenter dsc = cacheReportView(vc, engineKeyword).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dataSetName);
        // The data set center for dataSetName is used without a null check.
        return dsc.getDataSet().getDHTMLViews();
    }

    public String getSelectNValue(JetRptObject jro) {
        String str = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            // When selectN is driven by another object, that object's name is returned instead of
            // the number.
            str = jrgp.selectN.isChangeByOther() ? jrgp.selectN.getChangeByObjectName() : String
                    .valueOf(jrgp.selectN.get());
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            str = jrgp.selectN.isChangeByOther() ? jrgp.selectN.getChangeByObjectName() : String
                    .valueOf(jrgp.selectN.get());
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            str = jrgp.selectN.isChangeByOther() ? jrgp.selectN.getChangeByObjectName() : String
                    .valueOf(jrgp.selectN.get());
        }

        // Stays null when jro is not a group panel, table or section object.
        return str;
    }

    public String getSelectTypeValue(JetRptObject jro) {

        String str = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            str = jrgp.selectType.getCurKey();
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            str = jrgp.selectType.getCurKey();
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            str = jrgp.selectType.getCurKey();
        }

        return str;
    }

    public int getSelectTypeIntValue(JetRptObject jro) {
        JetEnumeration selectType = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            selectType = jrgp.selectType;
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            selectType = jrgp.selectType;
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            selectType = jrgp.selectType;
        }
        if (selectType != null) {
            return selectType.getValue(selectType.getCurKey());
        }

        // -1 means jro is none of the three object types that carry a selectType.
        return -1;
    }

    /**
     * Returns an empty Vector when jro is not a group panel, table or section object.
     */
    public Vector getSelectTypeKeys(JetRptObject jro) {

        Vector keys = new Vector();
        JetEnumeration enumKey = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            enumKey = jrgp.selectType;
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            enumKey = jrgp.selectType;
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            enumKey = jrgp.selectType;
        }
        if (enumKey != null) {
            // The keys are removed from the object's own selectType enumeration, so they are gone
            // for later readers of that field as well.
            enumKey.remove("NONE");
            enumKey.remove("SELECT");
            keys = enumKey.getPropertyChoice();
        }
        return keys;
    }

    public String getSelectStartPositionValue(JetRptObject jro) {
        String str = null;
        if (jro instanceof JetRptGroupPanel) {
            JetRptGroupPanel jrgp = (JetRptGroupPanel) jro;
            str = String.valueOf(jrgp.selectStartPosition.get());
        }
        else if (jro instanceof JetRptNewTable) {
            JetRptNewTable jrgp = (JetRptNewTable) jro;
            str = String.valueOf(jrgp.selectStartPosition.get());
        }
        else if (jro instanceof JetRptSectionObject) {
            JetRptSectionObject jrgp = (JetRptSectionObject) jro;
            str = String.valueOf(jrgp.selectStartPosition.get());
        }

        // Stays null for object types other than the three handled above.
        return str;
    }

    /**
     * Returns the first aggregate child whose index equals beginIndex, or null when none matches.
     */
    public JetRptCTAggInfo getAggInfo(JetRptCTCrossTab lroCTCrossTab, int beginIndex) {
        Vector vctObj = lroCTCrossTab.getChildren();
        for (int i = 0; i < vctObj.size(); i++) {
            JetRptObject lro = (JetRptObject) vctObj.elementAt(i);
            if (lro instanceof JetRptCTAggInfo) {
                JetRptCTAggInfo lroCTAggInfo = (JetRptCTAggInfo) lro;
                int index = lroCTAggInfo.getIndex();
                if (index == beginIndex) {
                    return lroCTAggInfo;
                }
            }
        }

        return null;
    }

    private int nextSceneId() {
        // The lock on sceneIdLock keeps concurrent callers from getting the same number; the
        // first call returns 1, the next 2.
        synchronized (sceneIdLock) {
            return ++lastSceneId;
        }
    }

    public ReportRst resumeRunReport(int scene_id, String rscName) {
        JRLog.trace(6, "DesignService.resumeRunReport()..., sceneId: " + scene_id + " joinPath: "
                + rscName);
        // Removing the breakpoint consumes the saved state, so each scene id can be resumed only
        // once; the key is the scene id as a decimal string.
        BreakPoint bp = (BreakPoint) breakPoints.remove(String.valueOf(scene_id));

        String rptSetId_t = bp.getRptSetId();
        String reportSetId = rptSetId_t;
        String[] dataSetNames = bp.getDataSetNames();

        String rptViewName_t = bp.getReportName();
        String vName = bp.getViewName();
        String[] rptNames = bp.getRptNames();
        Vector[] vNames = bp.getViewNames();
        int indx = bp.getCurrentDataSetNameIndx();

        JetRptOnDemandDataSet dp = (JetRptOnDemandDataSet) ((JREngine) jrEngines.get(rptSetId_t)).getRptSetEngine()
                .getReportSet().getDataSet(dataSetNames[indx]);
        // The data set at the breakpoint's current index is cast to an on-demand data set, and
        // rscName is added to its join names before the run restarts from that index.
        dp.addJoinName(rscName);

        ReportRst ret = null;

        try {
            ret = runReport(reportSetId, dataSetNames, indx, rptNames, vNames, rptViewName_t, vName);
        } catch (JRScheduleException ex) {
            // Failures are returned inside a ReportRst with -1 rather than thrown to the caller.
            ret = new ReportRst(reportSetId, rptViewName_t, vName, -1, ex, null);
        }

        JRLog.trace(6, "End of DesignService.resumeRunReport()...");

        return ret;
    }

    public ReportRst resumeRunReport(int scene_id, Hashtable t) {

        JRLog.trace(6, "DesignService.resumeRunReport()..., sceneId: " + scene_id + " paramValue: "
                + t);
        // The saved breakpoint is taken out of breakPoints here, so a scene id can be
        // resumed only once.
        BreakPoint bp = (BreakPoint) breakPoints.remove(String.valueOf(scene_id));

        String rptSetId_t = bp.getRptSetId();

        String reportSetId = rptSetId_t;
        String[] dataSetNames = bp.getDataSetNames();

        String rptViewName_t = bp.getReportName();
        String vName = bp.getViewName();
        String[] rptNames = bp.getRptNames();
        Vector[] vNames = bp.getViewNames();

        int indx = bp.getCurrentDataSetNameIndx();
        JRptSetEngine rse = ((JREngine) jrEngines.get(rptSetId_t)).getRptSetEngine();

        JRScheduleException ex = null;

        Hashtable params = rse.getParamsBuffer();

        Iterator keys = t.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Parameter names are kept upper-cased in the buffer, so "region" and "REGION" are one
            // entry; names already buffered keep their existing ParamDesc and are not set again
            // here.
            if (!params.containsKey(key.toUpperCase())) {

                ParamDesc pd = UniverseTools.getParamDesc(key, rse.getUniverse());

                try {
                    pd.setValue((String) t.get(key), Locale.getDefault());

                    // set the display value of the ParamDesc
                    rse.SetShowValueForOneParamDesc(pd);
                }
                catch (SQLException e) {
                    ex = new JRScheduleException(220052,
                            new String[] { e.getMessage() }, e);
                }
                catch (ClassNotFoundException e) {
                    ex = new JRScheduleException(220014, e);
                }
                catch (InvalidParameterException e) {
                    ex = new JRScheduleException(220014, e);
                }

                // The first value that fails to convert stops the resume; parameters already put
                // into the buffer stay there.
                if (ex != null) { return new ReportRst(reportSetId, rptViewName_t, vName, -1, ex, null); }

                params.put(key.toUpperCase(), pd);
            }
        }
        try {
            // This runs only after every new ParamDesc has been put into the buffer.
            rse.prepareParamValues(t);
        } catch (JRScheduleException e) {
            return new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
        }

        JReportEngine jre = rse.getReportViewEngine(rptViewName_t, vName);

        boolean onlyAction = bp.isDoAction();

        if (rse.getType() == JRptSetEngine.ENGINE_TYPE_DETAIL) { // master-detail

            LinkRecordInfo lri = bp.getLinkRecordInfo();

            JRecord cursor = lri.getRecord();

            try {
                // The dependent cursor is moved to the saved record's position before the detail
                // container is built from that record.
                cursor.getDependCursor().setPosition(cursor.getPosition());
            } catch (DSException e) {
                return new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
            }

            jre.setDetailContainer(new JDetailContainer(rse.getMasterDetailInfo(), cursor));
            jre.getReportViewCenter().setLinkRecordInfo(lri);

        }
        else if (rse.getType() == JRptSetEngine.ENGINE_TYPE_LINK) { // link
            JetLink jl = bp.getJetLink();
            Vector vComps = bp.getCompNames();
            ActionWithValueInfo aw = bp.getLinkValueInfo();

            JSubLinkContainer slc = new JSubLinkContainer();
            slc.setReportEngine(bp.getViewEngine());

            try {
                slc.initialSubLinks(jl, vComps, aw.getAvailableValues());
            } catch (JRScheduleException e) {
                return new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
            }

            jre.setLinkContainer(slc);
        }

        // initRun comes first so the data set center is refreshed against the view center of the
        // engine about to run.
        jre.initRun();
        rse.getReportSetCenter().refreshDataSetCenter(jre.getReportViewCenter());

        bp.free();

        ReportRst ret = null;

        // When the breakpoint was taken for an action, the action is replayed with its saved
        // opcode and parameters instead of running the report.
        if (onlyAction) {
            return doActionWithOutParamCheck(bp.getOpCode(), bp.getHtParams());
        }

        try {
            ret = runReport(reportSetId, dataSetNames, indx, rptNames, vNames, rptViewName_t, vName);
        }
        catch (JRScheduleException e) {
            ret = new ReportRst(reportSetId, rptViewName_t, vName, -1, e, null);
        }

        JRLog.trace(6, "End of DesignService.resumeRunReport()...");

        return ret;
    }

    public boolean hasDisplayName(String rptSetId, String rptName, String vName, String dsName)
            throws JRScheduleException {

        ReportViewCenter vc = resolveViewCenter(rptSetId, rptName);

        JRptSetEngine rse = cacheReportView(vc, vName).getReportViewEngine().getRptSetEngine();
        JetRptReportSet rs = rse.getReportSet();

        JetRptDataSet ds = null;

        // Error 250001 is raised when the engine has no report set, 250009 when the report set has
        // no data set by that name.
        if (rs != null) {
            ds = rs.getDataSet(dsName);
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { rptSetId }, null); }

        if (ds != null) {
            return ds.hasDisplayName();
        }
        else { throw new JRSInvalidParameterException(250009,
                new String[] { dsName }, null); }
    }

    public Hashtable getSortDispName(String rptSetId, String rptName, String dsName, String vName)
            throws JRScheduleException {
        ReportViewCenter vc = resolveViewCenter(rptSetId, rptName);
        DataSetCenter dsc = cacheReportView(vc, vName).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dsName);
        DataSet ds = null;

        // Error 250001 here means no data set center for dsName; 250009 means that center holds no
        // data set.
        if (dsc != null) {
            ds = dsc.getDataSet();
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { dsName }, null); }

        if (ds != null) {
            return getDisplayName(rptSetId, rptName, ds, 0, vName);
        }
        else { throw new JRSInvalidParameterException(250009,
                    new String[] { dsName }, null); }

    }

    /**
     * @param i
     *            0 for sort, 1 for search, 2 for filter, 3 for drill
     * @throws JRScheduleException
     */
    private Hashtable getDisplayName(String reportSetId, String reportViewName, DataSet ds, int i, String engineKeyword)
            throws JRScheduleException {

        Vector vct = ds.getResourceAttrs();
        Hashtable ht = null;

        // A data set without resource attributes gives null, not an empty table.
        if (vct == null) { return ht; }

        ht = new Hashtable();
        for (int indx = 0; indx < vct.size(); indx++) {
            JetRptColAttr lcdp = (JetRptColAttr) vct.elementAt(indx);
            // Columns whose flag for the requested use is off are skipped; any other value of i
            // skips every column and yields an empty table.
            switch (i) {
                case 0:
                    if (!lcdp.sort.get()) {
                        continue;
                    }
                    break;
                case 1:
                    if (!lcdp.search.get()) {
                        continue;
                    }
                    break;
                case 2:
                    if (!lcdp.filter.get()) {
                        continue;
                    }
                    break;
                case 3:
                    if (!lcdp.drill.get()) {
                        continue;
                    }
                    break;
                default:
                    continue;
            }

            String ret = "";
            // A display name bound to a formula is computed from the formula's value list, using
            // the upper-cased formula name.
            if (lcdp.displayName.isChangeByOther()) {
                JRptSetEngine rptSetEngine = cacheReportView(resolveViewCenter(reportSetId, reportViewName),
                        engineKeyword).getReportViewEngine().getRptSetEngine();

                List list = null;
                try {
                    list = GetValueTools.getFormulaValueList(rptSetEngine, ds, lcdp.displayName
                            .getChangeByObjectName().toUpperCase(), 0,
                            1);
                }
                catch (DSException e) {
                    throw new JRScheduleException(e);
                }
                catch (JRScheduleException e) {
                    throw e;
                }

                // Only the last value in the list is kept; an empty or null list leaves the
                // display name as "".
                if (list != null && list.size() > 0) ret = list.get(list.size() - 1).toString();

            }
            else
                ret = lcdp.displayName.get();
            // Entries are keyed by resource name, so a later column with the same resource name
            // replaces an earlier one.
            ht.put(lcdp.resourceName.get(), ret);
        }

        return ht;
    }

    public Hashtable getSearchDispName(String rptSetId, String rptName, String dsName, String vName)
            throws JRScheduleException {
        ReportViewCenter vc = resolveViewCenter(rptSetId, rptName);
        DataSetCenter dsc = cacheReportView(vc, vName).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dsName);
        DataSet ds = null;

        // Same checks as for sort names, except that the 250001 message is given rptSetId instead
        // of the data set name.
        if (dsc != null) {
            ds = dsc.getDataSet();
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { rptSetId }, null); }

        if (ds != null) {
            return getDisplayName(rptSetId, rptName, ds, 1, vName);
        }
        else { throw new JRSInvalidParameterException(250009,
                new String[] { dsName }, null); }

    }

    public Hashtable getFilterDispName(String rptSetId, String rptName, String dsName, String vName)
            throws JRScheduleException {

        ReportViewCenter vc = resolveViewCenter(rptSetId, rptName);
        DataSetCenter dsc = cacheReportView(vc, vName).getReportViewEngine().getReportSetCenter()
                .getDataSetCenter(dsName);
        DataSet ds = null;

        // Same checks as for sort names, with dsName in both messages.
        if (dsc != null) {
            ds = dsc.getDataSet();
        }
        else { throw new JRSInvalidParameterException(250001,
                new String[] { dsName }, null); }

        if (ds != null) {
            return getDisplayName(rptSetId, rptName, ds, 2, vName);
        }
        else { throw new JRSInvalidParameterException(250009,
                new String[] { dsName }, null); }
    }

	/**
	 * This function returns the display names of the specified data set for drilling.
	 * @param rptSetId the rptSetId
	 * @param rptName the rptName.
	 * @param dataSetName The data set name.
	 * @param viewId The unique seq id which distinguishes special view.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return The display names of the data set.
	 */
	public Hashtable getDrillDispName(String rptSetId, String rptName, String dataSetName, String viewId) throws JRScheduleException {
		JReportEngine viewEngine = cacheReportView(resolveViewCenter(rptSetId, rptName), viewId).getReportViewEngine();
		DataSetCenter dsCenter= viewEngine.getReportSetCenter().getDataSetCenter(dataSetName);
		if(dsCenter==null) throw new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
		JetRptDataSet ds=dsCenter.getDataSet();
		if(ds==null) throw new JRSInvalidParameterException(250009, new String[]{dataSetName}, null);
		return getDisplayName(rptSetId,rptName, ds,3,viewId);
	}

	/**
	 * This function figures out whether a column is sortable on a group.
	 * @param rptSetId The repot set name.
	 * @param rptName The report name.
	 * @param columnName The column name.
	 * @param grouPanelName The group panel name.
	 * @param viewId The unique seq id which distinguishes special view.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return true if sortable, other wise false.
	 */
	public boolean canSortOnGroup(String rptSetId,String rptName, String columnName,String grouPanelName, String viewId) throws JRScheduleException {
		JetRptObject rptObj =(JetRptObject) cacheReportView(resolveViewCenter(rptSetId, rptName), viewId).getReportView().nameToObject(grouPanelName);
		if(rptObj==null||!(rptObj instanceof JetRptGroupPanel)) throw new JRSInvalidParameterException(2500010, new String[]{grouPanelName},null);

		DataSet ds = ReportTools.getDataSet(rptObj);
		if (ds == null) return false;
		String groupName = null;
		if (((JetRptGroupPanel) rptObj).groupBy.isChangeByOther()) {
			groupName = ((JetRptGroupPanel) rptObj).groupBy.getChangeByObjectName();
		} else {
			groupName = ((JetColumnName) ((JetRptGroupPanel) rptObj).groupBy).getDispName();
		}
		Vector attrs = ds.getResourceAttrs();
		if(attrs==null) return false;
		for (int i = 0; i < attrs.size(); i++) {
			JetRptColAttr attr = (JetRptColAttr) attrs.elementAt(i);
			if (attr.resourceName.get().equalsIgnoreCase(columnName)) return attr.isSortOnGroup(groupName.toUpperCase());
		}
		return false;
	}

	/**
	 * This function returns the properties of a report.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName Repot name.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return ReportViewInfo ReportViewInfo contains rptId,desc and dispName.
	 */
	public ReportViewInfo getReportInfo(String rptSetId, String rptName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getReportInfo()..., "+"rptSetId: "+rptSetId+" rptName: "+rptName);
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);

		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptName);
		String id = null, description = null, disName = null;
		JetRptReport report = null;
		if (rptViewEngine == null) {
			JetRptReportSet rptSet = rptSetEngine.getReportSet();
			report = rptSet.getReport(rptName);
			if (report == null) throw new JRSInvalidParameterException(250002, new String[]{rptName},null);

			id = report.getInstName();
			description = report.getDescription();
			disName = report.getDisplayName();
		} else {
			report = rptViewEngine.getViewEngine().getReport();
			id = report.getInstName();
			description = report.getDescription();
			disName = report.getDisplayName();
		}
		return new ReportViewInfo(id, description, disName);
	}

	/**
	 * This function saves the report set to its current file.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param currFilter true means the browse filters of all views are stored in the report set before it is saved.
	 * @param currSort true means the browse sorts of all views are stored in the report set before it is saved.
	 * @throws JRScheduleException Thrown when any error occurs.
	 */
	public void save(String rptSetId,boolean currFilter,boolean currSort) throws JRScheduleException {
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 73729, new String[]{rptSetId},ex);
			throw ex;
		}
		this.saveAs(rptSetId,currFilter,currSort, rptEngine.getReportSet().getFullFileName());
	}

	/**
	 * This function saves the report set to the specified file.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param currFilter true means the browse filters of all views are stored in the report set before it is saved.
	 * @param currSort true means the browse sorts of all views are stored in the report set before it is saved.
	 * @param fullFileName fullFileName of the report set to be saved as.
	 * @throws JRScheduleException Thrown when any error occurs.
	 */
	public void saveAs(String rptSetId, boolean currFilter, boolean currSort, String fullFileName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.saveAs()..., "+"rptSetId: "+rptSetId+" saveFilter: "+currFilter+" saveSort: "+currSort+" fileName: "+fullFileName);
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 73729, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		JetRptReportSet rptSet = rptSetEngine.getReportSet();

		if(currFilter||currSort){
			String[] rptNames = rptSetEngine.getReportNames();
			for (int i = 0; i < rptNames.length; i++) {
				JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptNames[i]);
				String[] viewIds = rptViewEngine.getViewNames();
				for (int j = 0; j < viewIds.length; j++) {
					ReportViewCenter viewCenter = rptViewEngine.getReportCenter().getReportViewCenter(viewIds[j]);
					if(currFilter){//store all browse filters in the saved file.
						Map filterMap = viewCenter.getBrowseFilters();
						if (filterMap != null) {
							String[] keys = (String[]) filterMap.keySet().toArray(new String[0]);
							for (int k = 0; k < keys.length; k++) {
								JetObject object = rptSet.nameToObject(keys[k]);
								if(object!=null&&object instanceof JetRptDataContainer){
									IBooleanExpression expression = viewCenter.getBrowseFilter(keys[k]);
									CvIExpression cvIExpression = new CvIExpression();
									JetFilterExpression filterExpression = null;
									try {
										filterExpression=cvIExpression.cvIExpresstion(expression);
									} catch (ConditionException ex) {
										JRLog.error(2,220019, new Object[]{expression},ex);
									}
									JetFilterExpLogic logic = (JetFilterExpLogic) ObjectLogicFactory.getDataContainerLogic();
									logic.setBrowserJetFilterExpression((JetRptDataContainer) object,filterExpression,4098);
								}
							}
						}
					}
					if (currSort) {
						Map sortMap = viewCenter.getRptSortContainers();
						if (sortMap != null) {
							String[] keys = (String[]) sortMap.keySet().toArray(new String[0]);
							for (int k = 0; k < keys.length; k++) {
								JetObject obj=rptSet.nameToObject(keys[k]);
								if(ReportTools.supportBrowseAction(obj)){
									JetRptSortContainer sortContainer = viewCenter.getBrowseSortContainer(keys[k]);
									replaceSortContainer((JetRptDataContainer)obj,sortContainer);
								}
							}
						}
					}
				}
			}
		}
		if(fullFileName.endsWith(".clx")){
			JetRptReportSet tmpSet=(JetRptReportSet)rptSet.deepDupWithName();
			JetUUniverse tmpUni=(JetUUniverse)rptSetEngine.getUniverse().deepDupWithName();
			JRLog.trace(6, "save self contain, universe: "+tmpUni);
			tmpSet.setBoundUniverse(tmpUni);
			try {
				ReportLoader.save(tmpSet, tmpSet.getInstName(),fullFileName);
			} catch (WriteFailureException ex) {
				throw new JRScheduleException(ex);
			}finally{
				tmpSet.clearMem();
			}
		}else{
			try {
				ReportLoader.save(rptSet, rptSet.getInstName(), fullFileName);
			} catch (WriteFailureException ex) {
				throw new JRScheduleException(ex);
			}
		}

		rptSet.setFullFileName(fullFileName);
		rptEngine.setReportName(fullFileName);
	}

	private JetRptSortContainer replaceSortContainer(JetRptDataContainer dataContainer, JetRptSortContainer sortContainer) {
		if(findSortContainer(dataContainer)!=null) removeSortContainer(dataContainer);
		if (sortContainer == null) return null;
		return (JetRptSortContainer)ObjectLogicFactory.getBasicComponentLogic().add(dataContainer, sortContainer);
	}

	private JetRptSortContainer findSortContainer(JetRptDataContainer dataContainer) {
		Vector children = dataContainer.getChildren();
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			Object object = children.elementAt(i);
			if (object instanceof JetRptSortContainer) {
				return (JetRptSortContainer) object;
			}
		}
		return null;
	}

	private JetRptSortContainer removeSortContainer(JetRptDataContainer dataContainer) {
		Vector children = dataContainer.getChildren();
		for (int i = 0; (children != null) && (i < children.size()); i++) {
			Object object = children.elementAt(i);
			if (object instanceof JetRptSortContainer) {
				return (JetRptSortContainer) ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) object);
			}
		}
		return null;
	}


	/**
	 * This function saves catalog as specified fileName.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param fullFileName fullFileName of the catalog to be saved as.
	 * @throws JRScheduleException Thrown when any error occurs.
	 */
	public void saveCatalogAs(String rptSetId, String fullFileName) throws JRScheduleException {
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JetUUniverse catalog = rptEngine.getRptSetEngine().getUniverse();
		try {
			ReportLoader.save(catalog, catalog.getInstName(), fullFileName);
		} catch (WriteFailureException ex) {
			throw new JRScheduleException(ex);
		}
		rptEngine.setCatName(fullFileName);
	}

	/**
	 * This function returns an array of all qualified resourceNames to be "change by" the specified property of the specified object in the specified report.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName Report name.
	 * @param viewId Unique seq id which distinguishes special view.
	 * @param objectId Specified object Id.
	 * @param propertyId Specified property id.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return an array of resourceNames representing qualified resource.
	 */
	public String[] getChangeByResourceNames(String rptSetId, String rptName,String viewId,	String objectId, String propertyId)  throws JRScheduleException {
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptName);
		if (rptViewEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250002, new String[]{rptName},null);
			JRLog.error(2, 86018, new String[]{rptName},ex);
			throw ex;
		}
		String rptId = rptViewEngine.getReport().getCurViewName();
		ReportViewCenter viewCenter = rptViewEngine.getReportCenter().getReportViewCenter(rptId).getRptViewEngine(viewId).getReportViewCenter();
		JetRptObject obj = (JetRptObject) viewCenter.getReportView().nameToObject(objectId);
		DataSet ds = ReportTools.getDataSet(obj);
		if (ds == null) return null;

		JReportEngine viewEngine = viewCenter.getReportViewEngine();

		String dsName = ds.getDataSourceName();
		String queryName = ds.getQueryName();

		JetProperty property = obj.nameToProperty(propertyId);
		if(property==null) throw new JRSInvalidParameterException(250021, new String[]{propertyId},null);
		int[] sqlType = property.getMatchingSqlType();

		JetUUniverse universe = rptSetEngine.getUniverse();

		Vector v1 = universe.getDatabase(dsName).getAllFomulasValidToQuery(queryName);
		Vector v2 = universe.getQueriableByResourceName(dsName, queryName).getFields();
		Vector vector = new Vector();
		if ((v1 != null) && (v1.size() > 0)) vector.addAll(v1);
		if ((v2 != null) && (v2.size() > 0)) vector.addAll(v2);
		Vector resVector_tmp = new Vector();
		for (int i = 0; i < vector.size(); i++) {
			Object object = vector.elementAt(i);
			int dbColType = 0;
			if (object instanceof JetUFormula) {
				JetUFormula formula = (JetUFormula) object;
				DbColDesc dbColDesc = formula.getColDesc();
				if (dbColDesc == null) {
					JRLog.error(3, "DbColDesc of formula "+formula+" is null.");
					continue;
				}

				dbColType = dbColDesc.getSqlType();
			} else if (object instanceof JetUDBField) {
				dbColType = ((JetUDBField) object).getSqlType();
			}

			boolean equaled = false;
			for (int j = 0; j < sqlType.length; j++) {
				if (sqlType[j] == dbColType) {
					equaled = true;
					break;
				}
			}
			if(equaled){
				if (object instanceof JetUSummary) {
					Vector groupbyvector = ((JetUSummary) object).getGroupByVector();
					if ((groupbyvector == null) || (groupbyvector.size() == 0)) {
						JRLog.error(3, "group by vector of "+object+" does not exist");
						continue;
					}

					for (int k = 0; k < groupbyvector.size(); k++) {
						if (!viewEngine.checkBreakNameValidationInTemplate(obj, groupbyvector.elementAt(k).toString().toUpperCase())) {
							equaled = false;
							break;
						}
					}
					if(equaled)	resVector_tmp.addElement((((JetUResourceEntity) object).getResourceName()).toUpperCase());
				}else{
					resVector_tmp.addElement((((JetUResourceEntity) object).getResourceName()).toUpperCase());
				}
			}
		}
		return  (String[]) resVector_tmp.toArray(new String[0]);
	}
	/**
	 * This function returns the data source names used by the detail report set of a drill-down field.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName the report name.
	 * @param dispName The disp name of a resource.
	 * @param dir The directory the detail report set is loaded from.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return drill-to datasource Arrays
	 */
	public String[] getDetailReportDataSourceNames(String rptSetId, String rptName, String dispName, String dir) throws JRScheduleException{
		JRLog.trace(6, "DesignService.getDetailReportDataSourceNames()..., fieldName = "+dispName);
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex =  new JRSInvalidParameterException(250001, new String[]{rptSetId},null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();

		JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptName);
		if (rptViewEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250002, new String[]{rptName},null);
			JRLog.error(2, 86018, new String[]{rptName},ex);
			throw ex;
		}

		String rptId = rptViewEngine.getReport().getCurViewName();
		JetRptField field = (JetRptField) rptViewEngine.getReportCenter().getReportViewCenter(rptId).getReportView().nameToObject(dispName);
		MasterDetailInfo mdInfo = null;
		try {
			mdInfo = new MasterDetailInfo(field);
		} catch (JRScheduleException ex1) {
			throw ex1;
		}

		JetRptReportSet reportSet=null;
		String d=dir;
		if(!d.endsWith(File.separator)) d=d+File.separator;
		try {
			reportSet = ReportTools.loadReportSet(d+mdInfo.getDetailRptSetName(),"", false, null);
		} catch (ReadFailureException ex2) {
			throw new JRScheduleException(ex2);
		}
		String[] aDsName=null;
		String[] dsIds=reportSet.getDataSetIds();
		if(dsIds!=null&&dsIds.length>0){
			Vector vDsName = new Vector();
			for (int i = 0; i < dsIds.length; i++) {
				DataSet ds=reportSet.getDataSet(dsIds[i]);
				String dName=ds.getDataSourceName();
				if(!vDsName.contains(dName))vDsName.addElement(dName);
			}
			aDsName = (String[]) vDsName.toArray(new String[] {});
		}
		reportSet.clearMem();
		return aDsName;
	}

	/**
	 * This function returns the names of the data sets which have been used in the specified view.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param rptName the report name.
	 * @param viewId Unique seq id which distinguishes special view.
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return data set names which have been used in the specified view
	 */
	public String[] getUsedDataSets(String rptSetId, String rptName, String viewId) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(rptSetId, rptName),viewId);
		return (String[]) viewCenter.getUsedDataSet().toArray(new String[]{});
	}

	/**
	 * This function returns relevant reports.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param dataSets DataSetName
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return report names whose current views use at least one of the data sets.
	 */
	public String[] getRelevantReports(String rptSetId,	String[] dataSets) throws JRScheduleException {
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		String[] rptNames = rptSetEngine.getReportNames();
		Vector vtemp = new Vector();
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(rptNames[i]);
			JetRptReport report = rptViewEngine.getReport();
			String rptId = report.getCurViewName();
			ReportViewCenter viewCenter = rptViewEngine.getReportCenter().getReportViewCenter(rptId);
			Vector vUsedDS = viewCenter.getUsedDataSet();
			for (int j = 0; j < dataSets.length; j++) {
				if (vUsedDS.contains(dataSets[j])) {
					vtemp.addElement(rptNames[i]);
					break;
				}
			}
		}
		return (String[]) vtemp.toArray(new String[0]);
	}

	/**
	 * This function is meant to refresh the data of a report.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param viewName a viewId
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return always null.
	 */
	public ReportRst refreshReport(String rptSetId,	String viewName) throws JRScheduleException {
		return null;
	}

	/**
	 * This function closes the specified reports.
	 * @param rptSetId The rptSetId uniquely identifies a report set session.
	 * @param viewNames names of the reports to close
	 * @throws JRScheduleException Thrown when any error occurs.
	 * @return ReportRst describing the current report after closing.
	 */
	public ReportRst closeReportSheets(String rptSetId, String[] viewNames) throws JRScheduleException {
		JRLog.trace(6,"DesignService.closeReportSheets()..., "+"rptSetId : "+rptSetId+" rptNames: "+Tools.toString(viewNames));
		JREngine rptEngine = (JREngine) jrEngines.get(rptSetId);
		if (rptEngine == null) {
			JRSInvalidParameterException ex = new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
			JRLog.error(2, 86017, new String[]{rptSetId},ex);
			throw ex;
		}
		JRptSetEngine rptSetEngine = rptEngine.getRptSetEngine();
		for (int i = 0; i < viewNames.length; i++) {
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if (rptViewEngine == null) continue;
			Vector viewEngines = rptViewEngine.getViewEngines();
			for (int j = 0; j < viewEngines.size(); j++) {
				JReportEngine reportViewEngine = (JReportEngine) viewEngines.elementAt(j);
				syncAllDetailEngines(reportViewEngine);
				notifyDetailEngineClose(reportViewEngine);
				addSpecialFiedls(reportViewEngine);
			}
		}

		for (int i = 0; i < viewNames.length; i++) {
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if (rptViewEngine == null) continue;
			Vector viewEngines = rptViewEngine.getViewEngines();
			for (int j = 0; j < viewEngines.size(); j++) {
				((JReportEngine) viewEngines.elementAt(j)).stop();
			}
		}

		for (int i = 0; i < viewNames.length; i++) {	
			JRSReportEngine rptViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if (rptViewEngine == null) continue;
			Vector viewEngines = rptViewEngine.getViewEngines();
			for (int j = 0; j < viewEngines.size(); j++) {
				JReportEngine reportViewEngine = (JReportEngine) viewEngines.elementAt(j);
				reportViewEngine.waitFinished();
				reportViewEngine.clear();
			}
		}

		JetRptReportSet rptSet = rptSetEngine.getReportSet();
		String curViewName = rptSet.getCurReportId();
		String oldCurViewName = curViewName;
		boolean isCurRpt = false;
		for (int i = 0; i < viewNames.length; i++) {
			if (viewNames[i].equals(curViewName)) {
				oldCurViewName = null;
				isCurRpt = true;
			}
			JRSReportEngine reportViewEngine = rptSetEngine.getReportEngine(viewNames[i]);
			if(reportViewEngine==null) continue;
			String viewId = viewNames[i];
			JetRptReport report = reportViewEngine.getReport();
			report.setStatus(1);
			reportViewEngine.clearMem();
			rptSetEngine.processEngineForClosedRpt(viewId);
		}
		//adjust currentOpenReport
		String[] openedRptName = rptSet.getOpenedRptNames();
		if (openedRptName.length > 0) {
			//adjust currentReprot
			if (isCurRpt) oldCurViewName = openedRptName[0];
		}
		rptSet.setCurReportId(oldCurViewName);
		String newCurViewId = null;
		if (oldCurViewName != null) {
			JRSReportEngine reportViewEngine = rptSetEngine.getReportEngine(oldCurViewName);
			newCurViewId = reportViewEngine.getReport().getCurViewName();
		}
		ReportRst reportRst = new ReportRst(rptSetId,oldCurViewName,newCurViewId,0, null,this);
		JRLog.trace(6, "End of DesignService.closeReportSheets(), return: "+reportRst);
		return reportRst;
	}
	
	/**
	 * @param rptSetId
	 * @throws JRScheduleException
	 * @see jet.rptservice.api.design.DesignService#closeReport(java.lang.String)
	 */
	public void closeReport(String rptSetId) throws JRScheduleException {
		JRLog.trace(6, "DesignService.closeReport()..., rptSetId: " + rptSetId);

		JREngine re = (JREngine) jrEngines.get(rptSetId);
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
						syncAllDetailEngines(reportEngine);
						notifyDetailEngineClose(reportEngine);
						addSpecialFiedls(reportEngine);
					}
				}
			}
			
			Object eviObj = null;
			
			// Type 1 detaches a linked report and type 2 a detail report from the parent's view
			// center, keyed by the parent component name. Other types, or a null parent engine,
			// need no detach.
			switch(rptSetEngine.getType()) {
				case JRptSetEngine.ENGINE_TYPE_LINK:
					LinkInfo linkInfo = rptSetEngine.getLinkInfo();
					JReportEngine jrEngine = rptSetEngine.getParentEngine();
					if (jrEngine != null) {
						jrEngine.getReportViewCenter().removeLinkReportEngine(linkInfo.getParentComponentName());
					}
					break;
				case JRptSetEngine.ENGINE_TYPE_DETAIL:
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
		
		// Exit comes first. If it throws, the id stays in both jrEngines and rptSetIds.
		re.exit();
		jrEngines.remove(rptSetId);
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
		JREngine re = (JREngine) jrEngines.get(rptSetId);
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
			JRSReportEngine rptEngine = oldEngine.getReportEngine(rptNames[i]);		
			JetRptReport report = oldEngine.getReport(rptNames[i]);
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
		
		JREngine eng = (JREngine) jrEngines.get(rptSetId);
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
		
		JREngine eng = (JREngine) jrEngines.get(rptSetId);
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
		
		JREngine eng = (JREngine) jrEngines.get(rptSetId);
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
		JREngine eng =(JREngine) jrEngines.get(rptSetId);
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
			
		JetRptReport views =center.getReportView();
			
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
		JREngine eng =(JREngine) jrEngines.get(rptSetId);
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
		JREngine eng =(JREngine) jrEngines.get(rptSetId);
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
		JetRptReport designObjs = center.getReportView();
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
		if (jrEngines != null) {
			JREngine eng = (JREngine)jrEngines.remove(rptSetId);
			
			if ( eng != null ) {
				JRptSetEngine resetEngine = eng.getRptSetEngine();

				if ( resetEngine != null){
					resetEngine.clearMem();
				}
				jrEngines.remove(rptSetId);
			}
		}
		
		if (rptSetIds != null){
			rptSetIds.remove(rptSetId);
		}

		JRLog.trace(6, "End of DesignService.clearMem().");
	}
	
	/**
	 * Clears every engine and sets both collections to null. After this call, any method that
	 * looks up jrEngines fails.
	 */
	public void clearMem(){
		finalize();
	}

	/**
	 * Also runs on garbage collection. The null checks make repeated calls harmless.
	 */
	public void finalize(){
		if (jrEngines != null) {
			Enumeration enumeration = jrEngines.keys();
			while (enumeration.hasMoreElements()) {
				// A Hashtable holds no null values, so every key maps to an engine here.
				JRptSetEngine resetEngine = ((JREngine)jrEngines.get(enumeration.nextElement())).getRptSetEngine();
				if ( resetEngine != null) {
					resetEngine.clearMem();
				}
			}

			jrEngines.clear();
			jrEngines = null;
		}
		
		if (rptSetIds != null){
			rptSetIds.clear();
			rptSetIds = null;
		}

	}
	
	public Vector testGetAvlGroupValue(String rptSetId) {
		JREngine reportEngine = (JREngine)jrEngines.get(rptSetId);
		return reportEngine.getAvlGroupFields();
	}
	
	/**
	 * Picks the view center of the report's current view name. Unlike the public methods, it
	 * throws without logging.
	 */
	private ReportViewCenter resolveViewCenter(String rptSetId, String rptName) throws JRSInvalidParameterException {
		JREngine engine = (JREngine)jrEngines.get(rptSetId);
		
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
	/**
	 * Pairs a group with its node path. Row 0 of groupIndexes holds branch indexes and row 1 holds
	 * group numbers, one column per tree level from the top down.
	 */
	private class GroupInfo {
		private Group group;
		private GroupInfo() {
		}

		private int[][] groupIndexes;
	}



	/**
	 * Lists each distinct full group-by name once, walking the model chain of the container's
	 * first group tree. The result is null when the engine gives no tree, and an empty array when
	 * the chain is empty.
	 */
	public BrowseInfo[] getAllGroupNames(String reportsetID, String reportName,String engineKeyword, String compName) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getAllGroupNames()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + compName);
		}


		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		// A component name that resolves to something other than a JetRptDataContainer fails the
		// cast with ClassCastException.
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(compName);
		Group group = null;
		try {
			group = engine.getGroupTree(container, 0);

		} catch (JRStopEngineException e) {
			JRLog.trace(6, "End of DesignService.getAllGroupNames(), throw exception: \n" + e);

			throw new JRScheduleException(e);
		}

		if (group == null) {
			JRLog.trace(6, "End of DesignService.getAllGroupNames(), return null.");

			return null;
		}

		Vector v = new Vector();
		Vector names = new Vector();
		GroupModel model = group.getGroupModel();
		String fullName = null;
		int ndx = -1;
		while (model != null) {
			fullName = model.getFullGroupByName();
			// Names are compared with equals, and the first model seen for a name supplies the
			// index.
			if (!names.contains(fullName)) {
				names.addElement(fullName);
				ndx = model.getGroupIndex();
				v.addElement(new BrowseInfo(ndx, fullName));
			}
			model = model.nextToMe();
		}

		BrowseInfo[] b = (BrowseInfo[]) v.toArray(new BrowseInfo[0]);
		JRLog.trace(6, "End of DesignService.getAllGroupNames()..., return: " + b);

		return b;
	}

	/**
	 * Resolves the node path in group tree branchIndex. It then picks that node, or the first of
	 * its siblings, whose branch index equals groupNumber, and returns that node's children with
	 * their node paths. If nothing matches, the result is an empty array.
	 */
	public BrowseInfo[] getGoToValues(String reportsetID, String reportName,
		String engineKeyword, String sectionName, int branchIndex,
		int[][] groupNode, int groupNumber) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoToValues()..., rptSetId: " + reportsetID + " rptName: "
				+ reportName + " engineKeyword: " + engineKeyword
				+ " sectionName: " + sectionName + " groupTreeIndex: "
				+ branchIndex + " groupNodeIndex: "
				+ Tools.toString(groupNode) + " branchIndex: " + groupNumber);
		}
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);
		Group group = null;

		try {
			group = engine.getGroupTree(container, branchIndex);
			// Parse the index
			group = getCubeCursor(group.peek(groupNode, true));

			// The node itself is checked before its siblings, so it wins when both match.
			if (group.getBranchIdx() == groupNumber) {
				return getChildBrowseInfos(group, 0);
			} else {
				Vector sbling = group.getSiblings();
				if (sbling != null) {
					int size = sbling.size();
					for (int i = 0; i < size; i++) {
						Group child = (Group) sbling.get(i);
						if (child.getBranchIdx() == groupNumber) {
							return getChildBrowseInfos(child, 0);
						}
					}

					return new BrowseInfo[0];
				} else {
					return new BrowseInfo[0];
				}
			}
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		}
	}

	/**
	 * Returns the first child of the node followed by the first child of each sibling, as a
	 * group-by name plus a branch index. Nodes without a children vector are left out.
	 */
	public BrowseInfo[] getGoDownBranches(String reportsetID, String reportName,
		String engineKeyword, String sectionName, int branchIndex,
		int[][] groupNode) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoDownBranches()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + sectionName + " groupTreeIndex: " + branchIndex + " groupNodeIndex: " + Tools.toString(groupNode));
		}

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);
		Group group = null;
		Group temp = null;

		try {
			group = engine.getGroupTree(container, branchIndex);
			group = getCubeCursor(group.peek(groupNode, true));
			Vector sbling = group.getSiblings();
			if (sbling != null) {
				temp = firstChild(group);
				ArrayList browseInfos = new ArrayList();
				if (temp != null) {
					browseInfos.add(new BrowseInfo(temp.getGroupByName(), temp.getBranchIdx()));
				}



				int size = sbling.size();
				for (int i = 0; i < size; i++) {
					temp = firstChild((Group) sbling.get(i));
					if (temp != null) {
						browseInfos.add(new BrowseInfo(temp.getGroupByName(), temp.getBranchIdx()));
					}
				}

				size = browseInfos.size();
				BrowseInfo[] b = new BrowseInfo[size];
				for (int i = 0; i < size; i++) {
					b[i] = (BrowseInfo) browseInfos.get(i);
				}

				return b;
			} else {
				temp = firstChild(group);
				if (temp != null) {
					BrowseInfo[] b = new BrowseInfo[1];
					b[0] = new BrowseInfo(temp.getGroupByName(), temp
						.getBranchIdx());
					return b;
				} else {
					return new BrowseInfo[0];
				}
			}
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		}
	}

	/**
	 * The first child stands for its whole branch. The result is null only when there is no
	 * children vector.
	 */
	private Group firstChild(Group group) {
		Vector ch = group.getChildren();
		return (ch == null) ? null : (Group) ch.get(0);
	}

	/**
	 * Uses the same lookup as getGoToValues, but the returned children carry group numbers instead
	 * of node paths.
	 */
	public BrowseInfo[] getGoDownValues(String reportsetID, String reportName,
		String engineKeyword, String sectionName, int branchIndex,
		int[][] groupNode, int groupNumber) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoDownValues()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + sectionName + " groupTreeIndex: " + branchIndex + " groupNodeIndex: " + Tools.toString(groupNode) + " branchIndex: " + groupNumber);
		}

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);
		Group group = null;

		try {
			group = engine.getGroupTree(container, branchIndex);
			// Parse the index
			group = getCubeCursor(group.peek(groupNode, true));

			if (group.getBranchIdx() == groupNumber) {
				return getChildBrowseInfos(group, 1);
			} else {
				Vector sbling = group.getSiblings();
				if (sbling != null) {
					int size = sbling.size();
					for (int i = 0; i < size; i++) {
						Group child = (Group) sbling.get(i);
						if (child.getBranchIdx() == groupNumber) {
							return getChildBrowseInfos(child, 1);
						}
					}

					return new BrowseInfo[0];
				} else {
					return new BrowseInfo[0];
				}
			}
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "pararmeter path error" }, e);
		}
	}

	// flag 0: values with their node path, flag 1: values with their group numbers
	private BrowseInfo[] getChildBrowseInfos(Group group, int flag) {
		// Builds one entry per child, in child order. The view name stays null when the model has
		// no creating panel. A flag other than 0 or 1 discards any entries already built and
		// returns an empty array.
		Vector ch = group.getChildren();
		if (ch == null) {
			return new BrowseInfo[0];
		}

		int size = ch.size();
		BrowseInfo[] b = new BrowseInfo[size];
		Group grp = null;
		int[][] nodeIndex = null;
		JetRptGroupPanel panel = null;
		String viewName = null;

		for (int i = 0; i < size; i++) {
			grp = (Group) ch.get(i);
			panel = (JetRptGroupPanel) grp.getGroupModel().getModelCreater();
			viewName = null;
			if (panel != null) {
				viewName = panel.getInstName();
			}

			switch (flag) {
			case 0:
				nodeIndex = DataTools.getGroupNodeIndex(grp, true);
				b[i] = new BrowseInfo(grp.getGroupValue(),nodeIndex , viewName, grp.getGroupModel().getGroupIndex());
				break;

			case 1:
				b[i] = new BrowseInfo(grp.groupNumber(), grp.getGroupValue(),
					viewName);
				break;

			default:
				JRLog.trace(6, "invalid browse type: " + flag);
				return new BrowseInfo[0];
			}
		}

		return b;
	}

	/**
	 * Lists the groups at the same level as the parent of the addressed node, each with its full
	 * node path. Collection starts only at root, the first ancestor of that node whose group index
	 * is in the set returned by getGroupIndexes.
	 */
	public BrowseInfo[] getGoUpValues(String reportsetID, String reportName,String engineKeyword, String sectionName, int branchIndex,int[][] groupNode) throws JRScheduleException {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "DesignServiceImpl.getGoUpValues()..., rptSetId: " + reportsetID + " rptName: " + reportName + " engineKeyword: " + engineKeyword + " sectionName: " + sectionName + " groupTreeIndex: " + branchIndex + " groupNodeIndex: " + Tools.toString(groupNode));
		}

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(sectionName);


		Group group = null;
		Group ch = null;
		GroupModel temp = null;
		boolean canJoin = false;
		Group root = null;

		try {
			group = engine.getGroupTree(container, branchIndex);
			// Parse the index
			ch = group.peek(groupNode, true);
			Group parentGroup = ch.getParent(); // the return node always be the parent of
			// current node.
			temp = getRootGroupModel(group.getGroupModel(), container);
			root = findAncestorAtIndexes(ch, getGroupIndexes(temp, true));

			ArrayList groupInfos = new ArrayList();
			// This is a group index, which marks a level rather than a single node, so every node
			// at that level matches.
			int parent = parentGroup.getGroupModel().getGroupIndex();
			GroupInfo info = new GroupInfo();
			// Seeds the path with one column for the tree top. Children then extend it through
			// chkJoinPath.
			checkBreakNameValidationInTemplate(group, info, null);

			// The tree top is listed only when it sits at the parent's level.
			if (group.getGroupModel().getGroupIndex() == parent) {
				if (canJoin) {
					groupInfos.add(info);
				}
			}

			chkJoinPath(group, root, info, groupInfos, parent, canJoin);
			int size = groupInfos.size();
			BrowseInfo[] b = new BrowseInfo[size];
			for (int i = 0; i < size; i++) {
				GroupInfo t = (GroupInfo) groupInfos.get(i);
				ch = t.group;
				int[][] nodeIndex = t.groupIndexes;
				JetRptGroupPanel panel = (JetRptGroupPanel) ch.getGroupModel().getModelCreater();
				String viewName = null;
				if (panel != null) {
					viewName = panel.getInstName();
				}
				b[i] = new BrowseInfo(t.group.getGroupValue(),nodeIndex, viewName);
			}
					return b;
		} catch (DSException e) {
			throw new JRScheduleException(250016,
				new String[] { "parameter path error" }, e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250016,
				new String[] { "parameter path error" }, e);
		}
	}

	/**
	 * Returns the model's own group index first, then its siblings' indexes when thorough is set
	 * and the model is a ParaGroupModel. For example, base 2 with siblings 4 and 5 gives {2,4,5}.
	 * A null sibling list gives {base}.
	 */
	private int[] getGroupIndexes(GroupModel mode, boolean thorough) {
		int base = mode.getGroupIndex();
		if (thorough) {
			if (mode instanceof ParaGroupModel) {
				Vector sb = ((ParaGroupModel) mode).getSiblings();
				int size = (sb == null) ? 0 : sb.size();
				int[] v = new int[size + 1];
				v[0] = base;
				for (int i = 0; i < size; i++) {
					v[i + 1] = (( GroupModel) sb.elementAt(i)).getGroupIndex();
				}

				return v;
			}
		}

		return new int[] { base };
	}

	// Walks up from the group to the first ancestor whose group index is in idx.
	private Group findAncestorAtIndexes(Group group, int[] idx) {
		Group f = group;
		while (f != null) {
			boolean founded = false;
			for (int i = 0; i < idx.length; i++) {
				if (f.getGroupModel().getGroupIndex() == idx[i]) {
					founded = true;
					break;
				}
			}

			if (founded) {
				return f;
			}

			f = f.getParent();
		}

		// This point is reached only after f became null, so when nothing matches the result is
		// null, including for an empty idx.
		return f;
	}

	/**
	 * Copies the parent's path and appends a column for this group. For example, {{0,1},{3,7}}
	 * with branch index 2 and group number 5 gives {{0,1,2},{3,7,5}}. A null groupIndex gives a
	 * single column. The size is read from row 0, so row 1 must be at least as long.
	 */
	private void checkBreakNameValidationInTemplate(Group group, GroupInfo info,
		int[][] groupIndex) {
		info.group = group;
		int size = (groupIndex == null) ? 0 : groupIndex[0].length;
		info.groupIndexes = new int[2][size + 1];
		for (int i = 0; i < size; i++) {
			info.groupIndexes[0][i] = groupIndex[0][i];
			info.groupIndexes[1][i] = groupIndex[1][i];
		}

		info.groupIndexes[0][size] = group.getBranchIdx();
		info.groupIndexes[1][size] = group.groupNumber();
	}

	/**
	 * Walks depth first: children get the current path plus one column, siblings get the parent's
	 * path plus their own column. A group is collected only when canJoin is set, its group index
	 * equals parent and isAvail() is true.
	 */
	private void chkJoinPath(Group group, Group root, GroupInfo base,
		ArrayList top, int parent, boolean canJoin) {
		Group ch = group;
		Group t = null;
		GroupInfo nodeIndex = null;
		boolean atRoot = false;

		// This is an identity comparison, so root must be the very node object found in the tree.
		// canJoin is a parameter copy, so setting it here affects only the calls below this node.
		if (ch == root) {
			canJoin = true;
			atRoot = true;
		}

		Vector temp1 = ch.getChildren();
		if (temp1 != null) {
			int size = temp1.size();
			for (int i = 0; i < size; i++) {
				t = (Group) temp1.get(i);
				nodeIndex = new GroupInfo();
				checkBreakNameValidationInTemplate(t, nodeIndex, base.groupIndexes);
				if (t.getGroupModel().getGroupIndex() == parent) {
					if (canJoin) {
						if (t.isAvail()) {
							top.add(nodeIndex);
						}
					}
				}

				chkJoinPath(t, root, nodeIndex, top, parent, canJoin);
			}
		}

		// siblings of the root node are not visited
		if (atRoot) {
			return;
		}

		// Siblings share this node's parent, so the last column of base is dropped before the
		// sibling's own column is appended.
		temp1 = ch.getSiblings();
		if (temp1 == null) {
			return;
		} else {
			nodeIndex = null;
			int size = temp1.size();
			for (int i = 0; i < size; i++) {
				t = (Group) temp1.get(i);
				nodeIndex = new GroupInfo();
				checkBreakNameValidationInTemplate(t, nodeIndex,
					dropLastColumn(base.groupIndexes));
				if (t.getGroupModel().getGroupIndex() == parent) {
					if (canJoin) {
						if (t.isAvail()) {
							top.add(nodeIndex);
						}
					}
				}

				chkJoinPath(t, root, nodeIndex, top, parent, canJoin);
			}

			return;
		}
	}

	/**
	 * Shortens both rows by one column, so {{0,1,2},{3,7,5}} becomes {{0,1},{3,7}}. Null stays
	 * null. The length is taken from row 0.
	 */
	private int[][] dropLastColumn(int[][] in) {
		if (in == null) {
			return null;
		}

		int totalOld = in[0].length;
		int[][] nodeIndex = new int[2][--totalOld];
		for (int i = 0; i < totalOld; i++) {
			nodeIndex[0][i] = in[0][i];
			nodeIndex[1][i] = in[1][i];
		}

		return nodeIndex;
	}




	/**
	 * groupTreeIndex selects a query id from the container's current ids. That id selects the data
	 * engine result that is scanned for the top values.
	 */
	public DbValue[] getTopNValues(String reportsetID, String reportName,
		String engineKeyword, String compName, int groupTreeIndex,
		String colName, int topNCount) throws JRScheduleException {
		JRLog.trace(6, joinStrings(new String[] {
			"DesignService.getTopNValues()..., rptSetId: ", reportsetID,
			" rptName: ", reportName, " engineKeyword: ", engineKeyword,
			" compName: ", compName, " groupTreeIndex: ",
			String.valueOf(groupTreeIndex), " colName: ", colName, " topN: ",
			String.valueOf(topNCount), }));

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(compName);
		DbValue[] result = null;

		try {
			List idList = engine.getCurQueryIds(container);
			result = GroupTool.getTopNValues(topNCount, colName,
				engine.getDataEngine().getResult(((Integer) idList.get(groupTreeIndex)).intValue()));
		} catch (DSException e) {
			// Both exception types map to code 250019.
			throw new JRScheduleException(250019,e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250019,e);
		}

		JRLog.trace(6, "End of DesignService.getTopNValues().");
		return result;
	}

	public DbValue[] getBottomNValues(String reportsetID, String reportName,
		String engineKeyword, String compName, int groupTreeIndex, String colName,
		int bottomNCount) throws JRScheduleException {
		// Unlike the browse methods, this message is built on every call, whatever the trace
		// level. The label "topN" also tags the bottom count.
		JRLog.trace(6, joinStrings(new String[] {
			"DesignService.getBottomNValues()..., rptSetId: ", reportsetID,
			" rptName: ", reportName, " engineKeyword: ", engineKeyword,
			" compName: ", compName, " groupTreeIndex: ",
			String.valueOf(groupTreeIndex), " colName: ", colName, " topN: ",
			String.valueOf(bottomNCount), }));

		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, reportName), engineKeyword);
		JReportEngine engine = viewCenter.getReportViewEngine();
		JetRptDataContainer container = (JetRptDataContainer) engine.getReport().nameToObject(compName);
		DbValue[] result = null;

		try {
			List idList = engine.getCurQueryIds(container);
			result = GroupTool.getBottomNValues(bottomNCount, colName,
				engine.getDataEngine().getResult(((Integer) idList.get(groupTreeIndex)).intValue()));
		} catch (DSException e) {
			throw new JRScheduleException(250019,e);
		} catch (JRStopEngineException e) {
			throw new JRScheduleException(250019,e);
		}

		JRLog.trace(6, "End of DesignService.getBottomNValues().");
		return result;
	}

	/**
	 * Returns null for null input, "" for an empty array and the element itself for one entry. A
	 * null element is appended as "null".
	 */
	private String joinStrings(String[] strings) {
		if (strings == null) {
			return null;
		}

		if (strings.length == 0) {
			return "";
		} else if (strings.length == 1) {
			return strings[0];
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			sb.append(strings[i]);
		}

		return sb.toString();
	}


	/**
	 * Uses the report's current view. Keywords follow the sub-engine order, and the result is an
	 * empty array when there are no sub engines.
	 */
	public String[] getSubEngineKeyword(String reportsetID, String rptName)
		throws JRScheduleException {
		JRptSetEngine jre = getJREngine(reportsetID).getRptSetEngine();
		ReportViewCenter viewCenter = jre.getViewEngine(rptName, jre.getReport(rptName).getCurViewName()).getReportViewCenter();
		JSubReportEngine[] subEngines = viewCenter.getAllSubReportEngine();
		Vector subKeywords = new Vector();
		for (int i = 0; i < subEngines.length; i++) {
			subKeywords.addElement(subEngines[i].getEngineKeyWord());
		}

		return (String[]) subKeywords.toArray(new String[] {});
	}

	public JetRptReport getReport(String reportsetID, String rptName, String engineKeyWord) throws JRScheduleException {
		ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(reportsetID, rptName), engineKeyWord);
		JReportEngine jre = viewCenter.getReportViewEngine();
		return jre.getReport();
	}

	/**
	 * Throws 250001 with the report set id when no data set center has that instance name. Throws
	 * 250009 with the instance name when the center holds no data set.
	 */
	public boolean isAlphabeticOrder(String reportsetID, String rptName, String insName, String engineKeyword)  throws JRScheduleException {
		ReportViewCenter center =  cacheReportView(resolveViewCenter(reportsetID, rptName), engineKeyword);
		JReportEngine jre = center.getReportViewEngine();
		DataSetCenter dsCenter = jre.getReportSetCenter().getDataSetCenter(insName);
		if(dsCenter != null)
		{
			JetRptDataSet set = dsCenter.getDataSet();
			if(set != null)
			{
				return  set.isAlphabeticOrder.get();
			}
			else
			{
				throw new JRSInvalidParameterException(250009,
						new String[] {insName}, null);
			}
		}
		else
		{
			throw new JRSInvalidParameterException(250001,
					new String[] {reportsetID}, null);
		}
	}

	public String getCSSFileName(String reportsetID, String rptName)
		throws JRScheduleException {
		JRLog.trace(6,
			"DesignService.getCSSFileName()..., rptSetId: " + reportsetID +
			" rptName: " + rptName);

		// This is the only method that takes the view center straight from resolveViewCenter, without
		// passing it through cacheReportView.
		ReportViewCenter viewCenter = resolveViewCenter(reportsetID, rptName);
		String cssname = viewCenter.getRptCenter().getReport().getCurrentViewObject().getCSSFileName();

		JRLog.trace(6,
			"End of DesignService.getCSSFileName(), return: " + cssname);
		return cssname;
	}

	public ReportRst refresh(String sessionId, String sViewId, 	String dataSetName, String keyword) throws JRScheduleException {

		JRLog.trace(6, "DesignService.refresh()..., rptSetId: " + sessionId + " rptName: " + sViewId + " engineKeyword: " + keyword + " dataSetName: " + dataSetName);

		/* decide if the sViewId is valid ... and, get the report engine*/
		ReportViewCenter rvc = resolveViewCenter(sessionId, sViewId);
		JReportEngine cre = rvc.getReportViewEngine();

		JRptSetEngine rse = cre.getRptSetEngine();
		// Report sets where isRsd() is true cannot be refreshed this way. They are rejected with
		// 250030 before any view is cached.
		if(rse.isRsd()){
			JRScheduleException me = new JRScheduleException(250030);		
			JRLog.trace(4, me);
			throw me;
		}

		ReportViewCenter crvc = cacheReportView(rvc, keyword);

		String rptViewName = rvc.getViewName();
		ActionRst aRst = new ActionRst();
		aRst.addDataSetNamesToRefreshRawData(dataSetName);
		aRst.setOriDCRootNode(crvc.getRootDataContainer());

		// The map key uses the filtered keyword, the same form built from getEngineKeyWord in the
		// other refresh, because prepareRunReport looks engines up by this key.
		keyword = emptyToZero(keyword);
		Map mActRst = new HashMap();
		mActRst.put(keyword, aRst);
		
		JReportEngine re = rvc.getRptViewEngine(keyword);
		JRptSetEngine rptSetEngine = re.getRptSetEngine();
		// The RSD result set and bind info of the refreshed data set are reset to null before the
		// run.
		if(rptSetEngine.isRsd()){
			DataSetCenter dsc = rptSetEngine.getReportSetCenter().getDataSetCenter(dataSetName);
			dsc.setRsdResultSet(null);
			dsc.setBindInfo(null);
		}
		ReportRst rr = runReport(sessionId, sViewId, rptViewName, mActRst);

		boolean b = rr.getErrorCode() == 0;
		JRLog.trace(6, "End of DesignService.refresh(), refresh " + (b ? "success" : "fail"));
		return rr;
	}
	
	public ReportRst refresh(String sessionId) throws JRScheduleException {
		JRLog.trace(6, "DesignService.refresh()..., rptSetId: " + sessionId);

		// jrEngines maps a session id to its engine. An unknown id fails with 250001 and is logged
		// as 86017.
		JREngine re = (JREngine)jrEngines.get(sessionId);
		if(re == null){
			JRSInvalidParameterException me = new JRSInvalidParameterException(250001, new String[]{sessionId}, null);
			JRLog.error(2, 86017, new String[]{sessionId}, me);
			throw me;
		}

		JRptSetEngine rptSetEngine = re.getRptSetEngine();
		if(rptSetEngine.isRsd()){
			JRScheduleException me = new JRScheduleException(250030);		
			JRLog.trace(4, me);
			throw me;
		}

		JetRptReportSet rptSet = rptSetEngine.getReportSet();
		String sReportId = rptSet.getCurReportId();
		String sViewName = rptSet.getReport(sReportId).getCurViewName();

		Map mActRst = new Hashtable();
		JReportEngine cre = rptSetEngine.getReportSetCenter().getReportViewCenter(sReportId, sViewName).getReportViewEngine();

		Vector vAllEngines = rptSetEngine.getAllReportViewEngines();
		for(int i=0; i<vAllEngines.size(); i++){
			JReportEngine vre = (JReportEngine)vAllEngines.elementAt(i);
			// Only the current view's results go into mActRst, which is handed to runReport. Every
			// other view collects into its own map and is processed through prepareRunReport inside this
			// loop.
			Map mCurActRst = cre == vre ? mActRst : new Hashtable();

			JSubReportEngine[] subReportEngines = vre.getReportViewCenter().getAllSubReportEngine();
			// j starts at -1 so the view engine itself is handled before its subreport engines,
			// with subReportEngines[j] used only for j >= 0.
			for(int j=-1; j<subReportEngines.length; j++){
				JReportEngine sre = j == -1 ? vre : subReportEngines[j];
				ReportViewCenter rvc = sre.getReportViewCenter();
				Vector vUsedDs = rvc.getUsedDataSet();
				
				ActionRst aRst = new ActionRst();
				aRst.setOriDCRootNode(rvc.getRootDataContainer());
				
				for(int k=0; k<vUsedDs.size(); k++){
					final String dsName = (String)vUsedDs.elementAt(k);
					aRst.addDataSetNamesToRefreshRawData(dsName);
					
					/* clear rsd bind result set */
					JRptSetEngine dsRptSetEngine = sre.getRptSetEngine();
					if(dsRptSetEngine.isRsd()){
						DataSetCenter dsc = dsRptSetEngine.getReportSetCenter().getDataSetCenter(dsName);
						dsc.setRsdResultSet(null);
						dsc.setBindInfo(null);
					}
				}

				// Views other than the current one are not run by runReport. They stop layout and
				// get their action result here instead.
				if(cre != vre){
					sre.stopLayoutOnly();
					rvc.setActionRst(aRst);
				}
				mCurActRst.put(emptyToZero(sre.getEngineKeyWord()), aRst);
			}

			if(cre != vre){
				final String rptName = vre.getReportViewCenter().getRptCenter().getRptName();
				final String rViewName = vre.getReportViewCenter().getViewName();

				try {
					// A failure while preparing another view is only printed, and the refresh of
					// the remaining views goes on.
					prepareRunReport(rptSetEngine, rptName, rViewName, mCurActRst, new HashMap(), new HashMap());
				} catch (JRSInvalidParameterException e) {
					e.printStackTrace();					
				}
			}
		}

		ReportRst rr = runReport(sessionId, sReportId, sViewName, mActRst);
		JRLog.trace(6, "End of DesignService.refresh(), return: \n" + rr);
		return rr;
	}

    private boolean contains(final Map mFmlNames, final String rptName, final String viewName){
		// A null map means no report or view is listed.
		if(mFmlNames == null) return false;

		boolean result = false;
		if(mFmlNames.containsKey(rptName)){
			Vector v = (Vector)mFmlNames.get(rptName);
			if(v != null && v.contains(viewName)) result = true;
		}
		return result;
    }

	private void addViewName(Map mFmlNames, String rptName, String viewName){
		// Null names are ignored. Each report keeps at most one entry per view name.
		if(rptName == null || viewName == null) return;

		Vector v = null;
		if(mFmlNames.containsKey(rptName)){
			v = (Vector)mFmlNames.get(rptName);
		} else {
			v = new Vector();
			mFmlNames.put(rptName, v);
		}

		if(!v.contains(viewName)) v.addElement(viewName);
	}

	private void spreadActionRst(JRptSetEngine rptSetEngine, String rptName, String rViewName, Map mActRst, Map mFmlNames){
		if(mActRst == null) return;

		// Only the entry filed under String.valueOf(CHAR_DESC), which is "0", is looked at here.
		// Entries under any other keyword never spread to other views.
		if(mActRst.containsKey(String.valueOf(CHAR_DESC))){
			ActionRst aRst = (ActionRst)mActRst.get(String.valueOf(CHAR_DESC));
			String[] fDSNames = combineDetailNames(aRst.getDataSetNamesToAdd(), aRst.getDataSetNamesToRemove(), aRst.getDataSetNamesToRefreshRawData(), aRst.getDataSetNamesToRefreshCube());
			String[] cubeDSNames = selectLastNames(aRst.getDataSetNamesToAdd(), aRst.getDataSetNamesToRemove(), aRst.getDataSetNamesToRefreshRawData(), aRst.getDataSetNamesToRefreshCube());
			// Nothing spreads when both the raw-data and cube name lists are null or empty.
			if(!(fDSNames != null && fDSNames.length != 0 || cubeDSNames != null && cubeDSNames.length != 0)) return;

			Vector vRawDsName = null;
			if(fDSNames != null && fDSNames.length > 0){
				vRawDsName = new Vector();
	            for(int i=0; i<fDSNames.length; i++) {
	            	vRawDsName.addElement(fDSNames[i]);
				}
			}

			Vector vCubeDsName = null;
			if(cubeDSNames != null && cubeDSNames.length > 0){
				vCubeDsName = new Vector();
	            for(int i=0; i<cubeDSNames.length; i++){
	            	vCubeDsName.addElement(cubeDSNames[i]);
				}
			}

			Vector vAllEngines = rptSetEngine.getAllReportViewEngines();
			// This works on a copy, so the caller's mFmlNames is never changed. The main report
			// and view are added only to the copy, which keeps them out of the fan-out below.
			Map _mFmlNames = new HashMap();
			if(mFmlNames != null && !mFmlNames.isEmpty()) _mFmlNames.putAll(mFmlNames);

			addViewName(_mFmlNames, rptName, rViewName);
			for(int i=0; i<vAllEngines.size(); i++){
				JReportEngine re = (JReportEngine)vAllEngines.elementAt(i);
				ReportViewCenter rvc = re.getReportViewCenter();

				if(!contains(_mFmlNames, rvc.getRptCenter().getRptName(), rvc.getViewName())){
					ActionRst tmpActRst = new ActionRst();

					Vector vUsedDs = rvc.getUsedDataSet();
		            if(vRawDsName != null){
		            	// retainAll narrows vUsedDs in place to the data sets also named for
		            	// raw-data refresh.
		            	vUsedDs.retainAll(vRawDsName);
		            	if(!vUsedDs.isEmpty()){
			                for(int k=0; k<vUsedDs.size(); k++){
							    tmpActRst.addDataSetNamesToRefreshRawData((String)vUsedDs.elementAt(k));
			                }
		            	}
		            }

		            if(vCubeDsName != null){
		            	String[] dcNames = rvc.getAllDataContainerNames();
		            	if(dcNames != null && dcNames.length > 0){
		            		JetRptReport rpt = rvc.getOriReportView();
		            		for(int k=0; k<dcNames.length; k++){
		            			JetRptDataContainer dc = (JetRptDataContainer)rpt.nameToObject(dcNames[k]);
		            			DataSet ds = ReportTools.getDataSet(dc);
		            			if(ds != null){
			            			String dsName = ds.getName();
				                    if(vCubeDsName.contains(dsName) && re.canGetCubeCursor(dc)) tmpActRst.addDataSetNamesToRefreshCube(dsName);
		            			}
		            		}
		            	}
		            }

					String[] _rawDSNames = tmpActRst.getDataSetNamesToRefreshRawData();
					String[] _cubeDSNames = tmpActRst.getDataSetNamesToRefreshCube();
					tmpActRst.setOriDCRootNode(rvc.getRootDataContainer());

					// Only views that picked up at least one raw or cube data set stop layout and
					// take an action result. All other views are left as they are.
					if(_rawDSNames != null && _rawDSNames.length > 0 
					|| _cubeDSNames != null && _cubeDSNames.length > 0){
						
						re.stopLayoutOnly();
						rvc.setActionRst(tmpActRst);
					}
  
				}
			}
		}
	}
	
	private void prepareRunReport(JRptSetEngine rptSetEngine, String rptName, String rViewName, Map mActRst, Map mAContainers, Map mDataContainers) throws JRSInvalidParameterException{
        JRLog.trace(6, "DesignService.prepareRunReport()..., mainRptName: " + rptName + " mActRst: " + mActRst);

		JReportEngine mre = rptSetEngine.getReportViewEngine(rptName, rViewName);
		ReportViewCenter mrvc = mre.getReportViewCenter();
		
        // With a null or empty mActRst this only logs.
        if(mActRst != null && !mActRst.isEmpty()){
            Iterator it = mActRst.keySet().iterator();
            while(it.hasNext()){
            	String keyword = (String)it.next();
            	ActionRst aRst = (ActionRst)mActRst.get(keyword);
            	JReportEngine re = mrvc.getRptViewEngine(keyword);
            	ReportViewCenter rvc = re.getReportViewCenter();
            	JRptSetEngine rptSet = re.getRptSetEngine();
            	
                ActionContainer fc = new ActionContainer(aRst, rptSet, rvc.getRptCenter().getRptName(), rvc.getViewName());

            	String[] pages = fc.getlstRemoveDataCon();
            	if(pages != null && pages.length > 0){
            		refreshDetailEngineInfo(re, pages);

            		/* combine join paths defined in main report */
            		notifyDetailEngineClose(mre, keyword, pages, aRst.getOriView());
            	}
            	
            	String[] sNames = fc.getlstExpiredDataCon();
            	if(sNames != null) notifyDetailEngineRefresh(re, sNames);

                ActionDataContainer dataContainer = getDataContainerNamesWithBrowseInfo(rvc, fc);

                // Every keyword gets its ActionContainer recorded. A data container is stored only
                // when getDataContainerNamesWithBrowseInfo returned one.
                mAContainers.put(keyword, fc);
                if(dataContainer != null) mDataContainers.put(keyword, dataContainer);
                
                // closeQuerysForSelf is applied to every view engine of this keyword's report set,
                // not just the keyword's own engine.
                Vector vAllEngines = rptSet.getAllReportViewEngines();
                for(int i=0; i<vAllEngines.size(); i++){
                	re = (JReportEngine)vAllEngines.elementAt(i);
                	closeQuerysForSelf(fc, dataContainer, re.getReportViewCenter(), aRst);
                }
                
                // These four steps all take the same add, remove, raw-refresh and cube-refresh
                // lists from fc, and they run in this order for each keyword.
                closeRawDataSets(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());
				closeCubeDataSets(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());
				clearActionDataContainer(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());

				// cvIExpresstion runs only for subreport set engines.
				if(rptSet instanceof JSubRptSetEngine) initRawDataSets(rptSet, fc.getDataSetNamesToAdd(), fc.getDataSetNamesToRemove(), fc.getDataSetNamesToRefreshRawData(), fc.getDataSetNamesToRefreshCube());
            }
        }

        JRLog.trace(6, "End of DesignService.prepareRunReport().");
	}
	
	private void clearActionDataContainer(JRptSetEngine rptSet, String[] addDsNames, String[] removeDsNames, String[] refreshRawDataDs, String[] refreshCubeDs) {
		JRLog.trace(6, "JRptSetEngine.setDefaultJoinPath()...");
		
		// Only the add and raw-refresh lists are scanned here. The remove and cube-refresh lists
		// do not get join paths.
		String[][] datasets={addDsNames,refreshRawDataDs};
		for(int i=0;i<datasets.length;i++)
		{
			if(datasets[i] == null) continue;

	        int size = datasets[i].length;
	        for(int j=0; j<size; j++){
	        	String dsName = datasets[i][j];
	            JetRptDataSet mDataSet = rptSet.getReportSet().getDataSet(dsName);
	            // Only data sets whose mapping list source is 4 are cast to JetRptOnDemandDataSet
	            // below. Missing data sets and all others are skipped.
	            if(mDataSet == null || mDataSet.getMappingListSrc() != 4) continue;

	            String[] sJoins = (String[])((JetRptOnDemandDataSet)mDataSet).getJoinNames().toArray(new String[0]);

	            String []formulas = rptSet.getDbFieldPass1FormulaNames(mDataSet.getInstName());
	            
	            String[] ps = null;
	            try {
	                ps = DataTools.chkJoinPath(rptSet.getUniverse(), mDataSet.getDataSourceName(), mDataSet.getQueryName(), sJoins, formulas);
	            } catch (BLException be) {
	                JRLog.error(2, be);
	            }

	            // A BLException is logged and leaves ps null, so that data set gets no join. When
	            // several paths come back, only the first is added.
	            if(ps == null || ps.length == 0) continue;

	            JRLog.trace(6, "add join path: " + ps[0]);
	            ((JetRptOnDemandDataSet)mDataSet).addJoinName(ps[0]);
	        }
		}
		JRLog.trace(6, "End of JRptSetEngine.setDefaultJoinPath().");
        
	}
	
	/**
	 * Appends only engines not already present, so order is kept and there are no duplicates. A
	 * null array does nothing.
	 */
	private void clearEngine(Vector vGlobalEngine, Object[] engines){
		if(engines == null) return;

		for(int j=0; j<engines.length; j++){
	        if(!vGlobalEngine.contains(engines[j])) vGlobalEngine.addElement(engines[j]);
		}
	}
	
	private ReportRst runReport(String sessionId, String sViewId, String mainRViewName, Map mActRst){
        JRLog.trace(6, "DesignService.runReport()..., mainRptName: " + sViewId + " mainViewName: " + mainRViewName + " mActRst: " + mActRst);

		ReportViewCenter mrvc = null;
		try {
		    mrvc = resolveViewCenter(sessionId, sViewId);
		} catch (JRSInvalidParameterException je) {
	        // An invalid session or view id does not throw here. It comes back as a ReportRst with
	        // error code 3 and the exception attached.
	        return new ReportRst(sessionId, sViewId, mainRViewName, 3, je, null);	    
		}
        JReportEngine mre = mrvc.getReportViewEngine();
		JRptSetEngine rptSet = mre.getRptSetEngine();
		// the run's errors are noted by the bean's error listener: an earlier run's are cleared
		JREngine bean = (JREngine) jrEngines.get(sessionId);
		bean.clearListener();

        Map mAContainers = new HashMap();
        Map mDataContainers = new HashMap();

		spreadActionRst(rptSet, sViewId, mainRViewName, mActRst, null);
        try {
			prepareRunReport(rptSet, sViewId, mainRViewName, mActRst, mAContainers, mDataContainers);
		} catch (JRSInvalidParameterException e) {
			JRLog.error(2, e);
		}

        String[] rptNames = new String[]{ sViewId };
        Vector[] rvNames = new Vector[1];
        rvNames[0] = new Vector();
        rvNames[0].addElement(mainRViewName);
        Vector[] aContainers = new Vector[]{new Vector()};
        aContainers[0].addElement(mDataContainers);

        JRLog.trace(6, "action data container: " + mDataContainers);
        // runFirst is the negation of canRunAll, and it decides both whether runReportWithoutBrowseInfo runs and
        // the flag passed to drill.
        boolean runFirst = !canRunAll(mDataContainers, true, true);

        if(runFirst) runReportWithoutBrowseInfo(rptSet, rptNames, rvNames, aContainers);
		runReportWithBrowseInfo(rptSet, rptNames, rvNames, aContainers, runFirst);

        // For reports that are neither DHTML pipeline nor on-demand, the main view name is added a
        // second time, so rvNames[0] holds it twice for waitEngineFinished.
        if(!rptSet.isDhtmlPipeline() && !rptSet.isOnDemandReport()){
            rvNames[0].addElement(mainRViewName);
            waitEngineFinished(rptSet, rptNames, rvNames);
        }
		
        // Error code 0 is what refresh(sessionId, ...) reports as success; a failed run gives -1
        // with its error.
        Throwable failed = bean.getThrowable();
        ReportRst rst = failed == null ? new ReportRst(sessionId, sViewId, mainRViewName, 0, null, this)
                : new ReportRst(sessionId, sViewId, mainRViewName, -1, failed, null);
        JRLog.trace(6, "DesignService.runReport().");

        return rst;
	}

	public JBusinessLogic getBusinessLogic(String rptSetId, String sViewId, String rViewId, String dataSetName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.getBusinessLogic()..., rptSetId: " + rptSetId + " rptName: " + sViewId + " engineKeyword: " + rViewId + " dataSetName: " + dataSetName);

		ReportViewCenter rvc = resolveViewCenter(rptSetId, sViewId);
		rvc = cacheReportView(rvc, rViewId);
		JReportEngine rve = rvc.getReportViewEngine();

		JetRptDataSet ds = rve.getReportSetCenter().getDataSetCenter(dataSetName).getDataSet();
		// A data set not based on business logic returns null rather than failing.
		if(ds.getBlName() == null || ds.getBlName().length() == 0){
			JRLog.trace(6, "End of DesignService.getBusinessLogic(), not base on bl, return null");
			return null;
		}

		String bodName = ds.getDataSourceName();
		String resName = ds.getQueryName();
		JRptSetEngine rsd = rvc.getRptCenter().getRptSetCenter().getRptSetEngine();
		JetUQueriable q = rsd.getUniverse().getQueriableByResourceName(bodName, resName);
		// 220035 means the universe has no queriable for this data source and query name. 220036
		// below means no business logic could be built from it.
		if(q == null){
			JRScheduleException me = new JRScheduleException(220035, new String[]{dataSetName, bodName, resName}, null);
			throw me;
		}

		JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(q);
		if(bl == null){
			JRScheduleException me = new JRScheduleException(220036, new String[]{dataSetName, bodName, resName}, null);
			throw me;
		}
		
		AccessController ac = accessControllerOf(getRptSetEngine(rptSetId));
        try {
			bl = pruneBusinessLogic(bl, ac, Permissions.P_VISIBLE);
		} catch (InvalidResource e) {
			JRLog.error(1, e.getMessage(), e);
		}

		JRLog.trace(6, "End of DesignService.getBusinessLogic(), return " + bl);
		return bl;
	}
	
    private JBusinessLogic pruneBusinessLogic(JBusinessLogic jbl, AccessController ac, Permission permission) throws InvalidResource{
        // Pruning removes children from the object returned by copy(). permissionRoot records that root
        // so checkCategoryPermission never checks permission on the root itself.
        jbl = jbl.copy();
        permissionRoot = jbl;
        pruneCategory(jbl, ac, permission);
        return jbl;
    }
    
	private void pruneCategory(CategoryInfo ci, AccessController ac, Permission permission) throws InvalidResource{
		try {
	    	checkCategoryPermission(ci, ac, permission);
		} catch (InvalidResource ie) {
			JRLog.error(1, ie.getMessage(), ie);
	    	throw ie;
	    } catch (NoPermissionException ne) {
	    	pruneCategory(ci, ac, permission);
	    }
	}
	
    private void checkCategoryPermission(CategoryInfo ci, AccessController ac, Permission permission) throws InvalidResource, NoPermissionException{
    	// A non-root node without the permission is removed from its parent, and
    	// NoPermissionException is thrown instead of walking its children.
    	if(ci != permissionRoot){
        	if(!ac.hasPermission(ci.getBLQualifyName(), permission)){
        		ci.getBLParent().removeChildByName(ci.getName());
        		throw new NoPermissionException(permission.toString());
        	}
    	
        	checkChildPermissions(ci, ac, permission);

        } else {
        	checkChildPermissions(ci, ac, permission);
        }
    }

    /**
     * Checks the permission on every child of the category; a child without
     * permission is removed and the check fails.
     */
    private void checkChildPermissions(CategoryInfo category, AccessController ac,
            Permission checkPerm) throws InvalidResource, NoPermissionException {
        // All four child arrays are read before anything is removed, so the loops walk the lists
        // as they were on entry.
        CategoryInfo childCategories[] = category.getCategories();
        DimensionInfo dims[] = category.getDimensions();
        DetailInformation details[] = category.getDetailInfos();
        MeasureInfo measures[] = category.getMeasures();
        // Checks run in a fixed order: plain details, then dimensions with their details, then
        // measures with theirs. The first denied item ends the walk, so at most one item is
        // removed per call and the items after it are never checked.
        for (int i = 0; i < details.length; i++) {
            DetailInformation current = details[i];
            if (!ac.hasPermission(current.getBLQualifyName(), checkPerm)) {
                category.removeChildByName(current.getName());
                throw new NoPermissionException(checkPerm.toString());
            }
        }
        for (int i = 0; i < dims.length; i++) {
            DimensionInfo current = dims[i];
            if (!ac.hasPermission(current.getBLQualifyName(), checkPerm)) {
                category.removeChildByName(current.getName());
                throw new NoPermissionException(checkPerm.toString());
            }
            DetailInformation information[] = current.getInformations();
            for (int k = 0; k < information.length; k++) {
                DetailInformation detailCurrent = information[k];
                if (!ac.hasPermission(detailCurrent.getBLQualifyName(),
                        checkPerm)) {
                    // A detail under a dimension is removed from that dimension, not from the
                    // category.
                    current.removeChildByName(detailCurrent.getName());
                    throw new NoPermissionException(checkPerm.toString());
                }
            }
        }
        for (int i = 0; i < measures.length; i++) {
            MeasureInfo current = measures[i];
            if (!ac.hasPermission(current.getBLQualifyName(), checkPerm)) {
                category.removeChildByName(current.getName());
                throw new NoPermissionException(checkPerm.toString());
            }
            DetailInformation information[] = current.getInformations();
            for (int k = 0; k < information.length; k++) {
                DetailInformation detailCurrent = information[k];
                if (!ac.hasPermission(detailCurrent.getBLQualifyName(),
                        checkPerm)) {
                    current.removeChildByName(detailCurrent.getName());
                    throw new NoPermissionException(checkPerm.toString());
                }
            }
        }
        // Child categories are reached only when every item of this category passed, and each is
        // handed to checkCategoryPermission.
        for (int i = 0; i < childCategories.length; i++) {
            checkCategoryPermission(childCategories[i], ac, checkPerm);
        }
    }

    public boolean isBaseOnBusinessLogic(String rptsetID, String rptName,
            String retURL, String containerName) throws JRScheduleException {
        JRLog
                .trace(
                        6,
                        "DesignService.isBaseOnBusinessLogic()..., rptSetId: "
                                + rptsetID + " rptName: " + rptName
                                + " engineKeyword: " + retURL
                                + " compName: " + containerName);

        ReportViewCenter center = resolveViewCenter(rptsetID, rptName);
        // The container name is resolved in the report of the center returned for this keyword.
        center = cacheReportView(center, retURL);
        JetRptDataContainer container = (JetRptDataContainer) center
                .getReportViewEngine().getReport().nameToObject(containerName);
        // An unknown name gives null and fails with 250003. An object that is not a data container
        // fails at the cast instead.
        if (container == null) {
            throw new JRScheduleException(250003, new String[] { containerName },
                    null);
        }
        // Type 2 is the value this service treats as business-logic based. getReportUsedRCName
        // tests the same value.
        boolean isBl = ObjectLogicFactory.getDataContainerLogic()
                .getDataContainerType(container) == DataContainerLogic.TYPE_BL_DATACONTAINER;
        JRLog.trace(6,
                "End of DesignService.isBaseOnBusinessLogic(), return "
                        + isBl);
        return isBl;
    }

    public ReportStatus getReportStatus(String rptsetID, String rptName)
            throws JRScheduleException {
        JRLog.trace(6,
                "DesignService.getReportStatus()..., rptSetId: " + rptsetID
                        + " rptName: " + rptName);
        ReportViewCenter center = resolveViewCenter(rptsetID, rptName);
        ReportStatus result = new ReportStatus();
        // Refresh details are gathered only for an invalid report. A valid one returns just the
        // flag.
        boolean isValid = center.isReportValid();
        result.setValid(isValid);
        if (!isValid) {
            ReportSetCenter rptSetCenter = center.getRptCenter()
                    .getRptSetCenter();
            // The Vector keeps first-seen order, and the contains check drops duplicate data set
            // names.
            Vector relatedDataSets = new Vector();
            if (center.getActionRst() != null) {
                String updatedDataSetNames[] = center.getActionRst()
                        .getDataSetNamesToRefreshRawData();
                if (updatedDataSetNames != null) {
                    for (int i = 0; i < updatedDataSetNames.length; i++) {
                        if (!relatedDataSets.contains(updatedDataSetNames[i]))
                            relatedDataSets.addElement(updatedDataSetNames[i]);
                    }
                }
            }
            Hashtable allRel;
            for (int i = 0; i < relatedDataSets.size(); i++) {
                String dataSetNameTemp = (String) relatedDataSets.elementAt(i);
                allRel = rptSetCenter.getRelatedComponents(dataSetNameTemp);
                // allRel maps report name to a table of component name to Vector. An entry for
                // rptName must exist, because relReports is used without a null check.
                Hashtable relReports = (Hashtable) allRel.get(rptName);
                Enumeration refreshEnu = relReports.keys();
                Vector set;
                while (refreshEnu.hasMoreElements()) {
                    String temp = (String) refreshEnu.nextElement();
                    set = (Vector) relReports.get(temp);
                    if (set != null && !set.isEmpty()) {
                        // Each non-empty component list gets its own one-entry map, which is
                        // passed on its own, so a call never carries more than one data set.
                        HashMap tempMap = new HashMap();
                        tempMap.put(dataSetNameTemp, set);
                        result.setRefreshDataSetInfo(tempMap);
                    }
                }
            }
        }
        JRLog.trace(6,
                "End of DesignService.getReportStatus(), return: "
                        + result.toString());
        return result;

    }

    public void toBusinessCubeComp(String rptSetId, String rptName,
            String containerName, String engineKeyword)
            throws JRScheduleException {
        JRLog.trace(6,
                "DesignService.toBusinessCubeComp()..., rptSetId: "
                        + rptSetId + " rptName: " + rptName + " compName: "
                        + containerName + " engineKeyword: "
                        + engineKeyword);
        ReportViewCenter center = resolveViewCenter(rptSetId, rptName);

        center = cacheReportView(center, engineKeyword);

        // The original view is converted first. The working view is converted too only when it is
        // a separate object.
        JetRptReport orgiginalReport = center.getOriReportView();
        // clone climbs from the named object to its top-level data container, so naming a nested
        // object converts the whole enclosing component.
        JetRptDataContainer target = findTopLevelContainer((JetRptObject) orgiginalReport
                .nameToObject(containerName));

        if (target == null) {
            throw new JRSInvalidParameterException(250004,
                    new String[] { containerName }, null);
        }
        DataContainerConvertor instance = DataContainerConvertor
                .getConvertInstant();
        if (instance.isCanConvertDataContainer(target)) {
            instance.doConvertDataContainer(target);
            JetRptReport reportView = center.getReportView();
            // When both views are the same object, the one conversion covers both.
            if (reportView != orgiginalReport) {
                JetRptDataContainer viewTarget = findTopLevelContainer((JetRptObject) reportView
                        .nameToObject(containerName));

                if (viewTarget == null) {
                    throw new JRSInvalidParameterException(250004,
                            new String[] { containerName }, null);
                }

                // The original view is already converted here. Failing at this point leaves it
                // converted while the working view is not.
                if (!instance.isCanConvertDataContainer(viewTarget)) {
                    throw new JRScheduleException(250022,
                            new String[] { containerName }, null);
                }
                instance.doConvertDataContainer(viewTarget);
            }
            // Drill path, go-to and sort state stored under this name is dropped after conversion,
            // before any drill path is rebuilt.
            center.removeDrillPathInfo(containerName);
            center.removeGoToInfo(containerName);
            center.removeSortContainer(containerName);
            // The drill path is rebuilt from the converted original container. A failure there is
            // only logged, so the conversion stands.
            if (ReportTools.isDrillPathComponent(target)) {
                try {
                    center.generateDrillPathInfo(target.getInstName(), -1, null);
                } catch (JRScheduleException e) {
                    JRLog.error(2, e);
                }
            }
            JRLog.trace(6,
                    "End of DesignService.toBusinessCubeComp().");
        } else {
            throw new JRScheduleException(250022,
                    new String[] { containerName }, null);
        }
    }

    /**
     * Walks up from the object to the nearest data container that is a
     * top-level component.
     */
    private JetRptDataContainer findTopLevelContainer(JetRptObject parent) {
        // Null input ends the upward walk with null. This includes a missing parent above the last
        // container.
        if (parent == null) {
            return null;
        }
        JetRptDataContainer result = ReportTools.getDataContainer(parent, true);
        if (isTopLevelContainer(result)) {
            return result;
        } else {
            // When the container found is not top-level, the search starts again from its parent.
            return findTopLevelContainer((JetRptObject) result.getParent());
        }
    }

    /**
     * Tells whether the data container is a top-level component.
     */
    private boolean isTopLevelContainer(JetRptDataContainer result) {
        // A report body counts as top-level, so the upward walk stops there at the latest.
        return (result instanceof JetRptSectionObject
                || result instanceof JetRptNewTable
                || result instanceof JetRptChartPlatform
                || result instanceof JetRptParagraph
                || result instanceof JetRptTabular
                || result instanceof JetRptReportBody || result instanceof JetRptCTCrossTab);
    }

    public boolean canConvertToRC(String rptSetId, String rptname,
            String dataContainerName, String retURL)
            throws JRScheduleException {
        ReportViewCenter center = resolveViewCenter(rptSetId, rptname);
        center = cacheReportView(center, retURL);
        // Resolved in the working view (getReportView), not in the original view that
        // toBusinessCubeComp converts first.
        JetObject container = center.getReportView().nameToObject(
                dataContainerName);
        // instanceof also rejects a null lookup, so unknown names and non-container objects both
        // fail with 250004.
        if (container instanceof JetRptDataContainer) {
            DataContainerConvertor instance = DataContainerConvertor
                    .getConvertInstant();
            boolean result = instance
                    .isCanConvertDataContainer((JetRptDataContainer) container);
            return result;
        } else {
            throw new JRSInvalidParameterException(250004,
                    new String[] { dataContainerName }, null);
        }

    }

    public Vector getReportUsedRCName(String rptSetID, String rptName,
            String engineKeyword) throws JRScheduleException {
        // The guard avoids building the trace string when level 6 is off.
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.getReportUsedRCName()..., rptSetId: "
                            + rptSetID + " rptName: " + rptName
                            + " engineKeyword: " + engineKeyword);
        }
        ReportViewCenter center = resolveViewCenter(rptSetID, rptName);

        center = cacheReportView(center, engineKeyword);
        Vector usedDataSetNames = getUsedDataSet(rptSetID, rptName,
                engineKeyword);
        Vector result = new Vector();
        for (int i = 0; i < usedDataSetNames.size(); i++) {
            DataSet dataSet = center.getDataSet((String) usedDataSetNames
                    .elementAt(i));
            Vector dataContainers = ObjectLogicFactory.getDataSetLogic()
                    .getDataContainers((JetRptDataSet) dataSet);
            boolean isBl = false;
            // One type-2 container is enough to count the whole data set.
            for (int j = 0; j < dataContainers.size(); j++) {
                JetRptDataContainer dataContainer = (JetRptDataContainer) dataContainers
                        .elementAt(j);
                if (ObjectLogicFactory.getDataContainerLogic()
                        .getDataContainerType(dataContainer) == DataContainerLogic.TYPE_BL_DATACONTAINER) {
                    isBl = true;
                    break;
                }
            }
            if (isBl) {
                String database = "";
                JetUUniverse uni = ((JREngine) jrEngines.get(rptSetID))
                        .getRptSetEngine().getUniverse();
                String databaseName = dataSet.getDataSourceName();
                String qName = dataSet.getQueryName();
                JetUQueriable queriable = uni.getQueriableByResourceName(
                        databaseName, qName);
                // A data set whose source and query are not in the universe aborts the whole call
                // with 220035 instead of being skipped.
                if (queriable == null) {
                    throw new JRScheduleException(220035, new String[] {
                            dataSet.getName(), databaseName, qName }, null);
                }
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                        .getBusinessLogic(queriable);
                // Queriables without business logic add nothing. The name uses the queriable's
                // query name from the data set logic, not dataSet.getQueryName(). Two data sets
                // tied to the same logic add the same name twice.
                if (bl != null) {
                    String name = qualifiedName(dataSet.getDataSourceName(),
                            ObjectLogicFactory.getDataSetLogic().getQueryName(
                                    queriable), bl.getName());
                    result.add(name);
                }
            }
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.getReportUsedRCName()..., return: "
                            + result);
        }
        return result;
    }

    public String getRCNameForComp(String rptSetID, String rptName,
            String dataContainerName, String engineKeyword)
            throws JRScheduleException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                    "DesignServiceImpl.getRCNameForComp()..., rptSetId: "
                            + rptSetID + " rptName: " + rptName + " compName: "
                            + dataContainerName + " engineKeyword: "
                            + engineKeyword);
        }
        ReportViewCenter center = resolveViewCenter(rptSetID, rptName);

        center = cacheReportView(center, engineKeyword);
        JetObject container = center.getReportView().nameToObject(
                dataContainerName);
        if (container instanceof JetRptDataContainer) {
            DataSet dataSet = ReportTools
                    .getDataSet((JetRptObject) container);
            // Returns null for a container with no data set and for mapping source 3.
            if (dataSet == null
                    || dataSet.getMappingListSrc() == 3) {
                return null;
            }
            JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                    .getBusinessLogic(dataSet);
            String name = bl == null ? null : bl.getBLQualifyName();
            // A qualified name from the data set's own business logic is joined with the data
            // set's query name. A missing or blank one falls back to a lookup in the universe.
            if (name == null || name.trim().length() == 0) {
                JetUUniverse uni = ((JREngine) jrEngines.get(rptSetID))
                        .getRptSetEngine().getUniverse();
                String databaseName = dataSet.getDataSourceName();
                String qName = dataSet.getQueryName();
                JetUQueriable queriable = uni.getQueriableByResourceName(
                        databaseName, qName);
                if (queriable == null) {
                    throw new JRScheduleException(220035, new String[] {
                            dataSet.getName(), databaseName, qName }, null);
                }
                bl = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(
                        queriable);
                // If the universe lookup finds no business logic, name keeps its null or blank
                // value and is returned as is.
                if (bl != null) {
                    name = qualifiedName(dataSet.getDataSourceName(),
                            ObjectLogicFactory.getDataSetLogic().getQueryName(
                                    queriable), bl.getName());
                }
            } else {
                name = qualifiedName(dataSet.getDataSourceName(), dataSet
                        .getQueryName(), name);
            }
            if (JRLog.isTrace(6)) {
                JRLog.trace(6,
                        "End of DesignServiceImpl.getRCNameForComp()..., return: "
                                + name);
            }
            return name;
        } else {
            throw new JRSInvalidParameterException(250004,
                    new String[] { dataContainerName }, null);
        }
    }

    public Hashtable getAllBLNames(String rptSetId) {
        Hashtable names = new Hashtable();
        JetUUniverse uni = ((JREngine) jrEngines.get(rptSetId)).getRptSetEngine()
                .getUniverse();
        Vector databaseNames = uni.getAllDatabaseNames();
        for (int i = 0; i < databaseNames.size(); i++) {
            Vector bls = new Vector();
            String databaseName = (String) databaseNames.elementAt(i);
            Vector queryables = uni.getQueriables(databaseName);
            for (int j = 0; j < queryables.size(); j++) {
                JetUQueriable queriable = (JetUQueriable) queryables
                        .elementAt(j);
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                        .getBusinessLogic(queriable);
                if (bl != null) {
                    bls.add(qualifiedName(databaseName,
                            ObjectLogicFactory.getDataSetLogic().getQueryName(
                                    queriable), bl.getName()));
                }
            }
            // Databases without any business logic get no key, so the table never holds an empty
            // Vector.
            if (bls.size() > 0) {
                names.put(databaseName, bls);
            }
        }
        return names;
    }

    /**
     * Builds the qualified name "dataSource.query.object".
     */
    private String qualifiedName(String dataSourceName, String queryName,
            String objName) {
        // Parts are joined as given, with nothing escaped. For example, source "DS1", query "Q1"
        // and logic "BL1" give "DS1.Q1.BL1". A null part is appended as "null" by StringBuffer.
        StringBuffer sb = new StringBuffer();
        sb.append(dataSourceName).append(".").append(queryName).append(".")
                .append(objName);
        return sb.toString();
    }

    /**
     * Finds the business logic with the given qualified name and clears the
     * parts that are not visible.
     */
    public JBusinessLogic getBusinessLogicFromName(String rptSetID,
            String rptName, String qualityName, String engineKeyword)
            throws JRScheduleException {
        // This universe comes from the report set center of the cached view, not from jrEngines.
        JetUUniverse uni = cacheReportView(
                resolveViewCenter(rptSetID, rptName), engineKeyword)
                .getRptCenter().getRptSetCenter().getRptSetEngine()
                .getUniverse();
        Vector databaseNames = uni.getAllDatabaseNames();
        JBusinessLogic resultBL = null;
        boolean found = false;
        for (int i = 0; i < databaseNames.size(); i++) {
            String databaseName = (String) databaseNames.elementAt(i);
            Vector queryables = uni.getQueriables(databaseName);
            // get business logic instance from qualityName
            for (int j = 0; j < queryables.size(); j++) {
                JetUQueriable queriable = (JetUQueriable) queryables
                        .elementAt(j);
                JBusinessLogic bl = ObjectLogicFactory.getDataSetLogic()
                        .getBusinessLogic(queriable);
                // The match is exact and case-sensitive against the built name. The first match
                // wins, in database order and then queriable order.
                if (bl != null
                        && qualifiedName(databaseName,
                                ObjectLogicFactory.getDataSetLogic()
                                        .getQueryName(queriable), bl.getName())
                                .equals(qualityName)) {
                    found = true;
                    resultBL = bl;
                    break;
                }
            }
            // found carries the inner break out to the outer loop.
            if (found) {
                break;
            }
        }
        // do clear
        if (resultBL != null) {
            AccessController ctrl = accessControllerOf(getRptSetEngine(rptSetID));
            try {
                // The result of pruneBusinessLogic replaces the logic that was found. If it throws
                // InvalidResource, the error is only logged and the logic found before the call is
                // returned.
                resultBL = pruneBusinessLogic(resultBL, ctrl, Permissions.P_VISIBLE);
            } catch (InvalidResource e) {
                JRLog.error(1, e.getMessage(), e);
            }
        }

        return resultBL;
    }

    private boolean contains(String[] strs, String str) {
        // A null array gives false. str must not be null, because equals is called on it.
        if (strs == null) {
            return false;
        }
        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the data instances of removed, expired and new data containers.
     */
    private void closeQuerysForSelf(ActionContainer container,
            ActionDataContainer dc, ReportViewCenter map,
            ActionRst queryForCom) {
        // Removed, expired and new containers are handled in this order, and each step reads its
        // own list from container.
        closeRemovedDataInstance(container, map, queryForCom);
        closeExpiredDataInstance(container, dc, map, queryForCom);
        closeNewDataDataInstance(container, map, queryForCom);

    }

    /**
     * Closes the data instances of removed data containers.
     */
    private void closeRemovedDataInstance(ActionContainer container,
            ReportViewCenter map, ActionRst queryForCom) {
        JRLog.trace(6,
                "DesignService.closeRemovedDataInstance()...");

        String instNames[] = container.getlstRemoveDataCon();
        if (instNames != null && instNames.length > 0) {
            JReportEngine rptEngine = map.getReportViewEngine();
            // Called once per batch before the loop, and only when the list is not empty.
            waitAndStopLayout(rptEngine);
            for (int i = 0; i < instNames.length; i++) {
                JRLog.trace(6, "handle data container: "
                        + instNames[i]);
                // Removed containers are looked up in queryForCom.getOriView(). The expired and
                // new steps use map.getOriReportView() instead.
                JetRptDataContainer container1 = (JetRptDataContainer) queryForCom
                        .getOriView().nameToObject(instNames[i]);
                JRLog
                        .trace(6,
                                "remove current and original value list.");
                map.removeCurVauleList(instNames[i]);
                map.removeOriValueList(instNames[i]);
                // Both flags are true whenever the value lists are dropped. Expired containers
                // that keep their lists pass false as the first flag.
                closeSubReportQueries(rptEngine, container1, queryForCom
                        .getOriDCRootNode(), true, true);
            }
        }
        JRLog.trace(6,
                "End of DesignService.closeRemovedDataInstance().");
    }

    /**
     * Closes the data instances of expired data containers.
     */
    private void closeExpiredDataInstance(ActionContainer container,
            ActionDataContainer dc, ReportViewCenter map,
            ActionRst queryForCom) {

        JRLog.trace(6,
                "DesignService.closeExpiredDataInstance()...");

        String instNames[] = container.getlstExpiredDataCon();
        if (instNames != null && instNames.length > 0) {
            JReportEngine rptEngine = map.getReportViewEngine();
            waitAndStopLayout(rptEngine);
            JetRptReport originalView = map.getOriReportView();
            for (int i = 0; i < instNames.length; i++) {
                JRLog.trace(6, "handle data container: "
                        + instNames[i]);
                JetRptDataContainer container1 = (JetRptDataContainer) originalView
                        .nameToObject(instNames[i]);
                // A container without browse support skips value-list handling and is only closed
                // with false and true.
                if (ReportTools.supportBrowseAction(container1)) {
                    JRLog.trace(6,
                            "support browse action.");
                    // Lists are dropped when dc marks the container as part of a refreshed data
                    // set, or when compareToIgnoreCase returns true for the two mapping-field
                    // sets. With a null dc, only the second test decides.
                    if ((dc != null && dc
                            .contains(instNames[i], true))
                            || hasModifiedMetaData(instNames[i], queryForCom
                                    .getMappingFields(), map
                                    .getMappingFields())) {
                        JRLog
                                .trace(6,
                                        "container in refreshed data set or has modified metadata, remove current and original value list.");
                        map.removeCurVauleList(instNames[i]);
                        map.removeOriValueList(instNames[i]);
                        closeSubReportQueries(rptEngine, container1, queryForCom
                                .getOriDCRootNode(), true, true);
                    } else {
                        JRLog
                                .trace(6,
                                        "not contain in refreshed data set and not modify metadata, merge value list to original");
                        map.mergeOriValueListWithCur(instNames[i]);
                        // With an original group tree, the current group queries are closed.
                        // Without one, createAccessController runs first and the current tree is
                        // then moved to original, so nothing is closed in that branch.
                        if (rptEngine.canGetOriginGroup(instNames[i])) {
                            JRLog.trace(6,
                                    "has original group tree, close current group queries.");
                            closeSubReportQueries(rptEngine, container1, queryForCom
                                    .getOriDCRootNode(), false, true);
                        } else {
                            JRLog
                                    .trace(6,
                                            "no original group tree, move current group tree to original.");
                            closeCurrentSubReportQueries(rptEngine, container1,
                                    queryForCom.getOriDCRootNode());
                            rptEngine.moveCurGroupToOriginal(instNames[i]);
                        }
                    }
                } else {
                    closeSubReportQueries(rptEngine, container1,
                            queryForCom.getOriDCRootNode(), false, true);
                }
            }
        }
        JRLog.trace(6,
                "End of DesignService.closeExpiredDataInstance().");
    }

    /**
     * Closes the data instances of new data containers.
     */
    private void closeNewDataDataInstance(ActionContainer container,
            ReportViewCenter map, ActionRst queryForCom) {
        JRLog.trace(6,
                "DesignService.closeNewDataDataInstance()...");

        String instNames[] = container.getlstNewDataCon();
        if (instNames != null && instNames.length > 0) {
            JReportEngine rptEngine = map.getReportViewEngine();
            waitAndStopLayout(rptEngine);
            JetRptReport originalView = map.getOriReportView();
            for (int i = 0; i < instNames.length; i++) {
                JRLog.trace(6, "handle data container: "
                        + instNames[i]);
                JRLog
                        .trace(6,
                                "remove current and original value list.");
                // New containers never keep value lists. Both lists are removed before the
                // container is looked up.
                map.removeCurVauleList(instNames[i]);
                map.removeOriValueList(instNames[i]);

                JetRptDataContainer container2 = (JetRptDataContainer) originalView
                        .nameToObject(instNames[i]);
                closeSubReportQueries(rptEngine, container2, queryForCom
                        .getOriDCRootNode(), true, true);
            }
        }
        JRLog.trace(6,
                "End of DesignService.closeNewDataDataInstance().");
    }

    /**
     * Checks whether the mapping fields (db fields and formulas) of a data container differ
     * between the original and the current mapping, including fields that are deleted or added.
     *
     * @return true : meta data changed, false: meta data is not changed.
     */
    private boolean hasModifiedMetaData(String dcName, Hashtable oriMappingField, Hashtable curMappingField) {
        JRLog.trace(6, "DesignServiceImpl.hasModifiedMetaData()..., dcName: " + dcName + " oriMappingField: " + oriMappingField + " curMappingField: " + curMappingField);

        // A mapping on only one side counts as a change.
        if ((oriMappingField == null && curMappingField != null) || (oriMappingField != null && curMappingField == null)) {
            return true;
        }

        // A data container key present on only one side counts as a change.
        if ((oriMappingField.containsKey(dcName) && !curMappingField.containsKey(dcName)) || (!oriMappingField.containsKey(dcName) && curMappingField.containsKey(dcName))) {
            return true;
        }

        // If neither side maps this container, nothing changed.
        if (!oriMappingField.containsKey(dcName) && !curMappingField.containsKey(dcName)) {
            return false;
        }

        MappingFieldContainer oriMappingFieldContainer = (MappingFieldContainer) oriMappingField.get(dcName);
        MappingFieldContainer curMappingFieldContainer = (MappingFieldContainer) curMappingField.get(dcName);
        // Both lists are new Vectors, so the retainAll calls below trim these copies and not the
        // containers' own lists.
        Vector oriMappingNames = getMappingNames(oriMappingFieldContainer);
        Vector curMappingNames = getMappingNames(curMappingFieldContainer);

        JRLog.trace(6, "original mapping name: " + oriMappingNames);
        JRLog.trace(6, "current mapping name: " + curMappingNames);
        // retainAll reports a change when either side holds a name the other does not
        boolean ret = oriMappingNames.retainAll(curMappingNames) || curMappingNames.retainAll(oriMappingNames);

        // Order and duplicates are ignored, and db field and formula names share one set. ori [A,
        // B] vs cur [B, A] gives false; ori [A] vs cur [A, C] gives true from the second
        // retainAll.
        JRLog.trace(6, "End of DesignServiceImpl.hasModifiedMetaData(), return: " + ret);
        return ret;
    }

    /**
     * Db field names first, then the names from getFormulaNames(0). A null or empty list adds
     * nothing, so the result is never null.
     */
    private Vector getMappingNames(MappingFieldContainer mappingFieldContainer) {
        Vector ret = new Vector();
        Vector dbFieldNames = mappingFieldContainer.getDbFieldNames();

        if (dbFieldNames != null && !dbFieldNames.isEmpty()) {
            ret.addAll(dbFieldNames);
        }

        Vector formulaNames = mappingFieldContainer.getFormulaNames(0);

        if (formulaNames != null && !formulaNames.isEmpty()) {
            ret.addAll(formulaNames);
        }

        return ret;
    }

    /**
     * Closes the original and/or current group query of dc, in that order. After the current one
     * is closed, it also resets every container that dc's sub-reports link to.
     */
    private void closeSubReportQueries(JReportEngine subReportEngine, JetRptDataContainer dc, DataContainerNode originalContainerNode, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        /* close original group query */
        if (isClosedOriginalGroupQuery) {
            try {
                JRLog.trace(6, "close original group query for data container: " + dc.getInstName());
                subReportEngine.closeQuerysForSelf(dc, true);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }

        if (isClosedCurrentGroupQuery) {
            // The sub-report cleanup sits in the same try block, so a failure closing the current
            // group query skips it.
            try {
                JRLog.trace(6, "close current group query for data container: " + dc.getInstName());
                subReportEngine.closeQuerysForSelf(dc, false);

                /* close queries for the sub-reports of this data container */
                DataContainerNode subReportDcNode = originalContainerNode.getNode(dc.getInstName());
                if (subReportDcNode != null) {
                    String[] subReportInstNames = subReportDcNode.getSubRptInstNames();
                    if (subReportInstNames != null) {
                        JRptSetEngine rptSetEngine = subReportEngine.getRptSetEngine();
                        // Sub-report engines are looked up through the main view engine. An engine
                        // whose set engine is not a JSubRptSetEngine serves as its own main view
                        // engine.
                        JReportEngine mainViewEngine = rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine) rptSetEngine).getMainViewEngine() : subReportEngine;
                        // Sub-report names are resolved in this engine's report, while their
                        // engines come from the main view engine.
                        JetRptReport mainViewReport = subReportEngine.getReport();

                        for (int k = 0; k < subReportInstNames.length; k++) {

                            JetRptSubReport jetRptSubReport = (JetRptSubReport) mainViewReport.nameToObject(subReportInstNames[k]);
                            if (jetRptSubReport != null) {

                                /* get sub-report engine */
                                JSubReportEngine subSubReportEngine = null;
                                try {
                                    subSubReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                                } catch (JRSubReportMissedException e) {
                                    JRLog.trace(5, e);
                                }
                                // A sub-report with no engine is skipped after its lookup failure
                                // is logged.
                                if (subSubReportEngine != null) {
                                    // Only containers under the link target instances are reset,
                                    // and both of their group queries are closed.
                                    String[] containerNames = getSubReportContainerNames(jetRptSubReport, subSubReportEngine.getReportViewCenter().getRootDataContainer());
                                    for (int m = 0; m < containerNames.length; m++) {
                                        JetRptDataContainer subDc = (JetRptDataContainer) subSubReportEngine.getReport().nameToObject(containerNames[m]);
                                        if (subDc != null)
                                            resetSubReportContainers(subSubReportEngine, subDc, true, true);
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }
    }

    /**
     * Returns the names of the containers under every target instance of the sub-report's links,
     * deduplicated, in order of first appearance. No links or no matching nodes gives an empty
     * array, never null.
     */
    private String[] getSubReportContainerNames(JetRptSubReport subReport, DataContainerNode containerRootNode) {

        // Collect the target component instances of all sub-report links.
        Vector targetCompInstNames = new Vector();
        List subReportLinks = subReport.getSubLinkContainers();
        for (int i = 0; subReportLinks != null && i < subReportLinks.size(); i++) {
            JetRptSubLinkContainer subReportLinkContainer = (JetRptSubLinkContainer) subReportLinks.get(i);
            Vector subReportLinkTargetCompInstNames = subReportLinkContainer.targetCompInst.get();
            if (subReportLinkTargetCompInstNames != null) {
                targetCompInstNames.addAll(subReportLinkTargetCompInstNames);
            }
        }

        Vector containers = new Vector();
        // Enumerate the data containers under each target instance.
        for (int i = 0; i < targetCompInstNames.size(); i++) {
            DataContainerNode dcNode = containerRootNode.getNode((String) targetCompInstNames.elementAt(i));
            if (dcNode != null) {
                Vector detailNodes = new Vector();
                dcNode.getDescendant(detailNodes);
                for (int j = 0; j < detailNodes.size(); j++) {
                    String containerName = ((DataContainerNode) detailNodes.elementAt(j)).getContainerName();
                    if (!containers.contains(containerName))
                        containers.addElement(containerName);
                }
            }
        }

        return (String[]) containers.toArray(new String[containers.size()]);
    }

    /**
     * Same sub-report cleanup as closeSubReportQueries, but closes no query of dc itself.
     */
    private void closeCurrentSubReportQueries(JReportEngine reportEngine, JetRptDataContainer dc, DataContainerNode originalContainerNode) {
        // close queries for the sub-reports of this data container.
        DataContainerNode subReportDcNode = originalContainerNode.getNode(dc.getInstName());
        if (subReportDcNode != null) {
            String[] subReportInstNames = subReportDcNode.getSubRptInstNames();
            if (subReportInstNames != null) {
                JRptSetEngine rptSetEngine = reportEngine.getRptSetEngine();
                JReportEngine mainViewEngine = rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine) rptSetEngine).getMainViewEngine() : reportEngine;
                JetRptReport mainViewReport = reportEngine.getReport();

                for (int k = 0; k < subReportInstNames.length; k++) {

                    JetRptSubReport jetRptSubReport = (JetRptSubReport) mainViewReport.nameToObject(subReportInstNames[k]);
                    if (jetRptSubReport != null) {

                        // get sub-report engine
                        JSubReportEngine subReportEngine = null;
                        try {
                            subReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                        } catch (JRSubReportMissedException e) {
                            JRLog.trace(5, e);
                        }
                        if (subReportEngine != null) {
                            String[] containerNames = getSubReportContainerNames(jetRptSubReport, subReportEngine.getReportViewCenter().getRootDataContainer());
                            for (int m = 0; m < containerNames.length; m++) {
                                JetRptDataContainer subDc = (JetRptDataContainer) subReportEngine.getReport().nameToObject(containerNames[m]);
                                if (subDc != null)
                                    resetSubReportContainers(subReportEngine, subDc, true, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes dc's queries, then fully resets every sub-report nested under dc.
     */
    private void resetSubReportContainers(JSubReportEngine subReportEngine, JetRptDataContainer dc, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        closeQueries(subReportEngine, dc, isClosedOriginalGroupQuery, isClosedCurrentGroupQuery);

        DataContainerNode curRootNode = subReportEngine.getReportViewCenter().getRootDataContainer();
        DataContainerNode subReportDcNode = curRootNode.getNode(dc.getInstName());

        // close queries of its sub-reports recursively.
        if (subReportDcNode != null) {
            String[] subReportInstNames = subReportDcNode.getSubRptInstNames();
            if (subReportInstNames != null) {
                // The engine must belong to a JSubRptSetEngine, or this cast fails.
                JReportEngine mainViewEngine = ((JSubRptSetEngine) subReportEngine.getRptSetEngine()).getMainViewEngine();
                JetRptReport report = subReportEngine.getReport();

                for (int k = 0; k < subReportInstNames.length; k++) {
                    JetRptSubReport jetRptSubReport = (JetRptSubReport) report.nameToObject(subReportInstNames[k]);
                    if (jetRptSubReport != null) {
                        // get sub-report engine
                        JSubReportEngine subSubReportEngine = null;
                        try {
                            subSubReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                        } catch (JRSubReportMissedException e) {
                            JRLog.trace(5, e);
                        }
                        if (subSubReportEngine != null) {
                            // Every container of the nested sub-report is reset, not only the
                            // linked ones.
                            resetDataContainersRecursive(subSubReportEngine, true, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the requested queries of every container under this engine's root node. It then
     * recurses into each container's sub-reports, so the depth follows the nesting of sub-reports.
     */
    private void resetDataContainersRecursive(JSubReportEngine subReportEngine, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        // get main view engine
        JReportEngine mainViewEngine = ((JSubRptSetEngine) subReportEngine.getRptSetEngine()).getMainViewEngine();

        DataContainerNode curRootNode = subReportEngine.getReportViewCenter().getRootDataContainer();
        Vector detailNodes = new Vector();
        curRootNode.getDescendant(detailNodes);

        for (int i = 0; i < detailNodes.size(); i++) {
            DataContainerNode curNode = (DataContainerNode) detailNodes.elementAt(i);
            String containerName = curNode.getContainerName();

            JetRptDataContainer dc = (JetRptDataContainer) subReportEngine.getReport().nameToObject(containerName);
            if (dc != null) {
                closeQueries(subReportEngine, dc, isClosedOriginalGroupQuery, isClosedCurrentGroupQuery);

                String[] subReportNames = curNode.getSubRptInstNames();
                if (subReportNames != null) {
                    for (int k = 0; k < subReportNames.length; k++) {
                        JetRptSubReport jetRptSubReport = (JetRptSubReport) subReportEngine.getReport().nameToObject(subReportNames[k]);
                        if (jetRptSubReport != null) {
                            // get sub-report engine
                            JSubReportEngine subSubReportEngine = null;
                            try {
                                subSubReportEngine = mainViewEngine.getSubReportEngine(jetRptSubReport);
                            } catch (JRSubReportMissedException e) {
                                JRLog.trace(5, e);
                            }
                            if (subSubReportEngine != null) {
                                // The flags are passed down unchanged to every nested level.
                                resetDataContainersRecursive(subSubReportEngine, isClosedOriginalGroupQuery, isClosedCurrentGroupQuery);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * true closes the original group query and false the current one. Separate try blocks let the
     * second close run even when the first one fails.
     */
    private void closeQueries(JReportEngine reportEngine, JetRptDataContainer dc, boolean isClosedOriginalGroupQuery, boolean isClosedCurrentGroupQuery) {
        if (isClosedOriginalGroupQuery) {
            try {
                JRLog.trace(6, "close original group query for data container: " + dc.getInstName());
                reportEngine.closeQuerysForSelf(dc, true);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }

        if (isClosedCurrentGroupQuery) {
            try {
                JRLog.trace(6, "close current group query for data container: " + dc.getInstName());
                reportEngine.closeQuerysForSelf(dc, false);
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }
    }

    /**
     * Joins the first and third name arrays.
     */
    private String[] combineDetailNames(String[] changedTables, String[] addedTables, String[] deletedTables, String[] oldTables) {
        // Null arrays are skipped and duplicates kept. The result is never null.
        Vector curTables = new Vector();
        if (changedTables != null) {
            for (int i = 0; i < changedTables.length; i++) {
                curTables.addElement(changedTables[i]);
            }
        }
        if (deletedTables != null) {
            for (int i = 0; i < deletedTables.length; i++) {
                curTables.addElement(deletedTables[i]);
            }
        }
        return (String[]) curTables.toArray(new String[curTables.size()]);
    }

    private String[] selectLastNames(String[] changedTables, String[] addedTables, String[] deletedTables, String[] changedLastTables) {
        // Returned as is, so it can be null.
        return changedLastTables;
    }

    /**
     * Appends lastNames after detailNames. Null arrays are skipped, duplicates are kept, and the
     * result is never null.
     */
    private String[] combineLinkedNames(String[] detailNames, String[] lastNames) {
        Vector linkedNames = new Vector();
        if (detailNames != null) {
            for (int i = 0; i < detailNames.length; i++) {
                linkedNames.addElement(detailNames[i]);
            }
        }
        if (lastNames != null) {
            for (int i = 0; i < lastNames.length; i++) {
                linkedNames.addElement(lastNames[i]);
            }
        }
        return (String[]) linkedNames.toArray(new String[linkedNames.size()]);
    }

    /**
     * Joins the second and third name arrays.
     */
    private String[] combineReportSetNames(String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        Vector setNames = new Vector();
        if (curTableAmount != null) {
            for (int i = 0; i < curTableAmount.length; i++) {
                setNames.addElement(curTableAmount[i]);
            }
        }
        if (targetTableAmount != null) {
            for (int i = 0; i < targetTableAmount.length; i++) {
                setNames.addElement(targetTableAmount[i]);
            }
        }
        return (String[]) setNames.toArray(new String[setNames.size()]);
    }

    private String[] selectSearchNames(String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        // Returned as is, so it can be null.
        return oldLastLevelAmount;
    }

    /**
     * Closes raw data for curTableAmount, then targetTableAmount.
     */
    private void closeRawDataSets(JRptSetEngine reportSetEngine, String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        String[] dsNames = combineReportSetNames(oldTableAmount, curTableAmount, targetTableAmount, oldLastLevelAmount);
        JRLog.trace(6, "DesignService.closeRawData()..., dataSetNames: " + Tools.toString(dsNames));
        for (int i = 0; i < dsNames.length; i++) {
            JRLog.trace(6, "DesignService..., close raw data for data set: " + dsNames[i]);
            reportSetEngine.getReportSetCenter().getDataSetCenter(dsNames[i]).closeRawData();
        }
        JRLog.trace(6, "End of DesignService.closeRawData().");
    }

    private void closeCubeDataSets(JRptSetEngine reportSetEngine, String[] oldTableAmount, String[] curTableAmount, String[] targetTableAmount, String[] oldLastLevelAmount) {
        String[] dsNames = selectSearchNames(oldTableAmount, curTableAmount, targetTableAmount, oldLastLevelAmount);
        JRLog.trace(6, "DesignService.closeCubeData()..., dataSetNames: " + Tools.toString(dsNames));
        // A null name array closes nothing.
        for (int i = 0; dsNames != null && i < dsNames.length; i++) {
            JRLog.trace(6, "DesignService..., close cube for data set: " + dsNames[i]);
            reportSetEngine.getReportSetCenter().getDataSetCenter(dsNames[i]).closeCubeData();
        }
        JRLog.trace(6, "End of DesignService.closeCubeData().");
    }

    /**
     * Initializes raw data queries for detailNames, then curTableAmount, then targetTableAmount.
     * Example: [a], [x], [b], [c] initializes a, b, c and returns 3.
     */
    private int initRawDataSets(JRptSetEngine reportSetEngine, String[] detailNames, String[] lastLevelNames, String[] curTableAmount, String[] targetTableAmount) {
        String[] detailLinkNames = combineDetailNames(detailNames, lastLevelNames, curTableAmount, targetTableAmount);
        String[] lastLevelLinkNames = selectLastNames(detailNames, lastLevelNames, curTableAmount, targetTableAmount);
        String[] linkedNames = combineLinkedNames(detailLinkNames, lastLevelLinkNames);
        JRLog.trace(6, "DesignService.initRawData()..., dataSetNames: " + Tools.toString(linkedNames));
        for (int i = 0; linkedNames != null && i < linkedNames.length; i++) {
            JRLog.trace(6, "DesignService..., init raw data query for data set: " + linkedNames[i]);
            // A failed init is logged and the loop goes on with the next data set.
            try {
                reportSetEngine.initRawDataQuery(reportSetEngine.getReportSetCenter().getDataSetCenter(linkedNames[i]));
            } catch (JRScheduleException e) {
                JRLog.trace(5, e);
            }
        }
        JRLog.trace(6, "End of DesignService.initRawData().");
        // The count includes duplicate names and failed inits.
        return linkedNames.length;
    }

    private void waitReportFinished(JReportEngine targetEngine) {
        targetEngine.waitFinished();
    }

    /**
     * viewNames[i] holds the view names of report rptNames[i]. viewNames must be at least
     * as long as rptNames and have no null entries for those indexes.
     */
    private void waitEngineFinished(JRptSetEngine rptSetEngine, String[] rptNames, Vector[] viewNames) {
        JRLog.trace(6, "DesignServiceImpl.waitEngineFinished()..., rptNames: " + Tools.toString(rptNames) + " viewNames: " + Tools.toString(viewNames));
        // When the set engine is not running, nothing is waited for and the arrays are not read.
        if (!rptSetEngine.isRunning()) {
            JRLog.trace(6, "End of DesignServiceImpl.waitEngineFinished(), no any reports are running.");
            return;
        }
        for (int i = 0; i < rptNames.length; i++) {
            for (int j = 0; j < viewNames[i].size(); j++) {
                String viewName = (String) viewNames[i].elementAt(j);
                JReportEngine targetEngine = rptSetEngine.getReportViewEngine(rptNames[i], viewName);
                JRLog.trace(6, "wait finished, rptName: " + rptNames[i] + " viewName: " + viewName);
                waitReportFinished(targetEngine);
            }
        }
        JRLog.trace(6, "End of DesignServiceImpl.waitEngineFinished().");
    }

    /**
     * Looks the component up in the original report view, not the current one. An unknown name
     * raises 2500010 with that name.
     */
    public boolean isBlankDataComponent(String rptSetID, String rptName, String dataComponentName, String engineKeyWord) throws JRScheduleException
    {
        ReportViewCenter rvc = cacheReportView(resolveViewCenter(rptSetID, rptName), engineKeyWord);
        JetRptReport report = rvc.getOriReportView();
        JetRptObject component = (JetRptObject)report.nameToObject(dataComponentName);
        if(component == null)
        {
            throw new JRSInvalidParameterException(2500010, new String[] { dataComponentName }, null);
        }
        return ObjectLogicFactory.getDataContainerLogic().isBlankDataContainer(ReportTools.getDataContainer(component, true));
    }

    /**
     * Order: fill in missing names, build the action parameter, check access, refuse drill path
     * conflicts, check operation 76, then either ask for missing parameters or run the action.
     */
    public ReportRst doAction(int operation, Hashtable params)
    {
        JRLog.trace(6, new StringBuffer().append("DesignService.doAction()..., op: ").append(operation).
            append(" params = ").append(params).toString());
        long currentTime = 0L;
        // When view_name is absent it is filled from the current view of the named report; a
        // missing rpt_name defaults to the report set's current report. Both are written back into
        // the caller's params so ActionParameter can read them.
        if((String)params.get("view_name") == null)
        {
            String rptSetID = (String)params.get("rpt_set_id");
            String rptName = (String)params.get("rpt_name");
            JetRptReportSet rptSet = ((JREngine)jrEngines.get(rptSetID)).getReportSet();
            if(rptName == null)
            {
                rptName = rptSet.getCurReportId();
                params.put("rpt_name", rptName);
            }
            JetRptReport curRpt = rptSet.getReport(rptName);
            String curViewName = curRpt.getCurViewName();
            params.put("view_name", curViewName);
        }
        ActionParameter ap = null;
        try
        {
            ap = new ActionParameter(operation, params);
        }
        catch(InvalidParameterException e)
        {
            JRLog.error(1, e.getMessage(), e);
            JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), error occurs when generate action parameter.");
            // Status -1 marks a failed request; the exception is passed on to the caller inside
            // the result.
            return new ReportRst((String)params.get("rpt_set_id"), (String)params.get("rpt_name"), (String)params.get("view_name"), -1, e, this);
        }
        currentTime = System.currentTimeMillis();
        String rptSetID = ap.getRptSetId();
        JREngine engine = (JREngine)jrEngines.get(rptSetID);
        JRptSetEngine rsEngine = engine.getRptSetEngine();
        String rptName = ap.getRptName();
        String viewName = ap.getViewName();
        String engineKeyWord = ap.getEngineKeyWord();

        ReportViewCenter preRvc = null;
        try
        {
            preRvc = resolveViewCenter(rptSetID, rptName);
            preRvc = cacheReportView(preRvc, engineKeyWord);
        }
        catch (JRSInvalidParameterException e)
        {
            return new ReportRst(rptSetID, rptName, viewName, -1, e, null);
        }
        ActionParser act = new ActionParser(ap, rsEngine.getUniverse(), preRvc.getOriReportView());

        String[] accessBls = act.getAccessBlName();

        List items = new ArrayList();

        // For RSD report sets, validation contexts are added only when the action targets a data
        // set, and the BL security check only when some BL names are denied.
        if(rsEngine.isRsd())
        {
            DataSet ds = act.getInductiveDataSet();
            if(ds != null)
            {
                String[] resourceNames = act.getAddedResourceNames(true);
                RSDInfoForSingleRptSet rsdInfo = preRvc.getReportViewEngine().getRptSetEngine().getRSDInfoForRptSet();
                items.add(new RSDValidationContext(ds.getName(), rsdInfo, resourceNames));

                String[] blNames = rsEngine.getRSDInfo().getDeniedBLNames(1);
                if(blNames != null && blNames.length > 0)
                {
                    AccessController controller2 = AccessControllerFactory.createAccessController(blNames);
                    items.add(new BLSecurityValidationContext(controller2, accessBls, Permissions.P_VISIBLE));
                }

            }
        }
        else
        {
            // Otherwise BL visibility is always checked for the user; the report set's own file is
            // used only when the universe has no file name and the set is bundled.
            String userName = rsEngine.getUserName();
            String filePath = rsEngine.getUniverse().getFullFileName();
            if(filePath == null)
            {
                JetRptReportSet rs = rsEngine.getReportSet();
                if(rs.isBoundled())
                {
                    filePath = rs.getFullFileName();
                }
            }
            AccessController controller = AccessControllerFactory.createAccessController(userName, filePath);
            items.add(new BLSecurityValidationContext(controller, accessBls, Permissions.P_VISIBLE));
        }
        BasicValidationService vs = new BasicValidationService(items, new ActionValidator());
        try
        {
            vs.Validate();
        }
        catch(ValidationException e)
        {
            return new ReportRst(rptSetID, rptName, viewName, -1, e, null);
        }
        Vector messages = null;
        try
        {
            messages = generateDrillPathInfo(ap.getRptSetId(), operation, params);
        }
        catch(JRScheduleException e)
        {
            return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, e, null);
        }
        boolean check = false;
        try
        {
            // Browse filters are checked first, then browse sort columns; the action is refused if
            // any drill path resource is already used by either.
            check = isUsedByBrowseFilter(ap.getRptSetId(), params, messages);
            if(!check)
            {
                check = isUsedByBrowseSort(ap.getRptSetId(), params, messages);
            }
        }
        catch(JRScheduleException e)
        {
            return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, e, null);
        }
        // Reaching here with check true means one of the messages matched, so messages holds at
        // least one element and elementAt(0) cannot fail; the action is rejected with code 250027
        // naming the first drill path resource.
        if(check)
        {
            JRInvalidActionException exception = new JRInvalidActionException(250027, new Object[] { messages.elementAt(0) }, null);

            return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, exception, null);
        }
        // Operation 76 is refused with 250028 when the target component is a table with one column
        // or fewer; other components pass.
        if(operation == 76)
        {
            check = true;
            try
            {
                check = canRemoveTableColumn(ap.getRptSetId(), params);
            }
            catch(JRScheduleException e)
            {
                return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, e, null);
            }
            if(!check)
            {
                JRInvalidActionException exception = new JRInvalidActionException(250028, null);

                return new ReportRst(ap.getRptSetId(), ap.getRptName(), ap.getViewName(), -1, exception, null);
            }
        }
        traceElapsed("ACTION_CHKVALIDITY", System.currentTimeMillis() - currentTime);
        currentTime = System.currentTimeMillis();
        Hashtable paramsBuffer = rsEngine.getParamsBuffer();
        JetUUniverse universe = rsEngine.getUniverse();
        InteractionParameterInfo blUsed = null;
        try
        {
            blUsed = getAccessBlName(rptSetID, operation, params);
        }
        catch(JRScheduleException e)
        {
        }
        Vector accessParamNameList = blUsed.getParamNames();
        Iterator iter = accessParamNameList.iterator();
        // Names already present in paramsBuffer, compared in upper case, are dropped, so only
        // parameters without a buffered value are asked for.
        while(iter.hasNext())
        {
            if(paramsBuffer.containsKey(((String)iter.next()).toUpperCase()))
            {
                iter.remove();
            }
        }
        if(accessParamNameList == null)
        {
            traceElapsed("ACTION_CHKPARAMETER", System.currentTimeMillis() - currentTime);
            return doActionWithOutParamCheck(operation, params);
        }
        Vector input = new Vector();
        String aParamName;
        for(Iterator it = accessParamNameList.iterator(); it.hasNext(); )
        {
            aParamName = (String)it.next();
            if(!paramsBuffer.contains(aParamName))
            {
                input.add(aParamName);
            }
        }
        Hashtable srcParamDescs = new Hashtable();
        Hashtable paramsToSet = new Hashtable();
        JRScheduleException exc = null;
        int paramsNum = input.size();
        if(paramsNum > 0)
        {
            // parameters still missing: prepare their choices and ask the user for input
            for(int i = 0; i < input.size(); i++)
            {
                ParamDesc desc = UniverseTools.getParamDesc((String)input.elementAt(i), universe);
                try
                {
                    // The first parameter whose values cannot be loaded ends the request with
                    // status 3: SQLException maps to 220052 with its message, the other two
                    // failures to 220014.
                    rsEngine.SetShowValueForOneParamDesc(desc);
                }
                catch (SQLException e)
                {
                    exc = new JRScheduleException(220052, new String[] { e.getMessage() }, e);
                }
                catch(ClassNotFoundException e)
                {
                    exc = new JRScheduleException(220014, e);
                }
                catch(InvalidParameterException e)
                {
                    exc = new JRScheduleException(220014, e);
                }
                if(exc != null)
                {
                    return new ReportRst(rptSetID, ap.getRptName(), ap.getViewName(), 3, exc, null);
                }
                // Both maps use the upper-cased parameter name as key, matching the upper-case
                // lookup against paramsBuffer above.
                srcParamDescs.put(input.elementAt(i).toString().toUpperCase(), desc);
                paramsToSet.put(input.elementAt(i).toString().toUpperCase(), desc);
            }
            // Buffered entries not already set are added so the manager sees the new descriptors
            // together with the known values.
            Enumeration keyItr = paramsBuffer.keys();
            Object obj;
            while(keyItr.hasMoreElements())
            {
                obj = keyItr.nextElement();
                if((!paramsToSet.contains(obj)) && (!paramsToSet.contains(obj.toString().toUpperCase())))
                {
                    paramsToSet.put(obj, paramsBuffer.get(obj));
                }
            }

            RelatedParamManager paramManager = new RelatedParamManager(paramsToSet, srcParamDescs, universe);
            ParamDesc[] paramTags = null;
            try
            {
                paramTags = paramManager.setChoiceValues();
            }
            catch (SQLException e)
            {
                exc = new JRScheduleException(220052, new String[] { e.getMessage() }, e);
            }
            catch(ClassNotFoundException e)
            {
                exc = new JRScheduleException(220014, e);
            }
            catch(InvalidParameterException e)
            {
                exc = new JRScheduleException(220014, e);
            }
            if(exc != null)
            {
                return new ReportRst(rptSetID, ap.getRptName(), ap.getViewName(), 3, exc, null);
            }
            // Status 5 tells the caller that input is needed; the exception carries the choices
            // and the manager that built them.
            JRInteractionException e = new JRInteractionException(1, paramTags, paramManager);


            int summary = nextSceneId();
            e.setSceneId(summary);
            // The BreakPoint keeps the original params and operation, stored in breakPoints
            // under the same scene id given to the caller.
            BreakPoint bp = new BreakPoint(null, 0, null, null, null, null, true, params, operation);
            bp.setRptSetId(rptSetID);

            breakPoints.put(String.valueOf(summary), bp);
            JRLog.trace(6, "End of DesignService.doAction()  , need input parameter");
            return new ReportRst(rptSetID, ap.getRptName(), ap.getViewName(), 5, e, null);
        }
        else
        {
            traceElapsed("ACTION_CHKPARAMETER", System.currentTimeMillis() - currentTime);
            JRLog.trace(6, "End of DesignService.doAction() ");
            return doActionWithOutParamCheck(operation, params);
        }
    }

    /**
     * Logs a step's elapsed time in milliseconds at trace level 4.
     */
    private void traceElapsed(String step, long elapsed)
    {
        JRLog.trace(4, new StringBuffer().append(step).append(", [ELAPSED]: ").append(elapsed).append(" [ms]").toString());
    }

    /**
     * Uses the report set's current report, not rpt_name from params, and the component named by
     * comp_name.
     */
    private boolean canRemoveTableColumn(String rptSetID, Hashtable params) throws JRScheduleException
    {

        JREngine engine = (JREngine)jrEngines.get(rptSetID);
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String rptName = rptSet.getCurReportId();
        ReportViewCenter rvc = resolveViewCenter(rptSetID, rptName);
        String engineKeyWord = (String)params.get("engine_keyword");
        rvc = cacheReportView(rvc, engineKeyWord);
        JetRptReport rpt = rvc.getReportView();
        JetObject table = rpt.nameToObject((String)params.get("comp_name"));
        if(table instanceof JetRptNewTable)
        {
            return ((JetRptNewTable) table).getColumNum() > 1;
        }
        return true;

    }

    /**
     * No messages means nothing can conflict, so false is returned.
     */
    private boolean isUsedByBrowseFilter(String rptSetID, Hashtable params, Vector messages) throws JRScheduleException
    {
        if(messages == null)
        {
            return false;
        }
        JREngine engine = (JREngine)jrEngines.get(rptSetID);
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String rptName = rptSet.getCurReportId();
        ReportViewCenter rvc = resolveViewCenter(rptSetID, rptName);
        String engineKeyWord = (String)params.get("engine_keyword");
        rvc = cacheReportView(rvc, engineKeyWord);
        return anyUsedByBrowseFilter(rvc, messages);
    }

    /**
     * Same as isUsedByBrowseFilter, but checks browse sort columns instead of browse filters.
     */
    private boolean isUsedByBrowseSort(String rptSetID, Hashtable params, Vector messages) throws JRScheduleException
    {
        if(messages == null)
        {
            return false;
        }
        JREngine engine = (JREngine)jrEngines.get(rptSetID);
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetRptReportSet rptSet = rptSetEngine.getReportSet();
        String rptName = rptSet.getCurReportId();
        ReportViewCenter rvc = resolveViewCenter(rptSetID, rptName);
        String engineKeyWord = (String)params.get("engine_keyword");
        rvc = cacheReportView(rvc, engineKeyWord);
        return anyUsedByBrowseSort(rvc, messages);
    }

    /**
     * Stops at the first message found in a browse filter.
     */
    private boolean anyUsedByBrowseFilter(ReportViewCenter rvc, Vector messages)
    {
        for(int i = 0; i < messages.size(); i++)
        {
            if(usedByBrowseFilter(rvc, (String)messages.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    private boolean anyUsedByBrowseSort(ReportViewCenter rvc, Vector messages)
    {
        for(int i = 0; i < messages.size(); i++)
        {
            if(usedByBrowseSort(rvc, (String)messages.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only data containers with a browse filter are checked; resource names match
     * case-insensitively. A filter that cannot be converted ends the scan with false.
     */
    private boolean usedByBrowseFilter(ReportViewCenter rvc, String resource)
    {
        JetRptReport rpt = rvc.getReportView();
        Map filters = rvc.getBrowseFilters();
        if(filters != null)
        {
            String[] nameArr = (String[])filters.keySet().toArray(new String[0]);
            for(int i = 0; i < nameArr.length; i++)
            {
                JetObject object = rpt.nameToObject(nameArr[i]);
                if(object == null || !(object instanceof JetRptDataContainer))
                {
                    continue;
                }
                IBooleanExpression expression = rvc.getBrowseFilter(nameArr[i]);
                CvIExpression cv = new CvIExpression();
                JetFilterExpression fe = null;
                try
                {
                    fe = cv.cvIExpresstion(expression);
                }
                catch (ConditionException e)
                {
                    return false;
                }
                List list = JetFilterExpressionToolKit.getFilterResourceList(fe);
                for(int j = 0; j < list.size(); j++)
                {
                    if(resource.equalsIgnoreCase((String)list.get(j)))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Only components that support browse actions are checked; a missing sort container is
     * skipped, and column names match case-insensitively.
     */
    private boolean usedByBrowseSort(ReportViewCenter rvc, String resourceName)
    {
        JetRptReport rpt = rvc.getReportView();
        Map sortContainers = rvc.getRptSortContainers();
        if(sortContainers == null || sortContainers == null)
        {
            return false;
        }
        String[] nameArr = (String[])sortContainers.keySet().toArray(new String[0]);
        for(int i = 0; i < nameArr.length; i++)
        {
            if(ReportTools.supportBrowseAction(rpt.nameToObject(nameArr[i])))
            {
                JetRptSortContainer container = rvc.getBrowseSortContainer(nameArr[i]);
                for(int j = 0; container != null && j < container.size(); j++)
                {
                    Object object = container.elementAt(j);
                    if((object instanceof JetRptSort) && ((JetRptSort)object).getColumn().equalsIgnoreCase(resourceName))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ReportRst doActionWithOutParamCheck(int actionID, Hashtable params)
    {
        JRLog.trace(4, new StringBuffer().append("DesignService.doActionWithOutParamCheck()..., op = ").append(actionID).
            append(" params = ").append(params).toString());
        long currentTime = 0L;
        // Action 37 only logs each offered value before the common path; it does not change
        // params.
        if(actionID == 37)
        {
            JRLog.trace(6, "drill_down_on_crosstab.....");
            ActionWithValueInfo actionWithValueInfo = (ActionWithValueInfo)params.get("value_info");
            List items = actionWithValueInfo.getAvailableValues();
            int i = 0;
            while(i < items.size())
            {
                DbValueComparer item = (DbValueComparer)items.get(i);
                JRLog.trace(6, new StringBuffer().append("col: ").append(item.getColumnName()).append(" op: ").append(item.getOperString()).append(" value: ").append(item.getValue()).toString());

                i++;
            }
            JRLog.trace(6, "drill_down_on_crosstab*****");
        }
        if((String)params.get("view_name") == null)
        {
            String rptSetID = (String)params.get("rpt_set_id");
            String rptName = (String)params.get("rpt_name");
            JetRptReportSet rptSet = ((JREngine)jrEngines.get(rptSetID)).getReportSet();
            if(rptName == null)
            {
                rptName = rptSet.getCurReportId();
                params.put("rpt_name", rptName);
            }
            JetRptReport curRpt = rptSet.getReport(rptName);
            String curViewName = curRpt.getCurViewName();
            params.put("view_name", curViewName);
        }
        currentTime = System.currentTimeMillis();
        ActionParameter ap = null;
        try
        {
            ap = new ActionParameter(actionID, params);
        }
        catch(InvalidParameterException e)
        {
            JRLog.error(1, e.getMessage(), e);
            JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), error occurs when generate action parameter.");
            return new ReportRst((String)params.get("rpt_set_id"), (String)params.get("rpt_name"), (String)params.get("view_name"), -1, e, this);
        }
        String rptSetID = ap.getRptSetId();
        JRptSetEngine xrsEngine = ((JREngine)jrEngines.get(rptSetID)).getRptSetEngine();
        ReportSetCenter setCenter = xrsEngine.getReportSetCenter();
        // Every action ID takes the same path.
        switch(actionID)
        {
            default:
                String rptName = ap.getRptName();
                String viewName = ap.getViewName();
                String engineKeyWord = ap.getEngineKeyWord();
                ActionExecutor executor = new ActionExecutor(ap, setCenter);
                ActionRst rst = null;
                try
                {
                    rst = executor.execute();
                }
                catch(ConditionException e)
                {
                    JRLog.error(1, e.getMessage(), e);
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw ConditionException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                catch(JRScheduleException e)
                {
                    JRLog.error(1, e.getMessage(), e);
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw JRScheduleException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                catch(ActionException e)
                {
                    JRLog.error(1, e.getMessage(), e);
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw ActionException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                JRLog.trace(6, new StringBuffer().append("ActionExecutor.execute() return: ").append(rst.toString()).toString());
                traceElapsed("ACTION_EXECUTE", System.currentTimeMillis() - currentTime);
                currentTime = System.currentTimeMillis();
                ReportViewCenter preRvc = null;
                ReportViewCenter nextRvc = null;
                try
                {
                    preRvc = resolveViewCenter(rptSetID, rptName);
                    nextRvc = cacheReportView(preRvc, engineKeyWord);
                }
                catch (JRSInvalidParameterException e)
                {
                    JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck(), throw JRSInvalidParameterException.");
                    return new ReportRst(ap.getRptSetId(), rptName, viewName, -1, e, null);
                }
                HashMap paramTemp = new HashMap();
                // Actions 0 and 1 switch to the view the action manager now holds current, so the
                // result, parameters and drill path names are all recorded under that view's
                // engine keyword rather than the requested one.
                if((actionID == 0) || (actionID == 1))
                {
                    nextRvc = preRvc.getActionManager().getCurrentRVC();
                    engineKeyWord = nextRvc.getEngineKeyWord();
                }
                paramTemp.put(emptyToZero(engineKeyWord), rst);
                // The action's parameters are added to the view engine before the report is rerun.
                notifyRemoveDetailEngineClose(preRvc.getReportViewEngine(), engineKeyWord, rst.getOriView());
                ReportRst rvl = runReport(rptSetID, rptName, viewName, paramTemp);
                // The original view and the action data containers are cleared only after
                // runReport has produced the result; clearing earlier would drop what the run
                // needs.
                rst.getOriView().clearReport();
                nextRvc.clearActionDataContainer();
                traceElapsed("ACTION_RUNRPTVIEW", System.currentTimeMillis() - currentTime);
                currentTime = System.currentTimeMillis();
                // Drill path names are taken from the original report view of nextRvc, which is
                // still readable after clearActionDataContainer.
                recordDrillPathContainers(engineKeyWord, rvl, rst, nextRvc.getOriReportView());
                traceElapsed("ACTION_AFTERPROC", System.currentTimeMillis() - currentTime);
                JRLog.trace(4, "End of DesignService.doActionWithOutParamCheck().");
                return rvl;
        }
    }

    /**
     * Added containers are processed before modified ones, and both are filtered to drill path
     * components.
     */
    private void recordDrillPathContainers(String engineKeyWord, ReportRst rvl, ActionRst actionRst, JetRptReport ori)
    {
        recordDrillPathNames(engineKeyWord, actionRst.getDataContainerNamesToAdd(), rvl, true, ori);
        recordDrillPathNames(engineKeyWord, actionRst.getDataContainerNamesToModify(), rvl, true, ori);
    }

    /**
     * A null names array records nothing. With needCheck set, each name must resolve to a data
     * container, and only drill path components are recorded.
     */
    private void recordDrillPathNames(String engineKeyWord, String[] names, ReportRst rvl, boolean needCheck, JetRptReport ori)
    {
        for(int i = 0; (names != null) && (i < names.length); i++)
        {
            if(!needCheck)
            {
                rvl.setDataContainerNameForDrillPath(engineKeyWord, names[i]);
            }
            else
            {
                JetRptDataContainer dc = (JetRptDataContainer)ori.nameToObject(names[i]);
                if(ReportTools.isDrillPathComponent(dc))
                {
                    rvl.setDataContainerNameForDrillPath(engineKeyWord, names[i]);
                }
            }
        }
    }

    // runs the given report views again, applying or dropping the browse filter per data set and
    // forcing the affected data containers to expire.
    private boolean runReportWithBrowseInfo(JRptSetEngine mainRptSetEngine, String vRptNames[], Vector vViewNames[], Vector vDCNameWithBrowseInfo[],
            boolean hasRunFirst) {
        JRLog.trace(6, "DesignServiceImpl.runReportWithBrowseInfo..., mainRptSetEngine: " + mainRptSetEngine + " rptNames: " + Tools.toString(vRptNames)
                + " vViewNames: " + Tools.toString(vViewNames) + " vDCNameWithBrowseInfo: " + Tools.toString(vDCNameWithBrowseInfo)
                + " hasRunFirst: " + hasRunFirst);

        // These steps run only for the second run started from runReportForCurData. They come before the filter
        // and expiry settings below.
        if (hasRunFirst) {
            if (mainRptSetEngine.isOnDemandReport()) {
                // getOndemandLastPage repeats the on demand check itself.
                getOndemandLastPage(mainRptSetEngine, vRptNames, vViewNames);
            }

            waitEngineFinished(mainRptSetEngine, vRptNames, vViewNames);
        }

        // vViewNames and vDCNameWithBrowseInfo run parallel to vRptNames. The j-th Map of
        // vDCNameWithBrowseInfo[i] belongs to the j-th view of vViewNames[i], and both must be at
        // least as long.
        for (int i = 0; i < vRptNames.length; i++) {
            for (int j = 0; j < vViewNames[i].size(); j++) {

                // collect the data container name with browse info
                Map params = (Map) vDCNameWithBrowseInfo[i].elementAt(j);

                // A view without browse info is skipped here but is still run by runReport at the
                // end.
                if (params == null || params.isEmpty()) {
                    continue;
                }

                String viewName = (String) vViewNames[i].elementAt(j);
                // Each report and view name must resolve to an engine here, because its result is
                // used without a null check.
                JReportEngine viewEngine = mainRptSetEngine.getReportViewEngine(vRptNames[i], viewName);
                ReportViewCenter mainViewCenter = viewEngine.getReportViewCenter();

                // Both maps are keyed by engine key word and are built once per view, before the
                // loop over engines.
                Map noApplyDsNamesMap = getNoApplyBrowseDataSetNamesForRunCur(mainViewCenter, params, hasRunFirst);
                Map applyDsNamesMap = getApplyBrowseDataSetNamesForRunCur(mainViewCenter, params, hasRunFirst);

                for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                    String engineKeyWrod = (String) iter.next();
                    JReportEngine engine = null;
                    try {
                        // An unknown key word only skips that engine. The other engines of the
                        // view are still handled.
                        engine = mainViewCenter.getRptViewEngine(engineKeyWrod);
                    } catch (JRSInvalidParameterException e) {
                        // log the error and go on with the next engine
                        JRLog.trace(5, "engineKeyWrod: " + engineKeyWrod);
                        JRLog.trace(5, e);
                        continue;
                    }
                    ReportViewCenter viewCenter = engine.getReportViewCenter();
                    // The table is emptied before names are added, so only the containers added
                    // below are force expired on this run.
                    viewCenter.getForceExpiredTable().clearFET();
                    ReportSetCenter reportSetCenter = viewCenter.getRptCenter().getRptSetCenter();

                    // This block sets false and the block below sets true, so a data set named in
                    // both maps ends up with the browse filter applied.
                    if (noApplyDsNamesMap != null && !noApplyDsNamesMap.isEmpty()) {
                        // do not apply the browse filter for these data sets.
                        String dsNames[] = (String[]) noApplyDsNamesMap.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int dsIndex = 0; dsIndex < dsNames.length; dsIndex++) {
                                JRLog.trace(5, "set apply browse filter as false for data set " + dsNames[dsIndex]);
                                reportSetCenter.getDataSetCenter(dsNames[dsIndex]).setApplyBrowseFilter(false);
                            }
                        }
                    }

                    if (applyDsNamesMap != null && !applyDsNamesMap.isEmpty()) {
                        // apply the browse filter for these data sets.
                        String dsNames[] = (String[]) applyDsNamesMap.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int dsIndex = 0; dsIndex < dsNames.length; dsIndex++) {
                                JRLog.trace(5, "set apply browse filter as true for data set " + dsNames[dsIndex]);
                                reportSetCenter.getDataSetCenter(dsNames[dsIndex]).setApplyBrowseFilter(true);
                            }
                        }
                    }

                    // expire the data container with browse sort
                    ActionDataContainer adc = (ActionDataContainer) params.get(engineKeyWrod);
                    // When hasRunFirst is true this returns null, so only the hold data containers
                    // below are expired.
                    String expiredDcNamesForRunCur[] = getExpiredDcNamesForRunCur(adc, hasRunFirst);

                    JRLog.trace(6, "expired and not hold dcNames: " + Tools.toString(expiredDcNamesForRunCur));

                    if (expiredDcNamesForRunCur != null) {
                        for (int k = 0; k < expiredDcNamesForRunCur.length; k++) {
                            // The false flag marks the container as expired without hold data. The
                            // loop below uses true for the hold data containers.
                            viewCenter.getForceExpiredTable().addDataContainer(expiredDcNamesForRunCur[k], false);
                        }
                    }

                    // expire the hold data too
                    String expiredHoldDcNamesForRunCur[] = getExpiredHoldDcNamesForRunCur(adc, hasRunFirst);

                    JRLog.trace(6, "expired and hold dcNames: " + Tools.toString(expiredHoldDcNamesForRunCur));

                    if (expiredHoldDcNamesForRunCur != null) {
                        for (int k = 0; k < expiredHoldDcNamesForRunCur.length; k++) {
                            viewCenter.getForceExpiredTable().addDataContainer(expiredHoldDcNamesForRunCur[k], true);
                        }
                    }
                }
            }
        }

        // Runs every given view, including those skipped above. The method always returns true.
        mainRptSetEngine.runReport(vRptNames, vViewNames);
        JRLog.trace(6, "End of DesignServiceImpl.runReportWithBrowseInfo.");
        return true;
    }

    // fetches the last page of each view engine of an on demand report
    private void getOndemandLastPage(JRptSetEngine mainRptSetEngine, String vRptNames[], Vector vViewNames[]) {
        JRLog.trace(6, "DesignServiceImpl.getOndemandLastPage()..., rptNames: " + Tools.toString(vRptNames) + " viewNames: " + Tools.toString(vViewNames));

        if (!mainRptSetEngine.isOnDemandReport()) {
            JRLog.trace(6, "End of DesignServiceImpl.getOndemandLastPage(), not dhtml on demand report, return directly.");
            return;
        }

        for (int i = 0; i < vRptNames.length; i++) {
            for (int j = 0; j < vViewNames[i].size(); j++) {
                String viewName = (String) vViewNames[i].elementAt(j);
                JReportEngine viewEngine = mainRptSetEngine.getReportViewEngine(vRptNames[i], viewName);

                // View engines that cannot be found are skipped.
                if (viewEngine != null) {
                    JCommunicator comm = (JCommunicator) viewEngine.getCommunicator();
                    try {
                        comm.getOnDemandLastPage();
                    } catch (JRStopEngineException e) {
                        JRLog.trace(5, e);
                    }
                }
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.getOndemandLastPage().");
    }

    /**
     * Follows the same loop as runReportWithBrowseInfo, but without the on demand and hasRunFirst steps and without
     * expiring data containers. It always returns true.
     */
    private boolean runReportWithoutBrowseInfo(JRptSetEngine mainRptSetEngine, String vRptNames[], Vector vViewNames[], Vector vDCNameWithBrowseInfo[]) {
        JRLog.trace(6, "DesignServiceImpl.runReportWithoutBrowseInfo..., mainRptSetEngine: " + mainRptSetEngine + " rptNames: " + Tools.toString(vRptNames)
                + " vViewNames: " + Tools.toString(vViewNames) + " vDCNameWithBrowseInfo: " + Tools.toString(vDCNameWithBrowseInfo));

        for (int i = 0; i < vRptNames.length; i++) {
            for (int j = 0; j < vViewNames[i].size(); j++) {

                // collect the data container name with browse info
                Map params = (Map) vDCNameWithBrowseInfo[i].elementAt(j);

                if (params == null || params.isEmpty()) {
                    continue;
                }

                String viewName = (String) vViewNames[i].elementAt(j);
                JReportEngine viewEngine = mainRptSetEngine.getReportViewEngine(vRptNames[i], viewName);
                ReportViewCenter mainViewCenter = viewEngine.getReportViewCenter();

                Map noApplyDsNamesMap = getNoApplyBrowseDataSetNamesForRunOri(mainViewCenter, params);
                Map applyDsNamesMap = getApplyBrowseDataSetNamesForRunOri(mainViewCenter, params);

                for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
                    String engineKeyWrod = (String) iter.next();
                    JReportEngine engine = null;
                    try {
                        engine = mainViewCenter.getRptViewEngine(engineKeyWrod);
                    } catch (JRSInvalidParameterException e) {
                        // log the error and go on with the next engine
                        JRLog.trace(5, "engineKeyWrod: " + engineKeyWrod);
                        JRLog.trace(5, e);
                        continue;
                    }
                    ReportViewCenter viewCenter = engine.getReportViewCenter();
                    viewCenter.getForceExpiredTable().clearFET();
                    ReportSetCenter reportSetCenter = viewCenter.getRptCenter().getRptSetCenter();

                    if (noApplyDsNamesMap != null && !noApplyDsNamesMap.isEmpty()) {
                        String dsNames[] = (String[]) noApplyDsNamesMap.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int k = 0; k < dsNames.length; k++) {
                                JRLog.trace(5, "set apply browse filter as false for data set " + dsNames[k]);
                                reportSetCenter.getDataSetCenter(dsNames[k]).setApplyBrowseFilter(false);
                            }
                        }
                    }

                    // apply the browse filter for the data sets returned by getApplyBrowseDataSetNamesForRunOri().
                    if (applyDsNamesMap != null && !applyDsNamesMap.isEmpty()) {
                        String dsNames[] = (String[]) applyDsNamesMap.get(engineKeyWrod);

                        if (dsNames != null && dsNames.length > 0) {
                            for (int k = 0; k < dsNames.length; k++) {
                                JRLog.trace(5, "set apply browse filter as true for data set " + dsNames[k]);
                                reportSetCenter.getDataSetCenter(dsNames[k]).setApplyBrowseFilter(true);
                            }
                        }
                    }
                }
            }
        }

        mainRptSetEngine.runReport(vRptNames, vViewNames);
        HashMap viewNameMap = new HashMap();

        for (int i = 0; i < vRptNames.length; i++) {
            viewNameMap.put(vRptNames[i], vViewNames[i]);
        }

        JRLog.trace(6, "End of DesignServiceImpl.runReportWithoutBrowseInfo.");
        return true;
    }

    /**
     * Checks every view for current data. Views whose data containers cannot all run, as judged by
     * canRun(true, true), are gathered per report and passed to drill with hasRunFirst true. This
     * method always returns true.
     */
    private boolean runReportForCurData(JRptSetEngine mainRptSetEngine, String[] rptNames, Vector[] vViewNames) {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "DesignServiceImpl.runReportForCurData()..., rptSetEngine: " + mainRptSetEngine + " rptNames: " + Tools.toString(rptNames)
                    + " vViewNames: " + Tools.toString(vViewNames));
        }

        ReportSetCenter mainRptSetCenter = mainRptSetEngine.getReportSetCenter();

        clearExpiredTables(mainRptSetCenter);
        HashMap rptNameWithViewNamesForTwice = new HashMap();
        HashMap rptNameWithGroupingDcsForTwice = new HashMap();
        boolean needRunTwice = false;
        for (int i = 0; i < rptNames.length; i++) {
            JRSReportEngine reportEngine = mainRptSetEngine.getReportEngine(rptNames[i]);
            String viewNames[] = (String[]) vViewNames[i].toArray(new String[vViewNames[i].size()]);
            Vector<String> vViewNamesForTwice = new Vector();
            Vector<Map> vDCs = new Vector();

            for (int j = 0; j < viewNames.length; j++) {
                JReportEngine viewEngine = reportEngine.getViewEngine(viewNames[j]);
                ReportViewCenter mainViewCenter = viewEngine.getReportViewCenter();
                // When getDataSetNamesByEngine gives null, getDataContainersForDataSets returns null, and canRunAll counts null
                // as runnable, so such a view is never run twice.
                Map params = getDataContainersForDataSets(mainViewCenter, getDataSetNamesByEngine(mainViewCenter));

                // views whose data containers can not all run are run a second time
                if (!canRunAll(params, true, true)) {
                    vViewNamesForTwice.addElement(viewNames[j]);
                    vDCs.addElement(params);
                    needRunTwice = true;
                }
            }

            // Only reports with at least one view to run again enter the maps, so none of the
            // arrays built below gets an empty Vector.
            if (!vViewNamesForTwice.isEmpty()) {
                rptNameWithViewNamesForTwice.put(rptNames[i], vViewNamesForTwice);
                rptNameWithGroupingDcsForTwice.put(rptNames[i], vDCs);
            }
        }

        if (needRunTwice) {
            // The three arrays are filled from the same key on each pass, so index i refers to the
            // same report in each of them. The report order follows the HashMap iteration order.
            String reportNamesForTwice[] = new String[rptNameWithViewNamesForTwice.size()];
            Vector viewNames[] = new Vector[reportNamesForTwice.length];
            Vector fieldMapsForTwice[] = new Vector[reportNamesForTwice.length];
            int index = 0;
            for (Iterator iter = rptNameWithViewNamesForTwice.keySet().iterator(); iter.hasNext();) {
                reportNamesForTwice[index] = (String) iter.next();
                viewNames[index] = (Vector<String>) rptNameWithViewNamesForTwice.get(reportNamesForTwice[index]);
                fieldMapsForTwice[index] = (Vector) rptNameWithGroupingDcsForTwice.get(reportNamesForTwice[index]);
                index++;
            }

            JRLog.trace(6, "need run twice, rptName: " + Tools.toString(reportNamesForTwice) + " viewNames: " + Tools.toString(vViewNames) + " dc: "
                    + Tools.toString(fieldMapsForTwice));
            runReportWithBrowseInfo(mainRptSetEngine, reportNamesForTwice, viewNames, fieldMapsForTwice, true);
        } else {
            JRLog.trace(6, "need not run twice.");
        }
        clearExpiredTables(mainRptSetCenter);

        JRLog.trace(6, "End of DesignServiceImpl.runReportForCurData().");
        return true;
    }

    /**
     * Merges the names of the data containers to expire without hold data. If has run original for the current report view, then no need
     * expire any one.
     */
    private String[] getExpiredDcNamesForRunCur(ActionDataContainer adc, boolean hasRunForOri) {
        JRLog.trace(6, "DesignServiceImpl.getExpiredDcNamesForRunCur()..., adc: " + adc + " hasRunForOri: " + hasRunForOri);
        String dcNamesForRunCur[] = null;
        if (!hasRunForOri) {
            String dcNamesTedRef[] = adc.getInvokeDcs(false, false, true);
            String dcNamesOriRef[] = adc.getInvokeDcs(false, false, false);
            String dcNamesWithoutRef[] = adc.getEDCWithoutRef();
            dcNamesForRunCur = mergeNames(new String[][] { dcNamesTedRef, dcNamesOriRef, dcNamesWithoutRef });
        }

        String[] result = dcNamesForRunCur;
        JRLog.trace(6, "End of DesignServiceImpl.getExpiredDcNamesForRunCur(), return: " + Tools.toString(result));
        return result;
    }

    /**
     * Merges the names of the data containers to expire with hold data.
     */
    private String[] getExpiredHoldDcNamesForRunCur(ActionDataContainer adc, boolean hasRunForOri) {
        JRLog.trace(6, "DesignServiceImpl.getExpiredHoldDcNamesForRunCur()..., adc: " + adc + " hasRunForOri: " + hasRunForOri);
        String dcNamesForRunCur[] = null;
        if (hasRunForOri) {
            String dcNamesTedRef[] = adc.getInvokeDcs(true, true, true);
            String dcNamesOriRef[] = adc.getInvokeDcs(true, true, false);
            dcNamesForRunCur = mergeNames(new String[][] { dcNamesTedRef, dcNamesOriRef });
        } else {
            String dcNamesTedRef[] = adc.getInvokeDcs(false, true, true);
            String dcNamesOriRef[] = adc.getInvokeDcs(false, true, false);
            dcNamesForRunCur = mergeNames(new String[][] { dcNamesTedRef, dcNamesOriRef });
        }

        String[] result = dcNamesForRunCur;
        JRLog.trace(6, "End of DesignServiceImpl.getExpiredHoldDcNamesForRunCur(), return: " + Tools.toString(result));
        return result;
    }

    // merges the arrays into one without duplicates, null if there is no name
    private String[] mergeNames(String[][] names) {
        Vector vNames = new Vector();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] == null) {
                    continue;
                }

                for (int j = 0; j < names[i].length; j++) {
                    if (!vNames.contains(names[i][j])) {
                        vNames.addElement(names[i][j]);
                    }
                }
            }
        }

        return vNames.isEmpty() ? null : (String[]) vNames.toArray(new String[vNames.size()]);
    }

    /**
     * @param mainViewCenter The view center of the main view
     * @param ac The action container
     * @return the action data container, or null if it holds no data container
     */
    private ActionDataContainer getDataContainerNamesWithBrowseInfo(ReportViewCenter mainViewCenter, ActionContainer ac) {
        JRLog.trace(6, "DesignServiceImpl.getDataContainerNamesWithBrowseInfo()...");

        Vector dsNamesWithBF = new Vector();

        clearEngine(dsNamesWithBF, ac.getDataSetNamesToRefreshRawData());
        clearEngine(dsNamesWithBF, ac.getDataSetNamesToRefreshCube());

        JReportEngine mainReportViewEngine = mainViewCenter.getReportViewEngine();
        JetRptReport oriReportView = mainViewCenter.getOriReportView();
        String dcNames[] = mainViewCenter.getAllDataContainerNames();
        ActionDataContainer adc = new ActionDataContainer();

        // collect the data container name with browse info
        for (int i = 0; i < dcNames.length; i++) {
            JetRptDataContainer dc = (JetRptDataContainer) oriReportView.nameToObject(dcNames[i]);
            DataSet ds = ReportTools.getDataSet(dc);

            if (ds == null) {
                continue;
            }

            String dsName = ds.getName();

            if (dsName != null && dsNamesWithBF.contains(dsName)) {
                if (!ReportTools.supportBrowseAction(dc)) {
                    adc.addDCWithoutBrowse(dcNames[i]);
                } else {
                    adc.addEDC(dcNames[i], true, hasBrowseInfo(mainViewCenter, dcNames[i]), canGetOriginGroup(mainReportViewEngine, dcNames[i]));
                }
                // Skipping the checks below keeps a container that matched by data set from being
                // added a second time.
                continue;
            }

            if (contains(ac.getlstExpiredDataCon(), dcNames[i]) || contains(ac.getlstNewDataCon(), dcNames[i])
                    || contains(ac.getlstNewDataCon(), dcNames[i])) {
                if (!ReportTools.supportBrowseAction(dc)) {
                    adc.addDCWithoutBrowse(dcNames[i]);
                } else {
                    adc.addEDC(dcNames[i], false, hasBrowseInfo(mainViewCenter, dcNames[i]), canGetOriginGroup(mainReportViewEngine, dcNames[i]));
                }
            }
        }

        // Returns null rather than an empty container, so callers must check for null.
        ActionDataContainer result = adc.isEmpty() ? null : adc;
        JRLog.trace(6, "End of DesignServiceImpl.getDataContainerNamesWithBrowseInfo(), return: " + result);

        return result;
    }

    /**
     * Collects, for each view engine, the data containers whose data set is in the given names.
     * 
     * @return Map(engine key word, ActionDataContainer), or null if actionMap is null
     */
    private Map getDataContainersForDataSets(ReportViewCenter mainViewCenter, Map actionMap) {
        if (actionMap == null) {
            return null;
        }

        Map viewActionMap = new HashMap();

        for (Iterator iter = actionMap.keySet().iterator(); iter.hasNext();) {
            JRptSetEngine rptSetEngine = (JRptSetEngine) iter.next();
            String viewNames[] = (String[]) actionMap.get(rptSetEngine);
            if (viewNames == null || viewNames.length == 0) {
                continue;
            }

            Vector vViewEngineForCurRS = null;
            if (rptSetEngine instanceof JSubRptSetEngine) {
                vViewEngineForCurRS = rptSetEngine.getAllReportViewEngines();
            } else {
                vViewEngineForCurRS = new Vector();
                vViewEngineForCurRS.addElement(mainViewCenter.getReportViewEngine());
            }

            if (vViewEngineForCurRS == null || vViewEngineForCurRS.isEmpty()) {
                continue;
            }

            Vector vViewNames = new Vector();
            for (int i = 0; i < viewNames.length; i++) {
                vViewNames.addElement(viewNames[i]);
            }

            for (int i = 0; i < vViewEngineForCurRS.size(); i++) {
                JReportEngine viewEngine = (JReportEngine) vViewEngineForCurRS.elementAt(i);
                ReportViewCenter viewCenter = viewEngine.getReportViewCenter();

                JetRptReport oriReportView = viewCenter.getOriReportView();
                String dcNames[] = viewCenter.getAllDataContainerNames();
                ActionDataContainer adc = new ActionDataContainer();

                for (int j = 0; j < dcNames.length; j++) {
                    JetRptDataContainer dc = (JetRptDataContainer) oriReportView.nameToObject(dcNames[j]);
                    DataSet ds = ReportTools.getDataSet(dc);

                    if (ds == null) {
                        continue;
                    }

                    String dsName = ds.getName();

                    if (dsName != null && vViewNames.contains(dsName)) {
                        // consider if the data container supports the browse information or not.
                        if (!ReportTools.supportBrowseAction(dc)) {
                            adc.addDCWithoutBrowse(dcNames[j]);
                        } else {
                            adc.addEDC(dcNames[j], true, hasBrowseInfo(viewCenter, dcNames[j]), canGetOriginGroup(viewEngine, dcNames[j]));
                        }
                        continue;
                    }
                }

                // Engines with no matching container are left out of the map.
                if (!adc.isEmpty()) {
                    viewActionMap.put(emptyToZero(viewCenter.getEngineKeyWord()), adc);
                }
            }
        }

        return viewActionMap;
    }

    /**
     * @param dcName The data container name
     * @return boolean Has the browse sort filter or not.
     */
    public boolean hasBrowseInfo(ReportViewCenter rptViewCenter, String dcName) {
        return rptViewCenter.getBrowseFilter(dcName) != null;
    }

    /**
     * @param dcName The data container name
     * @return boolean Can the origin group be got or not.
     */
    private boolean canGetOriginGroup(JReportEngine viewEngine, String dcName) {
        return viewEngine.canGetOriginGroup(dcName);
    }

    /**
     * In run cur, check if all the data container in current view are right. check if pass for ori and ted data.
     */
    private boolean canRunAll(Map adcs, boolean isOri, boolean isTed) {
        if (adcs == null || adcs.isEmpty()) {
            return true;
        }

        for (Iterator iter = adcs.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            ActionDataContainer adc = (ActionDataContainer) adcs.get(key);
            if (!adc.canRun(isOri, isTed)) {
                return false;
            }
        }

        return true;
    }

    // collects the distinct names of the data sets used by the given data containers
    private Vector collectDataSetNames(String dcNames[], JetRptReport rView) {
        Vector vDataSetNames = new Vector();
        for (int i = 0; i < dcNames.length; i++) {
            JetRptDataContainer dc = (JetRptDataContainer) rView.nameToObject(dcNames[i]);
            DataSet ds = ReportTools.getDataSet(dc);
            if (ds == null) {
                continue;
            }

            String dsName = ds.getName();
            if (!vDataSetNames.contains(dsName)) {
                vDataSetNames.addElement(dsName);
            }
        }

        return vDataSetNames;
    }

    /**
     * Gets, for each engine key word, the names of the data sets that should apply the browse filter when running for original data.
     * 
     * @return Map(engine key word, String[] data set names), or null if params is null
     */
    private Map getApplyBrowseDataSetNamesForRunOri(ReportViewCenter mainViewCenter, Map params) {
        JRLog.trace(6, "DesignServiceImpl.getApplyBrowseDataSetNamesForRunOri()..., mainViewCenter: " + mainViewCenter + " params: " + params);

        if (params == null) {
            JRLog.trace(6, "End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunOri(), return null.");
            return null;
        }

        Map viewActionMap = new HashMap();

        for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
            String engineKeyWrod = (String) iter.next();
            ActionDataContainer adcs = (ActionDataContainer) params.get(engineKeyWrod);

            String oriAndTedDfs[] = adcs.getAllNames(true);
            String tedDfs[] = adcs.getAllNames(false);

            // Engines with no such containers get no entry, so the map may be empty but is null
            // only when params is null.
            if (tedDfs == null || tedDfs.length == 0) {
                continue;
            }

            JReportEngine viewEngine = null;
            try {
                viewEngine = mainViewCenter.getRptViewEngine(engineKeyWrod);
            } catch (JRSInvalidParameterException e) {
                JRLog.trace(5, "engineKeyWrod: " + engineKeyWrod);
                JRLog.trace(5, e);
                continue;
            }

            ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
            Vector oriAndTedDsNames = collectDataSetNames(tedDfs, viewCenter.getOriReportView());

            // A null oriAndTedDfs is treated as nothing to remove.
            oriAndTedDsNames.removeAll(oriAndTedDfs == null ? new Vector() : collectDataSetNames(oriAndTedDfs, viewCenter.getOriReportView()));

            if (!oriAndTedDsNames.isEmpty()) {
                JRLog.trace(6, "put data set names, keyword: " + engineKeyWrod + " dataSetNames: " + oriAndTedDsNames);
                viewActionMap.put(engineKeyWrod, oriAndTedDsNames.toArray(new String[oriAndTedDsNames.size()]));
            }
        }

        JRLog.trace(6, "End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunOri(), return " + viewActionMap);
        return viewActionMap;
    }

	/**
	 * For each engine keyword in params, takes the data set names the container gives for true and
	 * filters them through collectDataSetNames against that engine's original report view. The keyword is
	 * then mapped to the surviving names as a String array. Returns null only when params is null.
	 * Keywords with no names, an unresolvable engine or an empty filtered result get no entry.
	 */
	private Map getNoApplyBrowseDataSetNamesForRunOri(ReportViewCenter mainViewCenter, Map params) {
		JRLog.trace(6, new StringBuffer()
				.append("DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunOri()..., mainViewCenter: ")
				.append(mainViewCenter).append(" params: ").append(params).toString());
		if(params == null) {
			JRLog.trace(6, "End of DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunOri(), return null.");
			return null;
		}
		Map ret = new HashMap();
		for(Iterator iter = params.keySet().iterator(); iter.hasNext(); ) {
			// Keys are cast to String and values to ActionDataContainer, so any other type in
			// params throws ClassCastException.
			String engineKeyWrod = (String) iter.next();
			String[] dsNames = ((ActionDataContainer) params.get(engineKeyWrod)).getAllNames(true);
			if(dsNames == null || dsNames.length == 0) {
				continue;
			}
			
			JReportEngine reportViewEngine = null;
			// An unknown keyword is logged at level 5 and skipped, so one bad entry does not stop
			// the remaining keywords.
			try {
				reportViewEngine = mainViewCenter.getRptViewEngine(engineKeyWrod);
			} catch(JRSInvalidParameterException e) {
				JRLog.trace(5, new StringBuffer().append("engineKeyWrod: ").append(engineKeyWrod)
						.toString());
				JRLog.trace(5, e);
				continue;
			}
			
			Vector curDsNames = collectDataSetNames(dsNames, reportViewEngine.getReportViewCenter().getOriReportView());
			if(!curDsNames.isEmpty()) {
				JRLog.trace(6, new StringBuffer().append("put data set names, keyword: ")
						.append(engineKeyWrod).append(" dataSetNames: ").append(curDsNames).toString());
				ret.put(engineKeyWrod, curDsNames.toArray(new String[curDsNames.size()]));
			}
		}
		JRLog.trace(6, new StringBuffer()
				.append("End of DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunOri(), return ")
				.append(ret).toString());
		return ret;
	}
	
	/**
	 * Works like getNoApplyBrowseDataSetNamesForRunOri but uses both name lists of each container, the true list and the
	 * false list. Each list is filtered against the original report view and the two are merged
	 * without duplicates.
	 */
	private Map getApplyBrowseDataSetNamesForRunCur(ReportViewCenter mainViewCenter, Map params, boolean includeDS) {
		JRLog.trace(6, new StringBuffer()
				.append("DesignServiceImpl.getApplyBrowseDataSetNamesForRunCur()..., mainViewCenter: ")
				.append(mainViewCenter).append(" params: ").append(params).toString());
		if(params == null) {
			JRLog.trace(6, "End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunCur(), return null.");
			return null;
		}
		Map ret = new HashMap();
		for(Iterator iter = params.keySet().iterator(); iter.hasNext(); ) {
			String engineKeyWrod = (String) iter.next();
			ActionDataContainer container = ((ActionDataContainer) params.get(engineKeyWrod));
			String[] dsNames = container.getAllNames(true);
			String[] noDsNames = container.getAllNames(false);
			// A keyword is skipped only when both lists are null or empty. A single null list
			// becomes an empty Vector below, so the other list still counts.
			if((dsNames == null || dsNames.length == 0) && (noDsNames == null || noDsNames.length == 0)) {
				continue;
			}
			
			JReportEngine reportViewEngine = null;
			try {
				reportViewEngine = mainViewCenter.getRptViewEngine(engineKeyWrod);
			} catch(JRSInvalidParameterException e) {
				JRLog.trace(5, new StringBuffer().append("engineKeyWrod: ").append(engineKeyWrod)
						.toString());
				JRLog.trace(5, e);
				continue;
			}
			ReportViewCenter reportViewCenter = reportViewEngine.getReportViewCenter();
			
			Vector applyDsNames = dsNames == null ? new Vector() : collectDataSetNames(dsNames, reportViewCenter.getOriReportView());
			Vector noApplyDsNames = noDsNames == null ? new Vector() : collectDataSetNames(noDsNames, reportViewCenter.getOriReportView());
			
			// The merge keeps the order of the no-apply list and appends only new apply names. For
			// example, no-apply [A, B] and apply [B, C] give [A, B, C].
			for(int i = 0; i < applyDsNames.size(); i++) {
				Object token = applyDsNames.elementAt(i);
				if(noApplyDsNames.contains(token)) {
					continue;
				}
				noApplyDsNames.addElement(token);
			}
			
			if(!noApplyDsNames.isEmpty()) {
				JRLog.trace(6, new StringBuffer().append("put data set names, keyword: ")
						.append(engineKeyWrod).append(" dataSetNames: ").append(noApplyDsNames).toString());
				ret.put(engineKeyWrod, noApplyDsNames.toArray(new String[noApplyDsNames.size()]));
			}
		}
		JRLog.trace(6, new StringBuffer()
				.append("End of DesignServiceImpl.getApplyBrowseDataSetNamesForRunCur(), return ")
				.append(ret).toString());
		return ret;
	}

	/**
	 * Returns null for every input, so callers must handle a null map.
	 */
	private Map getNoApplyBrowseDataSetNamesForRunCur(ReportViewCenter mainViewCenter, Map params, boolean passwdNoApply) {
		JRLog.trace(6, new StringBuffer()
				.append("DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunCur()..., mainViewCenter: ")
				.append(mainViewCenter).append(" params: ").append(params).toString());
		JRLog.trace(6, "End of DesignServiceImpl.getNoApplyBrowseDataSetNamesForRunCur(), return null.");
		return null;
	}
	
	/**
	 * Builds a map keyed by report set engine, with the main engine first and then each distinct
	 * subreport engine. An engine gets no entry when its name array is null or empty.
	 */
	private Map getDataSetNamesByEngine(ReportViewCenter mainViewCenter) {
		Map ret = new HashMap();
		
		// step 1: get the main reportSetEngine
		ReportSetCenter mainSetcenter = mainViewCenter.getRptCenter().getRptSetCenter();
		
		Vector reportSetEngines = new Vector();
		reportSetEngines.addElement(mainSetcenter.getRptSetEngine());
		// step 2: get the subreportSetEngine
		JSubReportEngine[] subViewEngines = mainViewCenter.getAllSubReportEngine();
		if(subViewEngines != null && subViewEngines.length > 0) {
			for(int i = 0; i < subViewEngines.length; i++) {
				JRptSetEngine subRptSetEngine = subViewEngines[i].getRptSetEngine();
				// contains compares with equals, so a set engine shared by several subreports is
				// added only once.
				if(reportSetEngines.contains(subRptSetEngine)) {
					continue;
				}
				reportSetEngines.addElement(subRptSetEngine);
			}
		}
		// step 3: map each engine to the data set names
		for(int i = 0; i < reportSetEngines.size(); i++) {
			JRptSetEngine reportSetEngine = (JRptSetEngine) reportSetEngines.elementAt(i);
			String[] dsNames = mainSetcenter.getDataSetNames();
			if(dsNames == null || dsNames.length <= 0) {
				continue;
			}
			ret.put(reportSetEngine, dsNames);
		}
		
		return ret;
	}
	
	/**
	 * Null or empty text becomes "0". For example, emptyToZero("") returns "0" and emptyToZero("abc")
	 * returns "abc".
	 */
	private String emptyToZero(String text) {
		return text == null || text.length() == 0 ? String.valueOf(0) : text;
	}
	
	/**
	 * The data set is looked up through the view selected by engineKeyWord. A dsName not found
	 * there raises JRSInvalidParameterException with code 250009.
	 */
	public DisplayNameInformation getDisplayNameInfomationInDataSet(String rptSetId, String rptName, String dsName, String engineKeyWord) throws JRScheduleException {
		ReportViewCenter reportViewCenter = resolveViewCenter(rptSetId, rptName);
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyWord);
		DataSetCenter mySet = reportViewCenter.getReportViewEngine().getReportSetCenter().getDataSetCenter(dsName);
		
		if(mySet == null)
			throw new JRSInvalidParameterException(250009, new String[] {dsName}, null);
		
		JetRptDataSet dataset = mySet.getDataSet();
		DisplayNameInformation dnInfo = new DisplayNameInformation();
		
		if(dataset.hasDisplayName()) dnInfo.setActionLimitedByDisplayName(true);
		else dnInfo.setActionLimitedByDisplayName(false);
		
		dnInfo.setAlphabeticOrder(dataset.isAlphabeticOrder.get());
		
		boolean isUsingBL = dataset.fromBl();
		Vector dbFields = null;
		Vector fmls = null;
		
		DataSetLogic dataSetLogic = ObjectLogicFactory.getDataSetLogic();
		// Data sets built on a business layer list their columns by BL column name. Other data
		// sets use db field and formula names. createDisplayName later turns BL names into mapping names.
		if(isUsingBL){
			dbFields = dataSetLogic.getBlColumnNamesForDbField(dataset);	
			fmls = dataSetLogic.getBlColumnNamesForFml(dataset);

		}else{
			dbFields = dataSetLogic.getDbFieldNames(dataset);
			fmls = dataSetLogic.getFormulaNames(dataset);
		}
		
		// The formula list is replaced by only the names classified under key 104.
		fmls = (Vector)(ResourceTool.classfyFmlNames(
				dataset.getCurrentUniverse(), 
				dataset.getDataSourceName(), 
				dataset.getQueryName(), isUsingBL, fmls).get(new Integer(104)));
	
		int i = 0;
		
		//set DBFIELD display name types
		if(dbFields != null){
			for(i = 0; i < dbFields.size(); i++){
				dnInfo.addDisplayName(createDisplayName(dataset, (String)dbFields.elementAt(i), isUsingBL, reportViewCenter, DisplayName.NAME_TYPE_DBFIELD));
			}
		}
		
		if(fmls != null){
			for(i = 0; i < fmls.size(); i++){
				dnInfo.addDisplayName(createDisplayName(dataset, (String)fmls.elementAt(i), isUsingBL, reportViewCenter, DisplayName.NAME_TYPE_FORMULA));
			}
			return dnInfo;
		}
		
		return dnInfo;
	}
	
	/**
	 * Builds one DisplayName whose mapping name is upper-cased. For a BL column the mapping name
	 * comes from its DataElementInfo node; otherwise it is the column name itself. Returns null
	 * when isExcludedFromFilter is true for the resolved entity, and callers add that null as it is.
	 */
	private DisplayName createDisplayName(DataSet dataSet, String columnName, boolean usingBL, ReportViewCenter reportViewCenter, int nameType) throws JRScheduleException{
		DisplayName dn = new DisplayName();
		String mappingName = "";
		BLNode blNode = null;
		
		if(usingBL){
			dn.setBlColumnName(columnName);
			blNode = findBLNode(dataSet, columnName);
			if(blNode != null && blNode instanceof DataElementInfo){
				dn.setBlDisplayName(((DataElementInfo)blNode).getDisplayName());
				mappingName = ((DataElementInfo)blNode).getRefMappingName();
			}
		}else
			mappingName = columnName;
		
		// Upper-casing gives one spelling for the resource lookup below.
		mappingName = mappingName.toUpperCase();
		dn.setMappingName(mappingName);
		
		Vector dataFormatList = ObjectLogicFactory.getDataSetLogic().getDataFormat(dataSet, columnName, usingBL);
		dn.setDataFormat(dataFormatList);
		
		// Without display names, the upper-cased mapping name is shown as the display name.
		if(dataSet.hasDisplayName()){
			//set full attribute
			setColAttributeInfo(dataSet, mappingName, dn, reportViewCenter, dataFormatList);
		
		}else
			dn.setDisplayName(mappingName);
		
		JetUResourceEntity resEntity = (JetUResourceEntity)dataSet.getResourceByName(mappingName);
		
		if(resEntity == null)
			JRLog.error(3, 3215003, 
					new CannotFindEntity(mappingName));
		
		if(isExcludedFromFilter(resEntity))
			return null;
		
		
		// The base SQL type is the column's own type. For a MeasureInfo, setSqlType gets the type
		// after the measure's aggregate function is applied.
		int sqlType = getSqlType(resEntity);
		
		dn.setBaseSqlType(sqlType);
		
		if(usingBL){
			if(blNode instanceof MeasureInfo){
				String func = ((MeasureInfo)blNode).getAggFunction();
				sqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(func, sqlType);
				
			}
		}
		
		dn.setSqlType(sqlType);
		
		dn.setNameType(nameType);
		return dn;
	}
	
	/**
	 * Returns -1 when the entity is not a db field, parameter or formula, including when it is
	 * null.
	 */
	private int getSqlType(JetUResourceEntity resEntity){
		int sqlType = -1;
		
		if(resEntity instanceof JetUDBField)
			sqlType = ((JetUDBField)resEntity).getSqlType();
		else if(resEntity instanceof JetUParameter)
			sqlType = ((JetUParameter)resEntity).getValue().getSqlType();
		else if(resEntity instanceof JetUFormula)
			sqlType = ((JetUFormula)resEntity).getSqlType();
		
		return sqlType;
	}
	
	/**
	 * Copies the display name and the sort, search, filter and goto flags from the first attribute
	 * whose resourceName matches displayName, ignoring case. If no attribute matches, dn is left
	 * unchanged.
	 */
	private void setColAttributeInfo(DataSet ds, String displayName, DisplayName dn, 
			ReportViewCenter viewCenter, List dataFormatList) throws JRScheduleException{
		if(JRLog.isTrace(6))
			JRLog.trace(6, "DesignServiceImpl.setColAttributeInfo()...");
		
		JetRptColAttr colAttr = null;
		String sDisplayName = "";
		Vector attripbutes = ds.getResourceAttrs();
		for(int i = 0; i < attripbutes.size(); i++){
			colAttr = (JetRptColAttr)attripbutes.elementAt(i);
			
			if(displayName.compareToIgnoreCase(colAttr.resourceName.get()) == 0){
				// When another object drives the display name, that formula's last value (index
				// size - 1) is formatted as text in the engine locale. If the formula yields no
				// values, the display name is set to an empty string.
				if(colAttr.displayName.isChangeByOther()){
					JRptSetEngine jRptSetEngine = viewCenter.getReportViewEngine().getRptSetEngine();
					
					List formulaValueList = null;
					
					try{
						// DSException is wrapped in JRScheduleException, while JRScheduleException
						// passes through unchanged.
						formulaValueList = GetValueTools.getFormulaValueList(jRptSetEngine, ds, colAttr.displayName.getChangeByObjectName().toUpperCase(), 0, 1);
					}catch (DSException e) {
						throw new JRScheduleException(e);
					}catch(JRScheduleException e){
						throw e;
					}
					if(formulaValueList != null && formulaValueList.size() > 0){
						DbValue valueObj = (DbValue)formulaValueList.get(formulaValueList.size() - 1);
						Locale locale = jRptSetEngine.getLocale();
						Vector otherFormatList = ReportFormat.getMoreFormat(DbValue.CHAR_DESC);
						sDisplayName = ReportFormat.getOneFormat(valueObj.desc.getSqlType(), (String)otherFormatList.get(0), locale).format((valueObj));
					}	
				}else{
					sDisplayName = colAttr.displayName.get();
				}
				dn.setDisplayName(sDisplayName);
				dn.setCanSort(colAttr.sort.get());
				dn.setCanSearch(colAttr.search.get());
				dn.setCanFilter(colAttr.filter.get());
				// Goto is allowed only when the attribute allows drilling and the mapping list
				// source is not 3.
				dn.setCanGoto(colAttr.drill.get() && (ds.getMappingListSrc() != 3));
				
				if (JRLog.isTrace(6)){
					JRLog.trace(6, "displayName: " + sDisplayName + " setCanGoto: " + colAttr.drill.get() + " && " + (ds.getMappingListSrc() != 3));
				}
				
				// Only the first matching attribute is applied.
				break;
			}	
		}
		
		JRLog.trace(6, "End of DesignServiceImpl.setColAttributeInfo().");
	}
	
	/**
	 * Candidate names come from the container's data container info. A db field or formula is kept
	 * only if its mapping name is among the names the mapping field container shows.
	 */
	public DisplayNameInformation getDisplayNameInfomationInComponent(String rptSetId, String rptName, String jetObjName, String engineKeyWord) throws JRScheduleException {
		if(JRLog.isTrace(6))
			JRLog.trace(6, new StringBuffer().append("DesignServiceImpl.getDisplayNameInfomationInComponent()..., rptSetId: ").append(rptSetId).append(" rptName: ").append(rptName).append(" compName: ").append(jetObjName).append(" engineKeyword: ").append(engineKeyWord).toString());
		
		ReportViewCenter reportViewCenter = resolveViewCenter(rptSetId, rptName);
		
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyWord);

		JetObject component = reportViewCenter.getReportView().nameToObject(jetObjName);
		JetRptDataContainer rptDataContainer = ReportTools.getDataContainer((JetRptObject)component, true);
		MappingFieldContainer mappingFieldContainer = reportViewCenter.getMappingFieldContainer(rptDataContainer.getInstName());
		
		//fields displayed in component
		Vector dbFieldNames = null;
		Vector fmlNames = null;
		// This is a duplicate-free union of the db field and formula names shown in the container.
		// If there is no mapping field container it stays empty, and no non-null entry passes the
		// filter below.
		Vector shownModeledInContainerDisplayNames = new Vector();
		
		if(mappingFieldContainer != null){ 
			dbFieldNames = mappingFieldContainer.getDbFieldNames();
			fmlNames = mappingFieldContainer.getFormulaNames(0);
			for(int i = 0; (dbFieldNames != null) && (i < dbFieldNames.size()); i++){
				if( !shownModeledInContainerDisplayNames.contains(dbFieldNames.elementAt(i)) )
					shownModeledInContainerDisplayNames.add(dbFieldNames.elementAt(i));
			}
			for(int i = 0; (fmlNames != null) && (i < fmlNames.size()); i++){
				if(!shownModeledInContainerDisplayNames.contains(fmlNames.elementAt(i)) )
					shownModeledInContainerDisplayNames.add(fmlNames.elementAt(i));
			}
		}
		
		DataContainerInfo dcInfo = DataContainerInfoFactory.newInstance().createDataContainerInfo(rptDataContainer, true, true);
		
		dbFieldNames = null;
		fmlNames = null;
		
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)reportViewCenter.getReportView().nameToObject(jetObjName));
		
		DisplayNameInformation dnInfo = new DisplayNameInformation();
		
		// A component without a data set yields an empty info object with default flags.
		if(dataSet == null) return dnInfo;
		
		if(dataSet.hasDisplayName())
			dnInfo.setActionLimitedByDisplayName(true);
		else
			dnInfo.setActionLimitedByDisplayName(false);
		
		dnInfo.setAlphabeticOrder(dataSet.isAlphabeticOrder());
		
		boolean usingBL = false;
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(ReportTools.getDataContainer((JetRptObject)component, true));
		// Container type 2 selects BL column names.
		if(containerType == DataContainerLogic.TYPE_BL_DATACONTAINER){
			usingBL = true;
		}
		
		if(usingBL){
			dbFieldNames = dcInfo.getDbFieldBlColNames(true);
			fmlNames = dcInfo.getFmlBlColNames(true);
		}else{
			dbFieldNames = dcInfo.getDbFields(true);
			fmlNames = dcInfo.getFmlNames(true);
		}
		
		fmlNames = (Vector)(ResourceTool.classfyFmlNames(
				dataSet.getCurrentUniverse(), 
				dataSet.getDataSourceName(), 
				dataSet.getQueryName(), usingBL, fmlNames).get(new Integer(104)));
		
		int i = 0;
		DisplayName displayName = null;
		//set DBFIELD display name types
		if(dbFieldNames != null){
			for(i = 0; i < dbFieldNames.size(); i++){
				displayName = createDisplayName(dataSet, (String)dbFieldNames.elementAt(i), usingBL, reportViewCenter, DisplayName.NAME_TYPE_DBFIELD);
				
				if((displayName == null) || shownModeledInContainerDisplayNames.contains(displayName.getMappingName()))
					dnInfo.addDisplayName(displayName);
			}
		}
		
		if(fmlNames != null){
			for(i = 0; i < fmlNames.size(); i++){
				displayName = createDisplayName(dataSet, (String)fmlNames.elementAt(i), usingBL, reportViewCenter, DisplayName.NAME_TYPE_FORMULA);
				
				if((displayName ==  null) || shownModeledInContainerDisplayNames.contains(displayName.getMappingName()))
					dnInfo.addDisplayName(displayName);
			}
		}
		
		// Group panels other than report panels also add their summaries as NAME_TYPE_SUMMARY,
		// always resolved with usingBL false.
		if(component instanceof JetRptGroupPanel && !(component instanceof JetRptReportPanel)){
			// The cast requires a JetRptDataSet; any other DataSet type throws ClassCastException.
			Hashtable summaryNameMap = getSummaryTable((JetRptDataSet)dataSet);
			String[] summaryNames = getSummaryNamesForGroupPanel((JetRptGroupPanel)component, summaryNameMap);
			for(int summaryCnt = 0; summaryCnt < summaryNames.length; summaryCnt++)
				dnInfo.addDisplayName(createDisplayName(dataSet, summaryNames[summaryCnt], false, reportViewCenter, DisplayName.NAME_TYPE_SUMMARY));
		}
		
		if(JRLog.isTrace(6))
			JRLog.trace(6, new StringBuffer().append("End of").append("DesignServiceImpl.getDisplayNameInfomationInComponent(), return: ").append(dnInfo).toString());
		return dnInfo;
	}
	
	/**
	 * Maps each table column index to the display names of the db fields whose cells cover that
	 * column. Containers that are not a JetRptNewTable give an empty map.
	 */
	public IntKeyHashtable getTableDisplayNameInfomationInComponent(String rptSetId, String rptName, String jetObjName, String engineKeyWord) throws JRScheduleException {
		IntKeyHashtable tableColMap = new IntKeyHashtable();
		ReportViewCenter reportViewCenter = resolveViewCenter(rptSetId, rptName);
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyWord);

		JetObject component = reportViewCenter.getReportView().nameToObject(jetObjName);
		JetRptDataContainer rptDataContainer = ReportTools.getDataContainer((JetRptObject)component, true);
		
		if(!(rptDataContainer instanceof JetRptNewTable))
			return tableColMap;
		
		DataSet dataSet = ReportTools.getDataSet((JetRptObject)reportViewCenter.getReportView().nameToObject(jetObjName));
		boolean hasBL = false;
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(ReportTools.getDataContainer((JetRptObject)component, true));
		
		if(containerType == DataContainerLogic.TYPE_BL_DATACONTAINER)
			hasBL = true;
		
		JetRptNewTable table = (JetRptNewTable)rptDataContainer;
		Vector allDbField = table.getAllDbField();
		for(int i = 0; i < allDbField.size(); i++) {
			JetRptDBField field = (JetRptDBField)allDbField.elementAt(i);
			JetObject container = (JetObject) field.getParent();
			// Fields that are not placed directly in a table cell are ignored.
			if(!(container instanceof JetRptTableCell)) continue;
			
			String columnName = field.columnName.get();
			String originalDisplayName = "";
			// BL tables use the node's display name, or an empty string when the node is not a
			// DataElementInfo. Other tables use the raw column name.
			if(hasBL) {
				BLNode blNode = findBLNode(dataSet, field.blColumnName.get());
				if(blNode != null && blNode instanceof DataElementInfo){
					originalDisplayName = ((DataElementInfo)blNode).getDisplayName();
				}
			} else {
				originalDisplayName = columnName;
			}
			
			int colIndex = ((JetRptTableCell)container).getXIndex();
			// A cell spanning several columns registers its name under each of them. For example,
			// XIndex 2 with ColNum 3 adds the name to columns 2, 3 and 4.
			for(int colInd = colIndex; colInd < colIndex + ((JetRptTableCell)container).getColNum(); colInd++) {
				Vector displayNames = (Vector) tableColMap.get(colInd);
				if(displayNames == null) {
					displayNames = new Vector();
					tableColMap.put(colInd, displayNames);
				}
				displayNames.add(originalDisplayName);
			}
		}
		return tableColMap;
	}
	
	public DrillPathInfo getDrillPathInfo(String rptSetId, String rptName,String engineKeyword, String dataContainerName) throws JRScheduleException {
		JRLog.trace(6, new StringBuffer().append("DesignService.getDrillPathInfo()..., rptSetId: ").append(rptSetId).append(" rptName: ").append(rptName).append(" engineKeyword: ").append(engineKeyword).append(" dcName: ").append(dataContainerName).toString());
		ReportViewCenter reportViewCenter = resolveViewCenter(rptSetId, rptName);
		reportViewCenter = cacheReportView(reportViewCenter, engineKeyword);
		InnerDrillPathInfo innerDrillPathInfo = reportViewCenter.getDrillPathInfo(dataContainerName);
		// Returns null when the view has no drill path for dataContainerName; otherwise the inner
		// info is wrapped in the public DrillPathInfo.
		DrillPathInfo drillPathInfo = innerDrillPathInfo == null ? null : new DrillPathInfo(innerDrillPathInfo);
		JRLog.trace(6, "End of DesignService.getDrillPathInfo(). return:\n" + drillPathInfo);
		return drillPathInfo;
	}

	/**
	 * Regenerates drill path info in every listed view and its sub reports; viewNames[i] holds the
	 * view names of reportNames[i], so viewNames must be at least as long as reportNames.
	 */
	private void regenerateDrillPathInfos(JRptSetEngine rptSetEngine, String[] reportNames, Vector[] viewNames) {
		for (int i = 0; i < reportNames.length; i++) {
			for (int j = 0; j < viewNames[i].size(); j++) {
				String viewName = (String) viewNames[i].elementAt(j);
				JReportEngine viewEngine = rptSetEngine.getReportViewEngine(reportNames[i], viewName);
				JSubReportEngine[] subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
				Object unused = null;
				// index -1 stands for the view engine itself, the others for its sub report engines
				for (int k = -1; k < subEngines.length; k++) {
					JReportEngine engine;
					if (k == -1) {
						engine = viewEngine;
					} else {
						engine = subEngines[k];
					}
					ReportViewCenter viewCenter = engine.getReportViewCenter();
					String[] dcNames = viewCenter.getAllDataContainerNames();
					for (int m = 0; dcNames != null && m < dcNames.length; m++) {
						if (ReportTools.isDrillPathComponent((JetRptDataContainer) viewCenter.getOriReportView()
								.nameToObject(dcNames[m]))) {
							try {
								viewCenter.generateDrillPathInfo(dcNames[m], -1, null);
							} catch (JRScheduleException e) {
								JRLog.error(2, e);
							}
						}
					}
				}
			}
		}
	}

	public boolean canReset(String reportSetName, String reportName, String compName,
							String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.canReset()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)jrEngines.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.resolveViewCenter(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		// Looks the component up in the initial view when one exists, otherwise in the original
		// view; an unknown name gives false rather than an error.
		if((viewCenter.getInitialView() == null ? viewCenter.getOriReportView() : viewCenter.getInitialView())
				.nameToObject(compName) == null)
			return false;
		return true;
	}

	public ReportRst setLimitedRecords(String reportSessionId, int limitedRecNum) {
		JRLog.trace(6, "DesignService.setLimitedRecords()...," +
				" rptSetId: " + reportSessionId);
		JREngine session = (JREngine)jrEngines.get(reportSessionId);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSessionId }, null);
			JRLog.error(2, 86017, new String[] { reportSessionId }, e);
		}
		JRptSetEngine rptSetEngine = session.getRptSetEngine();
		rptSetEngine.setLimitedRecNum(limitedRecNum);
		JetRptReportSet reportSet = rptSetEngine.getReportSet();
		String rptName = reportSet.getCurReportId();
		String viewName = reportSet.getReport(rptName).getCurViewName();
		Map curActions = new Hashtable();
		JReportEngine curViewEngine = rptSetEngine.getReportSetCenter().getReportViewCenter(rptName, viewName)
				.getReportViewEngine();
		// Limiting records touches every dataset in use, so every view and sub report is marked
		// for a raw data refresh, not just the current one.
		Vector viewEngines = rptSetEngine.getAllReportViewEngines();
		for (int i = 0; i < viewEngines.size(); i++) {
			JReportEngine viewEngine = (JReportEngine) viewEngines.elementAt(i);
			// The current view shares curActions, so its entries reach runReport at the end; other
			// views fill a map of their own.
			Map actions = curViewEngine == viewEngine ? curActions : new Hashtable();
			JSubReportEngine[] subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
			for (int j = -1; j < subEngines.length; j++) {
				JReportEngine engine = j == -1 ? viewEngine : subEngines[j];
				ReportViewCenter viewCenter = engine.getReportViewCenter();
				Vector usedDataSets = viewCenter.getUsedDataSet();
				ActionRst actionRst = new ActionRst();
				for (int k = 0; k < usedDataSets.size(); k++) {
					actionRst.addDataSetNamesToRefreshRawData((String) usedDataSets.elementAt(k));
				}
				actionRst.setOriDCRootNode(viewCenter.getRootDataContainer());
				// Other views are stopped and keep their pending action for later; the current
				// view is not stopped here because runReport handles it.
				if (curViewEngine != viewEngine) {
					engine.stopLayoutOnly();
					viewCenter.setActionRst(actionRst);
				}
				actions.put(emptyToZero(engine.getEngineKeyWord()), actionRst);
			}
			if (curViewEngine != viewEngine) {
				String otherRptName = viewEngine.getReportViewCenter().getRptCenter().getRptName();
				String otherViewName = viewEngine.getReportViewCenter().getViewName();
				try {
					prepareRunReport(rptSetEngine, otherRptName, otherViewName, actions, new HashMap(), new HashMap());
				} catch (JRSInvalidParameterException e) {
					e.printStackTrace();
				}
			}
		}
		return runReport(reportSessionId, rptName, viewName, curActions);
	}

	public ReportRst changeParameterValues(String reportSessionId, Map paramValues) {
		JRLog.trace(6, "DesignService.changeParameterValues()...," +
				" rptSetId: " + reportSessionId + " mParamValue: " + paramValues);
		JREngine session = (JREngine)jrEngines.get(reportSessionId);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSessionId }, null);
			JRLog.error(2, 86017, new String[] { reportSessionId }, e);
		}
		JRptSetEngine rptSetEngine = session.getRptSetEngine();
		rptSetEngine.getParamsBuffer();
		JetRptReportSet reportSet = rptSetEngine.getReportSet();
		String rptName = reportSet.getCurReportId();
		String viewName = reportSet.getReport(rptName).getCurViewName();
		// With no parameter values nothing is rerun and status 0 is returned.
		if (paramValues != null && !paramValues.isEmpty()) {
			try {
				rptSetEngine.changeParamValues(paramValues);
			} catch (JRScheduleException e) {
				// A rejected parameter change returns status 3 before any engine is touched.
				return new ReportRst(reportSessionId, rptName, viewName, 3, e, null);
			}
			Vector paramNames = new Vector();
			for (String paramName : (Set<String>) paramValues.keySet()) {
				// Names are upper-cased, so mapping fields and dataset parameters only match when
				// they are upper case too.
				paramNames.addElement(paramName.toUpperCase());
			}
			Map curActions = new Hashtable();
			JReportEngine curViewEngine = rptSetEngine.getReportSetCenter()
					.getReportViewCenter(rptName, viewName).getReportViewEngine();
			Vector viewEngines = rptSetEngine.getAllReportViewEngines();
			new Vector();
			for (int i = 0; i < viewEngines.size(); i++) {
				JReportEngine viewEngine = (JReportEngine) viewEngines.elementAt(i);
				Map actions = curViewEngine == viewEngine ? curActions : new Hashtable();
				JSubReportEngine[] subEngines = viewEngine.getReportViewCenter().getAllSubReportEngine();
				for (int j = -1; j < subEngines.length; j++) {
					ActionRst actionRst = new ActionRst();
					JReportEngine engine = j == -1 ? viewEngine : subEngines[j];
					ReportViewCenter viewCenter = engine.getReportViewCenter();
					actionRst.setOriDCRootNode(viewCenter.getRootDataContainer());
					String[] dcNames = viewCenter.getAllDataContainerNames();
					for (int k = 0; k < dcNames.length; k++) {
						Vector mappingFields = viewCenter.getMappingFields(1, dcNames[k]);
						// Only mapping fields that are among the changed parameters are kept; any
						// match marks the container for modification.
						mappingFields.retainAll(paramNames);
						if (!mappingFields.isEmpty()) {
							actionRst.addDataContainerNamesToModify(dcNames[k]);
						}
					}
					Vector usedDataSets = viewCenter.getUsedDataSet();
					ReportSetCenter rptSetCenter = viewCenter.getRptCenter().getRptSetCenter();
					try {
						for (int k = 0; k < usedDataSets.size(); k++) {
							String dataSetName = (String) usedDataSets.elementAt(k);
							// A dataset is refreshed when its own parameters use a changed one;
							// query parameters are only checked when they do not.
							Vector dsParams = retainNames(paramNames, rptSetCenter.getDataSetParameters(dataSetName));
							if (dsParams != null && !dsParams.isEmpty()) {
								actionRst.addDataSetNamesToRefreshRawData(dataSetName);
							} else {
								Vector queryParams = retainNames(paramNames, rptSetCenter.getQueryParameters(dataSetName));
								if (queryParams != null && !queryParams.isEmpty()) {
									actionRst.addDataSetNamesToRefreshRawData(dataSetName);
								}
							}
						}
					} catch (JRScheduleException e) {
						// A failed parameter lookup returns status -1 and leaves the rest of the
						// engines unvisited.
						return new ReportRst(reportSessionId, rptName, viewName, -1, e, null);
					}
					// Other views are only stopped when they have something to redo.
					if (!actionRst.isEmpty() && curViewEngine != viewEngine) {
						engine.stopLayoutOnly();
						viewCenter.setActionRst(actionRst);
					}
					actions.put(emptyToZero(engine.getEngineKeyWord()), actionRst);
				}
				if (curViewEngine != viewEngine) {
					String otherRptName = viewEngine.getReportViewCenter().getRptCenter().getRptName();
					String otherViewName = viewEngine.getReportViewCenter().getViewName();
					try {
						prepareRunReport(rptSetEngine, otherRptName, otherViewName, actions, new HashMap(), new HashMap());
					} catch (JRSInvalidParameterException e) {
						e.printStackTrace();
					}
				}
			}
			return runReport(reportSessionId, rptName, viewName, curActions);
		}
		return new ReportRst(reportSessionId, rptName, viewName, 0, null, this);
	}

	// returns the elements of params that are also in names, or null when either side is empty
	private Vector retainNames(Vector names, Object[] params) {
		if (names != null && !names.isEmpty() && params != null && params.length != 0) {
			Vector common = new Vector();
			for (int i = 0; i < params.length; i++) {
				common.addElement(params[i]);
			}
			common.retainAll(names);
			return common;
		}
		return null;
	}
	
	public boolean canConvertToChart(String reportSetName, String reportName, String compName,
							String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.canConvertToChart()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)jrEngines.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.resolveViewCenter(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		// Unlike the empty-dataset case, a component that is not a crosstab is an error, not
		// false.
		JetObject compObj = viewCenter.getReportView().nameToObject(compName);
		if(!(compObj instanceof JetRptCTCrossTab)){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250010, new String[] { compName }, null);
			JRLog.error(2, 86024, new String[] { compName }, e);
			throw e;
		}
		JetRptCTCrossTab crossTab = (JetRptCTCrossTab)compObj;
		DataSet dataSet = ReportTools.getDataSet(crossTab);
		if(dataSet == null)
			return false;

		Vector components = crossTab.getChildren();
		// Counts row and column header fields, which are the dimensions.
		int fieldNum = 0;// 维度个数，即行域和列域字段之和
		boolean isContainRowOrColF = false;
		boolean containNoDisAggField = false;
		int aggNum = 0;
		for (int i = 0; i < components.size(); i++) {
			Object co = components.elementAt(i);
			if (co instanceof JetRptCTHdDBField) {
				fieldNum++;
				String column = ((JetRptCTHdDBField) co).columnName.get();
				// In data container type 2 the header is resolved through its business logic
				// column instead of its column name.
				if (ObjectLogicFactory.getDataContainerLogic().getDataContainerType(crossTab) == DataContainerLogic.TYPE_BL_DATACONTAINER)
					column = ((JetRptCTHdDBField) co).blColumnName.get();
				int fieldType = getSqlType((JetUResourceEntity) dataSet.getResourceByName(column));
				if(com.mirevo.api.datatypes.Types.isNumeric(fieldType))
				    isContainRowOrColF = true;
			}
			if (co instanceof JetRptCTAggInfo) {
				String blColumnName = ((JetRptCTAggInfo)co).blColumnName.get();
				String fieldName = ((JetRptCTAggInfo)co).field.get();
				// An aggregate on a business logic column uses that column's type; otherwise the
				// result type of the aggregate function over the field's type is checked.
				// Aggregates naming neither are not counted.
				if(!(blColumnName == null || blColumnName.trim().length() == 0)){
					int sqlDataType = ObjectLogicFactory.getDataSetLogic()
					.getDataSqlType(
							dataSet.getCurrentUniverse(),
							dataSet.getDataSourceName(),
							dataSet.getQueryName(), true, blColumnName);
					if(!com.mirevo.api.datatypes.Types.isNumeric(sqlDataType))
					    containNoDisAggField = true;
					aggNum++;
				}else if(fieldName != null && fieldName.trim().length()!=0){
					int sqlDataType = ObjectLogicFactory.getDataSetLogic().getDataSqlType(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), false, fieldName);
					String aggFunc = ((JetRptCTAggInfo)co).aggFunc.get();
					int newType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(aggFunc, sqlDataType);
					if(!com.mirevo.api.datatypes.Types.isNumeric(newType))
						containNoDisAggField = true;
					aggNum++;
				}
			}
		}
		// Any non-numeric aggregate blocks the chart. With at least two members in total: no
		// dimensions gives false, dimensions without aggregates need a numeric dimension, and
		// otherwise true. Examples: one aggregate alone is 0 + 1 = 1, false; a numeric row field
		// and a text column field with no aggregates is 2 + 0, true.
		if(containNoDisAggField)
			return false;
		if(fieldNum + aggNum <= 1)
			return false;
		if(fieldNum == 0)
			return false;
		else if(aggNum == 0){
			return isContainRowOrColF;
		}
		return true;
	}
	
	public boolean canConvertToCrosstab(String reportSetName ,String reportName, String compName,
							String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.canConvertToCrosstab()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)jrEngines.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.resolveViewCenter(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		// A component that is not a chart is an error, not false.
		JetObject compObj = viewCenter.getReportView().nameToObject(compName);
		if(!(compObj instanceof JetRptChartPlatform)){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250010, new String[] { compName }, null);
			JRLog.error(2, 86024, new String[] { compName }, e);
			throw e;
		}
		JetRptChartPlatform chart = (JetRptChartPlatform)compObj;
		DataSet dataSet = ReportTools.getDataSet(chart);
		if(dataSet == null)
			return false;
		
		Vector resources = getChartDrillMappingNames(chart.getDefinition());//获取图表定义中可用的字段名
		boolean isBLMode = (ObjectLogicFactory.getDataContainerLogic().getDataContainerType(chart) == DataContainerLogic.TYPE_BL_DATACONTAINER);
		for (int i = 0; i < resources.size(); i++) {
			String mappingName = (String) resources.elementAt(i);
			// In business logic mode the chart refers to data elements; their referenced mapping
			// name is used, and an unresolved element becomes an empty mapping name.
			if(isBLMode){
				DataElementInfo node = null;
				BLNode curBlNode = findBLNode(dataSet, mappingName);
				if(curBlNode != null && curBlNode instanceof DataElementInfo)
					node = (DataElementInfo)curBlNode;
				if(node == null)
					mappingName = "";
				else
					mappingName = node.getRefMappingName();
			}
			JetUResourceEntity resEntity = (JetUResourceEntity) dataSet.getResourceByName(mappingName);
			if(resEntity instanceof JetUFormulaInterface){
				int formulaType = ReportTools.getFormulaType(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), (JetUFormula)resEntity);
				// Any formula field whose type is not 104 blocks the conversion; plain fields
				// never do.
				if(formulaType != 104){
					return false;
				}
			}
		}
		return true;
	}

	public ReportRst stopLayout(String reportSessionId, String reportName) {
		JRLog.trace(6, "DesignService.stopLayout()...," +
				" rptSetId: " + reportSessionId);
		JREngine session = (JREngine)jrEngines.get(reportSessionId);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSessionId }, null);
			JRLog.error(2, 86017, new String[] { reportSessionId }, e);
		}
		JRptSetEngine rptSetEngine = session.getRptSetEngine();

		JetRptReportSet reportSet = rptSetEngine.getReportSet();
		String rptName = reportName;
		String viewName = reportSet.getReport(rptName).getCurViewName();
		
		ReportViewCenter viewCenter = rptSetEngine.getReportSetCenter()
						.getReportViewCenter(rptName, viewName);
        JReportEngine viewEngine = viewCenter.getReportViewEngine();
        
        // Only layout is stopped; the method then blocks until the engine reports it has finished.
        viewEngine.stopLayoutOnly();
        
        JCommunicator comm = (JCommunicator)viewEngine.getCommunicator();
        // wait(50) releases this monitor between checks, so other synchronized code on this object
        // can run; an interrupt is swallowed and waiting continues.
        synchronized(this){
        	while(!comm.isEngineFinished()){
        		try {
					this.wait(50);
				} catch (InterruptedException e) {
				}
        	}
        }
		// Always null, whatever the engine state.
		return null;
	}
	
	public boolean isMainBandedObject(String reportSetName, String reportName,
			String compName, String viewName) throws JRScheduleException {
		JRLog.trace(6, "DesignService.isMainBandedObject()...," +
				" rptSetId: " + reportSetName +" rptName: " + reportName +" compName: " + compName);
		JREngine session = (JREngine)jrEngines.get(reportSetName);
		if(session == null){
			JRSInvalidParameterException e = new JRSInvalidParameterException(250001, new String[] { reportSetName }, null);
			JRLog.error(2, 86017, new String[] { reportSetName }, e);
			throw e;
		}
		ReportViewCenter viewCenter = this.resolveViewCenter(reportSetName,reportName);
		viewCenter = this.cacheReportView(viewCenter, viewName);
		JetObject compObj = viewCenter.getReportView().nameToObject(compName);
		if(!(compObj instanceof JetRptSectionObject)){
			return false;
		}
		// Section objects count as main banded only when no page start or page end governs them.
		return !followsPageStartOrEnd(compObj);
	}

	/**
	 * Walks up the parents and is true once an ancestor level is under a page start or page end;
	 * reaching the report body ends the walk with false, so every chain is expected to reach a
	 * JetRptReportBody first.
	 */
	private boolean followsPageStartOrEnd(JetObject compObj) {
		if(compObj instanceof JetRptReportBody)
			return false;
		JetObject parent = (JetObject)compObj.getParent();
		if(!(parent instanceof JetRptPagePanel)){
			Vector children = parent.getChildren();
			int index = children.indexOf(compObj);
			// Only siblings placed before the object count; a page start after it does not govern
			// it.
			for (int j = 0; j < index; j++) {
				Object object = children.elementAt(j);
				if(object instanceof JetRptPageStart)
					return true;
			}
		}else{
			// Inside a page panel the page start and end are found among its referenced objects,
			// not among its children.
			Vector refObjects = ((JetRptPagePanel)parent).getRefObjects();
			for (int j = 0; refObjects != null && j < refObjects.size(); j++) {
				Object object = refObjects.elementAt(j);
				if(object instanceof JetRptPageStart || object instanceof JetRptPageEnd)
					return true;
			}
		}
		return followsPageStartOrEnd(parent);
	}

	/**
	 * Returns the upper-cased column names a drill operation refers to. The result is an empty
	 * Vector when there is no component name, no data container, a type 0 container without
	 * "dhtml_view", an unhandled operation type, or no data set for a container of another type.
	 */
	private Vector generateDrillPathInfo(String engineKey, int operType, Hashtable parameters) throws JRScheduleException {
		JREngine rptEngine = (JREngine) jrEngines.get(engineKey);
		ReportViewCenter rptViewCenter = resolveViewCenter(engineKey, rptEngine.getRptSetEngine().getReportSet().getCurReportId());
		String rptViewName = (String) parameters.get("engine_keyword");
		rptViewCenter = cacheReportView(rptViewCenter, rptViewName);
		JetRptReport rpt = rptViewCenter.getReportView();
		String compName = null;
		Object temp = parameters.get("comp_name");
		// "comp_name" may arrive as a single String or as an array, and only the first array
		// element is used.
		if (temp instanceof String) {
			compName = (String) temp;
		} else if (temp instanceof String[]) {
			compName = ((String[]) temp)[0];
		}
		if (compName == null) {
			return new Vector();
		}
		JetRptObject obj = (JetRptObject) rpt.nameToObject(compName);
		JetRptDataContainer container = ReportTools.getDataContainer(obj, true);
		if (container == null) {
			return new Vector();
		}
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(container);
		Vector tempNames = new Vector();
		boolean blColumn = true;
		String dhtml_View = (String) parameters.get("dhtml_view");
		// Only container types 0 and 2 keep business-logic column names. Every other type falls
		// back to physical column names. Type 0 also needs "dhtml_view" to locate its business
		// logic.
		if (containerType != DataContainerLogic.TYPE_BLANK_DATACONTAINER && containerType != DataContainerLogic.TYPE_BL_DATACONTAINER) {
			blColumn = false;
		} else if (containerType == DataContainerLogic.TYPE_BLANK_DATACONTAINER) {
			if (dhtml_View == null) {
				return new Vector();
			}
		}
		// the operation type decides which column names are collected
		switch (operType) {
		case 63:
		case 64:
			tempNames = getGroupPanelColumnNames(rpt, parameters, blColumn);
			break;
		case 74:
			tempNames = getFieldColumnNames(rpt, parameters, blColumn);
			break;
		case 76:
			tempNames = getColumnNamesInTableColumn(rpt, parameters, blColumn);
			break;
		default:
			return new Vector();
		}
		JetUUniverse universe = null;
		String databaseName = null;
		String queryName = null;
		JBusinessLogic accessController = null;
		// For type 0, universe, database and query come from the business logic matched by
		// "dhtml_view". Other types take them from the component's data set.
		if (containerType == DataContainerLogic.TYPE_BLANK_DATACONTAINER) {
			JetObject temProduct = findBusinessLogicForView(rptViewCenter, dhtml_View).getQuery();
			universe = rpt.getReportset().getUniverse();
			databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) temProduct).name.get();
			queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) temProduct);
		} else {
			DataSet ds = ReportTools.getDataSet(obj);
			if (ds == null) {
				return new Vector();
			}
			universe = ds.getCurrentUniverse();
			databaseName = ds.getDataSourceName();
			queryName = ds.getQueryName();
		}
		Vector namesTemp = new Vector();
		for (int i = 0; i < tempNames.size(); i++) {
			String name = null;
			// In business-logic mode, a name that does not resolve to a DataElementInfo is
			// skipped, and for one that does, its mapping name is used. Otherwise the name is kept
			// as given. Every kept name is upper-cased, so "Sales" becomes "SALES".
			if (blColumn) {
				BLNode node = getBLNode(universe, databaseName, queryName, (String) tempNames.get(i));
				if (!(node instanceof DataElementInfo)) {
					continue;
				}
				DataElementInfo eleInfo = (DataElementInfo) node;
				name = eleInfo.getRefMappingName();
			} else {
				name = (String) tempNames.get(i);
			}
			namesTemp.add(name.toUpperCase());
		}
		return namesTemp;
	}

	/**
	 * Returns null when the query has no business logic.
	 */
	private BLNode getBLNode(JetUUniverse universe, String databaseName, String queryName, String name) {
		JetUQueriable queriable = universe.getQueriableByResourceName(databaseName, queryName);
		JBusinessLogic blData = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
		if (blData != null) {
			return blData.get(name);
		} else {
			return null;
		}
	}

	/**
	 * Collects the parameter names an interaction depends on. The switch picks the seed names,
	 * whether they are business-logic names, and whether the result is multi-valued. Operations
	 * 87, 92 and 103 seed nothing but still pick up query and pre-expression parameters. An
	 * unhandled type returns an info with nothing set.
	 */
	private InteractionParameterInfo getAccessBlName(String engineKey, int operType, Hashtable parameters) throws JRScheduleException {
		InteractionParameterInfo info = new InteractionParameterInfo();
		JREngine rptEngine = (JREngine) jrEngines.get(engineKey);
		ReportViewCenter rptViewCenter = resolveViewCenter(engineKey, rptEngine.getRptSetEngine().getReportSet().getCurReportId());
		String rptViewName = (String) parameters.get("engine_keyword");
		rptViewCenter = cacheReportView(rptViewCenter, rptViewName);
		JetRptReport rpt = rptViewCenter.getReportView();
		String compName = null;
		Object temp = parameters.get("comp_name");
		if (temp instanceof String) {
			compName = (String) temp;
		} else if (temp instanceof String[]) {
			compName = ((String[]) temp)[0];
		}
		String dhtml_View = (String) parameters.get("dhtml_view");
		boolean blColumn = true;
		boolean multiValue = false;
		Vector tempNames = new Vector();
		// the operation type decides which resource names are collected
		switch (operType) {
		case 9:
		case 47:
		case 84:
			tempNames = getFilterResourceNames(rpt, parameters);
			blColumn = false;
			break;
		case 11:
			tempNames = getMarkedPropertyNames(parameters);
			blColumn = false;
			break;
		case 24:
			tempNames = getMeasureNames(parameters);
			break;
		case 25:
			tempNames = getDimensionNames(parameters);
			break;
		case 26:
		case 27:
			tempNames = getGroupName(parameters);
			multiValue = true;
			break;
		case 31:
			tempNames = getDrillDestination(parameters);
			break;
		case 32:
		case 33:
			tempNames = getDrillDestination(parameters);
			multiValue = true;
			break;
		case 34:
		case 37:
			// Drill operations read the component from "drill_source" instead of "comp_name".
			compName = (String) parameters.get("drill_source");
			tempNames = getDrillDestination(parameters);
			break;
		case 35:
		case 36:
		case 38:
		case 39:
			compName = (String) parameters.get("drill_source");
			tempNames = getDrillDestination(parameters);
			multiValue = true;
			break;
		case 73:
			tempNames = getInsertedFieldNames(parameters);
			break;
		case 75:
			tempNames = getTableColumnFieldNames(parameters);
			break;
		case 83:
			tempNames = getSortMappingName(parameters);
			blColumn = false;
			break;
		case 87:
		case 92:
		case 103:
			break;
		case 94:
			// These operations replace both the component name and the "dhtml_view" value read
			// earlier, using "parent_container" and "bl_name".
			compName = (String) parameters.get("parent_container");
			dhtml_View = (String) parameters.get("bl_name");
			tempNames = getCrosstabFieldNames(parameters);
			break;
		case 95:
			compName = (String) parameters.get("parent_container");
			dhtml_View = (String) parameters.get("bl_name");
			tempNames = getAvailableDrillMappingName(parameters);
			break;
		case 96:
			compName = (String) parameters.get("parent_container");
			dhtml_View = (String) parameters.get("bl_name");
			tempNames = getSectionObjectFieldNames(parameters);
			break;
		case 97:
			tempNames = getAvailableDrillMappingName(parameters);
			break;
		case 98:
			tempNames = getFieldName(parameters);
			break;
		default:
			return info;
		}
		// This check has to follow the switch because several cases replace compName.
		if (compName == null) {
			return info;
		}

		JetRptObject obj = (JetRptObject) rpt.nameToObject(compName);
		JetRptDataContainer container = ReportTools.getDataContainer(obj, true);
		if (container == null) {
			return info;
		}
		int containerType = ObjectLogicFactory.getDataContainerLogic().getDataContainerType(container);
		if (containerType != DataContainerLogic.TYPE_BLANK_DATACONTAINER && containerType != DataContainerLogic.TYPE_BL_DATACONTAINER) {
			blColumn = false;
		} else if (containerType == DataContainerLogic.TYPE_BLANK_DATACONTAINER) {
			if (dhtml_View == null) {
				return info;
			}
		}
		JetUUniverse universe = null;
		String databaseName = null;
		String queryName = null;
		JBusinessLogic accessController = null;
		String[] tempQueryParamNames = null;
		if (containerType == DataContainerLogic.TYPE_BLANK_DATACONTAINER) {
			JetObject tempProduct = findBusinessLogicForView(rptViewCenter, dhtml_View).getQuery();
			universe = rpt.getReportset().getUniverse();
			databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) tempProduct).name.get();
			queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) tempProduct);
			tempQueryParamNames = ResourceTool.getQueryParamNames(universe, databaseName, queryName);
		} else {
			DataSet ds = ReportTools.getDataSet(obj);
			if (ds == null) {
				return info;
			}
			universe = ds.getCurrentUniverse();
			databaseName = ds.getDataSourceName();
			queryName = ds.getQueryName();
		}
		// The resource lookup comes first. The query's own parameter names and the names
		// referenced by "pre_expression" are appended afterwards, each only if not already in the
		// list.
		Vector names = ResourceTool.getParameterNames(universe, databaseName, queryName, blColumn, tempNames);
		if (tempQueryParamNames != null)
			for (int i = 0; i < tempQueryParamNames.length; i++) {
				if (!names.contains(tempQueryParamNames[i])) {
					names.add(tempQueryParamNames[i]);
				}
			}
		// Pre-expression names are always looked up as business-logic names, whatever blColumn
		// holds.
		Vector parmTemp = ResourceTool.getParameterNames(universe, databaseName, queryName, true, getPreFilterResourceNames(parameters));
		if (parmTemp != null)
			for (int i = 0; i < parmTemp.size(); i++) {
				if (!names.contains(parmTemp.elementAt(i))) {
					names.add(parmTemp.elementAt(i));
				}
			}
		info.setParameterNames(names);
		info.setMultiValue(multiValue);
		return info;
	}

	/**
	 * Scans every query of every database and returns the first business logic whose qualifiedName
	 * value equals dhtmlView. Returns null when none matches.
	 */
	private JBusinessLogic findBusinessLogicForView(ReportViewCenter rptViewCenter, String dhtmlView) {
		JetUUniverse universe = rptViewCenter.getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse();
		Vector dbNames = universe.getAllDatabaseNames();
		for (int i = 0; i < dbNames.size(); i++) {
			String databaseName = (String) dbNames.elementAt(i);
			Vector queryNames = universe.getQueriables(databaseName);
			for (int j = 0; j < queryNames.size(); j++) {
				JetUQueriable queryName = (JetUQueriable) queryNames.elementAt(j);
				Object ac = null;
				JBusinessLogic blData = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queryName);
				String blname = "";
				if (blData != null) {
					if (qualifiedName(databaseName, ObjectLogicFactory.getDataSetLogic().getQueryName(queryName), blData.getName()).equals(dhtmlView)) {
						return blData;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects the property names whose mark is Boolean true, first from "marks"/"properties",
	 * then from "render_marks"/"render_properties". Every mark value must be a Boolean. The order
	 * within each group follows Hashtable enumeration and is not stable.
	 */
	private Vector getMarkedPropertyNames(Hashtable parameters) {
		Hashtable names = (Hashtable) parameters.get("properties");
		Hashtable marks = (Hashtable) parameters.get("marks");
		Hashtable renderNames = (Hashtable) parameters.get("render_properties");
		Hashtable renderMarks = (Hashtable) parameters.get("render_marks");
		Vector temp = new Vector();
		if (marks != null) {
			Enumeration keys = marks.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (((Boolean) marks.get(key)).booleanValue()) {
					temp.addElement(names.get(key));
				}
			}
		}
		if (renderMarks != null) {
			Enumeration keys = renderMarks.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (((Boolean) renderMarks.get(key)).booleanValue()) {
					temp.addElement(renderNames.get(key));
				}
			}
			return temp;
		}
		return temp;
	}

	/**
	 * Returns the resource names referenced by "filter_expression" on the data set of "comp_name".
	 * The result is empty when there is no filter or when conversion throws ConditionException.
	 */
	private Vector getFilterResourceNames(JetRptReport rpt, Hashtable parameters) {
		JetRptDataSet dataSet = (JetRptDataSet) (ReportTools.getDataSet((JetRptObject) rpt.nameToObject((String) parameters.get("comp_name"))));
		IExpression filter = (IExpression) parameters.get("filter_expression");
		if (filter != null) {
			CvIExpression cvExp = new CvIExpression();
			JetFilterExpression expression = null;
			try {
				expression = cvExp.cvIExpresstion(filter);
			} catch (ConditionException e) {
				return new Vector();
			}
			List temp = JetFilterExpressionToolKit.getFilterResourceList(dataSet, expression);
			return new Vector(temp);
		}
		return new Vector();
	}

	/**
	 * Works like getFilterResourceNames, but without a data set. The expression is taken from the
	 * IExpressionInfo under "pre_expression".
	 */
	private Vector getPreFilterResourceNames(Hashtable parameters) {
		IExpressionInfo filter = (IExpressionInfo) parameters.get("pre_expression");
		if (filter == null) {
			return new Vector();
		}
		IExpression exp = filter.getIExp();
		if (exp != null) {
			CvIExpression cvExp = new CvIExpression();
			JetFilterExpression expression = null;
			try {
				expression = cvExp.cvIExpresstion(exp);
			} catch (ConditionException e) {
				return new Vector();
			}
			List temp = JetFilterExpressionToolKit.getFilterResourceList(null, expression);
			return new Vector(temp);
		}
		return new Vector();
	}

	/**
	 * The result always has exactly one element, which may be null if "drill_destination" is
	 * absent.
	 */
	private Vector getDrillDestination(Hashtable parameters) {
		String destination = (String) parameters.get("drill_destination");
		Vector vector = new Vector();
		vector.add(destination);
		return vector;
	}

	private Vector getInsertedFieldNames(Hashtable parameters) {
		String[] fieldNames = (String[]) parameters.get("field_names");
		Vector temp = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			temp.add(fieldNames[i]);
		}
		return temp;
	}

	/**
	 * Stops at the first field that is not a JetRptDBField and returns only the names collected
	 * before it. Later fields are ignored, even when they are DB fields.
	 */
	private Vector getFieldColumnNames(JetRptReport rpt, Hashtable parameters, boolean blColumn) {
		String[] fieldNames = (String[]) parameters.get("field_names");
		Vector names = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			JetRptField field = (JetRptField) rpt.nameToObject(fieldNames[i]);
			if (!(field instanceof JetRptDBField)) {
				return names;
			} else if (blColumn) {
				names.add(((JetRptDBField) field).blColumnName.get());
			} else {
				names.add(((JetRptDBField) field).columnName.get());
			}
		}
		return names;
	}

	/**
	 * "column_index" must be a decimal string, since Integer.parseInt throws NumberFormatException
	 * otherwise. Only cells whose parent is a table detail contribute, and only through their
	 * direct JetRptDBField children.
	 */
	private Vector getColumnNamesInTableColumn(JetRptReport rpt, Hashtable parameters, boolean blColumn) {
		Vector names = new Vector();
		String tableName = (String) parameters.get("comp_name");
		int columnIndex = Integer.parseInt((String) parameters.get("column_index"));
		JetRptNewTable table = (JetRptNewTable) rpt.nameToObject(tableName);
		TableLogic logic = ObjectLogicFactory.getTableLogic();
		Vector cells = logic.getTableCells(logic.getTableColumn(table, columnIndex));
		for (int i = 0; i < cells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) cells.elementAt(i);
			if (cell.getParent() instanceof JetRptTableDetail) {
				Vector children = cell.getChildren();
				for (int k = 0; k < children.size(); k++) {
					Object obj = children.elementAt(k);
					if (obj instanceof JetRptDBField) {
						if (blColumn) {
							names.add(((JetRptDBField) obj).blColumnName.get());
						} else {
							names.add(((JetRptDBField) obj).columnName.get());
						}
					}
				}
			}
		}
		return names;
	}

	/**
	 * The name comes from the group panel that owns the "header_name" object. It is the panel's
	 * business-logic column or its group-by field.
	 */
	private Vector getGroupPanelColumnNames(JetRptReport rpt, Hashtable parameters, boolean blColumn) {
		Vector result = new Vector();
		String fieldName = (String) parameters.get("comp_name");
		String headName = (String) parameters.get("header_name");
		JetRptObject obj = (JetRptObject) rpt.nameToObject(headName);
		JetRptGroupPanel parent = (JetRptGroupPanel) (obj.getParent());
		if (blColumn) {
			result.add(parent.blColumnName.get());
		} else {
			result.add(parent.groupBy.get());
		}
		return result;
	}

	/**
	 * Returns "mapping_name" only when "is_asc" passes Tools.isValidBooleanStr. Otherwise the
	 * result is empty.
	 */
	private Vector getSortMappingName(Hashtable parameters) {
		String name = (String) parameters.get("mapping_name");
		String isCheck = (String) parameters.get("is_asc");
		Vector vector = new Vector();
		if (Tools.isValidBooleanStr(isCheck)) {
			vector.add(name);
		}
		return vector;
	}
	
	private Vector getFieldName(Hashtable parameters){
		String name = (String)parameters.get("field_name");
		Vector temp = new Vector();
		temp.add(name);
		return temp;
	}

	private Vector getTableColumnFieldNames(Hashtable parameters) {
		String[] fieldNames = (String[]) parameters.get("field_names");
		Vector temp = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			temp.add(fieldNames[i]);
		}
		return temp;
	}

	private Vector getMeasureNames(Hashtable parameters) {
		String[] fomulas = (String[]) parameters.get("measure_name");
		Vector vector = new Vector();
		for (int i = 0; i < fomulas.length; i++) {
			vector.add(fomulas[i]);
		}
		return vector;
	}

	private Vector getDimensionNames(Hashtable parameters) {
		String[] fieldNames = (String[]) parameters.get("dimension_names");
		Vector temp = new Vector();
		for (int i = 0; i < fieldNames.length; i++) {
			temp.add(fieldNames[i]);
		}
		return temp;
	}

	private Vector getGroupName(Hashtable parameters) {
		String group = (String) parameters.get("group_name");
		Vector temp = new Vector();
		temp.add(group);
		return temp;
	}

	/**
	 * Header and footer display infos come first, then everything under the children. Any info
	 * that is neither a TableInfo nor a SectionObjectInfo yields an empty Vector, because
	 * components stays null.
	 */
	private Vector collectDisplayInfos(Object info) {
		JetRptReport rptInfo = null;
		JetRptObject obj = null;
		Vector names = new Vector();
		Vector components = null;
		if (info instanceof TableInfo) {
			TableInfo tableinfo = ((TableInfo) info);
			HeaderInfo header = tableinfo.getHeaderInfo();
			FooterInfo footer = tableinfo.getFooterInfo();
			if (header != null) {
				names.addAll(header.getDisplayInfos());
			}
			if (footer != null) {
				names.addAll(footer.getDisplayInfos());
			}
			components = tableinfo.getChildren();
		} else if (info instanceof SectionObjectInfo) {
			SectionObjectInfo sectionInfo = (SectionObjectInfo) info;
			Vector headerInfos = sectionInfo.getHeaderInfos();
			Vector footerInfos = sectionInfo.getFooterInfos();
			if (headerInfos != null) {
				for (int i = 0; i < headerInfos.size(); i++) {
					names.addAll(((HeaderInfo) (headerInfos.elementAt(i))).getDisplayInfos());
				}
			}
			if (footerInfos != null) {
				for (int i = 0; i < footerInfos.size(); i++) {
					names.addAll(((FooterInfo) (footerInfos.elementAt(i))).getDisplayInfos());
				}
			}
			components = sectionInfo.getChildren();
		}
		addDisplayInfos(components, names);
		return names;
	}

	/**
	 * Recursing into group children lets nested groups contribute their group field info and their
	 * own headers, footers and details, in tree order. Children of other types are skipped.
	 */
	private void addDisplayInfos(Vector components, Vector fields) {
		if (components == null) {
			return;
		}
		for (int i = 0; i < components.size(); i++) {
			Object obj = components.elementAt(i);
			if (obj instanceof HeaderInfo) {
				fields.addAll(((HeaderInfo) obj).getDisplayInfos());
			} else if (obj instanceof FooterInfo) {
				fields.addAll(((FooterInfo) obj).getDisplayInfos());
			} else if (obj instanceof DetailInfo) {
				fields.addAll(((DetailInfo) obj).getDisplayInfos());
			} else if (obj instanceof jet.reportLogic.objectInfo.GroupInfo) {
				jet.reportLogic.objectInfo.GroupInfo groupInfo = (jet.reportLogic.objectInfo.GroupInfo) obj;
				fields.add(groupInfo.getGroupFieldInfo());
				addDisplayInfos(groupInfo.getChildren(), fields);
			}
		}
	}

	private Vector getSectionObjectFieldNames(Hashtable parameters) {
		SectionObjectInfo info = (SectionObjectInfo) parameters.get("sectionobject_infomation");
		return getFieldMappingNames(collectDisplayInfos(info));
	}

	/**
	 * Field names are gathered from column, row and summary infos, in that order. A non-blank
	 * business-logic name replaces the field name. For example, fldname "A" with blColumnName " "
	 * gives "A", and with blColumnName "B" gives "B". A repeated name keeps only its first
	 * position.
	 */
	private Vector getCrosstabFieldNames(Hashtable parameters) {
		Vector result = new Vector();
		CrosstableInfo info = (CrosstableInfo) parameters.get("crosstab_infomation");
		Vector columnFldInfos = info.getColumnFldInfos();
		for (int i = 0; i < columnFldInfos.size(); i++) {
			CTHdFldInfo temp = (CTHdFldInfo) columnFldInfos.elementAt(i);
			String fldName = temp.fldname;
			String blName = temp.blColumnName;
			if (blName != null && blName.trim().length() > 0) {
				fldName = blName;
			}
			if (!result.contains(fldName)) {
				result.add(fldName);
			}
		}

		Vector rowFldInfos = info.getRowFldInfos();
		for (int i = 0; i < rowFldInfos.size(); i++) {
			CTHdFldInfo temp = (CTHdFldInfo) rowFldInfos.elementAt(i);
			String fldName = temp.fldname;
			String blName = temp.blColumnName;
			if (blName != null && blName.trim().length() > 0) {
				fldName = blName;
			}
			if (!result.contains(fldName)) {
				result.add(fldName);
			}
		}
		Vector summaryFldInfos = info.getSummaryFldInfos();
		for (int i = 0; i < summaryFldInfos.size(); i++) {
			CTSumFldInfo temp = (CTSumFldInfo) summaryFldInfos.elementAt(i);
			String fldName = temp.relativeField;
			String blName = temp.blColumnName;
			if (blName != null && blName.trim().length() > 0) {
				fldName = blName;
			}
			if (!result.contains(fldName)) {
				result.add(fldName);
			}
		}
		return result;
	}

    /**
     * getAvailableDrillMappingName This method returns the available mapping names in Chart
     * This mapping names will be the drilling down order for the Chart.
     *
     * @param rscInfo contains the chart_infomation from the Chart object
     * @return a vector of drilling down order mapping names in Chart
     */
    private Vector getAvailableDrillMappingName(Hashtable rscInfo) {
        // The "chart_infomation" entry must hold a ChartDefinition; any other type fails the cast.
        return getChartDrillMappingNames((ChartDefinition) rscInfo.get("chart_infomation"));
    }

    /**
     * The order category, series, then the indexed value names in index order is the drill-down
     * order. A null category or series is left out, but value names are added as returned. For
     * example, category "Region", no series and values ["Sales", "Cost"] give [Region, Sales,
     * Cost].
     */
    private Vector getChartDrillMappingNames(ChartDefinition chartDefinition) {
        // put category, series, values in vector
        Vector vMappingNames = new Vector();

        String categoryMappingName = chartDefinition.getCategory();
        if (categoryMappingName != null) {
            vMappingNames.add(categoryMappingName);
        }
        String seriesMappingName = chartDefinition.getSeries();
        if (seriesMappingName != null) {
            vMappingNames.add(seriesMappingName);
        }
        String[] valueMappingNames = chartDefinition.getIndexedValueNames();
        for (int i = 0; i < valueMappingNames.length; i++) {
            vMappingNames.add(valueMappingNames[i]);
        }
        return vMappingNames;
    }

    /**
     * Get the SqlType of the DataItem
     *
     * @param rptSetId
     * @param rptId
     * @param viewId
     * @param blNode
     * @param description
     * @return
     */
    public int getDataSqlType(String rptSetId, String rptId, String viewId, BLNode blNode, String description) throws JRScheduleException {
        ReportViewCenter viewCenter = cacheReportView(resolveViewCenter(rptSetId, rptId), description);
        JRptSetEngine engine = viewCenter.getRptCenter().getRptSetCenter().getRptSetEngine();
        JetUUniverse universe = engine.getUniverse();
        JetObject query = findBusinessLogicForView(viewCenter, viewId).getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);

        // Only DataElementInfo nodes have a sql type here, and any other node yields -1. The query
        // and database are still resolved first, so a bad view id fails even for such nodes.
        if (blNode instanceof DataElementInfo) {
            return ObjectLogicFactory.getDataSetLogic().getDataSqlType(universe, databaseName, queryName, true,
                    ((DataElementInfo) blNode).getBLQualifyName());
        } else {
            return -1;
        }

    }

    public boolean isNoRecordForDetailDataContainer(String rptSetId, String rptId) throws JRScheduleException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, new StringBuffer().append("DesignServiceImpl.isNoRecordForDetailDataContainer()..., ")
                    .append("rptSetId: ").append(rptSetId)
                    .append(" rptName: ").append(rptId)
                    .toString());
        }
        // An unknown report set is reported with code 250001, not 250004.
        JRptSetEngine jRptSetEngine = getRptSetEngine(rptSetId);
        if (jRptSetEngine == null) {
            throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
        }
        if (jRptSetEngine.getType() != JRptSetEngine.ENGINE_TYPE_DETAIL) {
            // Type codes: 0 is reported as normal, 1 as link, and anything else as unknown.
            String typestr = (jRptSetEngine.getType() == JRptSetEngine.ENGINE_TYPE_NORMAL)
                    ? "normal" : ((jRptSetEngine.getType() == JRptSetEngine.ENGINE_TYPE_LINK) ? "link" : "unknown");
            new JRSInvalidParameterException(250029, new String[]{typestr}, null);
        }

        ReportViewCenter reportViewCenter = resolveViewCenter(rptSetId, rptId);
        if (reportViewCenter == null) {
            throw new JRSInvalidParameterException(250002, new String[]{rptId}, null);
        }
        MasterDetailInfo masterDetailInfo = reportViewCenter.getMasterDetailInfo();
        if (masterDetailInfo == null) {
            JRLog.trace(6, "no mster detail info, return true");
            return false;
        }
        String[] targetCpts = getMasterTargetNames(masterDetailInfo);
        // With no target components there is nothing to check, so the answer is false.
        if (targetCpts == null || targetCpts.length == 0) {
            JRLog.trace(6, "no target component, return false");
            return false;
        }
        JReportEngine reportEngine = reportViewCenter.getReportViewEngine();

        // On-demand reports only fetch page 1, which starts the engine without waiting for it to
        // finish; other reports block until the engine has finished, so every group tree is
        // complete before it is checked.
        if (jRptSetEngine.isOnDemandReport()) {
            JCommunicator com = (JCommunicator) reportEngine.getCommunicator();
            try {
                com.getOnDemandPage(1);
            } catch (JRStopEngineException ex) {
                throw new JRScheduleException(ex);
            }
        } else {
            reportEngine.waitFinished();
        }

        JetRptDataContainer dataCtn;
        List qis;

        boolean hasQuery = false;
        for (int i = 0; i < targetCpts.length; i++) {
            // Each target name must resolve to a JetRptDataContainer in the running report.
            dataCtn = (JetRptDataContainer) reportEngine.getReport().nameToObject(targetCpts[i]);
            JRLog.trace(6, new StringBuffer().append("check data container ").append(dataCtn).toString());
            qis = reportEngine.getCurQueryIds(dataCtn);
            JRLog.trace(6, new StringBuffer().append("query ids: ").append(qis).toString());
            // Containers with no current query ids are skipped and do not set hasQuery, which
            // matters for the on-demand result below.
            if ((qis == null) || qis.isEmpty()) {
                continue;
            }

            hasQuery = true;
            for (int k = 0; k < qis.size(); k++) {
                int qid = k;
                Group group = null;
                try {
                    group = reportEngine.getGroupTree(dataCtn, qid);
                } catch (JRStopEngineException ex) {
                    JRLog.trace(5, ex);
                    continue;
                }
                JRLog.trace(6, new StringBuffer().append("check group tree: ").append(group).toString());
                if (group == null) {
                    continue;
                }
                // One group with records anywhere among the target containers is enough to answer
                // false; the remaining containers are not checked.
                if (!group.isNoRecord()) { // this component has record, return false
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6, new StringBuffer()
                                .append("End of DesignServiceImpl.isNoRecordForDetailDataContainer(), component ")
                                .append(targetCpts[i]).append(" has record, return false.").toString());
                    }
                    return false;
                }
            }
        }
        JCommunicator com = (JCommunicator) reportEngine.getCommunicator();
        boolean noRecord = true;
        // For on-demand reports the result is true only if the engine has finished or at least one
        // target container had query ids; for other reports the result is always true once no
        // group with records was found.
        if (jRptSetEngine.isOnDemandReport()) {
            noRecord = com.isEngineFinished() || hasQuery;
        }
        JRLog.trace(6, new StringBuffer().append("End of DesignServiceImpl.isNoRecordForDetailDataContainer(), return ").append(noRecord).toString());
        return noRecord;
    }

    /**
     * get available resource names
     *
     * @param engine
     * @param rptViewId
     * @param dataItemName data container initiator name or data item name.
     * @return
     * @throws JRScheduleException
     */
    private JDbBufferCursor getAvailableRscNames(JReportEngine engine, String rptViewId, String dataItemName) throws JRScheduleException {
        rptViewId = emptyToZero(rptViewId);

        ReportViewCenter viewCenter = null;
        try {
            viewCenter = cacheReportView(engine.getReportViewCenter(), rptViewId);
        } catch (JRSInvalidParameterException ex) {
            JRLog.trace(5, ex);
            return null;
        }
        JReportEngine design = viewCenter.getReportViewEngine();
        JetRptObject initiator = (JetRptObject) design.getReport().nameToObject(dataItemName);
        JetRptDataContainer dataCtn = viewCenter.getQueryDataContainer(initiator);

        DataSet ds = ReportTools.getDataSet(dataCtn);
        JCommunicator com = (JCommunicator) engine.getCommunicator();
        JDbBufferCursor jdbc;
        // When the data set's mapping list source is 3, the buffer is picked by the branch index
        // of the nearest section enclosing the initiator; otherwise it is the container's own
        // buffer.
        if (ds.getMappingListSrc() == 3) {
            int index = getBranchIndex(initiator, dataCtn);
            jdbc = com.getDbBuffer(index, design);
        } else {
            jdbc = com.getDbBuffer(dataCtn);
        }

        return jdbc;
    }

    private final int getBranchIndex(JetRptObject object, JetRptDataContainer dataCtn) throws JRScheduleException {
        return findBranchIndex(object, dataCtn, object.getInstName());
    }

    /**
     * Walks up the parent chain from object and returns the branch index of the first
     * JetRptSection found. Reaching the container itself, or a null parent, throws 220071 with the
     * item name and the container name.
     */
    private final int findBranchIndex(JetRptObject object, JetRptDataContainer dataCtn, String dataItemName) throws JRScheduleException {
        if (object == null || object == dataCtn) {
            throw new JRScheduleException(220071, new String[]{dataItemName, dataCtn.getInstName()}, null);
        }
        if (object instanceof JetRptSection) {
            return ((JetRptSection) object).getBranchIdx();
        }
        return findBranchIndex((JetRptObject) object.getParent(), dataCtn, dataItemName);
    }

    /**
     * returns the filter & parameter expression information of the Target Data Container when
     * making prefilter.
     *
     * @param rptSetId
     * @param rptId
     * @param nodeName
     * @param rptViewId
     * @return
     */
    public IExpressionInfo getPreFilter(String rptSetId, String rptId, String nodeName, String rptViewId) throws JRScheduleException {
        ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptId);
        viewCenter = cacheReportView(viewCenter, rptViewId);
        JetObject curObj = viewCenter.getReportView().nameToObject(nodeName);
        // Only data containers can carry a prefilter. Any other node is rejected with 250004 and
        // the node name; canDoPreFilter makes the same test without throwing.
        if (!(curObj instanceof JetRptDataContainer)) {
            throw new JRSInvalidParameterException(250004, new String[]{nodeName}, null);
        }
        DataSet ds = ReportTools.getDataSet((JetRptObject) curObj);
        // A container without a data set has no prefilter and yields null.
        if (ds == null) {
            return null;
        }

        IExpressionInfo expression = null;
        try {
            expression = ds.getPreIExpressionWithName(false);
        } catch (ConditionException ex) {
            throw new JRScheduleException(ex);
        }
        return expression;
    }

    /**
     * returns the filter & parameter expression information of the Business Logic when
     * making prefilter.
     *
     * @param rptSetId
     * @param rptId
     * @return
     * @throws JRScheduleException
     */
    public IExpressionInfo[] getAllPreFilterInfo(String rptSetId, String rptId) throws JRScheduleException {
        JBusinessLogic selectedBL = findBusinessLogic(rptSetId, rptId);
        FilterInfo[] blFilters = selectedBL.getPrefilterInfo();
        // A null filter array gives null rather than an empty array; an empty filter array gives
        // an empty result.
        if (blFilters != null) {
            IExpressionInfo[] expInfo = new IExpressionInfo[blFilters.length];
            for (int i = 0; i < blFilters.length; i++) {
                // The qualified name serves both as the constructor argument and as the expression
                // name.
                expInfo[i] = new IExpressionInfo(blFilters[i].getBLQualifyName());
                expInfo[i].setDisplayName(blFilters[i].getTitle());
                expInfo[i].setName(blFilters[i].getBLQualifyName());
                expInfo[i].setDescription(blFilters[i].getComment());
                // A filter whose expression cannot be built still gets an entry, with the
                // ConditionException attached, so one bad filter does not drop the others.
                try {
                    expInfo[i].setIExp(blFilters[i].getFilter());
                } catch (ConditionException ex) {
                    expInfo[i].setException(ex);
                }
            }
            return expInfo;
        } else {
            return null;
        }
    }

    /**
     * get the available dimensions, detail infos, parameters and special fields
     * of the business logic.
     *
     * @param rptSetId
     * @param rptId
     * @return
     * @throws JRScheduleException
     */
    public ResourceListInfo getAvailableRscNames(String rptSetId, String rptId) throws JRScheduleException {
        ResourceListInfo dataForm = new ResourceListInfo();

        JREngine engine = (JREngine) this.jrEngines.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();

        // find the selected business logic
        JBusinessLogic selectedBL = findBusinessLogic(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);

        Object next;
        TreeIterater treeIt = new TreeIterater(selectedBL, false);

        AccessController access = accessControllerOf(rptSetEngine);
        while ((next = treeIt.next()) != null) {
            if (!(next instanceof BLNode)) {
                continue;
            }
            BLNode blNode = (BLNode) next;
            try {
                // A node the user may not see has its whole subtree skipped. An InvalidResource
                // error only skips the node itself, and its children are still visited.
                if (!access.hasPermission(blNode.getBLQualifyName(), Permissions.P_VISIBLE)) {
                    treeIt.skipBranch();
                    continue;
                }
            } catch (InvalidResource ex) {
                JRLog.error(1, ex.getMessage(), ex);
                continue;
            }
            // Element type 4 becomes a dimension and type 7 a detail info. Type 5 and any other
            // type add nothing, so this method never adds measures.
            if (blNode.getElementType() == 4) {
                ResourceNameInfo rscInfo = createDataElementNameInfo(universe, databaseName, queryName, (DataElementInfo) blNode, ResourceNameInfo.DIMENSION);
                // Nodes whose mapping is missing, or is a formula of a type not accepted by
                // createDataElementNameInfo, are dropped silently.
                if (rscInfo != null)
                    dataForm.addDimensions(rscInfo);
            } else if (blNode.getElementType() == 5) {
                // skip detail info at this moment
            } else if (blNode.getElementType() == 7) {
                ResourceNameInfo rscInfo = createDataElementNameInfo(universe, databaseName, queryName, (DataElementInfo) blNode, ResourceNameInfo.DETAILINFO);
                if (rscInfo != null)
                    dataForm.addDetailInfo(rscInfo);
            }
        }

        // Parameters come from the database of the business logic's query. All of them are listed,
        // each with only its sql type and column name set.
        JetUDatabase db = universe.getDatabase(databaseName);
        if (db != null) {
            Vector parameters = db.getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                dataForm.addParameters(createParameterNameInfo((JetUParameter) parameters.elementAt(i)));
            }
        }

        // The single special field "username" is always added, after the tree and the parameters.
        addUserNameField(dataForm);

        return dataForm;
    }

    /**
     * Adds one special field whose display name, name and mapping name are all "username".
     */
    private void addUserNameField(ResourceListInfo dataForm) {
        ResourceNameInfo rni = new ResourceNameInfo(ResourceNameInfo.SPECIALFIELD);
        rni.setDisplayName("username");
        rni.setName("username");
        rni.setMappingName("username");
        dataForm.addSpecialFiedls(rni);
    }

    /**
     * Only the sql type and the mapping name (the column name) are set, so parameters carry no
     * display name.
     */
    private ResourceNameInfo createParameterNameInfo(JetUParameter parameter) {
        ResourceNameInfo rni = new ResourceNameInfo(ResourceNameInfo.PARAMETER);
        rni.setSqlType(parameter.getColDesc().getSqlType());
        rni.setMappingName(parameter.getColDesc().getColName());
        return rni;
    }

    /**
     * Returns null when the mapping name does not resolve in the universe, or resolves to a
     * formula whose type is neither 104 nor 100. Otherwise it returns a ResourceNameInfo of the
     * given type.
     */
    private ResourceNameInfo createDataElementNameInfo(JetUUniverse universe, String pDatabaseName, String pQueryEntityName,
                                         DataElementInfo dataElement, int Type) {
        ResourceNameInfo rni = new ResourceNameInfo(Type);

        rni.setBlColumnName(dataElement.getBLQualifyName());
        rni.setBlDisplayName(dataElement.getDisplayName());
        String mappingName = dataElement.getRefMappingName();
        rni.setMappingName(mappingName);

        JetUResourceEntity mappingEnty = universe.getResourceByName(pDatabaseName, pQueryEntityName, mappingName);
        if (mappingEnty == null) {
            // mapping name does not exist.
            return null;
        } else {
            if (mappingEnty instanceof JetUFormula) {
                int formulaTYpe = ReportTools.getFormulaType(universe, pDatabaseName, (JetUFormula) mappingEnty);
                // only formulas of type 104 or 100 are accepted
                if (formulaTYpe == 104 || formulaTYpe == 100) {
                    rni.setBasedOnFormula(true);
                } else {
                    return null;
                }
            }
        }

        String formula = null;

        int sqlType = getSqlType(mappingEnty);
        rni.setBaseSqlType(sqlType);

        Vector dataFormat = null;
        // For measures the sql type becomes the result type of the aggregate function applied to
        // the base type, while the base sql type keeps the mapping's own type. Non-measures pass a
        // null formula to getDataFormat.
        if (dataElement instanceof MeasureInfo) {
            formula = ((MeasureInfo) dataElement).getAggFunction();
            sqlType = ObjectLogicFactory.getDataSetLogic().getFuncSqlType(formula, sqlType);
        }
        rni.setSqlType(sqlType);
        dataFormat = ObjectLogicFactory.getDataSetLogic().getDataFormat(universe, pDatabaseName, pQueryEntityName, formula, mappingName);
        rni.setDataFormat(dataFormat);
        return rni;
    }

    /**
     * get available cropped object names: only the resources with the same sql type
     * as the given node are kept.
     *
     * @param rptSetId
     * @param rptId
     * @param blQualifyName
     * @return
     */
    public ResourceListInfo getAvailableRscNames(String rptSetId, String rptId, String blQualifyName) throws JRScheduleException {
        ResourceListInfo dataForm;

        JREngine engine = (JREngine) this.jrEngines.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JetUUniverse universe = engine.getRptSetEngine().getUniverse();

        // find the selected business logic
        JBusinessLogic selectedBL = findBusinessLogic(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);

        // get the selected node
        BLNode bLink = getBLNode(universe, databaseName, queryName, blQualifyName);
        ResourceNameInfo rscNameInfo = this.createDataElementNameInfo(universe, databaseName, queryName, (DataElementInfo) bLink, -1);

        // get the filtered resources
        dataForm = getAvailableRscNames(rptSetId, rptId);
        boolean needRemove;
        ResourceNameInfo rni;

        // get the filtered measures
        Vector vector = dataForm.getMeasures();
        // Walks from the end so that, if removal shrinks this same vector, the elements not yet
        // visited keep their indexes. The same applies to the three loops below.
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            // Only entries with exactly the same sql type as the selected node are kept. For
            // example, if the node has sql type 4, an entry of type 12 is removed.
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeMeasures(rni);
            }
        }

        // get the filtered dimensions
        vector = dataForm.getDimensions();
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeDimensions(rni);
            }
        }

        // get the filtered detailinfos
        vector = dataForm.getDetailInfos();
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeDetailInfo(rni);
            }
        }

        // get the filtered parameters
        vector = dataForm.getParameters();
        for (int i = vector.size() - 1; i >= 0; i--) {
            rni = (ResourceNameInfo) vector.elementAt(i);
            needRemove = false;
            if (rni.getSqlType() != rscNameInfo.getSqlType()) {
                needRemove = true;
            }
            if (needRemove) {
                dataForm.removeParameters(rni);
            }
        }

        return dataForm;
    }

    public IExpressionFactory getIExpFactory(String rptSetId, String rptId) throws JRScheduleException {
        JREngine engine = (JREngine) this.jrEngines.get(rptSetId);

        JetUUniverse universe = engine.getRptSetEngine().getUniverse();

        // find the selected business logic
        JBusinessLogic selectedBL = findBusinessLogic(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();

        // The factory is built from the universe, the database behind the business logic's query,
        // and the business logic itself.
        return ExpressionFactoryCreator.getIExpressionFactory(universe, databaseName, selectedBL);
    }

    /**
     * get the business logic with specified name
     *
     * @param rptSetId
     * @param blQualifyName
     * @return
     */
    private JBusinessLogic findBusinessLogic(String rptSetId, String blQualifyName) throws JRScheduleException {
        JREngine engine = (JREngine) jrEngines.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();

        // get all business logic available
        Vector vdatabaseName = universe.getAllDatabaseNames();
        String databaseName;
        Vector vcubeData;
        JetUQueriable queriable;
        JBusinessLogic curBL = null;
        boolean haveFound = false;
        for (int i = 0; i < vdatabaseName.size(); i++) {
            databaseName = (String) vdatabaseName.elementAt(i);

            vcubeData = universe.getQueriables(databaseName);
            for (int j = 0; j < vcubeData.size(); j++) {
                queriable = (JetUQueriable) vcubeData.elementAt(j);
                curBL = ObjectLogicFactory.getDataSetLogic().getBusinessLogic(queriable);
                if (curBL == null) {
                    continue;
                }
                String curName = ObjectLogicFactory.getDataSetLogic().getQueryName(queriable);
                String strqlName = qualifiedName(databaseName, curName, curBL.getName());

                if (strqlName.equals(blQualifyName)) {
                    haveFound = true;
                    break;
                }
            }
            if (haveFound == true) {
                break;
            }
        }
        return haveFound ? curBL : null;
    }

    /**
     * @param rptSetId
     * @param rptId
     * @param nodeName
     * @param rptViewId
     * @return
     */
    public boolean canDoPreFilter(String rptSetId, String rptId, String nodeName, String rptViewId) throws JRScheduleException {
        ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptId);
        viewCenter = cacheReportView(viewCenter, rptViewId);
        if (!((viewCenter.getReportView().nameToObject(nodeName)) instanceof JetRptDataContainer)) {
            return false;
        }
        return true;
    }

    public String getBlDisplayName(String rptSetId, String rptId) throws JRScheduleException {
        JBusinessLogic selectedBL = findBusinessLogic(rptSetId, rptId);
        // Returns null when no business logic is found instead of throwing.
        if (selectedBL == null) return null;
        return selectedBL.getDisplayName();
    }

    public Vector[] getValueList(final String rptSetId, final String rptId, String nodeName, boolean isBlQualifyName, final String containerName) throws JRScheduleException {
        // get ResourceEntity
        JREngine engine = (JREngine) this.jrEngines.get(rptSetId);
        if (engine == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptSetId}, null);
        }
        JRptSetEngine rptSetEngine = engine.getRptSetEngine();
        JetUUniverse universe = rptSetEngine.getUniverse();
        // find the selected business logic
        JBusinessLogic selectedBL = findBusinessLogic(rptSetId, rptId);
        if (selectedBL == null) {
            throw new JRSInvalidParameterException(250004, new String[]{rptId}, null);
        }
        JetObject query = selectedBL.getQuery();
        String databaseName = ObjectLogicFactory.getDataSetLogic().getDatabase((JetUQueriable) query).name.get();
        String queryName = ObjectLogicFactory.getDataSetLogic().getQueryName((JetUQueriable) query);
        BLNode selectBLNode = getBLNode(universe, databaseName, queryName, nodeName);
        JetUResourceEntity rscEntity = null;
        String mappingName = "";
        // The node must be a DataElementInfo; otherwise, including when no node is found, 250004
        // is thrown with the node name.
        if (selectBLNode != null && selectBLNode instanceof DataElementInfo) {
            mappingName = ((DataElementInfo) selectBLNode).getRefMappingName();
        } else {
            throw new JRSInvalidParameterException(250004, new String[]{nodeName}, null);
        }

        rscEntity = universe.getResourceByName(databaseName, queryName, mappingName);

        // Only database fields have a value list; formulas and other resources yield null.
        if (!(rscEntity instanceof JetUDBField)) {
            return null;
        }

        // get the value list
        Vector[] vecData = null;
        try {
            DataCollection dc = new DataCollection();
            // Caps the fetched value list at 500 records.
            dc.setRecordsToDisplay(500);
            // A container name selects the overload that takes it into account; without one, the
            // plain overload is used.
            if (containerName != null) {
                vecData = dc.getResultSet(universe, databaseName, mappingName, (Vector) null, isBlQualifyName, containerName);
            } else {
                vecData = dc.getResultSet(universe, databaseName, mappingName, (Vector) null, isBlQualifyName);
            }
        } catch (Exception ex) {
            throw new JRScheduleException(ex);
        }

        return vecData;
    }

    private Group[] getBasicComponentLogic(Group[] pTrees) {
        return pTrees;
    }

    public String getDataSetName(String rptSetId, String rptId, String rptViewId, String nodeId) throws JRScheduleException {
        ReportViewCenter viewCenter = resolveViewCenter(rptSetId, rptId);
        viewCenter = cacheReportView(viewCenter, rptViewId);
        JReportEngine design = viewCenter.getReportViewEngine();
        // nodeId must name a JetRptDataContainer, or the cast fails. A container without a data
        // set yields null.
        JetRptDataContainer dataCtn = (JetRptDataContainer) design.getReport().nameToObject(nodeId);
        DataSet ds = ReportTools.getDataSet(dataCtn);
        if (ds == null) return null;
        return ds.getName();
    }
	
	/**
	 * Returns all business logic column names that belong to the dataset.
	 */
	public String[] getAllAvailableBLColNamesForRsd(String rptSetId, String rptName, String rptId, String dataSetName) throws JRScheduleException {
		if(JRLog.isTrace(6)) 
			JRLog.trace(6, new StringBuffer("DesignServiceImpl.getAllAvailableBLColNamesForRsd()...,").append(
					" rptSetId ").append(rptSetId).append(" rptName: ").append(rptName).append(
					" engineKeyword: ").append(rptId).append(" dataSetName: ").append(dataSetName).toString());
		
		ReportViewCenter rptViewCenter= cacheReportView(resolveViewCenter(rptSetId, rptName), rptId);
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
			blColNames.addAll(getBlColumnNamesReferencing(dataSetCenter.getDataSet(), rootBl, bindInfo[0][i]));
		}
		
		if(JRLog.isTrace(6)) 
			JRLog.trace(6, "End of DesignServiceImpl.getAllAvailableBLColNamesForRsd(), return: " + blColNames);
		return (String[]) blColNames.toArray( new String[blColNames.size()] );
	}
	
	/**
	 * @param referencialColumnName the column name the business logic columns should reference
	 * @return all the business logic column names that reference the specified column name
	 */
	private Vector getBlColumnNamesReferencing(DataSet ds, JBusinessLogic rootBl, String referencialColumnName) {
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
		
		ReportViewCenter rptViewCenter= resolveViewCenter(rptSetId, rptName);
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
				group.getBranchIdx(), getBranchPath(group), group.getGroupValue());
		rootGroups.addElement(bi);
		
		//siblings
		Vector v= group.getSiblings();
		if(v!=null) {
			for(int i=0; i<v.size(); i++) {
				Group sibling= (Group)v.elementAt(i);
				bi= new BrowseInfo(sibling.getGroupModel().getGroupIndex(), 
						sibling.getGroupByName(), sibling.getBranchIdx(), 
						getBranchPath(sibling), sibling.getGroupValue());
				rootGroups.addElement(bi);
			}
		}
		
		JRLog.trace(6, "End of DesignService.getLogicRootGroup()...");
		return (BrowseInfo[])rootGroups.toArray( new BrowseInfo[0]);
	}

	/**
	 * @return branch indexes (row 0) and group numbers (row 1) of the group and its parents, outermost first
	 */
	private int[][] getBranchPath(Group group) {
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
	private AccessController accessControllerOf(JRptSetEngine engine) {
		return engine.getAccessController();
	}

	
	public ReportRst goToDetail(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return goToAction(4, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	public ReportRst goTo(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return goToAction(1, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	public ReportRst goUp(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return goToAction(2, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	public ReportRst goDown(String rptSetId, String rptName, String rptId, String compName, 
			int groupNum, int[] branchIdx, DbValue[] blColumnNameAndValue, 
			Properties props, EngineErrorListener[] engineErrListeners) {
		return goToAction(3, rptSetId, rptName, rptId, compName, groupNum, branchIdx, 
				blColumnNameAndValue, props, engineErrListeners);
	}
	/**
	 * @param actionType 1: goTo; 2: goUp; 3: goDown; 4: goToDetail.
	 * @return ReportRst is browse result, or exception caused.
	 */
	private ReportRst goToAction(int actionType, String rptSetId, String rptName, String rptId, String compName, 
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
			ori_rptViewCenter= resolveViewCenter(rptSetId, rptName);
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
				sec= findGroupPanel(rptViewCenter, dt, groupNum, branchIdx[branchIdx.length-1]);
			}
			catch(JRScheduleException e) {
				ReportRst errRst= new ReportRst( rptSetId, rptName, null, 3, e, this );
				JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(errRst).toString());
				return errRst;
			}
		}
		
		// Only goTo passes false; the flag goes into the GoToInfo built in getGoToResultSet.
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
			userResultSet= getGoToResultSet(rptViewCenter.getReportViewEngine(), dt.getInstName(), groupNum, 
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
		copyEngineSettings(rptEngine, subrptSetEngine, rptSet, rptName, ori_rptViewCenter.getViewName(), 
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
		jrEngines.put(reportId, rptEngine);
		
		String[] crNames= ReportTools.getCurrentReportName(rptSet);

		// ids and impls are parallel arrays with one entry: the current report name and the second
		// name from getCurrentReportName.
		String[] ids= new String[]{crNames[0]};
		Vector[] impls= new Vector[]{new Vector()};
		impls[0].addElement(crNames[1]);
		JRptSetEngine engine = rptEngine.getRptSetEngine();

		ReportRst browseResult= getReportRst(reportId, crNames[0], crNames[1]);
		// The result is rebuilt after runReportForCurData(engine, ids, impls) so that it reflects that step; a
		// null result or a nonzero error code is returned as first built.
		if(browseResult!= null && browseResult.getErrorCode()== 0  ){
			runReportForCurData(engine, ids, impls);
			browseResult= getReportRst(reportId, crNames[0], crNames[1]);
		}
		
		regenerateDrillPathInfos(engine, ids, impls);
	
		// waitEngineFinished runs only for engines that are neither DHTML pipeline nor on-demand;
		// regenerateDrillPathInfos above runs for every successful browse.
		if ( !engine.isDhtmlPipeline() && !engine.isOnDemandReport() ){
			waitEngineFinished(engine, ids, impls);
		}
		
		JRLog.trace(6, new StringBuffer("End of DesignService.goToAction(), return: ").append(browseResult).toString());
		return browseResult;
	}

	private JetRptGroupPanel findGroupPanel(ReportViewCenter rvc, JetRptDataContainer comp, int groupTreeIndex, 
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
	
	private ResultSet getGoToResultSet(JReportEngine rptEngine, String compName, 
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
	private void copyEngineSettings(JREngine rptEngine, JRptSetEngine oldRptEngine, JetRptReportSet rptSet, 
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
		
		// The key looked up is a report id under which goToAction stored a browse engine in
		// jrEngines, not an entry of rptSetIds; any other id throws.
		JREngine rptEngine= (JREngine)jrEngines.get(rptSetId);
		if(rptEngine==null)
			throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
		JRptSetEngine engine = rptEngine.getRptSetEngine();
		engine.setSortMemorySize(sizeK);
		JRLog.trace(6, "End of DesignServiceImpl.setSortMemorySize().");
	}
	
	/*
	 * Waits until the engine has finished, or for on-demand reports until the stream engine pauses.
	 */
	private void waitForEngine(JReportEngine rptEngine){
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
	
	private void waitForGroupBreak(JReportEngine rptEngine){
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
	
	private void stopOnDemandLayout(JReportEngine rptEngine){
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
	private void waitAndStopLayout(JReportEngine rptEngine){
		// The engine is waited on before the group-break wait, and the layout is stopped only
		// after both.
		waitForEngine(rptEngine);
		waitForGroupBreak(rptEngine);
		stopOnDemandLayout(rptEngine);
	}

	public QueryCategory getQueryCategory(String rptSetId, String dataSourceName, String queryName) throws JRScheduleException
	{
		JRLog.trace(6, "DesignServiceImpl.getQueryCategory()..., rptSetId: " + rptSetId
			+ " dataSourceName: " + dataSourceName + " queryName: " + queryName);

		// A missing engine and an engine without a report set engine both end in error 250001
		// carrying the id.
		JREngine engine = (JREngine)jrEngines.get(rptSetId);
		if (engine == null)
		{
			throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
		}
		JRptSetEngine reportSetEngine = engine.getRptSetEngine();
		if (reportSetEngine == null)
		{
			throw new JRSInvalidParameterException(250001, new String[]{rptSetId}, null);
		}

		// The category is built from the universe of the report set engine; the data source and
		// query names are passed through unchecked.
		QueryCategory category = new QueryCategory(reportSetEngine.getUniverse(), dataSourceName, queryName);
		JRLog.trace(6, "End of DesignServiceImpl.getQueryCategory(), return: " + category);
		return category;
	}

	/**
	 * Gathers, across all report views of one report set, the names of the data containers to add,
	 * modify, remove or give new data, derived from an ActionRst.
	 */
	private class ActionContainer
	{
		private String rptSetName;
		private String actionName;
		private Vector addedContainers;
		private Vector removedContainers;
		private Vector modifiedContainers;
		private Vector newDataContainers;
		private String[] dataSetsToAdd;
		private String[] dataSetsToRemove;
		private String[] dataSetsToRefreshRaw;
		private String[] dataSetsToRefreshCube;

		/**
		 * The data set name arrays come straight from rst and may be null; contains treats null as
		 * no match.
		 */
		private ActionContainer(ActionRst rst, JRptSetEngine rptSetEngine, String rptSetName, String actionName)
		{
			super();
			addedContainers = new Vector();
			removedContainers = new Vector();
			modifiedContainers = new Vector();
			newDataContainers = new Vector();

			this.rptSetName = rptSetName;
			this.actionName = actionName;
			this.dataSetsToAdd = rst.getDataSetNamesToAdd();
			this.dataSetsToRemove = rst.getDataSetNamesToRemove();
			this.dataSetsToRefreshRaw = rst.getDataSetNamesToRefreshRawData();
			this.dataSetsToRefreshCube = rst.getDataSetNamesToRefreshCube();

			addedContainers = new Vector();
			removedContainers = new Vector();
			modifiedContainers = new Vector();
			newDataContainers = new Vector();

			Vector reportEngines = rptSetEngine.getAllReportViewEngines();
			for(int i = 0; i < reportEngines.size(); i++)
			{
				JReportEngine reportEngine = (JReportEngine)reportEngines.elementAt(i);
				ReportViewCenter reportViewCenter = reportEngine.getReportViewCenter();

				JRLog.trace(6, "fill action data container for report: " + reportViewCenter.getViewName());
				Vector componentsToAdd = new Vector();
				Vector componentsToModify = new Vector();
				Vector componentsToRemove = new Vector();
				fillFromReportView(addedContainers, modifiedContainers, removedContainers, reportViewCenter);
				fillFromActionRst(rst, addedContainers, modifiedContainers, removedContainers, newDataContainers, reportViewCenter);

				JRLog.trace(6, "after fill action data container.");
				JRLog.trace(6, describeChanges(null, null, null, null,
					componentsToAdd, componentsToModify, componentsToRemove));
			}

			// Runs once, after every report view has been filled, so the precedence rules apply to
			// the names gathered from all views together.
			removeOverlaps();
		}

		/**
		 * Null stays null; an empty vector gives an empty array.
		 */
		private String[] toStringArray(Vector vector)
		{
			return vector == null? null: (String[])vector.toArray(new String[vector.size()]);
		}

		private String[] getDataSetNamesToAdd()
		{
			return dataSetsToAdd;
		}

		private String[] getDataSetNamesToRemove()
		{
			return dataSetsToRemove;
		}

		private String[] getDataSetNamesToRefreshRawData()
		{
			return dataSetsToRefreshRaw;
		}

		private String[] getDataSetNamesToRefreshCube()
		{
			return dataSetsToRefreshCube;
		}

		private String[] getlstRemoveDataCon()
		{
			return toStringArray(removedContainers);
		}

		private String[] getlstExpiredDataCon()
		{
			return toStringArray(modifiedContainers);
		}

		private String[] getlstNewDataCon()
		{
			return toStringArray(newDataContainers);
		}

		/**
		 * Puts each container in a bucket by its used data set. The checks run in a fixed order
		 * (add, remove, refresh raw, refresh cube) and the first match wins, so a data set listed
		 * in both add and remove marks its containers added. A data set being removed marks its
		 * container modified, not removed.
		 */
		private void fillFromReportView(Vector addedContainers, Vector modifiedContainers, Vector removedContainers, ReportViewCenter reportViewCenter)
		{
			String[] containerNames = reportViewCenter.getAllDataContainerNames();
			if(containerNames == null || containerNames.length == 0)
			{
				return;
			}
			for(int i = 0; i < containerNames.length; i++)
			{
				String containerName = containerNames[i];
				JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(containerName);
				DataSet dataSet = ReportTools.getDataContainerLogic(container).getUsedDataSet(container);
				// A container with no used data set cannot be matched against any list.
				if(dataSet == null)
				{
					continue;
				}
				String dataSetName = dataSet.getName();

				if(contains(dataSetsToAdd, dataSetName))
				{
					addedContainers.addElement(containerNames[i]);
					// In every branch the descendants go to modified, never to added.
					addDescendants(modifiedContainers, container, reportViewCenter);
				}
				else if(contains(dataSetsToRemove, dataSetName))
				{
					modifiedContainers.addElement(containerNames[i]);
					addDescendants(modifiedContainers, container, reportViewCenter);
				}
				else if(contains(dataSetsToRefreshRaw, dataSetName))
				{
					modifiedContainers.addElement(containerNames[i]);
					addDescendants(modifiedContainers, container, reportViewCenter);
				}
				else if(contains(dataSetsToRefreshCube, dataSetName))
				{
					// A cube refresh only counts when the view engine can get a cube cursor for
					// the container; otherwise the container is left unmarked.
					if(reportViewCenter.getReportViewEngine().canGetCubeCursor(container))
					{
						modifiedContainers.addElement(containerNames[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}
		}

		/**
		 * Adds the container names that the ActionRst lists explicitly. Each list may be null. A
		 * name already present is skipped, so its descendants are walked only once.
		 */
		private void fillFromActionRst(ActionRst rst,
			Vector addedContainers, Vector modifiedContainers, Vector removedContainers, Vector newDataContainers,
			ReportViewCenter reportViewCenter)
		{
			String[] add = rst.getDataContainerNamesToAdd();
			if(add != null)
			{
				for(int i = 0; i < add.length; i++)
				{
					JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(add[i]);
					if(!addedContainers.contains(add[i]))
					{
						addedContainers.addElement(add[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}

			// Removed names pull in no descendants.
			String[] remove = rst.getDataContainerNamesToRemove();
			if(remove != null)
			{
				for(int i = 0; i < remove.length; i++)
				{
					JetRptDataContainer dc = (JetRptDataContainer)rst.getOriView().nameToObject(remove[i]);
					if(!removedContainers.contains(remove[i]))
					{
						removedContainers.addElement(remove[i]);
					}
				}
			}

			String[] modify = rst.getDataContainerNamesToModify();
			if(modify != null)
			{
				for(int i = 0; i < modify.length; i++)
				{
					JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(modify[i]);
					if(!modifiedContainers.contains(modify[i]))
					{
						modifiedContainers.addElement(modify[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}

			String[] newData = rst.getDataContainerNamesToNewData();
			if(newData != null)
			{
				for(int i = 0; i < newData.length; i++)
				{
					JetRptDataContainer container = (JetRptDataContainer)reportViewCenter.getOriReportView().nameToObject(newData[i]);
					if(!newDataContainers.contains(newData[i]))
					{
						// Descendants of a new data container are marked modified, not new data.
						newDataContainers.addElement(newData[i]);
						addDescendants(modifiedContainers, container, reportViewCenter);
					}
				}
			}
		}

		/**
		 * A null array matches nothing. elem must not be null, since equals is called on it.
		 */
		private boolean contains(String[] array, String elem)
		{
			if(array == null)
			{
				return false;
			}
			for(int i = 0; i < array.length; i++)
			{
				if(elem.equals(array[i]))
				{
					return true;
				}
			}
			return false;
		}

		// Adds the names of all descendants of the container to the given vector.
		private void addDescendants(Vector modifiedContainers, JetRptDataContainer container,
			ReportViewCenter reportViewCenter)
		{
			// A null result adds nothing. Names already in the vector are skipped, so the first
			// insertion order is kept.
			String[] descendants = reportViewCenter.getDescendant(container.getInstName());
			if(descendants == null)
			{
				return;
			}
			for(int i = 0; i < descendants.length; i++)
			{
				if(!modifiedContainers.contains(descendants[i]))
				{
					modifiedContainers.addElement(descendants[i]);
				}
			}
		}

		// A modified or refreshed container is not added again; a removed one is neither added, modified nor refreshed.
		private void removeOverlaps()
		{
			for(int i = 0; i < modifiedContainers.size(); i++)
			{
				Object elem = modifiedContainers.elementAt(i);
				if(addedContainers.contains(elem))
				{
					addedContainers.remove(elem);
				}
			}
			for(int i = 0; i < newDataContainers.size(); i++)
			{
				Object elem = newDataContainers.elementAt(i);
				if(addedContainers.contains(elem))
				{
					addedContainers.remove(elem);
				}
			}
			for(int i = 0; i < removedContainers.size(); i++)
			{
				Object elem = removedContainers.elementAt(i);
				if(addedContainers.contains(elem))
				{
					addedContainers.remove(elem);
				}
				if(modifiedContainers.contains(elem))
				{
					modifiedContainers.remove(elem);
				}
				if(newDataContainers.contains(elem))
				{
					newDataContainers.remove(elem);
				}
			}
		}

		/**
		 * Builds seven labelled lines joined by '\n', with no trailing newline. An argument that
		 * is null, or neither a Vector nor a String[], leaves its label with nothing after it.
		 * descriptions and objs must stay the same length and in the same order.
		 */
		private String describeChanges(Object dataSetsToAdd, Object dataSetsToRemove,
			Object dataSetsToRefreshRaw, Object dataSetsToRefreshCube,
			Object componentsToAdd, Object componentsToModify, Object componentsToRemove)
		{
			String[] descriptions =
			{
				"dataSets(add): ",
				"dataSets(remove): ",
				"dataSets(refresh raw data): ",
				"dataSets(refresh cube): ",
				"components(add): ",
				"components(modify): ",
				"components(remove): ",
			};
			Object[] objs =
			{
				dataSetsToAdd,
				dataSetsToRemove,
				dataSetsToRefreshRaw,
				dataSetsToRefreshCube,
				componentsToAdd,
				componentsToModify,
				componentsToRemove,
			};
			StringBuffer buf = new StringBuffer();
			for(int i = 0; i < descriptions.length; i++)
			{
				buf.append(descriptions[i]);
				if(objs[i] != null)
				{
					if(objs[i] instanceof Vector)
					{
						buf.append(Tools.toString((Vector)objs[i]));
					}
					else if(objs[i] instanceof String[])
					{
						buf.append(Tools.toString((String[])objs[i]));
					}
				}
				if(i != descriptions.length - 1)
				{
					buf.append('\n');
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Splits container names into a refreshed group and a modified group, each further split by
	 * hasInfo and hasOriValue. Both groups are created on first addName, so null means empty.
	 * Unsupported names are kept apart, without duplicates.
	 */
	private class ActionDataContainer
	{
		private BrowseDataContainer refreshedContainer;
		private BrowseDataContainer modifiedContainer;
		private Vector unsupportedNames;

		private ActionDataContainer()
		{
			super();
		}

		private void addDCWithoutBrowse(String name)
		{
			if(unsupportedNames == null)
			{
				unsupportedNames = new Vector();
			}
			if(!unsupportedNames.contains(name))
			{
				unsupportedNames.addElement(name);
			}
		}

		/**
		 * True only when both groups and the unsupported list are null or hold no names.
		 */
		private boolean isEmpty()
		{
			return (refreshedContainer == null || refreshedContainer.hasNoNames())
				&& (modifiedContainer == null || modifiedContainer.hasNoNames())
				&& (unsupportedNames == null || unsupportedNames.isEmpty());
		}

		/**
		 * Looks only at the two vectors for the given hasInfo value in the chosen group.
		 */
		private boolean canRun(boolean refreshed, boolean hasInfo)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null || container.hasNoNames(hasInfo);
		}

		private boolean contains(String name, boolean refreshed)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null? false: container.contains(name);
		}

		private void addEDC(String name, boolean refreshed, boolean hasInfo, boolean hasOriValue)
		{
			BrowseDataContainer container;
			if(refreshed)
			{
				if(refreshedContainer == null)
				{
					refreshedContainer = new BrowseDataContainer();
				}
				container = refreshedContainer;
			}
			else
			{
				if(modifiedContainer == null)
				{
					modifiedContainer = new BrowseDataContainer();
				}
				container = modifiedContainer;
			}
			container.addName(name, hasInfo, hasOriValue);
		}

		private String[] getInvokeDcs(boolean refreshed, boolean hasInfo, boolean hasOriValue)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null? null: container.namesFor(hasInfo, hasOriValue);
		}

		private String[] getEDCWithoutRef()
		{
			return unsupportedNames == null? null: (String[])unsupportedNames.toArray(new String[unsupportedNames.size()]);
		}

		private String[] getAllNames(boolean refreshed)
		{
			BrowseDataContainer container = refreshed? refreshedContainer: modifiedContainer;
			return container == null? null: container.allNames();
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("refreshed browse data container:\n");
			buf.append("  hasInfo hasOriValue data container: " + Tools.toString(getInvokeDcs(true, true, true)) + "\n");
			buf.append("  hasInfo noOriValue data container: " + Tools.toString(getInvokeDcs(true, true, false)) + "\n");
			buf.append("  noInfo hasOriValue data container: " + Tools.toString(getInvokeDcs(true, false, true)) + "\n");
			buf.append("  noInfo noOriValue data container: " + Tools.toString(getInvokeDcs(true, false, false)) + "\n");

			buf.append("modified browse data container:\n");
			buf.append("  hasInfo hasOriValue data container: " + Tools.toString(getInvokeDcs(false, true, true)) + "\n");
			buf.append("  hasInfo noOriValue data container: " + Tools.toString(getInvokeDcs(false, true, false)) + "\n");
			buf.append("  noInfo hasOriValue data container: " + Tools.toString(getInvokeDcs(false, false, true)) + "\n");
			buf.append("  noInfo noOriValue data container: " + Tools.toString(getInvokeDcs(false, false, false)) + "\n");

			buf.append("no support browse data container:\n");
			buf.append("  " + Tools.toString(getEDCWithoutRef()));
			return buf.toString();
		}
	}

	/**
	 * Four vectors keyed by the pair (hasInfo, hasOriValue). Each is created on the first addName
	 * for its pair, and a null vector counts as empty everywhere. A name is unique within one
	 * vector but may appear in several.
	 */
	private class BrowseDataContainer
	{
		private Vector infoWithOriValues;
		private Vector infoWithoutOriValues;
		private Vector noInfoWithOriValues;
		private Vector noInfoWithoutOriValues;

		private BrowseDataContainer()
		{
			super();
		}

		private boolean hasNoNames()
		{
			return allEmpty(allVectors());
		}

		private boolean hasNoNames(boolean hasInfo)
		{
			return allEmpty(vectorsFor(hasInfo));
		}

		private boolean contains(String name)
		{
			return (infoWithOriValues != null && infoWithOriValues.contains(name))
				|| (infoWithoutOriValues != null && infoWithoutOriValues.contains(name))
				|| (noInfoWithOriValues != null && noInfoWithOriValues.contains(name))
				|| (noInfoWithoutOriValues != null && noInfoWithoutOriValues.contains(name));
		}

		// True when none of the vectors holds an element.
		private boolean allEmpty(Vector[] vectors)
		{
			if(vectors == null)
			{
				return true;
			}
			for(int i = 0; i < vectors.length; i++)
			{
				if(vectors[i] != null && !vectors[i].isEmpty())
				{
					return false;
				}
			}
			return true;
		}

		private Vector[] vectorsFor(boolean hasInfo)
		{
			return new Vector[]
			{
				hasInfo? infoWithOriValues: noInfoWithOriValues,
				hasInfo? infoWithoutOriValues: noInfoWithoutOriValues
			};
		}

		private Vector[] allVectors()
		{
			return new Vector[]
			{
				infoWithOriValues,
				infoWithoutOriValues,
				noInfoWithOriValues,
				noInfoWithoutOriValues
			};
		}

		/**
		 * Removes duplicates across the four vectors, keeping the first occurrence in the order
		 * infoWith, infoWithout, noInfoWith, noInfoWithout.
		 */
		private String[] allNames()
		{
			Vector result = new Vector();
			Vector[] vectors = allVectors();
			for(int i = 0; i < vectors.length; i++)
			{
				if(vectors[i] == null)
				{
					continue;
				}
				for(int j = 0; j < vectors[i].size(); j++)
				{
					String name = (String)vectors[i].elementAt(j);
					if(!result.contains(name))
					{
						result.addElement(name);
					}
				}
			}
			return (String[])result.toArray(new String[result.size()]);
		}

		/**
		 * The vector for the pair must exist before vectorFor is called, since vectorFor returns
		 * the field as is.
		 */
		private void addName(String name, boolean hasInfo, boolean hasOriValue)
		{
			if(hasInfo)
			{
				if(hasOriValue)
				{
					if(infoWithOriValues == null)
					{
						infoWithOriValues = new Vector();
					}
				}
				else
				{
					if(infoWithoutOriValues == null)
					{
						infoWithoutOriValues = new Vector();
					}
				}
			}
			else
			{
				if(hasOriValue)
				{
					if(noInfoWithOriValues == null)
					{
						noInfoWithOriValues = new Vector();
					}
				}
				else
				{
					if(noInfoWithoutOriValues == null)
					{
						noInfoWithoutOriValues = new Vector();
					}
				}
			}
			Vector vector = vectorFor(hasInfo, hasOriValue);
			if(!vector.contains(name))
			{
				vector.addElement(name);
			}
		}

		/**
		 * Returns null when no name has yet been added for the pair.
		 */
		private Vector vectorFor(boolean hasInfo, boolean hasOriValue)
		{
			return hasInfo?
				hasOriValue? infoWithOriValues: infoWithoutOriValues:
				hasOriValue? noInfoWithOriValues: noInfoWithoutOriValues;
		}

		/**
		 * Null means no name was ever added for the pair, which differs from an empty array.
		 */
		private String[] namesFor(boolean hasInfo, boolean hasOriValue)
		{
			Vector result = vectorFor(hasInfo, hasOriValue);
			return result == null? null: (String[])result.toArray(new String[result.size()]);
		}
	}

	/**
	 * Pairs a container with the same two flags that key the vectors in BrowseDataContainer.
	 */
	private class DCDataInstanceInfo
	{
		private JetRptDataContainer container;
		private boolean hasInfo;
		private boolean hasOriValue;

		private DCDataInstanceInfo(JetRptDataContainer container, boolean hasInfo, boolean hasOriValue)
		{
			super();
			this.container = container;
			this.hasInfo = hasInfo;
			this.hasOriValue = hasOriValue;
		}
	}
}
