/*
 * Holds one formula's text and turns it into something runnable, with parseFormula as the step
 * that has to come first. It parses the text against its container and parses every formula it
 * refers to before itself, so the converter receives referenced formulas first. Parsing also fills
 * the FormulaInfo that the query methods read, and it sets the column description. exec and
 * execConstFML call the formula's method in the compiled class and mark this formula as the one
 * running while it runs. A thread-local set of names stops formulas that refer to each other in a
 * cycle.
 */
package jet.formula;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.exception.FormulaSyntaxErrorException;
import jet.formula.syntaxtree.FormulaSymbol;
import jet.formula.syntaxtree.Symbol;
import jet.util.HashVector;

/**
 * A formula of a report or data source: its name and text. Parsing (parseFormula) builds its
 * syntax tree against the container that knows the names it uses, fills its FormulaInfo and
 * hands its Java code to a FormulatoJava; the compiled class (a JavaFormula) then runs it for each
 * record (exec). While the report is laid out, GUIinfo tells where the formula is used (1 detail,
 * 2 header, 3 footer, -1 not placed), expectGroup the group and pass the pass it is computed in.
 */
public class JetRptFormula
{
	/** The formula's name; callers read it with name.get(). */
	public final AtomicReference<String> name = new AtomicReference<String>();
	/**
	 * Null until parseFormula succeeds or setFormulaInfo is called, and every query method below
	 * then answers false or an empty vector.
	 */
	public FormulaInfo formulainfo;
	public int GUIinfo = -1;
	public String expectGroup;
	public int pass;

	protected String expression;
	protected FormulaContainer container;
	private DbColDesc colDesc;
	private FormulaSymbol syntaxTree;
	/**
	 * Cleared by setExpression so that changed text is parsed again; parseFormula sets it only
	 * after a full successful parse.
	 */
	private boolean parsed;

	/** Names of the formulas being parsed on this thread, to find formulas that refer to each other. */
	private static final ThreadLocal parsing = new ThreadLocal();

	public JetRptFormula()
	{
	}

	public JetRptFormula(String name, String expression, FormulaContainer container)
	{
		this.name.set(name);
		this.expression = expression;
		this.container = container;
	}

	public String getName()
	{
		return name.get();
	}

	public void setName(String s)
	{
		name.set(s);
	}

	public String getExpression()
	{
		return expression;
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
		this.parsed = false;
	}

	public void setDataSource(FormulaContainer container)
	{
		this.container = container;
	}

	public void setFormulaInfo(FormulaInfo info)
	{
		this.formulainfo = info;
	}

	/** false makes the next parseFormula parse the text again. */
	public void setParseStatus(boolean parsed)
	{
		this.parsed = parsed;
	}

	public Symbol getSyntaxTree()
	{
		return syntaxTree;
	}

	/**
	 * Parses the text (once, until setParseStatus(false) or setExpression), then the formulas it
	 * refers to, and gives the formula's Java code to the converter (which may be null).
	 */
	public void parseFormula(FormulatoJava converter) throws FormulaSyntaxErrorException
	{
		if (parsed && syntaxTree != null)
		{
			if (converter != null)
				converter.addFormula(this);
			return;
		}
		// The set stays on the thread and is shared by the recursive calls for referenced
		// formulas, so it holds the chain of formulas now being parsed.
		Set active = (Set) parsing.get();
		if (active == null)
			parsing.set(active = new HashSet());
		// add fails when this name is already in the chain, for example when A refers to B and B
		// refers to A, so the cycle is reported instead of recursing without end.
		if (!active.add(getName()))
			throw new FormulaSyntaxErrorException(getName(), "The formula refers to itself");
		try
		{
			FormulaInfo info = new FormulaInfo();
			VarsTable globals = container == null ? null : container.getGVarTable();
			syntaxTree = FormulaParser.parse(getName(), expression, container, info, globals);
			HashVector refs = new HashVector();
			// Each referenced formula is parsed first, which also hands it to the converter before
			// this formula, and its isGlobal marks this one global as well.
			for (int i = 0; i < info.refFormula.size(); i++)
			{
				String ref = (String) info.refFormula.elementAt(i);
				JetRptFormula f = container.getFormula(ref);
				f.parseFormula(converter);
				refs.put(ref, f);
				if (f.formulainfo.isGlobal)
					info.isGlobal = true;
			}
			syntaxTree.setFormulaList(refs);
			// The global variables this formula declares are recorded in the container's table, so
			// formulas parsed later can use them.
			if (globals != null)
				registerGlobals(syntaxTree, globals);
			info.formulatype.setDataType(syntaxTree.getDataType() < 0 ? DataTypeDef.UNKNOWN : syntaxTree.getDataType());
			// A formula with no fields, formulas or system variables and no global state gives the
			// same value for every record, so it is marked CONSTANT.
			if (info.refDBfield.isEmpty() && info.refFormula.isEmpty() && info.getRefSysVars().isEmpty() && !info.isGlobal)
				info.formulatype.setAttr(FormulaType.CONSTANT);
			info.parseOK = true;
			formulainfo = info;
			DbColDesc d = DataType.toDbColDesc(info.formulatype.getDataType(), -1, -1);
			d.setColName(getName());
			// A column description that was set earlier is kept, and the new one is used only when
			// there is none yet.
			if (colDesc == null)
				colDesc = d;
			parsed = true;
		}
		finally
		{
			// The finally block removes the name even when parsing throws, so a failed parse does
			// not block the formula on a later attempt on this thread.
			active.remove(getName());
		}
		if (converter != null)
			converter.addFormula(this);
	}

	/**
	 * Only top-level statements of type 1 are searched, and each global variable is put in the
	 * table under its name with its data type.
	 */
	private static void registerGlobals(FormulaSymbol tree, VarsTable globals)
	{
		java.util.ArrayList statements = tree.getStatements();
		for (int i = 0; i < statements.size(); i++)
		{
			Symbol s = (Symbol) statements.get(i);
			java.util.ArrayList vars = s.getType() == 1 ? ((jet.formula.syntaxtree.Statement) s).getVariables() : null;
			for (int j = 0; vars != null && j < vars.size(); j++)
			{
				jet.formula.syntaxtree.Variable v = (jet.formula.syntaxtree.Variable) vars.get(j);
				if (v.isGlobal())
					globals.put(v.getName(), Integer.valueOf(v.getDataType()));
			}
		}
	}

	/** The Java method of the formula, as FormulatoJava puts it in the class. */
	public String createJavaCode()
	{
		return syntaxTree.createJavaCode();
	}

	/** The formula's value computed on its syntax tree (constants and variables only). */
	public DbValue evaluate()
	{
		return syntaxTree.evaluate();
	}

	public DbColDesc getColDesc()
	{
		return colDesc;
	}

	public void setColDesc(DbColDesc desc)
	{
		this.colDesc = desc;
	}

	private Vector refs(Vector v)
	{
		return v == null ? new Vector() : v;
	}

	/**
	 * Gives the FormulaInfo's own vector rather than a copy when one exists, so changes to the
	 * result change the info; a new empty vector is given when there is none.
	 */
	public Vector getRefDbFld()
	{
		return formulainfo == null ? new Vector() : refs(formulainfo.refDBfield);
	}

	public Vector getRefFormuFld()
	{
		return formulainfo == null ? new Vector() : refs(formulainfo.refFormula);
	}

	public Vector getRefParamFld()
	{
		return formulainfo == null ? new Vector() : refs(formulainfo.refParameter);
	}

	/** The group names of the summaries the formula uses. */
	public Vector getGroupByVector()
	{
		// Each group name appears once in order of first use, and summaries without a group add
		// nothing.
		Vector v = new Vector();
		if (formulainfo != null)
		{
			for (int i = 0; i < formulainfo.refAggregation.size(); i++)
			{
				String g = ((Aggregation) formulainfo.refAggregation.elementAt(i)).getAggDesc().groupName;
				if (g != null && !v.contains(g))
					v.addElement(g);
			}
		}
		return v;
	}

	/** The full group names (with the special function of dynamic summaries) of its summaries. */
	public Vector getFullGroup()
	{
		Vector v = new Vector();
		if (formulainfo != null)
		{
			for (int i = 0; i < formulainfo.refAggregation.size(); i++)
			{
				String g = ((Aggregation) formulainfo.refAggregation.elementAt(i)).getAggDesc().getFullGroupName();
				if (g != null && !v.contains(g))
					v.addElement(g);
			}
		}
		return v;
	}

	public boolean isConstant()
	{
		return formulainfo != null && formulainfo.formulatype.getAttr() == FormulaType.CONSTANT;
	}

	public boolean isGlobal()
	{
		return formulainfo != null && formulainfo.isGlobal;
	}

	public boolean isSumFormula()
	{
		// A formula counts as a summary when its type is marked as a sum or when it uses any
		// aggregation.
		return formulainfo != null && (formulainfo.formulatype.IsSum() || !formulainfo.refAggregation.isEmpty());
	}

	public boolean isNextPrev()
	{
		return formulainfo != null && formulainfo.isNextPrev();
	}

	public boolean isNoRecordCalled()
	{
		return formulainfo != null && formulainfo.isNoRecordCalled();
	}

	public boolean usePageVars()
	{
		return formulainfo != null && formulainfo.isUsePageVar();
	}

	public boolean useSysVars()
	{
		return formulainfo != null && formulainfo.isSysVar();
	}

	/**
	 * Runs the formula's method of the compiled class on its current environment and puts the
	 * value into the record's cell of the formula's name, when it has one.
	 */
	public DbValue exec(JavaFormula javaFormula)
	{
		// The compiled method may give back the record's cell itself, and then the cell is not
		// copied onto itself; a record with no cell of this name just gets the value returned.
		DbValue value = execConstFML(javaFormula);
		DbValue cell = javaFormula.cell(getName());
		if (cell != null && cell != value)
			cell.set(value);
		return value;
	}

	/** Runs the formula's method of the compiled class and gives its value. */
	public DbValue execConstFML(JavaFormula javaFormula)
	{
		// The previous running formula is saved and then restored in finally, so when one formula
		// runs another, the outer one becomes current again after the inner one returns.
		JetRptFormula previous = javaFormula.getCurrentExecutingFormula();
		javaFormula.setCurrentExecutingFormula(this);
		try
		{
			return javaFormula.run(JavaFormula.methodName(getName()));
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			// A runtime exception from the formula's method is thrown again as it is, and a
			// checked one is wrapped in IllegalStateException with the formula's name as the
			// message.
			Throwable t = e.getTargetException();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(getName(), t);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(getName(), e);
		}
		finally
		{
			javaFormula.setCurrentExecutingFormula(previous);
		}
	}

	public String toString()
	{
		return getName() + " = " + expression;
	}
}
