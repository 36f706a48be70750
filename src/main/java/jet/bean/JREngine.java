package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import java.io.Externalizable;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import jet.JResource;
import jet.cs.jacl.SecurityData;
import jet.datasource.JRExternalQueryRunner;
import jet.export.print.JReportPrintListener;
import jet.export.xml.ExportToXML;
import jet.log.JRLogger;
import jet.log.JRMemoryAppender;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.EngineRefreshListener;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JReportEngine;
import jet.rptservice.design.BreakPoint;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.server.api.engine.ReportEngine;
import jet.server.intf.engine.ConnectionInfoProvider;
import jet.universe.DataCollection;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUUniverse;
import jet.util.CPUToken;
import jet.util.Converter;
import jet.util.EngineExecuter;
import jet.util.NLSBundleInfo;
import jet.util.RuntimeInfo;
import jet.util.tokenChecker;

import org.apache.log4j.ConsoleAppender;
import com.mirevo.util.JRLog;
import com.mirevo.util.JRPatternLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.print.Pageable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import jet.Env;
import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.Resource;
import jet.connect.DbBit;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetStringList;
import jet.css.CssStyleSheetManager;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.query.SpecialFields;
import jet.datasource.InputStreamFactory;
import jet.datastream.Communicator;
import jet.datastream.DSSubStream;
import jet.datastream.DataStream;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.exception.JREngineErrorException;
import jet.export.ExpException;
import jet.export.ExportEngine;
import jet.export.ExportEngineForViewer;
import jet.export.html.HtmlPipeExporter;
import jet.export.mail.mail;
import jet.export.mail.mailconfig;
import jet.export.print.JReportSwingPrintViewer_JDK12;
import jet.export.print.JReportSwingPrintViewer_JDK14;
import jet.export.print.JReportSwingPrinter;
import jet.export.print.NoSuchPrintAttributeException;
import jet.export.style.StyleLoader;
import jet.export.util.ExportUtil;
import jet.export.xml.LoadXSDException;
import jet.export.xml.XSSerializer;
import jet.formula.ParamDesc;
import jet.ie.CLSInfo;
import jet.ie.ConvertToJCommunicator;
import jet.ie.PJFCommunicator;
import jet.ie.RSDLoadControler;
import jet.ie.RSDSaveControler;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;
import jet.ie.RSTLoadControler;
import jet.ie.VersionException;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.util.JetCManager;
import jet.log.JRLoggingEvent;
import jet.log.JRLoggingUtil;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDataSource;
import jet.report.JetRptObject;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptSubReport;
import jet.report.JetRptView;
import jet.report.fax.FaxException;
import jet.report.fax.JRExportToFax;
import jet.report.fax.JRFax;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.JCommunicator;
import jet.rptservice.api.RawDataQueryCreator;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.Tools;
import jet.security.PageACL;
import jet.security.PageFilter;
import jet.server.api.RptServerException;
import jet.udo.UDOManager;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUReportDoc;
import jet.universe.JetUStyleGroup;
import jet.universe.JetUStyleNode;
import jet.universe.exception.UniverseFileException;
import jet.util.AsciiProperties;
import jet.util.EngineErrorListener;
import jet.util.EngineRuntimeInfo;
import jet.util.EngineTools;
import jet.util.JFieldValueNLSManager;
import jet.util.LocaleUtil;
import jet.util.NLSResourceBundle;
import jet.util.ReportsetEngineInfo;
import jet.util.StringTools;
import jet.util.SystemTools;
import jet.util.TempFile;
import jet.util.ThreadErrorListener;
import jet.util.TreeIterater;
import org.apache.log4j.NDC;
import org.w3c.dom.Element;
import toolkit.db.gui.JdbcDatabase;

/**
 * Report engine bean that is also the listener for print, export, finish and engine events.
 * Because it is Externalizable, it needs a public no-argument constructor. No constructor is
 * declared, so the default one serves, and any added constructor must keep a public no-argument
 * one.
 */
public class JREngine implements Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker, ReportEngine {
    public static final int LAYOUT = 1;
    public static final int GROUP = 16;
    public static final int vOff = 0;
    public static final int vDebug = 1;
    public static final int vError = 4;
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    public static final int RSTFILEMAIL = 4;
    public static final int HTMLMAIL = 0;
    public static final int HTMLFILEMAIL = 2;
    public static final int PDFFILEMAIL = 3;
    public static final int PLAINTXTMAIL = 1;
    public static final int SDFTEXTMAIL = 5;
    public static final int PSFILEMAIL = 6;
    public static final int XLSFILEMAIL = 7;
    public static final int RTFFILEMAIL = 8;
    public static final int XMLFILEMAIL = 9;
    public static final int DHTMLFILEMAIL = 10;
    public static final int IE = 0;
    public static final int NETSCAPE = 1;
    public static final int VISIBLE = 0;
    public static final int HIDDEN = 1;
    public static final int KEEPORIGIN = 0;
    public static final int NOWORDWRAP = 1;
    public static final int WORDWRAPALL = 2;
    public static final int EXPORTSHAPE = 1;
    public static final int NOEXPORTSHAPE = 0;
    /**
     * GB and BIG5 are blank finals, so the static block must assign each exactly once. They take
     * their values from Converter's GB2312 and BIG5 codes.
     */
    public static final int GB;
    public static final int BIG5;
    public static final int RPT_STATUS_CURRENT = 0;
    public static final int RPT_STATUS_OPEN = 1;
    public static final int RPT_STATUS_ALL = 2;
    private static String[] propertyNames;
    private static String defaultLocale;
    private static String defaultEncoding;
    private static JRLogger logger;
    private String parameters = "";
    private String mailAddress = "";
    private String catName = "";
    private String paramValues = "";
    private Properties paramProperties = null;
    private String smtpPort = "";
    private String getCommunicator = "";
    private String loadMode = "no";
    private String driverName = null;
    private String appenderName = null;
    private boolean elementAdded = false;
    private String statusMessage = "No Report Load";
    private String listenerName = "";
    private String printStatus = "No print job";
    private Thread addReferedParameters = null;
    private JFrame parentFrame = null;
    private SheetContainer sheetContainer;
    private boolean applied = false;
    private boolean styleNlsApplied = false;
    private boolean tokenBuilt = false;
    private boolean cacheLoadedCatalogs = true;
    private JReportEngine reportEngine = null;
    private Vector engineListeners;
    protected JRExternalQueryRunner ueqRunner = null;
    private String connectionUser = null;
    private String checkResult = null;
    private String connectionPassword = null;
    private String connectionDriver = null;
    private ResultSet userResultSet = null;
    private Connection connection = null;
    private boolean fetchSupportInfo = false;
    private JetUUniverse universe = null;
    private Vector htmlBodyFiles;
	/**
   * File list produced by the last completed PDF export.
   */
    private Vector pdfFiles;
    private Vector rstFileList;
    private Vector closeList;
    private Vector compareList;
    private PrintStream configLog = null;
    private int pageOrientation = -1;
    private int priority = 5;
    /**
     * Captured once when the engine is created. Changing the JVM default locale later does not
     * update this field.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Instance initializers run only after the static block, so this always picks up the
     * file.encoding system property that was read when the class was loaded, not a later one.
     */
    private String encoding = JREngine.defaultEncoding;
    /**
     * Taken from the JVM default time zone at construction and not refreshed afterwards.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    private String clientName;
    private String styleGroup = null;
    private boolean currentThread;
    private String userName;
    private int[] communicatorIds;
    private static int debug;
    static int xmlExtFlag;
    static long lastCheck;
    static CPUToken cpuToken;
    private int displayName = -1;
    private int engineId;
    private int processTime;
    private boolean enableSQLStmtCreator;
    private String uid = null;
    private String key = null;
    private String extraKey = null;
    static int errorCode;
    int id;
    long exitTime;
    long startTime;
    private static String productName;
    JetUJDBCConnection jdbcConnection;
    private ExportToXML xmlExporter = null;
    private ArrayList dhtmlTempFiles;
    boolean dhtml;
    int dhtmlLevel;
    Vector subReportPanels;
    private int convertFromEncoding = Converter.UNKNOWN;
    private int convertToEncoding = Converter.UNKNOWN;
    private boolean allowFFP = false;
    /**
     * These three are assigned 0, 1 and 2 in the static block. Being non-final, they can be
     * changed at runtime, which also shifts the default used by enableNLS.
     */
    public static int NLSSTATUS_ENABLE;
    public static int NLSSTATUS_DISABLE;
    public static int NLSSTATUS_AUTO;
    /**
     * NLSSTATUS_AUTO is a non-final public static set in the static block, so each new engine gets
     * whatever value it holds at construction time, which is 2 unless something reassigns it.
     */
    private int enableNLS = JREngine.NLSSTATUS_AUTO;
    private boolean optionFlag = false;
    private boolean streamFlag;
    private boolean textFlag = false;
    private int runLevel = 2;
    private static SecurityData securityData;
    String currentReportName = null;
    private SecurityContext securityContext;
    private static JRMemoryAppender memoryAppender;
    private String ndcName;
    private String configFile;
    private boolean loggerInitialized;
    private String authPassword = null;
    private String authRealm = null;
    private String actualStyleGroup = null;
    private boolean authEnabled = false;
    private static ConsoleAppender consoleAppender;
    private static String logSQL0;
    private static String logSQL1;
    private static String logSQL2;
    private JetRptReportPanel viewPanel = null;
    private JetRptReportPanel backupReport = null;
    private String loadedReportName = "";
    private JetRptReportSet reportSet = null;
    private JetRptReportSet printerReportSet = null;
    private ConnectionInfoProvider connectionInfoProvider;
    private Hashtable namedWherePortions = null;
    private Hashtable wherePortions = null;
    /**
     * One lock object shared by every JREngine instance, created once during class initialization.
     */
    static final Object bindLock;
    private EngineErrorImpl errorListener;
    public static final int PAINT = 0;
    public static final int RECREATE_DATASTREAM = 1;
    public static final int RELOAD_DATASOURCE = 2;
    public static final int DATASOURCE_ERROR = 4;
    private Map runParams;
    private HashMap clsInfo;
    private HashMap clsInfos;
    private RuntimeInfo engineRuntimeInfo = null;
    private NLSBundleInfo nlsBundleInfo = null;
    JdbcDriversConfig driversConfig;
    boolean catalogLoaded;
    private Hashtable cachedCatalogs;
    private Vector scheduleListeners = null;
    private int catalogIndex = 0;
    private static boolean showToken;
    private boolean childrenFlag = false;
    private ServerInfo serverInfo = null;
    private String columnText = "";
    private String cachedKey = "";
    private String cachedExtraKey = "";
    private String errorMessage = null;
    private boolean valid = true;
    Throwable reportError = null;
    Throwable lastError = null;
    private boolean runtimeInfo = true;
    /**
     * Starts with room for 3 entries; a Hashtable grows on demand beyond that.
     */
    Hashtable curUniverse = new Hashtable<>(3);
    private boolean repaintLevel = false;
    private Vector currentView = null;
    Vector dataContainers = null;
    private String dataSetInfo = null;
    private String dataSetInfoValue = null;
    private int exportImageType = 0;
    private EngineRefreshListener refreshListener;
    boolean dataSourceName = false;
    private String wherePortionName = null;
    private String wherePortionString = null;
    private JRCatalog catalogBean = null;
    private String defaultValue = "";
    private boolean deniedBLNames = false;
    private JetUUniverse boundUniverse = null;
    private JetRptReportPanel pendingPanel = null;
    private String reportHome = "";
    private String resolvedHome = null;
    private DataCollection dataCollection;
    private JRSetEngine reportSetEngine = null;
    private BreakPoint breakPoint = null;
    private int limitedRecNum = -1;
    private Properties bundleProperties;
    private Locale nlsLocale;
    private String nlsEncoding;
    private HashMap runtimeInfoByStatus = null;
    boolean enabledFlag = false;
    private boolean ignoreExportStyle;
    private String extraName = null;
    private Hashtable fileFlags = new Hashtable<>();
    private Hashtable fileNames;
    private Hashtable firstLevelParams;
    static Class jetRptArcShapeClass;
    static Class jetRptChartCoordinatepaperClass;
    static Class jetRptChartLabelClass;
    static Class jetRptChartLegendClass;
    static Class jetRptChartPlatformClass;
    static Class jetRptCTAggFieldClass;
    static Class jetRptCTAggInfoClass;
    static Class jetRptCTCrossTabClass;
    static Class jetRptCTDBFieldClass;
    static Class jetRptCTHdDBFieldClass;
    static Class jetRptCTHdTextFieldClass;
    static Class jetRptOvalShapeClass;
    static Class jetRptSubReportClass;
    static Class jetRptTextObjectClass;
    static Class jetRptParameterFieldClass;
    static Class jetRptRoundBoxShapeClass;
    static Class chartDefineClass;
    static Class chartDataToolClass;
    static Class jetRptDataSourceClass;
    static Class jetRptDBFieldClass;
    static Class jetRptDetailPanelClass;
    static Class jetRptGroupFooterPanelClass;
    static Class jetRptGroupHeaderPanelClass;
    static Class jetRptGroupPanelClass;
    static Class jetRptGTBoxClass;
    static Class jetRptLineClass;
    static Class jetRptMediaFieldClass;
    static Class jetRptPageFooterPanelClass;
    static Class jetRptPageHeaderPanelClass;
    static Class jetRptPagePanelClass;
    static Class jetRptPictureClass;
    static Class jetRptReportFooterPanelClass;
    static Class jetRptReportHeaderPanelClass;
    static Class jetRptReportPanelClass;
    static Class jetRptSystemFieldClass;
    static Class jetRptTextFieldClass;
    static Class jREngineClass;
    static Class jRMemoryAppenderClass;

	private boolean reportHomeSet = false;
	private String statusMessage3 = "";
	private boolean singleThread;
	private static int activeCount = 0;
	static int nextId = 0;
	private boolean dhtmlPipe = false;
	private String extraInfo = "";
	private int engineType = 0;
	Throwable lastException = null;
	private static String defaultUniverse;
	private String reportName = "";
	private String paramFile = "";
	private String resultFile = "";
	private String dataDriver = null;
	private String dataSetName = null;
	private boolean running = false;
	private String errorMessage2 = "";
	private boolean throwException = false;
	private String sid;
	static int cpuCount;
	private boolean pipe;
	long debugStart;
	public static int nlsStatus;
	private int catalogState = 0;
	private String cachedUid = "";
	Throwable threadError = null;
	private String displayMessage = null;
	private JetRptReportPanel reportPanel = null;
	private int tokenState = -1;
	boolean exportToHtmlFile;
	private String paramText = "";
	private String udoText = "";
	private String serverPort = "";
	private String basePath = "";
	private String reasonText = "";
	private boolean statusOk = false;
	private boolean hasParams = false;
	private boolean cacheEnabled = true;
	private String checkText = null;
	private JetUUniverse catalogHandle = null;
	private JetRptReportSet trayReportSet = null;
	private String connectionName = null;
	private String filePath = "";
	private String RegisterUDO = "";
	private boolean addElement = false;
	private String connectionUrl = null;
	private String communicatorKey = "";
	private String threadMessage = "";
	private boolean busy = false;
	private String checkedPath = null;
	/**
     * Returned as is by getAllHtmlFile; null until the first HTML export returns a file list.
     */
    private Vector htmlFiles;
	private boolean pipeEnabled;
	private String dhtmlErrorMessage = "";
	private int dhtmlImageType = 0;
	private boolean exporting = false;
	private String tokenName = null;
	/**
	 * 1 while a token-checked export is running, -1 otherwise.
	 */
	private int traceState = -1;
	private static String propertyNames2[];
	private String extraText       = null;
	private boolean exportFlag = false;
	private String pathText = null;
	private Vector rtfFiles;
	private Vector xmlFiles;
	//xml文件的路径集合
    private String timeText;
	String infoText = null;
	private boolean exportRunning = false;
	private String exportErrorMessage = "";
	private Vector exportedFiles;
	/**
   * The value is 1 while an export holds the CPU token and -1 otherwise.
   */
  private int trackingState = -1;
	private String exportSource = null;
	private String lastPath = null;
	int mailIndex;
	private String authUser = null;
	int mailCount;
	private String authMessage = null;
	//authenticator
    private String authPath = null;
	private String authExportStyleGroup=null;
	private boolean hasAuthenticator=false;
	private boolean curRuntimeInfoEnabled = true;
	/**
     * Set once the precision pass has produced a file, which lets the final step of the private
     * exportToMail skip another produceFile. It is reset after every mail.
     */
    boolean fileProduced=false;
	private String catalogName = null;
	private boolean reportLoaded = false;
	private boolean nlsApplied = false;
	/**
     * When false, both exportToMultiMail overloads return without sending.
     */
    private boolean multiMailEnabled = true;
	int exportFormat;
	/**
     * The three mail authentication values are used only while mailAuthRequired is true.
     */
    private String mailAuthUser = null;
	private String mailAuthPassword = null;
	private String mailAuthHost = null;
	private boolean mailAuthRequired = false;
	boolean initialized;
	private String userName2 = "";
	/**
     * True once exportToMail has produced at least one file for the mail in progress. It is reset
     * in that method's finally block.
     */
    boolean mailFileProduced = false;
	private boolean ok = false;
	boolean htmlExport;
	private Hashtable paramTable = null;
	boolean stateFlag;
	private int state = 0;
	private String reportHomeValue = "";
	private String emptyKey = "";
	private boolean exportPending = false;
	private boolean rethrowErrors = false;
	private boolean clearMemFlag = false;
	private int ioTime;
	private String keyValue = null;
	int instanceId;
	private String reportKey = "";
	private JetUUniverse catalogUniverse = null;
	private JetRptReportPanel rptPanel = null;
	private static String GetCurrentUniverse;
	private boolean addColumn = false;
	private boolean applyStyleNls = false;
	private boolean buildToken = false;
	private boolean isDesign = false;
	String engineInfo = null;
	private JetRptReportSet heldReportSet = null;
	private int getCatalog = 0;
	private JetRptReportSet keptReportSet = null;
	private boolean getCurRuntimeInfo = true;
	private static String exportHtmlBodyToStream;
	private String reportSetPath = "";
	private String tokenValue = null;
	private String lastTimeText;
	private int displayMode = -1;
	long startStamp;
	private JetRptReportSet cachedReportSet = null;
	private int catalogAttempts = 0;
	private JetUUniverse universeDesc = null;
	private Hashtable getAvailableWherePortions = null;
	private HashMap reportRuntimeInfos;
	int reportsetEngineId;
	private Hashtable rsdLoadControllers;
	private String envName = null;
	private boolean dhtmlInteract;
	private HashMap runtimeInfos;
	private int catalogId = 0;
	private boolean useCurRuntimeInfo = true;
	private Hashtable xmlStreamFactories;
	private Hashtable hdsStreamFactories;


    static {
        // Load the report element classes up front; any failure is ignored.
        try {
            // All these loads share one try, so if one throws, every field after it stays null
            // while the ones before it keep their values. Each null check is always true here
            // because the fields start null.
            if (jetRptArcShapeClass == null) {
                jetRptArcShapeClass = classForName("jet.report.JetRptArcShape");
            }
            if (jetRptChartCoordinatepaperClass == null) {
                jetRptChartCoordinatepaperClass = classForName("jet.report.JetRptChartCoordinatepaper");
            }
            if (jetRptChartLabelClass == null) {
                jetRptChartLabelClass = classForName("jet.report.JetRptChartLabel");
            }
            if (jetRptChartLegendClass == null) {
                jetRptChartLegendClass = classForName("jet.report.JetRptChartLegend");
            }
            if (jetRptChartPlatformClass == null) {
                jetRptChartPlatformClass = classForName("jet.report.JetRptChartPlatform");
            }
            if (jetRptCTAggFieldClass == null) {
                jetRptCTAggFieldClass = classForName("jet.report.JetRptCTAggField");
            }
            if (jetRptCTAggInfoClass == null) {
                jetRptCTAggInfoClass = classForName("jet.report.JetRptCTAggInfo");
            }
            if (jetRptCTCrossTabClass == null) {
                jetRptCTCrossTabClass = classForName("jet.report.JetRptCTCrossTab");
            }
            if (jetRptCTDBFieldClass == null) {
                jetRptCTDBFieldClass = classForName("jet.report.JetRptCTDBField");
            }
            if (jetRptCTHdDBFieldClass == null) {
                jetRptCTHdDBFieldClass = classForName("jet.report.JetRptCTHdDBField");
            }
            if (jetRptCTHdTextFieldClass == null) {
                jetRptCTHdTextFieldClass = classForName("jet.report.JetRptCTHdTextField");
            }
            if (jetRptOvalShapeClass == null) {
                jetRptOvalShapeClass = classForName("jet.report.JetRptOvalShape");
            }
            if (jetRptSubReportClass == null) {
                jetRptSubReportClass = classForName("jet.report.JetRptSubReport");
            }
            if (jetRptTextObjectClass == null) {
                jetRptTextObjectClass = classForName("jet.report.JetRptTextObject");
            }
            if (jetRptParameterFieldClass == null) {
                jetRptParameterFieldClass = classForName("jet.report.JetRptParameterField");
            }
            if (jetRptRoundBoxShapeClass == null) {
                jetRptRoundBoxShapeClass = classForName("jet.report.JetRptRoundBoxShape");
            }
            if (chartDefineClass == null) {
                chartDefineClass = classForName("jet.report.ChartDefine");
            }
            if (chartDataToolClass == null) {
                chartDataToolClass = classForName("jet.datastream.ChartDataTool");
            }
            if (jetRptDataSourceClass == null) {
                jetRptDataSourceClass = classForName("jet.report.JetRptDataSource");
            }
            if (jetRptDBFieldClass == null) {
                jetRptDBFieldClass = classForName("jet.report.JetRptDBField");
            }
            if (jetRptDetailPanelClass == null) {
                jetRptDetailPanelClass = classForName("jet.report.JetRptDetailPanel");
            }
            if (jetRptGroupFooterPanelClass == null) {
                jetRptGroupFooterPanelClass = classForName("jet.report.JetRptGroupFooterPanel");
            }
            if (jetRptGroupHeaderPanelClass == null) {
                jetRptGroupHeaderPanelClass = classForName("jet.report.JetRptGroupHeaderPanel");
            }
            if (jetRptGroupPanelClass == null) {
                jetRptGroupPanelClass = classForName("jet.report.JetRptGroupPanel");
            }
            if (jetRptGTBoxClass == null) {
                jetRptGTBoxClass = classForName("jet.report.JetRptGTBox");
            }
            if (jetRptLineClass == null) {
                jetRptLineClass = classForName("jet.report.JetRptLine");
            }
            if (jetRptMediaFieldClass == null) {
                jetRptMediaFieldClass = classForName("jet.report.JetRptMediaField");
            }
            if (jetRptPageFooterPanelClass == null) {
                jetRptPageFooterPanelClass = classForName("jet.report.JetRptPageFooterPanel");
            }
            if (jetRptPageHeaderPanelClass == null) {
                jetRptPageHeaderPanelClass = classForName("jet.report.JetRptPageHeaderPanel");
            }
            if (jetRptPagePanelClass == null) {
                jetRptPagePanelClass = classForName("jet.report.JetRptPagePanel");
            }
            if (jetRptPictureClass == null) {
                jetRptPictureClass = classForName("jet.report.JetRptPicture");
            }
            if (jetRptReportFooterPanelClass == null) {
                jetRptReportFooterPanelClass = classForName("jet.report.JetRptReportFooterPanel");
            }
            if (jetRptReportHeaderPanelClass == null) {
                jetRptReportHeaderPanelClass = classForName("jet.report.JetRptReportHeaderPanel");
            }
            if (jetRptReportPanelClass == null) {
                jetRptReportPanelClass = classForName("jet.report.JetRptReportPanel");
            }
            if (jetRptSystemFieldClass == null) {
                jetRptSystemFieldClass = classForName("jet.report.JetRptSystemField");
            }
            if (jetRptTextFieldClass == null) {
                jetRptTextFieldClass = classForName("jet.report.JetRptTextField");
            }
        } catch (Throwable e) {}
        GB = Converter.GB2312;
        BIG5 = Converter.BIG5;
        // The style-group property names, listed in a fixed order from RST to XML; code reading
        // them by index depends on this order.
        propertyNames = new String[]{"StyleGroupOfRST", "StyleGroupOfHTML", "StyleGroupOfDHTML", "StyleGroupOfPDF",
                "StyleGroupOfFax", "StyleGroupOfText", "StyleGroupOfPS", "StyleGroupOfExcel", "StyleGroupOfRTF",
                "StyleGroupOfXML"};
        defaultLocale = "";
        debug = 0;
        lastCheck = 0L;
        // Resolved through JResource once at class load, so the message is fixed for the life of
        // the class.
        productName = JResource.getMessage("JReport");
        NLSSTATUS_ENABLE = 0;
        NLSSTATUS_DISABLE = 1;
        NLSSTATUS_AUTO = 2;
        bindLock = new Object();
        defaultEncoding = System.getProperty("file.encoding");
        // Unlike the loads above, this classForName call is outside the try, so if it throws,
        // class initialization of JREngine fails instead of continuing with a null field.
        logger = JRLogger.getLogger((jREngineClass == null
                ? (jREngineClass = classForName("jet.bean.JREngine"))
                : jREngineClass).getName());
        // One appender instance held statically, so every engine in the JVM shares it.
        memoryAppender = JRMemoryAppender.getMemoryAppender();
        // The shared memory appender is named after the JRMemoryAppender class name. This is the
        // same lazy class lookup used for the logger above.
        memoryAppender.setName((jRMemoryAppenderClass == null
                ? (jRMemoryAppenderClass = classForName("jet.log.JRMemoryAppender"))
                : jRMemoryAppenderClass).getName());
    }

    /**
     * Builds a new EngineProperties on every call from the current field values. The three texts
     * start null, driversConfig stays null until assigned, and catalogLoaded defaults to false, so
     * callers can receive nulls.
     */
    public EngineProperties getEngineProperties() {
        return new EngineProperties(
                uid, 
                key, 
                extraKey, 
                driversConfig, 
                catalogLoaded);
    }

    public void setAllowFFP(boolean aAllowFFP) {
        allowFFP = aAllowFFP;
    }

    public boolean isAllowFFP() {
        return allowFFP;
    }

    /**
     * The local-sort setting is kept in childrenFlag; there is no field with a sort name.
     */
    public void setLocalSort(boolean aLocalSort) {
        childrenFlag = aLocalSort;
    }

    /**
     * JRLogger.setDebugLevel is called on the class, not on this engine, so the level applies to
     * every engine sharing JRLogger and is not stored here.
     */
    public void setLogLevel(int aLogLevel) {
        JRLogger.setDebugLevel(aLogLevel);
    }

    /**
     * Any int is accepted without a check. The values defined in this class are NLSSTATUS_ENABLE
     * (0), NLSSTATUS_DISABLE (1) and NLSSTATUS_AUTO (2).
     */
    public void setEnableNLS(int aEnableNLS) {
        enableNLS = aEnableNLS;
    }

    public int getEnableNLS() {
        return enableNLS;
    }

	public void setIsDHtmlPipe(boolean b) {
		this.dhtmlPipe = b;
	}

	public boolean isDHtmlPipe() {
		return dhtmlPipe;
	}

	public void setEngineType(int type) {
		this.engineType = type;
		reportSetEngine.setEngineType(type);
	}

	public static String getDefaultLocale() {
		return defaultLocale;
	}

	public static void setDefaultLocale(String l) {
		defaultLocale = l;
	}

	public static String getDefaultEncoding() {
		return defaultEncoding;
	}

	public static void setDefaultEncoding(String l) {
		defaultEncoding = l;
	}

	public int getID() {
		return id;
	}

	public void setConvertEncoding(int target, int source) {
		this.convertToEncoding = source;
		this.convertFromEncoding = target;
	}

	public int getConvertFromEncoding() {
		return convertFromEncoding;
	}

	public int getConvertToEncoding() {
		return convertToEncoding;
	}

	public void setConfigFile(String file) {
		configFile = file;
	}

	public JREngine() {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 2230039, new Object[]{new Timestamp(System.currentTimeMillis())});
		}

		this.startTime = System.currentTimeMillis();


		// The id counter and activeCount are shared by all engines, so both updates happen under
		// the shared lock; this keeps ids unique and increasing.
		synchronized (bindLock) {
			this.id = nextId++;
			activeCount++;
		}

		// ndcName must be set before initLogger runs, because initLogger compares it with the
		// current NDC.
		this.ndcName = hashCode() + "";

		if (!loggerInitialized) {
			initLogger();
			loggerInitialized = true;
		}

		// reportSetEngine is created only after the logger is set up; setEngineType and setLocale
		// depend on it being non-null.
		reportSetEngine = new JRSetEngine(this);
		errorListener = new EngineErrorImpl();
	}

	/**
	 * This Constructor is used to instantiate a JREngine thread and the boolean
	 * parameter value is ignored.
	 *
	 * @param ignored useless boolean value.
	 */
	public JREngine(boolean ignored) {
		this();
	}

	public JREngine(String uid, String key) {
		this();
		this.uid = uid;
		this.key = key;
	}

	public JREngine(String uid, String key, boolean interactive) {
		this(uid, key, null, interactive);
	}

	public JREngine(String uid, String key, String secondary, boolean interactive) {
		// The interactive flag only selects the ignored-boolean constructor, so it has no effect.
		this(interactive);
		this.uid = uid;
		this.key = key;
		this.extraKey = secondary;
	}

	public JREngine(String uid, String key, String secondary) {
		this();
		this.uid = uid;
		this.key = key;
		this.extraKey = secondary;
	}

	public JREngine(EngineProperties property) {
		this();
		this.driversConfig = property.driversConfig;
		this.uid = property.uid;
		this.key = property.key;
		this.extraKey = property.secondaryKey;
		this.catalogLoaded = property.catalogLoaded;
	}

	public void initLogger() {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 2230040);
		}

		// The NDC is replaced only when it differs, so the appender below is registered under this
		// engine's ndcName.
		if (!ndcName.equals(NDC.get())) {
			JRLoggingUtil.setNDC(ndcName);
		}

		// Each call adds the shared memory appender to the root logger again.
		JRLogger.getRootLogger().addAppender(memoryAppender);
		memoryAppender.registerEngine(NDC.get());

	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public int[] getPages() {

		return getPages(getPageACL());

	}

	/**
	 * Returns the pages that the current user and its groups may see under the
	 * given page ACL, or null without server info or ACL.
	 */
	public int[] getPages(PageACL pageACL) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, 2230041, new Object[]{pageACL});
		}

		if (serverInfo == null || pageACL == null) {
			return null;
		}

		Vector groups;
		try {
			// If the server cannot list the groups, the ACL lookup falls back to the user alone.
			groups = serverInfo.getUserGroups(userName);
		} catch (RptServerException ex) {
			groups = new Vector();
		}
		// The user name always comes first, ahead of its groups.
		groups.insertElementAt(userName, 0);

		String[] users = new String[groups.size()];
		groups.copyInto(users);

		return pageACL.get(users);
	}

	public void setDHTML(boolean dhtml) {
		this.dhtml = dhtml;
	}

	public boolean isDHTML() {
		return this.dhtml;
	}

	public static void setSecurityData(SecurityData securityData) {
		// This is static, so it changes the security data for every engine, not just this one.
		JRSetEngine.setSecurityData(securityData);
		JREngine.securityData = securityData;
	}

	/**
	 * check if the file exists, if not throw a FileNotFoundException
	 */
	private boolean checkFileExists(String fileName) throws FileNotFoundException {
		File f = new File(fileName);

		// A directory does not count as an existing file. This method never returns false; a
		// failed check always throws.
		if (f.exists() && f.isFile()) {
			return true;
		}
		throw new FileNotFoundException(fileName + " not exists!");
	}

	private boolean checkFiles(Vector fileNames) throws FileNotFoundException {
		// Stops at the first missing file and throws for it.
		for (int i = 0; i < fileNames.size(); i++) {
			checkFileExists((String) fileNames.elementAt(i));

		}

		return true;
	}

	private void handleExportError(Exception e) {
		JRLog.error(1, e);
		this.lastException = e;
		this.statusMessage = "Error!";
		statusMessage3 = e.getMessage();
		if (logger.isErrorEnabled()) {
			logger.error(statusMessage3, e);
		}
	}

	private void validateLicense(String key, String customer, String validateMethod) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "checkEngine ");
		}

		if (key != null && key.trim().equals("mirevo")) {
			if (customer != null && (customer.trim().equals("KRKUCVIFASFS2ITMAKQOUAHI6KUCUYCIFQSXNIH1UGCDQLC") || customer.trim().equals("QH3B6H3BKE16WQEWK3CN1FORL3CXY4JTNGACBNMD5QQW3OB"))) {
				valid = false;
				errorMessage = "This is a VOID key.  You can not use it again.";
			}
		}

		// A null or blank caller uses check type 5 and must also match one of the listed product
		// numbers. The two fixed caller strings use type 4 with no product check. Any other caller
		// is rejected.
		if (validateMethod == null || validateMethod.trim().length() == 0) {
			Object[] result = ReportEnv.check(this, key, customer, 5);
			// check the result
			if (((Integer) (result[0])).intValue() != hashCode() % 126342217 + 126344669) {
				valid = false;
				errorMessage = (String) result[1];
			} else {
				// only these product numbers may run a server engine
				if (!(ReportEnv.getPN() == 64 ||
					  ReportEnv.getPN() == 97 || ReportEnv.getPN() == 101)) {
					valid = false;
					errorMessage = "It is not a valid Server Engine key.  Please check the key or contact " + JResource.getMessage("Sale") + " for assistance.";
				} else {
					valid = true;
					errorMessage = null;
				}
			}

		} else if (validateMethod.equals("Pasdf56q890weB2s5fC43fDE") || validateMethod.equals("89Sfdswer470eGs190dfew324C")) {

			Object[] result = ReportEnv.check(this, key, customer, 4);
			if (((Integer) (result[0])).intValue() != hashCode() % 126342217 + 126344669) {
				valid = false;
				errorMessage = (String) result[1];
			} else {
				valid = true;
				errorMessage = null;
			}

		} else {
			valid = false;
			errorMessage = "Invalid caller ID!";
		}

	}

	public String getUID() {
		return uid;
	}

	public void setUID(String id) {
		this.uid = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	String getExtraKey() {
		return this.extraKey;
	}

	public void setSheetContainer(SheetContainer container) {
		this.sheetContainer = container;
	}

	public void setPriority(int p) {
		priority = p;
	}

	public void setSingleThread(boolean flag) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setSingleThread: " + flag);
		}
		singleThread = flag;
		if (logger.isDebugEnabled()) {
			logger.debug("Trace info\nsingle-thread is " + singleThread);
		}

		Resource.setSingleThread(flag);
		// The flag also goes to the static Resource, and to the universe only if one is already
		// set.
		if (universe != null) {
			universe.setSingleThread(flag);
		}

	}

	public boolean getSingleThread() {
		return this.singleThread;
	}

	public void setStyleGroup(String group) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "setStyleGroup " + group);
		}
		this.styleGroup = group;
	}

	String getStyleGroup() {
		return this.styleGroup;
	}

	public void clearStyleGroup(String name) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "clearStyleGroup of report: " + name);
		}
		this.styleGroup = null;
		// The engine-level group is always cleared. The current view's group is cleared only when
		// the named report is loaded.
		if (this.getRptSetEngine() != null && this.getRptSetEngine().getReportEngine(name) != null) {
			JetRptReport report = this.getRptSetEngine().getReportEngine(name).getReport();
			if (report != null) {
				this.getRptSetEngine().setStyleGroup(name, report.getCurViewName(), null);
			}
		}
	}

	public void setLocale(Locale inLocale) {
		locale = inLocale;
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "setLocale " + inLocale);
		}
		// Only this overload passes the locale on to the set engine; the String overloads change
		// only this engine's field.
		if (getRptSetEngine() != null) {
			this.getRptSetEngine().setLocale(inLocale);
		}

	}

	public void setLocale(String language) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "setLocale " + language);
		}
		this.locale = LocaleUtil.getLocalebyId(language);
	}

	public void setLocale(String language, String country) {
		locale = new Locale(language, country);
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "setLocale " + language + "," + country);
		}

	}

	public void setEncoding(String encode) {
		// A null encoding leaves the current one in place.
		if (encode != null) {
			encoding = encode;
		}
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "setEncoding " + encode);
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public Vector getAvailableLocales(String preferedLocale) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "getAvailableLocales: " + preferedLocale);
		}
		Vector availableLocales = NLSResourceBundle.getAvailableLocales(mailAddress);
		if (availableLocales == null) {
			// No bundle locales yields an empty vector, never null.
			availableLocales = new Vector();
		} else {
			int idx;
			// Moves the preferred locale to the front of the list. If it is absent, the default
			// locale is moved to the front instead; otherwise the order is unchanged.
			if ( (idx = availableLocales.indexOf(preferedLocale)) != -1) {
				availableLocales.removeElementAt(idx);
				availableLocales.insertElementAt(preferedLocale, 0);
			} else {
				if ( (idx = availableLocales.indexOf(defaultLocale)) != -1) {
					availableLocales.removeElementAt(idx);
					availableLocales.insertElementAt(defaultLocale, 0);
				}
			}
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "getAvailableLocales return " + availableLocales);
		}
		return availableLocales;
	}

	public void setTimeZone(TimeZone inTimeZone) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setTimeZone: " + inTimeZone);
		}

		timeZone = inTimeZone;
	}

	public void setTimeZone(String id) {
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setTimeZone: " + id);
		}
		timeZone = TimeZone.getTimeZone(id);
	}

	public void setClientName(String userId) {
		clientName = userId;
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, tracePrefix() + "setClientName " + userId);
		}
	}

	public String getClientName() {
		return clientName;
	}

	public void setTempPath(String path) {
		ReportEnv.temporaryPath = path;
		// The trailing separator lets callers append file names directly; for example "/tmp"
		// becomes "/tmp/". A null path throws here.
		if (!(ReportEnv.temporaryPath.endsWith(File.separator))) {
			ReportEnv.temporaryPath += File.separator;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Trace info\ntemporaryPath is " + ReportEnv.temporaryPath);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setTempPath: " + path + "," + ReportEnv.temporaryPath);
		}
	}

	public String getTempPath() {
		return ReportEnv.temporaryPath;
	}

	public void setTemplatePath(String path) {
		// A path without ':' is treated as relative and appended to the current template path. For
		// example, "C:\jr\tpl\" plus "custom" gives "C:\jr\tpl\custom\". Calling this again
		// appends again.
		if (path.indexOf(":") == -1) {
			ReportEnv.templatePath = ReportEnv.templatePath + path;
		} else {
			ReportEnv.templatePath = path;
		}
		if (!(ReportEnv.templatePath.endsWith(File.separator))) {
			ReportEnv.templatePath += File.separator;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Trace info\ntemporaryPath is " + ReportEnv.templatePath);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setTemplatePath: " + path + "," + ReportEnv.templatePath);
		}
	}

	public void setXSDFile(String xsdPath) {
		// Only names ending in ".xsd" are accepted; any other value silently keeps the previous
		// file.
		if (xsdPath != null && xsdPath.endsWith(".xsd")) {
			ReportEnv.xsdFile = xsdPath;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Trace info\nXsd filename is " + ReportEnv.xsdFile);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setXSDFile: " + xsdPath + "," + ReportEnv.xsdFile);
		}

	}

	public String getXSDFile() {
		return ReportEnv.xsdFile;
	}

	public String getTemplatePath() {
		return ReportEnv.templatePath;
	}

	public void setHelpPath(String path) {
		// Follows the same rule as the template path: without ':' the path is appended to the
		// current help path, with ':' it replaces it.
		if (path.indexOf(":") == -1) {
			ReportEnv.helpPath = ReportEnv.helpPath + path;
		} else {
			ReportEnv.helpPath = path;
		}
		if (!ReportEnv.helpPath.endsWith(File.separator)) {
			ReportEnv.helpPath += File.separator;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Trace info\ntemporaryPath is " + ReportEnv.helpPath);
		}

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setHelpPath:" + path + ReportEnv.helpPath);
		}

	}

	public String getHelpPath() {
		return ReportEnv.helpPath;
	}

	public String getReportHome() {
		return this.reportHome;
	}

	/**
	 * Sets the home path of the reports.
	 */
	public void setReportHome(String path) {
		reportHomeSet = false;
		reportHome = path;

		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "setReportHome:" + path);
		}
	}


	/**
	 * Validates parameters and the runtime license, and sets valid and statusMessage. valid is
	 * only ever set false here, so when the license fields are unchanged the result of the earlier
	 * validation stands.
	 */
	private synchronized void check()
	{
		String result = checkParameters(parameters);
		if(result != null)
		{
			valid = false;
			errorMessage = result;
		} else
		{
			if(uid == null || uid.trim().length() == 0)
			{
				valid = false;
				errorMessage = "Beginning with Version 4.0, users must have a runtime uid and key in order to call "+productName+
					" Engine Bean.  Please read "+JResource.getMessage("EngineBeanURL")+
					" file for usage or contact "+JResource.getMessage("Sale")+" for assistance.";
				return;
			}

			if(key == null || key.trim().length() == 0)
			{
				valid = false;
				errorMessage = "Please enter the runtime key information.";
				return;
			}

			// Normalised to "" so the cache comparison below does not treat a null extra key as a
			// change on every call.
			if(extraKey == null)
			{
				extraKey = "";
			}

			// revalidate only when the license information has changed
			if(!cachedUid.equals(uid) || !cachedKey.equals(key) || !cachedExtraKey.equals(extraKey))
			{
				// The cache is updated before validating, so the same uid, key and extra key are
				// not validated again on later calls even when validation failed.
				cachedUid = (uid == null? "" : uid);
				cachedKey = (key == null? "" : key);
				cachedExtraKey = (extraKey == null ? "" : extraKey);
				this.validateLicense(uid, key, extraKey);

				if(valid)
				{
					// The CPU count is shared by all instances and refreshed at most once an hour
					// (60 * 60 * 1000 = 3,600,000 ms).
					if(lastCheck == 0 || System.currentTimeMillis() - lastCheck > 60l * 60 * 1000)
					{
						cpuCount = SystemTools.getCPUs();
						lastCheck = System.currentTimeMillis();
					}
					boolean flexCPU = ReportEnv.isFlexCPU();
					int maxcpu = ReportEnv.getCPU();
					JRLog.trace(4, "Trace info\n"+(flexCPU ? "Flex CPU(s) is ":
						". Max CPU(s) is ")+cpuCount+" License is "+maxcpu);

					if(flexCPU)
					{
						// A flexible-CPU token is built once per process, and only on machines
						// with more than one CPU.
						if(cpuToken == null && cpuCount > 1)
							cpuToken = CPUToken.buildToken(maxcpu, cpuCount, this);
					} else if(maxcpu != 0 && cpuCount > maxcpu)
					{
						valid = false;
						errorMessage = "The license you have acquired for "+ReportEnv.getProdNameFromKey()+
							" supports up to "+maxcpu+
							" CPU(s). You cannot run the product in your computer "+
							"which has "+cpuCount+" CPU(s).";
					}
				}
			}
		}
		if(JRLog.isTrace(5))
			JRLog.trace(5,"check:"+errorMessage);
	}



	public String getReportName()
	{
		return reportName;
	}

	public void setReportName(String reportName_)
	{
		reportName = reportName_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setReportName "+reportName_);
	}

	public void setCatName(String newname)
	{
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setCatName "+newname);
		String tmp = catName;
		catName = newname;
		if(! newname.equalsIgnoreCase(catName))
			catName = tmp;
	}

	public String getCatName()
	{
		return catName;
	}

	public PageACL getPageACL()
	{
		return reportSetEngine == null ? null : reportSetEngine.getPageACL();
	}

	public PageACL getPageACL(String reportId, String pageId)
	{
		return reportSetEngine == null ? null : reportSetEngine.getPageACL(reportId, pageId);
	}

	public void setSID(String sid)
	{
		this.sid = sid;
	}

	public void setPageNumbers(int[] numbers)
	{
		communicatorIds = numbers;
	}

	public int[] getPageNumbers()
	{
		return communicatorIds;
	}

	public String getSID()
	{
		return sid;
	}

	/**
	 * Uses the report set engine when there is one. Otherwise it loads the named report set
	 * temporarily, reads its security flag and frees it. Any failure yields false.
	 */
	public boolean hasPageSecurity()
	{
		boolean rst = false;
		Communicator cs;
		if(getRptSetEngine() != null)
		{
			try
			{
				rst = reportSetEngine.hasSecurity();
			} catch(Exception ex)
			{
				lastError = ex;
			}
		} else if(reportName != null && !reportName.equals(""))
		{
			rst = false;
			cs = null;
			JetRptReportSet rptSet;
			try
			{
				JetUUniverse catlg = this.getCatalog();
				if(catlg == null && ensureLoaded())
					catlg = getCatalog();

				rptSet = loadReportSet(reportName, null, catlg);
			} catch(ReadFailureException ex)
			{
				running = false;
				statusMessage = "Error: Cannot open the report \""+reportName+"\"!";
				lastError = ex;
				return rst;
			} catch(NullPointerException e)
			{
				return rst;
			}
			rst = ObjectLogicFactory.getReportLogic().isSecurity(rptSet.getCurReport());
			rptSet.free();
			rptSet = null;
		}

		return rst;
	}

	public boolean hasPageSecurity(String reportId, String pageId)
	{
		boolean rst = false;
		Communicator cs;
		if(getRptSetEngine() != null)
		{
			try
			{
				rst = reportSetEngine.hasSecurity(reportId, pageId);
			} catch(Exception ex)
			{
				lastError = ex;
			}
		} else if(reportName != null && !reportName.equals(""))
		{
			rst = false;
			cs = null;
			JetRptReportSet rptSet;
			try
			{
				JetUUniverse catlg = this.getCatalog();
				if(catlg == null && ensureLoaded())
					catlg = getCatalog();

				rptSet = loadReportSet(reportName, null, catlg);
			} catch(ReadFailureException ex)
			{
				running = false;
				statusMessage = "Error: Cannot open the report \""+reportName+"\"!";
				lastError = ex;
				return rst;
			} catch(NullPointerException e)
			{
				return false;
			}
			rst = ObjectLogicFactory.getReportLogic().isSecurity(rptSet.getReport(reportId));
			rptSet.free();
			rptSet = null;
		}

		return rst;
	}

	/**
	 * Returns -1 until a report set engine with a data stream is available. After that it returns
	 * 0 for landscape or 1 for portrait, and a square page counts as portrait.
	 */
	public int getPageOrientation()
	{
		if(getRptSetEngine() != null)
		{
			JetRptReportSet rptSet = reportSetEngine.getReportSet();
			Communicator cs = null;
			if(rptSet != null)
			{
				String reportId = rptSet.getCurReportId();
				cs = reportSetEngine.getCommunicator(reportId, null, true);
			}
			if(cs != null)
			{
				try
				{
					DataStream ds = (DataStream)cs.getDataStream(0);
					Rectangle r = ds.getPageArea();
					// 0: landscape, 1: portrait
					if(r.width > r.height)
					{
						pageOrientation = 0;
					} else {
						pageOrientation = 1;
					}
				} catch(JRStopEngineException ex)
				{
				}
			}
		}
		return pageOrientation;
	}

	/**
	 * The listener list is created lazily, and adding the same listener twice has no effect.
	 */
	public void addEngineListener(EngineErrorListener fl)
	{
		if(engineListeners == null)
		{
			engineListeners = new Vector(3);
		}
		if(!engineListeners.contains(fl))
			engineListeners.addElement(fl);
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"addEngineListener "+fl);
	}

	public EngineErrorListener getErrorListener()
	{
		return errorListener;
	}

	public void clearListener()
	{
		errorListener.clear();
	}

	public void removeEngineListener(EngineErrorListener fl)
	{
		if(engineListeners != null)
		{
			engineListeners.removeElement(fl);
			// The list is dropped when it becomes empty, so the next add creates it again.
			if(engineListeners.size() == 0)
				engineListeners = null;
		}
		if(getRptSetEngine() != null)
			getRptSetEngine().removeEngineListener(fl);
	}

	public String getParamValues()
	{
		return paramValues;
	}

	public void setParamValues(String paramValues_)
	{
		this.paramValues = paramValues_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setParamValues "+paramValues_);
	}

	public String getParamFile()
	{
		return paramFile;
	}

	public void setParamFile(String paramFile_)
	{
		this.paramFile = paramFile_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setParamFile "+paramFile_);
	}

	public void setParamValues(Properties properties)
	{
		paramProperties = properties;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setParamValues "+properties);
	}

	public Properties getParamProperties()
	{
		return paramProperties;
	}

	public String getResultFile()
	{
		return resultFile;
	}

	public void setResultFile(String resultFile_)
	{
		this.resultFile = resultFile_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setResultFile "+resultFile_);
	}

	/**
	 * Routes data through the result-file driver. For example, "a.rst" becomes
	 * "jrquery:/jet.universe.resultfile.UResultFileResultSet;a.rst".
	 */
	public void setResultSet(String filename)
	{
		dataDriver = "jrquery:/jet.universe.resultfile.UResultFileResultSet;" + filename;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setResultSet "+filename);
	}

	/**
	 * The argument is ignored and the current data driver is returned.
	 */
	public String getResultSet(String filename)
	{
		return dataDriver;
	}

	public void	setDataDriver(String dataDriver_)
	{
		this.dataDriver = dataDriver_;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setDataDriver "+dataDriver_);
	}

	public void	setDataDriver(String dataDriver_, String dataSetName)
	{
		this.dataDriver = dataDriver_;
		this.dataSetName = dataSetName;
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"setDataDriver "+dataDriver_+","+dataSetName);
	}

	public String getDataSetName()
	{
		return dataSetName;
	}

	public String getDataDriver()
	{
		return dataDriver;
	}

    public String getLoadReport()
    {
        return loadMode;
    }

    /**
     * "no" in any case is only recorded. Any other value runs the report first, and is recorded
     * only when the run ends with status "OK". A null argument throws.
     */
    public void setLoadReport(String loadReport_)
    {
        if(loadReport_.equalsIgnoreCase("no"))
        {
            loadMode = loadReport_;
        } else
        {
            runReport();
            if(statusMessage != null && statusMessage.equals("OK"))
                loadMode = loadReport_;
        }
    }

	public void setThrowException(boolean b)
	{
		throwException = b;
	}

	public boolean getThrowException()
	{
		return throwException;
	}

	public void started(){}

	/**
	 * Ends pipe mode and clears the logging context pushed for this run.
	 */
	public void finished()
	{
		pipe = false;
        JRLoggingUtil.removeNDC();
        NDC.remove();
	}

	public void setIsPipe(boolean pipe)
	{
		this.pipe = pipe;
	}

	/**
	 * Records the worker's error and wakes a thread waiting on this engine's monitor.
	 */
	public void ThreadException(java.lang.Thread th, Throwable e)
	{
		threadError = e;
		lastError = e;
		synchronized(this)
		{
			try
			{
				notify();
			} catch(Exception ex)
			{
			}
		}
	}

	public Throwable getThrowable()
	{
		// An error from the worker thread takes precedence over one collected by the error
		// handler.
		return threadError != null ? threadError : errorListener.getError();
	}

	public Vector getErrors()
	{
		return memoryAppender.getErrorsByID(this.ndcName);
	}

	public boolean loadReport() throws Exception
	{
		runCurrentReport();
		// Success means no error has been recorded in lastError.
		return lastError == null;
	}

	public void runReportInRptSystem() throws Exception
	{
		errorListener.clear();
		running = false;
		statusMessage = "Busy";

		JRLog.indent(toString());
        long startTime = System.currentTimeMillis();
        if(JRLog.isTrace(6))
        	JRLog.trace(6, "runReportInRptSystem()");

        try
        {
            loadReport();
			// Status becomes "OK" only when saving succeeds. If save returns false, status stays
			// "Busy".
			if(save(resolveFilePath()))
				statusMessage = "OK";
        } catch (Exception e)
        {
            statusMessage = "Error!";
    	    errorMessage2 = e.getMessage();
            handleError(e);
        }

		long endTime = System.currentTimeMillis();
		if(JRLog.isTrace(6))
		JRLog.trace(6, "runReportInRptSystem(), [ELAPSED]:"+(endTime - startTime)+"[ms]");

        JRLog.deIndent(toString());

	}

    public void runReport(boolean saveToFile)
    {
    	if(logger.isDebugEnabled())
        debugStart = System.currentTimeMillis();

    	if(saveToFile)
    	{
    		runReport();
    	}else
    	{
    		runReportWithoutRst();
    	}
    }

    private void runReportWithoutRst()
    {
		errorListener.clear();
		// The license check comes first, and an invalid license leaves the message in status
		// without running anything.
		check();
		if(!valid)
		{
			statusMessage =errorMessage;
			return;
		}

		running = false;

		JRLog.indent(toString());
        long startTime = System.currentTimeMillis();
        if(JRLog.isTrace(6))
        	JRLog.trace(6, "runReportWithOutRst()");
        if(logger.isDebugEnabled())
        debugStart = System.currentTimeMillis();

        try{
        // An exception here goes only to lastError. Status is driven by the thread error alone.
        reportSetEngine.runReport();
        } catch(Exception ex)
        {
        	lastError = ex;
        }
        if(getThreadError() != null)
        	statusMessage = getThreadError().getMessage();
        else
        	statusMessage = "OK";
		long endTime = System.currentTimeMillis();
		if(JRLog.isTrace(6))
		JRLog.trace(6, "runReportWithOutRst(), [ELAPSED]:"+(endTime - startTime)+"[ms]");

        JRLog.deIndent(toString());
    }

	/**
	 * Returns null when the license check fails, when the user limit is exceeded, or when loading
	 * fails. The reason is left in status.
	 */
	public Communicator getReportCommunicator()
	{
		Communicator rst = null;
		running = false;

		statusMessage = "Busy";

		check();
		if(!valid)
		{
			statusMessage = errorMessage;
			return null;
		}
		int max = ReportEnv.getUsers();
		if (logger.isDebugEnabled())
		logger.debug("Trace info \nLicenseUsers: " + max);
		// A licensed user count of 0 means no limit.
		if(max != 0 && countUsers() > max)		{
			displayMessage=
			        "The license you have acquired for "+ReportEnv.getProdNameFromKey()+
	                " supports up to "+max+" User(s).  You cannot run the product in your computer "+
	                "which has "+countUsers()+" User(s).";
			statusMessage = displayMessage;
			if (logger.isDebugEnabled())
			logger.debug("Trace info \nerrorRptHomeInfo: "+displayMessage);

			return rst;
		}

		// The previous run is ended before a new report is loaded.
		exit();

		try{
			if(loadReport())
			rst = getCommunicator();
		} catch (Exception e)
        {
            statusMessage = "Error!";
            errorMessage2 = e.getMessage();
            if(logger.isErrorEnabled())
            logger.error("", e);
        }
        finally
        {
            // Reset whether or not loading succeeded.
            runtimeInfo = true;
        }
		return rst;
	}

	public void waitForEngineFinish()
	 {
        running = false;
		Communicator com = getCommunicator();
		// Blocks only when the engine does not run in the caller's thread.
		if(!currentThread)
			attachCommunicator(com);
	 }

	void attachCommunicator(Communicator com)
	{
		running = false;
		// Only a JCommunicator can be waited on. Other communicators return at once.
		if(com != null && com instanceof JCommunicator)
		{
			JCommunicator jcom = (JCommunicator)com;
			jcom.waitFinished();
		}
	}

	/**
	 * Looks in the catalog first, then in groups StyleLoader has already loaded, then in the file
	 * stylePath + name + "_stl.xsd" (for example "Blue" gives "Blue_stl.xsd"). Returns null if the
	 * load fails.
	 */
	public JetUStyleGroup loadGroup(String styleName)
	{
		if(JRLog.isTrace(6))
			JRLog.trace(6, tracePrefix()+"loadGroup "+styleName);
		JetUStyleGroup rst = null;
		JetUUniverse catlg = getCatalog();
		if(catlg != null && catlg.root != null )
			rst = catlg.root.getGroupByName(styleName);
		if(rst == null)
			rst =(JetUStyleGroup)StyleLoader.loadedGroups.get(styleName);
		if(rst == null)
		{
			StyleLoader loader = new StyleLoader();
			try{
				rst = loader.loadStyleGroup(ReportEnv.stylePath+styleName+"_stl.xsd");
			}catch(LoadXSDException LXE)
			{
				if(logger.isErrorEnabled())
				logger.error("", LXE);
			}
		}
		return rst;
	}

	/**
	 * Applies matching styles to every template object in the report tree. A null group changes
	 * nothing, and objects whose trimmed style name is not in the group keep their style.
	 */
	public void setStyle(JetRptReportPanel report, JetUStyleGroup styleGroup)
	{
		TreeIterater tree = new TreeIterater(report, false);
		JetObject obj;
		while((obj = (JetObject)tree.next()) != null)
		{
			JetUStyleNode styleNode = null;
			JRObjectTemplate object = null;
			if(obj instanceof JRObjectTemplate && styleGroup != null)
			{
				object	= (JRObjectTemplate)obj;
				String style_Name = ((String)object.style.getObject()).trim();
				styleNode = styleGroup.getStyleByName(style_Name);
				if(styleNode != null)
					styleNode.apply(object);
			}
		}
	}

	public boolean isRepaintLevel()
	{
		return repaintLevel;
	}

    public boolean save(String filePath) throws Exception {
    	boolean saved = false;
    	// The token is checked before any work is done. start is taken again once the communicator
    	// is attached, so the reported time covers only the export. With no communicator, the time
    	// since the method began is reported and false is returned.
    	if(cpuToken!=null){
    		cpuToken.checkToken(this,0L,true);
    		tokenState = 1;
    	}
    	Communicator communicator = getCommunicator(false);
        long start = System.currentTimeMillis();
        if (communicator != null) {
            elementAdded = false;
            attachCommunicator(communicator);
        	start = System.currentTimeMillis();
            RSTExporter exporter = RSTExporterFactory.createRSTExporter(0,filePath);
            
        	Object sheetContainer = null;
        	Object container = null;
            String reportSetId=reportSetEngine.getReportSet().getCurReportId();
            JetRptReport currentReport = reportSetEngine.getReportSet().getCurReport();
            String reportId = currentReport.getCurViewName();
            // A page-filtered communicator is converted to a JCommunicator before export. Any
            // other communicator goes to the exporter unchanged.
            if(communicator instanceof PageFilter){
            	JCommunicator jcomm =new ConvertToJCommunicator((PageFilter)communicator);
            	exporter.setCommunicators(reportSetId,reportId,jcomm);
            }else
            	exporter.setCommunicators(reportSetId,reportId, communicator);
            String [] reportAttachInfo =new String[]{currentReport.getDisplayName()};
            Vector reportAttachInfos =new Vector();
            reportAttachInfos.add(reportAttachInfo);
            Hashtable reportAttachInfoHash =new Hashtable();
            reportAttachInfoHash.put(reportSetId,reportAttachInfos);
            exporter.setReportAttachInfos(reportAttachInfoHash);
            
            JFieldValueNLSManager nlsManager = reportSetEngine.getNlsManager(reportSetId,reportId);
            if(nlsManager!=null)
            	exporter.setNLSManager(reportSetId,reportId,nlsManager);

            
            // Each report set gets one info row of {view name, description, view display name}. A
            // null description or display name is written as "".
            Hashtable infoHash =new Hashtable();
            Vector infos =new Vector();
            String [] info=new String[3];
            info[0] = reportId;
            if (currentReport.getDescription() != null)
            	info[1] = currentReport.getDescription();
            else
            	info[1] = "";

            JetRptView rptView = currentReport.getCurrentViewObject();
            if (rptView.displayName.get() != null)
            	info[2]=rptView.displayName.get();
            else
            	info[2]="";
            infos.add(info);
            infoHash.put(reportSetId,infos);
            exporter.setReportInfos(infoHash);
            
            exporter.saveRSTFile();
            exporter.clear();
            saved = true;
            // statusMessage becomes "OK" only after the file is written and the exporter cleared.
            statusMessage = "OK";
        }
        
        if(cpuToken!=null){
    		long current = System.currentTimeMillis();
    		cpuToken.checkToken(this,current-start,false);
    		tokenState = -1;
    	}
        
        return saved;
    }
    /**
     * Returns the page count of the current report's communicator. With no report set or no
     * communicator it sets statusMessage and returns -1.
     */
    public int getTotalPageNumber() {
        int nPage = -1;
        JetRptReportSet reportSet=reportSetEngine.getReportSet();
        if(reportSet != null) {
        	String reportId = reportSet.getCurReportId();
            Communicator communicator =reportSetEngine.getCommunicator(reportId,null,true);
            if(communicator != null) {
                return communicator.getPageNum(); 
            }
        }
        
        statusMessage = "No report load";
        return nPage;
    }
    public void printStart()
    {
        printStatus = "Busy";
    }

    /**
     * notified when one printing job finished
     * 
     */
    public void printEnd()
    {
        printStatus = "OK";
    }

    /**
     * Shortest form: no print service or request, the print dialog is shown, no progress dialog,
     * cmmAPI false.
     */
    public void printReport(){
    	printReport(null, null, true, false, false);
    }
    
    public void printReport(Object printService, Object printRequest, boolean isDialogDisplayed, 
    	boolean allowPrintProgressDlg, boolean cmmAPI)
    {
    	printReport(printService, printRequest, isDialogDisplayed, allowPrintProgressDlg, cmmAPI, false);
    }
    /**
     * Print the report.
     *
     */
    public void printReport(Object printService, Object printRequest, boolean isDialogDisplayed, 
    	boolean allowPrintProgressDlg, boolean cmmAPI, boolean multiCopies)
    {
    	printReport(printService, printRequest, isDialogDisplayed, allowPrintProgressDlg, cmmAPI, multiCopies, null);
    }
    
    public void printReport(Object printService,Object printRequest, boolean isDialogDisplayed,boolean allowPrintProgressDlg,
			boolean cmmAPI, boolean multiCopies, String printerJobDescriptionMode) {
        printReport(printService, printRequest, isDialogDisplayed, allowPrintProgressDlg, cmmAPI, multiCopies, 
        	printerJobDescriptionMode, null);
    }

    public void printReport(Object printService,Object printRequest, boolean isDialogDisplayed, boolean allowPrintProgressDlg,
			boolean cmmAPI, boolean multiCopies, String printerJobDescriptionMode,String printerNoStr)
    {
        Communicator communicator = getCommunicator();
        if(communicator != null) {
        	try{
        		JReportSwingPrinter.printInSameProcess(parentFrame,
        				communicator, printService,isDialogDisplayed, printRequest,
        				allowPrintProgressDlg,this,cmmAPI,false,multiCopies,printerJobDescriptionMode,printerNoStr);
        	}catch(JRStopEngineException e){
        	}
        }
    }
    public void printReport(Object printService,boolean isDialogDisplayed, Object printRequest,boolean allowPrintProgressDlg,
			JReportPrintListener printListener,int copies, String printerNoStr,Vector fromToPage,String jobName)throws NoSuchPrintAttributeException
    {
        Communicator communicator = getCommunicator(); 
        if(communicator != null){
        	try
	        {
	        	JReportSwingPrinter.printInSameProcess(parentFrame,
	        		communicator, printService, isDialogDisplayed, printRequest,
	        		allowPrintProgressDlg, printListener,copies,false,true,printerNoStr,fromToPage,jobName);
	        }
	        catch(NoClassDefFoundError error)
	        {  
	        	JReportSwingPrintViewer_JDK12.print(parentFrame, 
	        		communicator, null, true, null,
	        		allowPrintProgressDlg, null, false, true,printerNoStr);
	        }
	        catch(JRStopEngineException e){
	        	JRLog.trace(5, e);
	        }
        }
    }
    public void printReport(ExportInfo exportInfo,Object printService,boolean isDialogDisplayed, Object printRequest,boolean allowPrintProgressDlg,
    		JReportPrintListener printListener,int copies, String printerNoStr,Vector fromToPage,String jobName) throws NoSuchPrintAttributeException {
    	Communicator communicator=getExportCommunicator(exportInfo);
    	if(communicator != null){
        	try
	        {
	        	JReportSwingPrinter.printInSameProcess(parentFrame,
	        		communicator,printService, isDialogDisplayed, printRequest,allowPrintProgressDlg,
	        		printListener,copies,false,true,printerNoStr,fromToPage,jobName);
	        }
	        catch(NoClassDefFoundError error)
	        {  
	        	JReportSwingPrintViewer_JDK12.print(parentFrame, 
	        		communicator, null, true, null,
	        		allowPrintProgressDlg, null, false, true,printerNoStr);
	        }
	        catch(JRStopEngineException e){
	        }
        }
	}

	/**
	 * Returns the status as it was, then resets it to "No report load" unless a job is still
	 * "Busy". A finished status can therefore be read only once.
	 */
	public String getPrintStatus()
    {
        String tmp = printStatus;

        if (!printStatus.equals("Busy"))
            printStatus = "No report load";
        
        return tmp;
    }

    public void setPrintStatus()
    {
        printStatus = "Printing";
    }
    
    /**
     * The Communicator itself serves as the Pageable, after being attached to this engine.
     */
    public Pageable ExportToPageable()
    {
        Communicator communicator = getCommunicator(); 
        attachCommunicator(communicator);
        return communicator;
    }
    
    public void exit() {
        // 60 * 1000 * 10 = 600000 ms, ten minutes. This is the same default that exit(Thread)
        // passes as 600 * 1000.
        exit(60 * 1000 * 10);
    }
    public void exit(int time) {
    	long exitStart = System.currentTimeMillis();
    	if(JRLog.isTrace(6))
    		JRLog.trace(6,new StringBuffer().append(tracePrefix()).append("exit within ").append(time).toString());
    	// Time spent waiting for the token is not charged, because exitStart is taken again after
    	// checkToken returns. tokenState is 1 while the token is held and -1 after the final
    	// check.
    	if(cpuToken!=null){
    		cpuToken.checkToken(this,0L,true);
    		tokenState = 1;
    		exitStart = System.currentTimeMillis();
    	}

        // Each shutdown step catches Throwable on its own, so a failing stopReport still lets
        // threads stop and memory clear. Only the latest failure is kept in lastError.
        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
            
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stopreport()").toString());
			}
            stopReport();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end stop").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stop all threads").toString());
			}
            stopAllThreads(time);
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end all threads").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("clear memory").toString());
			}
            clearMemory();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end memory").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        String header = (new StringBuffer().append(toString()).append('@').toString());
        if (universe != null){
            try{
            	// When exporting to an HTML file the universe is neither freed nor cleared. If
            	// free throws, the reference is still dropped.
            	if(!exportToHtmlFile){
            		if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("free cat")
		                        .toString());
					}
            		universe.free();
		            universe = null;
		            if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("end free cat")
		                        .toString());
					}
            	}
            }catch(Exception e){
            	JRLog.error(1, e);
            	universe = null;
            	if(logger.isErrorEnabled()){
            		logger.error("", e);
            	}
            }
        }

        if(reportPanel!=null){
        	reportPanel.free();
        	reportPanel = null;
        }
        
        
        
        if (reportSet != null) {

            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("free reportset")
                        .toString());
			}
        	reportSet.free();
        	reportSet = null;
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end free reportset")
                        .toString());
			}
        }

        clsInfo = null;
        clsInfos = null;

        if (reportSetEngine.getJndiContext() != null){
            try{
            	if (JRLog.isTrace(6)) {
					JRLog.trace(6,new StringBuffer().append(header).append("close jndi cnt")
	                        .toString());
				}
                reportSetEngine.getJndiContext().close();
            }catch(Throwable tw){
            	JRLog.error(1, tw);
            	if(logger.isErrorEnabled()){
            		logger.error("", tw);
            	}
            }
        }      

        // clearCaches() sets lastError back to null, so a failure recorded by the steps above is
        // no longer visible once exit returns.
        clearCaches();


		// debug is static and shared by every engine, so the decrement is guarded by the shared
		// bindLock.
		synchronized(bindLock){
			debug--;
		}
		
		if(logger.isDebugEnabled()){
			long exitTime = System.currentTimeMillis();
			Timestamp stamp = new Timestamp(exitTime);
			logger.debug(new StringBuffer().append("Trace info \n").append(toString()).append("@exit at@").append(stamp).append("@spend time@").append(exitTime-startTime).append("ms").toString());
		}
		// The final check reports the elapsed exit time, then release hands the token back.
		if(cpuToken!=null){
    		long current = System.currentTimeMillis();
    		cpuToken.checkToken(this,current-exitStart,false);
    		tokenState = -1;
    		cpuToken.release(this);
    	}
		

		// Release the memory appender namespace
		memoryAppender.releaseEngine(NDC.pop());
		JRLoggingUtil.removeNDC();
		NDC.remove();
		
    }
	public Communicator getCommunicator(String jrvFile ,int[] resultPages )throws IOException {
		Communicator communicator = null;
		try {
			RSTLoadControler controler = new RSTLoadControler(jrvFile);
			controler.openFile();
			String rid=null;
			String vid=null;
			Map reportInfos = controler.getReportInfos();
			Iterator reportInfoIt=reportInfos.keySet().iterator();
			// Only the first key the map's iterator yields is used. "noReportSet" leaves the view
			// id null. Otherwise the view id is element 0 of the first String[] stored under that
			// key.
			if(reportInfoIt.hasNext()){
				rid=(String)reportInfoIt.next();
				if(!rid.equals("noReportSet")){
					Vector vids=(Vector)reportInfos.get(rid);
					if(vids!=null&&vids.size()>0)			
						vid=((String[])vids.get(0))[0];
				}else vid=null;
			}
			communicator =	controler.getCommunicator(rid,vid);
			JFieldValueNLSManager nlsManager = controler.getNLSManager(rid,vid);
			// The controler stays open in cachedCatalogs, one vector per file, so loading the same
			// file twice keeps both controlers. clearCaches releases them all.
			if(cachedCatalogs==null){
				cachedCatalogs = new Hashtable();
			}
			Vector controlers = (Vector)cachedCatalogs.get(jrvFile);
			if(controlers==null){
				controlers = new Vector();
				cachedCatalogs.put(jrvFile,controlers);
			}
			controlers.add(controler);
			// The cast assumes that any communicator which comes with an NLS manager is a
			// PJFCommunicator. Otherwise a ClassCastException is thrown.
			if(nlsManager!=null)
				((PJFCommunicator)communicator).setFieldNLSManager(nlsManager);
			// When resultPages is given, the caller gets a PageFilter over those pages instead of
			// the loaded communicator.
			if(resultPages!=null){
				communicator = new PageFilter(communicator,resultPages);
			}
		}catch (VersionException e) {
			lastError = e;
			return null;
		}
        return communicator;       
    }
    
	public Communicator getCommunicator(String reportFile, int[] resultPages, String reportId, String viewId) throws IOException {
        Communicator communicator = null;
		try {
			RSTLoadControler controler = new RSTLoadControler(reportFile);
			controler.openFile();
			Map reportInfos = controler.getReportInfos();
			Iterator reportInfoIt=reportInfos.keySet().iterator();
			// A null or blank reportId is replaced by the first key in the file. A caller-given
			// viewId is kept unless that key is "noReportSet". A null viewId is then resolved from
			// the first entry stored under reportId, even for "noReportSet".
			if((reportId==null||reportId.trim().length()==0)&&reportInfoIt.hasNext()){
				reportId=(String)reportInfoIt.next();
				if(reportId.equals("noReportSet")){					
					viewId=null;
				}
			}
			if(viewId==null){
				Vector vids=(Vector)reportInfos.get(reportId);
				if(vids!=null&&vids.size()>0)
					viewId=((String[])vids.get(0))[0];
			}
			communicator =	controler.getCommunicator(reportId,viewId);
			JFieldValueNLSManager nlsManager = controler.getNLSManager(reportId,viewId);
			if(cachedCatalogs==null){
				cachedCatalogs = new Hashtable();
			}
			Vector controlers = (Vector)cachedCatalogs.get(reportFile);
			if(controlers==null){
				controlers = new Vector();
				cachedCatalogs.put(reportFile,controlers);
			}
			controlers.add(controler);
			if(nlsManager!=null)
				((PJFCommunicator)communicator).setFieldNLSManager(nlsManager);
			if(resultPages!=null){
				communicator = new PageFilter(communicator,resultPages);
			}
			

		}catch (VersionException e) {
			lastError = e;
			return null;
		}
        return communicator;       
	}
	public JCommunicator getJCommunicator() {
		JetRptReportSet reportSet=reportSetEngine.getReportSet();
		if(reportSet == null)
			return null;
		String reportId=reportSet.getCurReportId();
		return (JCommunicator)reportSetEngine.getCommunicator(reportId,null,true);
	}
    /**
     * Does nothing when reportSetEngine is null.
     */
    public void stopAllThreads(Thread thread,int time) {
    	if(reportSetEngine != null)
    		reportSetEngine.stopAllThreads(thread,time);
    }
    /**
     * Release failures are ignored, so one controler that fails to clear does not stop the rest
     * from being released.
     */
    private void releaseLoadControler(Object controler){
    	if(controler instanceof RSTLoadControler){
    		try {
				((RSTLoadControler)controler).clear();
			} catch (VersionException e) {
			}
    	}else if(controler instanceof RSDLoadControler){
    		try {
				((RSDLoadControler)controler).clear();
			} catch (IOException e) {
			}
    	}    	
    }
    private void clearCaches()
    {
    	this.fileNames = null;
    	this.firstLevelParams = null;
    	engineRuntimeInfo = null;
    	lastError = null;
    	// cacheLoadedCatalogs goes back to its initial value of true.
    	cacheLoadedCatalogs = true;
    	if(cachedCatalogs!=null){
    		Object controlers = null;
    		Enumeration controlersEnum = cachedCatalogs.elements();
    		while(controlersEnum.hasMoreElements()){
    			controlers = controlersEnum.nextElement();
    			for(int i=0;i<((Vector)controlers).size();i++){
    				releaseLoadControler(((Vector)controlers).get(i));
    			}
    		}
    		cachedCatalogs = null;
    	}
    }

	/**
	 * 600 * 1000 ms is ten minutes, the same default as exit().
	 */
	public void exit(Thread thread) {
        exit(thread, 600 * 1000);
    }
	/**
	 * Same shutdown sequence as exit(int), with the given thread passed to stopAllThreads. clsInfo
	 * and clsInfos are not cleared here.
	 */
	public void exit(Thread thread,int time) {
		long exitStart = System.currentTimeMillis();
    	if(cpuToken!=null){
    		cpuToken.checkToken(this,0L,true);
    		tokenState = 1;
    		exitStart = System.currentTimeMillis();
    	}

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
            
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stopreport()").toString());
			}
            stopReport();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end stop").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("stop all threads").toString());
			}
            stopAllThreads(thread, time);
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end all threads").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        try
        {
        	String header = (new StringBuffer().append(toString()).append('@').toString());
        	if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("clear memory").toString());
			}
            clearMemory();
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end memory").toString());
			}
        }
        catch(Throwable tw){
        	lastError = tw;
        	JRLog.error(1, tw);
        }

        String header = (new StringBuffer().append(toString()).append('@').toString());
        if (universe != null){
            try{
            	if(!exportToHtmlFile){
            		if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("free cat")
		                        .toString());
					}
            		universe.free();
		            universe = null;
		            if (JRLog.isTrace(6)) {
						JRLog.trace(6,new StringBuffer().append(header).append("end free cat")
		                        .toString());
					}
            	}
            }catch(Exception e){
            	JRLog.error(1, e);
            	universe = null;
            	if(logger.isErrorEnabled()){
            		logger.error("", e);
            	}
            }
        }

        if(reportPanel!=null){
        	reportPanel.free();
        	reportPanel = null;
        }
        
        
        
        if (reportSet != null) {

            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("free reportset")
                        .toString());
			}
        	reportSet.free();
        	reportSet = null;
            if (JRLog.isTrace(6)) {
				JRLog.trace(6,new StringBuffer().append(header).append("end free reportset")
                        .toString());
			}
        }

        if (reportSetEngine.getJndiContext() != null){
            try{
            	if (JRLog.isTrace(6)) {
					JRLog.trace(6,new StringBuffer().append(header).append("close jndi cnt")
	                        .toString());
				}
                reportSetEngine.getJndiContext().close();
            }catch(Throwable tw){
            	JRLog.error(1, tw);
            	if(logger.isErrorEnabled()){
            		logger.error("", tw);
            	}
            }
        }      

        clearCaches();


		synchronized(bindLock){
			debug--;
		}
		
		if(logger.isDebugEnabled()){
			long exitTime = System.currentTimeMillis();
			Timestamp stamp = new Timestamp(exitTime);
			logger.debug(new StringBuffer().append("Trace info \n").append(toString()).append("@exit at@").append(stamp).append("@spend time@").append(exitTime-startTime).append("ms").toString());
		}
		if(cpuToken!=null){
    		long current = System.currentTimeMillis();
    		cpuToken.checkToken(this,current-exitStart,false);
    		tokenState = -1;
    		cpuToken.release(this);
    	}
		

		// Release the memory appender namespace
		memoryAppender.releaseEngine(NDC.pop());
		JRLoggingUtil.removeNDC();
		NDC.remove();
		
	}
	public void clearMemory()
	{
		if (reportSetEngine != null)
		{
			reportSetEngine.clearMem();
		}
	}

	public void stopAllThreads(int paramInt)
	{
		if (reportSetEngine != null)
		{
			reportSetEngine.stopAllThreads(paramInt);
		}
	}

	public Communicator getCommunicator()
	{
		// engine must already be set. Null is returned when no report set is loaded.
		JetRptReportSet localJetRptReportSet = reportSetEngine.getReportSet();
		if (localJetRptReportSet == null)
		{
			return null;
		}
		return getCommunicator(localJetRptReportSet.getCurReportId());
	}

	public Communicator getCommunicator(boolean paramBoolean)
	{
		JetRptReportSet localJetRptReportSet = reportSetEngine.getReportSet();
		if (localJetRptReportSet == null)
		{
			return null;
		}
		return getCommunicator(localJetRptReportSet.getCurReportId(), null, paramBoolean);
	}

	public void stopReport()
	{
		if (reportSetEngine != null)
		{
			reportSetEngine.stopReportSet();
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report run";
	}

	public void stopReportSet()
	{
		if (reportSetEngine != null)
		{
			reportSetEngine.stopReportSet();
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report run";
	}

	public void stopReport(String[] paramArrayOfString, Vector[] paramArrayOfVector)
	{
		if (reportSetEngine != null)
		{
			reportSetEngine.stopReport(paramArrayOfString, paramArrayOfVector);
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report running.";
	}

	public void stopReport(String paramString1, String paramString2)
	{
		if (reportSetEngine != null)
		{
			reportSetEngine.stopReport(paramString1, paramString2);
		}
		this.statusOk = false;
		this.statusMessage = "Stop Report running.";
	}

	public void setShowInfoLevel(int paramInt)
	{
		JRLogger.setDebugLevel(paramInt);
		if (!JRLogger.hasConsoleOrFileAppender())
		{
			JRPatternLayout localJRPatternLayout = new JRPatternLayout();
			// A single console appender is kept in a static field and reused, so repeated calls do
			// not create new ones. It is attached only when no console or file appender exists.
			if (consoleAppender == null)
			{
				consoleAppender = new ConsoleAppender(localJRPatternLayout);
			}
			JRLogger.getRootLogger().addAppender(consoleAppender);
		}
	}

	public void closeLog()
	{
	}

	public boolean setLogFile(String paramString)
	{
		return JRLoggingUtil.configLog(paramString);
	}

	public void writeExternal(ObjectOutput paramObjectOutput)
			throws IOException
	{
		paramObjectOutput.writeObject(this.paramText);
		paramObjectOutput.writeObject(this.reportName);
		paramObjectOutput.writeObject(this.catName);
		paramObjectOutput.writeObject(this.serverPort);
		paramObjectOutput.writeObject(this.loadMode);
	}

	public void readExternal(ObjectInput paramObjectInput)
			throws IOException, ClassNotFoundException
	{
		this.paramText = ((String)paramObjectInput.readObject());
		this.reportName = ((String)paramObjectInput.readObject());
		this.catName = ((String)paramObjectInput.readObject());
		this.serverPort = ((String)paramObjectInput.readObject());
		// The fifth value is the flag written by writeExternal, but it goes through setLoadReport
		// instead of being assigned to flagValue. Reads must stay in the same order and count as
		// the writes in writeExternal.
		setLoadReport((String)paramObjectInput.readObject());
	}

	public String getStatus()
	{
		// Messages are appended to the current statusMessage, so a later call adds the error
		// sections again.
		Vector localVector1 = getErrors();
		int i = 0;
		if (localVector1 != null)
		{
			i = localVector1.size();
		}
		// statusOk with any message other than "OK" is treated as no report loaded.
		if ((this.statusOk) && (!this.statusMessage.equals("OK")))
		{
			this.statusMessage = "No Report Load";
			this.statusOk = false;
		}
		if (i > 0)
		{
			this.statusMessage = (this.statusMessage + "\n\nThe following error occurred while running the report:\n\n");
			for (int j = 0; j < i; j++)
			{
				JRLoggingEvent localJRLoggingEvent = (JRLoggingEvent)localVector1.elementAt(j);
				if (!StringTools.nullOrAllSpaces((String)localJRLoggingEvent.getMessage()))
				{
					this.statusMessage = (this.statusMessage + "=========" + localJRLoggingEvent.getMessage() + "\n\n");
				}
				else if (localJRLoggingEvent.getThrowableInformation() != null)
				{
					this.statusMessage = (this.statusMessage + "=========" + stackTraceText(localJRLoggingEvent) + "\n");
				}
			}
		}
		Vector localVector2 = this.errorListener.getErrors();
		int k = 0;
		if (localVector2 != null)
		{
			k = localVector2.size();
		}
		if (k > 0)
		{
			this.statusMessage = (this.statusMessage + "\n\nThe following error occurred while running the report:\n\n");
			for (int m = 0; m < k; m++)
			{
				String str = ((Throwable)localVector2.elementAt(m)).getMessage();
				if (!StringTools.nullOrAllSpaces(str))
				{
					this.statusMessage = (this.statusMessage + "=========" + str + "\n\n");
				}
			}
		}
		if (this.lastError != null)
		{
			this.statusMessage = (this.statusMessage + "\n\nThe following error occurred while running the report:\n\n");
			this.statusMessage += this.lastError;
		}
		// A null message becomes empty and still counts as OK.
		if (this.statusMessage == null)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Trace info \nPrompt info is a null string");
			}
			this.statusMessage = "";
			this.statusOk = true;
		}
		else if (!this.statusMessage.equals("No Report Load"))
		{
			this.statusOk = true;
		}
		// Errors recorded by errorListener turn off caching for this engine.
		if (k > 0)
		{
			this.cacheEnabled = false;
		}
		return this.statusMessage;
	}

	private static String stackTraceText(JRLoggingEvent paramJRLoggingEvent)
	{
		String str1 = "";
		String[] arrayOfString = paramJRLoggingEvent.getThrowableInformation().getThrowableStrRep();
		// No string representation gives an empty string.
		if ((arrayOfString != null) && (arrayOfString.length > 0))
		{
			for (int i = 0; i < arrayOfString.length; i++)
			{
				str1 = str1 + arrayOfString[i] + "\n";
			}
			return str1;
		}
		return str1;
	}

	public String getReason()
	{
		// An empty reason falls back to errorListener's status, and that value is kept for later
		// calls.
		if ((this.reasonText == null) || (this.reasonText.length() == 0))
		{
			this.reasonText = this.errorListener.getStatus();
		}
		return this.reasonText;
	}

	public boolean hasParameter()
	{
		return this.hasParams;
	}

	public RptInfo getRptInfo()
	{
		RptInfo localRptInfo = new RptInfo();
		if (getRptSetEngine() != null)
		{
			List localList = ObjectLogicFactory.getReportLogic().getUsedDataSet(this.reportSetEngine.getReportSet().getCurReport());
			Vector localVector = new Vector(localList);

			SpecialFields localObject = null;
			// Special fields come from the first data set the current report uses, or from null
			// when it uses none.
			if (!localVector.isEmpty())
			{
				JetRptDataSet localJetRptDataSet = (JetRptDataSet)localVector.get(0);
				localObject = this.reportSetEngine.getSpecialFields(localJetRptDataSet.getName());
			}
			else
			{
				localObject = this.reportSetEngine.getSpecialFields(null);
			}

			String str = localObject.getUserName().toString();

			localRptInfo.setUserName(str == null ? "" : str);
			Communicator localCommunicator = getCommunicator();
			localRptInfo.setPageNum(localCommunicator.getPageNum());
			localRptInfo.setRecordNum(((JCommunicator)localCommunicator).getRecNum());

			// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.f...]". A print date or time in
			// another form throws IllegalArgumentException.
			localRptInfo.setPrintStart(Timestamp.valueOf(localObject.getPrintDate().toString() + ' ' + localObject.getPrintTime()));
			// The end time is the moment of this call, not the time the report finished.
			localRptInfo.setPrintEnd(new Timestamp(System.currentTimeMillis()));
		}
		return localRptInfo;
	}

	public Vector getStyleGroupNames()
	{
		return new Vector(CssStyleSheetManager.getSupportStyleNameList());
	}

	public String getCurrStlGrpName()
	{
		// Lookup order: panel, then printer report set, then tray report set.
		String str = null;
		if (this.reportPanel != null)
		{
			str = this.reportPanel.stlGroup.get();
		}
		else if (this.printerReportSet != null)
		{
			String localObject1 = this.printerReportSet.getCurReportId();
			str = this.printerReportSet.getReport(localObject1).stlGroup.get();
		}
		else if (this.trayReportSet != null)
		{
			String localObject2 = this.trayReportSet.getCurReportId();
			str = this.trayReportSet.getReport(localObject2).stlGroup.get();
		}
		else
		{
			// With no panel or report set open, a temporary report set is opened just to read the
			// style group and is freed afterwards.
			Object localObject2 = null;
			boolean bool = false;
			// bool records whether this call loaded the catalog, so only a catalog loaded here is
			// freed again.
			if (getCatalog() == null)
			{
				bool = ensureLoaded();
			}
			try
			{
				localObject2 = loadReportSet(this.reportName, null, getCatalog());
			}
			catch (Exception localException)
			{
				if ((bool) && (this.catalogHandle != null))
				{
					this.catalogHandle.free();
					this.catalogHandle = null;
				}
				// If the report cannot be opened, null is returned.
				return str;
			}
			str = ((JetRptReportSet)localObject2).getReport(((JetRptReportSet)localObject2).getCurReportId()).stlGroup.get();
			((JetRptReportSet)localObject2).free();
			localObject2 = null;
			if ((bool) && (this.catalogHandle != null))
			{
				this.catalogHandle.free();
				this.catalogHandle = null;
			}
		}
		return str;
	}

	public boolean canRunReport()
	{
		// With no report set engine there is nothing running, so a report may run.
		boolean bool = true;
		JRptSetEngine localObject = getRptSetEngine();
		if (localObject != null)
		{
			bool = !localObject.isRunning();
			bool = (bool) && (!localObject.isStopping());
		}
		return bool;
	}

	/**
	 * Only keys that already exist in the target, in upper case, are overwritten. New names are
	 * never added to the target.
	 */
	private void copyMatchingParams(Hashtable paramHashtable1, Hashtable paramHashtable2)
	{
		Enumeration localEnumeration = paramHashtable2.keys();
		while (localEnumeration.hasMoreElements())
		{
			String str = (String)localEnumeration.nextElement();
			if (paramHashtable1.get(str.toUpperCase()) != null)
			{
				paramHashtable1.put(str.toUpperCase(), paramHashtable2.get(str));
			}
		}
	}

	/**
	 * Converts the prompt texts of the parameters (ParamDesc) from the encoding they were stored in
	 * to the one they are shown in (setConvertEncoding); with no conversion set they stay as they are.
	 */
	private void convertParams(Vector paramVector)
	{
		for (int i = 0; (paramVector != null) && (i < paramVector.size()); i++)
		{
			Object localObject = paramVector.elementAt(i);
			if (localObject instanceof ParamDesc)
			{
				ParamDesc localParamDesc = (ParamDesc)localObject;
				localParamDesc.setPrompt(Converter.convertString(localParamDesc.getPrompt(), this.convertFromEncoding, this.convertToEncoding));
			}
		}
	}

	private Vector collectParams(Vector paramVector, boolean paramBoolean1, boolean paramBoolean2)
	{
		// Parameters named in the sort list come first, in sort order. All others follow in
		// hashtable order. Null or empty input gives an empty vector.
		Vector localVector1 = new Vector();
		if ((paramVector != null) && (paramVector.size() > 0))
		{
			// Any exception here is swallowed. The caller then gets whatever was collected up to
			// that point, which may be empty.
			try
			{
				List localList = ObjectLogicFactory.getReportSetLogic().getSortParameters(this.reportSetEngine.getReportSet(), null);
				Hashtable localHashtable2 = ParamDesc.changedVectorToHash(paramVector);
				Hashtable localHashtable3 = this.reportSetEngine.getParamsBuffer();
				if (ParamDesc.hasNestedPara(localHashtable2))
				{
					localHashtable2 = getShowParamDescs(localHashtable2, paramBoolean1);
				}
				Hashtable localHashtable4 = new Hashtable(localHashtable2.size());
				copyMatchingParams(localHashtable3, localHashtable2);
				if (paramBoolean2)
				{
					addReferedParameters(localHashtable3, localHashtable2);
				}
				if (localList != null)
				{
					int i = localList.size();
					for (int j = 0; j < i; j++)
					{
						String str1 = (String)((Vector)localList).elementAt(j);
						// Names are compared in upper case, so a parameter matched under either
						// spelling is never added twice by the loop below.
						String str2 = str1.toUpperCase();
						Object localObject = localHashtable2.get(str1);
						if (localObject == null)
						{
							localObject = localHashtable2.get(str2);
						}
						if (localObject != null)
						{
							localHashtable4.put(str2, localObject);
							localVector1.addElement(localObject);
						}
					}
				}
				Enumeration localEnumeration = localHashtable2.keys();
				while (localEnumeration.hasMoreElements())
				{
					String str3 = (String)localEnumeration.nextElement();
					if (localHashtable4.get(str3.toUpperCase()) == null)
					{
						localVector1.addElement(localHashtable2.get(str3));
					}
				}
				// This becomes the working list that the parameter-change paths edit in place.
				this.dataContainers = localVector1;
				loadParamValues(localVector1, null);
			}
			catch (Exception localException)
			{
			}
		}
		return localVector1;
	}

	public Vector getReportParams()
			throws Exception
	{
		Vector localVector1 = this.reportSetEngine.getParameters();
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams() ori:" + localVector1);
		}
		Vector localVector2 = collectParams(localVector1, false, true);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams() " + localVector2);
		}
		return localVector2;
	}

	public Vector getReportParams(int paramInt)
			throws Exception
	{
		Vector localVector = this.reportSetEngine.getParameterList(paramInt);
		return collectParams(localVector, true, true);
	}

	public Vector getReportParams(int paramInt, boolean paramBoolean)
			throws Exception
	{
		Vector localVector = this.reportSetEngine.getParameterList(paramInt);
		return collectParams(localVector, paramBoolean, true);
	}

	public Hashtable getReportParamNames(int paramInt)
			throws Exception
	{
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParamNames() " + paramInt);
		}
		Hashtable reportParamNames = this.reportSetEngine.getParameterMap(paramInt);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParamNames() " + reportParamNames);
		}
		return reportParamNames;
	}

	public Vector getReportParams(Vector paramVector)
			throws Exception
	{
		Vector localVector1 = null;
		this.currentView = paramVector;
		JRLog.indent(toString());
		long l1 = System.currentTimeMillis();
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "getReportParams(" + paramVector + ")");
		}
		String[] arrayOfString = new String[paramVector.size()];
		for (int i = 0; (paramVector != null) && (i < paramVector.size()); i++)
		{
			arrayOfString[i] = ((String)paramVector.get(i));
		}
		localVector1 = this.reportSetEngine.getParamsForReports(arrayOfString);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams() ori:" + localVector1);
		}
		Vector localVector2 = collectParams(localVector1, false, true);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams() :" + localVector2);
		}
		long l2 = System.currentTimeMillis();
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "getReportParams(), [ELAPSED]:" + (l2 - l1) + "[ms]");
		}
		JRLog.deIndent(toString());
		return localVector2;
	}

	public Vector getReportParams(String paramString)
			throws Exception
	{
		return getReportParams(paramString, false);
	}

	public Vector getReportParams(String paramString, boolean paramBoolean)
			throws Exception
	{
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams() :" + paramBoolean);
		}
		// The user name is set before the parameters of report 0 are read.
		setUserName(paramString);
		Vector localVector1 = this.reportSetEngine.getParameterList(0);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams() ori:" + localVector1);
		}
		// Parameters are converted before being collected, unlike the other overloads.
		convertParams(localVector1);
		Vector localVector2 = collectParams(localVector1, paramBoolean, true);
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, tracePrefix() + "getReportParams():" + localVector2);
		}
		return localVector2;
	}

	public Vector getReportParams(String paramString1, String paramString2, String paramString3, boolean paramBoolean)
			throws Exception
	{
		Vector localVector = null;
		ParamDesc localParamDesc = null;
		if (JRLog.isTrace(6))
		{
			JRLog.trace(6, "getReportParams(" + paramString1 + "," + paramString2 + "," + paramString3 + "," + paramBoolean);
		}
		if (paramString2 != null)
		{
			int i = this.dataContainers == null ? 0 : this.dataContainers.size();
			int k = 0;
			for (int m = 0; m < i; m++)
			{
				localParamDesc = (ParamDesc)this.dataContainers.elementAt(m);
				if (localParamDesc.name.equalsIgnoreCase(paramString2))
				{
					k = 1;
					break;
				}
			}
			// A named parameter that is not in dataContainers gives null, not an empty list.
			if (k == 0)
			{
				return null;
			}
		}
		else if ((!paramBoolean) && (this.dataContainers != null))
		{
			Enumeration localEnumeration = getParamDescs().elements();
			while (localEnumeration.hasMoreElements())
			{
				ParamDesc localObject2 = (ParamDesc)localEnumeration.nextElement();
				// A full refresh, with no changed parameter, clears every "referred by" mark
				// before the parameters are collected again.
				localObject2.clearReferedBy();
			}
		}
		// With no new value given, the changed parameter's default value is used.
		if ((paramString3 == null) && (localParamDesc != null))
		{
			paramString3 = localParamDesc.getDefaultValue();
		}
		Object localObject1;
		if (!paramBoolean)
		{
			localObject1 = getReportParams(paramString1, localParamDesc, paramString3, false);
			int j = ((Vector)localObject1).size();
			for (int n = 0; n < j; n++)
			{
				Object localObject2 = ((Vector)localObject1).elementAt(n);
				if (!this.dataContainers.contains(localObject2))
				{
					this.dataContainers.add(localObject2);
				}
			}
			localVector = (Vector)localObject1;
		}
		else if ((paramString2 != null) && (this.dataContainers != null))
		{
			// The list is rebuilt only when the changed parameter is unknown, is itself a
			// parameter, or is referenced by others. Otherwise the current dataContainers list is
			// returned as it is.
			if ((localParamDesc == null) || (localParamDesc.IsParameters()) || (localParamDesc.isReferedBy()))
			{
				if ((localParamDesc != null) && (localParamDesc.IsParameters()))
				{
					// This first call uses the old value to find the parameters that depended on
					// it, so they can be removed before the new value's dependents are added.
					localObject1 = getReportParams(paramString1, localParamDesc, localParamDesc.getValue().toString(), true);
					int i1 = this.dataContainers.size();
					int i2 = localObject1 == null ? 0 : ((Vector)localObject1).size();
					ParamDesc localObject3;
					// remove the parameters that depend on the old value, remembering the position for the new ones
					outer:
					while (--i2 >= 0)
					{
						localObject3 = (ParamDesc)((Vector)localObject1).elementAt(i2);
						int i3 = this.dataContainers.size();
						do
						{
							if (--i3 < 0)
							{
								continue outer;
							}
							// i1 ends up at the index of the removed entry, so the new dependent
							// parameters go back into the same slot. If no name matches, i1 keeps
							// the last index scanned.
							i1 = i3;
						}
						while (!((ParamDesc)this.dataContainers.elementAt(i3)).name.equalsIgnoreCase(localObject3.name));
						this.dataContainers.removeElementAt(i3);
					}
					localObject1 = getReportParams(paramString1, localParamDesc, paramString3, false);
					localParamDesc.setValue(paramString3, null);
					i2 = localObject1 == null ? 0 : ((Vector)localObject1).size();
					// Inserting from last to first at one fixed index keeps the original order:
					// [A,B] at index 3 becomes B at 3, then A at 3, which gives A,B.
					while (--i2 >= 0)
					{
						this.dataContainers.insertElementAt(((Vector)localObject1).elementAt(i2), i1);
					}
				}
				else
				{
					localObject1 = getReportParams(paramString1, localParamDesc, paramString3, false);
				}
				localVector = this.dataContainers;
			}
			else
			{
				localVector = this.dataContainers;
			}
		}
		else if (this.currentView == null)
		{
			localVector = getReportParams(paramString1);
		}
		else
		{
			// With a view set, parameters are reread for report 2 instead of by name.
			localVector = getReportParams(2);
		}
		return collectParams(localVector, !paramBoolean, false);
	}

	public Vector paramValueChanged(String paramString1, String paramString2)
	{
		try
		{
			if (JRLog.isTrace(6))
			{
				JRLog.trace(6, tracePrefix() + "paramValueChanged() :" + paramString1 + "," + paramString2);
			}
			return getReportParams(this.currentReportName, paramString1, paramString2, true);
		}
		catch (Exception localException)
		{
			// Failure is logged and reported through logError, and the caller gets null.
			if (logger.isErrorEnabled())
			{
				logger.error(localException.getMessage(), localException);
			}
			logError(localException, "change parameter value failed . ");
		}
		return null;
	}

	public Vector getSortParameter()
			throws Exception
	{
		// Sort parameters are read only when no connection name is set. Otherwise the result is
		// null.
		if (this.connectionName == null)
		{
			try
			{
				if (!openReport())
				{
					return null;
				}
				this.statusMessage = "OK";
				// A tray report set takes precedence over the report panel.
				if (this.trayReportSet != null)
				{
					List localList = ObjectLogicFactory.getReportSetLogic().getSortParameters(this.trayReportSet, null);
					return new Vector(localList);
				}
				return this.reportPanel.getSortParameters();
			}
			catch (Exception localException)
			{
				// On failure the status and reason are set and null is returned instead of
				// throwing.
				this.statusMessage = "Error!";
				this.reasonText = localException.getMessage();
				handleError(localException);
			}
		}
		return null;
	}

	private String resolveFilePath()
	{
		String str1 = "";
		if (this.basePath.equals(""))
		{
			str1 = defaultFileName();
		}
		else
		{
			// If the last name component ends basePath, it is taken as a file path and used as is.
			// Example: "/data/out.pdf" gives name "out.pdf". "/data/out/" gives "out", which that
			// string does not end with, so the default file name is added under that directory.
			String name = new File(basePath).getName();
			if (name.equals("") || !basePath.endsWith(name))
			{
				str1 = directoryOf(this.basePath) + File.separator + defaultFileName();
			}
			else
			{
				str1 = this.basePath;
			}
		}
		return str1;
	}

    /**
     * Cuts the name at the last ".cls", so "/rpt/Sales.cls" gives "Sales" and "a.cls.bak" gives
     * "a". A name without ".cls" is returned whole.
     */
    private String defaultFileName() {
        String name = new File(this.filePath).getName();
        int dotIdx = name.lastIndexOf(".cls");
        if(dotIdx != -1)
            name = name.substring(0, dotIdx);

        return name;
    }

    public int getFetchingCount() {
        return -1;
    }

    public int getGroupingCount() {
        return -1;
    }

    public int getPagingCount() {
        return -1;
    }

    /**
     * Every registered listener receives ThreadException with an empty-message Exception, in
     * registration order. The return value is always false.
     */
    public boolean afterRun() {
        boolean result = false;
        if(this.engineListeners != null) {
            int count = this.engineListeners.size();

            for(int i = 0; i < count; ++i) {
                ((ThreadErrorListener)this.engineListeners.elementAt(i)).ThreadException(Thread.currentThread(), new Exception(""));
            }

            return result;
        } else {
            return result;
        }
    }

    public boolean preinitEngine() throws EngingPreinitException {
        return false;
    }

    /**
     * Requires reportSetEngine to be set. Returns null when the report set has no parameter
     * vector, not an empty table.
     */
    public Hashtable getParamDescs() {
        Vector parameters = this.reportSetEngine.getParameters();
        if(parameters != null){
            return ParamDesc.changedVectorToHash(parameters);
        }
        else{
            return null;
        }
    }

    // Keeps the parameters no other parameter refers to, plus their first shown dependents unless skipped.
    private Hashtable getShowParamDescs(Hashtable paramDescs, boolean skipDependents) {
        Hashtable result = new Hashtable();
        // The clone is what gets pruned, so the caller's table keeps every entry. The loop below
        // still reads descriptors from the original table.
        Hashtable topLevel = (Hashtable)paramDescs.clone();
        Vector referParams = ParamDesc.getReferPara(paramDescs);

        for(int i = 0; i < referParams.size(); ++i) {
            ParamDesc desc = (ParamDesc)referParams.get(i);
            // Names are compared upper-cased, so paramDescs must be keyed by upper-cased names for
            // referenced parameters to be removed.
            if(topLevel.containsKey(desc.getName().toUpperCase())) {
                topLevel.remove(desc.getName().toUpperCase());
            }
        }

        Enumeration keys = topLevel.keys();

        while(keys.hasMoreElements()) {
            ParamDesc desc = (ParamDesc)paramDescs.get(keys.nextElement());
            result.put(desc.getName().toUpperCase(), desc);
            if(!skipDependents) {
                Vector shown = new Vector();
                ParamDesc.getFirstShowParamDescs(paramDescs, shown, desc, desc.getStrValue());

                for(int i = 0; i < shown.size(); ++i) {
                    ParamDesc shownDesc = (ParamDesc)shown.get(i);
                    // A dependent whose upper-cased name is already present replaces the earlier
                    // entry.
                    result.put(shownDesc.getName().toUpperCase(), shownDesc);
                }
            }
        }

        return result;
    }

    /**
     * A null desc returns the full parameter list through the other overload. Otherwise the result
     * holds only the parameters affected by desc or its value.
     */
    public Vector getReportParams(String reportName, ParamDesc desc, String value, boolean noCascade) throws Exception {
        if(desc == null) {
            return this.getReportParams(reportName, true);
        } else {
            Hashtable paramsBuffer = this.reportSetEngine.getParamsBuffer();
            // An empty or missing buffer is rebuilt from the parameter vector, so lookups below
            // always have a table to search.
            if(paramsBuffer == null || paramsBuffer.size() == 0) {
                paramsBuffer = ParamDesc.changedVectorToHash(this.reportSetEngine.getParameters());
            }

            Vector related = null;
            if(!desc.IsParameters()) {
                related = desc.getReferedBy();
                if(related != null && !related.isEmpty()) {
                    // The new value is set before the referring parameters are refreshed, so they
                    // compute against it. The name and value are also kept in dataSetInfo and
                    // dataSetInfoValue.
                    desc.setValue(value, null);
                    this.dataSetInfo = desc.getName();
                    this.dataSetInfoValue = desc.getStrValue();
                    this.loadParamValues(related, desc);
                } else {
                    related = new Vector();
                }

                // desc comes first, then its referrers. For "A" referred to by B and C this gives
                // {"A","B","C"}. With no referrers it is {"A"}, and an empty vector is returned.
                String[] changedNames = new String[related.size() + 1];
                changedNames[0] = desc.getName();
                for(int i = 0; i < related.size(); ++i) {
                    changedNames[i + 1] = ((ParamDesc)related.get(i)).getName();
                }

                this.reportSetEngine.notifyChangedParameter(changedNames);
                return related;
            } else {
                related = new Vector();
                if(value != null) {
                    related = ParamDesc.getFirstLevelRelatedParamByValue(paramsBuffer, desc, value);
                } else {
                    // A null value falls back to the parameter's default value when finding
                    // related parameters.
                    related = ParamDesc.getFirstLevelRelatedParamByValue(paramsBuffer, desc, desc.getDefaultValue());
                }

                // noCascade keeps only the first-level parameters and skips the refresh.
                if(!noCascade && related != null && !related.isEmpty()) {
                    Hashtable relatedHash = ParamDesc.changedVectorToHash(related);
                    this.addReferedParameters(paramsBuffer, relatedHash);
                    Enumeration elements = relatedHash.elements();

                    while(elements.hasMoreElements()) {
                        Object element = elements.nextElement();
                        if(!related.contains(element)) {
                            // Parameters added by the cascade go in front of the first-level ones,
                            // each new one ahead of the previous.
                            related.insertElementAt(element, 0);
                        }
                    }

                    this.loadParamValues(related, (ParamDesc)null);
                }

                return related;
            }
        }
    }

    public void initParamsWithString(Hashtable params, Locale paramLocale) throws InvalidParameterException {
    }

    /**
     * Values already in params win; engine descriptors only fill missing keys, and params is
     * modified in place. Returns false when there is no engine. It also returns false when
     * afterInitParameter throws, after the exception is passed to each listener.
     */
    public boolean initParamsWithDesc(Hashtable params, Locale paramLocale) throws InvalidParameterException {
        boolean result = false;
        if(this.reportEngine != null) {
            Hashtable engineParams = this.reportEngine.getParamDescs();
            Enumeration keys = engineParams.keys();

            while(keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if(!params.containsKey(key)) {
                    params.put(key, engineParams.get(key));
                }
            }

            this.reportEngine.initParamsWithDesc(params, paramLocale, this.encoding);

            try {
                return this.reportEngine.afterInitParameter(this);
            } catch (Exception e) {
                if(this.engineListeners != null) {
                    int count = this.engineListeners.size();

                    for(int i = 0; i < count; ++i) {
                        ((ThreadErrorListener)this.engineListeners.elementAt(i)).ThreadException(Thread.currentThread(), e);
                    }

                    return result;
                } else {
                    return result;
                }
            }
        } else {
            return result;
        }
    }

    public Vector getDrivers(String driver) {
        if(this.reportEngine != null) {
            this.reportEngine.getDrivers(driver);
        }
        return null;
    }

    public void initDriver(String driver) {
        if(this.reportEngine != null) {
            this.reportEngine.initDriver(driver);
        }
    }

    public Vector getAvlGroupFields() {
        return this.reportSetEngine.getAvailableGroupFields();
    }

    public Hashtable getSubRptAvlGrp() {
        return this.reportEngine != null?this.reportEngine.getSubRptAvlGrp():null;
    }

    public Hashtable getParamToSubRpt() {
        return this.reportEngine != null?this.reportEngine.getParamToSubRpt():null;
    }

    private JReportEngine createReportEngine(JetUUniverse universe, JetRptReportPanel panel) {
        return this.createReportEngine(universe, panel, true);
    }

    /**
     * With useToken false the engine gets a null CPU token instead of the shared static one.
     */
    private JReportEngine createReportEngine(JetUUniverse universe, JetRptReportPanel panel, boolean useToken) {
        JReportEngine engine = new JReportEngine(universe, panel, this.currentThread, useToken ? cpuToken : null);

        engine.setID(this.engineId);
        engine.setStart(this.startTime);
        engine.setDHTML(this.dhtml);
        JetRptDataSource dataSource = null;
        String name;
        if(this.defaultValue.length() == 0 && this.catName.length() == 0) {
            dataSource = panel.getDataSource();
            byte[] formulae = dataSource.getFormulae();
            if(formulae != null && formulae.length > 0) {
                try {
                    name = dataSource.sNSourceName;
                } catch (Exception e) {
                    ;
                }
            }
        }

        if(this.sheetContainer != null) {
            name = panel.getInstName();
            // The sheet container's connection for this panel replaces this.connection. It stays
            // in place for later engines even when it is null.
            this.connection = this.sheetContainer.getConnection(name);
            this.wherePortionName = this.sheetContainer.getNamedWherePortion(name);
            this.wherePortionString = this.sheetContainer.getWherePortion(name);
            if(this.wherePortionName != null) {
                engine.setWherePortionName(this.wherePortionName);
            }

            if(this.wherePortionString != null) {
                engine.setWherePortionString(this.wherePortionString);
            }
        }

        if(this.userResultSet != null) {
            engine.setUserResultSet(this.userResultSet);
        }

        // The field connection is applied first. The four-string overload below runs afterwards
        // when any of its values is set.
        if(this.connection != null) {
            engine.setConnection(this.connection);
        }

        // One non-null value is enough to make this call; the others may be passed as null.
        if(this.connectionUrl != null || this.connectionUser != null || this.connectionPassword != null || this.connectionDriver != null) {
            engine.setConnection(this.connectionUrl, this.connectionUser, this.connectionPassword, this.connectionDriver);
        }

        engine.setFetchSupportInfo(this.fetchSupportInfo);
        engine.setPriority(this.priority);
        engine.setLocale(this.locale);
        engine.setEncoding(this.encoding);
        engine.setClientName(this.clientName);
        engine.setTimeZone(this.timeZone);
        engine.setServerInfo(this.serverInfo);
        engine.setSecurityData(securityData);
        engine.setSecurityContext(this.securityContext);
        engine.setUserName(this.userName);
        return engine;
    }

    /**
     * Uses the same limit for the catalog cache and the report cache.
     */
    public static void setCacheSize(int size) {
        setCacheSize(size, size);
    }

    /**
     * A limit is applied only when it is not below the number of entries already cached. With 5
     * catalogs cached, setCacheSize(3, n) leaves the catalog cache unchanged, while 5 or more is
     * applied. A null name list counts as 0.
     */
    public static void setCacheSize(int catSize, int rptSize) {
        JetCManager cach = new JetCManager();
        int cached = cach.getCachedCatNames() == null?0:cach.getCachedCatNames().size();
        if(cached <= catSize) {
            cach.setCatCacheSize(catSize);
            cach.cacheLoadedCatalogs(true);
        }

        cached = cach.getCachedRptNames() == null?0:cach.getCachedRptNames().size();
        if(cached <= rptSize) {
            cach.setRptCacheSize(rptSize);
            cach.cacheLoadedReports(true);
        }
    }

    public boolean saveRunnableResult(String fileName) {
        return this.saveRSD(fileName);
    }

    public boolean saveRunnableResult(String fileName, boolean zip) {
        return this.writeRSD((Communicator)null, fileName, zip);
    }

    public boolean saveRunnableResult(Communicator communicator, String fileName) {
        return this.writeRSD(communicator, fileName, false);
    }

    public boolean exportToRst(String source, String target) {
        boolean result = false;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() :" + source + "," + target);
        }

        try {
            long copied = ExportUtil.cloneRSTFile(source, target);
            // Success means the clone reported a positive count. An IOException is logged and
            // yields false.
            result = copied > 0L;
        } catch (IOException e) {
            if(logger.isErrorEnabled()) {
                logger.error("", e);
            }
        }

        return result;
    }

    public boolean exportToRst(String fileName) {
        boolean result = false;
        // extraName holds for this export only and is reset afterwards. disableFileFlag runs
        // even when no communicator was found and enableFileFlag was never called.
        this.extraName = this.getIndexedReportName(0);
        Communicator communicator = this.getCommunicator();
        if(communicator != null) {
            this.enableFileFlag((String)null, (String)null);
            result = this.exportWithCommunicator(communicator, fileName, false);
        }

        this.extraName = null;
        this.disableFileFlag(null, null);
        return result;
    }

    public boolean exportToRst(String fileName, boolean zip) {
        boolean result = false;
        this.extraName = this.getIndexedReportName(0);
        Communicator communicator = this.getCommunicator();
        if(communicator != null) {
            this.enableFileFlag((String)null, (String)null);
            result = this.exportWithCommunicator(communicator, fileName, zip);
        }

        this.extraName = null;
        this.disableFileFlag(null, null);
        return result;
    }

    private boolean exportWithCommunicator(Communicator communicator, String fileName, boolean zip) {
        return this.exportWithCommunicatorPort(communicator, fileName, zip, 0);
    }

    private boolean exportWithCommunicatorPort(Communicator communicator, String fileName, boolean zip, int exporterType) {
        boolean result = false;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() :" + fileName + "," + zip + "," + exporterType);
        }

        try {
            // fileName must be non-null here; an empty name becomes the default export name plus
            // ".rst".
            if(fileName.equals("")) {
                fileName = this.defaultFileName() + ".rst";
            }

            this.addElement = false;
            RSTExporter exporter = RSTExporterFactory.createRSTExporter(exporterType, fileName);
            String tempName = null;
            String tempText = null;
            String reportId = this.reportSetEngine.getReportSet().getCurReportId();
            JetRptReport report = this.reportSetEngine.getReportSet().getCurReport();

            String viewName = report.getCurViewName();
            exporter.zipRST(zip);
            exporter.setCatalogPath(report.getResourcePath());
            // PageFilter communicators are wrapped in ConvertToJCommunicator before they are
            // handed to the exporter.
            if(communicator instanceof PageFilter) {
                exporter.setCommunicators(reportId, viewName, new ConvertToJCommunicator((PageFilter)communicator));
            } else {
                exporter.setCommunicators(reportId, viewName, communicator);
            }

            String[] attachInfo = new String[]{report.getDisplayName()};
            Vector attachList = new Vector();
            attachList.add(attachInfo);
            Hashtable attachInfos = new Hashtable();
            attachInfos.put(reportId, attachList);
            exporter.setReportAttachInfos(attachInfos);
            JFieldValueNLSManager nlsManager = this.reportSetEngine.getNlsManager(reportId, viewName);
            if(nlsManager != null) {
                exporter.setNLSManager(reportId, viewName, nlsManager);
            }

            Hashtable reportInfos = new Hashtable();
            Vector infoList = new Vector();
            // Layout: [view name, report description or "", display name of the current view or
            // ""].
            String[] viewInfo = new String[3];
            viewInfo[0] = viewName;
            if(report.getDescription() != null) {
                viewInfo[1] = report.getDescription();
            } else {
                viewInfo[1] = "";
            }

            JetRptView vm = report.getCurrentViewObject();
            if (vm.displayName.get() != null) {
                viewInfo[2] = vm.displayName.get();
            } else {
                viewInfo[2] = "";
            }

            infoList.add(viewInfo);
            reportInfos.put(reportId, infoList);
            exporter.setReportInfos(reportInfos);

            try {
                exporter.saveRSTFile();
            } catch (JRStopEngineException e) {
                if(JRLog.isTrace(6)) {
                    JRLog.trace(6, "engine be stopped");
                }
            }

            exporter.clear();
            // true requires the target file to exist after saving; statusMessage becomes "OK" only
            // in that case.
            if(this.checkFileExists(fileName)) {
                result = true;
                this.statusMessage = "OK";
            }
        } catch (FileNotFoundException e) {
            this.handleExportError(e);
        } catch (VersionException e) {
            this.handleExportError(e);
        }

        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() : finish");
        }

        return result;
    }

    /**
     * Keys of reportViews are report ids and values are Vectors of view names. Ids with no report
     * are skipped. A null vector adds attach info but no view info for that report. Unlike the
     * single-report export, true does not depend on the file existing.
     */
    public boolean exportToRst(Map reportViews, String fileName, boolean zip) {
        boolean result = false;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst() :" + fileName + "," + zip + "," + reportViews);
        }

        try {
            if(fileName == null || fileName.equals("")) {
                fileName = this.defaultFileName() + ".rst";
            }

            this.addElement = false;
            RSTExporter exporter = RSTExporterFactory.createRSTExporter(0, fileName);
            String tempName = null;
            String reportId = null;
            String tempText = null;
            Iterator reportIds = reportViews.keySet().iterator();
            Hashtable reportInfos = new Hashtable();
            Hashtable attachInfos = new Hashtable();
            exporter.zipRST(zip);

            while(reportIds.hasNext()) {
                reportId = (String)reportIds.next();
                tempText = null;
                JetRptReport report = this.reportSetEngine.getReportSet().getReport(reportId);

                if(report != null) {
                    exporter.setCatalogPath(report.getResourcePath());
                    String[] attachInfo = new String[]{report.getDisplayName()};
                    Vector attachList = new Vector();
                    attachList.add(attachInfo);
                    attachInfos.put(reportId, attachList);
                    Vector viewNames = (Vector)reportViews.get(reportId);
                    Vector infoList = new Vector();
                    if(viewNames != null) {
                        if(viewNames.size() == 0) {
                            // An empty vector means the current view, and that name is added to
                            // the caller's vector.
                            viewNames.add(report.getCurViewName());
                        }

                        for(int i = 0; i < viewNames.size(); ++i) {
                            String viewName = (String)viewNames.get(i);
                            this.extraName = this.buildIndexedName(reportId, 0);
                            Communicator communicator = this.getCommunicator(reportId, viewName);
                            if(communicator == null) {
                                // A missing communicator for any view ends the export with false,
                                // and nothing is saved.
                                return result;
                            }

                            if(communicator instanceof PageFilter) {
                                exporter.setCommunicators(reportId, viewName, new ConvertToJCommunicator((PageFilter)communicator));
                            } else {
                                exporter.setCommunicators(reportId, viewName, communicator);
                            }

                            JFieldValueNLSManager nlsManager = this.reportSetEngine.getNlsManager(reportId, viewName);
                            if(nlsManager != null) {
                                exporter.setNLSManager(reportId, viewName, nlsManager);
                            }

                            String[] viewInfo = new String[3];
                            viewInfo[0] = viewName;
                            if(report.getDescription() != null) {
                                viewInfo[1] = report.getDescription();
                            } else {
                                viewInfo[1] = "";
                            }

                            JetRptView rpt = report.getCurrentViewObject();
                            if(rpt.displayName.get() != null) {
                                viewInfo[2] = rpt.displayName.get();
                            } else {
                                viewInfo[2] = "";
                            }

                            infoList.add(viewInfo);
                        }

                        reportInfos.put(reportId, infoList);
                    }
                }
            }

            exporter.setReportAttachInfos(attachInfos);
            exporter.setReportInfos(reportInfos);

            try {
                exporter.saveRSTFile();
            } catch (JRStopEngineException e) {
                if(JRLog.isTrace(6)) {
                    JRLog.trace(6, "engine be stopped");
                }
            }

            exporter.clear();
            result = true;
        } catch (VersionException e) {
            this.handleExportError(e);
        }

        this.extraName = null;
        if(JRLog.isTrace(6)) {
            JRLog.trace(6, this.tracePrefix() + "exportToRst(): finish");
        }

        return result;
    }

    /**
     * Exports with a fixed set of options; the communicator's memory is released once the export
     * returns.
     */
    public boolean exportToHtml(String source, String target) {
        try {
            Communicator communicator = this.getCommunicator(source, this.communicatorIds);
            boolean result = this.exportToHtml(communicator, target, false, true, false, true, true, true, 0, false, false, (String)null, -1, 1);
            communicator.clearMem();
            return result;
        } catch (IOException e) {
            if(logger.isErrorEnabled()) {
                logger.error("", e);
            }

            return false;
        }
    }

    /**
     * The flags and i are passed through in the same order, with the same trailing options as the
     * two-argument form.
     */
    public boolean exportToHtml(String source, String target, boolean z, boolean z1, boolean z2, boolean z3, boolean z4, boolean z5, int i) {
        try {
            Communicator communicator = this.getCommunicator(source, this.communicatorIds);
            boolean result = this.exportToHtml(communicator, target, z, z1, z2, z3, z4, z5, i, false, false, (String)null, -1, 1);
            communicator.clearMem();
            return result;
        } catch (IOException e) {
            if(logger.isErrorEnabled()) {
                logger.error("", e);
            }

            return false;
        }
    }

    /**
     * Exports a saved result file instead of the current report. An IOException while building the
     * communicator is logged and returned as false. The private export catches its own exceptions,
     * so clearMem is reached after both successful and failed exports.
     */
    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, int resolution) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, resolution, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, overflowType);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    /**
     * Exports the current report with fixed settings: no applet chart; multiple files, hyperlinks,
     * page numbers and absolute font sizes on; browserType 0, resolution -1 and overflowType 1.
     * Returns false without exporting when there is no communicator, and disableFileFlag still
     * runs.
     */
    public boolean exportToHtml(String fileName) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, false, true, false, true, true, true, 0, false, false, null, -1, 1);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, false, false, null, -1, 1);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, false, (String) null, -1, 1);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, -1, 1);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, int resolution) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, resolution, 1);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, 1);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, resolution, overflowType);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    /**
     * imageType is stored on the engine before the export, so it also applies to later exports
     * that do not pass one.
     */
    public boolean exportToHtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType, int imageType) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            this.exportImageType = imageType;
            boolean exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, -1, overflowType);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToHtml(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType, int imageType) {
        boolean exported = false;
        this.extraName = this.getIndexedReportName(1);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
            this.exportImageType = imageType;
            exported = this.exportToHtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, title, resolution, overflowType);
        }
        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return exported;
    }

    /**
     * Shared worker for all HTML file exports. Returns true only when the exporter produced files
     * that checkFiles accepts. Exceptions are caught here and reported through status, lastError
     * and handleExportError instead of being thrown.
     */
    private boolean exportToHtml(Communicator communicator, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String title, int resolution, int overflowType) {
        boolean exported = false;
        // The token is checked with 0 ms before the export and with the measured elapsed time
        // after it, in that order. tokenState follows the same pair: 1 between the two calls, -1
        // afterwards.
        if (cpuToken != null) {
            cpuToken.checkToken(this, 0L, true);
            this.tokenState = 1;
        }
        long startTime = System.currentTimeMillis();

        try {
            // An empty name becomes the default file name plus ".html", so a default of "Sales"
            // gives "Sales.html". A null name is not replaced: equals throws, and the generic
            // catch below sets status to "Error!".
            if (fileName.equals("")) {
                fileName = this.defaultFileName() + ".html";
            }

            this.busy = false;
            File file = new File(fileName);
            String name = file.getName();
            // path and name are used only for the debug message below.
            String path = this.directoryOf(fileName);
            if (logger.isDebugEnabled()) {
                logger.debug("Trace info \nHtml file path:" + path + ", file name:" + name);
            }

            HtmlParameter parameter = new HtmlParameter();
            parameter.setIsExportAppletChart(exportAppletChart);
            parameter.setIsExportToMultiFiles(exportToMultiFiles);
            parameter.setIsIncludeDrillDownFile(includeDrillDownFile);
            parameter.setIsNoMargin(noMargin);
            parameter.setExportImageType(this.exportImageType);
            parameter.setHasHyperlink(hasHyperlink);
            parameter.setHasPageNumber(hasPageNumber);
            parameter.setIsAbsoluteFontSize(absoluteFontSize);
            parameter.setBrowserType(browserType);
            parameter.setResolution(resolution);
            parameter.setOverflowType(overflowType);
            parameter.setTitle(title);
            Timestamp timestamp = new Timestamp(startTime);
            String tracePrefix = this.toString() + '@';
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, tracePrefix + "Export html at@" + timestamp);
            }

            List files = ExportEngine.exportToHtmlFile(communicator, fileName, parameter, this.getErrorListeners());
            // The exporter's list is copied into a Vector held by this engine. This happens before
            // checkFiles, so a rejected list still replaces the previous one. An export that
            // throws leaves the previous list in place.
            this.htmlFiles = new Vector<>(files);
            // status becomes "OK" only here. A rejected file list returns false and leaves status
            // and errorMessage as they were.
            if (this.checkFiles(this.htmlFiles)) {
                this.statusMessage = "OK";
                exported = true;
            }

            long endTime = System.currentTimeMillis();
            new Timestamp(endTime);
            // Unlike the guarded start message, this level-4 timing line is built on every export
            // and left to JRLog to filter. A start at 1000 ms and an end at 1250 ms logs
            // "[ELAPSED]:250[ms]".
            JRLog.trace(4, tracePrefix + "SCHEDULE_EXPORT, [ELAPSED]:" + (endTime - startTime) + "[ms]");
        } catch (FileNotFoundException e) {
            this.lastError = e;
            this.handleExportError(e);
        } catch (ExpException e) {
            this.lastError = e;
            this.handleExportError(e);
        } catch (JRStopEngineException e) {
            return false;
        } catch (Exception e) {
            this.statusMessage = "Error!";
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.errorMessage2 = e.getMessage();
            this.lastError = e;
            this.handleExportError(e);
        }

        if (cpuToken != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            cpuToken.checkToken(this, elapsed, false);
            this.tokenState = -1;
        }

        return exported;
    }

    public void setHtmlImageType(int imageType) {
        this.exportImageType = imageType;
    }

    public Filenames htmlPipe(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String url, ExportFinishListener listener) {
        return this.htmlPipe(fileName, exportAppletChart, exportToMultiFiles, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, url, (String) null, listener, -1);
    }

    public Filenames htmlPipe(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String url, String lastPageUrl, ExportFinishListener listener) {
        return this.htmlPipe(fileName, exportAppletChart, exportToMultiFiles, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, url, lastPageUrl, listener, -1);
    }

    /**
     * Pipes HTML pages through an HtmlPipeExporter after running the current report. Returns the
     * exporter's Filenames, or null when no communicator is obtained or an exception occurs.
     * Exceptions caught here go to reportError, not lastError.
     */
    public Filenames htmlPipe(String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin, String url, String lastPageUrl, ExportFinishListener listener, int resolution) {
        Filenames result = null;
        // The engine registers with cpuToken here rather than calling checkToken as the file
        // exports do.
        if (cpuToken != null) {
            cpuToken.register(this);
        }

        // Pipe mode is switched on and single-thread mode off before the report runs. This method
        // resets neither on return.
        this.pipeEnabled = true;
        this.setSingleThread(false);

        try {
            // A null and an empty fileName both fall back to the default name plus ".html".
            if (fileName == null || fileName.length() == 0) {
                fileName = this.defaultFileName() + ".html";
            }

            this.busy = false;
            String directory = null;
            String name = null;
            // The split happens at the last File.separator, so "out" + separator + "a.html" gives
            // directory "out" and name "a.html". With no separator the directory is user.dir. Both
            // values only feed the debug message; exporter.start receives the full fileName.
            int separatorIndex = fileName.lastIndexOf(File.separator);
            if (separatorIndex != -1) {
                name = fileName.substring(separatorIndex + 1, fileName.length());
                directory = fileName.substring(0, separatorIndex);
            } else {
                name = fileName;
                directory = System.getProperty("user.dir");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Trace info \nHtml file path:" + directory + ", file name:" + name);
            }

            HtmlPipeExporter exporter = new HtmlPipeExporter(null, null);
            // The exporter is the refresh listener for the report run. A null result means no
            // report name was set or the run failed, and the pipe is then not started.
            JCommunicator communicator = this.runAndGetCommunicator(exporter);
            if (communicator != null) {
                HtmlParameter parameter = new HtmlParameter();
                parameter.setIsExportAppletChart(exportAppletChart);
                parameter.setIsIncludeDrillDownFile(includeDrillDownFile);
                parameter.setIsNoMargin(noMargin);
                parameter.setExportImageType(this.exportImageType);
                parameter.setHasHyperlink(hasHyperlink);
                parameter.setHasPageNumber(hasPageNumber);
                parameter.setIsAbsoluteFontSize(absoluteFontSize);
                parameter.setBrowserType(browserType);
                parameter.setResolution(resolution);
                parameter.setIsExportToMultiFiles(true);
                parameter.setUrl(url);
                // lastPageUrl is set only when given, so null keeps the parameter's own default.
                if (lastPageUrl != null) {
                    parameter.setLastPageURL(lastPageUrl);
                }

                // The engine adds itself before the caller's listener, so it is attached on every
                // pipe. A null caller listener is skipped.
                exporter.addListener(this);
                if (listener != null) {
                    exporter.addListener(listener);
                }

                // The page title is the report name without extension and directory.
                String title = this.reportName;
                // ".cls" is tried before ".rpt", and each cut is made at the last occurrence. The
                // directory is removed afterwards, using File.separatorChar only. For example,
                // "rpts" + separator + "Sales.cls" first gives "rpts" + separator + "Sales", then
                // "Sales".
                if (title.lastIndexOf(".cls") != -1) {
                    title = title.substring(0, title.lastIndexOf(".cls"));
                } else if (title.lastIndexOf(".rpt") != -1) {
                    title = title.substring(0, title.lastIndexOf(".rpt"));
                }

                if (title.lastIndexOf(File.separatorChar) != -1) {
                    title = title.substring(title.lastIndexOf(File.separatorChar) + 1, title.length());
                }

                parameter.setTitle(title);
                result = exporter.start(communicator, parameter, fileName);
            }
        } catch (Exception e) {
            this.statusMessage = "Error!";
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.errorMessage2 = e.getMessage();
            this.reportError = e;
        }

        return result;
    }

    /**
     * Pipes with a communicator and parameter prepared by the caller. No report is run, no title
     * is derived and fileName is not defaulted, so a null name from info ends in the catch with a
     * null result. A null communicator returns null without changing status. pipeEnabled and
     * single-thread mode are left as they are.
     */
    public Filenames htmlPipe(JCommunicator communicator, ExportInfo info, HtmlParameter parameter, ExportFinishListener listener) {
        Filenames result = null;
        if (cpuToken != null) {
            cpuToken.register(this);
        }

        try {
            String fileName = info.getFileName();
            this.busy = false;
            String directory = null;
            String name = null;
            int separatorIndex = fileName.lastIndexOf(File.separator);
            if (separatorIndex != -1) {
                name = fileName.substring(separatorIndex + 1, fileName.length());
                directory = fileName.substring(0, separatorIndex);
            } else {
                name = fileName;
                directory = System.getProperty("user.dir");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Trace info \nHtml file path:" + directory + ", file name:" + name);
            }

            HtmlPipeExporter exporter = new HtmlPipeExporter(null, null);
            if (communicator != null) {
                exporter.addListener(this);
                if (listener != null) {
                    exporter.addListener(listener);
                }

                result = exporter.start(communicator, parameter, fileName);
            }
        } catch (Exception e) {
            this.statusMessage = "Error!";
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.errorMessage2 = e.getMessage();
            this.reportError = e;
        }

        return result;
    }

    /**
     * Returns the listener stored by the last runAndGetCommunicator call that had a report name;
     * for htmlPipe that is the HtmlPipeExporter.
     */
    EngineRefreshListener getRefreshListener() {
        return this.refreshListener;
    }

    // Runs the current report with the given refresh listener and returns its communicator.
    private JCommunicator runAndGetCommunicator(EngineRefreshListener listener) throws Exception {
        System.currentTimeMillis();
        this.busy = false;
        this.statusMessage = "Busy";

        try {
            // Both error fields are cleared and the listener is stored before the run, so errors
            // from an earlier run are not reported for this one. A null or empty reportName leaves
            // them untouched and only sets a status message.
            if (this.reportName != null && this.reportName.length() != 0) {
                this.reportError = null;
                this.lastError = null;
                this.refreshListener = listener;
                this.runCurrentReport();
                return this.getJCommunicator();
            } else {
                this.statusMessage = "Please set report name first!";
                return null;
            }
        } catch (Exception e) {
            // Nothing escapes despite the throws clause: failures set status and errorMessage, go
            // to handleError and yield null.
            this.statusMessage = "Error!";
            this.errorMessage2 = e.getMessage();
            this.handleError(e);
            return null;
        }
    }

    /**
     * Hands out the engine's own Vector from the last HTML export, not a copy.
     */
    public Vector getAllHtmlFile() {
        return this.htmlFiles;
    }

    public Vector getAllPdfFile() {
        return this.pdfFiles;
    }

    /**
     * Dynamic HTML export of a saved result file, using the same fixed settings as
     * exportToHtml(String). IOException is logged and returned as false, and clearMem is called
     * once the export returns.
     */
    public boolean exportToDhtml(String resultFile, String fileName) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, false, true, false, true, true, true, 0, false, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToDhtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, false, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToDhtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, false, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

    public boolean exportToDhtml(String resultFile, String fileName, boolean exportAppletChart, boolean exportToMultiFiles, boolean reserved, boolean hasHyperlink, boolean hasPageNumber, boolean absoluteFontSize, int browserType, boolean includeDrillDownFile, boolean noMargin) {
        try {
            Communicator communicator = this.getCommunicator(resultFile, this.communicatorIds);
            boolean exported = this.exportToDhtml(communicator, fileName, exportAppletChart, exportToMultiFiles, reserved, hasHyperlink, hasPageNumber, absoluteFontSize, browserType, includeDrillDownFile, noMargin, (String) null, -1, 1);
            communicator.clearMem();
            return exported;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
            return false;
        }
    }

  /**
   * Overloads that take dataPath open a separate Communicator for that file, pass the options
   * through and free it with clearMem once the export returns. An IOException from opening is
   * logged and reported as false. This form passes a null title and overflowType 1.
   */
  public boolean exportToDhtml(String dataPath, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, int resolution)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, null, resolution, 1);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  /**
   * Same as the dataPath form above, with a title and resolution -1.
   */
  public boolean exportToDhtml(String dataPath, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title)
  {
    try {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, -1, 1);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  /**
   * Passes every option through unchanged.
   */
  public boolean exportToDhtml(String dataPath, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title, int resolution, int overflowType)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, resolution, overflowType);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  /**
   * Overloads without dataPath export the currently loaded report and return false when there is
   * none. extraName is set only for the call and then cleared. disableFileFlag runs whether
   * or not a communicator was found, so the next export starts from the reset state.
   */
  public boolean exportToDhtml(String outName) {
    boolean result = false;
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      // Defaults here are multi-file output, hyperlinks, page numbers and absolute font sizes on.
      // Applet charts, toolbar, drill-down file and no-margin are off, with browserType 0,
      // resolution -1 and overflowType 1.
      result = exportToDhtml(rd, outName, false, true, false, true, true, true, 0, false, false, null, -1, 1);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType) {
    boolean result = false;
    // DHTML exports pass 1 to getIndexedReportName, and PDF exports pass 3.
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, false, false, null, -1, 1);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile) {
    boolean result = false;
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, false, null, -1, 1);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin) {
    boolean result = false;
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, null, -1, 1);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, int resolution) {
    boolean result = false;
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, null, resolution, 1);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title) {
    boolean result = false;
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, -1, 1);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToDhtml(String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title, int resolution, int overflowType) {
    boolean result = false;
    this.extraName = getIndexedReportName(1);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToDhtml(rd, outName, isExportAppletChart, isExportToMultiFiles, showToolbar, hasHyperlink, hasPageNumber, isAbsoluteFontSize, browserType, isIncludeDrillDownFile, isNoMargin, title, resolution, overflowType);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }

  /**
   * Defaults are margins kept, no simulated print mode and compress ratio 20. Page side, table of
   * contents, drill and password are all off.
   */
  public boolean exportToPdf(String dataPath, String outName)
  {
    try {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean result = exportToPdf(rd, outName, false, false, 20, false, false, false, null);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  /**
   * Writes to the given stream instead of a named file. This method does not close the stream.
   */
  public boolean exportToPdf(OutputStream out, boolean isNoMargin, int compressRatio, boolean hasPageSide, boolean isPrintMode, String printerName, int[] pageNums, int[][] printRanges)
  {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, out, isNoMargin, compressRatio, hasPageSide, isPrintMode, printerName, pageNums, printRanges);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToPdf(OutputStream out) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, out, false, 20, false, false, null, null, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, false, false, 20, false, false, false, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, false, 20, false, false, false, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin) {
    try {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean result = exportToPdf(rd, outName, isNoMargin, false, 20, false, false, false, null);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, 20, false, false, false, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode) {
    try {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, 20, false, false, false, null);
      rd.clearMem();
      return result;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  /**
   * The flag maps to compress ratio 20 when true and -1 when false. The 20 matches the ratio used
   * by overloads that take no ratio.
   */
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, boolean isCompressImage)
  {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, isCompressImage ? 20 : -1, false, false, false, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, false, false, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, null);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }
  public boolean exportToPdf(String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill, String userPassword) {
    boolean result = false;
    this.extraName = getIndexedReportName(3);
    Communicator rd = getCommunicator();
    if (rd != null) {
      enableFileFlag(null, null);
      result = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, userPassword);
    }
    this.extraName = null;
    disableFileFlag(null, null);
    return result;
  }

  /**
   * Uses the same true-to-20, false-to--1 mapping as the name-only overload.
   */
  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, boolean isCompressImage)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, isCompressImage ? 20 : -1, false, false, false, null);
      rd.clearMem();
      return ret;
    }
    catch (IOException e)
    {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide)
  {
    try {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, false, false, null);
      rd.clearMem();
      return ret;
    } catch (IOException e) {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, null);
      rd.clearMem();
      return ret;
    }
    catch (IOException e)
    {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  public boolean exportToPdf(String dataPath, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill, String userPassword)
  {
    try
    {
      Communicator rd = getCommunicator(dataPath, this.communicatorIds);
      boolean ret = exportToPdf(rd, outName, isNoMargin, isSimPrintMode, compressRatio, hasPageSide, addToc, showDrill, userPassword);
      rd.clearMem();
      return ret;
    }
    catch (IOException e)
    {
      if (logger.isErrorEnabled())
        logger.error("", e);
    }return false;
  }

  /**
   * Shared by the file-name PDF overloads. It takes the CPU token, exports, checks the produced
   * files and then releases the token. Status goes to statusMessage, and the file list from a
   * completed export replaces pdfFiles.
   */
  private boolean exportToPdf(Communicator rd, String outName, boolean isNoMargin, boolean isSimPrintMode, int compressRatio, boolean hasPageSide, boolean addToc, boolean showDrill, String userPassword)
  {
    // hold a CPU token while exporting
    if (cpuToken != null) {
      // With a null static token, no token is taken and displayName stays -1.
      cpuToken.checkToken(this, 0L, true);
      this.displayName = 1;
    }
    long start = System.currentTimeMillis();
    boolean result = false;

    try
    {
      // An empty name falls back to defaultFileName() with ".pdf" appended. The DHTML path uses
      // the same base without an extension.
      if (outName.equals("")) {
        outName = defaultFileName() + ".pdf";
      }
      this.addElement = false;

      PDFParameter pp = new PDFParameter();
      pp.setNoMargin(isNoMargin);
      pp.setIsSimPrintMode(isSimPrintMode);
      pp.setImageCompressRatio(compressRatio);
      pp.setToc(addToc);
      pp.setDrill(showDrill);
      pp.setPassword(userPassword);

      Timestamp ts = new Timestamp(start);
      // keyInfo tags both trace lines with this instance's toString, so the start and elapsed
      // lines can be paired.
      String keyInfo = toString() + '@';
      // The start is traced only at level 6, while the level 4 elapsed-time line is written on
      // every completed export.
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, keyInfo + "export pdf at@" + ts);
      }

      List file_names = ExportEngine.exportToPDFFile(rd, outName, pp, getErrorListeners());

      long end = System.currentTimeMillis();
      ts = new Timestamp(end);
      JRLog.trace(4, keyInfo + "SCHEDULE_EXPORT, [ELAPSED]:" + (end - start) + "[ms]");
      this.pdfFiles = new Vector(file_names);
      // When checkFiles rejects the list, result stays false and statusMessage keeps whatever it
      // held before.
      if (checkFiles(this.pdfFiles)) {
        result = true;
        this.statusMessage = "OK";
      }
    }
    catch (FileNotFoundException e) {
      handleExportError(e);
    } catch (ExpException e) {
      handleExportError(e);
    } catch (JRStopEngineException e) {
      result = false;
    }
    catch (Exception e) {
      this.statusMessage = "errors when generating pdf files";
    }
    // The release follows all the catch blocks, so it also runs when an Exception was caught
    // above. The span passed is elapsed milliseconds: a start at 1000 and an end at 3500 report
    // 2500.
    if (cpuToken != null) {
      long span = System.currentTimeMillis() - start;
      cpuToken.checkToken(this, span, false);
      this.displayName = -1;
    }
    return result;
  }

  /**
   * Shared by every DHTML overload, with the same token handling as the PDF path. The file list
   * from a completed export replaces htmlFiles. Status goes to statusMessage, and a caught
   * exception's message is kept in dhtmlErrorMessage.
   */
  private boolean exportToDhtml(Communicator rd, String outName, boolean isExportAppletChart, boolean isExportToMultiFiles, boolean showToolbar, boolean hasHyperlink, boolean hasPageNumber, boolean isAbsoluteFontSize, int browserType, boolean isIncludeDrillDownFile, boolean isNoMargin, String title, int resolution, int overflowType)
  {
    boolean result = false;
    // hold a CPU token while exporting
    if (cpuToken != null) {
      cpuToken.checkToken(this, 0L, true);
      this.displayName = 1;
    }

    long start = System.currentTimeMillis();
    try {
      // An empty name falls back to defaultFileName() with no extension added.
      if (outName.equals("")) outName = defaultFileName();
      this.addElement = false;
      // fileName is used only in the debug line below.
      String fileName = new File(outName).getName();

      String filePath = directoryOf(outName);
      if (logger.isDebugEnabled()) {
        logger.debug("Trace info \nHtml file path:" + filePath + ", file name:" + fileName);
      }

      // default title: report file name without extension and directory
      if (title == null)
      {
        // ".cls" is looked for first, and only through lastIndexOf, so "a.cls.rpt" gives "a" and
        // "sales.clsx" gives "sales". An empty MyMailAddress, its initial value, gives an empty
        // title.
        int pos1 = this.reportName.lastIndexOf(".cls");
        int pos2;
        if (pos1 != -1) {
          title = this.reportName.substring(0, pos1);
        }
        else {
          pos2 = this.reportName.lastIndexOf(".rpt");
          if (pos2 != -1)
            title = this.reportName.substring(0, pos2);
          else
            title = this.reportName;
        }
        // Only the platform separator is recognised. With '/' as the separator,
        // "/reports/sales.rpt" ends as "sales".
        pos2 = title.lastIndexOf(File.separatorChar);
        if (pos2 != -1) {
          title = title.substring(pos2 + 1, title.length());
        }
      }

      HtmlParameter hp = new HtmlParameter();
      hp.setDhtml(true);
      hp.setIsExportAppletChart(isExportAppletChart);
      hp.setIsExportToMultiFiles(isExportToMultiFiles);
      hp.setIsIncludeDrillDownFile(isIncludeDrillDownFile);
      hp.setIsNoMargin(isNoMargin);
      hp.setHasHyperlink(hasHyperlink);
      hp.setHasPageNumber(hasPageNumber);
      hp.setIsAbsoluteFontSize(isAbsoluteFontSize);
      hp.setBrowserType(browserType);
      hp.setResolution(resolution);
      hp.setOverflowType(overflowType);
      hp.setTitle(title);
      hp.setExportImageType(this.dhtmlImageType);

      Timestamp ts = new Timestamp(start);
      String keyInfo = toString() + '@';
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, keyInfo + "Export dhtml at@" + ts);
      }

      List<String> files = ExportEngine.exportToHtmlFile(rd, outName, hp, getErrorListeners());
      this.htmlFiles = new Vector(files);

      long end = System.currentTimeMillis();
      ts = new Timestamp(end);
      JRLog.trace(4, keyInfo + "SCHEDULE_EXPORT, [ELAPSED]:" + (end - start) + "[ms]");

      if (checkFiles(this.htmlFiles)) {
        this.statusMessage = "OK";
        result = true;
      }
    } catch (FileNotFoundException e) {
      handleExportError(e);
    } catch (Exception e) {
      this.statusMessage = "Error!";
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
      this.dhtmlErrorMessage = e.getMessage();
    }
    if (cpuToken != null) {
      long span = System.currentTimeMillis() - start;
      cpuToken.checkToken(this, span, false);
      this.displayName = -1;
    }
    return result;
  }

	/*-------------------------------------Export to PDF-----------------------------------*/

	/**
	 * Exports the report to pdf stream
	 *
	 * @param cm                the communicator of the report
	 * @param out               OutputStream output pdf stream
	 * @param noMarginFlag      if true, then no margin will be used
	 * @param imageCompressRate image compress rate
	 * @param pwdFlag           password flag, not used here
	 * @param genToc            if generate TOC
	 * @param pwdValue          value for pdf password
	 * @param exportPages       pages to export
	 * @param exportRange       page ranges to export
	 * @return a boolean value to indicate if the exporting is success, if failed, then the error message will be kept
	 * into local variable error
	 */
	private boolean exportToPdf(Communicator cm, OutputStream out, boolean noMarginFlag, int imageCompressRate, boolean pwdFlag, boolean genToc, String pwdValue, int[] exportPages, int[][] exportRange) {
		// A null stream returns false before token accounting starts, so no token check is made
		// for it.
		if(out == null) {
			traceInfo("pdf stream is null.");
			return false;
		}

		if(cpuToken != null) {
			// Opens token accounting with zero time. The matching call after the export passes the
			// elapsed time and false. traceState is 1 between the two calls and -1 otherwise.
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();

		boolean fine = false;
		try {
			// Cleared at the start of every export, whichever format is used.
			exporting = false;

			PDFParameter param = new PDFParameter();
			param.setNoMargin(noMarginFlag);
			param.setImageCompressRatio(imageCompressRate);
			param.setToc(genToc);
			param.setPassword(pwdValue);
			param.setExportPages(exportPages);
			param.setExportPageRange(exportRange);
			Timestamp ei=null;
			
			Timestamp stimestamp = new Timestamp(startTime);
			// The instance prefix ties the start line and the elapsed line of one export together
			// in the log.
			String id = toString()+'@';
			// The guard skips building the message when trace level 6 is off. The level 4 elapsed
			// line below is always built.
			if(JRLog.isTrace(6)) {
				JRLog.trace(6,id+"Export pdf stream at@"+stimestamp);
			}
			ExportEngine.exportToPDFStream(cm, out, param, getErrorListeners());
			long endTime=System.currentTimeMillis();
			ei = new Timestamp(endTime);
			JRLog.trace(4,id+"SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
			if(getThreadError() != null) {
				statusMessage = this.getThreadError().getMessage();
				// A thread error fails the export only when its error type is 1. For any other
				// type the method still returns true, but statusMessage holds the error's message
				// instead of "OK".
				if(errorListener.getErrorType() != 1) {
					fine = true;
				}
			} else {
				statusMessage = "OK";
				fine = true;
			}
		} catch(ExpException e) {
			statusMessage = "Error!";
			lastError = e;
		} catch(JRStopEngineException e) {
			// A stop request returns false at once. The closing token check below is not reached
			// on this path.
			return false;
		} catch(Exception e) {
			statusMessage = "errors when generating pdf stream";
		}
		if(cpuToken != null) {
			// This is wall-clock milliseconds since startTime, not measured processor time. A
			// start of 10000 and an end of 12500 report 2500.
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/**
	 * Exports the report to pdf file with export parameters
	 *
	 * @param fileName fileName
	 * @param param    pdf export parameters
	 * @return a boolean value is returned to entity the result of executing program.
	 * True means exporting successfully,false means failed,then the error message will be kept into local variable.
	 */
	public boolean exportToPdf(String fileName, PDFParameter param) {
		// extraName is set only for the length of this export and cleared afterwards. Each export
		// kind passes its own code: 3 for PDF, 5 for text and 6 for PostScript.
		extraName = getIndexedReportName(3);

		Communicator cm = getCommunicator();
		finishOnDemandRun(cm);
		// enableFileFlag and disableFileFlag bracket the export. extraName is cleared between the
		// export and the disable call.
		enableFileFlag(null, null);
		boolean fine = exportToPdf(cm, fileName, param);
		extraName = null;
		disableFileFlag(null, null);
		return fine;
	}

	/**
	 * Generate a PDF file from a report file.
	 *
	 * @param reportFileName A relative path or an absoulte path pointing to the report file.
	 * @param fileName       fileName
	 */
	public boolean exportToPdf(String reportFileName, String fileName, PDFParameter param) {
		try {
			// Each report-file overload loads its own communicator with communicatorIds and frees
			// it with clearMem after the export. A load failure is logged and returns false.
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToPdf(cm, fileName, param);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Exports the report to pdf file with export parameters
	 *
	 * @param fileName fileName
	 * @param param    pdf export parameters
	 * @return a boolean value is returned to entity the result of executing program.
	 * True means exporting successfully,false means failed,then the error message will be kept into local variable.
	 */
	private boolean exportToPdf(Communicator cm, String fileName, PDFParameter param) {
		if(cpuToken != null) {
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();

		boolean fine = false;

		try {
			exporting = false;

			List rets = ExportEngine.exportToPDFFile(cm, fileName, param, getErrorListeners());
			// pdfFiles is replaced on every call that gets a list back. If the export throws, it
			// keeps the previous run's list.
			pdfFiles = new Vector(rets);

			if(getThreadError() != null) {
				statusMessage = this.getThreadError().getMessage();
				// Same rule as the stream export: only error type 1 makes the result false. A
				// thread error of any other type still counts as success, with its message kept in
				// statusMessage.
				if(errorListener.getErrorType() != 1)
					fine = true;
			} else {
				statusMessage = "OK";
				fine = true;
			}
		} catch(Exception e) {
			statusMessage = "errors when generating pdf stream";
		}
		if(cpuToken != null) {
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/*-----------------------------------Export to TEXT--------------------------------------*/

	/**
	 * Generates a text file from a report file, other options use default values.
	 *
	 * @param reportFileName the report file
	 * @param fileName       the name of generated text file
	 * @param normalTextFile whether to export a normal text file
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			// Defaults used by the shorter overloads: space delimiter, no repeat, width and height
			// -1, no compression, limit -1, quote marks and header/footer on, forWinExport on, and
			// the delimiter applied.
			boolean fine = exportToText(cm, fileName, normalTextFile, false, ' ', -1, -1, false, -1, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a text file from a report file, width and height use specified value.
	 *
	 * @param width  Specified width for UDCH
	 * @param height Specified height for UDCH
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, int width, int height) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, false, ' ', width, height, false, -1, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specify the delimiter.
	 *
	 * @param delimiter Specified the value of delimiter
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);

			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, -1, -1, false, -1, true, true, true, false);

			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specified the delimiter,width and height use specified value.
	 *
	 * @param delimiter Specified the value of delimiter
	 * @param width     Specified width for UDCH
	 * @param height    Specified height for UDCH
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, false, -1, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specified the compress flag and limit.
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, true, true, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a delimited text file from a report file, specified the quote mark and header/footer flags.
	 */
	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean useQuoteMark, boolean hasHeadFoot) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, false, -1, useQuoteMark, hasHeadFoot, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, true, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String reportFileName, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, noDelimiter);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	public boolean exportToText(String fileName, boolean normalTextFile) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();

		// With no communicator the export is skipped and false is returned, leaving statusMessage
		// unchanged.
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, false, ' ', -1, -1, false, -1, true, true, true, false);
		}

		extraName = null;

		// Runs even when no communicator was found and enableFileFlag was never called.
		disableFileFlag(null, null);
		return fine;
	}

	/**
	 * Internally exports the report to text stream.
	 */
	public boolean exportToText(OutputStream outStr, boolean normalTextFile) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, outStr, normalTextFile, false, ' ', -1, -1, false, -1, true, true, true, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, int width, int height) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, false, ' ', width, height, false, -1, true, true, true, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, -1, -1, false, -1, true, true, true, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, false, -1, true, true, true, false);
		}

		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, true, true, true, false);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, true, false);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, false);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	public boolean exportToText(String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);

			fine = exportToText(cm, fileName, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, noDelimiter);
		}

		extraName = null;

		disableFileFlag(null, null);

		return fine;
	}

	/**
	 * Internally exports the report to text stream.
	 */
	public boolean exportToText(OutputStream outStr, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport) {
		boolean fine = false;
		extraName = getIndexedReportName(5);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToText(cm, outStr, normalTextFile, repeat, delimiter, width, height, compress, limit, useQuoteMark, hasHeadFoot, forWinExport, false);
		}
		extraName = null;
		disableFileFlag(null, null);
		return fine;
	}

	/**
	 * Internally exports the report to text file.
	 * The delimiter is only applied when noDelimiter is false.
	 */
	private boolean exportToText(Communicator cm, String fileName, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		String key = fileName;
		boolean fine = false;
		if(cpuToken != null) {
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();
		try {
			// fileName must not be null, because equals is called on it and no catch below handles
			// that. An empty name becomes the default file name plus ".txt"; a default of "sales"
			// gives "sales.txt".
			if(key.equals(""))
				key = defaultFileName() + ".txt";

			exporting = false;
			TextParameter tp = new TextParameter();

			tp.setNormalTextFile(normalTextFile);
			// With noDelimiter set, the delimiter argument is ignored and TextParameter keeps its
			// own delimiter setting.
			if(!noDelimiter){
				tp.setDelimiter(delimiter);
			}
			tp.setRepeat(repeat);
			tp.setCompress(compress);
			tp.setUseQuoteMark(useQuoteMark);
			tp.setHasHeadFoot(hasHeadFoot);
			tp.setForWinExport(forWinExport);
			tp.setUDCHWidth(width);
			tp.setUDCHHeight(height);

			Timestamp stimestamp = new Timestamp(startTime);
			String id = toString()+'@';
			if(JRLog.isTrace(6)) {
				JRLog.trace(6,id+"Export text at@"+stimestamp);
			}
			ExportEngine.exportToTextFile(cm, key, tp, getErrorListeners());
			long endTime=System.currentTimeMillis();
			Timestamp ei = new Timestamp(endTime);
			JRLog.trace(4,id+"SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
			// Success here depends on the output file existing after the export, not on the thread
			// error. If the file is missing, the method returns false and statusMessage keeps
			// whatever the previous export left in it.
			if(checkFileExists(key)) {
				fine = true;
				statusMessage = "OK";
			}

		} catch(FileNotFoundException fe) {
			handleExportError(fe);
		} catch(ExpException e) {
			handleExportError(e);
		} catch(JRStopEngineException e) {
			// As in the PDF stream export, a stop request returns false before the closing token
			// check.
			return false;
		}
		if(cpuToken != null) {
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/**
	 * Internally exports the report to text stream.
	 * The delimiter is only applied when noDelimiter is false.
	 */
	private boolean exportToText(Communicator cm, OutputStream outStr, boolean normalTextFile, boolean repeat, char delimiter, int width, int height, boolean compress, int limit, boolean useQuoteMark, boolean hasHeadFoot, boolean forWinExport, boolean noDelimiter) {
		boolean fine = false;
		if(cpuToken != null) {
			cpuToken.checkToken(this, 0l, true);
			traceState = 1;
		}
		long startTime=System.currentTimeMillis();
		try {
			exporting = false;
			TextParameter tp = new TextParameter();

			tp.setNormalTextFile(normalTextFile);
			if(!noDelimiter){
				tp.setDelimiter(delimiter);
			}
			tp.setRepeat(repeat);
			tp.setCompress(compress);
			tp.setUseQuoteMark(useQuoteMark);
			tp.setHasHeadFoot(hasHeadFoot);
			tp.setForWinExport(forWinExport);
			tp.setUDCHWidth(width);
			tp.setUDCHHeight(height);

			Timestamp stimestamp = new Timestamp(startTime);
			String id = toString()+'@';
			if(JRLog.isTrace(6)) {
				JRLog.trace(6,id+"Export text stream at@"+stimestamp);
			}
			ExportEngine.exportToTextStream(cm, outStr, tp, getErrorListeners());
			long endTime=System.currentTimeMillis();
			Timestamp ei = new Timestamp(endTime);
			JRLog.trace(4,id+"SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
			// Stream text export judges success by the thread error, as the PDF exports do, rather
			// than by checking for a file.
			if(getThreadError() != null) {
				statusMessage = this.getThreadError().getMessage();
				if(errorListener.getErrorType() != 1)
					fine = true;
			} else {
				statusMessage = "OK";
				fine = true;
			}
		} catch(ExpException e) {
			handleExportError(e);
		} catch(JRStopEngineException e) {
			return false;
		}
		if(cpuToken != null) {
			long cpuTime = (System.currentTimeMillis() - startTime);
			cpuToken.checkToken(this, cpuTime, false);
			traceState = -1;
		}
		return fine;
	}

	/*-------------------------------------Export to PS-----------------------------------*/

	/**
	 * Generates a PostScript file from a report file
	 *
	 * @param reportFileName the report file
	 * @param fileName       the name of generated postscript file
	 * @param pageF          a boolean value passed to the PostScript export.
	 */
	public boolean exportToPS(String reportFileName, String fileName, boolean pageF) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToPS(cm, fileName, pageF);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * Generates a PostScript file from a report file
	 *
	 * @param reportFileName the report file
	 * @param fileName       the name of generated postscript file
	 */
	public boolean exportToPS(String reportFileName, String fileName) {
		try {
			Communicator cm = getCommunicator(reportFileName, communicatorIds);
			boolean fine = exportToPS(cm, fileName, false);
			cm.clearMem();
			return fine;
		} catch(IOException ie) {
			if(logger.isErrorEnabled())
				logger.error("", ie);
			return false;
		}
	}

	/**
	 * The file and stream PostScript overloads always pass false for pageF. Only the report-file
	 * overload with pageF lets a caller choose it.
	 */
	public boolean exportToPS(String fileName) {
		boolean fine = false;

		extraName = getIndexedReportName(6);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToPS(cm, fileName, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}

	public boolean exportToPS(OutputStream outStr) {
		boolean fine = false;

		extraName = getIndexedReportName(6);

		Communicator cm = getCommunicator();
		if(cm != null) {
			enableFileFlag(null, null);
			fine = exportToPS(cm, outStr, false);
		}
		extraName = null;

		disableFileFlag(null, null);
		return fine;
	}


	/**
	 * Every public export sets extraName and the file flag for the call, and clears both
	 * afterwards. The clearing runs even when no communicator is available, so the next export
	 * starts from the same state.
	 */
	public boolean exportToPS(String fileName, boolean nomargin)
    {
        boolean result = false;
        this.extraName = getIndexedReportName(6);
        Communicator comm = getCommunicator();
        if(comm != null)
        {
        	enableFileFlag(null, null);
        	result = exportToPS(comm, fileName, nomargin);
        }
        this.extraName = null;
        disableFileFlag(null, null);
        return result;
    }

	public boolean exportToPS(OutputStream out, boolean nomargin) {
		boolean result = true;
		this.extraName = getIndexedReportName(6);
		Communicator comm = getCommunicator();
		if (comm != null) {
			enableFileFlag(null, null);
			PSParameter ep = new PSParameter();
			ep.setNoMargin(nomargin);
			try {
				ExportEngine.exportToPsStream(comm, out, ep,
						getErrorListeners());
			} catch (ExpException ex) {
				this.lastError = ex;
				handleExportError(ex);
				result = false;
			} catch (JRStopEngineException ex) {
				result = false;
			}
		}
		this.extraName = null;
		disableFileFlag(null, null);
		return result;
	}

    private boolean exportToPS(Communicator comm,String fileName,boolean nomargin)
	{
		boolean result = false;
		try
		{
            // An empty name falls back to the default file name plus ".ps". A null name throws
            // from equals().
            if (fileName.equals(""))
				fileName = (new StringBuffer()).append(defaultFileName()).append(".ps").toString();
			this.exportFlag = false;
            PSParameter ep = new PSParameter();
			ep.setNoMargin(nomargin);
            long start = System.currentTimeMillis();
            Timestamp s = new Timestamp(start);
            String traceHead=(new StringBuffer()).append(toString()).append('@').toString();
            if(JRLog.isTrace(6))
                JRLog.trace(6, (new StringBuffer()).append(traceHead).append("Export ps at@").append(s).toString());

			ExportEngine.exportToPsFile(comm, fileName, ep, getErrorListeners());
            long end = System.currentTimeMillis();
            Timestamp e = new Timestamp(end);
            JRLog.trace(4, (new StringBuffer()).append(traceHead).append("SCHEDULE_EXPORT, [ELAPSED]:").append(end - start).append("[ms]").toString());
            // Success is judged by the file being on disk after export, not by the absence of an
            // exception.
            if (checkFileExists(fileName))
			{
				result = true;
				this.statusMessage = "OK";
			}
        }
        catch(FileNotFoundException e)
		{
			handleExportError(e);
        }
        catch(ExpException e)
		{
            this.lastError = e;
            handleExportError(e);
        }
		catch(JRStopEngineException e)
		{
		}
		return result;
    }

    private boolean exportToPS(Communicator comm,OutputStream out,boolean nomargin)
	{
		boolean result = false;
		PSParameter ep = new PSParameter();
		ep.setNoMargin(nomargin);

        try
		{
            long start = System.currentTimeMillis();
            Timestamp s = new Timestamp(start);
            String traceHead = (new StringBuffer()).append(toString()).append('@').toString();
            if(JRLog.isTrace(6))
                JRLog.trace(6, (new StringBuffer()).append(traceHead).append("Export ps stream at@").append(s).toString());
			ExportEngine.exportToPsStream(comm, out, ep, getErrorListeners());
            long end = System.currentTimeMillis();
            Timestamp e = new Timestamp(end);
            JRLog.trace(4, (new StringBuffer()).append(traceHead).append("SCHEDULE_EXPORT, [ELAPSED]:").append(end - start).append("[ms]").toString());
            // A thread error sets the status text. Only error type 1 makes the stream export fail.
            if(getThreadError() != null)
			{
				this.statusMessage = getThreadError().getMessage();
				if(errorListener.getErrorType() != 1)
					result = true;
			} else
			{
				this.statusMessage = "OK";
				result = true;
			}
        }
        catch(ExpException e)
		{
            this.lastError = e;
            handleExportError(e);
        }
		catch(JRStopEngineException e)
		{
		}
		return result;
    }

    /**
     * This exports the named result set with the pages in pageIndexes. The communicator's memory
     * is cleared after a normal return. An IOException is logged and gives false.
     */
    public boolean exportToRtf(String rstName,String fileName)
	{
		try
		{
            Communicator comm = getCommunicator(rstName, communicatorIds);
            boolean exported = exportToRtf(comm, fileName, false);
            comm.clearMem();
			return exported;
		}
		catch(IOException e)
		{
            if(logger.isErrorEnabled())
				logger.error("", e);
            return false;
		}
    }

    public boolean exportToRtf(String fileName)
    {
        boolean result = false;
        this.extraName = this.getIndexedReportName(8);
        Communicator comm = getCommunicator();
        if(comm != null)
        {
        	enableFileFlag(null, null);
        	result = exportToRtf(comm, fileName, false);
        }
        this.extraName = null;
    	disableFileFlag(null, null);
		return result;
    }

	public boolean exportToRtf(OutputStream out) {
		boolean result = false;
		this.extraName = this.getIndexedReportName(8);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToRtf(comm, out, false);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
    }

	public boolean exportToRtf(String fileName, boolean nomargin) {
		boolean result = false;
		this.extraName = this.getIndexedReportName(8);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToRtf(comm, fileName, nomargin);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
	}

	public boolean exportToRtf(OutputStream out, boolean nomargin) {
		boolean result = false;
		this.extraName = this.getIndexedReportName(8);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToRtf(comm, out, nomargin);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
	}

	public boolean exportToRtf(String rstName, String fileName,
			boolean nomargin) {
		try {
			Communicator comm = getCommunicator(rstName, communicatorIds);
			boolean exported = exportToRtf(comm, fileName, nomargin);
			comm.clearMem();
			return exported;
		} catch (IOException e) {
			if (logger.isErrorEnabled())
				logger.error("", e);
			return false;
		}
	}

    /**
     * A CPU token is held for the whole export and handed back with the elapsed milliseconds. For
     * example, a start at 1000 and a release at 1250 reports 250. tokenState is 1 while the token
     * is held and -1 otherwise.
     */
    private boolean exportToRtf(Communicator comm,String fileName,boolean nomargin)
	{
		boolean result = false;
		// hold a CPU token while the export runs
		if(cpuToken != null)
		{
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
		}
		long elapsed = System.currentTimeMillis();
        try
		{
			if (fileName.equals(""))
				fileName = (new StringBuffer()).append(defaultFileName()).append(".rtf")
						.toString();
			this.exportFlag = false;

            String path = fileName;
            File pathName = new File(path);
			String name = pathName.getName();
            String filePath = directoryOf(path);
            if(logger.isDebugEnabled())
            {           
    			logger.debug(
                    (new StringBuffer()).append("Trace info \n")
                            .append("Rtf file path:").append(filePath)
    					.append(", file name:").append(name)
    					.toString());        
            }  

   		 	RtfParameter ep = new RtfParameter();
            ep.setNoMargin(nomargin);
    		Timestamp s = new Timestamp(elapsed);
            String traceHead= (new StringBuffer()).append(toString()).append('@').toString(); 
            if(JRLog.isTrace(6))
            {
    			JRLog.trace(6, 
    						(new StringBuffer()).append(traceHead)
    					.append("Export rtf at@").append(s).toString());
            }
  			List files = ExportEngine.exportToRtfFile(comm, fileName, ep, getErrorListeners());
    		long endlong = System.currentTimeMillis();
            Timestamp e = new Timestamp(endlong);
            JRLog.trace(4, 
            		(new StringBuffer()).append(traceHead).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed).append("[ms]")
                .toString());
    		// The previous RTF file list is replaced on every export. The result is true only if
    		// checkFiles accepts the new list.
    		this.rtfFiles =new Vector(files);
            if (checkFiles(this.rtfFiles))
			{
				result = true;
				this.statusMessage = "OK";
            }              
        }
        catch(FileNotFoundException e)
		{
            handleExportError(e);
        }
        catch(ExpException e)
		{
			this.lastError = e;
            handleExportError(e);
        }
		catch(JRStopEngineException e)
		{
		}
		catch(Exception e)
		{
			this.statusMessage = "Error!";
			if(logger.isErrorEnabled())
				logger.error("", e);
			this.errorMessage2 = e.getMessage();
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsed;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
		return result;
    }

    private void traceInfo(String s)
    {
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer()).append("Trace info \n").append(s).toString());
    }

    private boolean exportToRtf(Communicator comm,OutputStream out,boolean nomargin)
	{
		boolean result = false;
		// This returns before the token is taken, so there is nothing to release on a null stream.
		if(out == null)
		{
			traceInfo("rtf stream is null.");
			return false;
		}
		if(cpuToken != null)
		{
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
		}
		long elapsedTime = System.currentTimeMillis();
		try
		{
			this.exportFlag = false;
			RtfParameter ep = new RtfParameter();
			ep.setNoMargin(nomargin);
			Timestamp s = new Timestamp(elapsedTime);
			String traceHead = (new StringBuffer()).append(toString()).append('@').toString();
			if(JRLog.isTrace(6))
			{
				JRLog.trace(6, 
						(new StringBuffer()).append(traceHead)
						.append("Export rtf stream at@").append(s).toString());
			}
			ExportEngine.exportToRtfStream(comm, out, ep, getErrorListeners());
			long endlong = System.currentTimeMillis();
			Timestamp e = new Timestamp(endlong);
			JRLog.trace(4, 
					(new StringBuffer()).append(traceHead).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsedTime).append("[ms]")
					.toString());
			if(getThreadError() != null)
			{
				this.statusMessage = getThreadError().getMessage();
				if(errorListener.getErrorType() != 1)
					result = true;
			} else
			{
				this.statusMessage = "OK";
				result = true;
			}
		}
		catch(ExpException e)
		{
			this.lastError = e;
			handleExportError(e);
		}
		catch(JRStopEngineException e)
		{
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsedTime;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
		return result;
    }

    /**
     * This returns the stored list itself, which is null until an RTF file export has run.
     */
    public Vector getAllRtfFile()
	{
        return this.rtfFiles;
    }
    
    public boolean exportToXML(String fileName, boolean schemaFlag ,String schemaPath)
			throws ClassNotFoundException
	{
		boolean result = false;
		this.extraName = this.getIndexedReportName(9);
		Communicator comm = getCommunicator();
		if(comm != null)
        {
			enableFileFlag(null, null);
			result = exportToXML(comm, fileName, schemaFlag, schemaPath);
        }
		this.extraName = null;
    	disableFileFlag(null, null);
		return result;
	}
    
    public boolean exportToXML(String fileName, boolean nomargin, boolean schemaFlag)
    throws ClassNotFoundException
    {
        // This delegates with no schema path. schemaFlag becomes the only-data setting.
        return this.exportToXML(fileName, schemaFlag, null);
    }

    public boolean exportToXML(String rstName ,String fileName,boolean schemaFlag ,String schemaPath) throws ClassNotFoundException
	{
       try
		{
            Communicator comm = getCommunicator(rstName, communicatorIds);
            boolean exported = exportToXML(comm, fileName, schemaFlag ,schemaPath);
            comm.clearMem();
			return exported;
        }
		catch(IOException e)
		{
            if(logger.isErrorEnabled())
				logger.error("", e);
            return false;
        }
    }

    public boolean exportToXML(String rstName, String fileName,
	    boolean nomargin, boolean schemaFlag)
	    throws ClassNotFoundException
	{
	return this.exportToXML(rstName, fileName, schemaFlag, null);
    }

    /**
     * When rstName is set, the communicator is built from the result set and its page numbers.
     * Otherwise the current report and view of the report set fill in any missing names. Success
     * here rests on thread errors and ExpException only, not on a check for written files.
     */
    public boolean exportToXML(ExportInfo info,XmlParameter ep)
    throws ClassNotFoundException
	{
		boolean ns;
		String reportName = info.getReportName();
		String viewName = info.getViewName();
		String rstName = info.getRstName();
		String fileName = info.getFileName();
		Communicator comm = null;
		if(rstName != null)
		{
			int[] pNums = info.getPageNums();
			try
			{
				comm = getCommunicator(rstName, pNums, reportName, viewName);
			}
			catch(IOException e)
			{
				// The IOException is only recorded. comm stays null, so the branch below clears
				// the per-call state and returns false.
				this.lastError = e;
			}
		} else
		{
			// Without a report name, both names come from the report set's current report. A null
			// report set returns false before extraName is set.
			if(reportName == null) {
			    JetRptReportSet rptset = reportSetEngine.getReportSet();
			    if (rptset == null)
			    	return false;
			    reportName = rptset.getCurReportId();
			    if(viewName == null)
				viewName = rptset.getReport(reportName).getCurViewName();
			}
			if(viewName == null) {
			    JetRptReportSet rptset = reportSetEngine.getReportSet();
			    if (rptset == null)
			    	return false;
			    viewName = rptset.getReport(reportName).getCurViewName();
			}			
            // The name tag is built only on this path. The rstName path leaves extraName as it
            // was.
            this.extraName = this.buildIndexedName(reportName, 9);

			comm = getCommunicator(reportName, viewName);
			if(comm != null)
			{
				this.finishOnDemandRun(comm);
			}
		}
		if(comm == null)
		{
            this.extraName = null;
            disableFileFlag(reportName, null);
			return false;
		} else
		{
			ns = true;
		}

		// The DOM check runs before the CPU token is taken, so this throw never leaves a token
		// held.
		try
		{
			Class class1 = Class.forName("org.w3c.dom.Document");
		}
		catch(ClassNotFoundException e)
		{
			throw new ClassNotFoundException(JResource.getMessage("RPT_XML3"));
		}
		if(cpuToken != null)
		{
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
		}
		long elapsed = System.currentTimeMillis();
		try
		{
			this.exportFlag = false;
			Timestamp s = new Timestamp(elapsed);
			String traceHead = (new StringBuffer()).append(toString()).append('@').toString(); 
			if(JRLog.isTrace(6))
				JRLog.trace(6, (new StringBuffer()).append(traceHead).append("Export xml at@").append(s).toString());
			ep.setXmlFileName(fileName);
			// The file flag is switched on just before writing and switched off after the token is
			// released.
			this.enableFileFlag(null, null);		
			this.xmlFiles = ExportToXML.export(comm, ep, getErrorListeners());
			long endlong = System.currentTimeMillis();
			Timestamp e1 = new Timestamp(endlong);
			JRLog.trace(4, (new StringBuffer()).append(traceHead).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed).append("[ms]")
					.toString());
			if(getThreadError() != null)
			{
				this.statusMessage = getThreadError().getMessage();
				// Only error type 1 counts as failure. Any other thread error is kept as the
				// status text, but the export still returns true.
				if(errorListener.getErrorType() == 1)
					ns = false;
			} else
			{
				this.statusMessage = "OK";
			}
		}
		catch(ExpException e)
		{
			this.lastError = e;
			handleExportError(e);
			ns = false;
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsed;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
		this.extraName = null;
		disableFileFlag(reportName, null);
		return ns;
	}

    private boolean exportToXML(Communicator comm , String fileName,boolean schemaFlag ,String schemaPath)
		throws ClassNotFoundException {
		boolean result = false;
		try {
			Class class1 = Class.forName("org.w3c.dom.Document");
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundException(JResource.getMessage(
					"RPT_XML3"));
        }
        if (cpuToken != null) {
			cpuToken.checkToken(this, 0L, true);
			this.tokenState = 1;
        }
		long elapsed = System.currentTimeMillis();
        try {
			finishOnDemandRun(comm);
        	this.exportFlag = false;
            Timestamp s = new Timestamp(elapsed);
            String traceHead= (new StringBuffer()).append(toString()).append('@').toString();
            if(JRLog.isTrace(6))
            {
            	JRLog.trace(6, (new StringBuffer()).append(traceHead).append("Export xml at@").append(s)
                        .toString());
            }
            // schemaFlag is passed as the only-data switch, and schemaPath may be null.
            XmlParameter ep = new XmlParameter();
            ep.setXmlFileName(fileName);
            ep.setOnlyData(schemaFlag);
            ep.setSchemaFile(schemaPath);
            this.xmlFiles = ExportToXML.export(comm, ep, getErrorListeners());
            long endlong = System.currentTimeMillis();
            Timestamp e = new Timestamp(endlong);
            JRLog.trace(4, (new StringBuffer()).append(traceHead).append("SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed).append("[ms]")
                .toString());
			// The XML file list is replaced before it is checked. Callers reading getAllXMLFile
			// see the list from the last export even when it failed.
			if (checkFiles(this.xmlFiles)) {
				this.statusMessage = "OK";
                result = true;
            } 
        }
		catch(FileNotFoundException e)
		{
			handleExportError(e);
		}
		catch(ExpException e)
		{
			handleExportError(e);
		}
		if(cpuToken != null)
		{
			long l = System.currentTimeMillis() - elapsed;
			cpuToken.checkToken(this, l, false);
			this.tokenState = -1;
		}
        return result;
    }

    public Vector getAllXMLFile()
	{
        return this.xmlFiles;
    }
    
	/**
	 * The timing around this call covers only building the exporter. Pages are produced later
	 * through publishXMLNextPage.
	 */
	public boolean exportToXMLObject(String rstName, boolean onlyData,
			String schemaPath) {
		try {
			Communicator comm = getCommunicator(rstName, communicatorIds);
        	
    		if(cpuToken != null)
    		{
    			cpuToken.checkToken(this, 0L, true);
    			this.tokenState = 1;
    		}
    		long elapsed = System.currentTimeMillis();
    		Timestamp s = new Timestamp(elapsed);
    		String traceHead = (new StringBuffer()).append(toString()).append('@').toString();             
            if(JRLog.isTrace(6))
            {
				JRLog.trace(6, (new StringBuffer()).append(traceHead)
						.append("Export xml object at@").append(s).toString());
            }
			boolean exported = createXmlExporter(comm, onlyData, schemaPath);
    		long endlong = System.currentTimeMillis();
    		Timestamp e = new Timestamp(endlong);
    		JRLog.trace(4, (new StringBuffer()).append(traceHead).append(
    			"SCHEDULE_EXPORT, [ELAPSED]:").append(endlong - elapsed)
    			.append("[ms]").toString());
    		
			comm.clearMem();
    		return exported;
		} catch (IOException e) {
			if (logger.isErrorEnabled())
				logger.error("", e);
			return false;
        }
	}
 
	
	public boolean exportToXMLObject(boolean onlyData, String schemaPath) {
		boolean flag = false;
		Communicator comm = getCommunicator();
		if (comm != null) {
			flag = createXmlExporter(comm, onlyData, schemaPath);
		}
		return flag;
	}

	// prepares a page-by-page XML exporter for getXMLSerializer and publishXMLNextPage
	private boolean createXmlExporter(Communicator comm, boolean onlyData, String schemaPath) {
		XmlParameter ep = new XmlParameter();
        ep.setOnlyData(onlyData);
        ep.setSchemaFile(schemaPath);

		this.xmlExporter = new ExportToXML(comm, ep);
		this.xmlExporter.setListeners(this.getErrorListeners());
        return true;
    }
 
  
	public XSSerializer getXMLSerializer() {
		if (this.xmlExporter != null)
			return this.xmlExporter.getSerializer();
		return null;
	}
 
  
	/**
	 * Returns false when no exporter has been created. An ExpException is reported and also gives
	 * false, which ends a paging loop.
	 */
	public boolean xmlHasNextPage() {
		if (this.xmlExporter != null) {
            try
			{
                return this.xmlExporter.hasNextPage();
            }
			catch(ExpException e)
			{
                handleExportError(e);
            }
        }
        return false;
    }
	/**
	 * Returns null when no exporter has been created.
	 */
	public Element publishXMLNextPage() {
		Element e = null;
		if (this.xmlExporter != null) {
			e = this.xmlExporter.publishNextPage();
        }
        return e;
    }

  /**
   * Overloads that take a report file load it through getCommunicator with this engine's ports,
   * export it, then free the communicator with clearMem. If loading throws IOException, it is
   * logged, nothing is freed, and false is returned.
   */
  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType, boolean biff8, int mode, boolean shareLabel)
  {
    try
    {
      Communicator cmr = getCommunicator(reportFile, this.communicatorIds);
      boolean result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, shareLabel);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType, boolean biff8, int mode)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.communicatorIds);
      boolean result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, false);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType, boolean biff8)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.communicatorIds);
      // With no mode and no shareLabel given, mode 0 and shareLabel false are used.
      boolean result = exportToXls(cmr, xlsPath, wordwrapType, biff8, 0, false);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath, int wordwrapType)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.communicatorIds);
      boolean result = exportToXls(cmr, xlsPath, wordwrapType);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  public boolean exportToXls(String reportFile, String xlsPath)
  {
    try {
      Communicator cmr = getCommunicator(reportFile, this.communicatorIds);
      boolean result = exportToXls(cmr, xlsPath);

      cmr.clearMem();
      return result; } catch (IOException e) {
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
    }
    return false;
  }

  private boolean exportToXls(Communicator cmr, String xlsPath)
  {
    return exportToXls(cmr, xlsPath, 0);
  }

  private boolean exportToXls(Communicator cmr, String xlsPath, int wordwrapType)
  {
    // Defaults for the shorter forms are wordwrapType 0, biff8 false, mode 0 and shareLabel false.
    return exportToXls(cmr, xlsPath, wordwrapType, false, 0, false);
  }

  public boolean exportToXls(String xlsPath)
  {
    boolean result = false;
    // exportSource holds getIndexedReportName(7) only while this export runs and is cleared
    // afterwards. enableFileFlag runs only when a communicator exists, but disableFileFlag always
    // runs, even when getCommunicator() returned null.
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(OutputStream os)
  {
    boolean result = false;
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      // The stream form without options uses wordwrapType 0, mode 0 and shareLabel false.
      result = exportToXls(cmr, os, 0, 0, false);
    }

    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType)
  {
    boolean result = false;
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, false, 0, false);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType, boolean biff8)
  {
    boolean result = false;
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, biff8, 0, false);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType, boolean biff8, int mode)
  {
    boolean result = false;
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, false);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(String xlsPath, int wordwrapType, boolean biff8, int mode, boolean shareLabel)
  {
    boolean result = false;
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, xlsPath, wordwrapType, biff8, mode, shareLabel);
    }
    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  public boolean exportToXls(OutputStream os, int wordwrapType, int mode, boolean shareLabel)
  {
    boolean result = false;
    this.exportSource = getIndexedReportName(7);
    Communicator cmr = getCommunicator();
    if (cmr != null) {
      enableFileFlag(null, null);
      result = exportToXls(cmr, os, wordwrapType, mode, shareLabel);
    }

    this.exportSource = null;
    disableFileFlag(null, null);
    return result;
  }

  /**
   * Core of every file export. When a CPU token is configured it is checked in with zero time
   * before the work, trackingState is 1 while it runs, and it is checked out with the elapsed time
   * afterwards. Every Exception is caught inside, so the check-out always runs on that path and
   * the method returns a flag instead of throwing.
   */
  private boolean exportToXls(Communicator cmr, String xlsPath, int wordwrapType, boolean biff8, int mode, boolean shareLabel)
  {
    boolean result = false;

    if (cpuToken != null)
    {
      // The token is checked in with zero time and the flag true before any export work begins.
      cpuToken.checkToken(this, 0L, true);
      this.trackingState = 1;
    }
    long nBeginTime = System.currentTimeMillis();
    try
    {
      // An empty path falls back to defaultFileName() plus ".xls". A null path throws
      // NullPointerException, which the generic catch turns into "Error!" and false.
      if (xlsPath.equals("")) {
        xlsPath = defaultFileName() + ".xls";
      }
      // exportRunning is set to false at the start of each export attempt.
      this.exportRunning = false;
      File fxlsPath = new File(xlsPath);
      String xlsFileName = fxlsPath.getName();
      // The checked path is only used in the debug trace below. The export itself receives the raw
      // xlsPath.
      String xlsFilePath = directoryOf(xlsPath);
      boolean newExcelLayout = false;
      if (logger.isDebugEnabled()) {
        logger.debug(new StringBuffer().append("Trace info \nXls file path:").append(xlsFilePath).append(", file name:").append(xlsFileName).toString());
      }

      ExcelParameter eparam = new ExcelParameter();
      eparam.setBiff8(biff8);
      eparam.setNewExcelLayout(newExcelLayout);
      eparam.setParam(mode);
      eparam.setShareLable(shareLabel);
      eparam.setWordWrapType(wordwrapType);
      Timestamp execTime = new Timestamp(nBeginTime);
      // Trace lines are prefixed with this engine's toString() and '@', so lines from concurrent
      // engines can be told apart.
      String head = new StringBuffer().append(toString()).append('@').toString();
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, new StringBuffer().append(head).append("Export excel at@").append(execTime).toString());
      }

      List l = ExportEngine.exportToExcelFile(cmr, xlsPath, eparam, getErrorListeners());

      long nEndTime = System.currentTimeMillis();
      Timestamp timeStamp2 = new Timestamp(nEndTime);
      // Written at trace level 4 without an isTrace guard, as "<engine>@SCHEDULE_EXPORT,
      // [ELAPSED]:250[ms]" for a 250 ms export.
      JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(nEndTime - nBeginTime).append("[ms]").toString());

      // The field is replaced with a Vector copy of the returned list before the files are
      // checked. A failed check therefore still leaves these files in exportedFiles. A null list
      // throws here and lands in the generic catch.
      this.exportedFiles = new Vector(l);
      // The result is true only when checkFiles accepts the produced files. Otherwise it stays
      // false and statusMessage keeps its previous value, because nothing resets it here.
      if (checkFiles(this.exportedFiles)) {
        this.statusMessage = "OK";
        result = true;
      }
    }
    catch (FileNotFoundException e1)
    {
      this.lastError = e1;
      handleExportError(e1);
    }
    catch (ExpException e1)
    {
      this.lastError = e1;
      handleExportError(e1);
    } catch (JRStopEngineException e) {
    }
    catch (Exception e) {
      this.statusMessage = "Error!";
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
      this.exportErrorMessage = e.getMessage();
      this.lastError = e;
    }

    if (cpuToken != null)
    {
      // Elapsed milliseconds since the start. For example, a start at 1000 and a finish at 1250
      // report 250 to the token.
      long executeTime = System.currentTimeMillis() - nBeginTime;
      cpuToken.checkToken(this, executeTime, false);
      this.trackingState = -1;
    }

    return result;
  }

  /**
   * Core of every stream export. A null stream returns false before the CPU token is touched, so
   * there is nothing to release on that path. The biff8 flag is never set here, unlike the file
   * export.
   */
  private boolean exportToXls(Communicator cmr, OutputStream os, int wordwrapType, int mode, boolean shareLabel)
  {
    boolean result = false;
    if (os == null) {
      traceInfo("xls stream is null.");
      return false;
    }

    if (cpuToken != null)
    {
      cpuToken.checkToken(this, 0L, true);
      this.trackingState = 1;
    }
    long nBeginTime = System.currentTimeMillis();
    try {
      this.exportRunning = false;
      boolean newExcelLayout = false;

      ExcelParameter eparam = new ExcelParameter();
      eparam.setNewExcelLayout(newExcelLayout);
      eparam.setParam(mode);
      eparam.setShareLable(shareLabel);
      eparam.setWordWrapType(wordwrapType);
      Timestamp execTime = new Timestamp(nBeginTime);
      String head = new StringBuffer().append(toString()).append('@').toString();
      if (JRLog.isTrace(6)) {
        JRLog.trace(6, new StringBuffer().append(head).append("Export excel stream at@").append(execTime).toString());
      }

      ExportEngine.exportToExcelStream(cmr, os, eparam, getErrorListeners());

      long nEndTime = System.currentTimeMillis();
      Timestamp timeStamp2 = new Timestamp(nEndTime);
      JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(nEndTime - nBeginTime).append("[ms]").toString());
      // Success is read from engineError rather than from the export call. Error type -1 means
      // "OK" and true. Any other type stores the thread error's message as the result and still
      // returns true, except for type 1, which returns false.
      if (this.errorListener.getErrorType() != -1) {
        this.statusMessage = getThreadError().getMessage();
        if (this.errorListener.getErrorType() != 1)
          result = true;
      }
      else {
        this.statusMessage = "OK";
        result = true;
      }
    }
    catch (ExpException e1) {
      this.lastError = e1;
      handleExportError(e1);
    } catch (JRStopEngineException e) {
    }
    catch (Exception e) {
      this.statusMessage = "Error!";
      if (logger.isErrorEnabled()) {
        logger.error("", e);
      }
      this.exportErrorMessage = e.getMessage();
      this.lastError = e;
    }

    if (cpuToken != null)
    {
      long executeTime = System.currentTimeMillis() - nBeginTime;
      cpuToken.checkToken(this, executeTime, false);
      this.trackingState = -1;
    }
    return result;
  }

  /**
   * Returns the live field, not a copy. It is null until a file export reaches the assignment, and
   * stream exports never change it.
   */
  public Vector getAllXlsFile() {
    return this.exportedFiles;
  }

  /**
   * These are static fields of mailconfig, so the setting applies to every engine that sends mail
   * afterwards, not just this one.
   */
  public void configMailServer(String mailserver, String mailaddr, int port)
  {
    mailconfig.SMTPServerIP = mailserver;
    mailconfig.MyMailAddress = mailaddr;
    mailconfig.SMTPServerPort = port;
  }

  /**
   * Turns authentication on and stores the credentials with the realm. Nothing shown here turns it
   * off again.
   */
  public void setAuthencatorMessage(String authUser, String authPassword, String realm)
  {
    this.authEnabled = true;
    this.authUser = authUser;
    this.authPassword = authPassword;
    this.authRealm = realm;
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, true);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, -1, -1);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight);
  }

  /**
   * Every shorter mail overload without print options ends here with mailfrom null when not given
   * and -1 for both character sizes. One mailflag sets no-margin output for HTML, PDF, PS and RTF
   * together.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    exportToMail(mailInfo);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF)
    throws Exception
  {
    // Without an image quality, 20 is used.
    exportToMail(mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, 20);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, 20);
  }

  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality)
    throws Exception
  {
    exportToMail(null, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality)
    throws Exception
  {
    // Defaults passed on are onlyDataXML true, no schema file, transparentImage true and
    // compressText true.
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, true, null, true, true);
  }

  /**
   * This form sets no sender, so mailFrom keeps whatever MailInformation starts with.
   */
  public void exportToMail(String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean truncateColumns, boolean adjustImageResolution, boolean addHeaderFooter)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(adjustImageResolution);
    mailInfo.setKeepHeadFoot(addHeaderFooter);
    exportToMail(mailInfo);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage)
    throws Exception
  {
    // Each of these steps adds one trailing option and passes false for it.
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, onlyDataXML, XMLSchemaFile, transparentImage, false);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, onlyDataXML, XMLSchemaFile, transparentImage, compressText, false);
  }

  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format)
    throws Exception
  {
    exportToMail(mailfrom, mailto, cc, bcc, subject, comment, compress, mailformat, mailflag, charwidth, charheight, printMode_PDF, imageQuality, onlyDataXML, XMLSchemaFile, transparentImage, compressText, biff8Format, false);
  }

  /**
   * exportWholeRowColumn and biff8Format are accepted here and in the longer forms below but are
   * never stored in mailInfo.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format, boolean exportWholeRowColumn)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(onlyDataXML);

    mailInfo.setXSDFile(XMLSchemaFile);
    mailInfo.setTransparentImage(transparentImage);
    mailInfo.setCompressText(compressText);
    exportToMail(mailInfo);
  }

  /**
   * Same mapping as the form above, plus the word wrap setting.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format, boolean exportWholeRowColumn, int wordwrap)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(onlyDataXML);

    mailInfo.setXSDFile(XMLSchemaFile);
    mailInfo.setTransparentImage(transparentImage);
    mailInfo.setCompressText(compressText);
    mailInfo.setWordWrap(wordwrap);
    exportToMail(mailInfo);
  }

  /**
   * Same mapping as the word wrap form, plus the biff8 flag.
   */
  public void exportToMail(String mailfrom, String mailto, String cc, String bcc, String subject, String comment, boolean compress, int mailformat, boolean mailflag, int charwidth, int charheight, boolean printMode_PDF, int imageQuality, boolean onlyDataXML, String XMLSchemaFile, boolean transparentImage, boolean compressText, boolean biff8Format, boolean exportWholeRowColumn, int wordwrap, boolean biff8)
    throws Exception
  {
    MailInformation mailInfo = new MailInformation();
    mailInfo.setMailFrom(mailfrom);
    mailInfo.setMailTo(mailto);
    mailInfo.setCarbonCopy(cc);
    mailInfo.setBlindCarbonCopy(bcc);
    mailInfo.setSubject(subject);
    mailInfo.setComments(comment);
    mailInfo.setArchiveCompress(compress);
    mailInfo.setMailFormat(mailformat, true);

    mailInfo.setNoMarginHtml(mailflag);
    mailInfo.setNoMarginPDF(mailflag);
    mailInfo.setNoMarginPS(mailflag);
    mailInfo.setNoMarginRTF(mailflag);
    mailInfo.setCharWidth(charwidth);
    mailInfo.setCharHeight(charheight);
    mailInfo.setPrintModePDF(printMode_PDF);
    mailInfo.setCompressImage(imageQuality);
    mailInfo.setOnlyDataXML(onlyDataXML);

    mailInfo.setXSDFile(XMLSchemaFile);
    mailInfo.setTransparentImage(transparentImage);
    mailInfo.setCompressText(compressText);
    mailInfo.setWordWrap(wordwrap);
    mailInfo.setIsBiff8(biff8);
    exportToMail(mailInfo);
  }





    /**
     * Enables the given format on a fresh MailInformation and mails the current report. The single
     * no-margin flag is applied to HTML, PDF, PS and RTF alike.
     */
    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMarginHtml
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,int excelParam)throws Exception{

        MailInformation mailInformation=new MailInformation();

        mailInformation.setMailFrom(mailFrom);
        mailInformation.setMailTo(mailTo);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(message);
        mailInformation.setArchiveCompress(isCompression);

        mailInformation.setMailFormat(format,true);
        mailInformation.setNoMarginHtml(isNoMarginHtml);

        mailInformation.setNoMarginPDF(isNoMarginHtml);
        mailInformation.setNoMarginPS(isNoMarginHtml);
        mailInformation.setNoMarginRTF(isNoMarginHtml);
        mailInformation.setCharWidth(charWidth);
        mailInformation.setCharHeight(charHeight);
        mailInformation.setPrintModePDF(isPrintModePdf);
        mailInformation.setCompressImage(compressImageType);
        mailInformation.setOnlyDataXML(isOnlyDataXml);
        mailInformation.setXSDFile(XSDFile);
        mailInformation.setTransparentImage(isTransparentImage);
        mailInformation.setCompressText(compressText);
        mailInformation.setWordWrap(wordWrap);
        mailInformation.setIsBiff8(isBiff8);
        mailInformation.setExcelParam(excelParam);
        exportToMail(mailInformation);
    }

    /**
     * Same as the overload above, with the TOC and drill settings added.
     */
    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMarginHtml
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,int excelParam
    ,boolean bAddTOC
    ,boolean bAddDrill)throws Exception{

        MailInformation mailInformation=new MailInformation();

        mailInformation.setMailFrom(mailFrom);
        mailInformation.setMailTo(mailTo);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(message);
        mailInformation.setArchiveCompress(isCompression);

        mailInformation.setMailFormat(format,true);
        mailInformation.setNoMarginHtml(isNoMarginHtml);

        mailInformation.setNoMarginPDF(isNoMarginHtml);
        mailInformation.setNoMarginPS(isNoMarginHtml);
        mailInformation.setNoMarginRTF(isNoMarginHtml);
        mailInformation.setCharWidth(charWidth);
        mailInformation.setCharHeight(charHeight);
        mailInformation.setPrintModePDF(isPrintModePdf);
        mailInformation.setCompressImage(compressImageType);
        mailInformation.setOnlyDataXML(isOnlyDataXml);
        mailInformation.setXSDFile(XSDFile);
        mailInformation.setTransparentImage(isTransparentImage);
        mailInformation.setCompressText(compressText);
        mailInformation.setWordWrap(wordWrap);
        mailInformation.setIsBiff8(isBiff8);
        mailInformation.setExcelParam(excelParam);
        mailInformation.setToc(bAddTOC);
        mailInformation.setDrill(bAddDrill);
        exportToMail(mailInformation);
    }

    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMargin
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,boolean bAddTOC
    ,boolean bAddDrill
    ,String encoding)
            throws Exception{
        // Delegates to the full overload with excelParam set to 0.
        exportToMail( mailFrom
                ,mailTo
                , cc
                ,bc
                , subject
                ,  message
                ,  isCompression
                , format
                ,isNoMargin
                , charWidth
                , charHeight
                ,  isPrintModePdf
                ,  compressImageType
                , isOnlyDataXml
                , XSDFile
                ,isXsdEmbedded
                ,isTransparentImage
                ,compressText
                , isNlsChar
                ,wordWrap
                ,isBiff8,0,bAddTOC,bAddDrill, encoding);
    }

    /**
     * Full overload: it sets everything the other field-by-field overloads set, and the encoding
     * as well.
     */
    public void exportToMail(String mailFrom
    ,String mailTo
    ,String cc
    ,String bc
    ,String subject
    ,String message
    ,boolean isCompression
    ,int format
    ,boolean isNoMargin
    ,int charWidth
    ,int charHeight
    ,boolean isPrintModePdf
    ,int compressImageType
    ,boolean isOnlyDataXml
    ,String XSDFile
    ,boolean isXsdEmbedded
    ,boolean isTransparentImage
    ,boolean compressText
    ,boolean isNlsChar
    ,int wordWrap
    ,boolean isBiff8
    ,int excelParam
    ,boolean bAddTOC
    ,boolean bAddDrill
    ,String encoding)
            throws Exception{
        MailInformation mailInformation=new MailInformation();

        mailInformation.setMailFrom(mailFrom);
        mailInformation.setMailTo(mailTo);
        mailInformation.setCarbonCopy(cc);
        mailInformation.setBlindCarbonCopy(bc);
        mailInformation.setSubject(subject);
        mailInformation.setComments(message);
        mailInformation.setArchiveCompress(isCompression);
        mailInformation.setMailFormat(format,true);
        mailInformation.setNoMarginHtml(isNoMargin);
        mailInformation.setNoMarginPDF(isNoMargin);
        mailInformation.setNoMarginPS(isNoMargin);
        mailInformation.setNoMarginRTF(isNoMargin);
        mailInformation.setCharWidth(charWidth);
        mailInformation.setCharHeight(charHeight);
        mailInformation.setPrintModePDF(isPrintModePdf);
        mailInformation.setCompressImage(compressImageType);
        mailInformation.setOnlyDataXML(isOnlyDataXml);
        mailInformation.setXSDFile(XSDFile);
        mailInformation.setTransparentImage(isTransparentImage);
        mailInformation.setCompressText(compressText);
        mailInformation.setWordWrap(wordWrap);
        mailInformation.setIsBiff8(isBiff8);
        mailInformation.setExcelParam(excelParam);
        mailInformation.setToc(bAddTOC);
        mailInformation.setDrill(bAddDrill);
        mailInformation.setEncoding(encoding);
        exportToMail(mailInformation);
    }

    /**
     * Mails the current report without an explicit sender.
     * @param mailTo String the mail to list
     * @param cc String the mail cc list
     * @param bc String the mail bc list
     * @param subject String  the subject of mail
     * @param message String  the message of mail
     * @param isCompression boolean if use archive compress
     * @param isNoMargin boolean remove margin of every page
     * @param xsd_file String
     * @throws Exception
     */
    public void exportToMail(
            String mailTo,
            String cc,
            String bc,
            String subject,
            String message,
            boolean isCompression,
            boolean isNoMargin,
            String xsd_file)
            throws Exception {
        // Sends with a null sender.
        exportToMail(null,mailTo, cc, bc, subject, message, isCompression, isNoMargin,xsd_file);
    }



    public void exportToMail(String mailFrom,
                             String mailTo,
                             String cc,
                             String bc,
                             String subject,
                             String message,
                             boolean isCompression,
                             boolean isNoMargin,
                             String xsd_file)
            throws Exception {
        // Without a communicator this does nothing and reports no error. The mail is cleared in
        // the finally block whether sending succeeds or fails.
        Communicator m_communicator=this.getCommunicator();
        if(m_communicator!=null){
            mail m_mail = new mail(m_communicator, this.reportName);
            if(hasAuthenticator) m_mail.setAuthencatorMessage(authMessage,authPath,authExportStyleGroup);
            try {
                m_mail.send(mailFrom,mailTo, cc, bc, subject, message, isCompression, isNoMargin,xsd_file);
                this.afterMailSent();
            } catch (Exception e) {
                throw e;
            } finally {
                m_mail.clear();
            }
        }
    }



    private void exportToMail(Communicator m_communicator,MailInformation mailInformation,String names[])
            throws Exception{
        // With no communicator, nothing is produced or sent and no error is reported.
        if(m_communicator==null) return;
        // The mail object is built without a communicator; each produceFile below receives its
        // communicator through setNextInformation. The authenticator is set on mailInformation
        // here, not on the mail object.
        mail m_mail = new mail(null, this.reportName);
        if(this.hasAuthenticator) mailInformation.setAuthencatorMessage(authMessage,authPath,authExportStyleGroup);
        File fTemp = null;
        int iPrecise0=0;
        int iPrecise10 = 0;
        int iPrecise4=0;
        int iPrecise3=0;
        int iPrecise8=0;
        int iPrecise7=0;
        int iPrecise6=0;
        int iPrecise9=0;
        int iPrecise1=0;
        int iPrecise5=0;
        int iPrecise2=0;

        // names must hold at least the report name and the view name; a shorter array throws
        // ArrayIndexOutOfBoundsException before anything is produced.
        String reportName=names[0];
        String viewName=names[1];

        RuntimeInfo curInfo = getCurRuntimeInfo(reportName);
        // Captured before any relayout below, so that after a precision switch the final relayout
        // can return the report to the runtime settings it had when the call began.
        EngineRuntimeInfo eRuntimeInfo = EngineRuntimeInfo.createEngineRuntimeInfo(curInfo);

        Hashtable hash=this.getReportProperties(reportName);
        // Report-level properties are applied once for each enabled format. A report that defines
        // none of these properties skips this step.
        if(hash!=null && hash.size()>0){
            if(mailInformation.getMailFormat(RTFFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,RTFFILEMAIL);
            if(mailInformation.getMailFormat(RSTFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,RSTFILEMAIL);
            if(mailInformation.getMailFormat(XLSFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,XLSFILEMAIL);
            if(mailInformation.getMailFormat(PDFFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,PDFFILEMAIL);
            if(mailInformation.getMailFormat(PSFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,PSFILEMAIL);
            if(mailInformation.getMailFormat(HTMLMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,HTMLMAIL);
            if(mailInformation.getMailFormat(HTMLFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,HTMLFILEMAIL);
            if(mailInformation.getMailFormat(DHTMLFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,DHTMLFILEMAIL);
            if(mailInformation.getMailFormat(XMLFILEMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,XMLFILEMAIL);
            if(mailInformation.getMailFormat(SDFTEXTMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,SDFTEXTMAIL);
            if(mailInformation.getMailFormat(PLAINTXTMAIL))
                this.produceStyleGroupFile(mailInformation,m_mail,reportName,viewName,hash,PLAINTXTMAIL);
        }


        // formats asking for the other precision are produced after a relayout
        if(isPrecisionSensitive(names[0])){
            // In a high-precision layout, formats whose precise value is 1 are held back. They are
            // produced after a relayout with high precision turned off, while every other enabled
            // format is produced from the current layout first.
            if(curInfo.isHighPrecision()){
                if(mailInformation.getMailFormat(PDFFILEMAIL)
                        && mailInformation.getPrecise(PDFFILEMAIL)==1){
                    iPrecise3=1;
                    mailInformation.setMailFormat(PDFFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(RTFFILEMAIL)
                        && mailInformation.getPrecise(RTFFILEMAIL)==1){
                    iPrecise8=1;
                    mailInformation.setMailFormat(RTFFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(RSTFILEMAIL)
                        && mailInformation.getPrecise(RSTFILEMAIL)==1){
                    iPrecise4=1;
                    mailInformation.setMailFormat(RSTFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(XLSFILEMAIL)
                        && mailInformation.getPrecise(XLSFILEMAIL)==1){
                    iPrecise7=1;
                    mailInformation.setMailFormat(XLSFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(PSFILEMAIL)
                        && mailInformation.getPrecise(PSFILEMAIL)==1){
                    iPrecise6=1;
                    mailInformation.setMailFormat(PSFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(HTMLMAIL)
                        && mailInformation.getPrecise(HTMLMAIL)==1){
                    iPrecise0=1;
                    mailInformation.setMailFormat(HTMLMAIL,false);
                }
                if(mailInformation.getMailFormat(HTMLFILEMAIL)
                        && mailInformation.getPrecise(HTMLFILEMAIL)==1){
                    iPrecise2=1;
                    mailInformation.setMailFormat(HTMLFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(DHTMLFILEMAIL)
                        && mailInformation.getPrecise(DHTMLFILEMAIL)==1){
                    iPrecise10=1;
                    mailInformation.setMailFormat(DHTMLFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(XMLFILEMAIL)
                        && mailInformation.getPrecise(XMLFILEMAIL)==1){
                    iPrecise9=1;
                    mailInformation.setMailFormat(XMLFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(SDFTEXTMAIL)
                        && mailInformation.getPrecise(SDFTEXTMAIL)==1){
                    iPrecise5=1;
                    mailInformation.setMailFormat(SDFTEXTMAIL,false);
                }
                if(mailInformation.getMailFormat(PLAINTXTMAIL)
                        && mailInformation.getPrecise(PLAINTXTMAIL)==1){
                    iPrecise1=1;
                    mailInformation.setMailFormat(PLAINTXTMAIL,false);
                }

                // Produce every format that is still enabled and not held back, using the current
                // layout, before any relayout changes it. The flags are then cleared so a later
                // produceFile does not produce the same formats again.
                if((mailInformation.getMailFormat(PDFFILEMAIL) && iPrecise3==0)
                        ||(mailInformation.getMailFormat(HTMLFILEMAIL) && iPrecise2==0)
                        ||(mailInformation.getMailFormat(HTMLMAIL) && iPrecise0==0)
                        ||(mailInformation.getMailFormat(DHTMLFILEMAIL) &&iPrecise10==0)
                        ||(mailInformation.getMailFormat(RTFFILEMAIL) &&iPrecise8==0)
                        ||(mailInformation.getMailFormat(PSFILEMAIL) &&iPrecise6==0)
                        ||(mailInformation.getMailFormat(XMLFILEMAIL) &&iPrecise9==0)
                        ||(mailInformation.getMailFormat(SDFTEXTMAIL) &&iPrecise5==0)
                        ||(mailInformation.getMailFormat(PLAINTXTMAIL) &&iPrecise1==0)
                        ||(mailInformation.getMailFormat(XLSFILEMAIL) &&iPrecise7==0)
                        ||(mailInformation.getMailFormat(RSTFILEMAIL) &&iPrecise4==0)
                        ){
                    m_mail.setNextInformation(m_communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    // Clears indexes 0 through 11, one more than the highest format id checked in
                    // this method.
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
                if(iPrecise0!=0 || iPrecise10!=0 || iPrecise4!=0 || iPrecise3!=0 || iPrecise8 !=0 || iPrecise7 !=0
                        || iPrecise6 !=0 || iPrecise9 !=0 || iPrecise5 !=0 || iPrecise1 !=0
                        || iPrecise2 !=0){
                    // Only the precision and the export style group are carried into this
                    // relayout; no other setting of curInfo is copied.
                    EngineRuntimeInfo curInfo1 = new EngineRuntimeInfo();
                    curInfo1.setHighPrecision(false);
                    curInfo1.setExportStyleGroup(curInfo.getExportStyleGroup());
                    // The relayout changes the report, so the communicator is fetched again after
                    // it instead of reusing m_communicator, which was obtained before the switch.
                    this.relayout(names[0],curInfo1);
                    Communicator communicator= getCommunicator(names[0],names[1]);
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                    // Only the held-back formats are switched on again, so this second produceFile
                    // covers exactly the formats that needed the other precision.
                    if(iPrecise0!=0) mailInformation.setMailFormat(HTMLMAIL, true);
                    if(iPrecise2!=0) mailInformation.setMailFormat(HTMLFILEMAIL, true);
                    if(iPrecise10!=0) mailInformation.setMailFormat(DHTMLFILEMAIL, true);
                    if(iPrecise9!=0) mailInformation.setMailFormat(XMLFILEMAIL, true);
                    if(iPrecise1!=0) mailInformation.setMailFormat(PLAINTXTMAIL, true);
                    if(iPrecise5!=0) mailInformation.setMailFormat(SDFTEXTMAIL, true);
                    if(iPrecise3!=0) mailInformation.setMailFormat(PDFFILEMAIL, true);
                    if(iPrecise8!=0) mailInformation.setMailFormat(RTFFILEMAIL, true);
                    if(iPrecise7!=0) mailInformation.setMailFormat(XLSFILEMAIL, true);
                    if(iPrecise6!=0) mailInformation.setMailFormat(PSFILEMAIL, true);
                    if(iPrecise4!=0) mailInformation.setMailFormat(RSTFILEMAIL, true);
                    m_mail.setNextInformation(communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
            }else{
                // Mirror of the branch above: in a layout without high precision, formats whose
                // precise value is 2 are held back and produced after a relayout with high
                // precision turned on.
                if(mailInformation.getMailFormat(PDFFILEMAIL)
                        && mailInformation.getPrecise(PDFFILEMAIL)==2){
                    iPrecise3=1;
                    mailInformation.setMailFormat(PDFFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(RTFFILEMAIL)
                        && mailInformation.getPrecise(RTFFILEMAIL)==2){
                    iPrecise8=1;
                    mailInformation.setMailFormat(RTFFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(RSTFILEMAIL)
                        && mailInformation.getPrecise(RSTFILEMAIL)==2){
                    iPrecise4=1;
                    mailInformation.setMailFormat(RSTFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(XLSFILEMAIL)
                        && mailInformation.getPrecise(XLSFILEMAIL)==2){
                    iPrecise7=1;
                    mailInformation.setMailFormat(XLSFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(PSFILEMAIL)
                        && mailInformation.getPrecise(PSFILEMAIL)==2){
                    iPrecise6=1;
                    mailInformation.setMailFormat(PSFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(HTMLMAIL)
                        && mailInformation.getPrecise(HTMLMAIL)==2){
                    iPrecise0=1;
                    mailInformation.setMailFormat(HTMLMAIL,false);
                }
                if(mailInformation.getMailFormat(HTMLFILEMAIL)
                        && mailInformation.getPrecise(HTMLFILEMAIL)==2){
                    iPrecise2=1;
                    mailInformation.setMailFormat(HTMLFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(DHTMLFILEMAIL)
                        && mailInformation.getPrecise(DHTMLFILEMAIL)==2){
                    iPrecise10=1;
                    mailInformation.setMailFormat(DHTMLFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(XMLFILEMAIL)
                        && mailInformation.getPrecise(XMLFILEMAIL)==2){
                    iPrecise9=1;
                    mailInformation.setMailFormat(XMLFILEMAIL,false);
                }
                if(mailInformation.getMailFormat(SDFTEXTMAIL)
                        && mailInformation.getPrecise(SDFTEXTMAIL)==2){
                    iPrecise5=1;
                    mailInformation.setMailFormat(SDFTEXTMAIL,false);
                }
                if(mailInformation.getMailFormat(PLAINTXTMAIL)
                        && mailInformation.getPrecise(PLAINTXTMAIL)==2){
                    iPrecise1=1;
                    mailInformation.setMailFormat(PLAINTXTMAIL,false);
                }
                if((mailInformation.getMailFormat(PDFFILEMAIL) && iPrecise3==0)
                        ||(mailInformation.getMailFormat(HTMLFILEMAIL) && iPrecise2==0)
                        ||(mailInformation.getMailFormat(HTMLMAIL) && iPrecise0==0)
                        ||(mailInformation.getMailFormat(DHTMLFILEMAIL) &&iPrecise10==0)
                        ||(mailInformation.getMailFormat(RTFFILEMAIL) &&iPrecise8==0)
                        ||(mailInformation.getMailFormat(PSFILEMAIL) &&iPrecise6==0)
                        ||(mailInformation.getMailFormat(XMLFILEMAIL) &&iPrecise9==0)
                        ||(mailInformation.getMailFormat(SDFTEXTMAIL) &&iPrecise5==0)
                        ||(mailInformation.getMailFormat(PLAINTXTMAIL) &&iPrecise1==0)
                        ||(mailInformation.getMailFormat(XLSFILEMAIL) &&iPrecise7==0)
                        ||(mailInformation.getMailFormat(RSTFILEMAIL) &&iPrecise4==0)){
                    m_mail.setNextInformation(m_communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
                if(iPrecise0!=0 || iPrecise10!=0 || iPrecise4!=0 || iPrecise3!=0 || iPrecise8 !=0
                        || iPrecise7 !=0 || iPrecise6 !=0 || iPrecise9 !=0 || iPrecise5 !=0 || iPrecise1 !=0
                        || iPrecise2 !=0){
                    EngineRuntimeInfo curInfo1 = new EngineRuntimeInfo();
                    curInfo1.setHighPrecision(true);
                    curInfo1.setExportStyleGroup(curInfo.getExportStyleGroup());
                    this.relayout(names[0],curInfo1);
                    Communicator communicator= getCommunicator(names[0],names[1]);
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }

                    if(iPrecise0!=0) mailInformation.setMailFormat(HTMLMAIL, true);
                    if(iPrecise2!=0) mailInformation.setMailFormat(HTMLFILEMAIL, true);
                    if(iPrecise10!=0) mailInformation.setMailFormat(DHTMLFILEMAIL, true);
                    if(iPrecise9!=0) mailInformation.setMailFormat(XMLFILEMAIL, true);
                    if(iPrecise1!=0) mailInformation.setMailFormat(PLAINTXTMAIL, true);
                    if(iPrecise5!=0) mailInformation.setMailFormat(SDFTEXTMAIL, true);
                    if(iPrecise3!=0) mailInformation.setMailFormat(PDFFILEMAIL, true);
                    if(iPrecise8!=0) mailInformation.setMailFormat(RTFFILEMAIL, true);
                    if(iPrecise7!=0) mailInformation.setMailFormat(XLSFILEMAIL, true);
                    if(iPrecise6!=0) mailInformation.setMailFormat(PSFILEMAIL, true);
                    if(iPrecise4!=0) mailInformation.setMailFormat(RSTFILEMAIL, true);
                    m_mail.setNextInformation(communicator, mailInformation);
                    m_mail.produceFile();
                    fileProduced = true;
                    for(int idex=0;idex<12;idex++){
                        mailInformation.setMailFormat(idex,false);
                    }
                }
            }
        }

        try {
            if (mailInformation.isRSTFile()) {
                // The RST attachment is written into a fresh temporary folder, which the finally
                // block removes whether or not sending succeeds.
                fTemp = new TempFile(null,"mail").createTempFolder();
                String strRstFileName=mailInformation.getRSTFileName();
                // The name is chosen in this order: the explicit RST name; else "default" when
                // MyMailAddress is null or empty; else the file name of MyMailAddress without its
                // last extension. The dot is searched for in the name after Env.delXMLExt, and an
                // index of 0, meaning a name that starts with a dot, keeps the name whole.
                if(strRstFileName==null){
                    if (this.reportName==null || reportName.length()==0)
                        strRstFileName="default";
                    else{
                        File currentFile = new File(reportName);
                        strRstFileName = currentFile.getName();
                        int index = Env.delXMLExt(strRstFileName).lastIndexOf(".");
                        if (index > 0) {
                            strRstFileName = strRstFileName.substring(0, index);
                        }
                    }
                }
                // ".rst" is appended only when it is missing: "monthly" becomes "monthly.rst",
                // while "monthly.rst" is kept as it is.
                if(!strRstFileName.endsWith(".rst"))strRstFileName=strRstFileName+".rst";
                File fRst = new File(fTemp.getAbsolutePath(), strRstFileName);
                // A failed RST export aborts the whole mail, so nothing further is produced or
                // sent.
                if (!this.exportToRst(fRst.getPath(),mailInformation.isCompressedRST())) throw new Exception("Can not produce the RST file to mail");
                Vector v=new Vector(1);
                v.add(fRst.getPath());
                mailInformation.setOtherAttachedFile(v);
            }
            // Produces the remaining file with the report laid out again under its original
            // settings. This runs when the precision pass produced nothing, which is always the
            // case for a report that is not precision-sensitive, or when hasMailFormat
            // asks for it.
            if(!fileProduced || this.hasMailFormat(mailInformation)){
                this.relayout(reportName,eRuntimeInfo);
                m_mail.setNextInformation(this.getCommunicator(reportName,viewName), mailInformation);
                m_mail.produceFile();
            }
            m_mail.send();
            this.afterMailSent();
            mailInformation.clear();

        } catch (Exception e) {
            throw e;
        } finally {
            // Only the folder's direct entries are deleted before the folder itself, because
            // File.delete cannot remove a directory that still has contents.
            if (fTemp != null) {
                File[] files = fTemp.listFiles();
                File file = null;
                if (files != null){
                    for (int i = 0; i < files.length; i++){
                        file = files[i];
                        file.delete();
                    }
                }
                fTemp.delete();
            }
            m_mail.clear();
            // fileProduced is an instance field, so it is reset here even on failure. Otherwise
            // the next mail from this engine could skip its final produceFile.
            fileProduced=false;
        }
    }

    /**
     *  export rpt file to mail
     *
     * @param mailInformation MailInformation the mail information about automail
     * @throws Exception
     */

    public void exportToMail(MailInformation mailInformation)throws Exception{
        // Mails the current report and view through the engine's current communicator.
        exportToMail(this.getCommunicator(),mailInformation,this.getCurrentReportAndView());
    }


    public void exportToMail(ExportInfo exportInfo, MailInformation mailInformation)
            throws Exception {
        // The report and view come from exportInfo, and the communicator from
        // getExportCommunicator.
        exportToMail(getExportCommunicator(exportInfo),mailInformation
                ,new String[]{exportInfo.getReportName(),exportInfo.getViewName()});
    }

    /**
     * Sends with a null sender.
     */
    public void sendNormalMail(String mailTo,
                               String cc,
                               String bc,
                               String subject,
                               String message,
                               boolean isCompression,
                               Vector vectAttachedFiles)
            throws Exception {
        sendNormalMail(null,mailTo, cc, bc, subject, message, isCompression,vectAttachedFiles);
    }

    public void sendNormalMail(String mailFrom,String mailTo,
                               String cc,
                               String bc,
                               String subject,
                               String message,
                               boolean isCompression,
                               Vector vectAttachedFiles)
            throws Exception {
        // Built with neither a communicator nor a mail address. The mail is cleared whether
        // sending succeeds or fails.
        mail m_mail = new mail(null,null);
        if(hasAuthenticator) m_mail.setAuthencatorMessage(authMessage,authPath,authExportStyleGroup);
        try {
            m_mail.send(mailFrom,mailTo, cc, bc, subject, message, isCompression,-1, vectAttachedFiles);
            this.afterMailSent();
        } catch (Exception e) {
            throw e;
        } finally {
            m_mail.clear();
        }
    }

    /**
     * Never returns null; an unknown report yields an empty table. Only the properties the report
     * defines are included, each stored as the text of its JetStringList. reportSetEngine and
     * propertyNames must be set before the first call.
     */
    private Hashtable<String, String> getReportProperties(String queryName){
        JetRptReport report=null;
        report=reportSetEngine.getReportSet().getReport(queryName);
        Hashtable<String, String> h=new Hashtable<String, String>();
        if(report!=null){
            for(int k = 0; k < propertyNames.length; k++){
                if(report.nameToProperty(propertyNames[k])!=null){
                    String propertyValue= ((JetStringList)report.nameToProperty(propertyNames[k])).get();
                    h.put(propertyNames[k],propertyValue);
                }
            }
            return h;
        }
        return h;
    }
    /**
     * get corresponding style group name
     * @param formatId int mail format id
     * @return String style group name, or null for an unknown format
     */
    private String getStyleGroupName(int formatId){
        String exportStyleGroup=null;
        // Several format ids share a style group: 0, 2 and 10 map to HTML, and 1 and 5 map to
        // text. Any id not listed, such as 11, yields null.
        switch(formatId){
            case HTMLMAIL:
            case HTMLFILEMAIL:
            case DHTMLFILEMAIL:
                exportStyleGroup="StyleGroupOfHTML";
                break;
            case PDFFILEMAIL:
                exportStyleGroup="StyleGroupOfPDF";
                break;
            case PSFILEMAIL:
                exportStyleGroup="StyleGroupOfPS";
                break;
            case PLAINTXTMAIL:
            case SDFTEXTMAIL:
                exportStyleGroup="StyleGroupOfText";
                break;
            case RTFFILEMAIL:
                exportStyleGroup="StyleGroupOfRTF";
                break;
            case XLSFILEMAIL:
                exportStyleGroup="StyleGroupOfExcel";
                break;
            case RSTFILEMAIL:
                exportStyleGroup="StyleGroupOfApplet";
                break;
            case XMLFILEMAIL:
                exportStyleGroup="StyleGroupOfXML";
                break;
        }
        return exportStyleGroup;
    }

    /**
     * Mails the given format separately when an export style group is defined for it.
     * A precise value of 0 keeps the current precision, 2 asks for high precision.
     */
    private void produceStyleGroupFile(MailInformation minfo,mail m,String reportName,String viewName,Hashtable hashtable,int i)throws Exception
    {


                RuntimeInfo current = getCurRuntimeInfo(reportName);
                String formatKey = getStyleGroupName(i);
                // A format gets its own layout only when its style group is a non-empty string
                // that differs from the current one. Otherwise it is left for the later passes.
                if(minfo.getMailFormat(i)&&null != formatKey&&hashtable.get(formatKey)!=null&&((String)hashtable.get(formatKey)).length()>0&&!hashtable.get(formatKey).equals(current.getExportStyleGroup()))
                {
                    EngineRuntimeInfo another = new EngineRuntimeInfo();
                    // Example: a precise value of 1 on a precision-sensitive report lays the file
                    // out in low precision whatever the current setting. On other reports the
                    // current precision is always kept.
                    if(isPrecisionSensitive(reportName))
                    {
                        if(minfo.getPrecise(i)==0)
                           another.setHighPrecision(current.isHighPrecision());
                        else 
                           another.setHighPrecision(minfo.getPrecise(i)==2);
                    }
                    else
                     another.setHighPrecision(current.isHighPrecision());

                    another.setExportStyleGroup((String)hashtable.get(formatKey));
                    relayout(reportName,another);

                    Communicator comm = getCommunicator(reportName,viewName);
                    // The copy has every flag off except i, so this file covers format i alone.
                    MailInformation info1 = minfo.copy();
                   for(int j=0;j<12;j++)
                   {
                     info1.setMailFormat(j,false);
                   }

                   info1.setMailFormat(i,true);

                   m.setNextInformation(comm,info1);

                    m.produceFile();
                    mailFileProduced  = true;
                    // Switches the format off in the caller's information, so the precision passes
                    // and the final step do not mail it a second time.
                    minfo.setMailFormat(i,false);
                }
                
    }
     /**
      * Mails the report in every selected format through one mail instance. Formats with their own
      * export style group are produced first. For precision-sensitive reports, the formats kept in
      * the current precision come next, then the deferred ones after a relayout. The final step
      * produces whatever is left, and one send covers every produced file. The format flags of
      * mailinformation are switched off as their files are made, and the whole object is cleared
      * after a successful send. Nothing happens when communicator is null.
      */
     void exportToMail(Communicator communicator,MailInformation mailinformation,String reportName,String viewName ,Map paramValues,Map fieldValues,JFieldValueNLSManager jfieldvaluenlsmanager)
        throws Exception
    {
        if(communicator != null)
        {
            mail mailinstance = new mail(null,reportName);
            if(mailAuthRequired )
                mailinformation.setAuthencatorMessage( mailAuthUser,mailAuthPassword,mailAuthHost);

               // formats asked in the other precision; they are mailed after a relayout
               boolean deferFormat0             =   false;
               boolean deferFormat10            =   false;
               boolean deferFormat4             =   false;
               boolean deferFormat3             =   false;
               boolean deferFormat8             =   false;
               boolean deferFormat7             =   false;
               boolean deferFormat6             =   false;
               boolean deferFormat9             =   false;
               boolean deferFormat1             =   false;
               boolean deferFormat5             =   false;
               boolean deferFormat2             =   false;
            RuntimeInfo curinfo =getCurRuntimeInfo(reportName);
            // Snapshot of the settings before any relayout below. The last step relayouts with it,
            // so the remaining formats are produced with the original precision and style group.
            EngineRuntimeInfo eRuntimeInfo = EngineRuntimeInfo.createEngineRuntimeInfo(curinfo);
            Hashtable styleg = getReportProperties(reportName);

            if(styleg!=null&&styleg.size()>0)
            {
               // The order of these calls is the order in which the style group files are
               // produced.
               if(mailinformation.getMailFormat(RTFFILEMAIL))
                     produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,RTFFILEMAIL);
               if(mailinformation.getMailFormat(RSTFILEMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,RSTFILEMAIL);
               if(mailinformation.getMailFormat(XLSFILEMAIL))
                     produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,XLSFILEMAIL);
               if(mailinformation.getMailFormat(PDFFILEMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,PDFFILEMAIL);
               if(mailinformation.getMailFormat(PSFILEMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,PSFILEMAIL);
               if(mailinformation.getMailFormat(HTMLMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,HTMLMAIL);
               if(mailinformation.getMailFormat(HTMLFILEMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,HTMLFILEMAIL);
               if(mailinformation.getMailFormat(DHTMLFILEMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,DHTMLFILEMAIL);
               if(mailinformation.getMailFormat(XMLFILEMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,XMLFILEMAIL);
               if(mailinformation.getMailFormat(SDFTEXTMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,SDFTEXTMAIL);
               if(mailinformation.getMailFormat(PLAINTXTMAIL))
                    produceStyleGroupFile(mailinformation,mailinstance,reportName,viewName,styleg,PLAINTXTMAIL);
            }

            // Each selected format is either mailed in the current layout or deferred to a
            // relayout in the other precision, by its precise value.
            if( isPrecisionSensitive(reportName))
            {
                if(curinfo.isHighPrecision())
                {
                    // a precise value of 1 asks for low precision
                    if(mailinformation.getMailFormat(PDFFILEMAIL))
                    {
                        if(mailinformation.getPrecise(PDFFILEMAIL)==1)
                        {
                            deferFormat3 = true;
                            mailinformation.setMailFormat(PDFFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(RTFFILEMAIL))
                    {
                        if(mailinformation.getPrecise(RTFFILEMAIL)==1)
                        {
                            deferFormat8 = true;
                            mailinformation.setMailFormat(RTFFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(RSTFILEMAIL))
                    {
                        if(mailinformation.getPrecise(RSTFILEMAIL)==1)
                        {
                            deferFormat4 = true;
                            mailinformation.setMailFormat(RSTFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(XLSFILEMAIL))
                    {
                        if(mailinformation.getPrecise(XLSFILEMAIL)==1)
                        {
                            deferFormat7 = true;
                            mailinformation.setMailFormat(XLSFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(PSFILEMAIL))
                    {
                        if(mailinformation.getPrecise(PSFILEMAIL)==1)
                        {
                            deferFormat6 = true;
                            mailinformation.setMailFormat(PSFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(HTMLMAIL))
                    {
                        if(mailinformation.getPrecise(HTMLMAIL)==1)
                        {
                            deferFormat0 = true;
                            mailinformation.setMailFormat(HTMLMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(HTMLFILEMAIL))
                    {
                        if(mailinformation.getPrecise(HTMLFILEMAIL)==1)
                        {
                            deferFormat2 = true;
                            mailinformation.setMailFormat(HTMLFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(DHTMLFILEMAIL))
                    {
                        if(mailinformation.getPrecise(DHTMLFILEMAIL)==1)
                        {
                            deferFormat10 = true;
                            mailinformation.setMailFormat(DHTMLFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(XMLFILEMAIL))
                    {
                        if(mailinformation.getPrecise(XMLFILEMAIL)==1)
                        {
                            deferFormat9 = true;
                            mailinformation.setMailFormat(XMLFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(SDFTEXTMAIL))
                    {
                        if(mailinformation.getPrecise(SDFTEXTMAIL)==1)
                        {
                            deferFormat5 = true;
                            mailinformation.setMailFormat(SDFTEXTMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(PLAINTXTMAIL))
                    {
                        if(mailinformation.getPrecise(PLAINTXTMAIL)==1)
                        {
                            deferFormat1 = true;
                            mailinformation.setMailFormat(PLAINTXTMAIL, false);
                        }
                    }

                    // Deferred formats were switched off above, so this fires only when some
                    // handled format stays in the current precision. Every flag still on,
                    // including index 11, goes into this file.
                    if(
                          (mailinformation.getMailFormat(PDFFILEMAIL)&&!deferFormat3) ||
                          (mailinformation.getMailFormat(HTMLFILEMAIL)&&!deferFormat2) ||
                          (mailinformation.getMailFormat(HTMLMAIL)&&!deferFormat0) ||
                          (mailinformation.getMailFormat(DHTMLFILEMAIL)&&!deferFormat10) ||
                          (mailinformation.getMailFormat(RTFFILEMAIL)&&!deferFormat8) ||
                          (mailinformation.getMailFormat(PSFILEMAIL)&&!deferFormat6) ||
                          (mailinformation.getMailFormat(XMLFILEMAIL)&&!deferFormat9) ||
                          (mailinformation.getMailFormat(SDFTEXTMAIL)&&!deferFormat5) ||
                          (mailinformation.getMailFormat(PLAINTXTMAIL)&&!deferFormat1) ||
                          (mailinformation.getMailFormat(XLSFILEMAIL)&&!deferFormat7) ||
                          (mailinformation.getMailFormat(RSTFILEMAIL)&&!deferFormat4) )
                    {
                            mailinstance.setNextInformation(communicator, mailinformation);

                        mailinstance.produceFile();
                        mailFileProduced = true;
                        // Cleared so the final step sees no format left and does not mail these
                        // again.
                        for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }   
                    }


                    if(deferFormat0 || deferFormat10 || deferFormat4 || deferFormat3
                        || deferFormat8 || deferFormat7 || deferFormat6
                        || deferFormat9 || deferFormat5 || deferFormat1
                        || deferFormat2 )
                    {
                        // The deferred formats go into a second file from a low-precision relayout
                        // that keeps the current export style group.
                        EngineRuntimeInfo o3  = new EngineRuntimeInfo();
                        o3.setHighPrecision(false);
                        o3.setExportStyleGroup(curinfo.getExportStyleGroup());
                        relayout(reportName,o3);

                        Communicator comm = getCommunicator(reportName,viewName) ;

                        // Only the deferred formats are switched back on, so the second file holds
                        // exactly them.
                        for(int i=0;i<12;i++)
                        {
                          mailinformation.setMailFormat(i,false);
                        }
                        if(deferFormat0)mailinformation.setMailFormat(HTMLMAIL,true);
                        if(deferFormat2)mailinformation.setMailFormat(HTMLFILEMAIL,true);
                        if(deferFormat10)mailinformation.setMailFormat(DHTMLFILEMAIL,true);
                        if(deferFormat9)mailinformation.setMailFormat(XMLFILEMAIL,true);
                        if(deferFormat1)mailinformation.setMailFormat(PLAINTXTMAIL,true);
                        if(deferFormat5)mailinformation.setMailFormat(SDFTEXTMAIL,true);
                        if(deferFormat3)mailinformation.setMailFormat(PDFFILEMAIL,true);
                        if(deferFormat8)mailinformation.setMailFormat(RTFFILEMAIL,true);
                        if(deferFormat7)mailinformation.setMailFormat(XLSFILEMAIL,true);
                        if(deferFormat6)mailinformation.setMailFormat(PSFILEMAIL,true);
                        if(deferFormat4)mailinformation.setMailFormat(RSTFILEMAIL,true);
                        mailinstance.setNextInformation(comm,mailinformation);
                     
                        mailinstance.produceFile();
                        mailFileProduced = true;
                                            for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }
                    }
                }
                else
                {
                    // a precise value of 2 asks for high precision
                    if(mailinformation.getMailFormat(PDFFILEMAIL))
                    {
                        if(mailinformation.getPrecise(PDFFILEMAIL)==2)
                        {
                            deferFormat3 = true;
                            mailinformation.setMailFormat(PDFFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(RTFFILEMAIL))
                    {
                        if(mailinformation.getPrecise(RTFFILEMAIL)==2)
                        {
                            deferFormat8 = true;
                            mailinformation.setMailFormat(RTFFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(RSTFILEMAIL))
                    {
                        if(mailinformation.getPrecise(RSTFILEMAIL)==2)
                        {
                            deferFormat4 = true;
                            mailinformation.setMailFormat(RSTFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(XLSFILEMAIL))
                    {
                        if(mailinformation.getPrecise(XLSFILEMAIL)==2)
                        {
                            deferFormat7 = true;
                            mailinformation.setMailFormat(XLSFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(PSFILEMAIL))
                    {
                        if(mailinformation.getPrecise(PSFILEMAIL)==2)
                        {
                            deferFormat6 = true;
                            mailinformation.setMailFormat(PSFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(HTMLMAIL))
                    {
                        if(mailinformation.getPrecise(HTMLMAIL)==2)
                        {
                            deferFormat0 = true;
                            mailinformation.setMailFormat(HTMLMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(HTMLFILEMAIL))
                    {
                        if(mailinformation.getPrecise(HTMLFILEMAIL)==2)
                        {
                            deferFormat2 = true;
                            mailinformation.setMailFormat(HTMLFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(DHTMLFILEMAIL))
                    {
                        if(mailinformation.getPrecise(DHTMLFILEMAIL)==2)
                        {
                            deferFormat10 = true;
                            mailinformation.setMailFormat(DHTMLFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(XMLFILEMAIL))
                    {
                        if(mailinformation.getPrecise(XMLFILEMAIL)==2)
                        {
                            deferFormat9 = true;
                            mailinformation.setMailFormat(XMLFILEMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(SDFTEXTMAIL))
                    {
                        if(mailinformation.getPrecise(SDFTEXTMAIL)==2)
                        {
                            deferFormat5 = true;
                            mailinformation.setMailFormat(SDFTEXTMAIL, false);
                        }
                    }
                    if(mailinformation.getMailFormat(PLAINTXTMAIL))
                    {
                        if(mailinformation.getPrecise(PLAINTXTMAIL)==2)
                        {
                            deferFormat1 = true;
                            mailinformation.setMailFormat(PLAINTXTMAIL, false);
                        }
                    }

                    if(
                            ((mailinformation.getMailFormat(PDFFILEMAIL)) && (!deferFormat3) ) ||
                            ((mailinformation.getMailFormat(HTMLFILEMAIL)) && (!deferFormat2) ) ||
                            ((mailinformation.getMailFormat(HTMLMAIL)) && (!deferFormat0) ) ||
                            ((mailinformation.getMailFormat(DHTMLFILEMAIL)) && (!deferFormat10) ) ||
                            ((mailinformation.getMailFormat(RTFFILEMAIL)) && (!deferFormat8) ) ||
                            ((mailinformation.getMailFormat(PSFILEMAIL)) && (!deferFormat6) ) ||
                            ((mailinformation.getMailFormat(XMLFILEMAIL)) && (!deferFormat9) ) ||
                            ((mailinformation.getMailFormat(SDFTEXTMAIL)) && (!deferFormat5) ) ||
                            ((mailinformation.getMailFormat(PLAINTXTMAIL)) && (!deferFormat1) ) ||
                            ((mailinformation.getMailFormat(XLSFILEMAIL)) && (!deferFormat7) ) ||
                            ((mailinformation.getMailFormat(RSTFILEMAIL)) && (!deferFormat4) )
                            )
                        {
                            mailinstance.setNextInformation(communicator, mailinformation);

                            mailinstance.produceFile();
                            mailFileProduced = true;
                        for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }
                    }

                    if(deferFormat0 || deferFormat10 || deferFormat4 || deferFormat3
                        || deferFormat8 || deferFormat7 || deferFormat6
                        || deferFormat9 || deferFormat5 || deferFormat1
                        || deferFormat2)
                    {
                        // Same as the low-precision case, but the deferred formats are laid out in
                        // high precision.
                        EngineRuntimeInfo o3  = new EngineRuntimeInfo();
                        o3.setHighPrecision(true);

                        o3.setExportStyleGroup(curinfo.getExportStyleGroup());
                        relayout(reportName,o3);

                        Communicator comm = getCommunicator(reportName,viewName) ;

                        for(int i=0;i<12;i++)
                        {
                          mailinformation.setMailFormat(i,false);
                        }

                        if(deferFormat0)mailinformation.setMailFormat(HTMLMAIL,true);
                        if(deferFormat2)mailinformation.setMailFormat(HTMLFILEMAIL,true);
                        if(deferFormat10)mailinformation.setMailFormat(DHTMLFILEMAIL,true);
                        if(deferFormat9)mailinformation.setMailFormat(XMLFILEMAIL,true);
                        if(deferFormat1)mailinformation.setMailFormat(PLAINTXTMAIL,true);
                        if(deferFormat5)mailinformation.setMailFormat(SDFTEXTMAIL,true);
                        if(deferFormat3)mailinformation.setMailFormat(PDFFILEMAIL,true);
                        if(deferFormat8)mailinformation.setMailFormat(RTFFILEMAIL,true);
                        if(deferFormat7)mailinformation.setMailFormat(XLSFILEMAIL,true);
                        if(deferFormat6)mailinformation.setMailFormat(PSFILEMAIL,true);
                        if(deferFormat4)mailinformation.setMailFormat(RSTFILEMAIL,true);
                            mailinstance.setNextInformation(comm,mailinformation);
                        mailinstance.produceFile();
                        mailFileProduced = true;
                                                            for(int i = 0;i<12;i++)
                        {
                            mailinformation.setMailFormat(i,false);
                        }
                    }
                }
            }

            try
            {
                if(mailinformation.isRSTFile())
                    mailinstance.setRSTInfo(reportName, viewName, paramValues, fieldValues, jfieldvaluenlsmanager);
                // Produces a file when nothing has been produced yet, even with no format
                // selected, or when any format flag is still on after the passes above.
                if((!mailFileProduced )||hasMailFormat(mailinformation))
                {
                        // Restores the snapshot taken at the start, undoing any relayout made by
                        // the style group or precision passes.
                        relayout(reportName,eRuntimeInfo);
                      mailinstance.setNextInformation(getCommunicator(reportName,viewName), mailinformation);
                        mailinstance.produceFile();
                }
                
                // One send for every file produced above. The information is cleared only after
                // the send returns.
                mailinstance.send();
                afterMailSent();
                mailinformation.clear();
            }catch(Exception exception)
            {
                throw exception;
            } finally {
                // Runs on failure too, so the mail instance is always cleared. mailinformation is
                // cleared only on success and keeps whatever format flags were still on when the
                // exception came.
                mailinstance.clear();
                curinfo = null;
                // mailFileProduced is a field, so it must be reset here. Otherwise the next call,
                // with no format left, would skip the final produce step.
                mailFileProduced= false;
            }
        }
        
    }

    /**
     * Tells whether any mail format is still selected.
     */
    private boolean hasMailFormat(MailInformation info)
    {
        // Checks all 12 slots, so index 11, which has no branch of its own in exportToMail, also
        // counts.
        for(int i=0;i<12;i++)
        {
            if(info.getMailFormat(i))
              return true;
        }
        return false;
    }
 /**
  * Mails every page named in the page ACL, each through its own mail instance filtered by that
  * page's permissions. A page uses its MailInformation when the tool has one, otherwise its
  * MailInfo, and is skipped when it has neither. A send failure propagates and stops the remaining
  * pages.
  */
 public void exportToMultiMail(MailInfoTool infotool) throws Exception {
		// Returns without sending when multi mail is off or there is no set engine, communicator,
		// security or ACL.
		if (getRptSetEngine() == null || !multiMailEnabled) {
			return;
		}
		Communicator communicator = getCommunicator();
		if (communicator == null || !reportSetEngine.hasSecurity()) {
			return;
		}

		attachCommunicator(communicator);

		PageACL pageacl = getPageACL();
		if (pageacl == null) {
			return;
		}
		Enumeration enumeration = pageacl.keys();

		while (enumeration.hasMoreElements()) {
			String pageName = (String) enumeration.nextElement();

			int[] pagepermission = pageacl.get(pageName);
			MailInformation mailinformation = infotool
					.getMailInformation(pageName);
			if (mailinformation != null) {
				PageFilter pagefilter = null;
				// A page with no permission array gets an empty one, so every page is still mailed
				// through a PageFilter.
				if (pagepermission != null) {
					pagefilter = new PageFilter(communicator, pagepermission);
				}
				else
				    pagefilter = new PageFilter(communicator, new int[0]);

				mail mailinstance = new mail(pagefilter, reportName);
				if (mailAuthRequired)
					mailinstance.setAuthencatorMessage(mailAuthUser,
							mailAuthPassword, mailAuthHost);
				mailinstance.send(mailinformation);
			} else {
				MailInfo tmpinfo = infotool.getMailInfo(pageName);
				if (tmpinfo != null) {
					PageFilter pagefilter = null;
					if (pagepermission != null) {
						pagefilter = new PageFilter(communicator,
								pagepermission);
					}
					else
					    pagefilter = new PageFilter(communicator, new int[0]);
					mail mailinstance = new mail(pagefilter, reportName);
					if (mailAuthRequired)
						mailinstance.setAuthencatorMessage(mailAuthUser,
								mailAuthPassword, mailAuthHost);
					mailinstance.send(tmpinfo.to, tmpinfo.cc, tmpinfo.bcc,
							tmpinfo.subject, tmpinfo.content, tmpinfo.from, tmpinfo.smtpHost,
							tmpinfo.userName, tmpinfo.password, tmpinfo.format, tmpinfo.fileName,
							tmpinfo.zipped, tmpinfo.encrypted, tmpinfo.charset, true);
				}
			}
		}
	}

    /**
     * Mails each page of the ACL with its own page filter; send failures are logged and skipped.
     */
    public void exportToMultiMail(MailInfoTool mailinfotool,ExportInfo exportinfo) throws Exception
    {
        if( reportSetEngine ==null||!multiMailEnabled)return;

        Communicator communicator = createCommunicator(exportinfo,false);
        // Security is checked for the report and view named in exportinfo.
        if( communicator ==null || !reportSetEngine.hasSecurity(exportinfo.getReportName(),exportinfo.getViewName()) )return;
        attachCommunicator(communicator);
        PageACL pageacl = getPageACL();

        if( pageacl == null)return;

        Enumeration enumeration = pageacl.keys();
        while(enumeration.hasMoreElements())
        {
                String pageName = (String)enumeration.nextElement();
                int pagepermission[] = pageacl.get(pageName);
                MailInformation mailinfo = mailinfotool.getMailInformation(pageName);
                if(mailinfo != null)
                {
                    PageFilter privilegefilter = null;
                    if(pagepermission != null)
                        privilegefilter = new PageFilter(communicator, pagepermission);
                    else {
                        privilegefilter = new PageFilter(communicator, new int[0]);
                    }
                    mail mailinstance = new mail(privilegefilter,reportName);
                    if(mailAuthRequired)
                        mailinstance.setAuthencatorMessage(mailAuthUser,mailAuthPassword,mailAuthHost);
                    // A failure for one page is logged, and the loop goes on with the next page.
                    try
                    {
                        mailinstance.send(mailinfo);
                    }
                    catch(Exception exception)
                    {
                        JRLog.error(1, exception);
                    }
                } else
                {
                    MailInfo info = mailinfotool.getMailInfo(pageName);
                    if(info != null)
                    {
                        PageFilter privilegefilter = null;
                        if(pagepermission != null)
                            privilegefilter = new PageFilter(communicator, pagepermission);
                        else {
                            privilegefilter = new PageFilter(communicator, new int[0]);
                        }
                        mail mailinstance = new mail(privilegefilter,reportName);
                        if(mailAuthRequired)
                            mailinstance.setAuthencatorMessage(mailAuthUser,mailAuthPassword,mailAuthHost);
                        try
                        {
                            mailinstance.send(info.to, info.cc, info.bcc, info.subject, info.content, info.from, info.smtpHost, info.userName, info.password, info.format, info.fileName, info.zipped, info.encrypted, info.charset, true);
                        }
                        catch(Exception exception)
                        {
                            JRLog.error(1, exception);
                        }
                    }
                }
        }
    }

    /**
     * Same as setNamedWherePortion("default", "default", where).
     */
    public void setNamedWherePortion(String where)
    {

        if(namedWherePortions==null)
          namedWherePortions = new Hashtable();

        if(namedWherePortions.get("default")!=null)
          ((Hashtable)namedWherePortions.get("default")).put("default",where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put("default",where);
            namedWherePortions.put("default",myTable);
        }
    }

    public void setNamedWherePortion(String category,String type,String where)
    {

        if(namedWherePortions==null)
          namedWherePortions = new Hashtable();

        // Null or empty category and type both fall back to "default", so
        // setNamedWherePortion(null, "", w) replaces the entry set by the one-argument form.
        if(category==null||category.length()==0 )category = "default";
        if(type==null||type.length()==0 )type = "default";

        // Adds to an existing category table rather than replacing it, so other types in the
        // category stay. A null where makes Hashtable.put throw NullPointerException.
        if(namedWherePortions.get(category)!=null)
          ((Hashtable)namedWherePortions.get(category)).put(type,where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put(type,where);
            namedWherePortions.put(category,myTable);
        }
    }

    /**
     * Same as setWherePortion("default", "default", where).
     */
    public void setWherePortion(String where)
    {
        if(wherePortions == null)
           wherePortions = new Hashtable();

        if(wherePortions.get("default")!=null)
          ((Hashtable)wherePortions.get("default")).put("default",where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put("default",where);
            wherePortions.put("default",myTable);
        }
    }

    public void setWherePortion(String category,String type,String where)
    {
        if(wherePortions==null)
         wherePortions = new Hashtable();
        if(category==null||category.length()==0 )category = "default";
        if(type==null||type.length()==0 )type = "default";

        // Adds to an existing category table rather than replacing it. A null where makes
        // Hashtable.put throw NullPointerException.
        if(wherePortions.get(category)!=null)
          ((Hashtable)wherePortions.get(category)).put(type,where);
        else{
            Hashtable myTable = new Hashtable();
            myTable.put(type,where);
            wherePortions.put(category,myTable);
        }
    }

    /**
     * Returns false when the universe is null, and also when ensureLoaded or the save throws. The
     * exception is dropped. The category passed is null, not the "default" the setters use.
     */
    public boolean saveWherePortion(String reportname,String type,String where){
        try
        {
          ensureLoaded();
          if(universe!=null)
          return universe.saveWherePortion(reportname,null,type,where);
        }catch(Exception e)
        {}
        return false;
    }

    /**
     * Returns false when the universe is null or when loading or saving throws.
     */
    public boolean saveWherePortion(String reportname,String category,String type, String where)
    {
        try
        {
             ensureLoaded();
             if(universe!=null)
                return universe.saveWherePortion(reportname,category,type,where);
        }catch(Exception e)
        {}
        return false;   
    }

    /**
     * Returns false when the universe is null or when loading or saving throws.
     */
    public boolean saveWherePortion(String username, String catalog, Vector queryinfo) {
    	try
        {
          ensureLoaded();
          if( (universe!=null))
              return universe.saveWherePortion(username, catalog, queryinfo);
        }catch(Exception e)
        {}
        return false;
    }

	public boolean saveWherePortion(String wherePortionsName, String sqlString,
			String tabName, java.util.Vector priv) {
		try {
			ensureLoaded();
			if (universe != null) {
				return universe.saveWherePortion(wherePortionsName, sqlString,
						tabName, priv);
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean saveWherePortion(String wherePortionName,
			String wherePortionString) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					// This local report set shadows the field and is used only to find the first
					// data set the current report uses. It is freed on every path except a read
					// failure.
					JetRptReportSet reportSet = this.loadReportSet(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								// The set is freed before the universe call so that a throwing
								// save does not keep it alive.
								reportSet.free();
								reportSet = null;
								return universe.saveWherePortion(
										wherePortionName, schemaName,
										queryName, wherePortionString);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					// A read failure marks the bean not ok and records the report name in
					// statusMessage for the caller.
					ok = false;
					statusMessage = "Error: Cannot open the reportset \""
							+ reportName + "\"!";
					return false;
				}
			}
		}
		return false;
	}

	public boolean saveWherePortion(String wherePortionsName, Vector whereStrings) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.loadReportSet(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								reportSet.free();
								reportSet = null;
								return universe.saveWherePortion(
										wherePortionsName, schemaName,
										queryName, whereStrings);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
			// When no report name is set, or the report cannot be read, the save still proceeds
			// with empty query and data source names.
			return universe.saveWherePortion(wherePortionsName, schemaName,
					queryName, whereStrings);
		}
		return false;
	}

	public boolean modifyWherePortion(String wherePortionName,
			String wherePortionString) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.loadReportSet(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								reportSet.free();
								reportSet = null;
								return universe.modifyWherePortion(
										wherePortionName, schemaName,
										queryName, wherePortionString);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
		}
		return false;
	}

	public boolean modifyWherePortion(String wherePortionsName, Vector whereStrings) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.loadReportSet(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							if (queryName != null) {
								reportSet.free();
								reportSet = null;
								return universe.modifyWherePortion(
										wherePortionsName, schemaName,
										queryName, whereStrings);
							}
						}
					}
					reportSet.free();
					reportSet = null;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when no universe could be loaded. Load exceptions are swallowed.
	 */
	public boolean deleteWherePortion(String wherePortionsName) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			return universe.deleteWherePortion(wherePortionsName);
		}
		return false;
	}

	public boolean deleteWherePortion(String objName, String prvName) {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			return universe.deleteWherePortion(objName, prvName);
		}
		return false;
	}

	public java.util.Enumeration getAvailableWherePortions(String prvName,
			String queryName) {
		// Unlike the other where portion methods, exceptions from loading the catalog are not
		// caught here and reach the caller.
		ensureLoaded();
		if (universe != null) {
			return universe.getAvailableWherePortions(prvName, queryName);
		}
		return null;
	}

	public java.util.Enumeration getAvailableWherePortions() {
		try {
			ensureLoaded();
		} catch (Exception e) {
		}
		if (universe != null) {
			String queryName = "";
			String schemaName = "";
			if ((reportName != null) && (!reportName.equals(""))) {
				try {
					JetRptReportSet reportSet = this.loadReportSet(
							reportName, null, universe);
					java.util.List usedDataSet = ObjectLogicFactory
							.getReportLogic().getUsedDataSet(
									reportSet.getCurReport());
					Vector vUsedDataSet = new Vector(usedDataSet);
					// Returns null when the report uses no data set, so callers must check for
					// null before enumerating.
					Enumeration enumer = null;
					if (!vUsedDataSet.isEmpty()) {
						JetRptDataSet dataSet = (JetRptDataSet) vUsedDataSet
								.get(0);
						if (dataSet != null) {
							queryName = dataSet.getQueryName();
							schemaName = dataSet.getDataSourceName();
							enumer = universe.getAvailableWherePortions(
									schemaName, queryName);
						}
					}
					reportSet.free();
					reportSet = null;
					return enumer;
				} catch (ReadFailureException err) {
					if (logger.isErrorEnabled()) {
						logger.error("", err);
					}
					ok = false;
					statusMessage = "Error: Cannot open the report \""
							+ reportName + "\"!";
				}
			}
		}
		return null;
	}

	public java.util.Enumeration getAvailableQueryFields() {
		JetRptDataSet dataSet = null;
		if (getRptSetEngine() != null) {
			// Only the first used data set is consulted. Null is returned when the report uses
			// none or the report cannot be opened.
			java.util.List usedDataSet = ObjectLogicFactory.getReportLogic()
					.getUsedDataSet(reportSetEngine.getReportSet().getCurReport());
			Vector vUsedDataSet = new Vector(usedDataSet);
			if (!vUsedDataSet.isEmpty()) {
				dataSet = (JetRptDataSet) vUsedDataSet.get(0);
			}
		} else {
			try {
				if (getCatalog() != null || ensureLoaded()) {
					if (reportSet != null || openReport()) {
						java.util.List usedDataSet = ObjectLogicFactory
								.getReportLogic().getUsedDataSet(
										reportSet.getCurReport());
						Vector vUsedDataSet = new Vector(usedDataSet);
						if (!vUsedDataSet.isEmpty()) {
							dataSet = (JetRptDataSet) vUsedDataSet.get(0);
						}
					}
				}
			} catch (Exception E) {
			}
		}
		if (dataSet != null) {
			String queryName = dataSet.getQueryName();
			String schemaName = dataSet.getDataSourceName();
			return getCatalog().getAvailableQueryFields(schemaName, queryName);
		}
		return null;
	}

	public String getWherePortionsSQL(String name) {
		try {
			ensureLoaded();
			if (universe != null) {
				return universe.getWherePortion(name);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public String getWherePortionsSQL(String objName, String prvName) {
		try {
			ensureLoaded();
			if (universe != null) {
				return universe.getWherePortion(objName, prvName);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns false when the catalog cannot be loaded or saving throws.
	 */
	public boolean saveCatalog() {
		try {
			if (ensureLoaded()) {
				return universe.saveCatalog();
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean addFileQuery(String reportName, java.io.File queFile) {
		boolean bCheck = false;
		try {
			if (this.ensureLoaded()) {
				StringBuffer msg = new StringBuffer();
				bCheck = universe.addFileQuery(reportName, queFile, msg);
				if (bCheck) {
					statusMessage = "OK";
				}
				statusMessage = msg.toString();
			}
		} catch (Exception e) {
		}
		return bCheck;
	}

	public boolean addFileQuery(String queryName, java.io.File queFile,
			String schemaName) {
		boolean bCheck = false;
		try {
			if (this.ensureLoaded()) {
				StringBuffer msg = new StringBuffer();
				bCheck = universe.addFileQuery(queryName, schemaName, queFile,
						msg);
				if (bCheck) {
					statusMessage = "OK";
				}
				statusMessage = msg.toString();
			}
		} catch (Exception e) {
		}
		return bCheck;
	}

	public String getSQL() {
		ok = false;
		try {
			// The engine is rebuilt only when the report name differs from the one loaded, or when
			// a bound universe and pending panel are set. Otherwise the existing engine is kept.
			if (!this.loadedReportName.equals(reportName)
                    || (boundUniverse != null && pendingPanel != null)) {
				if (!this.ensureLoaded()) {
					return statusMessage;
				}
				if (!this.openReport()) {
					return statusMessage;
				}
				// Where portions stored in the sheet container for this panel instance replace any
				// previously set where portion fields.
				if (sheetContainer != null) {
					String instanceName = reportPanel.getInstName();
					wherePortionName = sheetContainer
							.getNamedWherePortion(instanceName);
					wherePortionString = sheetContainer
							.getWherePortion(instanceName);
				}
				reportEngine = createReportEngine(universe, reportPanel);
				// The driver is initialized before the where portion is applied, and only non-null
				// values are passed to the engine.
				if (driverName != null) {
					reportEngine.initDriver(driverName);
				}
				if (wherePortionName != null) {
					reportEngine.setWherePortionName(wherePortionName);
				}
				if (wherePortionString != null) {
					reportEngine.setWherePortionString(wherePortionString);
				}
			}
		} catch (Exception err) {
			if (logger.isErrorEnabled()) {
				logger.error("", err);
			}
			statusMessage = "Error!";
		}
		// On failure the method returns statusMessage. The empty string means the engine was
		// prepared or was already current.
		return "";
	}

	public void modifyUserInfo(String uid, String pwd) {
		// Delegates with an empty data source name.
		modifyUserInfo(uid, pwd, "");
	}

	public void modifyUserInfo(String uid, String pwd, String schemaName) {
		// ok is reset first, and every early return leaves a message in statusMessage except a
		// load exception.
		ok = false;
		if (uid == null || pwd == null) {
			statusMessage = "Invalid User ID or Password";
			return;
		}
		if (schemaName == null) {
			statusMessage = "Invalid data source name";
			return;
		}
		if (universe == null) {
			try {
				this.ensureLoaded();
			} catch (Exception e) {
				return;
			}
		}
		JetUDatabase db = universe.getDatabase(schemaName);
		if (db == null) {
			statusMessage = new StringBuffer().append("There is no database named ").append(schemaName).toString();
			return;
		}
		JetUJDBCConnection connection = (JetUJDBCConnection) db.getConnection();
		if (connection == null) {
			statusMessage = "There is no connection in the catalog.";
			return;
		}
		// Credentials are changed on the in-memory connection of the named database only. Nothing
		// is saved here.
		connection.setUID(uid);
		connection.setPSWD(pwd);
		statusMessage = "OK";
	}

	public void setCatalogBean(JRCatalog bean) {
		catalogBean = bean;
	}

	/**
	 * Resolves the catalog in a fixed order: a bound universe wins outright, then the catalog
	 * bean, then a catalog file named by catName, and last a universe bound inside the report set
	 * itself. Returns false with statusMessage set when none of these gives a universe.
	 */
	boolean ensureLoaded() {
		long startTime = System.currentTimeMillis();
		Timestamp ts = new Timestamp(startTime);
		String prefix = new StringBuffer()
		.append(this.toString())
		.append('@')
		.toString();
		if(JRLog.isTrace(6)){
			JRLog.trace(6, new StringBuffer()
				.append(prefix)
				.append("load catatlog at@")
				.append(ts)
				.toString());
		}
		// A bound universe set through setUnvAndRpt or setUnvAndRptSet short-circuits all loading.
		if (boundUniverse != null) {
			return true;
		}
		if (catalogBean != null) {
			JetUUniverse old = universe;
			universe = catalogBean.getUniverse();
			if (universe != null) {
				universe.setSingleThread(singleThread);
				// The previous universe is cleared only after a non-null replacement is in place,
				// so a failed switch keeps the old one usable.
				if (old != null) {
					old.clearMem();
				}
				defaultValue = "";
				return true;
			}
		}
		if (catName != null && !catName.equals("")) {
			// The catalog loaded from catName is kept while the name stays the same.
			if (universe != null && catName.equals(defaultValue)) {
				return true;
			}
			try {
				universe = ReportTools.loadUniverse(catName);
				defaultValue = catName;
			} catch (Exception err) {
				lastError = err;
				return false;
			}
			long endTime = System.currentTimeMillis();
			Timestamp discardTs = new Timestamp(endTime);
			// Elapsed load time is logged at trace level 4 regardless of the level 6 check used
			// for the start message.
			JRLog.trace(4, 
					new StringBuffer()
					.append(prefix)
					.append("SCHEDULE_LOADUNI, [ELAPSED]:")
					.append((endTime - startTime))
					.append("[ms]")
					.toString());
			return true;
		} else if (reportName != null && reportName.length() > 0) {
			JetRptReportSet oldReportSet = reportSet;
            try {
                // HTML export loads the report set with the third argument false; every other mode
                // passes true.
                if (htmlExport) {
                    reportSet = ReportTools.loadReportSet(reportName, null, false, null);
                } else {
                    reportSet = ReportTools.loadReportSet(reportName, null, true, null);
                }
            } catch (ReadFailureException err) {
				lastError = err;
				statusMessage = new StringBuffer().append("Error: Cannot open the report \"").append(reportName).append("\"!").toString();
				return false;
			}
			if (reportSet != null) {
				if (reportSet.getBindUniverse() != null) {
					boundUniverse = reportSet.getBindUniverse();
					if (oldReportSet != null) {
						oldReportSet.free();
					}
					loadedReportName = reportName;
					return true;
				} else {
					reportSet.free();
					reportSet = oldReportSet;
				}
			}
		}
		statusMessage = "Please set catalog name first!";
		return false;
	}

	public JetUJDBCConnection getConnection() {
		return jdbcConnection;
	}

    // Switches to the universe bundled with the report panel, if it has one.
    private boolean bindPanelUniverse(JetRptReportPanel panel) {
        if (panel.isBundled()) {
            universe = panel.getDataSource().getBindUniverse();
            JetUUniverse.setUniverse(universe);
            JetUUniverse.afterNewTree(universe);
            // The catalog file is placed beside the report. For example, report "/r/a.cls" with
            // universe name "sales" gives "/r/sales.cat".
            universe.setFullFileName(new File(new File(reportName).getParent(), universe.name.get() + ".cat"));
            universe.setSingleThread(singleThread);
            defaultValue = "";
            // Clearing catName keeps ensureLoaded from later replacing this bundled universe with
            // one read from a catalog file.
            catName = "";
            panel.getDataSource().setUniverse(universe);
            JetRptReportPanel.afterNewTree(panel);
            return true;
        }
        return false;
    }
    
    boolean isDeniedBLNames() {
    	return deniedBLNames;
    }
    void denyBLNames() {
    	deniedBLNames = true;
    }

    private boolean openReport() throws Exception {

        ok = false;
        long startTime = System.currentTimeMillis();
		Timestamp ts = new Timestamp(startTime);
		String prefix = new StringBuffer()
			.append(this.toString())
			.append('@')
			.toString();
		if(JRLog.isTrace(6)){
			JRLog.trace(6, new StringBuffer()
				.append(prefix)
				.append("load report at@")
				.append(ts)
				.toString());
		}
        // A panel handed in through setUnvAndRpt takes precedence over loading by name. Clearing
        // loadedReportName forces the next by-name open to reload instead of reusing this panel.
        if (pendingPanel != null) {
            if (reportPanel != null) {
                reportPanel.free();
            }
            loadedReportName = "";
            reportPanel = pendingPanel;
            return true;
        }
        if (reportName.equals("")) {
			statusMessage = "Please set report name first!";
			return false;
		}
		if (!loadedReportName.equals(reportName)) {
            // UDO registration runs only before the first report is loaded, and a failure there
            // does not stop the load.
            if (loadedReportName.equals("")) {
                try {
                    UDOManager.RegisterUDO(ReportEnv.libPath + "udo.ini");
                    this.denyBLNames();
                } catch (Exception err) {
                }
            }

			JetRptReportPanel oldPanel = reportPanel;
			if (getCatalog() == null) {
				if (!ensureLoaded()) {
					return false;
				}
			}

			try {
                if (htmlExport) {
                    reportSet = ReportTools.loadReportSet(reportName, null, false, getCatalog());
                } else {
                    reportSet = ReportTools.loadReportSet(reportName, null, true, getCatalog());
                }
                // The loaded set is attached to the current catalog even when the panel later
                // binds its own universe.
                reportSet.setUniverse(getCatalog());
            } catch (ReadFailureException err) {
				handleError(err);
				statusMessage = "Error: Cannot open the report \""
						+ reportName + "\"!";
				return false;
			}
			// A panel carrying its own universe is rebound to it. Any other panel's data source is
			// pointed at the current universe before its tree is refreshed.
			if (reportPanel != null && !bindPanelUniverse(reportPanel)) {
                JetRptDataSource dataSource = reportPanel.getDataSource();
				if (dataSource != null)
					dataSource.setUniverse(universe);
				JetRptReportPanel.afterNewTree(reportPanel);
			}
			// The old panel is freed only after the new report set has loaded, so a read failure
			// leaves the previous panel in place.
			if (oldPanel != null) {
				oldPanel.free();
			}
			loadedReportName = reportName;
		}
		long endTime = System.currentTimeMillis();
		Timestamp discardTs = new Timestamp(endTime);
		JRLog.trace(4, 
				new StringBuffer()
				.append(prefix)
				.append("SCHEDULE_LOADRPTSET, [ELAPSED]:")
				.append((endTime - startTime))
				.append("[ms]")
				.toString());
		return true;
	}

	/**
	 * Stores the pair for later use. openReport picks up the panel on its next call, and
	 * ensureLoaded then skips catalog loading.
	 */
	public void setUnvAndRpt(JetUUniverse unv, JetRptReportPanel rpt) {
		boundUniverse = unv;
        pendingPanel = rpt;
	}


	public void setUnvAndRptSet(JetUUniverse unv, JetRptReportSet rptSet) {
        boundUniverse = unv;
        printerReportSet = rptSet;
		// reportSetEngine must already be non-null, since the report set is forwarded to it directly.
		reportSetEngine.setReportSet(printerReportSet);
	}

	public JetUUniverse getUnv(){
		return boundUniverse;
	}

    /**
     * Returns the globally current universe, which may differ from this engine's own universe
     * returned by getCurUniverse.
     */
    public JetUUniverse getUniverse() {
        return JetUUniverse.GetCurrentUniverse();
    }

    /**
     * Falls back to this engine's universe when no universe is bound (setUnvAndRpt, setUnvAndRptSet).
     */
    public JetUUniverse getCatalog() {
        return this.boundUniverse != null ? this.boundUniverse : this.getCurUniverse();
    }

    public JetRptReportPanel getRpt() {
        return this.pendingPanel;
    }

    public EngineTools getEngineTools() {
        return new EngineTools(this);
    }

    /**
     * The error is always logged and stored in lastError. It is rethrown only when rethrowErrors
     * is set.
     */
    private void recordError(Exception error) throws Exception {
        if (logger.isErrorEnabled()) {
            logger.error("", error);
        }

        this.lastError = error;
        if (this.rethrowErrors) {
            throw error;
        }
    }

    /**
     * Every connection overload forwards to reportSetEngine, so reportSetEngine must be non-null before any of
     * them is called.
     */
    public void setConnection(String alias, String user, String password, String option) {
        this.connectionUrl = alias;
        this.connectionUser = user;
        this.connectionPassword = password;
        this.connectionDriver = option;
        this.reportSetEngine.setConnection(alias, user, password, option);
    }

    public void setConnection(String user, String password) {
        this.connectionUser = user;
        this.connectionPassword = password;
        this.reportSetEngine.setConnection(user, password);
    }

    public void setConnection(String alias, String user, String password, String option, boolean clearMem) {
        this.connectionUrl = alias;
        this.connectionUser = user;
        this.connectionPassword = password;
        this.connectionDriver = option;
        this.clearMemFlag = clearMem;
        this.reportSetEngine.setConnection(alias, user, password, option, clearMem);
    }

    /**
     * This is forwarded only; the local connection fields are left unchanged.
     */
    public void setConnection(String text, Connection connection) {
        this.reportSetEngine.setConnection(text, connection);
    }

    public void setConnection(String text, Connection connection, boolean flag) {
        this.reportSetEngine.setConnection(text, connection, flag);
    }

    public void setConnection(String text1, String text2, String text3) {
        this.reportSetEngine.setConnection(text1, text2, text3);
    }

    public void setConnection(String text1, String text2, String text3, String text4, String text5) {
        this.reportSetEngine.setConnection(text1, text2, text3, text4, text5);
    }

    public void setConnection(String text1, String text2, String text3, String text4, String text5, boolean flag) {
        this.reportSetEngine.setConnection(text1, text2, text3, text4, text5, flag);
    }

    public void setJNDIConnection(String text1, String text2, String text3, String text4) {
        this.reportSetEngine.setNamedJndiConnection(text1, text2, text3, text4);
    }

    public void setConnectionInfoProvider(ConnectionInfoProvider provider) {
        this.connectionInfoProvider = provider;
    }

    public ConnectionInfoProvider getConnectionInfoProvider() {
        return this.connectionInfoProvider;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
        this.reportSetEngine.setConnection(connection);
    }

    public void setConnection(Connection connection, boolean clearMem) {
        this.connection = connection;
        this.clearMemFlag = clearMem;
        this.reportSetEngine.setConnection(connection, clearMem);
    }

    public void setFetchSupportInfo(boolean flag) {
        this.clearMemFlag = flag;
        this.reportSetEngine.setFetchSupportInfo(flag);
    }

    public void setUserResultSet(ResultSet resultSet) {
        this.userResultSet = resultSet;
        this.reportSetEngine.setResultSet(resultSet);
    }

    public void setExternalQueryRunner(JRExternalQueryRunner runner) {
        this.ueqRunner = runner;
        this.reportSetEngine.setExternalQueryRunner(runner);
    }

    public void setExternalQueryRunner(String name, JRExternalQueryRunner runner) {
        this.reportSetEngine.setExternalQueryRunner(name, runner);
    }

    private String resolveReportHome(String home) {
        // A null or empty home falls back to the environment's report home.
        if (home == null || home.equals("")) {
            home = Env.getReportHome();
        }

        // Captured before the environment check so that it can be put back afterwards.
        String temporaryPath = ReportEnv.temporaryPath;
        if (home != null && !home.equals("")) {
            // The environment check runs only when the home differs, ignoring case, from the last
            // one. Otherwise the earlier resolvedHome is returned, and that value may be null.
            if (!this.reportHome.equalsIgnoreCase(home)) {
                this.reportHome = home;
                // The built-in default keys use the plain environment check
                if (this.keyValue != null && this.keyValue.trim().length() != 0 && !this.keyValue.equals("Pasdf56q890weB2s5fC43fDE") && !this.keyValue.equals("89Sfdswer470eGs190dfew324C")) {
                    this.resolvedHome = ReportEnv.checkEnv(home);
                } else {
                    this.resolvedHome = Env.checkEnv(home);
                }
            }

            // Keep the temporary path that was set before the environment check
            ReportEnv.temporaryPath = temporaryPath == null ? ReportEnv.temporaryPath : temporaryPath;
            // When resolution gives null, the raw home is kept in reportHomeValue and null is
            // returned.
            if (this.resolvedHome == null) {
                this.reportHomeValue = home;
            }

            return this.resolvedHome;
        } else {
            // Callers get this text instead of null or an exception when neither the argument nor
            // Env supplies a home, so they must test for it.
            return "Error: Please set report home first!";
        }
    }

    public Dimension getAppletSize() {
        return this.reportEngine.getAppletSize();
    }

    /**
     * Reads from the last record of data stream 0, with the column name upper-cased. A stopped
     * engine yields null.
     */
    public DbValue getReturnValue(String columnName) {
        try {
            return ((DSSubStream) this.getCommunicator().getDataStream(0)).getLastRecord().getCell(columnName.toUpperCase());
        } catch (JRStopEngineException e) {
            return null;
        }
    }

    public boolean getBooleanReturnValue(String columnName) {
        try {
            // The cell must be a DbBit or the cast fails. A stopped engine yields false.
            return ((DbBit) ((DSSubStream) this.getCommunicator().getDataStream(0)).getLastRecord().getCell(columnName.toUpperCase())).get();
        } catch (JRStopEngineException e) {
            return false;
        }
    }

    /**
     * Returns null when loading or opening fails. A report set takes precedence over the panel,
     * and with neither the vector is empty.
     */
    public Vector getDetailsFields() throws Exception {
        Vector fields = new Vector();
        if (this.ensureLoaded() && this.openReport()) {
            if (this.reportSet != null) {
                this.reportSet.getCurReport().getDetailsFields(fields);
            } else if (this.reportPanel != null) {
                this.reportPanel.getDetailsFields(fields);
            }

            return fields;
        } else {
            return null;
        }
    }

    public Vector getBooleanColumns() {
        return new Vector();
    }

    public void setUserName(String userName) {
        this.currentReportName = userName;
        this.userName = userName;
    }

    public void setSecurityContext(SecurityContext context) {
        this.reportSetEngine.setSecurityContext(context);
        this.securityContext = context;
    }

    /**
     * When the version text contains "version", everything before that word is replaced by the
     * product name and " Engine Bean ". Otherwise the text is returned unchanged.
     */
    public String getVersion() {
        String version = ReportEnv.getVersion();
        int index = version.indexOf("version");
        if (index != -1) {
            return productName + " Engine Bean " + version.substring(index);
        } else {
            return ReportEnv.getVersion();
        }
    }

    /**
     * Without printer support, the names come from the comma-separated "printer" entry in
     * bin/printers.ini under homePath. For example, "/opt/rh" reads "/opt/rh/bin/printers.ini" on
     * Unix.
     */
    public static Vector getAllPrinters(String homePath) {
        Vector printers = new Vector();

        try {
            if (hasPrinterSupport()) {
                printers = getAllPrinters();
            } else {
                if (!homePath.endsWith(File.separator)) {
                    homePath = homePath + File.separator;
                }

                String iniPath = homePath + "bin" + File.separator + "printers.ini";
                FileInputStream stream = new FileInputStream(iniPath);
                AsciiProperties properties = new AsciiProperties();
                properties.load(stream);
                StringTokenizer tokenizer = new StringTokenizer(properties.getProperty("printer"), ",");

                while (tokenizer.hasMoreTokens()) {
                    printers.addElement(tokenizer.nextToken());
                }
            }
        } catch (Exception e) {
        }

        return printers;
    }

    public static Vector getAllPrinters() {
        Vector printers = new Vector();
        String[] availablePrinters = JReportSwingPrintViewer_JDK14.getAvailablePrinter();

        // Without printer support an empty vector is returned, even though the available printers
        // were already queried.
        if (!hasPrinterSupport()) {
            return printers;
        } else {
            for (int i = 0; i < availablePrinters.length; ++i) {
                printers.add(availablePrinters[i]);
            }

            return printers;
        }
    }

    public CPUToken getToken() {
        return cpuToken;
    }

    public int getIOTime() {
        return this.ioTime;
    }

    public int getProcessTime() {
        return this.processTime;
    }

    /**
     * Always -1.
     */
    public int getRecordLength() throws Exception {
        return -1;
    }

    public String toString() {
        return this.getClass().getName() + '@' + this.instanceId;
    }

    /**
     * Same text as toString plus a trailing '@', matching the prefix used in trace lines.
     */
    private String describeIdentity() {
        return this.getClass().getName() + '@' + this.instanceId + '@';
    }

    public String getJoinCondition() {
        String condition = null;
        if (this.prepareReport()) {
            condition = this.reportEngine.getInnerJoinCnd();
        }

        // Release runs whether or not preparation succeeded. The result is null when preparation
        // failed.
        this.releaseReport();
        return condition;
    }

    public String getWhereCondition() {
        String condition = null;
        if (this.prepareReport()) {
            condition = this.reportEngine.getWhereCnd();
        }

        this.releaseReport();
        return condition;
    }

    private boolean prepareReport() {
        this.exportPending = false;

        try {
            // The && binds tighter than ||, so work proceeds when the named report is not loaded,
            // or when both a bound universe and a report panel are present.
            if (!this.loadedReportName.equals(this.reportName) || this.boundUniverse != null && this.pendingPanel != null) {
                if (!this.ensureLoaded()) {
                    return false;
                }

                if (!this.openReport()) {
                    return false;
                }

                // With no sheet container, the where-portion fields keep the values from an
                // earlier call, and those values are applied again below.
                if (this.sheetContainer != null) {
                    String instName = this.reportPanel.getInstName();
                    this.wherePortionName = this.sheetContainer.getNamedWherePortion(instName);
                    this.wherePortionString = this.sheetContainer.getWherePortion(instName);
                }

                // A fresh engine is built on every preparation. The driver and where portions are
                // applied only after it exists.
                this.reportEngine = this.createReportEngine(this.universe, this.reportPanel);
                if (this.driverName != null) {
                    this.reportEngine.initDriver(this.driverName);
                }

                if (this.wherePortionName != null) {
                    this.reportEngine.setWherePortionName(this.wherePortionName);
                }

                if (this.wherePortionString != null) {
                    this.reportEngine.setWherePortionString(this.wherePortionString);
                }

                return true;
            }

            return false;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }

            this.statusMessage = "Error!";
            return false;
        }
    }

    private void releaseReport() {
        try {
            this.reportEngine.clearMem();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("", e);
            }
        } finally {
            // This runs even when clearMem throws. The engine is dropped and the loaded name is
            // reset, so the next query loads the report again.
            this.reportEngine = null;
            this.loadedReportName = "";
        }
    }

    public void setHasToken(int state) {
        this.tokenState = state;
    }

    /**
     * Token states: a positive value holds the token, 0 is waiting, and -1 is idle.
     */
    public boolean hasToken() {
        return this.tokenState > 0;
    }

    public boolean inWait() {
        return this.tokenState == 0;
    }

    /**
     * Returns null when no universe is loaded. The descriptions are keyed by report file, and a
     * repeated file name keeps the last description.
     */
    public Hashtable getRptDescs() throws Exception {
        Hashtable descriptions = null;
        this.ensureLoaded();
        if (this.universe != null) {
            Vector reports = this.universe.getDocumentTree().getAllReports();
            int size = reports.size();
            descriptions = new Hashtable(size);

            for (int i = 0; i < size; ++i) {
                JetUReportDoc doc = (JetUReportDoc) reports.elementAt(i);
                descriptions.put(doc.getFile(), doc.getDesc());
            }
        }

        return descriptions;
    }

    public JetUUniverse getCurUniverse() {
        return this.universe;
    }

    public void setDHTMLLevel(int level) {
        this.dhtmlLevel = level;
    }

    public void setSubReportPanel(Vector panels) {
        this.subReportPanels = panels;
    }

    /**
     * This is null outside a prepared report, and it is not the vector given to setSubReportPanel.
     */
    public Vector getSubReportPanels() {
        return this.reportEngine != null ? this.reportEngine.getSubReportPanels() : null;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    /**
     * The communicator comes from the ExportInfo. A null communicator returns false at once,
     * before any token or file-flag work.
     */
    public boolean exportToFax(ExportInfo info, String text1, String text2, int num1,
                               int num2, String text3, int num3, int num4, int num5, boolean option1, boolean option2,
                               boolean option3, boolean option4, String text4, String text5, String text6, String text7,
                               String text8, String text9, String text10, String text11, boolean option5, boolean option6,
                               boolean option7, boolean option8) throws Exception {
        // The extra name characters exist only for the length of this export and are cleared
        // before returning.
        this.extraName = this.getIndexedReportName(4);
        Communicator communicator = this.getExportCommunicator(info);
        this.exportPending = false;
        if (communicator != null) {
            this.enableFileFlag(info.getReportName(), (String) null);
            JRFax fax = new JRFax(communicator, text1, text2, num1, num2, text3, num3, num4, num5, option1, option2, option3, option4, text4, text5, text6, text7, text8, text9, text10, text11, option5, option6, option7, option8);
            fax.setListeners(this.getErrorListeners());
            // The token is checked with zero time before sending and with the elapsed time
            // afterwards. tokenState is 1 while sending and -1 after.
            if (cpuToken != null) {
                cpuToken.checkToken(this, 0L, true);
                this.tokenState = 1;
            }

            long startedAt = System.currentTimeMillis();

            try {
                Timestamp startTime = new Timestamp(startedAt);
                String tracePrefix = this.toString() + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, tracePrefix + "Export fax at@" + startTime);
                }

                fax.send();
                long finishedAt = System.currentTimeMillis();
                new Timestamp(finishedAt);
                // The elapsed time is the wall-clock difference. For example, start 1000 ms and
                // finish 1450 ms are logged as "[ELAPSED]:450[ms]".
                JRLog.trace(4, tracePrefix + "SCHEDULE_EXPORT, [ELAPSED]:" + (finishedAt - startedAt) + "[ms]");
            } catch (FaxException e) {
                this.statusMessage = "Error!";
                this.handleExportError(e);
            }

            this.disableFileFlag(info.getReportName(), (String) null);
            // statusMessage becomes "OK" only when the fax reports success. On a failure without an
            // exception it keeps its previous value.
            boolean sent = fax.getFlag();
            if (sent) {
                this.statusMessage = "OK";
            }

            if (cpuToken != null) {
                long elapsed = System.currentTimeMillis() - startedAt;
                cpuToken.checkToken(this, elapsed, false);
                this.tokenState = -1;
            }

            this.extraName = null;
            this.disableFileFlag(info.getReportName(), (String) null);
            return sent;
        } else {
            return false;
        }
    }

    /**
     * Unlike the ExportInfo overload, a null communicator does not return early. Only the file
     * flag is skipped, and the fax is still built and sent.
     */
    public boolean exportToFax(String text1, String text2, int num1, int num2, String text3, int num3, int num4, int num5, boolean option1, boolean option2, boolean option3, boolean option4, String text4, String text5, String text6, String text7, String text8, String text9, String text10, String text11, boolean option5, boolean option6, boolean option7, boolean option8) throws Exception {
        this.extraName = this.getIndexedReportName(4);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
        }

        this.exportPending = false;
        JRFax fax = new JRFax(communicator, text1, text2, num1, num2, text3, num3, num4, num5, option1, option2, option3, option4, text4, text5, text6, text7, text8, text9, text10, text11, option5, option6, option7, option8);
        fax.setListeners(this.getErrorListeners());
        if (cpuToken != null) {
            cpuToken.checkToken(this, 0L, true);
            this.tokenState = 1;
        }

        long startedAt = System.currentTimeMillis();

        try {
            Timestamp startTime = new Timestamp(startedAt);
            String tracePrefix = this.toString() + '@';
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, tracePrefix + "Export fax at@" + startTime);
            }

            fax.send();
            long finishedAt = System.currentTimeMillis();
            new Timestamp(finishedAt);
            JRLog.trace(4, tracePrefix + "SCHEDULE_EXPORT, [ELAPSED]:" + (finishedAt - startedAt) + "[ms]");
        } catch (FaxException e) {
            this.statusMessage = "Error!";
            this.handleExportError(e);
        }

        this.disableFileFlag((String) null, (String) null);
        boolean sent = fax.getFlag();
        if (sent) {
            this.statusMessage = "OK";
        }

        if (cpuToken != null) {
            long elapsed = System.currentTimeMillis() - startedAt;
            cpuToken.checkToken(this, elapsed, false);
            this.tokenState = -1;
        }

        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return sent;
    }

    /**
     * This shorter form always passes false as the fourth boolean option.
     */
    public boolean exportToFax(String text1, String text2, int num1, int num2, String text3, int num3, int num4, int num5, boolean option1, boolean option2, boolean option3, String text4) throws Exception {
        this.extraName = this.getIndexedReportName(4);
        Communicator communicator = this.getCommunicator();
        if (communicator != null) {
            this.enableFileFlag((String) null, (String) null);
        }

        this.exportPending = false;
        JRFax fax = new JRFax(communicator, text1, text2, num1, num2, text3, num3, num4, num5, option1, option2, option3, false, text4);
        fax.setListeners(this.getErrorListeners());
        if (cpuToken != null) {
            cpuToken.checkToken(this, 0L, true);
            this.tokenState = 1;
        }

        long startedAt = System.currentTimeMillis();

        try {
            Timestamp startTime = new Timestamp(startedAt);
            String tracePrefix = this.toString() + '@';
            if (JRLog.isTrace(6)) {
                JRLog.trace(6, tracePrefix + "Export fax at@" + startTime);
            }

            fax.send();
            long finishedAt = System.currentTimeMillis();
            new Timestamp(finishedAt);
            JRLog.trace(4, tracePrefix + "SCHEDULE_EXPORT, [ELAPSED]:" + (finishedAt - startedAt) + "[ms]");
        } catch (FaxException e) {
            this.statusMessage = "Error!";
            this.handleExportError(e);
        }

        boolean sent = fax.getFlag();
        this.disableFileFlag((String) null, (String) null);
        if (sent) {
            this.statusMessage = "OK";
        }

        if (cpuToken != null) {
            long elapsed = System.currentTimeMillis() - startedAt;
            cpuToken.checkToken(this, elapsed, false);
            this.tokenState = -1;
        }

        this.extraName = null;
        this.disableFileFlag((String) null, (String) null);
        return sent;
    }

  /**
   * Exports through the fax server. Returns false without exporting when no communicator can be
   * prepared, but the file flag is still disabled and extraName cleared. On
   * JRFaxServerException the error is handled, the same cleanup is done, and the exception is
   * rethrown.
   */
  public boolean exportToFaxServer(ExportInfo exportInfo, String token, JRFaxServerInfo faxInfo, JRCoverInfo coverInfo) throws JRFaxServerException {
    boolean addFile = false;
    this.extraName = getIndexedReportName(4);
    Communicator communicator = getExportCommunicator(exportInfo);
    if (communicator != null) {
      this.enableFileFlag(exportInfo.getReportName(), exportInfo.getViewName());
    }
    this.addColumn = false;
    if (communicator != null) {
      addFile = true;
      // checkToken is called with zero elapsed time before the export and with the measured time
      // after it. displayName is 1 while the export runs.
      if (cpuToken != null) {
        cpuToken.checkToken(this, 0, true);
        this.displayName = 1;
      }
      long startTime = System.currentTimeMillis();
      try {
        Timestamp stime = new Timestamp(startTime);
        String preStr = this.toString() + '@';
        if (JRLog.isTrace(6)) {
          JRLog.trace(6, preStr + "Export to fax server at@"+stime);
        }
        JRExportToFax.exportToFaxServer(communicator, token, faxInfo, coverInfo);
        long endTime = System.currentTimeMillis();
        Timestamp etime = new Timestamp(endTime);
        JRLog.trace(4, preStr + "SCHEDULE_EXPORT, [ELAPSED]:"+(endTime-startTime)+"[ms]");
      } catch (JRFaxServerException e) {
        this.handleExportError(e);
        this.extraName = null;
        this.disableFileFlag(exportInfo.getReportName(), exportInfo.getViewName());
        throw e;
      }
      if (addFile) {
        this.statusMessage = "OK";
      }
      if (cpuToken != null) {
        long endTime = System.currentTimeMillis();
        long diffTime = endTime - startTime;
        cpuToken.checkToken(this, diffTime, false);
        this.displayName = -1;
      }
    }
    this.extraName = null;
    this.disableFileFlag(exportInfo.getReportName(), exportInfo.getViewName());
    return addFile;
  }

  private void applyStyleNls() {
    this.addColumn = false;
    this.statusMessage = "Export OK!";
  }

  /**
   * Returns false as soon as any data set is hierarchical (isHDS), whether it belongs to this set
   * or to any report set reached through subreports or linked reports. ht holds the instance names
   * already visited, so a report set reached twice, or through a cycle, is checked only once. The
   * caller seeds ht with the root's name.
   */
  private boolean hasNoHDS(JetRptReportSet rptSet, Hashtable ht) {
    boolean noHDS = true;
    Vector ds = rptSet.getDataSets().getChildren();
    for (int j = 0; j < ds.size(); j++) {
      JetRptDataSet dataSet = (JetRptDataSet) ds.get(j);
      if (dataSet.isHDS()) return false;
    }
    String[] tt = rptSet.getAllReportsName();
    jet.reportLogic.objectLogic.ReportLogic logic = jet.reportLogic.objectLogic.ObjectLogicFactory.getReportLogic();
    for (int i = 0; i < tt.length; i++) {
      List sr = logic.getAllSubReport(rptSet.getReport(tt[i]));
      for (int j = 0; j < sr.size(); j++) {
        JetRptReport subRpt = logic.getSubOrLinkReport((JetRptSubReport) sr.get(j));
        JetRptReportSet innerSet = subRpt.getReportset();
        if (ht.get(innerSet.getInstName()) == null) {
          ht.put(innerSet.getInstName(), innerSet.getInstName());
          noHDS = this.hasNoHDS(subRpt.getReportset(), ht);
          if (!noHDS) {
            return noHDS;
          }
        }
      }
    }
    return noHDS;
  }
  
  /**
   * Decides whether the loaded report can be saved as RSD. A report set from the set engine takes
   * precedence and is kept in heldReportSet. The report is loaded and opened only if
   * neither exists. Any exception is logged, and flag keeps the value it had when the exception
   * was thrown.
   */
  public boolean canSaveRSD() {
    boolean flag = true;
    try {
      JetRptReportSet jrset = reportSetEngine.getReportSet();
      if (jrset != null) {
        this.heldReportSet = jrset;
      } else if (this.heldReportSet == null) {
        flag = ensureLoaded() && openReport();
      }
      if (flag) {
        if (this.heldReportSet != null) {
          Hashtable ht = new Hashtable();
          ht.put(this.heldReportSet.getInstName(), this.heldReportSet.getInstName());
          flag = hasNoHDS(this.heldReportSet, ht);
          ht = null;
        } else {
          // Without a report set, the single report passes only if its source is not hierarchical,
          // its query does not use the SQL statement creator, and it holds no query components.
          // Subreports are checked the same way, one level deep.
          JetRptDataSource ds = this.reportPanel.getDataSource();
          String sourceName = ds.sNSourceName;
          String queryName = ds.sNQueryName;
          JetUQueriable obj = this.universe.getQueriableByResourceName(sourceName, queryName);
          flag = !(obj instanceof JetUHierDataSource);
          if (flag && obj != null) {
            JetUQuery jquery = this.universe.GetQueryByResourceName(sourceName, queryName);
            if (jquery != null) {
              flag = !jquery.enableSQLStmtCreator.get();
            }
          }
          if (flag) {
            TreeIterater iter = new TreeIterater(this.reportPanel, false);
            JetObject dataComp = null;
            // Stops at the first failing component or when the iterator returns null.
            do {
              dataComp = (JetObject) iter.next();
              if (dataComp == null) {
                break;
              }
              flag = !(dataComp instanceof JetRptQueryComponent);
              if (flag) {
                if (dataComp instanceof JetRptSubReport) {
                  JetRptSubReport subRpt = (JetRptSubReport) dataComp;
                  sourceName = null;
                  queryName = null;
                  String subRptName = subRpt.sNReport;
                  obj = null;
                  // Subreport file names are resolved relative to the main report's path.
                  File subRptFile = new File(this.reportPanel.getPath(), subRptName);
                  
                  LoaderNoCache loader = new LoaderNoCache(subRptFile.getParent(), subRptFile.getName());
                  JetRptReportPanel subJrp = (JetRptReportPanel) loader.loadNoInit();
                  JetRptDataSource ds1 = subJrp.getDataSource();
                  sourceName = ds1.sNSourceName;
                  queryName = ds1.sNQueryName;
                  flag = !(this.universe.getQueriableByResourceName(sourceName, queryName) instanceof JetUHierDataSource);
                  if (flag) {
                    JetUQuery jquery = this.universe.GetQueryByResourceName(sourceName, queryName);
                    if (jquery != null) {
                      flag = !jquery.enableSQLStmtCreator.get();
                    }
                  }
                  if (flag) {
                    TreeIterater subIter = new TreeIterater(subJrp, false);
                    JetObject subDataComp = null;
                    do {
                      subDataComp = (JetObject) subIter.next();
                      if (subDataComp == null) {
                        break;
                      }
                      flag = !(subDataComp instanceof JetRptQueryComponent);
                    } while (flag);
                    subDataComp = null;
                  }
                  subJrp = null;
                  subRptFile = null;
                }
              }
            } while (flag);
          }
        }
      }
    } catch (Exception e) {
      if (JREngine.logger.isErrorEnabled()) {
        JREngine.logger.error("", e);
      }
    }
    return flag;
  }

  /**
   * Fails when the status left by ensureLoaded() is anything other than null, empty or "OK"
   * (case ignored). Errors from saving are kept in lastError instead of being thrown.
   */
  public boolean runReportWithRunnableResult(String rsdName) {
    this.isDesign = true;
    this.errorListener.clear();
    ensureLoaded();
    if (this.statusMessage != null && this.statusMessage.length() > 0 && !this.statusMessage.equalsIgnoreCase("OK")) {
      return false;
    }
    try {
      saveRunnableResult(rsdName);
      return true;
    } catch (Exception e) {
      this.lastError = e;
      return false;
    }
  }

  /**
   * Always reports success, and the argument is ignored.
   */
  public boolean setReRunResult(String result) {
    return true;
  }
  
	/**
	 * Deletes the listed temporary files that still exist, ignoring failed deletes, then drops the
	 * list so a second call does nothing.
	 */
	public void clearDhtmlTempFile() {
		if (this.dhtmlTempFiles != null) {
			for (int i = 0; i < dhtmlTempFiles.size(); i++) {
				File removeFile = new File((String)dhtmlTempFiles.get(i));
				if (removeFile.exists()) {
					removeFile.delete();
				}
			}
			this.dhtmlTempFiles = null;
		}
	}
  
  /**
   * Adds every name referred to by a parameter that has import parameters, keyed in upper case.
   * Existing entries are kept, and a new entry's value is the name string, not a ParamDesc.
   */
  public void addReferedParameters(Hashtable currentReport, Hashtable paramDescs) {
    if(paramDescs==null){
      return;
    }
    Vector i = new Vector();
    Enumeration e = paramDescs.elements();
    ParamDesc p = null;
    while(e.hasMoreElements()){
      p = (ParamDesc)e.nextElement();
      if(p.getImportParams().size()==0){
        
      }else{
        p.addReferParamToVsortParams(currentReport,paramDescs,i);
      }
    }
    for(int m=0;m<i.size();m++){
      if(paramDescs.get(((String)i.get(m)).toUpperCase())==null){
        paramDescs.put(((String)i.get(m)).toUpperCase(),i.get(m));
      }
    }    
  }
  
  /**
   * Fills the value choices of column-based parameters by running their import SQL. With no
   * paramDesc, every parameter in allParamsNeedLoad that has no values yet is loaded. With a
   * paramDesc, only the parameters depending on it are reloaded, even if they already hold values.
   * A failure on one parameter is logged and the loop moves on to the next.
   */
  private void loadParamValues(Vector allParamsNeedLoad,ParamDesc paramDesc) {
    if (allParamsNeedLoad == null) return;
    Vector allParamDescs = allParamsNeedLoad;
    if(paramDesc!=null){
      allParamDescs = getDependentParams(paramDesc,reportSetEngine.getParamsBuffer());
    }
    Vector[] values = (Vector[]) null;
    for (int i = 0, size = allParamDescs.size(); i < size; i++) {
      ParamDesc paramDescTemp = (ParamDesc) allParamDescs.elementAt(i);
      if(paramDesc==null&&paramDescTemp.isValuesNotEmpty())
        continue;
      try {
        String sqlStr = paramDescTemp.getImportSql();
        if (!paramDescTemp.isColumn() || sqlStr == null || sqlStr.trim().length() == 0) {
          continue;
        }        
        if(this.dataCollection==null){
          this.dataCollection = new DataCollection();  
        } 
        // Reset for each parameter so a security entry set for one parameter does not carry over
        // to the next.
        this.dataCollection.unsetRLSContext();
        if(paramDescTemp.getSecurityEntry()!=null&&paramDescTemp.getSecurityEntry().length()>0){
           this.dataCollection.setRLSContext(paramDescTemp.getSecurityEntry(),this.userName,this.securityContext,this.securityData);
          }       
        
        Vector tempColumns = paramDescTemp.getColumns();
        // A null column list gives an empty array. Filling from the end keeps the original order.
        String s[] = new String[tempColumns==null?0:tempColumns.size()];
        for(int s1=s.length;--s1>=0;){
          s[s1] = (String)tempColumns.elementAt(s1);
        }
        
        Hashtable allParams = reportSetEngine.getParamsBuffer();
        copyMatchingParams(allParams,toParamTable(this.dataContainers));
        // The data set value override applies only to the initial load, not when dependents are
        // reloaded.
        if (this.dataSetInfoValue!=null && paramDesc==null) {
          String dataSetInfoName = this.dataSetInfo.toUpperCase();
          if (allParams.containsKey(dataSetInfoName)) {
            ((ParamDesc)allParams.get(dataSetInfoName)).setValue(this.dataSetInfoValue, null);
          }
        }
 
        // Connection precedence: a connection held by this engine first, then one from the set
        // engine for the parameter's data source, then the catalog settings with any URL, user,
        // password or driver overrides, and last the catalog alone.
        Connection conn = reportSetEngine.getCatalogConnection(paramDescTemp.getDataSource());
        if (this.connection!=null) {
          JdbcDatabase jd = new JdbcDatabase(this.connection);
          JetUJdbcSupportInfo jp = new JetUJdbcSupportInfo();
          jp.fetchJDBCSupportInfo(this.connection);
          JetUJDBCConnection juc = (JetUJDBCConnection) this.universe.getDatabase(paramDescTemp.getDataSource()).getConnection();
          values = this.dataCollection.getResultSet(jd, jp.getExtraNameChar(), jp.getExtraKeywords(), jp.getQuoteChar(), juc.getQualifiedNamePattern(), this.universe, paramDescTemp.getDataSource(), paramDescTemp.getColumn(), s, paramDescTemp.isDistinct(), paramDescTemp.getFormat(), true,paramDescTemp,this.getParamDescs());
        } else {
          if (conn != null) {
          	JdbcDatabase jd = new JdbcDatabase(conn);
              JetUJdbcSupportInfo jp = new JetUJdbcSupportInfo();
              jp.fetchJDBCSupportInfo(conn);
              JetUJDBCConnection juc = (JetUJDBCConnection) this.universe.getDatabase(paramDescTemp.getDataSource()).getConnection();
              values = this.dataCollection.getResultSet(jd, jp.getExtraNameChar(), jp.getExtraKeywords(), jp.getQuoteChar(), juc.getQualifiedNamePattern(), this.universe, paramDescTemp.getDataSource(), paramDescTemp.getColumn(), s, paramDescTemp.isDistinct(), paramDescTemp.getFormat(), true,paramDescTemp,allParams);
          } else {

            if (this.connectionUrl != null || this.connectionUser != null || this.connectionPassword != null || this.connectionDriver != null) {
              // connection settings override the catalog's ones
              JetUJDBCConnection juc = (JetUJDBCConnection) this.universe.getDatabase(paramDescTemp.getDataSource()).getConnection();
              JdbcDatabase jd = new JdbcDatabase(juc.getURL(), juc.getUID(), juc.getPSWD(), juc.getJdbcDriver());
              if (this.connectionUrl != null) {
                jd.setUrl(this.connectionUrl);
              }
              if (this.connectionUser != null) {
                jd.setUid(this.connectionUser);
              }
              if (this.connectionPassword != null) {
                jd.setPswd(this.connectionPassword);
              }
              if (this.connectionDriver != null) {
                jd.setJdbcDriver(this.connectionDriver);
              }
              JetUJdbcSupportInfo jp = (JetUJdbcSupportInfo) juc.getSupportInfo();
              String extraNameChar = jp.getExtraNameChar();
              String extraKeyWords = jp.getExtraKeywords();
              String quoteChar = jp.getQuoteChar();
              int type = juc.getQualifiedNamePattern();

              values = this.dataCollection.getResultSet(jd, extraNameChar, extraKeyWords, quoteChar, type, this.universe, paramDescTemp.getDataSource(), paramDescTemp.getColumn(), s, paramDescTemp.isDistinct(), paramDescTemp.getFormat(), true,paramDescTemp,allParams);
            } else {
              values = this.dataCollection.getResultSet(this.getCatalog(), paramDescTemp, allParams);
            }
          }
        }

        // The second vector, when present, holds the values shown to the user; otherwise the raw
        // values are shown. An empty result clears the current value, and a non-empty one makes
        // the first entry the default.
        paramDescTemp.setValues(values[0], Locale.getDefault());
        paramDescTemp.setShowValues(values.length > 1 ? values[1] : values[0]);
        if (values[0].isEmpty()) {
          paramDescTemp.setValue("", Locale.getDefault());
        }
        if (values[0] != null && !values[0].isEmpty()) {
          paramDescTemp.setDefaultIndex(0);
        }
      } catch (Exception ex) {
        if (JREngine.logger.isErrorEnabled()) {
          JREngine.logger.error(ex.getMessage(), ex);
        }
        this.logError(ex, "failed to set parameter value choices. ");
      }
    }
  }
  
  /**
   * Gives the parameters whose choices depend on paramDesc, in the order orderByReference produces, with
   * paramDesc itself removed at its first case-insensitive name match.
   */
  private Vector getDependentParams(ParamDesc paramDesc,Hashtable allParams){
    Vector allParamsDescs = new Vector();
    Hashtable allParamsHash = new Hashtable();
    collectReferedBy(allParamsHash,paramDesc,allParams);
    orderByReference(allParamsDescs,allParamsHash,paramDesc);
    for(int j=0;j<allParamsDescs.size();j++){
      if(((ParamDesc)allParamsDescs.get(j)).getName().toUpperCase().equals(paramDesc.getName().toUpperCase())){
        allParamsDescs.remove(j);
        break;
      }
    }
    for(int i=0;i<allParamsDescs.size();i++){
      Vector pimport = ((ParamDesc)allParamsDescs.get(i)).getImportParams();
      if(pimport==null||pimport.isEmpty()){
         allParamsDescs.remove(i);
      }
    }

    return allParamsDescs;
  }
  
  /**
   * Maps each parameter to a copy of the list of parameters that refer to it, so the removals in
   * orderByReference never change the lists held by the ParamDesc objects. The starting parameter must
   * have a non-null list. Only parameters found in paramDescs under their upper-case name are
   * followed, and a key already present keeps its first list.
   */
  private void collectReferedBy(Hashtable hash, ParamDesc paramDesc, Hashtable paramDescs){
    Vector theReferedBy = (Vector)paramDesc.getReferedBy().clone();
    if(!hash.containsKey(paramDesc)){
      hash.put(paramDesc,theReferedBy);
    }
    Vector vTheReferedBy = null;
    ParamDesc p = null;
    for(int i=0,s=theReferedBy.size(); i<s; i++){
      p = (ParamDesc)theReferedBy.get(i);
      vTheReferedBy = (p.getReferedBy()==null)?new Vector(): (Vector)p.getReferedBy().clone();
      if(paramDescs.containsKey(p.getName().toUpperCase())){
        if(p.isReferedBy()){
          collectReferedBy(hash, p, paramDescs);
        }
        if(!hash.containsKey(p)){
          hash.put(p,vTheReferedBy);
        }
      }
    }
  }
  
  /**
   * Orders parameters so each one comes before those that refer to it. Each pass takes a key whose
   * list of referring parameters is empty, removes it from the table, inserts it at index 0 of the
   * result and strikes its name from the other lists. For A referred to by B and B referred to by
   * C, the table {A:[B], B:[C], C:[]} gives C, then B, then A, so the result is [A, B, C].
   */
  private void orderByReference(Vector allParamsDescs,Hashtable hash, ParamDesc firstParamDesc){
    boolean find = true;
    ParamDesc key = null;
    Vector values = null;
    for(Enumeration e=hash.keys();e.hasMoreElements();){
      key = (ParamDesc)e.nextElement();
      values = (Vector)hash.get(key);
      if(values==null||values.isEmpty()){
        hash.remove(key);
        allParamsDescs.add(0,key);
        find = false;
        break;
      }
      
    }
    // When no list is empty, the name of the parameter passed in is struck from all lists instead,
    // and the pass repeats with that same parameter.
    if(hash.size()>0){
      if(find){
        Vector vtemp = null;
        for(Enumeration e0=hash.keys();e0.hasMoreElements();){
          vtemp = (Vector)hash.get((ParamDesc)e0.nextElement());
          if(vtemp!=null&&!vtemp.isEmpty()){
            for(int k=0;k<vtemp.size();k++){
              String findParam = ((ParamDesc)vtemp.get(k)).getName().toUpperCase();
              if(firstParamDesc.getName().toUpperCase().equals(findParam)){
                vtemp.remove(k);
              }
            }
          }
        }
        orderByReference(allParamsDescs,hash,firstParamDesc);
      }else{
        Vector vtemp = null;
        for(Enumeration e0=hash.keys();e0.hasMoreElements();){
          vtemp = (Vector)hash.get((ParamDesc)e0.nextElement());
          if(vtemp!=null&&!vtemp.isEmpty()){
            for(int k=0;k<vtemp.size();k++){
              String findParam = ((ParamDesc)vtemp.get(k)).getName().toUpperCase();
              if(key.getName().toUpperCase().equals(findParam)){
                vtemp.remove(k);
              }
            }
          }
        }
        orderByReference(allParamsDescs,hash,key);
      }
    }
  }
  
  /**
   * allSQL needs at least three elements. The values are static, so they apply to every engine
   * instance.
   */
  public static void setLogInfo(String[] allSQL, boolean showToken) {
    JREngine.logSQL0 = allSQL[0];
    JREngine.logSQL1 = allSQL[1];
    JREngine.logSQL2 = allSQL[2];
    JREngine.showToken = showToken;
  }
  
  public JetRptReportPanel getBackupReport() {
    return this.backupReport;
  }
  
  /**
   * Gives the directory part of pathName, so "/rpt/a.cls" gives "/rpt". A path with a trailing
   * separator such as "/rpt/sub/" does not end with its file name "sub", so the result is
   * "/rpt/sub". When there is no parent, as for "a.cls", user.dir is used.
   */
  private String directoryOf(String pathName) {
    String ret = null;
    File file = new File(pathName);
    if (pathName.endsWith(file.getName())) {
      ret = file.getParent();
    } else {
      ret = file.getParent() + File.separator + file.getName();
    }
    return (ret != null) ? ret : System.getProperty("user.dir");
  }

  /**
   * Returns null when the licence check fails, leaving its message in the status.
   */
  public ReportSetEngineAPI getReportSetEngineAPI() {
    this.check();
    if (!this.valid) {
      this.statusMessage = this.errorMessage;
      return null;
    }
    return this.reportSetEngine;
  }
    
    public void clearEngine() {
    }
    
    public JetRptReportSet getReportSet() {
        return this.reportSetEngine.getReportSet();
    }
    
    /**
     * Keeps the set here and also applies it through reportSetEngine.
     */
    public void setReportSet(final JetRptReportSet keptReportSet) {
        this.keptReportSet = keptReportSet;
        this.reportSetEngine.setReportSet(keptReportSet);
    }
    
    public int getEngineType() {
        return this.reportSetEngine.getEngineType();
    }
    
    public boolean exportTo(final Hashtable hashtable) {
        boolean b = false;
        final JetRptReportSet reportSet = this.reportSetEngine.getReportSet();
        if (reportSet != null) {
            String s = (String)hashtable.get("rpt_name");
            String s2 = (String)hashtable.get("view_name");
            // With no report name, the current report and its current view are used, replacing any
            // view name the caller passed. Both are written back into the caller's table so the
            // per-format method reads them.
            if (s == null) {
                s = reportSet.getCurReportId();
                s2 = reportSet.getCurReport().getCurViewName();
                hashtable.put("rpt_name", s);
                hashtable.put("view_name", s2);
            }
            // A report name without a view falls back to that report's current view.
            if (s2 == null) {
                s2 = reportSet.getReport(s).getCurViewName();
                hashtable.put("view_name", s2);
            }
        }
        // export_type must hold a decimal integer string; a missing or non-numeric value makes
        // parseInt throw NumberFormatException. A value other than 0, 2, 3, 4, 5 or 6 matches no
        // case and returns false.
        switch (Integer.parseInt((String)hashtable.get("export_type"))) {
            case 6: {
                b = this.exportToXls(hashtable);
                break;
            }
            case 5: {
                b = this.exportToText(hashtable);
                break;
            }
            case 4: {
                b = this.exportToRtf(hashtable);
                break;
            }
            case 3: {
                b = this.exportToPS(hashtable);
                break;
            }
            case 2: {
                b = this.exportToPdf(hashtable);
                break;
            }
            case 0: {
                b = this.exportToHtml(hashtable);
                break;
            }
        }
        return b;
    }
    
    /**
     * Writes to the file, the stream, or both in that order, all from one communicator. Returns
     * false when no communicator can be built or an export fails.
     */
    public boolean exportToText(final ExportInfo exportInfo, final TextParameter textParameter) {
        boolean b = true;
        String reportName = exportInfo.getReportName();
        String viewName = exportInfo.getViewName();
        final String rstName = exportInfo.getRstName();
        Communicator communicator = null;
        // A result file name selects a communicator built from the stored result pages. An
        // IOException is recorded and leaves the communicator null, so the call returns false
        // below.
        if (rstName != null) {
            final int[] pageNums = exportInfo.getPageNums();
            try {
                communicator = this.getCommunicator(rstName, pageNums, reportName, viewName);
            }
            catch (IOException ex) {
                this.handleExportError(ex);
                this.lastError = ex;
            }
        }
        else {
            // An unnamed report resolves to the current report of the loaded set. With no set
            // loaded the call returns false before any file flag is set.
            if (reportName == null) {
                final JetRptReportSet reportSet = this.reportSetEngine.getReportSet();
                if (reportSet == null) {
                    return false;
                }
                reportName = reportSet.getCurReportId();
                if (viewName == null) {
                    viewName = reportSet.getReport(reportName).getCurViewName();
                }
            }
            // A named report without a view uses that report's current view.
            if (viewName == null) {
                final JetRptReportSet reportSet2 = this.reportSetEngine.getReportSet();
                if (reportSet2 == null) {
                    return false;
                }
                viewName = reportSet2.getReport(reportName).getCurViewName();
            }
            // The indexed name is held in extraName only while the export runs. It is
            // cleared together with the file flag when the export ends.
            this.extraName = this.buildIndexedName(reportName, 5);
            communicator = this.getCommunicator(reportName, viewName);
            if (communicator != null) {
                this.enableFileFlag(reportName, null);
                this.finishOnDemandRun(communicator);
            }
        }
        // Reached when the result file could not be read or the report could not be opened. The
        // name and flag are reset before returning.
        if (communicator == null) {
            this.extraName = null;
            this.disableFileFlag(reportName, null);
            return false;
        }
        final String fileName = exportInfo.getFileName();
        final OutputStream stream = exportInfo.getStream();
        // hold the CPU token while the export runs
        if (JREngine.cpuToken != null) {
            JREngine.cpuToken.checkToken(this, 0L, true);
            // displayName is 1 while this engine holds the token and -1 after release.
            this.displayName = 1;
        }
        // Timing starts after the token is acquired, so any wait inside checkToken is not counted
        // in the elapsed time passed on release.
        final long currentTimeMillis = System.currentTimeMillis();
        if (fileName != null) {
            try {
                final Timestamp timestamp = new Timestamp(currentTimeMillis);
                final String string = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string) + "Export text at@" + timestamp);
                }
                ExportEngine.exportToTextFile(communicator, fileName, textParameter, this.getErrorListeners());
                final long currentTimeMillis2 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis2);
                // Elapsed time is counted from a start taken after the token was acquired, so it
                // covers only the export itself. This level 4 trace is written whether or not
                // level 6 tracing is on.
                JRLog.trace(4, String.valueOf(string) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis2 - currentTimeMillis) + "[ms]");
                // A thread error becomes the status message, but only error type 1 makes the
                // result false. Any other type still returns true.
                if (this.getThreadError() != null) {
                    this.statusMessage = this.getThreadError().getMessage();
                    if (this.errorListener.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.statusMessage = "OK";
                }
            }
            catch (ExpException ex2) {
                // A file export error ends the call at once, so the stream export is not
                // attempted.
                this.lastError = ex2;
                this.handleExportError(ex2);
                this.extraName = null;
                this.disableFileFlag(reportName, null);
                return false;
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        if (stream != null) {
            try {
                final Timestamp timestamp3 = new Timestamp(currentTimeMillis);
                final String string2 = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string2) + "Export text stream at@" + timestamp3);
                }
                ExportEngine.exportToTextStream(communicator, stream, textParameter, this.getErrorListeners());
                final long currentTimeMillis3 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis3);
                // This start time is shared with the file branch. When both a file and a stream
                // are given, the stream figure includes the file export. For example, a 300 ms
                // file export followed by a 200 ms stream export logs 500 ms here.
                JRLog.trace(4, String.valueOf(string2) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis3 - currentTimeMillis) + "[ms]");
                if (this.getThreadError() != null) {
                    this.statusMessage = this.getThreadError().getMessage();
                    if (this.errorListener.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.statusMessage = "OK";
                }
            }
            catch (ExpException ex4) {
                b = false;
                this.lastError = ex4;
                this.handleExportError(ex4);
            }
            catch (JRStopEngineException ex5) {
                return false;
            }
        }
        // release the CPU token with the elapsed time
        if (JREngine.cpuToken != null) {
            final long n = System.currentTimeMillis() - currentTimeMillis;
            // The token is released with the milliseconds spent exporting.
            JREngine.cpuToken.checkToken(this, n, false);
            this.displayName = -1;
        }
        this.extraName = null;
        this.disableFileFlag(reportName, null);
        return b;
    }
    
    /**
     * Text export driven by table entries. Names are used as given, since exportTo fills in
     * missing ones first. Output goes only to the file named by export_file_name.
     */
    private boolean exportToText(final Hashtable hashtable) {
        boolean b = true;
        final String s = (String)hashtable.get("rpt_name");
        final String s2 = (String)hashtable.get("view_name");
        final String s3 = (String)hashtable.get("rst_file_name");
        Communicator communicator = null;
        if (s3 != null) {
            final int[] array = (int[])hashtable.get("page_num");
            try {
                communicator = this.getCommunicator(s3, array, s, s2);
            }
            catch (IOException ex) {
                this.lastError = ex;
            }
        }
        else {
            this.extraName = this.buildIndexedName(s, 5);
            communicator = this.getCommunicator(s, s2);
            if (communicator != null) {
                this.enableFileFlag(s, null);
            }
        }
        if (communicator == null) {
            this.extraName = null;
            this.disableFileFlag(s, null);
            return false;
        }
        final String s4 = (String)hashtable.get("export_file_name");
        final OutputStream outputStream = (OutputStream)hashtable.get("export_stream");
        // Flag entries are Strings parsed by Tools.parseBoolean; a missing one reads as false.
        final boolean parseBoolean = Tools.parseBoolean((String)hashtable.get("b_normal_text"), false);
        final boolean parseBoolean2 = Tools.parseBoolean((String)hashtable.get("b_has_head_foot"), false);
        final boolean parseBoolean3 = Tools.parseBoolean((String)hashtable.get("b_compress"), false);
        final boolean parseBoolean4 = Tools.parseBoolean((String)hashtable.get("b_for_win"), false);
        // The delimiter entry must be a Character, not a String. A missing entry makes the
        // unboxing throw NullPointerException.
        final char charValue = (Character)hashtable.get("delimiter");
        final boolean parseBoolean5 = Tools.parseBoolean((String)hashtable.get("b_report"), false);
        final boolean parseBoolean6 = Tools.parseBoolean((String)hashtable.get("quote_mark"), false);
        // Missing numeric entries default to 0; present ones must parse as integers or parseInt
        // throws.
        int int1 = 0;
        final String s5 = (String)hashtable.get("resolution");
        if (s5 != null) {
            int1 = Integer.parseInt(s5);
        }
        int int2 = 0;
        final String s6 = (String)hashtable.get("udch_width");
        if (s6 != null) {
            int2 = Integer.parseInt(s6);
        }
        int int3 = 0;
        final String s7 = (String)hashtable.get("udch_height");
        if (s7 != null) {
            int3 = Integer.parseInt(s7);
        }
        if (s4 != null) {
            try {
                final TextParameter textParameter2 = new TextParameter();
                textParameter2.setNormalTextFile(parseBoolean);
                textParameter2.setHasHeadFoot(parseBoolean2);
                textParameter2.setCompress(parseBoolean3);
                textParameter2.setForWinExport(parseBoolean4);
                textParameter2.setResolution(int1);
                textParameter2.setDelimiter(charValue);
                textParameter2.setRepeat(parseBoolean5);
                textParameter2.setUseQuoteMark(parseBoolean6);
                textParameter2.setUDCHHeight(int3);
                textParameter2.setUDCHWidth(int2);
                ExportEngine.exportToTextFile(communicator, s4, textParameter2, this.getErrorListeners());
            }
            catch (ExpException ex2) {
                this.handleExportError(ex2);
                this.lastError = ex2;
                b = false;
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        this.extraName = null;
        this.disableFileFlag(s, null);
        return b;
    }
    
    /**
     * Same flow as the text export, with file and stream output and the shared CPU token around
     * both.
     */
    public boolean exportToPS(final ExportInfo exportInfo, final PSParameter psParameter) {
        boolean b = true;
        String reportName = exportInfo.getReportName();
        String viewName = exportInfo.getViewName();
        final String rstName = exportInfo.getRstName();
        Communicator communicator = null;
        if (rstName != null) {
            final int[] pageNums = exportInfo.getPageNums();
            try {
                communicator = this.getCommunicator(rstName, pageNums, reportName, viewName);
            }
            catch (IOException ex) {
                this.handleExportError(ex);
                this.lastError = ex;
            }
        }
        else {
            if (reportName == null) {
                final JetRptReportSet reportSet = this.reportSetEngine.getReportSet();
                if (reportSet == null) {
                    return false;
                }
                reportName = reportSet.getCurReportId();
                if (viewName == null) {
                    viewName = reportSet.getReport(reportName).getCurViewName();
                }
            }
            if (viewName == null) {
                final JetRptReportSet reportSet2 = this.reportSetEngine.getReportSet();
                if (reportSet2 == null) {
                    return false;
                }
                viewName = reportSet2.getReport(reportName).getCurViewName();
            }
            this.extraName = this.buildIndexedName(reportName, 6);
            communicator = this.getCommunicator(reportName, viewName);
            if (communicator != null) {
                this.enableFileFlag(reportName, null);
                this.finishOnDemandRun(communicator);
            }
        }
        if (communicator == null) {
            this.extraName = null;
            this.disableFileFlag(reportName, null);
            return false;
        }
        final String fileName = exportInfo.getFileName();
        final OutputStream stream = exportInfo.getStream();
        // hold the CPU token while the export runs
        if (JREngine.cpuToken != null) {
            JREngine.cpuToken.checkToken(this, 0L, true);
            this.displayName = 1;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        if (fileName != null) {
            try {
                final Timestamp timestamp = new Timestamp(currentTimeMillis);
                final String string = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string) + "Export ps at@" + timestamp);
                }
                ExportEngine.exportToPsFile(communicator, fileName, psParameter, this.getErrorListeners());
                final long currentTimeMillis2 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis2);
                JRLog.trace(4, String.valueOf(string) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis2 - currentTimeMillis) + "[ms]");
                if (this.getThreadError() != null) {
                    this.statusMessage = this.getThreadError().getMessage();
                    if (this.errorListener.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.statusMessage = "OK";
                }
            }
            catch (ExpException ex2) {
                // Unlike the text export, a file error here still lets the stream export run. A
                // failure in either makes the result false.
                b = false;
                this.lastError = ex2;
                this.handleExportError(ex2);
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        if (stream != null) {
            try {
                final Timestamp timestamp3 = new Timestamp(currentTimeMillis);
                final String string2 = String.valueOf(this.toString()) + '@';
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, String.valueOf(string2) + "Export ps stream at@" + timestamp3);
                }
                ExportEngine.exportToPsStream(communicator, stream, psParameter, this.getErrorListeners());
                final long currentTimeMillis3 = System.currentTimeMillis();
                new Timestamp(currentTimeMillis3);
                JRLog.trace(4, String.valueOf(string2) + "SCHEDULE_EXPORT, [ELAPSED]:" + (currentTimeMillis3 - currentTimeMillis) + "[ms]");
                if (this.getThreadError() != null) {
                    this.statusMessage = this.getThreadError().getMessage();
                    if (this.errorListener.getErrorType() == 1) {
                        b = false;
                    }
                }
                else {
                    this.statusMessage = "OK";
                }
            }
            catch (ExpException ex4) {
                b = false;
                this.lastError = ex4;
                this.handleExportError(ex4);
            }
            catch (JRStopEngineException ex5) {
                b = false;
            }
        }
        // release the CPU token with the elapsed time
        if (JREngine.cpuToken != null) {
            final long n = System.currentTimeMillis() - currentTimeMillis;
            JREngine.cpuToken.checkToken(this, n, false);
            this.displayName = -1;
        }
        this.extraName = null;
        this.disableFileFlag(reportName, null);
        return b;
    }
    
    /**
     * PostScript export driven by table entries; of the options only b_no_margin is read.
     */
    private boolean exportToPS(final Hashtable hashtable) {
        boolean b = true;
        final String s = (String)hashtable.get("rpt_name");
        final String s2 = (String)hashtable.get("view_name");
        final String s3 = (String)hashtable.get("rst_file_name");
        Communicator communicator = null;
        if (s3 != null) {
            final int[] array = (int[])hashtable.get("page_num");
            try {
                communicator = this.getCommunicator(s3, array, s, s2);
            }
            catch (IOException ex) {
                this.lastError = ex;
            }
        }
        else {
            this.extraName = this.buildIndexedName(s, 6);
            communicator = this.getCommunicator(s, s2);
            if (communicator != null) {
                this.enableFileFlag(s, null);
            }
        }
        if (communicator == null) {
            this.extraName = null;
            this.disableFileFlag(s, null);
            return false;
        }
        final String s4 = (String)hashtable.get("export_file_name");
        final OutputStream outputStream = (OutputStream)hashtable.get("export_stream");
        final boolean parseBoolean = Tools.parseBoolean((String)hashtable.get("b_no_margin"), false);
        if (s4 != null) {
            try {
                final PSParameter psParameter2 = new PSParameter();
                psParameter2.setNoMargin(parseBoolean);
                ExportEngine.exportToPsFile(communicator, s4, psParameter2, this.getErrorListeners());
            }
            catch (ExpException ex2) {
                this.handleExportError(ex2);
                this.lastError = ex2;
                b = false;
            }
            catch (JRStopEngineException ex3) {
                b = false;
            }
        }
        this.extraName = null;
        this.disableFileFlag(s, null);
        return b;
    }
    
    /**
     * HTML export driven by table entries. It writes only the file named by export_file_name and
     * keeps the list of files produced.
     */
    private boolean exportToHtml(final Hashtable hashtable) {
        boolean b = true;
        final String s = (String)hashtable.get("rpt_name");
        final String s2 = (String)hashtable.get("view_name");
        final String s3 = (String)hashtable.get("rst_file_name");
        Communicator communicator = null;
        if (s3 != null) {
            final int[] array = (int[])hashtable.get("page_num");
            try {
                communicator = this.getCommunicator(s3, array, s, s2);
            }
            catch (IOException ex) {
                this.lastError = ex;
            }
        }
        else {
            this.extraName = this.buildIndexedName(s, 1);
            communicator = this.getCommunicator(s, s2);
            if (communicator != null) {
                this.enableFileFlag(s, null);
            }
        }
        if (communicator == null) {
            return false;
        }
        final String s4 = (String)hashtable.get("export_file_name");
        final OutputStream outputStream = (OutputStream)hashtable.get("export_stream");
        final boolean parseBoolean = Tools.parseBoolean((String)hashtable.get("b_no_margin"), false);
        final boolean parseBoolean2 = Tools.parseBoolean((String)hashtable.get("b_chart_applet"), false);
        final boolean parseBoolean3 = Tools.parseBoolean((String)hashtable.get("b_multi_file"), false);
        final boolean parseBoolean4 = Tools.parseBoolean((String)hashtable.get("b_inc_drill_down_file"), false);
        final boolean parseBoolean5 = Tools.parseBoolean((String)hashtable.get("b_hyperlink"), false);
        final boolean parseBoolean6 = Tools.parseBoolean((String)hashtable.get("b_pageno"), false);
        final boolean parseBoolean7 = Tools.parseBoolean((String)hashtable.get("b_absolute"), false);
        int int1 = 0;
        int int2 = 0;
        final String s5 = (String)hashtable.get("browser");
        if (s5 != null) {
            int2 = Integer.parseInt(s5);
        }
        // HTML resolution defaults to 96 when the table gives none, unlike the text export's 0.
        int int3 = 96;
        final String s6 = (String)hashtable.get("resolution");
        if (s6 != null) {
            int3 = Integer.parseInt(s6);
        }
        int int4 = 0;
        final String s7 = (String)hashtable.get("over_flow_type");
        if (s7 != null) {
            int4 = Integer.parseInt(s7);
        }
        final String s8 = (String)hashtable.get("title");
        final int[] array2 = (int[])hashtable.get("page_number_list");
        final int[][] array3 = (int[][])hashtable.get("page_number_range");
        if (s4 != null) {
            try {
                final HtmlParameter htmlParameter2 = new HtmlParameter();
                // The table path always sets DHTML to false.
                htmlParameter2.setDhtml(false);
                htmlParameter2.setIsExportAppletChart(parseBoolean2);
                htmlParameter2.setIsExportToMultiFiles(parseBoolean3);
                htmlParameter2.setIsIncludeDrillDownFile(parseBoolean4);
                htmlParameter2.setIsNoMargin(parseBoolean);
                htmlParameter2.setExportImageType(int1);
                htmlParameter2.setHasHyperlink(parseBoolean5);
                htmlParameter2.setHasPageNumber(parseBoolean6);
                htmlParameter2.setIsAbsoluteFontSize(parseBoolean7);
                htmlParameter2.setBrowserType(int2);
                htmlParameter2.setResolution(int3);
                htmlParameter2.setOverflowType(int4);
                htmlParameter2.setTitle(s8);
                final List files = ExportEngine.exportToHtmlFile(communicator, s4, htmlParameter2, this.getErrorListeners());
                // Keeps a Vector copy of the list of files the HTML export produced.
                this.htmlFiles = new Vector(files);
            }
            catch (ExpException ex2) {
                this.handleExportError(ex2);
                this.lastError = ex2;
                b = false;
            }
            catch (JRStopEngineException ex3) {
                return false;
            }
        }
        this.extraName = null;
        this.disableFileFlag(s, null);
        return b;
    }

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
				JetRptReportSet reportSet = reportSetEngine.getReportSet();
				if(reportSet == null) return false;
				reportName = reportSet.getCurReportId();
				if(viewName == null) viewName = reportSet.getReport(reportName).getCurViewName();
			}
			if(viewName == null){
				JetRptReportSet reportSet = reportSetEngine.getReportSet();
				if(reportSet == null) return false;
				viewName = reportSet.getReport(reportName).getCurViewName();
			}
			// extraName must be set before getCommunicator, which reads it as the export
			// style group. Every exit after this point resets it to null.
			extraName = buildIndexedName(reportName, 1);
			com = getCommunicator(reportName, viewName);	
			if(com != null){
				enableFileFlag(reportName, null);
				finishOnDemandRun(com);
			}
		}

		if(com == null){
			extraName = null;
			return false;
		}

		String fileName = exportInfo.getFileName();
		OutputStream stream = exportInfo.getStream();

		// Export is bracketed by two checkToken calls. The start call passes 0 and true. The end
		// call passes the elapsed milliseconds and false. displayName is 1 in between and -1
		// afterwards.
		if(cpuToken != null){
			cpuToken.checkToken(this, 0, true);
			displayName = 1;
		}

		long time = System.currentTimeMillis();
		if(fileName != null){
			try{
				Timestamp ts = new Timestamp(time);
				String traceMsg = toString() + '@';
				if(JRLog.isTrace(6))JRLog.trace(6, new StringBuffer(traceMsg).append("Export html at@").append(ts).toString());
				List list = ExportEngine.exportToHtmlFile(com, fileName, htmlParam, getErrorListeners());
				htmlFiles = new Vector( list);

				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());

				// A thread error is recorded in statusMessage but fails the export only when the
				// error type is 1; otherwise the result stays true. A clean run records "OK".
				if(getThreadError() != null){
					statusMessage = getThreadError().getMessage();
					if(errorListener.getErrorType() == 1) ret = false;
				}else statusMessage = "OK";
			}catch(ExpException e){ ret = false; lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}
		}
		if(cpuToken != null){
			long time1 = System.currentTimeMillis();
			cpuToken.checkToken(this, time1 - time, false);
			displayName = -1;
		}

		extraName = null;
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
				JetRptReportSet reportSet = reportSetEngine.getReportSet();
				if(reportSet == null) return false;
				reportName = reportSet.getCurReportId();
				if(viewName == null) viewName = reportSet.getReport(reportName).getCurViewName();
			}
			if(viewName == null){
				JetRptReportSet reportSet = reportSetEngine.getReportSet();
				if(reportSet == null) return false;
				viewName = reportSet.getReport(reportName).getCurViewName();
			}
			extraName = buildIndexedName(reportName, 1);
			com = getCommunicator(reportName, viewName);
			if(com != null) enableFileFlag(reportName, null);
		}

		if(com == null){
			extraName = null;
			return false;
		}

		OutputStream imgStream = exportInfo.getStream();

		if(cpuToken != null){
			cpuToken.checkToken(this, 0, true);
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
				List list = ExportEngineForViewer.exportHtmlBodyToStream(com, imgStream, stream, htmlParam, info, getErrorListeners());
				htmlBodyFiles = new Vector( list);

				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());

				if(getThreadError() != null){
					statusMessage = getThreadError().getMessage();
					if(errorListener.getErrorType() == 1) ret = false;
				}else statusMessage = "OK";
			}catch(ExpException e){ ret = false; lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}catch(java.io.IOException e){ ret = false; lastError = e; handleExportError(e);
			}
		}
		if(cpuToken != null){
			long time1 = System.currentTimeMillis();
			cpuToken.checkToken(this, time1 - time, false);
			displayName = -1;
		}

		extraName = null;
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
				JetRptReportSet reportSet = reportSetEngine.getReportSet();
				if(reportSet == null) return false;
				reportName = reportSet.getCurReportId();
				if(viewName == null) viewName = reportSet.getReport(reportName).getCurViewName();
			}
			if(viewName == null){
				JetRptReportSet reportSet = reportSetEngine.getReportSet();
				if(reportSet == null) return false;
				viewName = reportSet.getReport(reportName).getCurViewName();
			}
			extraName = buildIndexedName(reportName, 8);
			com = getCommunicator(reportName, viewName);
			if(com != null){
				enableFileFlag(reportName, null);
				finishOnDemandRun(com);
			}
		}

		if(com == null){
			extraName = null;
			return false;
		}

		String fileName = exportInfo.getFileName();
		OutputStream stream = exportInfo.getStream();

		if(cpuToken != null){
			cpuToken.checkToken(this, 0, true);
			displayName = 1;
		}
		long time = System.currentTimeMillis();
		if(fileName != null){
			try{
				Timestamp ts = new Timestamp(time);
				String traceMsg = toString() + '@';
				if(JRLog.isTrace(6))JRLog.trace(6, new StringBuffer(traceMsg).append("Export rtf at@").append(ts).toString());
				List list = ExportEngine.exportToRtfFile(com, fileName, htmlParam, getErrorListeners());

				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());
				rtfFiles = new Vector( list);

				if(getThreadError() != null){
					statusMessage = getThreadError().getMessage();
					if(errorListener.getErrorType() == 1) ret = false;
				}else statusMessage = "OK";
			}catch(ExpException e){ lastError = e; handleExportError(e);
				extraName = null;
				disableFileFlag(reportName, null);
				return false;
			}catch(JRStopEngineException e){ extraName = null;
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
				ExportEngine.exportToRtfStream(com, stream, htmlParam, getErrorListeners());
				long time1 = System.currentTimeMillis();
				ts = new Timestamp(time1);
				JRLog.trace(4, new StringBuffer(traceMsg).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time).append("[ms]").toString());

				if(getThreadError() != null){
					statusMessage = getThreadError().getMessage();
					if(errorListener.getErrorType() == 1) ret = false;
				}else statusMessage = "OK";
			}catch(ExpException e){ ret = false; lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}
		}
		if(cpuToken != null){
			long time1 = System.currentTimeMillis();
			cpuToken.checkToken(this, time1 - time, false);
			displayName = -1;
		}

		extraName = null;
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
			extraName = buildIndexedName(reportName, 8);
			com = getCommunicator(reportName, viewName);
			if(com != null) enableFileFlag(reportName, null);
		}

		if(com == null){
			extraName = null;
			return false;
		}

		String fileName = (String)hash.get("export_file_name");
		OutputStream stream = (OutputStream)hash.get("export_stream");
		boolean bNoMargin = Tools.parseBoolean((String)hash.get("b_no_margin"), false);

		if(fileName != null){
			try{
				RtfParameter reParam = new RtfParameter();
				reParam.setNoMargin(bNoMargin);
				List list = ExportEngine.exportToRtfFile(com, fileName, reParam, getErrorListeners());
				rtfFiles = new Vector( list);
				ret = true;
			}catch(ExpException e){ lastError = e; handleExportError(e);
			}catch(JRStopEngineException e){return false;
			}
		}
		extraName = null;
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
	private RuntimeInfo resolveExportStyleGroup(String reportID, RuntimeInfo env){
		String groupName = env.getExportStyleGroup();
		JetRptReport rpt = reportSetEngine.getReportSet().getReport(reportID);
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
	private void finishOnDemandRun(Communicator com){
		if(com instanceof JCommunicator && getRptSetEngine().isOnDemandReport()){
			try{ ((JCommunicator)com).getOnDemandLastPage();
				if(JRLog.isTrace(6))JRLog.trace(6, "Prompt to finish engine running. ");
			}catch(JRStopEngineException e){}
		}
	}

	public Communicator getCommunicator(String reportName, String viewName, boolean bOpenEnable){
		Communicator com = null;
		if(getRptSetEngine() != null){
			com = reportSetEngine.getCommunicator(reportName, viewName, bOpenEnable);
			// Engines of type 1 skip all runtime-info reconciliation and get the communicator as
			// first fetched.
			if(getRptSetEngine().getType() == JRptSetEngine.ENGINE_TYPE_LINK) return com;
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
				curEnv = resolveExportStyleGroup(reportName, info);
			}
			// Style group precedence: getExtraNameChar (set by the export methods) wins, then the
			// report's default group. Empty strings are treated as absent, and an existing group
			// is never overwritten here.
			if(curEnv.getExportStyleGroup() == null){
				String rptGroupName = reportSetEngine.getReportStyleGroup(getRptSetEngine(), reportName);
				if(extraName != null && extraName.length() > 0)
					curEnv.setExportStyleGroup(extraName);
				else if(rptGroupName != null && rptGroupName.length() > 0)
					curEnv.setExportStyleGroup(rptGroupName);
			}

			JetRptReport rpt = reportSetEngine.getReportSet().getReport(reportName);
			if(rpt != null){
				// Relayout is decided only for reports found in the set. When getReport returns
				// null, isNewEnv stays false and the existing layout is kept.
				isNewEnv = !ReportTools.equals(curEnv, info1, rpt);
			}

			// the runtime info changed, so the report is laid out again
			if(!enableSQLStmtCreator && isNewEnv){
				if(JRLog.isTrace(6))JRLog.trace(6, "current RuntimeInfo: " + info1 + ", new Info: " + curEnv);
				if(JRLog.isTrace(6))JRLog.trace(6, "relayoutReport(" + reportName + ")");

				finishOnDemandRun(com);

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
     			if(fileFlags.get(reportName) != null){
     				synchronized(com){
     					// Blocks while the fileFlags entry for this report holds the string "true".
     					// Values in fileFlags must be Strings for this cast. With no entry for the
     					// report, relayout proceeds without waiting.
     					while(((String)fileFlags.get(reportName)).equals("true")){
     						try{
     							com.wait(100);
     						}catch(InterruptedException e){
     							if(logger.isErrorEnabled()){
     								logger.error("", e);
     							}
     						}
     					}
     				}
     			}
				relayout(reportName, curEnv);
			}
			// The communicator is fetched again so that, after a relayout, the caller gets one
			// built for the new runtime info rather than the one fetched before it.
			return reportSetEngine.getCommunicator(reportName, viewName, bOpenEnable);
		}
		return com;
	}

	/**
	 * Both entries are null when no report set is loaded.
	 */
	private String[] getCurrentReportAndView(){
		String reportName = null,
			   viewName = null;
		if(reportSetEngine.getReportSet() != null){
			reportName = reportSetEngine.getReportSet().getCurReportId();
			viewName = reportSetEngine.getReportSet().getCurReport().getCurViewName();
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

    /**
     * mode selects which reports are scanned: 0 the current report, 1 the opened reports, 2 all
     * reports. Any other mode frees the set and returns null. A load failure is only logged and
     * yields an empty array, not null.
     */
    public static String[] getAllDataSource(String universeName, String reportSetName, int mode) {
        String[] result = new String[0];
        JetRptReportSet rptSet = null;
        String[][] viewNames = null;
        String[] reportNames = null;
        Vector allDataContainers = new Vector();
        try {
            JetUUniverse universe = ReportTools.loadUniverse(universeName);
            rptSet = ReportTools.loadReportSet(reportSetName, null, false, universe);
        } catch (Exception e) {
            JRLog.error(1, e);
        }
        if (rptSet != null) {
            switch (mode) {
                case RPT_STATUS_CURRENT:
                    reportNames = new String[] { rptSet.getCurReportId() };
                    viewNames = new String[][] { rptSet.getReport(reportNames[0]).getViews().getAllViewNames() };
                    break;
                case RPT_STATUS_OPEN:
                    reportNames = rptSet.getOpenedRptNames();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = rptSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                case RPT_STATUS_ALL:
                    reportNames = rptSet.getAllReportsName();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = rptSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                default:
                    // The report set was loaded by this call, so it is freed on every path that
                    // got one.
                    rptSet.free();
                    rptSet = null;
                    return null;
            }
            for (int i = 0; i < reportNames.length; i++) {
                for (int j = 0; j < viewNames[i].length; j++) {
                    JetRptReport rpt = rptSet.getReportView(reportNames[i], viewNames[i][j]);
                    Vector dataContainers = ObjectLogicFactory.getReportSetLogic().getDataContainers(rpt);
                    for (int k = 0; k < dataContainers.size(); k++) {
                        JetRptDataContainer dt = (JetRptDataContainer) dataContainers.elementAt(k);
                        String dbName = ReportTools.getDataSourceName(dt);
                        // Duplicates are dropped and first-seen order is kept. For example, views
                        // using A, B, A give {A, B}.
                        if (dbName != null && !allDataContainers.contains(dbName))
                            allDataContainers.add(dbName);
                    }
                }
            }
            result = new String[allDataContainers.size()];
            allDataContainers.copyInto(result);
            rptSet.free();
            rptSet = null;
        }
        return result;
    }

    /**
     * Same modes as the static variant, but works on the report set cached in this engine. The set
     * is loaded once and is not freed, so later calls reuse it.
     */
    public String[] getAllDataSource(int mode) {
        String[] result = new String[0];
        String[][] viewNames = null;
        String[] reportNames = null;
        Vector allDataContainers = new Vector();
        JetUUniverse uni = null;
        if (cachedReportSet == null) {
            try {
                uni = getCatalog();
                // If no catalog is available yet, one load attempt is made before trying again.
                if (uni == null && ensureLoaded())
                    uni = getCatalog();
                cachedReportSet = loadReportSet(reportSetPath, null, uni);
            } catch (ReadFailureException rfe) {
                lastError = rfe;
            } catch (NullPointerException npe) {
            }
        }
        if (cachedReportSet != null) {
            switch (mode) {
                case RPT_STATUS_CURRENT:
                    reportNames = new String[] { cachedReportSet.getCurReportId() };
                    viewNames = new String[][] { cachedReportSet.getReport(reportNames[0]).getViews().getAllViewNames() };
                    break;
                case RPT_STATUS_OPEN:
                    reportNames = cachedReportSet.getOpenedRptNames();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = cachedReportSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                case RPT_STATUS_ALL:
                    reportNames = cachedReportSet.getAllReportsName();
                    viewNames = new String[reportNames.length][];
                    for (int j = 0; j < reportNames.length; j++)
                        viewNames[j] = cachedReportSet.getReport(reportNames[j]).getViews().getAllViewNames();
                    break;
                default:
                    return null;
            }
            for (int i = 0; i < reportNames.length; i++) {
                for (int j = 0; j < viewNames[i].length; j++) {
                    JetRptReport rpt = cachedReportSet.getReportView(reportNames[i], viewNames[i][j]);
                    Vector dataContainers = ObjectLogicFactory.getReportSetLogic().getDataContainers(rpt);
                    for (int k = 0; k < dataContainers.size(); k++) {
                        JetRptDataContainer dt = (JetRptDataContainer) dataContainers.elementAt(k);
                        String dbName = ReportTools.getDataSourceName(dt);
                        if (dbName != null && !allDataContainers.contains(dbName))
                            allDataContainers.add(dbName);
                    }
                }
            }
            result = new String[allDataContainers.size()];
            allDataContainers.copyInto(result);
        }
        return result;
    }

    /**
     * Lists the database names declared in the universe rather than scanning reports. Returns an
     * empty array if the universe cannot be loaded.
     */
    public static String[] getAllDataSource(String universeName) {
        JetUUniverse uni = null;
        String[] result = new String[0];
        try {
            uni = ReportTools.loadUniverse(universeName);
        } catch (ReadFailureException rfe) {
            JRLog.error(1, rfe);
        } catch (UniverseFileException ioe) {
            JRLog.error(1, ioe);
        }
        if (uni != null) {
            Vector vDbNames = uni.getAllDatabaseNames();
            result = new String[vDbNames.size()];
            vDbNames.copyInto(result);
        }
        return result;
    }

    /**
     * An explicitly caught error takes precedence over errorListener. Once lastError is non-null,
     * later calls return it, and errorListener.clear() does not reset it.
     */
    public Throwable getThreadError() {
        if (lastError == null)
            lastError = errorListener.getError();
        return lastError;
    }

    public void refreshReport(String reportID) {
        reportSetEngine.refreshReport(reportID);
    }

    public void runAllReport() {
        runReport(false);
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
    }

    /**
     * check() refreshes valid and errorMessage. When the engine is not ready, the
     * connection status is reported and nothing runs.
     */
    public void runCurrentReport() {
        check();
        if (!valid) {
            statusMessage = errorMessage;
            return;
        }
        if (logger.isDebugEnabled())
            startStamp = System.currentTimeMillis();
        elementAdded = false;
        statusMessage = "Busy";
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "runCurrentReport()");
        try {
            reportSetEngine.runCurrentReport();
        } catch (JRScheduleException jre) {
            lastError = jre;
        }
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runCurrentReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void setRSDQuickViewMode(boolean flag) {
    }

    public boolean getIsRSDQuickViewMode() {
        return false;
    }

    /**
     * Only this run variant sets enabledFlag. If no RSD info can be loaded, it returns before any
     * run.
     */
    public void runReport(String rsdName) {
        errorListener.clear();
        check();
        if (!valid) {
            statusMessage = errorMessage;
            return;
        }
        enabledFlag = true;
        elementAdded = false;
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(").append(rsdName).append(")").toString());
        if (logger.isDebugEnabled())
            startStamp = System.currentTimeMillis();
        RSDInfo rsdInfo = loadRSDInfo(rsdName);
        if (rsdInfo == null)
            return;
        reportSetEngine.runReport(rsdInfo);
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void runReport() {
        errorListener.clear();
        check();
        if (!valid) {
            statusMessage = errorMessage;
            return;
        }
        elementAdded = false;
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "runReport()");
        try {
            reportSetEngine.runReport();
        } catch (Exception jre) {
            lastError = jre;
        }
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        // The result is saved under the result file path, with ".rst" appended when missing. For
        // example, "out/a" becomes "out/a.rst".
        String path = resolveFilePath();
        if (!path.endsWith(".rst"))
            path = new StringBuffer().append(path).append(".rst").toString();
        try {
            if (save(path))
                statusMessage = "OK";
        } catch (Exception e) {
            statusMessage = "Error!";
            JRLog.error(1, e);
        }
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    /**
     * Status comes straight from the caught exception here instead of from getThreadError, so
     * errors held only in errorListener are not reflected.
     */
    public void runReport(Vector vector) {
        errorListener.clear();
        check();
        if (!valid) {
            statusMessage = errorMessage;
            return;
        }
        elementAdded = false;
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(").append(vector).append(")").toString());
        try {
            reportSetEngine.runReport(vector);
            statusMessage = "OK";
        } catch (JREngineErrorException jreeex) {
            statusMessage = jreeex.getMessage();
            lastError = jreeex;
        } catch (JRScheduleException jre) {
            statusMessage = jre.getMessage();
            lastError = jre;
        }
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void runReport(String[] IDs, Vector[] parsVector) {
        errorListener.clear();
        check();
        if (!valid) {
            statusMessage = errorMessage;
            return;
        }
        elementAdded = false;
        statusMessage = "Busy";
        JRLog.indent(toString());
        long start = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, "runReportInRptSystem()");
        try {
            reportSetEngine.runReport(IDs, parsVector);
        } catch (JRScheduleException jre) {
            lastError = jre;
        }
        if (getThreadError() != null)
            statusMessage = getThreadError().getMessage();
        else
            statusMessage = "OK";
        long et = System.currentTimeMillis();
        if (JRLog.isTrace(6))
            JRLog.trace(6, new StringBuffer().append("runReport(), [ELAPSED]:").append(et - start).append("[ms]").toString());
        JRLog.deIndent(toString());
    }

    public void setUniverse(JetUUniverse uni) {
        universeDesc = uni;
    }

    public void notifyDelete(String filePath) {
        reportSetEngine.notifyDelete(filePath);
    }

    /**
     * Returns 6 when reportSetEngine has no report set. Otherwise it uses the current report id.
     */
    public int getEngineErrorCode() {
        JetRptReportSet rptset = reportSetEngine.getReportSet();
        if (rptset == null)
            return 6;
        return getEngineErrorCode(rptset.getCurReportId());
    }

    /**
     * Returns 6 without a report set and 7 when rptId is not in it. Otherwise it asks reportSetEngine
     * for the report's current view.
     */
    public int getEngineErrorCode(String rptId) {
        JetRptReportSet rptset = reportSetEngine.getReportSet();
        if (rptset == null)
            return 6;
        JetRptReport rpt = rptset.getReport(rptId);
        if (rpt == null)
            return 7;
        String viewId = rpt.getCurViewName();
        return reportSetEngine.getEngineErrorCode(rptId, viewId);
    }

    public Vector getParameters(JetRptReportSet rptSet, String universe) {
        return getParameters(rptSet, universe, 1);
    }

    /**
     * A universe load failure is recorded in lastError, but collection still runs with a null
     * universe. rptSet must be non-null because it is dereferenced directly.
     */
    public Vector getParameters(JetRptReportSet rptSet, String universe, int saverMode) {
        JetUUniverse uni = null;
        try {
            uni = ReportTools.loadUniverse(universe);
        } catch (ReadFailureException rfe) {
            lastError = rfe;
        } catch (UniverseFileException ioe) {
            lastError = ioe;
        }
        // The report set is handed to reportSetEngine before its universe is set, and parameters are
        // collected from that set.
        reportSetEngine.setReportSet(rptSet);
        rptSet.setUniverse(uni);
        return reportSetEngine.getParameterList(saverMode);
    }

    private Communicator getExportCommunicator(ExportInfo export) {
        return createCommunicator(export, true);
    }

    /**
     * With a result file name, the communicator reads that file limited to the export's page
     * numbers. Otherwise it is built from a report and view, with the current report and its
     * current view filling in missing names.
     */
    private Communicator createCommunicator(ExportInfo export, boolean checkAgg) {
        String rptname = export.getReportName();
        String viewName = export.getViewName();
        String rstname = export.getRstName();
        Communicator comm = null;
        if (rstname != null) {
            int[] pagerange = export.getPageNums();
            try {
                comm = getCommunicator(rstname, pagerange, rptname, viewName);
            } catch (IOException ioe) {
                lastError = ioe;
                // An unreadable result file gives a null communicator, which the export callers
                // treat as failure.
                handleExportError(ioe);
                comm = null;
            }
        } else {
            if (rptname == null) {
                JetRptReportSet rptset = reportSetEngine.getReportSet();
                // With no report set loaded, no default names can be found, so null is returned.
                if (rptset == null) {
                    comm = null;
                    return comm;
                }
                rptname = rptset.getCurReportId();
                if (viewName == null)
                    viewName = rptset.getReport(rptname).getCurViewName();
            }
            if (viewName == null) {
                JetRptReportSet rptset = reportSetEngine.getReportSet();
                if (rptset == null) {
                    comm = null;
                    return comm;
                }
                viewName = rptset.getReport(rptname).getCurViewName();
            }
            comm = getCommunicator(rptname, viewName, checkAgg);
        }
        return comm;
    }

    /**
     * Returns false when no communicator can be built, when the file export throws, or when the
     * tracked error has type 1. Any other tracked error only changes statusMessage and still
     * returns true.
     */
    public boolean exportToPDF(ExportInfo pars, PDFParameter arg1) {
        // extraName is set only for the duration of this export and is cleared on the normal
        // and error paths below.
        extraName = getIndexedReportName(3);
        Communicator comm = getExportCommunicator(pars);
        if (comm == null) {
            extraName = null;
            return false;
        }
        // Paired with disableFileFlag for the same report name on the return paths below.
        enableFileFlag(pars.getReportName(), null);
        finishOnDemandRun(comm);
        String filePath = pars.getFileName();
        OutputStream out = pars.getStream();
        boolean bStatus = true;
        long time0;
        long time1;
        // CPU token accounting around the export
        if (cpuToken != null) {
            cpuToken.checkToken(this, 0L, true);
            displayMode = 1;
        }
        time0 = System.currentTimeMillis();
        // A file and a stream can both be given, and then both exports run on the same
        // communicator.
        if (filePath != null)
            try {
                Timestamp s = new Timestamp(time0);
                String head = new StringBuffer().append(toString()).append('@').toString();
                if (JRLog.isTrace(6))
                    JRLog.trace(6, new StringBuffer().append(head).append("Export pdf at@").append(s).toString());
                List fpList = ExportEngine.exportToPDFFile(comm, filePath, arg1, getErrorListeners());
                pdfFiles = new Vector(fpList);
                time1 = System.currentTimeMillis();
                Timestamp teTimeStamp = new Timestamp(time1);
                // Logged at level 4 without an isTrace guard, so the elapsed time is recorded
                // whenever level 4 is enabled.
                JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time0).append("[ms]").toString());
                if (getThreadError() != null) {
                    statusMessage = getThreadError().getMessage();
                    if (errorListener.getErrorType() == 1)
                        bStatus = false;
                } else
                    statusMessage = "OK";
            } catch (ExpException expException) {
                lastError = expException;
                handleExportError(expException);
                extraName = null;
                disableFileFlag(pars.getReportName(), null);
                return false;
            } catch (JRStopEngineException jre) {
                return false;
            }
        // time0 is shared with the file export, so the elapsed time logged for the stream includes
        // any file export that ran first.
        if (out != null)
            try {
                Timestamp s = new Timestamp(time0);
                String head = new StringBuffer().append(toString()).append('@').toString();
                if (JRLog.isTrace(6))
                    JRLog.trace(6, new StringBuffer().append(head).append("Export pdf stream at@").append(s).toString());
                ExportEngine.exportToPDFStream(comm, out, arg1, getErrorListeners());
                time1 = System.currentTimeMillis();
                Timestamp teTimeStamp = new Timestamp(time1);
                JRLog.trace(4, new StringBuffer().append(head).append("SCHEDULE_EXPORT, [ELAPSED]:").append(time1 - time0).append("[ms]").toString());
                if (getThreadError() != null) {
                    statusMessage = getThreadError().getMessage();
                    if (errorListener.getErrorType() == 1)
                        bStatus = false;
                } else
                    statusMessage = "OK";
            } catch (ExpException expException) {
                // Unlike the file branch, a stream failure does not return early. Token accounting
                // and flag cleanup still run.
                bStatus = false;
                lastError = expException;
                handleExportError(expException);
            } catch (JRStopEngineException jre) {
                return false;
            }
        if (cpuToken != null) {
            long time = System.currentTimeMillis() - time0;
            cpuToken.checkToken(this, time, false);
            displayMode = -1;
        }
        extraName = null;
        disableFileFlag(pars.getReportName(), null);
        return bStatus;
    }
	
	/**
	 * Hashtable form of the PDF export. The source is a result file when "rst_file_name" is
	 * present, and otherwise the named report and view.
	 */
	private boolean exportToPdf(Hashtable properties) {
		String reportName = (String) properties.get("rpt_name");
		String viewName = (String) properties.get("view_name");
		String rstName = (String) properties.get("rst_file_name");
		Communicator com;
		if (rstName != null) {
			int[] rstPageNum = (int[]) properties.get("page_num");
			try {
				com = getCommunicator(rstName, rstPageNum, reportName, viewName);
			} catch (IOException ioe) {
				com = null;
				lastError = ioe;
			} 
		} else {
			// The indexed name is set before the communicator is built and is cleared on every
			// return below. Index 3 is used for PDF and 7 for Excel.
			extraName = buildIndexedName(reportName, 3);
			com = getCommunicator(reportName, viewName);
			if (com != null) {
				enableFileFlag(reportName, null);
			}
		}
		
		if (com == null) {
			extraName = null;
			return false;
		}
		
		String exportFileName = (String) properties.get("export_file_name");
		OutputStream fos = (OutputStream) properties.get("export_stream");
		boolean bNoMargin = Tools.parseBoolean((String)properties.get("b_no_margin"), false);
		boolean bLowerRes = Tools.parseBoolean((String)properties.get("b_print_mode"), false);
		// Defaults to 20 when no compression level is given. A non-numeric value throws
		// NumberFormatException.
		int compressImage = 20;
		String strCmImage = (String)properties.get("compress_image");
		if(null != strCmImage) compressImage = Integer.parseInt(strCmImage);
		boolean bTransparent = Tools.parseBoolean((String)properties.get("b_transparent"), false);
		boolean bToc = Tools.parseBoolean((String)properties.get("b_toc"), false);
		boolean bDrill = Tools.parseBoolean((String)properties.get("b_drill"), false);
		String parssword = (String) properties.get("parssword");
		boolean flag1 = false;
		
		int[] pageNumberList = (int[])properties.get("page_number_list") ;
		int[][] pageNumberRange = (int[][])properties.get("page_number_range") ;		
		
		// The file export runs first, and a failure there returns false at once, so the stream is
		// never written. When both targets are given, the result of the stream export decides the
		// return value.
		if (exportFileName != null) {
			flag1 = exportToPdf(com, exportFileName, bNoMargin, 
                    bLowerRes, compressImage, bTransparent, bToc, 
                    bDrill, parssword);
			if (!flag1) {
            extraName = null;
            disableFileFlag(reportName, null);
            return false;
        }
		} 

		if (fos != null) {
			flag1 = exportToPdf(com, fos, bNoMargin,
					compressImage, bTransparent, bToc, 
					parssword, pageNumberList, pageNumberRange);
		}
		
		extraName = null;
		disableFileFlag(reportName, null);
		return flag1;
	}

	/**
	 * Exports one report to an Excel file, a stream or both, using the given Excel settings.
	 * Returns false when no communicator can be built or the export fails.
	 */
	public boolean exportToXls(ExportInfo info,ExcelParameter ep) {
		String reportName = info.getReportName();
		String viewName = info.getViewName();
		String rstName = info.getRstName();
		Communicator com;
		if (rstName != null) {
			int[] rstPageNum = info.getPageNums();
			try {
				com = getCommunicator(rstName, rstPageNum, reportName, viewName);
			} catch (IOException ioe) {
				com = null;
				lastError = ioe;
				handleExportError(ioe);
			}
		} else {
			// With no report name, the current report of the loaded set is used, along with its
			// current view unless a view was given.
			if (reportName == null) {
				JetRptReportSet brs = this.reportSetEngine.getReportSet();
				if (brs == null)
					return false;
				reportName = brs.getCurReportId();
				if (viewName == null)
					viewName = (brs.getReport(reportName)).getCurViewName();
			}
			
			if (viewName == null) {
				JetRptReportSet brs = this.reportSetEngine.getReportSet();
				if (brs == null)
					return false;
				viewName = (brs.getReport(reportName)).getCurViewName();
			}
			
			extraName = buildIndexedName(reportName, 7);
			com = getCommunicator(reportName, viewName);
			if (com != null) {
				enableFileFlag(reportName, null);
				finishOnDemandRun(com);
			}
		}
		
		if (com == null) {
			extraName = null;
			return false;
		}
		String fileName = info.getFileName();
		OutputStream fos = info.getStream();
		boolean flag = false;
		
		// The shared CPU token is checked with zero elapsed time before the export and with the
		// measured time afterwards. displayName stays 1 only while this pair of checks is open.
		if (cpuToken != null) {
			cpuToken.checkToken(this, 0L, true);
			displayName = 1;
		}
		
		long Years = System.currentTimeMillis();
		if (fileName != null) {
			try {
				Timestamp exporttime = new Timestamp(Years);
				String prefix = new StringBuffer().append(toString()).append(
						'@').toString();
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, prefix + "Export excel at@" + exporttime);
				}
				
				List pageofeachsheet = ExportEngine.exportToExcelFile(com, fileName, ep, getErrorListeners());

				// Keeps the files the file export wrote. The stream
				// export does not refresh it.
				this.exportedFiles = new Vector(pageofeachsheet);
				long elapsed = System.currentTimeMillis();
				exporttime = new Timestamp(elapsed);
				JRLog.trace(4, prefix + "SCHEDULE_EXPORT, " + "[ELAPSED]:"
						+ (elapsed - Years) + "[ms]");
				// Error type -1 means the export raised nothing, and the status becomes "OK". Any
				// other type stores the thread error's message, and only type 1 makes the export
				// count as failed.
				if (this.errorListener.getErrorType() != -1) {
					this.statusMessage = getThreadError().getMessage();
					if (this.errorListener.getErrorType() != 1) {
						flag = true;
					}
				} else {
					this.statusMessage = "OK";
					flag = true;
				}
			} catch (ExpException e) {
				this.lastError = e;
				handleExportError(e);
				extraName = null;
				disableFileFlag(reportName, null);
				return false;
			} catch (JRStopEngineException e) {
				return false;
			}
		}
		if (fos != null) {
			try {
				Timestamp exporttime = new Timestamp(Years);
				String prefix = new StringBuffer().append(toString()).append(
						'@').toString();
				if (JRLog.isTrace(6)) {
					JRLog.trace(6, prefix + "Export excel stream at@"
							+ exporttime);
				}
						
				ExportEngine.exportToExcelStream(com, fos, ep, getErrorListeners());
				long elapsed = System.currentTimeMillis();
				exporttime = new Timestamp(elapsed);
				JRLog.trace(4, prefix + "SCHEDULE_EXPORT, " + "[ELAPSED]:"
						+ (elapsed - Years) + "[ms]");
				if (this.errorListener.getErrorType() != -1) {
					this.statusMessage = getThreadError().getMessage();
					if (this.errorListener.getErrorType() != 1) {
						flag = true;
					}
				} else {
					this.statusMessage = "OK";
					flag = true;
				}
			} catch (ExpException e) {
				this.lastError = e;
				handleExportError(e);
				extraName = null;
				disableFileFlag(reportName, null);
				return false;
			} catch (JRStopEngineException e) {
				return false;
			}
		}
		// Closes the token check opened before the export and passes the milliseconds spent on
		// file and stream together; for example, a start of 1000 and an end of 1450 give 450.
		if (cpuToken != null) {
			long elapsed = System.currentTimeMillis() - Years;
			cpuToken.checkToken(this, elapsed, false);
			displayName = -1;
		}
		extraName = null;
		disableFileFlag(reportName, null);
		return flag;
	}
	

	/**
	 * Hashtable form of the Excel export. Options arrive as strings under fixed keys and are
	 * parsed here.
	 */
	private boolean exportToXls(Hashtable properties) {
		String reportName = (String) properties.get("rpt_name");
		String viewName = (String) properties.get("view_name");
		String rstName = (String) properties.get("rst_file_name");
		Communicator com;
		if (rstName != null) {
			int[] rstPageNum = (int[]) properties.get("page_num");
			try {
				com = getCommunicator(rstName, rstPageNum, reportName, viewName);
			} catch (IOException ioe) {
				com = null;
				lastError = ioe;
			} 
		} else {
			extraName = buildIndexedName(reportName, 7);
			com = getCommunicator(reportName, viewName);
			if (com != null) {
				enableFileFlag(reportName, null);
			}
		}
		
		if (com == null) {
			extraName = null;
			return false;
		}
		
		String fileName = (String) properties.get("export_file_name");
		OutputStream fos = (OutputStream) properties.get("export_stream");
		String strWordWrap = (String) properties.get("b_word_wrap");
		int flagint = 0;
		// Word wrap and param arrive as strings and default to 0; a non-numeric value throws
		// NumberFormatException. The BIFF8 flag only affects the file export.
		if (null != strWordWrap) flagint = Integer.parseInt(strWordWrap);
		boolean bBif8 = Tools.parseBoolean((String) properties.get("b_biff8"), false);
		String strParam = (String) properties.get("param");
		int param = 0;
		if (null != strParam) param = Integer.parseInt(strParam);
		boolean bShareLabel = Tools.parseBoolean((String) properties.get("b_share_label"), false);
		
		boolean flag = false;
		// Same order as the PDF export: a failed file export stops before the stream is written.
		// Otherwise the stream result, if any, replaces the file result.
		if (fileName != null) {
			flag = exportToXls(com, fileName, flagint,bBif8, param, bShareLabel);
			if (!flag) {
	            extraName = null;
	            disableFileFlag(reportName, null);
	            return false;
	        }
		} 

		if (fos != null) {
			flag = exportToXls(com, fos, flagint, param, bShareLabel);
		}
		
		extraName = null;
		disableFileFlag(reportName, null);
		return flag;
	}

	void handleError(Throwable theLastError) {
		logError(theLastError, "");
	}

	void clearLastError() {
		this.lastError = null;
	}

	boolean isCacheLoadedCatalogs() {
		return this.cacheLoadedCatalogs;
	}

	boolean isEnableSQLStmtCreator() {
		return this.enableSQLStmtCreator;
	}

	Hashtable getBCRCPermissionNames() {
		return this.wherePortions;
	}
	
	public void setOnDemandReport(boolean onDemand) {
		this.reportSetEngine.setOnDemand(onDemand);
	}
	
	public String[] getAvailableDrillMappingName(String sourceDisplay,
			JetRptObject dobj) {
		return this.reportSetEngine.getDrillMappingNames(sourceDisplay, dobj);
	}

	/**
	 * Reads the stored JDBC user and password for a data source of the named catalog. Load
	 * failures are logged and give null.
	 */
	public static String[] getUserInfo(String dsn, String ds) {
		JetUUniverse univ = null;
		try {
			univ = ReportTools.loadUniverse(dsn);
		} catch (ReadFailureException rce) {
			JRLog.error(1, rce);
			return null;
		} catch (UniverseFileException tufe) {
			JRLog.error(1, tufe);
			return null;
		}
		if (univ != null) {
			JetUDatabase db = null;
			// A null or empty data source name selects the universe's default database.
			if ((ds == null) || (ds.length() == 0)) {
				db = univ.getDatabase();
			} else {
				db = univ.getDatabase(ds);
			}
			if (db != null) {
				JetUConnection con = db.getConnection();
				// Returns {user, password} only for a JDBC connection. Other connection types, an
				// unknown data source or a failed load all give null.
				if ((con instanceof JetUJDBCConnection)) {
					String[] res = new String[2];
					res[0] = ((JetUJDBCConnection) con).user.get();
					res[1] = ((JetUJDBCConnection) con).password.get();
					return res;
				}
			} else if (JRLog.isTrace(6))
				JRLog.trace(6, "JREngine getUserInfo: void datasource name "
						+ ds);
		}
		return null;
	}
	
	/**
	 * Same lookup as getUserInfo, but through the universe bound to a report set. A null or empty
	 * report set name gives null.
	 */
	public static String[] getUserInfoByReport(String rst, String ds) {
		JetUUniverse univ = null;
		JetRptReportSet brs = null;
		if ((rst != null) && (rst.length() > 0))
			try {
				brs = ReportTools.loadReportSet(rst,null, false, null);
			} catch (ReadFailureException rce) {
				return null;
			} catch (NullPointerException npe) {
				return null;
			}
		if ((brs != null) && (brs.getBindUniverse() != null)) {
			univ = brs.getBindUniverse();
		}
		if (univ != null) {
			JetUDatabase db = null;
			if ((ds == null) || (ds.length() == 0)) {
				db = univ.getDatabase();
			} else {
				db = univ.getDatabase(ds);
			}
			if (db != null) {
				JetUConnection con = db.getConnection();
				if ((con instanceof JetUJDBCConnection)) {
					String[] res = new String[2];
					res[0] = ((JetUJDBCConnection) con).user.get();
					res[1] = ((JetUJDBCConnection) con).password.get();
					// The loaded report set is freed on every path that returns after loading it.
					brs.free();
					brs = null;
					return res;
				}
			}
		}

		if (brs != null) {
			brs.free();
			brs = null;
		}
		return null;
	}
	
	private List getReportParameters(JetRptReportSet set, int flag) {
		String reports[]=null;
		// Flag 0 takes the current report, 1 the opened reports and 2 all reports. Any other flag
		// passes an empty name list.
		switch (flag) {
		case RPT_STATUS_CURRENT:
			reports = new String[1];
			reports[0] = set.getCurReportId();
			break;
		case RPT_STATUS_OPEN:
			reports = set.getOpenedRptNames();
			break;
		case RPT_STATUS_ALL:
			reports = set.getAllReportsName();
			break;
		}
		
		List<String> reportNames=new ArrayList<String>();
		if(reports!=null && reports.length>0){
			for(int i=0;i<reports.length;i++){
				reportNames.add(reports[i]);
			}
		}

		return ObjectLogicFactory.getReportSetLogic().getParameters(set, reportNames);
	}

	/**
	 * Checks all reports of the set (flag 2).
	 */
	public boolean hasReportParam() {
		return hasReportParam(2);
	}

	private boolean hasParamInReports(JetRptReportSet set, int flag) {
		// Starts empty, so an unknown flag makes the loop below find nothing and return false.
		String reports[] = new String[0];
		switch (flag) {
		case RPT_STATUS_CURRENT:
			reports = new String[1];
			reports[0] = set.getCurReportId();
			break;
		case RPT_STATUS_OPEN:
			reports = set.getOpenedRptNames();
			break;
		case RPT_STATUS_ALL:
			reports = set.getAllReportsName();
			break;
		}

		for (int i = 0; i < reports.length; i++) {
			ReportLogic reportLogic = ObjectLogicFactory
					.getReportLogic();
			JRecordSecurityContainer container = null;
			List list = reportLogic.getUsedDataSet(set.getReport(reports[i]));
			Vector vector=new Vector<JetRptDataSet>(list);
			if (!vector.isEmpty()) {
				list = null;
				container = null;
				for (int j = 0; j < vector.size(); j++) {
					try {
						container = new JRecordSecurityContainer(getCatalog(),
								(JetRptDataSet) vector.get(j),
								this.currentReportName, securityData,
								this.securityContext);
					} catch (ParseException ex) {
						// A data set whose security container cannot be parsed is skipped rather
						// than failing the whole check.
						continue;
					}
					// Stops at the first data set that has parameters.
					if (container.hasParameters())
						return true;
				}
			}
		}

		return false;
	}
	
	public boolean hasReportParam(int flag) {
		// A report set already held by the engine is checked in place and not freed. Otherwise the
		// set is opened by name, checked and freed here.
		if (this.heldReportSet != null) {
			// Parameters found through the record security container count first. The report-set
			// logic parameters are checked only when none are found there.
			if (hasParamInReports(this.heldReportSet, flag)) {
				return true;
			}
			List list = getReportParameters(this.heldReportSet, flag);
			if ((list != null) && (list.size() > 0)) {
				return true;
			}
		} else if ((this.reportName != null) && (!this.reportName.equals(""))) {
			JetRptReportSet brs = null;
			
			try {
				if (!ensureLoaded()) {
					return false;
				}
				brs = loadReportSet(this.reportName, null, getCatalog());
				brs.setUniverse(getCatalog());
				if (brs != null) {
					if (hasParamInReports(brs, flag)) {
						brs.free();
						brs = null;					
						return true;
					}
					List list = getReportParameters(brs, flag);
					if ((list != null) && (list.size() > 0)) {
						brs.free();
						brs = null;
						return true;
					}
					brs.free();
					brs = null;
				}
			} catch (ReadFailureException rce) {
				// A report set that cannot be read is reported through the status message, and the
				// call answers false.
				this.lastError = rce;
				if (logger.isErrorEnabled()) {
					logger.error("", rce);
				}
				this.addElement = false;
				this.statusMessage = new StringBuffer().append(
						"Error: Cannot open the report \"").append(
						this.reportName).append("\"!").toString();
			} 
		}

		return false;
	}

	public static Vector getReportsOfReportSet(String rst)
			throws ReadFailureException {
		JetRptReportSet brs = null;
		try {
			brs = ReportTools.loadReportSet(rst,null, false, JetUUniverse
					.GetCurrentUniverse());
		} catch (ReadFailureException e) {
			// Read failures reach the caller, while a null pointer during loading is reported as
			// null.
			throw e;
		} catch (NullPointerException npe) {
			return null;
		}
		String[] reportNames = brs.getAllReportsName();
		if (reportNames == null) {
			brs.free();
			brs = null;
			return null;
		}
		Vector reportInfoVector = new Vector();
		ObjectLogicFactory.getReportLogic();
		for (int i = 0; i < reportNames.length; i++) {
			reportInfoVector.addElement(getReportInfo(brs
					.getReport(reportNames[i])));
		}
		brs.free();
		brs = null;
		return reportInfoVector;
	}

	public static ReportInfo getReportInfo(JetRptReport report) {
		String vName = report.getCurViewName();
		String desc = report.getDescription();
		String rptDisplay = report.getDisplayName();
		String viewDisplay = report.getCurrentViewObject().getDisplayName();
		int status = report.getStatus();
		ReportInfo info = new ReportInfo(report.getInstName(), vName, desc,
				status);
		info.setRptDisplayName(rptDisplay);
		info.setViewDisplayName(viewDisplay);
		// Both properties are cast to their expected control types, so a property of another type
		// throws ClassCastException.
		info.setPrecisionSensitive(((JetBoolean) report
				.nameToProperty("PrecisionSensitive")).get());
		// Value slot i of the info matches propertyNames[i].
		for (int i = 0; i < propertyNames.length; i++) {
			info.setPropertyValues(i, ((JetStringList) report
					.nameToProperty(propertyNames[i])).get());
		}

		info.setBurstingSchema(ObjectLogicFactory.getReportLogic()
				.getBurstingSchema(report));

		return info;
	}
	
	public static Vector getReportsOfReportSet(String dsn, String rst)
		throws ReadFailureException {
		JetRptReportSet brs = null;
		try {
			JetUUniverse universe=ReportTools.loadUniverse(dsn);
			brs = ReportTools.loadReportSet(rst, null, false, universe);
		} catch (ReadFailureException e) {
			throw e;
		}catch (Exception npe) {
			return null;
		}
		String reportNames[] = brs.getAllReportsName();
		if (reportNames == null) {
			brs.free();
			brs = null;
			return null;
		}
		Vector reportInfoVector = new Vector();
		ObjectLogicFactory.getReportLogic();
		for (int i = 0; i < reportNames.length; i++) {
			reportInfoVector.addElement(getReportInfo(brs
					.getReport(reportNames[i])));
		}
		brs.free();
		brs = null;
		return reportInfoVector;
	}

	public Vector getReportsOfReportSet() throws ReadFailureException {
		String[] reportNames;
  		Vector reportInfoVector = new Vector();
		// A report set opened here is freed after use. The one held by the engine is read in place
		// and left open.
		if (this.heldReportSet == null) {
			JetRptReportSet brs = null;
			try {
				JetUUniverse universe = getCatalog();
				// When no catalog is held yet, the catalog is loaded once and fetched again before
				// opening.
				if (universe == null && ensureLoaded()) {
					universe = getCatalog();
				}
				brs = loadReportSet(this.reportName, null, universe);
			} catch (ReadFailureException e) {
				throw e;
			} catch (NullPointerException npe) {
				return null;
			}
			if (brs == null)
				return null;
			reportNames = brs.getAllReportsName();
			if (reportNames == null) {
				brs.free();
				brs = null;
				return null;
			}
			ObjectLogicFactory.getReportLogic();
			for (int i = 0; i < reportNames.length; i++) {
				reportInfoVector.addElement(getReportInfo(
						brs.getReport(reportNames[i])));
			}
			brs.free();
			brs = null;
		} else {
			reportNames = this.heldReportSet.getAllReportsName();
			if (reportNames == null)
				return null;
			for (int i = 0; i < reportNames.length; i++) {
				reportInfoVector.addElement(getReportInfo(this.heldReportSet
						.getReport(reportNames[i])));
			}
		}
		return reportInfoVector;
	}

    /**
     * Builds one ReportInfo per key in the file's report map. Errors while reading are only
     * logged, so a failed read returns the entries gathered so far, possibly none.
     */
    public Vector getReportsOfResult(String s) {
        Vector vector = new Vector();
        try {
            RSTLoadControler rstloadcontroler = new RSTLoadControler(s);
            rstloadcontroler.openFile();
            String s1 = null;
            Map map = rstloadcontroler.getReportInfos();
            Map map1 = rstloadcontroler.getReportAttachInfo();
            for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                String s2 = (String) iterator.next();
                // s3 is reset for every key, but s1 is not, so a key whose view list is empty or
                // missing reuses the previous key's view name.
                String s3 = null;
                // The "noReportSet" key always gets a null view name.
                if (s2.equals("noReportSet"))
                    s1 = null;
                else {
                    Vector vector1 = (Vector) map.get(s2);
                    Vector vector2 = (Vector) map1.get(s2);
                    if (vector2 != null && vector2.size() > 0)
                        s3 = ((String[]) vector2.get(0))[0];
                    if (vector1 != null && vector1.size() > 0)
                        s1 = ((String[]) vector1.get(0))[0];
                }
                ReportInfo reportinfo = new ReportInfo(s2, s1, null, -1);
                if (s3 != null)
                    reportinfo.setRptDisplayName(s3);
                vector.addElement(reportinfo);
            }

            // The loader is cleared only on success; an exception skips this call.
            rstloadcontroler.clear();
        } catch (VersionException versionexception) {
            JRLog.error(1, versionexception);
        } catch (IOException ioexception) {
            JRLog.error(1, ioexception);
        }
        return vector;
    }

    void handleBreakPoint(BreakPoint breakpoint) {
        breakPoint = breakpoint;
    }

    public BreakPoint getBreakPoint() {
        return breakPoint;
    }

    /**
     * Does nothing when there is no communicator.
     */
    public void printReportJDK14(boolean flag, boolean flag1, JReportPrintListener jreportprintlistener, String s, Vector vector, Vector vector1, String s1) throws NoSuchPrintAttributeException {
        Communicator communicator = getCommunicator();
        if (communicator != null)
            try {
                JReportSwingPrinter.printJDK14(parentFrame, communicator, flag, flag1, jreportprintlistener, false, s, vector, vector1, s1);
            } catch (NoClassDefFoundError classnotfoundexception) {
                JReportSwingPrintViewer_JDK12.print(parentFrame, communicator, null, true, null, flag1, null, false, true, s);
            }
    }

    private static boolean isJava14OrLater() {
        // The comparison is character by character on the version string, so "1.6.0_45" passes
        // because '6' sorts after '4', and "1.3.1" fails.
        String s = System.getProperty("java.version");
        int i = s.indexOf("version");
        if (i != -1)
            s = s.substring(i);
        return s.compareTo("1.4.0") >= 0;
    }

    public static Vector getAllMediaTray(String s) throws NoSuchPrintAttributeException {
        // On older runtimes the result is an empty vector, never null.
        Vector vector = new Vector();
        if (isJava14OrLater())
            vector = JReportSwingPrintViewer_JDK14.getAvailableMediaTray(s);
        return vector;
    }

    public JRptSetEngine getRptSetEngine() {
        return reportSetEngine.getSetEngine();
    }

    public boolean createLinkedReportEngine(LinkInfo linkinfo, JReportEngine jreportengine) {
        return reportSetEngine.runLinkReport(linkinfo, jreportengine);
    }

    public boolean createDetailReportEngine(MasterDetailInfo masterdetailinfo, JReportEngine jreportengine) {
        return reportSetEngine.runMasterDetail(masterdetailinfo, jreportengine);
    }

    /**
     * Returns null when the file has a version mismatch or an I/O error while its contents are
     * collected; both cases are logged and reported to the error listeners first.
     */
    private RSDInfo loadRSDInfo(String s) {
        RSDInfo rsdinfo = new RSDInfo();
        try {
            RSDLoadControler rsdloadcontroler = new RSDLoadControler(s);
            rsdinfo.setLoader(rsdloadcontroler);
            rsdloadcontroler.openFile();
            String as[] = rsdloadcontroler.getReportNames();
            rsdinfo.setImgMappingTable(rsdloadcontroler.getImages());
            rsdinfo.setRptSetNames(as);
            rsdinfo.setUniverse(rsdloadcontroler.getUniverse());
            java.util.Map map = rsdloadcontroler.getRptInfo(0);
            rsdinfo.setMainRptInfo(map);
            rsdinfo.setParameter(rsdloadcontroler.getParameters());
            rsdinfo.setMainReportSet(rsdloadcontroler.getReportSet(0));
            // One report set per report name, so index i here matches index i in the name array
            // and in the CLS info array below.
            JetRptReportSet ajetrptreportset[] = new JetRptReportSet[as.length];
            for (int i = 0; i < ajetrptreportset.length; i++)
                ajetrptreportset[i] = rsdloadcontroler.getReportSet(i);

            rsdinfo.setRptSets(ajetrptreportset);
            rsdinfo.setUserId(rsdloadcontroler.getUserID());
            String as1[] = rsdloadcontroler.getBCRCPermissionNames(1);
            if (as1 != null)
                rsdinfo.setDeniedBLNames(1, as1);
            java.util.Map amap[] = new java.util.Map[as.length];
            for (int j = 0; j < as.length; j++) {
                Vector vector = rsdloadcontroler.getDataSetInfo(j);
                Hashtable hashtable = new Hashtable();
                for (int l = 0; l < vector.size(); l++) {
                    CLSInfo clsinfo = rsdloadcontroler.getCLSInfos(j, (String) vector.get(l));
                    // Data sets without CLS info are left out of the table rather than stored as
                    // null.
                    if (clsinfo != null)
                        hashtable.put(vector.get(l), clsinfo);
                }

                amap[j] = hashtable;
            }

            rsdinfo.setCLSInfos(amap);
            // Each loader is kept under the file name, and every call appends another, so repeated
            // loads of one path build up a list.
            try {
                if (rsdLoadControllers == null)
                    rsdLoadControllers = new Hashtable();
                Vector vector1 = (Vector) rsdLoadControllers.get(s);
                if (vector1 == null) {
                    vector1 = new Vector();
                    rsdLoadControllers.put(s, vector1);
                }
                vector1.add(rsdloadcontroler);
                // NLS managers and precision flags come only from the main report info at index 0,
                // keyed by report and view name.
                if (map != null) {
                    java.util.Map map2 = map;
                    for (Iterator iterator = map2.keySet().iterator(); iterator.hasNext();) {
                        String s2 = (String) iterator.next();
                        Vector vector3 = (Vector) map2.get(s2);
                        for (int l = 0; l < vector3.size(); l++) {
                            String s3 = (String) vector3.get(l);
                            JFieldValueNLSManager jfieldvaluenlsmanager = rsdloadcontroler.getNLSManager(s2, s3);
                            if (jfieldvaluenlsmanager != null)
                                rsdinfo.setNLSManager(s2, s3, jfieldvaluenlsmanager);
                            rsdinfo.setHighPrecision(s2, s3, rsdloadcontroler.getPrecision(s2, s3));
                        }
                    }
                }
            } catch (IOException ioexception) {
                if (logger.isErrorEnabled())
                    logger.error(ioexception.getMessage(), ioexception);
                logError(ioexception, "failed to get RSD info. ");
                return null;
            }
        } catch (VersionException versionexception) {
            if (logger.isErrorEnabled())
                logger.error(versionexception.getMessage(), versionexception);
            logError(versionexception, "failed to get RSD info. ");
            return null;
        }
        return rsdinfo;
    }


    /**
     * Records the error as the last error before notifying, so it is set even when there are no
     * listeners.
     */
    void logError(Throwable e1, String s1) {
        lastError = e1;
        if (engineListeners != null) {
            for (int i1 = 0; i1 < engineListeners.size(); i1++)
                ((EngineErrorListener) engineListeners.get(i1)).noteError(Thread.currentThread(), e1, 1, s1);

        }
    }

    public boolean saveRSD(String s) {
        return writeRSD(null, s, false);
    }

    /**
     * Returns true only when the final write succeeds. A missing universe or an empty report set
     * array returns false before anything is written.
     */
    private boolean writeRSD(Communicator communicator, String s, boolean flag) {
        boolean flag1 = false;
        RSDSaveControler rsdsavecontroler = new RSDSaveControler(s);
        rsdsavecontroler.hasToZip(flag);
        RSDInfo rsdinfo = null;
        try {
            rsdinfo = getRptSetEngine().genRSDInfo();
            if (rsdinfo.getUniverse() == null)
                return flag1;
            rsdsavecontroler.setUniverse(rsdinfo.getUniverse());
            rsdsavecontroler.setImages(rsdinfo.getImgMappingTable());
            String as[] = rsdinfo.getRptSetNames();
            rsdsavecontroler.setReportNames(as);
            rsdsavecontroler.setUserID(rsdinfo.getUserId());
            java.util.Map amap[] = rsdinfo.getReportInfos();
            for (int i = 0; i < amap.length; i++)
                rsdsavecontroler.setRptInfos(i, amap[i]);

            JetRptReportSet ajetrptreportset[] = rsdinfo.getRptSets();
            if (ajetrptreportset == null || ajetrptreportset.length == 0)
                return flag1;
            for (int j = 0; j < ajetrptreportset.length; j++)
                rsdsavecontroler.setRptSet(j, ajetrptreportset[j]);

            Vector avector[] = rsdinfo.getDataSetInfos();
            for (int k = 0; k < avector.length; k++)
                rsdsavecontroler.setDataSetinfos(k, avector[k]);

            java.util.Map amap1[] = rsdinfo.getBindInfos();
            for (int l = 0; l < amap1.length; l++) {
                java.util.Map map = amap1[l];
                String s2;
                // The loop update calls setBindInfo after the body has fetched the key, so every
                // key in every map is written.
                for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); rsdsavecontroler.setBindInfo(l, s2, (String[][]) map.get(s2)))
                    s2 = (String) iterator.next();

            }

            rsdsavecontroler.setParameter(rsdinfo.getParameter());
            java.util.Map amap2[] = rsdinfo.getResultSet();
            // Bounded by the number of report names, so the result set array must have at least
            // that many entries.
            for (int i1 = 0; i1 < as.length; i1++) {
                java.util.Map map1 = amap2[i1];
                String s3;
                for (Iterator iterator1 = map1.keySet().iterator(); iterator1.hasNext(); rsdsavecontroler.setResultSet(i1, s3, (ResultSet) map1.get(s3)))
                    s3 = (String) iterator1.next();

            }

            rsdsavecontroler.setIndexInfo(rsdinfo.getIndexInfo());
            String as1[] = rsdinfo.getDeniedBLNames(1);
            if (as1 != null)
                rsdsavecontroler.setBCRCPermissions(1, as1);
            java.util.Map amap3[] = rsdinfo.getCLSInfo();
            for (int k1 = 0; k1 < amap3.length; k1++) {
                // Only the first key of each CLS info map is written.
                Iterator iterator3 = amap3[k1].keySet().iterator();
                if (iterator3.hasNext()) {
                    String s7 = (String) iterator3.next();
                    rsdsavecontroler.setCLSInfos(k1, s7, (CLSInfo) amap3[k1].get(s7));
                }
            }

            RSTExporter rstexporter = RSTExporterFactory.createRSTExporter(0);
            rstexporter.setReportAttachInfos(new Hashtable());
            Hashtable hashtable = new Hashtable();
            Vector vector = new Vector();
            // Exporter report info is built only from the main report set at index 0.
            java.util.Map map2 = amap[0];
            for (Iterator iterator4 = map2.keySet().iterator(); iterator4.hasNext();) {
                String s4 = (String) iterator4.next();
                Vector vector1 = (Vector) map2.get(s4);
                // Without a given communicator, each view looks up its own and is skipped when
                // none exists. With one, only the first view of each report is used, with that
                // communicator.
                if (communicator == null) {
                    for (int i2 = 0; i2 < vector1.size(); i2++) {
                        String s5 = (String) vector1.get(i2);
                        Communicator communicator1 = getCommunicator(s4, s5);
                        // The vector is replaced for each view, so the entry stored for the report
                        // holds only the last view processed.
                        vector = new Vector();
                        if (communicator1 != null) {
                            finishOnDemandRun(communicator1);
                            vector.add(new String[]{
                                    s5, "", ""
                            });
                            // A page filter wraps the communicator, so the picture list is read
                            // from the wrapped original.
                            if (communicator1 instanceof PageFilter)
                                rsdsavecontroler.setChangeByFMLImgList(s4, s5, ((JCommunicator) ((PageFilter) communicator1).getOriginalComm()).getListOfPicName());
                            else
                                rsdsavecontroler.setChangeByFMLImgList(s4, s5, ((JCommunicator) communicator1).getListOfPicName());
                            JFieldValueNLSManager jfieldvaluenlsmanager = rsdinfo.getNLSManager(s4, s5);
                            if (jfieldvaluenlsmanager != null)
                                rsdsavecontroler.setNLSManager(s4, s5, jfieldvaluenlsmanager);
                            rsdsavecontroler.setPrecision(s4, s5, rsdinfo.isHighPrecision(s4, s5));
                        }
                    }

                } else if (vector1.size() > 0) {
                    String s6 = (String) vector1.get(0);
                    vector = new Vector();
                    vector.add(new String[]{
                            s6, "", ""
                    });
                    finishOnDemandRun(communicator);
                    if (communicator instanceof PageFilter)
                        rsdsavecontroler.setChangeByFMLImgList(s4, s6, ((JCommunicator) ((PageFilter) communicator).getOriginalComm()).getListOfPicName());
                    else
                        rsdsavecontroler.setChangeByFMLImgList(s4, s6, ((JCommunicator) communicator).getListOfPicName());
                    JFieldValueNLSManager jfieldvaluenlsmanager1 = rsdinfo.getNLSManager(s4, s6);
                    if (jfieldvaluenlsmanager1 != null)
                        rsdsavecontroler.setNLSManager(s4, s6, jfieldvaluenlsmanager1);
                    rsdsavecontroler.setPrecision(s4, s6, rsdinfo.isHighPrecision(s4, s6));
                }
                hashtable.put(s4, vector);
            }

            rstexporter.setReportInfos(hashtable);
        } catch (Exception exception) {
            lastError = exception;

            if (rsdinfo != null)
                rsdinfo.clearMem();
            return false;
        }
        try {
            rsdsavecontroler.write();
            flag1 = true;
        } catch (VersionException versionexception) {
            lastError = versionexception;
        } catch (JRStopEngineException jrstopengineexception) {
            lastError = jrstopengineexception;
        }
        // Clearing is attempted whether or not the write succeeded, and the info's memory is
        // released in every case.
        try {
            rsdsavecontroler.clear();
        } catch (IOException ioexception) {
            lastError = ioexception;
        }
        finally {
            if (rsdinfo != null)
                rsdinfo.clearMem();
        }
        return flag1;
    }

    /**
     * On the first call with a list present, the engine's own error listener is added to that
     * list, so it stays registered for later calls and for logError. Without a list the result is
     * an empty array.
     */
    EngineErrorListener[] getErrorListeners() {
        if (engineListeners != null) {
            if (!engineListeners.contains(errorListener))
                engineListeners.add(errorListener);
            EngineErrorListener aengineerrorlistener[] = new EngineErrorListener[engineListeners.size()];
            for (int i = 0; i < aengineerrorlistener.length; i++)
                aengineerrorlistener[i] = (EngineErrorListener) engineListeners.elementAt(i);

            return aengineerrorlistener;
        } else {
            return new EngineErrorListener[0];
        }
    }

    Vector getListeners() {
        return engineListeners;
    }

    public void layoutReport(String s) {
    }

    public void runDataSet(String s) {
    }

    public ReportInfo getCurrentReport() {
        JetRptReportSet jetrptreportset = reportSetEngine.getReportSet();
        boolean flag = false;
        // With no report set in the engine, one is opened from the stored name just for this call
        // and freed before returning.
        if (jetrptreportset == null) {
            if (reportName != null && reportName.length() > 0)
                try {
                    jetrptreportset = loadReportSet(reportName, null, null);
                } catch (ReadFailureException readfailureexception) {
                    lastError = readfailureexception;
                    statusMessage = (new StringBuffer()).append("Error: Cannot open the report \"").append(reportName).append("\"!").toString();
                } catch (NullPointerException e1) {
                    return null;
                }
            flag = true;
        }
        if (jetrptreportset != null) {
            String s = jetrptreportset.getCurReportId();
            JetRptReport jetrptreport = jetrptreportset.getCurReport();
            String s1 = jetrptreport.getCurViewName();
            String s2 = jetrptreport.getDescription();
            String s3 = jetrptreport.getDisplayName();
            // Assumes the current report has a current view with a view entry in the set.
            String s4 = jetrptreportset.getReportView(s, s1).getDisplayName();
            int i = jetrptreport.getStatus();
            ReportInfo reportinfo = new ReportInfo(jetrptreportset.getCurReportId(), s1, s2, i);
            reportinfo.setRptDisplayName(s3);
            reportinfo.setViewDisplayName(s4);
            reportinfo.setPrecisionSensitive(((JetBoolean) jetrptreport.nameToProperty("PrecisionSensitive")).get());
            reportinfo.setBurstingSchema(ObjectLogicFactory.getReportLogic().getBurstingSchema(jetrptreport));
            // propertyNames must hold at least ten names, each naming a JetStringList property of
            // the report.
            for (int j = 0; j < 10; j++) {
                JetStringList jetstringlist = (JetStringList) jetrptreport.nameToProperty(propertyNames[j]);
                reportinfo.setPropertyValues(j, jetstringlist.get());
            }

            // a report set opened only for this call is released again
            if (flag) {
                jetrptreportset.free();
                jetrptreportset = null;
            }
            return reportinfo;
        } else {
            return null;
        }
    }

    /**
     * Null entries are skipped, and a later entry with the same name replaces an earlier one.
     * Always returns a table, empty for a null vector.
     */
    private Hashtable toParamTable(Vector vector) {
        Hashtable hashtable = new Hashtable();
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                ParamDesc paramdesc = (ParamDesc) vector.get(i);
                if (paramdesc != null)
                    hashtable.put(paramdesc.getName(), paramdesc);
            }

            return hashtable;
        } else {
            return hashtable;
        }
    }

    int getDebugLevel() {
        // Reads under the shared static lock used for the debug level.
        synchronized (bindLock) {
            return debug;
        }
    }

    /**
     * The level and parameters are kept here and also forwarded to the set engine.
     */
    public void setRunLevel(int i, Map map) {
        runLevel = i;
        runParams = map;
        reportSetEngine.setRunLevel(i, map);
        // The trace message is built only when level 6 tracing is on.
        if (JRLog.isTrace(6))
            JRLog.trace(6, (new StringBuffer()).append("JREngine set run level:").append(i).append(", params = ").append(map).toString());
    }


    /**
     * The argument is ignored; the level comes from the set engine.
     */
    public int getRunLevel(int i) {
        return reportSetEngine.getRunLevel();
    }

    public void getEngineInfo(ReportsetEngineInfo reportseengineinfo) {
        reportseengineinfo.setReportsetEngineID(reportsetEngineId);
        if (getRptSetEngine() != null)
            getRptSetEngine().fillRptSetEngineInfo(reportseengineinfo);
    }

    public void setLimitedRecNum(int i) {
        limitedRecNum = i;
    }


    public int getLimitedRecNum() {
        return limitedRecNum;
    }

    public void setBoundleInfo(Properties properties, Locale locale, String s) {
        bundleProperties = properties;
        nlsEncoding = s;
        nlsLocale = locale;
    }

    public Properties getBoundleProperties() {
        return bundleProperties;
    }

    public Locale getNlsLocale() {
        return nlsLocale;
    }

    public String getNlsEncoding() {
        return nlsEncoding;
    }

    public RuntimeInfo getRuntimeInfo() {
        // Returns null when nothing is loaded, when the name is empty, or when the report set
        // cannot be opened.
        if (!ensureLoaded() || reportName == null || reportName.equals(""))
            return null;
        JetRptReportSet jetrptreportset = null;
        try {
            jetrptreportset = loadReportSet(reportName, null, getCatalog());
        } catch (ReadFailureException readfailureexception) {
            addElement = false;
            statusMessage = (new StringBuffer()).append("Error: Cannot open the report \"").append(reportName).append("\"!").toString();
            lastError = readfailureexception;
            return null;
        }
        String s = jetrptreportset.getCurReportId();
        if (reportRuntimeInfos == null)
            reportRuntimeInfos = new HashMap();
        jet.util.RuntimeInfo runtimeinfo = (jet.util.RuntimeInfo) reportRuntimeInfos.get(s);
        // The first report id without an entry gets the single shared runtime info, so every
        // report id ends up mapped to the same instance.
        if (runtimeinfo == null) {
            if (engineRuntimeInfo == null)
                engineRuntimeInfo = new EngineRuntimeInfo();
            reportRuntimeInfos.put(s, engineRuntimeInfo);
            runtimeinfo = engineRuntimeInfo;
        }
        return runtimeinfo;
    }

    /**
     * Sets the RuntimeInfo of this engine. The report name used to save RuntimeInfo
     * is default report of this engine. But if the report set mail address is set
     * and the report set is neen loaded, the defaultreport of this report set is
     * checked to found the report name. If the report Id is found, it will be used as key.
     *
     * @param runtimeInfo RuntimeInfo
     */
    public void setRuntimeInfo(RuntimeInfo runtimeInfo) {
        // With a report set mail address, the report set is loaded on every call to find the
        // current report id, and the info is stored under that id.
        if (ensureLoaded() && reportName != null && !reportName.equals("")) {

            String currentReportName = null;
            JetRptReportSet jetRptReportSet = null;
            try {
                jetRptReportSet = loadReportSet(reportName, null, getCatalog());
            } catch (ReadFailureException e) {
                // A load failure marks the report as not loaded, records the error, and leaves the
                // runtime info unchanged.
                reportLoaded = false;
                statusMessage = ("Error: Cannot open the report \"" + reportName
                        + "\"!");
                lastError = e;
                return;
            }
            currentReportName = jetRptReportSet.getCurReportId();
            if (runtimeInfos == null) {
                runtimeInfos = new HashMap();
            }
            // The engine info changes only when both the report id and the info are non-null.
            if (currentReportName != null && runtimeInfo != null) {
                this.engineRuntimeInfo = runtimeInfo;
                runtimeInfos.put(currentReportName, this.engineRuntimeInfo);

                if (JRLog.isTrace(6)) {
                    JRLog.trace(6, "JREngine set RuntimeInfo: " + currentReportName
                            + "," + runtimeInfo);

                }
            }
        } else {
            // Without a mail address, the info is stored as is, even when null.
            this.engineRuntimeInfo = runtimeInfo;
        }
    }

    /**
     * Sets the RuntimeInfo container to the engine.
     *
     * @param runtimeInfos HashMap
     */
    public void setRuntimeInfos(HashMap runtimeInfos) {
        // The given map is used directly, not copied, so later changes through either reference
        // are shared.
        this.runtimeInfos = runtimeInfos;
    }

    /**
     * Return the RuntimeInfo container of this engine.
     *
     * @return HashMap
     */
    public HashMap getRuntimeInfos() {
        return runtimeInfos;
    }

    /**
     * Sets the RuntimeInfo with report name.
     *
     * @param reportName String Report name or report Id
     * @param info       RuntimeInfo
     */
    public void setRuntimeInfo(String reportName, RuntimeInfo info) {
        // The map is created even when the name or info is null; those calls store nothing.
        if (runtimeInfos == null) {
            runtimeInfos = new HashMap();
        }
        if (reportName != null && info != null) {
            runtimeInfos.put(reportName, info);

            if (JRLog.isTrace(6)) {
                JRLog.trace(6, "JREngine set RuntimeInfo: " + reportName
                        + "," + info);

            }
        }
    }

    /**
     * Returns null for a null name, an empty container or an unknown name.
     */
    public RuntimeInfo getRuntimeInfo(String reportName) {
        if (reportName != null && runtimeInfos != null) {
            return (RuntimeInfo) runtimeInfos.get(reportName);
        }
        return null;
    }

    public void setRuntimeInfoByStatus(int status, RuntimeInfo info) {
        if (runtimeInfoByStatus == null) {
            runtimeInfoByStatus = new HashMap();
        }
        runtimeInfoByStatus.put(new Integer(1), info);

        if (JRLog.isTrace(6)) {
            JRLog.trace(6, "JREngine set RuntimeInfo: " + status
                    + "," + info);
        }
    }

    public RuntimeInfo getRuntimeInfo(int status) {
        if (runtimeInfoByStatus != null) {
            return (RuntimeInfo) runtimeInfoByStatus.get(new Integer(1));
        }
        return null;
    }

    public void clearRuntimeInfo(int status) {
        if (runtimeInfoByStatus != null) {
            runtimeInfoByStatus.remove(new Integer(1));
        }
    }


    /**
     * Returns null when there is no set engine. The view id stays null when the report is not in
     * the report set.
     */
    public RuntimeInfo getCurRuntimeInfo(String reportName) {
        RuntimeInfo cur = null;
        if (getRptSetEngine() != null) {
            String viewId = null;
            JetRptReport report = reportSetEngine.getReportSet().getReport(reportName);
            if (report != null) {
                viewId = report.getCurViewName();
            }
            cur = getRptSetEngine().getRuntimeInfo(reportName, viewId);
            cur = resolveExportStyleGroup(reportName, cur);
        }
        return cur;
    }

    /**
     * Run the relayout engine on current report.
     *
     * @param reportName report name
     * @param info       RuntimeInfo
     * @return boolean
     */
    public boolean relayout(String reportName, RuntimeInfo info) {
        return relayout(reportName, info, true);
    }

    /**
     * Run the relayout engine on current report.
     *
     * @param reportName report name
     * @param info       RuntimeInfo
     * @return boolean
     */
    public boolean relayout(String reportName, RuntimeInfo info, boolean applyStyle) {
        // Read the current info before storing the new one, so the comparison below is made
        // against what the report was last laid out with.
        RuntimeInfo cur = getCurRuntimeInfo(reportName);
        // save the new runtime information
        setRuntimeInfo(reportName, info);
        if (cur != null) {
            // Returns true without relayout when the info is unchanged; returns false when there
            // is no current info.
            if (cur.equals(info)) {
                // no need to relayout
                return true;
            }
            String viewId = null;
            JetRptReport report = reportSetEngine.getReportSet().getReport(reportName);
            if (report != null) {
                viewId = report.getCurViewName();
            }
            Communicator comm = reportSetEngine.getCommunicator(reportName, viewId, true);
            if (comm == null) {
                return false;
            }
            // The communicator is attached before the set engine gets the new info and relays out;
            // a null communicator ends the call with false.
            this.attachCommunicator(comm);
            if (isPrecisionSensitive(reportName)) {
                getRptSetEngine().setRuntimeInfo(reportName, viewId, info);
                if (applyStyle) {
                    getRptSetEngine().applyStyleNls(reportName, viewId);
                }
                return getRptSetEngine().relayout(reportName, viewId);
            }else{
                // For a report that is not precision sensitive, the copy takes the current high
                // precision flag, so a change to that flag alone does not relayout and the call
                // returns false.
                RuntimeInfo copyInfo=EngineRuntimeInfo.createEngineRuntimeInfo(info);
                copyInfo.setHighPrecision(cur.isHighPrecision());
                if (!cur.equals(copyInfo)) {
                    getRptSetEngine().setRuntimeInfo(reportName, viewId, info);
                    if (applyStyle) {
                        getRptSetEngine().applyStyleNls(reportName, viewId);
                    }
                    return getRptSetEngine().relayout(reportName, viewId);
                }
            }
        }
        return false;
    }

    public boolean isDhtmlInteract() {
        return dhtmlInteract;
    }

    public void setDhtmlInteract(boolean dhtmlInteract) {
        this.dhtmlInteract = dhtmlInteract;
    }

    /**
     * A report without the PrecisionSensitive property counts as not sensitive.
     */
    private boolean isPrecisionSensitive(String reportName) {
        JetRptReport report = reportSetEngine.getReportSet().getReport(reportName);
        if (report != null && report.nameToProperty("PrecisionSensitive") != null) {
            return ((JetBoolean) report.nameToProperty("PrecisionSensitive")).get();
        }
        return false;
    }

    /**
     * Sets NLS info for this engine.
     *
     * @param nlsBundleInfo NLSBundleInfo Where to find localized text for this engine
     */
    public void setNLSBundleInfo(NLSBundleInfo nlsBundleInfo) {
        this.nlsBundleInfo = nlsBundleInfo;
    }

    /**
     * Gets NLS info for this engine.
     *
     * @return NLSBundleInfo
     */
    public NLSBundleInfo getNLSBundleInfo() {
        return this.nlsBundleInfo;
    }


    public boolean isIgnoreExportStyle(boolean ignoreExportStyle) {
        this.ignoreExportStyle = ignoreExportStyle;
        return ignoreExportStyle;
    }

    public boolean isIgnoreExportStyle() {
        return this.ignoreExportStyle;
    }

    void setExtraName(String message) {
        extraName = message;
    }

    String getExtraName() {
        return extraName;
    }

    /**
     * The flag indexes propertyNames and must be within its bounds. Returns null when the report
     * or the property is missing.
     */
    String buildIndexedName(String reportId, int flag) {
        String indexedName = null;
        JetRptReport jetreport = reportSetEngine.getReportSet().getReport(reportId);
        if (jetreport != null && jetreport.nameToProperty(propertyNames[flag]) != null) {
            indexedName = ((JetStringList) jetreport.nameToProperty(propertyNames[flag])).get();
        }
        return indexedName;
    }

    /**
     * Returns null when no report set is loaded; otherwise the current report is used.
     */
    String getIndexedReportName(int flag) {
        JetRptReportSet jetreportset = reportSetEngine.getReportSet();
        if (jetreportset == null) {
            return null;
        }
        return buildIndexedName(jetreportset.getCurReportId(), flag);
    }

    /**
     * A null report id means the current report; if no report set is loaded, nothing is recorded.
     * The flag is stored as the string "true" or "false".
     */
    synchronized void enableFileFlag(String reportId, String viewId) {
        if (reportId == null) {
            JetRptReportSet jetreportset = reportSetEngine.getReportSet();
            if (jetreportset == null) {
                return;
            }
            reportId = jetreportset.getCurReportId();
        }

        fileFlags.put(reportId, "true");
    }

    synchronized void disableFileFlag(String reportId, String viewId) {
        if (reportId == null) {
            JetRptReportSet jetreportset = reportSetEngine.getReportSet();
            if (jetreportset == null) {
                return;
            }
            reportId = jetreportset.getCurReportId();
        }

        fileFlags.put(reportId, "false");
    }

    /**
     * Hashtable rejects null keys and values, so the report id and the factory must be non-null.
     * An IOException from the check is rethrown as JRScheduleException.
     */
    public void setXmlStreamFactory(String reportId, InputStreamFactory xmlStreamFactory) throws JRScheduleException {
        try {
            if (isXmlStreamAccepted(reportId, xmlStreamFactory)) {
                if (xmlStreamFactories == null) xmlStreamFactories = new Hashtable();
                xmlStreamFactories.put(reportId, xmlStreamFactory);
            }
        } catch (IOException e) {
            throw new JRScheduleException(e);
        }
    }

    private boolean isXmlStreamAccepted(String reportId, InputStreamFactory xmlStreamFactory) throws IOException {
        // every stream is accepted
        return true;
    }

    private boolean isHdsStreamAccepted(String reportId, String viewId, InputStreamFactory hdsStreamFactory) throws IOException {
        // every stream is accepted
        return true;
    }

    public InputStreamFactory getXmlStreamFactory(String reportId) {
        if (xmlStreamFactories != null) return (InputStreamFactory) xmlStreamFactories.get(reportId);
        return null;
    }

    /**
     * Factories are kept per report, then per view; the view id and the factory must be non-null.
     * A later call for the same report and view replaces the earlier factory.
     */
    public void setHDSStreamFactory(String reportId, String viewId, InputStreamFactory hdsStreamFactory) throws JRScheduleException {
        try {
            if (!isHdsStreamAccepted(reportId, viewId, hdsStreamFactory)) {
                return;
            }

            Hashtable temp = null;
            if (hdsStreamFactories == null) {
                hdsStreamFactories = new Hashtable();
            }

            temp = (Hashtable) hdsStreamFactories.get(reportId);
            if (temp == null) {
                temp = new Hashtable();
            }

            temp.put(viewId, hdsStreamFactory);

            // Put back so that a newly created inner table is registered; for an existing one this
            // is a no-op.
            hdsStreamFactories.put(reportId, temp);
        } catch (IOException e) {
            throw new JRScheduleException(e);
        }
    }

    /**
     * Returns null when the report or view has no factory.
     */
    public InputStreamFactory getHDSStreamFactory(String reportId, String viewId) {
        if (hdsStreamFactories != null) {
            Hashtable temp = (Hashtable) hdsStreamFactories.get(reportId);
            if (temp != null) return (InputStreamFactory) temp.get(viewId);
        }
        return null;
    }

    /**
     * The flag passed on is the inverse of exportToHtmlFile.
     */
    private JetRptReportSet loadReportSet(String reportPath, String reportName, JetUUniverse catalog) throws ReadFailureException {
        return ReportTools.loadReportSet(reportPath, reportName, !exportToHtmlFile, catalog);
    }


    /**
     * Add a ScheduleListener.
     */
    public void addScheduleListeners(ScheduleListener l) {
        // Small initial capacity; listeners already present by equals are not added twice.
        if (scheduleListeners == null) {
            scheduleListeners = new Vector(3);
        }
        if (!scheduleListeners.contains(l)) {
            scheduleListeners.addElement(l);
        }
        if (JRLog.isTrace(6)) {
            JRLog.trace(6, tracePrefix() + "add scheduleListener " + l);
        }
    }

    protected Vector getScheduleListeners() {
        return scheduleListeners;
    }

    public void setThreadPriority(int priority) {
        reportSetEngine.setThreadPriority(priority);
    }

    public void initBurstingReportSetEngine(String reportSetMailAddress) throws JRScheduleException {
        try {
            reportSetEngine.initBurstingReportEngine(reportSetMailAddress);
        } catch (EngingPreinitException e) {
            throw new JRScheduleException(e);
        }
    }

    public RawDataQueryCreator getRawDataQueryCreator(String reportName) throws JRScheduleException {
        return reportSetEngine.getRawDataQueryCreator(reportName);
    }

    /**
     * A bursting run is requested on the underlying engine before the set engine is returned;
     * returns null when there is no underlying engine.
     */
    public ReportSetEngineAPI getBurstingReportSetEngineAPI(DataBlock[] groups) throws JRScheduleException {
        JRptSetEngine engine = reportSetEngine.getSetEngine();
        if (engine != null) {
            engine.requestRunBurstingReport(groups);
            return reportSetEngine;
        }
        return null;
    }

    public ReportViewRuntimeInfo getReportViewRuntimeInfo(String reportName, String viewName) throws JRScheduleException {
        return reportSetEngine.getReportViewRuntimeInfo(reportName, viewName);
    }

    public void setSortMemorySize(int memSize) {
        reportSetEngine.setSortMemorySize(memSize);
    }

    public int getSortMemorySize() {
        return reportSetEngine.getSortMemorySize();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** The head of this engine's trace lines: the engine itself followed by '@'. */
    String tracePrefix() {
        return this.toString() + '@';
    }

    /** The number of engines started in this process, checked against the licensed users. */
    int countUsers() {
        synchronized (bindLock) {
            return activeCount;
        }
    }

    void afterMailSent() {
        traceInfo("mail sent");
    }

    Hashtable getWhereNames() {
        return namedWherePortions;
    }

    Hashtable getWherePortions() {
        return wherePortions;
    }

    /** The print services of javax.print, which every supported runtime has. */
    static boolean hasPrinterSupport() {
        return true;
    }

    /**
     * The parameter text check() hands in; nothing in this class sets it, so it is normally
     * empty. Returns the reason when the text is refused, or null; no text is refused here.
     */
    private String checkParameters(String params) {
        return null;
    }
}
