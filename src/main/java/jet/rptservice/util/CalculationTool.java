/*
 * Decides whether a shared raw data query already maps every requested formula and, if it does
 * not, builds an iterative query that adds the missing ones. needBuildIterativeQuery and
 * createIterativeQuery each work out the missing list again from the raw query's current mapping
 * names, so a caller checks first and then creates. The new query gets the Java formula and the
 * raw query's parameter values.
 */
package jet.rptservice.util;

import java.util.Hashtable;
import java.util.Vector;

import jet.dataengine.api.DSException;
import jet.dataengine.api.JDataEngine;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;
import jet.util.HashVector;

/**
 * Computes record-level formulas (constant and pass-1) over a shared raw data query. The shared
 * query is left as it is; the formulas it does not already map are computed by an iterative
 * query on top of it, which reads the raw query's columns and adds the formula columns.
 */
public class CalculationTool {

	private int queryId;
	private JRawDataQuery rQuery;
	private JDataEngine dataEngine;
	private HashVector calcFormulas;
	private Hashtable parameters;
	private JavaFormula javaFormula;
	private JetUUniverse universe;
	private String dataSourceName;
	private String queryName;

	public CalculationTool(int queryId, JRawDataQuery rQuery, JDataEngine dataEngine, HashVector calcFormulas,
			Hashtable parameters, JavaFormula javaFormula, JetUUniverse universe, String dataSourceName,
			String queryName) {
		this.queryId = queryId;
		this.rQuery = rQuery;
		this.dataEngine = dataEngine;
		this.calcFormulas = calcFormulas;
		this.parameters = parameters;
		this.javaFormula = javaFormula;
		this.universe = universe;
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
	}

	/** The names of the formulas that the raw query does not map yet. */
	private Vector getMissingFormulas() throws DSException {
		// Formula names are compared with the raw query's mappings ignoring case, but the
		// duplicate check is exact; for example, mappings {"Total"} with formulas total, Tax, Tax
		// give the missing list {Tax}.
		String[] mapped = rQuery.getMappingNames();
		Vector missing = new Vector();
		for (int i = 0; calcFormulas != null && i < calcFormulas.size(); i++) {
			String name = ((JetRptFormula) calcFormulas.objAt(i)).getName();
			boolean found = false;
			for (int j = 0; mapped != null && j < mapped.length && !found; j++) {
				found = mapped[j].equalsIgnoreCase(name);
			}
			if (!found && !missing.contains(name)) {
				missing.addElement(name);
			}
		}
		return missing;
	}

	public boolean needBuildIterativeQuery() throws DSException {
		return getMissingFormulas().size() > 0;
	}

	/**
	 * The iterative query (id given at construction) over the raw query: its input names are the
	 * raw query's mapping names, its mapping names those and the missing formulas. It runs with
	 * the group query that reads from it.
	 */
	public JIterativeQuery createIterativeQuery() throws DSException {
		String[] input = rQuery.getMappingNames();
		// A raw query with no mapping names still yields a query whose names are only the missing
		// formulas.
		if (input == null) {
			input = new String[0];
		}
		Vector missing = getMissingFormulas();
		// The output names are the inputs followed by the missing formulas in order; for example,
		// inputs {A,B} and missing {F} give {A,B,F}.
		String[] names = new String[input.length + missing.size()];
		System.arraycopy(input, 0, names, 0, input.length);
		for (int i = 0; i < missing.size(); i++) {
			names[input.length + i] = (String) missing.elementAt(i);
		}
		// The new query takes its own id from construction and reads from the raw query by the raw
		// query's id; the raw query's special fields are passed along.
		JIterativeQuery iQuery = dataEngine.createIterativeQuery(queryId, rQuery.getQueryId(), universe,
				dataSourceName, queryName, input, names, rQuery.getSpecialFields());
		iQuery.setJavaFormula(javaFormula);
		iQuery.setParameterValues(rQuery.getParameterValues());
		return iQuery;
	}
}
