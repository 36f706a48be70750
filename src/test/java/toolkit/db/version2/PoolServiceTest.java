/*
 * Builds a PoolService from a ConnectionPoolConfig.properties written to a temporary bin folder
 * and checks a per-URL connection limit, closing of idle connections on release, the WebLogic pool
 * driver's need for weblogic.jar and a shared mode; every test's pool is destroyed afterwards.
 */
package toolkit.db.version2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import jet.ReportEnv;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PoolServiceTest {

    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    @TempDir
    Path bin;

    private PoolService pool;

    /**
     * ReportEnv.binPath must name the folder before the constructor runs, since the tests expect
     * the pool to take its settings from the file written there.
     */
    private PoolService pool(String settings) throws Exception {
        Files.writeString(bin.resolve("ConnectionPoolConfig.properties"), settings);
        ReportEnv.binPath = bin.toString() + File.separator;
        pool = new PoolService();
        return pool;
    }

    /**
     * Runs after every test so pools and their connections do not carry over; each test must call
     * pool() first, or pool is still null here.
     */
    @AfterEach
    void close() {
        pool.destroy();
    }

    @Test
    void fullPoolRefusesUntilAConnectionIsGivenBack() throws Exception {
        String url = "jdbc:hsqldb:mem:full";
        // Pool.1 gives this URL MaxCount=1, so a second request throws until first is closed, and
        // closing hands the same object back to the next request.
        PoolService ps = pool("Attempt=2\nInterval=10\nPool.1.URL=" + url + "\nPool.1.MaxCount=1\n");
        Connection first = ps.getConnection(DRIVER, url, "SA", "", null);
        assertThrows(SQLException.class, () -> ps.getConnection(DRIVER, url, "SA", "", null));
        first.close();
        assertSame(first, ps.getConnection(DRIVER, url, "SA", "", null));
        // the settings of one URL leave the others unlimited
        Connection other = ps.getConnection(DRIVER, "jdbc:hsqldb:mem:free", "SA", "", null);
        assertNotSame(other, ps.getConnection(DRIVER, "jdbc:hsqldb:mem:free", "SA", "", null));
    }

    @Test
    void idleConnectionsAreClosedOnRelease() throws Exception {
        String url = "jdbc:hsqldb:mem:idle";
        // The 100 ms sleeps outlast IdleExpire=50, so release closes c only once it has been given
        // back and left idle, never while it is held.
        PoolService ps = pool("IdleExpire=50\n");
        Connection c = ps.getConnection(DRIVER, url, "SA", "", null);
        Thread.sleep(100);
        ps.release();
        assertFalse(c.isClosed(), "a held connection is not idle");
        c.close();
        Thread.sleep(100);
        ps.release();
        assertTrue(c.isClosed());
        assertNotSame(c, ps.getConnection(DRIVER, url, "SA", "", null));
    }

    @Test
    void weblogicPoolNeedsWeblogicOnTheClassPath() throws Exception {
        PoolService ps = pool("");
        SQLException e = assertThrows(SQLException.class, () -> ps.getConnection(PoolService.BEAPOOLDRIVER,
                PoolService.BEAURLPREFIX + "sales", "SA", "", null));
        assertTrue(e.getMessage().contains("weblogic.jar"), e.getMessage());
    }

    @Test
    void sharedPoolHandsOneConnectionToEveryone() throws Exception {
        String url = "jdbc:hsqldb:mem:shared";
        PoolService ps = pool("Share=0\n");
        assertSame(ps.getConnection(DRIVER, url, "SA", "", null), ps.getConnection(DRIVER, url, "SA", "", null));
    }
}
