/*
 * Adds close to the engine contract, so a catalog query's engine can release what it holds once
 * its rows are read.
 */
package jet.dataengine8.core.queryengine;

import com.mirevo.dataservice.relational.CloseResourceListener;

import jet.dataengine.api.DSException;

/**
 * The engine of a catalog query: it runs the query's SQL with the pushed-down filter and sort.
 */
public interface ProductQueryEngine extends JQueryEngine, CloseResourceListener {

	/**
	 * Ends the engine's use of its resources. The factory builds its catalog engines as this type.
	 */
	void close() throws DSException;


	/** The mapping names of the columns of a user data source query. */
	String[] getUDSMappingNames() throws DSException;
}
