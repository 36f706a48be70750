package jet.dataengine.util;

import jet.dataengine.api.DSException;

/**
 * Tells which parameters a catalog query uses, by the kind of the query: an SQL query (with a
 * where portion given by name or as text), a stored procedure, a user data source or a
 * hierarchical data source.
 */
public interface IParseParametersForQuery {
    boolean isSQLQuery();

    boolean isProcedureQuery();

    boolean isUDSQuery();

    boolean isHDSQuery();

    String[] getParameterNamesInSqlQueryByWherePortionName(String whereName, String wherePortionString)
            throws DSException;

    String[] getParameterNamesInSqlQueryByWherePortionString(String wherePortionString, String whereString)
            throws DSException;

    String[] getParameterNamesInProcedureQuery();

    String[] getParameterNamesInUDSQuery() throws DSException;

    String[] getParameterNamesInHDSQuery() throws DSException;
}
