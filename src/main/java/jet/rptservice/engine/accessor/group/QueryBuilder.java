/*
 * Builds the data-engine query for one report data container. build() checks group parameters and
 * collects extra mapped fields first. It then creates either an HDS query (createHdsQuery) or a
 * group query (createGroupQuery) that sits on a raw data query; that raw query is shared, taken
 * from the group-root container, or copied and re-prepared locally. Both paths start from a chain
 * of GroupModel objects built by createGroupModel, which uses inheritedGroupModel and
 * buildGroupModels, then order formulas with prepareFormulaQueue, attach browser sorts and lay out
 * record columns. Intermediate results are written to and read back from the shared ContainerInfo,
 * so the order of calls inside each path matters.
 */
package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.Env;
import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.datasource.InputStreamFactory;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;
import jet.formula.SpecFormulaInfo;
import jet.naming.EnumerationConstant;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSubReport;
import jet.report.chart.JetRptChartPlatform;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JCommunicator;
import jet.rptengine.JGroupInitializer;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.MappingFldsParseTool;
import jet.rptengine.RptFilterInfoContainer;
import jet.rptengine.RptFormulaContainer;
import jet.rptengine.RuntimeDataSourceInfo;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.PartialData;
import jet.rptservice.engine.infocenter.PartialDataSet;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.CalculationTool;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUWhereFormula;
import jet.universe.engine.UFakeHDSColumn;
import jet.universe.engine.UFakeHDSTable;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.ParameterNotResolved;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.IntVector;
import jet.util.TreeIterater;

import toolkit.db.DM;

/**
 * Keeps only the accessor and its data engine as fields; per-container results are written to the
 * ContainerInfo passed into each method, so the same builder is reused across containers.
 */
public class QueryBuilder {
    /**
     * Supplies the report engine, parameters, universe, container infos, report-set engine and new
     * query ids used throughout this class.
     */
    GTAccessor accessor = null;
    /**
     * Taken from the accessor once in the constructor and used to create group, raw-data and HDS
     * queries and to look up existing queries by id.
     */
    JDataEngine dataEngine = null;

    public QueryBuilder(GTAccessor accessor) {
        this.accessor = accessor;
        this.dataEngine = accessor.dataEngine;
    }

    /**
     * Builds, registers and returns the query for one data container. An HDS data set gets a
     * JHDSQuery; any other data set gets a JGroupQuery whose base is a raw data query or an
     * iterative query. DSException and ConditionException are rethrown as JRScheduleException with
     * the container name, and a null query also ends in a JRScheduleException instead of being
     * returned.
     */
    public JQuery build(JetRptDataContainer container, JSubLinkContainer Slc, boolean firstTime, ContainerInfo info)
            throws JRScheduleException, JRStopEngineException {
        JQuery query = null;

        String dataContainerInstName = container.getInstName();
        // Timing values are filled only when the matching trace level is on, so with tracing off
        // they stay 0 and are not logged.
        long preTim = 0;
        long rawDataPrepare = 0;

        if (JRLog.isTrace(5)) {
            preTim = System.currentTimeMillis();
        }

        // Stays -1 until a query exists; it is then used for trace output and as the key of the
        // QueryRuntimeInfo registered at the end.
        int gid = -1;
        try {

            // check group parameter values
            checkGroupParamValues(info);
            // When group parameters are cached, their names are not passed to collectMappingNames,
            // so no extra field parsing is started for them here.
            boolean cacheGroupP = info.isCacheGroupP();
            // Decides below whether the group query reads from the existing raw data query (true)
            // or from a private copy prepared for this container (false).
            boolean cacheRawData = info.isCache();

            JReportEngine rptEngine = accessor.reportEngine;

            Vector mappingNames = null;
            // Only a subreport engine contributes mapping names, taken from the partial data set
            // that the subreport link needs from this container's data set.
            if (rptEngine instanceof JSubReportEngine) {
                JetRptSubReport subReport = ((JSubReportEngine) rptEngine).getRptSubReport();
                mappingNames = getMappingNamesInSubLink(info, subReport);
            }

            Vector tmp = null;
            if (!cacheGroupP) {
                tmp = info.getGroupParams();
            }
            Hashtable fields = null;
            // Extra field parsing runs only when there are sublink mapping names or uncached group
            // parameters. Both vectors are replaced by empty ones when null so collectMappingNames
            // can iterate them. When neither list has entries, fields stays null and the query
            // builders skip the dynamic-mapping step.
            if ((mappingNames != null && mappingNames.size() > 0) || (tmp != null && tmp.size() > 0)) {
                if (mappingNames == null) {
                    mappingNames = new Vector();
                }
                if (tmp == null) {
                    tmp = new Vector();
                }
                fields = collectMappingNames(info, mappingNames, tmp);
            }

            if (info == null) {
                // return no queries
            } else {
                // The sublink container is pointed at this container's data set before filter
                // expressions are derived from it below.
                if (Slc != null) {
                    Slc.setDataSet(ReportTools.getDataSet(info.getContainer()));
                }

                // 用于H维数据集构建查询模型
                if (info.getDataSetType() == ContainerInfo.DATASET_HDS) {
                    // The HDS path builds its own group model, record model and filters inside
                    // createHdsQuery, and raw-data caching is recorded as off for it.
                    query = createHdsQuery(info, Slc, fields);
                    gid = query.getQueryId();
                    cacheRawData = false;
                    if (JRLog.isTrace(5)) {
                        String name = name();
                        JRLog.trace(5, name + "\t... Register Query(hdsQuery): Build hds query, for dataContainer["
                                + dataContainerInstName + "], hdsQId = " + gid);
                    }
                }
                // 用于普通数据集构建查询模型
                else {
                    // 分组引擎的查询条件组合
                    IExpression expr = ReportTools.getIExpression(container, Slc, accessor.getSubLinkProcessor(), accessor.getUniverse());
                    // The sublink filter for this container is combined with the sublink filter
                    // already stored on the group-root container's info, but only when this
                    // container inherits data and the root and its info can be found. The combined
                    // expression is saved on info under the sublink filter type.
                    int type = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK;
                    IExpression sublinkExpr = null;
                    JetRptDataContainer rtc = null;
                    ContainerInfo rtci = null;
                    if (container.dataInherit.get()) {
                        rtc = accessor.reportEngine.getGroupRootContainer(container);
                        if (rtc != null) {
                            rtci = accessor.getContainerInfo(rtc.getInstName());
                            if (rtci != null) {
                                sublinkExpr = (IExpression) rtci.getFilterInfo(type);
                            }
                        }
                    }
                    // Only a boolean filter from the root is ANDed in; any other expression kind
                    // returned for the root leaves expr unchanged.
                    if (sublinkExpr instanceof IBooleanExpression) {
                        expr = ReportTools.getAndExpression(expr, (IBooleanExpression) sublinkExpr);
                    }
                    if (JRLog.isTrace(5)) {
                        JRLog.trace(5, name()
                                + ", Get record lever filter(TYPE_CONTAINER_FILTER_SUBLINK) for dataContainer ["
                                + dataContainerInstName + "] : " + expr);
                    }
                    info.setFilterInfo(type, expr);

                    // Creates the group query from the group model, formula queue and record
                    // layout prepared on info; fields carries the dynamically parsed DB names and
                    // formulas, or null.
                    JGroupQuery gQuery = createGroupQuery(info, fields);
                    query = gQuery;
                    gid = query.getQueryId();

                    // The full record-level filter is info's own record-level filter ANDed with
                    // the sublink expression, or just info's filter when there is no sublink
                    // expression. It is run through ReportTools.cloneIExpression before being set
                    // on the group query.
                    IExpression fullRecordLevelFilter = null;
                    if (expr != null) {
                        fullRecordLevelFilter = ReportTools.getAndExpression(info.getRecordLevelFilter(), (IBooleanExpression) expr);
                    } else {
                        fullRecordLevelFilter = info.getRecordLevelFilter();
                    }
                    if (fullRecordLevelFilter != null) {
                        fullRecordLevelFilter = ReportTools.cloneIExpression(fullRecordLevelFilter);
                        gQuery.setRecordLevelFilter(fullRecordLevelFilter);
                        if (JRLog.isTrace(5)) {
                            JRLog.trace(5, name() + ", Get record lever filter(TOTAL):  for dataContainer ["
                                    + dataContainerInstName + "] : " + fullRecordLevelFilter);
                        }
                    }

                    // The browser filter is looked up only when the accessor says it applies to
                    // this container. It is stored on info and set on the group query as the
                    // after-max-record filter, separate from the record-level filter above.
                    if (accessor.isApplyBrowserFilter(container)) {
                        type = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER;
                        IExpression expression1 = accessor.reportEngine.getIExpressionInFilter(container, type, rtci);
                        info.setFilterInfo(type, expression1);
                        if (JRLog.isTrace(5)) {
                            JRLog.trace(5, name()
                                    + ", Get record lever filter(TYPE_CONTAINER_FILTER_BROWSER) for dataContainer ["
                                    + dataContainerInstName + "] : " + expression1);
                        }
                        if (expression1 != null) {
                            expression1 = ReportTools.cloneIExpression(expression1);
                            gQuery.setAfterMaxRecordFilter(expression1);
                            if (JRLog.isTrace(5)) {
                                JRLog.trace(5, name() + ", Get AfterMaxRecordFilter:  for dataContainer ["
                                        + dataContainerInstName + "] : " + expression1);
                            }
                        }
                    }

                    // Id of the query the group query will read from; set in either caching branch
                    // below.
                    int rid = -1;

                    JRawDataQuery rQuery = null;
                    boolean needRDSRPrepare = false;
                    // Without data inheritance, or when no group-root container was found, the
                    // shared raw data query for the data set is used and needRDSRPrepare is set so
                    // the data set is run first. An inheriting container instead finds the root's
                    // current group query and takes the raw data query behind it through
                    // getOriginalBaseId, leaving needRDSRPrepare false.
                    if (!container.dataInherit.get()) {
                        rQuery = accessor.getShareRawDataQuery(container);
                        needRDSRPrepare = true;
                    } else {
                        if (rtc != null) {
                            int groupQueryId = accessor.getCurrQueryId(rtc);

                            JGroupQuery rootGroupQuery = (JGroupQuery) dataEngine.getQuery(groupQueryId);

                            int baseQueryId = rootGroupQuery.getOriginalBaseId();

                            rQuery = (JRawDataQuery) dataEngine.getQuery(baseQueryId);
                        } else {
                            rQuery = accessor.getShareRawDataQuery(container);
                            needRDSRPrepare = true;
                        }
                    }

                    // Neither source produced a raw data query; reported as JRScheduleException
                    // 225024 with the container name.
                    if (rQuery == null) {
                        throw new JRScheduleException(225024, new String[] { dataContainerInstName }, null);
                    }
                    String dataSourceName = info.getDataSourceName();
                    // Runtime data source info for the data source name; its Java formula class is
                    // used in both caching branches below to build the JavaFormula.
                    RuntimeDataSourceInfo rdsfi = (RuntimeDataSourceInfo) accessor.reportEngine
                            .getRuntimeDataSourceInfo().get(dataSourceName);
                    CalculationTool calculationTool = null;

                    // Cached mode reuses the raw data query directly, so rid is its own id. For
                    // the shared query, the data set is run through the report-set engine first,
                    // and rid is added to info's report-set raw query ids only when it is not
                    // already there, so that list holds each id once.
                    if (cacheRawData) {
                        rid = rQuery.getQueryId();
                        if (needRDSRPrepare) {
                            String dsName = ReportTools.getDataSet(container).getName();
                            long prepareStart = 0;
                            if (JRLog.isTrace(4)) {
                                prepareStart = System.currentTimeMillis();
                            }
                            JRptSetEngine rptSetEngine = accessor.getRptSetEngine();
                            rptSetEngine.runDataSet(dsName, false);
                            if (JRLog.isTrace(4)) {
                                rawDataPrepare = System.currentTimeMillis() - prepareStart;
                            }

                            IntVector rids = info.getRptSetRQueryIds();
                            if (rids == null) {
                                rids = new IntVector();
                                info.setRptSetQueryIds(rids);
                            }
                            if (!rids.contains(rid)) {
                                rids.addElement(rid);
                            }
                        }

                        // Tells the accessor that this raw query id feeds the given group query
                        // id.
                        accessor.collectLocalRawQueryInfo(rid, gQuery.getGroupQueryId());
                        if (JRLog.isTrace(5)) {
                            String name = name();
                            JRLog.trace(5, name + "\t... Register Query(rQuery): Get sent raw data query, rid = " + rid
                                    + ", for dataContainer[" + dataContainerInstName + "], gid = " + gid);
                        }

                        // Constant formulas and by-record pass-0 formulas are gathered into one
                        // HashVector keyed by formula name. When any exist, a CalculationTool is
                        // created over the raw query with a new id, the parameters, the Java
                        // formula, the universe, data source and query name; it may later supply
                        // an iterative query for the group query to read from.
                        FormulaQueue calculateFormulas = gQuery.getFormulaQueue();
                        HashVector calcFormulas = new HashVector();
                        Vector constantFormulas = calculateFormulas.getConstFmlQueue();
                        Vector pass1Formulas;

                        if (constantFormulas != null) {
                            for (int i = 0; i < constantFormulas.size(); i++) {
                                JetRptFormula fm = (JetRptFormula) constantFormulas.elementAt(i);
                                calcFormulas.put(fm.getName(), fm);
                            }
                        }
                        pass1Formulas = calculateFormulas.getByRecordQueue(0);
                        if (pass1Formulas != null) {
                            for (int i = 0; i < pass1Formulas.size(); i++) {
                                JetRptFormula fm = (JetRptFormula) pass1Formulas.elementAt(i);
                                calcFormulas.put(fm.getName(), fm);
                            }
                        }

                        if (calcFormulas != null && calcFormulas.size() > 0) {
                            JavaFormula ff = accessor.buildJavaFormula(rdsfi.getJavaFormulaClass());
                            calculationTool = new CalculationTool(nextQueryId(), rQuery, dataEngine, calcFormulas,
                                    accessor.getParameters(), ff, accessor.getUniverse(), info.getDataSourceName(),
                                    info.getQueryName());
                        }
                    } else {
                        // Non-cached mode copies the raw query under a new id, re-prepares it with
                        // this container's Java formula, fast-pass flag and parameters, and
                        // prepares it alone on the data engine. A boolean full record-level filter
                        // is handed to the copy as its filter and removed from the group query; a
                        // non-boolean filter stays on the group query.
                        IBooleanExpression be = null;
                        rid = nextQueryId();
                        JRawDataQuery newRQuery = (JRawDataQuery) rQuery.copy(rid);

                        if (fullRecordLevelFilter instanceof IBooleanExpression) {
                            be = (IBooleanExpression) fullRecordLevelFilter;
                            gQuery.setRecordLevelFilter(null);
                        }
                        JavaFormula ff = accessor.buildJavaFormula(rdsfi.getJavaFormulaClass());
                        rePrepareRawDataQueryInfo(container, newRQuery, be, ff);
                        JRawDataQuery[] queries = new JRawDataQuery[] { newRQuery };
                        long prepareStart = 0;
                        if (JRLog.isTrace(4)) {
                            prepareStart = System.currentTimeMillis();
                        }
                        dataEngine.prepareQuery(queries);
                        if (JRLog.isTrace(4)) {
                            rawDataPrepare = System.currentTimeMillis() - prepareStart;
                        }
                        // The private raw query id is registered against the group query id
                        // through RegisterLocalRawQueryId, not collectLocalRawQueryInfo as in the
                        // cached branch.
                        accessor.RegisterLocalRawQueryId(rid, gQuery.getGroupQueryId());
                        if (JRLog.isTrace(5)) {
                            String name = name();
                            JRLog.trace(5, name + "\t... Register Query(rQuery): Build a new raw data query, rid = "
                                    + rid + ", for dataContainer["
                                    + dataContainerInstName + "], gid = " + gid);
                        }
                    }

                    // A CalculationTool exists only in cached mode. When it needs an iterative
                    // query, the group query's base id and raw data query are both switched to
                    // that iterative query. Otherwise the base id is rid, which is the shared
                    // query or the private copy from above.
                    if (calculationTool != null && calculationTool.needBuildIterativeQuery()) {
                        JIterativeQuery iQuery = calculationTool.createIterativeQuery();
                        ((JGroupQuery) query).setBaseId(iQuery.getQueryId());
                        ((JGroupQuery) query).setRawDataQuery(iQuery);
                        if (JRLog.isTrace(5)) {
                            String name = name();
                            JRLog.trace(5, name + "\t... Register Query(iQuery): Build a new jiterative query, jid = "
                                    + iQuery.getQueryId() + ", for dataContainer[" + dataContainerInstName + "], gid = "
                                    + gid);
                        }
                    } else {
                        ((JGroupQuery) query).setBaseId(rid);
                    }

                    if (JRLog.isTrace(4)) {
                        String name = name();
                        JRLog.trace(4, 5225012, new Object[] { name, dataContainerInstName,
                                new Integer(rid), new Long(rawDataPrepare).toString() });
                    }
                }
                // Registers per-query runtime data under the group or HDS query id, including
                // whether the raw query was reused; for the HDS path this flag is false because it
                // was cleared above.
                QueryRuntimeInfo qrtInfo = new QueryRuntimeInfo(gid);
                qrtInfo.setbCacheRQuery(cacheRawData);
                accessor.collectRuntimeQueryInfo(gid, qrtInfo);
            }

            // Reached when info produced no query at all, for example when createHdsQuery returned
            // null; reported as JRScheduleException 225012 naming the container.
            if (query == null) {
                throw new JRScheduleException(225012, new String[] { dataContainerInstName }, null);
            }
        } catch (DSException dse) {
            // Data-engine and condition failures are wrapped with the container name in separate
            // JRScheduleException codes.
            throw new JRScheduleException(225001,
                    new String[] { " DataContainer [" + dataContainerInstName + "]" }, dse);
        } catch (ConditionException e) {
            throw new JRScheduleException(225002,
                    new String[] { " DataContainer [" + dataContainerInstName + "]" }, e);
        }

        // The elapsed time covers the whole build, including any data set run and raw query
        // preparation measured separately in rawDataPrepare.
        if (JRLog.isTrace(5)) {
            String name = name();
            long postTim = System.currentTimeMillis();
            JRLog.trace(5, 5225011, new Object[] { name, dataContainerInstName,
                    new Integer(gid), new Long(postTim - preTim).toString() });
        }
        return query;
    }

    /*
     * 检查分组参数的参数值:检验是否仍然能够在universe中找到相应的查询实体
     * 
     * @param info
     * @throws JRScheduleException
     */
    private void checkGroupParamValues(ContainerInfo info) throws JRScheduleException {
        // Only parameters whose upper-cased name appears in info's group parameter list are
        // checked, so that list is matched by upper-case names. Of those, only column-calculated
        // parameters are resolved: their value, upper-cased, must name a resource entity of this
        // container's query in the universe.
        JetRptDataContainer dc = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... checkGroupParamValues, for data container [ " + dc.getInstName() + "] begin...");
        }
        try {
            // Each failure case, and any other exception thrown while checking, is rethrown as
            // JRScheduleException 225015 with the container name, so callers see one error code
            // for all of them.
            Hashtable params = accessor.getParameters();
            Object entity = null;
            for (Enumeration e = params.keys(); e.hasMoreElements();) {
                String paramName = (String) e.nextElement();
                if (info.getGroupParams().contains(paramName.toUpperCase())) {
                    ParamDesc pd = (ParamDesc) params.get(paramName);
                    if (!pd.isColumnCal()) {
                        continue;
                    } else {
                        // A column-calculated group parameter without a value cannot be resolved
                        // at all and fails with ParameterNotResolved carrying the parameter name.
                        if (pd.inValue == null) {
                            throw new ParameterNotResolved(pd.name);
                        }
                        String inValue = pd.inValue.toUpperCase();
                        // The universe lookup is done only when the data set type is known.
                        if (info.getDataSetType() != ContainerInfo.DATASET_UNKNOWN) {
                            entity = ReportTools.getResourceEntity(accessor.getUniverse(), info.getDataSourceName(),
                                    info.getQueryName(), inValue, null, false);
                        }
                        // 如果该分组参数的值不能取到, 报错!
                        if (entity == null && info.getGroupParams().contains(pd.name.toUpperCase())) {
                            // The message names both the unresolved value and the parameter that
                            // supplied it.
                            throw new CannotFindEntity(inValue + ", which is the value of parameter: " + pd.name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new JRScheduleException(225015, new Object[] { dc.getInstName() }, e);
        }
    }

    /**
     * Single source of new query ids in this class: private raw query copies, group queries, HDS
     * queries and the calculation tool all take their id from the accessor's getNewSeriaNo.
     */
    private int nextQueryId() {
        return accessor.getNewSeriaNo();
    }

    /**
     * 重新设置对现有查询的准备信息
     * 
     * @param dc
     *            DataContainer
     * @param rdQuery
     *            JRawDataQuery
     */
    public void rePrepareRawDataQueryInfo(JetRptDataContainer dc, JRawDataQuery rdQuery, IBooleanExpression filter,
            JavaFormula javaFormula) throws JRScheduleException {
        // Collects the properties the report-set engine uses to reset a raw query for the
        // container's data set: the Java formula, the accessor's fast-pass flag, the parameter
        // table and an optional filter. The same table is cleared after the reset and after
        // tracing.
        String dsName = ReportTools.getDataSet(dc).getName();
        Hashtable properties = new Hashtable();
        properties.put("java_formula", javaFormula);
        properties.put("is_fast_pass", new Boolean(accessor.isDbBufferFast()));
        properties.put("parameters", accessor.getParameters());

        // Hashtable rejects null values, so the filter entry is added only when a filter is given.
        if (filter != null) {
            properties.put("filter", filter);
        }
        JRptSetEngine rptSetEngine = accessor.getRptSetEngine();
        rptSetEngine.resetRawDataQuery(dsName, rdQuery, properties);

        // getRawDataId can throw DSException; it is only logged here so a tracing failure never
        // aborts the re-prepare.
        if (JRLog.isTrace(5)) {
            try {
                JRLog.trace(5, name() + ", rePrepareRawDataQueryInfo for local rQuery(rid = "
                        + rdQuery.getRawDataId() + "): " + " container = " + dc.getInstName() + ", params = "
                        + properties);
            } catch (DSException dse) {
                if (JRLog.isError(2)) {
                    JRLog.error(2, dse);
                }
            }
        }
        // The local properties table is emptied after use; the objects it pointed to are not
        // changed.
        properties.clear();
    }

    /**
     * 创建分组query，作为rawDataquery的接口
     * 
     * @param info
     *            ContainerInfo
     * @return JGroupQuery
     */
    protected JGroupQuery createGroupQuery(ContainerInfo info, Hashtable fields) throws JRScheduleException {
        // Builds a JGroupQuery for the container and fills its group model, special formulas,
        // formula queue, Java formula, parameters and options. Returns null when the report engine
        // says no group query can be made for this container. DSException is rethrown as
        // JRScheduleException 225001.
        JetRptDataContainer dc = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... createGroupQuery, for data container [ " + dc.getInstName() + "] begin...");
        }
        JGroupQuery query = null;
        JReportEngine rptEngine = accessor.reportEngine;
        if (rptEngine.canGetGroupQuery(dc)) {
            try {
                // 获得采用转换模式，指示参数
                boolean fastPass = rptEngine.isDbBufferFast();

                // ****************************************分组
                JetUUniverse universe = rptEngine.getUniverse();

                // Order matters here: the group model chain must be on info before
                // prepareFormulaQueue, which walks info.getGroupModel(), and the formula queue and
                // buffer must be on info before prepareRecordModelInfo, whose addSystemFields
                // returns early without them.
                GroupModel root = createGroupModel(info);
                info.setGroupModel(root);

                // 解析动态mapping字段
                RptFormulaContainer fc = info.getParseEngine().getFormulaContainer();
                HashVector frmls = null;
                // Dynamically parsed DB names are stored on info for prepareRecordModelInfo, and
                // the parsed formulas are passed to the DAG check as extra formulas.
                if (fields != null) {
                    info.setDbFields_self((Hashtable) fields.get(ContainerInfo.DB_NAMES));
                    RptFormulaContainer fC = (RptFormulaContainer) fields.get(ContainerInfo.F_CONTAINER);
                    if (fC != null) {
                        frmls = fC.getFormulas();
                    }
                }
                FormulaQueue calculateFormulas = prepareFormulaQueue(info, fc, frmls);
                info.setFormulaQueue(calculateFormulas);
                // Needs the groupables table filled by buildGroupModels, since it counts branches
                // and looks up leaves by branch name.
                applyBrowserSort(info, root);

                // ****************************************计算公式：分组、常量公式
                // 准备公式序列，并初始化组的序号
                RecordModelInfo rmi = prepareRecordModelInfo(info);

                // The record layout is attached to the root model, which is then set on a query
                // created with a new id.
                root.setRecordModelInfo(rmi);
                int qid = nextQueryId();
                query = dataEngine.createGroupQuery(qid);

                // 设置分组treemodel
                query.setGroupModel(root);
                // Special formulas and their group-name companions were collected by
                // collectGroupColumns while inheriting group models; they are passed as arrays in
                // the same order.
                query.setSpecialGroupFormulas((SpecFormula[]) info.getSpecFormulas().toArray(new SpecFormula[0]));
                query.setSpecGroupNames((SpecFormulaGroupName[]) info.getSpecFormulasGName()
                        .toArray(new SpecFormulaGroupName[0]));
                query.setFormulaQueue(calculateFormulas);
                query.setJavaFormula(info.getJavaFormula());

                // 准备参数
                Hashtable params = accessor.getParameters();
                ParameterValueList pvl = new ParameterValueList();
                if (params != null && !params.isEmpty()) {
                    Enumeration paramNames = params.keys();
                    while (paramNames.hasMoreElements()) {
                        String name = (String) paramNames.nextElement();
                        ParamDesc pd = (ParamDesc) params.get(name);
                        pvl.addParameterValue(pd);
                    }
                }

                query.setParameterValues(pvl);

                // 设置分组查询选项
                GroupQueryOption qo = new GroupQueryOption();

                // Maximum duration and maximum rows come from the universe queriable for this data
                // source and query; when it is missing both stay 0. A DMT file path is computed
                // only when either limit is positive and Env.alwaysShowDMRecord is set.
                int md = 0;
                int mr = 0;
                String dmtFile = null;
                JetUQueriable qa = universe.getQueriableByResourceName(info.getDataSourceName(), info.getQueryName());
                if (qa != null) {
                    md = qa.getMaxDuration();
                    mr = qa.getMaxRows();
                }
                if ((md > 0L || mr > 0) && Env.alwaysShowDMRecord) {
                    dmtFile = DM.getDMTPath(universe.getName(), info.getDataSourceName(), info.getQueryName());
                }

                JetRptReport rpt = rptEngine.getReport();
                JetRptDataSet dataset = (JetRptDataSet) ReportTools.getDataSet(dc);
                // maxRecords is always copied; recordsPerPage and maxPageNumber only when the data
                // set defines them, leaving the option defaults otherwise.
                qo.setMaxRecords(dataset.maxRecords.longValue());
                if (dataset.recordsPerPage != null) {
                    qo.setRecordsPerPage(dataset.recordsPerPage.longValue());
                }
                if (dataset.maxPageNumber != null) {
                    qo.setMaxPageNumber(dataset.maxPageNumber.longValue());
                }
                qo.setMaxDuration(md);
                qo.setDmtFile(dmtFile);
                String rptSetName = rptEngine.getRptSetInstName();
                String rptName = rpt.getDisplayName();
                String dataSetName = dataset.getDisplayName();
                // Report name built as bracketed report-set, report and data set names joined by
                // dots, e.g. "[Set1].[Sales].[Orders]" for those three display names.
                qo.setReportName("[" + rptSetName + "]" + ".[" + rptName + "]" + ".[" + dataSetName + "]");

                qo.setSingleThread(rptEngine.singleThread);
                qo.setFastPass(fastPass);

                // Total record counting is turned on when info has special fields for totals, or
                // when any buffered formula references the total-rows or total-pages system field.
                // A group listener reporting to the main report engine's communicator is added
                // only in the first case.
                boolean hasTrueFldForTotal = info.hasSpecFldsForTotal();
                if (!hasTrueFldForTotal) {
                    HashVector specFnCalFormulas = info.getFrmlsBuff();
                    if (specFnCalFormulas != null && hasTotalSysVar(specFnCalFormulas)) {
                        hasTrueFldForTotal = true;
                    }
                } else {
                    JReportEngine mainReportEngine = accessor.reportEngine.getMainReportEngine();
                    qo.addGroupListener(new JGroupListenerImpl(query.getQueryId(),
                            (JCommunicator) mainReportEngine.getCommunicator()));
                }
                if (hasTrueFldForTotal) {
                    // 取总行数
                    qo.setNeedCountTotalRecord(true);
                }

                query.setOption(qo);
            } catch (DSException dse) {
                throw new JRScheduleException(225001,
                        new String[] { " DataContainer [" + dc.getInstName() + "]" }, dse);
            }
        }
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... createGroupQuery, for data container [ " + dc.getInstName() + "] end.");
        }
        return query;
    }

    // 创建分组模型
    public GroupModel createGroupModel(ContainerInfo info) throws JRScheduleException {
        // Resets and rebuilds the group model chain of a container and returns its root, after
        // first splicing in any model chain inherited from an ancestor container.
        JetRptDataContainer dc = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... createGroupModel, for data container [ " + dc.getInstName() + "] begin...");
        }

        // Clears used column descriptors and both special-formula lists before inheritedGroupModel
        // refills them through collectGroupColumns, so a rebuild does not keep entries from an
        // earlier pass. The group model is cleared because both inheritedGroupModel and
        // buildGroupModels read it to decide which model is the root.
        info.getUsedColDescs().clear();

        info.getSpecFormulas().clear();
        info.getSpecFormulasGName().clear();
        info.setGroupModel(null); // 清空GroupModel

        // 继承下来的分组模型
        GroupModel parentModel = inheritedGroupModel(info);
        // One-element array so buildGroupModels can hand back the next free group index along with
        // the root it returns.
        int[] groupIndex = new int[1];
        if (parentModel != null) {
            // 存放当前分组父级分组的分组Index
            info.setInheritGroupIdx(parentModel.getGroupIndex());
        }
        // Own groups are numbered after the inherited one: an inherited model at index 2 makes the
        // first own group index 3; without an inherited model numbering starts at 0.
        groupIndex[0] = parentModel == null ? 0 : parentModel.getGroupIndex() + 1;
        GroupModel root = buildGroupModels(info, parentModel, groupIndex);

        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + ", rptEngine create ori_groupModel from template for DataContainer["
                    + dc.getInstName() + "] like...");
            ContainerInfo.printGroupModel(root);
            JRLog.trace(5, name + "... createGroupModel, for data container [ " + dc.getInstName() + "] end.");
        }
        return root;
    }

    /**
     * Builds the group-model chain for the container, from the outermost group down, each new
     * model taking the previous one (parentModel) as its parent. Parallel group panels and parallel
     * details are pushed on a stack and handled after the main chain ends, so branch siblings
     * attach to models that already exist. The method fills three tables on info, each cleared
     * first: parallelNames (map name to the branch names running in parallel under it), groupables
     * (branch name to LeafGroupList, with "" for a container that has no branches) and branchNames
     * (in creation order). groupIndexArray is read as the first index to assign and written back
     * with the next free index. The returned root is the first model built when the start index is
     * 0 or info held no model.
     */
    GroupModel buildGroupModels(ContainerInfo info, GroupModel parentModel, int[] groupIndexArray) throws JRScheduleException {
        JReportEngine rptEngine = accessor.reportEngine;
        JetRptDataContainer dc = info.getContainer();

        JetRptBreakContainer groupPanel = null;
        GroupModel gm = null;
        GroupModel root = info.getGroupModel();
        // First group index to assign, copied into bn below and advanced as models are created.
        int gmIndex = groupIndexArray[0];
        // The report engine id stamped on each model created here.
        int ID = rptEngine.id;

        // 分组名称与树结点类的映射表
        Hashtable parallelNames = info.getNameToParallelNames();
        if (parallelNames == null) {
            parallelNames = new Hashtable();
            info.setNameToParallelNames(parallelNames);
        } else {
            parallelNames.clear();
        }

        // 记录结点模型与结点名的映射
        Hashtable groupables = info.getGroupables();
        if (groupables == null) {
            groupables = new Hashtable();
            info.setGroupables(groupables);
        } else {
            groupables.clear();
        }

        Vector branchNames = info.getBranchNames();
        if (branchNames == null) {
            branchNames = new Vector();
            info.setBranchNames(branchNames);
        } else {
            branchNames.clear();
        }

        // bn is the next group index to hand out; a model takes bn, and the parallel siblings
        // created together take bn + i, after which bn is advanced past them.
        int bn = gmIndex;
        Stack stack = new Stack(); // 保存待处理的并行树结点的并行结点
        Hashtable lastlv1ParallelMap = new Hashtable(); // 一级并行结点,及其最新的一级兄弟结点的映射

        // True when the chain continues an inherited model; it keeps a section page panel from
        // advancing bn at the end of each loop round.
        boolean fromDataSet2Subrpt = false;
        if (parentModel != null) {
            fromDataSet2Subrpt = true;
        }

        try {
            // A table gets one model of its own: a non-leaf one when it has groups, in which case
            // its first group becomes the first panel of the loop below, or a leaf registered
            // under branch name "" otherwise.
            if (dc instanceof JetRptNewTable) {
                Vector groups = ((JetRptNewTable) dc).getGroups();
                if (groups != null && groups.size() > 0) {
                    groupPanel = (JetRptBreakContainer) groups.firstElement();
                }

                if (groupPanel != null) {
                    gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, false, info);
                } else {
                    gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, true, info);

                    if (gm instanceof LeafGroupModel) {
                        groupables.put("", new LeafGroupList((LeafGroupModel) gm));
                        branchNames.addElement("");
                    }
                }

                // ID, creator and key name are set here only for a table model without an
                // inherited parent; with a parent they stay as createGroupModel left them.
                if (gm != null && parentModel == null) {
                    gm.setID(ID);
                    gm.setModelCreater(null);
                    gm.setKeyName("");
                }

                // The first model becomes root when numbering starts at 0 or info had no model;
                // with inheritance the inherited chain's head stays root.
                if (bn == 0 || root == null) {
                    root = gm;
                }

                // bn advances only without an inherited parent, so with one the next model created
                // reuses the same index.
                if (parentModel == null) {
                    bn += 1;
                }
                parentModel = gm;
            } else if (dc instanceof JetRptChartPlatform) {
                GroupStructionInfo structInfo = info.getGroupInfo().getChild();

                if (structInfo != null) {
                    gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, false, info);
                } else {
                    gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, true, info);

                    if (gm instanceof LeafGroupModel) {
                        groupables.put("", new LeafGroupList((LeafGroupModel) gm));
                        branchNames.addElement("");
                    }
                }

                if (gm != null && parentModel == null) {
                    gm.setID(ID);
                    gm.setModelCreater(null);
                    gm.setKeyName("");
                }

                if (bn == 0 || root == null) {
                    root = gm;
                }

                if (parentModel == null) {
                    bn += 1;
                }
                parentModel = gm;

                groupPanel = null;

                GroupStructionInfo child = structInfo;
                while (child != null) {
                    GroupStructionInfo rchild = child.getChild();

                    if (rchild != null) {
                        gm = JGroupInitializer.createGroupModel(child, rchild, rptEngine, parentModel, bn, false, info);
                    } else {
                        gm = JGroupInitializer.createGroupModel(child, rchild, rptEngine, parentModel, bn, true, info);

                        groupables.put("", new LeafGroupList((LeafGroupModel) gm));
                        branchNames.addElement("");
                    }

                    // Each chart link model carries its structure info as creator and its key
                    // name, so later lookups by creator can tell chart levels apart.
                    if (gm != null) {
                        gm.setID(ID);
                        gm.setModelCreater(child);
                        gm.setKeyName(child.getKeyName());
                    }

                    bn += 1;
                    child = rchild;
                    parentModel = gm;
                }
            } else if (dc instanceof JetRptSectionObject) {
                JetRptSectionObject sectionObject = (JetRptSectionObject) dc;
                groupPanel = (JetRptBreakContainer) sectionObject.getPage();
            } else {
                // Any other container is a single leaf registered under branch name "", and the
                // panel loop is skipped.
                gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, true, info);

                groupables.put("", new LeafGroupList((LeafGroupModel) gm));
                branchNames.addElement("");

                if (gm != null && parentModel == null) {
                    gm.setID(ID);
                    gm.setModelCreater(null);
                    gm.setKeyName("");
                }

                if (bn == 0 || root == null) {
                    root = gm;
                }

                if (parentModel == null) {
                    bn += 1;
                }

                groupPanel = null;
            }

            // Each round handles one break container. parentGroup is the next JetRptGroupPanel
            // further along the break chain, skipping other break containers; whether one exists
            // decides whether the current panel becomes an inner model or the leaf level.
            while (groupPanel != null) {
                JetRptBreakContainer parentGroup = groupPanel.nextBreakContainer();
                while (parentGroup != null && !(parentGroup instanceof JetRptGroupPanel)) {
                    parentGroup = parentGroup.nextBreakContainer();
                }

                // Only group panels and section page panels create models; any other break
                // container leaves gm unchanged for this round.
                if (groupPanel instanceof JetRptGroupPanel || groupPanel instanceof JetRptSectionPagePanel) {
                    // 处理上一个分组组对象仍然存在在堆中待处理的结点
                    if (groupPanel instanceof JetRptParallelGroupPanel) {
                        String parallelName = ((JetRptParallelGroupPanel) groupPanel).branchName.get();
                        boolean equaled = false;
                        String mapName = null;
                        if (parentModel != null) {
                            // mapName comes from the parent model's creator panel; when it differs
                            // from the panel's own branch name, e.g. branch "ORDERS.ITEMS"
                            // resolving to "ORDERS", the parallel name list is taken from the
                            // parent panel or the section object instead of this panel.
                            mapName = resolveBranchName((JetRptGroupPanel) parentModel.getModelCreater(), parallelName,
                                    info);
                            equaled = mapName.equals(parallelName);
                            ((ParaGroupModel) parentModel).setBranchName(parallelName);
                        } else {
                            mapName = parallelName;
                            equaled = true;
                        }

                        // Only the first registration for a map name is kept in this block; later
                        // panels mapping to the same name leave the existing list in place.
                        if (parallelNames.get(mapName) == null) {
                            if (equaled) {
                                parallelNames.put(mapName, groupPanel.getParallelNodes());
                            } else {
                                JetRptGroupPanel parentPanel = (JetRptGroupPanel) parentModel.getModelCreater();
                                if (parentPanel == null) {
                                    // 来自于SectionObject的分组结构
                                    if (dc instanceof JetRptSectionObject) {
                                        SectionObjectLogic dcLogic = (SectionObjectLogic) ReportTools
                                                .getDataContainerLogic(dc);
                                        parallelNames.put(mapName, dcLogic
                                                .getBranchNamesInFirstLevelParallelNode((JetRptSectionObject) dc));
                                        dcLogic = null;
                                    }
                                } else {
                                    parallelNames.put(mapName, parentPanel.getParallelNodes());
                                }
                            }
                        }
                        Object parallelNode = groupPanel.getSiblingContainer(null);
                        if (parallelNode != null) {
                            stack.push(parallelNode);

                            // 保存并行兄弟树结点的最近一个一级根结点，以此标记当前所处的分支
                            if (lastlv1ParallelMap.get(mapName) == null) {
                                // When the parent is a parallel model that has a brother set, the
                                // brother is remembered instead, so siblings attach to the model
                                // the parent was linked to.
                                if (parentModel instanceof ParaGroupModel && ((ParaGroupModel) parentModel).getBrother() != null) {
                                    GroupModel brother = ((ParaGroupModel) parentModel).getBrother();
                                    lastlv1ParallelMap.put(mapName, brother);
                                } else {
                                    lastlv1ParallelMap.put(mapName, parentModel);
                                }
                            }
                        }
                    }

                    // A panel with a group panel after it produces an inner, non-leaf model.
                    if (parentGroup != null) {
                        // 存在孩子
                        if (groupPanel instanceof JetRptGroupPanel) {
                            gm = JGroupInitializer.createGroupModel((JetRptGroupPanel) groupPanel, rptEngine,
                                    parentModel, bn, false, info);
                        } else if (groupPanel instanceof JetRptSectionPagePanel) {
                            gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, false, info);
                        }
                    } else {
                        // 不存在孩子
                        boolean hasParallel;

                        // With no group panel after it, the panel is the leaf level; whether it
                        // holds parallel detail panels decides between one leaf and a set of
                        // parallel leaves.
                        if (groupPanel instanceof JetRptSectionPagePanel && dc instanceof JetRptSectionObject) {
                            SectionObjectLogic dcLogic = (SectionObjectLogic) ReportTools.getDataContainerLogic(dc);
                            hasParallel = dcLogic.hasFirstLevelParallelNode((JetRptSectionObject) dc);
                            dcLogic = null;
                        } else {
                            hasParallel = ((JetRptGroupPanel) groupPanel).hasParallelNodes();
                        }

                        // Each parallel detail panel in details becomes a leaf at index bn + i.
                        // The first becomes gm and later ones are added as its siblings under
                        // their branch names, and each is registered in groupables and
                        // branchNames. The scan stops at the first parallel group panel, which is
                        // handled after the loop.
                        if (hasParallel) {
                            Vector details = new Vector();

                            if (groupPanel instanceof JetRptGroupPanel) {
                                details = groupPanel.getDetails_Groups(null);
                            } else if (groupPanel instanceof JetRptSectionPagePanel
                                    && dc instanceof JetRptSectionObject) {
                                SectionObjectLogic dcLogic = (SectionObjectLogic) ReportTools.getDataContainerLogic(dc);
                                details = dcLogic.getFirstLevelParallelNode((JetRptSectionObject) dc, null);
                                dcLogic = null;
                            }

                            int sz = details.size();
                            Vector branchNodesInParallel = new Vector();
                            String parallelLevel1BranchName = "";
                            int pn = 0;
                            JetRptParallelGroupPanel parallelPanel = null;
                            for (int i = 0; i < sz; i++) {
                                Object obj = details.elementAt(i);
                                if (obj instanceof JetRptParallelDetailPanel) {
                                    parallelLevel1BranchName = ((JetRptParallelDetailPanel) obj).branchName.get();

                                    GroupModel pgm = null;
                                    if (groupPanel instanceof JetRptGroupPanel) {
                                        pgm = JGroupInitializer.createGroupModel((JetRptGroupPanel) groupPanel,
                                                rptEngine, parentModel, bn + i, true, info);
                                    } else {
                                        pgm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn + i,
                                                true, info);
                                    }

                                    // For a section page panel, later leaves are also linked back
                                    // to the first leaf as their brother.
                                    if (i != 0) {
                                        ((ParaGroupModel) gm).addSibling(parallelLevel1BranchName,
                                                (ParaGroupModel) pgm);

                                        if (groupPanel instanceof JetRptSectionPagePanel
                                                && dc instanceof JetRptSectionObject) {
                                            ((ParaGroupModel) pgm).setBrother((ParaGroupModel) gm);
                                        }
                                    } else {
                                        gm = pgm;
                                    }

                                    pgm.setID(ID);
                                    if (groupPanel instanceof JetRptGroupPanel) {
                                        pgm.setModelCreater(groupPanel);
                                        pgm.setKeyName(groupPanel.getInstName());
                                    } else {
                                        pgm.setModelCreater(null);
                                        pgm.setKeyName("");
                                    }

                                    ((ParaGroupModel) pgm).setBranchName(parallelLevel1BranchName);
                                    groupables.put(parallelLevel1BranchName, new LeafGroupList((ParaLeafGroupModel) pgm));

                                    branchNames.addElement(parallelLevel1BranchName);
                                    branchNodesInParallel.add(parallelLevel1BranchName);

                                    // pn ends as one past the position of the last detail panel
                                    // seen before a parallel group panel or the end of details.
                                    pn = i + 1;
                                } else {
                                    branchNodesInParallel.removeAllElements();
                                    parallelPanel = (JetRptParallelGroupPanel) obj;
                                    String panelMapName;
                                    if (groupPanel instanceof JetRptGroupPanel) {
                                        panelMapName = resolveBranchName((JetRptGroupPanel) groupPanel,
                                                parallelLevel1BranchName, info);
                                    } else {
                                        panelMapName = resolveBranchName(null, parallelLevel1BranchName, info);
                                    }
                                    if (panelMapName != null && lastlv1ParallelMap.get(panelMapName) == null) {
                                        lastlv1ParallelMap.put(panelMapName, gm);
                                    }
                                    break;
                                }
                            }
                            // bn advances by pn - 1 here and by 1 more at the end of the round,
                            // e.g. three detail panels at bn = 4 take indexes 4, 5 and 6 and leave
                            // bn at 7.
                            bn += (pn - 1);
                            boolean branchNameEqual = false;
                            // mapName is derived from the first leaf's creator panel and the last
                            // detail branch name seen.
                            String mapName = resolveBranchName((JetRptGroupPanel) gm.getModelCreater(),
                                    parallelLevel1BranchName, info);
                            branchNameEqual = mapName.equals(parallelLevel1BranchName);

                            // Without a parallel group panel, the branch names just created are
                            // recorded as the parallel set under mapName.
                            if (parallelPanel == null) {
                                parallelNames.put(mapName, branchNodesInParallel);
                            } else {
                                // With a parallel group panel, the first leaf becomes the parent,
                                // the parallel names are registered as for group panels above, and
                                // the panel is pushed for processing after the main chain.
                                parentModel = gm;
                                if (parentModel != null) {
                                    if (branchNameEqual) {
                                        parallelNames.put(mapName, parallelPanel.getParallelNodes());
                                    } else {
                                        JetRptGroupPanel parentPanel = (JetRptGroupPanel) parentModel.getModelCreater();
                                        if (parentPanel == null) {
                                            // 来自于SectionObject的分组结构
                                            if (dc instanceof JetRptSectionObject) {
                                                SectionObjectLogic dcLogic = (SectionObjectLogic) ReportTools
                                                        .getDataContainerLogic(dc);
                                                parallelNames.put(mapName, dcLogic
                                                        .getBranchNamesInFirstLevelParallelNode((JetRptSectionObject) dc));
                                                dcLogic = null;
                                            }
                                        } else {
                                            parallelNames.put(mapName, parentPanel.getParallelNodes());
                                        }
                                    }
                                }
                                stack.push(parallelPanel);

                                // 保存并行兄弟树结点的最近一个一级根结点，以此标记当前所处的分支
                                if (lastlv1ParallelMap.get(mapName) == null) {
                                    lastlv1ParallelMap.put(mapName, parentModel);
                                }
                            }
                        } else {

                            // One leaf for a group panel, registered under the panel's parallel
                            // detail name; a model of type 5 is wrapped as ParaLeafGroupModel, any
                            // other as LeafGroupModel.
                            if (groupPanel instanceof JetRptGroupPanel) {
                                gm = JGroupInitializer.createGroupModel((JetRptGroupPanel) groupPanel, rptEngine,
                                        parentModel, bn, true, info);

                                if (gm.getType() == 5) { // 一级并行叶子结点
                                    String lvl1BranchName = ((JetRptGroupPanel) groupPanel).getParallelDetailName();

                                    groupables.put(lvl1BranchName, new LeafGroupList((ParaLeafGroupModel) gm));
                                    branchNames.addElement(lvl1BranchName);
                                } else {
                                    String lvl1BranchName = ((JetRptGroupPanel) groupPanel).getParallelDetailName();

                                    groupables.put(lvl1BranchName, new LeafGroupList((LeafGroupModel) gm));
                                    branchNames.addElement(lvl1BranchName);
                                }
                            } else {
                                // For a section page panel without parallel nodes, the leaf is
                                // registered under "" when createGroupModel returns a
                                // LeafGroupModel.
                                gm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel, bn, true, info);

                                if (gm instanceof LeafGroupModel) {
                                    groupables.put("", new LeafGroupList((LeafGroupModel) gm));
                                    branchNames.addElement("");
                                }
                            }
                        }
                    }

                    // Group panel models keep their panel as creator and its name as key; a
                    // section page model gets a null creator and empty key only when it has no
                    // parent.
                    if (gm != null) {
                        gm.setID(ID);
                        if (groupPanel instanceof JetRptGroupPanel) {
                            gm.setModelCreater(groupPanel);
                            gm.setKeyName(groupPanel.getInstName());
                        } else if (groupPanel instanceof JetRptSectionPagePanel && parentModel == null) {
                            gm.setModelCreater(null);
                            gm.setKeyName("");
                        }
                    }

                    if (bn == 0 || root == null) {
                        root = gm;
                    }
                    // A section page panel advances bn only when the chain was not inherited; a
                    // group panel always does.
                    if (groupPanel instanceof JetRptGroupPanel || (groupPanel instanceof JetRptSectionPagePanel
                            && !fromDataSet2Subrpt)) {
                        bn += 1;
                    }
                }

                // The model created in this round is the parent of the model created in the next.
                parentModel = gm;
                if (parentGroup != null) {
                    groupPanel = parentGroup;
                } else {
                    // When the main chain ends, stacked parallel entries are popped until one
                    // yields a new group panel to continue the outer loop; popped parallel detail
                    // panels are finished inside this inner loop.
                    if (stack.size() != 0) {
                        // 处理并行结点
                        groupPanel = null;
                        while (groupPanel == null && stack.size() != 0) {
                            Object pop = stack.pop();
                            String parallelLevel1BranchName = null;
                            if (pop instanceof JetRptBreakContainer) {
                                groupPanel = (JetRptBreakContainer) pop;
                                parallelLevel1BranchName = ((JetRptParallelGroupPanel) groupPanel).branchName.get();
                            } else {
                                parallelLevel1BranchName = ((JetRptParallelDetailPanel) pop).branchName.get();
                            }

                            // Finds the map name of the popped entry's branch through its parent
                            // panel, or, without a parent, by dropping the last dotted segment,
                            // e.g. "A.B.C" gives "A.B".
                            String lastlv1Brother = null;
                            Object parent2 = ((JetObject) pop).getParent();

                            if (parent2 != null) {
                                if (parent2 instanceof JetRptGroupPanel) {
                                    lastlv1Brother = resolveBranchName((JetRptGroupPanel) parent2,
                                            parallelLevel1BranchName, info);
                                } else if (parent2 instanceof JetRptNewTable || parent2 instanceof JetRptSectionPagePanel) {
                                    lastlv1Brother = resolveBranchName(null, parallelLevel1BranchName, info);
                                }
                            } else {
                                int cursor = parallelLevel1BranchName.lastIndexOf(".");
                                if (cursor != -1) {
                                    lastlv1Brother = parallelLevel1BranchName.substring(0, cursor);
                                } else {
                                    lastlv1Brother = parallelLevel1BranchName;
                                }
                            }

                            // Walks up dotted prefixes until a remembered model is found, e.g.
                            // "A.B" tries "A.B" and then "A"; when none matches, the root is used.
                            parentModel = (GroupModel) lastlv1ParallelMap.get(lastlv1Brother);
                            while (parentModel == null) {
                                int cursor = lastlv1Brother.lastIndexOf(".");
                                if (cursor == -1) {
                                    break;
                                }

                                lastlv1Brother = lastlv1Brother.substring(0, cursor);
                                parentModel = (GroupModel) lastlv1ParallelMap.get(lastlv1Brother);
                            }
                            if (parentModel == null) {
                                parentModel = root;
                            }

                            // A null creator means the model came from a section object or table
                            // structure, not from a group panel.
                            JetRptGroupPanel lastlv1BrotherGroupPanel = (JetRptGroupPanel) parentModel.getModelCreater();

                            GroupModel pgm = null;
                            // The new model is created under parentModel's parent, so it sits at the
                            // same depth as parentModel and is added as parentModel's sibling.
                            if (pop instanceof JetRptBreakContainer) {
                                // A popped group panel produces a non-leaf sibling; a popped
                                // detail panel produces a leaf sibling that is registered in
                                // groupables and branchNames.
                                if (lastlv1BrotherGroupPanel == null) {
                                    pgm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel.prevGroupModel(),
                                            bn, false, info);
                                } else {
                                    pgm = JGroupInitializer.createGroupModel(lastlv1BrotherGroupPanel, rptEngine,
                                            parentModel.prevGroupModel(), bn, false, info);
                                }
                            } else {
                                if (lastlv1BrotherGroupPanel == null) {
                                    pgm = JGroupInitializer.createGroupModel(dc, rptEngine, parentModel.prevGroupModel(),
                                            bn, true, info);
                                    groupables.put(parallelLevel1BranchName, new LeafGroupList((ParaLeafGroupModel) pgm));
                                    branchNames.addElement(parallelLevel1BranchName);
                                } else {
                                    pgm = JGroupInitializer.createGroupModel(lastlv1BrotherGroupPanel, rptEngine,
                                            parentModel.prevGroupModel(), bn, true, info);
                                    groupables.put(parallelLevel1BranchName, new LeafGroupList((ParaLeafGroupModel) pgm));
                                    branchNames.addElement(parallelLevel1BranchName);
                                }
                            }
                            // The brother link is set only for models without a creator panel,
                            // matching the section page handling in the main chain.
                            if (lastlv1BrotherGroupPanel == null) {
                                ((ParaGroupModel) pgm).setBrother((ParaGroupModel) parentModel);
                            }
                            ((ParaGroupModel) parentModel).addSibling(parallelLevel1BranchName, (ParaGroupModel) pgm);
                            pgm.setID(ID);
                            pgm.setModelCreater(lastlv1BrotherGroupPanel);
                            pgm.setKeyName(lastlv1BrotherGroupPanel == null ? "" : lastlv1BrotherGroupPanel.getInstName());
                            ((ParaGroupModel) pgm).setBranchName(parallelLevel1BranchName);

                            // Each sibling created from a popped entry takes one index.
                            bn += 1;
                            // A popped group panel's sibling becomes the parent for the next outer
                            // round, since groupPanel is now set and the inner loop ends.
                            if (pop instanceof JetRptBreakContainer) {
                                parentModel = pgm;
                            } else {
                                // For a popped detail panel, the items that follow it in its panel
                                // or section become further siblings at bn + i; the first parallel
                                // group panel among them becomes the next groupPanel and
                                // parentModel, which ends the inner loop.
                                Vector details = null;

                                if (lastlv1BrotherGroupPanel == null) {
                                    if (dc instanceof JetRptSectionObject) {
                                        SectionObjectLogic dcLogic = (SectionObjectLogic) ReportTools
                                                .getDataContainerLogic(dc);
                                        details = dcLogic.getFirstLevelParallelNode((JetRptSectionObject) dc, pop);
                                        dcLogic = null;
                                    }
                                } else {
                                    details = lastlv1BrotherGroupPanel.getDetails_Groups(pop);
                                }

                                int sz = details.size();
                                int pn = 0;
                                for (int i = 0; i < sz; i++) {
                                    Object obj = details.elementAt(i);
                                    if (obj instanceof JetRptParallelDetailPanel) {
                                        parallelLevel1BranchName = ((JetRptParallelDetailPanel) obj).branchName.get();

                                        GroupModel dgm = null;
                                        if (lastlv1BrotherGroupPanel == null) {
                                            dgm = JGroupInitializer.createGroupModel(dc, rptEngine,
                                                    parentModel.prevGroupModel(), bn + i, true, info);
                                        } else {
                                            dgm = JGroupInitializer.createGroupModel(lastlv1BrotherGroupPanel,
                                                    rptEngine, parentModel.prevGroupModel(), bn + i, true, info);
                                        }

                                        ((ParaGroupModel) parentModel).addSibling(parallelLevel1BranchName,
                                                (ParaGroupModel) dgm);

                                        if (lastlv1BrotherGroupPanel == null) {
                                            ((ParaGroupModel) dgm).setBrother((ParaGroupModel) parentModel);
                                        }
                                        dgm.setID(ID);
                                        dgm.setModelCreater(lastlv1BrotherGroupPanel);
                                        dgm.setKeyName(
                                                lastlv1BrotherGroupPanel == null ? "" : lastlv1BrotherGroupPanel.getInstName());

                                        ((ParaGroupModel) dgm).setBranchName(parallelLevel1BranchName);
                                        groupables.put(parallelLevel1BranchName, new LeafGroupList((ParaLeafGroupModel) dgm));

                                        branchNames.addElement(parallelLevel1BranchName);
                                        pn = i + 1;
                                    } else {
                                        groupPanel = (JetRptParallelGroupPanel) obj;
                                        parallelLevel1BranchName = ((JetRptParallelGroupPanel) obj).branchName.get();

                                        GroupModel dgm = null;
                                        if (lastlv1BrotherGroupPanel == null) {
                                            dgm = JGroupInitializer.createGroupModel(dc, rptEngine,
                                                    parentModel.prevGroupModel(), bn + i, false, info);
                                        } else {
                                            dgm = JGroupInitializer.createGroupModel(lastlv1BrotherGroupPanel,
                                                    rptEngine, parentModel.prevGroupModel(), bn + i, false, info);
                                        }

                                        ((ParaGroupModel) parentModel).addSibling(parallelLevel1BranchName,
                                                (ParaGroupModel) dgm);

                                        if (lastlv1BrotherGroupPanel == null) {
                                            ((ParaGroupModel) dgm).setBrother((ParaGroupModel) parentModel);
                                        }
                                        dgm.setID(ID);
                                        dgm.setModelCreater(lastlv1BrotherGroupPanel);
                                        dgm.setKeyName(
                                                lastlv1BrotherGroupPanel == null ? "" : lastlv1BrotherGroupPanel.getInstName());

                                        ((ParaGroupModel) dgm).setBranchName(parallelLevel1BranchName);

                                        pn = i + 1;
                                        parentModel = dgm;
                                        break;
                                    }
                                }
                                // Advances past every sibling created from the details list.
                                bn += pn;
                            }
                        }
                    } else {
                        groupPanel = null;
                    }
                }
            }
            // When the last model built is a leaf, its list becomes info's groupable, which later
            // adds the extra leading record column.
            if (gm != null) {
                // 设置vector groups位于最末一级
                if (gm instanceof LeafGroupModel) {
                    info.setGroupable(((LeafGroupModel) gm).getList());
                }
            }
            // Hands the next free index back to the caller through the array.
            groupIndexArray[0] = bn;

            return root;
        } catch (UserException e) {
            // Structure errors raised while creating models are reported as JRScheduleException
            // 225013 with the container name.
            throw new JRScheduleException(225013, new String[] { dc.getInstName() }, e);
        }
    }

    /**
     * Orders the container's formulas by the formula container's DAG check and returns the
     * resulting FormulaQueue. The check is given the group-by names of every model in the chain
     * and a map from parallel branch name to group index. The queue, the checked formula buffer
     * and the formula-to-branch map are stored on info. Without a formula container or formulas,
     * null is stored and returned for both queue and buffer. info must already hold a group model.
     */
    public FormulaQueue prepareFormulaQueue(ContainerInfo info, RptFormulaContainer fC, HashVector frmls) throws JRScheduleException {
        JetRptDataContainer container = info.getContainer();
        if (JRLog.isTrace(5)) {
            JRLog.trace(5, name() + "... prepareFormulaQueue, for data container [ " + container.getInstName() + "] begin...");
        }
        // head is read before the loop test, so a null group model on info fails at the first
        // statement of the loop.
        GroupModel head = info.getGroupModel();
        Vector boundGroups = new Vector();
        Hashtable branchNameToGidx = new Hashtable();

        do {
            boundGroups.addElement(head.getFullGroupByName());

            // Maps each parallel model's branch name to its index, e.g. a model with branch
            // "ORDERS.ITEMS" at index 2 adds ORDERS.ITEMS → 2.
            if (head instanceof ParaGroupModel) {
                if (((ParaGroupModel) head).getBranchName() != null) {
                    branchNameToGidx.put(((ParaGroupModel) head).getBranchName(), new Integer(head.getGroupIndex()));
                }
            }
        } while ((head = head.nextToMe()) != null);

        HashVector formulas = null;
        FormulaQueue calculateFormulas = null;
        if (fC != null) {
            formulas = fC.getFormulas();
        }
        if (formulas != null) {

            // Context for the DAG check is copied onto the formula container only when info has
            // it, so values already set on the container are kept otherwise.
            Hashtable f2branch = info.getFldToBranch();
            if (f2branch != null) {
                fC.setFldToBranch(f2branch);
            }
            if (branchNameToGidx.size() > 0) {
                fC.setBranchToGroupIdx(branchNameToGidx);
            }

            Hashtable fmlWithoutSec = info.getFmlWithoutSec();
            if (fmlWithoutSec != null) {
                fC.setFmlWithoutSec(fmlWithoutSec);
            }

            // Only the keys of the dynamic summary table are passed on.
            Hashtable htDynamicSummary = info.getHtDynamicSummary();
            if (htDynamicSummary != null) {
                Vector dynamicSummary = new Vector();
                for (Enumeration e = htDynamicSummary.keys(); e.hasMoreElements();) {
                    String temp = (String) e.nextElement();
                    dynamicSummary.addElement(temp);
                }
                fC.setDynamicSummary(dynamicSummary);
            }
            fC.setGroupModel(info.getGroupModel());
            // The inherited parent group index tells the formula container where this container's
            // own groups start in the chain.
            fC.setRootGMIdx(info.getInheritGroupIdx());

            try {
                // checkDAG returns the formula set that replaces the container's own list; a
                // UserException from it becomes JRScheduleException 225021.
                formulas = fC.checkDAG(null, info.getFormulaToSection(), boundGroups, accessor.getParameters(), frmls);
            } catch (UserException e) {
                throw new JRScheduleException(225021,
                        new String[] { info.getContainer().getInstName() }, e);
            }
            calculateFormulas = fC.getFormulaQueue();

            info.setFmlToBranch(fC.getFormulaToBranch());
        }

        info.setFormulaQueue(calculateFormulas);

        info.setFrmlsBuff(formulas);

        if (JRLog.isTrace(5)) {
            JRLog.trace(5, name() + "... prepareFormulaQueue, for data container [ " + container.getInstName() + "] end.");
        }
        return calculateFormulas;
    }

    /**
     * Returns the model this container's own groups hang under, copied from an ancestor container,
     * or null. Null results: no data inheritance, no parent, an ancestor without inheritance or
     * parent before one with a model, or a leaf-only ancestor chain. A map and ordinary containers
     * take the last leaf; under a section object or table, it is the model whose creator is the
     * enclosing break container, or, directly in a section, the model at the parent's inherit
     * index. That model and each one above it are copied or converted, their columns collected,
     * and indexes renumbered from 0.
     */
    private GroupModel inheritedGroupModel(ContainerInfo info) {
        JetRptDataContainer thisContainer = info.getContainer();
        JetRptDataContainer parentContainer = info.getParentContainer();

        Vector allColDesc = new Vector();

        GroupModel inherit = null;
        if (!thisContainer.dataInherit.get() || parentContainer == null) {
            return null;
        }

        // 向上查找已有分组模型的父容器
        ContainerInfo parentInfo = accessor.getContainerInfo(parentContainer.getInstName());
        // Walks up ContainerInfos until one already has a group model; each step requires the
        // container left behind to inherit data and to have a parent.
        JetRptDataContainer childContainer = thisContainer;
        while (parentInfo != null && (parentInfo).getGroupModel() == null) {
            // 取新的parentContainer,和其containerInfo
            childContainer = parentInfo.getContainer();
            parentContainer = parentInfo.getParentContainer();

            // 检查新的parentContainer
            if (!childContainer.dataInherit.get()) {
                return null;
            }
            if (parentContainer == null) {
                return null;
            }

            // 获得新的containerInfo
            parentInfo = accessor.getContainerInfo(parentContainer.getInstName());
        }

        if (parentInfo == null) {
            // do nothing
        } else {
            GroupModel metaHead = (parentInfo).getGroupModel();
            if (metaHead instanceof LeafGroupModel) {
                return null;
            } else {
                if (thisContainer instanceof JetRptMap) {
                    inherit = metaHead.getLastLeaf();
                } else if (parentContainer instanceof JetRptSectionObject
                        || parentContainer instanceof JetRptNewTable) {
                    // 判断子报表逻辑
                    JetObject parent = (JetObject) childContainer.getParent();

                    JetRptBreakContainer rootBreaker = null;
                    if (parent != null) {
                        // A table cell is skipped so the section around it is examined.
                        if (parent instanceof JetRptTableCell) {
                            parent = (JetObject) parent.getParent();
                        }

                        // A section not wrapped by a break container other than a section page
                        // panel uses the parent container's own inherit index; any other wrapping
                        // break container is matched by creator below.
                        if (parent instanceof JetRptSection) {
                            JetContainable wrapper = parent.getParent();
                            if (wrapper == null || !(wrapper instanceof JetRptBreakContainer)
                                    || wrapper instanceof JetRptSectionPagePanel) {
                                if (!parentContainer.dataInherit.get()) {
                                    return null;
                                }
                                int inherIdx = (parentInfo).getInheritGroupIdx();
                                if (inherIdx != -1) {
                                    GroupModel tmpModel = metaHead;
                                    while (tmpModel != null) {
                                        if (tmpModel.getGroupIndex() == inherIdx) {
                                            inherit = tmpModel;
                                            break;
                                        }
                                        tmpModel = tmpModel.nextGroupModel();
                                    }
                                }
                            } else {
                                rootBreaker = (JetRptBreakContainer) wrapper;
                            }
                        } else if (parent instanceof JetRptBreakContainer) {
                            rootBreaker = (JetRptBreakContainer) parent;
                        }
                    }

                    // Finds the model whose creator equals the enclosing break container; models
                    // without a creator are skipped.
                    if (rootBreaker != null) {
                        Object modelCreater = null;
                        while (metaHead != null) {
                            modelCreater = metaHead.getModelCreater();
                            if (modelCreater == null) {
                                metaHead = metaHead.nextGroupModel();
                                continue;
                            } else if (modelCreater instanceof JetRptBreakContainer) {
                                if (modelCreater.equals(rootBreaker)) {
                                    inherit = metaHead;
                                    break;
                                } else {
                                    metaHead = metaHead.nextGroupModel();
                                }
                            }
                        }
                    }
                } else {
                    inherit = metaHead.getLastLeaf();
                }
            }
        }

        // 保存分组位置关系
        if (inherit != null) {
            // The chosen model's predecessor is captured before copying, because the copy chain is
            // rebuilt upward from it.
            GroupModel metaPrevGroupModel = inherit.prevGroupModel();
            // Matching parallel modes duplicate each model; a mismatch converts it to this
            // container's parallel mode.
            if ((info.isParallel() && parentInfo.isParallel()) || (!info.isParallel() && !parentInfo.isParallel())) {
                inherit = inherit.dup();
            } else {
                inherit = JGroupInitializer.convertGroupModel(inherit, info.isParallel());
            }
            // Copies drop their record layout, since this container lays out its own columns;
            // their group columns are collected for that layout.
            inherit.setRecordModelInfo(null);
            collectGroupColumns(inherit, allColDesc, info);

            GroupModel beforeGroup = inherit;
            GroupModel currGroup = null;
            // Each ancestor model above the chosen one is copied the same way and linked as the
            // copy's predecessor; the copy at index 0 becomes info's group model.
            while (beforeGroup != null && metaPrevGroupModel != null) {
                if ((info.isParallel() && parentInfo.isParallel())
                        || (!info.isParallel() && !parentInfo.isParallel())) {
                    currGroup = metaPrevGroupModel.dup();
                } else {
                    currGroup = JGroupInitializer.convertGroupModel(metaPrevGroupModel, info.isParallel());
                }
                currGroup.setRecordModelInfo(null);
                beforeGroup.setPrevGroupModel(currGroup);
                beforeGroup = currGroup;
                metaPrevGroupModel = metaPrevGroupModel.prevGroupModel();
                if (beforeGroup != null && beforeGroup.getGroupIndex() == 0) {
                    (info).setGroupModel(beforeGroup);
                }
                collectGroupColumns(currGroup, allColDesc, info);
            }
        }
        // A chosen model at index 0 is itself the head; without any inherited model info's model
        // is cleared.
        if (inherit != null) {
            if (inherit.getGroupIndex() == 0) {
                (info).setGroupModel(inherit);
            }
        } else {
            (info).setGroupModel(null);
        }

        // 更新index
        GroupModel root = info.getGroupModel();
        // Renumbers the copied chain from 0 by nextToMe order, e.g. ancestors at 1 and 3 become 0
        // and 1.
        int gidx = 0;
        while (root != null) {
            root.setGroupIndex(gidx++);
            root = root.nextToMe();
        }

        (info).setInheritColDescs(allColDesc);
        return inherit;
    }

    // 收集继承分组所用的列描述，并登记分组上的特殊函数
    private void collectGroupColumns(GroupModel root, Vector allColDesc, ContainerInfo info) {
        // Pre- and post-process columns are shared by name through info.usedColDescs: the first
        // descriptor seen for a name is kept, and a model holding a different descriptor for that
        // name is repointed to the kept one, so the models and the record layout use one
        // descriptor per column name.
        DbColDesc preProcessColumn = root.getPreprocess();

        if (preProcessColumn != null) {
            String colName = preProcessColumn.getColName();
            DbColDesc tmpDesc = (DbColDesc) info.usedColDescs.get(colName);
            if (tmpDesc == null) {
                tmpDesc = preProcessColumn;
                (info).usedColDescs.put(colName, tmpDesc);
            } else {
                root.setPreprocess(tmpDesc);
            }
            addColDescIfAbsent(allColDesc, tmpDesc);

            // A special function on the creating group panel adds two entries in step: one
            // SpecFormula targeting the group column and one SpecFormulaGroupName.
            // prepareRecordModelInfo pairs them by position, so both lists must stay the same
            // length.
            Object root_mc = root.getModelCreater();
            if (root_mc != null && root_mc instanceof JetRptGroupPanel) {
                JetRptGroupPanel groupPanel = (JetRptGroupPanel) root_mc;
                SpecialFunction spf = groupPanel.getSpecialFunction();
                if (spf != null) {
                    SpecFormulaInfo sfi = JGroupInitializer.buildSpecFormulaInfo(spf);
                    SpecFormula metaSpecFormula = new SpecFormula(sfi);
                    metaSpecFormula.setTarget(tmpDesc);
                    metaSpecFormula.setColDesc(root.getSpecFunc());
                    info.getSpecFormulas().addElement(metaSpecFormula);

                    SpecFormulaGroupName metaSpecFormulaGName = new SpecFormulaGroupName(sfi);
                    metaSpecFormulaGName.setTarget(root.getSpecFunc());
                    metaSpecFormulaGName.setColDesc(root.getSpecGroupName());
                    info.getSpecFormulasGName().addElement(metaSpecFormulaGName);
                }
            }
        }
        DbColDesc postColumn = root.getReprocess();
        if (postColumn != null) {
            String colName = postColumn.getColName();
            DbColDesc tmpDesc = (DbColDesc) info.usedColDescs.get(colName);
            if (tmpDesc == null) {
                tmpDesc = postColumn;
                (info).usedColDescs.put(colName, tmpDesc);
            } else {
                root.setReprocess(tmpDesc);
            }
            addColDescIfAbsent(allColDesc, tmpDesc);
        }
    }

    /**
     * Appends col unless a column with the same colName is already present; null is ignored. The
     * scan is linear, so adding n columns one by one costs up to n²/2 comparisons.
     */
    private void addColDescIfAbsent(Vector allColDesc, DbColDesc col) {
        if (col == null) {
            return;
        }

        boolean exist = false;
        for (int j = 0; j < allColDesc.size(); j++) {
            String colName = ((DbColDesc) allColDesc.elementAt(j)).colName;
            if (col != null && col.colName.equals(colName)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            allColDesc.addElement(col);
        }
    }

    /**
     * Lays out the record columns of a non-HDS group query, stores the RecordModelInfo on info and
     * returns it; HDS data sets get null. Order: group-level formulas, mapped fields, other
     * formulas, two columns per special formula, inherited group columns not yet present, and one
     * leading column when info has a groupable. E.g. 3 fields, 1 other formula and 2 special
     * formulas with a groupable: 1 + 4 + 4 = 9 columns. UTF8 and encoding settings are applied
     * before inherited columns are added.
     */
    public RecordModelInfo prepareRecordModelInfo(ContainerInfo info) throws JRScheduleException {
        if (info.getDataSetType() == ContainerInfo.DATASET_HDS) {
            // 针对H维的数据集不采用此方式
            return null;
        }
        JetRptDataContainer container = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... prepareRecordModelInfo, for data container [ " + container.getInstName() + "] begin...");
        }
        Vector allColDesc = new Vector();
        Vector allPureDCs = new Vector();
        Vector specFormulas = info.getSpecFormulas();
        Vector specFormulasGName = info.getSpecFormulasGName();
        Vector inheritColDescs = info.getInheritColDescs();
        Vector fields = null;

        // Mapped field names for this container come from the report view center; the vector is
        // cloned so adding dynamic names does not change the view center's copy.
        JReportEngine rptEngine = accessor.reportEngine;
        // 从ReportViewCenter中获取含有该容器字段的集合
        fields = rptEngine.getReportViewCenter().getMappingFields(0, container.getInstName());

        allPureDCs = new Vector();
        Vector mappingNames = null;
        if (fields != null) {
            mappingNames = (Vector) fields.clone();
        }

        // 解析动态mapping字段
        Hashtable dbFields_temp = info.getDbFields_self();
        // Dynamic field names parsed by collectMappingNames are added to the mapped names before
        // descriptors are resolved.
        if (dbFields_temp != null) {
            Enumeration temp_e = dbFields_temp.keys();
            while (temp_e.hasMoreElements()) {
                ReportTools.addMappingNames(mappingNames, (String) temp_e.nextElement());
            }
        }

        // 准备字段
        collectFieldColDescs(allPureDCs, mappingNames, info, rptEngine.getUniverse());

        // Formula columns follow, with group-level formulas moved in front of the field columns by
        // addSystemFields.
        addSystemFields(allPureDCs, info);

        allColDesc = (Vector) allPureDCs.clone();

        int specCalCols = specFormulas.size();
        int allCols = allColDesc.size();

        // Special formula columns are placed in pairs after the others, e.g. with 4 columns and 2
        // special formulas the value columns sit at 4 and 6 and the group-name columns at 5 and 7.
        DbColDesc[] cols = new DbColDesc[allCols + specCalCols * 2];
        for (int i = 0; i < allCols; i++) {
            cols[i] = (DbColDesc) allColDesc.elementAt(i);
        }

        if (specCalCols != 0) {
            for (int j = 0; j < specCalCols; j++) {
                cols[allCols + j * 2] = ((SpecFormula) specFormulas.elementAt(j)).getColDesc();
                cols[allCols + j * 2 + 1] = ((SpecFormulaGroupName) specFormulasGName.elementAt(j)).getColDesc();
            }
        }

        // Encoding conversion is applied only when neither the from nor the to encoding is -1.
        int optEcndingType = rptEngine.getFromEncoding();
        int optBaseEncoding = rptEngine.getToEncoding();
        boolean needEncorder = false;
        if (optEcndingType != -1 && optBaseEncoding != -1) {
            needEncorder = true;
        }

        for (int i = 0; i < cols.length; i++) {
            // Columns listed as UTF8 for this container are marked not to be encoded automatically
            // and given the UTF8 encoding name.
            if (info.getVUTF8Col().contains(cols[i].colName)) {
                cols[i].setEncode(false);
                cols[i].setNotAutoEncode(true);
                cols[i].setEncodingName("UTF8");
            }
            // 设置转化编码
            if (needEncorder) {
                cols[i].setConvertEncoding(optEcndingType, optBaseEncoding);
            }
        }

        // 加入继承来的分组列
        if (inheritColDescs != null && inheritColDescs.size() > 0) {
            // Inherited group columns are appended after everything else, skipping names already
            // present.
            Vector tmpAll = new Vector();
            for (int i = 0; i < cols.length; i++) {
                tmpAll.addElement(cols[i]);
            }

            for (int i = 0; i < inheritColDescs.size(); i++) {
                addColDescIfAbsent(tmpAll, (DbColDesc) inheritColDescs.elementAt(i));
            }

            cols = (DbColDesc[]) tmpAll.toArray(new DbColDesc[0]);
        }

        // 存在分组列表时，在首位加入分组标识列
        LeafGroupList groupable = info.getGroupable();
        // With a groupable, a new descriptor is placed at index 0 and every other column shifts up
        // by one.
        if (groupable != null) {
            DbColDesc[] colsBuff1 = new DbColDesc[cols.length + 1];
            colsBuff1[0] = new DbColDesc(null, 4, 0, 0, 2);
            System.arraycopy(cols, 0, colsBuff1, 1, cols.length);
            cols = colsBuff1;
        }

        RecordModelInfo rmi = new RecordModelInfo(cols);
        rmi.setGroupable(groupable);
        info.setRecordModelInfo(rmi);

        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... prepareRecordModelInfo, for data container [ " + container.getInstName() + "] end.");
        }
        return rmi;
    }

    /**
     * Resolves each field name to a DbColDesc, reusing one cached in info's used column table or
     * asking the universe for its SQL type and caching it under the field name. Descriptors are
     * appended in field order, duplicates included.
     */
    private void collectFieldColDescs(Vector allColDesc, Vector fields, ContainerInfo info, JetUUniverse universe) {
        if (fields != null) {
            int fldSize = fields.size();
            Hashtable usedColDescs_h = info.getUsedColDescs();
            for (int i = 0; i < fldSize; i++) {
                String fld = (String) fields.elementAt(i);
                DbColDesc tmpDesc = (DbColDesc) usedColDescs_h.get(fld);
                if (tmpDesc == null) {
                    tmpDesc = universe.getSQLType(info.getDataSourceName(), info.getQueryName(), fld);
                    tmpDesc.setColName(fld);
                    usedColDescs_h.put(fld, tmpDesc);
                }
                allColDesc.addElement(tmpDesc);
            }
        }
    }

    /**
     * Appends a column for each buffered formula except page-level ones. Formulas that are
     * group-level values at level 0 are inserted at index 0, so each one goes before the columns
     * already present. Descriptors are shared by formula name through usedColDescs, and constant
     * formulas mark theirs constant. Nothing is added until both the formula queue and buffer
     * exist on info.
     */
    private void addSystemFields(Vector allColDesc, ContainerInfo info) {
        FormulaQueue queue = info.getFormulaQueue();
        HashVector frmlsBuff = info.getFrmlsBuff();
        Hashtable usedColDescs_h = info.usedColDescs;
        if (frmlsBuff == null || queue == null) {
            return;
        }
        Vector nullable = null;
        Vector groupCannotNull = null;
        // For HDS data sets neither list is fetched, so no formula is skipped as page-level and
        // none is moved to the front.
        if (info.getDataSetType() != ContainerInfo.DATASET_HDS) {
            nullable = queue.getPageLevelFormulaNames();
            groupCannotNull = ReportTools.getGroupLevelValue(queue, 0);
        }
        Enumeration eForm = frmlsBuff.keys();
        while (eForm.hasMoreElements()) {
            String formula_name = (String) eForm.nextElement();
            JetRptFormula formula = (JetRptFormula) frmlsBuff.get(formula_name);
            // 页级公式不加入
            if (nullable != null && nullable.contains(formula_name)) {
                continue;
            }
            // The first descriptor stored for a formula name is reused on later calls, so the
            // group-level and constant flags accumulate on that one object.
            DbColDesc tmpDesc = (DbColDesc) usedColDescs_h.get(formula_name);
            if (tmpDesc == null) {
                tmpDesc = formula.getColDesc();
                tmpDesc.setColName(formula_name);
                usedColDescs_h.put(formula_name, tmpDesc);
            }
            if (formula.isConstant()) {
                tmpDesc.setConstant(true);
            }
            if (groupCannotNull != null && groupCannotNull.contains(formula_name)) {
                allColDesc.add(0, tmpDesc);
            } else {
                allColDesc.addElement(tmpDesc);
            }
        }
    }

    /**
     * 将浏览器状态需应用的排序 应用到leaf上
     */
    void applyBrowserSort(ContainerInfo info, GroupModel root) {
        // Applies sort groups from browser state to the leaf models of the chain rooted at root.
        JetRptSectionObject sectionObject = null;
        JetRptDataContainer container = info.getContainer();
        if (container instanceof JetRptSectionObject) {
            sectionObject = (JetRptSectionObject) container;
        }

        GroupModel next = root.nextGroupModel();
        Hashtable tmp = null;
        GroupModel sortGroup = null;
        LeafGroupModel leaf = null;

        JetUUniverse uniObj = accessor.getUniverse();
        JReportEngine rptEngine = accessor.reportEngine;
        Hashtable g = info.getGroupables();
        // A root of a type other than 5 gets one default sort group on its leaf, using root itself
        // when it has no next model; it is applied only when fewer than two branches are
        // registered.
        if (root.getType() != 5) {
            if (next == null) {
                leaf = (LeafGroupModel) root;
            } else {
                leaf = (LeafGroupModel) root.getLeaf();
            }
            if (g.size() < 2 && leaf != null) { // 该默认排序只应用于非并列情况
                sortGroup = JGroupInitializer.createSortGroup(container, rptEngine, uniObj, info);
                if (sortGroup != null) {
                    leaf.setSortGroupInLeaf(sortGroup);
                }
            }
        } else {
            // A root of type 5 on a section object gets sort groups per branch name; each goes to
            // that branch's leaf, or to the root's leaf when the branch is not registered, and
            // never replaces a sort already set.
            if (sectionObject != null) {
                tmp = JGroupInitializer.createSortGroups(sectionObject, rptEngine, uniObj, info);
                for (Enumeration e = tmp.keys(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    LeafGroupList list = (LeafGroupList) g.get(name);
                    ParaLeafGroupModel groupModel = null;
                    if (list != null) {
                        groupModel = (ParaLeafGroupModel) list.getLeafModel();
                    } else {
                        groupModel = (ParaLeafGroupModel) root.getLeaf();
                    }

                    if (groupModel != null && groupModel.getSortGroupInLeaf() == null) {
                        groupModel.setSortGroupInLeaf((ParaGroupModel) tmp.get(name));
                    }
                }
                tmp = null;
                return;
            }
        }
    }

    /**
     * Returns the name under which parallel branches are grouped. A parallel group panel gives its
     * own branch name; any other non-report panel gives the full name of the HDS table owning the
     * field it groups by. Otherwise the branch name without its last dotted segment is used, e.g.
     * "ORDERS.ITEMS" gives "ORDERS" and "ORDERS" stays "ORDERS". Null only when nothing resolves
     * and branchName is null.
     */
    private String resolveBranchName(JetRptGroupPanel tempGroup, String branchName, ContainerInfo info) {
        String mapName = null;
        if (tempGroup != null) {
            if (tempGroup instanceof JetRptParallelGroupPanel) {
                mapName = ((JetRptParallelGroupPanel) tempGroup).branchName.get();
            } else {
                // The universe lookup uses the data source, query and business-layer names from
                // info; only an HDS field yields a table name.
                if (!(tempGroup instanceof JetRptReportPanel)) {
                    String fldName = JGroupInitializer.getBasedGroupByInfofromGroupPanel(tempGroup,
                            accessor.getUniverse(), info.getDataSourceName(), info.getQueryName(), info.getBLName());
                    JetUResourceEntity res = null;
                    Object obj = ReportTools.getResourceEntity(accessor.getUniverse(), info.getDataSourceName(),
                            info.getQueryName(), fldName, info.getBLName(), false);
                    if (obj instanceof JetUResourceEntity) {
                        res = (JetUResourceEntity) obj;
                    }

                    if (res != null) {
                        if (res instanceof JetUHDSField) {
                            mapName = ((JetUHDSTable) res.getParent()).getFullName();
                        }
                    }
                }
            }
        }

        if (mapName == null) {
            if (branchName != null) {
                int cursor = branchName.lastIndexOf(".");
                if (cursor != -1) {
                    mapName = branchName.substring(0, cursor);
                } else {
                    mapName = branchName;
                }
            }
        }

        return mapName;
    }

    /*
     * 创建H维数据集的查询
     * 
     * @return JHDSQuery
     */
    private JHDSQuery createHdsQuery(ContainerInfo info, JSubLinkContainer Slc, Hashtable mappingMap) throws JRScheduleException {
        // Builds the JHDSQuery for an HDS data set: a fake table tree from the fields, per-branch
        // column offsets and record models, formula routing, filters per branch, and query
        // options. Returns null when there is no data set, no parse engine or the data set is not
        // HDS. DSException, ConditionException and UserException are rethrown as
        // JRScheduleException with separate codes.
        JetRptDataContainer container = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... createHDSQuery, for data container [ " + container.getInstName() + "] begin...");
        }

        JHDSQuery hdsQuery = null;

        // 获取所有的H维字段对象集合
        JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(container);
        // A container without a data set yields no query; build() then receives null.
        if (dataSet == null) {
            if (JRLog.isTrace(3)) {
                JRLog.trace(3, " Create hdsQuery is null! for dataSet is null or has no data in template!");
            }
            return null;
        }

        Vector prepareColMsg = new Vector(5);

        MappingFldsParseTool parseEngine = info.getParseEngine();
        JetUUniverse universe = accessor.getUniverse();
        String dsName = info.getDataSourceName();
        String qName = info.getQueryName();

        if (parseEngine == null || info.getDataSetType() != ContainerInfo.DATASET_HDS) {
            return null;
        }

        JReportEngine rptEngine = accessor.reportEngine;
        RptFormulaContainer fc = parseEngine.getFormulaContainer();

        // The group model is built first because prepareFormulaQueue and applyBrowserSort below
        // read it, and branch pruning may replace its head.
        GroupModel _head1 = createGroupModel(info);
        info.setGroupModel(_head1);

        HashVector frmls = null;
        if (mappingMap != null) {
            info.setDbFields_self((Hashtable) mappingMap.get(ContainerInfo.DB_NAMES));
            RptFormulaContainer fC = (RptFormulaContainer) mappingMap.get(ContainerInfo.F_CONTAINER);
            if (fC != null) {
                frmls = fC.getFormulas();
            }
        }
        // The fields for the fake table tree are the parse engine's own fields, plus inherited
        // group columns found in the root container's parse engine, plus dynamically parsed fields
        // not already present.
        Hashtable dbFields_temp = (Hashtable) parseEngine.getHtDbFields().clone();

        Vector inheritColDescs = info.getInheritColDescs();

        // 加入继承来的分组列对应的DBField
        if (inheritColDescs != null && inheritColDescs.size() > 0) {
            JetRptDataContainer rootContainer = rptEngine.getGroupRootContainer(container);
            if (rootContainer != null) {
                ContainerInfo rootInfo = accessor.getContainerInfo(rootContainer.getInstName());
                if (rootInfo != null) {
                    Hashtable inherit_ht = rootInfo.getParseEngine().getHtDbFields();

                    for (int i = 0; i < inheritColDescs.size(); i++) {
                        String fieldName = ((DbColDesc) inheritColDescs.elementAt(i)).getColName();
                        Object obj = inherit_ht.get(fieldName);

                        if (obj != null) {
                            dbFields_temp.put(fieldName, obj);
                        }
                    }
                }
            }
        }

        Hashtable dbFields_self = info.getDbFields_self();

        if (dbFields_self != null) {
            Enumeration temp_e = dbFields_self.keys();
            while (temp_e.hasMoreElements()) {
                String fieldName = (String) temp_e.nextElement();
                if (!dbFields_temp.containsKey(fieldName)) {
                    dbFields_temp.put(fieldName, dbFields_self.get(fieldName));
                }
            }
        }

        // Fields used only in local where clauses are kept in a separate table, without the ones
        // already selected above, so they can be added as where columns.
        Hashtable updateDbFields = parseEngine.getHtDbFieldsInLocalWhere();
        if (updateDbFields != null) {
            updateDbFields = (Hashtable) updateDbFields.clone();
            Enumeration enum1 = updateDbFields.keys();
            while (enum1.hasMoreElements()) {
                String colName = (String) enum1.nextElement();
                if (dbFields_temp.containsKey(colName)) {
                    updateDbFields.remove(colName);
                }
            }
        }

        // Returns the top table of the fake tree, or null when there are no fields at all.
        UFakeHDSTable rootTab = prepareHDSInfo(dbFields_temp, updateDbFields);

        // Per-table bookkeeping keyed by table name: column count, start offset of its columns in
        // dbValueType, and the parallel branch names of a table with sub-tables.
        Hashtable tableNameToColNum = new Hashtable();
        Hashtable nameToIndexOfDbValues = new Hashtable();
        Hashtable updatedParallelTabs = new Hashtable();

        // Tables without real sub-tables are the leaf branches each record can end in.
        Vector leaveNodeNames = new Vector(2);

        // Parallel vectors in table visit order: start offset, output column count and table name.
        Vector relatedNodeIndex2branch = new Vector();
        Vector fullOutRowCols = new Vector();
        Vector branches = new Vector();
        Hashtable branchToRealTabs = null;
        Hashtable branchToColNames = new Hashtable();
        Vector dbValueType = new Vector();

        int totalOrigDbCols = 0;
        boolean hasDbFldInWhere = parseEngine.haveLocalWhere();

        HashVector dbFldInLoalWheres = parseEngine.getFormulasInLocalWhere();
        String outName = null;
        // Visits the tables of the fake tree, building per-table offsets and the ordered list of
        // column descriptors.
        if (rootTab != null) {
            outName = rootTab.getName();
            TreeIterater iter = new TreeIterater(rootTab, false);

            Object element;
            while ((element = iter.next()) != null) {
                if (!(element instanceof UFakeHDSTable)) {
                    continue;
                }

                UFakeHDSTable aTab = (UFakeHDSTable) element;
                // A non-root attribute table is skipped along with its subtree; at level 0 the
                // walk ends there.
                if (aTab != rootTab && aTab.getAttrib()) {
                    iter.skipBranch();
                    if (iter.getLevel() > 0) {
                        continue;
                    } else {
                        break;
                    }
                }

                Vector cols = aTab.getAllCols();
                Vector realTabs = aTab.getRealTabs();
                int colCount = cols == null ? 0 : cols.size();
                int realTabCount = realTabs == null ? 0 : realTabs.size();
                String tableName = aTab.getName();
                tableNameToColNum.put(tableName, new Integer(colCount));
                // Offsets accumulate in visit order, e.g. a root with 3 columns starts at 0 and
                // its first sub-table with 2 columns starts at 3, leaving a total of 5.
                nameToIndexOfDbValues.put(tableName, new Integer(totalOrigDbCols));

                relatedNodeIndex2branch.addElement(new Integer(totalOrigDbCols));
                branches.addElement(tableName);

                if (realTabCount == 0) {
                    leaveNodeNames.addElement(tableName);
                } else {
                    // For a table with sub-tables, its parallel names start as a copy of the
                    // container's list for that table. When that list is longer than the sub-table
                    // count, each name that is not a sub-table is replaced by a sub-table name
                    // that prefixes it or removed, walking from the end so removals keep earlier
                    // indexes valid.
                    Vector branch = (Vector) updatedParallelTabs.get(tableName);
                    Hashtable parallelTabs = info.getNameToParallelNames();
                    if (branch == null) {
                        branch = (Vector) parallelTabs.get(tableName);
                        if (branch != null) {
                            branch = (Vector) branch.clone();
                        }

                        if (branch != null) {
                            int size = branch.size();
                            if (size > realTabCount) {
                                Vector comparedBranches = new Vector();
                                for (int i = 0; i < realTabCount; i++) {
                                    comparedBranches.addElement(((UFakeHDSTable) realTabs.elementAt(i)).getName());
                                }

                                for (int i = size - 1; i >= 0; i--) {
                                    Object tmpBrothers = branch.elementAt(i);
                                    if (!comparedBranches.contains(tmpBrothers)) {
                                        int cbc = comparedBranches.size();
                                        String mappingBranch = null;
                                        for (int j = 0; j < cbc; j++) {
                                            mappingBranch = (String) comparedBranches.elementAt(j);
                                            if (((String) tmpBrothers).startsWith(mappingBranch)) {
                                                break;
                                            }
                                            mappingBranch = null;
                                        }
                                        if (mappingBranch == null) {
                                            branch.removeElementAt(i);
                                        } else {
                                            branch.set(i, mappingBranch);
                                        }
                                    } else {
                                        comparedBranches.removeElement(tmpBrothers);
                                    }
                                }
                            }
                            updatedParallelTabs.put(tableName, branch);
                        }
                    }
                    // Without such a list, the first parallel group, in enumeration order, that
                    // accounts for every sub-table by equal name or prefix supplies the names;
                    // otherwise the sub-table names themselves are used.
                    if (branch == null) {
                        Vector comparedBranches = new Vector();
                        for (int i = 0; i < realTabCount; i++) {
                            comparedBranches.addElement(((UFakeHDSTable) realTabs.elementAt(i)).getName());
                        }

                        if (comparedBranches.size() > 1) { // 单级不需要处理
                            Vector addingBranch = new Vector();
                            // 规则匹配: ( 并列 | 包含 | 等于 )的结点的最少祖先的一个结点

                            Enumeration parallelNames = parallelTabs.keys();
                            while (parallelNames.hasMoreElements()) {
                                Vector brothers = (Vector) parallelTabs.get(parallelNames.nextElement());
                                if (brothers.size() >= comparedBranches.size()) {
                                    int brosSize = brothers.size();

                                    for (int i = 0; i < brosSize; i++) {
                                        Object tmpBroName = brothers.elementAt(i);
                                        if (!addingBranch.contains(tmpBroName) && comparedBranches.contains(tmpBroName)) {
                                            addingBranch.add(tmpBroName);
                                        } else {
                                            for (int j = 0; j < comparedBranches.size(); j++) {
                                                Object check = comparedBranches.elementAt(j);
                                                if (!addingBranch.contains(check)
                                                        && ((String) tmpBroName).startsWith((String) check)) {
                                                    addingBranch.add(check);
                                                }
                                            }
                                        }
                                    }

                                    if (addingBranch.size() == comparedBranches.size()) {
                                        break;
                                    } else {
                                        addingBranch.clear();
                                    }
                                }
                            }

                            int cbSize = comparedBranches.size();
                            int abSize = addingBranch.size();
                            if (abSize > 0 && cbSize > abSize) {
                                for (int i = 0; i < cbSize; i++) {
                                    Object tmp = comparedBranches.elementAt(i);
                                    if (!addingBranch.contains(tmp)) {
                                        addingBranch.add(tmp);
                                    }
                                }
                            }

                            if (addingBranch.size() > 0) {
                                updatedParallelTabs.put(tableName, addingBranch);
                            } else {
                                updatedParallelTabs.put(tableName, comparedBranches);
                            }
                        } else {
                            updatedParallelTabs.put(tableName, comparedBranches);
                        }
                    }
                }

                int dbInWhere = 0;

                Vector tableAllCols = new Vector();

                // Each column's SQL type comes from the universe. Columns of tables with
                // sub-tables and where columns are marked group-level, and where columns are
                // counted so the output count excludes them.
                for (int i = 0; i < colCount; i++) {
                    UFakeHDSColumn col = (UFakeHDSColumn) cols.elementAt(i);
                    String colName = col.getName();
                    DbColDesc dbColDesc = null;
                    dbColDesc = universe.getSQLType(dsName, qName, colName);
                    dbColDesc.setColName(colName);

                    boolean isDbInWhere = col.isFldInWhere();

                    if (realTabCount != 0 || isDbInWhere) {
                        dbColDesc.setGroupLevel(true);
                    }

                    dbValueType.addElement(dbColDesc);

                    if (isDbInWhere) {
                        dbInWhere++;
                    }

                    // The prepare list receives the columns only when local where clauses exist;
                    // otherwise dbValueType alone is used later.
                    if (hasDbFldInWhere) {
                        prepareColMsg.addElement(dbColDesc);
                    }
                    tableAllCols.addElement(colName);
                }
                branchToColNames.put(tableName, tableAllCols);

                fullOutRowCols.addElement(new Integer(colCount - dbInWhere));
                totalOrigDbCols += colCount;
            }
        } else {
            // 根表不存在时使用空分支名
            outName = "";
            // Without any table, one empty-named branch with no columns is registered, so later
            // loops still see a single leaf branch.
            tableNameToColNum.put(outName, new Integer(0));
            nameToIndexOfDbValues.put(outName, new Integer(0));

            relatedNodeIndex2branch.addElement(new Integer(0));
            branches.addElement(outName);
            leaveNodeNames.addElement(outName);
        }

        Hashtable grp = info.getGroupables();
        Vector branchNames = info.getBranchNames();

        int grpSize = grp.size();
        int leaveSize = leaveNodeNames.size();
        // Fewer registered leaf models than leaf tables cannot be mapped and is reported as
        // JRScheduleException 225019.
        if (grpSize < leaveSize) {
            throw new JRScheduleException(225019, new String[] { container.getInstName() }, null);
        }

        Vector branchesBuff2 = new Vector();
        // With several branches and a count mismatch, each parallel leaf with siblings is kept
        // only if its name or a dotted prefix of it is a leaf table not yet claimed by another
        // branch. Others are removed from groupables, branch names and the model chain; a new head
        // returned by the removal replaces info's model and _head1.
        if (grp.size() > 1 && grpSize != leaveSize) {
            for (Enumeration e = grp.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                ParaLeafGroupModel leaf = (ParaLeafGroupModel) ((LeafGroupList) grp.get(name)).getLeafModel();
                boolean hasCons = false;
                Vector siblings = leaf.getSiblings();
                if (siblings == null || siblings.size() == 0) {
                    continue;
                }

                String check = name;
                while (true) {
                    if (leaveNodeNames.contains(check)) {
                        if (!branchesBuff2.contains(check)) {
                            branchesBuff2.add(check);
                            hasCons = true;
                        }
                    } else {
                        int cursor = check.lastIndexOf(".");
                        if (cursor > -1) {
                            check = check.substring(0, cursor);
                            continue;
                        }
                    }
                    break;
                }

                if (!hasCons) {
                    grp.remove(name);
                    branchNames.remove(name);
                    GroupModel next = leaf.removeSelf((ParaGroupModel) info.getGroupModel());
                    if (next != null) {
                        info.setGroupModel(next);
                        _head1 = next;
                    }
                }
            }
        }

        // Slot 0 stands for the leading group column and slots 1..N map to themselves, e.g. 5 DB
        // columns give [0, 1, 2, 3, 4, 5].
        int returnIndexLen = totalOrigDbCols + 1;
        int[] returnIndex = new int[returnIndexLen];
        for (int i = 1; i <= totalOrigDbCols; i++) {
            returnIndex[i] = i;
        }

        // Formulas are ordered after pruning, so the branch-to-index map reflects the remaining
        // models.
        FormulaQueue calculateFormulas = prepareFormulaQueue(info, fc, frmls);
        info.setFormulaQueue(calculateFormulas);

        // 应用浏览器排序
        applyBrowserSort(info, _head1);
        // With local where clauses, formula columns go to both lists and where-formula columns
        // only to the prepare list; otherwise formula columns are appended to dbValueType only.
        if (hasDbFldInWhere) {
            Vector localWheresFormulaCols = new Vector();
            addSystemFields(localWheresFormulaCols, info);
            for (int i = 0; i < localWheresFormulaCols.size(); i++) {
                DbColDesc dbColDesc = (DbColDesc) localWheresFormulaCols.elementAt(i);
                dbValueType.addElement(dbColDesc);
                prepareColMsg.addElement(dbColDesc);
            }

            // 将条件公式字段加入prepareColMsg
            if (dbFldInLoalWheres != null) {
                Enumeration frmls_e = dbFldInLoalWheres.keys();
                while (frmls_e.hasMoreElements()) {
                    String fieldName = (String) frmls_e.nextElement();
                    JetRptFormula fml_r = (JetRptFormula) dbFldInLoalWheres.get(fieldName);
                    prepareColMsg.addElement(fml_r.getColDesc());
                }
            }
        } else {
            addSystemFields(dbValueType, info);
        }

        DbColDesc[] dbValueDesc = new DbColDesc[dbValueType.size()];
        for (int i = 0; i < dbValueDesc.length; i++) {
            dbValueDesc[i] = (DbColDesc) dbValueType.elementAt(i);
        }

        // Leaf tables are removed from the break branch list, walking backward so removals do not
        // skip elements.
        Vector breaks = parseEngine.getBreakBranch();
        if (breaks != null) {
            for (int i = breaks.size() - 1; i >= 0; i--) {
                Object obj = breaks.elementAt(i);
                if (leaveNodeNames.contains(obj)) {
                    breaks.remove(obj);
                }
            }
        }

        // Each where formula is mapped to the formulas it depends on, in dependency order, and the
        // branch each resolves to is cached on info.
        Hashtable rptFormulaWheres = parseEngine.getRptFormulaWheres_h();
        if (rptFormulaWheres != null && rptFormulaWheres.size() > 0) {
            branchToRealTabs = new Hashtable();
            if (info.getWfmlToBranch() == null) {
                info.setWfmlToBranch(new Hashtable());
            }

            for (Enumeration e = rptFormulaWheres.keys(); e.hasMoreElements();) {
                String tmpFmlName = (String) e.nextElement();
                JetRptFormula tmpFml = (JetRptFormula) rptFormulaWheres.get(tmpFmlName);
                Vector refFmls = new Vector();
                resolveBranch(tmpFml, dbFldInLoalWheres, refFmls, info);
                branchToRealTabs.put(tmpFmlName, refFmls);
            }
        }

        // 设置转化编码
        int optEcndingType = rptEngine.getFromEncoding();
        // The same UTF8 and encoding conversion rules as for group queries are applied to every
        // HDS column.
        int optBaseEncoding = rptEngine.getToEncoding();
        boolean needEncorder = false;
        if (optEcndingType != -1 && optBaseEncoding != -1) {
            needEncorder = true;
        }
        for (int i = 0; i < dbValueDesc.length; i++) {
            if (info.getVUTF8Col().contains(dbValueDesc[i].colName)) {
                dbValueDesc[i].setEncode(false);
                dbValueDesc[i].setNotAutoEncode(true);
                dbValueDesc[i].setEncodingName("UTF8");
            }

            if (needEncorder) {
                dbValueDesc[i].setConvertEncoding(optEcndingType, optBaseEncoding);
            }
        }

        // When a prepare list exists, each where formula's upper-cased resource name is mapped to
        // its key in the parse engine's where table inside the formula-to-branch map.
        Hashtable f2branch = fc.getFormulaToBranch();
        int dbValueDescLen = prepareColMsg.size();
        Hashtable prepareFormulas = parseEngine.getFormulaWhere();
        DbColDesc[] prepareDbValueDesc = null;
        if (dbValueDescLen != 0) {
            if (prepareFormulas != null) {
                if (f2branch == null) {
                    f2branch = new Hashtable();
                }
                Enumeration en = prepareFormulas.keys();
                while (en.hasMoreElements()) {
                    String flName = (String) en.nextElement();
                    JetUWhereFormula whereFormula = (JetUWhereFormula) prepareFormulas.get(flName);
                    f2branch.put(whereFormula.getResourceName().toUpperCase(), flName);
                }
            }
            prepareDbValueDesc = new DbColDesc[dbValueDescLen];
            for (int i = 0; i < dbValueDescLen; i++) {
                prepareDbValueDesc[i] = (DbColDesc) prepareColMsg.elementAt(i);
            }
        }

        // The prepare list is used when local where clauses added columns; otherwise all DB and
        // formula columns are used.
        DbColDesc[] prepareDbValueDesc_buff;
        if (dbValueDescLen != 0) {
            prepareDbValueDesc_buff = prepareDbValueDesc;
        } else {
            prepareDbValueDesc_buff = dbValueDesc;
        }

        // A leading column is prepended and each remaining descriptor is copied through
        // DbColDesc's copy constructor.
        if (grp != null) {
            DbColDesc[] colsBuff1 = new DbColDesc[prepareDbValueDesc_buff.length + 1];
            colsBuff1[0] = new DbColDesc(null, 4, 0, 0, 2);
            for (int i = 1; i < colsBuff1.length; i++) {
                colsBuff1[i] = new DbColDesc(prepareDbValueDesc_buff[i - 1]);
            }
            prepareDbValueDesc_buff = colsBuff1;
        }
        RecordModelInfo rmi = new RecordModelInfo(prepareDbValueDesc_buff);
        rmi.setGroupables(grp);
        info.setRecordModelInfo(rmi);

        // Per-branch record models are built first and passed in; the returned map tells for each
        // branch whether all group levels break together.
        Hashtable breakAllLevels = assignDbFieldValues(dbValueDesc, relatedNodeIndex2branch, fullOutRowCols, branches,
                buildBranchRecordModels(prepareDbValueDesc_buff, grp, returnIndex, tableNameToColNum, nameToIndexOfDbValues,
                        leaveNodeNames, updatedParallelTabs, outName, f2branch),
                info);

        // Pass-0 record formulas and constant formulas are grouped by branch as names, and all
        // buffered formulas are grouped by branch in mode 1, for the per-branch descriptions
        // below.
        Vector recordFormulas = calculateFormulas == null ? null : calculateFormulas.getByRecordQueue(0);
        Vector constformulas = calculateFormulas == null ? null : calculateFormulas.getConstFmlQueue();

        Vector formulas = new Vector();
        if (recordFormulas != null) {
            for (int i = 0; i < recordFormulas.size(); i++) {
                Object obj = recordFormulas.elementAt(i);
                formulas.addElement(obj);
            }
        }
        if (constformulas != null) {
            for (int i = 0; i < constformulas.size(); i++) {
                Object obj = constformulas.elementAt(i);
                formulas.addElement(obj);
            }
        }

        Hashtable branchToFmrls = ReportTools.getBranchToFmls(formulas, f2branch, 0);

        Hashtable hdsFormula = null;
        HashVector frmlsBuff = info.getFrmlsBuff();
        Vector formulas_have_s_v = null;
        for (int i = 0; frmlsBuff != null && i < frmlsBuff.size(); i++) {
            JetRptFormula formula = (JetRptFormula) frmlsBuff.get(frmlsBuff.elementAt(i));
            if (formulas_have_s_v == null) {
                formulas_have_s_v = new Vector();
            }
            formulas_have_s_v.addElement(formula);
        }
        hdsFormula = ReportTools.getBranchToFmls(formulas_have_s_v, f2branch, 1);

        try {
            // The HDS query gets its catalog, data source, query name, group model, optional
            // stream factory, parameters, special fields, security context, Java formula and
            // formula queue.
            hdsQuery = dataEngine.createHDSQuery(nextQueryId());

            hdsQuery.setCatalog(accessor.getUniverse());
            hdsQuery.setDataSourceName(dsName);
            hdsQuery.setQueryName(qName);

            hdsQuery.setGroupModel(_head1);

            InputStreamFactory inFactory = accessor.getRptSetEngine().getStreamFactory(dsName, qName);
            if (inFactory != null) {
                hdsQuery.setInputStreamFactory(inFactory);
            }

            // 准备参数
            JRptSetEngine rptSetEngine = accessor.getRptSetEngine();
            // Every report parameter is copied into the value list, as for group queries.
            Hashtable params = accessor.getParameters();
            ParameterValueList pvl = new ParameterValueList();
            if (params != null && !params.isEmpty()) {
                Enumeration paramNames = params.keys();
                while (paramNames.hasMoreElements()) {
                    String name = (String) paramNames.nextElement();
                    ParamDesc pd = (ParamDesc) params.get(name);
                    pvl.addParameterValue(pd);
                }
            }
            hdsQuery.setParameterValues(pvl);
            hdsQuery.setSpecialFields(rptSetEngine.getSpecialFields());
            hdsQuery.setSecurityContext(rptSetEngine.getSecurityContext());
            hdsQuery.setJavaFormula(info.getJavaFormula());
            hdsQuery.setFormulaQueue(calculateFormulas);

            // 设置分支描述信息
            Vector branchDescription = new Vector();
            Vector branchs = new Vector();
            int branchId = 0;

            int branchLen = branchNames.size();

            String basedBranch = null;

            JetRptDataContainer rtc = null;
            ContainerInfo rtci = null;

            // For an inheriting container, the group-root container's info supplies the report
            // filter and sublink filter to merge.
            if (container.dataInherit.get()) {
                rtc = accessor.reportEngine.getGroupRootContainer(container);
                if (rtc != null) {
                    rtci = accessor.getContainerInfo(rtc.getInstName());
                }
            }

            // 在此标志主报表数据集由过滤器造成的过滤: TYPE_REPORT_FILTER
            int type = RptFilterInfoContainer.TYPE_REPORT_FILTER;
            // Report-level filters are fetched per branch and stored on info under the report
            // filter type.
            Hashtable filterTemp = accessor.getBranchToFilter(container, type, rtci);
            info.setFilterInfo(type, filterTemp);
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, name() + ", Get record lever filter(TYPE_REPORT_FILTER):  for dataContainer ["
                        + container.getInstName() + "] : " + filterTemp);
            }

            // 在此标志主报表数据集由子链接造成的过滤: TYPE_CONTAINER_FILTER_SUBLINK
            type = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK;
            // This container's sublink conditions per branch are merged with the root's sublink
            // filter, stored on info, and then merged with the report filters into allFilter.
            Hashtable filterTemp2 = new Hashtable();
            ReportTools.getBranchToFilter(container.getInstName(), info.getFldToBranch(), info.getFlmToBranch(),
                    Slc, filterTemp2, params, universe);

            Hashtable sublinkFilter = null;
            if (rtci != null) {
                sublinkFilter = (Hashtable) rtci.getFilterInfo(type);
            }
            filterTemp2 = ReportTools.mergeBranchToFilter(filterTemp2, sublinkFilter);
            info.setFilterInfo(type, filterTemp2);
            if (JRLog.isTrace(5)) {
                JRLog.trace(5, name() + ", Get record lever filter(TYPE_CONTAINER_FILTER_SUBLINK):  for dataContainer ["
                        + container.getInstName() + "] : " + filterTemp2);
            }

            Hashtable allFilter = ReportTools.mergeBranchToFilter(filterTemp, filterTemp2);

            boolean noRecord = false;

            // Record security with category 0 or no container applies nothing. When it says no
            // records are visible, the query option is set to return none; otherwise category 1
            // adds record conditions to allFilter per branch, and category 2 sets the group vector
            // as the query's security policy.
            JRecordSecurityContainer rlsContainer = info.getRlsContainer();
            if (rlsContainer != null && rlsContainer.getCategory() != 0) {
                if (rlsContainer.isNoRecordForSecurity()) {
                    noRecord = true;
                } else {
                    if (rlsContainer.getCategory() == 1) {
                        Vector recordConditions = rlsContainer.getConditionForRecord();
                        if (recordConditions != null) {
                            ReportTools.getBranchToDbValueComparer(info.getFldToBranch(),
                                    info.getFlmToBranch(), recordConditions, allFilter, params);
                        }
                    } else if (rlsContainer.getCategory() == 2) {
                        Vector groupVector = rlsContainer.getVGrp();
                        if (groupVector != null) {
                            hdsQuery.setSecurityPolicy(groupVector);
                        }
                    }
                }
            }

            IBooleanExpression condition = null;
            // Only a boolean browser filter is used; its referenced resources are extracted so an
            // after-max-record filter can be rebuilt separately for each branch.
            if (accessor.isApplyBrowserFilter(container)) {
                type = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER;
                IExpression expression1 = accessor.reportEngine.getIExpressionInFilter(container, type, rtci);
                info.setFilterInfo(type, expression1);
                if (expression1 instanceof IBooleanExpression) {
                    condition = (IBooleanExpression) expression1;
                }

                if (JRLog.isTrace(5)) {
                    JRLog.trace(5, name() + ", Get record lever filter(TYPE_CONTAINER_FILTER_BROWSER):  for dataContainer ["
                            + container.getInstName() + "] : " + expression1);
                }
            }

            List systemNormalFlms = null;
            if (condition != null) {
                systemNormalFlms = ReportTools.extractResourceFromIExpression(condition);
            }

            // 设置节点信息
            for (int k = 0; k < branchLen; k++) {
                // With a single registered branch, the description is keyed by the last table
                // visited, or "" when there was none.
                basedBranch = (String) branchNames.elementAt(k);

                if (branchLen == 1) {
                    if (branches.size() > 0) {
                        basedBranch = (String) branches.lastElement();
                    } else {
                        basedBranch = "";
                    }
                }
                String[] fmlNames = null;
                String flName = null;
                Vector wFmlNames = null;
                DbColDesc[] branchFmlDescs = null;
                boolean breakAllLevel = false;
                DbValueComparer[] comparers = null;
                branchs.clear();
                String mappingBranch = "";
                String findBranch = null;
                // Columns of every table that is the branch or one of its dotted ancestors are
                // gathered, and the longest such table with columns becomes the branch name, e.g.
                // branch "A.B" with tables "A" (2 columns) and "A.B" (no columns) is renamed "A".
                for (Enumeration je = branchToColNames.keys(); je.hasMoreElements();) {
                    findBranch = (String) je.nextElement();
                    if (!basedBranch.startsWith(findBranch + ".") && !basedBranch.equals(findBranch)
                            && basedBranch.trim() != "") {
                        continue;
                    }

                    Vector fieldValues = (Vector) branchToColNames.get(findBranch);
                    if (mappingBranch.length() < findBranch.length() && fieldValues.size() > 0) {
                        mappingBranch = findBranch;
                    }
                    for (int j = 0; j < fieldValues.size(); j++) {
                        ReportTools.addMappingNames(branchs, (String) fieldValues.elementAt(j));
                    }
                }

                // 修正当前结点名
                if (!basedBranch.equals(mappingBranch)) {
                    basedBranch = mappingBranch;
                }

                // A description is produced only for branches that gathered at least one column.
                if (branchs != null && branchs.size() > 0) {
                    String[] branchsBuff = (String[]) branchs.toArray(new String[0]);
                    // 取系统统计公式
                    Vector fmlsForEachBranch = null;

                    // Record and constant formula names of the branch and its ancestors are taken,
                    // and each entry is removed once used, so a formula list goes into one
                    // description only.
                    for (Enumeration je = branchToFmrls.keys(); je.hasMoreElements();) {
                        findBranch = (String) je.nextElement();
                        if (!basedBranch.startsWith(findBranch + ".") && !basedBranch.equals(findBranch)
                                && basedBranch.trim() != "" && findBranch.trim() != "") {
                            continue;
                        }

                        Vector fields = (Vector) branchToFmrls.get(findBranch);
                        if (fmlsForEachBranch == null && fields.size() > 0) {
                            fmlsForEachBranch = new Vector();
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            fmlsForEachBranch.addElement(fields.elementAt(j));
                        }
                        branchToFmrls.remove(findBranch);
                    }
                    if (fmlsForEachBranch != null) {
                        fmlNames = (String[]) fmlsForEachBranch.toArray(new String[0]);
                    }

                    // The first where formula whose key is the branch or below it supplies the
                    // branch's where formula name.
                    JetUWhereFormula wfml = null;
                    if (prepareFormulas != null) {
                        for (Enumeration je = prepareFormulas.keys(); je.hasMoreElements();) {
                            findBranch = (String) je.nextElement();
                            if (findBranch.startsWith(basedBranch + ".") || basedBranch.equals(findBranch)
                                    || basedBranch.trim() == "" || findBranch.trim() == "") {
                                wfml = (JetUWhereFormula) prepareFormulas.get(findBranch);
                                break;
                            }
                        }
                    }

                    if (wfml != null) {
                        flName = wfml.getResourceName().toUpperCase();
                    }
                    // Names of the formulas referenced by the first matching where formula,
                    // upper-cased.
                    if (branchToRealTabs != null) {
                        for (Enumeration je = branchToRealTabs.keys(); je.hasMoreElements();) {
                            findBranch = (String) je.nextElement();
                            if (!findBranch.startsWith(basedBranch + ".") && !basedBranch.equals(findBranch)
                                    && basedBranch.trim() != "" && findBranch.trim() != "") {
                                continue;
                            }
                            Vector wFmlsForEachBranch = (Vector) branchToRealTabs.get(findBranch);
                            if (wFmlsForEachBranch != null) {
                                wFmlNames = new Vector();
                                for (int j = 0; j < wFmlsForEachBranch.size(); j++) {
                                    wFmlNames.addElement(((JetRptFormula) wFmlsForEachBranch.elementAt(j)).getName()
                                            .toUpperCase());
                                }
                            }
                            break;
                        }
                    }

                    // Formula descriptors are collected from the branch and its ancestors and
                    // removed once used, as for record formulas above.
                    Vector pfmlsForEachBranch = null;
                    for (Enumeration je = hdsFormula.keys(); je.hasMoreElements();) {
                        findBranch = (String) je.nextElement();
                        if (!basedBranch.startsWith(findBranch + ".") && !basedBranch.equals(findBranch)
                                && basedBranch.trim() != "" && findBranch.trim() != "") {
                            continue;
                        }

                        Vector fields = (Vector) hdsFormula.get(findBranch);
                        if (pfmlsForEachBranch == null && fields.size() > 0) {
                            pfmlsForEachBranch = new Vector();
                        }
                        for (int j = 0; j < fields.size(); j++) {
                            pfmlsForEachBranch.addElement(fields.elementAt(j));
                        }
                        hdsFormula.remove(findBranch);
                    }
                    if (pfmlsForEachBranch != null) {
                        branchFmlDescs = (DbColDesc[]) pfmlsForEachBranch.toArray(new DbColDesc[0]);
                    }

                    // Branches without an entry keep breakAllLevel false.
                    if (breakAllLevels != null && breakAllLevels.get(basedBranch) != null) {
                        breakAllLevel = ((Boolean) breakAllLevels.get(basedBranch)).booleanValue();
                    }

                    // Value comparers from every filter on the branch or its ancestors are
                    // combined into one array.
                    if (allFilter != null && allFilter.size() > 0) {
                        Vector bs = null;
                        for (Enumeration je = allFilter.keys(); je.hasMoreElements();) {
                            findBranch = (String) je.nextElement();
                            if (basedBranch.startsWith(findBranch + ".") || basedBranch.equals(findBranch)
                                    || basedBranch.trim() == "" || findBranch.trim() == "") {
                                Vector db2vBranch = (Vector) allFilter.get(findBranch);
                                if (bs == null && db2vBranch.size() > 0) {
                                    bs = new Vector();
                                }
                                for (int j = 0; j < db2vBranch.size(); j++) {
                                    bs.addElement(db2vBranch.elementAt(j));
                                }
                            }
                        }
                        if (bs != null) {
                            comparers = (DbValueComparer[]) bs.toArray(new DbValueComparer[0]);
                        }
                    }

                    // An after-max-record expression is built from the browser filter resources
                    // that belong to this branch or its ancestors.
                    ITupleExpression systemExpression = null;
                    if (systemNormalFlms != null) {
                        Vector curExpressions = null;
                        for (int i = 0; i < systemNormalFlms.size(); i++) {
                            String[] resStr = (String[]) systemNormalFlms.get(i);
                            String branch = ReportTools.getAvailableBranch(resStr[0], info.getFldToBranch(),
                                    info.getFlmToBranch());
                            if (!basedBranch.startsWith(branch + ".") && !basedBranch.equals(branch) && basedBranch.trim() != ""
                                    && branch.trim() != "") {
                                continue;
                            }
                            if (curExpressions == null) {
                                curExpressions = new Vector();
                            }
                            curExpressions.addElement(resStr);
                        }
                        if (curExpressions != null) {
                            systemExpression = ReportTools.buildIExpressionUseResource(universe, dsName, curExpressions);
                        }
                    }

                    // branchId counts only descriptions actually produced, so ids run 0..n-1
                    // without gaps.
                    HDSBranchDescription bd = new HDSBranchDescription(branchId, basedBranch, branchsBuff,
                            fmlNames, flName, wFmlNames, branchFmlDescs, breakAllLevel, comparers);

                    if (systemExpression != null) {
                        bd.setAfterMaxRecordFilter(systemExpression);
                    }
                    branchDescription.addElement(bd);
                    branchId++;
                }
            }
            HDSBranchDescription[] hdsBD = (HDSBranchDescription[]) branchDescription.toArray(new HDSBranchDescription[0]);
            hdsQuery.setBranchDescriptions(hdsBD);

            // The parallel record model is built from the same column layout, index tables and
            // branch data used for the descriptions above.
            ParallelRecordModel recordModel = new ParallelRecordModel(prepareDbValueDesc_buff, grp, returnIndex,
                    tableNameToColNum, nameToIndexOfDbValues, leaveNodeNames, updatedParallelTabs, outName, f2branch,
                    breakAllLevels, hdsBD);
            recordModel.setGroupable(info.getGroupable());
            hdsQuery.setRecordModel(recordModel);

            // 设置查询选项
            HDSQueryOption qo = new HDSQueryOption();
            int md = 0;
            int mr = 0;
            String dmtFile = null;
            JetUQueriable qa = universe.getQueriableByResourceName(dsName, qName);
            if (qa != null) {
                md = qa.getMaxDuration();
                mr = qa.getMaxRows();
            }
            if ((md > 0L || mr > 0) && Env.alwaysShowDMRecord) {
                dmtFile = DM.getDMTPath(universe.getName(), qName);
            }

            // 如果全局分配的最大记录数小于数据集中最大记录数,那么将最大记录数设为引擎中约定的最大记录数
            int initGlobalRecLimit = -1;
            // Example: a global limit of 1000 caps a data set limit of 5000 at 1000, leaves a
            // limit of 500 as 500, and replaces an unlimited (-1) data set limit with 1000.
            int globalRecLimit = accessor.reportEngine.getLimitedRecNum();
            if (globalRecLimit != -1) {
                if (dataSet.maxRecords.get() != -1) {
                    if (dataSet.maxRecords.get() > globalRecLimit) {
                        initGlobalRecLimit = globalRecLimit;
                    } else {
                        initGlobalRecLimit = -1;
                    }
                } else {
                    initGlobalRecLimit = globalRecLimit;
                }
            }

            if (initGlobalRecLimit != -1) {
                qo.setMaxRecords(initGlobalRecLimit);
            } else {
                qo.setMaxRecords(dataSet.maxRecords.longValue());
            }

            // Unlike createGroupQuery, recordsPerPage and maxPageNumber are read without a null
            // check.
            qo.setRecordsPerPage(dataSet.recordsPerPage.longValue());
            qo.setMaxPageNumber(dataSet.maxPageNumber.longValue());
            qo.setMaxDuration(md);
            qo.setDmtFile(dmtFile);

            qo.setSingleThread(accessor.isSingleThread());
            boolean fastPass = accessor.isDbBufferFast();
            if (fastPass) {
                qo.setFastPass(true);
            }
            // Set when record security hides every record from this user.
            if (noRecord) {
                qo.setNoRecord(true);
            }

            // Total record counting follows the same rule as createGroupQuery, with the group
            // listener tied to the HDS query id.
            boolean hasTrueFldForTotal = info.hasSpecFldsForTotal();
            if (!hasTrueFldForTotal) {
                HashVector specFnCalFormulas = info.getFrmlsBuff();
                if (specFnCalFormulas != null && hasTotalSysVar(specFnCalFormulas)) {
                    hasTrueFldForTotal = true;
                }
            } else {
                JReportEngine mainReportEngine = accessor.reportEngine.getMainReportEngine();
                qo.addGroupListener(new JGroupListenerImpl(hdsQuery.getQueryId(),
                        (JCommunicator) mainReportEngine.getCommunicator()));
            }
            if (hasTrueFldForTotal) {
                // 取总行数
                qo.setNeedCountTotalRecord(true);
            }

            hdsQuery.setOption(qo);
        } catch (DSException dse) {
            // Data-engine, condition and user errors get separate JRScheduleException codes, each
            // naming the container.
            throw new JRScheduleException(225001,
                    new String[] { " DataContainer [" + container.getInstName() + "]" }, dse);
        } catch (ConditionException e) {
            throw new JRScheduleException(225002,
                    new String[] { " DataContainer [" + container.getInstName() + "]" }, e);
        } catch (UserException e) {
            throw new JRScheduleException(225022,
                    new String[] { " DataContainer [" + container.getInstName() + "]" }, e);
        }

        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... createHDSQuery, for data container [ " + container.getInstName() + "] end.");
        }

        return hdsQuery;
    }

    /**
     * True when any buffered formula references, by upper-cased name, the system field at index 17
     * or 18 of SYSTEM_FIELD_TYPE, named here total rows and total pages; stops at the first match.
     */
    private boolean hasTotalSysVar(HashVector specFnCalFormulas) {
        boolean ret = false;
        int size = specFnCalFormulas.size();
        Vector refSysVars = null;
        JetRptFormula formulaItem = null;
        String sysTotalRowsName = EnumerationConstant.SYSTEM_FIELD_TYPE[17];
        String sysTotalPagesName = EnumerationConstant.SYSTEM_FIELD_TYPE[18];
        for (int i = 0; i < size; i++) {
            formulaItem = (JetRptFormula) specFnCalFormulas.get(specFnCalFormulas.elementAt(i));
            refSysVars = formulaItem.formulainfo.getRefSysVars();
            if (refSysVars.contains(sysTotalRowsName.toUpperCase()) || refSysVars.contains(sysTotalPagesName.toUpperCase())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the deepest branch a formula depends on: the longest branch among its referenced DB
     * fields and, recursively, its referenced formulas, e.g. fields in "A" and "A.B" give "A.B".
     * Results are cached in info's where-formula map keyed by the formula object. Each formula
     * resolved for the first time is appended to refFmls after the formulas it references. A
     * formula with no mapped fields gets "".
     */
    private String resolveBranch(JetRptFormula metaFml, HashVector fmls, Vector refFmls, ContainerInfo info) {
        Hashtable fml2branch = info.getWfmlToBranch();
        String parentBranch = (String) fml2branch.get(metaFml);
        if (parentBranch != null) {
            return parentBranch;
        }

        // Starting from "" lets any found branch win the length comparison.
        parentBranch = "";
        // 获得公式中引用的DB分支
        Vector branchNames = metaFml.getRefDbFld();
        int sz = branchNames.size();
        for (int i = 0; i < sz; i++) {
            String tmp = (String) info.getFldToBranch().get((String) branchNames.elementAt(i));
            if (tmp == null) {
                continue;
            }
            if (tmp.length() > parentBranch.length()) {
                parentBranch = tmp;
            }
        }

        // 获得公式中引用的公式分别属于哪一个分支
        Vector refFmlNames = metaFml.getRefFormuFld();
        sz = refFmlNames.size();
        // Referenced formulas are resolved before this formula is appended, so dependencies appear
        // earlier in refFmls.
        if (sz != 0) {
            for (int i = 0; i < sz; i++) {
                String tmpBranch = resolveBranch((JetRptFormula) fmls.get((String) refFmlNames.elementAt(i)), fmls,
                        refFmls, info);

                if (tmpBranch == null) {
                    continue;
                }
                if (tmpBranch.length() > parentBranch.length()) {
                    parentBranch = tmpBranch;
                }
            }
            refFmls.addElement(metaFml);
        } else {
            refFmls.addElement(metaFml);
        }

        // Cached only after recursion completes, so the map holds final branches.
        fml2branch.put(metaFml, parentBranch);

        return parentBranch;
    }

    // 为各分组模型设置其分支对应的DBField，返回各分支是否需要分级处理
    private Hashtable assignDbFieldValues(DbColDesc[] prepareDbValueDesc, Vector fillDimIdx, Vector dimCols, Vector branches,
            Hashtable valueTypes, ContainerInfo info) {
        // Assigns DB column ranges to the group models of each branch and returns, per branch,
        // whether all levels break together.
        Hashtable grp = info.getGroupables();
        int typeLen = grp.size();
        Vector updateLeafs = new Vector();
        GroupModel leaf = null;

        String branch = null;
        Hashtable breakAllLevels = new Hashtable();
        for (Enumeration eGrp = grp.keys(); eGrp.hasMoreElements();) {
            branch = (String) eGrp.nextElement();
            leaf = ((LeafGroupList) grp.get(branch)).getLeafModel();

            // Single branch: starting below the inherited group, or the chain head, each following
            // model takes the columns of the next table with columns, in order, excluding the last
            // table. The next model then takes only its pre-process column if that column is in
            // the last table. breakAllLevel is true when a model is left after the per-table
            // assignments.
            if (typeLen == 1) { // 无分支
                String basedBranch = null;
                if (branches.size() > 0) {
                    basedBranch = (String) branches.lastElement();
                } else {
                    basedBranch = "";
                }
                GroupModel metaHead = info.getGroupModel();

                int inherIdx = info.getInheritGroupIdx();
                if (inherIdx != -1) {
                    metaHead = ReportTools.getGroupModelByGMIndex(metaHead, inherIdx);
                }

                GroupModel beGroup = metaHead.nextGroupModel();
                int pn = dimCols == null ? 0 : dimCols.size() - 1;
                int dimensionColStartIdx = 0;
                int dimensionColCounts = 0;
                for (int j = 0; j < pn; j++) {
                    dimensionColCounts = ((Integer) dimCols.elementAt(j)).intValue();
                    dimensionColStartIdx = ((Integer) fillDimIdx.elementAt(j)).intValue();
                    if (beGroup != null && dimensionColCounts > 0) {
                        beGroup.setDBFieldValues(prepareDbValueDesc, dimensionColStartIdx, dimensionColCounts,
                                info.getRecordModelInfo());
                        beGroup = beGroup.nextGroupModel();
                    }
                }

                if (beGroup != null) {
                    DbColDesc preProcessColumn = beGroup.getPreprocess();
                    if (preProcessColumn != null) {
                        dimensionColCounts = ((Integer) dimCols.lastElement()).intValue();
                        dimensionColStartIdx = ((Integer) fillDimIdx.lastElement()).intValue();
                        for (int local = 0; local < dimensionColCounts; local++) {
                            if (preProcessColumn.colName
                                    .equals(prepareDbValueDesc[dimensionColStartIdx + local].colName)) {
                                prepareDbValueDesc[dimensionColStartIdx + local].setGroupLevel(true);
                                beGroup.setDBFieldValues(prepareDbValueDesc, dimensionColStartIdx + local, 1,
                                        info.getRecordModelInfo());
                                break;
                            }
                        }
                    }
                }

                if (beGroup != null) {
                    breakAllLevels.put(basedBranch, new Boolean(true));
                } else {
                    breakAllLevels.put(basedBranch, new Boolean(false));
                }
                return breakAllLevels;
            }

            // 找到上条分支的最近公共继承分支
            int idx = branches.indexOf(branch);
            if (leaf.prevGroupModel() != null) { // 若为根,无需赋值
                RecordModelInfo rmi;
                // The branch is not a table: dotted segments are dropped until a table with
                // columns is found, the leaf's pre-process column in that table is marked
                // group-level and assigned, and breakAllLevel is true.
                if (idx < 0) { // 分支关系不明确时,向上寻找存在列的分支
                    int mappedIdx;
                    do {
                        branch = branch.substring(0, branch.lastIndexOf("."));
                        mappedIdx = branches.indexOf(branch);
                    } while (mappedIdx <= -1 || ((Integer) dimCols.elementAt(mappedIdx)).intValue() <= 0);
                    rmi = (RecordModelInfo) valueTypes.get(branch);
                    breakAllLevels.put(branch, new Boolean(true));

                    DbColDesc preProcessColumn = leaf.getPreprocess();
                    if (preProcessColumn != null) {
                        int dimensionColCounts = ((Integer) dimCols.elementAt(mappedIdx)).intValue();
                        int dimensionColStartIdx = ((Integer) fillDimIdx.elementAt(mappedIdx)).intValue();
                        for (int local = 0; local < dimensionColCounts; local++) {
                            if (preProcessColumn.colName
                                    .equals(prepareDbValueDesc[dimensionColStartIdx + local].colName)) {
                                prepareDbValueDesc[dimensionColStartIdx + local].setGroupLevel(true);
                                leaf.setDBFieldValues(prepareDbValueDesc, dimensionColStartIdx + local, 1, rmi);
                                break;
                            }
                        }
                    }
                } else {
                    // The branch is a table: the leaf takes the columns of its nearest ancestor
                    // table with columns, e.g. branch "A.B.C" with "A.B" empty and "A" holding 3
                    // columns gives the leaf A's 3 columns; breakAllLevel is false.
                    rmi = (RecordModelInfo) valueTypes.get(branch);
                    breakAllLevels.put(branch, new Boolean(false));

                    int mappedIdx;
                    int length;
                    do {
                        branch = branch.substring(0, branch.lastIndexOf("."));
                        mappedIdx = branches.indexOf(branch);
                        length = mappedIdx > -1 ? ((Integer) dimCols.elementAt(mappedIdx)).intValue() : 0;
                    } while (length <= 0);
                    leaf.setDBFieldValues(prepareDbValueDesc, ((Integer) fillDimIdx.elementAt(mappedIdx)).intValue(),
                            length, rmi);
                }
                leaf.setRecordModelInfo(rmi);

                // Going further up, each ancestor table with columns assigns its range to the next
                // model up, and a model already updated for another branch is not assigned again.
                int cursor;
                while (leaf.prevGroupModel() != null && (cursor = branch.lastIndexOf(".")) != -1) {
                    branch = branch.substring(0, cursor);

                    idx = branches.indexOf(branch);

                    int length = idx > -1 ? ((Integer) dimCols.elementAt(idx)).intValue() : 0;
                    if (length > 0) {
                        leaf = leaf.prevGroupModel();
                        if (!updateLeafs.contains(leaf)) {
                            leaf.setDBFieldValues(prepareDbValueDesc, ((Integer) fillDimIdx.elementAt(idx)).intValue(),
                                    length, rmi);
                            updateLeafs.addElement(leaf);
                        }
                    }
                }
                continue;
            }
            // A leaf at the top of the chain only gets its branch's record model.
            leaf.setRecordModelInfo((RecordModelInfo) valueTypes.get(branch));

            breakAllLevels.put(branch, new Boolean(false));
        }

        return breakAllLevels;
    }

    // 并行时为每个分支构建其RecordModelInfo
    private Hashtable buildBranchRecordModels(DbColDesc[] prepareDbValueDesc, Hashtable gLeafs, int[] firstNDBVal,
            Hashtable tableNameToColNum, Hashtable nameToIndexOfDbValues, Vector leaveNodeNames, Hashtable parallelTabs,
            String rootTabName, Hashtable f2branch) {
        Vector prepareDescs;
        DbColDesc[] prepareDescArray;
        RecordModelInfo rmi;

        Hashtable recordModels = null;
        int mapBDBLen;
        int aRealTabColCount;
        int formuBegin;
        String name;

        // Per-branch record models are built only with more than one leaf table; otherwise null is
        // returned.
        boolean isParallel = false;
        if (leaveNodeNames.size() > 1) {
            isParallel = true;
        }

        if (isParallel) {
            for (Enumeration eGridParent = gLeafs.keys(); eGridParent.hasMoreElements();) {
                String gridParentBranch = (String) eGridParent.nextElement();
                Groupable g = (Groupable) gLeafs.get(gridParentBranch);
                mapBDBLen = 0;
                prepareDescs = new Vector();

                // An empty branch key uses the first leaf table's name.
                if (gridParentBranch == null || gridParentBranch.length() < 1) {
                    gridParentBranch = (String) leaveNodeNames.elementAt(0);
                }

                // Each dotted prefix of the branch, e.g. "A", "A.B", "A.B.C", that is a table
                // contributes its columns, read at its offset + 1 because slot 0 is the leading
                // column. The deepest prefix with columns becomes the key of the resulting record
                // model.
                StringTokenizer orderByBranch = new StringTokenizer(gridParentBranch, ".");
                int tn = orderByBranch.countTokens();
                int[] pDataCols = new int[tn];
                int[] pDbCols = new int[tn];

                String tokenName = orderByBranch.nextToken();
                do {
                    if (tableNameToColNum.get(tokenName) != null) {
                        aRealTabColCount = ((Integer) tableNameToColNum.get(tokenName)).intValue();
                        formuBegin = ((Integer) nameToIndexOfDbValues.get(tokenName)).intValue();
                        if (aRealTabColCount > 0) {
                            gridParentBranch = tokenName;

                            pDataCols[mapBDBLen] = formuBegin;
                            pDbCols[mapBDBLen] = aRealTabColCount;

                            mapBDBLen++;
                        }
                        for (int i = 0; i < aRealTabColCount; i++) {
                            prepareDescs.addElement(new DbColDesc(prepareDbValueDesc[formuBegin + i + 1]));
                        }
                    }

                    if (orderByBranch.hasMoreTokens()) {
                        tokenName = tokenName + "." + orderByBranch.nextToken();
                    } else {
                        break;
                    }
                } while (true);

                int[] fumula2ColIdx = new int[prepareDescs.size() + 1];
                int fCount = 1;
                for (int i = 0; i < mapBDBLen; i++) {
                    for (int k = 0; k < pDbCols[i]; k++) {
                        fumula2ColIdx[fCount++] = pDataCols[i] + k + 1;
                    }
                }

                // 添加条件字段
                for (int i = firstNDBVal.length; i < prepareDbValueDesc.length; i++) {
                    // Columns after the DB columns are kept when their branch is unknown, empty,
                    // or equal to, an ancestor of, or a descendant of this branch.
                    name = (String) f2branch.get(prepareDbValueDesc[i].colName);

                    if (name == null || name.trim() == "" || gridParentBranch.equals(name)
                            || gridParentBranch.startsWith(name + ".") || name.startsWith(gridParentBranch + ".")) {
                        prepareDescs.addElement(new DbColDesc(prepareDbValueDesc[i]));
                    }
                }

                int fmlDescLen = prepareDescs.size();
                prepareDescArray = new DbColDesc[fmlDescLen];
                for (int j = 0; j < fmlDescLen; j++) {
                    prepareDescArray[j] = (DbColDesc) prepareDescs.elementAt(j);
                }
                // A leading column is prepended when the branch has a groupable, matching the
                // shared layout.
                if (g != null) {
                    DbColDesc[] colsBuff1 = new DbColDesc[prepareDescArray.length + 1];
                    colsBuff1[0] = new DbColDesc(null, 4, 0, 0, 2);
                    System.arraycopy(prepareDescArray, 0, colsBuff1, 1, prepareDescArray.length);
                    prepareDescArray = colsBuff1;
                }

                rmi = new RecordModelInfo(prepareDescArray);

                rmi.setGroupable(g);

                if (recordModels == null) {
                    recordModels = new Hashtable();
                }
                // Models are keyed by the deepest table with columns, not by the groupables key,
                // which is how assignDbFieldValues looks them up.
                recordModels.put(gridParentBranch, rmi);
            }
        }

        return recordModels;
    }

    /**
     * 根据H维字段构建虚拟表树，返回根表
     */
    protected UFakeHDSTable prepareHDSInfo(Hashtable dbFields_temp, Hashtable updateDbFields) {
        // Builds a tree of fake tables from HDS fields and returns its top table.
        String ftTable;
        String ftCol;
        String resourcePath;
        UFakeHDSTable fTable;

        UFakeHDSTable rootTab = null;
        Hashtable tables1 = new Hashtable();
        // For each field, its table path "A.B.C" creates any missing tables "A", "A.B" and
        // "A.B.C", each under the previous one; a table with no parent becomes rootTab. Its
        // attribute flag is copied from the matching universe table among the field's ancestors.
        // With several top-level tables, the last one created is returned.
        for (Enumeration e = dbFields_temp.keys(); e.hasMoreElements();) {
            Object resName = e.nextElement();
            JetUHDSField tmpHDSField = (JetUHDSField) dbFields_temp.get(resName);

            ftTable = ((JetUHDSTable) tmpHDSField.getParent()).getFullName();
            JetUHDSTable tmpParent = (JetUHDSTable) tmpHDSField.getParent();

            ftCol = tmpHDSField.getFullName();
            StringTokenizer tk = new StringTokenizer(ftTable, ".");
            resourcePath = "";
            fTable = (UFakeHDSTable) tables1.get(ftTable);
            if (fTable == null) {
                boolean firstTime = true;
                UFakeHDSTable parent = null;
                while (tk.hasMoreTokens()) {
                    parent = (UFakeHDSTable) tables1.get(resourcePath);
                    if (firstTime) {
                        resourcePath = resourcePath + tk.nextToken();
                        firstTime = false;
                    } else {
                        resourcePath = resourcePath + "." + tk.nextToken();
                    }
                    fTable = (UFakeHDSTable) tables1.get(resourcePath);
                    if (fTable == null) {
                        fTable = new UFakeHDSTable(resourcePath, parent);
                        tables1.put(resourcePath, fTable);

                        JetUHDSTable tmpTable = tmpParent;
                        while (tmpTable != null) {
                            if (tmpTable.getFullName().equals(resourcePath)) {
                                break;
                            }
                            tmpTable = (JetUHDSTable) tmpTable.getParent();
                        }
                        if (tmpTable != null) {
                            fTable.setAttrib(tmpTable.isAttrib());
                        }

                        if (parent == null) {
                            rootTab = fTable;
                        }
                    }
                }
            }
            // Columns get 1-based positions in append order, and the false flag marks them as not
            // where-only.
            fTable.appendColumn((String) resName, ftCol, false, tmpHDSField.getSqlType(), tmpHDSField
                    .getFormat(), tmpHDSField.isArray(), tmpHDSField.isAttribute(), fTable.getCols().size() + 1);
        }

        // Where-only fields build the same paths; the attribute flag of the field's own table is
        // set on the target table each time, and columns are appended with the where flag set.
        if (updateDbFields != null) {
            for (Enumeration e = updateDbFields.keys(); e.hasMoreElements();) {
                Object o = e.nextElement();
                JetUHDSField f = (JetUHDSField) updateDbFields.get(o);
                String rName = ((JetUHDSTable) f.getParent()).getFullName();

                boolean isAttrib = ((JetUHDSTable) f.getParent()).isAttrib();

                ftCol = f.getFullName();
                StringTokenizer tk = new StringTokenizer(rName, ".");
                resourcePath = "";
                fTable = (UFakeHDSTable) tables1.get(rName);
                if (fTable == null) {
                    boolean firstTime = true;
                    UFakeHDSTable parent = null;
                    while (tk.hasMoreTokens()) {
                        parent = (UFakeHDSTable) tables1.get(resourcePath);
                        if (firstTime) {
                            resourcePath = resourcePath + tk.nextToken();
                            firstTime = false;
                        } else {
                            resourcePath = resourcePath + "." + tk.nextToken();
                        }
                        fTable = (UFakeHDSTable) tables1.get(resourcePath);
                        if (fTable == null) {
                            fTable = new UFakeHDSTable(resourcePath, parent);
                            tables1.put(resourcePath, fTable);

                            if (parent == null) {
                                rootTab = fTable;
                            }
                        }
                    }
                }
                fTable.setAttrib(isAttrib);
                fTable.appendColumn((String) o, ftCol, true, f.getSqlType(), f.getFormat(), f.isArray(), f.isAttribute(),
                        fTable.getCols().size() + 1);
            }
        }

        return rootTab;
    }

    /**
     * 解析附加的mapping名称，返回其数据库字段与公式容器
     * 
     * @param info
     * @return
     */
    private Hashtable collectMappingNames(ContainerInfo info, Vector mappingNames, Vector tmp) {
        // Parses extra mapping names and group parameters with a new MappingFldsParseTool and
        // returns a table holding DB_NAMES → parsed DB fields and F_CONTAINER → the formula
        // container.
        JetRptDataContainer container = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... parseMappingNamesInfo for additional mappingNames, for data container [ "
                    + container.getInstName() + "] begin...");
        }

        // Any Throwable during parsing is logged and swallowed, so the caller gets whatever
        // entries were added before the failure, possibly none.
        Hashtable firstNfields_h = new Hashtable();
        try {
            MappingFldsParseTool parseTool = new MappingFldsParseTool(accessor.getUniverse(), info.getDataSourceName(), info.getQueryName(),
                    mappingNames, tmp, new Vector(), info.getDataSetType());
            parseTool.initialize();
            Hashtable parameters = new Hashtable();
            String paraName = null;
            // Group parameter names the report engine does not know are left out of the parameters
            // handed to prepareStart.
            for (int i = 0; i < tmp.size(); i++) {
                paraName = (String) tmp.elementAt(i);
                ParamDesc param = accessor.reportEngine.getParameter(paraName);
                if (param != null) {
                    parameters.put(paraName, param);
                }
            }

            parseTool.prepareStart(parameters);

            Hashtable dbFields_temp = parseTool.getHtDbFields();
            firstNfields_h.put(ContainerInfo.DB_NAMES, dbFields_temp);

            // info's buffered formulas are added to the parsed formula container so both sets are
            // available to the DAG check later.
            RptFormulaContainer fc = parseTool.getFormulaContainer();
            HashVector frmlsLocal = info.getFrmlsBuff();
            if (frmlsLocal != null) {
                for (int i = 0, size = frmlsLocal.size(); i < size; i++) {
                    fc.putFormula((JetRptFormula) frmlsLocal.get(frmlsLocal.elementAt(i)));
                }
            }

            firstNfields_h.put(ContainerInfo.F_CONTAINER, fc);
        } catch (Throwable e) {
            if (JRLog.isError(2)) {
                JRLog.error(2, e);
            }
        }

        return firstNfields_h;
    }

    /**
     * 获取子报表链接所需的mapping名称
     * 
     * @param info
     * @return Vector
     */
    private Vector getMappingNamesInSubLink(ContainerInfo info, JetRptSubReport subRpt) {
        // Collects the names the subreport link needs from this container's data set: DB fields
        // and constant, pass-1, pass-2, group and global formulas of the matching partial data
        // set, added through addMappingNames. Returns an empty vector when there is no data set or
        // partial data set.
        JetRptDataContainer container = info.getContainer();
        if (JRLog.isTrace(5)) {
            String name = name();
            JRLog.trace(5, name + "... getMappingNameInSubLink, for data container [ "
                    + container.getInstName() + "] begin...");
        }
        Vector mappingNames = new Vector();
        JReportEngine rptEngine = accessor.reportEngine;
        JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(container);
        if (dataSet != null) {
            String dataSetName = dataSet.getName();
            // The partial data set is looked up by data set name together with the current report
            // and subreport.
            PartialData ip = new PartialData(dataSetName, rptEngine.getReport(), subRpt);
            PartialDataSet ipds = rptEngine.getReportSetCenter().getDataSetCenter(dataSetName).getPartialDataSet(ip);
            if (ipds != null) {
                String[] sub_mappings = ipds.getDbFields();
                if (sub_mappings != null && sub_mappings.length > 0) {
                    for (int i = 0; i < sub_mappings.length; i++) {
                        ReportTools.addMappingNames(mappingNames, sub_mappings[i]);
                    }
                }
                sub_mappings = ipds.getConstantFormulas();
                if (sub_mappings != null && sub_mappings.length > 0) {
                    for (int i = 0; i < sub_mappings.length; i++) {
                        ReportTools.addMappingNames(mappingNames, sub_mappings[i]);
                    }
                }
                sub_mappings = ipds.getPass1Formulas();
                if (sub_mappings != null && sub_mappings.length > 0) {
                    for (int i = 0; i < sub_mappings.length; i++) {
                        ReportTools.addMappingNames(mappingNames, sub_mappings[i]);
                    }
                }
                sub_mappings = ipds.getPass2Formulas();
                if (sub_mappings != null && sub_mappings.length > 0) {
                    for (int i = 0; i < sub_mappings.length; i++) {
                        ReportTools.addMappingNames(mappingNames, sub_mappings[i]);
                    }
                }
                sub_mappings = ipds.getGroupFormulas();
                if (sub_mappings != null && sub_mappings.length > 0) {
                    for (int i = 0; i < sub_mappings.length; i++) {
                        ReportTools.addMappingNames(mappingNames, sub_mappings[i]);
                    }
                }
                sub_mappings = ipds.getGlobalFormulas();
                if (sub_mappings != null && sub_mappings.length > 0) {
                    for (int i = 0; i < sub_mappings.length; i++) {
                        ReportTools.addMappingNames(mappingNames, sub_mappings[i]);
                    }
                }
                return mappingNames;
            }
        }

        return mappingNames;
    }

    /**
     * Log prefix, e.g. "QueryBuilder of Main " for engine name "Main", or "QueryBuilder  " with
     * two spaces when there is no engine or its name is empty; a null engine name prints as
     * "null".
     */
    String name() {
        String name = "";
        if (accessor != null && accessor.reportEngine != null) {
            name = accessor.reportEngine.name();
        }
        if (name != null && name.length() > 0) {
            name = "of " + name;
        }
        return "QueryBuilder " + name + " ";
    }
}
