/*
 * Adds nothing of its own: UQueryEngine.initialize reads the file query's statement, and start
 * binds that statement and wraps any where around it.
 */
package jet.universe.engine;

import java.util.Vector;

import jet.universe.JetUFileQuery;
import jet.universe.JetUUniverse;

/**
 * Runs a file query of the catalog: the statement kept in its file, its references to fields and
 * parameters resolved, and any where portion applied around it.
 */
public class UFileQueryEngine extends UQueryEngine {

	protected UFileQueryEngine(JetUUniverse universe, String dataSourceName, String queryName, JetUFileQuery query,
			Vector mappingNames, Vector parameterNames) {
		super(universe, dataSourceName, queryName, query, mappingNames, parameterNames);
	}
}
