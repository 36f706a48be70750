/*
 * Describes a raw-data query that runs a named query of a data source held in a catalog universe,
 * adding a where portion, pass-1 formulas and a policy to what ARawDataQuery keeps. Each setter
 * except setInputStreamFactory calls checkClose and then checkCanBeChange, so these values can be
 * set only while both base checks allow it. Getters are blocked only after close. check confirms
 * that the catalog, data source and query name are present and valid, rewrites filter and
 * parameter names against the catalog database, and rejects certain summary formulas. copy builds
 * an equivalent query under the same manager, and clearMemory releases the references.
 */
package jet.dataengine8.query;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.datasource.InputStreamFactory;
import jet.formula.JetRptFormula;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUXMLConnection;

public class DataSourceQuery extends ARawDataQuery implements JDataSourceQuery {

    // ---- Indent name
    private static String indentName = "DataSourceQuery";

    /**
     * Universe in which check and supportPushdown look up the data source and its query; check
     * rejects a null value with 1055.
     */
    private JetUUniverse catalog;

    /**
     * Database name inside catalog, passed to catalog.getDatabase; check rejects null with 1056.
     */
    private String dataSourceName;

    /**
     * Must be non-blank after trimming for check to pass (1057); together with dataSourceName it
     * selects the catalog query that supportPushdown inspects.
     */
    private String queryName;


    /**
     * The portion following the "where" after "where". null is valid.
     *
     * @see #wherePortion
     * @see #getWherePortion
     * @see #setWherePortion
     */
    private String wherePortion;

    /**
     * Pass1 formulas of this query.
     * Zero length is valid.
     *
     * @see #pass1Formulas
     * @see #getPass1Formulas
     * @see #setPass1Formulas
     */
    private JetRptFormula[] pass1Formulas = ZERO_FORMULA_ARRAY;

    /**
     * Policy of data query.
     *
     * @see #policy
     * @see #getPolicy
     * @see #setPolicy
     */
    private String policy;

    /**
     * Optional stream source. Unlike the other fields, copy does not carry it over and clearMemory
     * does not clear it.
     */
    private InputStreamFactory inputStreamFactory;

    /**
     * Kept in step by setInputStreamFactory: true exactly when the last factory set was non-null.
     */
    private boolean hasStreamFactory = false;

    public DataSourceQuery(QueryManager queryMgr, int querySequenceID) throws DSException {
        super(queryMgr, querySequenceID);

        // Logs message 1007 with this class's indent label and the sequence id once the base
        // constructor has run.
        log.externalDebug(1007, new Object[]{indentName, String.valueOf(querySequenceID)});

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

    public String getWherePortion() throws DSException {
        // operation policy: deny after close

        super.checkClose();
        return wherePortion;
    }

    public void setWherePortion(String wherePortion) throws DSException {
        super.checkClose();
        super.checkCanBeChange();

        this.wherePortion = wherePortion;
    }


    public JetRptFormula[] getPass1Formulas() throws DSException {
        // operation policy: deny after close
        try {
            super.checkClose();

            // Returns a copy, so a caller that edits the array leaves the stored formulas
            // unchanged.
            return pass1Formulas.clone();
        } catch (Throwable exp) {
            // rethrow throws exp itself, so a checked DSException or any unchecked error leaves
            // unwrapped; the throw keyword is there only to satisfy the compiler.
            throw rethrow(exp);
        }
    }

    public void setPass1Formulas(JetRptFormula[] pass1Formulas) throws DSException {
        try {
            // operation policy: deny after close, executed, set

            super.checkClose();
            super.checkCanBeChange();

            // A null argument keeps the previous formulas instead of clearing them, so this setter
            // never stores null.
            if (pass1Formulas != null) {
                this.pass1Formulas = pass1Formulas.clone();
            }
        } catch (Throwable exp) {
            throw rethrow(exp);
        }
    }

    public void setPolicy(String policy) throws DSException {
        super.checkClose();
        super.checkCanBeChange();

        this.policy = policy;
    }

    public String getPolicy() throws DSException {
        super.checkClose();
        return policy;
    }

    public void check() throws DSException, JRStopEngineException {
        // Base checks run first; then catalog, data source name and query name are tested in that
        // order, so the first missing value decides which error code is thrown.
        super.check();
        if (catalog == null)
            throw new DSException(1055);
        if (dataSourceName == null)
            throw new DSException(1056);
        if (StringTools.isEmptyStringWithTrim(queryName))
            throw new DSException(1057);
        // These lookups come after the null and blank tests because they pass the values into
        // catalog lookups.
        checkDataSourceName(catalog, dataSourceName);
        checkQueryName(catalog, dataSourceName, queryName);
        checkMappingName(catalog, dataSourceName);

        // Filter names are rewritten against the data source's database; the parameter list is
        // updated only when it is a real list, neither null nor the NULL_ParameterList
        // placeholder.
        filters = ExpressionToolKit.replaceAllName(catalog.getDatabase(dataSourceName), filters);
        if ((parameterValueList != null) && (parameterValueList != ParameterValueList.NULL_ParameterList)) {
            parameterValueList.updateParameterName(catalog.getDatabase(dataSourceName));
        }

        // A formula fails with 1106 only when its type attribute is not 9, it uses no system
        // variables, it is not next/prev, and it is a sum formula; failing any earlier test lets
        // it through. An empty array skips the loop.
        for (int i = 0; i < pass1Formulas.length; i++) {
            JetRptFormula f = pass1Formulas[i];
            if (f.formulainfo.formulatype.getAttr() != 9) {
                if (!f.useSysVars()) {
                    if (!f.isNextPrev()) {
                        if (f.isSumFormula()) {
                            throw new DSException(1106, new Object[]{f.getName()});
                        }
                    }
                }
            }
        }
    }


    public void dump() throws DSException {

        checkClose();

        // Nothing is written unless ad hoc mode and debug logging are both on; each indent below
        // is paired with a deIndent so that nested dumps line up.
        if (!(DSLog.isAdhoc() && log.isDebugEnabled()))
            return;

        log.debug("DataSource Query:");
        log.indent(indentName);
        super.dump();

        log.debug("universe: "
                + ((catalog == null) ? "null" : catalog.getName()));

        log.debug("dataSourceName: " + dataSourceName);

        log.debug("queryName: " + queryName);

        log.debug("wherePortion: " + wherePortion);

        log.debug("Pass1 formulas: size = " + pass1Formulas.length);
        log.indent(indentName);
        for (int i = 0, stop = pass1Formulas.length; i < stop; i++) {
            JetRptFormula formula = pass1Formulas[i];
            log.debug(formula.getName());
        }
        log.deIndent(indentName);
        log.debug("End Pass1 formulas");

        log.debug("Policy: " + policy);

        log.deIndent(indentName);
        log.debug("End DataSource Query.");
    }

    public JQuery copy(int newQuerySequenceID) throws DSException {
        try {
            super.checkClose();

            // The new query shares this manager and the catalog reference; arrays are cloned only
            // when they are not the shared zero-length constants, which can safely stay shared.
            DataSourceQuery ret = new DataSourceQuery(manager, newQuerySequenceID);

            copyRawDataQuery(ret);

            // copy the attributes belong to the instance
            ret.catalog = this.catalog;
            ret.dataSourceName = dataSourceName;
            ret.queryName = queryName;
            if (mappingNames != ARawDataQuery.ZERO_STRING_ARRAY) ret.mappingNames = mappingNames.clone();
            ret.wherePortion = wherePortion;
            if (pass1Formulas != ARawDataQuery.ZERO_FORMULA_ARRAY)
                ret.pass1Formulas = pass1Formulas.clone();
            ret.policy = policy;

            return ret;
        } catch (Throwable exp) {
            throw rethrow(exp);
        }
    }

    public boolean supportPushdown() {
        // Pushdown is allowed only for a JDBC connection whose driver is not the excluded name and
        // whose query resolves to a JetUQuery with no statement creator, no user-defined statement
        // and no unions. An absent or XML connection, or a resource that is not a JetUQuery,
        // returns false.
        JetUDatabase db = this.catalog.getDatabase(dataSourceName);
        JetUConnection conn = db.getConnection();
        if (conn == null || conn instanceof JetUXMLConnection)
            return false;
        else {
            String driverName = ((JetUJDBCConnection) conn).getJdbcDriver();
            // The driver is excluded only on an exact, case-sensitive name match; a null driver
            // name does not exclude the connection.
            if (driverName != null && driverName.equals("com.mirevo.jdbc.obj.ObjectDriver"))
                return false;
            else {
                Object obj = this.catalog.GetQueryByResourceName(this.dataSourceName, this.queryName);
                if (obj instanceof JetUQuery) {
                    JetUQuery query = (JetUQuery) obj;
                    if (query.enableSQLStmtCreator.get())
                        return false;
                    if (!StringTools.isEmptyStringWithTrim(query.getPsqlQuery().getUserDefinedQueryStmt()))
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
        // The base class is cleared first, then this class's fields; pass1Formulas becomes null
        // rather than the empty constant, so getPass1Formulas, check and dump can no longer be
        // used on this query.
        super.clearMemory();

        this.catalog = null;
        this.dataSourceName = null;
        this.queryName = null;
        this.wherePortion = null;
        this.pass1Formulas = null;
        this.policy = null;
    }

    public InputStreamFactory getInputStremFactory() throws DSException {
        return inputStreamFactory;
    }

    public boolean hasInputStreamFactory() {
        return hasStreamFactory;
    }

    public void setInputStreamFactory(InputStreamFactory factory) throws DSException {
        // A null factory turns hasStreamFactory off. This setter skips the close and change
        // checks, and its debug lines label the query HDSQuery whatever its class.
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
