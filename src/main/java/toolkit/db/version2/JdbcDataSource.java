/*
 * Keeps one JdbcPool per URL, made on the first request from the settings that PoolService gives
 * for that URL. It also runs as a daemon thread that sweeps every pool. Callers get connections
 * through getConnection. The disconnect methods, release, dispose and dump reach the pools through
 * a snapshot array, so no pool call runs while the map is locked.
 */
package toolkit.db.version2;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The pools of JDBC connections, one for each database URL. Once started, it closes the
 * connections that have expired every minute, in a background thread.
 */
public class JdbcDataSource extends Thread {

	private static final long SWEEP = 60000;

	private final PoolService service;

	private final Hashtable pools = new Hashtable();

	public JdbcDataSource(PoolService service) {
		super("JdbcDataSource");
		this.service = service;
		// A daemon thread does not keep the JVM running. Sweeping starts only once start() is
		// called.
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				// Sleeps before the first sweep, so nothing is released in the first minute.
				sleep(SWEEP);
				release();
			} catch (InterruptedException e) {
				// An interrupt ends the thread; it is the only way out of the loop.
				return;
			} catch (SQLException e) {
				// a connection that fails to close is dropped all the same
			}
		}
	}

	/**
	 * A connection to url from its pool, after loading the driver class when one is named.
	 */
	public Connection getConnection(String driverClassName, String url, String user,
			String password, String catalog) throws SQLException, ClassNotFoundException {
		// A null or blank name skips loading, and the name is trimmed before use.
		if (driverClassName != null && driverClassName.trim().length() > 0) {
			Class.forName(driverClassName.trim());
		}
		return getPool(url).getConnection(user, password, catalog);
	}

	private JdbcPool getPool(String url) {
		// The lookup and the insert happen under one lock, so two threads asking at once for a new
		// URL share a single pool.
		synchronized (pools) {
			JdbcPool pool = (JdbcPool) pools.get(url);
			if (pool == null) {
				pool = new JdbcPool(service.getPoolConfig(url));
				pools.put(url, pool);
			}
			return pool;
		}
	}

	private JdbcPool[] pools() {
		synchronized (pools) {
			// Copies the pools out, so callers loop over them without holding the lock on the map.
			return (JdbcPool[]) pools.values().toArray(new JdbcPool[0]);
		}
	}

	public void disconnect(String url, String user) throws SQLException {
		JdbcPool pool = (JdbcPool) pools.get(url);
		if (pool != null) {
			pool.disconnect(user);
		}
	}

	public void disconnect(String url) throws SQLException {
		JdbcPool pool = (JdbcPool) pools.get(url);
		if (pool != null) {
			pool.disconnect();
		}
	}

	/** Closes the pooled connection of that hash code, in whichever pool it is. */
	public void disconnect(int hashCode) throws SQLException {
		JdbcPool[] all = pools();
		for (int i = 0; i < all.length; i++) {
			// Every pool is asked, so it does not matter which one holds the connection.
			all[i].disconnect(hashCode);
		}
	}

	/** Closes the connections that have been idle or open too long. */
	public void release() throws SQLException {
		// A failing pool does not stop the rest. After the loop, the last failure is thrown and
		// the earlier ones are lost.
		SQLException err = null;
		JdbcPool[] all = pools();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].release();
			} catch (SQLException e) {
				err = e;
			}
		}
		if (err != null) {
			throw err;
		}
	}

	/** Closes every pooled connection. */
	public void dispose() throws SQLException {
		SQLException err = null;
		JdbcPool[] all = pools();
		for (int i = 0; i < all.length; i++) {
			try {
				all[i].dispose();
			} catch (SQLException e) {
				err = e;
			}
		}
		if (err != null) {
			throw err;
		}
	}

	public void dump(Writer out) throws IOException {
		JdbcPool[] all = pools();
		for (int i = 0; i < all.length; i++) {
			all[i].dump(out);
		}
	}
}
