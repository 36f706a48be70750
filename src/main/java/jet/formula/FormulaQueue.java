/*
 * Holds the computation queues that another component fills and the report engine reads. Every
 * queue is a Vector that rejects duplicates by equals, so a formula added twice keeps its first
 * position. Pass numbers above 1 share the queue of pass 1. Queues for each group level live in
 * arrays that grow on demand through setGroupSize, which both the adders and the getters call, so
 * a getter returns a queue, never null, for any level that is not negative.
 */
package jet.formula;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The formulas of a report's data container in the order and at the place they are computed
 * (filled by RptFormulaContainer): per record in pass 0 or 1 (pass 1 formulas need the summaries
 * of pass 0); once, for constant formulas; per section, for page level formulas (sections map to
 * a Vector of formulas); per group, for summary formulas and for global formulas computed in group
 * headers or footers; and the formulas of the where clause. Group queues are indexed by the
 * group's level, 0 for the whole report.
 */
public class FormulaQueue
{
	private Vector[] byRecord = {new Vector(), new Vector()};
	private Vector constFormulas = new Vector();
	private Vector containerQueue = new Vector();
	private Vector whereFormulas = new Vector();
	private Hashtable sectionQueue = new Hashtable();
	/** By pass, then group level: the summary formulas. */
	private Vector[][] sumFormulas = new Vector[2][0];
	/** By pass, then group level: the summaries (Aggregation) the group computes. */
	private Vector[][] sumFunctions = new Vector[2][0];
	/**
	 * By group level: the global formulas of the group headers; globalFSum below holds the same
	 * for footers.
	 */
	private Vector[] globalHSum = new Vector[0];
	private Vector[] globalFSum = new Vector[0];
	/** Formula name to the group index of a dynamic summary. */
	private Hashtable formulaToGroupIdx = new Hashtable();
	/**
	 * The number of group levels asked for so far; the arrays can be longer, since grow never
	 * shrinks them.
	 */
	private int groupSize;
	private boolean summaryReferenced;

	/** Makes room for queues of the number of group levels, keeping those already filled. */
	public void setGroupSize(int size)
	{
		// groupSize follows the argument even when it is smaller, but grow keeps longer arrays, so
		// queues that are already filled are never dropped.
		groupSize = size;
		for (int p = 0; p < 2; p++)
		{
			sumFormulas[p] = grow(sumFormulas[p], size);
			sumFunctions[p] = grow(sumFunctions[p], size);
		}
		globalHSum = grow(globalHSum, size);
		globalFSum = grow(globalFSum, size);
	}

	private static Vector[] grow(Vector[] queues, int size)
	{
		// Returns the same array when it is long enough; otherwise copies the old slots and gives
		// each new slot an empty Vector, so no level holds null.
		if (queues.length >= size)
			return queues;
		Vector[] n = new Vector[size];
		System.arraycopy(queues, 0, n, 0, queues.length);
		for (int i = queues.length; i < size; i++)
			n[i] = new Vector();
		return n;
	}

	public int getGroupSize()
	{
		return groupSize;
	}

	private static void add(Vector v, JetRptFormula f)
	{
		// Duplicates are found by equals on the formula, so a formula queued twice keeps its first
		// place.
		if (!v.contains(f))
			v.addElement(f);
	}

	/** Pass 0 or 1; a later pass counts as pass 1. */
	public void addByRecordFormula(JetRptFormula f, int pass)
	{
		// Any pass above 0 goes to index 1: pass 2 and pass 5 share one queue.
		add(byRecord[pass > 0 ? 1 : 0], f);
	}

	public Vector getByRecordQueue(int pass)
	{
		return byRecord[pass > 0 ? 1 : 0];
	}

	public void addConstFmlQueue(JetRptFormula f)
	{
		add(constFormulas, f);
	}

	public Vector getConstFmlQueue()
	{
		return constFormulas;
	}

	/** A page level formula with no section of its own. */
	public void addContainerQueue(JetRptFormula f)
	{
		add(containerQueue, f);
	}

	public Vector getContainerQueue()
	{
		return containerQueue;
	}

	public void addFWhere(JetRptFormula f)
	{
		add(whereFormulas, f);
	}

	public Vector getFWhere()
	{
		return whereFormulas;
	}

	/**
	 * Queues a page level formula in each section it is placed in: formulaToSection maps formula
	 * names to a section or a Vector of sections.
	 */
	public void putSectionQueue(JetRptFormula f, Hashtable formulaToSection)
	{
		// A formula with no entry in the map, or a null map, is queued in no section.
		Object sections = formulaToSection == null ? null : formulaToSection.get(f.getName());
		if (sections == null)
			return;
		// A single section value counts as a list of one; each section gets its Vector on first
		// use.
		Vector list = sections instanceof Vector ? (Vector) sections : null;
		int n = list == null ? 1 : list.size();
		for (int i = 0; i < n; i++)
		{
			Object section = list == null ? sections : list.elementAt(i);
			Vector v = (Vector) sectionQueue.get(section);
			if (v == null)
				sectionQueue.put(section, v = new Vector());
			add(v, f);
		}
	}

	public Hashtable getSectionQueue()
	{
		return sectionQueue;
	}

	/** The names of the page level formulas (those queued by section or for the container). */
	public Vector getPageLevelFormulaNames()
	{
		Vector names = new Vector();
		// Hashtable enumeration order is not defined, so the order of the names is not fixed; a
		// name found in several sections is kept once.
		for (java.util.Enumeration e = sectionQueue.elements(); e.hasMoreElements();)
			addNames(names, (Vector) e.nextElement());
		addNames(names, containerQueue);
		return names;
	}

	private static void addNames(Vector names, Vector formulas)
	{
		for (int i = 0; i < formulas.size(); i++)
		{
			String name = ((JetRptFormula) formulas.elementAt(i)).getName();
			if (!names.contains(name))
				names.addElement(name);
		}
	}

	/** A summary formula of the pass, at the group level; groupSize is the number of levels. */
	public void addSumFormula(JetRptFormula f, int pass, int groupIdx, int groupSize)
	{
		// Only grows the arrays; a smaller groupSize leaves the queues as they are, and
		// getSumFmlQueue then grows them to cover groupIdx.
		if (groupSize > this.groupSize)
			setGroupSize(groupSize);
		add(getSumFmlQueue(pass, groupIdx), f);
	}

	/** Pass 0 or 1 (a later pass counts as 1). */
	public Vector getSumFmlQueue(int pass, int groupIdx)
	{
		if (groupIdx >= groupSize)
			setGroupSize(groupIdx + 1);
		return sumFormulas[pass > 0 ? 1 : 0][groupIdx];
	}

	/**
	 * A summary of the pass (0, or 1 for any later pass) computed by the group at the level;
	 * groupSize is the number of levels. A level outside them throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addSumFunction(Aggregation aggregation, int pass, int groupIdx, int groupSize)
	{
		if (groupSize > this.groupSize)
			setGroupSize(groupSize);
		Vector v = sumFunctions[pass > 0 ? 1 : 0][groupIdx];
		// Two summaries count as the same when their AggDesc texts match, so an equal summary
		// added again is ignored even if it is a different Aggregation object.
		for (int i = 0; i < v.size(); i++)
			if (((Aggregation) v.elementAt(i)).getAggDesc().toString().equals(aggregation.getAggDesc().toString()))
				return;
		v.addElement(aggregation);
	}

	/** The summaries (Aggregation) of the pass computed by the group at the level. */
	public Vector getSumFuncQueue(int pass, int groupIdx)
	{
		if (groupIdx >= groupSize)
			setGroupSize(groupIdx + 1);
		return sumFunctions[pass > 0 ? 1 : 0][groupIdx];
	}

	/** A global formula computed in the group header at the level. */
	public void addGlobalHSumQueue(JetRptFormula f, int groupIdx, int groupSize)
	{
		// Grows to the larger of the given count and groupIdx + 1, so the index is always in range
		// below.
		if (Math.max(groupSize, groupIdx + 1) > this.groupSize)
			setGroupSize(Math.max(groupSize, groupIdx + 1));
		add(globalHSum[groupIdx], f);
	}

	public Vector getGlobalHSumQueue(int groupIdx)
	{
		if (groupIdx >= groupSize)
			setGroupSize(groupIdx + 1);
		return globalHSum[groupIdx];
	}

	/** A global formula computed in the group footer at the level. */
	public void addGlobalFSumQueue(JetRptFormula f, int groupIdx, int groupSize)
	{
		if (Math.max(groupSize, groupIdx + 1) > this.groupSize)
			setGroupSize(Math.max(groupSize, groupIdx + 1));
		add(globalFSum[groupIdx], f);
	}

	public Vector getGlobalFSumQueue(int groupIdx)
	{
		if (groupIdx >= groupSize)
			setGroupSize(groupIdx + 1);
		return globalFSum[groupIdx];
	}

	/** A dynamic summary formula and the index of the group it is taken by. */
	public void addFmlToGroupIdx(JetRptFormula f, int groupIdx)
	{
		// A later call for the same name replaces the earlier index.
		formulaToGroupIdx.put(f.getName(), Integer.valueOf(groupIdx));
	}

	/** The group index of a dynamic summary formula, or -1. */
	public int getGroupIdx(String formulaName)
	{
		Integer i = (Integer) formulaToGroupIdx.get(formulaName);
		return i == null ? -1 : i.intValue();
	}

	public boolean hasSummaryReferncedFml()
	{
		return summaryReferenced;
	}

	public void setHasSummaryReferncedFml(boolean b)
	{
		summaryReferenced = b;
	}
}
