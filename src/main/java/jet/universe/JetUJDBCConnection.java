/*
 * Holds JDBC connection settings as catalog properties and manages one live connection at a time.
 * connect() reuses an open connection or opens a new one through DriverManager, applies the
 * isolation level and refreshes the support information. disconnect() closes the connection and
 * forgets it; being transient, the connection object is never stored with the catalog.
 */
package jet.universe;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import jet.controls.JetNumber;
import jet.controls.JetString;

/**
 * A connection through a JDBC driver: driver class, URL, user and password, and the transaction
 * isolation and read-only setting a connection is opened with. connect() opens the connection,
 * disconnect() closes it.
 */
public class JetUJDBCConnection extends JetUConnection {

	public JetString driver;
	public JetString url;
	public JetString user;
	public JetString password;
	public JetNumber transactionIsolation;
	/** 1 keeps the driver's default, more makes the connection read only, less writable (as ConnectionsBroker takes it). */
	public JetNumber readOnly;

	/**
	 * Null until connect() and after disconnect(); a connection closed elsewhere may still be held
	 * here.
	 */
	private transient Connection connection;

	public JetUJDBCConnection() {
		super();
	}

	void init() {
		super.init();
		driver = new JetString(this, "Driver");
		url = new JetString(this, "URL");
		user = new JetString(this, "User");
		password = new JetString(this, "Password");
		// TRANSACTION_NONE by default, which connect() takes as leaving the driver's level
		// unchanged.
		transactionIsolation = new JetNumber(this, "TransactionIsolation", Connection.TRANSACTION_NONE);
		readOnly = new JetNumber(this, "ReadOnly", 1);
	}

	public String getDriver() {
		return driver.get();
	}

	public String getJdbcDriver() {
		// Returns the same value as getDriver().
		return driver.get();
	}

	public String getURL() {
		return url.get();
	}

	public String getUID() {
		return user.get();
	}

	public void setUID(String s) {
		user.set(s);
	}

	public String getPSWD() {
		return password.get();
	}

	public void setPSWD(String s) {
		password.set(s);
	}

	public int getTransactionIsolation() {
		return transactionIsolation.get();
	}

	public int getReadOnly() {
		return readOnly.get();
	}

	/** This connection's settings: driver, URL, user and password. */
	public JetUJDBCConnection getConnectionInfo() {
		// Returns the object itself; the settings are its own properties, not a copy.
		return this;
	}

	/** True while a connection opened by connect() is open. */
	public boolean isConnecting() {
		try {
			// A closed connection counts as not connecting, and so does one whose state cannot be
			// read.
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	/** The open connection, or null when there is none. */
	public Connection getConnection() {
		// Also null when a connection object is held but closed.
		return isConnecting() ? connection : null;
	}

	/**
	 * Opens the connection with the driver, URL, user and password, unless one is open. The
	 * database's support information is read afresh from it.
	 */
	public Connection connect() throws SQLException {
		if (isConnecting()) {
			// An open connection is reused; settings changed since it was opened take effect only
			// after disconnect().
			return connection;
		}
		String drv = getDriver();
		// A missing or empty driver name skips loading, leaving DriverManager to find a driver
		// already registered for the URL.
		if (drv != null && drv.length() > 0) {
			try {
				Class.forName(drv);
			} catch (ClassNotFoundException e) {
				// Wrapped so callers handle one exception type; the cause is kept.
				throw new SQLException("JDBC driver not found: " + drv, e);
			}
		}
		connection = DriverManager.getConnection(getURL(), getUID(), getPSWD());
		// Only a level other than TRANSACTION_NONE is applied.
		if (getTransactionIsolation() != Connection.TRANSACTION_NONE) {
			connection.setTransactionIsolation(getTransactionIsolation());
		}
		JetUSupportInfo info = getSupportInfo();
		// The support information is read again on every new connection, but only when it is the
		// JDBC kind.
		if (info instanceof JetUJdbcSupportInfo) {
			((JetUJdbcSupportInfo) info).fetchJDBCSupportInfo(connection);
		}
		return connection;
	}

	/** Closes the connection opened by connect(), if any. */
	public void disconnect() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// closed or broken already; it is dropped all the same
			}
			// Cleared even when close failed, so the next connect() opens a fresh connection.
			connection = null;
		}
	}

	public String getInstancePrefix() {
		return "JDBCConnection";
	}
}
