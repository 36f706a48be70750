/*
 * Collects, for each formula, the results of parsing that later stages read. FormulaParser appends
 * the names of referenced fields, formulas and parameters to the public Vectors, each name once,
 * and records system variables through addRefSysVar. The boolean flags are plain state that
 * callers set; only addRefSysVar sets one flag from another. clone returns a copy whose lists and
 * nested objects can change without changing the original.
 */
package jet.formula;

import java.util.Vector;

/**
 * What parsing tells of a formula: the names it refers to (database fields, other formulas,
 * parameters, system variables, summaries), its type, and how it must be run (whether it uses
 * global variables, page variables, the next or previous record, or the no-record state).
 */
public class FormulaInfo implements Cloneable
{
	public FormulaType formulatype = new FormulaType();
	public Vector refDBfield = new Vector();
	public Vector refFormula = new Vector();
	public Vector refParameter = new Vector();
	/** Aggregation of each summary the formula uses. */
	public Vector refAggregation = new Vector();
	/** Names of the system variables used, upper case (PAGENUMBER, TOTALRECORDS ...). */
	private Vector refSysVars = new Vector();
	/** The summary of a summary formula, or null. */
	public AggDesc aggdesc;
	/** The formula as an SQL where tree, when it can be written so; else null. */
	public SqlwNode root;
	/**
	 * Set by FormulaParser when the formula declares a global variable or uses a global variable
	 * of another formula.
	 */
	public boolean isGlobal;
	public boolean isGroupby;
	public boolean parseOK;
	private boolean useSysVar;
	private boolean usePageVar;
	private boolean nextPrev;
	private boolean noRecordCalled;

	public boolean isSysVar()
	{
		return useSysVar;
	}

	public void setUseSysVar(boolean b)
	{
		useSysVar = b;
	}

	public boolean isUsePageVar()
	{
		return usePageVar;
	}

	public void setUsePageVar(boolean b)
	{
		usePageVar = b;
	}

	public boolean isNextPrev()
	{
		return nextPrev;
	}

	public void setNextPrev(boolean b)
	{
		nextPrev = b;
	}

	public boolean isNoRecordCalled()
	{
		return noRecordCalled;
	}

	public void setIsNoRecordCalled(boolean b)
	{
		noRecordCalled = b;
	}

	public Vector getRefSysVars()
	{
		return refSysVars;
	}

	/** Records the use of a system variable; the page ones make the formula a page formula. */
	public void addRefSysVar(String name)
	{
		// Names are stored in upper case, so "pageNumber" and "PAGENUMBER" are recorded once and
		// isSysVarReferred matches in any case.
		name = name.toUpperCase();
		if (!refSysVars.contains(name))
			refSysVars.addElement(name);
		useSysVar = true;
		// Only the two page number variables set usePageVar, and addRefSysVar never clears it; a
		// formula that uses RecordNumber alone stays a non-page formula.
		if (name.equals("PAGENUMBER") || name.equals("GLOBALPAGENUMBER"))
			usePageVar = true;
	}

	public boolean isSysVarReferred(String name)
	{
		return refSysVars.contains(name.toUpperCase());
	}

	/** A copy whose lists, type and summaries can be changed without changing this one. */
	public Object clone()
	{
		try
		{
			// super.clone copies root and the flags as they are, so root is shared with the copy;
			// the lines below replace the members that can change.
			FormulaInfo fi = (FormulaInfo) super.clone();
			fi.formulatype = (FormulaType) formulatype.clone();
			fi.refDBfield = (Vector) refDBfield.clone();
			fi.refFormula = (Vector) refFormula.clone();
			fi.refParameter = (Vector) refParameter.clone();
			fi.refSysVars = (Vector) refSysVars.clone();
			// Each Aggregation is cloned one by one; the other Vector copies still share their
			// elements with this object.
			fi.refAggregation = new Vector();
			for (int i = 0; i < refAggregation.size(); i++)
				fi.refAggregation.addElement(((Aggregation) refAggregation.elementAt(i)).clone());
			if (aggdesc != null)
				fi.aggdesc = (AggDesc) aggdesc.clone();
			return fi;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
