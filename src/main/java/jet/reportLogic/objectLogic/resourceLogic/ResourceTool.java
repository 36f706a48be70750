/*
 * Static helpers that look names up in a catalog for a data source and optional query and sort
 * them by the entity found. Business logic column names can first be turned into mapping names
 * through the query's business logic. Each classifier looks every mapping name up once, drops
 * unknown names and sorts the rest by entity type. Formula references are followed recursively to
 * find the parameters a name uses. The query itself can be parsed for its own parameter names.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.ReferenceResource;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Sorts the mapping names of a data source and query by the kind of resource they name in the
 * catalog: data base field, parameter or formula. Formulas are sorted further by the pass in
 * which they are computed (the FIELD_TYPE_FORMULA codes of DataContainerLogic).
 */
public class ResourceTool
{

	/** Key of the data base field names in classfyResourceNames. */
	public static final Integer DBFIELD = new Integer(0);

	/** Key of the parameter names in classfyResourceNames. */
	public static final Integer PARAMETER = new Integer(1);

	/** Key of the formula names in classfyResourceNames. */
	public static final Integer FORMULA = new Integer(2);

	/**
	 * Pass codes used as bucket keys by classfyFmlNames; they form the consecutive range 100
	 * through 105 that its setup loop walks.
	 */
	public static final int FORMULA_CONSTANT = 100;
	public static final int FORMULA_PAGE = 101;
	public static final int FORMULA_GLOBAL = 102;
	public static final int FORMULA_GROUP = 103;
	public static final int FORMULA_REC_PASS1 = 104;
	public static final int FORMULA_REC_PASS2 = 105;

	private ResourceTool()
	{
	}

	/**
	 * The mapping name of a business logic column, or null when the query has no business logic
	 * or no data element of that name.
	 */
	public static String getRefMappingName(JetUUniverse universe, String dataSourceName, String queryName, String blColumnName)
	{
		JBusinessLogic bl = getBusinessLogic(universe, dataSourceName, queryName);
		if(bl == null || blColumnName == null)
			return null;
		BLNode node = bl.get(blColumnName);
		// Only a DataElementInfo node yields a mapping name; any other node kind gives null.
		if(node instanceof DataElementInfo)
			return ((DataElementInfo)node).getRefMappingName();
		return null;
	}

	private static JBusinessLogic getBusinessLogic(JetUUniverse universe, String dataSourceName, String queryName)
	{
		if(universe == null)
			return null;
		// No universe or no matching queriable means no business logic, and callers get null.
		JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
		return queriable == null ? null : ReferenceResource.getBusinessLogic(queriable);
	}

	/**
	 * The mapping names of every data element of the query's business logic.
	 */
	public static Vector getBusinessLogicResorceNames(JetUUniverse universe, String dataSourceName, String queryName)
	{
		Vector result = new Vector();
		JBusinessLogic bl = getBusinessLogic(universe, dataSourceName, queryName);
		if(bl != null)
			collectRefMappingNames(bl, result);
		return result;
	}

	/**
	 * Walks the category tree depth first: this category's dimensions, measures and detail infos,
	 * then each subcategory; a name's first occurrence fixes its place in the result.
	 */
	private static void collectRefMappingNames(CategoryInfo category, Vector result)
	{
		addRefMappingNames(category.getDimensions(), result);
		addRefMappingNames(category.getMeasures(), result);
		addRefMappingNames(category.getDetailInfos(), result);
		CategoryInfo cats[] = category.getCategories();
		for(int i = 0; cats != null && i < cats.length; i++)
			collectRefMappingNames(cats[i], result);
	}

	private static void addRefMappingNames(DataElementInfo elements[], Vector result)
	{
		for(int i = 0; elements != null && i < elements.length; i++)
		{
			String name = elements[i].getRefMappingName();
			if(name != null && !result.contains(name))
				result.add(name);
		}
	}

	/**
	 * The names as mapping names: business logic column names are turned into the mapping names
	 * they refer to (a name without one stays as it is).
	 */
	private static Vector toMappingNames(JetUUniverse universe, String dataSourceName, String queryName, boolean isBL, Vector names)
	{
		// Duplicates are dropped after conversion, so two business logic columns with the same
		// mapping name give one entry; with isBL false the names are only turned into strings and
		// de-duplicated.
		Vector result = new Vector();
		for(int i = 0; names != null && i < names.size(); i++)
		{
			String name = String.valueOf(names.elementAt(i));
			if(isBL)
			{
				String ref = getRefMappingName(universe, dataSourceName, queryName, name);
				if(ref != null)
					name = ref;
			}
			if(!result.contains(name))
				result.add(name);
		}
		return result;
	}

	static JetUResourceEntity getResource(JetUUniverse universe, String dataSourceName, String queryName, String name)
	{
		if(universe == null || name == null)
			return null;
		// Without a query name the lookup is made at data source level.
		if(queryName != null)
			return universe.getResourceByName(dataSourceName, queryName, name);
		return universe.getResourceByName(dataSourceName, name);
	}

	/**
	 * Sorts names into data base fields (DBFIELD), parameters (PARAMETER) and formulas and
	 * summaries (FORMULA). A name the catalog doesn't know is left out.
	 */
	public static Hashtable classfyResourceNames(JetUUniverse universe, String dataSourceName, String queryName, boolean isBL, Vector names)
	{
		Vector dbFields = new Vector();
		Vector params = new Vector();
		Vector formulas = new Vector();
		Vector mappingNames = toMappingNames(universe, dataSourceName, queryName, isBL, names);
		for(int i = 0; i < mappingNames.size(); i++)
		{
			String name = (String)mappingNames.elementAt(i);
			JetUResourceEntity entity = getResource(universe, dataSourceName, queryName, name);
			if(entity == null)
				continue;
			// Each known name lands in exactly one of the three vectors, and all three keys are
			// present even when their vectors are empty.
			if(entity instanceof JetUParameter)
				params.add(name);
			else if(entity instanceof JetUFormula || entity instanceof JetUSummary)
				formulas.add(name);
			else
				dbFields.add(name);
		}
		Hashtable result = new Hashtable();
		result.put(DBFIELD, dbFields);
		result.put(PARAMETER, params);
		result.put(FORMULA, formulas);
		return result;
	}

	/**
	 * Sorts formula names by the pass in which they are computed, under the keys 100 (constant),
	 * 102 (global), 103 (group summary), 104 (record, first pass) and 105 (record, second pass,
	 * using the next or previous record). Summaries count as group formulas.
	 */
	public static Hashtable classfyFmlNames(JetUUniverse universe, String dataSourceName, String queryName, boolean isBL, Vector fmlNames)
	{
		Hashtable result = new Hashtable();
		// Every code from 100 through 105 gets a vector up front, so looking up any of them never
		// returns null.
		for(int code = FORMULA_CONSTANT; code <= FORMULA_REC_PASS2; code++)
			result.put(new Integer(code), new Vector());
		Vector mappingNames = toMappingNames(universe, dataSourceName, queryName, isBL, fmlNames);
		for(int i = 0; i < mappingNames.size(); i++)
		{
			String name = (String)mappingNames.elementAt(i);
			JetUResourceEntity entity = getResource(universe, dataSourceName, queryName, name);
			int code;
			// The checks run in a fixed order: a formula that is both constant and global is filed
			// as constant, one that is global and a sum formula as global. A formula without a
			// report formula counts as a first-pass record formula. Names that are neither
			// formulas nor summaries are skipped.
			if(entity instanceof JetUSummary)
				code = FORMULA_GROUP;
			else if(entity instanceof JetUFormula)
			{
				JetRptFormula formula = ((JetUFormula)entity).getRptFormula();
				if(formula == null)
					code = FORMULA_REC_PASS1;
				else if(formula.isConstant())
					code = FORMULA_CONSTANT;
				else if(formula.isGlobal())
					code = FORMULA_GLOBAL;
				else if(formula.isSumFormula())
					code = FORMULA_GROUP;
				else if(formula.isNextPrev())
					code = FORMULA_REC_PASS2;
				else
					code = FORMULA_REC_PASS1;
			}
			else
				continue;
			((Vector)result.get(new Integer(code))).add(name);
		}
		return result;
	}

	/**
	 * The parameters that names use: the names that are parameters and those the formulas among
	 * them refer to, each with its catalog parameter.
	 */
	public static Hashtable getParameters(JetUUniverse universe, String dataSourceName, String queryName, boolean isBL, Vector names)
	{
		Hashtable result = new Hashtable();
		Vector mappingNames = toMappingNames(universe, dataSourceName, queryName, isBL, names);
		// seenFormulas lives for the whole call, so each formula is followed at most once and
		// reference cycles between formulas end.
		Vector seenFormulas = new Vector();
		for(int i = 0; i < mappingNames.size(); i++)
			addParameters(universe, dataSourceName, queryName, (String)mappingNames.elementAt(i), result, seenFormulas);
		return result;
	}

	private static void addParameters(JetUUniverse universe, String dataSourceName, String queryName, String name, Hashtable result, Vector seenFormulas)
	{
		JetUResourceEntity entity = getResource(universe, dataSourceName, queryName, name);
		if(entity instanceof JetUParameter)
		{
			// The catalog entity itself is stored, and the first one found for a name is kept.
			if(!result.containsKey(name))
				result.put(name, entity);
		}
		else if(entity instanceof JetUFormula && !seenFormulas.contains(name))
		{
			seenFormulas.add(name);
			Vector refs = ((JetUFormula)entity).getRefParamFld();
			for(int i = 0; refs != null && i < refs.size(); i++)
				addParameters(universe, dataSourceName, queryName, String.valueOf(refs.elementAt(i)), result, seenFormulas);
			refs = ((JetUFormula)entity).getRefFormuFld();
			for(int i = 0; refs != null && i < refs.size(); i++)
				addParameters(universe, dataSourceName, queryName, String.valueOf(refs.elementAt(i)), result, seenFormulas);
		}
	}

	public static Vector getParameterNames(JetUUniverse universe, String dataSourceName, String queryName, boolean isBL, Vector names)
	{
		// The names come in the Hashtable's key order, not in the order of names.
		return new Vector(getParameters(universe, dataSourceName, queryName, isBL, names).keySet());
	}

	/**
	 * The names of the parameters the query itself uses, or null when the query can't be parsed.
	 */
	public static String[] getQueryParamNames(JetUUniverse universe, String dataSourceName, String queryName)
	{
		if(universe == null || dataSourceName == null || queryName == null)
			return null;
		try
		{
			// The query kinds are tried in the order SQL, procedure, UDS, HDS and the first match
			// answers; any other kind falls through to null.
			IParseParametersForQuery parser = ParseParametersForQueryFactory.CreateParseParametersForQuery(universe, dataSourceName, queryName);
			if(parser.isSQLQuery())
				return parser.getParameterNamesInSqlQueryByWherePortionString(null, null);
			if(parser.isProcedureQuery())
				return parser.getParameterNamesInProcedureQuery();
			if(parser.isUDSQuery())
				return parser.getParameterNamesInUDSQuery();
			if(parser.isHDSQuery())
				return parser.getParameterNamesInHDSQuery();
		}
		catch(DSException ex)
		{
			// A parse failure is logged and also yields null.
			JRLog.error(3, 3215002, ex);
		}
		return null;
	}
}
