/*
 * Wraps a driver connection for a pool, counting how many callers hold it and recording when it
 * was opened and last used. Every change to that state happens while holding the monitor of the
 * pool object, the same monitor that close() notifies, so a thread waiting on the pool learns when
 * a connection comes back. All other JDBC calls go straight to the wrapped connection, so
 * statements, transactions and settings act on the real connection and outlast a close().
 */
package toolkit.db.version2;

import java.io.IOException;
import java.io.Writer;
import java.sql.*;
import java.util.Date;

/**
 * A pooled connection as the pool hands it out: it stands for the driver's connection and
 * counts who holds it. close() gives it back to the pool; disconnect() closes the driver's
 * connection.
 */
public class ConnectionInfo implements Connection {

	/**
	 * Its monitor guards lockNumber and lastUsed, and close() notifies it when a connection is
	 * given back.
	 */
	private final JdbcPool pool;

	private final Connection connection;

	final String user;

	/**
	 * Set once when the wrapper is made, so getStartTime gives the age of the connection.
	 */
	private final long startTime = System.currentTimeMillis();

	private long lastUsed = startTime;

	/** A new connection is held by the caller it was opened for. */
	private int lockNumber = 1;

	/**
	 * password is accepted but not kept.
	 */
	ConnectionInfo(JdbcPool pool, Connection connection, String user, String password) {
		this.pool = pool;
		this.connection = connection;
		this.user = user;
	}

	/** Marks the connection as held by one more user. */
	void lock() {
		// Synchronized on the pool, like close(), so a count change from one thread is not lost to
		// another.
		synchronized (pool) {
			lockNumber++;
			lastUsed = System.currentTimeMillis();
		}
	}

	boolean isLock() {
		return lockNumber > 0;
	}

	int getLockNumber() {
		return lockNumber;
	}

	/** Milliseconds since the last user gave the connection back; 0 while it is held. */
	long getIdleTime() {
		// Example: a connection given back at 10000 ms and asked at 15000 ms gives 5000. While any
		// holder remains, the result is 0.
		return lockNumber > 0 ? 0 : System.currentTimeMillis() - lastUsed;
	}

	/** Milliseconds since the connection was opened. */
	long getStartTime() {
		return System.currentTimeMillis() - startTime;
	}

	/** Closes the driver's connection. */
	void disconnect() throws SQLException {
		// Closes the real connection whether or not it is held, and leaves lockNumber as it is.
		connection.close();
	}

	/**
	 * Gives the connection back to the pool and wakes a caller that waits for one.
	 */
	public void close() throws SQLException {
		synchronized (pool) {
			// A close with no holder left is ignored, so the count never goes below zero.
			if (lockNumber > 0) {
				lockNumber--;
			}
			// Refreshed even by such an extra close, which restarts the idle time.
			lastUsed = System.currentTimeMillis();
			// notifyAll needs the monitor of the pool, which the synchronized block holds. It
			// wakes every thread waiting on the pool object.
			pool.notifyAll();
		}
	}

	/**
	 * Asks the real connection, so it stays false after close(): the wrapper is given back to the
	 * pool, not closed.
	 */
	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	void dump(Writer out) throws IOException {
		// Writes one line per connection, naming it by hashCode().
		out.write("\t\tconnection " + hashCode() + ": user " + user + ", held " + lockNumber
				+ ", opened " + new Date(startTime) + ", last used " + new Date(lastUsed) + "\r\n");
	}

	/**
	 * Like every method below, abort goes to the real connection, so it ends the connection for
	 * any other holder too.
	 */
	public void abort(java.util.concurrent.Executor p0) throws SQLException {
		connection.abort(p0);
	}

	public void beginRequest() throws SQLException {
		connection.beginRequest();
	}

	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	/**
	 * commit, rollback and setters such as setAutoCommit and setTransactionIsolation change the
	 * shared real connection. close() resets none of them, so the next caller handed this wrapper
	 * inherits them.
	 */
	public void commit() throws SQLException {
		connection.commit();
	}

	public Array createArrayOf(String p0, Object[] p1) throws SQLException {
		return connection.createArrayOf(p0, p1);
	}

	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	/**
	 * Statements are made by the real connection. Closing this wrapper does not close them.
	 */
	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	public Statement createStatement(int p0, int p1) throws SQLException {
		return connection.createStatement(p0, p1);
	}

	public Statement createStatement(int p0, int p1, int p2) throws SQLException {
		return connection.createStatement(p0, p1, p2);
	}

	public Struct createStruct(String p0, Object[] p1) throws SQLException {
		return connection.createStruct(p0, p1);
	}

	public void endRequest() throws SQLException {
		connection.endRequest();
	}

	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	public java.util.Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	public String getClientInfo(String p0) throws SQLException {
		return connection.getClientInfo(p0);
	}

	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public boolean isValid(int p0) throws SQLException {
		return connection.isValid(p0);
	}

	/**
	 * isWrapperFor and unwrap ask the real connection, so they answer for it and not for this
	 * wrapper class.
	 */
	public boolean isWrapperFor(Class<?> p0) throws SQLException {
		return connection.isWrapperFor(p0);
	}

	public String nativeSQL(String p0) throws SQLException {
		return connection.nativeSQL(p0);
	}

	public CallableStatement prepareCall(String p0) throws SQLException {
		return connection.prepareCall(p0);
	}

	public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
		return connection.prepareCall(p0, p1, p2);
	}

	public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
		return connection.prepareCall(p0, p1, p2, p3);
	}

	public PreparedStatement prepareStatement(String p0) throws SQLException {
		return connection.prepareStatement(p0);
	}

	public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
		return connection.prepareStatement(p0, p1);
	}

	public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
		return connection.prepareStatement(p0, p1);
	}

	public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
		return connection.prepareStatement(p0, p1);
	}

	public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
		return connection.prepareStatement(p0, p1, p2);
	}

	public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
		return connection.prepareStatement(p0, p1, p2, p3);
	}

	public void releaseSavepoint(Savepoint p0) throws SQLException {
		connection.releaseSavepoint(p0);
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void rollback(Savepoint p0) throws SQLException {
		connection.rollback(p0);
	}

	public void setAutoCommit(boolean p0) throws SQLException {
		connection.setAutoCommit(p0);
	}

	public void setCatalog(String p0) throws SQLException {
		connection.setCatalog(p0);
	}

	/**
	 * setClientInfo declares SQLClientInfoException, as Connection does for both of these methods.
	 */
	public void setClientInfo(java.util.Properties p0) throws SQLClientInfoException {
		connection.setClientInfo(p0);
	}

	public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
		connection.setClientInfo(p0, p1);
	}

	public void setHoldability(int p0) throws SQLException {
		connection.setHoldability(p0);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
		connection.setNetworkTimeout(p0, p1);
	}

	public void setReadOnly(boolean p0) throws SQLException {
		connection.setReadOnly(p0);
	}

	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	public Savepoint setSavepoint(String p0) throws SQLException {
		return connection.setSavepoint(p0);
	}

	public void setSchema(String p0) throws SQLException {
		connection.setSchema(p0);
	}

	/**
	 * Sharding keys, beginRequest and endRequest are passed on unchanged; whether they take effect
	 * is up to the driver.
	 */
	public void setShardingKey(ShardingKey p0) throws SQLException {
		connection.setShardingKey(p0);
	}

	public void setShardingKey(ShardingKey p0, ShardingKey p1) throws SQLException {
		connection.setShardingKey(p0, p1);
	}

	public boolean setShardingKeyIfValid(ShardingKey p0, int p1) throws SQLException {
		return connection.setShardingKeyIfValid(p0, p1);
	}

	public boolean setShardingKeyIfValid(ShardingKey p0, ShardingKey p1, int p2) throws SQLException {
		return connection.setShardingKeyIfValid(p0, p1, p2);
	}

	public void setTransactionIsolation(int p0) throws SQLException {
		connection.setTransactionIsolation(p0);
	}

	public void setTypeMap(java.util.Map<String, Class<?>> p0) throws SQLException {
		connection.setTypeMap(p0);
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		return connection.unwrap(p0);
	}

}
