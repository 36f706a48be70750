/*
 * Describes an on-demand raw-data query: a named query of a data source in a catalog universe,
 * plus a list of prejoin names. Setters call checkClose and then checkCanBeChange; getters call
 * only checkClose. check confirms the catalog, data source, query and mapping names and rewrites
 * filter and parameter names against the database. toDataSourceQuery turns the description into a
 * DataSourceQuery whose where portion combines the conditions of the listed prejoins.
 */
package jet.dataengine8.query;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.datasource.InputStreamFactory;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUPrejoin;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;
import jet.util.TreeIterater;

public class DemandQuery extends ARawDataQuery implements JDemandQuery {

    // ----- Indent string
    private static String indentName = "DemandQuery";

    /**
     * Universe holding the data source; check rejects null with 1052, and toDataSourceQuery and
     * supportPushdown read the database from it.
     */
    private JetUUniverse catalog;

    private String dataSourceName;

    private String queryName;

    /**
     * Resource names of prejoins. Only prejoins whose names appear here contribute to the where
     * portion built by toDataSourceQuery. It starts as the shared empty array.
     */
    private String[] joinList = ARawDataQuery.ZERO_STRING_ARRAY;

    private InputStreamFactory inputStreamFactory;

    /**
     * True exactly when the last factory passed to setInputStreamFactory was non-null.
     */
    private boolean hasStreamFactory = false;

    public DemandQuery(QueryManager queryMgr, int querySequenceID) throws DSException {
        super(queryMgr, querySequenceID);

        log.externalDebug(1007, new Object[]{"On deman query", String.valueOf(querySequenceID)});

    }

    public JetUUniverse getCatalog() throws DSException {
        // operation policy: deny after close

        super.checkClose();
        return catalog;
    }

    public void setCatalog(JetUUniverse catalog) throws DSException {
        // operation policy: deny after close, executed, set

        super.checkClose();
        super.checkCanBeChange();

        this.catalog = catalog;
    }

    public String getDataSourceName() throws DSException {
        // operation policy: deny after close

        super.checkClose();
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) throws DSException {
        // operation policy: deny after close, executed, set

        super.checkClose();
        super.checkCanBeChange();
        this.dataSourceName = dataSourceName;
    }

    public String getQueryName() throws DSException {
        // operation policy: deny after close

        super.checkClose();

        return queryName;

    }

    public void setQueryName(String queryName) throws DSException {
        // operation policy: deny after close, executed, set

        super.checkClose();
        super.checkCanBeChange();

        this.queryName = queryName;
    }

    public String[] getJoinList() throws DSException {
        // operation policy: deny after close
        try {
            super.checkClose();

            // Returns a copy, so a caller that edits it leaves the stored list unchanged.
            return joinList.clone();
        } catch (Throwable exp) {
            // rethrow throws exp unchanged, so a checked DSException passes out without a wrapper.
            throw rethrow(exp);
        }
    }

    public void setJoinList(String[] joinList) throws DSException {
        // operation policy: deny after close, executed, set
        try {
            super.checkClose();
            super.checkCanBeChange();

            // A null argument keeps the current list, so the field is not set to null here.
            if (joinList != null) {
                this.joinList = joinList.clone();
            }
        } catch (Throwable exp) {
            throw rethrow(exp);
        }
    }

    public void check() throws DSException, JRStopEngineException {
        // Unlike DataSourceQuery.check, the blank-name test (1111) comes last, after the lookups
        // and name rewriting, so those steps run before a blank query name is reported.
        super.check();

        if (catalog == null)
            throw new DSException(1052);

        if (dataSourceName == null)
            throw new DSException(1110);
        checkDataSourceName(catalog, dataSourceName);
        checkQueryName(catalog, dataSourceName, queryName);
        checkMappingName(catalog, dataSourceName);

        // The parameter list is rewritten only when it is a real list, neither null nor the
        // NULL_ParameterList placeholder.
        filters = ExpressionToolKit.replaceAllName(catalog.getDatabase(dataSourceName), filters);
        if ((parameterValueList != null) && (parameterValueList != ParameterValueList.NULL_ParameterList)) {
            parameterValueList.updateParameterName(catalog.getDatabase(dataSourceName));
        }
        if (StringTools.isEmptyStringWithTrim(queryName))
            throw new DSException(1111);
    }

    public void dump() throws DSException {

        checkClose();

        // Output requires both ad hoc mode and debug logging.
        if (!(DSLog.isAdhoc() && log.isDebugEnabled()))
            return;

        log.debug("Demand Query:");
        log.indent(indentName);
        super.dump();

        log.debug("universe: "
                + ((catalog == null) ? "null" : catalog.getName()));

        log.debug("dataSourceName: " + dataSourceName);

        log.debug("on demand queryName: " + queryName);

        // The join names are logged one per line at an extra indent level; the two deIndent calls
        // that follow close both levels.
        log.debug("join paths: size = " + joinList.length);
        log.indent(indentName);
        for (int i = 0, stop = joinList.length; i < stop; i++) {
            log.debug(joinList[i]);
        }
        log.deIndent(indentName);

        log.deIndent(indentName);
        log.debug("End Demand Query.");
    }

    public JQuery copy(int newQuerySequenceID) throws DSException {
        super.checkClose();

        // The new query uses the same manager and refers to the same catalog. Unlike the sibling
        // copies, this one has no try/rethrow wrapper.
        DemandQuery ret = new DemandQuery(manager, newQuerySequenceID);

        copyRawDataQuery(ret);

        ret.catalog = this.catalog;
        ret.dataSourceName = this.dataSourceName;
        ret.queryName = this.queryName;
        ret.mappingNames = this.mappingNames;
        ret.joinList = this.joinList;

        return ret;
    }


    /**
     * The named on-demand query of the data source as the catalog query that the product engine
     * runs (the catalog's on-demand query is a catalog query: its psql query gives the SQL), with
     * the conditions of the joins its join list names as its where portion. It stands in a manager
     * of its own, so this query's id stays this query's alone.
     */
    public DataSourceQuery toDataSourceQuery() throws DSException {
        super.checkClose();
        // The result reuses this query's id number inside a new QueryManager built from this
        // manager's engine option.
        DataSourceQuery ret = new DataSourceQuery(new QueryManager(manager.getEngineOption()), id.intValue());
        copyRawDataQuery(ret);
        // The setters are used rather than direct field writes, so the new query's own close and
        // change checks run.
        ret.setCatalog(catalog);
        ret.setDataSourceName(dataSourceName);
        ret.setQueryName(queryName);
        String where = null;
        // The data source's database tree is walked, and each JetUPrejoin whose resource name is
        // in joinList adds its expression in parentheses, joined by AND, in tree order. For
        // example, listed prejoins with a=b and c=d give "(a=b) AND (c=d)"; when nothing matches,
        // where stays null.
        TreeIterater it = new TreeIterater(catalog.getDatabase(dataSourceName), false);
        for (Object o = it.next(); o != null; o = it.next()) {
            if (o instanceof JetUPrejoin && java.util.Arrays.asList(joinList).contains(((JetUPrejoin) o).getResourceName()))
                where = (where == null ? "" : where + " AND ") + "(" + ((JetUPrejoin) o).getExpression() + ")";
        }
        ret.setWherePortion(where);
        return ret;
    }

    public boolean supportPushdown() {
        // Same test as DataSourceQuery.supportPushdown, except that the user-defined statement is
        // checked before the statement creator; both return false, so the order does not change
        // the result.
        JetUDatabase db = this.catalog.getDatabase(dataSourceName);
        JetUConnection conn = db.getConnection();
        if (conn == null || conn instanceof JetUXMLConnection)
            return false;
        else {
            String driverName = ((JetUJDBCConnection) conn).getJdbcDriver();
            if (driverName != null && driverName.equals("com.mirevo.jdbc.obj.ObjectDriver"))
                return false;
            else {
                Object obj = this.catalog.GetQueryByResourceName(this.dataSourceName, this.queryName);
                if (obj instanceof JetUQuery) {
                    JetUQuery query = (JetUQuery) obj;
                    if (!StringTools.isEmptyStringWithTrim(query.getPsqlQuery().getUserDefinedQueryStmt()))
                        return false;
                    if (query.enableSQLStmtCreator.get())
                        return false;
                    if (query.getPsqlQuery().getUnionVector().size() != 0)
                        return false;
                    return true;
                } else
                    return false;
            }
        }

    }


    protected void clearMemory() {
        // Base state is cleared first; joinList becomes null, so getJoinList, dump and
        // toDataSourceQuery can no longer be used on this query.
        super.clearMemory();

        this.catalog = null;
        this.dataSourceName = null;
        this.queryName = null;

        this.joinList = null;
    }

    public InputStreamFactory getInputStremFactory() throws DSException {
        return inputStreamFactory;
    }

    public boolean hasInputStreamFactory() {
        return hasStreamFactory;
    }

    public void setInputStreamFactory(InputStreamFactory factory) throws DSException {
        // A null factory turns hasStreamFactory off. Like the DataSourceQuery version, this setter
        // skips the close and change checks.
        if (factory == null) {
            hasStreamFactory = false;
        } else {
            hasStreamFactory = true;
        }
        inputStreamFactory = factory;
        this.log.debug(" *** Query : HDSQuery. hasStreamFactory:" + hasStreamFactory + ".");
        this.log.debug(" *** InputStreamFactory: " + inputStreamFactory);
    }

    // Rethrows the throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
