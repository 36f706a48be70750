/*
 * Hands out JDBC connections from one static PoolService and applies per-request read-only and
 * transaction isolation settings to each. Class loading first merges driver names from a
 * properties file into the jdbc.drivers system property and only then creates the pool. The
 * getConnection overloads fill in defaults and all lead to the seven-argument version, which asks
 * the pool for a connection and then adjusts it. Other methods close single connections, release
 * or destroy the pool, dump its state, or open a connection through a JNDI data source without
 * using the pool.
 */
package toolkit.db.gui;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jet.ReportEnv;
import jet.log.JRLogger;

import toolkit.db.version2.PoolService;

/**
* The Broker of Database Connections.
* 
* 
*/ 
public class ConnectionsBroker {
  
	/**
	 * Shared by every pool-related static method; set in the static block and cleared by destroy.
	 */
	static PoolService poolService ;

	
	private static JRLogger logger = JRLogger
	        .getLogger(ConnectionsBroker.class.getName());

	static {
	    // Runs before the pool is created, so driver names from the file are already in
	    // jdbc.drivers; its boolean result is ignored here.
	    loadJdbcDrivers();
		poolService = new PoolService();
	}


	/**
	 * Retrieve a connection from the pool service.
	 * @param url String
	 * @param uid String
	 * @param pswd String
	 * @param jdbcDriver String
	 * @exception SQLException
	 * @exception ClassNotFoundException
	 * @return Connection
	 */
	public static Connection getConnection(String url, String uid, String pswd,
										   String jdbcDriver)
		throws SQLException, ClassNotFoundException {

		// default transaction isolation level (0)
		// and default read only attribute (1)
		return getConnection(url, uid, pswd, jdbcDriver,
			0, 1);
	}

	public static Connection getConnection(String url, String uid, String pswd,
										   String jdbcDriver,
										   int transactionIsolationLevel,
										   int readOnly)
		throws SQLException, ClassNotFoundException {

		return getConnection(url, uid, pswd, jdbcDriver,
			transactionIsolationLevel, readOnly, null);
	}




	/**
	 * Retrieve a connection from the pool service.
	 * @param url String
	 * @param uid String
	 * @param pswd String
	 * @param jdbcDriver String
	 * @param transactionIsolationLevel int, 0 keeps the connection's default
	 * @param readOnly int, 1 keeps the default, greater is read only, less is writable
	 * @param defaultDatabase String
	 * @exception SQLException
	 * @exception ClassNotFoundException
	 * @return Connection
	 */
	public static Connection getConnection(String url, String uid, String pswd,
										   String jdbcDriver,
										   int transactionIsolationLevel, int readOnly,
										   String defaultDatabase)
		throws SQLException, ClassNotFoundException {


		if (logger.isDebugEnabled()) {
			// Builds readable labels for the debug message only. For readOnly, 1 means default,
			// above 1 true and below 1 false, so 2 logs true and 0 logs false. The isolation
			// labels do not affect what is sent to the connection.
			String readOnly_Val = "default";
			if (readOnly == 1)
				readOnly_Val = "default";
			else if (readOnly > 1)
				readOnly_Val = "true";
			else
				readOnly_Val = "false";
			String transactionIsolationLevelVal = "unknown level - "
				+ transactionIsolationLevel;
			switch (transactionIsolationLevel) {
			case 0:
				transactionIsolationLevelVal = "default";
				break;
			case 1:
				transactionIsolationLevelVal = "Transaction None";
				break;
			case 2:
				transactionIsolationLevelVal = "Transaction Read Uncommitted";
				break;
			case 3:
				transactionIsolationLevelVal = "Transaction Read Committed";
				break;
			case 4:
				transactionIsolationLevelVal = "Transaction Repeatable Read";
				break;
			case 5:
				transactionIsolationLevelVal = "Transaction Serializable";
				break;
			default:
				break;
			}
			logger.debug(
				"ConnectionsBroker.getConnection()" +
				"\nurl=" + url +
				"\r\nuid=" + uid +
				"\r\njdbcDriver=" + jdbcDriver +
				"\r\nTransactionIsolationLevel=" + transactionIsolationLevelVal +
				"\r\nReadOnly=" + readOnly_Val);
		}

		Connection conn = poolService.getConnection(jdbcDriver, url, uid, pswd, defaultDatabase);

		// set read only
		try {
			// Read-only is changed only when the caller asked for a non-default value; any failure
			// is logged and the connection is still returned.
			if (conn != null &&
				readOnly != 1) {
				if (readOnly > 1) {
					conn.setReadOnly(true);
				} else {
					conn.setReadOnly(false);
				}
			}
			;
		} catch (Throwable t) {
			if (logger.isErrorEnabled()) {
				logger.error("", t);
			}
		}
		; // end of set read only

		// set transaction isolation level
		try {
			// Level 0 leaves isolation alone, and the setter is skipped when the connection
			// already reports the requested level, so asking for 2 on a connection at 2 does
			// nothing. Errors are logged, not thrown.
			if (conn != null &&
				transactionIsolationLevel != 0 &&
				transactionIsolationLevel != conn.getTransactionIsolation()) {
				conn.setTransactionIsolation(transactionIsolationLevel);
			}
		} catch (Throwable t) {
			if (logger.isErrorEnabled()) {
				logger.error("", t);
			}
		}
		; // end of set transaction isolation level
		if (logger.isDebugEnabled()) {
			logger.debug(
				"ConnectionsBroker.getConnection()" +
				"\n" + conn.toString()
				);
		}
		return conn;
	}


	public static PoolService getPoolService() {
		return poolService;
	}


	/**
	 * Closes the connection directly rather than through poolService, and returns true whenever
	 * close does not throw.
	 */
	public static boolean closeCachedConnection(Connection conn) throws
		SQLException {

		conn.close();

		return true;
	}

	/**
	 * Frees a connection by closing it.
	 *
	 * @param conn Connection to free
	 * @throws SQLException
	 */
	public static void freeConnection(Connection conn) throws SQLException {

		conn.close();

	}

	/**
	 * Close all cached connections
	 */
	public static void closeAllCachedConnections() {


		poolService.destroy();

	}

	public static void releaseAllExpiredConnections() {


		poolService.release();
	}


	/**
	 * Cleanup
	 */
	public static void destroy() {
		// Unlike closeAllCachedConnections, this also drops the pool reference; the static block
		// does not run again, so poolService stays null afterwards.
		poolService.destroy();
		poolService = null;
	}

	public static boolean loadJdbcDrivers() {
        boolean success = true;

		String fileName = ReportEnv.binPath + "jdbcdrivers.properties";

		FileInputStream stream = null;

		try {
			if (fileName != null) {
				stream = new FileInputStream(fileName);
				Properties props = new Properties();
				props.load(stream);
				stream.close();
				stream = null;

				String jdbcDrivers = (String) props.get("jdbc.drivers");

				if (jdbcDrivers != null) {

					// get rid of the leading and trailing white spaces
					jdbcDrivers = jdbcDrivers.trim();

					if (jdbcDrivers.length() > 0) {
						// A leading colon is stripped, then the value is appended to any existing
						// jdbc.drivers with one colon between. Existing a.Driver with file value
						// :b.Driver gives a.Driver:b.Driver, and existing a.Driver: gives the same
						// without a doubled colon.
						if (jdbcDrivers.startsWith(":")) {
							jdbcDrivers = jdbcDrivers.substring(1).trim();
						}

						String existingJdbcDrivers = System.getProperty(
							"jdbc.drivers");

						if (existingJdbcDrivers != null &&
							existingJdbcDrivers.trim().length() > 0) {
							existingJdbcDrivers = existingJdbcDrivers.trim();

							if (existingJdbcDrivers.endsWith(":")) {
								jdbcDrivers = existingJdbcDrivers + jdbcDrivers;
							} else {
								jdbcDrivers = existingJdbcDrivers + ":" +
										jdbcDrivers;
							}
						}
						Properties systemProps = System.getProperties();
						systemProps.put("jdbc.drivers", jdbcDrivers);
						System.setProperties(systemProps);
					}
				}
			}
		} catch (Throwable t) {
		    success = false;

			if (logger.isErrorEnabled()) {
				logger.error("", t);
			}
		}
		;

		// try to load sun jdbc-odbc-bridge
		try {
			// The second class is tried only when success is already false, which also happens
			// when the properties step failed. The method returns true only if the properties step
			// and this first load both succeeded; a successful fallback load leaves it false.
			Class c = Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		} catch (Throwable t) {
			success = false;
        }
		try {
		    if (!success) {
                Class c = Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
            }
		} catch (Throwable t) {
		    success = false;
			if (logger.isErrorEnabled()) {
				logger.error("", t);
			}
		}
		return success;
	}

	public static void getPoolDump(Writer out) throws IOException {
		poolService.dump(out);
	}
	
	/**
	 * Looks the name up in a new InitialContext and passes credentials to the DataSource only when
	 * uid is non-empty; otherwise it calls the no-argument getConnection. Returns null when the
	 * lookup yields null.
	 */
	public static Connection getJNDIConnection(String JNDI_NAME, String uid, String pswd) throws NamingException, SQLException {
	    Connection conn = null;
	    logger.debug("begin to create connection from datasoure.xml\n\r\nuid=" 
                + uid +"\r\nJNDI_NAME=" 
                + JNDI_NAME
                );
		Context ctx = new InitialContext();
		if ( ctx == null ) {
            return conn;
        }else{
			DataSource datasource = (DataSource)ctx.lookup(JNDI_NAME);
			if ( datasource == null ) {
            }else{
            	if ((uid != null)&&(uid.length()>0)){
					conn = datasource.getConnection(uid,pswd);
            	}else{
					conn = datasource.getConnection();
            	}
            }
        }
		return conn;
	}
}
