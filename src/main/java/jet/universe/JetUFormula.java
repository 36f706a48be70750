/*
 * Keeps a formula's text as a property and parses it lazily, once, into a report formula that
 * every getter reads for its info, references, type and SQL tree. A failed parse is remembered, so
 * the text is not retried until setExpression or resetParse clears the state. References are
 * resolved against the formula's data source through a syntax tree creator.
 */
package jet.universe;

import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetString;
import jet.formula.FormulaInfo;
import jet.formula.FormulatoJava;
import jet.formula.JetRptFormula;
import jet.formula.SqlwNode;

/**
 * A formula of a data source. Its text is parsed against the data source on first need; the
 * parsed formula tells what it refers to, its value type and its SQL form.
 */
public class JetUFormula extends JetUResourceField implements JetUFormulaInterface {

	public JetString expression;

	/** Information of the parsed formula; null before parsing or when the text does not parse. */
	public FormulaInfo formulainfo;

	private JetRptFormula rptFormula;
	private boolean parsed;
	private boolean parsedOK;

	public JetUFormula() {
		super();
	}

	public JetUFormula(String name, String desc, String expression) {
		super(name, desc);
		// init() has already run inside super(name, desc), so the property exists here.
		this.expression.set(expression);
	}

	void init() {
		super.init();
		expression = new JetString(this, "Expression");
		guiField.set("Standard_FormulaField");
	}

	public String getExpression() {
		return expression.get();
	}

	/** Changes the text; it is parsed again on next need. */
	public void setExpression(String s) {
		expression.set(s);
		resetParse();
	}

	/** Forgets the parsed formula, so the text is parsed again on next need. */
	void resetParse() {
		// parsedOK is left as it was; the next parse() sets it again.
		parsed = false;
		rptFormula = null;
		formulainfo = null;
	}

	/** A new report formula of this text, to be parsed against the formula's data source. */
	public JetRptFormula createJetRptFormula() {
		// This calls getFormulaInfo(), which runs parse(). During parsing the parsed flag is
		// already set, so that inner call returns at once with null info instead of recursing.
		JetRptFormula f = new JetRptFormula(getResourceName(), getExpression(), new SyntaxTreeCreator(getDatabase()));
		f.setFormulaInfo(getFormulaInfo());
		return f;
	}

	private void parse() {
		if (parsed) {
			return;
		}
		// Set before parsing for two reasons: a failing text is not parsed again by every getter,
		// and the call back into parse() from createJetRptFormula returns at once.
		parsed = true;
		try {
			JetRptFormula f = createJetRptFormula();
			f.parseFormula(new FormulatoJava("", null));
			rptFormula = f;
			formulainfo = f.formulainfo;
			parsedOK = true;
		} catch (Exception e) {
			rptFormula = null;
			formulainfo = null;
			parsedOK = false;
		}
	}

	public boolean isParsedOK() {
		parse();
		return parsedOK;
	}

	/** The parsed report formula; null when the text does not parse. */
	public JetRptFormula getRptFormula() {
		parse();
		return rptFormula;
	}

	public FormulaInfo getFormulaInfo() {
		parse();
		return formulainfo;
	}

	/** The formula as an SQL where tree; null when the text does not parse. */
	public SqlwNode getSqlWhere() {
		parse();
		return formulainfo == null ? null : formulainfo.root;
	}

	/** True when the value does not depend on any record. */
	public boolean isConstant() {
		parse();
		// A text that does not parse is never constant.
		return rptFormula != null && rptFormula.isConstant();
	}

	/** A summary can be made over the formula when it parses and is not one over groups itself. */
	public boolean canSummary() {
		parse();
		// False for summaries and global formulas, and for any text that does not parse.
		return rptFormula != null && !rptFormula.isSumFormula() && !rptFormula.isGlobal();
	}

	public DbColDesc getColDesc() {
		parse();
		if (rptFormula == null) {
			return null;
		}
		// Cloned so that renaming it to the formula's resource name leaves the parsed formula's
		// own description unchanged.
		DbColDesc d = (DbColDesc) rptFormula.getColDesc().clone();
		d.setColName(getResourceName());
		addCaseSensitiveInfo(d);
		addEncodingPattern(d);
		return d;
	}

	/** The SQL type of the value; java.sql.Types.OTHER when the text does not parse. */
	public int getSqlType() {
		DbColDesc d = getColDesc();
		return d == null ? java.sql.Types.OTHER : d.sqlType;
	}

	public Vector getGroupByVector() {
		parse();
		// A fresh empty vector when the text does not parse, so callers can iterate without a null
		// check; the reference getters below do the same.
		return rptFormula == null ? new Vector() : rptFormula.getGroupByVector();
	}

	/** Names of the database fields the formula refers to. */
	public Vector getRefDbFld() {
		parse();
		return rptFormula == null ? new Vector() : rptFormula.getRefDbFld();
	}

	public Vector getRefFormuFld() {
		parse();
		return rptFormula == null ? new Vector() : rptFormula.getRefFormuFld();
	}

	public Vector getRefParamFld() {
		parse();
		return rptFormula == null ? new Vector() : rptFormula.getRefParamFld();
	}

	public String getInstancePrefix() {
		return "Formula";
	}
}
