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

/**
 * 1, maintain reportengine list and report info
 * 2, provide interface to run report
 */
public class JRptSetEngine implements EngineListener{

	public static final int LEVEL_PARAMETER = 0;
	
	public static final int LEVEL_RUN_REPORT = 1;
	
	public static final int ENGINE_TYPE_NORMAL = 0;
	
	public static final int ENGINE_TYPE_LINK = 1;
	
	public static final int ENGINE_TYPE_DETAIL = 2;
	
	public static final int ENGINE_TYPE_GOTODETAIL = 3;
	
	public static final String JAVA_FORMULA = "java_formula";
	
	public static final String IS_FAST_PASS = "is_fast_pass";
	public static final String PARAMETERS = "parameters";
	public static final String MAPPING_NAMES = "mapping_names";
	
	public static final String RPT_FORMULAS = "rpt_formulas";
	public static final String FILTER = "filter";
	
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
	
	private RSDInfo rsdInfo = null;
	
	private int rsdIndex = 0;	//the next fetched rsd index
	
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
	
	private String appendName = null;
	
	private String applyNLSorDynamicStyle = null;
	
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
	private ParameterManager parameterManager = null;
	
	/** secure context */
	protected SecurityContext secCxt = null;
	
	/** security data **/
	private static SecurityData securityData = null;
		
	/** server info */
	private ServerInfo serverInfo = null;
	
	private boolean canSummary = false;
	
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
	private Vector listeners;
	
	private int aliasNo = 0;
	
	private IntVector intVector;
	
	private HashMap cache;

	private boolean closeAllGroups;
	private boolean closeAllRawDatas = false;
	private int closeRawData = -1;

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

	private boolean createAccessController = false;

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
	private boolean createDynamicQuery = false;
	private int createEngineRuntimeInfo = -1;
	private boolean createGroupQuery = false;
	private int createNamingSystem = 1;
	private Hashtable createResultSet;
	private Hashtable createViewEngine;
	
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

		long startTime = 0;

		// The clock is read only when level 6 tracing is on, so the elapsed time below is
		// meaningful only if tracing was already on when the constructor was entered.
		if (JRLog.isTrace(6)) {
			startTime = System.currentTimeMillis();
			JRLog.trace(6, "JRptSetEngine()..., rptSetName: " + rptSetName + 
					" rptSet: " + rptSet + " unv: " + universe + " jdbcDirverCfg: " + jdbcDriversConfig);
		}

		this.rptSet = rptSet;
		this.universe = universe;
		this.jdbcDriversConfig = jdbcDriversConfig;
		this.createDataSourceQuery = bDataSourceQuery;
		// A data source failure during construction surfaces as a JRScheduleException with code
		// 220010 that carries the original DSException. In that case no ReportSetCenter or
		// ParameterManager is created.
		try{
			initDataEngine(jdbcDriversConfig, bDataSourceQuery);
		}catch(DSException e){
			throw new JRScheduleException(220010, e);
		}
		
		rptSetCenter = new ReportSetCenter(this);
		// Only the file name without its path is kept as the report set name.
		rptSetCenter.setRptSetName(Tools.getFileNameWithoutPath(rptSetName));
		// The ParameterManager is built from the center, so it must come after the center is
		// created.
		parameterManager = new ParameterManager(rptSetCenter);

		if (JRLog.isTrace(6)) {
			long duration = System.currentTimeMillis() - startTime;
			JRLog.trace(6, "create report set engine, cost time: " + duration + "[ms]");
			JRLog.trace(6, "End of JRptSetEngine().");
		}
	}
	
	public JRptSetEngine(String rptSetName, JetRptReportSet rptSet, JetUUniverse universe, 
			JdbcDriversConfig jdbcDriversConfig, boolean bDataSourceQuery, boolean bDynamicQuery) 
		throws JRScheduleException{
		this(rptSetName, rptSet, universe, jdbcDriversConfig, bDataSourceQuery);
		// This flag is assigned only after the delegated constructor has returned. While
		// initDataEngine and the ReportSetCenter run, it still holds false.
		createDynamicQuery = bDynamicQuery;
	}
	
	/**
	 * Set parent report engine
	 * 
	 * @param parentReportEngine
	 */
	public void setParentEngine(JReportEngine parentReportEngine){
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
		// Returning early on a null name is required because Hashtable.get(null) throws
		// NullPointerException.
		if(htReportEngine == null || rptName == null){
			return null;
		}
		// The lookup is by exact report name. A name with no registered engine gives null.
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
		if(htReportEngine == null){
			return null;
		}

		if (rptName == null) {
			// A null report name falls back to the current report of the loaded set, so rptSet
			// must be set here. Hashtable.get throws NullPointerException if the current report id
			// is also null.
			rptName = rptSet.getCurReportId();
		}
		
		JRSReportEngine engine = (JRSReportEngine)htReportEngine.get(rptName);
		// A missing engine for the report gives null, so no view lookup is attempted.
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
		Vector vecReportEngines = new Vector();
		if (htReportEngine == null)
			return vecReportEngines;

		// The result follows the order of the report names in the set, not the Hashtable order.
		// Names that have no engine are skipped.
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
		Vector allReportVirtualReportEngine = new Vector();
		Vector vecReportEngines = getAllReportEngines();
		for (int i = 0; i < vecReportEngines.size(); i++){
			// This concatenates the view engines of each report in report-set order, so the views
			// of one report stay together.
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
		Vector vecReportEngines = new Vector();
		if (htReportEngine == null)
			return vecReportEngines;

		// A null or empty array of names gives an empty vector, not an exception.
		if (reportNames == null || reportNames.length == 0)
			return vecReportEngines;
		
		if (viewNames == null || viewNames.length == 0)
			return vecReportEngines;
		
		for (int i = 0; i < reportNames.length; i++) {
			// viewNames is indexed by the report position, so it must have at least as many
			// entries as reportNames and none of them may be null. A shorter array throws
			// ArrayIndexOutOfBoundsException, and a null entry throws NullPointerException.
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
	
	public JRptSetEngine getMainRptSetEngine(){
		// This engine acts as its own main engine, so callers that ask for the main engine get
		// this instance back.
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
		JRLog.trace(6, "JRptSetEngine.setUserName()..., userName: " + userName);
		this.userName = userName;
		// The name is also copied into the current system variable object. An object installed
		// later through setSysVariable does not receive this name from here.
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
		// This field is static, so the value is shared by every engine in the class. Setting it on
		// one engine changes what all of them return.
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
		rptSetCenter.setWherePortion(whereStmt);
	}

	/**
	 * set where portion by data table name or the data driver name
	 * 
	 * @param dataSource - data table name or the data driver name
	 */	
	public void setWherePortion(String dataSourceType, String dataSource, String whereStmt) {
		rptSetCenter.setWherePortion(dataSourceType, dataSource, whereStmt);
	}
	
	public void setWhereName(String whereName) {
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
		// This replaces the object that getModifyDate and setUserName work on.
		this.sysVariable = sysVariable;
	}

	/**
	 * get report's modified date
	 * 
	 * @return modified date
	 */
	public Date getModifyDate() {
		// The date comes from whatever system variable is installed at the time of the call.
		return getSysVariable().getModifiedDate();
	}
	
	/**
	 * get dynamic query info
	 * 
	 */
	public DynamicQueryInfo getDynamicQueryInfo(String rptId){
		// The table can be replaced by null through setDynamicQueryInfo(Hashtable), so both the
		// lookup and the store guard against it. A null rptId still throws in Hashtable.get.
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
		if(dynamicQueryInfos == null){
			dynamicQueryInfos = new Hashtable();
		}
        // Hashtable rejects null keys and values, so a null rptId or a null dqInfo throws
        // NullPointerException here.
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
		JRLog.trace(6, "JRptSetEngine.setSingleThread()..., singleThread: " + singleThread + " this: " + this);
		this.singleThread = singleThread;
		// The null check covers a table cleared after construction. The field initializer alone
		// never leaves it null.
		if (htReportEngine != null) {
			Enumeration enumer = htReportEngine.keys();
			while (enumer.hasMoreElements()) {
				// Every stored value is cast to JRSReportEngine, so putting any other type into
				// htReportEngine makes this loop throw ClassCastException. The flag reaches only
				// the engines present at call time; engines added later keep their own setting.
				JRSReportEngine engine = (JRSReportEngine) htReportEngine.get(enumer.nextElement());
				engine.setSingleThread(singleThread);
			}
		}
	}
	
	public void setIsDHTML(boolean bDhtml){
		JRLog.trace(6, "JRptSetEngine.setIsDHTML()..., isDHTML: " + bDhtml + " this: " + this);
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
		// Each call hands out the current index and then advances it, so the first call returns 0
		// and the next returns 1. Calling it only to read the value consumes an index.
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
		// These are the same fields that setFromEncoding and setToEncoding write.
		// getConvertFromEncoding and getFromEncoding return the same value.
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
	    // This never returns null. Without an explicit locale it reads the JVM default on every
	    // call, so a later change to the default is picked up.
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
		// Unlike getLocale there is no fallback here, so this returns null until a time zone is
		// set.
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
		// The guard avoids building the trace string when level 6 tracing is off.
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
		return listeners;
	}

	/**
	 * set listeners
	 * 
	 * @param listeners - listeners that will lisent to this report engine
	 */
	protected void setListeners(Vector listeners){
		this.listeners = listeners;
	}

	/**
	 * add a listener to this report engine
	 * 
	 * @param listener
	 */
	public void addEngineListener(EngineErrorListener listener) {
		if (getListeners() == null){
			// The list is created lazily on the first add, with an initial capacity of 3.
			setListeners(new Vector(3));
		}
		// Duplicate registrations are ignored. Vector.contains compares with equals, so an equal
		// listener is stored only once.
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
		if (getListeners() != null){
			getListeners().removeElement(listener);
			// An empty listener list is dropped back to null, so getListeners() returns null
			// whenever no listener is registered. Callers must check for null rather than for an
			// empty list.
			if (getListeners().isEmpty())
				setListeners(null);
		}
	}

	/**
	 * get the special fields of a data set
	 * @return SpecialFields, or null if there is no such data set
	 */
	public SpecialFields getSpecialFields(String dataSourceName){
		// rptSetCenter must already be set. An unknown data set name yields null, not an
		// exception.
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
		// The counter is incremented before it is returned, so the first alias is 1 and 0 is never
		// handed out. Because the method is synchronized, concurrent callers on one engine get
		// distinct numbers. After Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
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
		JRSReportEngine rptEngine = getReportEngine(rptName);
		// A null or unknown report name ends up here with a null manager, which is returned to the
		// caller.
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
		// This returns the data source query flag given to the constructor.
		return createDataSourceQuery;
	}

	/**
	 * notify schedule listener some message
	 * @param message
	 */
	private void notifyScheduleListener(int message) {
		// Without a registered schedule listener the message is dropped silently.
		if (scheduleListener != null)
			scheduleListener.notifyMessage(message);
	}
	
}
