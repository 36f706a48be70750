package jet.rptservice.engine;

import com.mirevo.util.JRLog;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import jet.bean.JRCatalog;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.datasource.InputStreamFactory;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.ie.VersionException;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptOnDemandDataSet;
import jet.reportset.JetRptReportSet;
import jet.rptengine.EngineListener;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.exception.JRSInvalidTemplateException;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.pub.RSDInfo;
import jet.rptservice.util.DataTools;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUConnection;
import jet.universe.JetUFileQuery;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;
import jet.universe.businesslogic.BLException;
import jet.universe.dsdriver.UDSDriverFormatException;
import jet.universe.resultfile.CachedQueryResult;
import jet.universe.tools.UniverseTools;
import jet.util.Converter;

public class JRptSetEngine implements EngineListener {
    private String parentIndexName;

    private int count;

    private DynamicQueryInfo refreshQueryInfo;

    private boolean sysUserName;

    protected boolean isBatchRun;

    protected ReportSetCenter rptSetCenter;

    private RSDInfo rsdInfo;

    private TimeZone timeZone;

    private int initState = Converter.UNKNOWN;

    private int initParameterState = Converter.UNKNOWN;

    private String appendName;

    private String dynamicStyleName;

    private Hashtable parameterValueTable = new Hashtable<>();

    protected JetRptReportSet rptSet;

    protected JetUUniverse universe;

    private JRCatalog catalog;

    protected SecurityContext secCxt;

    /**
     * Builds the raw data query of a data set, with its mapping names, parameters and filters.
     */
    private JRawDataQuery genRawDataQuery(JDataEngine engine, int queryId, DataSetCenter rawDataSetCenter, boolean isDataBlock)
            throws JRScheduleException {
        // Returns null when the data set has neither db fields or pass-1 formulas nor constant
        // global formulas, and when its mapping style is 3; callers must handle a null query in
        // both cases.
        JRLog.trace(6, "JRptSetEngine.genRawDataQuery()...," + " rawDataId: " + queryId + " dataSetName: "
                + rawDataSetCenter.getDataSetName() + "useDataBlock: " + isDataBlock);

        String dataSetName = rawDataSetCenter.getDataSetName();
        JetRptDataSet dataSet = rptSet.getDataSet(dataSetName);
        String dataSourceName = dataSet.getDataSourceName();
        String queryName = dataSet.getQueryName();

        String mappings[] = null;

        JRawDataQuery dynQuery = null;
        rawDataSetCenter.setRawDataListener(new DataSetListener());

        ParameterValueList params = null;

        JRecordSecurityContainer recordSecurity = null;

        if (rawDataSetCenter.hasDbFieldOrPass1Formula()) {
            // A bursting data block takes precedence over RSD and every other source. A query
            // built from it never gets a record security or data set filter.
            if (isBursting() && isDataBlock) {
                DataBlock dataBlock = rawDataSetCenter.getDataBlock();
                try {
                    ResultSet rs = dataBlock.createResultSet();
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
            } else if (getType() == 3) {
                JRLog.trace(6, "goto detail engine, create dynamic query.");
                DynamicQueryInfo info = getUsedDynamicQueryInfo(dataSourceName);
                ResultSet rs = info.getResultSet();

                // Without a result set this source cannot be used, so the error is raised with no
                // cause attached.
                if (rs == null) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            null);
                }

                try {
                    // The result set is rewound so that the query starts at the first row even if
                    // it was read before. On a forward-only result set beforeFirst throws
                    // SQLException, which is reported as 220011.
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
                recordSecurity = rawDataSetCenter.getSecContainer();
                // Record security is built only when the container's category is not 0 and it does
                // not mark the data set as having no records for security. Otherwise iExpr stays
                // null and no row filter is added.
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

                String url = rptSetCenter.getDataDriver(dataSetName);
                // An empty driver or the marker "CatalogQuery" counts as no driver, so the data
                // set's own driver is tried. If that is also empty or the marker, the query is
                // built by mapping style below.
                if (url == null || url.length() == 0 || url.equals("CatalogQuery")) {
                    JRLog.trace(6, "get data driver from center is null.");
                    url = dataSet.dataDriver.get();
                }

                if (url != null && url.length() > 0 && !url.equals("CatalogQuery")) {
                    JRLog.trace(6, "data driver is not null.");
                    String filename = null;
                    try {
                        filename = getCachedResultFile(url);
                    } catch (UDSDriverFormatException e) {
                        throw new JRScheduleException(220053, new String[] { e
                                .getMessage() }, e);
                    }

                    JRLog.trace(6, "generate dynamic query based on " + "cached query result set. "
                            + "url: " + url + " file: " + filename);
                    try {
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
                    switch (style) {
                    case 1:
                        DynamicQueryInfo info = getUsedDynamicQueryInfo(dataSourceName);
                        try {
                            if (info != null && info.getQueryType() != -1) {
                                JetUQueriable query = universe.getQueriableByResourceName(dataSourceName, queryName);

                                // Dynamic query types 4 and 5 are used only for queriables that
                                // isSpecialQueriable accepts. For any other queriable the dynamic
                                // info is ignored, and the query reads from the data source with
                                // its stream factory, if one exists.
                                if ((info.getQueryType() != 4 && info.getQueryType() != 5)
                                        || isSpecialQueriable(query)) {
                                    JRLog.trace(6, "dynamic query info, create dynamic query.");
                                    dynQuery = createDynamicQuery(engine, queryId, rawDataSetCenter, info, false);
                                } else {
                                    JRLog.trace(6, "don't support connection and url, " + "ignore connection or url "
                                            + "and create data source query.");
                                    JRLog.trace(6, "dynamic query type: " + info.getQueryType());

                                    dynQuery = createDataSourceQuery(engine, queryId, rawDataSetCenter, false);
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
                            mappings = rptSetCenter.getDbFieldFormulaMappingFields(dataSetName);
                            // Joins are computed from the db field and formula mapping fields
                            // together with the join names of the on-demand data set.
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
                        // Style 3 data sets have no first interaction, so no query is built. The
                        // mapping, parameter and filter steps below are skipped.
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
                        // The record security filter is stored on the query here so that the
                        // filter step further down can read it back and AND it with the data set
                        // filter.
                        dynQuery.setFilters(iExpr);
                    }
                    dynQuery.setSecurityContext(secCxt);
                } catch (DSException e) {
                    throw new JRScheduleException(220011, new String[] { dataSetName },
                            e);
                }
            }
            // Whatever source was chosen above, the mapping names are the db field and formula
            // mapping fields of this data set.
            mappings = rptSetCenter.getDbFieldFormulaMappingFields(dataSetName);
        } else if (rawDataSetCenter.hasConstantGlobalFormula()) {
            try {
                dynQuery = createConstantFormulaQuery(engine, queryId, rawDataSetCenter, false);
            } catch (DSException e) {
                throw new JRScheduleException(220011, new String[] { dataSetName }, e);
            }
            // A constant-formula query maps the constant global formula names instead of db
            // fields.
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
            dynQuery.setMappingNames(mappings);
            JavaFormula javaFormula = rptSetCenter.getJavaFormula(dataSourceName);
            // The report instance name is set before the formula object is attached to the query.
            javaFormula.REPORT_NAME = rptSet.getInstName();
            dynQuery.setJavaFormula(javaFormula);

            JRLog.trace(6, "set java formula: " + javaFormula + " to raw data query, id: " + queryId);

            dynQuery.setBatchRun(isBatchRun);
            // No report parameter table is passed, so every value comes from the parameter buffer
            // or from the universe.
            params = getParameterValueList(dataSetName, null);
            dynQuery.setParameterValues(params);

            SpecialFields sp = getSpecialFields();
            // The same SpecialFields object is given to the data set center and to the query.
            rawDataSetCenter.setSpecialFields(sp);
            dynQuery.setSpecialFields(sp);
        } catch (DSException e) {
            throw new JRScheduleException(220011, new String[] { dataSetName }, e);
        }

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
                // getFilters must be read before setFilters(expr) below, because that call
                // replaces the record security filter stored on the query earlier. The final
                // filter is data set filter AND pre-filter AND record security filter.
                iExpr = (IBooleanExpression) dynQuery.getFilters();
                JRLog.trace(6, "record security filter: " + iExpr);
                if (iExpr != null)
                    expr = ReportTools.getAndExpression(expr, iExpr);
                JRLog.trace(6, "set raw data query filter, " + "id: " + dynQuery.getQueryId()
                        + " expression: " + expr);
                dynQuery.setFilters(expr);
            } catch (DSException e) {
                // Filter failures are reported as 220012, like record security failures. Query
                // creation failures use 220011.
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

    /**
     * Chooses mapping names in the same order as genRawDataQuery: db fields and pass-1 formulas
     * first, then constant global formulas. It throws when the data set is unknown and returns an
     * empty array, never null, when nothing is mapped.
     */
    public String[] getMappingNamesInRawQuery(String dataSetName) throws JRScheduleException {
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

    /**
     * Decides whether dynamic query types 4 and 5 may be applied. Queries qualify unless their
     * connection is XML or JDBC through the object driver. Procedures and file queries always
     * qualify, and any other queriable never does.
     */
    private boolean isSpecialQueriable(JetUQueriable query) {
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
        // parameterList keeps order and blocks repeats across the three passes. For example, query
        // parameters [A, B], mapped names [B, C] and used names [A, D] give A, B, C, D. Query
        // parameters are added as returned, without checking them against each other.
        Vector parameterList = new Vector();

        ReportSetCenter center;
        // A sub report takes its query parameters from the main report's center. Mapped and used
        // parameter names still come from this report's center.
        if (rptSetCenter.getRptSetEngine() instanceof JSubRptSetEngine) {
            JSubRptSetEngine subRptEngine = (JSubRptSetEngine) rptSetCenter.getRptSetEngine();
            center = subRptEngine.getMainRptSetEngine().getReportSetCenter();
        } else {
            center = rptSetCenter;
        }

        Vector param = null;
        try {
            param = center.getQueryParameters(dataSourceName, queryName);
        } catch (JRScheduleException e) {
        }
        if (param != null) {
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
        String paramNames[] = dataSetCenter.getMappingNames(1);
        if (paramNames != null && paramNames.length != 0) {// find parameters in query
            for (int i = 0; i < paramNames.length; i++) {
                // A mapped name is added only if it is not listed yet, the universe database
                // defines it as a parameter and a description is found. Otherwise it is skipped
                // without error.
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
        if (globalParams != null && globalParams.length > 0) {
            for (int t = 0; t < globalParams.length; t++) {
                // Used names are added even when getParamDesc returns null for them, unlike mapped
                // names.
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
        if (param != null) {
            paramDesc = (ParamDesc) param.get(paramName);
        }

        // Lookup order is the report parameter table, then the buffer, then the universe. An entry
        // found earlier hides later sources.
        if (paramDesc == null) {// already loaded from universe
            paramDesc = (ParamDesc) buff.get(paramName);
        }

        if (paramDesc == null) {// load from universe
            paramDesc = UniverseTools.getParamDesc(paramName, getUniverse());
            // The universe result is stored in the parameter manager's buffer before it is
            // returned.
            getParameterManager().getParamBuff().put(paramName, paramDesc);
        }
       
        return paramDesc;
    }

    protected int getRawDataId() {
        // The raw data id is the serial number kept by the report set center.
        return rptSetCenter.getSerialNo();
    }

}
