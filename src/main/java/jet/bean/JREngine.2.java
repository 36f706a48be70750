package jet.bean;

import com.mirevo.common.api.JdbcDriversConfig;
import com.mirevo.util.JRLog;
import java.io.Externalizable;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import jet.JResource;
import jet.ReportEnv;
import jet.Resource;
import jet.cs.jacl.SecurityData;
import jet.export.print.JReportPrintListener;
import jet.log.JRLogger;
import jet.log.JRLoggingUtil;
import jet.log.JRMemoryAppender;
import jet.reportset.JetRptReport;
import jet.rptengine.EngineListener1;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.FinishedListener;
import jet.security.PageACL;
import jet.server.api.RptServerException;
import jet.server.api.ServerInfo;
import jet.server.api.engine.ReportEngine;
import jet.universe.JetUUniverse;
import jet.util.Converter;
import jet.util.EngineExecuter;
import jet.util.LocaleUtil;
import jet.util.NLSResourceBundle;
import jet.util.tokenChecker;
import org.apache.log4j.NDC;

/**
 * Report engine session that holds per-engine locale, encoding, time zone and identity, and
 * forwards report work to its JRSetEngine. The path setters write static ReportEnv fields, so they
 * affect every engine in the process.
 */
public class JREngine
	implements
	  Externalizable, JReportPrintListener, EngineListener1, EngineExecuter, FinishedListener, ExportFinishListener, tokenChecker,
	  ReportEngine
		{
	public final static int GB;
	public final static int BIG5;

	private static String[] propertyNames;
	private static String defaultLocale;
	private static String defaultEncoding;
	private static JRLogger logger;

	private String reportHome = "";
	private String mailAddress = "";
	private boolean reportHomeSet = false;
	private String status = "No Report Load";
	private String statusMessage = "";
	private SheetContainer sheetContainer;
	private JetUUniverse universe = null;

	private int priority = 5;
	private Locale locale = Locale.getDefault();
	private String encoding = JREngine.defaultEncoding;
	private TimeZone timeZone = TimeZone.getDefault();
	private String clientName;
	private String styleGroup = null;
	private boolean singleThread;
	private String userName;
	private static int activeCount = 0;
	private String uid = null;
	private String key = null;
	private String secondaryKey = null;
	static int nextId = 0;
	int id;
	long startTime;

	boolean dhtml;

	private boolean dhtmlPipe = false;

	private static SecurityData securityData;

	String currentReportName = null;

	private static JRMemoryAppender memoryAppender;
	private String ndcName;
	private String configFile;
	private boolean loggerInitialized;
	private String extraInfo = "";
	static final Object lock;
	private EngineErrorImpl errorHandler;
	JdbcDriversConfig driversConfig;
	boolean catalogLoaded;
	private int engineType = 0;

	public void setIsDHtmlPipe(boolean b) {
		this.dhtmlPipe = b;
	}

	public boolean isDHtmlPipe() {
		return dhtmlPipe;
	}

	public void setEngineType(int type) {
		this.engineType = type;
		rptSetEngine.setEngineType(type);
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

	private int convertFromEncoding = Converter.UNKNOWN;
	private int convertToEncoding = Converter.UNKNOWN;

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
		synchronized (lock) {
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

		// rptSetEngine is created only after the logger is set up; setEngineType and setLocale
		// depend on it being non-null.
		rptSetEngine = new JRSetEngine(this);
		errorHandler = new EngineErrorImpl();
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
		this.secondaryKey = secondary;
	}

	public JREngine(String uid, String key, String secondary) {
		this();
		this.uid = uid;
		this.key = key;
		this.secondaryKey = secondary;
	}

	public JREngine(EngineProperties property) {
		this();
		this.driversConfig = property.driversConfig;
		this.uid = property.uid;
		this.key = property.key;
		this.secondaryKey = property.secondaryKey;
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

	private ServerInfo serverInfo = null;
	private String errorMessage = null;
	private boolean valid = true;
	Throwable lastException = null;
	Throwable lastError = null;
	private JRSetEngine rptSetEngine = null;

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
		this.status = "Error!";
		statusMessage = e.getMessage();
		if (logger.isErrorEnabled()) {
			logger.error(statusMessage, e);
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

	String getExportStatus() {
		return this.secondaryKey;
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

	String getEngineStatus() {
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

}
