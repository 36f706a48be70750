/*
 * Stores the inputs of a raw data query and enforces the rules around them. Each setter first
 * refuses a closed query and then a frozen one, and each getter refuses a closed one. Freezing
 * fills in a missing option and parameter list, so later readers do not meet null for them. The
 * check methods validate names against a catalog with distinct error codes, copyRawDataQuery moves
 * the fields into a new query, and clearMemory drops them after close.
 */
package jet.dataengine8.query;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.query.AQueryOption;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.formula.JetRptFormula;
import jet.server.api.SecurityContext;
import jet.universe.JetUQueriable;
import jet.universe.JetUUniverse;

/**
 * Base of the queries that fetch raw data (data source, on-demand, dynamic and iterative
 * queries): the mapping names to fetch, the filter and sorter, the parameter values, the special
 * fields and the security context. Its raw data id is its query id, under which the query manager
 * keeps the raw data task and the filter/sort tasks over it.
 */
public abstract class ARawDataQuery extends AQuery implements JRawDataQuery {

	/**
	 * Shared empty arrays used as non-null defaults, so callers can loop without a null check.
	 */
	public static final String[] ZERO_STRING_ARRAY = new String[0];

	public static final JetRptFormula[] ZERO_FORMULA_ARRAY = new JetRptFormula[0];

	protected String[] mappingNames = ZERO_STRING_ARRAY;

	protected IExpression filters;

	protected ISortExpression sorter;

	protected ParameterValueList parameterValueList;

	protected SpecialFields specialFields;

	protected SecurityContext securityContext;

	protected RawDataQueryOption option;

	protected boolean batchRun;

	protected ARawDataQuery(QueryManager manager, int id) throws DSException {
		// The type passed here is what AQuery.dump logs; getQueryType below reports the class's
		// simple name instead.
		super("RawDataQuery", manager, id);
	}

	public String getQueryType() {
		// Drops the package, so a class a.b.C gives C.
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public int getRawDataId() throws DSException {
		checkClose();
		// The same number as getQueryId: one id names both the query and its raw data.
		return id.intValue();
	}

	/**
	 * Freezes the query; a missing option or parameter list is replaced by a frozen empty one,
	 * the ones set are frozen too.
	 */
	public void setCannotBeChange() {
		// The query is frozen first, so setOption and setParameterValues would now refuse; the
		// direct field writes below are not affected.
		super.setCannotBeChange();
		if (option == null) {
			// A new option is made and frozen, so each frozen query without one gets its own empty
			// option.
			option = new RawDataQueryOption();
			option.setCannotBeChange();
		} else {
			option.setCannotBeChange();
		}
		if (parameterValueList == null)
			parameterValueList = ParameterValueList.NULL_ParameterList;
		else
			parameterValueList.setCannotBeChange();
	}

	public RawDataQueryOption getOption() throws DSException {
		checkClose();
		return option;
	}

	public void setOption(RawDataQueryOption option) throws DSException {
		checkClose();
		checkCanBeChange();
		this.option = option;
		// Runs after the field is set, because setCacheZip reads the option through
		// getQueryOption; a null option is skipped there.
		setCacheZip();
	}

	public AQueryOption getQueryOption() throws DSException {
		// Lets AQuery.setCacheZip reach this class's option; like getOption, it refuses a closed
		// query.
		return getOption();
	}

	public String[] getMappingNames() throws DSException {
		checkClose();
		// Returns the stored array itself; setMappingNames cloned it when it was set.
		return mappingNames;
	}

	public void setMappingNames(String[] mappingNames) throws DSException {
		checkClose();
		checkCanBeChange();
		// null becomes the empty array, so later loops need no null check.
		this.mappingNames = mappingNames == null ? ZERO_STRING_ARRAY : mappingNames.clone();
	}

	public IExpression getFilters() throws DSException {
		checkClose();
		return filters;
	}

	public void setFilters(IExpression filters) throws DSException {
		checkClose();
		checkCanBeChange();
		this.filters = filters;
	}

	public ISortExpression getSorter() throws DSException {
		checkClose();
		return sorter;
	}

	public void setSorter(ISortExpression sorter) throws DSException {
		checkClose();
		checkCanBeChange();
		this.sorter = sorter;
	}

	public ParameterValueList getParameterValues() throws DSException {
		checkClose();
		return parameterValueList;
	}

	public void setParameterValues(ParameterValueList parameterValues) throws DSException {
		checkClose();
		checkCanBeChange();
		this.parameterValueList = parameterValues;
	}

	public SpecialFields getSpecialFields() throws DSException {
		checkClose();
		return specialFields;
	}

	public void setSpecialFields(SpecialFields specialFields) throws DSException {
		checkClose();
		checkCanBeChange();
		this.specialFields = specialFields;
	}

	public SecurityContext getSecurityContext() throws DSException {
		checkClose();
		return securityContext;
	}

	public void setSecurityContext(SecurityContext securityContext) throws DSException {
		checkClose();
		checkCanBeChange();
		this.securityContext = securityContext;
	}

	public void setBatchRun(boolean batchRun) throws DSException {
		// Only the closed check applies: the batch flag can still be set after the query is
		// frozen.
		checkClose();
		this.batchRun = batchRun;
	}

	public boolean isBatchRun() {
		// Readable even after close, unlike the other getters.
		return batchRun;
	}

	/** Special fields are required (DSException 1109) and checked. */
	public void check() throws DSException, JRStopEngineException {
		// The closed check comes first, so a closed query fails with 1005 before its special
		// fields are looked at.
		super.check();
		if (specialFields == null)
			throw new DSException(1109);
		specialFields.check();
	}

	/** DSException 1053 when the catalog has no data source of that name. */
	protected void checkDataSourceName(JetUUniverse catalog, String dataSourceName) throws DSException {
		if (catalog.getDatabase(dataSourceName) == null)
			throw new DSException(1053, new Object[] { dataSourceName, catalog.getName() });
	}

	/** DSException 1054 when the data source has no query of that name. */
	protected void checkQueryName(JetUUniverse catalog, String dataSourceName, String queryName)
			throws DSException {
		// A null query name passes without a lookup.
		if (queryName != null && catalog.getQueriableByResourceName(dataSourceName, queryName) == null)
			throw new DSException(1054, new Object[] { queryName, dataSourceName });
	}

	/**
	 * DSException 1058 for the first mapping name that is neither a resource of the data source
	 * nor a field of one of its queries.
	 */
	protected void checkMappingName(JetUUniverse catalog, String dataSourceName) throws DSException {
		// Each name is first looked up as a resource of the data source. Only then are the data
		// source's queries searched in order until one has a field of that name. Example: with
		// names a and b, where a is a resource and b is found in neither, the call throws 1058
		// naming b.
		Vector queriables = catalog.getQueriables(dataSourceName);
		for (int i = 0; i < mappingNames.length; i++) {
			String name = mappingNames[i];
			if (catalog.getResourceByName(dataSourceName, name) != null)
				continue;
			boolean found = false;
			for (int j = 0; j < queriables.size() && !found; j++) {
				found = ((JetUQueriable) queriables.elementAt(j)).getFieldByResourceName(name) != null;
			}
			if (!found)
				throw new DSException(1058, new Object[] { name, dataSourceName });
		}
	}

	/** Copies the fields of this class into the copy; the option is copied, the rest shared. */
	protected void copyRawDataQuery(ARawDataQuery copy) throws DSException {
		// Mapping names, filters, sorter, security context and JavaFormula are shared with this
		// query. The parameter list, special fields and option get their own copies.
		copy.mappingNames = mappingNames;
		copy.filters = filters;
		copy.sorter = sorter;
		copy.parameterValueList = parameterValueList == null ? null : parameterValueList.copy();
		copy.specialFields = specialFields == null ? null : specialFields.copy();
		copy.securityContext = securityContext;
		copy.option = option == null ? null : option.copy();
		copy.javaFormula = javaFormula;
		copy.batchRun = batchRun;
	}

	public void dump() throws DSException {
		super.dump();
		// The null checks are needed because dump may run after close, when clearMemory has set
		// mappingNames to null.
		log.debug("mapping names: size = " + (mappingNames == null ? 0 : mappingNames.length));
		for (int i = 0; mappingNames != null && i < mappingNames.length; i++)
			log.debug(mappingNames[i]);
		log.debug("filters: " + filters);
		log.debug("sorter: " + sorter);
		if (parameterValueList != null)
			parameterValueList.dump();
		if (specialFields != null)
			specialFields.dump();
		if (option != null)
			option.dump();
	}

	protected void clearMemory() {
		super.clearMemory();
		// After close every getter that checks the query refuses first, so these nulls are not
		// handed out by them.
		mappingNames = null;
		filters = null;
		sorter = null;
		parameterValueList = null;
		specialFields = null;
		securityContext = null;
		option = null;
	}
}
