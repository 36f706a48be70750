/*
 * Keeps a growable array of pooled connections for one pool configuration, with connectionCount
 * marking how many leading slots are live. getConnection first reuses a matching live entry that
 * passes checkValidity. Failing that, it evicts other users' unlocked entries when the pool is
 * full and opens a new connection through DriverManager. Otherwise it waits on the pool's monitor
 * and retries. release, the disconnect overloads and dispose close entries and compact or reset
 * the array. add, remove and indexOf change the array without locking and are reached here from
 * synchronized methods or from checkValidity.
 */
package toolkit.db.version2;

import com.mirevo.jdbc.obj.ObjectConnection;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

import jet.dataengine.util.DSLog;
import jet.log.JRLogger;

import toolkit.config.PoolConfig;

/**
 * JDBC pool manager
 */

public class JdbcPool {

  /**
   * Number of live entries at the front of connections; slots at or beyond this index are never
   * read as live.
   */
  int connectionCount;
  ConnectionInfo[] connections;
  PoolConfig config;

  private static JRLogger logger;

  JdbcPool(PoolConfig config) {
    this.config = config;
    int maxCount = config.getMaxCount();
    // A non-positive max count still gets an initial capacity of 10; add grows the array by
    // doubling.
    connections = new ConnectionInfo[maxCount <= 0 ? 10 : maxCount];

  }

  /**
   * tests if the connection is valid
   *
   */
  public boolean checkValidity(Connection conn) {
    boolean valid = true;
    ConnectionInfo connInfo = null;
    try {
      connInfo = (ConnectionInfo) conn;
      DatabaseMetaData metaData = connInfo.getMetaData();
      String dbName = metaData.getDatabaseProductName();
      // ACCESS connections are treated as valid without probing
      if( dbName.startsWith("ACCESS")){
          return valid;
      }
      // Opening and closing a schema result set makes a real round trip, so a dead connection
      // throws here and is marked invalid.
      connInfo.getMetaData().getSchemas().close();
    }
    catch (SQLException se) {
      valid = false;
      if( logger.isErrorEnabled()){
        logger.error("check connection validity: invalid");
      }
      try {
        // Removing before disconnecting drops the entry from the pool even if disconnect fails.
        // Removal only shifts entries above it, which getConnection's downward scan has already
        // passed.
        remove(connInfo);
        connInfo.disconnect();
      }
      catch (SQLException ce) {
        if( logger.isErrorEnabled()){
          logger.error("close connection failed");
        }
      }
    }
    catch (Exception e) {
      //just catch any exception
      //connection not valid
      valid = false;
      try {
        remove(connInfo);
        connInfo.disconnect();
      }
      catch (SQLException ce) {
        if( logger.isErrorEnabled()){
          logger.error("close connection failed");
        }
      }
      if( logger.isErrorEnabled()){
        logger.error("check connection validity: invalid");
      }
    }
    return valid;
  }

  /**
   * Returns a pooled ConnectionInfo for the user and catalog, a new one, or an unwrapped
   * ObjectConnection. It throws once all attempts are used up.
   */
  public synchronized Connection getConnection(String user, String password, String catalog) throws SQLException {
    if (user == null) {
      // A null user becomes "", so the equals checks on ci.user match entries stored the same way
      // by disconnect(String).
      user = "";
    }

    ConnectionInfo ci;
    int maxCount = config.getMaxCount();
    int idleExpire = config.getIdleExpire();
    int share = config.getShare();

    int attempt = config.getAttempt();
    int interval = config.getInterval();
    // Wait budget that shrinks each round. With interval 1000 and attempt 3, the waits are 3000,
    // 2000 and then 1000 ms.
    int intervalRemain = interval * attempt;
    // Runs attempt times; an attempt of zero or less skips straight to the final SQLException.
    for (int i = attempt; --i >= 0; ) {
      for (int j = connectionCount; --j >= 0; ) {
        ci = connections[j];
        String catalogName = ci.getCatalog();
        // A share of 0 ignores idle time and lock count. Otherwise the entry must be idle for less
        // than idleExpire and hold fewer than share locks. A null catalog matches any entry; a
        // given one must equal a non-empty entry catalog.
        if (ci.user.equals(user) &&
            (share == 0 || (ci.getIdleTime() < idleExpire && ci.getLockNumber() < share)) &&
            ((catalog != null && catalogName != null && catalogName.length() > 0 && catalog.equals(catalogName))
            || catalog == null)) {
          // On failure, checkValidity has already removed this entry, and the scan continues with
          // lower indexes.
          if (checkValidity(ci)) {
            ci.lock();
            return ci;
          }
        }
      }

      // Unable to reuse connection; wait.
      if( maxCount != 0 && connectionCount == maxCount) {
        //closing the unlocked connections of other users
        int count = connectionCount;
        // At the cap, unlocked entries of other users are closed and removed to free slots for
        // this user. Locked ones are kept.
        while( --count >= 0) {
          ConnectionInfo connectionInfo = connections[count];
          if (connectionInfo.isLock()){
            continue;
          }
          if (!connectionInfo.user.equals(user))
          {
            connectionInfo.disconnect();
            remove(connectionInfo);
          }
        }
      }
      // A maxCount of 0 means no limit on pool size.
      if (maxCount == 0 || connectionCount < maxCount) {
        try {
          Connection connection =DriverManager.getConnection(config.getURL(), user, password);
          // ObjectConnection instances are returned as they are and are never tracked by the pool.
          if( connection instanceof ObjectConnection){
            return connection;
          }
          ci = new ConnectionInfo(this, connection, user, password);

          if (catalog != null) {
            try {
              // A failure to set the catalog is only logged, and the connection is still pooled.
              connection.setCatalog(catalog);
            }
            catch (SQLException e) {
              DSLog.getDSLog(this.getClass().getName()).
                  debug(e.getMessage());
            }
          }

          add(ci);
          return ci;
        }
        catch (SQLException e) {
          // Rethrow on the last attempt or when the pool is empty. Otherwise fall through to wait
          // for a release.
          if (i == 0 || connectionCount == 0) {
            throw e; // No more attempts.
          }
        }
      }

      if (interval > 0) {
        try {
          // wait gives up the monitor, so release can notifyAll and end the wait early.
          wait(intervalRemain);
          intervalRemain -= interval;
        }
        catch (InterruptedException e) {
          DSLog.getDSLog(this.getClass().getName()).debug(e.getMessage());
        }
      }
    }
    // Wakes other waiting callers before failing this one.
    notifyAll();
    throw new SQLException("JReport connection pool: Can not establish more than  " + connectionCount +
                           " connections with URL " + config.getURL());
  }

  /**
   * Closes and removes every entry of the user. It keeps going after a failed disconnect and
   * rethrows the last error at the end.
   */
  synchronized void disconnect(String user) throws SQLException {
    SQLException err = null;

    if (user == null) {
      user = "";
    }

    for (int i = connectionCount; --i >= 0; ) {
      ConnectionInfo ci = connections[i];

      if (ci.user.equals(user)) {
        try {
          ci.disconnect();
        }
        catch (SQLException err2) {
          err = err2;
        }
        if (i < connectionCount - 1) {
          // Shifts later entries down one slot to keep the live prefix contiguous.
          System.arraycopy(connections, i + 1, connections, i, connectionCount - i - 1);
        }
        connectionCount--;
      }
    }
    if (err != null) {
      throw err;
    }

  }

  synchronized void disconnect() throws SQLException {
    SQLException err = null;

    // i was fixed before the loop, so setting connectionCount to 0 inside it does not shorten the
    // loop.
    for (int i = connectionCount; --i >= 0; ) {
      try {
        connections[i].disconnect();
      }
      catch (SQLException err2) {
        err = err2;
      }
      connectionCount = 0;
    }

    if (err != null) {
      throw err;
    }
  }

  synchronized void disconnect(int hashCode) throws SQLException {
    SQLException err = null;

    for (int i = connectionCount; --i >= 0; ) {
      ConnectionInfo ci = connections[i];

      // Matches on the entry's hashCode value, and every matching entry is removed.
      if (ci.hashCode() == hashCode) {
        try {
          ci.disconnect();
        }
        catch (SQLException err2) {
          err = err2;
        }
        if (i < connectionCount - 1) {
          System.arraycopy(connections, i + 1, connections, i, connectionCount - i - 1);
        }
        connectionCount--;
      }
    }

    if (err != null) {
      throw err;
    }
  }

  /**
   * Returns a copy of the live prefix, so callers can't change the pool's array.
   */
  public ConnectionInfo[] getConnectionInfos() {
    ConnectionInfo[] result = new ConnectionInfo[connectionCount];

    if (connections != null) {
      System.arraycopy(connections, 0, result, 0, connectionCount);
    }

    return result;
  }

  public PoolConfig getConfig() {
    return config;
  }

  void add(ConnectionInfo ci) {
    if (connectionCount == connections.length) {
      // Doubles capacity, e.g. 10 full slots grow to 20.
      ConnectionInfo[] tmp = new ConnectionInfo[connectionCount + connectionCount];
      System.arraycopy(connections, 0, tmp, 0, connectionCount);
      connections = tmp;
    }
    connections[connectionCount++] = ci;
  }

  boolean remove(ConnectionInfo ci) {
    return remove(indexOf(ci));
  }

  boolean remove(int idx) {
    if (idx < 0 || idx >= connectionCount) {
      return false;
    }
    if (idx < connectionCount - 1) {
      System.arraycopy(connections, idx + 1, connections, idx, connectionCount - idx - 1);
    }
    connectionCount--;
    // Shrinks only in an unbounded pool, when the array is longer than 10 and under half full. For
    // example, length 40 with 15 left gives a new length of 16, and a count below 10 gives 11.
    if (config.getMaxCount() == 0 && connections.length > 10 && connectionCount + connectionCount < connections.length) {
      ConnectionInfo[] tmp = new ConnectionInfo[connectionCount < 10 ? 11 : connectionCount + 1];
      System.arraycopy(connections, 0, tmp, 0, connectionCount);
      connections = tmp;
    }
    return true;
  }

  int indexOf(ConnectionInfo ci) {
    for (int i = connectionCount; --i >= 0; ) {
      // Compares by identity, not by equals.
      if (connections[i] == ci) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Evicts entries idle for at least idleExpire; otherwise, if expire is nonzero, entries whose
   * start time has reached expire. Iterating downward keeps remove(i) from skipping entries.
   */
  public synchronized void release() throws SQLException {
    boolean remove = false;
    int idleExpire = config.getIdleExpire();
    int expire = config.getExpire();
    SQLException err = null;

    for (int i = connectionCount; --i >= 0; ) {
      ConnectionInfo ci = connections[i];

      if (ci.getIdleTime() >= idleExpire) {

        if (remove(i)) {
          remove = true;
          try {
            ci.disconnect();
          }
          catch (SQLException err2) {
            err = err2;
          }
        }
      }
      else if (expire != 0) {

        if (ci.getStartTime() >= expire && remove(i)) {
          remove = true;
          try {
            ci.disconnect();
          }
          catch (SQLException err2) {
            err = err2;
          }
        }
      }
    }

    if (remove) {
      // Wakes getConnection waiters only when a slot was actually freed.
      notifyAll();
    }

    if (err != null) {
      throw err;
    }
  }

  public synchronized void dispose() throws SQLException {
    int maxCount = config.getMaxCount();
    SQLException err = null;

    for (int i = connectionCount; --i >= 0; ) {
      try {
        connections[i].disconnect();
      }
      catch (SQLException err2) {
        err = err2;
      }
    }

    // Closes every entry, then replaces the array with a fresh one of the initial capacity.
    connections = new ConnectionInfo[maxCount <= 0 ? 10 : maxCount];
    connectionCount = 0;

    if (err != null) {
      throw err;
    }
  }

  void dump(Writer out) throws IOException {
    out.write("\tURL: " + config.getURL() + "\r\n");
    // Walks from the highest index, so the most recently added entries are written first.
    for (int i = connectionCount; --i >= 0; ) {
      connections[i].dump(out);
    }

    out.write("\tend URL: " + config.getURL() + "\r\n");
  }
  static {
    logger = JRLogger.getLogger(JdbcPool.class.getName());
  }

}
