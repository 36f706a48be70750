/*
 * Drives the procedure user data source against an in-memory HSQLDB database. One test passes a
 * full settings string and checks, through a table the procedure writes, that the call ran with
 * the given value; the other leaves out the cursor index and expects the settings to be refused.
 */
package jet.datasource.oracle;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import jet.datasource.JRUserDataSourceException;

class OracleProcedureUDSTest {

  private static final String URL = "jdbc:hsqldb:mem:oracleuds";

  /**
   * HSQLDB stands in for the Oracle server: settings are read, the procedure's parameters are
   * looked up and bound by type, and the call runs. Taking the ref cursor needs Oracle's own
   * statement, which HSQLDB's is not.
   */
  @Test
  void callsTheProcedureWithTheGivenValuesUpToTheOracleCursor() throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "SA", "");
         Statement s = c.createStatement()) {
      s.execute("CREATE TABLE CALLS (V INT)");
      // The procedure records its argument in CALLS, so that table shows whether the call ran and
      // with which value.
      s.execute("CREATE PROCEDURE LOGCALL(IN N INT) MODIFIES SQL DATA BEGIN ATOMIC INSERT INTO CALLS VALUES (N); END");
      OracleProcedureUDS uds = new OracleProcedureUDS();
      // Settings are NAME=VALUE pairs joined by &; PARAMVALUE=42 is the value that must reach the
      // procedure's one parameter.
      String settings = "DRIVER=org.hsqldb.jdbc.JDBCDriver&URL=" + URL + "&USER=SA&PSWD=&OWNER=&PROCNAME=LOGCALL"
          + "&SQL={call LOGCALL(?)}&REFCURSORINDEX=9&PARAMVALUE=42";
      // The ClassCastException comes after the call has run, so the row checked below is already
      // written.
      assertThrows(ClassCastException.class, () -> uds.getResultSet(settings));
      try (ResultSet rs = s.executeQuery("SELECT V FROM CALLS")) {
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
      }
      // releaseResultSet is called even though getResultSet threw.
      uds.releaseResultSet();
    }
  }

  @Test
  void settingsWithoutRefCursorIndexAreRefused() {
    OracleProcedureUDS uds = new OracleProcedureUDS();
    assertThrows(JRUserDataSourceException.class,
        () -> uds.getResultSet("DRIVER=org.hsqldb.jdbc.JDBCDriver&URL=" + URL + "&PROCNAME=P&SQL=x"));
  }
}
