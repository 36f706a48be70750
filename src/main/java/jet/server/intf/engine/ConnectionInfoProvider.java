/*
 * An RMI remote interface, so every lookup can fail with RemoteException. A caller gets one
 * Properties object of connection settings for each resource name.
 */
package jet.server.intf.engine;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Gives the settings of a catalog connection by its resource name, such as
 * jrs.catalog_connection_type, jrs.jdbc_url, jrs.jdbc_driver, jrs.ds_user and jrs.ds_pswd; handed
 * in by the report server.
 */
public interface ConnectionInfoProvider extends Remote {

	Properties getConnectionInfo(String connectionName) throws RemoteException;
}
