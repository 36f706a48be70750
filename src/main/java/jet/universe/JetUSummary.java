/*
 * Describes a summary formula by its parts rather than by free text. Function, summed field and
 * group-by field are stored separately; getExpression writes them as formula text, and
 * createJetRptFormula builds the runtime summary with a SyntaxTreeCreator over the summary's
 * database.
 */
package jet.universe;

import java.util.StringTokenizer;
import java.util.Vector;

import jet.controls.JetString;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;

/**
 * A summary of a data source: a function (Sum, Count, Max ...) over a field, optionally per group
 * of another field. Its formula text is function(field) or function(field, groupby).
 */
public class JetUSummary extends JetUFormula {

	public JetString function;
	public JetString fldName;
	public JetString groupbyFld;
	/** The group-by fields of a summary over several levels, ';' separated; empty for one level. */
	public JetString specFuncKey;

	public JetUSummary() {
		super();
	}

	public JetUSummary(String name, String desc, String function, String fieldName, String groupBy) {
		super(name, desc, null);
		this.function.set(function);
		this.fldName.set(fieldName);
		this.groupbyFld.set(groupBy);
	}

	void init() {
		super.init();
		function = new JetString(this, "Function");
		fldName = new JetString(this, "FieldName");
		groupbyFld = new JetString(this, "GroupBy");
		specFuncKey = new JetString(this, "SpecFuncKey");
		// Shown as a standard summary field in reports.
		guiField.set("Standard_SummaryField");
	}

	public String getFunction() {
		return function.get();
	}

	public String getFieldName() {
		return fldName.get();
	}

	/**
	 * Changes the field and resets the parse, since the expression is built from it.
	 */
	public void setFieldName(String s) {
		fldName.set(s);
		resetParse();
	}

	public String getGroupByFld() {
		return groupbyFld.get();
	}

	public void setGroupByFld(String s) {
		groupbyFld.set(s);
		resetParse();
	}

	public String getSpecFuncKey() {
		return specFuncKey.get();
	}

	/** function(field) or function(field, groupby), as a formula writes the summary. */
	public String getExpression() {
		// Sum over Amount by Region gives Sum(@Amount, @Region); Sum over Unit Price with no group
		// gives Sum(@"Unit Price").
		StringBuffer sb = new StringBuffer().append(getFunction()).append('(')
				.append(qutoedWhenNeed(getFieldName()));
		String g = getGroupByFld();
		if (g != null && g.length() > 0) {
			sb.append(", ").append(qutoedWhenNeed(g));
		}
		return sb.append(')').toString();
	}

	public JetRptFormula createJetRptFormula() {
		JetRptSummary s = new JetRptSummary();
		s.setDataSource(new SyntaxTreeCreator(getDatabase()));
		s.setName(getResourceName());
		String full = getSpecFuncKey();
		// A non-empty SpecFuncKey selects the four-argument form that carries all group levels.
		if (full != null && full.length() > 0) {
			s.setExpression(getFunction(), getFieldName(), getGroupByFld(), full);
		} else {
			s.setExpression(getFunction(), getFieldName(), getGroupByFld());
		}
		return s;
	}

	/** The group-by fields: the one group-by field, or each of a summary over several levels. */
	public Vector getGroupByVector() {
		Vector v = new Vector();
		String full = getSpecFuncKey();
		if (full != null && full.length() > 0) {
			// Tokens are trimmed and empty ones skipped: "Region; City;;" gives Region and City.
			// SpecFuncKey takes precedence over GroupBy.
			for (StringTokenizer st = new StringTokenizer(full, ";"); st.hasMoreTokens();) {
				v.addElement(st.nextToken().trim());
			}
		} else if (getGroupByFld() != null && getGroupByFld().length() > 0) {
			v.addElement(getGroupByFld());
		}
		return v;
	}

	public String getInstancePrefix() {
		return "Summary";
	}
}
