package jet.rptservice.engine;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import jet.bean.JRCatalog;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.SpecialFields;
import jet.report.JetRptSystemVariable;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.manager.ParameterManager;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.Converter;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.IntVector;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import java.util.Iterator;
import java.util.Map;
import jet.controls.JetObject;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.DataEngineOption;
import jet.report.JReportUtil;
import jet.report.JetRptSectionObject;
import jet.report.table.JetRptNewTable;
import jet.reportset.JetRptReport;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportInfo;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.ReportViewInfo;
import jet.security.PageACL;
import java.sql.ResultSet;
import java.sql.SQLException;
import jet.JRStopEngineException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.ie.VersionException;
import jet.reportset.JetRptDataSet;
import jet.rptservice.exception.JRSInvalidParameterException;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUQueriable;
import jet.universe.JetUUserDataSource;
import jet.universe.dsdriver.UDSDriverFormatException;
import jet.universe.resultfile.CachedQueryResult;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.datasource.InputStreamFactory;
import jet.formula.ParamDesc;
import jet.reportset.DataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.rptservice.exception.JRSInvalidTemplateException;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.universe.JetUConnection;
import jet.universe.JetUFileQuery;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQuery;
import jet.universe.JetUXMLConnection;
import jet.universe.businesslogic.BLException;
import jet.universe.tools.UniverseTools;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.util.Set;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.reportset.JetRptQueryDataSet;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.CubeQueryBuilder;
import jet.universe.dsdriver.UDSDriver;
import jet.exception.EngingPreinitException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jet.controls.JetColumnName;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JSubReportEngine;
import jet.rptservice.engine.infocenter.SubReportInfo;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.SubReportCheckTool;
import jet.rptservice.util.SubRptLoader;
import jet.rptservice.util.SubRptShareTool;
import jet.universe.JetUDBField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import com.mirevo.security.api.Permissions;
import com.mirevo.security.api.exception.InvalidResource;
import java.security.acl.NotOwnerException;
import jet.acl.ACLException;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.dataengine.api.Group;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.groupengine.GroupEnd;
import jet.ie.CLSInfo;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.JSecurityEntryException;
import jet.rptengine.JCommunicator;
import jet.rptservice.pub.JColumnSecurityContainer;
import jet.rptservice.security.AccessController;
import jet.rptservice.util.SubRptEngineLoader;
import jet.util.RuntimeInfo;
import java.io.FileNotFoundException;
import java.io.IOException;
import jet.connect.DbColDesc;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.NormalGroupBreaker;
import jet.formula.FormulaQueue;
import jet.jetc.ReadFailureException;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.util.ThreadErrorListener;
import jet.report.JetRptSortContainer;
import jet.report.JetRptView;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.convert.CvIExpression;
import jet.reportLogic.objectLogic.JetFilterExpLogic;
import jet.datastream.Communicator;
import jet.reportLogic.objectLogic.ViewLogic;
import jet.rptengine.EngineRefreshListener;
import jet.exception.InvalidParameterException;
import jet.report.JetRptSubLinkContainer;
import jet.rptservice.engine.infocenter.PartialData;
import jet.rptservice.security.AccessControllerFactory;
import jet.universe.JetUDatabase;
import jet.universe.JetUHierDataSource;
import jet.util.DataEngineInfo;
import jet.util.EngineRuntimeInfo;
import jet.util.ReportEngineInfo;
import jet.util.ReportsetEngineInfo;
import jet.bean.JREngine;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.rptservice.api.RawDataQueryCreator;

/**
 * 1, maintain reportengine list and report info
 * 2, provide interface to run report
 */
public class JRptSetEngine implements EngineListener{

	public static final int LEVEL_PARAMETER = 0;
	
	public static final int LEVEL_RUN_REPORT = 1;
	
	/**
	 * Engine type values kept in the type field. getEngineLock and getPriorityLocker choose the
	 * lock from them, and getRootRptSetEngine climbs past ENGINE_TYPE_LINK and ENGINE_TYPE_DETAIL
	 * engines. For ENGINE_TYPE_GOTODETAIL, newRawDataQuery and resetRawDataQuery read rows from
	 * the ResultSet of the report's DynamicQueryInfo.
	 */
	public static final int ENGINE_TYPE_NORMAL = 0;
	
	public static final int ENGINE_TYPE_LINK = 1;
	
	public static final int ENGINE_TYPE_DETAIL = 2;
	
	public static final int ENGINE_TYPE_GOTODETAIL = 3;
	
	/**
	 * Keys of the params table passed to resetRawDataQuery, which reads them with the same literal
	 * strings. validateParameters requires JAVA_FORMULA and IS_FAST_PASS. A Hashtable holds no
	 * null values, so a present IS_FAST_PASS entry always has a value the method can unbox. The
	 * other keys may be missing, and their values are then read as null.
	 */
	public static final String JAVA_FORMULA = "java_formula";
	
	public static final String IS_FAST_PASS = "is_fast_pass";
	public static final String PARAMETERS = "parameters";
	public static final String MAPPING_NAMES = "mapping_names";
	
	public static final String RPT_FORMULAS = "rpt_formulas";
	public static final String FILTER = "filter";
	
	/**
	 * Status codes. If they are ever combined with OR, REPORT_MODIFIED (5) and CATALOG_MODIFIED
	 * (6) share bits with RECREATE_DATASTREAM (1), RELOAD_DATASOURCE (2) and DATASOURCE_ERROR (4).
	 * DATASET_MODIFIED (32) and QUERY_MODIFIED (64) are separate single bits.
	 */
	public static final int PAINT = 0;
	public static final int RECREATE_DATASTREAM = 1;
	public static final int RELOAD_DATASOURCE = 2;
	public static final int DATASOURCE_ERROR = 4;
	public static final int REPORT_MODIFIED = 5;
	public static final int CATALOG_MODIFIED = 6;
	public static final int DATASET_MODIFIED = 32;
	public static final int QUERY_MODIFIED = 64;
	
	/** map of report engines */
	protected Hashtable htReportEngine = new Hashtable();
	
	/** report set center */
	protected ReportSetCenter rptSetCenter = null;
	
	/** unique id of this engine */
	private String uid = null;
	
	/** client name */
	private String clientName;
	
	/** caller ID */
	private String callerId = null;
	
	/** encoding */
	private String encoding;
	
	/** key (identity) */
	private String key;
	
	/** current locale */
	private Locale locale;
	
	/** multiple thread or not */
	protected boolean singleThread;
	
	/** current timezone */	
	private TimeZone timeZone;
	
	/** user name */
	protected String userName;
	
	//** RSD related attributes*/
	private boolean rsd = false;
	
	/**
	 * RSD description, set by prepareReportEngines(RSDInfo) or setRSDInfo. In RSD mode
	 * getAccessController reads its denied business logic names, and buildSubReportEngines hands
	 * it to each SubRptLoader.
	 */
	private RSDInfo rsdInfo = null;
	
	/**
	 * getRSDIndex returns this value and then increments it. The first call therefore yields 0,
	 * which prepareReportEngines(RSDInfo) uses to pick the main set's RSDInfoForSingleRptSet.
	 */
	private int rsdIndex = 0;	//the next fetched rsd index
	
	/**
	 * The slice of rsdInfo that belongs to this report set, chosen by index. clearMem always
	 * releases it, and only when it was present does a non-sub engine also release rsdInfo.
	 */
	protected RSDInfoForSingleRptSet rsdInforForRptSet = null;
	
	//** Attributes, responding for reports in one report set
	/** report set loaded from rpt file */
	protected JetRptReportSet rptSet;
	
	/** data engine universe */
	protected JetUUniverse universe;
	
	/** engine type, one of the ENGINE_TYPE_ constants */
	private int type = ENGINE_TYPE_NORMAL;
	
	/** catalog bean */
	private JRCatalog catalogBean;
	
	/** configuration file */
	private String configFile;
	
	/** DQD info */
	private Hashtable dynamicQueryInfos = new Hashtable();
	
	/** DQD info */
	private DynamicQueryInfo dynamicQueryInfo = null;
	
	/** from encoding */
	private int fromEncoding = Converter.UNKNOWN;

	/** to encoding */
	private int toEncoding = Converter.UNKNOWN;
	
	/**
	 * These three parameter sources (text, file and properties) are passed to
	 * ParameterManager.genValidValues by prepareRunningEnv; in RSD mode that step is skipped.
	 */
	private String paramFile = null;
	
	private String paramValues = null;
	
	private Properties properties = null;
	
	private Hashtable asyncronizedSetPriority;
	
	/** backup data status */
	private Hashtable backupDataStatus;
	
	/** data engine */
	protected JDataEngine dataEngine = null;
	
	/** indicate whether launch report in batchmode*/
	protected boolean isBatchRun = false;
	
	/** DHTML mode or not */
	private boolean dhtml = false;
	
	/** in => pipe mode */
	private boolean pipe = false;
	
	/** report engine created successfully or not */
	private boolean ready = false;
	
	/** parameter manager */
	private ParameterManager paramManager = null;
	
	/** secure context */
	protected SecurityContext secCxt = null;
	
	/** security data **/
	private static SecurityData securityData = null;
		
	/** server info */
	private ServerInfo serverInfo = null;
	
	/**
	 * Read by genRSDInfo: when true, each running view's on-demand last page is requested before
	 * waiting for its run to finish.
	 */
	private boolean onDemandReport = false;
	
	/** fast pass flag */
	private boolean allowFFP = false;
	
	/** cpu token */
	private CPUToken cpuToken;
	
	/** parent report engine */
	protected JReportEngine parentReportEngine;
	
	/** sub link report container*/
	private JSubLinkContainer subLinkContainer;
	
	/** link report info */
	private LinkInfo linkInfo = null;
	
	//link report info for Master and Detail
	/** master detail info */
	private MasterDetailInfo masterDetailInfo = null;
	
	// system variable
	/** system variable (global variable)*/
	private JetRptSystemVariable sysVariable = new JetRptSystemVariable();
	
	/** event listeners */
	private Vector errorListeners;
	
	/**
	 * Counter behind genAliasNo; the first alias number handed out is 1.
	 */
	private int aliasNo = 0;
	
	/**
	 * Hash codes of the report views given to registReportView. Views are told apart only by
	 * hashCode, not by object identity.
	 */
	private IntVector registeredReports;
	
	/**
	 * Per-report ReportInfo keyed by report name, created lazily by setStyleGroup and
	 * getReportViewInfo. It holds each view's style group and runtime info.
	 */
	private HashMap rptInfos;

	/**
	 * Set by stop(String[], Vector[]) and cleared only by clear(). While it is true, further stops
	 * are refused, and requestRunReport refuses runs outside the DHTML pipeline and on-demand
	 * modes.
	 */
	private boolean stopping;
	/**
	 * Set by stop() for all views, so that the following clear() closes the raw data of every data
	 * set rather than only the data of stopped views; clear() resets it.
	 */
	private boolean closeAllRawDatas = false;
	/**
	 * Maximum record count that genRawDataQueryOption puts on every RawDataQueryOption. It starts
	 * at -1 and changes only through setLimitedRecNum.
	 */
	private int limitedRecNum = -1;

	/** font map*/
	private Properties fontMap = null;

	/* font mapping locale*/
	private Locale fontMapLocale = null;

	/** font mapping encoding*/
	private String fontMapEncoding = null;

	/* NLS bundle info */
	private NLSBundleInfo nlsBundleInfo = null;

	/* engine executer */
	private EngineExecuter engineExecuter = null;
	
	/** JDBC drivers information*/
	private JdbcDriversConfig jdbcDriversConfig = null;

	/** NLS mode */
	private int nlsMode = 2;

	/**
	 * Together with dhtml and onDemandReport, this flag lets requestRunReport wait for unfinished
	 * views instead of refusing the run.
	 */
	private boolean dhtmlPipeline = false;

	/** scheduler listener/notifier */
	private ScheduleListener scheduleListener = null;

	/** 
	 * true means creating data source queries, 
	 * false means not creating data source queries
	 */
	private boolean createDataSourceQuery = false;
	
	/** priority locker */
	public final Object priorityLocker = new Object();
	
	private int createDefaultRuntimeInfo = 5;
	private boolean createDemandQuery = false;
	private boolean dynamicQueryEnabled = false;
	private int createEngineRuntimeInfo = -1;
	/**
	 * isRunning inspects view communicators only while this flag is true. requestRunReport sets it
	 * before building queries and resets it when that step fails.
	 */
	private boolean groupQuery = false;
	private int createNamingSystem = 1;
	/**
	 * Maps report name to a Vector of the view names requested by the current run.
	 * requestRunReport replaces it, addRequestedViews merges into it, removeRunningView drops
	 * single views, and doRequestRunReport runs only the views listed here.
	 */
	private Hashtable runningViews;
	/**
	 * Maps report name to a Vector of the view names given in the last stop request;
	 * findStoppingViews intersects it with runningViews.
	 */
	private Hashtable stoppingViews;
    
    /**
     * Next RSD key. genRSDKey returns it and then increments it, so the first key handed out is 1,
     * while genRSDInfo stores the main set under index 0.
     */
    private int rsdKeyCounter = 1;
	/**
	 * Bursting mode flag, read through isBursting. It blocks the status and RSD forms of
	 * prepareReportEngines, limits the array form to one report with one view, and switches query
	 * building to data blocks.
	 */
	private boolean bursting = false;
	private boolean burstingRunRequested = false;
    /**
     * Thread priority. It is given to the data engine when the engine is created, and
     * asyncronizedSetPriority pushes it to view, sub report and link engines.
     */
    private int priority = Thread.NORM_PRIORITY;
    /**
     * When true, getEngineLock and initSubReportEngine use no lock, and prepareRSDReportSet leaves
     * browse filters and sorts alone.
     */
    private boolean dhtmlInteract = false;
	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private int sortMemorySize = -1;
	
	/**
	 * Package-private constructor. It leaves rptSetCenter, paramManager and dataEngine null, so
	 * methods that delegate to them need these set first, for example rptSetCenter through
	 * setReportSetCenter.
	 */
	JRptSetEngine(){
	}
	
	/**
	 * Constructor
	 * 
	 * @param rptSetName 	report set name
	 * @param rptSet 	 	report set
	 * @param universe 	 	universe
	 * @param jdbcDriversConfig	JDBC drivers information
	 * @param bDataSourceQuery	whether to create data source queries
	 * @throws JRScheduleException
	 */
	public JRptSetEngine(String rptSetName, JetRptReportSet rptSet, JetUUniverse universe, 
	        JdbcDriversConfig jdbcDriversConfig, boolean bDataSourceQuery) throws JRScheduleException {

		// Timing is taken only when trace level 6 is on; otherwise startTime stays 0 and no cost
		// is logged.
		long startTime = 0;

		if (JRLog.isTrace(6)) {
			startTime = System.currentTimeMillis();
			JRLog.trace(6, "JRptSetEngine()..., rptSetName: " + rptSetName + 
					" rptSet: " + rptSet + " unv: " + universe + " jdbcDirverCfg: " + jdbcDriversConfig);
		}

		// The fields are stored before initDataEngine runs. For this class, initDataEngine reads
		// only type, dhtmlInteract and priority, which still hold their initial values here:
		// ENGINE_TYPE_NORMAL, false and Thread.NORM_PRIORITY.
		this.rptSet = rptSet;
		this.universe = universe;
		this.jdbcDriversConfig = jdbcDriversConfig;
		this.createDataSourceQuery = bDataSourceQuery;
		try{
			// With those defaults, getEngineLock yields this engine's own priorityLocker, so
			// creating the data engine is serialised with other holders of that lock. A
			// DSException is rethrown as JRScheduleException 220010.
			initDataEngine(jdbcDriversConfig, bDataSourceQuery);
		}catch(DSException e){
			throw new JRScheduleException(220010, e);
		}
		
		// The ReportSetCenter is created after the data engine and receives the set name with the
		// path removed by Tools.getFileNameWithoutPath. The ParameterManager has to come after it
		// because it is bound to this center.
		rptSetCenter = new ReportSetCenter(this);
		rptSetCenter.setRptSetName(Tools.getFileNameWithoutPath(rptSetName));
		paramManager = new ParameterManager(rptSetCenter);

		if (JRLog.isTrace(6)) {
			long duration = System.currentTimeMillis() - startTime;
			JRLog.trace(6, "create report set engine, cost time: " + duration + "[ms]");
			JRLog.trace(6, "End of JRptSetEngine().");
		}
	}
	
	public JRptSetEngine(String rptSetName, JetRptReportSet rptSet, JetUUniverse universe, 
			JdbcDriversConfig jdbcDriversConfig, boolean bDataSourceQuery, boolean bDynamicQuery) 
		throws JRScheduleException{
		// Runs the full constructor first and only then records the dynamic query flag.
		this(rptSetName, rptSet, universe, jdbcDriversConfig, bDataSourceQuery);
		dynamicQueryEnabled = bDynamicQuery;
	}
	
	/**
	 * Set parent report engine
	 * 
	 * @param parentReportEngine
	 */
	public void setParentEngine(JReportEngine parentReportEngine){
		// getRootRptSetEngine follows this link upward through link and detail engines, which is
		// how a link engine reaches its root's priority lock.
		this.parentReportEngine = parentReportEngine;
	}

	/**
	 * get parent report engine
	 * 
	 * @return parent report engine
	 */
	public JReportEngine getParentEngine(){
		return parentReportEngine;
	}
	
	public void setSubLinkContainer(JSubLinkContainer subLinkContainer){
		this.subLinkContainer = subLinkContainer;
	}

	public JSubLinkContainer getSubLinkContainer(){
		return subLinkContainer;
	}

	/**
	 * Set linkInfo
	 * 
	 * @param linkInfo
	 */
	public void setLinkInfo(LinkInfo linkInfo){
		JRLog.trace(6, "JRptSetEngine.setLinkInfo..., info: " + 
				linkInfo );
		this.linkInfo = linkInfo;
	}

	public LinkInfo getLinkInfo(){
		return linkInfo;
	}
	
	public void setMasterDetailInfo(MasterDetailInfo masterDetailInfo) {
		this.masterDetailInfo = masterDetailInfo;
	}

	public MasterDetailInfo getMasterDetailInfo() {
		return masterDetailInfo;
	}
	
	/**
	 * Set server info
	 * 
	 * @param info
	 */
	public void setServerInfo(ServerInfo info){
		JRLog.trace(6, "JRptSetEngine.setServerInfo()..., info: " + info);
		this.serverInfo = info;
	}

	/**
	 * get server info
	 * 
	 * @return server info
	 */
	public ServerInfo getServerInfo(){
		JRLog.trace(6, "JRptSetEngine.getServerInfo()..., return: " + serverInfo);
		return serverInfo;
	}

	/**
	 * set key (identity)
	 * 
	 * @param key
	 */
	public void setKey(String key){
		this.key = key;
	}

	/**
	 * get key (identity)
	 * 
	 * @return key
	 */
	public String getKey(){
		return key;
	}
	
	public void setUID(String uid){
		this.uid = uid;
	}
	
	public String getUID(){
		return uid;
	}
	
	public void setCallerId(String callerID){
		callerId = callerID;
	}
	
	public String getCallerId(){
		return callerId;
	}

	/**
	 * get specified report engine
	 * 
	 * @param rptName
	 * @return report engine
	 */
	public JRSReportEngine getReportEngine(String rptName) {
		// Returns null after clearMem has dropped the table, or for a null name, rather than
		// calling Hashtable.get, which would throw on a null key.
		if(htReportEngine == null || rptName == null){
			return null;
		}
		return (JRSReportEngine)htReportEngine.get(rptName);
	}

	/**
	 * get specified report view engine
	 * 
	 * @param rptName may be null, then the current report is used
	 * @param viewName may be null
	 * @return report view engine
	 */
	public JReportEngine getReportViewEngine(String rptName, String viewName){
		// A null rptName falls back to the report set's current report id. Returns null when the
		// table is gone or the report has no engine; otherwise the view lookup, including a null
		// viewName, is left to the report engine.
		if(htReportEngine == null){
			return null;
		}

		if (rptName == null) {
			rptName = rptSet.getCurReportId();
		}
		
		JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
		if(engine == null)
			return null;

		return engine.getViewEngine(viewName);
	}

	/**
	 * get all report engines
	 * 
	 * @return a vector whose item is JRSReportEngine.
	 */
	public Vector getAllReportEngines() {
		// Reports are visited in the report set's own order, not in the table's hash order, and
		// reports without an engine are skipped, so the result is stable between calls.
		Vector vecReportEngines = new Vector();
		if (htReportEngine == null)
			return vecReportEngines;

		String[] rptNames = rptSet.getAllReportsName();
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine re = (JRSReportEngine) htReportEngine.get(rptNames[i]);
			if (re != null)
				vecReportEngines.addElement(re);
		}

		return vecReportEngines;
	}

	/**
	 * get all report View Engines
	 * 
	 * @return a vector whose item is JReportEngine
	 */
	public Vector getAllReportViewEngines() {
		// Concatenates the view engines of each report engine, in the order getAllReportEngines
		// returns them.
		Vector allReportVirtualReportEngine = new Vector();
		Vector vecReportEngines = getAllReportEngines();
		for (int i = 0; i < vecReportEngines.size(); i++){
			allReportVirtualReportEngine.addAll(
					((JRSReportEngine)vecReportEngines.elementAt(i)).getViewEngines());
		}
		return allReportVirtualReportEngine;
	}

	/**
	 * 
	 * @param reportNames a list of report names; null or empty gives an empty result
	 * @param viewNames a list of view names per report; null or empty gives an empty result
	 * @return a vector containing all report view engines found
	 */
	public Vector getReportViewEngines(String[] reportNames, Vector[] viewNames) {
		// viewNames runs parallel to reportNames: entry i lists the views of report i and must be
		// a non-null Vector for every index reportNames reaches. Views without an engine are left
		// out, so the result can be shorter than the number of requested pairs.
		Vector vecReportEngines = new Vector();
		if (htReportEngine == null)
			return vecReportEngines;

		if (reportNames == null || reportNames.length == 0)
			return vecReportEngines;
		
		if (viewNames == null || viewNames.length == 0)
			return vecReportEngines;
		
		for (int i = 0; i < reportNames.length; i++) {
			for (int j = 0; j < viewNames[i].size(); j++){
				String viewName = (String)viewNames[i].elementAt(j);
				JReportEngine re = getReportViewEngine(reportNames[i], viewName);
				if (re != null)
					vecReportEngines.addElement(re);
			}
		}

		return vecReportEngines;
	}

	/**
	 * get report set center
	 * 
	 * @return report set center
	 */
	public ReportSetCenter getReportSetCenter() {
		return rptSetCenter;
	}

	/**
	 * Set report set center
	 * 
	 * @param rptSetCenter
	 */
	public void setReportSetCenter(ReportSetCenter rptSetCenter){
		this.rptSetCenter = rptSetCenter;
	}
	
	/**
	 * The base engine is its own main engine. getParameterValueList and getParamNamesUsedInQuery
	 * go through this method to reach the top-level report set center.
	 */
	public JRptSetEngine getMainRptSetEngine(){
		return this;
	}

	/**
	 * set catalog bean
	 * 
	 * @param catalogBean
	 */
	public void setCatalogBean(JRCatalog catalogBean) {
		this.catalogBean = catalogBean;
	}
	
	public void setConfigFile(String configFile){
		this.configFile = configFile;
	}

	/**
	 * Set user name for current report
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		// The user name is also copied into sysVariable for the report's system variables;
		// getSpecialFields reads it back through getUserName.
		JRLog.trace(6, "JRptSetEngine.setUserName()..., userName: " + userName);
		this.userName = userName;
		sysVariable.setUserName(userName);
	}

	/**
	 * get user name
	 * 
	 * @return user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * set security context, used for the security control
	 * 
	 * @param secCxt
	 */
	public void setSecurityContext(SecurityContext secCxt){
		this.secCxt = secCxt;
	}

	/**
	 * get security context
	 * 
	 * @return SecurityContext
	 */
	public SecurityContext getSecurityContext(){
		return secCxt;
	}
	
	/**
	 * set security data
	 * 
	 * @param secData
	 */
	public static void setSecurityData(SecurityData secData){
		// Static, so one SecurityData is shared by every instance of this class. initRunEngine and
		// getCLSInfo pass it on for record and column security.
		securityData = secData;
	}
	
	/**
	 * get security data
	 * 
	 * @return SecurityData
	 */
	public static SecurityData getSecurityData(){
		return securityData;
	}
	
	/**
	 * set where portion
	 * 
	 * @param whereStmt
	 */
	public void setWherePortion(String whereStmt) {
		// Stored on the report set center. getWherePortion falls back to this value when no where
		// portion specific to the data source and query is set.
		rptSetCenter.setWherePortion(whereStmt);
	}

	/**
	 * set where portion by data table name or the data driver name
	 * 
	 * @param dataSource - data table name or the data driver name
	 */	
	public void setWherePortion(String dataSourceType, String dataSource, String whereStmt) {
		// A where portion for one data source takes precedence over the global one.
		// resolveWherePortion consults both before it considers any named where clause.
		rptSetCenter.setWherePortion(dataSourceType, dataSource, whereStmt);
	}
	
	public void setWhereName(String whereName) {
		// A named where clause is looked up through the universe only when no explicit where
		// portion applies; see resolveWherePortion.
		rptSetCenter.setWhereName(whereName);
	}
	
	public void setWhereName(String dataSourceType, String dataSource, String whereName) {
		rptSetCenter.setWhereName(dataSourceType, dataSource, whereName);
	}
		
	/**
	 * set data driver
	 * 
	 * @param dataDriver
	 */
	public void setDataDriver(String dataDriver){
		JRLog.trace(6, "JRptSetEngine.setDataDriver()..., url: " + dataDriver);
		// Data driver URL for all data sets. newRawDataQuery and resetRawDataQuery read it through
		// rptSetCenter.getDataDriver, and when it is usable they load a cached result file instead
		// of querying the source.
		rptSetCenter.setDataDriver(dataDriver);
	}
	
	/**
	 * set data driver for a data set
	 * 
	 * @param dataSource
	 * @param dataDriver
	 */	
	public void setDataDriver(String dataSource, String dataDriver){
		JRLog.trace(6, "JRptSetEngine.setDataDriver()..., dataSetName: " + dataSource + " url: " + dataDriver);
		rptSetCenter.setDataDriver(dataSource, dataDriver);
	}
	
	/**
	 * get system viriable
	 * 
	 * @return system viriable
	 */
	public JetRptSystemVariable getSysVariable() {
		return sysVariable;
	}

	/**
	 * set system variable
	 * 
	 * @param sysVariable
	 */
	public void setSysVariable(JetRptSystemVariable sysVariable) {
		this.sysVariable = sysVariable;
	}

	/**
	 * get report's modified date
	 * 
	 * @return modified date
	 */
	public Date getModifyDate() {
		// Reads the modified date held by the current system variable object, which setSysVariable
		// can replace.
		return getSysVariable().getModifiedDate();
	}
	
	/**
	 * get dynamic query info
	 * 
	 */
	public DynamicQueryInfo getDynamicQueryInfo(String rptId){
		// Per-report dynamic query info, which getUsedDynamicQueryInfo prefers over the shared
		// dynamicQueryInfo. clearMem and setDynamicQueryInfo(Hashtable) can leave the table null,
		// hence the check.
		if(dynamicQueryInfos == null){
			return null;
		}
		return (DynamicQueryInfo)dynamicQueryInfos.get(rptId);
	}
	
	/**
	 * Set dynamic query info
	 * 
	 * @param dqInfo
	 */
	public void setDynamicQueryInfo(String rptId, DynamicQueryInfo dqInfo){
		// Recreates the table after clearMem or a null setDynamicQueryInfo(Hashtable).
		// Hashtable.put throws on a null rptId or a null info.
		if(dynamicQueryInfos == null){
			dynamicQueryInfos = new Hashtable();
		}
        dynamicQueryInfos.put(rptId, dqInfo);
	}
	
	/**
	 * get dynamic query info
	 * 
	 * @return dynamic query info
	 */
	public DynamicQueryInfo getDynamicQueryInfo(){
		return dynamicQueryInfo;
	}
	
	/**
	 * Set dynamic query info
	 * 
	 * @param dynamicQueryInfo
	 */
	public void setDynamicQueryInfo(DynamicQueryInfo dynamicQueryInfo){
		this.dynamicQueryInfo = dynamicQueryInfo;
	}
	
	/**
	 * Set dynamic query infos
	 * 
	 * @param dynamicQueryInfos
	 */
	public void setDynamicQueryInfo(Hashtable dynamicQueryInfos){
		// Replaces the whole table. A null argument is accepted and makes
		// getDynamicQueryInfo(String) return null.
		this.dynamicQueryInfos = dynamicQueryInfos;
	}
	
	public void setFromEncoding(int fromEncoding) {
		this.fromEncoding = fromEncoding;
	}

	public int getFromEncoding() {
		return fromEncoding;
	}

	public void setToEncoding(int toEncoding) {
		this.toEncoding = toEncoding;
	}

	public int getToEncoding() {
		return toEncoding;
	}

	/**
	 * set report engine type
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * get engine type
	 * 
	 * @return engine type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Whether the engine runs in single thread mode
	 * 
	 * @return single thread or not
	 */
	public boolean isSingleThread() {
		return singleThread;
	}

	/**
	 * set load mode, also passed on to all report engines
	 * 
	 * @param singleThread
	 */
	public void setSingleThread(boolean singleThread) {
		// Pushes the flag into every existing report engine. Engines created later receive it in
		// createReportEngines or prepareEnginesByStatus, and genRawDataQueryOption and
		// createGroupQuery copy it into query options.
		JRLog.trace(6, "JRptSetEngine.setSingleThread()..., singleThread: " + singleThread + " this: " + this);
		this.singleThread = singleThread;
		if (htReportEngine != null) {
			Enumeration enumer = htReportEngine.keys();
			while (enumer.hasMoreElements()) {
				JRSReportEngine engine = (JRSReportEngine) htReportEngine.get(enumer.nextElement());
				engine.setSingleThread(singleThread);
			}
		}
	}
	
	public void setIsDHTML(boolean bDhtml){
		JRLog.trace(6, "JRptSetEngine.setIsDHTML()..., isDHTML: " + bDhtml + " this: " + this);
		// Read by requestRunReport, prepareRSDReportSet and createSubReportSet; createSubReportSet
		// passes its negation to the report set loader.
		this.dhtml = bDhtml;
	}
	
	public boolean isDHTML(){
		return dhtml;
	}
	
	public void setPipe(boolean bPipe){
		this.pipe = bPipe;
	}

	public boolean isPipe(){
		return pipe;
	}
	
	public void setIsRsd(boolean bRSD){
		// Set here or by prepareReportEngines(RSDInfo). In RSD mode query building reads rows from
		// the RSD result sets, prepareRunningEnv skips generating valid values, and
		// getAccessController uses the RSD denied names.
		rsd = bRSD;
	}
	
	/**
	 * 
	 * @return RSD is RSD
	 */
	public boolean isRsd(){
		return rsd;
	}
	
	public boolean isReady(){
		return ready;
	}
	
	/**
	 * 
	 * @return the next RSD index
	 */
	public int getRSDIndex(){
		// Post-increment: returns the current index and then advances it, so successive calls give
		// 0, 1, 2 and so on.
		return rsdIndex++;
	}
	
	public void setIsReady(boolean bReady){
		ready = bReady;
	}

	/**
	 * get encoding
	 * 
	 * @return encoding
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * set default encoding
	 * 
	 * @param enc
	 */
	public void setEncoding(String enc) {
		JRLog.trace(6, "JRptSetEngine.setEncoding()..., encoding: " + enc);
		encoding = enc;
	}
	
	public int getConvertFromEncoding(){
		return fromEncoding;
	}
	
	public int getConvertToEncoding(){
		return toEncoding;
	}

	/**
	 * Sets the encodings to convert from and to.
	 * 
	 * Please refer to Fields under the class Converter for detailed information
	 * 
	 * @param fromEnc
	 * @param toEnc
	 */
	public void setConvertEncoding(int fromEnc, int toEnc) {
		// Sets both conversion codes at once. getConvertFromEncoding and getFromEncoding read the
		// same field, and so do the two "to" getters.
		this.fromEncoding = fromEnc;
		this.toEncoding = toEnc;
	}

	/**
	 * set current locale
	 * 
	 * @param locale 
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * get current locale
	 * 
	 * @return current locale
	 */
	public Locale getLocale(){
	    // A null locale, either before setLocale or after clearMem, reads as the JVM default
	    // locale.
	    return (locale == null) ? Locale.getDefault() : locale; 
	}

	/**
	 * Set current timezone
	 * 
	 * @param tz timezone
	 */
	public void setTimeZone(TimeZone tz){
		timeZone = tz;
	}

	/**
	 * get timezone
	 * 
	 * @return timezone
	 */
	public TimeZone getTimeZone(){
		// Unlike getLocale, there is no fallback: this returns null until setTimeZone is called,
		// and again after clearMem.
		return timeZone;
	}

	/**
	 * get client name
	 * 
	 * @return client name
	 */
	public String getClientName() {
		return clientName;
	}
	
	/**
	 * set client name
	 * 
	 * @param clientName
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * set fast pass mode
	 * 
	 * @param  bAFFP - allow fast pass mode 
	 */
	public void setAllowFFP(boolean bAFFP){
		JRLog.trace(6, "JRptSetEngine.setAllowFFP()..., bAFFP: " + bAFFP);
		allowFFP = bAFFP;
	}

	/**
	 * get fast pass mode or not
	 * 
	 * @return allow fast pass or not
	 */
	public boolean isAllowFFP(){
		return allowFFP;
	}

	/**
	 * set CPU token
	 * 
	 * @param token
	 */
	public void setCPUToken(CPUToken token){
		cpuToken = token;
	}

	/**
	 * get CPU token
	 * 
	 * @return CPU token
	 */
	public CPUToken getCPUToken(){
		return cpuToken;
	}

	/**
	 * get data engine of current report engine
	 * 
	 * @return data engine
	 */
	public JDataEngine getDataEngine(){
		// Null after clearMem on a non-sub engine, which closes the data engine and drops the
		// reference.
		return dataEngine;
	}

	/**
	 * set RSD info
	 * 
	 * @param rdsInfo
	 */
	public void setRSDInfo(RSDInfo rdsInfo){
		rsdInfo = rdsInfo;
	}

	/**
	 * get RDS info
	 * @return RSDInfo
	 */
	public RSDInfo getRSDInfo(){
		return rsdInfo;
	}

	/**
	 * set RSDInfoForRptSet
	 * @param rsdInfo
	 */
	public void setRSDInfoForRptSet(RSDInfoForSingleRptSet rsdInfo){
		rsdInforForRptSet = rsdInfo;
	}

	/**
	 * get RSDInfoForRptSet
	 * @return RSDInfoForRptSet
	 */
	public RSDInfoForSingleRptSet getRSDInfoForRptSet(){
		return rsdInforForRptSet;
	}

	/**
	 * set font map and save the locale and encoding that this font map is targeting
	 * @param fontMap, properties that contain font map
	 * @param fontMapLocale, a locale that this font map is targeting
	 * @param fontMapEncoding, a encoding that this font map is targeting
	 */
	public void setFontMap(Properties fontMap, Locale fontMapLocale, String fontMapEncoding){
		// The locale and encoding are kept with the map so that createRSDReportSet can pass all
		// three to the NLS and style step; when fontMapLocale is null, that step uses getLocale
		// instead.
		this.fontMap = fontMap;
		this.fontMapLocale = fontMapLocale;
		this.fontMapEncoding = fontMapEncoding;
	}

	/**
	 * get font map
	 * @return Properties fontMap
	 */
	public Properties getFontMap(){
		return fontMap;
	}

	/**
	 * get font mapping locale
	 * @return Locale fontMapLocale
	 */
	public Locale getFontMapLocale(){
		return fontMapLocale;
	}

	/**
	 * get font mapping encoding
	 * @return String fontMapEncoding
	 */
	public String getFontMapEncoding(){
		return fontMapEncoding;
	}

	/**
	 * set NLS Bundle Info
	 * @param nlsBundleInfo
	 */
	public void setNLSBundleInfo(NLSBundleInfo nlsBundleInfo){
		this.nlsBundleInfo = nlsBundleInfo;
	}

	/**
	 * get NLS Bundle Info
	 * @return NLSBundleInfo
	 */
	public NLSBundleInfo getNLSBundleInfo(){
		return nlsBundleInfo;
	}

	public void setNLSMode(int nlsMode){
		if (JRLog.isTrace(6))
			JRLog.trace(6, "JRptSetEngine.setNLSMode()..., mode: " + nlsMode);
		this.nlsMode = nlsMode;
	}

	public int getNLSMode(){
		return nlsMode;
	}

	/**
	 * set engine executor
	 * 
	 * @param engineExecuter
	 */
	public void setEngineExecuter(EngineExecuter engineExecuter){
		this.engineExecuter = engineExecuter;
	}

	/**
	 * get engine executor
	 * 
	 * @return engineExecuter
	 */
	public EngineExecuter getEngineExecuter(){
		return engineExecuter;
	}

	/**
	 * get listeners
	 * 
	 * @return Vector - listeners that are listenning to this report engine
	 */
	protected Vector getListeners(){
		return errorListeners;
	}

	/**
	 * set listeners
	 * 
	 * @param listeners - listeners that will lisent to this report engine
	 */
	protected void setListeners(Vector errorListeners){
		this.errorListeners = errorListeners;
	}

	/**
	 * add a listener to this report engine
	 * 
	 * @param listener
	 */
	public void addEngineListener(EngineErrorListener listener) {
		// The listener Vector is created lazily with capacity 3. A listener already present (by
		// equals) is not added again, so each listener is notified once per event.
		if (getListeners() == null){
			setListeners(new Vector(3));
		}
		if (!getListeners().contains(listener)){
			getListeners().addElement(listener);
		}
	}

	/**
	 * remove an engine listener
	 *
	 * @param listener
	 */
	public void removeEngineListener(EngineErrorListener listener) {
		// When the last listener is removed the Vector is dropped and getListeners returns null
		// again; every notifier checks for null first.
		if (getListeners() != null){
			getListeners().removeElement(listener);
			if (getListeners().isEmpty())
				setListeners(null);
		}
	}

	/**
	 * get the special fields of a data set
	 * @return SpecialFields, or null if there is no such data set
	 */
	public SpecialFields getSpecialFields(String dataSourceName){
		// Null when the report set center has no DataSetCenter of that name.
		DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSourceName);
		SpecialFields fields = null;
		if (dsCenter != null)
			fields = dsCenter.getSpecialFields();
		return fields;
	}

	/**
	 * generate an alias
	 * 
	 * @return alias
	 */
	public synchronized int genAliasNo() {
		// Synchronized pre-increment, so concurrent callers get distinct numbers starting at 1.
		return ++aliasNo;
	}

	/**
	 * get NLS manager
	 * @param rptName
	 * @param viewName
	 * @return NLS manager, or null if there is no such report engine
	 */
	public JFieldValueNLSManager getNLSManager(String rptName, String viewName) {
		JRLog.trace(6, "JRptSetEngine.getNLSManager()..., rptName: " + rptName + 
				" viewName: " + viewName);
		JFieldValueNLSManager nlsManager = null;
		// The view lookup is left to the report engine; an unknown report gives null rather than
		// an exception.
		JRSReportEngine rptEngine = getReportEngine(rptName);
		if (rptEngine != null) {
			nlsManager = rptEngine.getNLSManager(viewName);
		} else {
			JRLog.trace(6, "invalid report name, no such engine.");
		}

		JRLog.trace(6, "End of JRptSetEngine.getNLSManager(). return: " + nlsManager);
		return nlsManager;
	}

	/**
	 * set schedule listener
	 * @param listener
	 */
	public void setScheduleListener(ScheduleListener listener){
		scheduleListener = listener;
	}

	/**
	 * whether the engine needs to create cachezip
	 * @return true, create cache zip, false, not create cache zip
	 */
	public boolean isCacheZip(){
		// Returns the data source query flag given to the constructor, which initDataEngine also
		// passed as the cache-zip option.
		return createDataSourceQuery;
	}

	/**
	 * notify schedule listener some message
	 * @param message
	 */
	private void notifyScheduleListener(int message) {
		// The listener is optional. prepareRunningEnv sends message 4 through here before anything
		// else.
		if (scheduleListener != null)
			scheduleListener.notifyMessage(message);
	}
	


    public void setStyleGroup(String rptName, String viewName, String styleGroup) {
        // Creates the ReportInfo and ReportViewInfo on first use. Example: on an empty map,
        // setStyleGroup("r1", "v1", "g") builds r1 -> {v1 -> group g}; a later call for view v2
        // adds v2 under the same ReportInfo. needReRun reads the group back through
        // getViewStyleGroup.
        JRLog.trace(6, "JRptSetEngine.setStyleGroup()..., rptName: " + rptName + " viewName: " + viewName + " styleGroup: " + styleGroup);
        if (rptInfos == null) {
            rptInfos = new HashMap();
        }
        ReportInfo rptInfo = (ReportInfo)rptInfos.get(rptName);
        if (rptInfo == null) {
            rptInfo = new ReportInfo();
            ReportViewInfo rptViewInfo = new ReportViewInfo();
            rptViewInfo.setStyleGroup(styleGroup);
            rptInfo.setRptViewInfo(viewName, rptViewInfo);
            rptInfos.put(rptName, rptInfo);
        }
        else {
            ReportViewInfo rptViewInfo = rptInfo.getRptViewInfo(viewName);
            if (rptViewInfo == null) {
                rptViewInfo = new ReportViewInfo();
                rptInfo.setRptViewInfo(viewName, rptViewInfo);
            }
            rptViewInfo.setStyleGroup(styleGroup);
        }
    }

    public ReportInfo getRptInfo(String rptName) {
        // Null until a style group or runtime info has been stored for some report.
        if (rptInfos == null) {
            return null;
        }
        return (ReportInfo)rptInfos.get(rptName);
    }

    /**
     * Returns the names of the reports of the set that have a report engine.
     */
    public String[] getReportNames() {
        // A null name list from the report set is treated as empty. Only names that have an engine
        // are kept, in report set order, so after clearMem the result is empty.
        String[] allReports = rptSet.getAllReportsName();
        if (allReports == null) {
            allReports = new String[0];
        }
        Vector vReportName = new Vector();
        for (int i=0; i<allReports.length; i++) {
            if (htReportEngine!=null && htReportEngine.containsKey(allReports[i])) {
                vReportName.addElement(allReports[i]);
            }
        }
        return (String[]) vReportName.toArray(new String[0]);
    }
    public Vector[] getViewNames(String[] rptNames) {
        // Builds one Vector per report name. Each name must have a report engine, because
        // getReportEngine's result is used directly; the output of getReportNames meets this.
        Vector[] rptViewsNames = new Vector[rptNames.length];
        for (int i=0; i<rptNames.length; i++) {
            rptViewsNames[i] = new Vector();
            String[] viewNames = getReportEngine(rptNames[i]).getViewNames();
            for (int j=0; j<viewNames.length; j++) {
                rptViewsNames[i].addElement(viewNames[j]);
            }
        }
        return rptViewsNames;
    }

    public Enumeration getAllDataSetName() {
        return rptSetCenter.getAllDataSetName();
    }

    /**
     * create the data engine.
     */
    private void initDataEngine(JdbcDriversConfig config, boolean cacheZip) throws DSException {
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JRptSetEngine.prepareDataEngines()..., jdbcDriversConfig: "+config);
        }
        // Data engine options: the JDBC driver configuration and the cache-zip flag, which is the
        // constructor's data source query flag.
        DataEngineOption opt = new DataEngineOption();
        opt.setJdbcDriversConfig(config);
        opt.setCacheZip(cacheZip);

        // getEngineLock returns null in DHTML interactive mode and for link, detail and
        // goto-detail engines, and then creation runs unlocked. Otherwise creation and the
        // priority setting both happen under the shared priority lock.
        Object lock = getEngineLock();
        if (lock == null) {
            dataEngine = DataEngineFactory.createDataEngine(opt);
            dataEngine.setThreadPriority(getPriority());
        } else {
            synchronized (lock) {
                dataEngine = DataEngineFactory.createDataEngine(opt);
                dataEngine.setThreadPriority(getPriority());
            }
        }
    }
    /**
     * does nothing.
     */
    public void setPageNumbers(String rptName, String viewName, int[] pageNumbers) {
        return;
    }

    /**
     * always returns null.
     */
    public int[] getPageNumbers(String rptName, String viewName) {
        return null;
    }

    public PageACL getPageACL(String rptName, String viewName) {
        JRLog.trace(6, "JRptSetEngine.getPageACL()..., rptName: " + rptName+" viewName: "+viewName);
        PageACL acl = null;
        // Returns null, with a trace, when the view engine does not exist.
        JReportEngine reportViewEngine = getReportViewEngine(rptName, viewName);
        if (reportViewEngine != null) {
            acl = reportViewEngine.getPageACL();
        } else {
            JRLog.trace(6, "report view engine is null, return null.");
        }

        JRLog.trace(6, "End of JRptSetEngine.getPageACL(). return: " + acl);
        return acl;
    }

    public boolean hasSecurity(String rptName, String viewName) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.hasSecurity()..., rptName: " + rptName+" viewName: "+viewName);
        boolean bHasSecurity = false;
        // Unlike getPageACL, a missing view engine is an error here: JRScheduleException 220049
        // with the report and view names.
        JReportEngine reportViewEngine = getReportViewEngine(rptName, viewName);
        if (reportViewEngine == null) {
            throw new JRScheduleException(220049, new String[] {rptName, viewName}, null);
        } else {
            ReportViewCenter viewCenter = reportViewEngine.getReportViewCenter();
            String[] containerNames = viewCenter.getAllDataContainerNames();
            // Each data container named by the view center is looked up in the report view. Only
            // section objects and new tables carry a security flag; any other object counts as
            // unsecured. The loop stops at the first secured container, so the result is true when
            // any container is secured.
            if (containerNames != null && containerNames.length > 0) {
                JetRptReport rptview = viewCenter.getReportView();
                JetObject containerObject;
                for (int index=0;index<containerNames.length;index++) {
                    // get container.
                    containerObject = rptview.nameToObject(containerNames[index]);
                    if (containerObject instanceof JetRptSectionObject) {
                        bHasSecurity = ((JetRptSectionObject)containerObject).isSecurity();
                    } else if (containerObject instanceof JetRptNewTable) {
                        bHasSecurity = ((JetRptNewTable)containerObject).isSecurity();
                    } else {
                        bHasSecurity = false;
                    }
                    if (bHasSecurity) {
                        break;
                    }
                }
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.hasSecurity(). return: " + bHasSecurity);
        return bHasSecurity;
    }

    public boolean prepareReportEngines() {
        JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...");
        // Status 1 prepares engines for the report set's opened reports; see
        // prepareEnginesByStatus.
        boolean bReturn = prepareReportEngines(1);
        JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        return bReturn;
    }

    public boolean prepareReportEngines(String rptName, String viewName) {
        JRLog.trace(6, "JRptSetEngine.prepareReportEngines()..., rptName: " + rptName+" viewName: "+viewName);
        // Wraps the single pair as a request for one report with one view in the array form.
        Vector vRptViews = new Vector();
        vRptViews.addElement(viewName);
        boolean bReturn = prepareReportEngines(new String[] {rptName}, new Vector[] {vRptViews});
        JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        return bReturn;
    }

    public boolean prepareReportEngines(int rptStatus) {
        long startTime = 0L;
        if (JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()..., rptStatus = "+rptStatus);
        }
        // report set.
        if (isBursting()) {
            // A bursting run must name its single report and view explicitly, so preparation by
            // status is refused and logged.
            JRLog.trace(4, new JRScheduleException(220075));
            return false;
        }

        boolean bReturn = true;
        // The engine table is filled under getEngineLock's lock when there is one, so concurrent
        // preparation through that lock cannot create two engines for one report between the get
        // and the put.
        Object lock = getEngineLock();
        if (lock == null) {
            bReturn = prepareEnginesByStatus(rptStatus);
        } else {
            synchronized (lock) {
                bReturn = prepareEnginesByStatus(rptStatus);
            }
        }

        if (JRLog.isTrace(6)) {
            // displayStructure runs only with level 6 tracing, since it walks every engine and
            // center.
            displayStructure();
            JRLog.trace(6, "prepare report engines, cost time: "+(System.currentTimeMillis()-startTime)+"[ms]");
            JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        }
        return bReturn;
    }

    /**
     * @param rptNames, report names.
     * @param vRptViews, report view names.
     */
    public boolean prepareReportEngines(String[] rptNames, Vector[] vRptViews) {
        long startTime = 0L;
        if (JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...," + "rptNames = " + Tools.toString(rptNames) +
                " vRptViews = "+Tools.toString(vRptViews));
        }
        // Null arrays are not an error: nothing is created and true is returned.
        if (rptNames == null || vRptViews == null) {
            JRLog.trace(5, "warning: rptNames or vRptViews is null!");
            return true;
        }
        // report set.
        if (isBursting() && (rptNames.length != 1 || vRptViews.length != 1 || vRptViews[0].size() != 1)) {
            // In bursting mode exactly one report with exactly one view may be prepared. For
            // example, one report with views [v1, v2] is rejected and false is returned.
            JRLog.trace(5, "error: only support one bursting report!");
            return false;
        }

        Object lock = getEngineLock();
        if (lock == null) {
            createReportEngines(rptNames, vRptViews);
        } else {
            synchronized (lock) {
                createReportEngines(rptNames, vRptViews);
            }
        }

        if (JRLog.isTrace(6)) {
            displayStructure();
            JRLog.trace(6, "prepare report engines, cost time: "+(System.currentTimeMillis()-startTime)+"[ms]");
            JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines()...");
        }
        // Always true once the checks above have passed.
        return true;
    }

    private void createReportEngines(String[] rptNames, Vector[] vRptViews) {
        JRSReportEngine rptEngine;
        JetRptReport report;

        String[] rptViews;
        // vRptViews[i] lists the views to create for rptNames[i]. An existing report engine is
        // reused and only gains the listed view engines.
        for (int i=0; i<rptNames.length; i++) {
            report = rptSet.getReport(rptNames[i]);
            rptViews = (String[]) vRptViews[i].toArray(new String[0]);

            rptEngine = (JRSReportEngine) htReportEngine.get(rptNames[i]);
            // On a report's first use the new engine inherits the current single-thread mode, and
            // a ReportCenter is registered under the same name, so the engine table and the set
            // center stay keyed alike.
            if (rptEngine == null) {
                rptEngine = new JRSReportEngine(report, this);
                rptEngine.setSingleThread(singleThread);
                htReportEngine.put(rptNames[i], rptEngine);

                ReportCenter rptCenter = new ReportCenter(rptEngine, rptNames[i]);
                rptSetCenter.setReportCenter(rptNames[i], rptCenter);
            }

            rptEngine.createViewEngine(report, rptViews);
        }
    }

    private boolean prepareEnginesByStatus(int rptStatus) {
        String[] rptNames = null;
        // The status selects which reports get engines: 0 the current report, 1 the opened
        // reports, 2 every report. Any other value is logged and gives false without creating
        // anything.
        switch (rptStatus) {
            case 0:
            rptNames = new String[] {rptSet.getCurReportId()};
            break;
            case 1:
            rptNames = rptSet.getOpenedRptNames();
            break;
            case 2:
            rptNames = rptSet.getAllReportsName();
            break;
            default:
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...,invalid rpt status: "+rptStatus);
            return false;
        }

        JRSReportEngine rptEngine;
        JetRptReport report;

        // A null name list from the report set creates nothing but still returns true. Unlike
        // createReportEngines, the report engine chooses its views from rptStatus.
        if (rptNames != null) {
            for (int i=0; i<rptNames.length; i++) {
                report = rptSet.getReport(rptNames[i]);
                rptEngine = (JRSReportEngine) htReportEngine.get(rptNames[i]);
                if (rptEngine == null) {
                    rptEngine = new JRSReportEngine(report, this);
                    rptEngine.setSingleThread(singleThread);
                    htReportEngine.put(rptNames[i], rptEngine);

                    ReportCenter rptCenter = new ReportCenter(rptEngine, rptNames[i]);
                    rptSetCenter.setReportCenter(rptNames[i], rptCenter);
                }
                rptEngine.createViewEngine(report, rptStatus);
            }
        }
        return true;
    }
    public boolean prepareReportEngines(RSDInfo rsdInfo) {
        long startTime = 0L;
        if (JRLog.isTrace(6)) {
            startTime = System.currentTimeMillis();
            JRLog.trace(6, "JRptSetEngine.prepareReportEngines()...," + "rsdInfo = " + rsdInfo);
        }
        // report set.
        if (isBursting()) {
            // Loading an RSD is not combined with bursting; the request is logged and refused.
            JRLog.trace(4, new JRScheduleException(220075));
            return false;
        }

        // rsdInfo and rsd are set before any engine is prepared, and stay set even if
        // preparing fails later.
        this.rsdInfo = rsdInfo;
        rsd = true;
        // This local rsdIndex shadows the field. An engine's first getRSDIndex call yields 0,
        // which selects the main set's slice of rsdInfo. The valid parameter values saved in the
        // RSD are installed next, and prepareRunningEnv then skips generating them.
        int rsdIndex = getRSDIndex();
        rsdInfo.getMainRptSetName();
        rsdInforForRptSet = rsdInfo.getRSDInfoForRptSet(rsdIndex);
        paramManager.setValidParamValues(rsdInfo.getParameter());

        // set deniedBLArray
        rptSetCenter.setDeniedBLColumns(1, rsdInfo.getDeniedBLNames(1));

        // Report names and their view Vectors come from the main set's report map (index 0), in
        // that map's iteration order, and go through the array form of prepareReportEngines.
        Map rptInfos = rsdInfo.getReportInfos(0);
        int size = rptInfos.size();
        String[] rptNames = new String[size];
        Vector[] vRptViews = new Vector[size];
        int i = 0;
        Iterator it = rptInfos.keySet().iterator();
        while (it.hasNext()) {
            rptNames[i] = (String)it.next();
            vRptViews[i] = (Vector)rptInfos.get(rptNames[i]);
            i++;
        }
        boolean bResult = prepareReportEngines(rptNames, vRptViews);

        // image mapping table
        Hashtable IWmapping = rsdInfo.getImgMappingTable();
        // The image mapping table saved in the RSD is reattached to the report set after the
        // engines exist; a null table leaves the set unchanged.
        if (IWmapping != null) {
            JReportUtil.setImgMappingtable(rptSet, IWmapping);
        }

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "prepare report engines, total cost time: "+(System.currentTimeMillis()-startTime)+"[ms]");
            JRLog.trace(6, "End of JRptSetEngine.prepareReportEngines(rsdInfo).");
        }
        return bResult;
    }

    /**
     * @param rptName, report name.
     * @param viewName, report view name.
     **/
    public void runReport(String rptName, String viewName) {
        JRLog.trace(6, "JRptSetEngine.runReport()..., rptName: " + rptName + " viewName: "+viewName);
        // Builds the arrays for one report with one view that the array form needs.
        String[] rptNames = new String[] {rptName};
        Vector[] vViewNames = new Vector[1];
        vViewNames[0] = new Vector();
        vViewNames[0].addElement(viewName);

        runReport(rptNames, vViewNames);
        JRLog.trace(6, "End of JRptSetEngine.runReport()...");
    }

    //re-layout report view.
    public boolean relayout(String rptName, String viewName) {
        // Relayout applies only to a view the current run requested. A cleared engine table, a
        // view not listed in runningViews or a missing report engine each give false without any
        // work.
        boolean bLog = JRLog.isTrace(6);
        if (bLog) {
            JRLog.trace(6, "JRptSetEngine.relayout()..., rptName: "+rptName+" viewName: "+viewName);
        }

        if (htReportEngine == null) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), no any report engines, return false.");
            return false;
        }

        if (!isViewRequested(rptName, viewName)) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), report view don't be requested to run, return false.");
            return false;
        }

        JRSReportEngine rptEngine = (JRSReportEngine) htReportEngine.get(rptName);
        if (rptEngine == null) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), report engine don't exist, return false.");
            return false;
        }
        // addRequestedViews keeps the view listed in runningViews, adding it only when absent,
        // before the report engine lays the view out again.
        ReportViewNames rptViewNames = new ReportViewNames();
        rptViewNames.addViewName(rptName, viewName);
        addRequestedViews(rptViewNames);
        boolean result = rptEngine.relayout(viewName);
        if (bLog) {
            JRLog.trace(6, "End of JRptSetEngine.layoutReport(), return "+result);
        }
        return result;
    }
    /**
     * @param rptNames, report names.
     * @param vViewNames, report view names of each report.
     **/
    public void runReport(String[] rptNames, Vector[] vViewNames) {
        JRLog.trace(6, "JRptSetEngine.runReport()..., rptNames: "+ Tools.toString(rptNames)+" vViewNames: "+Tools.toString(vViewNames));
        // requestRunReport builds the raw data queries of every used data set and fills
        // runningViews. When it refuses or fails it has already notified the listeners, and
        // nothing runs.
        if (!requestRunReport(rptNames, vViewNames)) {
            return;
        }
        // Each requested view is then started on its own through doRequestRunReport, which skips
        // views that are no longer listed in runningViews.
        setEngineState(7);

        String rptName;
        String[] vs;
        for (int i = 0; i < rptNames.length; i++) {
            rptName = rptNames[i];
            vs = (String[]) vViewNames[i].toArray(new String[vViewNames[i].size()]);
            for (int j = 0; j < vs.length; j++)
                doRequestRunReport(rptName, vs[j]);
        }
        JRLog.trace(6, "End of JRptSetEngine.runReport()...");
    }

    /**
     * A per-report dynamic query takes precedence. Otherwise dynamicQueryInfo is used, which may
     * be null.
     */
    public DynamicQueryInfo getUsedDynamicQueryInfo(String rptName) {
        DynamicQueryInfo queryInfo = getDynamicQueryInfo(rptName);
        if (queryInfo != null) {
            return queryInfo;
        }
        return dynamicQueryInfo;
    }

    public void runDataSet (String dataSetName, boolean refreshData) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.runDataSet()..., rptSetEngine: " + this +
				"dataSetName: " +  dataSetName + " refreshData: " + refreshData + " rptSetEngine: " + this);
		
    	// Several cases return quietly without touching any flag: no DataSetCenter, an hds data
    	// set (mapping list source 3), or a data set with no db field, pass-1 formula or constant
    	// global formula.
    	DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
		if	(dataSetCenter == null)	{
			JRLog.trace(6, "data set center is null, dataSetName: " + dataSetName);
			return;
		}
		
		if (dataSetCenter.getDataSet().getMappingListSrc() == 3)	{
			JRLog.trace(6, "data set is hds, can't run data set, dataSetName: " + dataSetName);
			return;
		}

		if	(!dataSetCenter.hasDbFieldOrPass1Formula() && !dataSetCenter.hasConstantGlobalFormula())	{
			JRLog.trace(6, "run data set: no db fields and formula. ");
            JRLog.trace(6, "hasUsed():" + dataSetCenter.hasUsed());
            return;
		}
		
		if (refreshData) {
			// refreshData forces both the raw query and the cube query to be rebuilt and run
			// again, whatever their current state.
			dataSetCenter.setNeedInitQuery(true); 			//for refreshData
			dataSetCenter.setNeedRefreshGeneralQuery(true);
			dataSetCenter.setNeedRefresh(true);
			dataSetCenter.setNeedInitCubeQuery(true);
			dataSetCenter.setNeedRefreshCube(true);			
		}

        // Without a pending raw or cube refresh the existing results stand and nothing runs.
        if (!dataSetCenter.needRefresh() && !dataSetCenter.needRefreshCube()) {
			JRLog.trace(6, "run data set: it is not need to refresh data. ");
            JRLog.trace(6, "hasUsed():" + dataSetCenter.hasUsed());
            return;
		}
		
		try	{
            JRLog.trace(6, "init raw data query.");
            // initRawDataQuery rebuilds the queries whose init flags are set. If it throws,
            // catchError decides: a sub report set engine records the error and this method
            // returns, while a main engine rethrows.
            initRawDataQuery(dataSetCenter);
		} catch	(JRScheduleException e)	{
			if (!catchError(dataSetName, e))	{
				throw e;
			}
			else	{
				return;
			}
		}
        // Only queries still flagged for refresh are run. For example, needRefresh false with
        // needRefreshCube true sends only the cube query.
        JRawDataQuery prq = dataSetCenter.needRefresh() == true? dataSetCenter.getRawDataQuery():null;
		
		JCubeQuery crq = dataSetCenter.needRefreshCube() == true? dataSetCenter.getCubeQuery() : null;
		
        JRLog.trace(6, "begin run raw data query..., rawDataQueryId: " +
				dataSetCenter.getRawDataId() + " query: " + prq);

		if (prq == null && crq == null)	{
            JRLog.trace(6, "raw data query and cube query are all null.");
		}
		else	{
            JRLog.trace(6, "begin run data set..., " + dataSetName);			
			long startTime = System.currentTimeMillis();
			JQuery[] arr = null;
			// arr holds the raw query first and the cube query second when both run, so the data
			// engine prepares them in a single call.
			if(crq==null)
			{
				arr = new JQuery[1];
				arr[0] = prq;
			}else if(prq==null)
			{
				arr = new JQuery[1];
				arr[0] = crq;
			}else
			{
				arr = new JQuery[2];
				arr[0] = prq;
				arr[1] = crq;
			}			

            JRLog.trace(6, "rptSetName: " +  rptSetCenter.getRptSetName());

			try	{
				String s = "";

				if(crq==null)
				{
					s =" raw query id: " + prq.getQueryId();
				}else if(prq==null)
				{
					s =" cube query id: " + crq.getQueryId();
				}else
				{
					s =" raw query id: " + prq.getQueryId() + " cube query id: " + crq.getQueryId();
				}				
                JRLog.trace(6, "run raw data query: " + s);

				for	(int i = 0; i < arr.length; i++)	{
                    JRLog.trace(5, "raw data id: " + arr[i].getQueryId());
					if	(arr[i] instanceof JRawDataQuery)	{
                        JRLog.trace(5, "mappingNames: " +
								Tools.toString(((JRawDataQuery)arr[i]).getMappingNames()));
					}
				}
				// A DSException or JRStopEngineException from preparation becomes
				// JRScheduleException 220002 and goes through catchError.
				dataEngine.prepareQuery(arr);
			} catch	(DSException e)	{
				JRScheduleException jreExc = new JRScheduleException(220002, e);
				if (!catchError(dataSetName, jreExc))	{
					throw jreExc;
				}
				else	{
					return;
				}
			} catch	(JRStopEngineException e)	{
				JRScheduleException jreExc = new JRScheduleException(220002, e);
				if (!catchError(dataSetName, jreExc))	{
					throw jreExc;
				}
				else	{
					return;
				}
			}

			// The raw data listener was attached to the center by newRawDataQuery. It is disabled
			// after preparation, and any error it collected is reported the same way as above.
			Object dt = dataSetCenter.getRawDataListener();
			DataSetListener drawlist = (DataSetListener)dt;
			drawlist.disable();				
			if (drawlist.getError() != null)	{
				JRScheduleException e = 
					new JRScheduleException(220002, drawlist.getError());
				if (!catchError(dataSetName, e))	{
					throw e;
				}
				else	{
					return;
				}
			}

            long endTime = System.currentTimeMillis();

            JRLog.trace(6, "prepare raw data query of data set " + dataSetName);

            JRLog.trace(6, "SCHEDULE_PRDQ, [ELAPSED]: " + (endTime-startTime));
		}

		// Reached on success, or when neither query existed. The raw refresh flag is cleared and
		// the data set is marked as used; needRefreshCube keeps its value.
		dataSetCenter.setNeedRefresh(false);
		dataSetCenter.setHasUsed(true);

		JRLog.trace(6, "End of JRptSetEngine.runDataSet()...");
    }

    private boolean runGeneralRawDataQuery (String dataSetName) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.runGeneralRawDataQuery()..., rptSetEngine: " + this + "dataSetName: " + dataSetName);
		
    	// Unlike runDataSet, a missing center is logged as an error and gives false, and
    	// initRawDataQuery runs before the field check.
    	DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
		if	(dataSetCenter == null)	{
			JRLog.error(2, "data set center is null, dataSetName: " + dataSetName);
			return false;
		}
		
 		try	{
            JRLog.trace(6, "init raw data query.");
            initRawDataQuery(dataSetCenter);
		} catch	(JRScheduleException e)	{
			if (!catchError(dataSetName, e))	{
				throw e;
			}
			else	{
				return false;
			}
		}

		if	(!dataSetCenter.hasDbFieldOrPass1Formula())	{
			JRLog.error(2, "run general raw data query: no db fields and formula. ");
			return false;
		}

		// Returns true without running again when the general query is already current.
		// getValueList calls this before building a group query on the general query's id.
		if	(!dataSetCenter.needRefreshGeneralQuery())	{
	       	JRLog.trace(6, "it is not need to refresh general raw data query.");
            return true;
		}
		
        JRawDataQuery prq = dataSetCenter.getGeneralRawDataQuery();
		
        JRLog.trace(6, "begin run general raw data query..., rawDataQueryId: " +
				dataSetCenter.getGeneralRawDataId() + " query: " + prq);

		if (prq == null)	{			// it should not happened
            JRLog.error(2, "general raw data query is null.");
			return false;
		}

        JRLog.trace(6, "run general raw data query " + dataSetName + "...");			
		long startTime = System.currentTimeMillis();
		// Only the general raw data query is prepared. Errors are handled as in runDataSet, and
		// the method returns false when catchError absorbs them.
		JQuery[] arr = new JRawDataQuery[1];
		arr[0] = prq;
		
		try	{
			dataEngine.prepareQuery(arr);
		} catch	(DSException e)	{
			JRScheduleException jreExc = new JRScheduleException(220002, e);
			if (!catchError(dataSetName, jreExc))	{
				throw jreExc;
			}
			else	{
				return false;
			}
		} catch	(JRStopEngineException e)	{
			JRScheduleException jreExc = new JRScheduleException(220002, e);
			if (!catchError(dataSetName, jreExc))	{
				throw jreExc;
			}
			else	{
				return false;
			}
		}

        long endTime = System.currentTimeMillis();

        JRLog.trace(6, "prepare general raw data query of data set " + dataSetName);

        JRLog.trace(6, "SCHEDULE_PRDQ, [ELAPSED]: " + (endTime-startTime));

		// Cleared only after a successful preparation, so a failed run is retried on the next
		// call.
		dataSetCenter.setNeedRefreshGeneralQuery(false);

        JRLog.trace(6, "End of JRptSetEngine.runGeneralRawDataQuery().");
		
		return true;
    }

	protected boolean catchError(String dataSetName, JRScheduleException e)	{
		// Only a JSubRptSetEngine absorbs errors, storing them per data set and returning true.
		// The base engine returns false, so its callers rethrow.
		if (this instanceof JSubRptSetEngine)	{
			((JSubRptSetEngine)this).setThrowedError(dataSetName, e);
			return true;
		}
		else	{
			return false;
		}
	}

	// for on demand, type 1 dynamic query, type 3 drildown of rsd, uds( must user-based security )
    public void resetRawDataQuery (String dataSetName, JRawDataQuery rq,
									Hashtable params) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.resetRawDataQuery()..., dataSetName: " + dataSetName +
				"params: " + params);

		// First checks that the data set exists and that JAVA_FORMULA and IS_FAST_PASS are
		// present, so the center lookup and the unboxing of isFastPass below have values to work
		// with.
		validateParameters(dataSetName, params);
		
		JavaFormula f = (JavaFormula)params.get("java_formula");
		Boolean isFastPass = (Boolean)params.get("is_fast_pass");
		JetRptFormula[] expr = (JetRptFormula[])params.get("rpt_formulas");
		String[] mappingNames = (String[])params.get("mapping_names");
		Hashtable paramValues = (Hashtable)params.get("parameters");
		IBooleanExpression expression = (IBooleanExpression)params.get("filter");

    	DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);

		RawDataQueryOption option;		
		DynamicQueryInfo info;
		try	{
            JRLog.trace(6, "set java formula: " + f + " to raw data query, id: " +
					rq.getRawDataId());		
			// The formula and parameter values are set on every path. paramValues is null when the
			// "parameters" key is absent, and getParameterValueList then takes each value from the
			// parameter buffer or the universe.
			rq.setJavaFormula(f);		
			
			rq.setParameterValues(getParameterValueList(dataSetName, paramValues));
			
			// A data set made only of constant global formulas gets a new option and nothing else.
			// Data sets with db fields or pass-1 formulas go through the source-specific branches
			// below.
			if	 (!dataSetCenter.hasDbFieldOrPass1Formula() && 
				  dataSetCenter.hasConstantGlobalFormula())	{
				option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
				rq.setOption(option);
            }else if	(dataSetCenter.hasDbFieldOrPass1Formula())	{
				JetRptDataSet jdataset = dataSetCenter.getDataSet();
				String dataSourceName = jdataset.getDataSourceName();
   				String queryName = jdataset.getQueryName();

				// Bursting: the query's description is rebuilt on a fresh result set from the
				// center's data block, with bind info taken from the result set's upper-cased
				// column names.
				if (isBursting() == true)	{
					DataBlock dataBlock = dataSetCenter.getDataBlock();
					try	{
						ResultSet rs = dataBlock.createResultSet();
						MappingNameBindInfo[] binds = DataTools.getMappingNameBindInfos(getResultSetBindInfo(rs), rs);
						DataDescription dataDesc = DataDescription.create(rs, universe, dataSourceName, queryName, binds);
						((JDynamicQuery)rq).setDataDescription(dataDesc);
						option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
						((JDynamicQuery)rq).setOption(option);
					} catch (DSException e)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, e);
					} catch (SQLException e)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, e);
					}
					JRLog.trace(6, "reset dynamic query(bursting), raw data query id: " + rq.getRawDataId());
				}
				else if (isRsd()	&&
						dataSetCenter.getRsdResultSet() != null)	{
					// RSD with a stored result set: bindings come from the center's saved bind
					// info when present; otherwise the data set's mapping fields are matched
					// through the universe.
					ResultSet rs = dataSetCenter.getRsdResultSet().getResultSet();
										
					String[][] bindInfo = dataSetCenter.getBindInfo();
					MappingNameBindInfo[] binds = null;
					if (bindInfo == null)	{
						binds = DataTools.getMappingNameBindInfos(rs,
										rptSetCenter.getAllMappingFields(dataSetCenter.getDataSetName()),
										universe, dataSourceName, queryName);
					}
					else	{
						binds = DataTools.getMappingNameBindInfos(bindInfo, rs);
					}
					DataDescription dataDesc = DataDescription.create(rs, universe, dataSourceName, queryName, binds);
					((JDynamicQuery)rq).setDataDescription(dataDesc);
					option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
					((JDynamicQuery)rq).setOption(option);
					
                    JRLog.trace(6, "trace rsd query... resetQuery, rawDataId: " +
							rq.getRawDataId() + " rawDataQuery: " + rq + " resultSet: " + rs);

	        		JRLog.trace(6, "reset dynamic query(RSD), raw data query id: " + rq.getRawDataId());
				}
				else if	(getType() == ENGINE_TYPE_GOTODETAIL)	{
					// A goto-detail engine only rewinds the ResultSet of the report's dynamic
					// query info; the query's description and option are left as they are. A
					// missing ResultSet fails with 220011.
					JRLog.trace(6, "goto detail engine, create dynamic query.");

					info = getUsedDynamicQueryInfo(dataSourceName);
					
					ResultSet rs = info.getResultSet();

					if	(rs == null)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, null);
					}

					try	{
						rs.beforeFirst();
					} catch (SQLException e)	{
						throw new JRScheduleException(220011, new String[] {dataSetName}, e);
					}
				}
				else	{
					// Choice of data driver: the center's value wins unless it is null, empty or
					// "CatalogQuery". Otherwise the data set's own driver is tried, and that one
					// is ignored under the same conditions.
					String dataDriver = rptSetCenter.getDataDriver(dataSetName);
					if	(dataDriver == null ||
                            dataDriver.length() == 0 || dataDriver.equals("CatalogQuery"))
                    {		// data driver of report can't be "CatalogQuery"
                        JRLog.trace(6, "get data driver from center is null.");
						dataDriver = jdataset.dataDriver.get();
					}

					if	(dataDriver != null &&
						 dataDriver.length() > 0 &&
                         !dataDriver.equals("CatalogQuery"))	{
                        JRLog.trace(6, "data driver is not null.");

						String fileName = null;
						try {
							// The last parameter of the driver URL names the cached result file
							// that the query is rebuilt on. A malformed URL gives 220053 carrying
							// the parser's message.
							fileName = getLastDriverParam(dataDriver);
						} catch (UDSDriverFormatException e) {
							throw new JRScheduleException(220053, new String[] {e.getMessage()}, e);
						}
						JRLog.trace(6, "reset raw data query based on cached query result set. url: " +
								dataDriver + " file: " + fileName);
						
						ResultSet rs = CachedQueryResult.loadResult(fileName);
						String[][] bindInfo = getResultSetBindInfo(rs);
						MappingNameBindInfo[] binds = null;
						if (bindInfo == null)	{
							binds = DataTools.getMappingNameBindInfos(rs,
											rptSetCenter.getAllMappingFields(dataSetCenter.getDataSetName()),
											universe, dataSourceName, queryName);
						}
						else	{
							binds = DataTools.getMappingNameBindInfos(bindInfo, rs);
						}
						DataDescription dataDesc = DataDescription.create(rs, universe, dataSourceName, queryName, binds);
						((JDynamicQuery)rq).setDataDescription(dataDesc);
						option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
						((JDynamicQuery)rq).setOption(option);
						JRLog.trace(6, "reset dynamic query(ResultSet), raw data query id: " + rq.getRawDataId());
					}
					else	{
						// Without a usable driver, mapping list source 4 gets a fresh option,
						// source 1 gets one whose fetch-support flag depends on the dynamic query
						// info, and any other source keeps its option.
						switch (jdataset.getMappingListSrc())	{
						case 4 :
							option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
							rq.setOption(option);
                            JRLog.trace(6, "reset on demand query, raw data query id: " + rq.getRawDataId());
							break;
						case 1 :
							info = getUsedDynamicQueryInfo(dataSourceName);
							option = genRawDataQueryOption(dataSetCenter, isFastPass.booleanValue());
							// No info, or query type -1, means a plain data source query.
							if	(info == null || info.getQueryType() == -1)	{
                                JRLog.trace(6, "reset data source query, raw data query id: " + rq.getRawDataId());
								rq.setOption(option);
							}
							else	{
                                JetUQueriable uqueriable = universe.getQueriableByResourceName( dataSourceName, queryName );
								// Query types 4 and 5 on a user data source keep the option as
								// generated. In every other case the fetch-support flag is copied
								// from the dynamic query info.
								if	(((info.getQueryType() == 4) ||(info.getQueryType() == 5)) &&
                                     !allowsDynamicQuery(uqueriable))	{
                                    JRLog.trace(6, "dynamic query info with uds");
                                    JRLog.trace(6, "reset data source query, raw data query id: " + rq.getRawDataId());
								}
								else	{						
                                    JRLog.trace(6, "dynamic query info");							
                                    JRLog.trace(6, "reset dynamic query, raw data query id: " + rq.getRawDataId());
									option.setUseFetchSupportInfo(info.isFetchSupportInfo());
								}
								rq.setOption(option);
							}
							break;
						default :
							break;
						}
					}
				}
			}
			// The optional filter from params is ANDed onto the query's current filters on every
			// branch.
			rq.setFilters(ReportTools.getAndExpression(rq.getFilters(), expression));			
		} catch	(VersionException e)	{
			// Any failure while resetting becomes JRScheduleException 220024.
			throw new JRScheduleException(220024, e);
		} catch	(DSException e)	{
			throw new JRScheduleException(220024, e);
		} catch (SQLException e)	{
			throw new JRScheduleException(220024, e);
		} catch (ConditionException e)	{
			throw new JRScheduleException(220024, e);
		}

		JRLog.trace(6, "End of JRptSetEngine.resetRawDataQuery().");
    }
	
	private void validateParameters(String dataSetName, Hashtable params) throws JRScheduleException {
		// Throws 220022 naming the data set when it has no center, and 220023 when a required key
		// is missing. Other keys are not checked.
		if (getReportSetCenter().getDataSetCenter(dataSetName) == null) {
            throw new JRSInvalidParameterException(220022,
                    new String[] { dataSetName }, null);
        }
		if (!params.containsKey("java_formula")) {
            throw new JRSInvalidParameterException(220023);
        }
		if (!params.containsKey("is_fast_pass")) {
            throw new JRSInvalidParameterException(220023);
        }
	}

    /**
     * Builds the raw data query of a data set, with its mapping names, parameters and filters.
     */
    private JRawDataQuery newRawDataQuery(JDataEngine engine, int queryId, DataSetCenter rawDataSetCenter, boolean isDataBlock)
            throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.genRawDataQuery()...," + " rawDataId: " + queryId + " dataSetName: "
                + rawDataSetCenter.getDataSetName() + "useDataBlock: " + isDataBlock);

        // The data set's data source and query names are read from the report set, not from the
        // center.
        String dataSetName = rawDataSetCenter.getDataSetName();
        JetRptDataSet dataSet = rptSet.getDataSet(dataSetName);
        String dataSourceName = dataSet.getDataSourceName();
        String queryName = dataSet.getQueryName();

        String mappings[] = null;

        JRawDataQuery dynQuery = null;
        // A fresh DataSetListener replaces the previous one before any branch runs, so runDataSet
        // later sees only errors from this query.
        rawDataSetCenter.setRawDataListener(new DataSetListener());

        ParameterValueList params = null;

        JRecordSecurityContainer recordSecurity = null;

        // Queries over db fields or pass-1 formulas pick their row source in this order: the
        // bursting data block, the RSD result set, the goto-detail ResultSet, and finally the data
        // set's own definition.
        if (rawDataSetCenter.hasDbFieldOrPass1Formula()) {
            // isDataBlock is true when called from initRawDataQuery and false from
            // EngineRawDataQueryCreator, so only the former builds on the bursting data block.
            if (isBursting() && isDataBlock) {
                DataBlock dataBlock = rawDataSetCenter.getDataBlock();
                try {
                    ResultSet rs = dataBlock.createResultSet();
                    // ignoreCheckHasWhere is true here, so a data block query is built even when
                    // where portions exist.
                    dynQuery = createBurstingQuery(engine, queryId, rawDataSetCenter, rs, getResultSetBindInfo(rs), false, true);
                    JRLog.trace(6, "create dynamic query(bursting), " + "raw data query id: " + queryId);
                } catch (DSException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                } catch (SQLException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                }
            } else if (isRsd()) {

                try {
                    // RSD: rows come from the center's stored result set with its saved bind info;
                    // createResultSetQuery refuses any where portion.
                    ResultSet resultSet = rawDataSetCenter.getRsdResultSet().getResultSet();
                    dynQuery = createResultSetQuery(engine, queryId, rawDataSetCenter, resultSet, rawDataSetCenter.getBindInfo(), false);
                    JRLog.trace(6, "trace rsd query... createQuery, " + "rawDataId: " + queryId + " rawDataQuery: "
                            + dynQuery + " resultSet: " + resultSet);
                    JRLog.trace(6, "create dynamic query(RSD), raw data query id: " + queryId);
                } catch (DSException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                } catch (SQLException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                } catch (VersionException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                }
            } else if (getType() == ENGINE_TYPE_GOTODETAIL) {
                JRLog.trace(6, "goto detail engine, create dynamic query.");
                // Goto detail: the ResultSet of the report's dynamic query info is rewound before
                // use, and its column names serve as bind info.
                DynamicQueryInfo info = getUsedDynamicQueryInfo(dataSourceName);
                ResultSet rs = info.getResultSet();

                if (rs == null) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            null);
                }

                try {
                    rs.beforeFirst();
                    dynQuery = createResultSetQuery(engine, queryId, rawDataSetCenter, rs, getResultSetBindInfo(rs), false);
                } catch (DSException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                } catch (SQLException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                }
            }

            else {
                int style = dataSet.getMappingListSrc();
                // record security
                IBooleanExpression iExpr = null;
                // Record security applies when the container's category is non-zero and the user
                // may still see some records. The resulting expression becomes the query filter
                // further down.
                recordSecurity = rawDataSetCenter.getSecContainer();
                if (recordSecurity.getCategory() != 0
                        && !recordSecurity.isNoRecordForSecurity()) {
                    try {
                        iExpr = recordSecurity.getIExpressionForRecord(universe, dataSourceName, queryName);
                    } catch (JRScheduleException e) {
                        JRLog.error(2, e);
                        throw e;
                    } catch (ConditionException e) {
                        JRLog.error(2, e);
                        throw new JRScheduleException(220012, new String[] { dataSetName }, e);
                    }
                }

                // Same driver selection as resetRawDataQuery: the center's URL, then the data
                // set's, ignoring null, empty and "CatalogQuery".
                String url = rptSetCenter.getDataDriver(dataSetName);
                if (url == null || url.length() == 0 || url.equals("CatalogQuery")) {
                    JRLog.trace(6, "get data driver from center is null.");
                    url = dataSet.dataDriver.get();
                }

                if (url != null && url.length() > 0 && !url.equals("CatalogQuery")) {
                    JRLog.trace(6, "data driver is not null.");
                    String filename = null;
                    try {
                        filename = getLastDriverParam(url);
                    } catch (UDSDriverFormatException e) {
                        throw new JRScheduleException(220053, new String[] { e
                                .getMessage() }, e);
                    }

                    JRLog.trace(6, "generate dynamic query based on " + "cached query result set. "
                            + "url: " + url + " file: " + filename);
                    try {
                        // A cached result file named by the driver URL replaces the data source,
                        // and its columns are bound by name.
                        ResultSet rs = CachedQueryResult.loadResult(filename);
                        dynQuery = createResultSetQuery(engine, queryId, rawDataSetCenter, rs, getResultSetBindInfo(rs), false);
                        JRLog.trace(6, "create dynamic query(ResultSet), raw data query id: "
                                + dynQuery.getRawDataId());
                    } catch (DSException e) {
                        throw new JRScheduleException(220011,
                                new String[] { dataSetName }, e);
                    } catch (SQLException e) {
                        throw new JRScheduleException(220011,
                                new String[] { dataSetName }, e);
                    }
                } else {
                    // Source 1 builds a dynamic or data source query, source 4 an on-demand query
                    // with joins, and source 3 (hds) no query at all. Any other source is an
                    // invalid template (220003).
                    switch (style) {
                    case 1:
                        DynamicQueryInfo info = getUsedDynamicQueryInfo(dataSourceName);
                        try {
                            // A dynamic query is built for query types other than 4 and 5, and for
                            // types 4 and 5 when isSpecialQueriable accepts the universe
                            // queriable. Otherwise the dynamic info is ignored and a data source
                            // query is built.
                            if (info != null && info.getQueryType() != -1) {
                                JetUQueriable query = universe.getQueriableByResourceName(dataSourceName, queryName);

                                if ((info.getQueryType() != 4 && info.getQueryType() != 5)
                                        || isSpecialQueriable(query)) {
                                    JRLog.trace(6, "dynamic query info, create dynamic query.");
                                    dynQuery = createDynamicQuery(engine, queryId, rawDataSetCenter, info, false);
                                } else {
                                    JRLog.trace(6, "don't support connection and url, " + "ignore connection or url "
                                            + "and create data source query.");
                                    JRLog.trace(6, "dynamic query type: " + info.getQueryType());

                                    dynQuery = createDataSourceQuery(engine, queryId, rawDataSetCenter, false);
                                    // An InputStreamFactory registered for the data source through
                                    // setStreamFactory is handed to the query when present.
                                    InputStreamFactory isFactory = getStreamFactory(dataSourceName);
                                    if (isFactory != null)
                                        ((JDataSourceQuery) dynQuery).setInputStreamFactory(isFactory);
                                }
                            } else {
                                JRLog.trace(6, "no dynamic query info, create datasource query.");
                                dynQuery = createDataSourceQuery(engine, queryId, rawDataSetCenter, false);
                                InputStreamFactory isFactory = getStreamFactory(dataSourceName);
                                if (isFactory != null)
                                    ((JDataSourceQuery) dynQuery).setInputStreamFactory(isFactory);
                            }
                            JRLog.trace(6, "create raw data query, raw data query id: " + dynQuery.getRawDataId());
                        } catch (DSException e) {
                            throw new JRScheduleException(220011,
                                    new String[] { dataSetName }, e);
                        } catch (SQLException e) {
                            throw new JRScheduleException(220011,
                                    new String[] { dataSetName }, e);
                        }
                        break;
                    case 4:
                        try {
                            dynQuery = createDemandQuery(engine, queryId, rawDataSetCenter, false);
                            InputStreamFactory isFactory = getStreamFactory(dataSourceName);
                            if (isFactory != null)
                                ((JDemandQuery) dynQuery).setInputStreamFactory(isFactory);
                            // The join list is built from the data set's join names and the
                            // mapping fields of its db fields and formulas.
                            mappings = rptSetCenter.getDbFieldFormulaMappingFields(dataSetName);
                            String[] joinNames = (String[]) ((JetRptOnDemandDataSet) dataSet).getJoinNames()
                                    .toArray(new String[0]);
                            String[] joins = DataTools.getJoins(universe, dataSourceName, queryName, mappings, joinNames);
                            ((JDemandQuery) dynQuery).setJoinList(joins);
                            JRLog.trace(6, "create on demond query, raw data query id: " + dynQuery.getRawDataId());
                            JRLog.trace(6, "joinNames: " + Tools.toString(joins));
                        } catch (DSException e) {
                            throw new JRScheduleException(220011,
                                    new String[] { dataSetName }, e);
                        } catch (BLException e) {
                            throw new JRScheduleException(220011,
                                    new String[] { dataSetName }, e);
                        }
                        break;
                    case 3:
                        JRLog.trace(6, "hds data set need not to do first interaction, dataSetName: "
                                + rawDataSetCenter.getDataSetName());
                        // An hds data set yields null; initRawDataQuery then stores no query and
                        // leaves its flags as they were.
                        return null;
                    default:
                        throw new JRSInvalidTemplateException(220003);
                    }
                }
                try {
                    JRLog.trace(6, "Query: " + dynQuery.getQueryId() + " sec expression: "
                            + iExpr);
                    // row security
                    if (!isBursting() || !isDataBlock) {
                        // The record security expression becomes the query filter except on a
                        // bursting data block, where no filter is set. The security context is
                        // always set.
                        dynQuery.setFilters(iExpr);
                    }
                    dynQuery.setSecurityContext(secCxt);
                } catch (DSException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                }
            }
            // For db field queries the mapping names are the mapping fields of the data set's db
            // fields and pass-1 formulas.
            mappings = rptSetCenter.getDbFieldFormulaMappingFields(dataSetName);
        } else if (rawDataSetCenter.hasConstantGlobalFormula()) {
            try {
                // A data set of constant global formulas gets a formula-only dynamic query and
                // uses the formula names as its mappings.
                dynQuery = createConstantFormulaQuery(engine, queryId, rawDataSetCenter, false);
            } catch (DSException e) {
                throw new JRScheduleException(220011, new String[] { dataSetName }, e);
            }
            mappings = rawDataSetCenter.getConstantGlobalFormulaNames();
        } else {
            JRLog.trace(6, "no db fields and formula. error.");
            return null;
        }

        JRLog.trace(6, "rptSetName: " + rptSetCenter.getRptSetName());
        JRLog.trace(6, "rawDataQueryId: " + queryId + " query: " + dynQuery);
        JRLog.trace(6, "dataSourceName: " + dataSourceName + " queryName: " + queryName);
        JRLog.trace(6, "dataSet: " + dataSetName + " mapping name: " + Tools.toString(mappings));
        try {
            // Common setup for every query built here: mapping names, the data source's Java
            // formula stamped with the report set instance name, the batch flag, parameter values
            // from the buffer and the universe, and special fields shared with the center.
            dynQuery.setMappingNames(mappings);
            JavaFormula javaFormula = rptSetCenter.getJavaFormula(dataSourceName);
            javaFormula.REPORT_NAME = rptSet.getInstName();
            dynQuery.setJavaFormula(javaFormula);

            JRLog.trace(6, "set java formula: " + javaFormula + " to raw data query, id: " + queryId);

            dynQuery.setBatchRun(isBatchRun);
            params = getParameterValueList(dataSetName, null);
            dynQuery.setParameterValues(params);

            SpecialFields sp = getSpecialFields();
            rawDataSetCenter.setSpecialFields(sp);
            dynQuery.setSpecialFields(sp);
        } catch (DSException e) {
            throw new JRScheduleException(220011, new String[] { dataSetName }, e);
        }

        // A bursting data block query is left without filters. Every other query gets the data set
        // filter (runtime and pre expressions ANDed), ANDed in turn with any filter already on the
        // query, which for definition-based queries is the record security filter set above.
        if (isBursting() && isDataBlock) {
            // if dynamic query is based on data block, there is
            // no filter.
        } else {
            IExpression expr = null;
            try {
                IBooleanExpression preExpr = (IBooleanExpression) dataSet.getPreIExpression(true);
                IBooleanExpression iExpr = (IBooleanExpression) dataSet.getIExpression(true);
                JRLog.trace(6, "data set filter: " + iExpr);
                expr = (IBooleanExpression) ReportTools.getAndExpression(iExpr, preExpr);
            } catch (ConditionException e) {
                throw new JRScheduleException(220011, new String[] { dataSetName }, e);
            }

            // Row Security
            IBooleanExpression iExpr = null;
            try {
                iExpr = (IBooleanExpression) dynQuery.getFilters();
                JRLog.trace(6, "record security filter: " + iExpr);
                if (iExpr != null)
                    expr = ReportTools.getAndExpression(expr, iExpr);
                JRLog.trace(6, "set raw data query filter, " + "id: " + dynQuery.getQueryId()
                        + " expression: " + expr);
                dynQuery.setFilters(expr);
            } catch (DSException e) {
                throw new JRScheduleException(220012, new String[] { rawDataSetCenter
                        .getDataSetName() }, e);
            } catch (ConditionException e) {
                throw new JRScheduleException(220012, new String[] { rawDataSetCenter
                        .getDataSetName() }, e);
            }
        }
        if (JRLog.isTrace(6))
            JRLog.trace(6, "End of JRptSetEngine.genRawDataQuery(), return: " + dynQuery);
        return dynQuery;
    }

    public String[] getMappingNamesInRawQuery(String dataSetName) throws JRScheduleException {
        // Mirrors the mapping choice of newRawDataQuery without building a query. An unknown data
        // set throws, and a data set with neither kind of field gives an empty array.
        DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
        if (dataSetCenter == null) {
            throw new JRScheduleException();
        }
        String[] mappings = null;
        if (dataSetCenter.hasDbFieldOrPass1Formula()) {
            mappings = rptSetCenter.getDbFieldFormulaMappingFields(dataSetName);
        } else if (dataSetCenter.hasConstantGlobalFormula()) {
            mappings = dataSetCenter.getConstantGlobalFormulaNames();
        } else {
            JRLog.trace(6, "no any mapping name used in data set " + dataSetName);
            mappings = new String[0];
        }
        return mappings;
    }

    private boolean isSpecialQueriable(JetUQueriable query) {
        // A universe query counts unless its connection is XML or a JDBC connection using the one
        // object driver class named below. Procedures and file queries always count, and any other
        // queriable never does.
        if (query instanceof JetUQuery) {
            JetUConnection connector = query.getDatabase().getConnection();
            if (connector instanceof JetUJDBCConnection) {
                if ("com.mirevo.jdbc.obj.ObjectDriver".equals(((JetUJDBCConnection) connector).getDriver())) {
                    return false;
                }
            } else if (connector instanceof JetUXMLConnection) {
                return false;
            }
            return true;
        }
        if (query instanceof JetUProcedure) {
            return true;
        }
        if (query instanceof JetUFileQuery) {
            return true;
        }
        return false;
    }


    /**
     * Collects the values of the query parameters, of the parameters mapped in the data set and of the
     * other parameters used in the data set. A parameter name is added only once.
     */
    private ParameterValueList getParameterValueList(String dataSetName, Hashtable rptParam) throws DSException {
        JRLog.trace(6, "JRptSetEngine.getParameterValueList()..., dataSetName: " + dataSetName + "params: " + rptParam);

        DataSetCenter dataSetCenter = rptSetCenter.getDataSetCenter(dataSetName);
        DataSet dataSet = dataSetCenter.getDataSet();
        String dataSourceName = dataSet.getDataSourceName();
        String queryName = dataSet.getQueryName();
        ParameterValueList result = new ParameterValueList();
        Vector parameterList = new Vector();

        ReportSetCenter center;
        // A sub report set engine reads query parameters through the main engine's report set
        // center instead of its own.
        if (rptSetCenter.getRptSetEngine() instanceof JSubRptSetEngine) {
            JSubRptSetEngine subRptEngine = (JSubRptSetEngine) rptSetCenter.getRptSetEngine();
            center = subRptEngine.getMainRptSetEngine().getReportSetCenter();
        } else {
            center = rptSetCenter;
        }

        Vector param = null;
        // A failure to read the query parameters is swallowed, leaving param null and skipping
        // this first group.
        try {
            param = center.getQueryParameters(dataSourceName, queryName);
        } catch (JRScheduleException e) {
        }
        if (param != null) {
            // Every parameter of the query is added, each looked up first in rptParam, then in the
            // shared parameter buffer, then in the universe.
            Hashtable table = getParamsBuffer();// collect
            // all
            // parameters
            // information
            for (int i = 0; i < param.size(); i++) {
                String paramName = (String) param.elementAt(i);
                ParamDesc p = getParamDesc(paramName, rptParam, table);
                JRLog.trace(6, "add to parameter list: " + p);
                result.addParameterValue(p);
            }
            parameterList.addAll(param);
        }

        // applied parameters in query
        Hashtable table = getParamsBuffer();
        // Parameters mapped in the data set are added only when not yet listed and when the
        // universe database of the data source defines them.
        String paramNames[] = dataSetCenter.getMappingNames(1);
        if (paramNames != null && paramNames.length != 0) {// find parameters in query
            for (int i = 0; i < paramNames.length; i++) {
                if (!parameterList.contains(paramNames[i])) {
                    JetUParameter p = universe.getDatabase(dataSourceName).getParameterByResourceName(
                            paramNames[i]);
                    // if this parameter is not defined in universe,
                    // ignore it here.
                    if (p != null && p instanceof JetUParameter) {
                        ParamDesc pd = getParamDesc(paramNames[i], rptParam, table);
                        if (pd != null) {
                            JRLog.trace(6, "add to parameter list: " + pd);
                            result.addParameterValue(pd);
                            parameterList.addElement(paramNames[i]);
                        }
                    }
                }
            }
        }

        // global parameters which are not used in query
        String globalParams[] = rptSetCenter.getUsedParamNamesInDataSet(dataSetName);
        // Last come parameters the data set uses elsewhere that are not listed yet.
        if (globalParams != null && globalParams.length > 0) {
            for (int t = 0; t < globalParams.length; t++) {
                if (!parameterList.contains(globalParams[t])) {
                    ParamDesc p = getParamDesc(globalParams[t], rptParam, table);
                    JRLog.trace(6, "add to parameter list: " + p);
                    result.addParameterValue(p);
                    parameterList.addElement(globalParams[t]);
                }
            }
        }

        JRLog.trace(6, "JRptSetEngine.getParameterValueList().");
        return result;
    }

    /**
     * first is from parameter table, then from the buffer, then loaded from universe.
     * 
     * @param paramName
     * @return
     */
    private ParamDesc getParamDesc(String paramName, Hashtable param, Hashtable buff) {
        ParamDesc paramDesc = null;
        // Lookup order: the caller's table, then the buffer, then the universe. A description
        // loaded from the universe is put into the parameter manager's buffer, which is the same
        // table getParameterValueList passes as buff, so the next lookup of that name finds it
        // there.
        if (param != null) {
            paramDesc = (ParamDesc) param.get(paramName);
        }

        if (paramDesc == null) {// already loaded from universe
            paramDesc = (ParamDesc) buff.get(paramName);
        }

        if (paramDesc == null) {// load from universe
            paramDesc = UniverseTools.getParamDesc(paramName, getUniverse());
            if (paramDesc != null) {
                getParameterManager().getParamBuff().put(paramName, paramDesc);
            }
        }
       
        return paramDesc;
    }

    protected int getRawDataId() {
        // Raw, cube and group query ids all come from the center's serial number, so each query
        // built gets its own id.
        return rptSetCenter.getSerialNo();
    }

	private boolean hasNoRecordForSecurity(JRecordSecurityContainer secContainer) {
		// True only for a non-null container with a non-zero category that denies all records.
		// genRawDataQueryOption turns the result into the option's no-record flag.
		return secContainer != null
			&& secContainer.getCategory() != 0
			&& secContainer.isNoRecordForSecurity();
	}

	/**
	 * generate raw data query.
	 *
	 * @throws JRScheduleException Thrown when the query can't be created.
	 */
	public void initRawDataQuery(DataSetCenter dataSetCenter)
		throws JRScheduleException {

		long begin = 0;
		if (JRLog.isTrace(6)) {
			begin = System.currentTimeMillis();
			JRLog.trace(
				6,
				"JRptSetEngine.initRawDataQuery()..., dataSetName: "
					+ dataSetCenter.getDataSetName());
		}

		String dataSetName = dataSetCenter.getDataSetName();

		// mapping list source 3: hds data set
		if (rptSet.getDataSet(dataSetName).getMappingListSrc() == 3) {
			// hds data sets never get a raw or a cube query.
			JRLog.trace(6, "data set is hds.");
			return;
		}

		// When the raw query needs no rebuild, only the cube query is brought up to date, building
		// on the stored raw query id.
		if (!dataSetCenter.needInitQuery()) {
			initCubeQuery(dataSetCenter);
			JRLog.trace(
				6,
				"return needInitQuery: "
					+ dataSetCenter.needInitQuery());
			return;
		}

		// From here on the raw query is rebuilt, so the old cube query, which was built on it, is
		// closed first.
		closeCubeQuery(dataSetCenter);

		// A data set without data, or with no db field, pass-1 formula or constant formula,
		// returns here with needInitQuery still set.
		if (!dataSetCenter.hasData()) {
			JRLog.trace(
				6,
				"data set has not data, dataSetName: "
					+ dataSetCenter.getDataSetName());
			return;
		}

		if (!dataSetCenter.hasDbFieldOrPass1Formula()
			&& !dataSetCenter.hasConstantGlobalFormula()) {
			JRLog.trace(6, "no db fields and formula. ");
			JRLog.trace(
				6,
				"hasUsed():" + dataSetCenter.hasUsed());
			return;
		}

		// The id is taken before building. When newRawDataQuery returns null the id is used up but
		// not stored.
		int queryId = getRawDataId();
		JRawDataQuery rawDataQuery =
			newRawDataQuery(dataEngine, queryId, dataSetCenter, true);
		if (rawDataQuery == null)
			return;

		// The new id is stored before the cube query is built, because buildCubeQuery reads the
		// raw id from the center.
		dataSetCenter.setRawDataId(queryId);

		// The previous raw query is closed before it is replaced. A close failure is only logged,
		// so the new query still takes its place.
		if (dataSetCenter.getRawDataQuery() != null) {
			try {
				JRLog.trace(
					6,
					"init raw data query, close raw data query, id: "
						+ dataSetCenter.getRawDataQuery().getQueryId());
				dataSetCenter.getRawDataQuery().close();
			} catch (DSException dse) {
				JRLog.error(3, dse);
			}
		}
		dataSetCenter.setRawDataQuery(rawDataQuery);
		// needRefresh is set so that the next runDataSet actually prepares the new query.
		dataSetCenter.setNeedInitQuery(false);
		dataSetCenter.setNeedRefresh(true);

		initCubeQuery(dataSetCenter);

		if (JRLog.isTrace(6)) {
			long end = System.currentTimeMillis();
			JRLog.trace(
				6,
				"init raw data query, cost time(include init cube query): "
					+ (end - begin)
					+ "[ms]");
			JRLog.trace(6, "End of JRptSetEngine.initRawDataQuery()...");
		}

	}

	/**
	 * generate cube query.
	 *
	 * @param dataSetCenter DataSetCenter
	 * @throws JRScheduleException
	 */
	public void initCubeQuery(DataSetCenter dataSetCenter)
		throws JRScheduleException {
		long begin = 0;
		if (JRLog.isTrace(6)) {
			begin = System.currentTimeMillis();
			JRLog.trace(
				6,
				"JRptSetEngine.initCubeQuery()..., dataSetName: "
					+ dataSetCenter.getDataSetName());
		}

		// Returns at once when no cube rebuild is flagged.
		if (!dataSetCenter.needInitCubeQuery()) {
			JRLog.trace(6, "don't need init cube query, return!");
			JRLog.trace(6, "End of JRptSetEngine.initCubeQuery()...");
			return;
		}

		closeCubeQuery(dataSetCenter);

		JCubeQuery cubeQuery = null;
		CubeModel cubeModel = dataSetCenter.getCubeModel();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "cube model: " + cubeModel);
		}

		// A cube query is built only when the center's cube model has at least one dimension. It
		// gets a new id from the serial counter and uses the current raw id as its base.
		if (cubeModel != null
			&& cubeModel.getDimensions() != null
			&& cubeModel.getDimensions().length > 0) {
			JRLog.trace(6, "create cube., ");

			int cubeQueryId = getRawDataId();

			try {
				cubeQuery =
					CubeQueryBuilder.buildCubeQuery(
						dataEngine,
						dataSetCenter.getRawDataId(),
						cubeQueryId,
						dataSetCenter.getCubeModel());
			} catch (DSException dse) {
				throw new JRScheduleException(
					220028,
					new String[] { dataSetCenter.getDataSetName()},
					dse);
			}

			dataSetCenter.setCubeQueryId(cubeQueryId);
			dataSetCenter.setCubeQuery(cubeQuery);

			JRLog.trace(6,
					"generated cube query, id: " + cubeQueryId);
		} else {
			JRLog.trace(6, "don't create cube., ");
		}

		// The flag is cleared even when no cube was built, so a model without dimensions is not
		// checked again until the flag is set once more.
		dataSetCenter.setNeedInitCubeQuery(false);

		if (JRLog.isTrace(6)) {
			long end = System.currentTimeMillis();
			JRLog.trace(
				6,
				"init cube query, cost time: " + (end - begin) + "[ms]");
			JRLog.trace(6, "End of JRptSetEngine.initCubeQuery().");
		}
	}

	/**
	 * closes and clears the cube query of the data set.
	 */
	private void closeCubeQuery(DataSetCenter dataSetCenter) {
		// A close failure is logged and the query is still detached, so the center never keeps a
		// reference to a closed cube query.
		if (dataSetCenter.getCubeQuery() != null) {
			try {
				JRLog.trace(
					6,
					"close cube query, id: "
						+ dataSetCenter.getCubeQuery().getQueryId());
				dataSetCenter.getCubeQuery().close();
			} catch (DSException dse) {
				JRLog.error(3, dse);
			}
			dataSetCenter.setCubeQuery(null);
		}
	}

	/**
	 * Generate Data Source Query.
	 */
	private JDataSourceQuery createDataSourceQuery(
		JDataEngine pDataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		boolean resetParamValuesSequence)
		throws DSException {
		JRLog.trace(6, "JRptSetEngine.genDataSourceQuery()...");

		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();

		// The query reads straight from the universe, with the catalog, the data source name of
		// the query data set (the cast requires a JetRptQueryDataSet) and its query name.
		JDataSourceQuery dataSourceQuery =
			pDataEngine.createDataSourceQuery(queryId);
		dataSourceQuery.setCatalog(universe);
		dataSourceQuery.setDataSourceName(
			((JetRptQueryDataSet) rptDataSet).getDsName());
		dataSourceQuery.setQueryName(rptDataSet.getQueryName());

		JetRptFormula[] pass1Formulas =
			rptSetCenter.getConstantPass1Formulas(
				dataSetCenter.getDataSetName());

		dataSourceQuery.setPass1Formulas(pass1Formulas);

		// The where portion comes from resolveWherePortion, and the ACL where string of the record
		// security container becomes the query's policy.
		String dataSetWhereString = resolveWherePortion(dataSetCenter);
		String securityWherePortion =
			dataSetCenter.getSecContainer().getWhereStringForAcl();

		JRLog.trace(
			6,
			"set where string: " + dataSetWhereString);
		dataSourceQuery.setWherePortion(dataSetWhereString);
		JRLog.trace(
			6,
			"set security where string: " + securityWherePortion);
		dataSourceQuery.setPolicy(securityWherePortion);

		// resetParamValuesSequence is passed as genRawDataQueryOption's flag, which becomes the
		// option's fast-pass value.
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);

		dataSourceQuery.setOption(rawDataQueryOption);

		JRLog.trace(6, "End of JRptSetEngine.genDataSourceQuery().");
		return dataSourceQuery;
	}

	/**
	 * dynamic query generate method.
	 */
	private JDynamicQuery createDynamicQuery(
		JDataEngine pDataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		DynamicQueryInfo dynamicQuery,
		boolean resetParamValuesSequence)
		throws SQLException, DSException, JRScheduleException {

		JRLog.trace(
			6,
			"JRptSetEngine.genDynamicQuery()..., DynamicQueryInfo");
		
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();

		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();
	
		String dataSetName = dataSetCenter.getDataSetName();
		// The description is generated from the dynamic query info, together with the data set's
		// mapping fields, where portion and ACL where string. The fetch-support flag is copied
		// into the option.
		JDynamicQuery dynamicQueryImpl =
			pDataEngine.createDynamicQuery(queryId);
	
		JetRptFormula[] pass1Formulas =
			rptSetCenter.getConstantPass1Formulas(dataSetName);
	
		dynamicQueryImpl.setPass1Formulas(pass1Formulas);
	
		String[] mappingFieldNames =
			rptSetCenter.getAllMappingFields(dataSetName);
	
		String wherePortion = resolveWherePortion(dataSetCenter);
		String securityWherePortion =
			dataSetCenter.getSecContainer().getWhereStringForAcl();
		DataDescription dataDescription =
			DataTools.genDataDescription(
				dynamicQuery,
				universe,
				dataSourceName,
				queryName,
				mappingFieldNames,
				wherePortion,
				null,
				securityWherePortion);
	
		dynamicQueryImpl.setDataDescription(dataDescription);
	
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);
	
		rawDataQueryOption.setUseFetchSupportInfo(
			dynamicQuery.isFetchSupportInfo());
		dynamicQueryImpl.setOption(rawDataQueryOption);

		JRLog.trace(6, "end of JRptSetEngine.genDynamicQuery()");
		return dynamicQueryImpl;
	}

	private JDynamicQuery createBurstingQuery(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		ResultSet rs,
		String[][] columnInfo,
		boolean resetParamValuesSequence,
		boolean ignoreCheckHasWhere)
		throws DSException, SQLException, JRScheduleException {
		JRLog.trace(
			6,
			"JRptSetEngine.genDynamicQuery()..., resultSet");
	
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();
	
		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();

		// the where portion is only checked when ignoreCheckHasWhere is false.
		if (!ignoreCheckHasWhere) {
			// When the check is on, any report where portion or ACL where string makes the build
			// fail with 220030.
			String rptWhere = resolveWherePortion(dataSetCenter);
			String securityWhere =
				dataSetCenter.getSecContainer().getWhereStringForAcl();
		
			if (DataTools.hasWhereStr(rptWhere, null, securityWhere)) {
				throw new JRScheduleException(220030);
			}
		}

		JDynamicQuery dynamicQueryImpl =
			dataEngine.createDynamicQuery(queryId);
		
		MappingNameBindInfo[] mappingNameBindInfos = null;
		// When columnInfo is null, mapping fields are matched to result set columns through the
		// universe; otherwise the given name pairs bind directly.
		if (columnInfo == null) {
			String[] mappingFieldNames =
				rptSetCenter.getAllMappingFields(
					dataSetCenter.getDataSetName());

			mappingNameBindInfos =
				DataTools.getMappingNameBindInfos(
					rs,
					mappingFieldNames,
					universe,
					dataSourceName,
					queryName);
		} else {
			mappingNameBindInfos =
				DataTools.getMappingNameBindInfos(columnInfo, rs);
		}
		
		// The description ties the result set to the data set's data source and query names.
		DataDescription dataDescription =
			DataDescription.create(
				rs,
				universe,
				dataSourceName,
				queryName,
				mappingNameBindInfos);
		dynamicQueryImpl.setDataDescription(dataDescription);
		
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);

		dynamicQueryImpl.setOption(rawDataQueryOption);

		/* set pass1 formula fields. */
		JetRptFormula[] pass1Formulas =
			rptSetCenter.getConstantPass1Formulas(
				dataSetCenter.getDataSetName());
		dynamicQueryImpl.setPass1Formulas(pass1Formulas);

		return dynamicQueryImpl;
	}

	private JDynamicQuery createResultSetQuery(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		ResultSet resultSet,
		String[][] columnInfo,
		boolean resetParamValuesSequence)
		throws DSException, SQLException, JRScheduleException {
		// Same as createBurstingQuery with the where check on, so RSD, goto-detail and cached-file
		// queries refuse where portions.
		return createBurstingQuery(
			dataEngine,
			queryId,
			dataSetCenter,
			resultSet,
			columnInfo,
			resetParamValuesSequence,
			false);
	}

	private JDynamicQuery createConstantFormulaQuery(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		boolean resetParamValuesSequence)
		throws DSException, JRScheduleException {

		JRLog.trace(
			6,
			"JRptSetEngine.genDynamicQueryOfConstantFormula()...");

		// Any where portion or ACL where string makes the build fail with 220033. The description
		// comes only from the constant global formulas.
		String wherePortion = resolveWherePortion(dataSetCenter);
		String securityWherePortion =
			dataSetCenter.getSecContainer().getWhereStringForAcl();
		if (DataTools.hasWhereStr(wherePortion, null, securityWherePortion)) {
			throw new JRScheduleException(220033);
		}

		JDynamicQuery dynamicQueryImpl =
			dataEngine.createDynamicQuery(queryId);
	
		DataDescription dataDescription =
			DataDescription.create(
				dataSetCenter.getConstantGlobalFormulas(universe));
	
		dynamicQueryImpl.setDataDescription(dataDescription);
	
		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);
		dynamicQueryImpl.setOption(rawDataQueryOption);
	
		return dynamicQueryImpl;
	}

	private JDemandQuery createDemandQuery(
		JDataEngine dataEngine,
		int queryId,
		DataSetCenter dataSetCenter,
		boolean resetParamValuesSequence)
		throws DSException {
		JRLog.trace(6, "JRptSetEngine.genDemandQuery()...");

		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();

		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();

		// Sets the catalog, data source and query name. newRawDataQuery adds the join list and the
		// stream factory afterwards.
		JDemandQuery demandQuery = dataEngine.createDemandQuery(queryId);
		demandQuery.setCatalog(universe);
		demandQuery.setDataSourceName(dataSourceName);
		demandQuery.setQueryName(queryName);

		RawDataQueryOption rawDataQueryOption =
			genRawDataQueryOption(dataSetCenter, resetParamValuesSequence);

		demandQuery.setOption(rawDataQueryOption);

		return demandQuery;
	}

	private String[][] getResultSetBindInfo(ResultSet rs)
		throws SQLException {
		String[][] columnNames = null;
		int columnCount = 0;
		ResultSetMetaData rsmd = null;

		// Returns two rows of equal length, both holding the upper-cased column names; JDBC
		// columns are numbered from 1. Example: columns id and Name give
		// {{"ID","NAME"},{"ID","NAME"}}.
		rsmd = rs.getMetaData();
		columnCount = rsmd.getColumnCount();

		columnNames = new String[2][columnCount];

		for (int i = 0; i < columnCount; i++) {
			columnNames[0][i] = rsmd.getColumnName(i + 1).toUpperCase();
			columnNames[1][i] = columnNames[0][i];
		}
		return columnNames;
	}

	private String getLastDriverParam(String driverStr)
		throws UDSDriverFormatException {
		UDSDriver driver = null;
		try {
			// Parses the driver string and returns its last parameter, which the callers use as
			// the cached result file name. The parser's format exception is passed on unchanged.
			driver = new UDSDriver(driverStr);
		} catch (UDSDriverFormatException e) {
			throw e;
		}
		String[] params = driver.getParams();
		return params[params.length - 1];
	}

	private String getWhereName(DataSetCenter dataSetCenter) {
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();
		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();
		// The where name for this data source and query wins; a null or blank one falls back to
		// the report set's global where name.
		String whereName =
			rptSetCenter.getWhereName(dataSourceName, queryName);
		if (whereName == null || whereName.trim().length() == 0) {
			whereName = rptSetCenter.getWhereName();
		}
		return whereName;
	}
	
	private String getWherePortion(DataSetCenter dataSetCenter) {
		JetRptDataSet rptDataSet = dataSetCenter.getDataSet();
		String dataSourceName = rptDataSet.getDataSourceName();
		String queryName = rptDataSet.getQueryName();
		// Same fallback for the where portion: the specific one first, then the global one when
		// the specific one is null or only whitespace.
		String wherePortion =
			rptSetCenter.getWherePortion(dataSourceName, queryName);
		if (wherePortion == null || wherePortion.trim().length() == 0) {
			wherePortion = rptSetCenter.getWherePortion();
		}
		return wherePortion;
	}
	
	private String resolveWherePortion(DataSetCenter dataSetCenter) {
		// An explicit where portion takes precedence. Only when it is null or blank is a where
		// name looked up, and the universe turns that name into text. Example: no portion and
		// where name W give universe.getWherePortion(W).
		String wherePortion = getWherePortion(dataSetCenter);
		if (wherePortion == null || wherePortion.trim().length() == 0) {
			String whereName = getWhereName(dataSetCenter);
	
			if (whereName != null) {
				wherePortion = universe.getWherePortion(whereName);
			}
		}
		return wherePortion;
	}

	public SpecialFields getSpecialFields() {
		// All four date and time fields, including the print date and time, are filled from the
		// system variable's modified date. The user name comes from getUserName.
		SpecialFields fields = new SpecialFields();
		fields.setUserName(new DbChar(getUserName()));
		Date modifiedDate = getSysVariable().getModifiedDate();
		fields.setModifiedDate(new DbDate(new java.sql.Date(modifiedDate.getTime())));
		fields.setModifiedTime(new DbTime(new Time(modifiedDate.getTime())));
		fields.setPrintDate(new DbDate(new java.sql.Date(modifiedDate.getTime())));
		fields.setPrintTime(new DbTime(new Time(modifiedDate.getTime())));
		return fields;
	}

	public int getEngineStatus(String rptName, String viewName) {
		return 0;
	}

	public void runReport(Hashtable hashtable) {
	}

	public void setUniverse(JetUUniverse universe) {
		this.universe = universe;
	}

	public JetUUniverse getUniverse() {
		return universe;
	}

	public void setParamFile(String paramFile) {
		JRLog.trace(6, "JRptSetEngine.setParamFile()..., paramFile: " + paramFile);
		this.paramFile = paramFile;
	}

	public String getParamFile() {
		return paramFile;
	}

	public void setParamValues(String paramValues) {
		JRLog.trace(6, "JRptSetEngine.setParamValues()..., paramValues: " + paramValues);
		this.paramValues = paramValues;
	}

	public String getParamValues() {
		return paramValues;
	}

	public void setParamProperty(Properties paramProperty) {
		JRLog.trace(6, "JRptSetEngine.setParamProperty()..., pParamValue: " + paramProperty);
		this.properties = paramProperty;
	}

	public Properties getParamProperty() {
		return properties;
	}

	public Map getValidParamValues() {
		// Valid parameter values come from the parameter manager; genRSDInfo saves them into the
		// RSDInfo.
		return paramManager.getValidParamValues();
	}

	public Hashtable getParamsBuffer() {
		return paramManager.getParamBuff();
	}

	public Hashtable getParamToSubRpt() {
		return paramManager.getParamToSubRpt();
	}

	public Hashtable getSubRptAvlGrp() {
		return paramManager.getSubRptAvlGrp();
	}

	public Hashtable getSubRptParmLAuto() {
		return paramManager.getSubRptParmLAuto();
	}

	public Hashtable getSubRptImpParmVal() {
		return paramManager.getSubRptImpParmVal();
	}

	public Vector getGroupParams() {
		return paramManager.getGroupParams();
	}

	public Hashtable getSubRptParams() {
		return paramManager.getSubRptParams();
	}

	public Hashtable getParamInSubSec() {
		return paramManager.getParamInSubSec();
	}

	public Vector getSubRptReturnValues() {
		return paramManager.getSubRptReturnValues();
	}

	public Vector getSubRptLinkParams() {
		return paramManager.getSubRptLinkParams();
	}

	public JetRptReportSet getReportSet() {
		return rptSet;
	}

	public void setOnDemandReport(boolean onDemandReport) {
		this.onDemandReport = onDemandReport;
	}

	public boolean isOnDemandReport() {
		return onDemandReport;
	}

	public void setReportSet(JetRptReportSet reportSet) {
	}

	/**
	 * stops all views of all report engines.
	 */
	public boolean stop() {
		JRLog.trace(6, "JRptSetEngine.stop()...");
		// Stops every view of every report engine. closeAllRawDatas is set before delegating and
		// stays set even if the delegate refuses, until clear resets it.
		boolean result = true;
		if (htReportEngine != null && !htReportEngine.isEmpty()) {
			closeAllRawDatas = true;
			int size = htReportEngine.size();
			String[] rptNames = new String[size];
			Vector[] viewNameVectors = new Vector[size];
			int index = 0;
			Enumeration keys = htReportEngine.keys();
			while (keys.hasMoreElements()) {
				String rptName = (String) keys.nextElement();
				viewNameVectors[index] = new Vector();
				rptNames[index] = rptName;
				String[] viewNames = ((JRSReportEngine) htReportEngine.get(rptName)).getViewNames();
				for (int i = 0; i < viewNames.length; i++) {
					viewNameVectors[index].addElement(viewNames[i]);
				}
				index++;
			}
			result = stop(rptNames, viewNameVectors);
		}
		JRLog.trace(6, "End of JRptSetEngine.stop().");
		return result;
	}

	public boolean stop(String rptName, String viewName) {
		JRLog.trace(6, "JRptSetEngine.stop()..., rptName: " + rptName + " viewName: " + viewName);
		// Wraps the one view into the parallel arrays that the array form of stop expects.
		String[] rptNames = {rptName};
		Vector[] viewNameVectors = {new Vector()};
		viewNameVectors[0].addElement(viewName);
		boolean result = stop(rptNames, viewNameVectors);
		JRLog.trace(6, "End of JRptSetEngine.stop().");
		return result;
	}

	public boolean stop(String[] rptNames, Vector[] viewNameVectors) {
		JRLog.trace(6, "JRptSetEngine.stop()..., rptName: " + Tools.toString(rptNames)
				+ " viewName: " + Tools.toString(viewNameVectors));
		// A stop is refused when nothing is running or a stop is already in progress. Since
		// isRunning checks communicators only while groupQuery is set, an engine that was never
		// asked to run cannot be stopped.
		if (!isRunning()) {
			JRLog.trace(5, "report set engine is not running, skip it, return false!");
			return false;
		}
		if (isStopping()) {
			JRLog.trace(5, "report set engine is stopping, skip it, return false!");
			return false;
		}
		JRLog.trace(6, "internal set bStopping as true.");
		// stopping stays true until clear() runs, which blocks further stops and runs.
		// stoppingViews is replaced by exactly the views of this call.
		stopping = true;
		clearStoppingViews();
		addStoppingViews(rptNames, viewNameVectors);
		// Only views that are both running and named here are stopped. The method returns true
		// whether or not any view matched.
		HashMap map = findStoppingViews();
		if (map != null && !map.isEmpty()) {
			for (String rptName : (Set<String>) map.keySet()) {
				Vector views = (Vector) map.get(rptName);
				if (views != null && !views.isEmpty()) {
					JRSReportEngine engine = (JRSReportEngine) htReportEngine.get(rptName);
					for (int i = 0; i < views.size(); i++) {
						engine.stop((String) views.elementAt(i));
					}
				}
			}
			JRLog.trace(6, "End of JRptSetEngine.stop(). return: true");
			return true;
		}
		return true;
	}

	private HashMap findStoppingViews() {
		JRLog.trace(6, "JRptSetEngine.getRealStopReports()...");
		// Null when either table is empty. For each report in both tables the running views are
		// cloned and kept only where they are also stopping, so runningViews itself is unchanged.
		// Example: running {A:[v1,v2]} and stopping {A:[v2,v3], B:[v1]} give {A:[v2]}.
		if ((this.runningViews == null)||(this.runningViews.isEmpty())) {
			JRLog.trace(6, "no any report is running, can't stop any report.");
			return null;
		}
		if ((this.stoppingViews == null)||(this.stoppingViews.isEmpty())) {
			JRLog.trace(6, "no any report is stopping, can't stop any report.");
			return null;
		}
		JRLog.trace(6, "running report: " + this.runningViews
				+ " stopping report: " + this.stoppingViews);
		HashMap<String, Vector> realStopViews = new HashMap<String, Vector>();
		Enumeration stopRptNames = this.stoppingViews.keys();
		while (stopRptNames.hasMoreElements()) {
			String stopRptName = (String) stopRptNames.nextElement();
			if (!this.runningViews.containsKey(stopRptName)) continue;
			Vector runningRpt = (Vector) ((Vector) this.runningViews.get(stopRptName)).clone();
			Vector stoppingRpt = (Vector) this.stoppingViews.get(stopRptName);

			JRLog.trace(6, "running: " + runningRpt + " stoping: " + stoppingRpt);

			runningRpt.retainAll(stoppingRpt);
			realStopViews.put(stopRptName, runningRpt);
		}
		JRLog.trace(6, "End of JRptSetEngine.getRealStopReports(), "
				+ "return: " + realStopViews);
		return realStopViews;
	}

	public void clear() {
		JRLog.trace(6, "JRptSetEngine.clear()...");
		// Waits for each stopped view's run to finish before clearing that view, so no view is
		// cleared while its engine still runs.
		HashMap realStopViews = findStoppingViews();
		waitRunFinished(realStopViews);
		if ((realStopViews != null)&&(!realStopViews.isEmpty()))
			for (String stopRptName : (Set<String>) realStopViews.keySet()) {
				Vector views = (Vector) realStopViews.get(stopRptName);
				if ((views == null)||(views.isEmpty())) {
					JRLog.trace(6, "views is " + (views!=null?"empty.":"null."));
					continue;
				}
				JRSReportEngine engine = (JRSReportEngine) this.htReportEngine.get(stopRptName);
				for (int i = 0;i<views.size();i++)
					engine.clear((String) views.elementAt(i));
			}
		// After stop(), every data set's raw data is closed, not only that of the stopped views.
		// The flags are then reset and new runs are allowed.
		if (this.closeAllRawDatas) {
			String[] dsNames = this.rptSetCenter.getDataSetNames();
			for (int i=0;i<dsNames.length;i++){
				this.rptSetCenter.getDataSetCenter(dsNames[i]).closeRawData();
			}
		}
		this.closeAllRawDatas = false;
		JRLog.trace(6, "internal set bStopping as false.");
		this.stopping = false;
		JRLog.trace(6, "End of JRptSetEngine.clear().");
	}

	public Hashtable getReportParams(Vector vRptViews) {
		return null;
	}
	
	public Hashtable getReportSetParams() {
		return null;
	}

	public void prepareMappingFields() {}
	
	public void refreshReport(String rptName, String viewName) {
		JRLog.trace(6, "JRptSetEngine.refreshReport()..., rptName: "
				+ rptName + " viewName: " + viewName);
		JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptName);
		// A null view name means the report's current view. The view engine is reset by initRun
		// and then run through the normal request path, which refuses if the set is running or
		// stopping outside the DHTML pipeline and on-demand modes.
		if (viewName == null) {
			JetRptReport rpt = this.rptSetCenter.getReportCenter(rptName).getReport();
			viewName = rpt.getCurViewName();
		}
		rptEngine.getViewEngine(viewName).initRun();
		runReport(rptName, viewName);
		JRLog.trace(6, "End of JRptSetEngine.refreshReport()...");
	}
	
	public Hashtable getUseRptView(int IN_OUT,String rsdFile){
		return this.rptSetCenter.getUseRptView(IN_OUT, rsdFile);
	}

	public Hashtable getUseRptView(String rptName){
		return this.rptSetCenter.getUseRptView(rptName);
	}


	public JetRptReport getReport(String rptName) {
		return getReportEngine(rptName).getReport();
	}

	public Hashtable getReportViewNames() {
		// Returns a new Hashtable mapping each report engine's name to a Vector of its view names;
		// a null view list gives an empty Vector.
		Hashtable reportViews = new Hashtable();
		Enumeration rptNames = this.htReportEngine.keys();

		while (rptNames.hasMoreElements()) {
			String rptname = (String)rptNames.nextElement();
			String[] strViews = ((JRSReportEngine) this.htReportEngine.get(rptname)).getViewNames();
			Vector vrptViews = new Vector();

			for (int i = 0; strViews != null && i < strViews.length; i++)
				vrptViews.addElement(strViews[i]);

			reportViews.put(rptname, vrptViews);
		}
		return reportViews;
	}
	
	public void preinitMainEngine(boolean isAbsolute) throws EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.preinitMainEngine()..., forceInit: " + isAbsolute);

		// Takes a snapshot of the engine table's report names and a copy of each engine's view
		// names, so the delegate works on a fixed list.
		String[] rptNames = null;
		Vector vReptNames = new Vector();
		Enumeration em = this.htReportEngine.keys();
		while (em.hasMoreElements())
			vReptNames.addElement(em.nextElement());
		rptNames = (String[])vReptNames.toArray(new String[0]);
		Vector[] vRptViews = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine != null) {
				vRptViews[i] = rptEngine.copyViewNames();
			}
		}
		
		preinitMainEngine(rptNames, vRptViews, isAbsolute);
		JRLog.trace(6, "end of JRptSetEngine.preinitMainEngine()");
	}
	
	public void preinitMainEngine(String[] rptNames, Vector[] vRptViews) throws EngingPreinitException {
		preinitMainEngine(rptNames, vRptViews, false);
	}
	
	public void preinitMainEngine(String[] rptNames, Vector[] vRptViews, boolean isAbsolute) throws EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.preinitMainEngine()..., rptNames = " + Tools.toString(rptNames) + " vRptViews = " + Tools.toString(vRptViews) + " forceInit: " + isAbsolute);
		// Run stage 3 is recorded even when the checks below return at once.
		setRunStage(3);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		// Absolute mode first resets the query parameters of the data sets, the parameter manager,
		// and each listed main view together with its parameters.
		if (isAbsolute){
			this.rptSetCenter.resetParameterInDataSetQuery();
			this.paramManager.reset();
			for (int i = 0;i<rptNames.length;i++) {
				for (int j =0;j<vRptViews[i].size();j++){
					String viewName = (String)vRptViews[i].elementAt(j);
					resetMainView(rptNames[i], viewName);
				}
			}
		}
			
		
		// Each report engine is preinitialised and then made ready to run. A report without an
		// engine ends the whole method at that point, leaving later reports untouched.
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.preinitEngine(vViews, isAbsolute);
			rptEngine.initRunEngine(vViews, isAbsolute);			
		}
		JRLog.trace(6, "pre init main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.preinitMainEngine()...");
	}
	
	public void preinitEngine(boolean isAbsolute) throws EngingPreinitException, JRScheduleException {
		JRLog.trace(6, "JRptSetEngine.preinitEngine()..., forceInit: " + isAbsolute);

		String[] rptNames = null;
		Vector vReptNames = new Vector();
		Enumeration em = this.htReportEngine.keys();
		while (em.hasMoreElements())
			vReptNames.addElement(em.nextElement());
		rptNames = (String[])vReptNames.toArray(new String[0]);
		Vector[] vRptViews = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine != null) {
				vRptViews[i] = rptEngine.copyViewNames();
			}
		}
		
		preinitEngine(rptNames, vRptViews, isAbsolute);
		JRLog.trace(6, "end of JRptSetEngine.preinitEngine()");
	}

	public void preinitEngine(String[] rptNames, Vector[] vRptViews, boolean isAbsolute) throws EngingPreinitException, JRScheduleException {
		JRLog.trace(6, "JRptSetEngine.preinitEngine()..., rptNames: " + Tools.toString(rptNames) + 
				" vRptViews: " + Tools.toString(vRptViews) + " forceInit: " + isAbsolute);
		setRunStage(3);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		// Absolute mode resets the data set query parameters and the parameter manager and resets
		// each listed view but, unlike preinitMainEngine, does not reset the views' parameters.
		if (isAbsolute){
			this.rptSetCenter.resetParameterInDataSetQuery();
			this.paramManager.reset();
			for (int i = 0;i<rptNames.length;i++) {
				for (int j =0;j<vRptViews[i].size();j++){
					String viewName = (String)vRptViews[i].elementAt(j);
					reset(rptNames[i], viewName);
				}
			}
		}
			
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.preinitEngine(vViews, isAbsolute);
		}
		
		JRLog.trace(6, "pre init main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		// Sub report engines are rebuilt only in absolute mode. A preinit failure is logged and
		// wrapped as 220013; a schedule failure is logged and rethrown.
		if (isAbsolute) {
			long p = System.currentTimeMillis();
			
			try {
				initSubReportEngine(rptNames, vRptViews);
			} catch (EngingPreinitException e) {
				JRScheduleException e1 = new JRScheduleException(220013, e);
				JRLog.error(1,e1);
				throw e1;
			} catch (JRScheduleException e) {
				JRLog.error(1,e);
				throw e;
			}

			
			JRLog.trace(6, "pre init sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
		}

		System.currentTimeMillis();

		if (this.isRsd()) {
	
		}
		// In absolute mode the data centers of the data sets the listed views use are cleared and
		// refreshed from the universe.
		if (isAbsolute)
			refreshDataCenters(getUsedDataSetNames(rptNames, vRptViews));
		
		JRLog.trace(6, "pre init whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.preinitEngine()...");
	}

	
	public void preinitEngineAbsolute(String[] rptNames, Vector[] vRptViews)
	throws EngingPreinitException, JRScheduleException {
		JRLog.trace(6, "JRptSetEngine.preinitEngineAbsolute()..., rptNames: " + Tools.toString(rptNames) + 
				" vRptViews: " + Tools.toString(vRptViews));
		setRunStage(3);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		// Runs the engines' absolute preinit without first resetting parameters or views, and
		// always rebuilds sub report engines, which non-absolute preinitEngine never does.
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.preinitEngineAbsolute(vViews);
		}
		
		JRLog.trace(6, "pre init main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		
		long p = System.currentTimeMillis();
		
		try {
			initSubReportEngine(rptNames, vRptViews);
		} catch (EngingPreinitException e) {
			JRScheduleException e1 = new JRScheduleException(220013, e);
			JRLog.error(1,e1);
			throw e1;
		} catch (JRScheduleException e) {
			JRLog.error(1,e);
			throw e;
		}

		
		JRLog.trace(6, "pre init sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
		
		p = System.currentTimeMillis();

		if (this.isRsd()) {
	
		}
		JRLog.trace(6, "pre init whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.preinitEngine()...");
	}
	
	public void initRunEngine(boolean isAbsolute) {
		JRLog.trace(6, "JRptSetEngine.initRunEngine()..., forceInit: " + isAbsolute);
		String[] rptNames = null;
		Vector vReptNames = new Vector();
		Enumeration em = this.htReportEngine.keys();
		while (em.hasMoreElements())
			vReptNames.addElement(em.nextElement());
		rptNames = (String[])vReptNames.toArray(new String[0]);
		Vector[] vRptViews = new Vector[rptNames.length];
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine != null) {
				vRptViews[i] = rptEngine.copyViewNames();
			}
		}
		
		initRunEngine(rptNames, vRptViews, isAbsolute);
		JRLog.trace(6, "end of JRptSetEngine.initRunEngine()");
	}
	
	public void initRunEngine(String[] rptNames, Vector[] vRptViews, boolean isAbsolute) {
		JRLog.trace(6, "JRptSetEngine.initRunEngine()..., rptNames: " + 
				Tools.toString(rptNames) + " viewNames: " + 
				Tools.toString(vRptViews) + " forceInit: " + isAbsolute);
		JRLog.trace(6, "initRun..., parameter buf: " + getParamsBuffer().toString());
		// Run stage 5 is recorded before any check. Each report engine prepares its listed views;
		// then every sub report view engine in the trees is initialised and has its data sets
		// refreshed.
		setRunStage(5);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.initRunEngine(vViews, isAbsolute);
		}
		
		JRLog.trace(6, "init run main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		long p = System.currentTimeMillis();
		initRunSubReports(rptNames, vRptViews);
		
		JRLog.trace(6, "init run sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
		// Absolute mode then refreshes record security for the main set and closes the raw data of
		// the used data sets so they are queried again. For each sub report set engine it resets
		// the run state, closes the raw data, refreshes record security and initialises the raw
		// data queries.
		if (isAbsolute) {
			
			this.rptSetCenter.refreshAllRecSecurities(getUserName(), getSecurityData(), getSecurityContext());
			
			closeUsedRawDatas(rptNames, vRptViews);
			
			JSubRptSetEngine[] subRptSetEngines = this.rptSetCenter.getAllSubRptSetEngines();
			if ((subRptSetEngines != null) && (subRptSetEngines.length > 0)) {
				for (int i = 0; i < subRptSetEngines.length; i++) {
					ReportSetCenter rptCenter = subRptSetEngines[i].getReportSetCenter();
					rptCenter.getRptSetEngine().resetRunState();
					rptCenter.closeAllRawDatas();
					rptCenter.refreshAllRecSecurities(getUserName(), getSecurityData(), getSecurityContext());
					subRptSetEngines[i].initAllRawDataQuery();
				}
			}
		}
		JRLog.trace(6, "init run whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.initRunEngine()");
	}
	
	public void initRunEngineAbsolute(String[] rptNames, Vector[] vRptViews) {
		JRLog.trace(6, "JRptSetEngine.initRunEngineAbsolute()..., rptNames: " + 
				Tools.toString(rptNames) + " viewNames: " + 
				Tools.toString(vRptViews));
		JRLog.trace(6, "initRun..., parameter buf: " + getParamsBuffer().toString());
		// Like initRunEngine in absolute mode, except that report engines use their absolute init
		// and the main set's record security is not refreshed here.
		setRunStage(5);
		if (rptNames == null) {
			return;
		}
		if ((this.htReportEngine == null) || (this.htReportEngine.isEmpty())) {
			return;
		}
		long start = System.currentTimeMillis();
		
		for (int i = 0; i < rptNames.length; i++) {
			JRSReportEngine rptEngine = (JRSReportEngine) this.htReportEngine.get(rptNames[i]);
			if (rptEngine == null) {
				JRLog.trace(6, "engine is not exists! rptName = " + rptNames[i]);
				return;
			}
			String[] vViews = (String[])vRptViews[i].toArray(new String[0]);
			rptEngine.initRunEngineAbsolute(vViews);
		}
		
		JRLog.trace(6, "init run main report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");

		
		long p = System.currentTimeMillis();
		initRunSubReports(rptNames, vRptViews);
		
		JRLog.trace(6, "init run sub reports ELAPSED: " + (System.currentTimeMillis() - p) + " [ms]");
	
		closeUsedRawDatas(rptNames, vRptViews);
		
		JSubRptSetEngine[] subRptSetEngines = this.rptSetCenter.getAllSubRptSetEngines();
		if ((subRptSetEngines != null) && (subRptSetEngines.length > 0)) {
			for (int i = 0; i < subRptSetEngines.length; i++) {
				ReportSetCenter rptCenter = subRptSetEngines[i].getReportSetCenter();
				rptCenter.getRptSetEngine().resetRunState();
				rptCenter.closeAllRawDatas();
				rptCenter.refreshAllRecSecurities(getUserName(), getSecurityData(), getSecurityContext());
				subRptSetEngines[i].initAllRawDataQuery();
			}
		}
		JRLog.trace(6, "init run whole report set ELAPSED: " + (System.currentTimeMillis() - start) + " [ms]");
		JRLog.trace(6, "end of JRptSetEngine.initRunEngineAbsolute()");
	}
	
	public void importParamValues() throws JRScheduleException 
	{
		JRLog.trace(6, "JRptSetEngine.importParamValues()...");
		// The order matters: the buffer is initialised, its values backed up, and only then are
		// values imported. Without a parameter manager nothing happens.
		if (this.paramManager == null) return;
		
		this.paramManager.initParamBuff();
		
		this.paramManager.setBackupValue();
		
		this.paramManager.importParamValues();
		JRLog.trace(6, "End of JRptSetEngine.importParamValues().");
	}

	/**
	 * prepare the environment for running report set.
	 */
	public void prepareRunningEnv() throws JRScheduleException {
		long costTime = 0;
		if (JRLog.isTrace(6)) {
			costTime = System.currentTimeMillis();
			JRLog.trace(6, "JRptSetEngine.prepareRunningEnv()...");
		}
		// The schedule listener is notified before anything else, even when there is no parameter
		// manager.
		notifyScheduleListener(4);
		if (paramManager == null) {
			return;
		}
		// Parameter info is backed up before the buffer is reinitialised. Valid values are
		// generated from the text, file and property sources only outside RSD mode, since in RSD
		// mode prepareReportEngines(RSDInfo) already supplied them. The values are then applied
		// and imported into the buffer.
		paramManager.backupParameterInfo();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "back param info, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		paramManager.initParamBuff();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "init param buff, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		if (isRsd() == false) {
			paramManager.genValidValues(this.getParamValues(), this.getParamFile(), this.getParamProperty());
			if (JRLog.isTrace(6)) {
				JRLog.trace(6, "gen valid values, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
			}
		}
		paramManager.setValidValues();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "set valid values, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		paramManager.importParamValues();
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "import param values values, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
		}
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "prepareRunningEnv, cost time: "+ (System.currentTimeMillis() - costTime) + "[ms]");
			JRLog.trace(6, "End of JRptSetEngine.prepareRunningEnv().");
		}
	}
		
	/**
	 * prepare the parameters of report. 
	 * @param params the parameters used by report.
	 */
	public void prepareParamBuff(Hashtable params) throws JRScheduleException {
		if (paramManager == null) {
			return;
		}
		paramManager.prepareParamBuff(params);
	}

	/**
	 * notify that the value of query parameter has been changed.
	 * @param strParamNames the names of the changed query parameter.
	 */
	public void notifyChangedParameter(String[] strParamNames) {
		if (paramManager == null) {
			return;
		}
		// Records backup info only for the named changed parameters.
		paramManager.backupParameterInfo(strParamNames);
	}


	/**
	 * generate the query option used for accessing data engine.
	 * @return RawDataQueryOption, the option used for accessing data engine.
	 */
	protected RawDataQueryOption genRawDataQueryOption(DataSetCenter dsCenter, boolean isSubEngine) throws DSException {
		// Every option is lazy. Fast pass comes from the flag, which callers name
		// resetParamValuesSequence or isFastPass. Max records is limitedRecNum (-1 unless set),
		// paging comes from the data set, and no-record is true only when record security denies
		// all records.
		JetRptDataSet dataSet = dsCenter.getDataSet();
		RawDataQueryOption queryOption = new RawDataQueryOption();
		queryOption.setFastPass(isSubEngine);
		queryOption.setLazyRun(true);
		int maxRecord = this.getLimitedRecNum();
		JRLog.trace(6, "maxRecord: "+ maxRecord);
		queryOption.setMaxRecords(maxRecord);
		queryOption.setMaxPageNumber(dataSet.maxPageNumber.get());
		queryOption.setRecordsPerPage(dataSet.recordsPerPage.get());
		queryOption.setSingleThread(singleThread);
		
		boolean bNoRecord = hasNoRecordForSecurity(dsCenter.getSecContainer());
		JRLog.trace(6, "set no record: "+ bNoRecord);
		queryOption.setNoRecord(bNoRecord);
		return queryOption;
	}

	public void setLimitedRecNum(int limitedRecNum) {
		this.limitedRecNum = limitedRecNum;
	}

	public int getLimitedRecNum() {
		return limitedRecNum;
	}

	public String[] getUsedDataSetNames() {
		// Returns every data set name the center knows, not only the data sets used by running
		// views.
		Vector vec = new Vector();
		Enumeration dsNames = rptSetCenter.getAllDataSetName();
		int count = 0;
		while (dsNames.hasMoreElements()) {
			vec.addElement(dsNames.nextElement());
			count++;
		}
		return (String[]) vec.toArray(new String[0]);
	}

	public String[] getAvailableDrillMappingName(String rptName, JetRptObject rptObject) {
		JRLog.trace(6, "getAvailableDrillMappingName..., rptName: "+ rptName +" o: "+ rptObject);
		// The data set is the one used by the object's data container; without one the result is
		// null.
		String[] names = null;
		DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		JetRptDataSet dataSet = (JetRptDataSet) dataContainerLogic.getUsedDataSet(
				dataContainerLogic.getDataContainer(rptObject, true));
		if (dataSet == null) {
			JRLog.trace(6, "data set is null.");
			return null;
		}
		// For objects other than cross-tab header fields the parents are walked upward, and the
		// first one of these kinds decides. A group panel gives that panel's drillable names; a
		// detail panel, a table detail or the top of the tree (null) gives null. An object that is
		// itself a group or detail panel gives null at once.
		if (!(rptObject instanceof JetRptCTHdDBField)) {
			// walk up to the enclosing group panel
			JetRptObject current = rptObject;
			do {
				if (current == null || current instanceof JetRptGroupPanel
						|| (current instanceof JetRptDetailPanel || current instanceof JetRptTableDetail)) {
					return names;
				}
				current = (JetRptObject) current.getParent();
			} while (current instanceof JetRptReport || !(current instanceof JetRptGroupPanel));
			String[] groupFieldNames = getAllAvailableGroupFieldName(dataSet);
			return getDrillableFieldNames((JetRptGroupPanel) current, groupFieldNames);
		}
		// For a cross-tab header field the result is every available group field except the
		// field's own column.
		String[] groupFieldNames = getAllAvailableGroupFieldName(dataSet);
		names = getOtherFieldNames((JetRptCTHdDBField) rptObject, groupFieldNames);
		return names;
	}

	/**
	 * get the group field names available for drilling from the given group panel.
	 */
	private String[] getDrillableFieldNames(JetRptGroupPanel groupPanel, String[] fieldNames) {
		// The panel's group-by name is its change-by object name when that is set, and otherwise
		// its column name.
		Vector vec = new Vector();
		String groupByName;
		if (groupPanel.groupBy.isChangeByOther()) {
			groupByName = groupPanel.groupBy.getChangeByObjectName();
		} else {
			groupByName = ((JetColumnName) groupPanel.groupBy).get();
		}
		Vector usedGroupByFields = collectGroupByFields(groupPanel, new Vector());
		Vector parentGroupByNames = getParentGroupByNames(groupPanel);
		// Names are offered only when the group-by field is not also used by db fields inside the
		// panel, or when an enclosing panel groups by it too; then every available field except
		// the group-by one is returned. Example: grouping by REGION, with an inner field grouped
		// by REGION and no outer REGION group, gives an empty array.
		if (usedGroupByFields.size() == 0 || !usedGroupByFields.contains(groupByName)
				|| usedGroupByFields.contains(groupByName) && parentGroupByNames.contains(groupByName)) {
			for (int i = 0; i < fieldNames.length; i++) {
				if (groupByName.compareTo(fieldNames[i]) != 0) {
					vec.addElement(fieldNames[i]);
				}
			}
		}
		return (String[]) vec.toArray(new String[0]);
	}

	/**
	 * collect the upper-case group-by field names of the db fields in the group panel and its nested group panels.
	 */
	private Vector collectGroupByFields(JetRptGroupPanel groupPanel, Vector groupByFields) {
		// Walks the panel's children. Data containers add the non-blank group-by names of their
		// direct db fields in upper case, and nested group panels are searched recursively. The
		// same name may appear more than once.
		Vector children = groupPanel.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JetObject child = (JetObject) children.elementAt(i);
			if (child instanceof JetRptDataContainer) {
				Vector dbFields = getDbFields((JetRptDataContainer) child);
				for (int j = 0; j < dbFields.size(); j++) {
					String groupByFld = ((JetRptDBField) dbFields.elementAt(j)).getGroupByFld();
					if (groupByFld != null && groupByFld.trim().length() != 0) {
						groupByFields.add(groupByFld.toUpperCase());
					}
				}
			} else if (child instanceof JetRptGroupPanel) {
				groupByFields = collectGroupByFields((JetRptGroupPanel) child, groupByFields);
			}
		}
		return groupByFields;
	}

	/**
	 * get the db fields directly contained in the data container.
	 */
	private Vector getDbFields(JetRptDataContainer dataContainer) {
		// Only the container's direct children are examined; db fields nested deeper are not
		// returned.
		Vector children = dataContainer.getChildren();
		Vector vec = new Vector();
		for (int i = 0; i < children.size(); i++) {
			JetRptObject child = (JetRptObject) children.elementAt(i);
			if (child instanceof JetRptDBField) {
				vec.add(child);
			}
		}
		return vec;
	}

	/**
	 * get the upper-case group-by names of all enclosing group panels.
	 */
	private Vector getParentGroupByNames(JetRptGroupPanel groupPanel) {
		Vector vec = new Vector();
		// Climbs through every ancestor up to the root and collects each group panel's group-by
		// name in upper case.
		for (JetRptObject parent = (JetRptObject) groupPanel.getParent(); parent != null; parent = (JetRptObject) parent.getParent()) {
			if (parent instanceof JetRptGroupPanel) {
				String groupByName;
				if (((JetRptGroupPanel) parent).groupBy.isChangeByOther()) {
					groupByName = ((JetRptGroupPanel) parent).groupBy.getChangeByObjectName();
				} else {
					groupByName = ((JetColumnName) ((JetRptGroupPanel) parent).groupBy).get();
				}
				vec.add(groupByName.toUpperCase());
			}
		}
		return vec;
	}

	/**
	 * get the field names other than the column of the given cross tab header field.
	 */
	private String[] getOtherFieldNames(JetRptCTHdDBField field, String[] fieldNames) {
		Vector vec = new Vector();
		// Exact comparison with the header field's column name, so only that one name is left out.
		for (int i = 0; i < fieldNames.length; i++) {
			if (field.columnName.get().compareTo(fieldNames[i]) != 0) {
				vec.addElement(fieldNames[i]);
			}
		}
		return (String[]) vec.toArray(new String[0]);
	}

	public String[] getDbFieldPass1FormulaNames(String dataSetName) {
		JRLog.trace(6, "JRptSetEngine.getDbFieldPass1FormulaNames()... dataSetName: "+ dataSetName);
		// The names are read from the center twice, once for the trace and once for the result.
		DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
		String[] formulaNames = dsCenter.getDbFieldPass1FormulaNames();
		JRLog.trace(6, "JRptSetEngine.getDbFieldPass1FormulaNames(). return "+ Tools.toString(formulaNames));
		return dsCenter.getDbFieldPass1FormulaNames();
	}

	public String[] getAllAvailableGroupFieldName(JetRptDataSet dataSet) {
		if (dataSet == null) {
			return new String[0];
		}
		Vector vec = new Vector();
		JRLog.trace(6, "dataSet: "+ dataSet);
		String dataSourceName = dataSet.getDataSourceName();
		String queryName = dataSet.getQueryName();
		// Keeps the universe entities of the data source and query that can be grouped on: db
		// fields, formula query fields and summarisable formulas, each by upper-cased resource
		// name. A null data set gives an empty array.
		Vector entities = universe.getAvailableResourceEntitys(dataSourceName, queryName);
		int size = entities.size();
		for (int i = 0; i < size; i++) {
			JetUResourceEntity entity = (JetUResourceEntity) entities.elementAt(i);
			if (entity instanceof JetUDBField) {
				vec.addElement(entity.getResourceNameInUpperCase());
			} else if (entity instanceof JetUFmlQueryField) {
				vec.addElement(entity.getResourceNameInUpperCase());
			} else if (entity instanceof JetUFormula && ((JetUFormula) entity).canSummary()) {
				vec.addElement(entity.getResourceNameInUpperCase());
			}
		}
		return (String[]) vec.toArray(new String[0]);
	}

	public JReportEngine getViewEngine(String rptName, String rptViewName) {
		// Same lookup as getReportViewEngine, but a null report name is not replaced by the
		// current report.
		if (htReportEngine == null) {
			return null;
		}
		JRSReportEngine rptEngine = (JRSReportEngine) htReportEngine.get(rptName);
		if (rptEngine == null) {
			return null;
		}
		return rptEngine.getViewEngine(rptViewName);
	}
	
	private void clearSubEngines(String[] rptNames, Vector[] rptViewNameList) {
		// Clears the sub engines of each listed view center before buildSubReportEngines creates
		// them again.
		Vector allReportEngines = getReportViewEngines(rptNames, rptViewNameList);
		int size = allReportEngines.size();
		for (int i = 0; i != size; ++i) {
			ReportViewCenter rptViewCenter = 
				((JReportEngine)allReportEngines.elementAt(i)).getReportViewCenter();
			rptViewCenter.clearSubEngines();
		}
	}
	
	private void buildSubReportEngines(String[] rptNames, Vector[] rptViewNameList) throws JRScheduleException, EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.initSubReportEngine()...");
		// Old sub engines are removed first. Then, for each view, a SubReportCheckTool walks the
		// report with a SubRptLoader to build the tree of sub report infos, which becomes the root
		// stored on the view center.
		clearSubEngines(rptNames, rptViewNameList);
		
		Vector allReportEngines = getReportViewEngines(rptNames, rptViewNameList);
		int size = allReportEngines.size();
		SubReportInfo rootInfo; 
		String rptSetName = getReportSet().getPath();
		for (int i = 0; i != size; ++i) {  
			SubReportCheckTool checkTool = new SubReportCheckTool();
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i); 
			SubRptLoader subRptLoader = new SubRptLoader(this, viewEngine.getReportCenter(), rsdInfo);
			rootInfo = checkTool.checkSubReportLoop(viewEngine.getReport(), rptSetName, subRptLoader);
			ReportViewCenter viewCenter =viewEngine.getReportViewCenter(); 
			viewCenter.setSubRptInfo(rootInfo);
			viewCenter.setUpSubRptInfoMap();
		}			
		
		// Second pass: each view that has a tree records which sub reports share engines, and then
		// the temporary info map is dropped.
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			JetRptReport report = viewEngine.getReport();
			if (viewCenter.getSubRptInfo() != null){
				SubRptShareTool subRptShareTool = new SubRptShareTool();
				subRptShareTool.initSubRptShareInfo(report, viewCenter);
				viewCenter.clearSubRptInfoMap();
			}
		}			
		
		// Third pass, in pre-order so that a parent's engine exists before its children are
		// handled. Shared nodes attach to the view's center as shared, children of the root attach
		// to the view's center, and deeper nodes attach to their parent's sub view engine center.
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			rootInfo = viewCenter.getSubRptInfo();
			if (rootInfo != null){
				ITreeIterator iter = new PreOrderIterator(rootInfo);
				if (iter.hasNext()) { // skip rootInfo
					iter.next();
				}
				while (iter.hasNext()) {
					SubReportInfo node = (SubReportInfo)iter.next();  
					SubReportInfo parent = (SubReportInfo)node.getParent();
					if(node.isShared())
						viewCenter.initSubReportEngine(this, node, viewEngine, true);
					else if (parent.isRoot()) {
						viewCenter.initSubReportEngine(this, node, viewEngine, false);
					} else {
						parent.getSubRptViewEngine().getReportViewCenter().initSubReportEngine(this, node, viewEngine, false);
					}
				}
			}
		}
		
		// Fourth pass builds the share maps; the fifth gives every sub report set engine this
		// engine's thread priority.
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			viewCenter.setUpSubRptShareMap();
		}
		for (int i = 0; i != size; ++i) {
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			JSubRptSetEngine[] subRptSetEngines = 
					viewEngine.getReportViewCenter().getAllSubRptSetEngine();
			for(int j = 0; j < subRptSetEngines.length; j++){
				subRptSetEngines[j].asyncronizedSetPriority(getPriority());
			}
		}
	}

	/**
	 * initialize the sub report engines.
	 * @param rptNames, the names of the reports.
	 * @param rptViewNameList, the view names of each report.
	 */
	private void initSubReportEngine(String[] rptNames, Vector[] rptViewNameList) throws JRScheduleException, EngingPreinitException {
		JRLog.trace(6, "JRptSetEngine.initSubReportEngine()..., rptName: "+ Tools.toString(rptNames) +" vRptViews: "+ Tools.toString(rptViewNameList));
		// In DHTML interactive mode the build runs unlocked. Otherwise it holds the priority lock,
		// which a link engine borrows from its root and a goto-detail engine does not have.
		final Object priorityLocker = isDhtmlInteract() ? null : getPriorityLocker();
		if (priorityLocker == null) {
			buildSubReportEngines(rptNames, rptViewNameList);
		} else {
        	synchronized(priorityLocker){
        		buildSubReportEngines(rptNames, rptViewNameList);
        	}
		}
		JRLog.trace(6, "End of JRptSetEngine.initSubReportEngine().");
	}

	private void initRunSubReports(String[] rptNames, Vector[] rptViewNameList) {
		JRLog.trace(6, "initRunSubReportEngine ...");
		// For each sub report node below the root, in pre-order, the sub view engine is
		// initialised to run and its data sets are refreshed.
		Vector allReportEngines = getReportViewEngines(rptNames, rptViewNameList);
		List initSubRptQueryEngineList = new ArrayList(4);
		int size = allReportEngines.size();
		for (int i = 0; i != size; ++i) {  
			JReportEngine viewEngine = (JReportEngine)allReportEngines.elementAt(i);
			ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
			SubReportInfo rootInfo = viewCenter.getSubRptInfo();
			if (rootInfo != null){
				ITreeIterator iter = new PreOrderIterator(rootInfo);
				if (iter.hasNext()) { // skip rootInfo
					iter.next();
				}
				while (iter.hasNext()) {
					SubReportInfo node = (SubReportInfo)iter.next();  
					JSubReportEngine subRptViewEngine = node.getSubRptViewEngine();
					JSubRptSetEngine subRptSetEngine = node.getSubRptSetEngine();
					if(!initSubRptQueryEngineList.contains(subRptSetEngine)){
						initSubRptQueryEngineList.add(subRptSetEngine);
					}
					subRptViewEngine.initRun();
					subRptViewEngine.getReportViewCenter().refreshDataSet();
				}
			}
		}
	}
	
	
	public void runLinkedReport(String rptName, String rptViewName, JSubLinkContainer subLinkContainer) {
		JRLog.trace(6, "JRptSetEngine.runLinkedReport()..., rptName: "+ rptName +" viewName: "+ rptViewName);
		// Only an engine of type ENGINE_TYPE_LINK (1) runs linked reports; any other engine logs
		// and returns.
		if (type != 1) {
			JRLog.trace(6, "invalid invoke, engine type is "+ type);
			return;
		}
		runReport(rptName, rptViewName);
	}

	/**
	 * get the current view engine of the report
	 * <br/>only when one report exists in the report set. 
	 */
	public JReportEngine getDetailReportViewEngine() {
		// Requires type ENGINE_TYPE_DETAIL (2) and exactly one report engine, and returns that
		// report's current view engine; otherwise it logs and returns null.
		if (type != 2) {				
			JRLog.error(1, "Inhibitory invoke, engine type does not match., error code: ENGINE_00006");
			return null;
		}
		if (htReportEngine == null || htReportEngine.isEmpty() || htReportEngine.size() != 1) {
			JRLog.error(1, "report engine does not exist.");
			return null;
		}
		Enumeration rptNames = htReportEngine.keys();
		JRSReportEngine rptEngine = (JRSReportEngine) htReportEngine.get(rptNames.nextElement());
		return rptEngine.getViewEngine(rptEngine.getReport().getCurViewName());
	}


    public boolean prepareParamValues(Hashtable params) throws JRScheduleException {
    	return paramManager.prepareParamValues(params);
    }

	Map getReportInfo( JetRptReportSet rptSet){
		// Maps each report of the given set to a Vector of all its view names, read from the set
		// rather than from the engines.
		Map map = new HashMap();
		String[] rptName = rptSet.getAllReportsName();
		for(int i=0; (rptName!=null && i<rptName.length); i++ ){
			JetRptReport rpt = rptSet.getReport( rptName[i] );
			String[] views = rpt.getAllViewName();
			Vector vec = new Vector();
			vec.addAll(Arrays.asList(views));
			map.put( rptName[i], vec );
		}
		return map;
	}

	Vector getDataSetInfo( JetRptReportSet rptSet ){
		Vector vec = new Vector();
		// Names of all data sets in the given set, in set order.
		DataSet[] dss = rptSet.getAllDataSet();
		for(int i=0; (dss!=null && i<dss.length); i++ )
			vec.addElement( dss[i].getName() );
		return vec;
	}
    
    Map getResultSet(Vector dsNames) throws JRScheduleException{
        JRLog.trace(6, "JRptSetEngine.getResultSet()...");
        
        Map resultSets = new HashMap();
        // A data set still flagged for refresh is run first; if it is still flagged afterwards it
        // is left out of the map. Every other data set contributes the data engine's result set
        // for its raw query id, and errors become 220005.
        String[] allDSName = dsNames == null ? new String[0] : (String[]) dsNames.toArray(new String[dsNames.size()]);
        for (int i=0; i<allDSName.length; i++){
            DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(allDSName[i]);
            if (dsCenter.needRefresh()) {
                runDataSet(allDSName[i], false);
                if (dsCenter.needRefresh())
                    continue;
            }
            
            int queryId = dsCenter.getRawDataId();
            JRLog.trace(6, "get result set, dataSetName: " + allDSName[i] + " query id: " + queryId);
            ResultSet resultSet;
            try {
                resultSet = dataEngine.getResultSet(queryId);
            } catch (DSException e) {
                throw new JRScheduleException(220005, new String[]{allDSName[i]}, e); 
            } catch (JRStopEngineException e) {
                throw new JRScheduleException(220005, new String[]{allDSName[i]}, e); 
            }
            JRLog.trace(6, "ResultSet: " + resultSet);
            resultSets.put(allDSName[i], resultSet);
        }
        
        JRLog.trace(6, "End of JRptSetEngine.getResultSet(), return: " + resultSets);
        return resultSets;
    }
    
    Map getBindInfo(Vector dsNames) throws JRScheduleException{
        Map subEngines = new HashMap();
        String[] allDSName = dsNames == null ? new String[0] : (String[]) dsNames.toArray(new String[dsNames.size()]);
        for (int i=0; i<allDSName.length; i++){
            // Data sets flagged for refresh are skipped, the same ones getResultSet leaves out.
            // The rest contribute the data engine's bind info, and errors become 220006.
            DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(allDSName[i]);
            if (dsCenter.needRefresh()){
                continue;
            }
            
            int queryId = dsCenter.getRawDataId();
            String[][] binding;
            try {
                binding = dataEngine.getBindInfo(queryId);
            } catch (DSException e) {
                throw new JRScheduleException(220006, new String[]{allDSName[i]}, e); 
            }
            subEngines.put(allDSName[i], binding);
        }
        
        return subEngines;
    }
     
    /**
     * Assigns the RSD indexes of all sub reports and returns the number of report sets.
     */
    private int assignRSDIndexes(RSDInfo info) {
        // Each view's sub report tree is walked in pre-order. The root gets index 0, every other
        // node gets its sub report set engine's RSD key, and RSDInfo records that key under the
        // parent's index along with the report, view and instance names.
        List RSDInstances = new ArrayList();
        Vector viewEngines = getAllReportViewEngines();
        for (int i = 0, n = viewEngines.size(); i < n; i++) {
            JReportEngine viewEngine = (JReportEngine)viewEngines.elementAt(i);
            ReportViewCenter viewCenter = viewEngine.getReportViewCenter();
            SubReportInfo rootInfo = viewCenter.getSubRptInfo();
            if (rootInfo != null) {
                ITreeIterator iterator = new PreOrderIterator(rootInfo);
                if (iterator.hasNext()) {
                    SubReportInfo subRptInfo = (SubReportInfo)iterator.next();
                    subRptInfo.setRSDIndex(0);
                }
                
                while(iterator.hasNext()) {
                    SubReportInfo subRptInfo = (SubReportInfo)iterator.next();
                    SubReportInfo parentInfo = (SubReportInfo)subRptInfo.getParent();
                    
                    JetRptSubReport subRpt = subRptInfo.getSubReport();
                    JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();
                    int key = subRptSetEngine.getRSDKey();
                    
                    subRptInfo.setRSDIndex(key);
                    String report = subRpt.report.get();
                    String view = subRpt.view.get();
                    String name = subRpt.getInstName();
                    info.addIndexOfParentIndex(parentInfo.getRsdIndex(), report, view, name, key);
                    // A shared set engine is counted once however often it appears, while a
                    // non-shared one is counted at each node. Example: two non-shared nodes plus
                    // two nodes sharing one engine count 3, plus 1 for the main set, giving 4.
                    if (subRptInfo.isShared()) {
                        if (!RSDInstances.contains(subRptSetEngine)) {
                            RSDInstances.add(subRptSetEngine);
                        }
                    } else {
                        RSDInstances.add(subRptSetEngine);
                    }
                }
            }
        }
        
        return RSDInstances.size() + 1;
    }
    
    public int genRSDKey() {
        // Returns the current key and then advances the counter.
        return rsdKeyCounter++;
    }
    
    public void setRSDKey(int counter) {
        this.rsdKeyCounter = counter;
    }
    
    public int getRSDKey() {
        return this.rsdKeyCounter;
    }
    
    private void setHighPrecision(RSDInfo info) {
        // For each view of each engine, getRuntimeInfo creates and stores a default runtime info
        // when none exists, so every view gets a high-precision entry.
        String[] reports = getReportNames();
        for (int j = 0; j < reports.length; j++) {
            JRSReportEngine engine = getReportEngine(reports[j]);
            String[] views = engine.getViewNames();
            for (int k = 0; k < views.length; k++) {
                RuntimeInfo runtimeInfo = getRuntimeInfo(reports[j], views[k]);
                info.setHighPrecision(reports[j], views[k], runtimeInfo.isHighPrecision());
            }
        }
    }
    
    private void setPictureNames(RSDInfo info) {
        // Each view's communicator must be a JCommunicator. Its list of picture names goes into
        // the RSDInfo per report and view.
        String[] reports = getReportNames();
        for (int j = 0; j < reports.length; j++) {
            JRSReportEngine engine = getReportEngine(reports[j]);
            String[] views = engine.getViewNames();
            for (int k = 0; k < views.length; k++) {
                JCommunicator communicator = (JCommunicator) engine.getViewEngine(views[k]).getCommunicator();
                Vector picNameList = communicator.getListOfPicName();
                info.setPictureNames(reports[j], views[k], picNameList);
            }
        }
    }
    
    Map getCLSInfo(JetRptReportSet reportSet) throws JRScheduleException{
        Map CLSMap = new HashMap();
        // Returns an empty map when the set has no data sets. Otherwise the views of every report
        // in the given set are collected, and column security is evaluated per data set, looked up
        // by name in this engine's report set.
        Vector dsNames = getDataSetInfo(reportSet);
        String[] allDSName = dsNames == null ? null : (String[]) dsNames.toArray(new String[dsNames.size()]);
        
        if (allDSName == null || allDSName.length == 0)
            return CLSMap;
       
        String[] allReportsName = reportSet.getAllReportsName();
        Vector[] reportViews = new Vector[allReportsName.length];
        for (int i = 0; i < allReportsName.length; i++) {
            String[] viewName = reportSet.getReport(allReportsName[i]).getAllViewName();
            reportViews[i] = new Vector();
            reportViews[i].addAll(Arrays.asList(viewName));
        }

        for (int i=0; i<allDSName.length; i++){
            JetRptDataSet dataSet = rptSet.getDataSet(allDSName[i]);

            JColumnSecurityContainer entity;
            try {
                // Any failure while building the security container becomes JRScheduleException
                // 220073 naming the data set.
                entity = new JColumnSecurityContainer(getUniverse(), dataSet, getUserName(), getSecurityData(), 
                        getSecurityContext(), this, allReportsName, reportViews);
            } catch (JSecurityEntryException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (JPermissionLinkException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (JPolicyLinkException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (NotOwnerException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            } catch (ACLException e) {
                throw new JRScheduleException(220073, new String[]{allDSName[i]}, e);
            }

            // The CLSInfo keeps whether column security applies, whether all columns are denied,
            // and which columns are denied.
            CLSInfo clsInfo = new CLSInfo(entity.doCLS(), entity.denyAllColumns(), entity.getDeniedColumns());
            CLSMap.put(allDSName[i], clsInfo);
        }
        
        return CLSMap;
    }
    
    private void setDeniedBLNames(RSDInfo info) {
        // Collects each distinct data source and query pair from the main view's report set
        // center, taken once for the first view of the first report, and from the report set
        // center of every sub report engine of every view.
        String[] reports = getReportNames();
        List list = new ArrayList();
        for (int i = 0; i < reports.length; i++) {
            JRSReportEngine engine = getReportEngine(reports[i]);
            String[] views = engine.getViewNames();
            for (int j = 0; j < views.length; j++) {
                ReportViewCenter reportViewCenter = engine.getReportCenter().getReportViewCenter(views[j]);
                JSubReportEngine[] subReportEngineArray = reportViewCenter.getAllSubReportEngine();
                // index -1 stands for the view engine itself, taken only once
                for (int k = -1; k < subReportEngineArray.length; k++) {
                    JReportEngine viewengine = null;
                    if (k == -1) {
                        if (i > 0 || j > 0) {
                            continue;
                        }
                        viewengine = reportViewCenter.getReportViewEngine();
                    } else {
                        viewengine = subReportEngineArray[k];
                    }
                    ReportSetCenter center = viewengine.getRptSetEngine().getReportSetCenter();
                    String[] dataSetNames = center.getDataSetNames();
                    for (int m = 0; m < dataSetNames.length; m++) {
                        DataSetCenter dsCenter = center.getDataSetCenter(dataSetNames[m]);
                        DataSet dataSet = dsCenter.getDataSet();
                        addRawData(list, dataSet.getDataSourceName(), dataSet.getQueryName());
                    }
                }
            }
        }
        
        // Only a non-empty denied list is stored, under category 1, the same category
        // prepareReportEngines(RSDInfo) reads back.
        String[] deniedBLNames = getDeniedBLColumns(list);
        if (deniedBLNames != null && deniedBLNames.length > 0) {
            info.setDeniedBLNames(1, deniedBLNames);
        }
    }

    private void addRawData(List list, String dataSourceName, String queryName) {
        // Pairs are two-element Lists. List.equals compares elements, so contains finds a pair
        // added earlier and duplicates are skipped.
        List rawData = new ArrayList();
        rawData.add(dataSourceName);
        rawData.add(queryName);
        if (!list.contains(rawData)) {
            list.add(rawData);
        }
    }
    
    /**
     * Gets the names of the business logic resources that are not visible to the user.
     * @param deniedBL List
     * @return String[]
     */
    private String[] getDeniedBLColumns(List deniedBL){
        JRLog.trace(6, "JRptSetEngine.getDeniedBLColumns()..., list: " + deniedBL);
        // Each business logic resource of each pair is denied when the access controller refuses
        // visibility, and also when the controller reports the resource as invalid.
        AccessController controller = getAccessController();
        List deniedBLNameList = new ArrayList();
        for (int i=0; i<deniedBL.size(); i++){
            List curBLInfo = (List)deniedBL.get(i);
            String dataSourceName = (String)curBLInfo.get(0);
            String queryName = (String)curBLInfo.get(1);            
            Vector resourceName = ResourceTool.getBusinessLogicResorceNames(universe, dataSourceName, queryName);
            
            if (resourceName != null && !resourceName.isEmpty()) {
                for (int j = 0; j < resourceName.size(); j++) {
                    String name = (String)resourceName.elementAt(j);
                    try {
                        if (!controller.hasPermission(name, Permissions.P_VISIBLE)) {
                            deniedBLNameList.add(name);
                        }
                    } catch (InvalidResource e) {
                        JRLog.trace(4, e);
                        deniedBLNameList.add(name);
                    }
                }
            }
        }

        JRLog.trace(6, "End of JRptSetEngine.getDeniedBLColumns(), return: " + deniedBLNameList);        
        return (String[])deniedBLNameList.toArray(new String[deniedBLNameList.size()]);
    }

    public RSDInfo genRSDInfo() throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.genRSDInfo()...");

        // The running views are copied, with cloned view Vectors, so that waiting and on-demand
        // processing work on a fixed list. On-demand reports first request their last pages, and
        // then each view's run is awaited.
        if (runningViews != null) {
            Map copy = new HashMap();
            // store the current resultsets
            Set keys = runningViews.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                Vector resultSets = (Vector)runningViews.get(key);
                copy.put(key, resultSets.clone());                   
            }
            if (isOnDemandReport()) {
                processOnDemandRuns(copy);
            }
            // wait for run to finish
            waitRunFinished(copy);
        }
        
        Vector subRptSetNames = new Vector();
        // The main set is stored under index 0 after assignRSDIndexes has given every sub report
        // node its key and counted the sets.
        RSDInfo info = new RSDInfo(false);
        int count = assignRSDIndexes(info);
        info.setRptSetSize(count);
        info.setRptSetName(rptSetCenter.getRptSetName(), 0);
        // The main set's stripped copy, its report and data set lists, result sets, bind info,
        // user, precision flags, column security, denied names and picture names all go into the
        // info.
        JetRptReportSet reportSet = this.createRSDReportSet();
        this.prepareRSDReportSet(reportSet);
        info.setRptSet(reportSet, 0);
        
        Map reportInfo = this.getReportInfo(reportSet);
        info.setReportInfo(reportInfo, 0);
        
        Vector dsNames = this.getDataSetInfo(reportSet);
        info.setDataSetInfo(dsNames, 0);
        
        Map demandResultSets = this.getResultSet(dsNames);
        info.setResultSet(demandResultSets, 0);
        
        Map bindInfoMap = this.getBindInfo(dsNames);
        info.setBindInfo(bindInfoMap, 0);
        
        String user = getUserName();
        info.setUserId(user);
        
        setHighPrecision(info);
        
        Map clsInfoMap = this.getCLSInfo(reportSet);
        info.setCLSInfo(clsInfoMap, 0);
        
        setDeniedBLNames(info);
        
        setPictureNames(info);
        
        // Sub report trees are rebuilt for the RSD with a SubRptEngineLoader. For each node below
        // the root, its sub report set is written under the set engine's RSD key; a shared set is
        // written once per set name, a non-shared one at each node.
        Vector allViewEngines = getAllReportViewEngines();
        for (int i = 0, n = allViewEngines.size(); i < n; i++) {
            JReportEngine viewEngine = (JReportEngine)allViewEngines.elementAt(i);
            SubReportCheckTool tool = new SubReportCheckTool();
            SubRptEngineLoader subRptEngineLoader = new SubRptEngineLoader(viewEngine);
            SubReportInfo rootInfo = tool.checkSubReportLoop(viewEngine.getReport(), null, subRptEngineLoader);
            if (rootInfo != null) {
                ITreeIterator iterator = new PreOrderIterator(rootInfo);
                // skip the root
                if (iterator.hasNext()) {
                    iterator.next();
                }
                
                while(iterator.hasNext()) {
                    SubReportInfo subRptInfo = (SubReportInfo)iterator.next();
                    String subRptSetName = subRptInfo.getSubRptSetName();
                    if (subRptInfo.isShared()) {
                        if (!subRptSetNames.contains(subRptSetName)) {
                            subRptSetNames.addElement(subRptSetName);
                            JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();
                            ReportSetCenter subRptSetCenter = subRptSetEngine.getReportSetCenter();
                            int key = subRptSetEngine.getRSDKey();

                            info.setRptSetName(subRptSetCenter.getRptSetName(), key);
                            JetRptReportSet subRptSet;
                            subRptSet = subRptSetEngine.createRSDReportSet();
                            subRptSetEngine.prepareRSDReportSet(subRptSet);
                            info.setRptSet(subRptSet, key);
                            reportInfo = subRptSetEngine.getReportInfo(subRptSet);
                            info.setReportInfo(reportInfo, key);
                            
                            dsNames = subRptSetEngine.getDataSetInfo(subRptSet);
                            info.setDataSetInfo(dsNames, key);
                            
                            demandResultSets = subRptSetEngine.getResultSet(dsNames);
                            info.setResultSet(demandResultSets, key);
                            
                            bindInfoMap = subRptSetEngine.getBindInfo(dsNames);
                            info.setBindInfo(bindInfoMap, key);
                            
                            clsInfoMap = subRptSetEngine.getCLSInfo(subRptSet);
                            info.setCLSInfo(clsInfoMap, key);
                        }
                    } else {
                        JSubRptSetEngine subRptSetEngine = subRptInfo.getSubRptSetEngine();
                        ReportSetCenter subRptSetCenter = subRptSetEngine.getReportSetCenter();
                        int key = subRptSetEngine.getRSDKey();                        

                        info.setRptSetName(subRptSetCenter.getRptSetName(), key);
                        JetRptReportSet subRptSet;
                        subRptSet = subRptSetEngine.createRSDReportSet();
                        subRptSetEngine.prepareRSDReportSet(subRptSet);
                        info.setRptSet(subRptSet, key);
                        reportInfo = subRptSetEngine.getReportInfo(subRptSet);
                        info.setReportInfo(reportInfo, key);
                        
                        dsNames = subRptSetEngine.getDataSetInfo(subRptSet);
                        info.setDataSetInfo(dsNames, key);
                        
                        demandResultSets = subRptSetEngine.getResultSet(dsNames);
                        info.setResultSet(demandResultSets, key);
                        
                        bindInfoMap = subRptSetEngine.getBindInfo(dsNames);
                        info.setBindInfo(bindInfoMap, key);
                        
                        clsInfoMap = subRptSetEngine.getCLSInfo(subRptSet);
                        info.setCLSInfo(clsInfoMap, key);
                    }
                }
            }
        }
        
        // Finally the universe, the valid parameter values and the image mapping table are stored.
        info.setUniverse(universe);
        info.setParameter(getValidParamValues());
        info.setImgMappingTable(JReportUtil.getImgMappingTable(rptSet));
        
        JRLog.trace(6, info.toString());
        JRLog.trace(6, "End of JRptSetEngine.genRSDInfo()...");
        return info;
    }

    public List getValueList(String dataSetName, String colName, int startRecord, int mostRecordCount) throws JRScheduleException {
        JRLog.trace(6, "JRptSetEngine.getValueList()..., dataSetName: " + dataSetName + " colName: " + colName);
        // An unknown data set throws 250009.
        DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
        if(dsCenter == null)
            throw new JRSInvalidParameterException(
                    250009, new String[] { dataSetName }, null); 
        boolean isNewTreeNeeded = dsCenter.isNewDataSetValues();
        List list = null;
        // A new value tree is built when the center asks for one or nothing is cached for the
        // column. The general raw query is run, a group query on the column is prepared over it,
        // and its first mostRecordCount group names are cached together with the tree.
        if (isNewTreeNeeded || dsCenter.getDataSetValues(colName) == null) {
            runGeneralRawDataQuery(dataSetName);
            int queryId = rptSetCenter.getSerialNo();
            JGroupQuery query = null;

            try {
                query = createGroupQuery(dsCenter, colName, dsCenter.getGeneralRawDataId(), queryId); 
            } catch (DSException e) {
                throw new JRScheduleException(220007, new String[]{dataSetName}, e);
            }

            Group rootGroup;

            try {
                dataEngine.prepareQuery(new JQuery[]{query});
                rootGroup = dataEngine.getResult(queryId);
            } catch (DSException e) {
                throw new JRScheduleException(220008, new String[]{String.valueOf(queryId)}, e); 
            } catch (JRStopEngineException e) {
                throw new JRScheduleException(220008, new String[]{String.valueOf(queryId)}, e);
            }
            dsCenter.setDataSetGroupQuery(colName, query);
            list = getValueList(rootGroup, mostRecordCount);
            dsCenter.setDataSetValues(colName, list);
            dsCenter.setDataSetValueTree(colName, rootGroup);
        } else {
            list = dsCenter.getDataSetValues(colName);
            // When the cached list is shorter than startRecord plus mostRecordCount, the missing
            // values are fetched from the cached tree. Example: with 20 cached, start 15 and count
            // 10, up to 5 more are fetched.
            if (list.size() < mostRecordCount + startRecord) {
                Group rootGroup = dsCenter.getDataSetValueTree(colName);
                list.addAll(
                    getValueList(
                        rootGroup,
                        mostRecordCount + startRecord - list.size()));
            }
        }
        List result = new ArrayList();
        // The result starts with "0" when a new tree was built (the center's flag is then reset)
        // or "1" otherwise, then the cached count, then at most mostRecordCount values beginning
        // at startRecord.
        if (isNewTreeNeeded) {
            result.add("0");
            dsCenter.setNewDataSetValues(false);
        } else {
            result.add("1");
        }
        result.add(String.valueOf(list.size()));
        for (int i = startRecord;
            (i < mostRecordCount + startRecord && i < list.size());
            i++) {
            result.add(list.get(i));
        }
        JRLog.trace(6, "JRptSetEngine.getValueList().");
        return result;
    }
    
    private List getValueList(Group rootGroupToGetValue, int mostRecordCount){
        List result = new ArrayList();
        // Fetches up to mostRecordCount child groups and stops at the GroupEnd marker; a count of
        // zero or less gives an empty list.
        if (mostRecordCount <= 0)
            return result;
        for (int i=0; i< mostRecordCount; i++) {
            Group child = rootGroupToGetValue.fetchGroup();
            if (child instanceof GroupEnd)
                break;
            result.add(child.getGroupName());
        }
        return result;
    }


    private JavaFormula loadFormula(String className)
        throws JRScheduleException
    {
        // Every loading failure becomes JRScheduleException 220009 naming the class.
        JavaFormula jformula = null;
        try
        {
            jformula = universe.loadJavaFormula(className);
        }
        catch (ReadFailureException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (FileNotFoundException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (GenerateFormulasCodeException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (IOException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (InstantiationException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        catch (LoadJavaFormulaException ex)
        {
            throw new JRScheduleException(220009, new String[]{className}, ex);
        }
        return jformula;
    }

    /**
     * build a JavaFormula.
     *
     * @param className the name the formula is loaded by.
     * @return a JavaFormula.
     */
    public JavaFormula buildJavaFormula(String className)
        throws JRScheduleException
    {
        JavaFormula jformula = loadFormula(className);
        // collect the current values of the buffered parameters
        Hashtable hashValue = null;
        // Takes a snapshot of the current value of each buffered parameter into a new table; an
        // empty buffer leaves params null.
        Hashtable cacheParam = getParamsBuffer();
        if (cacheParam != null && !cacheParam.isEmpty())
        {
            hashValue = new Hashtable(cacheParam.size());
            Enumeration eParam = cacheParam.keys();
            Object key = null;
            while (eParam.hasMoreElements())
            {
                key = eParam.nextElement();
                hashValue.put(key, ((ParamDesc) cacheParam.get(key)).getValue());
            }
        }
        // The formula gets the locale's language (the JVM default when no locale is set), the
        // security context, the report set instance name and the user name.
        jformula.LOCAL_LANGUAGE = (locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage());
        jformula.params = hashValue;
        jformula.securityContext.set(secCxt);
        String userName = getUserName();
        String reportName = rptSet.getInstName();
        jformula.REPORT_NAME = reportName;
        jformula.__sys__USERNAME.set(userName);

        return jformula;
    }

    /**
     * Creates a GroupQuery that groups on the given column.
     *
     * @param dataSetCenter center holding the data set.
     * @param columnName 字段名。
     * @param dataQueryId id of the base query.
     * @param groupQueryId 组 ID。
     * @return a GroupQuery
     */
    private JGroupQuery createGroupQuery(DataSetCenter dataSetCenter,
                                        String columnName, int dataQueryId,
                                        int groupQueryId) throws DSException, JRScheduleException
    {

        JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + columnName);
        // The column's description comes from the universe resource and is given the requested
        // column name.
        JetRptDataSet jetDataSet = dataSetCenter.getDataSet();

        String dataSourceName1 = jetDataSet.getDataSourceName();
        String queryName1 = jetDataSet.getQueryName();
        DbColDesc[] otherDbColDesc = null;
        DbColDesc colDesc = universe.
                             getResourceByName(dataSourceName1, queryName1,
                                               columnName).getColDesc();

        colDesc.colName = columnName;
        JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + colDesc.getColName());

        // A root group model and a leaf group model on the column each get a NormalGroupBreaker.
        // The record model holds two column descriptions, the second being the grouped column, and
        // marks the leaf list as groupable.
        GroupModel rootGroup = new GroupModel(null, null, null, 0, -1, -1, -1,
                                              null, -1);
        NormalGroupBreaker nullGroupBreaker = new NormalGroupBreaker(rootGroup);
        rootGroup.setBreaker(nullGroupBreaker);
        LeafGroupModel leafGroup = new LeafGroupModel(colDesc, null,
            rootGroup, 1, -1, 0, -1, null, -1);
        NormalGroupBreaker leafGroupBreaker = new NormalGroupBreaker(leafGroup);
        leafGroup.setBreaker(leafGroupBreaker);
        LeafGroupList leafList = leafGroup.getList();
        GroupModel targetModel = rootGroup;
        DbColDesc[] dbColDesc = new DbColDesc[2];
        dbColDesc[0] = new DbColDesc(null, 4, 0, 0, 2);
        dbColDesc[1] = colDesc;

        RecordModelInfo modelInfo = new RecordModelInfo(dbColDesc);
        modelInfo.setGroupable(leafList);
        targetModel.setRecordModelInfo(modelInfo);
        // The group query reads from the base query id, follows the current single-thread mode,
        // and gets the data source's Java formula stamped with the userName field.
        JGroupQuery groupQuery = dataEngine.createGroupQuery(groupQueryId);
        groupQuery.setBaseId(dataQueryId);
        groupQuery.setGroupModel(targetModel);

        FormulaQueue formulaQueue = new FormulaQueue();
        groupQuery.setFormulaQueue(formulaQueue);

        GroupQueryOption option = new GroupQueryOption();
        option.setSingleThread(isSingleThread());
        groupQuery.setOption(option);
        JavaFormula jformula = loadFormula(dataSourceName1);
        jformula.__sys__USERNAME.set(userName);
        groupQuery.setJavaFormula(jformula);

        return groupQuery;
    }

    /**
     * get report view from sub-engine in sub-report view
     * @param subReport the sub-report.
     * @return Report view.
     */
    public JetRptReport getSubReport(JetRptSubReport subReport)
    {
        JRLog.trace(6, "JRptSetEngine.getSubReport()..., subReport: " + subReport);
        SubReportInfo subRptInfo = null;
        JSubReportEngine subRptEngine = null;
        // Searches every view's sub report tree, skipping each root, and returns the report view
        // of the node whose sub report is the same object; null when none matches.
        Vector reportEngines = getAllReportViewEngines();
        for (int index = 0, s = reportEngines.size(); index < s; index++)
        {
            JReportEngine rptEngine = (JReportEngine) reportEngines.
                elementAt(index);
            subRptInfo = rptEngine.getReportViewCenter().getSubRptInfo();
            ITreeIterator it = new PreOrderIterator(subRptInfo);
            if (it.hasNext())
            {
                // root node is report engine itself
                it.next();
            }
            SubReportInfo node = null;
            while (it.hasNext())
            {
                node = (SubReportInfo) it.next();
                subRptEngine = node.getSubRptViewEngine();
                if (subReport == node.getSubReport())
                {
                    return subRptEngine.getReportViewCenter().getReportView();
                }
            }
        }
        JRLog.trace(6, "Can't find sub report, subReport: " + subReport);
        return null;
    }


    /**
     * get the parameters of a report, or of all reports when reportName is null.
     * @return Vector the parameters.
     */
    public Vector getParameters(String reportName)
    {
        JRLog.trace(6, "JRptSetEngine.getParameters()..., rptName: " + reportName);
        Vector allParams = null;
        // A null report name asks for all parameters; otherwise only the names
        // collectParameterNames gives for that report.
        if (reportName == null)
        {
            allParams = paramManager.getParameters();
        }
        else
        {
            String[] reportNames = collectParameterNames(reportName);
            allParams = paramManager.getParameters(reportNames);
        }

        // A null or empty result from paramManager is returned as is, without sorting.
        if (allParams != null && !allParams.isEmpty())
        {
            // Sorting: each name in the report set's sort list moves the first matching parameter
            // (case-insensitive) to the front, in list order, and the rest follow in their
            // original order. Example: parameters [B, A, C] with sort list [a, c] give [A, C, B].
            ArrayList listRptName = new ArrayList();
            if (reportName == null)
            {
                String[] rptNames = getReportNames();
                for (int i = 0; i < rptNames.length; i++)
                {
                    listRptName.add(rptNames[i]);
                }
            }
            else
                listRptName.add(reportName);

            List listParam = ObjectLogicFactory.
                getReportSetLogic().getSortParameters(rptSet, listRptName);
            if (listParam != null && !listParam.isEmpty())
            {
                Vector vSort = new Vector();
                vSort.addAll(listParam);
                //Sort the parameter
                Vector newParams = new Vector();
                String paramName = null;
                ParamDesc param;
                for (int sortIndex = 0; sortIndex < vSort.size(); sortIndex++)
                {
                    paramName = (String) vSort.elementAt(sortIndex);
                    for (int i = 0; i < allParams.size(); i++)
                    {
                        param = (ParamDesc) allParams.elementAt(i);
                        if (paramName.equalsIgnoreCase(param.getName()))
                        {
                            // This removes entries from the Vector that paramManager returned,
                            // so that Vector is changed as well.
                            allParams.removeElementAt(i);
                            newParams.addElement(param);
                            break;
                        }
                    }
                }
                newParams.addAll(allParams);
                JRLog.trace(6, "End of JRptSetEngine.getParameters()..., return: " + newParams);
                return newParams;
            }
            else
            {
                JRLog.trace(6, "End of JRptSetEngine.getParameters()..., don't sort, return: " + allParams);
                return allParams;
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.getParameters()..., return blank.");
        return allParams;
    }

    private String[] collectParameterNames(String reportName)
    {
        Vector vecNames = new Vector();

        // For each data set the report uses, adds the parameters its query uses, the parameters
        // named in the data set and the parameters of the report's current view. Names are
        // upper-cased and kept once each, in first-seen order.
        ReportCenter rptCenter = rptSetCenter.getReportCenter(reportName);
        Vector vecDataSetName = rptCenter.getUsedDataSet();
        for (int index = 0; index < vecDataSetName.size(); index++)
        {
            DataSet dataSet = (DataSet) rptSet.nameToObject( (String)
                vecDataSetName.elementAt(index));
            Vector vecParamNames = rptSetCenter.getQueryInfo(dataSet.
                getDataSourceName(), dataSet.getQueryName()).getUsedParameter();
            String name;
            for (int i = 0; vecParamNames != null && i < vecParamNames.size();
                 i++)
            {
                name = (String) vecParamNames.elementAt(i);
                name = name.toUpperCase();
                if (!vecNames.contains(name))
                {
                    vecNames.addElement(name);
                }
            }

            vecParamNames = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(dataSet);
            for (int i = 0; vecParamNames != null && i < vecParamNames.size();
                 i++)
            {
                name = (String) vecParamNames.elementAt(i);
                name = name.toUpperCase();
                if (!vecNames.contains(name))
                {
                    vecNames.addElement(name);
                }
            }

            for (Enumeration pe = rptCenter.getReportViewCenter(
                     rptCenter.getReport().getCurViewName()).getParameters().keys();
                 pe.hasMoreElements(); )
            {
                name = (String) pe.nextElement();
                name = name.toUpperCase();
                if (!vecNames.contains(name))
                {
                    vecNames.addElement(name);
                }
            }
        }

        String[] strNames = new String[vecNames.size()];
        vecNames.copyInto(strNames);

        return strNames;
    }

    public Vector getParameters()
    {
        return getParameters(null);
    }

    /**
     * @return Vector all parameters in query by dataSourceName, querName
     */
    public Vector getParamNamesUsedInQuery(String dataSourceName, String queryName)
    {
        // Always reads the query info from the main engine's report set center.
        return getMainRptSetEngine().getReportSetCenter().getQueryInfo(
            dataSourceName, queryName).getUsedParameter();
    }

    /**
     * purpose:清除实例
     */
    public void clearEngine(String reportName)
    {
        // Only drops the engine from the table. Unlike clearMem(String), the engine's memory is
        // not released.
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
            htReportEngine.remove(reportName);
    }


    /**
     *
     * @param reportNames names of the reports
     * @param viewNames view names, one Vector per report
     * @return false if any report view engine failed
     */
    public boolean beforeRun(String[] reportNames, Vector[] viewNames,
                             EngineExecuter engineExecuter) throws Exception
    {
        JRLog.trace(6, "JRptSetEngine.beforeRun()..., rptNames: " + Tools.toString(reportNames) + " viewNames: " +Tools.toString(viewNames));
        JReportEngine engine = null;
        boolean result = true;
        // Every requested view is visited even after a failure. Views without engines are skipped,
        // and any failing view makes the result false.
        for (int rptIndex = 0; rptIndex < reportNames.length; rptIndex++)
        {
            for (int cnt = 0; cnt < viewNames[rptIndex].size(); cnt++)
            {
                String viewName = (String) viewNames[rptIndex].elementAt(cnt);

                engine = getReportViewEngine(reportNames[rptIndex], viewName);
                if (engine == null)
                {
                    JRLog.trace(6, "no report view engine for report: " +
                                reportNames[rptIndex] + " and view: " + viewName);
                    continue;
                }
                if (!engine.beforeRun(engineExecuter))
                {
                    JRLog.trace(6, "failed to beforRun for report: " +
                                reportNames[rptIndex] + " and view: " + viewName);
                    result = false;
                }
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.beforeRun(), return: " + result);
        return result;
    }

    /**
     *
     * @param reportNames names of the reports
     * @param viewNames view names, one Vector per report
     * @param engineExecuter the executer
     * @return false if nothing was run or any report view engine failed
     * @throws Exception
     */
    public boolean afterInitParameter(String[] reportNames,
                                      Vector[] viewNames,
                                      EngineExecuter engineExecuter) throws
        Exception
    {
        JRLog.trace(6, "JRptSetEngine.afterInitParameter()..., rptNames: " + Tools.toString(reportNames) + " viewNames: " +Tools.toString(viewNames));
        // Null names or a cleared table give false before any view is visited; otherwise this
        // behaves like beforeRun.
        if (reportNames == null || htReportEngine == null)
            return false;
        JReportEngine engine = null;
        boolean result = true;
        for (int i = 0; i < reportNames.length; i++)
        {
            for (int cnt = 0; cnt < viewNames[i].size(); cnt++)
            {
                String viewName = (String) viewNames[i].elementAt(cnt);

                engine = getReportViewEngine(reportNames[i], viewName);
                if (engine == null)
                {
                    JRLog.trace(6, "no report view engine for report: " +
                                reportNames[i] + " and view: " + viewName);
                    continue;
                }
                if (!engine.afterInitParameter(engineExecuter))
                {
                    JRLog.trace(6, "failed to afterInitParameter for report: " +
                                reportNames[i] + " and view: " + viewName);
                    result = false;
                }
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.afterInitParameter(), return: " + result);
        return result;
    }

    /**
     * purpose:清空指定报表的内存
     */
    public void clearMem(String reportName)
    {
        JRLog.trace(6, "JRptSetEngine.clearMem()..., rptSetEngine: " + this + " rptName: " + reportName);
        // Clears each view through clearViewMem, which also drops it from the running and stopping
        // tables, and then removes the report engine.
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            Vector viewNames = Tools.toVector(getReportEngine(reportName).getViewNames());
            if (viewNames != null && !viewNames.isEmpty())
            {
                for (int i = 0; i < viewNames.size(); i++)
                {
                    clearViewMem(reportName, (String) viewNames.elementAt(i));
                }
            }
            htReportEngine.remove(reportName);
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
            return;
        }
    }
    
    private void resetParameter(String reportName, String viewName)
    {
        JRLog.trace(6, "JRptSetEngine.resetParameter()..., rptSetEngine: " + this + " rptName: " + reportName + " viewName: " + viewName);
        JRSReportEngine rptEngine;
        // Delegates to the center only while the report still has an engine.
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            rptEngine = getReportEngine(reportName);
            if (rptSetCenter != null)
            {
                rptSetCenter.resetParameter(reportName, viewName);
            }
            JRLog.trace(6, "End of JRptSetEngine.resetParameter().");
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.resetParameter().");
            return;
        }
    }
    
    private void reset(String reportName, String viewName)
    {
    	long begin = 0;
    	if (JRLog.isTrace(6))
    	{
    	    begin = System.currentTimeMillis(); 
    	    JRLog.trace(6, "JRptSetEngine.reset()..., rptSetEngine: " + this + " rptName: " + reportName + " viewName: " + viewName);
    	}
        JRSReportEngine rptEngine;
        // Same guard as resetParameter; the reset itself is done by the center.
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            rptEngine = getReportEngine(reportName);
            if (rptSetCenter != null)
            {
                rptSetCenter.reset(reportName, viewName);
            }
            if (JRLog.isTrace(6))
            {
            JRLog.trace(6, "reset report set engine, cost time: " + (System.currentTimeMillis() - begin) + " [ms]");
            JRLog.trace(6, "End of JRptSetEngine.reset().");
            }
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.reset().");
            return;
        }
    }  
    
    private void clearViewMem(String reportName, String viewName)
    {
        JRLog.trace(6, "JRptSetEngine.clearMem()..., rptSetEngine: " + this + " rptName: " + reportName + " viewName: " + viewName);
        JRSReportEngine rptEngine;
        if (htReportEngine != null && htReportEngine.containsKey(reportName))
        {
            rptEngine = getReportEngine(reportName);
            // Release order for one view: the report set center, then the report engine, then the
            // on-demand result set. removeStoppingView runs last, after the view's memory is
            // released.
            if (rptSetCenter != null)
            {
                rptSetCenter.clearMem(reportName, viewName);
            }
            rptEngine.clearMem(viewName);
            removeRunningView(reportName, viewName);
            removeStoppingView(reportName, viewName);
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
        }
        else
        {
            JRLog.trace(6, "no any report engye in report set engine.");
            JRLog.trace(6, "End of JRptSetEngine.clearMem().");
            return;
        }
    }

    public synchronized void clearMem()
    {
        JRLog.trace(6, "JRptSetEngine.clearMem()..., rptSetEngine: " + this);
        // Synchronized, so two clearMem calls cannot interleave. Each report engine releases its
        // memory, and then the table and the center are dropped; afterwards most methods see a
        // null table and return early.
        if (htReportEngine != null)
        {
            Enumeration engines = htReportEngine.keys();
            JRSReportEngine rptEngine;
            while (engines.hasMoreElements())
            {
                rptEngine = (JRSReportEngine) htReportEngine.get(engines.
                    nextElement());
                rptEngine.clearMem();

            }
            if (htReportEngine != null)
            {
                htReportEngine.clear();
                htReportEngine = null;
            }
        }
        if (rptSetCenter != null)
        {
            rptSetCenter.clearMem();
            rptSetCenter = null;
        }
        // The locale, time zone, report set and universe references are cleared, so getLocale
        // falls back to the default from now on.
        this.locale = null;
        this.timeZone = null;
        this.rptSet = null;
        this.universe = null;

        // Each dynamic query info releases its memory before the table is dropped.
        if (dynamicQueryInfos != null)
        {
            Enumeration item = dynamicQueryInfos.keys();
            DynamicQueryInfo info = null;
            while (item.hasMoreElements())
            {
                info = (DynamicQueryInfo) dynamicQueryInfos.get(item.
                    nextElement());
                if ((getType() == ENGINE_TYPE_GOTODETAIL) &&
                    (info.getResultSet() != null))
                {
                }
                info.clearMem();

            }
            if (dynamicQueryInfos != null)
            {
                dynamicQueryInfos.clear();
                dynamicQueryInfos = null;
            }
        }
        if (dynamicQueryInfo != null)
        {
            if ((getType() == ENGINE_TYPE_GOTODETAIL) &&
                (dynamicQueryInfo.getResultSet() != null))
            {
            }
            dynamicQueryInfo.clearMem();
            dynamicQueryInfo = null;
        }

        if (properties != null)
            properties = null;
        if (asyncronizedSetPriority != null)
        {
            asyncronizedSetPriority.clear();
            asyncronizedSetPriority = null;
        }
        // Each nested backup table is emptied before the outer table is dropped.
        if (backupDataStatus != null)
        {
            Enumeration item = backupDataStatus.keys();
            while (item.hasMoreElements())
            {
                ( (Hashtable) backupDataStatus.get(item.nextElement())).clear();
            }
            if (backupDataStatus != null)
            {
                backupDataStatus.clear();
                backupDataStatus = null;
            }
        }
        // A JSubRptSetEngine leaves paramManager, dataEngine and rsdInfo untouched; only other
        // engines clear and close them.
        if ( ! (this instanceof JSubRptSetEngine) && paramManager != null)
        {
            paramManager.clearMem();
        }
        if ( ! (this instanceof JSubRptSetEngine) && dataEngine != null)
        {
            try
            {
                dataEngine.close();
            }
            catch (DSException e)
            {
                JRLog.trace(6, e);
            }
            dataEngine = null;
        }
        if (secCxt != null)
        {
            secCxt = null;
        }
        // Links to the parent engine, the sub link container, and the link and master-detail
        // information are dropped.
        this.parentReportEngine = null;
        this.subLinkContainer = null;
        this.linkInfo = null;
        this.masterDetailInfo = null;

        // The per-set RSD slice is always released. The shared RSD info is released only by a
        // non-sub engine, and only when a slice was present.
        if (rsdInforForRptSet != null)
        {
            rsdInforForRptSet.clearMem();
            rsdInforForRptSet = null;
            if ( ! (this instanceof JSubRptSetEngine) && rsdInfo != null)
            {
                rsdInfo.clearMem();
                rsdInfo = null;
            }
        }
        JRLog.trace(6, "End of JRptSetEngine.clearMem().");
    }

    public void ThreadException(Thread t, Throwable e)
    {
        // Every listener is cast to ThreadErrorListener, so only such listeners may be registered
        // while thread errors are being reported.
        if (getListeners() != null && !getListeners().isEmpty())
        {
            ThreadErrorListener listener = null;
            for (int i = 0; i < getListeners().size(); i++)
            {
                listener = (ThreadErrorListener) getListeners().elementAt(i);
                listener.ThreadException(t, e);
            }
        }
    }


	//==========================EngineListener methods=============================
	public void started(){
		// Forwards the start event to every listener, each cast to EngineListener.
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
		// Traces the same tables two ways: engines together with the center's report centers, then
		// each engine's report center with its view centers. It needs a live table and center.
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
		
		// Collects the threads of every report engine, then, for a non-sub engine, the threads of
		// the data engine it owns.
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
				
				if(threads == null || threads.length == 0) continue;
				for(int i = 0; i < threads.length; i++){
					JRLog.trace(6, "thread: " + threads[i]);
					allThreads.addElement(threads[i]);
				}
			}
			
			JRLog.trace(6, "End of get threads from JReportEngine.");
		}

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
		
		Thread[] threads = (Thread[])allThreads.toArray(new Thread[allThreads.size()]);
		JRLog.trace(6, "End of JRptSetEngine.getAllThreads()..., return: " 
			+ Tools.toString(threads));
		return threads;
	}
	
	private void removeEntry(Hashtable tbl, String rptName, String viewName){
		// Removes one view, and drops the report key once its Vector is empty. Example: removing
		// (A, v1) from {A:[v1]} leaves {}.
		if(tbl != null && tbl.containsKey(rptName)){
			Vector vec  = (Vector)tbl.get(rptName);
			vec.remove(viewName);
			if(vec.isEmpty())
				tbl.remove(rptName);
		}
	}
	
	/**
	 * Remove a entry from runningViews table.
	 * @param rptName rpt Name.
	 * @param viewName view name.
	 */
	void removeRunningView(String rptName, String viewName){
		removeEntry(runningViews, rptName, viewName);
	}
	
	/**
	 * Remove a entry from stoppingViews table.
	 * @param rptName rpt tab name.
	 * @param viewName view name.
	 */
	private void removeStoppingView(String rptName, String viewName){
		removeEntry(stoppingViews, rptName, viewName);
	}
	
	/**
	 * Remove all entries from running views table.
	 * <p>
	 */
	private void clearRunningViews(){
		// Each Vector is emptied before the table itself is cleared.
		if(runningViews != null && !runningViews.isEmpty()){
			Enumeration enu  = runningViews.keys();
			String rptName = null;
			while(enu.hasMoreElements()){
				rptName = (String)enu.nextElement();
				((Vector)runningViews.get(rptName)).clear();
			}
			runningViews.clear();
		}
	}
	
	private void clearStoppingViews(){
		clearTable(stoppingViews);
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

	private void addRunningViews(String[] rptNames, Vector[] viewNames){
		// Creates the table on first use. An existing entry for the same report is replaced, not
		// merged.
		if(runningViews == null){
			runningViews = new Hashtable();
		}
		putEntries(runningViews, rptNames, viewNames);
	}
	
	private void addStoppingViews(String[] tabNames, Vector[] viewNames){
		if(stoppingViews == null){
			stoppingViews = new Hashtable();
		}
		putEntries(stoppingViews, tabNames, viewNames);
	}
	
	private void putEntries(Hashtable tbl, String[] compNames, Vector[] infos){
		// Stores a clone of each view Vector, so later changes to the caller's Vector do not reach
		// the table.
		for(int i = 0; i < compNames.length; i++){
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
		// True only during a grouped run in which some requested view has no communicator yet or
		// its engine has not finished. With groupQuery false the result is false even when
		// runningViews holds entries.
		if(runningViews != null && !runningViews.isEmpty()){
			if(groupQuery){
				//group query.
				boolean isRunning = false;
				
				Enumeration enu  = runningViews.keys();
				String rptName = null;
				while(enu.hasMoreElements()){
					rptName = (String)enu.nextElement();
					Vector vec  = (Vector)runningViews.get(rptName);
					String viewName = null;
					for(int i = 0; i < vec.size(); i++){
						viewName = (String)vec.elementAt(i);
						// Every view listed in runningViews is expected to have a view engine
						// here. The result is used without a null check.
						JReportEngine rptEngine = getReportViewEngine(rptName, viewName);
						JCommunicator engComm = (JCommunicator)rptEngine.getCommunicator();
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
	 * Test whether the running views table holds the view of the report.
	 * @param rptName report name.
	 * @param viewName view name.
	 */
	private boolean isViewRequested(String rptName, String viewName){
		// Membership test on runningViews by report and view name.
		if(runningViews == null)
			return false;
		Vector vec = (Vector)runningViews.get(rptName);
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
		// The parameter manager applies the values and returns the names that changed; when none
		// changed, nothing more happens.
		String[] changedParamNames = paramManager.setParamValues(map);
		if(changedParamNames == null || changedParamNames.length == 0) return;
		
		//convert to Vector for the convenience.
		Vector paramnames = new Vector(changedParamNames.length);
		for(int i = 0; i < changedParamNames.length; i++)
			paramnames.addElement(changedParamNames[i]);
			
		String[] dataSetNames = rptSetCenter.getDataSetNames();
		String[] denpendParamNames = null;
		boolean contain = false;
		// A data set is invalidated when any parameter it uses changed: its raw data is closed,
		// and each data container related to it, per report and view, is added to that view's
		// force-expired table. Example: when P changes and data set D uses P, D's raw data closes
		// and its containers in every related view are marked.
		for(int i = 0; i < dataSetNames.length; i++){
			//get denpendParamNames
			denpendParamNames = rptSetCenter.getUsedParamNamesInDataSet(dataSetNames[i]);
			if(denpendParamNames == null || denpendParamNames.length == 0)
				continue;
				
			contain = false;	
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
		// Blocks on each listed view engine in turn; every listed view needs a view engine.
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
	private void processOnDemandRuns(Map map){
		JRLog.trace(6, "JRptSetEngine.getOndemandLastPage()..., mReports: " + map);
		// For each listed view, polls every 50 ms for its communicator while the view is still
		// requested, then asks it for the on-demand last page. An interruption ends the wait, and
		// a stop exception is only traced.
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
						while(isViewRequested(rptName, viewName)){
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
		// Calls initRawDataQuery for every data set of the center; the first failure ends the
		// loop.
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
		// Drops the engine, the report center, and the running and stopping entries of the closed
		// report; view memory is not cleared here.
		clearEngine(rptName);
		getReportSetCenter().removeRptCenter(rptName);
		if(runningViews != null)
			runningViews.remove(rptName);
		if(stoppingViews != null)
			stoppingViews.remove(rptName);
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
	JetRptReportSet createRSDReportSet() throws JRScheduleException{
		// Without an engine table the report set itself is returned, not a copy.
		if(htReportEngine == null)
			return rptSet;
		
		//Duplicate and remove unused reports.
		JetRptReportSet rpts = (JetRptReportSet)rptSet.deepDupWithName();
		// The deep copy keeps the original file name. Reports without an engine are removed from
		// it, and views without a view engine are removed from the reports that remain.
		rpts.setFullFileName(rptSet.getFullFileName());
		
		String[] reportNames = rpts.getAllReportsName();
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
		resetReportStatus(rpts);

		// With statuses reset, the data sets used by each remaining report's current view are now
		// gathered without duplicates.
		ArrayList usedDs = new ArrayList();
		reportNames = rpts.getAllReportsName();
		nLen = reportNames == null ? 0 : reportNames.length;
		ReportViewCenter rptViewCenter = null;
		for(int i = 0; i < nLen; i++){					
			JetRptReport rpt = rpts.getReport(reportNames[i]);
			String currentView = rpt.getCurViewName();
			rptViewCenter = rptSetCenter.getReportViewCenter(reportNames[i], currentView);
			// Outside RSD mode, the NLS or dynamic style for the view center's style group is
			// applied to the copy, using the font map locale or else the engine locale, and the
			// children of that view object are cleared.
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
			vecUsedDataSets.removeAll(usedDs);
			usedDs.addAll(vecUsedDataSets);
		}
		
		// Data sets that no view uses are removed. Kept data sets lose their runtime and pre
		// filters, and a failure to clear them gives 220074.
		DataSet[] dataSets = rpts.getAllDataSet();
		nLen = dataSets != null ? dataSets.length : 0;
		String currentDataSet = null;
		for(int i = 0; i < nLen; i++){
			currentDataSet = dataSets[i].getName();
			if(!usedDs.contains(currentDataSet)){
				rpts.remomeDataSet((JetRptDataSet)dataSets[i]);
			}else{
				//Set/reset runtime filter as null.
				try{
					dataSets[i].setPreIExpression(null);
					dataSets[i].setIExpression(null);
				}catch(ConditionException e){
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
	void prepareRSDReportSet(JetRptReportSet rpts){
		// Only copies for non-interactive DHTML are changed. Each view's browse filters are
		// converted and attached to the matching data containers, and its browse sort containers
		// replace the containers' own.
		if(!isDHTML() || isDhtmlInteract())
			return;
		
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
					if(par != null && par instanceof JetRptDataContainer){
						IBooleanExpression iexp = viewCenter.getBrowseFilter(keys[j]);
						CvIExpression cv = new CvIExpression();
						JetFilterExpression jfe = null;
						// A failed conversion is logged, and a null filter is set.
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
					if(ReportTools.supportBrowseAction(par)){
						JetRptSortContainer sc = viewCenter.getBrowseSortContainer(keys[j]);
						
						applyBrowseSortContainer((JetRptDataContainer)par, sc);
					}
				}
			}
		}
	}  	
   
	/** Replaces the sort container of dataCon with sortCon. @return the added sortContainer */
	private JetRptSortContainer applyBrowseSortContainer(JetRptDataContainer dataCon, JetRptSortContainer sortCon)
	{
		// Any existing sort container is removed first, so a null sortCon leaves the container
		// with no sort.
		if(getSortContainer(dataCon) != null) removeSortContainer(dataCon);
		if(sortCon == null) return null;
		return (JetRptSortContainer)ObjectLogicFactory.getBasicComponentLogic().add(dataCon, sortCon);
		}
	private JetRptSortContainer getSortContainer(JetRptDataContainer source)
	{
		// Returns the first sort container among the direct children, or null.
		Vector children = source.getChildren();
		for(int i=0; children!= null && i < children.size(); i++)
		{
			Object obj = children.elementAt(i);
			if(obj instanceof JetRptSortContainer) return (JetRptSortContainer)obj;
		}
		return null;
		}
	private JetRptSortContainer removeSortContainer(JetRptDataContainer source)
	{
		// Removes only the first sort container found.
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
	private void resetReportStatus(JetRptReportSet rptSet)
	{
		// Sets status 0 on every report and every view in the set. If the current report was
		// removed, the first remaining report becomes current.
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
		// The data sets of the requested views are gathered. Any without a backup of its data
		// status gets one and counts as modified, so the first run of a data set always reloads
		// it.
		String[] dataSetNames = getUsedDataSetNames(rptNames, vViewNames);
		Vector modifiedDataSets = new Vector();
		JRLog.trace(6, "used data set: " + Tools.toString(dataSetNames));
		for(int i = 0, len_i = dataSetNames == null ? 0 : dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
			if(!dataCenter.hasBackupedDataStatus())
			{
				dataCenter.backupDataStatus(rptSetCenter);
				if(!modifiedDataSets.contains(dataSetNames[i])) modifiedDataSets.addElement(dataSetNames[i]);
				}
			}
		// Flow codes: 0 and 1 rerun as code 5 when any requested view or its data sets use
		// parameters; 2 and 6 close all group and raw data of the used data sets and run at once;
		// 5 closes the views' group data; 4 and unknown codes throw.
		switch(nFlowControlCode)
		{
		  	case 0:
	            if(hasUsedParameters(rptNames, vViewNames))
	            {
	            	runReport(rptNames, vViewNames, 5, mParams);
		            return;
		            }
		    	break;
			case 1:
				if(hasUsedParameters(rptNames, vViewNames))
					{
					runReport(rptNames, vViewNames, 5, mParams);
					return;
					}
				break;    
		  	case 2:
		  	case 6:
		  		closeGroupDatas(rptNames, vViewNames);
	            // Here the backups of all used data sets are refreshed, the group data of every
	            // view using them is closed, and their raw data is closed before running.
	            for(int i = 0, len_i = dataSetNames == null ? 0 : dataSetNames.length; i < len_i; i++)
	            {
	                DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
	                dataCenter.backupDataStatus(rptSetCenter);
					}
				closeDataSetGroupDatas(dataSetNames);
		    	closeRawDatas(dataSetNames);
		    	runReport(rptNames, vViewNames);
		    	JRLog.trace(6, "after run report with reload_datasource level.");
		    	JRLog.trace(6, "End of JRptSetEngine.runReport().");
				return;
		    case 4:
  				throw new JRScheduleException(0, new String[]{String.valueOf(nFlowControlCode)}, null);
  			case 5:
  				closeGroupDatas(rptNames, vViewNames);
				break;
		    default:
		    	throw new JRScheduleException(0, new String[]{String.valueOf(nFlowControlCode)}, null);
			}
		JRLog.trace(6, "check data sets...");
		// Each used data set whose current status differs from its backup is backed up again and
		// counted as modified.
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
		// Modified data sets lose their group and raw data, and with code 0 their centers are also
		// refreshed for the requested views.
		if(!modifiedDataSets.isEmpty())
		{
			String moDataSetNames[] = (String[])modifiedDataSets.toArray(new String[0]);
			closeDataSetGroupDatas(moDataSetNames);
			closeRawDatas(moDataSetNames);
			if(nFlowControlCode == 0)
				refreshDataSets(moDataSetNames, rptNames, vViewNames);
			}
		else 
		{
			// Code 0 with nothing modified: only views that need a rerun are run again, through
			// code 1, and the other requested views with a JCommunicator just have their stopping
			// flag cleared. When no view needs a rerun the method ends without running anything.
			if(nFlowControlCode == 0)
			{		
		        ReportViewNames runRptViewNames = getViewNamesToRun(rptNames, vViewNames);
				JRLog.trace(6, "runReportViewNames: " + runRptViewNames); 
		        ReportViewNames resetRptViewNames = getViewNamesToReset(rptNames, vViewNames, runRptViewNames);
				JRLog.trace(6, "resetRptViewNames: " + resetRptViewNames); 
		        if(!resetRptViewNames.isEmpty()) resetFlags(resetRptViewNames);
		        if(!runRptViewNames.isEmpty())
		        {
		            this.runReport(runRptViewNames.getNames(), runRptViewNames.getViewVectors(), 1, mParams);
		            return;
		            }
				JRLog.trace(6, "paint level and not use params, no equals dataDriver and record security, don't need apply nls, so don't need re-run");
				JRLog.trace(6, "End of JRptSetEngine.runReport().");
				return;
				}
			}
		// Before running, every sub report of each requested view applies its NLS or dynamic
		// style.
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
	private void refreshDataSets(String[] dataSetNames, String[] rptNames, Vector[] vViewNames)
	{
		// Each data set center is cleared, refreshed from the universe, and then refreshed for
		// every requested view of every requested report.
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
	private void refreshDataCenters(String[] dataSetNames)
	{
		// Same clearing and universe refresh without the per-view step; unknown names are skipped.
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
	 * Collects the requested views that needReRun says must run again, in request order.
	 */
	private ReportViewNames getViewNamesToRun(String[] rptNames, Vector[] vViewNames)
	{
		// Request order is kept, and each view is tested with needReRun.
		ReportViewNames runReportViewNames = new ReportViewNames();
		ViewLogic viewLogic = ObjectLogicFactory.getViewLogic();				
 		for(int i = 0, len_i = rptNames.length; i < len_i; i++)
 			for(int k = 0, len_k = vViewNames[i].size(); k < len_k; k++)
 			{
 				String strViewName = (String)vViewNames[i].elementAt(k);
 				JRLog.trace(6, "get report view names to run, rptName: " + rptNames[i] + " viewName: " + strViewName);
				 
				JReportEngine viewEngine = this.getReportViewEngine(rptNames[i], strViewName);
				if(needReRun(viewEngine, viewLogic))
					runReportViewNames.addViewName(rptNames[i], strViewName);
				}
		return runReportViewNames;
		}
	private ReportViewNames getViewNamesToReset(String[] rptNames, Vector[] vViewNames, ReportViewNames exceptRptViewNames)
	{
        // Views already chosen to rerun are excluded; the rest are kept when needResetFlag accepts
        // them.
        ReportViewNames resetRptViewNames = new ReportViewNames();
		for(int i = 0, len_i = rptNames.length; i < len_i; i++)
			for(int k = 0, len_k = vViewNames[i].size(); k < len_k; k++)
			{
				String strViewName = (String)vViewNames[i].elementAt(k);
				JReportEngine viewEngine = this.getReportViewEngine(rptNames[i], strViewName); 
				JRLog.trace(6, "get report view names to reset flag, rptName: " + rptNames[i] + " viewName: " + strViewName + " exceptRptViewNames: " + exceptRptViewNames);
				if(!exceptRptViewNames.containsView(rptNames[i], strViewName) && needResetFlag(viewEngine))
					resetRptViewNames.addViewName(rptNames[i], strViewName);
				}
		return resetRptViewNames;
		}
	private boolean needReRun(JReportEngine viewEngine, ViewLogic viewLogic)
	{
		JRLog.trace(6, "JRptSetEngine.needReRun()...");
		// A rerun is needed when there is no view engine or communicator, when a JCommunicator
		// reports failure or an unfinished engine, when NLS can be applied for the locale, when
		// the view's style group can be applied, or when the current view object differs from the
		// original one.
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
		if(viewLogic.isCanApplyDynamicStyle(viewCenter.getOriReportView(), getViewStyleGroup(rptCenter.getRptName(), viewCenter.getViewName())))
			{
			JRLog.trace(6, "End of JRptSetEngine.needReRun(), need apply style group, return true.");
  			return true;
			}
		boolean rtn = viewCenter.getReportView() != viewCenter.getOriReportView();
		JRLog.trace(6, "End of JRptSetEngine.needReRun(), return " + rtn);
		return rtn;
		}
	private String getViewStyleGroup(String rptName, String viewName)
	{
		// Null when no ReportInfo or ReportViewInfo has been stored for the pair.
		ReportInfo rptInfo = getRptInfo(rptName);
		if(rptInfo == null) return null;
		ReportViewInfo viewInfo = rptInfo.getRptViewInfo(viewName);
		if(viewInfo == null) return null;
		return viewInfo.getStyleGroup();
		}
	/**
	 * True only when the view engine has a JCommunicator, so resetFlags can cast the communicator
	 * of every view this accepts.
	 */
	private boolean needResetFlag(JReportEngine viewEngine)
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
	private void resetFlags(ReportViewNames resetReportViewNames)
	{
		// Clears the stopping flag on each listed view's JCommunicator; getViewNamesToReset lists
		// only views that have one.
		if(resetReportViewNames.isEmpty()) return;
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
	private boolean hasUsedParameters(String[] rptNames, Vector[] vViewNames)
	{
		JRLog.trace(6, "JRptSetEngine.hasUsedParameters()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames));
		// First checks the parameter mapping fields of each requested view center, stopping at the
		// first view that has any, and then the used parameter names of each used data set.
		boolean hasUsedParameters = false;
		for(int c = 0, len_c = rptNames.length; c < len_c; c++)
		{
 			for(int cc = 0, len_cc = vViewNames[c].size(); cc < len_cc; cc++)
			{
				String strViewName = (String)vViewNames[c].elementAt(cc);
				ReportViewCenter viewCenter = rptSetCenter.getReportViewCenter(rptNames[c], strViewName);
				Vector vRPs = viewCenter.getMappingFields(ReportSetCenter.PARAMETER);
				hasUsedParameters = (vRPs != null && !vRPs.isEmpty());   
				if(hasUsedParameters)
					break;
				}
			if(hasUsedParameters) break;
			}
		if(hasUsedParameters) return hasUsedParameters;
		String[] dataSetNames = getUsedDataSetNames(rptNames, vViewNames);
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
	private void closeGroupDatas(String[] rptNames, Vector[] vViewNames)
	{
		JRLog.trace(6, "JRptSetEngine.closeGroupDatas()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames));
		// Every listed view must have a view engine; each one closes all its groups.
		for(int c = 0, len_c = rptNames.length; c < len_c; c++)
			for(int cc = 0, len_cc = vViewNames[c].size(); cc < len_cc; cc++)
			{
				String strViewName = (String)vViewNames[c].elementAt(cc);
				JReportEngine viewEngine = this.getReportViewEngine(rptNames[c], strViewName);
				viewEngine.closeAllGroups();
				}
		JRLog.trace(6, "End of JRptSetEngine.closeGroupDatas().");
		}
	private void closeAllGroupDatas()
	{
		JRLog.trace(6, "JRptSetEngine.closeAllGroupDatas()...");
		Vector allViewEngines = getAllReportViewEngines();
		if(allViewEngines != null && !allViewEngines.isEmpty())
			for(int k = 0, len_k = allViewEngines.size(); k < len_k; k++)
				((JReportEngine)allViewEngines.elementAt(k)).closeAllGroups(); 
		JRLog.trace(6, "End of JRptSetEngine.closeAllGroupDatas().");
		}
	private void closeRawDatas(String[] dataSetNames)
	{
		JRLog.trace(6, "JRptSetEngine.closeRawDatas()..., dataSetNames: " + Tools.toString(dataSetNames));
		// A null or empty list does nothing; each named data set must have a center.
		if(dataSetNames == null || dataSetNames.length == 0) return;
		for(int i = 0, len_i = dataSetNames.length; i < len_i; i++)
		{
			DataSetCenter dataCenter = rptSetCenter.getDataSetCenter(dataSetNames[i]);
			dataCenter.closeRawData(); 
			}
		JRLog.trace(6, "End of JRptSetEngine.closeRawDatas().");
		}
	/** Closes the group data of every view that uses one of the given data sets. */
	private void closeDataSetGroupDatas(String[] dataSetNames)
	{
		// Scans every view of every engine. A view is collected once, at the first of its data
		// sets found in the list, and views are grouped by report before closeGroupDatas runs.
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
			closeGroupDatas(rptNames2, vViewNames2);
			}
		}
	private String[] getUsedDataSetNames(String[] rptNames, Vector[] vViewNames)
	{
		JRLog.trace(6, "JRptSetEngine.getUsedDataSetNames()..., rptNames: " + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames));
		// Union of the data sets the listed views use, without duplicates, in first-seen order.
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
		return paramManager;
	 	}
	public void refreshParameter(Hashtable hParaValues)
	 	{
		this.getParameterManager().refreshParameters(hParaValues);
	 	}
   
	public JetRptReportSet createSubReportSet(String subFullRptSetName) throws ReadFailureException
		{
		JRLog.trace(6, "JRptSetEngine.createSubReportSet()..., subFullRptSetName: " + subFullRptSetName);
		JRLog.trace(6, "main full rpt set name: " + this.rptSet.getFullFileName());
		JetRptReportSet subRptSet = null;
		// A sub report set stored in the main set's own file is deep-copied from the loaded set,
		// with its path and file name restored and its naming system rebuilt; any other file is
		// loaded through ReportTools.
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
    public void addEngineRefreshListner(String rptName, String viewName, EngineRefreshListener engineListener)
    	{
    	// Both the report engine and the view engine must exist.
    	JRSReportEngine rptEngine = this.getReportEngine(rptName);
    	rptEngine.getViewEngine(viewName).addRefreshListener(engineListener);
    	}
    
	/**
	 * Fills in the show value of one parameter description.
	 * @param desc - parameter describe object
	 */
    public void SetShowValueForOneParamDesc(ParamDesc desc) throws SQLException, ClassNotFoundException, InvalidParameterException
    {
    	paramManager.SetShowValueForOneParamDesc(desc, rptSetCenter);
    }
    
	/**
	 * Puts the partial data of the linked sub reports into their data set centers.
	 */
	private void refreshPartialData(String[] rptNames, Vector[] vViewStyles)
	{
		JRLog.trace(6, "JRptSetEngine.refreshPartialData(), this: " + this);

		// For each listed view, the sub reports of each sub report engine are examined, and the
		// data sets of their link targets receive a PartialData.
		Vector viewEngines = getReportViewEngines(rptNames, vViewStyles);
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

				// This local center is the sub view's report set center and shadows the field, so
				// the partial data goes into the sub report set's data set centers.
				ReportSetCenter rptSetCenter = subViewCenter.getRptCenter().getRptSetCenter();
				for(int k = 0; k < subReports.length; k++)
				{
					JRLog.trace(6, "for viewEngine: " + i + " subEngine: " + j + " subReport: " + k);

					JetRptSubReport itSubReport = subReports[k];
					String[] names = getLinkedDataSetNames(subViewCenter.getOriReportView(), itSubReport);

					for(int i1 = 0; i1 < names.length; i1++)
					{
						DataSet dataSet = subViewCenter.getDataSet(names[i1]);
						dataSet.getDataSourceName();
						dataSet.getQueryName();

						PartialData pd = new PartialData(names[i1], subViewCenter.getOriReportView(), itSubReport);

						JRLog.trace(6, "put PartialData for data set: " + names[i1]);
						JRLog.trace(6, "PartialData: " + pd);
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

        // Each link container's first target instance name is resolved in the view, and the data
        // set of that object is added once.
        List subLinkContainers = itSubReport.getSubLinkContainers();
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
                    String instName = (String)vTargetInstNameGropus.elementAt(0);
                    JetRptObject compInst = (JetRptObject)repView.nameToObject(instName);
                    if(compInst != null)
                    {
                        DataSet ds = ReportTools.getDataSet(compInst);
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
		if(JRLog.isTrace(6))
		{
			start = System.currentTimeMillis();
			JRLog.trace(6, "JRptSetEngine.requestRunReport()..., rptNames: "
                    + Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNames) 
                    + " this: " + this);
		}
        
        // In DHTML pipeline or on-demand mode an unfinished view is waited for instead of refused,
        // and on-demand views stop their layout first. Otherwise a set that is running or stopping
        // refuses the request with 220038 or 220040, sent to the listeners.
        if(isDHTML() && (isDhtmlPipeline() || isOnDemandReport()))
        {
            for(int i = 0; i < rptNames.length; i++)
            {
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
        
        // The request state is set before queries are built: grouped-run mode on, runningViews
        // replaced by this request, engine state 6.
        groupQuery = true;
        clearRunningViews();
        
        addRunningViews(rptNames, vViewNames);
        this.setEngineState(6);
        // Each data set the requested views use gets its raw and cube queries initialised; the
        // first failure ends the request.
        Vector names = rptSetCenter.getUsedDataSet(rptNames, vViewNames);
        String dsName;
        for(int i = 0; i < names.size(); i++)
        {
            dsName = (String)names.elementAt(i);
    		DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dsName);
            try
            {
                initRawDataQuery(dsCenter);   
            }
            catch(JRScheduleException e)
            {
                JRLog.trace(5, "error: init raw data query for data set " + dsName + " failed!");
                JRLog.error(2, e);
                
                // Listeners hear the data set listener's own error when it has one, and the
                // schedule exception otherwise. The request is then rolled back and its views are
                // flagged as failed.
                if(errorListeners != null && !errorListeners.isEmpty())
                {
                    DataSetListener listener = rptSetCenter.getDataSetCenter(dsName).getRawDataListener();
                    for(int j = 0; j < errorListeners.size(); j++)
                    {
                        EngineErrorListener engineErrorListener = (EngineErrorListener)errorListeners.elementAt(j);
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
                clearRunningViews();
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
        // Views without engines are skipped.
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
        
        // Drops the view from the running table and marks it as failed, without running it.
        removeRunningView(rptName, viewName);
        
        Vector[] viewNames = new Vector[1];
        viewNames[0] = new Vector();
        viewNames[0].addElement(viewName);
        setErrorFlags(new String[]{rptName}, viewNames);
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
        // Only views listed in runningViews are run; any other view returns without effect.
        if(!isRequested(rptName, viewName))
        {
            JRLog.trace(6, "report view don't be requested to run.");
            JRLog.trace(6, "End of JRptSetEngine.doRequestRunReport().");
            return;
        }
        // The view runs through its report engine as a one-element view list.
        JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
        String[] viewNames = new String[1];
        viewNames[0] = viewName;
        engine.runReportView(viewNames);
        JRLog.trace(6, "End of JRptSetEngine.doRequestRunReport().");
	}

    private boolean isRequested(String rptName, String viewName)
    {
        // Same membership test as isViewRequested.
        boolean requested = false;
        if(runningViews != null)
            if(runningViews.containsKey(rptName))
            {
                Vector vNames = (Vector)runningViews.get(rptName);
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
        
        // A view that is not requested, or an engine table that is gone, is left alone.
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
        // runningViews last, so isRequested stays true until its resources are cleared.
        waitRunFinished(map);
        engine.clear(viewName);
        
        removeRunningView(rptName, viewName);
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
        // Each running view is stopped, walking each list backwards so that removals keep the
        // indexes valid. A view whose engine has no communicator has nothing to wait for and is
        // dropped, and a report with no views left leaves the table.
        if(runningViews != null)
        {
            //stop the running engines
            String rptName;
            Iterator it = runningViews.keySet().iterator();
            while(it.hasNext())
            {
                rptName = (String)it.next();
                synchronized(runningViews)
                {
                    Vector vViewList = (Vector)runningViews.get(rptName);
                    if(!vViewList.isEmpty())
                    {
                        JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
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
            waitRunFinished(runningViews);
            //clear the view resources
            Iterator it2 = runningViews.keySet().iterator();
            // After the wait the remaining views are cleared; then both tables are emptied and
            // clearMem releases everything else.
            while(it2.hasNext())
            {
                rptName = (String)it2.next();
                Vector vViewList = (Vector)runningViews.get(rptName);
                if(!vViewList.isEmpty())
                {
                    JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
                    for(int i = 0; i < vViewList.size(); i++)
                        engine.clear((String)vViewList.elementAt(i));
                }
            }
        }
        clearRunningViews();
        clearStoppingViews();
        clearMem();

        JRLog.trace(6, "End of JRptSetEngine.free().");
	}
    
    public void fillRptSetEngineInfo(ReportsetEngineInfo info)
    {
        // A null info throws NullPointerException. Only a non-sub engine reports data engine info,
        // and an empty engine table ends the method after that.
        if (info == null) 
            throw new NullPointerException();
        if (!(this instanceof JSubRptSetEngine)) 
        {
            DataEngineInfo dataEngineInfo = new DataEngineInfo();
            info.setDataEngineInfo(dataEngineInfo);
            if (dataEngine != null) 
                dataEngine.getEngineInfo(dataEngineInfo); 
        }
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
        
        // One ReportEngineInfo per existing view engine, filled by the view engine and named after
        // its report.
        vReportEngineInfos = new Vector();
        if (htReportEngine != null) 
        { 
            for (int i = 0; i < rptNames.length; i++) 
            {
                rptEngine = getReportEngine(rptNames[i]);
                if (rptEngine == null) 
                    continue;
                viewNames = Tools.toVector(rptEngine.getViewNames());
                if (viewNames == null) 
                    continue;
                for (int j=0; j<viewNames.size(); j++) 
                {
                    viewEngine = rptEngine.getViewEngine( (String)viewNames.elementAt(j));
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
        // Creates the ReportInfo and ReportViewInfo on demand, so the result is never null.
        if(rptInfos == null) 
            rptInfos = new HashMap();
        ReportInfo reportInfo = (ReportInfo)rptInfos.get(rptName);
        if(reportInfo == null)
        {
            reportInfo = new ReportInfo();
            rptInfos.put(rptName, reportInfo);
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
        // Stores an EngineRuntimeInfo made from the given info.
        ReportViewInfo viewInfo = getReportViewInfo(rptName, viewName);
        EngineRuntimeInfo info = EngineRuntimeInfo.createEngineRuntimeInfo(runtimeInfo);
        viewInfo.setRuntimeInfo(info);
    }
    
    public RuntimeInfo getRuntimeInfo(String rptName, String viewName)
    {
        RuntimeInfo rtInfo = null;
        // Without stored info, a default is created and stored, so later calls and
        // setHighPrecision see the same values. Stored info is returned wrapped through
        // createEngineRuntimeInfo.
        ReportInfo rptInfo = getRptInfo(rptName);
        if(rptInfo != null)
        {
            ReportViewInfo viewInfo = rptInfo.getRptViewInfo(viewName);
            if(viewInfo != null)
                rtInfo = viewInfo.getRuntimeInfo();
        }
        EngineRuntimeInfo eRtInfo;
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
        // The data source must exist (220058), have a connection (220059) and use an XML
        // connection (220060). The factory is then kept in the center's data source info, where
        // newRawDataQuery finds it.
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
        // The query must exist (220061) and be a hierarchical data source (220062); the factory is
        // then kept in the center's query info.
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
        return jdbcDriversConfig;
    }
    
    public void applyStyleNls(String rptName, String styleNls)
    {
        // Ignored when the report has no engine.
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
        // A null view throws. Views are recorded by hash code, and a repeated registration is
        // traced with a stack trace and ignored.
        if(repView == null)
            throw new NullPointerException();
        int hashCode = repView.hashCode();
        if(registeredReports == null)
            registeredReports = new IntVector();
        else if(registeredReports.contains(hashCode))
        {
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
        // The alias is built from the view's hash code; for example, a hash code of 42 gives
        // "alias_42", so the same view object always gets the same alias.
        return "alias_" + repView.hashCode();
    }
    
    public AccessController getAccessController()
    {
        AccessController controller = null;
        // RSD mode builds the controller from the saved denied business logic names. Otherwise it
        // uses the user name and the universe file name, or the report set's file name when the
        // universe has none and the set is bundled.
        if(isRsd())
        {
            RSDInfo rsdInfo = getRSDInfo();
            controller = AccessControllerFactory.createAccessController(rsdInfo.getDeniedBLNames(1));
        }
        else
        {
        	String userName = getUserName();
            String universe = getUniverse().getFullFileName();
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
    
    /**
     * set the flag that current report is prepared for the dhtml pipeline
     */
    public void setIsDhtmlPipeline(boolean prepared) {dhtmlPipeline = prepared;}
    public boolean isDhtmlPipeline() {return dhtmlPipeline;}
    
    private Object getEngineLock()
    {
        // No lock in DHTML interactive mode or for link and detail engines. Otherwise the result
        // is getPriorityLocker, which is null for a goto-detail engine.
        Object result = null;
        if(!isDhtmlInteract())
        {
            if(getType() != ENGINE_TYPE_LINK && getType() != ENGINE_TYPE_DETAIL)
                result = getPriorityLocker();
        }
        return result;
    }
    public void setThreadPriority(int priority) {
        // set the priority under the shared lock, if there is one
        Object locker = getPriorityLocker();
        if (locker == null) {
            asyncronizedSetPriority(priority);
        } else {
            synchronized (locker) {
                asyncronizedSetPriority(priority);
            }
        }
    }

    protected void asyncronizedSetPriority(int priority) {
        // Stores the priority and applies it to the data engine, where a failure is only traced,
        // then to every view engine, to the sub report set engines of each view, and to the set
        // engines of each link report.
        this.priority = priority;
        if (dataEngine != null) {
            try {
                dataEngine.setThreadPriority(priority);
            } catch (DSException de) {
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
        // Link engines lock on their root's priorityLocker, or get null when the parent chain
        // breaks. Normal and detail engines lock on their own, and goto-detail and other types get
        // no lock.
        case 1:
            JRptSetEngine rootEngine = getRootRptSetEngine();
            return rootEngine == null? null : rootEngine.priorityLocker;
        case 0:
        case 2:
            return priorityLocker;
        default:
            return null;
        }
    }
    
    protected JRptSetEngine getRootRptSetEngine() {
        // Climbs through parents while the engine is a link or detail engine and returns the first
        // engine of another type, or null when a parent engine or its set engine is missing.
        JRptSetEngine currentEngine = this;
        JReportEngine reportEngine = null;
        
        while (currentEngine != null && (currentEngine.getType() == ENGINE_TYPE_LINK || currentEngine.getType() == ENGINE_TYPE_DETAIL)) {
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
        // Maps every top-level report, and every sub report of every view, to its display name; a
        // report reached twice keeps a single entry.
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
    
	public boolean requestRunBurstingReport(DataBlock[] dataBlocks) throws JRScheduleException {
		// Outside bursting mode this throws 220075. Every shared data set of the bursting report
		// must have a block. Each block is attached to its data set and its raw query initialised;
		// a failure is reported to listeners and rethrown.
		long t1 = 0; 
		if (JRLog.isTrace(6)) {
			t1 = System.currentTimeMillis();
			JRLog.trace(6, new StringBuffer("JRptSetEngine.requestRunBurstingReport()...,  dataBlocks: ").append(Tools.toString(dataBlocks)).append(" this: ").append(this).toString());
		}
		if (!isBursting()) {
			throw new JRScheduleException(220075);
		}
		checkBurstingDataBlocks(dataBlocks, true);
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

		// Set before clearRunningViews, and only after every block has been accepted.
		burstingRunRequested = true;
		// runningViews is replaced by every view of every report engine.
		clearRunningViews();

    	String[] reportNames = getReportNames();
    	Vector[] viewNames = getViewNames(reportNames);
    	
        addRunningViews(reportNames, viewNames);
        
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, new StringBuffer("requestRunBurstingReport, cost time: ").append(System.currentTimeMillis() - t1).append("[ms]").toString());
    		JRLog.trace(6, "End of JRptSetEngine.requestRunReport(), return true!");
    	}
    	
    	return true;		
	}
	/**
	 * Unlike requestRunBurstingReport, failures are reported to the log and error listeners and
	 * never thrown. Most failure paths still call clearRunningViews before returning.
	 */
	public void doRequestRunBurstingReport(DataBlock[] dataBlocks) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, new StringBuffer("JRptSetEngine.doRequestRunBurstingReport()...,  dataBlocks: ")
				.append(Tools.toString(dataBlocks)).append(" this: ").append(this).toString());
		}

		// Failures here are logged and reported to listeners, never thrown.
		if (!isBursting()) {
			JRLog.trace(4, new JRScheduleException(220075));
			return;
		}
    	if (htReportEngine == null) {
    		// no report engines, nothing to run
    		return;
    	}
    	
		try {
			// Every bursting data set of the bursting report must have a block; otherwise
			// listeners hear of it, the request is cleared and the method ends.
			checkBurstingDataBlocks(dataBlocks, false);
		} catch (JRScheduleException e) {
			JRLog.trace(5, e);
			
			if (errorListeners != null && !errorListeners.isEmpty()) {
				// error happened on data creation
				EngineErrorListener eel;
				for (int j = 0; j < errorListeners.size(); j++) {
					eel = (EngineErrorListener)errorListeners.elementAt(j);
					
					eel.noteError(Thread.currentThread(), e, 1, "Data blocks for bursting data sets are not enough.");
                }
			}

			clearRunningViews();
				
			return;
		}
		
		String[] dataSetNames = new String[dataBlocks.length];
		for (int i = 0; i < dataBlocks.length; i++) {
			dataSetNames[i] = dataBlocks[i].getDataSetName();
		}
		
    	String[] reportNames = getReportNames();
    	Vector[] viewNames = getViewNames(reportNames);
    	
    	// Every view of every engine must still be requested; a missing one clears the request and
    	// ends the method.
    	for (int i = 0; i < reportNames.length; i++) {
    		for (int j = 0; j < viewNames[i].size(); j++) {
    			if (!isViewRequested(reportNames[i], (String)viewNames[i].elementAt(j))) {
    	            JRLog.trace(6, "report view don't be requested to run.");
    	            JRLog.trace(6, "End of JRptSetEngine.doRequestRunReport().");
    	            
                    clearRunningViews();

    	            return;
    	        }
    		}
    	}
    	
    	// For each view, the data containers bound to the blocks' data sets are collected once by
    	// name and their data instances are closed.
    	for (int i = 0; i < reportNames.length; i++) {
    		JRSReportEngine jrsRptEngine = getReportEngine(reportNames[i]);
    		
    		for (int j = 0; j < viewNames[i].size(); j++) {
    			String vName = (String)viewNames[i].elementAt(j);
    			
    			JReportEngine viewEngine = jrsRptEngine.getViewEngine(vName);
    			ArrayList<String> usedContainerNames = new ArrayList<String>();
    			
    			ArrayList<String> usedDatasetNames = new ArrayList<String>(Arrays.asList(dataSetNames));
    			
                // collect the data containers bound to the given data sets
    			String[] dcNames = viewEngine.getReportViewCenter().getAllDataContainerNames();
    			for (int k = 0; k < dcNames.length; k++) {
    				JetRptDataContainer container = (JetRptDataContainer)viewEngine.getReport().nameToObject(dcNames[k]);
                    if (container == null) {
                        continue;
                    }
                    
                    if (usedContainerNames.contains(dcNames[k])) {
                        continue;
                    }
                    
                    DataSet dataSet = ReportTools.getDataSet(container);
                    if (dataSet != null && usedDatasetNames.contains(dataSet.getName())) {
                        usedContainerNames.add(dcNames[k]);
                    }
                }
    			
    			jrsRptEngine.closeRelatedDataInstance(vName, usedContainerNames.toArray(
    					new String[usedContainerNames.size()]));
    		}	    		
    	}
    	
    	// The raw data of the blocks' data sets is closed before the new blocks are attached and
    	// their queries rebuilt; a failure is reported and clears the request.
    	closeRawDatas(dataSetNames);
    	
        DataSetCenter dsCenter;
    	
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
	            
	            clearRunningViews();
	            return;
	        }
	    }
    	
    	// Finally each view is run on its own.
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
    private void checkBurstingDataBlocks(DataBlock[] dataBlocks, boolean isShared) throws JRScheduleException {
    	// Uses the first view engine whose report is a bursting report. isShared selects the
    	// shared data set names, otherwise the bursting ones, and each must match some block's
    	// data set name or 220077 or 220078 is thrown. Without a bursting report nothing is
    	// checked.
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
					throw new JRScheduleException(
						isShared ? 220077 : 
		    					220078,
		    				new String[]{dsNames[i]}, null);
        		}
        	}
            
    	} else {
            JRLog.trace(5, "no bursting report, failed to check data blocks. ");
    	}
    }
    public RawDataQueryCreator getRawDataQueryCreator(String dataSetName) throws JRScheduleException {
    	if (JRLog.isTrace(6)) {
    		JRLog.trace(6, new StringBuffer("JRptSetEngine.getRawDataQueryCreator()..., dataSetName: ")
    				.append(dataSetName).toString());
    	}

		// An unknown data set fails with 250009 before the creator is made.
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
		public JRawDataQuery createRawDataQuery(JDataEngine dataEngine, int receiverId, ISortExpression sortExpression) throws DSException, JRScheduleException {
	    	if (JRLog.isTrace(6)) {
	    		JRLog.trace(6, new StringBuffer("EngineRawDataQueryCreator.createRawDataQuery()..., rawDataQueryId: ")
	    				.append(receiverId).append(" dataSetName: ").append(dataSetName).toString());
	    	}

			// The data set is looked up again on each call, and a missing one fails with 250009.
			DataSetCenter dsCenter = rptSetCenter.getDataSetCenter(dataSetName);
			if (dsCenter == null) {
				throw new JRScheduleException(250009, new String[]{dataSetName}, null);	
			}
			
			// isDataBlock is false, so the bursting data block path is not taken and the query
			// gets record security and data set filters. A given sort expression becomes the
			// query's sorter.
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

    /**
     * Synchronized, so a value set on one thread is seen by getSortMemorySize on another.
     */
    public synchronized void setSortMemorySize(int sortMemorySize) {
        this.sortMemorySize = sortMemorySize;
    }

    public synchronized int getSortMemorySize() {
        return sortMemorySize;
    }

	public void stopLayout(String reportName, String viewName) {
        JRLog.trace(6, new StringBuffer("JRptSetEngine.stopLayout()..., rptName: ").append(reportName)
        	.append(" viewName: ").append(viewName).toString());
		
        // Stops only the layout of an existing view engine; a missing engine is ignored.
        JReportEngine reportViewEngine = getReportViewEngine(reportName, viewName);
        if (reportViewEngine != null) {
            JRLog.trace(6, "stop layout for report view engine");
            reportViewEngine.stopLayoutOnly();
        }	        
    	
        JRLog.trace(6, "End of JRptSetEngine.stopLayout().");
    }  

    /** The run stage: 3 while engines are preinitialised, 5 while they are initialised to run. */
    private int runStage = 0;
    /** The engine state: 6 once a run is requested, 7 once it is dispatched. */
    private int engineState = 0;

    private void setRunStage(int stage) {
    	runStage = stage;
    }

    private void setEngineState(int state) {
    	engineState = state;
    }

    /** Back to the state of an engine that has not run. */
    void resetRunState() {
    	// initRunEngine calls this on sub report set engines before their raw data is rebuilt.
    	runStage = 0;
    	engineState = 0;
    }

    /** The views are requested to run as well. */
    private void addRequestedViews(ReportViewNames rptViewNames) {
    	// Unlike addRunningViews, which replaces a report's entry, this merges: a new report gets
    	// a clone of its Vector, and an existing one gains only the views it lacks.
    	if (runningViews == null) {
    		runningViews = new Hashtable();
    	}
    	String[] names = rptViewNames.getNames();
    	Vector[] views = rptViewNames.getViewVectors();
    	for (int i = 0; i < names.length; i++) {
    		Vector vec = (Vector) runningViews.get(names[i]);
    		if (vec == null) {
    			runningViews.put(names[i], views[i].clone());
    			continue;
    		}
    		for (int j = 0; j < views[i].size(); j++) {
    			if (!vec.contains(views[i].elementAt(j)))
    				vec.addElement(views[i].elementAt(j));
    		}
    	}
    }

    /** A main view is reset together with its parameter values. */
    private void resetMainView(String reportName, String viewName) {
    	// The view is reset before its parameters.
    	reset(reportName, viewName);
    	resetParameter(reportName, viewName);
    }

    /** Closes the raw data of the data sets the views use, so they are queried again. */
    private void closeUsedRawDatas(String[] rptNames, Vector[] vRptViews) {
    	closeRawDatas(getUsedDataSetNames(rptNames, vRptViews));
    }

    /** A user data source takes no dynamic query. */
    private boolean allowsDynamicQuery(JetUQueriable queriable) {
    	return !(queriable instanceof JetUUserDataSource);
    }

    /** Tells every error listener about the exception. */
    private void notifyException(Thread thread, JRScheduleException e) {
    	// The error is logged first, then every listener receives it with its message.
    	JRLog.error(2, e);
    	if (errorListeners != null) {
    		for (int i = 0; i < errorListeners.size(); i++) {
    			((EngineErrorListener) errorListeners.elementAt(i)).noteError(thread, e, 1, e.getMessage());
    		}
    	}
    }

    private class ReportViewNames {
    	/**
    	 * reportNames keeps reports in first-seen order; viewsByReport holds each report's views
    	 * as an array that grows by one for each view added.
    	 */
    	private Vector reportNames = new Vector();
    	private HashMap viewsByReport = new HashMap();
    	
    	ReportViewNames() {}
    	
    	void addViewName(String reportName, String viewName) {
        	// Duplicates are not checked, so adding the same pair twice lists the view twice.
        	// Example: adding (A,v1), (B,v1), (A,v2) gives names [A, B] and A -> [v1, v2].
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
    	
    	boolean containsView(String reportName, String viewName) {
    		// Exact match on both report and view name.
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
    		// The Vectors run parallel to getNames, in the same order, as the array forms of
    		// runReport and prepareReportEngines expect.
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
    	
    	String[] getViews(String reportName) {
    		// Returns the stored array itself, or null for an unknown report.
    		return (String[])viewsByReport.get(reportName);
    	}
    	
    	boolean isEmpty() {
    		return reportNames == null || reportNames.isEmpty();
    	}
    	
    	public String toString() {
    		// Traces the report names, then each report's views, separated by commas.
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
