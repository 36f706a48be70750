/*
 * Describes a cube as parallel arrays of dimension and measure names, mapping columns and function
 * codes, plus an option and parameter values. The arrays are cloned once at construction and only
 * read afterwards. Index i of each names, mapping and function array must describe the same
 * dimension or measure. check validates the query against its base raw data query in the manager,
 * copy builds a new registered query with the same definition, and clearMemory drops it all after
 * close.
 */
package jet.dataengine8.query;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.AQueryOption;
import jet.dataengine.api.query.CubeQueryOption;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;

/**
 * A cube over the records of the raw data query whose id is baseId: each dimension on its mapping
 * column, each measure on its mapping column with its aggregate function (the function codes of
 * the report's cube model: 0 count, 1 sum, 2 min, 3 max, 4 distinct count, 5 avg, 6 population
 * standard deviation, 7 population variance, 8 standard deviation, 9 variance; beyond them 10, the
 * percentage of the measure's sum over all records).
 */
public class CubeQuery extends AQuery implements JCubeQuery {

	private static String TAG = "CubeQuery";

	private static final String[] EMPTY_NAMES = new String[0];

	private int baseId;

	private String[] dimensionNames = EMPTY_NAMES;

	private String[] dimensionMappingNames = EMPTY_NAMES;

	private String[] measureNames = EMPTY_NAMES;

	private String[] measureMappingNames = EMPTY_NAMES;

	private int[] measureFunctions = new int[0];

	private CubeQueryOption option;

	private ParameterValueList parameterValueList;

	public CubeQuery(QueryManager manager, int cubeQueryId, int baseId, String[] dimensionNames,
			String[] dimensionMappingNames, String[] measureNames, String[] measureMappingNames,
			int[] measureFunctions) throws DSException {
		// Registration happens in the super call, before any field is set; if the id is in use,
		// nothing below runs.
		super(TAG, manager, cubeQueryId);
		this.baseId = baseId;
		// Each null array leaves the shared empty default, so the getters do not return null
		// before close.
		if (dimensionNames != null)
			this.dimensionNames = dimensionNames.clone();
		if (dimensionMappingNames != null)
			this.dimensionMappingNames = dimensionMappingNames.clone();
		if (measureNames != null)
			this.measureNames = measureNames.clone();
		if (measureMappingNames != null)
			this.measureMappingNames = measureMappingNames.clone();
		if (measureFunctions != null)
			this.measureFunctions = measureFunctions.clone();
		log.externalDebug(1007, new Object[] { "Cube Query", String.valueOf(cubeQueryId) });
	}

	/** A missing option becomes the shared frozen default; the ones set are frozen too. */
	public void setCannotBeChange() {
		super.setCannotBeChange();
		if (option == null)
			option = CubeQueryOption.defaultOption;
		else
			option.setCannotBeChange();
		if (parameterValueList == null)
			parameterValueList = ParameterValueList.NULL_ParameterList;
		else
			parameterValueList.setCannotBeChange();
	}

	public int getCubeQueryId() throws DSException {
		// The same value as getQueryId, with its closed check.
		return super.getQueryId();
	}

	public int getBaseId() throws DSException {
		checkClose();
		return baseId;
	}

	public String[] getDimensionNames() throws DSException {
		checkClose();
		return dimensionNames;
	}

	public String[] getDimensionMappingNames() throws DSException {
		checkClose();
		return dimensionMappingNames;
	}

	public String[] getMeasureNames() throws DSException {
		checkClose();
		return measureNames;
	}

	public String[] getMeasureMappingNames() throws DSException {
		checkClose();
		return measureMappingNames;
	}

	public int[] getMeasureFunctions() throws DSException {
		checkClose();
		return measureFunctions;
	}

	public CubeQueryOption getOption() throws DSException {
		checkClose();
		return option;
	}

	public void setOption(CubeQueryOption option) throws DSException {
		checkClose();
		checkCanBeChange();
		this.option = option;
		// Called after the field is set, so setCacheZip sees the new option through
		// getQueryOption.
		setCacheZip();
	}

	public AQueryOption getQueryOption() throws DSException {
		return getOption();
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

	/**
	 * The base query must be an open raw data query of the manager (1062, 1134 as for a group
	 * query); it is checked too.
	 */
	public void check() throws DSException, JRStopEngineException {
		super.check();
		// The base is looked up by id at check time, not held. Closing or removing it between
		// calls changes the outcome.
		JQuery baseQuery = manager.getQuery(baseId);
		if (baseQuery == null || !(baseQuery instanceof JRawDataQuery)) {
			// For a missing base the message argument is fixed text; for a base of another kind it
			// is that query's type.
			String baseQueryType = baseQuery == null ? "The based raw data query was closed." : baseQuery.getQueryType();
			throw new DSException(1062, new Object[] { String.valueOf(baseId), baseQueryType });
		}
		// Checked separately because a query that is found may already be closed.
		if (baseQuery.isClosed())
			throw new DSException(1134, new Object[] { id.toString(), String.valueOf(baseId) });
		// The base's own check then applies, which for a raw data query requires its special
		// fields.
		baseQuery.check();
	}

	public JQuery copy(int copyQueryId) throws DSException {
		checkClose();
		// The new query registers under copyQueryId in the same manager and clones the definition
		// arrays, so an id in use fails before anything is copied. The JavaFormula is shared,
		// while the option and parameter list are copied. The copy's frozen state is not set here.
		CubeQuery query2 = new CubeQuery(manager, copyQueryId, baseId, dimensionNames, dimensionMappingNames,
				measureNames, measureMappingNames, measureFunctions);
		query2.javaFormula = javaFormula;
		if (option != null)
			query2.option = option.copy();
		if (parameterValueList != null)
			query2.parameterValueList = parameterValueList.copy();
		return query2;
	}

	public void dump() throws DSException {
		checkClose();
		// Returns before any formatting when debug logging is off.
		if (!log.isDebugEnabled())
			return;
		log.debug("Cube query:");
		// indent and deIndent with the same tag bracket the nested lines, so both calls must stay
		// paired.
		log.indent(TAG);
		super.dump();
		log.debug("base query id: " + baseId);
		// Index i of dimensionMappingNames is read for each dimension name, so that array must be
		// at least as long. The same holds for the measure mapping and function arrays.
		for (int i = 0; i < dimensionNames.length; i++)
			log.debug("dimension: " + dimensionNames[i] + " on " + dimensionMappingNames[i]);
		for (int i = 0; i < measureNames.length; i++)
			log.debug("measure: " + measureNames[i] + " on " + measureMappingNames[i] + ", function "
					+ measureFunctions[i]);
		// Without an option of its own, the shared default is dumped so the log shows what
		// applies.
		if (option == null) {
			log.debug("use default option:");
			CubeQueryOption.defaultOption.dump();
		} else
			option.dump();
		log.deIndent(TAG);
		log.debug("End Cube query.");
	}

	protected void clearMemory() {
		super.clearMemory();
		dimensionNames = null;
		dimensionMappingNames = null;
		measureNames = null;
		measureMappingNames = null;
		measureFunctions = null;
		option = null;
		parameterValueList = null;
	}
}
