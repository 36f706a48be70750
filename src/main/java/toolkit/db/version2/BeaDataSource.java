/*
 * Loads the WebLogic pool driver once in the constructor. After that, getConnection passes any URL
 * straight to DriverManager, which picks the registered driver that accepts it.
 */
package toolkit.db.version2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connections from a WebLogic server's connection pool, through WebLogic's pool driver; the
 * driver is in weblogic.jar, which must be on the class path.
 */
public class BeaDataSource {

	/**
	 * @throws NoClassDefFoundError when the pool driver is not on the class path
	 */
	public BeaDataSource() {
		try {
			// Loading the class lets the driver register itself with DriverManager, which
			// getConnection relies on.
			Class.forName(PoolService.BEAPOOLDRIVER);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an Error, so constructing this class needs no
			// throws clause.
			throw new NoClassDefFoundError(PoolService.BEAPOOLDRIVER);
		}
	}

	/** A connection to the pool that url names, such as jdbc:weblogic:mirevo:NAME. */
	public Connection getConnection(String url, String user, String password)
			throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}
}
