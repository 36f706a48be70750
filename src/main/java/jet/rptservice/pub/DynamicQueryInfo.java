/*
 * Holds one of four ways a caller can replace where a catalog database's data comes from, and
 * reports which way applies. Each setter stores its value on its own, so several sources can be
 * set at once. getQueryType settles that by a fixed order of precedence, and
 * DataTools.genDataDescription switches on its answer to pick the data description type. clearMem
 * releases only the object references and leaves the connection strings and fetchSupportInfo as
 * they are.
 */
package jet.rptservice.pub;

import java.sql.Connection;
import java.sql.ResultSet;

import jet.datasource.JRExternalQueryRunner;

/**
 * How the caller of the engine bean supplies the data of one catalog database (or of all, for the
 * default entry) instead of the catalog's own connection: a ready connection, connection values
 * (URL, user, password, JDBC driver; any left null falls back to the catalog's), a result set or an
 * external query runner. getQueryType tells which one is set.
 */
public class DynamicQueryInfo {

	/** Nothing is set: the catalog's own connection is used. */
	public static final int TYPE_NONE = -1;
	/** A ready connection is set. */
	public static final int TYPE_CONNECTION = 4;
	/** URL, user, password or JDBC driver is set. */
	public static final int TYPE_URL = 5;
	/** A result set is set. */
	public static final int TYPE_RESULTSET = 6;
	/** An external query runner is set. */
	public static final int TYPE_EXTERNAL_RUNNER = 7;

	private Connection connection;
	private String url;
	private String userId;
	private String password;
	private String jdbcDriver;
	/**
	 * Takes no part in getQueryType; it is stored and returned as given and is false until set.
	 */
	private boolean fetchSupportInfo;
	private ResultSet resultSet;
	private JRExternalQueryRunner externalQueryRunner;

	/**
	 * A connection outranks connection values, which outrank an external query runner, which
	 * outranks a result set.
	 */
	public int getQueryType()
	{
		if (connection != null)
			return TYPE_CONNECTION;
		// Any one of the four values being non-null is enough for TYPE_URL; for example, a caller
		// that sets only a password and also a result set still gets TYPE_URL.
		if (url != null || userId != null || password != null || jdbcDriver != null)
			return TYPE_URL;
		if (externalQueryRunner != null)
			return TYPE_EXTERNAL_RUNNER;
		// The result set is checked last, so it is chosen only when no connection, connection
		// value or runner is present.
		if (resultSet != null)
			return TYPE_RESULTSET;
		return TYPE_NONE;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getJdbcDriver()
	{
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver)
	{
		this.jdbcDriver = jdbcDriver;
	}

	public boolean isFetchSupportInfo()
	{
		return fetchSupportInfo;
	}

	public void setFetchSupportInfo(boolean fetchSupportInfo)
	{
		this.fetchSupportInfo = fetchSupportInfo;
	}

	public ResultSet getResultSet()
	{
		return resultSet;
	}

	public void setResultSet(ResultSet resultSet)
	{
		this.resultSet = resultSet;
	}

	public void setExternalQueryRunner(JRExternalQueryRunner externalQueryRunner)
	{
		this.externalQueryRunner = externalQueryRunner;
	}

	public JRExternalQueryRunner getExternalQueryRunner()
	{
		return externalQueryRunner;
	}

	/**
	 * Drops the references. The connection and the result set belong to the caller, who closes
	 * them.
	 */
	public void clearMem()
	{
		// The URL, user, password and driver are not cleared, so getQueryType can still answer
		// TYPE_URL after this call.
		connection = null;
		resultSet = null;
		externalQueryRunner = null;
	}
}
