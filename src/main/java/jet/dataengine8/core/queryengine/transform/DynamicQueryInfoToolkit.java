/*
 * Turns a JDynamicQuery into the matching AQueryInfo subclass by switching on its data
 * description's type code. It also derives the row limit and the user-defined-SQL flag from the
 * same code. For three types, createDynamicQueryInfo first resolves SQL text through
 * QueryTransform.solveSQL, taken either from the description's own SQL or from the catalog
 * queriable's stored SQL. For the two catalog query connection types it resolves a where portion
 * instead. It stores the result in a field that the chosen builder then reads. Every builder
 * copies the common settings held by the QueryTransform.
 */
package jet.dataengine8.core.queryengine.transform;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.formula.JetRptFormula;
import jet.universe.JetUFileQuery;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;

/**
 * Builds the AQueryInfo for a JDynamicQuery according to its data description type. The solvedSql
 * and wherePortionSql fields are per-call state, so one instance must not build two queries at the same
 * time.
 */
class DynamicQueryInfoToolkit {
    /**
     * Solved SQL for the CATALOG_QUERY_RUNNER, SQL_CONNECTION and SQL_URL builders.
     * createDynamicQueryInfo assigns it only in those three cases, so for other types it keeps
     * whatever the previous call left.
     */
    private String solvedSql; // sql 1797,257796,139011
    /**
     * Solved where portion for the CATALOG_QUERY_CONNECTION and CATALOG_QUERY_URL builders. Only
     * those two cases write it.
     */
    private String wherePortionSql; // where portion sql 1840903,1959688

    /**
     * Dispatches on the type of dq's own data description, while the builders read their catalog,
     * names and connection details from queryTransform's data description, so both are expected to
     * describe the same query. The SQL is solved into its field before the builder runs, so a
     * DSException or runtime exception from solving stops the call before any AQueryInfo is built.
     */
    public AQueryInfo createDynamicQueryInfo(JDynamicQuery dq, AttributeContainer ac, QueryTransform queryTransform) throws DSException {
        switch (dq.getDataDescription().getType()) {
            case 1:
                return createUDResultSetQueryInfo(dq, queryTransform);

            case DataDescription.CONSTANT_FORMULAS:
                return createConstantformulaQueryInfo(dq, queryTransform);

            case DataDescription.CATALOG_QUERY_RUNNER:
                // CATALOG_QUERY_RUNNER takes the else branch of solveQuerySql, so the SQL comes
                // from the catalog queriable found by data source and query name, and only a
                // JetUQuery or JetUFileQuery is accepted for it.
                solvedSql = solveQuerySql(dq, ac);
                return createJRExternalRunnerQueryInfo(dq, queryTransform);

            case 2818:
                // Type 2818 solves nothing here; its builder passes the description's SQL text as
                // it stands.
                return createUDCatQueryInfo(dq, queryTransform);

            case DataDescription.SQL_CONNECTION:
                // SQL_CONNECTION and SQL_URL solve the SQL held in the description itself rather
                // than one from the catalog. They differ only in their builder, which receives
                // either the description's connection or its driver, URL and credentials.
                solvedSql = solveQuerySql(dq, ac);
                return createUDConnectionQueryInfo(dq, queryTransform);

            case DataDescription.SQL_URL:
                solvedSql = solveQuerySql(dq, ac);
                return createUDConnectionBuildQueryInfo(dq, queryTransform);

            case DataDescription.CATALOG_RESULT_SET:
                // CATALOG_RESULT_SET hands over a result set from the description, so no SQL is
                // solved.
                return createResultSetQueryInfo(dq, queryTransform);

            case DataDescription.CATALOG_QUERY_CONNECTION:
                // A blank where portion leaves wherePortionSql null. The field is overwritten on each call
                // of this type before its builder reads it.
                wherePortionSql = solveWherePortion(queryTransform.getDataDescription().getWherePortionString()
                        , dq, ac);
                return createUDCatConnectionQueryInfo(dq, queryTransform);

            case DataDescription.CATALOG_QUERY_URL:
                wherePortionSql = solveWherePortion(queryTransform.getDataDescription().getWherePortionString()
                        , dq, ac);
                return createUDCatConnectionBuildQueryInfo(dq, queryTransform);
            default:
                // An unknown type code fails with IllegalArgumentException. The same codes are
                // listed again in usesUserDefinedSql, getQueriableSql and setMaxRows, so a new
                // type needs matching cases there too.
                throw new IllegalArgumentException("Unknow JDynamicQuery type in DataDescription");
        }
    }

    /**
     * Picks the row limit from jda's type but reads the catalog queriable through the separate
     * dataDescription argument. The six SQL or catalog types use the queriable's own limit,
     * constant formulas get exactly one row, and every other type, such as 1 and 2818, gets no
     * limit (-1).
     */
    public void setMaxRows(QueryOption qo, JDynamicQuery jda, DataDescription dataDescription) throws DSException{
        if (jda.getDataDescription().getType() == DataDescription.CATALOG_RESULT_SET
                || jda.getDataDescription().getType() == DataDescription.SQL_CONNECTION
                || jda.getDataDescription().getType() == DataDescription.SQL_URL
                || jda.getDataDescription().getType() == DataDescription.CATALOG_QUERY_RUNNER
                || jda.getDataDescription().getType() == DataDescription.CATALOG_QUERY_CONNECTION
                || jda.getDataDescription().getType() == DataDescription.CATALOG_QUERY_URL) {
            // The lookup by data source and query name must find a queriable, since getMaxRows is
            // called on it without a null check. For example, a stored limit of 500 gives 500,
            // while 0 or -5 gives -1.
            JetUQueriable jetUQueriable = dataDescription.getCatalog().getQueriableByResourceName(
                    dataDescription.getDataSourceName(), dataDescription.getQueryName());
            // a max rows value below 1 means the whole result set
            qo.setMaxRows((jetUQueriable.getMaxRows() < 1? -1L : jetUQueriable.getMaxRows()));
        } else if (jda.getDataDescription().getType() == DataDescription.CONSTANT_FORMULAS) {
            // Constant formulas always get a limit of one row.
            qo.setMaxRows((long) 1);
        } else {
            qo.setMaxRows(-1L);
        }
    }

    /**
     * Stores the negation of usesUserDefinedSql. The flag becomes false for SQL_CONNECTION,
     * SQL_URL and CATALOG_RESULT_SET and true for every other known type. An unknown type throws
     * IllegalArgumentException before the container is touched.
     */
    public void setUserDefineSQLStatement(JDynamicQuery jdq, AttributeContainer attributeContainer) throws DSException {
        if (!usesUserDefinedSql(jdq)) {
            attributeContainer.setUserDefineSQLStatement(true);
        } else {
            attributeContainer.setUserDefineSQLStatement(false);
        }
    }

    /**
     * The case list mirrors createDynamicQueryInfo, including the bare codes 1 and 2818, so both
     * must change together.
     */
    private boolean usesUserDefinedSql(JDynamicQuery dq) throws DSException {
        switch (dq.getDataDescription().getType()) {
            case 1:
                return false;

            case DataDescription.CONSTANT_FORMULAS:
                return false;

            case DataDescription.CATALOG_QUERY_RUNNER:
                return false;

            case 2818:
                return false;

            case DataDescription.SQL_CONNECTION:
                return true;

            case DataDescription.SQL_URL:
                return true;

            case DataDescription.CATALOG_RESULT_SET:
                return true;

            case DataDescription.CATALOG_QUERY_CONNECTION:
                return false;

            case DataDescription.CATALOG_QUERY_URL:
                return false;
            default:
                throw new IllegalArgumentException("Unknow JDynamicQuery type in DataDescription");
        }
    }

    /**
     * Produces the solved SQL for the three types that need one. SQL_URL and SQL_CONNECTION solve
     * the description's own SQL. Any other type looks up the catalog queriable and solves its
     * stored SQL, which getQueriableSql allows only for the catalog query types.
     */
    private String solveQuerySql(JDynamicQuery dq, AttributeContainer attributeContainer) throws DSException {
        if (dq.getDataDescription().getType() == DataDescription.SQL_URL
                || dq.getDataDescription().getType() == DataDescription.SQL_CONNECTION) {
            return QueryTransform.solveSQL(dq, attributeContainer,dq.getDataDescription().getSql());
        } else {
            String dataSourceName = dq.getDataDescription().getDataSourceName();
            // The queriable is found by data source name plus query name and must exist, since
            // getQueriableSql inspects its class.
            JetUQueriable jetUQueriable = dq.getDataDescription().getCatalog().
                    getQueriableByResourceName(dataSourceName, dq.getDataDescription().getQueryName());
            return QueryTransform.solveSQL(dq, attributeContainer, getQueriableSql(jetUQueriable, dq.getDataDescription().getType()));
        }
    }

    /**
     * Returns the stored SQL of the queriable for the given type. Type 1 throws
     * UnsupportedOperationException, and the types resolved in solveQuerySql throw IllegalStateException.
     * A queriable of a kind the type does not accept leaves the string null and throws
     * IllegalArgumentException; for 1797 a JetUProcedure is such a kind.
     */
    private String getQueriableSql(JetUQueriable jetUQueriable, int type) throws DSException {
        String sqlString;
        sqlString = null;
        switch (type) {
            case 1:
                throw new UnsupportedOperationException("Unsupported query type");
            case DataDescription.CONSTANT_FORMULAS:
            case 2818:
            case DataDescription.CATALOG_RESULT_SET:
            case DataDescription.SQL_URL:
            case DataDescription.SQL_CONNECTION:
                throw new IllegalStateException("can not run to here, internal error");

            case DataDescription.CATALOG_QUERY_RUNNER:
                if (jetUQueriable instanceof JetUQuery) {
                    sqlString = getQuerySql(jetUQueriable);
                } else if (jetUQueriable instanceof JetUFileQuery) {
                    sqlString = getFileQuerySql(jetUQueriable);
                }
                break;
            case DataDescription.CATALOG_QUERY_CONNECTION:
            case DataDescription.CATALOG_QUERY_URL:
                // The catalog connection and URL types also accept a stored procedure, whose SQL
                // string is used as the query text.
                if (jetUQueriable instanceof JetUQuery) {
                    sqlString = getQuerySql(jetUQueriable);
                } else if (jetUQueriable instanceof JetUFileQuery) {
                    sqlString = getFileQuerySql(jetUQueriable);
                } else if (jetUQueriable instanceof JetUProcedure) {
                    sqlString = getProcedureSql(jetUQueriable);
                }
                break;
            default:
                throw new IllegalStateException("unsupport jetUQueriable type to get sql string: " + jetUQueriable.getClass().getName());
        }
        // Also reached when an accepted queriable returns null SQL, which produces the same
        // IllegalArgumentException naming its class.
        if (sqlString == null) {
            throw new IllegalArgumentException("Unsupported jetUQueriable type: " + jetUQueriable.getClass().getName());
        }
        return sqlString;
    }

    private String getProcedureSql(JetUQueriable jetUQueriable) {
        return ((JetUProcedure)jetUQueriable).getSQLString();
    }

    private String getFileQuerySql(JetUQueriable jetUQueriable) {
        return ((JetUFileQuery)jetUQueriable).getSQLString();
    }

    private String getQuerySql(JetUQueriable jetUQueriable) {
        // A JetUQuery keeps its SQL inside its psql query object, so it is read through
        // getPsqlQuery.
        return ((JetUQuery)jetUQueriable).getPsqlQuery().getSQL();
    }

    /**
     * Type 1840903. It reads wherePortionSql, which holds the solved where portion or null, together with
     * the data description's connection. The time zone comes from the connection of the data
     * source's database in the catalog, and the builders for types 1 and 6 are the only ones that
     * skip this lookup.
     */
    private AQueryInfo createUDCatConnectionQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // The solved where portion and the description's raw where and policy strings are passed
        // as separate arguments.
        return new UDCatConnectionQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getConnection(),
                queryTransform.getDataDescription().getCatalog(),
                queryTransform.getDataDescription().getDataSourceName(),
                queryTransform.getDataDescription().getQueryName(),
                wherePortionSql,
                queryTransform.getDataDescription().getWhereString(),
                queryTransform.getDataDescription().getPolicyString(),
                dq.getParameterValues(), QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());
    }

    /**
     * Returns null for an empty or whitespace-only string, for example "  ", and otherwise the
     * text after QueryTransform.solveSQL.
     */
    private String solveWherePortion(String wherePortionString, JDynamicQuery dq, AttributeContainer ac) throws DSException {
        String solved;
        if (StringTools.isEmptyStringWithTrim(wherePortionString)) {
            solved = null;
        } else {
            solved = QueryTransform.solveSQL(dq, ac, wherePortionString);
        }
        return solved;
    }

    private AQueryInfo createUDCatConnectionBuildQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Same as createUDCatConnectionQueryInfo but with driver, URL, username and password
        // instead of a connection. The time zone still comes from the catalog database's
        // connection, so the data source must exist in the catalog.
        return new UDCatConnectionBuildQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(),
                queryTransform.getLocalSortExp(), queryTransform.getQueryOption(),
                queryTransform.getConstantFormulaValues(), queryTransform.isBatchRun(),
                dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getDriver(),
                queryTransform.getDataDescription().getURL(),
                queryTransform.getDataDescription().getUsername(),
                queryTransform.getDataDescription().getPassword(),
                queryTransform.getDataDescription().getCatalog(),
                queryTransform.getDataDescription().getDataSourceName(),
                queryTransform.getDataDescription().getQueryName(),
                wherePortionSql,
                queryTransform.getDataDescription().getWhereString(),
                queryTransform.getDataDescription().getPolicyString(),
                dq.getParameterValues(), QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());
    }

    private AQueryInfo createUDCatQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Passes the description's SQL through unsolved, unlike the SQL_CONNECTION and SQL_URL
        // builders, which get solvedSql. It also passes null in the slot after the data source
        // name.
        return new UDCatQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getCatalog(),
                queryTransform.getDataDescription().getDataSourceName(),
                null,
                queryTransform.getDataDescription().getSql(),
                dq.getParameterValues(), QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());
    }

    private AQueryInfo createUDConnectionBuildQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Receives the SQL solved by createDynamicQueryInfo through solvedSql, together with the
        // driver, URL and credentials and the description's mapping-name bind infos.
        return new UDConnectionBuildQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getCatalog(),
                queryTransform.getDataDescription().getDataSourceName(),
                queryTransform.getDataDescription().getQueryName(),
                queryTransform.getDataDescription().getDriver(),
                queryTransform.getDataDescription().getURL(),
                queryTransform.getDataDescription().getUsername(),
                queryTransform.getDataDescription().getPassword(),
                solvedSql,
                queryTransform.getDataDescription().getMappingNameBindInfos(),
                dq.getParameterValues(), QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());
    }

    private AQueryInfo createUDConnectionQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Like createUDConnectionBuildQueryInfo, but hands over the description's connection
        // instead of driver and credentials.
        return new UDConnectionQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getCatalog(),
                queryTransform.getDataDescription().getDataSourceName(),
                queryTransform.getDataDescription().getQueryName(),
                queryTransform.getDataDescription().getConnection(),
                solvedSql,
                queryTransform.getDataDescription().getMappingNameBindInfos(),
                dq.getParameterValues(), QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());
    }

    private AQueryInfo createResultSetQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // No SQL here: the description's result set is passed along with its mapping-name bind
        // infos.
        return new ResultSetQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getCatalog(),
                queryTransform.getDataDescription().getDataSourceName(),
                queryTransform.getDataDescription().getQueryName(),
                queryTransform.getDataDescription().getResultSet(), queryTransform.getDataDescription().getMappingNameBindInfos(),
                dq.getParameterValues(), QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());
    }

    private AQueryInfo createConstantformulaQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Beyond the common settings it passes only the constant formula names, so a description
        // without a formula array makes this fail with IllegalArgumentException.
        return new ConstantformulaQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                getConstantFormulaNames(queryTransform.getDataDescription()), queryTransform.getFetchMessage());
    }

    private AQueryInfo createUDResultSetQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Takes the description's HDS result set directly, and no catalog lookup is made here.
        return new UDResultSetQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getHdsResultSet(),
                queryTransform.getFetchMessage());
    }

    private AQueryInfo createJRExternalRunnerQueryInfo(JDynamicQuery dq, QueryTransform queryTransform) throws DSException {
        // Passes the description's query runner with solvedSql. JRExternalRunnerQueryInfo rejects
        // a null runner with IllegalArgumentException.
        return new JRExternalRunnerQueryInfo(queryTransform.getRawDataId(),
                queryTransform.getSpecialFields(), queryTransform.getAttributeContainer(),
                queryTransform.getSecurityContext(), queryTransform.getLocalConditionExp(), queryTransform.getLocalSortExp(),
                queryTransform.getQueryOption(), queryTransform.getConstantFormulaValues(),
                queryTransform.isBatchRun(), dq.getMappingNames(), queryTransform.getJavaFormula(),
                queryTransform.getDataDescription().getQueryRunner(),
                solvedSql,
                QueryTransform.getTimeZone(
                        queryTransform.getDataDescription().getCatalog()
                                .getDatabase(queryTransform.getDataDescription().getDataSourceName())
                                .getConnection()),
                queryTransform.getFetchMessage());

    }

    /**
     * Copies each formula's name in array order, so names[i] matches formulas[i]. An empty array
     * gives an empty result, while a null array throws IllegalArgumentException.
     */
    private String[] getConstantFormulaNames(DataDescription ddInterface) throws DSException {

        JetRptFormula[] formulas = ddInterface.getConstantFormulas();
        if (formulas == null) {
            throw new IllegalArgumentException("get Constant Formulas from dataDescription was null");
        }

        String[] names = new String[formulas.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = formulas[i].getName();
        }
        return names;
    }
}
