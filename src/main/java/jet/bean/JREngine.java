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
    private static String fileEncoding;
    private static JRLogger logger;
    private String parameters = "";
    private String mailAddress = "";
    private String catName = "";
    private String udoRegistration = "";
    private Properties smtpProperties = null;
    private String smtpPort = "";
    private String threadError = "";
    private String unknownValue = "no";
    private String addedValue = null;
    private String appenderName = null;
    private boolean elementAdded = false;
    private String fileQueryStatus = "No Report Load";
    private String listenerName = "";
    private String printJobStatus = "No print job";
    private Thread refererThread = null;
    private JFrame parentFrame = null;
    private SheetContainer sheetPage;
    private boolean applied = false;
    private boolean styleNlsApplied = false;
    private boolean tokenBuilt = false;
    private boolean cacheCatalogs = true;
    private JReportEngine cachedEngine = null;
    private Vector changedVector;
    protected JRExternalQueryRunner ueqRunner = null;
    private String charString = null;
    private String checkResult = null;
    private String envChecked = null;
    private String tokenCheck = null;
    private ResultSet resultSet = null;
    private Connection connection = null;
    private boolean memoryCleared = false;
    private JetUUniverse memoryUniverse = null;
    private Vector referedByList;
    private Vector cloneList;
    private Vector rstFileList;
    private Vector closeList;
    private Vector compareList;
    private PrintStream configLog = null;
    private int containsIndex = -1;
    private int containsKeyLimit = 5;
    /**
     * Captured once when the engine is created. Changing the JVM default locale later does not
     * update this field.
     */
    private Locale copyLocale = Locale.getDefault();
    /**
     * Instance initializers run only after the static block, so this always picks up the
     * file.encoding system property that was read when the class was loaded, not a later one.
     */
    private String copyTarget = JREngine.fileEncoding;
    /**
     * Taken from the JVM default time zone at construction and not refreshed afterwards.
     */
    private TimeZone engineTimeZone = TimeZone.getDefault();
    private String rstExporter;
    private String tempFolder = null;
    private boolean threadActive;
    private String timeMillisText;
    private int[] indentLevels;
    private static int debug;
    static int xmlExtFlag;
    static long deleteTime;
    static CPUToken whereToken;
    private int displayIndex = -1;
    private int elementIndex;
    private int elementCount;
    private boolean enableSQLStmtCreator;
    private String endsWithText = null;
    private String equalsText = null;
    private String equalsIgnoreCaseText = null;
    static int errorCode;
    int existsCount;
    long exitTime;
    long exportTime;
    private static String htmlBodyText;
    JetUJDBCConnection jdbcConnection;
    private ExportToXML xmlExporter = null;
    private ArrayList exportList;
    boolean exportFlag;
    int stateValue;
    Vector itemVector;
    private int encodingType = Converter.UNKNOWN;
    private int targetEncodingType = Converter.UNKNOWN;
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
    private int textMode = 2;
    private static SecurityData securityData;
    String currentReportName = null;
    private SecurityContext jdbcSupportInfo;
    private static JRMemoryAppender memoryAppender;
    private String driverName;
    private String freeText;
    private boolean rsdInfoGenerated;
    private String getText = null;
    private String absolutePath = null;
    private String actualStyleGroup = null;
    private boolean allDatabaseNames = false;
    private static ConsoleAppender printerAppender;
    private static String reportsName;
    private static String allReportsName;
    private static String subReportName;
    private JetRptReportPanel viewPanel = null;
    private JetRptReportPanel appletPanel = null;
    private String availableLocales = "";
    private JetRptReportSet mediaTraySet = null;
    private JetRptReportSet printerSet = null;
    private ConnectionInfoProvider queryFieldsInfo;
    private Hashtable whereMap = null;
    private Hashtable permissionNames = null;
    /**
     * One lock object shared by every JREngine instance, created once during class initialization.
     */
    static final Object bindLock;
    private EngineErrorImpl bindError;
    public static final int PAINT = 0;
    public static final int RECREATE_DATASTREAM = 1;
    public static final int RELOAD_DATASOURCE = 2;
    public static final int DATASOURCE_ERROR = 4;
    private Map burstingSchema;
    private HashMap clsInfo;
    private HashMap clsInfos;
    private RuntimeInfo cpuInfo = null;
    private NLSBundleInfo cpuBundle = null;
    JdbcDriversConfig driversConfig;
    boolean catalogLoaded;
    private Hashtable cachedCatNames;
    private Vector cachedRptNames = null;
    private int catalogIndex = 0;
    private static boolean cellFlag;
    private boolean childrenFlag = false;
    private ServerInfo serverInfo = null;
    private String columnText = "";
    private String columnsText = "";
    private String communicatorText = "";
    private String connectionText = null;
    private boolean curReport = true;
    Throwable reportError = null;
    Throwable lastError = null;
    private boolean curRuntimeInfo = true;
    /**
     * Starts with room for 3 entries; a Hashtable grows on demand beyond that.
     */
    Hashtable curUniverse = new Hashtable<>(3);
    private boolean curViewName = false;
    private Vector currentViewObject = null;
    Vector dataContainers = null;
    private String dataSetInfo = null;
    private String dataSetInfos = null;
    private int dataSetCount = 0;
    private EngineRefreshListener refreshListener;
    boolean dataSourceName = false;
    private String dataStream = null;
    private String databaseText = null;
    private JRCatalog defaultCatalog = null;
    private String defaultValue = "";
    private boolean deniedBLNames = false;
    private JetUUniverse descUniverse = null;
    private JetRptReportPanel descPanel = null;
    private String detailsFields = "";
    private String displayLabel = null;
    private DataCollection documentTree;
    private JRSetEngine driverSet = null;
    private BreakPoint engineErrorPoint = null;
    private int errorIndex = -1;
    private Properties errorTypes;
    private Locale errorLocale;
    private String errorIds;
    private HashMap exportStyleGroups = null;
    boolean enabledFlag = false;
    private boolean extraKeywords;
    private String extraNameChar = null;
    private Hashtable fileTable = new Hashtable<>();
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
        deleteTime = 0L;
        // Resolved through JResource once at class load, so the message is fixed for the life of
        // the class.
        htmlBodyText = JResource.getMessage("JReport");
        NLSSTATUS_ENABLE = 0;
        NLSSTATUS_DISABLE = 1;
        NLSSTATUS_AUTO = 2;
        bindLock = new Object();
        fileEncoding = System.getProperty("file.encoding");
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
                endsWithText, 
                equalsText, 
                equalsIgnoreCaseText, 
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
}
