/*
 * Holds what an iterative query needs to run over another raw data query's output: the base query
 * id, catalog, data source and query names, and input mapping names, all set in the constructor.
 * Every getter, copy and dump call checkClose before touching them. clearMemory drops the catalog
 * and names. check runs the inherited check, then requires the base query to still be held by the
 * manager and open, and checks it as well. copy builds a new query with the same settings under a
 * new id and lets copyRawDataQuery carry over the inherited state.
 */
package jet.dataengine8.query;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.universe.JetUUniverse;

/**
 * A raw data query over the output of the raw data query whose id is baseId: the input mapping
 * names are columns of that output, the other mapping names are formulas of the named data source
 * computed on it (see IterativeQueryTask).
 */
public class IterativeQuery extends ARawDataQuery implements JIterativeQuery {

	private final int baseId;

	private JetUUniverse catalog;

	private String dataSourceName;

	private String queryName;

	/**
	 * Starts as the shared empty array, so a query built with null input names still has an array
	 * until clearMemory sets it to null.
	 */
	private String[] inputMappingNames = ZERO_STRING_ARRAY;

	public IterativeQuery(QueryManager manager, int queryId, int baseId, JetUUniverse catalog,
			String dataSourceName, String queryName, String[] inputMappingNames, String[] mappingNames,
			SpecialFields specialFields) throws DSException {
		super(manager, queryId);
		this.baseId = baseId;
		this.catalog = catalog;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		// A null argument keeps the empty array. Otherwise the array is cloned, so later changes
		// to the caller's array do not reach this query.
		if (inputMappingNames != null)
			this.inputMappingNames = inputMappingNames.clone();
		setMappingNames(mappingNames);
		this.specialFields = specialFields;
		log.externalDebug(1007, new Object[] { "Iterative Query", String.valueOf(queryId) });
	}

	public int getBaseId() throws DSException {
		checkClose();
		return baseId;
	}

	public JetUUniverse getCatalog() throws DSException {
		checkClose();
		return catalog;
	}

	public String getDataSourceName() throws DSException {
		checkClose();
		return dataSourceName;
	}

	public String getQueryName() throws DSException {
		checkClose();
		return queryName;
	}

	public String[] getInputMappingNames() throws DSException {
		checkClose();
		// Gives the held array itself, not a copy.
		return inputMappingNames;
	}

	/** The base query must still be in the manager (DSException 1062) and is checked too. */
	public void check() throws DSException, JRStopEngineException {
		super.check();
		JQuery baseQuery = manager.getQuery(baseId);
		// A base id the manager no longer knows and a base query that is closed give the same
		// error, 1062.
		if (baseQuery == null || baseQuery.isClosed())
			throw new DSException(1062, new Object[] { String.valueOf(baseId), "The based raw data query was closed." });
		// Runs after this query's own check, so failures from super.check are reported first.
		baseQuery.check();
	}

	public JQuery copy(int newQueryId) throws DSException {
		checkClose();
		// The constructor clones inputMappingNames again, so the copy has its own array.
		IterativeQuery ret = new IterativeQuery(manager, newQueryId, baseId, catalog, dataSourceName, queryName,
				inputMappingNames, mappingNames, specialFields);
		copyRawDataQuery(ret);
		return ret;
	}

	/** Its data is in memory already: nothing is pushed down to a database. */
	public boolean supportPushdown() {
		return false;
	}

	public void dump() throws DSException {
		checkClose();
		if (!log.isDebugEnabled())
			return;
		log.debug("Iterative query:");
		log.indent("IterativeQuery");
		super.dump();
		log.debug("base query id: " + baseId);
		log.debug("dataSourceName: " + dataSourceName);
		log.debug("queryName: " + queryName);
		for (int i = 0; i < inputMappingNames.length; i++)
			log.debug("input: " + inputMappingNames[i]);
		log.deIndent("IterativeQuery");
		log.debug("End Iterative query.");
	}

	/**
	 * Only the references are dropped; baseId is final and stays.
	 */
	protected void clearMemory() {
		super.clearMemory();
		catalog = null;
		dataSourceName = null;
		queryName = null;
		inputMappingNames = null;
	}
}
