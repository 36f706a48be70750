/*
 * Keeps the settings for one database connection together with the connection obtained from
 * ConnectionsBroker, or instead wraps a connection supplied by the caller. With a supplied
 * connection, connect and disconnect return at once and getConnection always returns it. Otherwise
 * setConnectionInfo or the setters record url, user, password, driver, isolation, read-only and
 * catalog values. connect asks the broker for a connection with them and disconnect closes it.
 * setUrl also derives sDsn and protocol from the url.
 */
package toolkit.db.gui;

import java.sql.Connection;
import java.sql.SQLException;

import toolkit.db.DbTools;

/**
 * This class wraps connection info and the connection fot the database
 *
 */
public class JdbcDatabase {


	// jdbc protocals
	public static int JDBC_ODBC_BRIDGE = 0;
	public static int JDBC = 1;


	// Connection variables
	private String url = null;
	public String  sDsn = null;

	private String user = null;
	private String password = null;
	private String dbCatalog = null;
	private String jdbcDriver = null;
	/**
	 * Defaults 0 and 1 are the broker's codes for leaving isolation and read-only as the
	 * connection has them.
	 */
	private int isolationLevel = 0;
	private int readOnly = 1; // default read only attribute

	private Connection connection;
	private Connection externalConnection = null;

	// flags
	private boolean successful = false; // default indicates fail
	public int protocol = JdbcDatabase.JDBC_ODBC_BRIDGE;

	// error alert message
	private String errorString = null;

    /**
     * Set true only by the no-argument constructor.
     */
    public boolean isEmpty = false;

	/**
	 * Constructor:
	 */
    public JdbcDatabase( ) {
        isEmpty = true;
    }
    
	public JdbcDatabase(String url, String ui, String pw, String jdbcDriver) {
		setConnectionInfo(url, ui, pw, jdbcDriver, 0, 1);
	}

	public JdbcDatabase(String url, String ui, String pw, String jdbcDriver,
						int isolationLevel, int readOnly) {
		setConnectionInfo(url, ui, pw, jdbcDriver, isolationLevel, readOnly);
	}

	public JdbcDatabase(String url, String ui, String pw, String jdbcDriver,
						int isolationLevel, int readOnly, String dbCatalog) {
		setConnectionInfo(url, ui, pw, jdbcDriver, isolationLevel, readOnly, dbCatalog);
	}

	public JdbcDatabase(Connection conn) {
		externalConnection = conn;
	}
	/**
	 * Set up conection information
	 * @param   url: the url to database
	 */
	public void setConnectionInfo(String url, String ui, String pw, String jdbcDriver,
								  int isolationLevel, int readOnly) {
		setConnectionInfo(url, ui, pw, jdbcDriver, isolationLevel, readOnly, null);
	}
	public void setConnectionInfo(String url, String ui, String pw, String jdbcDriver,
								  int isolationLevel, int readOnly, String dbCatalog) {
		this.user = ui;
		this.password = pw;
		this.jdbcDriver = jdbcDriver;
		this.isolationLevel = isolationLevel;
		this.readOnly = readOnly;
		this.dbCatalog = dbCatalog;

		// setUrl reads jdbcDriver, so the driver must be stored before the url is parsed.
		setUrl(url);
	}

	public void setUrl(String url) {
		this.url = url;
		sDsn = null;

		if (url != null) {
			sDsn = url.trim();

			if (sDsn.length() != 0) {
				// A url that starts with jdbc:odbc: in any case, with no driver given, is treated
				// as an ODBC bridge DSN and its ten-character prefix is cut off, so
				// jdbc:odbc:Sales gives sDsn Sales. Any other non-blank url keeps its trimmed text
				// as sDsn with protocol JDBC. A blank url gives null sDsn and protocol JDBC, and a
				// null url leaves protocol as it was.
				if (sDsn.toLowerCase().startsWith("jdbc:odbc:") &&
					(jdbcDriver == null || jdbcDriver.trim().length() == 0)) {

					sDsn = sDsn.substring(10);
					protocol = JdbcDatabase.JDBC_ODBC_BRIDGE;
				} else {
					protocol = JdbcDatabase.JDBC;
				}
			} else {
				sDsn = null;
				protocol = JdbcDatabase.JDBC;
			}
		}
	}

	/**
	 * @return String the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param ui String
	 */
	public void setUid(String ui) {
		user = ui;
	}
	/**
	 * @return String ui
	 */
	public String getUid() {
		return user;
	}
	/**
	 * @param pw String
	 */
	public void setPswd(String pw) {
		password = pw;
	}
	/**
	 * @return String pw
	 */
	public String getPswd() {
		return password;
	}
	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}
	public String getJdbcDriver() {
		return jdbcDriver;
	}
	public void setDbCatalog(String dbCatalog) {
		this.dbCatalog = dbCatalog;
	}
	public void setIsolationLevel(int isolationLevel) {
		this.isolationLevel = isolationLevel;
	}
	public int getIsolationLevel() {
		return isolationLevel;
	}
	public void setReadOnly(int readOnly) {
		this.readOnly = readOnly;
	}
	public int getReadOnly() {
		return readOnly;
	}

	// protocol : jdbc protocal
	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getProtocol() {
		return protocol;
	}

	/**
	 * Connetc the database
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @return boolean : indicates whether it success or fail
	 */
	public boolean connect() throws SQLException, ClassNotFoundException {
		// A supplied connection counts as connected and leaves successful unchanged.
		if (externalConnection != null)
			return true;

		successful = false; //default value

		Connection newConn = null;
		try {
			newConn = ConnectionsBroker.getConnection(url, user, password,
													  jdbcDriver,
													  isolationLevel, readOnly,
													  dbCatalog);
			if (newConn != null) {
				successful = true;

				// When a connection already exists, the new one replaces it and the old one is
				// closed; if that close throws SQLException, the catch below sets connection to
				// null and rethrows.
				if (connection != null) {
					Connection oldConn = connection;
					connection = newConn;
					newConn = null;
					ConnectionsBroker.freeConnection(oldConn);
				} else {
					connection = newConn;
				}
			}

		} catch (SQLException ex) {
			connection = null;
			throw ex;
		} catch (ClassNotFoundException ex) {
			connection = null;
			throw ex;
		}
		return successful;
	}


	/**
	 * Disconnect from database
	 * @throws SQLException
	 */
	public void disconnect() throws SQLException {
		if (externalConnection != null)
			return;

		// The field is cleared before closing and restored if close throws, so a failed disconnect
		// keeps its old connection, is marked unsuccessful, and rethrows.
		Connection oldConn = connection;
		connection = null;

		try {
			if (oldConn != null)
				ConnectionsBroker.freeConnection(oldConn);

		} catch (SQLException ex) {
			connection = oldConn;
			successful = false;
			errorString = "";
			DbTools.printSQLExceptionMessage(ex);
			throw ex;
		}
	}

	/**
	 * @return boolean
	 */
	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * @return Connection
	 */
	public Connection getConnection() {
		if (externalConnection != null)
			return externalConnection;
		else
			return connection;
	}

	/**
	 * Convert all connection info into a String
	 * @return String the string of all connecting int info
	 */
	public String toString() {
		// The password appears as asterisks, or as null when none is set; sDsn, catalog and
		// protocol are not included.
		return "URL : " + url + "\n" +
			"userName : " + user + "\n" +
			"password : " + (password == null ? null : "********") + "\n" +
			"JdbcDriver : " + jdbcDriver + "\n" +
			"TansactionIsolationLevel : " + isolationLevel + "\n" +
			"ReadOnly : " + readOnly + "\n";

	}

	/**
	 * @return String error message
	 */
	public String getErrorString() {
		// Never returns null; when no error text is set it returns an empty string.
		if (errorString == null)
			return "";
		return errorString;
	}

}
