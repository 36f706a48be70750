/*
 * Accumulates the source of generated methods: each addFormula call appends the formula's
 * createJavaCode text to a buffer, and getJavaCode wraps that buffer in a class declaration.
 * Formulas are kept once per name, and the order in which they are added fixes the order of the
 * methods in the class.
 */
package jet.formula;

import java.util.Vector;

/**
 * Collects the Java code of parsed formulas into the source of one class: a subclass of
 * JavaFormula with one method per formula (see JetRptFormula.parseFormula). The class name is
 * given; an empty one gives a converter whose code is not used.
 */
public class FormulatoJava
{
	private String className;
	private Vector formulas;
	private StringBuffer methods = new StringBuffer();

	/** formulas, when not null, collects the formulas added, in order. */
	public FormulatoJava(String className, Vector formulas)
	{
		this.className = className;
		// The caller's Vector is kept, not copied, so addFormula skips any formula it already
		// holds, and that formula's method is never written.
		this.formulas = formulas == null ? new Vector() : formulas;
	}

	public String getClassName()
	{
		return className;
	}

	public Vector getFormulas()
	{
		return formulas;
	}

	/** Adds the formula's method, once per formula name. */
	public void addFormula(JetRptFormula formula)
	{
		for (int i = 0; i < formulas.size(); i++)
			if (((JetRptFormula) formulas.elementAt(i)).getName().equals(formula.getName()))
				return;
		formulas.addElement(formula);
		methods.append("\n").append(formula.createJavaCode()).append("\n");
	}

	/** The source of the class, in the default package when the name has no package. */
	public String getJavaCode()
	{
		String pkg = "", simple = className;
		int dot = className.lastIndexOf('.');
		// dot > 0 splits "a.b.Calc" into package a.b and class Calc; a name without a dot stays
		// whole.
		if (dot > 0)
		{
			pkg = "package " + className.substring(0, dot) + ";\n\n";
			simple = className.substring(dot + 1);
		}
		return pkg + "import jet.connect.DbValue;\n\npublic class " + simple + " extends jet.formula.JavaFormula\n{"
			+ methods + "}\n";
	}
}
