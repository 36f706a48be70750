/*
 * Sorts a data container's names into data base fields, formulas and parameters by looking each up
 * in the catalog. initialize() must run after construction and after any setNamesInReturnValue
 * call. It empties all results, then walks the mapping names, group parameters, business logic
 * columns and return value names in that order. Each formula it meets is expanded into the names
 * it references.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;

/**
 * Resolves the names a data container uses against the catalog of its data source and query:
 * which are data base fields, which formulas (with the fields, formulas and parameters these
 * refer to) and which parameters. initialize() does the work; the getters then hand out copies.
 */
class ParseResource
{

	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;
	private int datasetType;
	private boolean hdsFileDB;

	/** The mapping names to resolve. */
	protected Vector mappingFlds;
	/** Business logic column names, resolved through the mapping names they refer to. */
	protected Vector blColumnNames;
	protected Vector groupParams;
	/** The names taken by sub report return values that are parameters. */
	protected Vector returnValueParams = new Vector();

	private Vector namesInReturnValue = new Vector();
	private Vector fmlNames = new Vector();
	private Vector fmlBlNames = new Vector();
	private Vector dbFieldNames = new Vector();
	private Vector dbFieldBlNames = new Vector();
	private Vector dbFields = new Vector();
	private Hashtable paramsBuff = new Hashtable();

	ParseResource(JetUUniverse universe, String dataSourceName, String queryName, Vector mappingFlds, Vector blColumnNames, Vector groupParams, boolean hdsFileDB, int datasetType)
	{
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		// Null vectors become empty ones, so initialize can loop over them unchecked.
		this.mappingFlds = mappingFlds == null ? new Vector() : mappingFlds;
		this.blColumnNames = blColumnNames == null ? new Vector() : blColumnNames;
		this.groupParams = groupParams == null ? new Vector() : groupParams;
		this.hdsFileDB = hdsFileDB;
		this.datasetType = datasetType;
	}

	void setNamesInReturnValue(Vector names)
	{
		// Takes effect only at the next initialize().
		namesInReturnValue = names == null ? new Vector() : names;
	}

	void initialize()
	{
		fmlNames.clear();
		fmlBlNames.clear();
		dbFieldNames.clear();
		dbFieldBlNames.clear();
		dbFields.clear();
		paramsBuff.clear();
		returnValueParams.clear();

		// seen is shared by every loop of one run, so a formula is expanded at most once even when
		// several names or a reference cycle lead to it.
		Vector seen = new Vector();
		for(int i = 0; i < mappingFlds.size(); i++)
			resolve(String.valueOf(mappingFlds.elementAt(i)), null, seen);
		for(int i = 0; i < groupParams.size(); i++)
		{
			Object name = groupParams.elementAt(i);
			if(name != null)
				resolve(String.valueOf(name), null, seen);
		}
		for(int i = 0; i < blColumnNames.size(); i++)
		{
			String blName = String.valueOf(blColumnNames.elementAt(i));
			// A business logic name with no mapping name is skipped; otherwise its mapping name is
			// resolved and the business logic name is filed with it.
			String ref = ResourceTool.getRefMappingName(universe, dataSourceName, queryName, blName);
			if(ref != null)
				resolve(ref, blName, seen);
		}
		for(int i = 0; i < namesInReturnValue.size(); i++)
		{
			String name = String.valueOf(namesInReturnValue.elementAt(i));
			// Only names that are parameters in the catalog are kept, each once.
			if(entity(name) instanceof JetUParameter && !returnValueParams.contains(name))
				returnValueParams.add(name);
		}
	}

	private JetUResourceEntity entity(String name)
	{
		return ResourceTool.getResource(universe, dataSourceName, queryName, name);
	}

	/**
	 * Files name under its kind; a formula's references are resolved too. blName is the business
	 * logic column that led to name, if any.
	 */
	private void resolve(String name, String blName, Vector seen)
	{
		// Empty names and names the catalog doesn't know are dropped without a trace.
		if(name == null || name.length() == 0)
			return;
		JetUResourceEntity e = entity(name);
		if(e == null)
			return;
		if(e instanceof JetUParameter)
		{
			// The stored value is the parameter's getParamDesc(); the first one stored for a name
			// is kept.
			if(!paramsBuff.containsKey(name))
				paramsBuff.put(name, ((JetUParameter)e).getParamDesc());
			return;
		}
		if(e instanceof JetUFormula || e instanceof JetUSummary)
		{
			// The name is filed before the cycle check, so it is recorded even when its references
			// were walked already. Summaries are filed too, but only JetUFormula references are
			// followed.
			addUnique(fmlNames, name);
			if(blName != null)
				addUnique(fmlBlNames, blName);
			if(seen.contains(name) || !(e instanceof JetUFormula))
				return;
			seen.add(name);
			JetUFormula f = (JetUFormula)e;
			// Field, formula and parameter references are resolved recursively with no business
			// logic name attached.
			resolveAll(f.getRefDbFld(), seen);
			resolveAll(f.getRefFormuFld(), seen);
			resolveAll(f.getRefParamFld(), seen);
			return;
		}
		// dbFieldNames and dbFields grow together, so the entity at index i belongs to the name at
		// index i.
		if(!dbFieldNames.contains(name))
		{
			dbFieldNames.add(name);
			dbFields.add(e);
		}
		if(blName != null)
			addUnique(dbFieldBlNames, blName);
	}

	private void resolveAll(Vector names, Vector seen)
	{
		for(int i = 0; names != null && i < names.size(); i++)
			resolve(String.valueOf(names.elementAt(i)), null, seen);
	}

	private static void addUnique(Vector v, Object o)
	{
		if(!v.contains(o))
			v.add(o);
	}

	Vector getFmlNames()
	{
		return new Vector(fmlNames);
	}

	Vector getFmlBlNames()
	{
		return new Vector(fmlBlNames);
	}

	Vector getHtDbFieldNames()
	{
		return new Vector(dbFieldNames);
	}

	Vector getHtDbFieldBlNames()
	{
		return new Vector(dbFieldBlNames);
	}

	Vector getHtDbFields()
	{
		return new Vector(dbFields);
	}

	/**
	 * The parameters found, by name, each with its catalog parameter.
	 */
	Hashtable getParamsBuff()
	{
		return new Hashtable(paramsBuff);
	}
}
