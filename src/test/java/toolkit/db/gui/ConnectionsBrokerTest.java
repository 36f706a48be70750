/*
 * Runs ConnectionsBroker against in-memory HSQLDB databases: a pooled connection that reaches the
 * database and is handed back after being freed, the driver list kept in the jdbc.drivers system
 * property, an unknown driver class, and data sources found through a JNDI naming service faked
 * with a dynamic proxy. Before any test ReportEnv.binPath is pointed at the bin folder on the test
 * class path, and tests that change it or a system property restore the old value in finally.
 */
package toolkit.db.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import jet.ReportEnv;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionsBrokerTest {

    private static final String URL = "jdbc:hsqldb:mem:brokertest";

    /** The settings files that ship with the main code. */
    @BeforeAll
    static void shippedSettings() throws Exception {
        // The folder holding jdbcdrivers.properties on the test class path is taken as bin;
        // binPath is set with a trailing separator here as in the other tests.
        File bin = new File(ConnectionsBrokerTest.class.getResource("/bin/jdbcdrivers.properties").toURI())
                .getParentFile();
        ReportEnv.binPath = bin.getPath() + File.separator;
    }

    @Test
    void pooledConnectionReachesTheDatabaseAndIsReusedAfterClose() throws Exception {
        Connection c = ConnectionsBroker.getConnection(URL, "SA", "", "org.hsqldb.jdbc.JDBCDriver");
        // Asking for a connection with a driver class adds that class to jdbc.drivers.
        assertTrue(System.getProperty("jdbc.drivers").contains("org.hsqldb.jdbc.JDBCDriver"));
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS t (id INT)");
            st.execute("INSERT INTO t VALUES (7)");
            try (ResultSet rs = st.executeQuery("SELECT id FROM t")) {
                assertTrue(rs.next());
                assertEquals(7, rs.getInt(1));
            }
        }
        ConnectionsBroker.freeConnection(c);
        // The freed connection is handed back for the same URL and user even though this call asks
        // for serializable isolation and a last argument of 2, and it returns read-only at that
        // isolation, so this call's settings are applied to the reused object.
        Connection again = ConnectionsBroker.getConnection(URL, "SA", "", null,
                Connection.TRANSACTION_SERIALIZABLE, 2);
        assertSame(c, again);
        assertTrue(again.isReadOnly());
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, again.getTransactionIsolation());
        again.setReadOnly(false);
        again.close();
    }

    @Test
    void driverListIsAddedToTheDriversAlreadyNamed(@TempDir Path bin) throws Exception {
        ConnectionsBroker.getPoolService();
        String saved = System.getProperty("jdbc.drivers");
        String savedBin = ReportEnv.binPath;
        // The file lists " :b.Driver" with a leading space and colon; loadJdbcDrivers must join it
        // to the value already set with exactly one colon, whether or not that value ends in one,
        // giving a.Driver:b.Driver both times.
        Files.writeString(bin.resolve("jdbcdrivers.properties"), "jdbc.drivers= :b.Driver\n");
        ReportEnv.binPath = bin.toString() + File.separator;
        try {
            System.setProperty("jdbc.drivers", "a.Driver");
            ConnectionsBroker.loadJdbcDrivers();
            assertEquals("a.Driver:b.Driver", System.getProperty("jdbc.drivers"));
            System.setProperty("jdbc.drivers", "a.Driver:");
            ConnectionsBroker.loadJdbcDrivers();
            assertEquals("a.Driver:b.Driver", System.getProperty("jdbc.drivers"));
        } finally {
            System.setProperty("jdbc.drivers", saved);
            ReportEnv.binPath = savedBin;
        }
    }

    @Test
    void unknownDriverClassIsReported() {
        assertThrows(ClassNotFoundException.class,
                () -> ConnectionsBroker.getConnection(URL, "SA", "", "no.such.Driver"));
    }

    /** A naming service that knows one data source, for getJNDIConnection. */
    public static class Naming implements InitialContextFactory {
        /**
         * The proxy answers every Context method: a lookup of jdbc/test builds a fresh HSQLDB data
         * source, any other lookup throws NameNotFoundException, and every other method returns
         * null.
         */
        public Context getInitialContext(Hashtable<?, ?> env) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
                    new Class<?>[] { Context.class }, (proxy, m, args) -> {
                        if (m.getName().equals("lookup") && "jdbc/test".equals(String.valueOf(args[0]))) {
                            JDBCDataSource ds = new JDBCDataSource();
                            ds.setUrl("jdbc:hsqldb:mem:jnditest");
                            ds.setUser("SA");
                            ds.setPassword("");
                            return ds;
                        }
                        if (m.getName().equals("lookup")) {
                            throw new NameNotFoundException(String.valueOf(args[0]));
                        }
                        return null;
                    });
        }
    }

    @Test
    void jndiDataSourceGivesConnections() throws Exception {
        // InitialContext picks its factory from this system property, so it is cleared afterwards
        // to keep the fake from reaching other tests.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
        try {
            // Null credentials still yield a connection, and given ones yield a connection that
            // reports that user.
            try (Connection c = ConnectionsBroker.getJNDIConnection("jdbc/test", null, null)) {
                assertEquals("HSQL Database Engine", c.getMetaData().getDatabaseProductName());
            }
            try (Connection c = ConnectionsBroker.getJNDIConnection("jdbc/test", "SA", "")) {
                assertEquals("SA", c.getMetaData().getUserName());
            }
            assertThrows(NameNotFoundException.class,
                    () -> ConnectionsBroker.getJNDIConnection("jdbc/none", null, null));
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }
}
