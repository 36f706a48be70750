package jet.server.api;

import java.util.Vector;

/**
 * What the report server tells the engine about its users; handed in by the server.
 */
public interface ServerInfo {

	/** The names of the groups the user belongs to. */
	Vector getUserGroups(String userName) throws RptServerException;
}
