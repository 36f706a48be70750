/*
 * Produces a JDBC ResultSet for a dynamic query, choosing the source by the query info's type
 * code. Depending on that code it opens its own Statement on a catalog connection, delegates to
 * UQueryEngineToolkit, asks an external runner object, or returns the result set the query info
 * already carries. Only the self-opened path stores a Connection and Statement in this object, and
 * close() releases exactly that pair. Result sets from the other paths are not tracked here. A
 * second openResultSet call on the same factory overwrites both fields.
 */
package jet.dataengine8.core.queryengine.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.transform.JRExternalRunnerQueryInfo;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.universe.JetUJDBCConnection;

class DyQueryResultSetFactory {
    private DSLog logger;
    /**
     * Set only by openResultSet and reset to null by close, so for every other path close finds
     * nothing to release.
     */
    private Connection connection;
    private Statement statement;

    DyQueryResultSetFactory(DSLog logger) {
        this.logger = logger;
    }

    /**
     * Dispatch for catalog-style query infos; the external-runner case relies on the type code
     * matching a JRExternalRunnerQueryInfo instance, otherwise the cast throws ClassCastException.
     */
    public ResultSet getResultSet(UDCatQueryInfo queryInfo) throws DSException {
        switch (queryInfo.queryInfoType()) {
            case 147456:
                return  openResultSet(queryInfo);
            case 2244608:
            case 4341760:
                return UQueryEngineToolkit.getResultSet(queryInfo);
            case 1196032:
                return getExternalResultSet(((JRExternalRunnerQueryInfo) queryInfo));
            default:
                // Unknown type codes fail with the code embedded in the message, e.g. "query infor
                // type error : 42".
                throw new DSException(2625, new Object[]{"query infor type error : " + queryInfo.queryInfoType()});
        }
    }

    /**
     * Dispatch for query infos that wrap or lead to an existing result set; nothing is opened or
     * stored by this factory on these paths.
     */
    public ResultSet getResultSet(ResultSetQueryInfo queryInfo) throws DSException {
        switch (queryInfo.queryInfoType()) {
            case 81920:
                return   queryInfo.getResultSet();
            case 1130496:
            case 2179072:
                return UQueryEngineToolkit.getResultSet(queryInfo);
            default:
                throw new DSException(2626, new Object[]{"query infor type error : " + queryInfo.queryInfoType()});
        }
    }

    /**
     * The statement is closed before its connection, and the finally block makes sure the
     * connection close is attempted even when the statement close throws. Nulling each field makes
     * a repeated close() do nothing.
     */
    public void close() throws DSException {
        try {
            if (statement != null) {
                synchronized (statement) {
                    statement.close();
                    statement = null;
                }
            }
        } catch (SQLException e) {
            throw new DSException(2627, new Object[]{"statement close failed"}, e);
        } finally {
            try {
                if (connection != null) {
                    synchronized (connection) {
                        connection.close();
                        connection = null;
                    }
                }
            } catch (SQLException e) {
                throw new DSException(2628, new Object[]{"connection close failed"}, e);
            }
        }
    }

    /**
     * Null checks raise IllegalArgumentException, not DSException, so callers catching only
     * DSException will not see them.
     */
    private ResultSet getExternalResultSet(JRExternalRunnerQueryInfo queryInfo) throws DSException {
        if (queryInfo.getExternalObj() == null) {
            throw new IllegalArgumentException("JRExternalQueryRunner was null");
        }
        if (queryInfo.getSqlStatement() == null) {
            throw new IllegalArgumentException("sql statemetn was null");
        }
        ResultSet rs = null;
        try {
            rs = queryInfo.getExternalObj().getResultSet(queryInfo.getSqlStatement());
        } catch (SQLException e) {
            throw new DSException(2634, new Object[]{"get result set error"}, e);
        }
        return rs;
    }

    private ResultSet openResultSet(UDCatQueryInfo queryInfo) throws DSException {
        // The connection is stored before the statement is created, so close() can still release
        // it if createStatement or executeQuery fails.
        connection = ((JetUJDBCConnection) queryInfo.getCatlogObj().getConnectionByResourceName(queryInfo.getDataSourceName())).getConnection();
        ResultSet rs = null;
        try {
            statement = connection.createStatement();
            rs = statement.executeQuery(queryInfo.getSqlStatement());
        } catch (SQLException e) {
            throw new DSException(2631, new Object[]{"can not get result set"}, e);
        }
        return rs;
    }

}
