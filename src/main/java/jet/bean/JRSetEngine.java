package jet.bean;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.controls.JetBoolean;
import jet.controls.JetStringList;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.query.SpecialFields;
import jet.datasource.InputStreamFactory;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.Communicator;
import jet.exception.EngingPreinitException;
import jet.exception.JREngineErrorException;
import jet.formula.ParamDesc;
import jet.ie.CLSInfo;
import jet.ie.ConvertToJCommunicator;
import jet.ie.RSDSaveControler;
import jet.ie.RSTExporter;
import jet.ie.RSTExporterFactory;
import jet.ie.VersionException;
import jet.log.JRLoggingUtil;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptView;
import jet.reportLogic.objectLogic.DataContainerConvertor;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.ExportFinishListener;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptservice.api.RawDataQueryCreator;
import jet.rptservice.api.ScheduleListener;
import jet.rptservice.api.exception.JRInteractionException;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.design.BreakPoint;
import jet.rptservice.engine.JRSReportEngine;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.Tools;
import jet.security.PageACL;
import jet.security.PageFilter;
import jet.server.api.RptServerException;
import jet.server.api.SecurityContext;
import jet.server.intf.engine.ConnectionInfoProvider;
import jet.udo.UDOManager;
import jet.universe.JetUConnection;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLException;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.JFieldValueNLSManager;
import jet.util.RuntimeInfo;

import toolkit.db.gui.ConnectionsBroker;

public class JRSetEngine implements ReportSetEngineAPI {
    /**
     * The owning JREngine. Nearly every setting, listener, CPU token and error handler used here
     * is read from it or reported to it, so this class keeps little state of its own beyond the
     * set engine and scheduling arrays.
     */
    private JREngine jrEngine;
    /**
     * The working report set. It is assigned by setReportSet, loadReportSet or prepareRsdInfo, and
     * it is compared by identity with setEngine.getReportSet(); a different object makes the
     * ensure methods clear and rebuild the set engine.
     */
    private JetRptReportSet reportSet = null;
    /**
     * Created lazily by the ensureEngine variants or prepareRsdInfo and set back to null by
     * clearMem and free. Public methods that can be called before a run check it for null and
     * return null, false or nothing.
     */
    private JRptSetEngine setEngine = null;
    /**
     * Created lazily by getQueryInfo. It maps a name to a DynamicQueryInfo, where the name is a
     * catalog database name, a JNDI name or a user URL key depending on the setter, and
     * initSetEngine hands the whole table to the set engine.
     */
    private Hashtable dynamicQueryInfos = null;
    /**
     * Stays null until a default-connection setter or getDefaultQueryInfo runs; initSetEngine
     * passes it to the set engine even when it is null.
     */
    private DynamicQueryInfo defaultQueryInfo = null;
    /**
     * Pushed into the set engine with setType before each run. runLinkReport and runMasterDetail
     * set their own link and detail types instead.
     */
    private int engineType = 0;
    private JSubLinkContainer subLinkContainer = null;
    /**
     * Handed to the set engine on every initSetEngine call.
     */
    private SecurityContext securityContext = null;
    /**
     * Static, so it is shared by all instances. setSecurityData also stores it statically in
     * JRptSetEngine, and initSetEngine stores it there again each time.
     */
    private static SecurityData securityData = null;
    private boolean onDemand = false;
    /**
     * The set passed in through setReportSet. clearMem frees reportSet only when it is a different
     * object from this one, so a set supplied from outside is not freed here.
     */
    private JetRptReportSet keptReportSet = null;
    private Connection dbConnection;
    Hashtable nlsObjects;
    /**
     * Set to true when a parameter lookup finds at least one parameter, which makes
     * checkParseTemplate request template parsing. Nothing in this class sets it back to false.
     */
    private boolean hasParameters = false;
    /**
     * Starts at 2 and is replaced by setRunLevel. checkParseTemplate sets it back to 2 when the
     * catalog applies cross references. runReport passes it to the set engine together with
     * runParams.
     */
    private int runLevel = 2;
    private Map runParams;
    /**
     * Read and written only while holding lock. It is applied to an existing set engine at once
     * and to any later engine by initSetEngine.
     */
    private int threadPriority = Thread.NORM_PRIORITY;
    /**
     * Guards threadPriority and serializes initReportSetEngine, initBurstingReportEngine and free
     * against each other.
     */
    private Object lock = new Object();
    /**
     * Stays at -1 until setSortMemorySize is called. It is forwarded to the set engine by
     * initSetEngine, setEngineOptions, runLinkReport and runMasterDetail.
     */
    private int sortMemorySize = -1;
    /**
     * Cache of ReportEngineAPIImpl objects keyed by report name. It is created only by
     * initReportSetEngine (when requestRunReport succeeds) or initBurstingReportEngine, and
     * getReportEngineAPI reads it without a null check.
     */
    Hashtable engineApis;
    /**
     * Scheduling state stored by the init methods. reportNames[i] and viewLists[i] describe one
     * report and its views; rstExporters and zipFlags follow rstNames by index, and rsdSavers
     * follows rsdNames.
     */
    String[] reportNames;
    Vector[] viewLists;
    String[] rstNames;
    String[] rsdNames;
    RSTExporter[] rstExporters;
    RSDSaveControler[] rsdSavers;
    boolean[] zipFlags;
    /**
     * The single report set by initBurstingReportEngine; getBurstingReportEngineAPI returns null
     * while it is null.
     */
    String burstReportName;

    /**
     * Only records the owner. No catalog, report set or set engine is loaded until a run or a
     * parameter request needs one.
     */
    public JRSetEngine(JREngine jrEngine) {
        this.jrEngine = jrEngine;
    }

    JRptSetEngine getSetEngine() {
        return setEngine;
    }

    /**
     * Stores the set both as the working set and as keptReportSet, so clearMem will not free this
     * object.
     */
    void setReportSet(JetRptReportSet reportSet) {
        this.reportSet = reportSet;
        this.keptReportSet = reportSet;
    }

    String getEngineReportName() {
        return jrEngine.getReportName();
    }

    void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    int getEngineType() {
        return this.engineType;
    }

    void setSecurityContext(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    /**
     * Static. It affects every instance of this class and the JRptSetEngine class-wide security
     * data in one call.
     */
    static void setSecurityData(SecurityData securityData) {
        JRSetEngine.securityData = securityData;
        JRptSetEngine.setSecurityData(securityData);
    }

    private boolean isDhtml() {
        return jrEngine.isDHTML();
    }

    /**
     * Lazily creates the default query info, so every default-connection setter writes into the
     * same object and the later setters add to the earlier ones.
     */
    private DynamicQueryInfo getDefaultQueryInfo() {
        if (defaultQueryInfo == null) {
            defaultQueryInfo = new DynamicQueryInfo();
        }

        return defaultQueryInfo;
    }

    /**
     * Get-or-create by name: repeated calls with the same name return the same object, so separate
     * setters for one name add to each other. The name is a Hashtable key, so it is case-sensitive
     * and a null name throws NullPointerException.
     */
    private DynamicQueryInfo getQueryInfo(String catName) {
        if (dynamicQueryInfos == null) {
            dynamicQueryInfos = new Hashtable();
        }

        DynamicQueryInfo queryInfo = (DynamicQueryInfo) dynamicQueryInfos.get(catName);

        if (queryInfo == null) {
            queryInfo = new DynamicQueryInfo();
            dynamicQueryInfos.put(catName, queryInfo);
        }

        return queryInfo;
    }

    /**
     * Resolves a catalog database name to a Connection through the JREngine's connection info
     * provider. It returns null when there is no provider, no catalog, no connection defined for
     * the database, a failed provider lookup, or a connection type other than JDBC or JNDI. Broker
     * failures are passed to handleError, and null is returned.
     */
    Connection getCatalogConnection(String dbName) {
        ConnectionInfoProvider cip = jrEngine.getConnectionInfoProvider();
        Connection con = null;

        if (cip != null) {
            // Loads the catalog on demand before it is read, so this can be called before any run.
            if (jrEngine.getCatalog() == null) {
                jrEngine.ensureLoaded();
            }

            JetUUniverse curUni = jrEngine.getCatalog();

            if (curUni != null) {
                JetUConnection jetUCon = curUni.getDatabase(dbName).getConnection();

                if (jetUCon != null) {
                    String conName = jetUCon.getResourceName();

                    Properties p = null;

                    // A RemoteException from the provider is only logged; p stays null, so no
                    // connection is attempted.
                    try {
                        p = cip.getConnectionInfo(conName);
                    } catch (RemoteException e) {
                        JRLog.error(5, e);
                    }

                    if (p != null) {
                        // The returned properties must contain jrs.catalog_connection_type,
                        // because its value is called on directly. The comparison ignores case, so
                        // "jdbc" and "JDBC" both match.
                        if (p.getProperty("jrs.catalog_connection_type").equalsIgnoreCase("JDBC")) {
                            try {
                                // Uses the URL, user, password and driver class stored in the
                                // provider's properties for this resource name.
                                con = ConnectionsBroker.getConnection((String) p.get("jrs.jdbc_url"),
                                                                      (String) p.get("jrs.ds_user"),
                                                                      (String) p.get("jrs.ds_pswd"),
                                                                      (String) p.get("jrs.jdbc_driver"));
                            } catch (Exception e) {
                                jrEngine.handleError(e);
                            }
                        } else if (p.getProperty("jrs.catalog_connection_type").equalsIgnoreCase("JNDI")) {
                            try {
                                con = ConnectionsBroker.getJNDIConnection((String) p.get("jrs.jndi_datasource"),
                                                                          (String) p.get("jrs.ds_user"),
                                                                          (String) p.get("jrs.ds_pswd"));
                            } catch (Exception e) {
                                jrEngine.handleError(e);
                            }
                        }
                    }
                }
            }
        }

        return con;
    }

    /**
     * Unlike the three-string setConnection overload, which only records credentials, this obtains
     * a JNDI connection right away and stores it under dbName. The named query info is created
     * even if the lookup fails; the failure goes to handleError and the entry keeps any connection
     * set earlier.
     */
    void setNamedJndiConnection(String dbName, String jndiName, String userId,
                                String password) {
        DynamicQueryInfo dqi = getQueryInfo(dbName);
        Connection conn = null;

        try {
            conn = ConnectionsBroker.getJNDIConnection(jndiName, userId,
                                                       password);
        } catch (Exception e) {
            jrEngine.handleError(e);
        }

        if (conn != null) {
            dqi.setConnection(conn);
        }
    }

    /**
     * Stores the size and forwards it at once when a set engine exists. Otherwise it takes effect
     * at the next initSetEngine, setEngineOptions, runLinkReport or runMasterDetail.
     */
    public void setSortMemorySize(int sortMemorySize) {
        this.sortMemorySize = sortMemorySize;

        if (setEngine != null) {
            setEngine.setSortMemorySize(this.sortMemorySize);
        }
    }

    public int getSortMemorySize() {
        return sortMemorySize;
    }

    /**
     * The setConnection overloads write either into the named query info, keyed by their first
     * String argument, or into the default one. Nothing reaches the set engine until initSetEngine
     * passes both to it.
     */
    void setConnection(String catName, Connection conn) {
        DynamicQueryInfo queryInfo = getQueryInfo(catName);

        queryInfo.setConnection(conn);
    }

    void setConnection(Connection conn) {
        DynamicQueryInfo queryInfo = getDefaultQueryInfo();

        queryInfo.setConnection(conn);
    }

    /**
     * Also records whether the connection supports fetching, for this named entry only.
     */
    void setConnection(String catName, Connection conn, boolean hasFetch) {
        DynamicQueryInfo queryInfo = getQueryInfo(catName);

        queryInfo.setConnection(conn);
        queryInfo.setFetchSupportInfo(hasFetch);
    }

    void setConnection(Connection conn, boolean hasFetch) {
        DynamicQueryInfo queryInfo = getDefaultQueryInfo();

        queryInfo.setConnection(conn);
        queryInfo.setFetchSupportInfo(hasFetch);
    }

    /**
     * The JNDI name is only used as the table key; only the user id and password are stored, and
     * no connection is opened.
     */
    void setConnection(String jndiName, String userId, String password) {
        DynamicQueryInfo queryInfo = getQueryInfo(jndiName);

        queryInfo.setUserId(userId);
        queryInfo.setPassword(password);
    }

    void setConnection(String userId, String password) {
        DynamicQueryInfo queryInfo = getDefaultQueryInfo();

        queryInfo.setUserId(userId);
        queryInfo.setPassword(password);
    }

    /**
     * The first argument is the table key and the second is stored as the URL, so the same URL can
     * be registered under different keys.
     */
    void setConnection(String user_url, String url, String userId,
                       String password, String jdbc_driver) {
        DynamicQueryInfo queryInfo = getQueryInfo(user_url);

        queryInfo.setUrl(url);
        queryInfo.setUserId(userId);
        queryInfo.setPassword(password);
        queryInfo.setJdbcDriver(jdbc_driver);
    }

    /**
     * Overwrites all four default settings even with null or empty values; compare the
     * five-argument overload, which skips an all-empty call.
     */
    void setConnection(String url, String userId, String password,
                       String jdbc_driver) {
        DynamicQueryInfo queryInfo = getDefaultQueryInfo();

        queryInfo.setUrl(url);
        queryInfo.setUserId(userId);
        queryInfo.setPassword(password);
        queryInfo.setJdbcDriver(jdbc_driver);
    }

    void setConnection(String user_url, String url, String userId,
                       String password, String jdbc_driver, boolean haseFetch) {
        DynamicQueryInfo queryInfo = getQueryInfo(user_url);

        queryInfo.setUrl(url);
        queryInfo.setUserId(userId);
        queryInfo.setPassword(password);
        queryInfo.setJdbcDriver(jdbc_driver);
        queryInfo.setFetchSupportInfo(haseFetch);
    }

    /**
     * Returns early when all four strings are null or empty, so the default query info is neither
     * created nor changed. For example, setConnection("", null, "", null, true) leaves an earlier
     * URL and fetch flag in place.
     */
    void setConnection(String url, String userId, String password,
                       String jdbc_driver, boolean hasFetch) {
        if (((url == null) || (url.length() == 0)) &&
            ((userId == null) || (userId.length() == 0)) &&
            ((password == null) || (password.length() == 0)) &&
            ((jdbc_driver == null) || (jdbc_driver.length() == 0))) {
            return;
        }

        DynamicQueryInfo queryInfo = getDefaultQueryInfo();

        queryInfo.setUrl(url);
        queryInfo.setUserId(userId);
        queryInfo.setPassword(password);
        queryInfo.setJdbcDriver(jdbc_driver);
        queryInfo.setFetchSupportInfo(hasFetch);
    }

    void setFetchSupportInfo(boolean hasFetch) {
        getDefaultQueryInfo().setFetchSupportInfo(hasFetch);
    }

    /**
     * The result set is stored in the default query info and reaches the set engine on the next
     * initSetEngine.
     */
    void setResultSet(ResultSet result) {
        getDefaultQueryInfo().setResultSet(result);
    }

    void setExternalQueryRunner(JRExternalQueryRunner external) {
        getDefaultQueryInfo().setExternalQueryRunner(external);
    }

    /**
     * Registers the runner under a name, in contrast to the default-entry overload above.
     */
    void setExternalQueryRunner(String name, JRExternalQueryRunner external) {
        getQueryInfo(name).setExternalQueryRunner(external);
    }

    /**
     * Held under lock so it cannot interleave with initSetEngine's copy of the priority to the
     * engine.
     */
    void setThreadPriority(int pro) {
        synchronized (lock) {
            threadPriority = pro;

            if (setEngine != null) {
                setEngine.setThreadPriority(threadPriority);
            }
        }
    }

    /**
     * Read by initSetEngine, which passes it to setOnDemandReport; getCommunicator later asks the
     * engine whether the report is on demand.
     */
    void setOnDemand(boolean flag) {
        onDemand = flag;
    }

    /**
     * Copies two nested tables from the JREngine, each mapping a catalog name to a table of table
     * name to string, into the set engine. An inner key "default" under an outer key "default"
     * (case ignored) goes to the one-argument setter; every other pair goes to the three-argument
     * setter with the catalog name as written. For example {"default": {"default": "w1", "T1":
     * "w2"}, "c2": {"T3": "w3"}} calls setWhereName("w1"), setWhereName("default", "T1", "w2") and
     * setWhereName("c2", "T3", "w3").
     */
    private void addWhereEntries() {
        Hashtable ht = jrEngine.getWhereNames();
        Hashtable whereConditions = jrEngine.getWherePortions();

        Hashtable ht_inner = null;

        if (ht != null) {
            for (Enumeration e = ht.keys(); e.hasMoreElements();) {
                String catName = (String) e.nextElement();

                ht_inner = (Hashtable) ht.get(catName);

                // Only the outer "default" entry is checked for an inner "default" key; inside any
                // other catalog, a table named "default" is passed through as an ordinary table
                // name.
                if (catName.equalsIgnoreCase("default")) {
                    for (Enumeration en = ht_inner.keys(); en.hasMoreElements();) {
                        String dbtable = (String) en.nextElement();

                        if (dbtable.equalsIgnoreCase("default")) {
                            setEngine.setWhereName((String) ht_inner.get(
                                    dbtable));
                        } else {
                            setEngine.setWhereName(catName, dbtable,
                                                   (String) ht_inner.get(
                                                           dbtable));
                        }
                    }
                } else {
                    for (Enumeration en = ht_inner.keys(); en.hasMoreElements();) {
                        String dbtable = (String) en.nextElement();

                        setEngine.setWhereName(catName, dbtable,
                                               (String) ht_inner.get(dbtable));
                    }
                }
            }
        }

        // The where portions use the same routing as the where names above, with setWherePortion
        // instead of setWhereName.
        if (whereConditions != null) {
            for (Enumeration e = whereConditions.keys(); e.hasMoreElements();) {
                String catName = (String) e.nextElement();

                ht_inner = (Hashtable) whereConditions.get(catName);

                if (catName.equalsIgnoreCase("default")) {
                    for (Enumeration en = ht_inner.keys(); en.hasMoreElements();) {
                        String dbtable = (String) en.nextElement();

                        if (dbtable.equalsIgnoreCase("default")) {
                            setEngine.setWherePortion((String) ht_inner.get(
                                    dbtable));
                        } else {
                            setEngine.setWherePortion(catName, dbtable,
                                                      (String) ht_inner.get(
                                                              dbtable));
                        }
                    }
                } else {
                    for (Enumeration en = ht_inner.keys(); en.hasMoreElements();) {
                        String dbtable = (String) en.nextElement();

                        setEngine.setWherePortion(catName, dbtable,
                                                  (String) ht_inner.get(
                                                          dbtable));
                    }
                }
            }
        }
    }

    /**
     * For each database name in the catalog, fetches a connection with getCatalogConnection and
     * stores it under that name, replacing any connection set before for the same name. Without a
     * catalog it does nothing. It runs on every initSetEngine call, so connections are fetched
     * again on each init.
     */
    private void setJndiConnection() {
        if (jrEngine.getCatalog() == null) {
            return;
        }

        Vector catFileNames = jrEngine.getCatalog().getAllDatabaseNames();

        String catFile = null;
        Connection conn = null;

        for (int i = 0; i < catFileNames.size(); i++) {
            catFile = (String) catFileNames.get(i);

            conn = getCatalogConnection(catFile);

            if (conn != null) {
                setConnection(catFile, conn);
            }
        }
    }

    /**
     * Copies the JREngine's settings into the set engine. It is called after each creation and
     * each reuse of the engine, so setEngine must be non-null. The engine and error listeners are
     * added again on every call.
     */
    private void initSetEngine() {
        synchronized (lock) {
            // Held under lock because setThreadPriority can change the value from another thread.
            setEngine.setThreadPriority(threadPriority);
        }

        Vector listeners = jrEngine.getScheduleListeners();

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                setEngine.setScheduleListener((ScheduleListener) listeners.get(i));
            }
        }

        setEngine.setParamValues(jrEngine.getParamValues());
        setEngine.setParamFile(jrEngine.getParamFile());
        setEngine.setParamProperty(jrEngine.getParamProperties());
        setEngine.setSingleThread(jrEngine.getSingleThread());
        // Must come before the two setDynamicQueryInfo calls so that catalog connections fetched
        // here are in the table passed below.
        setJndiConnection();
        setEngine.setDynamicQueryInfo(defaultQueryInfo);
        setEngine.setDynamicQueryInfo(dynamicQueryInfos);
        setEngine.setSecurityContext(securityContext);
        // Applied again here because the static value may have changed since the last call.
        JRptSetEngine.setSecurityData(securityData);

        if (jrEngine.getServerInfo() != null) {
            setEngine.setServerInfo(jrEngine.getServerInfo());
        }

        setEngine.setIsDHTML(isDhtml());
        setEngine.setPipe(jrEngine.isEnableSQLStmtCreator());
        setEngine.setLimitedRecNum(jrEngine.getLimitedRecNum());
        setEngine.setFontMap(jrEngine.getBoundleProperties(),
                             jrEngine.getNlsLocale(), jrEngine.getNlsEncoding());

        if (jrEngine.getNLSBundleInfo() != null) {
            setEngine.setNLSBundleInfo(jrEngine.getNLSBundleInfo());
        }

        setEngine.setUserName(jrEngine.getSID());
        setEngine.setOnDemandReport(onDemand);
        // The modified date is the last-modified time of the catalog file when a catalog name is
        // set, and of the report file otherwise. File.lastModified returns 0 for a missing file,
        // which gives the epoch date.
        setEngine.getSysVariable()
                 .setModifiedDate(new Date(new File(((jrEngine.getCatName() != null) &&
                                              (jrEngine.getCatName().length() != 0))
                                             ? jrEngine.getCatName()
                                             : jrEngine.getReportName()).lastModified()));
        setEngine.setAllowFFP(jrEngine.isAllowFFP());
        setEngine.setLocale(jrEngine.getLocale());
        setEngine.setEncoding(jrEngine.getEncoding());
        setEngine.setClientName(jrEngine.getClientName());
        setEngine.setTimeZone(jrEngine.getTimeZone());

        // A driver is bound to the named data set when one is given, and to the default otherwise;
        // with no driver, neither call is made.
        if (jrEngine.getDataDriver() != null) {
            if (jrEngine.getDataSetName() != null) {
                setEngine.setDataDriver(jrEngine.getDataSetName(),
                                        jrEngine.getDataDriver());
            } else {
                setEngine.setDataDriver(jrEngine.getDataDriver());
            }
        }

        setEngine.setConvertEncoding(jrEngine.getConvertFromEncoding(),
                                     jrEngine.getConvertToEncoding());
        // Where names and portions come from the JREngine tables on every init, so changes made
        // there between runs are applied.
        addWhereEntries();

        Vector vListeners = jrEngine.getListeners();
        setEngine.addEngineListener(jrEngine.getErrorListener());

        if (vListeners != null) {
            int nSize = vListeners.size();

            for (int i = 0; i < nSize; i++) {
                setEngine.addEngineListener((EngineErrorListener) vListeners.elementAt(i));
            }
        }

        // Registers stream factories for the report set's data sources. It reads reportSet, so the
        // set must be loaded before any init.
        afterInitParameter();
        setEngine.setNLSMode(jrEngine.getEnableNLS());
        setEngine.setIsDhtmlPipeline(jrEngine.isDHtmlPipe());
        setEngine.setSortMemorySize(sortMemorySize);
        setEngine.setKey(jrEngine.getKey());
        setEngine.setUID(jrEngine.getUID());
        setEngine.setCallerId(jrEngine.getExtraKey());
    }

    /**
     * Collects the distinct data source names used by the data containers of every view of the
     * reports chosen by runType: the current report, the opened reports or all reports. Names are
     * kept in the order first seen, so views using "Sales", "HR" and "Sales" give ["Sales", "HR"].
     * It returns an empty array when reportSet is null and null for an unknown runType.
     */
    private String[] getAllDataSource(int runType,
                                      JetRptReportSet reportSet) {
        String[] dataSource = new String[0];
        String[] openedRptName = null;
        String[][] openedViewName = null;
        Vector vDataSource = new Vector();

        if (reportSet != null) {
            switch (runType) {
            // For the current report, all of its views are scanned, not only its current view.
            case JREngine.RPT_STATUS_CURRENT: // current report
                openedRptName = new String[] { reportSet.getCurReportId() };
                openedViewName = new String[][] {
                                         (reportSet.getReport(openedRptName[0]))
                                                 .getViews().getAllViewNames()
                                     };

                break;

            case JREngine.RPT_STATUS_OPEN: // opened reports
                openedRptName = reportSet.getOpenedRptNames();
                openedViewName = new String[openedRptName.length][];

                for (int i = 0; i < openedRptName.length; i++) {
                    JetRptReport curRpt = reportSet.getReport(openedRptName[i]);

                    openedViewName[i] = curRpt.getViews().getAllViewNames();
                }

                break;

            case JREngine.RPT_STATUS_ALL: // all reports
                openedRptName = reportSet.getAllReportsName();
                openedViewName = new String[openedRptName.length][];

                for (int i = 0; i < openedRptName.length; i++) {
                    JetRptReport curRpt = reportSet.getReport(openedRptName[i]);

                    openedViewName[i] = curRpt.getViews().getAllViewNames();
                }

                break;

            default:
                return null;
            }

            for (int i = 0; i < openedRptName.length; i++) {
                for (int j = 0; j < openedViewName[i].length; j++) {
                    JetRptReport rView = reportSet.getReportView(openedRptName[i],
                                                            openedViewName[i][j]);
                    Vector vDC = ObjectLogicFactory.getReportSetLogic().getDataContainers(rView);

                    for (int k = 0; k < vDC.size(); k++) {
                        String dSrc = ReportTools.getDataSourceName((JetRptDataContainer) vDC.elementAt(k));

                        // Null names are skipped and duplicates are removed with Vector.contains,
                        // a linear search that is fine for short lists.
                        if ((dSrc != null) && !vDataSource.contains(dSrc)) {
                            vDataSource.add(dSrc);
                        }
                    }
                }
            }

            dataSource = new String[vDataSource.size()];
            vDataSource.copyInto(dataSource);

            return dataSource;
        }

        return dataSource;
    }

    /**
     * For each data source found, registers the JREngine's XML stream factory if it has one, then
     * a per-query factory for each HDS data set. Because the HDS loop is inside the data source
     * loop, 3 sources and 2 HDS sets make 6 getHDSStreamFactory calls. A JRScheduleException from
     * a registration is ignored, so one failing source does not block the rest.
     */
    private void afterInitParameter() {
        String[] dbs = getAllDataSource(2, reportSet);
        InputStreamFactory factory = null;

        for (int i = 0; i < dbs.length; i++) {
            factory = jrEngine.getXmlStreamFactory(dbs[i]);

            if (factory != null) {
                try {
                    setEngine.setStreamFactory(dbs[i], factory);
                } catch (JRScheduleException e) {
                }
            }

            // stream factories for the HDS data sets
            String[] ids = reportSet.getDataSetIds();

            if (ids != null) {
                JetRptDataSet dataSet = null;

                for (int j = 0; j < ids.length; j++) {
                    dataSet = reportSet.getDataSet(ids[j]);

                    if (dataSet.isHDS()) {
                        factory = jrEngine.getHDSStreamFactory(dbs[i],
                                                               dataSet.getQueryName());

                        if (factory != null) {
                            try {
                                setEngine.setStreamFactory(dbs[i],
                                                           dataSet.getQueryName(),
                                                           factory);
                            } catch (JRScheduleException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A smaller version of initSetEngine used for engines built from RSDInfo. It sets the same
     * options and listeners but skips connections, parameter values, where entries, data drivers,
     * stream factories, security and keys.
     */
    private void setEngineOptions() {
        setEngine.setSingleThread(jrEngine.getSingleThread());

        setEngine.setUserName(jrEngine.getSID());
        setEngine.getSysVariable()
                 .setModifiedDate(new Date(new File(((jrEngine.getCatName() != null) &&
                                              (jrEngine.getCatName().length() != 0))
                                             ? jrEngine.getCatName()
                                             : jrEngine.getReportName()).lastModified()));
        setEngine.setLocale(jrEngine.getLocale());
        setEngine.setEncoding(jrEngine.getEncoding());
        setEngine.setTimeZone(jrEngine.getTimeZone());

        if (jrEngine.getServerInfo() != null) {
            setEngine.setServerInfo(jrEngine.getServerInfo());
        }

        setEngine.setIsDHTML(isDhtml());
        setEngine.setPipe(jrEngine.isEnableSQLStmtCreator());

        Vector vListeners = jrEngine.getListeners();
        setEngine.addEngineListener(jrEngine.getErrorListener());

        if (vListeners != null) {
            int nSize = vListeners.size();

            for (int i = 0; i < nSize; i++) {
                setEngine.addEngineListener((EngineErrorListener) vListeners.elementAt(i));
            }
        }

        setEngine.setNLSMode(jrEngine.getEnableNLS());
        setEngine.setIsDhtmlPipeline(jrEngine.isDHtmlPipe());
        setEngine.setSortMemorySize(sortMemorySize);
    }

    /**
     * Loads the report set named by the JREngine and attaches the JREngine's catalog as its
     * universe. UDO registration happens once per JREngine: denyBLNames marks it only after it
     * succeeds, so a failed registration is tried again on the next load. A load failure goes to
     * handleError and returns false, leaving reportSet unchanged.
     */
    private boolean loadReportSet() {
        long lStart = System.currentTimeMillis();
        Timestamp t1 = new Timestamp(lStart);

        String engineName = this.toString() + '@';

        if (JRLog.isTrace(6)) {
            JRLog.trace(6,
                        engineName + "load reportset at@" + t1);
        }

        if (!jrEngine.isDeniedBLNames()) {
            try {
                // Any exception here is ignored, so loading goes ahead even when the UDO file
                // cannot be registered.
                UDOManager.RegisterUDO(ReportEnv.libPath + "udo.ini");
                jrEngine.denyBLNames();
            } catch (Exception e) {
            }
        }

        try {
        	// DHTML runs pass false as the third loader argument and other runs pass true; the
        	// other arguments are the same.
        	if (isDhtml())
        		reportSet = ReportTools.loadReportSet(getEngineReportName(),
                    null, false, jrEngine.getCatalog());
        	else
        	    reportSet = ReportTools.loadReportSet(getEngineReportName(),
                    null, true, jrEngine.getCatalog());
        } catch (Exception e) {
            jrEngine.handleError(e);

            return false;
        }

        long lEnd = System.currentTimeMillis();
        Timestamp t2 = new Timestamp(lEnd);

        JRLog.trace(4,
                    engineName + "SCHEDULE_LOADRPTSET, " + "[ELAPSED]:" +
                    (lEnd - lStart) + "[ms]");
        // Reached only after a successful load, so reportSet is non-null here.
        reportSet.setUniverse(jrEngine.getCatalog());

        return true;
    }

    /**
     * Forwards runType as the engine run level, and 1 as the view selector, to checkReportViews.
     */
    private boolean beforeRun(int runType) {
        return checkReportViews(runType, 1);
    }

    /**
     * Prepares an engine for every selected report view that has none yet,
     * then initializes the engines.
     */
    private boolean checkReportViews(int engineRunType, int reportViewType) {
        // rptName and vRptViews are built as parallel arrays: vRptViews[i] lists the chosen views
        // of rptName[i].
        String[] rptName = null;
        Vector[] vRptViews = null;

        switch (reportViewType) {
        case JREngine.RPT_STATUS_CURRENT:

            rptName = new String[] { reportSet.getCurReportId() }; // get the current one

            break;

        case JREngine.RPT_STATUS_OPEN:
            rptName = reportSet.getOpenedRptNames();

            break;

        case JREngine.RPT_STATUS_ALL:
            rptName = reportSet.getAllReportsName();

            break;

        default:
            return false;
        }

        // No reports means nothing to prepare; true is returned without initializing any engine.
        if ((rptName == null) || (rptName.length == 0)) {
            return true;
        }

        vRptViews = new Vector[rptName.length];

        JetRptReport curReport;
        Vector curRptViews;

        for (int i = 0; i < rptName.length; i++) {
            // The second switch uses the same selector as the first, which already returned for
            // unknown values, so each report's views follow the same status rule as the reports.
            curReport = reportSet.getReport(rptName[i]);
            curRptViews = vRptViews[i] = new Vector();

            String[] viewName = null;

            switch (reportViewType) {
            case JREngine.RPT_STATUS_CURRENT:

                viewName = new String[] { curReport.getCurViewName() }; // get the current one

                break;

            case JREngine.RPT_STATUS_OPEN:
                viewName = curReport.getOpenedViewNames();

                break;

            case JREngine.RPT_STATUS_ALL:
                viewName = curReport.getAllViewName();

                break;

            default:
                return false;
            }

            if (viewName != null) {
                for (int j = 0; j < viewName.length; j++) {
                    curRptViews.addElement(viewName[j]);
                }
            }
        }

        for (int i = 0; i < rptName.length; i++) {
            Vector vViews = vRptViews[i];

            for (int j = 0; j < vViews.size(); j++) {
                String viewName = (String) vViews.get(j);

                // Only views that do not have an engine yet receive a style group and a newly
                // prepared engine, one view at a time, so views prepared earlier keep their
                // engines.
                if (!setEngine.hasReportViewEngine(rptName[i], viewName)) {
                    Vector vRptView = new Vector();
                    vRptView.add(viewName);
                    setStyleGroups(setEngine, new String[] { rptName[i] },
                            new Vector[] { vRptView });
                    setEngine.prepareReportEngines(rptName[i], viewName);
                }
            }
        }

        // Initialization is done for every chosen view, including those that already had engines.
        return checkJoinPath(engineRunType, rptName, vRptViews);
    }
    /**
     * Needs a set engine; calling it before any engine has been created throws
     * NullPointerException.
     */
    public Hashtable getParamsBuffer()
    {
      return setEngine.getParamsBuffer();
    }
    /**
     * Only forwards to initEngines, taking the grid flag from the JREngine's enabledFlag field.
     */
    private boolean checkJoinPath(int runLevel, String[] rptName,
                                  Vector[] vRptViews) {
        return initEngines(runLevel, rptName, vRptViews, jrEngine.enabledFlag);
    }

    /**
     * Configures the set engine, then initializes engines at the given level: 0 preinitializes the
     * main engine and imports parameter values, 1 prepares everything needed to run, and any other
     * value does only the shared setup. Logged failures return false. At level 1,
     * DHTML-interactive runs then convert the data containers of reports flagged InitReportCube,
     * and conversion errors are only logged.
     */
    private boolean initEngines(int runLevel, String[] rptName,
                                Vector[] vRptViews, boolean initGrids) {
        long lStart = System.currentTimeMillis();
        JRLog.trace(4,
                    "SCHEDULE_INITENGINE, [START]: rptNames = " +
                    Tools.toString(rptName) + " vRptViews = " +
                    Tools.toString(vRptViews));
        // Done before any preinit so that connections, listeners and options are in place when the
        // engines start.
        initSetEngine();

        // checkParseTemplate may set the runLevel field to 2. The switch below uses the runLevel
        // parameter, which hides that field in this method.
        boolean forParseTpl = checkParseTemplate(rptName, vRptViews);

        // init all report views' engines
        switch (runLevel) {
        case 0: // parameter level

            try {
                setEngine.preinitMainEngine(rptName, vRptViews, forParseTpl);

                long lEnd = System.currentTimeMillis();
                JRLog.trace(4,
                            "SCHEDULE_PREININGINE, " + "[ELAPSED]: " +
                            (lEnd - lStart) + " [ms]");

                setEngine.importParamValues();
            } catch (EngingPreinitException e) {
                jrEngine.logError(e,
                                  "init LEVEL_PARAMETER engine failed . ");

                return false;
            } catch (JRScheduleException e) {
                jrEngine.logError(e,
                                  "init LEVEL_PARAMETER engine failed . ");

                return false;
            }

            break;

        case 1: // run level

            try {
                RuntimeInfo runtimeInfo = null;

                // When the JREngine holds runtime info for key 1 it is applied to every report;
                // otherwise each report's own info is looked up by name. In both cases only the
                // first view of each report gets it, so each vRptViews[i] must be non-empty when
                // info exists.
                if (initGrids) {
                    runtimeInfo = jrEngine.getRuntimeInfo(1);

                    if (runtimeInfo != null) {
                        for (int i = 0; i < rptName.length; i++) {
                            setEngine.setRuntimeInfo(rptName[i],
                                                     (String) vRptViews[i].get(0),
                                                     runtimeInfo);
                        }
                    } else {
                        for (int i = 0; i < rptName.length; i++) {
                            runtimeInfo = jrEngine.getRuntimeInfo(rptName[i]);

                            if (runtimeInfo != null) {
                                setEngine.setRuntimeInfo(rptName[i],
                                                         (String) vRptViews[i]
                                                         .get(0), runtimeInfo);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < rptName.length; i++) {
                        runtimeInfo = jrEngine.getRuntimeInfo(rptName[i]);

                        if (runtimeInfo != null) {
                            setEngine.setRuntimeInfo(rptName[i],
                                                     (String) vRptViews[i]
                                                     .get(0), runtimeInfo);
                        }
                    }
                }

                // Preinit must come before prepareRunningEnv and afterInitParameter, which both
                // expect the engines to exist.
                setEngine.preinitEngine(rptName, vRptViews, forParseTpl);
                setEngine.prepareRunningEnv();
            } catch (EngingPreinitException e) {
                jrEngine.logError(e,
                                  "init LEVEL_RUN_REPORT engine failed . ");

                return false;
            } catch (JRScheduleException e) {
                jrEngine.logError(e,
                                  "init LEVEL_RUN_REPORT engine failed . ");

                return false;
            }

            long lEnd = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_PREININGINE, " + "[ELAPSED]: " +
                        (lEnd - lStart) + " [ms]");

            long lStart1 = System.currentTimeMillis();

            // Any exception from the parameter step ends the init with false, so initRunEngine is
            // not reached.
            try {
                setEngine.afterInitParameter(rptName, vRptViews, jrEngine);
            } catch (Exception e) {
                jrEngine.logError(e,
                                  "init LEVEL_RUN_REPORT engine failed caused by afterInitParameter funtion error. ");

                return false;
            }

            setEngine.initRunEngine(rptName, vRptViews, forParseTpl);

            long lEnd1 = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_INENGINE, " + "[ELAPSED]: " +
                        (lEnd1 - lStart1) + " [ms]");
            break;

        default:
            break;
        }
            // convert the data containers of reports flagged with InitReportCube
            if(jrEngine.isDhtmlInteract()&&runLevel ==1)
            {
                Hashtable ht = new Hashtable();
                setEngine.getAllReports(ht);
                JetRptReport rpt = null;
                for(Iterator it=ht.keySet().iterator();it.hasNext();)
                {
                    rpt =(JetRptReport)it.next();
                    // The property must exist and be true; reports without it are not converted.
                    if(rpt.nameToProperty("InitReportCube") !=null&&((JetBoolean)rpt.nameToProperty("InitReportCube")).get() )
                    {
                        try {
                            DataContainerConvertor.getConvertInstant().doConvertDataContainerInReport(rpt);
                        } catch (Throwable e) {
                            JRLog.error(2,e);
                        }
                    }
                }
            }
            return true;
    }

    /**
     * Sends the message code to each JREngine schedule listener in order. The ensure methods send
     * 1 before checking the catalog and 2 before checking the report set.
     */
    private void notifyScheduleListeners(int type) {
        Vector listeners = jrEngine.getScheduleListeners();

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((ScheduleListener) listeners.get(i)).notifyMessage(type);
            }
        }
    }

    /**
     * Makes sure a set engine exists for the current report and view. When the JREngine has a CPU
     * token, it is registered on entry, and each return path releases it with checkToken(...,
     * false) and setHasToken(-1); only the path that loads the report set reports the elapsed
     * time.
     */
    private boolean ensureEngine() {
        if (jrEngine.getToken() != null) {
            jrEngine.getToken().register(jrEngine);
            jrEngine.getToken().checkToken(jrEngine, 0, true);
            jrEngine.setHasToken(1);
        }

        long lStart = System.currentTimeMillis();

        // The change test uses object identity, so a reloaded report set with equal content still
        // causes a rebuild.
        if ((setEngine != null) && (reportSet != null) &&
            (reportSet != setEngine.getReportSet())) { // rpt changed

            // clear mem.
            setEngine.clearMem();
            setEngine = null;
        }

        long elapse;

        if (setEngine != null) {
            if (jrEngine.getToken() != null) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            // Reuse path: both notices are sent, the current report and view get their style group
            // and runtime info again, and initSetEngine refreshes settings. No engines are
            // prepared here; checkReportViews prepares any views that are missing later.
            notifyScheduleListeners(1);
            notifyScheduleListeners(2);

            // The helper's result is used as a pair: index 0 holds the current report name and
            // index 1 holds its current view name.
            String[] rptNames = ReportTools.getCurrentReportName(reportSet);
            Vector tmp = new Vector();
            tmp.add(rptNames[1]);

            setStyleGroups(setEngine, new String[] { rptNames[0] },
                    new Vector[] { tmp });

            RuntimeInfo cRuntimeInfo = jrEngine.getRuntimeInfo(rptNames[0]);

            if (cRuntimeInfo != null) {
                setEngine.setRuntimeInfo(rptNames[0], rptNames[1],
                                         cRuntimeInfo);
            }

            initSetEngine();

            return true;
        } else {
            notifyScheduleListeners(1);

            // The catalog is loaded only when the JREngine has no current universe; a failed load
            // stops here with the token released.
            if ((jrEngine.getCurUniverse() == null) &&
                !jrEngine.ensureLoaded()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return false;
            }

            notifyScheduleListeners(2);

            if ((reportSet == null) && !loadReportSet()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return false;
            }

            // The token is released before the engine is created, so a failed construction does
            // not need to release it again.
            if (jrEngine.getToken() != null) {
                elapse = System.currentTimeMillis() - lStart;
                jrEngine.getToken().checkToken(jrEngine, elapse, false);
                jrEngine.setHasToken(-1);
            }

            long lStart1 = System.currentTimeMillis();

            try {
                setEngine = new JRptSetEngine(jrEngine.getReportName(),
                                              reportSet,
                                              jrEngine.getCatalog(),
                                              jrEngine.driversConfig,
                                              jrEngine.catalogLoaded);
            } catch (JRScheduleException e) {
                jrEngine.handleError(e);

                return false;
            }

            // Settings are applied before style groups and engine preparation, so the new engines
            // start with the JREngine's options.
            initSetEngine();

            String[] rptNames = ReportTools.getCurrentReportName(reportSet);
            Vector tmp = new Vector();
            tmp.add(rptNames[1]);

            setStyleGroups(setEngine, new String[] { rptNames[0] },
                    new Vector[] { tmp });

            RuntimeInfo cRuntimeInfo = jrEngine.getRuntimeInfo(rptNames[0]);

            if (cRuntimeInfo != null) {
                setEngine.setRuntimeInfo(rptNames[0], rptNames[1],
                                         cRuntimeInfo);
            }

            setEngine.prepareReportEngines();

            long lEnd1 = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_CRERPTENGINE, " + "[ELAPSED]: " +
                        (lEnd1 - lStart1) + " [ms]");
        }

        return true;
    }

    /**
     * The two-argument form reports construction errors as usual.
     */
    private boolean ensureEngineFor(String rptName, String viewName) {
        return ensureEngineFor(rptName, viewName, false);
    }

    /**
     * Same flow as ensureEngine but for one given report and view. When dontPrintError is true,
     * the engine is built with the six-argument constructor. The creation path does not apply
     * runtime info; callers such as runCurrentReport apply it later through initEngines at level
     * 1, and initBurstingReportEngine applies it itself.
     */
    private boolean ensureEngineFor(String rptName, String viewName,
                                    boolean dontPrintError) {
        if (jrEngine.getToken() != null) {
            jrEngine.getToken().register(jrEngine);
            jrEngine.getToken().checkToken(jrEngine, 0, true);
            jrEngine.setHasToken(1);
        }

        long lStart = System.currentTimeMillis();

        // The same identity check as in ensureEngine.
        if ((setEngine != null) && (reportSet != null) &&
            (reportSet != setEngine.getReportSet())) { // rpt changed

            // clear mem.
            setEngine.clearMem();
            setEngine = null;
        }

        long lEnd;

        if (setEngine != null) {
            if (jrEngine.getToken() != null) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            notifyScheduleListeners(1);
            notifyScheduleListeners(2);

            Vector tmp = new Vector();
            tmp.add(viewName);

            setStyleGroups(setEngine, new String[] { rptName },
                    new Vector[] { tmp });

            RuntimeInfo cRuntimeInfo = jrEngine.getRuntimeInfo(rptName);

            if (cRuntimeInfo != null) {
                setEngine.setRuntimeInfo(rptName, viewName, cRuntimeInfo);
            }

            initSetEngine();

            return true;
        } else {
            notifyScheduleListeners(1);

            if ((jrEngine.getCurUniverse() == null) &&
                !jrEngine.ensureLoaded()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return false;
            }

            notifyScheduleListeners(2);

            if ((reportSet == null) && !loadReportSet()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return false;
            }

            if (jrEngine.getToken() != null) {
                lEnd = System.currentTimeMillis() - lStart;
                jrEngine.getToken().checkToken(jrEngine, lEnd, false);
                jrEngine.setHasToken(-1);
            }

            long lStart1 = System.currentTimeMillis();

            try {
                setEngine = dontPrintError
                            ? new JRptSetEngine(jrEngine.getReportName(),
                                                reportSet,
                                                jrEngine.getCatalog(),
                                                jrEngine.driversConfig,
                                                jrEngine.catalogLoaded, true)
                            : new JRptSetEngine(jrEngine.getReportName(),
                                                reportSet,
                                                jrEngine.getCatalog(),
                                                jrEngine.driversConfig,
                                                jrEngine.catalogLoaded);
            } catch (JRScheduleException e) {
                jrEngine.handleError(e);

                return false;
            }

            initSetEngine();

            Vector tmp = new Vector();
            tmp.add(viewName);

            setStyleGroups(setEngine, new String[] { rptName },
                    new Vector[] { tmp });
            setEngine.prepareReportEngines(rptName, viewName);

            long lEnd1 = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_CRERPTENGINE, " + "[ELAPSED]: " +
                        (lEnd1 - lStart1) + " [ms]");
        }

        return true;
    }

    /**
     * Array form of ensureEngineFor. The reuse path only reapplies style groups and settings. The
     * creation path applies each report's runtime info to every listed view, whereas initEngines
     * applies it to the first view only, and then prepares engines for exactly these report views.
     */
    private boolean ensureEngineFor(String[] rptName, Vector[] vRptViews) {
        if (jrEngine.getToken() != null) {
            jrEngine.getToken().register(jrEngine);
            jrEngine.getToken().checkToken(jrEngine, 0, true);
            jrEngine.setHasToken(1);
        }

        long lStart = System.currentTimeMillis();

        if ((setEngine != null) && (reportSet != null) &&
            (reportSet != setEngine.getReportSet())) { // rpt changed

            // clear mem.
            setEngine.clearMem();
            setEngine = null;
        }

        long elapse;

        if (setEngine != null) {
            if (jrEngine.getToken() != null) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            notifyScheduleListeners(1);
            notifyScheduleListeners(2);

            setStyleGroups(setEngine, rptName, vRptViews);

            initSetEngine();

            return true;
        } else {
        	notifyScheduleListeners(1);

            if ((jrEngine.getCurUniverse() == null) &&
                !jrEngine.ensureLoaded()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return false;
            }

            notifyScheduleListeners(2);

            if ((reportSet == null) && !loadReportSet()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return false;
            }

            if (jrEngine.getToken() != null) {
                elapse = System.currentTimeMillis() - lStart;
                jrEngine.getToken().checkToken(jrEngine, elapse, false);
                jrEngine.setHasToken(-1);
            }

            long lStart1 = System.currentTimeMillis();

            try {
                setEngine = new JRptSetEngine(jrEngine.getReportName(),
                                              reportSet,
                                              jrEngine.getCatalog(),
                                              jrEngine.driversConfig,
                                              jrEngine.catalogLoaded);
            } catch (JRScheduleException e) {
                jrEngine.handleError(e);

                return false;
            }

            initSetEngine();
            setStyleGroups(setEngine, rptName, vRptViews);

            for (int i = 0; i < rptName.length; i++) {
                RuntimeInfo cRuntimeInfo = jrEngine.getRuntimeInfo(rptName[i]);

                if (cRuntimeInfo != null) {
                    // Every view of a report gets the same runtime info object.
                    for (int j = 0; j < vRptViews[i].size(); j++) {
                        setEngine.setRuntimeInfo(rptName[i],
                                                 (String) vRptViews[i].get(j),
                                                 cRuntimeInfo);
                    }
                }
            }

            setEngine.prepareReportEngines(rptName, vRptViews);

            long lEnd1 = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_CRERPTENGINE, " + "[ELAPSED]: " +
                        (lEnd1 - lStart1) + " [ms]");
        }

        return true;
    }

    /**
     * Reads the style group from the engine's own report set. It returns null when the report is
     * not found.
     */
    String getReportStyleGroup(JRptSetEngine setEngine, String rptName) {
        String result = null;

        JetRptReport report = setEngine.getReportSet().getReport(rptName);

        if (report != null) {
            result = report.stlGroup.get();
        }

        return result;
    }

    /**
     * Gives each listed view the JREngine's single style group. rpts and vRptViews are parallel
     * arrays; a null entry in vRptViews skips that report.
     */
    void setStyleGroups(JRptSetEngine jrptSetEngine, String[] rpts,
                        Vector[] vRptViews) {
        for (int i = 0; i < rpts.length; i++) {
            Vector vViews = vRptViews[i];

            if (vViews != null) {
                for (int j = 0; j < vViews.size(); j++) {
                	jrptSetEngine.setStyleGroup(rpts[i],
                			(String)vViews.get(j),
                			this.jrEngine.getStyleGroup() );
                }
            }
        }
    }

    /**
     * Overrides the style group with the report's StyleGroupOfDHTML property when it is not blank.
     * For example, a value of "  " trims to empty and is skipped, so the group set by
     * setStyleGroups stays. prepareRsdInfo calls this after setStyleGroups, so this value takes
     * precedence.
     */
    void setDhtmlStyleGroups(JRptSetEngine jrptSetEngine, String[] rpts,
                        Vector[] vRptViews) {
        for (int i = 0; i < rpts.length; i++) {
            JetRptReport report = jrptSetEngine.getReportSet().getReport(rpts[i]);
            String styleGroup = null;
            if (report!=null&&report.nameToProperty("StyleGroupOfDHTML")!=null)
            {
                styleGroup = ((JetStringList)report.nameToProperty("StyleGroupOfDHTML")).get();
            }
            if (styleGroup!=null&&styleGroup.trim().length()>0)
            {
                Vector vViews = vRptViews[i];
                if (vViews != null) {
                    for (int j = 0; j < vViews.size(); j++) {
                        jrptSetEngine.setStyleGroup(rpts[i], (String)vViews.get(j), styleGroup);
                    }
                }

            }

        }
    }

    public Hashtable getNlSObjects() {
        return nlsObjects;
    }

    /**
     * Returns null until a set engine exists.
     */
    public JFieldValueNLSManager getNlsManager(String reportName, String viewName) {
        if (setEngine != null) {
            return setEngine.getNLSManager(reportName, viewName);
        }

        return null;
    }

    /**
     * Notifies that the report has been deleted.
     */
    public void notifyDelete(String reportName) {
        // Frees only that report's memory in the set engine; the engine and the other reports stay
        // in place.
        if (setEngine != null) {
            setEngine.clearMem(reportName);
        }
    }

    /**
     * Prepares an engine from deserialized data rather than from files. It takes the RSD's first
     * report set and its universe, reuses an engine that already holds that same set object, and
     * otherwise builds one, applies setEngineOptions, style groups and DHTML style groups, and
     * prepares engines from the RSD's main report infos. Unlike the ensure methods, both schedule
     * notices are sent on every path.
     */
    private boolean prepareRsdInfo(RSDInfo rSDInfo) {
        // keptReportSet is not changed here, so clearMem may later free this set as an internal
        // one.
        reportSet = rSDInfo.getRptSet(0);
        jrEngine.setUniverse(rSDInfo.getUniverse());

        if (jrEngine.getToken() != null) {
            jrEngine.getToken().register(jrEngine);
            jrEngine.getToken().checkToken(jrEngine, 0, true);
            jrEngine.setHasToken(1);
        }

        long lStart = System.currentTimeMillis();

        // reportSet was just replaced, so the engine survives only if it already holds this same
        // set object.
        if ((setEngine != null) && (reportSet != null) &&
            (reportSet != setEngine.getReportSet())) { // rpt changed

            // clear mem.
            setEngine.clearMem();
            setEngine = null;
        }

        notifyScheduleListeners(1);
        notifyScheduleListeners(2);

        if (setEngine != null) {
            if (jrEngine.getToken() != null) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            return true;
        }

        if (jrEngine.getToken() != null) {
            long elapse = System.currentTimeMillis() - lStart;
            jrEngine.getToken().checkToken(jrEngine, elapse, false);
            jrEngine.setHasToken(-1);
        }

        long lStart1 = System.currentTimeMillis();

        // Conversion covers every report set in the RSD, not only the first, and happens before
        // the engine is built; each failure is only logged.
        if (jrEngine.isDhtmlInteract()) {
            JetRptReportSet[] jrsets= rSDInfo.getRptSets();
            JetRptReport report = null;
            for (int i=0;i<jrsets.length;i++) {
                 String[] repos =  jrsets[i].getAllReportsName();
                 for (int j=0;j<repos.length;j++) {
                     report = jrsets[i].getReport(repos[j]);
                     if(report!=null&&report.nameToProperty("InitReportCube")!=null
                        &&((JetBoolean)report.nameToProperty("InitReportCube")).get()
                              )
                     {
                       try {
                           DataContainerConvertor.getConvertInstant().doConvertDataContainerInReport(report);
                       } catch (Throwable e) {
                           JRLog.error(2,e);
                       }
                     }
                 }
            }

        }

        try {
            setEngine = new JRptSetEngine(rSDInfo.getRptSetNames()[0],
                                          rSDInfo.getRptSet(0),
                                          rSDInfo.getUniverse(),
                                          jrEngine.driversConfig,
                                          jrEngine.catalogLoaded);
        } catch (JRScheduleException e) {
            jrEngine.handleError(e);

            return false;
        }

        setEngineOptions();

        Map mainRptInfos = rSDInfo.getMainReportInfos();
        String[] rptNames = new String[mainRptInfos.size()];
        Vector[] vRptViews = new Vector[rptNames.length];
        int i = 0;

        // The map's iteration order decides the array order; i advances in the loop header so
        // rptNames[i] and vRptViews[i] stay paired.
        for (Iterator it = mainRptInfos.keySet().iterator(); it.hasNext();
                     i++) {
            rptNames[i] = (String) it.next();
            vRptViews[i] = (Vector) mainRptInfos.get(rptNames[i]);
        }

        setStyleGroups(setEngine, rptNames, vRptViews);
        setDhtmlStyleGroups(setEngine, rptNames, vRptViews);
        setEngine.prepareReportEngines(rSDInfo);

        long lEnd1 = System.currentTimeMillis();
        JRLog.trace(4,
                    "SCHEDULE_CRERPTENGINE, " + "[ELAPSED]: " +
                    (lEnd1 - lStart1) + " [ms]");

        return true;
    }

    /**
     * Runs the reports held by the report set engine.
     */
    public void runReport() throws JRScheduleException {
        if (setEngine != null) {
            // A run is refused while the engine is running or stopping. The refusal goes to
            // handleError as a JRStopEngineException and is not thrown.
            if (setEngine.isRunning() || setEngine.isStopping()) {
                jrEngine.handleError(new JRStopEngineException());

                return;
            }
        }

        if (!ensureEngine()) {
            return;
        }

        setEngine.setType(engineType);

        if (jrEngine.getToken() != null) {
            setEngine.setCPUToken(jrEngine.getToken());
        }

        // The report and view lists come from the set engine, not from reportSet.
        String[] rptNames = setEngine.getReportNames();
        Vector[] vRptViews = null;
        vRptViews = setEngine.getViewNames(rptNames);

        String curRpt = reportSet.getCurReportId();
        String curView = (reportSet.getReport(curRpt)).getCurViewName();

        // reports with a bursting schema cannot be run here
        for (int i = 0; i < rptNames.length; i ++) {
        	// The check runs after ensureEngine, so the engine already exists and the token is
        	// released when the exception is thrown.
        	if (!hasNoBurstingSchema(rptNames[i]))
        		throw new JRScheduleException(2230044,
        								new String[] {rptNames[i]}, null);
        }

        try {
            // Only an exception stops the run here; a false result from beforeRunEngine is not
            // checked.
            beforeRunEngine(rptNames, vRptViews, jrEngine);
        } catch (Exception e) {
            jrEngine.handleError(e);

            return;
        }

        // Prepares engines for views that lack one and initializes them at run level 1.
        boolean beforeRun = beforeRun(1);

        if (!beforeRun) {
            return;
        }

        // test join
        Vector dsName = setEngine.getReportSetCenter().getUsedDataSet(ReportSetCenter.OPEN);

        if (isDhtml() && (dsName != null)) {
            JRInteractionException inter = null;
            String[] dsNames = (String[]) dsName.toArray(new String[dsName.size()]);

            try {
                // The breakpoint records the current report and view so that the run can resume at
                // this point.
                inter = findJoinPathInteraction(dsNames, curRpt, curView,
                                                rptNames, vRptViews);
            } catch (BLException e1) {
                return;
            }

            // A needed join-path choice is reported through handleError instead of starting the
            // run.
            if (inter != null) {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,
                                "need interact to select join path.");
                }

                jrEngine.handleError(inter);

                return;
            }
        }

        if (rptNames == null) {
            return;
        }

        // Uses the stored run level and parameters set by setRunLevel.
        setEngine.runReport(rptNames, vRptViews, runLevel, runParams);
    }

    /**
     * Opens all report views and runs them.
     */
    public void runAllReport() throws JRScheduleException {
        // Opens every view first, so the open-view selection in beforeRun covers the whole set.
        ReportTools.openAllReportView(reportSet);
        runReport();
    }

    // false for reports that have a bursting schema
    private boolean hasNoBurstingSchema(String rName)
    {
    	boolean runnable = true;
    	if (reportSet == null)
    		return runnable;

    	JetRptReport report = reportSet.getReport(rName);
    	if (report == null)
    		return runnable;

    	if (ObjectLogicFactory.getReportLogic().getBurstingSchema(report) != null)
    		runnable = false;
    	return runnable;

    }

    /**
     * Runs only the current view of the current report. The catalog and report set are loaded here
     * first so that the current names can be read before the engine exists. The bursting check
     * comes before engine creation, and the run goes through checkJoinPath at level 1.
     */
    public void runCurrentReport() throws JRScheduleException {
        if (setEngine != null) {
            if (setEngine.isRunning() || setEngine.isStopping()) {
                jrEngine.handleError(new JRStopEngineException());

                return;
            }
        }

        Vector vViews;
        String[] rptNames;

        if (jrEngine.getCurUniverse() == null) {
            notifyScheduleListeners(1);

            if (!jrEngine.ensureLoaded()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return;
            }
        }

        if (reportSet == null) {
            notifyScheduleListeners(2);

            if (!loadReportSet()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return;
            }
        }

        String[] currentReport = ReportTools.getCurrentReportName(reportSet);
        rptNames = new String[] { currentReport[0] }; // get the current one
        vViews = new Vector();
        vViews.add(currentReport[1]);

        Vector[] vRptViews = new Vector[] { vViews };

        // reports with a bursting schema cannot be run here
    	if (!hasNoBurstingSchema(currentReport[0]))
    		throw new JRScheduleException(2230044,
    								new String[] {currentReport[0]}, null);

        // Creates or reuses the engine only for this one view, so the other reports in the set get
        // no engines.
        if (!ensureEngineFor(currentReport[0], currentReport[1])) {
            return;
        }

        setEngine.setType(engineType);

        if (jrEngine.getToken() != null) {
            setEngine.setCPUToken(jrEngine.getToken());
        }

        try {
            beforeRunEngine(rptNames, vRptViews, jrEngine);
        } catch (Exception e) {
            jrEngine.handleError(e);

            return;
        }

        // Unlike runReport(), this does not call checkReportViews, so only the given view is
        // initialized.
        if (!checkJoinPath(1, rptNames,
                           vRptViews)) {
            return;
        }

        // With the SQL statement creator on, jrEngine's refresh listener is tied to the current
        // view.
        if (jrEngine.isEnableSQLStmtCreator()) {
            setEngine.addEngineRefreshListner(currentReport[0],
                                              currentReport[1],
                                              jrEngine.getRefreshListener());
        }

        setEngine.runReport(rptNames, vRptViews, runLevel, runParams);
    }

    /**
     * Runs the named reports, each on its current view. A null or empty list is logged and thrown
     * as JREngineErrorException before any engine work.
     */
    public void runReport(Vector reportNames)
                   throws JREngineErrorException, JRScheduleException {
        if ((reportNames == null) || (reportNames.size() == 0)) {
            jrEngine.logError(new JREngineErrorException(),
                              "void reports name list:" + reportNames);
            throw new JREngineErrorException();
        }

        if (setEngine != null) {
            if (setEngine.isRunning() || setEngine.isStopping()) {
                jrEngine.handleError(new JRStopEngineException());

                return;
            }
        }

        // The token is registered here and again inside getAllAvailableGroupFieldName, which also
        // releases it.
        if (jrEngine.getToken() != null) {
            jrEngine.getToken().register(jrEngine);
            jrEngine.getToken().checkToken(jrEngine, 0, true);
            jrEngine.setHasToken(1);
        }

        long lStart = System.currentTimeMillis();

        if ((jrEngine.getCurUniverse() == null) && !jrEngine.ensureLoaded()) {
            if (jrEngine.getToken() != null) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            return;
        }

        String[] rptName = (String[]) reportNames.toArray(new String[0]);
        Vector[] vRptViews = null;

        if (rptName != null) {
            // getAllAvailableGroupFieldName returns one single-element vector per report holding
            // that report's current view name, and throws JRScheduleException for an unknown name.
            vRptViews = getAllAvailableGroupFieldName(rptName);
            runReport(rptName, vRptViews);
        }
    }

    /**
     * Runs the given reports with the given views.
     */
    public void runReport(String[] rptName, Vector[] vRptViews)
                   throws JRScheduleException {
        if (setEngine != null) {
            if (setEngine.isRunning() || setEngine.isStopping()) {
                jrEngine.handleError(new JRStopEngineException());

                return;
            }
        }

        // Engines for exactly these report views are ensured before the bursting check.
        if (!ensureEngineFor(rptName, vRptViews)) {
            return;
        }

        // reports with a bursting schema cannot be run here
        for (int i = 0; i < rptName.length; i ++) {
        	if (!hasNoBurstingSchema(rptName[i]))
        		throw new JRScheduleException(2230044,
        								new String[] {rptName[i]}, null);
        }

        setEngine.setType(engineType);

        if (jrEngine.getToken() != null) {
            setEngine.setCPUToken(jrEngine.getToken());
        }

        try {
            beforeRunEngine(rptName, vRptViews, jrEngine);
        } catch (Exception e) {
            jrEngine.handleError(e);

            return;
        }

        // Passes true as the grid flag, so a runtime info stored under key 1 is applied to every
        // listed report.
        if (!initEngines(1, rptName,
                         vRptViews, true)) {
            return;
        }

        // test join
        String[] dsNames = setEngine.getUsedDataSetNames();

        if (isDhtml()) {
            JRInteractionException inter = null;

            try {
                // No current report or view is recorded in the breakpoint for this batch run.
                inter = findJoinPathInteraction(dsNames, null, null,
                                                rptName, vRptViews);
            } catch (BLException e1) {
                jrEngine.handleError(e1);

                return;
            }

            if (inter != null) {
                if (JRLog.isTrace(6)) {
                    JRLog.trace(6,
                                "need interact to select join path.");
                }

                jrEngine.handleError(inter);

                return;
            }
        }

        setEngine.runReport(rptName, vRptViews, runLevel, runParams);
    }

    /**
     * Returns true when any used data set of any listed report has record security, or when that
     * report's subreports have it. The subreport check runs only when the report has at least one
     * used data set.
     */
    private boolean hasRecSecurity(String[] rptName, Vector[] vRptViews) {
        ReportLogic reportLogic = ObjectLogicFactory.getReportLogic();
        JetRptReport rpt = null;

        for (int i = 0; i < rptName.length; i++) {
            rpt = reportSet.getReport(rptName[i]);

			List list = reportLogic.getUsedDataSet(rpt);
			Vector vDSet = new Vector(list);

            if (!vDSet.isEmpty()) {
                for (int k = 0; k < vDSet.size(); k++) {
                    if (((JetRptDataSet) vDSet.get(k)).hasRecSec() ||
                        reportLogic.hasRecSecInSubReport(rpt)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Template parsing is needed when parameters were found earlier, when record security applies,
     * when the catalog applies cross references (this also sets the runLevel field to 2), or when
     * the runLevel field is already 2. For example, runLevel 1 with no parameters, no record
     * security and no cross reference gives false.
     */
    private boolean checkParseTemplate(String[] rptName,Vector[] vRptViews)
    {
        boolean forParseTpl = false;
        if (hasParameters || hasRecSecurity(rptName, vRptViews)) {
            forParseTpl = true;
        } else {
            if (jrEngine.getCatalog()!=null&&jrEngine.getCatalog().isCrossRefApply()) {
                forParseTpl = true;

                runLevel = 2;
            } else {
                switch (runLevel) {
                case 2:
                    forParseTpl = true;
                    break;
                }
            }
        }

        if (JRLog.isTrace(6)) {
                       JRLog.trace(6,
                                   "JRSetEngine check parse template: " +
                                   forParseTpl + ", level is " + runLevel);
        }
        return forParseTpl;

    }
    /**
     * Scans the named data sets in order. For the first one whose mapping list source is 4 and
     * whose join check yields more than one path, it records a BreakPoint holding that data set's
     * index and returns an interaction exception listing the paths. It returns null when no choice
     * is needed. Each name must exist in reportSet, and such data sets must be
     * JetRptOnDemandDataSet.
     */
    private JRInteractionException findJoinPathInteraction(String[] dsNames,
                                                           String curRpt,
                                                           String curView,
                                                           String[] rptName,
                                                           Vector[] vRptViews)
                                                    throws BLException {
        if ((dsNames != null) && (dsNames.length > 0)) {
            for (int i = 0; i < dsNames.length; i++) {
                JetRptDataSet joinSet = reportSet.getDataSet(dsNames[i]);

                if (joinSet.getMappingListSrc() == 4) {
                    String[] joinfNames = (String[]) ((JetRptOnDemandDataSet) joinSet).getJoinNames()
                                                                                   .toArray(new String[0]);
                    // The formula names for that data set are passed to the join-path check
                    // together with the join field names.
                    String[] ffpFrmNames = setEngine.getDbFieldPass1FormulaNames(joinSet.getInstName());
                    JRInteractionException inter = null;
                    String[] joinPaths = DataTools.chkJoinPath(setEngine.getUniverse(),joinSet.getDataSourceName(),
                            joinSet.getQueryName(), joinfNames, ffpFrmNames);
                    // Zero or one join path leaves nothing to choose, so the scan goes on.
                    if ((joinPaths == null) || (joinPaths.length <= 1)) {
                        continue;
                    }

                    inter = new JRInteractionException(0,
                                                       joinPaths);

                    BreakPoint breakPoint = new BreakPoint(dsNames, i,
                                                           rptName, vRptViews,
                                                           curRpt, curView);
                    jrEngine.handleBreakPoint(breakPoint);

                    return inter;
                }
            }
        }

        return null;
    }

    /**
     * run report during deserializing.
     */
    public void runReport(RSDInfo rSDInfo) {
        // The engine is built from the RSD contents; nothing is loaded from the catalog or report
        // files.
        if (!prepareRsdInfo(rSDInfo)) {
            return;
        }

        setEngine.setType(engineType);

        if (jrEngine.getToken() != null) {
            setEngine.setCPUToken(jrEngine.getToken());
        }

        ReportSetCenter rsc = setEngine.getReportSetCenter();
        // Each opened report is run on its current view only, and each must have a ReportCenter,
        // since rc is used without a null check.
        String[] rName = setEngine.getReportSet().getOpenedRptNames();
        Vector[] vRptViews = new Vector[rName.length];

        ReportCenter rc = null;
        JetRptReport rpt = null;
        Vector tmp = null;

        for (int i = 0; i < rName.length; i++) {
            rc = rsc.getReportCenter(rName[i]);
            rpt = rc.getReport();
            tmp = new Vector();
            tmp.addElement(rpt.getCurViewName());
            vRptViews[i] = tmp;
        }

        // Engines are initialized at run level 1 before any view starts.
        if (!checkJoinPath(1, rName,
                      vRptViews)) {
            return;
        }

        String rptName = null;
        String viewName = null;

        for (int i = 0; i < rName.length; i++) {
            for (int j = 0; j < vRptViews[i].size(); j++) {
                rptName = rName[i];
                viewName = (String) vRptViews[i].elementAt(j);
                // Views are started one at a time; this call does not pass the stored run level or
                // parameters.
                setEngine.runReport(rptName, viewName);
            }
        }
    }

    /**
     * prepare report during deserializing
     */
    public void preRunReport(RSDInfo rSDInfo) {
        // Does the same preparation as runReport(RSDInfo) but stops after engine initialization,
        // without starting any view.
        if (!prepareRsdInfo(rSDInfo)) {
            return;
        }

        setEngine.setType(engineType);

        if (jrEngine.getToken() != null) {
            setEngine.setCPUToken(jrEngine.getToken());
        }

        ReportSetCenter rsc = setEngine.getReportSetCenter();
        String[] rName = setEngine.getReportSet().getOpenedRptNames();
        Vector[] vRptViews = new Vector[rName.length];

        ReportCenter rc;
        JetRptReport rpt;
        Vector tmp;

        for (int i = 0; i < rName.length; i++) {
            rc = rsc.getReportCenter(rName[i]);

            // Reports without a ReportCenter are skipped and leave a null entry in vRptViews.
            if (rc != null) {
                rpt = rc.getReport();
                tmp = new Vector();
                tmp.addElement(rpt.getCurViewName());
                vRptViews[i] = tmp;
            }
        }

        if (!checkJoinPath(1, rName, vRptViews)) {
            return;
        }

    }

    // Exporting functions.
    public boolean exportReport(int nExportType, String pDest, Hashtable ht) {
        return true;
    }

    public boolean exportCurrentReport(int nExportType, Hashtable ht) {
        return true;
    }

    public boolean exportReport(String rptName, int nExportType,
                                String viewName, Hashtable ht) {
        return true;
    }

    public boolean exportCurrentReport(String rptName, int nExportType,
                                       Hashtable ht) {
        return true;
    }

    // getting the parameters/group field vector
    public Vector getReportSetParams() {
        return null;
    }

    public Hashtable getReportsParams(Vector rptNames) {
        return null;
    }

    public Vector getCurrReportParams() {
        return null;
    }

    public boolean saveRst(int nExportType, String pDest) {
        return true;
    }

    public String getReportSetName() {
        return null;
    }

    /**
     * Null until a report set has been given or loaded, and after clearMem frees an internal set.
     */
    public JetRptReportSet getReportSet() {
        return reportSet;
    }

    public void setUniverse(JetUUniverse uni) {
    }

    /**
     * Finds which opened views use dsName before running it, runs the data set, then refreshes
     * each listed view that is still open in a report whose status is 0. For example, {"R1":
     * ["v1", "v3"]} with R1's opened views ["v1", "v2"] refreshes only R1/v1. A set engine must
     * exist.
     */
    public void runDataSet(String dsName) {
        Hashtable ht = setEngine.getUseRptView(ReportSetCenter.OPEN,
                                               dsName);

        try {
            setEngine.runDataSet(dsName, true);
        } catch (JRScheduleException e) {
            // A failed data set run is reported and no view is refreshed.
            jrEngine.handleError(e);

            return;
        }

        JetRptReport rpt;

        Vector vTmp;

        for (Enumeration e = ht.keys(); e.hasMoreElements();) {
            String rName = (String) e.nextElement();

            rpt = setEngine.getReport(rName);

            if (rpt.getStatus() != 0) {
                continue;
            }

            vTmp = (Vector) ht.get(rName);

            if ((vTmp == null) || (vTmp.size() == 0)) {
                continue;
            }

            String[] vName = rpt.getOpenedViewNames();

            for (int i = 0; i < vName.length; i++) {
                if (vTmp.contains(vName[i])) {
                    setEngine.refreshReport(rName, vName[i]);
                }
            }
        }
    }

    /**
     * A null view name is passed, leaving the choice of view to the set engine.
     */
    public void refreshReport(String reportId) {
        setEngine.refreshReport(reportId, null);
    }

    public void layoutReport(String dsName) {
    }

    /**
     * Finds the view engine for a report. A null viewName means the report's current view. It
     * returns null when there is no set engine, no engine for the report, or no report object.
     */
    JReportEngine findReportEngine(String reportId, String viewName) {
        if (setEngine != null) {
            JRSReportEngine en = setEngine.getReportEngine(reportId);

            if (en != null) {
                String vn = viewName;

                if (vn == null) {
                    JetRptReport rpt = en.getReport();

                    if (rpt == null) {
                        return null;
                    }

                    vn = rpt.getCurViewName();
                }

                return en.getViewEngine(vn);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // returns 0 on success, -1 otherwise
    public int getEngineErrorCode() {
        // Uses the current report of the loaded set; reportSet must not be null.
        return getEngineErrorCode(reportSet.getCurReportId());
    }

    public int getEngineErrorCode(String reportId) {
        // Uses the report's current view; the report must exist in reportSet.
        return getEngineErrorCode(reportId,
                                  reportSet.getReport(reportId).getCurViewName());
    }

    /**
     * Returns -1 when getting the communicator throws, when the JREngine has a last error, or when
     * there is no communicator, and 0 in single-thread mode. Otherwise the error is checked again
     * while holding the communicator's lock, because another thread may set it in the meantime; if
     * it is set, the communicator is faulted and -1 is returned.
     */
    public int getEngineErrorCode(String reportId, String viewName) {
        Communicator comm = null;

        try {
            comm = getCommunicator(reportId, viewName, true);
        } catch (Exception e) {
            return -1;
        }

        if ((jrEngine.lastError != null) || (comm == null)) {
            return -1;
        }

        if (jrEngine.getSingleThread()) {
            return 0;
        }

        synchronized (comm) {
            if (jrEngine.lastError == null) {
                return 0;
            }

            // Any exception from fault(), including a failed cast, is ignored, and -1 is still
            // returned.
            try {
                ((JCommunicator) comm).fault();
            } catch (Exception e1) {
            }

            return -1;
        }
    }

    /**
     * Returns the parameters of the reports chosen by runType after initializing their engines at
     * level 0 (the parameter level). A single report's vector is returned as the engine gives it,
     * which may be null. Several reports are merged in first-seen order with Vector.contains, so
     * R1 [p1, p2] and R2 [p2, p3] give [p1, p2, p3] when the two p2 objects are equal. A non-empty
     * result sets hasParameters.
     */
    Vector getParameterList(int runType) {
        jrEngine.clearLastError();

        if (!ensureEngine()) {
            return null;
        }

        setEngine.setType(engineType);

        if (!checkReportViews(0, runType)) {
            return null;
        }

        String[] rptNames = null;

        // The report choice repeats the one inside checkReportViews, so the parameters come from
        // the same reports that were just initialized.
        switch (runType) {
        case JREngine.RPT_STATUS_CURRENT:

            rptNames = new String[] { reportSet.getCurReportId() }; // get the current one

            break;

        case JREngine.RPT_STATUS_OPEN:
            rptNames = reportSet.getOpenedRptNames();

            break;

        case JREngine.RPT_STATUS_ALL:
            rptNames = reportSet.getAllReportsName();

            break;

        default:
            return null;
        }

        if ((rptNames == null) || (rptNames.length == 0)) {
            return null;
        }

        if (rptNames.length == 1) {
            Vector vp = setEngine.getParameters(rptNames[0]);

            if ((vp != null) && (vp.size() > 0)) {
                hasParameters = true;
            }

            return vp;
        } else {
            Vector vp = new Vector();
            Vector tmp;

            for (int i = 0; i < rptNames.length; i++) {
                tmp = setEngine.getParameters(rptNames[i]);

                for (int j = 0; (tmp != null) && (j < tmp.size()); j++) {
                    if (!vp.contains(tmp.get(j))) {
                        vp.add(tmp.get(j));
                    }
                }
            }

            if ((vp != null) && (vp.size() > 0)) {
                hasParameters = true;
            }

            return vp;
        }
    }

    /**
     * Like getParameterList, but returns a table from each report name to the names of its
     * parameters. A report with no parameters maps to an empty vector, so the result can look like
     * {"R1": ["p1", "p2"], "R2": []}. Entries must be ParamDesc objects. Unlike getParameterList,
     * it does not set hasParameters.
     */
    Hashtable getParameterMap(int runType) {
        jrEngine.clearLastError();

        if (!ensureEngine()) {
            return null;
        }

        setEngine.setType(engineType);

        if (!checkReportViews(0, runType)) {
            return null;
        }

        String[] rptNames = null;

        switch (runType) {
        case JREngine.RPT_STATUS_CURRENT:

            rptNames = new String[] { reportSet.getCurReportId() }; // get the current one

            break;

        case JREngine.RPT_STATUS_OPEN:
            rptNames = reportSet.getOpenedRptNames();

            break;

        case JREngine.RPT_STATUS_ALL:
            rptNames = reportSet.getAllReportsName();

            break;

        default:
            return null;
        }

        if ((rptNames == null) || (rptNames.length == 0)) {
            return null;
        }

        Hashtable ht = new Hashtable();

        if (rptNames.length == 1) {
            Vector vp = setEngine.getParameters(rptNames[0]);

            if ((vp == null)) {
                vp = new Vector();
            }

            Vector tmp = new Vector();

            for (int i = 0; i < vp.size(); i++) {
                tmp.add(((ParamDesc) vp.get(i)).getName());
            }

            ht.put(rptNames[0], tmp);

            return ht;
        } else {
            Vector vp, tmp;

            for (int i = 0; i < rptNames.length; i++) {
                vp = setEngine.getParameters(rptNames[i]);

                if ((vp == null)) {
                    vp = new Vector();
                }

                tmp = new Vector();

                for (int j = 0; j < vp.size(); j++) {
                    tmp.add(((ParamDesc) vp.get(j)).getName());
                }

                ht.put(rptNames[i], tmp);
            }

            return ht;
        }
    }

    /**
     * Returns parameters for the named reports, each on its current view, after initializing at
     * level 0. The merge follows the same rules as getParameterList. Unknown report names throw
     * JRScheduleException.
     */
    Vector getParamsForReports(String[] rptNames)
                        throws JRScheduleException {
        jrEngine.clearLastError();

        if (!ensureEngine()) {
            return null;
        }

        setEngine.setType(engineType);

        if ((rptNames == null) || (rptNames.length == 0)) {
            return null;
        }

        Vector[] vRptViews = getAllAvailableGroupFieldName(rptNames);

        if (!checkJoinPath(0, rptNames,
                      vRptViews)) {
            return null;
        }

        if (rptNames.length == 1) {
            Vector vp = setEngine.getParameters(rptNames[0]);

            if ((vp != null) && (vp.size() > 0)) {
                hasParameters = true;
            }

            return vp;
        } else {
            Vector vp = new Vector();
            Vector tmp;

            for (int i = 0; i < rptNames.length; i++) {
                tmp = setEngine.getParameters(rptNames[i]);

                for (int j = 0; (tmp != null) && (j < tmp.size()); j++) {
                    if (!vp.contains(tmp.get(j))) {
                        vp.add(tmp.get(j));
                    }
                }
            }

            if ((vp != null) && (vp.size() > 0)) {
                hasParameters = true;
            }

            return vp;
        }
    }

    /**
     * The selector value 2 is passed unchanged to getParameterList.
     */
    public Vector getParameters() {
        return getParameterList(2);
    }

    public void clearEngine() {
    }

    /**
     * Returns the communicator of a view engine. It returns null when there is no set engine, no
     * view engine, or when the JREngine does not cache loaded catalogs. With security and a
     * session id, the communicator is attached and, when createPfi is true and the engine has a
     * PageACL, wrapped in a PageFilter that exposes only the allowed pages. Without security, it
     * is attached only when the SQL statement creator, the DHTML pipeline and on-demand mode are
     * all off.
     */
    public Communicator getCommunicator(String reportId, String viewName,
                                        boolean createPfi) {
        if (setEngine == null) {
            return null;
        }

        JReportEngine engine = findReportEngine(reportId, viewName);

        if ((engine == null) || !jrEngine.isCacheLoadedCatalogs()) {
            return null;
        }

        Communicator comm = engine.getCommunicator();
        boolean support = engine.hasSecurity();

        if (comm != null) {
            if (support && (jrEngine.getSID() != null)) {
                jrEngine.attachCommunicator(comm);

                if (createPfi) {
                    PageACL pfa = engine == null ? null : engine.getPageACL();

                    if (pfa != null) {
                        int[] result;

                        if (jrEngine.getServerInfo() != null) {
                            Vector vGroups;

                            try {
                                // A server lookup failure leaves an empty group list, so only the
                                // session id is checked.
                                vGroups = jrEngine.getServerInfo()
                                                  .getUserGroups(jrEngine.getSID());
                            } catch (RptServerException e) {
                                vGroups = new Vector();
                            }

                            // The session id goes first, so SID "u1" with groups ["g1", "g2"] asks
                            // the ACL about ["u1", "g1", "g2"].
                            vGroups.insertElementAt(jrEngine.getSID(), 0);

                            String[] aGroups = new String[vGroups.size()];
                            vGroups.copyInto(aGroups);
                            result = pfa.get(aGroups);
                        } else {
                            result = pfa.get(jrEngine.getSID());
                        }

                        // No entry in the ACL gives a filter with no pages, not an unfiltered
                        // communicator.
                        if (result != null) {
                            comm = new PageFilter(comm, result);
                        } else {
                            comm = new PageFilter(comm, new int[0]);
                        }
                    }
                }
            } else if (!jrEngine.isEnableSQLStmtCreator() && !jrEngine.isDHtmlPipe() &&
                       !setEngine.isOnDemandReport()) {
                jrEngine.attachCommunicator(comm);
            }
        }

        return comm;
    }

    /**
     * Needs a set engine; it is not created here.
     */
    String[] getDrillMappingNames(String dsName, JetRptObject field) {
        return setEngine.getAvailableDrillMappingName(dsName, field);
    }

    /**
     * Creates the engine if needed, then reads the data set bound to the body of the current
     * report's current view and returns the group field names for it. It returns null only when no
     * engine could be created.
     */
    Vector getAvailableGroupFields() {
        if (setEngine == null) {
            ensureEngine();
        }

        if (setEngine == null) {
            return null;
        }

        setEngine.setType(engineType);

        String[] names = ReportTools.getCurrentReportName(reportSet);
        JetRptDataSet jrptDs = (JetRptDataSet) setEngine.getReportSetCenter()
                                                      .getReportCenter(names[0])
                                                      .getReportViewCenter(names[1])
                                                      .getReportView()
                                                      .getRptBody().dataSet.getObject();

        return Tools.toVector(setEngine.getAllAvailableGroupFieldName(jrptDs));
    }

    /**
     * Prepares a linked report view under a parent engine and asks the set engine to run it. With
     * style transfer, the parent view's style group is set on the JREngine before the engine is
     * ensured, so ensureEngineFor applies it. The report set takes the parent set engine's
     * universe, so the link uses the parent's catalog.
     */
    boolean runLinkReport(LinkInfo linkInfo, JReportEngine parentEngine) {
        String[] rptNames = new String[] { linkInfo.getRptName() };
        Vector[] vRptViews = new Vector[] { new Vector() };
        vRptViews[0].addElement(linkInfo.getViewName());

        if (linkInfo.isTransferStyle()) {
            String styleGroup = parentEngine.getReportViewCenter()
                                            .getStyleGroup();

            jrEngine.setStyleGroup(styleGroup);
        }

        if (!ensureEngineFor(rptNames, vRptViews)) {
            return false;
        }

        // Type, parent, link info and user name are set after ensureEngineFor, which does not set
        // the type, and before the join-path init reads them.
        setEngine.setType(JRptSetEngine.ENGINE_TYPE_LINK);
        setEngine.setParentEngine(parentEngine);
        setEngine.setLinkInfo(linkInfo);
        setEngine.setUserName(jrEngine.currentReportName);
        reportSet.setUniverse(parentEngine.getReportViewCenter()
                                          .getRptCenter()
                                          .getRptSetCenter()
                                          .getRptSetEngine()
                                          .getUniverse());
        setEngine.setKey(jrEngine.getKey());
        setEngine.setUID(jrEngine.getUID());
        setEngine.setCallerId(jrEngine.getExtraKey());

        if (!checkJoinPath(1, rptNames,
                      vRptViews)) {
            return false;
        }

        // Style NLS is applied only when the parent is not DHTML.
        if (!parentEngine.isDHTML()) {
            setEngine.applyStyleNls(linkInfo.getRptName(),
                                    linkInfo.getViewName());
        }

        setEngine.setSortMemorySize(sortMemorySize);

        // as for a run of the set (initReportSetEngine): the caller starts the view engine itself
        return setEngine.requestRunReport(rptNames, vRptViews);
    }

    /**
     * Prepares a detail view for a master engine in the same way as runLinkReport, but returns
     * true after initialization without requesting a run.
     */
    boolean runMasterDetail(MasterDetailInfo info, JReportEngine parent) {
        String[] rptName = new String[] { info.getDetailRptName() };
        Vector[] vRptViews = new Vector[] { new Vector() };
        vRptViews[0].addElement(info.getDetailViewName());

        if (!ensureEngineFor(rptName, vRptViews)) {
            return false;
        }

        setEngine.setType(JRptSetEngine.ENGINE_TYPE_DETAIL);
        setEngine.setParentEngine(parent);
        setEngine.setMasterDetailInfo(info);
        setEngine.setUserName(jrEngine.currentReportName);
        reportSet.setUniverse(parent.getReportViewCenter()
                                    .getRptCenter()
                                    .getRptSetCenter()
                                    .getRptSetEngine()
                                    .getUniverse());
        setEngine.setSortMemorySize(sortMemorySize);
        setEngine.setKey(jrEngine.getKey());
        setEngine.setUID(jrEngine.getUID());
        setEngine.setCallerId(jrEngine.getExtraKey());

        if (!checkJoinPath(1, rptName,
                      vRptViews)) {
            return false;
        }

        return true;
    }

    /**
     * Stop all report's engines and all other's thread.
     */
    public void stopReportSet() {
        Communicator comm;

        if (setEngine != null) {
            // Returning here means no report set has reached the engine yet, so there is nothing
            // to stop.
            if (setEngine.getReportSet() == null) {
                return; //has not load reportset yet.
            }

            String[] names = setEngine.getReportSet().getAllReportsName();

            // A second stop while stopping does nothing.
            if (setEngine.isStopping()) {
                return;
            }

            // stop() returns whether the engine should be cleared afterwards; communicators are
            // flagged in either case.
            boolean stopping = setEngine.stop();

            for (int i = 0; i < names.length; i++) {
                // A null view selects each report's current view, so only current-view
                // communicators are flagged.
                comm = getCommunicator(names[i], null, true);

                if (comm != null) {
                    comm.setBeStopping(true);
                }
            }

            if (stopping) {
                setEngine.clear();
            }
        }
    }

    /**
     * stop reports with all its views
     * @param names - the given names will be stopping
     */
    public void stopReport(String[] names, Vector[] views) {
        Communicator comm;

        if (setEngine != null) {
            if (setEngine.isStopping()) {
                return;
            }

            // With no views given, each report's current view is used. The lookup exception is
            // ignored, so views can stay null when the report set fails to load.
            if (views == null) {
                try {
                    views = getAllAvailableGroupFieldName(names);
                } catch (JRScheduleException e1) {
                }
            }

            boolean stopping = setEngine.stop(names, views);

            // Every listed view's communicator is flagged, not only the current one.
            for (int i = 0; i < names.length; i++) {
            	Vector vV = views[i];
            	for (int j = 0; j < vV.size(); j ++) {
	                comm = getCommunicator(names[i], (String)vV.get(j), true);
	
	                if (comm != null) {
	                    comm.setBeStopping(true);
	                }
            	}
            }

            if (stopping) {
                setEngine.clear();
            }
        }
    }

    /**
     * Returns null when no report set is loaded or the report is unknown.
     */
    private String getCurViewName(String reportName) {
        if (reportSet != null) {
            JetRptReport rptReport = reportSet.getReport(reportName);

            if (rptReport != null) {
                return rptReport.getCurViewName();
            }
        }

        return null;
    }

    /**
     * stop report with viewName
     * @param reportName
     * @param viewName
     */
    public void stopReport(String reportName, String viewName) {
        Communicator comm;

        if (setEngine != null) {
            if (setEngine.isStopping()) {
                return;
            }

            // A null view selects the report's current view, for both the stop and the
            // communicator flag.
            if (viewName == null) {
                viewName = getCurViewName(reportName);
            }

            boolean stopping = setEngine.stop(reportName, viewName);

            comm = getCommunicator(reportName, viewName, true);

            if (comm != null) {
                comm.setBeStopping(true);
            }

            if (stopping) {
                setEngine.clear();
            }
        }
    }

    /**
     * Returns whether any engine thread other than the current one is alive.
     */
    private boolean hasAliveThreads() {
        if (setEngine != null) {
            Thread[] aliveThreads = setEngine.getAllThreads();

            if ((aliveThreads != null) && (aliveThreads.length > 0)) {
                for (int i = 0; i < aliveThreads.length; i++) {
                    if (aliveThreads[i] == null) {
                        continue;
                    }

                    // The calling thread is excluded, so a stop started from an engine thread does
                    // not wait for itself.
                    if ((aliveThreads[i] != Thread.currentThread()) &&
                        aliveThreads[i].isAlive()) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * stop all the threads with the given time span
     * @param timeSpan
     */
    public void stopAllThreads(int timeSpan) {
        if (setEngine != null) {
            // The timeout is counted in 500 ms waits: timeSpan 2000 allows 4 waits, about 2 s, and
            // anything under 500 allows none, so live threads are stopped at once. An
            // InterruptedException does not count toward the limit.
            int END_TIME = timeSpan / 500;
            int WAIT_TIME = 500;
            int count = 0;

            synchronized (this) {
                while ((count < END_TIME) && hasAliveThreads()) {
                    try {
                        wait(WAIT_TIME);
                        count++;
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (JRLog.isTrace(6)) {
                JRLog.trace(6,
                            "wait stop threads in : " + (count * WAIT_TIME) +
                            "ms");
            }

            // The thread list is read again after waiting, so threads started during the wait are
            // included.
            Thread[] aliveThreads = setEngine.getAllThreads();

            if ((aliveThreads != null) && (aliveThreads.length > 0)) {
                for (int i = 0; i < aliveThreads.length; i++) {
                    if (aliveThreads[i] == null) {
                        continue;
                    }

                    if (aliveThreads[i].isAlive()) {
                        try {
                            if (JRLog.isTrace(6)) {
                                JRLog.trace(6,
                                            "stop thread: " +
                                            aliveThreads[i].toString());
                            }

                            // Any Throwable from stopping a thread is ignored, so the remaining
                            // threads are still handled.
                            aliveThreads[i].stop();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * stop all other threads with the given time span, then the given user
     * thread
     * @param thr
     * @param timeSpan
     */
    public void stopAllThreads(Thread thr, int timeSpan) {
        if (setEngine != null) {
            // The thread list is taken before waiting, so only threads that existed at the call
            // are stopped below.
            Thread[] aliveThreads = setEngine.getAllThreads();

            int END_TIME = timeSpan / 500;
            int WAIT_TIME = 500;
            int count = 0;

            synchronized (this) {
                while ((count < END_TIME) && hasAliveThreads()) {
                    try {
                        wait(WAIT_TIME);
                        count++;
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (JRLog.isTrace(6)) {
                JRLog.trace(6,
                            "wait stop threads in : " + (count * WAIT_TIME) +
                            "ms");
            }

            if ((aliveThreads != null) && (aliveThreads.length > 0)) {
                for (int i = 0; i < aliveThreads.length; i++) {
                    if (aliveThreads[i] == null) {
                        continue;
                    }

                    if (aliveThreads[i].isAlive()) {
                        try {
                            if (JRLog.isTrace(6)) {
                                JRLog.trace(6,
                                            "stop thread: " +
                                            aliveThreads[i].toString());
                            }

                            aliveThreads[i].stop();
                        } catch (Throwable e) {
                        }
                    }
                }
            }

            // The user thread is stopped last, and never when it is the caller.
            if ((thr != null) && (thr != Thread.currentThread())) {
                try {
                    if (JRLog.isTrace(6)) {
                        JRLog.trace(6,
                                    "stop user thread: " + thr.toString());
                    }

                    thr.stop();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Clears the engine's memory and drops it, so the next run builds a new engine. The report set
     * is freed only when it is not the one given through setReportSet.
     */
    public void clearMem() {
        if (setEngine != null) {
            setEngine.clearMem();
        }

        if ((reportSet != null) && (keptReportSet != reportSet)) {
            reportSet.free();
            reportSet = null;
        }

        setEngine = null;
    }

    /**
     * Returns false without a set engine; exceptions from the engine propagate to the caller.
     */
    boolean beforeRunEngine(String[] rptNames, Vector[] vRptViews,
                            EngineExecuter exec)
                     throws Exception {
        boolean result = false;

        if (setEngine != null) {
            result = setEngine.beforeRun(rptNames, vRptViews, exec);
        }

        return result;
    }

    Connection getDbConnection() {
        return dbConnection;
    }

    /**
     * Builds one single-element vector per report, holding its current view name, and loads the
     * report set first if needed. For example ["R1", "R2"] gives [[R1's current view], [R2's
     * current view]]. It returns null when the set cannot be loaded; an unknown name is logged and
     * thrown as JRScheduleException.
     */
    private Vector[] getAllAvailableGroupFieldName(String[] rptNames)
                                            throws JRScheduleException {
        if (jrEngine.getToken() != null) {
            jrEngine.getToken().register(jrEngine);
            jrEngine.getToken().checkToken(jrEngine, 0, true);
            jrEngine.setHasToken(1);
        }

        long lStart = System.currentTimeMillis();

        if ((reportSet == null) && !loadReportSet()) {
            if (jrEngine.getToken() != null) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            return null;
        }

        if (jrEngine.getToken() != null) {
            long elapse = System.currentTimeMillis() - lStart;
            jrEngine.getToken().checkToken(jrEngine, elapse, false);
            jrEngine.setHasToken(-1);
        }

        if (reportSet != null) {
            Vector[] vRptViews = new Vector[rptNames.length];

            for (int i = 0; i < rptNames.length; i++) {
                JetRptReport report = reportSet.getReport(rptNames[i]);

                if (report == null) {
                    jrEngine.logError(new JREngineErrorException(),
                                      "void report name " + rptNames[i]);
                    throw new JRScheduleException();
                }

                Vector v = new Vector();
                v.add(report.getCurViewName());
                vRptViews[i] = v;
            }

            return vRptViews;
        } else {
            return null;
        }
    }

    /**
     * A null instance name asks for the engine's default special fields.
     */
    SpecialFields getSpecialFields(String instName) {
        if (setEngine != null) {
            if (instName == null) {
                return setEngine.getSpecialFields();
            } else {
                return setEngine.getSpecialFields(instName);
            }
        } else {
            return null;
        }
    }

    /**
     * Uses the current view of the current report; returns null without an engine.
     */
    public PageACL getPageACL() {
        if (setEngine != null) {
            String rptName = reportSet.getCurReportId();
            String viewName = reportSet.getReport(rptName).getCurViewName();

            return setEngine.getPageACL(rptName, viewName);
        }

        return null;
    }

    public PageACL getPageACL(String rptName, String viewName) {
        if (setEngine != null) {
            return setEngine.getPageACL(rptName, viewName);
        }

        return null;
    }

    /**
     * Returns whether the current view of the current report has security.
     *
     * @return true/false
     */
    public boolean hasSecurity()
                        throws JRScheduleException {
        if (setEngine != null) {
            String rptName = reportSet.getCurReportId();
            String viewName = reportSet.getReport(rptName).getCurViewName();

            return setEngine.hasSecurity(rptName, viewName);
        }

        return false;
    }

    /**
     * Returns whether the given report view has security.
     *
     * @param rptName
     *            the report that user requests
     * @param viewName
     *            the active view of the given report
     * @return true/false
     */
    public boolean hasSecurity(String rptName, String viewName)
                        throws JRScheduleException {
        if (setEngine != null) {
            return setEngine.hasSecurity(rptName, viewName);
        }

        return false;
    }

    // run-level controling
    public void setRunLevel(int level, Map params) {
        runLevel = level;
        runParams = params;
    }

    public int getRunLevel() {
        return runLevel;
    }

    /**
     * Does nothing before a set engine exists.
     */
    public void notifyChangedParameter(String[] rptNames) {
        if (setEngine != null) {
            setEngine.notifyChangedParameter(rptNames);
        }
    }

    /**
     * Uses three JRScheduleException codes for three failures: no view engine found, the engine
     * has not run successfully, and an exception while reading the runtime info, which is kept as
     * the cause.
     */
    public ReportViewRuntimeInfo getReportViewRuntimeInfo(String rptName,
                                                          String viewName)
                                                   throws JRScheduleException {
        JReportEngine jreport = findReportEngine(rptName, viewName);

        if (jreport != null) {
            if (jreport.hasRunSuccess()) {
                try {
                    return jreport.getDataBufferRuntimeInfo();
                } catch (Exception e) {
                    throw new JRScheduleException(2230045,
                                                  e);
                }
            } else {
                throw new JRScheduleException(2230043);
            }
        } else {
            throw new JRScheduleException(2230042,
                                          new String[] { rptName, viewName },
                                          null);
        }
    }

    /**
     * Scheduling setup, serialized on lock. It does nothing for an empty name list. It stores the
     * name arrays, creates RST exporters and RSD savers, ensures engines for each report's current
     * view, and then runs the full run-level initialization. On success it asks the engine to run,
     * creates the engineApis table, and passes report descriptions to the exporters.
     */
    public void initReportSetEngine(String[] reportNames, String[] rstNames,
                                    boolean[] zipFlags, String[] rsdNames,
                                    boolean[] rsdZipFlags)
                             throws EngingPreinitException, JRScheduleException {
        synchronized (lock) {
            if ((reportNames == null) || (reportNames.length == 0)) {
                return;
            }

            this.reportNames = reportNames;
            this.rstNames = rstNames;
            this.rsdNames = rsdNames;
            this.zipFlags = zipFlags;

            if (rstNames != null) {
                try {
                    // Any failure while creating exporters is logged. Exporters created before the
                    // failure stay in the array, and the later slots stay null.
                    rstExporters = new RSTExporter[rstNames.length];

                    for (int i = 0; i < rstNames.length; i++) {
                        rstExporters[i] = RSTExporterFactory.createRSTExporter(1, rstNames[i]);
                    }
                } catch (VersionException e) {
                    JRLog.error(5, e);
                } catch (Throwable e) {
                    JRLog.error(5, e);
                }
            }

            if (rsdNames != null) {
                rsdSavers = new RSDSaveControler[rsdNames.length];

                for (int i = 0; i < rsdNames.length; i++) {
                    rsdSavers[i] = new RSDSaveControler(rsdNames[i]);

                    // Zip flags are optional and may be shorter than rsdNames; savers without a
                    // flag keep their default.
                    if ((rsdZipFlags != null) && (i < rsdZipFlags.length)) {
                        rsdSavers[i].hasToZip(rsdZipFlags[i]);
                    }
                }
            }

            // The token is released here only when the catalog load fails and a token exists;
            // loading continues either way.
            if ((jrEngine.getCurUniverse() == null) && !jrEngine.ensureLoaded() &&
                (jrEngine.getToken() != null)) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            // Null when the report set cannot be loaded.
            viewLists = getAllAvailableGroupFieldName(reportNames);

            if ((setEngine != null) &&
                (setEngine.isRunning() || setEngine.isStopping())) {
                jrEngine.handleError(new JRStopEngineException());

                return;
            }

            if (!ensureEngineFor(reportNames, viewLists)) {
                return;
            }

            setEngine.setType(engineType);

            if (jrEngine.getToken() != null) {
                setEngine.setCPUToken(jrEngine.getToken());
            }

            try {
                beforeRunEngine(reportNames, viewLists, jrEngine);
            } catch (Exception e) {
                jrEngine.logError(e, "Before Run engine failed . ");

                return;
            }

            long lStart = System.currentTimeMillis();
            // The steps from here repeat initEngines at level 1, but always apply the runtime info
            // of each report to its first view and do not run the InitReportCube conversion.
            initSetEngine();

            boolean forParseTpl = checkParseTemplate(reportNames, viewLists);

            if (setEngine != null) {
                for (int i = 0; i < reportNames.length; i++) {
                    RuntimeInfo runtimeInfo = jrEngine.getRuntimeInfo(reportNames[i]);

                    if (runtimeInfo != null) {
                        setEngine.setRuntimeInfo(reportNames[i],
                                                 (String) viewLists[i].get(0),
                                                 runtimeInfo);
                    }
                }

                setEngine.preinitEngine(reportNames, viewLists, forParseTpl);
            }

            if (setEngine != null) {
                setEngine.prepareRunningEnv();
            }

            long lEnd = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_PREININGINE, " + "[ELAPSED]: " +
                        (lEnd - lStart) + " [ms]");

            long lStart1 = System.currentTimeMillis();

            try {
                if (setEngine != null) {
                    setEngine.afterInitParameter(reportNames, viewLists, jrEngine);
                }
            } catch (Exception e) {
                jrEngine.logError(e,
                                  "init LEVEL_RUN_REPORT engine failed caused by afterInitParameter funtion error. ");

                return;
            }

            if (setEngine != null) {
                setEngine.initRunEngine(reportNames, viewLists, forParseTpl);
            }

            long lEnd1 = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_INENGINE, " + "[ELAPSED]: " +
                        (lEnd1 - lStart1) + " [ms]");

            // engineApis is created only when the run request succeeds; otherwise it keeps its
            // earlier value, which is null unless an earlier init set it.
            if ((setEngine != null) &&
                setEngine.requestRunReport(reportNames, viewLists)) {
                engineApis = new Hashtable();
            }

            if (rstExporters != null) {
                // Passes the report and view descriptions to the RST exporters.
                getAllDatabaseNames();
            }
        }
    }

    /**
     * Scheduling setup for a single bursting report, serialized on lock. It replaces reportNames
     * and viewLists with that report and its current view, builds the engine with the constructor
     * that takes the extra true argument, and performs the same run-level initialization as
     * initReportSetEngine. engineApis is created whenever an engine exists, and no run is
     * requested here.
     */
    void initBurstingReportEngine(String burstReportName)
                           throws EngingPreinitException, JRScheduleException {
        synchronized (lock) {
            if ((burstReportName == null) || (burstReportName.length() == 0)) {
                return;
            }

            this.burstReportName = burstReportName;

            if ((jrEngine.getCurUniverse() == null) && !jrEngine.ensureLoaded() &&
                (jrEngine.getToken() != null)) {
                jrEngine.getToken().checkToken(jrEngine, 0, false);
                jrEngine.setHasToken(-1);
            }

            if ((reportSet == null) && !loadReportSet()) {
                if (jrEngine.getToken() != null) {
                    jrEngine.getToken().checkToken(jrEngine, 0, false);
                    jrEngine.setHasToken(-1);
                }

                return;
            }

            // Read after the report set is loaded, so the current view can be found.
            String viewName = getCurViewName(burstReportName);
            reportNames = new String[] { burstReportName };
            viewLists = getAllAvailableGroupFieldName(reportNames);

            if ((setEngine != null) &&
                (setEngine.isRunning() || setEngine.isStopping())) {
                jrEngine.handleError(new JRStopEngineException());

                return;
            }

            if (!ensureEngineFor(burstReportName, viewName, true)) {
                return;
            }

            setEngine.setType(engineType);

            if (jrEngine.getToken() != null) {
                setEngine.setCPUToken(jrEngine.getToken());
            }

            try {
                beforeRunEngine(reportNames, viewLists, jrEngine);
            } catch (Exception e) {
                jrEngine.logError(e, "Before Run engine failed . ");

                return;
            }

            long lStart = System.currentTimeMillis();
            initSetEngine();

            boolean forParseTpl = checkParseTemplate(reportNames, viewLists);

            if (setEngine != null) {
                for (int i = 0; i < reportNames.length; i++) {
                    RuntimeInfo runtimeInfo = jrEngine.getRuntimeInfo(reportNames[i]);

                    if (runtimeInfo != null) {
                        setEngine.setRuntimeInfo(reportNames[i],
                                                 (String) viewLists[i].get(0),
                                                 runtimeInfo);
                    }
                }

                setEngine.preinitEngine(reportNames, viewLists, forParseTpl);
            }

            if (setEngine != null) {
                setEngine.prepareRunningEnv();
            }

            long lEnd = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_PREININGINE, " + "[ELAPSED]: " +
                        (lEnd - lStart) + " [ms]");

            long lStart1 = System.currentTimeMillis();

            try {
                if (setEngine != null) {
                    setEngine.afterInitParameter(reportNames, viewLists, jrEngine);
                }
            } catch (Exception e) {
                jrEngine.logError(e,
                                  "init LEVEL_RUN_REPORT engine failed caused by afterInitParameter funtion error. ");

                return;
            }

            if (setEngine != null) {
                setEngine.initRunEngine(reportNames, viewLists, forParseTpl);
            }

            long lEnd1 = System.currentTimeMillis();
            JRLog.trace(4,
                        "SCHEDULE_INENGINE, " + "[ELAPSED]: " +
                        (lEnd1 - lStart1) + " [ms]");

            if (setEngine != null) {
                engineApis = new Hashtable();
            }
        }
    }

    /**
     * Returns null without a set engine.
     */
    RawDataQueryCreator getRawDataQueryCreator(String dsName)
                                        throws JRScheduleException {
        if (setEngine != null) {
            return setEngine.getRawDataQueryCreator(dsName);
        }

        return null;
    }

    /**
     * Needs engineApis, so initBurstingReportEngine must have run first.
     */
    public ReportEngineAPI getBurstingReportEngineAPI()
                                               throws JRScheduleException {
        if (burstReportName != null) {
            return getReportEngineAPI(burstReportName);
        }

        return null;
    }

    // passes the report and view descriptions to the RST exporters
    private boolean getAllDatabaseNames() {
        Hashtable hReportInfo = new Hashtable();
        Hashtable hReportAttachInfo = new Hashtable();

        for (int i = 0; i < reportNames.length; i++) {
            String rptName = reportNames[i];
            JetRptReport report = setEngine.getReportSet().getReport(rptName);

            if (report != null) {
                // Each report's request info is a one-element array holding its display name.
                String[] reqInfo = new String[] { report.getDisplayName() };
                Vector vReqInfo = new Vector();
                vReqInfo.add(reqInfo);
                hReportAttachInfo.put(rptName, vReqInfo);

                Vector vViews = viewLists[i];
                Vector vReportViewsInfo = new Vector();

                if (vViews != null) {
                    for (int j = 0; j < vViews.size(); j++) {
                        String vName = (String) vViews.get(j);
                        // Each listed view becomes [view name, report description or "", display
                        // name of the report's current view or ""]; the current view object is
                        // read for every listed view. For example, R1 with no description, current
                        // view "Summary" and views ["v1"] gives ["v1", "", "Summary"].
                        String[] vrInfo = new String[3];
                        vrInfo[0] = vName;

                        if (report.getDescription() != null) {
                            vrInfo[1] = report.getDescription();
                        } else {
                            vrInfo[1] = "";
                        }

                        JetRptView viewObject = report.getCurrentViewObject();

                        if (viewObject.displayName.get() != null) {
                            vrInfo[2] = viewObject.displayName.get();
                        } else {
                            vrInfo[2] = "";
                        }

                        vReportViewsInfo.add(vrInfo);
                    }

                    hReportInfo.put(rptName, vReportViewsInfo);
                }
            }
        }

        // zipFlags follows rstExporters by index and must be at least as long.
        for (int i = 0; i < rstExporters.length; i++) {
            rstExporters[i].zipRST(zipFlags[i]);
            rstExporters[i].setReportInfos(hReportInfo);
            rstExporters[i].setReportAttachInfos(hReportAttachInfo);
        }

        return true;
    }

    /**
     * Returns the cached API object for a report, creating one bound to the report's current view
     * at the time of the first request. Later changes of current view do not rebind it. engineApis
     * must already exist.
     */
    public ReportEngineAPI getReportEngineAPI(String rptName)
                                       throws JRScheduleException {
        ReportEngineAPI api = (ReportEngineAPI) engineApis.get(rptName);

        if (api == null) {
            ReportEngineAPIImpl impl = new ReportEngineAPIImpl(rptName,
                                                               getCurViewName(rptName));

            if (reportSet != null) {
                JetRptReport report = reportSet.getReport(rptName);

                if (report != null) {
                    impl.setReportInfo(JREngine.getReportInfo(report));
                }
            }

            engineApis.put(rptName, impl);
            api = impl;
        }

        return api;
    }

    /**
     * Each exporter writes its file; the first exception stops the loop and propagates.
     */
    public boolean saveRST() throws Exception {
        for (int i = 0; i < rstExporters.length; i++) {
            rstExporters[i].saveRSTFile();
        }

        return true;
    }

    /**
     * For each saver, generates RSDInfo from the engine again and copies universe, images, names,
     * user, report infos, report sets, data set infos, bind infos, parameters, result sets, index
     * info, level-1 denied names and CLS info into it before writing. It returns the current
     * result without writing more when the universe or the report sets are missing, so savers
     * already written stay written.
     */
    public boolean saveRSD() throws Exception {
        boolean saved = false;

        for (int i = 0; i < rsdSavers.length; i++) {
            RSDInfo rsdInfo = setEngine.genRSDInfo();

            if (rsdInfo.getUniverse() == null) {
                return saved;
            }

            rsdSavers[i].setUniverse(rsdInfo.getUniverse());
            rsdSavers[i].setImages(rsdInfo.getImgMappingTable());

            String[] rptSetNames = rsdInfo.getRptSetNames();
            rsdSavers[i].setReportNames(rptSetNames);
            rsdSavers[i].setUserID(rsdInfo.getUserId());

            Map[] reportInfos = rsdInfo.getReportInfos();

            for (int j = 0; j < reportInfos.length; j++) {
                rsdSavers[i].setRptInfos(j, reportInfos[j]);
            }

            JetRptReportSet[] rptSets = rsdInfo.getRptSets();

            if ((rptSets == null) || (rptSets.length == 0)) {
                return saved;
            }

            for (int j = 0; j < rptSets.length; j++) {
                rsdSavers[i].setRptSet(j, rptSets[j]);
            }

            Vector[] dataSetInfos = rsdInfo.getDataSetInfos();

            for (int j = 0; j < dataSetInfos.length; j++) {
                rsdSavers[i].setDataSetinfos(j, dataSetInfos[j]);
            }

            Map[] bindInfos = rsdInfo.getBindInfos();

            for (int j = 0; j < bindInfos.length; j++) {
                Map bindInfo = bindInfos[j];

                for (Iterator it = bindInfo.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    rsdSavers[i].setBindInfo(j, key, (String[][]) bindInfo.get(key));
                }
            }

            rsdSavers[i].setParameter(rsdInfo.getParameter());

            Map[] resultSets = rsdInfo.getResultSet();

            // Result-set maps are indexed by report set name count, so getResultSet must return at
            // least that many maps.
            for (int j = 0; j < rptSetNames.length; j++) {
                Map resultSet = resultSets[j];

                for (Iterator it = resultSet.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    rsdSavers[i].setResultSet(j, key, (ResultSet) resultSet.get(key));
                }
            }

            rsdSavers[i].setIndexInfo(rsdInfo.getIndexInfo());

            String[] deniedBLNames = rsdInfo.getDeniedBLNames(1);

            if (deniedBLNames != null) {
                rsdSavers[i].setBCRCPermissions(1, deniedBLNames);
            }

            Map[] clsInfos = rsdInfo.getCLSInfo();

            for (int j = 0; j < clsInfos.length; j++) {
                Iterator it = clsInfos[j].keySet().iterator();

                // Only the first entry of each CLS map is passed to the saver.
                if (it.hasNext()) {
                    String key = (String) it.next();
                    rsdSavers[i].setCLSInfos(j, key, (CLSInfo) clsInfos[j].get(key));
                }
            }

            Hashtable hViewInfo = new Hashtable();
            Vector vViewInfo = new Vector();
            Map mainInfo = reportInfos[0];

            for (Iterator it = mainInfo.keySet().iterator(); it.hasNext();) {
                String rName = (String) it.next();
                Vector vViews = (Vector) mainInfo.get(rName);

                for (int j = 0; j < vViews.size(); j++) {
                    String vName = (String) vViews.get(j);
                    Communicator comm = getCommunicator(rName, vName, true);
                    vViewInfo = new Vector();

                    if (comm != null) {
                        vViewInfo.add(new String[] { vName, "", "" });
                    }
                }

                hViewInfo.put(rName, vViewInfo);
            }

            // saved becomes true after the first successful write.
            rsdSavers[i].write();
            saved = true;
        }

        return saved;
    }

    /**
     * Releases exporters, savers and the set engine under lock. An IOException from one saver is
     * logged and the others are still cleared. The report set itself is not freed here.
     */
    public void free() {
        synchronized (lock) {
            if (rstExporters != null) {
                for (int i = 0; i < rstExporters.length; i++) {
                    if (rstExporters[i] != null) {
                        rstExporters[i].clear();
                    }
                }

                rstExporters = null;
            }

            if (rsdSavers != null) {
                for (int i = 0; i < rsdSavers.length; i++) {
                    try {
                        if (rsdSavers[i] != null) {
                            rsdSavers[i].clear();
                        }
                    } catch (IOException e) {
                        JRLog.error(1, e);
                    }
                }

                rsdSavers = null;
            }

            if (setEngine != null) {
                setEngine.free();
                setEngine = null;
            }
        }
    }

    /**
     * Bound to one report name and the view name chosen when it was created. Each export copies
     * those names into the ExportInfo before delegating to the JREngine, and some exports keep the
     * file list the JREngine produced.
     */
    class ReportEngineAPIImpl implements ReportEngineAPI {
        String rptName;
        String viewName;
        /**
         * Each list is taken from the JREngine after the last export of its kind and stays null
         * until then.
         */
        private Vector phtmlFiles;
        private Vector ppdfFiles;
        private Vector pxlsFiles;
        private Vector prtfFiles;

        private Vector pxmlFiles;
        private ReportInfo reportInfo;

        ReportEngineAPIImpl(String rptName, String viewName) {
            this.rptName = rptName;
            this.viewName = viewName;
        }

        /**
         * Applies the report's runtime info and the JREngine's style group again just before the
         * request, so changes made since init take effect. It does nothing without a set engine.
         */
        public void runReport() {
            if (setEngine != null) {
                RuntimeInfo cRuntimeInfo = jrEngine.getRuntimeInfo(rptName);

                if (cRuntimeInfo != null) {
                    setEngine.setRuntimeInfo(rptName, viewName, cRuntimeInfo);
                }

                String styleGroup = jrEngine.getStyleGroup();

                if (styleGroup != null) {
                    setEngine.setStyleGroup(rptName, viewName, styleGroup);
                }

                setEngine.doRequestRunReport(rptName, viewName);
            }
        }

        public void ignoreRunReport() {
            if (setEngine != null) {
                setEngine.ignoreRequestRunReport(rptName, viewName);
            }
        }

        /**
         * Any Throwable from the bursting run is only logged.
         */
        public void runBurstingReport(DataBlock[] block) {
            if (setEngine != null) {
                try {
                    setEngine.doRequestRunBurstingReport(block);
                } catch (Throwable e) {
                    JRLog.error(1, e);
                }
            }
        }

        public Communicator getCommunicator() {
            return JRSetEngine.this.getCommunicator(rptName, viewName, true);
        }

        public boolean exportHtmlBodyToStream(ExportInfo info,
                                              OutputStream bodyStream,
                                              HtmlParameter par,
                                              String relativePath) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            return jrEngine.exportHtmlBodyToStream(info, bodyStream, par,relativePath);
        }

        /**
         * Sets the DHTML flag on the parameter and then uses the HTML export; unlike exportToHtml,
         * it does not keep the file list.
         */
        public boolean exportToDhtml(ExportInfo info, HtmlParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);
            par.setDhtml(true);
            return jrEngine.exportToHtml(info, par);
        }

        public boolean exportToHtml(ExportInfo info, HtmlParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            boolean result = jrEngine.exportToHtml(info, par);

            // The file list is kept whether or not the export succeeded.
            phtmlFiles = jrEngine.getAllHtmlFile();

            return result;
        }

        /**
         * Returns null when there is no communicator; otherwise the JREngine streams the pages and
         * reports completion to the listener.
         */
        public Filenames exportToHtmlPipe(ExportInfo info, HtmlParameter par,
                                          ExportFinishListener listener) {
            Communicator comm = getCommunicator();

            if (comm != null) {
                return jrEngine.htmlPipe((JCommunicator) comm, info, par,
                                         listener);
            }

            return null;
        }

        /**
         * Sends the bound view by mail together with one request entry (display name) and one
         * embedded entry [view, description or "", current view display name or ""], both keyed by
         * the report name. A page-filtered communicator is wrapped in ConvertToJCommunicator
         * first. Nothing is sent when the report is not in the set.
         */
        public void exportToMail(ExportInfo info, MailInformation mailInfo)
                          throws Exception {
            info.setReportName(rptName);
            info.setViewName(viewName);

            Hashtable hEmbeddedImages = new Hashtable();
            Hashtable hReportRequest = new Hashtable();
            JetRptReport report = JRSetEngine.this.getReportSet()
                                         .getReport(rptName);

            if (report != null) {
                // report request information
                String[] reqInfo = new String[] { report.getDisplayName() };
                Vector vReqInfo = new Vector();
                vReqInfo.add(reqInfo);
                hReportRequest.put(rptName, vReqInfo);

                // embedded image information
                Vector vEmbedfile = new Vector();
                Communicator comm = this.getCommunicator();

                if ((comm != null) && (comm instanceof PageFilter)) {
                    comm = new ConvertToJCommunicator((PageFilter) comm);
                }

                JFieldValueNLSManager nlsManger = JRSetEngine.this.getNlsManager(rptName, viewName);

                String[] embfile = new String[3];
                embfile[0] = viewName;

                if (report.getDescription() != null) {
                    embfile[1] = report.getDescription();
                } else {
                    embfile[1] = "";
                }

                JetRptView viewObject = report.getCurrentViewObject();

                if (viewObject.displayName.get() != null) {
                    embfile[2] = viewObject.displayName.get();
                } else {
                    embfile[2] = "";
                }

                vEmbedfile.add(embfile);
                hEmbeddedImages.put(rptName, vEmbedfile);

                jrEngine.exportToMail(comm, mailInfo, rptName, viewName,
                                      hEmbeddedImages, hReportRequest, nlsManger);
            }
        }
        
        public void exportToMultiMail(ExportInfo info, MailInfoTool parameter)
        throws Exception {
        	info.setReportName(rptName);
        	info.setViewName(viewName);
        	jrEngine.exportToMultiMail(parameter, info);
		}

        public boolean exportToPDF(ExportInfo info, PDFParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            // The PDF file list is kept after the call, whatever the result.
            boolean result = jrEngine.exportToPDF(info, par);

            ppdfFiles = jrEngine.getAllPdfFile();

            return result;
        }

        public boolean exportToFaxServer(ExportInfo info, String prompt_faxno,
                                         JRFaxServerInfo faxServerInfo,
                                         JRCoverInfo coverPageInfo)
                                  throws JRFaxServerException {
            info.setReportName(rptName);
            info.setViewName(viewName);

            return jrEngine.exportToFaxServer(info, prompt_faxno, faxServerInfo,
                                              coverPageInfo);
        }

        public boolean exportToPS(ExportInfo info, PSParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            return jrEngine.exportToPS(info, par);
        }

        public boolean exportToRtf(ExportInfo info, RtfParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            boolean result = jrEngine.exportToRtf(info, par);

            prtfFiles = jrEngine.getAllRtfFile();

            return result;
        }

        public boolean exportToText(ExportInfo info, TextParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            return jrEngine.exportToText(info, par);
        }

        public boolean exportToXls(ExportInfo info, ExcelParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            boolean result = jrEngine.exportToXls(info, par);
            pxlsFiles = jrEngine.getAllXlsFile();

            return result;
        }

        /**
         * A ClassNotFoundException is logged and false is returned; the file list is then not
         * updated.
         */
        public boolean exportToXML(ExportInfo info, XmlParameter par) {
            info.setReportName(rptName);
            info.setViewName(viewName);

            boolean result = false;

            try {
                result = jrEngine.exportToXML(info, par);
                pxmlFiles = jrEngine.getAllXMLFile();
            } catch (ClassNotFoundException e) {
                jrEngine.logError(e, "Exporting to XML failed . ");
            }

            return result;
        }

        /**
         * Frees only this view's resources in the set engine; the engine itself stays.
         */
        public void free() {
            if (setEngine != null) {
                setEngine.free(rptName, viewName);
            }

            JRLoggingUtil.removeNDC();
        }

        public Vector getAllHtmlFile() {
            return phtmlFiles;
        }

        public Vector getAllPdfFile() {
            return ppdfFiles;
        }

        public Vector getAllRtfFile() {
            return prtfFiles;
        }

        public Vector getAllXlsFile() {
            return pxlsFiles;
        }

        public Vector getAllXMLFile() {
            return pxmlFiles;
        }

        /**
         * Hands this view's communicator, catalog path and NLS manager to every RST exporter.
         * jrEngine's extra name is swapped for an indexed name during the call and restored on
         * both outcomes. A page-filtered communicator is wrapped in ConvertToJCommunicator, and
         * the file flag is not enabled for it. Returns false when there is no communicator.
         */
        public boolean exportRST()
                          throws Exception {
            String savedExtraName = jrEngine.getExtraName();
            // The index argument 0 gives the RST export a different extra name from the 2 used by
            // exportRSD.
            String indexedName = jrEngine.buildIndexedName(rptName, 0);
            jrEngine.setExtraName(indexedName);

            JetRptReport report = JRSetEngine.this.getReportSet().getReport(rptName);
            Communicator comm = jrEngine.getCommunicator(rptName, viewName);

            if (JRLog.isTrace(6) && (comm != null)) {
                JRLog.trace(6, "exportRST() : " + comm.isHighPrecision());
            }

            if (comm != null) {
                if (comm instanceof PageFilter) {
                    for (int i = 0; i < rstExporters.length; i++) {
                        // The report must be in the set, since its resource path is read without a
                        // check.
                        rstExporters[i].setCatalogPath(report.getResourcePath());
                        rstExporters[i].setCommunicators(rptName, viewName,
                                new ConvertToJCommunicator((PageFilter) comm));
                    }
                } else {
                    // The file flag is enabled only for an unwrapped communicator and is disabled
                    // again on the success path.
                    jrEngine.enableFileFlag(rptName, viewName);

                    for (int i = 0; i < rstExporters.length; i++) {
                        rstExporters[i].setCatalogPath(report.getResourcePath());
                        rstExporters[i].setCommunicators(rptName, viewName, comm);
                    }
                }

                JFieldValueNLSManager nlsManger = JRSetEngine.this.getNlsManager(rptName, viewName);

                if (nlsManger != null) {
                    for (int i = 0; i < rstExporters.length; i++) {
                        rstExporters[i].setNLSManager(rptName, viewName, nlsManger);
                    }
                }

                jrEngine.setExtraName(savedExtraName);
                jrEngine.disableFileFlag(rptName, viewName);

                return true;
            }

            jrEngine.setExtraName(savedExtraName);

            return false;
        }

        public boolean exportRSD()
                          throws Exception {
            String savedExtraName = jrEngine.getExtraName();
            // Uses index 2 for the indexed name, where exportRST uses 0.
            String indexedName = jrEngine.buildIndexedName(rptName, 2);
            jrEngine.setExtraName(indexedName);

            Communicator comm = jrEngine.getCommunicator(rptName, viewName);

            if (JRLog.isTrace(6) && (comm != null)) {
                JRLog.trace(6, "exportRSD() : " + comm.isHighPrecision());
            }

            if (comm != null) {
                if (comm instanceof PageFilter) {
                    for (int i = 0; i < rsdSavers.length; i++) {
                        // For a filtered communicator, the picture list comes from the original
                        // communicator inside the PageFilter, which must be a JCommunicator.
                        rsdSavers[i].setChangeByFMLImgList(rptName, viewName,
                                ((JCommunicator) ((PageFilter) comm).getOriginalComm()).getListOfPicName());
                    }
                } else {
                    jrEngine.enableFileFlag(rptName, viewName);

                    for (int i = 0; i < rsdSavers.length; i++) {
                        rsdSavers[i].setChangeByFMLImgList(rptName, viewName,
                                ((JCommunicator) comm).getListOfPicName());
                    }
                }

                JFieldValueNLSManager nlsManger = JRSetEngine.this.getNlsManager(rptName, viewName);

                if (nlsManger != null) {
                    for (int i = 0; i < rsdSavers.length; i++) {
                        rsdSavers[i].setNLSManager(rptName, viewName, nlsManger);
                    }
                }

                // Each saver records whether this view's communicator uses high precision.
                for (int i = 0; i < rsdSavers.length; i++) {
                    rsdSavers[i].setPrecision(rptName, viewName, comm.isHighPrecision());
                }

                jrEngine.setExtraName(savedExtraName);
                jrEngine.disableFileFlag(rptName, viewName);

                return true;
            }

            jrEngine.setExtraName(savedExtraName);

            return false;
        }

        public void setReportInfo(ReportInfo reportInfo) {
            this.reportInfo = reportInfo;
        }

        public ReportInfo getReportInfo() {
            return reportInfo;
        }
    }

    /**
     * Layout is done by the JREngine; this class only forwards the call.
     */
    public boolean relayout(String rName, RuntimeInfo runtimeInfo) {
        return jrEngine.relayout(rName, runtimeInfo);
    }

    /**
     * Runtime infos are kept on the JREngine, not here; the engines read them during init and
     * before each run.
     */
    public void setRuntimeInfo(HashMap runtimeInfos) {
        jrEngine.setRuntimeInfos(runtimeInfos);
    }

    public HashMap getRuntimeInfo() {
        return jrEngine.getRuntimeInfos();
    }

    public void setRuntimeInfo(String rName, RuntimeInfo runtimeInfo) {
        jrEngine.setRuntimeInfo(rName, runtimeInfo);
    }

    public RuntimeInfo getRuntimeInfo(String rName) {
        return jrEngine.getRuntimeInfo(rName);
    }

    /**
     * JNDI connections are looked up through ConnectionsBroker, which opens and drops its own
     * naming context, so no context is held here.
     */
    javax.naming.Context getJndiContext() {
        return null;
    }
}
