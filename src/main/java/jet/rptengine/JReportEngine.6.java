package jet.rptengine;

import com.mirevo.util.JRLog;

import guitools.toolkit.Unit;

import java.awt.Dimension;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.datastream.DSSubStream;
import jet.exception.EngingPreinitException;
import jet.exception.FormulaSyntaxErrorException;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.SubLinkProcessor;
import jet.universe.JetUConnection;
import jet.universe.JetUJDBCConnection;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.engine.UQueryEngine;
import jet.util.CPUToken;
import jet.util.DbValueComparer;
import jet.util.EngineErrorListener;
import jet.util.EngineExecuter;
import jet.util.IntKeyHashtable;
import jet.util.JURL;
import jet.util.tokenChecker;

import toolkit.db.gui.ConnectionsBroker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {
    public JCommunicator communicator;

    protected Vector listeners;

    String clientName;

    static CPUToken TYPE_CONTAINER_FILTER_IEXPRESSION;
    boolean __sys__MODIFIEDDATE = true;
    int __sys__MODIFIEDTIME = -1; // token state: -1 none, 0 waiting, > 0 holding
    Vector activeCount;
    Vector add;
    private IntKeyHashtable addReportEngine = new IntKeyHashtable();
    private IntKeyHashtable afterInitParameter = new IntKeyHashtable();
    protected boolean bInitRun = false;

    private LinkInfo afterRun = null;
    private JSubLinkContainer append = null;
    private MasterDetailInfo bFirstRun = null;
    private JDetailContainer beforeRun = null;
    protected SubLinkProcessor subLinkProcessor = null;

    protected GTAccessor gtAccessor = null;
    protected CubeCursorAccessor cursorAccessor = null;
    protected final Object lock = new Object();
    protected boolean canUsed = true;
    private volatile boolean canGetCubeCursor = false;
    Hashtable canGetGroupQuery;
    protected boolean bRestart = false;
    private boolean checkDataContainer = false;


    protected IExpression getRptFilter(JetRptDataContainer curDataContainer) throws JRScheduleException {
        IExpression iExpression = null;
        // Type 1 builds the filter from the sublink container and type 2 from the master/detail
        // link. Any other type has no report filter and gets null.
        if (getType() == 1) {
            iExpression = ReportTools.getIExpression(curDataContainer, append, subLinkProcessor, getUniverse());
        } else if (getType() == 2) {
            iExpression = bRestart(curDataContainer);
        }
        return iExpression;
    }

    protected void refreshParamValuesUsingRptFilter() {
        // This uses the same type split as getRptFilter. Sublink values or detail parameter values
        // are written into the matching report parameters.
        if (getType() == 1) {
            applySubLinkParams(append);
        } else if (getType() == 2) {
            bInitRun(beforeRun);
        }
    }

    void applySubLinkParams(JSubLinkContainer childLinkContainer) {
        if (childLinkContainer == null) {
            return;
        }
        List subLinks = childLinkContainer.getSubLinks();
        if (subLinks == null || subLinks.size() <= 0)
            return;
        DbValueComparer valueCom;
        for (int i = 0, n = subLinks.size(); i < n; i++) {
            valueCom = (DbValueComparer) subLinks.get(i);
            String colName = valueCom.getColumnName();
            // Parameters are looked up by the upper-cased column name, so a sublink column
            // "region" sets the parameter REGION. Columns with no matching parameter are only
            // traced.
            ParamDesc paramDes = getParameter(colName.toUpperCase());
            if (paramDes != null) {
                paramDes.set(valueCom.getValue());
            } else {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "Parameter"+ colName + "in sublink have not used in report");
                }
            }
        }
    }

    void bInitRun(JDetailContainer beforeRun) {
        if (beforeRun == null) {
            return;
        }
        Map paramValues = beforeRun.getParamValues();
        if (paramValues == null || paramValues.size() <= 0) {
            return;
        }
        // The keys are copied out before the loop. Each map value must be a DbValue.
        String[] keys = (String[]) paramValues.keySet().toArray(new String[0]);
        for (int i = 0, n = keys.length; i < n; i++) {
            String colName = keys[i];
            ParamDesc paramDes = getParameter(colName.toUpperCase());
            if (paramDes != null) {
                paramDes.set((DbValue) paramValues.get(colName));
            } else {
                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, "Parameter"+ colName + "in sublink have not used in report");
                }
            }
        }
    }

    public boolean hasFilterInfoForAction(JetRptDataContainer curDataContainer) {
        boolean bHas = false;
        if (isApplyBrowserFilter(curDataContainer)
                && rptViewCenter.getBrowseFilter(curDataContainer.getInstName()) != null)
            bHas = true;
        return bHas;
    }

    public boolean isApplyBrowserFilter(JetRptDataContainer curDataContainer) {
        boolean apply = false;
        DataSet rptDataSet = ReportTools.getDataSet(curDataContainer);
        if (rptDataSet != null) {
            String dsName = rptDataSet.getName();
            DataSetCenter dataSetCenter = getReportSetCenter().getDataSetCenter(dsName);
            if (dataSetCenter != null)
                apply = dataSetCenter.isApplyBrowseFilter();
        }
        return apply;
    }

    /**
     * find a filter information through a filter node type.
     */
    public IExpression getIExpressionInFilter(JetRptDataContainer curDataContainer, int type, ContainerInfo containerInfo) throws JRScheduleException {
        IExpression rtnFilter = null;
        IExpression filterInfo = null;
        IExpression sipleExp;

        // An unknown type returns null before containerInfo is consulted.
        try {
            // according filter node type
            if (type == RptFilterInfoContainer.TYPE_REPORT_FILTER) {
                sipleExp = this.getRptFilter(curDataContainer);
            }
            // datacontaiener filter
            else if (type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION){
                sipleExp = ReportTools.getDataContainerLogic(curDataContainer).getIExpression(curDataContainer);
            }
            // datacontaiener filter drill
            else if (type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL){
                sipleExp = ReportTools.getDataContainerLogic(curDataContainer).getDrillIExpression(curDataContainer);
            }
            // browse filter
            else if (type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER){
                sipleExp = rptViewCenter.getBrowseFilter(curDataContainer.getInstName());
            } else
                return rtnFilter;
            if (containerInfo != null)
                filterInfo = (IExpression) containerInfo.getFilterInfo(type);

            // combines all filter information.
            if (filterInfo instanceof IBooleanExpression)
                rtnFilter = ReportTools.getAndExpression(sipleExp, (IBooleanExpression) filterInfo);
            else
                rtnFilter = sipleExp;

        } catch (ConditionException e) {
            // Condition errors are rethrown as 225002 naming the container.
            throw new JRScheduleException(225002,
                    new String[]{" DataContainer [" + curDataContainer.getInstName() + "]"}, e);
        }
        return rtnFilter;
    }

    /**
     * find a filter information through a filter node type.
     */
    public Hashtable getBranchToFilter(JetRptDataContainer curDataContainer, int type, ContainerInfo containerInfo) throws JRScheduleException {
        Hashtable rtBranchToFilter = null;
        Hashtable filterInfo = null;
        Hashtable sipleExp;
        // according filter node type
        if (type == RptFilterInfoContainer.TYPE_REPORT_FILTER) {
            // getrpt filter so will only have report filter
            sipleExp = this.getBranchToFilter(curDataContainer);
            // combines all filter information.
            if (containerInfo != null)
                filterInfo = (Hashtable) containerInfo.getFilterInfo(type);
            rtBranchToFilter = ReportTools.mergeBranchToFilter(sipleExp, filterInfo);
        }
        return rtBranchToFilter;
    }

    public Hashtable getBranchToFilter(JetRptDataContainer curDataContainer) throws JRScheduleException {
        Hashtable hash = null;
        // Returns null unless this is a type 1 engine with a sublink container. Otherwise a fresh
        // table is filled for this container.
        if (getType() == 1 && append != null) {
            hash = new Hashtable();
            String dataContainerName = curDataContainer.getInstName();
            ContainerInfo containerInfo = getContainerInfo(dataContainerName);
            ReportTools.getBranchToFilter(dataContainerName, containerInfo == null ? null : containerInfo.fldToBranch,
                    containerInfo == null ? null : containerInfo.fmlToBranch, append, hash, getParameters(), getUniverse());
        } else
            return hash;
        return hash;
    }

    // master/detail relationship filter
    private IExpression bRestart(JetRptDataContainer curDataContainer) throws JRScheduleException {
        IExpression iExpression = null;
        // There is no filter without both link infos, or when this container is not among the
        // master/detail targets.
        if (bFirstRun == null || beforeRun == null) {
            return iExpression;
        }
        String name = curDataContainer.getInstName();
        Vector targets = bFirstRun.getTargetCompName();
        if (targets != null && targets.contains(name))
            try {
                iExpression = ReportTools.getExpression(beforeRun, getUniverse());
            } catch (ConditionException ex) {
                throw new JRScheduleException(225002,
                        new String[]{" DataContainer [" + curDataContainer.getInstName() + "]"}, ex);
            }
        return iExpression;
    }

    protected boolean hasFilterInfo(JetRptDataContainer curDataContainer) {
        if (super.hasFilterInfo(curDataContainer))
            return true;
        // Subreport engines stop after the inherited check. The report filter is considered only
        // for other engines.
        if (this instanceof JSubReportEngine)
            return false;
        // only in JReportEngine
        return hasRptFilter(curDataContainer);
    }



    public ContainerInfo getContainerInfo(String curDataContainerName) {
        // get container information.
        ContainerInfo ci = null;
        if (rptViewCenter != null)
            ci = rptViewCenter.getContainerInfo(curDataContainerName);
        return ci;
    }

    public synchronized Group getGroupTree(JetRptDataContainer thisDataContainer, JSubLinkContainer append,
            boolean drillthrough) throws JRScheduleException, JRStopEngineException {
        // Stop is checked before the accessor is touched, so a stopping engine throws 225026
        // instead of building a group tree.
        if (isStopping()) {
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, name() + " STOP In JReportEngine.getGroupTree().");
            }
            throw new JRStopEngineException(225026, new String[] { "engine is stopped when getting group  tree." }, null);
        }
        return gtAccessor.getGroupTree(thisDataContainer, append, drillthrough);
    }

    // supports doc groups
    public Group getGroupTree(JetRptDataContainer curDataContainer, int docGroupIdx) throws JRScheduleException,
            JRStopEngineException {
        Group gt = null;
        JetRptDataContainer dc = checkDataContainer(curDataContainer);
        // Returns null when checkDataContainer finds no container.
        if (dc != null)
            gt = gtAccessor.getGroupTree(dc, docGroupIdx);
        return gt;
    }

    public DbColDesc getSQLType(String colName) {
        return getSQLType(dataSourceName, uQueryName, colName);
    }

    public DbColDesc getSQLType(String clsName, String uqueryName, String colName) {
        return universe.getSQLType(clsName, uqueryName, colName);
    }

    protected DbColDesc getSQLType(ContainerInfo containerInfo, String name) {
        DbColDesc desc = null;
        // Containers with an unknown data set type get null.
        if (containerInfo.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            desc = getSQLType(containerInfo.dataSourceName, containerInfo.uQueryName, name);
            desc.setColName(name);
        }
        return desc;
    }

    protected DbColDesc getMeasureSQLType(ContainerInfo containerInfo, String name) {
        DbColDesc desc = null;
        if (containerInfo.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            MeasureInfo info = (MeasureInfo) getBLNodeByName(containerInfo, name);
            JetRptFormula rptFormula = null;
            try {
                rptFormula = ReportTools.buildRptFormula(name, info,
                      containerInfo.parseEngine == null ? null : containerInfo.parseEngine.getFormulaContainer());
            } catch (FormulaSyntaxErrorException fe) {
                // A measure formula with a syntax error is logged and gives null. A formula that
                // did not parse also leaves the result null.
                if (JRLog.isError(2)) {
                    JRLog.error(2, fe);
                }
                return null;
            }
            if (rptFormula.formulainfo.parseOK) {
                desc = rptFormula.getColDesc();
                desc.setColName(name);
            }
        }
        return desc;
    }

    /**
     * 0 maps to ASC and 1 to DESC. Any other value gives null.
     */
    public static String mapOrderToDBMS(int type) {
        String orderStr = null;

        switch (type) {
            case 0:
                orderStr = "ASC";
                break;
            case 1:
                orderStr = "DESC";
                break;
            default:
                break;
        }

        return orderStr;
    }

    public int getFetchingCount() {
        return 0;
    }

    public int getGroupingCount() {
        return 0;
    }

    /**
     * Returns 0 before a communicator exists, -1 once the engine has finished, and otherwise the
     * current page number.
     */
    public int getPagingCount() {
        if (communicator == null)
            return 0;

        if (communicator.isEngineFinished())
            return -1;

        return communicator.getCurPageNum();
    }

    /**
     * @see #isNoRecord(JetRptDataContainer)
     */
    public boolean isNoRecord() throws JRStopEngineException, UnsupportedOperationException {
        return false;
    }

    /**
     * check if no result for the data container this time
     */
    public boolean isNoRecord(JetRptDataContainer holder) throws JRStopEngineException {
        // This starts as true. So a missing data engine, a container that cannot get a group
        // query, a missing cursor or group, and any DSException or JRScheduleException all report
        // no record.
        boolean noRecord = true;
        try {
            if (dataEngine != null && canGetGroupQuery(holder)) {
                // for cube report
                if (holder instanceof JetRptCTCrossTab
                        && canGetCubeCursor((JetRptCTCrossTab) holder)) {
                    if (cursorAccessor != null) {
                        CubeCursor cur = cursorAccessor
                                .getCubeViewCursor((JetRptCTCrossTab) holder);
                        if (cur != null)
                            noRecord = cur.isNoRecord();
                    }
                } else {
                    int queryId = getQueryId(holder);
                    Group group = dataEngine.getResult(queryId);
                    if (group != null)
                        noRecord = group.isNoRecord();
                }
            }
        } catch (DSException e) {
            if (JRLog.isError(2))
            {JRLog.error(2, new String[]{ "DSException in JReportEngine.isNoRecord(..)" }, e);}
        } catch (JRScheduleException e) {
            if (JRLog.isError(2))
            {JRLog.error(2, new String[]{ "JRScheduleException in JReportEngine.isNoRecord(..)" }, e);}

        }

        return noRecord;
    }

    public Dimension getAppletSize() {
        // The applet width and height are stored in report units and converted to pixels here.
        return new Dimension(Unit.convertUnitToPixel(rptReport.iNAppletWidth),
                Unit.convertUnitToPixel(rptReport.iNAppletHeight));
    }

    // returns the record recycler
    public DSObjectRecycler getRecycler() {
        return ((JDataStream) communicator.getMainDataStream()).getRecycler();
    }

    public void setSubLink(Vector collection) {
    }

    public DbValue getReturnValue(String colName, int sLink) throws JRStopEngineException {
        // The column name is upper-cased before reading the last record of sublink stream sLink.
        return ((DSSubStream) getCommunicator().getDataStream(sLink)).getLastRecord().getCell(colName.toUpperCase());
    }

    /**
     * This action string goes to JURL as it is, without the "@" parameter substitution that
     * afterRun and afterInitParameter get, and exceptions from exec propagate. Returns true when
     * no action is set.
     */
    public boolean beforeRun(EngineExecuter executer) throws Exception {
        boolean prograss = true;
        String str = rptReport.beforeRun.get();
        if (str != null && str.length() != 0) {
            JURL url = new JURL(str, executer);
            url.setClientName(clientName);
            prograss = url.exec(); // continue prograss
        }
        return prograss;
    }

    public boolean afterRun() {
        return afterRun(getRptSetEngine().getEngineExecuter());
    }

    /**
     * Failures of the afterRun action are never thrown. Each registered listener gets noteError
     * with code 1, and the method still returns true, because prograss keeps its initial value
     * when exec throws.
     */
    public boolean afterRun(EngineExecuter executer) {
        if (JRLog.isTrace(5)) {
            long a = System.currentTimeMillis();
            JRLog.trace(5, name() + " afterRun In JReportEngine!!! Begin at:" + new Timestamp(a));
        }
        boolean prograss = true;
        String strAction = rptReport.afterRun.get();

        Exception callbackFailed = null;
        try {
            // if action is existing.
            if (strAction != null && strAction.length() != 0) {
                JURL url = beforeRun(strAction, executer);
                prograss = url.exec(); // continue prograss
            }
        } catch (Exception e) {
            callbackFailed = e; // prepare to note to listeners
        } finally {
            // sending error to listeners
            if (callbackFailed != null && listeners != null) {
                int count = listeners.size();
                for (int i = 0; i < count; i++) {
                    ((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(),
                            callbackFailed, 1,
                            "Failed to call afterRun!");
                }
            }
        }
        return prograss;
    }

    /**
     * Unlike afterRun, exceptions from the action propagate to the caller. Returns true when no
     * action is set.
     */
    public boolean afterInitParameter(EngineExecuter executer) throws Exception {
        boolean prograss = true;
        String str = rptReport.afterInitParameter.get();
        if (str != null && str.length() != 0) {
            JURL url = beforeRun(str, executer);
            prograss = url.exec(); // continue prograss
        }
        return prograss;
    }

    // builds the URL with @parameter references resolved and the client name set
    JURL beforeRun(String str, EngineExecuter executer) throws Exception {
        JURL url = new JURL(str, executer);
        String[] params = url.getParams();
        if (params != null) {
            String param;
            for (int i = 0; i < params.length; i++) {
                // Only entries that start with "@" are replaced. For example, "@region" looks up
                // the parameter REGION and becomes its display value in the default locale. An
                // unknown name is logged and left as written.
                if (params[i].startsWith("@")) {
                    param = params[i].substring(1).toUpperCase();
                    ParamDesc pdesc = getParameter(param);
                    if (pdesc != null) {
                        params[i] = pdesc.getDisplayValue(pdesc.getValue(), Locale.getDefault());

                    } else {
                        if (JRLog.isError(2))
                        {JRLog.error(2, "Can not find parameter : " + param);}
                    }
                }
            }
        }
        url.setClientName(clientName);
        return url;
    }

    public boolean preinitEngine() throws EngingPreinitException {
        // Holding lock makes the canUsed check and the preinitialization one step. The name info
        // is set before super.preinitEngine runs. Returns false without initializing when canUsed
        // is false.
        synchronized (lock) {
            boolean bInit = false;
            if (canUsed) {
                super.setNameInfo(name());
                bInit = super.preinitEngine();
            }
            return bInit;
        }
    }

    public JavaFormula getJavaFormula() {
        return getJavaFormula(rptReport.getRptBody());
    }

    public JavaFormula getJavaFormula(JetRptDataContainer holder) {
        // Returns null when the container lookup fails or has no container info. The failure is
        // logged, not thrown.
        JavaFormula javaFormula = null;
        try {
            JetRptDataContainer curDataContainer = checkDataContainer(holder);
            ContainerInfo containerInfo = rptViewCenter.getContainerInfo(curDataContainer.getInstName());
            if (containerInfo != null) {
                javaFormula = containerInfo.javaFormula;
            }
        } catch (JRScheduleException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return javaFormula;
    }

    public Connection getUsedConnection() {
        // A runtime connection always wins. Otherwise strURL, strUID, strPSWD and strJdbcDriver
        // take priority over the design-time JDBC settings, and only the null ones are filled from
        // the data source's JDBC connection. Broker failures are logged and give null.
        Connection usedConn = getConnection();
        String url = strURL, uName = strUID, pwd = strPSWD, driver = strJdbcDriver;
        if (usedConn != null) {
            return usedConn;
        } // jetact use connection if contain
        // runtime no connection so use design connection
        JetUConnection connection = null;
        JetUJDBCConnection jdbc = null;
        connection = universe.getDatabase(dataSourceName).getConnection();
        if (connection != null && connection instanceof JetUJDBCConnection) {
            jdbc = (JetUJDBCConnection) connection;
            if (url == null)
                url = jdbc.getURL();
            if (uName == null)
                uName = jdbc.getUID();
            if (pwd == null)
                pwd = jdbc.getPSWD();
            if (driver == null)
                driver = jdbc.getJdbcDriver();
        }
        try {
            usedConn = ConnectionsBroker.getConnection(url, uName, pwd, driver, jdbc.getTransactionIsolation(), jdbc
                    .getReadOnly());
        } catch (SQLException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        } catch (ClassNotFoundException e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }
        return usedConn;
    }

    public void setToken(jet.util.CPUToken token) {
        this.TYPE_CONTAINER_FILTER_IEXPRESSION = token;
        // A non-null token clears __sys__MODIFIEDDATE and registers this engine with it. A null
        // token is only stored.
        if (token != null) {
            __sys__MODIFIEDDATE = false;
            token.register(this);
        }
    }

    public void setHasToken(int n) {
        // The token state follows the field's rule: above 0 is holding, 0 is waiting, and anything
        // else is neither.
        __sys__MODIFIEDTIME = n;
    }

    public boolean hasToken() {
        return __sys__MODIFIEDTIME > 0;
    }

    public boolean inWait() {
        return __sys__MODIFIEDTIME == 0;
    }

    public int getIOTime() {
        return 0;
    }

    public long getDataIOTime(JetRptDataContainer holder) throws JRScheduleException, JRStopEngineException {
        // A DSException from the data engine is rethrown as 225001 naming the container. The
        // result is 0 when there is no data engine.
        long iotime = 0;
        try {
            Object obj = (JetRptDataSet) ReportTools.getDataSet(holder);
            if (obj instanceof JetRptHDSDataSet)
                return iotime;
            // no IO time for HDS data sets
            if (dataEngine != null) {
                int queryId = getQueryId(holder);
                iotime = dataEngine.getIOTime(queryId);
            }
        } catch (DSException e) {
            throw new JRScheduleException(225001, new String[] { " DataContainer ["
                    + holder.getInstName() + "]" }, e);
        }
        return iotime;
    }

    public void addFinishedListener(FinishedListener callbackObject) {
        // The list is created on first use. A listener already present is not added twice.
        if (activeCount == null)
            activeCount = new Vector(3);
        if (!activeCount.contains(callbackObject))
            activeCount.addElement(callbackObject);
    }

    public void addRefreshListener(EngineRefreshListener listener) {
        // The list is created on first use. A listener already present is not added twice.
        if (add == null)
            add = new Vector(3);
        if (!add.contains(listener))
            add.addElement(listener);
    }

    public String getInnerJoinCnd() {
        return null;
    }

    public String getWhereCnd() {
        return "";
    }

    public UQueryEngine getQueryEngine() {
        return null;
    }

    public IntKeyHashtable getColsInRptTable() {
        // This returns the engine's own table, not a copy, so changes made by callers are seen
        // here.
        return addReportEngine;
    }

    public IntKeyHashtable getWidthFldInTable() {
        // This returns the engine's own table, not a copy.
        return afterInitParameter;
    }

}
