/*
 * Resolves the names a data container maps into database fields, formulas, summaries and
 * parameters of one catalog query, then parses the formulas to collect what they refer to. Callers
 * set the optional inputs (user formulas, group parameters, dynamic summaries, where formulas)
 * first and then call initialize. After that they call prepareStart with the run's parameters and
 * read the filled tables through the getters. clearMem empties the tables afterwards. paramsBuff
 * is shared across these steps: initialize fills it with entities or placeholder names, and
 * prepareStart swaps those for the run's values.
 */
package jet.rptengine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.JetRptFormula;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.JetUWhereFormula;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.util.HashVector;

/**
 * Sorts the names a data container maps (its fields, and the names its filters and links add)
 * against the catalog query the container runs: each is a database field, a formula, a summary or
 * a parameter of that query. The formulas go into a formula container, parsed, and the fields and
 * parameters they refer to are added; the where formulas of the data set are kept apart (local
 * where). prepareStart then takes the values of the parameters from the run's parameters.
 */
public class MappingFldsParseTool
{
	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;
	/**
	 * The names the container maps directly; never null after construction.
	 */
	private Vector mappingFlds;
	/**
	 * A fallback list: a name the catalog lookup cannot find still counts as a parameter when it
	 * appears here or in allGroupParams, compared case-insensitively.
	 */
	private Vector groupParams;
	/**
	 * Extra names from filters and links, merged after mappingFlds and skipping names already
	 * there.
	 */
	private Vector addMappingFlds;
	private int dataSetType;
	private Vector userDefinedFormulas;
	private Vector allGroupParams;
	/**
	 * Maps a runtime summary name to its entity; addName uses an entry here instead of the catalog
	 * lookup.
	 */
	private Hashtable dynamicSummary;
	/** The where formulas of the data set, name to JetUWhereFormula. */
	private Hashtable formulaWhere;

	/**
	 * Created anew by every initialize. The where formulas are parsed in a separate container, but
	 * they are also registered here through setFormulaWhere.
	 */
	private RptFormulaContainer formulaContainer;
	/** Upper-case field name to its catalog entity. */
	private Hashtable htDbFields = new Hashtable();
	/**
	 * Database fields that the where formulas reference; null unless initialize saw where
	 * formulas.
	 */
	private Hashtable htDbFieldsInLocalWhere;
	/**
	 * Upper-case where name to its parsed formula; null without where formulas.
	 */
	private HashVector formulasInLocalWhere;
	/**
	 * Where name as given to its parsed formula; haveLocalWhere tests its size.
	 */
	private Hashtable rptFormulaWheres_h;
	private Vector breakBranch;
	/** Summary name to its JetUSummary. */
	private Hashtable summaryInfo;
	/** Parameter name (upper case) to its value (the run's ParamDesc once prepareStart ran). */
	public Hashtable paramsBuff = new Hashtable();

	public MappingFldsParseTool(JetUUniverse universe, String dataSourceName, String queryName, Vector mappingFlds,
		Vector groupParams, Vector addMappingFlds, int dataSetType)
	{
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		// Null lists become empty ones, so initialize can iterate them without checks.
		this.mappingFlds = mappingFlds == null ? new Vector() : mappingFlds;
		this.groupParams = groupParams == null ? new Vector() : groupParams;
		this.addMappingFlds = addMappingFlds == null ? new Vector() : addMappingFlds;
		this.dataSetType = dataSetType;
	}

	/** Formulas the chart defines itself (its user defined summaries), parsed with the others. */
	public void setUsedDefinedFormula(Vector formulas)
	{
		userDefinedFormulas = formulas;
	}

	public void setAllGroupParams(Vector params)
	{
		allGroupParams = params;
	}

	public void setDynamicSummary(Hashtable summaries)
	{
		dynamicSummary = summaries;
	}

	public void setFormulaWhere(Hashtable wheres)
	{
		formulaWhere = wheres;
	}

	public Hashtable getFormulaWhere()
	{
		return formulaWhere;
	}

	public RptFormulaContainer getFormulaContainer()
	{
		return formulaContainer;
	}

	public Hashtable getHtDbFields()
	{
		return htDbFields;
	}

	public Hashtable getHtDbFieldsInLocalWhere()
	{
		return htDbFieldsInLocalWhere;
	}

	public HashVector getFormulasInLocalWhere()
	{
		return formulasInLocalWhere;
	}

	public boolean haveLocalWhere()
	{
		// False both before initialize and when the where table was null or empty.
		return rptFormulaWheres_h != null && rptFormulaWheres_h.size() > 0;
	}

	public Hashtable getRptFormulaWheres_h()
	{
		return rptFormulaWheres_h;
	}

	/** The branches (tables) the where formulas refer to; the query builder drops the leaf ones. */
	public Vector getBreakBranch()
	{
		return breakBranch;
	}

	public Hashtable getSummaryInfo()
	{
		return summaryInfo;
	}

	public void setSummaryInfo(Hashtable summaryInfo)
	{
		this.summaryInfo = summaryInfo;
	}

	public Hashtable getParamsBuff()
	{
		return paramsBuff;
	}

	/**
	 * Sorts the mapped names, parses the formulas and collects what they refer to. A name the
	 * query does not hold, and is no parameter of the report set, throws CannotFindEntity.
	 */
	public void initialize() throws CannotFindEntity, CannotFindFrmlRefFld, FormulaHasGrammarError,
		CannotUseGlobalVarInFrmlWhere, FormulaRingException, ParseFormulaFailedException, QueryWhereFormulaGrammarError,
		FldNotFoundInQuery, SubLinkError, FormulaSyntaxErrorException
	{
		// New tables on every call, so a second initialize drops earlier fields and summaries.
		// paramsBuff is not reset and keeps parameters found earlier.
		formulaContainer = new RptFormulaContainer(universe, dataSourceName, queryName);
		htDbFields = new Hashtable();
		summaryInfo = new Hashtable();
		// Example: mapped [A, B] and added [B, C] give [A, B, C]. contains uses equals, so B and b
		// would both stay.
		Vector names = new Vector(mappingFlds);
		for (int i = 0; i < addMappingFlds.size(); i++)
			if (!names.contains(addMappingFlds.elementAt(i)))
				names.addElement(addMappingFlds.elementAt(i));
		for (int i = 0; i < names.size(); i++)
			addName((String)names.elementAt(i));
		// Entries that are not a JetRptFormula are skipped without error.
		for (int i = 0; userDefinedFormulas != null && i < userDefinedFormulas.size(); i++) {
			Object f = userDefinedFormulas.elementAt(i);
			if (f instanceof JetRptFormula)
				formulaContainer.putFormula((JetRptFormula)f);
		}
		if (dynamicSummary != null)
			formulaContainer.setDynamicSummary(new Vector(dynamicSummary.keySet()));

		// Parsing runs after every mapped and user formula is registered. The database fields and
		// parameters it references are then merged into htDbFields and paramsBuff.
		formulaContainer.parseFormulas(true);
		htDbFields.putAll(formulaContainer.getRefDbFlds());
		addParameters(formulaContainer.getRefParameters());

		if (formulaWhere != null && formulaWhere.size() > 0) {
			rptFormulaWheres_h = new Hashtable();
			formulasInLocalWhere = new HashVector();
			htDbFieldsInLocalWhere = new Hashtable();
			breakBranch = new Vector();
			// The where formulas get their own container, so their field references land in
			// htDbFieldsInLocalWhere rather than htDbFields. Their parameters still go into the
			// shared paramsBuff.
			RptFormulaContainer whereContainer = new RptFormulaContainer(universe, dataSourceName, queryName);
			for (Enumeration e = formulaWhere.keys(); e.hasMoreElements();) {
				String name = (String)e.nextElement();
				Object where = formulaWhere.get(name);
				// Any value that is not a formula makes the whole initialize fail, carrying that
				// where's name.
				if (!(where instanceof JetUFormulaInterface))
					throw new QueryWhereFormulaGrammarError(name);
				formulaContainer.setFormulaWhere(name, (JetUFormulaInterface)where);
				JetRptFormula formula = whereContainer.putFormula(name, (JetUFormulaInterface)where);
				rptFormulaWheres_h.put(name, formula);
				formulasInLocalWhere.put(name.toUpperCase(), formula);
				// Only a JetUWhereFormula supplies a resource name. Other formula kinds add no
				// branch, and a branch named twice is kept once.
				if (where instanceof JetUWhereFormula) {
					String branch = ((JetUWhereFormula)where).getResourceName();
					if (branch != null && !breakBranch.contains(branch))
						breakBranch.addElement(branch);
				}
			}
			whereContainer.parseFormulas(true);
			htDbFieldsInLocalWhere.putAll(whereContainer.getRefDbFlds());
			addParameters(whereContainer.getRefParameters());
		}
	}

	/** A dynamic summary's runtime name (NAME@_@PANEL) is its catalog summary or view measure. */
	private void addName(String name) throws CannotFindEntity, FormulaSyntaxErrorException
	{
		// Null and empty names are ignored rather than reported.
		if (name == null || name.length() == 0)
			return;
		Object entity = dynamicSummary != null && dynamicSummary.containsKey(name) ? dynamicSummary.get(name)
			: ReportTools.getResourceEntity(universe, dataSourceName, queryName, name, null, false);
		// The order of the tests matters. A summary is caught before the general formula branch,
		// so it also lands in summaryInfo. Parameters and plain resource entities are tested only
		// after formulas. When nothing resolves, the group-parameter lists decide, and the name
		// itself is stored as a placeholder value.
		if (entity instanceof MeasureInfo)
			formulaContainer.putFormula(ReportTools.buildRptFormula(name, (MeasureInfo)entity, formulaContainer));
		else if (entity instanceof JetUSummary) {
			summaryInfo.put(name, entity);
			formulaContainer.putFormula(name, (JetUFormulaInterface)entity);
		}
		else if (entity instanceof JetUFormulaInterface)
			formulaContainer.putFormula(name, (JetUFormulaInterface)entity);
		else if (entity instanceof JetUParameter)
			paramsBuff.put(name.toUpperCase(), entity);
		else if (entity instanceof JetUResourceEntity)
			htDbFields.put(name.toUpperCase(), entity);
		else if (isGroupParam(name))
			paramsBuff.put(name.toUpperCase(), name);
		else
			throw new CannotFindEntity(name);
	}

	private boolean isGroupParam(String name)
	{
		// Both lists are searched, and either may be null. String.valueOf lets non-string entries
		// compare by their text.
		Vector[] lists = { groupParams, allGroupParams };
		for (int l = 0; l < lists.length; l++)
			for (int i = 0; lists[l] != null && i < lists[l].size(); i++)
				if (name.equalsIgnoreCase(String.valueOf(lists[l].elementAt(i))))
					return true;
		return false;
	}

	private void addParameters(Hashtable refs)
	{
		for (Enumeration e = refs.keys(); e.hasMoreElements();) {
			// Names are upper-cased to match the paramsBuff keys. An entry already present, such
			// as one from addName, is never overwritten.
			String name = ((String)e.nextElement()).toUpperCase();
			if (!paramsBuff.containsKey(name))
				paramsBuff.put(name, refs.get(name));
		}
	}

	/**
	 * Takes the values of the parameters found from the run's parameters (name to ParamDesc,
	 * looked up as written and in upper case); one the run does not give throws
	 * ParameterNotResolved. The formulas' database fields are checked again.
	 */
	public void prepareStart(Hashtable params) throws ParameterNotResolved, CannotFindFrmlRefFld, FormulaHasGrammarError,
		CannotFindEntity
	{
		// Results are built in a new table and swapped in only when every parameter resolved, so a
		// ParameterNotResolved leaves paramsBuff as it was.
		Hashtable resolved = new Hashtable();
		for (Enumeration e = paramsBuff.keys(); e.hasMoreElements();) {
			String name = (String)e.nextElement();
			Object value = params == null ? null : params.get(name);
			// The exact key is tried first, then a case-insensitive scan, because paramsBuff keys
			// are upper case while the run may hold NAME as Name.
			if (value == null && params != null)
				value = findIgnoreCase(params, name);
			if (value == null)
				throw new ParameterNotResolved(name);
			resolved.put(name, value);
		}
		paramsBuff = resolved;
		if (formulaContainer != null)
			htDbFields.putAll(formulaContainer.getRefDbFlds());
	}

	private static Object findIgnoreCase(Hashtable table, String name)
	{
		// A linear scan. When several keys differ only in case, the first one the enumeration
		// meets wins.
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (name.equalsIgnoreCase(String.valueOf(key)))
				return table.get(key);
		}
		return null;
	}

	/** Lets go of what the parse collected. */
	public void clearMem()
	{
		// These tables are emptied in place, so tables a caller got from the getters become empty
		// too. The where formulas, branches and container are set to null instead, so initialize
		// must run again before they are used.
		htDbFields.clear();
		paramsBuff.clear();
		if (summaryInfo != null)
			summaryInfo.clear();
		if (rptFormulaWheres_h != null)
			rptFormulaWheres_h.clear();
		if (htDbFieldsInLocalWhere != null)
			htDbFieldsInLocalWhere.clear();
		formulasInLocalWhere = null;
		breakBranch = null;
		formulaContainer = null;
	}
}
