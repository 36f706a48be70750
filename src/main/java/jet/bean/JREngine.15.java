package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;

import java.awt.Dimension;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;

import jet.Env;
import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.connect.DbBit;
import jet.connect.DbValue;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.Communicator;
import jet.datastream.DSSubStream;
import jet.export.print.JReportPrintListener;
import jet.export.print.JReportSwingPrintViewer_JDK14;
import jet.log.JRLogger;
import jet.report.JetRptReportPanel;
import jet.report.fax.FaxException;
import jet.report.fax.JRFax;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.rptengine.JReportEngine;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.server.api.engine.ReportEngine;
import jet.server.intf.engine.ConnectionInfoProvider;
import jet.universe.JetUReportDoc;
import jet.universe.JetUUniverse;
import jet.util.AsciiProperties;
import jet.util.CPUToken;
import jet.util.EngineExecuter;
import jet.util.EngineTools;
import jet.util.tokenChecker;

import org.apache.log4j.ConsoleAppender;

public class JREngine implements Externalizable, JReportPrintListener,
        EngineListener1, EngineExecuter, FinishedListener,
        ExportFinishListener, tokenChecker, ReportEngine {
    public static final int gbEncoding;
    private static JRLogger logger;
    private String reportHomeValue = "";
    private String emptyKey = "";
    private String driverName = null;
    private boolean exportPending = false;
    private String exportResult = "No Report Load";
    private Thread engineThread = null;
    private JFrame frame = null;
    private SheetContainer sheetContainer;
    private boolean applied = false;
    private boolean rethrowErrors = false;
    private JReportEngine reportEngine = null;
    protected JRExternalQueryRunner ueqRunner = null;
    private String connectionAlias = null;
    private String connectionUser = null;
    private String connectionPassword = null;
    private String connectionOption = null;
    private ResultSet userResultSet = null;
    private Connection connection = null;
    private boolean clearMemFlag = false;
    private JetUUniverse universe = null;
    private Locale locale = Locale.getDefault();
    private TimeZone timeZone = TimeZone.getDefault();
    private String userName;
    static CPUToken cpuToken;
    private int tokenState = -1;
    private int ioTime;
    private int processTime;
    private String keyValue = null;
    int instanceId;
    private static String productName;
    int dhtmlLevel;
    Vector subReportPanels;
    String currentReportName = null;
    private SecurityContext securityContext;
    private static ConsoleAppender consoleAppender;
    private JetRptReportPanel reportPanel = null;
    private JetRptReportPanel viewPanel = null;
    private String reportKey = "";
    private JetRptReportSet reportSet = null;
    private ConnectionInfoProvider connectionInfoProvider;
    JdbcDriversConfig jdbcDriversConfig;
    boolean stateFlag;
    private int catalogIndex = 0;
    private ServerInfo serverInfo = null;
    private String communicatorName = "";
    Throwable lastError = null;
    Hashtable universeTable = new Hashtable(3);
    private String wherePortionName = null;
    private String wherePortionString = null;
    private JetUUniverse catalogUniverse = null;
    private JetRptReportPanel rptPanel = null;
    private String reportHome = "";
    private String resolvedHome = null;
    private JRSetEngine setEngine = null;
    private String extraNameChar = null;

    /**
     * Returns the globally current universe, which may differ from this engine's own universe
     * returned by getCurUniverse.
     */
    public JetUUniverse getUniverse() {
        return JetUUniverse.GetCurrentUniverse();
    }

    /**
     * Falls back to this engine's universe when no catalog universe is set.
     */
    public JetUUniverse getCatalog() {
        return this.catalogUniverse != null ? this.catalogUniverse : this.getCurUniverse();
    }

    public JetRptReportPanel getRpt() {
        return this.rptPanel;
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
     * Every connection overload forwards to setEngine, so setEngine must be non-null before any of
     * them is called.
     */
    public void setConnection(String alias, String user, String password, String option) {
        this.connectionAlias = alias;
        this.connectionUser = user;
        this.connectionPassword = password;
        this.connectionOption = option;
        this.setEngine.setConnection(alias, user, password, option);
    }

    public void setConnection(String user, String password) {
        this.connectionUser = user;
        this.connectionPassword = password;
        this.setEngine.setConnection(user, password);
    }

    public void setConnection(String alias, String user, String password, String option, boolean clearMem) {
        this.connectionAlias = alias;
        this.connectionUser = user;
        this.connectionPassword = password;
        this.connectionOption = option;
        this.clearMemFlag = clearMem;
        this.setEngine.setConnection(alias, user, password, option, clearMem);
    }

    /**
     * This is forwarded only; the local connection fields are left unchanged.
     */
    public void setConnection(String text, Connection connection) {
        this.setEngine.setConnection(text, connection);
    }

    public void setConnection(String text, Connection connection, boolean flag) {
        this.setEngine.setConnection(text, connection, flag);
    }

    public void setConnection(String text1, String text2, String text3) {
        this.setEngine.setConnection(text1, text2, text3);
    }

    public void setConnection(String text1, String text2, String text3, String text4, String text5) {
        this.setEngine.setConnection(text1, text2, text3, text4, text5);
    }

    public void setConnection(String text1, String text2, String text3, String text4, String text5, boolean flag) {
        this.setEngine.setConnection(text1, text2, text3, text4, text5, flag);
    }

    public void setJNDIConnection(String text1, String text2, String text3, String text4) {
        this.setEngine.setJNDIConnection(text1, text2, text3, text4);
    }

    public void setConnectionInfoProvider(ConnectionInfoProvider provider) {
        this.connectionInfoProvider = provider;
    }

    public ConnectionInfoProvider getConnectionInfoProvider() {
        return this.connectionInfoProvider;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
        this.setEngine.setConnection(connection);
    }

    public void setConnection(Connection connection, boolean clearMem) {
        this.connection = connection;
        this.clearMemFlag = clearMem;
        this.setEngine.setConnection(connection, clearMem);
    }

    public void setFetchSupportInfo(boolean flag) {
        this.clearMemFlag = flag;
        this.setEngine.setFetchSupportInfo(flag);
    }

    public void setUserResultSet(ResultSet resultSet) {
        this.userResultSet = resultSet;
        this.setEngine.setUserResultSet(resultSet);
    }

    public void setExternalQueryRunner(JRExternalQueryRunner runner) {
        this.ueqRunner = runner;
        this.setEngine.setExternalQueryRunner(runner);
    }

    public void setExternalQueryRunner(String name, JRExternalQueryRunner runner) {
        this.setEngine.setExternalQueryRunner(name, runner);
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
        this.setEngine.setSecurityContext(context);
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
        int length = -1;
        return length;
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
            // The && binds tighter than ||, so work proceeds when a report key is set, or when
            // both a catalog universe and a report panel are present without a key.
            if (!this.reportKey.equals(this.emptyKey) || this.catalogUniverse != null && this.rptPanel != null) {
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

            this.exportResult = "Error!";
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
            // This runs even when clearMem throws. The engine is dropped and the key is reset, so
            // the next query must set a report key again.
            this.reportEngine = null;
            this.reportKey = "";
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
        this.extraNameChar = this.createExtraNameChar(4);
        Communicator communicator = this.resolveCommunicator(info);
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
                this.exportResult = "Error!";
                this.handleExportError(e);
            }

            this.disableFileFlag(info.getReportName(), (String) null);
            // exportResult becomes "OK" only when the fax reports success. On a failure without an
            // exception it keeps its previous value.
            boolean sent = fax.getFlag();
            if (sent) {
                this.exportResult = "OK";
            }

            if (cpuToken != null) {
                long elapsed = System.currentTimeMillis() - startedAt;
                cpuToken.checkToken(this, elapsed, false);
                this.tokenState = -1;
            }

            this.extraNameChar = null;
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
        this.extraNameChar = this.createExtraNameChar(4);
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
            this.exportResult = "Error!";
            this.handleExportError(e);
        }

        this.disableFileFlag((String) null, (String) null);
        boolean sent = fax.getFlag();
        if (sent) {
            this.exportResult = "OK";
        }

        if (cpuToken != null) {
            long elapsed = System.currentTimeMillis() - startedAt;
            cpuToken.checkToken(this, elapsed, false);
            this.tokenState = -1;
        }

        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return sent;
    }

    /**
     * This shorter form always passes false as the fourth boolean option.
     */
    public boolean exportToFax(String text1, String text2, int num1, int num2, String text3, int num3, int num4, int num5, boolean option1, boolean option2, boolean option3, String text4) throws Exception {
        this.extraNameChar = this.createExtraNameChar(4);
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
            this.exportResult = "Error!";
            this.handleExportError(e);
        }

        boolean sent = fax.getFlag();
        this.disableFileFlag((String) null, (String) null);
        if (sent) {
            this.exportResult = "OK";
        }

        if (cpuToken != null) {
            long elapsed = System.currentTimeMillis() - startedAt;
            cpuToken.checkToken(this, elapsed, false);
            this.tokenState = -1;
        }

        this.extraNameChar = null;
        this.disableFileFlag((String) null, (String) null);
        return sent;
    }
}
