/*
 * Gathers a report's formulas and summaries from a universe and turns them into a FormulaQueue
 * that says in which pass and at which group level each one is evaluated. Formulas enter through
 * getFormula, the putFormula overloads or setFormulaWhere, and each entry also pulls in the
 * formulas it references; parseFormulas then parses them. A checkDAG call sorts the formulas so
 * that referenced formulas come before their referrers. Along the way it assigns each formula a
 * section kind and group, propagates flags along references, and queues each formula by pass and
 * group index. The branch, group-model and dynamic-summary tables given through the setters are
 * optional; without the field-to-branch table no branch names are resolved.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.groupengine.GroupModel;
import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.exception.UserException;
import jet.formula.AggDesc;
import jet.formula.Aggregation;
import jet.formula.FormulaContainer;
import jet.formula.FormulaInfo;
import jet.formula.FormulaQueue;
import jet.formula.FormulatoJava;
import jet.formula.JetRptFormula;
import jet.formula.JetRptSummary;
import jet.formula.ParamDesc;
import jet.formula.SymbolInfo;
import jet.formula.VarsTable;
import jet.report.JetRptCompDetailPanel;
import jet.report.JetRptCompFooterPanel;
import jet.report.JetRptCompGroupFooterPanel;
import jet.report.JetRptCompGroupHeaderPanel;
import jet.report.JetRptCompHeaderPanel;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptGroupFooterPanel;
import jet.report.JetRptGroupHeaderPanel;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptReportFooterPanel;
import jet.report.JetRptReportHeaderPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDBField;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.FormulaHasGrammarError;
import jet.util.HashVector;

public class RptFormulaContainer implements FormulaContainer {
	/**
	 * Every resource lookup goes through the universe, always with whereClause and guiInfo as its
	 * first two arguments.
	 */
	private JetUUniverse universe;
	private String whereClause;
	private String guiInfo;
	/**
	 * Working set. elementAt gives a name key, get(key) gives the JetRptFormula, and Elements
	 * enumerates the formulas themselves.
	 */
	private HashVector formulas = null;
	/**
	 * Formulas registered through setFormulaWhere, kept apart from formulas and null until the
	 * first such call; addSummaryFunction reads them when a queue is filled.
	 */
	private HashVector savedFormulas = null;
	/**
	 * Parameter name to ParamDesc, set by checkDAG; wherever a group name matches a key, the
	 * parameter's value is used in its place.
	 */
	private Hashtable parameters = null;
	/**
	 * Variable table used while formulas parse; parseFormulas replaces it with the table it was
	 * given.
	 */
	private VarsTable gVarTable = new VarsTable();
   /**
    * Formula name to its JetRptSection, or to a Vector of sections when the formula is placed in
    * several; it is always a clone of the caller's table.
    */
   private Hashtable formulaToSection = null;
	/**
	 * Group names by group index; positions found in this vector are the group levels handed to
	 * the queue.
	 */
	private Vector groupOrder;
	/**
	 * Upper-case names passed to setFormulaWhere, in call order; created together with
	 * savedFormulas.
	 */
	private Vector pendingNames;
	/**
	 * Field name to branch name; while it is null, branch names are never resolved.
	 */
	private Hashtable fieldToGroup;
	/**
	 * Cache of resolved branch names by upper-case formula name, created and filled by
	 * resolveGroupName.
	 */
	private Hashtable formulaToBranch;
	/**
	 * Branch name to group index; a summary moves to its branch's own index when that index names
	 * the same group.
	 */
	private Hashtable branchToGroupIdx;
	/**
	 * Formulas that sit in no section, mapped to a GroupStructionInfo naming their group or to
	 * another value that means REPORT; such formulas count as header formulas.
	 */
	private Hashtable formulaWithoutSection;
	/**
	 * Names of dynamic summaries, which fillGroupedQueue also queues at their owner's group index.
	 */
	private Vector dynamicSummaries;
	/**
	 * Head of a chain of group models that is walked through nextToMe.
	 */
	private GroupModel groupModel;
	/**
	 * Group index given to report-level summaries and globals; -1 means there is none.
	 */
	private int rootGMIdx=-1;

	public RptFormulaContainer(JetUUniverse universe, String guiInfo) {
		whereClause = "";

		this.universe = universe;
		this.guiInfo = guiInfo;

		formulas = new HashVector();
	}

	public RptFormulaContainer(JetUUniverse universe, String w, String g) {
		this(universe, g);

		whereClause = w;
	}

	/**
	 * These setters keep the caller's tables by reference, so changes the caller makes later are
	 * seen by the next checkDAG run.
	 */
	public void setFldToBranch(Hashtable h) {
		fieldToGroup = h;
	}

	public void setBranchToGroupIdx(Hashtable h) {
		branchToGroupIdx = h;
	}

	public void setFmlWithoutSec(Hashtable h) {
		formulaWithoutSection = h;
	}

	public void setDynamicSummary(Vector v) {
		dynamicSummaries = v;
	}

	public void setGroupModel(GroupModel gm) {
		groupModel = gm;
	}

	public void setRootGMIdx(int i) {
		rootGMIdx = i;
	}

	public Hashtable getFormulaToBranch() {
		return formulaToBranch;
	}

	/**
	 * Returns the SymbolInfo of the parameter resource with this name; the name is expected to
	 * resolve to a JetUParameter.
	 */
	public SymbolInfo getParameterType(String s) {
		JetUParameter juparameter = getParameterResource(s);

		return juparameter.getInfo();
	}

	private JetUParameter getParameterResource(String s) {
		JetUResourceEntity juresourceentity = getResourceByName(s);

		if (juresourceentity instanceof JetUParameter)
			return (JetUParameter) juresourceentity;
		else
			return null;
	}

	public VarsTable getGVarTable() {
		return gVarTable;
	}

	public void setGVarTable(VarsTable varstable) {
		gVarTable = varstable;
	}

	public HashVector getFormulas() {
		return formulas;
	}

	public boolean containsReal(String realName) {
		return formulas.contains(realName);
	}

	public DbColDesc getSQLType(String s) {
		return (universe.getSQLType(whereClause, s));
	}

	/**
	 * Returns a column description only for a database field; any other resource kind, or an
	 * unknown name, gives null.
	 */
	public DbColDesc getDbSQLType(String s) {
		JetUResourceEntity resource = getResourceByName(s);

		if (resource instanceof JetUDBField) {
			return resource.getColDesc();
		} else
			return null;
	}

	/**
	 * Parses against a fresh, empty variable table, which then becomes gVarTable.
	 */
	public void parseFormulas(boolean flag) throws FormulaRingException, ParseFormulaFailedException {
		VarsTable varstable = new VarsTable();

		varstable.clear();
		parseFormulas(flag, varstable);
	}

	public void parseFormulas(boolean flag, VarsTable varstable) throws FormulaRingException,
		ParseFormulaFailedException {
		boolean flag1 = true;
		Enumeration enumeration = null;

		if (formulas != null) {
			if (flag) {
				enumeration = formulas.Elements();

				// clearUp runs on the old table, before setGVarTable below replaces it.
				gVarTable.clearUp();

				// With flag set, every formula's parse status is reset before parsing.
				while (enumeration.hasMoreElements())
					((JetRptFormula) enumeration.nextElement()).setParseStatus(false);
			}

			try {
				Vector v1 = new Vector();
				FormulatoJava formulatojava = new FormulatoJava("fmlwhere", null);

				// From here on, formulas parse against the supplied table.
				setGVarTable(varstable);

				// Up to two passes over all formulas. An error in the first pass only clears
				// flag1; if any occurred, every formula is parsed again and only errors from the
				// second pass are collected. Example: a formula that fails in pass 0 and parses in
				// pass 1 is not reported.
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < formulas.size(); j++) {
						try {
							// elementAt yields the name, and getFormula returns the stored formula
							// for it.
							getFormula((String) formulas.elementAt(j)).parseFormula(formulatojava);
						} catch (FormulaSyntaxErrorException formulasyntaxerrorexception) {
							if (i == 0)
								flag1 = false;
							else
								v1.addElement(formulasyntaxerrorexception);
						}
					}

					// flag1 is never set back to true, so the second pass runs whenever the first
					// pass had any error.
					if (flag1)
						break;
				}

				// The exception built here is caught just below and only logged at level 2, so
				// callers of this method do not receive it.
				if (v1.size() > 0) {
					throw new ParseFormulaFailedException(v1);
				}
			} catch (ParseFormulaFailedException parseformulafailedexception) {
				if (JRLog.isError(2))
					JRLog.error(2, parseformulafailedexception);
			}
		}
	}

	public JetUResourceEntity getResourceByName(String realName) {
		return universe.getResourceByName(whereClause, guiInfo, realName);
	}

	/**
	 * Maps each upper-case DB field name that any formula references to its JetUDBField. A
	 * reference that is unknown or not a DB field throws CannotFindFrmlRefFld naming the formula
	 * and the field; the same field from two formulas keeps one entry.
	 */
	public Hashtable getRefDbFlds() throws CannotFindFrmlRefFld, FormulaHasGrammarError {
		JetRptFormula formula = null;
		Hashtable hashtable = new Hashtable();
		java.util.Enumeration enumeration;
		String name;
		
		for (enumeration = formulas.keys(); enumeration.hasMoreElements();) {
			name = (String) enumeration.nextElement();

			formula = (JetRptFormula) formulas.get(name);

			Vector vector = formula.getRefDbFld();
			int j = vector.size();

			for (int k = 0; k < j; k++) {
				String s = ((String) vector.elementAt(k)).toUpperCase();
				
				JetUResourceEntity fld = universe.getResourceByName(whereClause, guiInfo, s);

				if (fld == null || !(fld instanceof JetUDBField))
					throw new CannotFindFrmlRefFld(formula.name.get(), s);

				hashtable.put(s, fld);
			}
		}

		return hashtable;
	}

	/**
	 * Throws CannotFindFrmlRefFld for an unknown field. A field name that appears a second time is
	 * listed only once.
	 */
	public Vector getNameOfRefDbFlds() throws CannotFindFrmlRefFld, FormulaHasGrammarError {
		Vector namesVector = null;
		JetRptFormula formula = null;
		namesVector = new Vector();
		java.util.Enumeration enumeration;
		String name;

		for (enumeration = formulas.keys(); enumeration.hasMoreElements();) {
			name = (String) enumeration.nextElement();

			formula = (JetRptFormula) formulas.get(name);

			Vector vector = formula.getRefDbFld();
			int j = vector.size();

			for (int k = 0; k < j; k++) {
				String s = ((String) vector.elementAt(k)).toUpperCase();
				
				JetUResourceEntity resource = universe.getResourceByName(whereClause, guiInfo, s);

				if ((resource == null) || (!(resource instanceof JetUDBField)))
					throw new CannotFindFrmlRefFld(formula.name.get(), s);

				// contains keeps the first occurrence, so names appear in the order in which
				// formulas first reference them.
				if (!namesVector.contains(s))
					namesVector.addElement(s);
			}
		}

		return namesVector;
	}

	/**
	 * Collects upper-case DB field names referenced by formulas without looking them up.
	 * Duplicates are kept, and the result is null, not empty, when no formula references a field.
	 */
	public Vector getRefDbFldsNameOnly() {
		JetRptFormula formula = null;
		Vector vector1 = null;
		java.util.Enumeration enumeration;
		String name;
		
		for (enumeration = formulas.keys(); enumeration.hasMoreElements();) {
			name = (String) enumeration.nextElement();
			
			formula = (JetRptFormula) formulas.get(name);

			Vector vector = formula.getRefDbFld();
			int j = vector.size();

			for (int k = 0; k < j; k++) {
				String s2 = ((String) vector.elementAt(k)).toUpperCase();

				if (vector1 == null)
					vector1 = new Vector(1);

				vector1.addElement(s2);
			}
		}

		return vector1;
	}

	/**
	 * Maps the upper-case parameter names that formulas reference to their JetUParameter. An
	 * unknown name or a non-parameter resource throws CannotFindFrmlRefFld with the formula's key
	 * and the parameter name.
	 */
	public Hashtable getRefParameters() throws CannotFindFrmlRefFld {
		Hashtable hashtable = new Hashtable();
		java.util.Enumeration enumeration;
		String name;
		
		for (enumeration = formulas.keys(); enumeration.hasMoreElements();) {
			name = (String) enumeration.nextElement();
			JetRptFormula rptformula = (JetRptFormula) formulas.get(name);

			Vector vector = rptformula.getRefParamFld();
			int j = vector.size();

			for (int i = 0; i < j; i++) {
				String s1 = ((String) vector.elementAt(i)).toUpperCase();

				JetUResourceEntity resource = universe.getResourceByName(whereClause, guiInfo, s1);

				if (resource == null || !(resource instanceof JetUParameter))
					throw new CannotFindFrmlRefFld(name, s1);

				hashtable.put(s1, resource);
			}
		}

		return hashtable;
	}

	/**
	 * Returns upper-case parameter names in reference order, duplicates included, or null when no
	 * formula references a parameter; no lookup is done.
	 */
	public Vector getRefParameterNames() {
		JetRptFormula formula = null;
		Vector vector1 = null;
		java.util.Enumeration enumeration;
		String name;
		
		for (enumeration = formulas.keys(); enumeration.hasMoreElements();) {
			name = (String) enumeration.nextElement();
			formula = (JetRptFormula) formulas.get(name);
		
			java.util.Vector vector = formula.getRefParamFld();
			int j = vector.size();

			for (int k = 0; k < j; k++) {
				if (vector1 == null) {
					vector1 = new java.util.Vector(1);
				}
				vector1.addElement(((String) vector.elementAt(k)).toUpperCase());	
			}
		}

		return vector1;
	}

	/**
	 * Returns the stored formula. Otherwise it builds one from the universe resource and stores it
	 * together with the formulas it references. Returns null when the name is unknown or not a
	 * formula resource. The cache is checked with the name as given, while new entries are stored
	 * under the upper-case name.
	 */
	public JetRptFormula getFormula(String realName) {
		JetRptFormula rptformula = (JetRptFormula) formulas.get(realName);
		if (rptformula == null) {
			JetUResourceEntity juresourceentity = universe.getResourceByName(whereClause, guiInfo, realName);

			if (juresourceentity != null && (juresourceentity instanceof JetUFormulaInterface))
				return putFormula(realName, (JetUFormulaInterface) juresourceentity);
		} else {
			return rptformula;
		}

		return null;
	}

	/**
	 * Stores the formula under its own name; realName is not read. An existing entry for that name
	 * is left unchanged, which also ends recursion between formulas that reference each other.
	 * With A referencing B and B referencing A, storing A builds B, and B's reference back to A
	 * finds A already stored.
	 */
	public void putFormula(String realName, JetRptFormula rptformula) {
		String name = rptformula.name.get();
		if (formulas.containsKey(name))
			return;

		// Stored before its references are followed, so a reference cycle finds this formula
		// already present.
		formulas.put(name, rptformula);
		JetUResourceEntity resource = universe.getResourceByName(whereClause, guiInfo, name);

		if (resource == null || !(resource instanceof JetUFormulaInterface))
			return;

		// Follows the universe's list of formula references; names that do not resolve to a
		// formula resource are skipped.
		Vector vector1 = ((JetUFormulaInterface) resource).getRefFormuFld();
		int j = vector1.size();

		for (int i = 0; i < j; i++) {
			String s2 = (String) vector1.elementAt(i);

			JetUResourceEntity resource1 = universe.getResourceByName(whereClause, guiInfo, s2);

			if (resource1 == null || !(resource1 instanceof JetUFormulaInterface))
				continue;

			putFormula(s2, (JetUFormulaInterface) resource1);
		}

	}

	public JetRptFormula putFormula(String realName, JetUFormulaInterface ufi) {
		// On this path keys are always upper case; a resource named total is stored and named
		// TOTAL.
		String uname = realName.toUpperCase();

		JetRptFormula rptformula = (JetRptFormula) formulas.get(uname);
		if (rptformula == null) {
			int i = 0;

			// A summary becomes a JetRptSummary built from its function, field and group-by field,
			// and its SQL type is kept in i for the DECIMAL check below; other formula resources
			// leave i at 0.
			if (ufi instanceof JetUSummary) {
				JetUSummary jusummary = (JetUSummary) ufi;
				i = jusummary.getSqlType();

				rptformula = new JetRptSummary();
				rptformula.setDataSource(this);

				rptformula.setName(uname);

				// A non-empty spec function key selects the four-argument setExpression, which
				// also receives that key.
				String fullGroupBy = jusummary.getSpecFuncKey();

				if (fullGroupBy != null && fullGroupBy.length() > 0)
					((JetRptSummary) rptformula).setExpression(jusummary.getFunction(),
						jusummary.getFieldName(), jusummary.getGroupByFld(), fullGroupBy);
				else
					((JetRptSummary) rptformula).setExpression(jusummary.getFunction(),
						jusummary.getFieldName(), jusummary.getGroupByFld());
			} else {
				rptformula = new JetRptFormula(uname, ufi.getExpression(), this);
			}
			// The formula works on a clone of the universe's FormulaInfo, so the DECIMAL changes
			// below are made on that clone.
			rptformula.formulainfo = (FormulaInfo) ufi.getFormulaInfo().clone();

			// Only a summary whose SQL type is DECIMAL marks its aggregations, and its own
			// aggregation descriptor when present, with that sum type.
			if (i == Types.DECIMAL) {
				java.util.Vector v = rptformula.formulainfo.refAggregation;

				for (int m = 0; m < v.size(); m++)
					((Aggregation) v.elementAt(m)).getAggDesc().setSumSqlType(i);

				if (rptformula.formulainfo.aggdesc != null)
					rptformula.formulainfo.aggdesc.setSumSqlType(i);
			}
			// The column description is cloned and renamed to the upper-case formula name before
			// it is attached.
			DbColDesc desc = (DbColDesc) ((JetUResourceEntity) ufi).getColDesc().clone();

			desc.setColName(uname);
			rptformula.setColDesc(desc);

			// Registration goes through putFormula(String, JetRptFormula), which also pulls in the
			// referenced formulas.
			this.putFormula(uname, rptformula);
		}
		return rptformula;
	}

	/**
	 * Adds the formula under its upper-case name, together with the referenced formulas listed in
	 * its FormulaInfo. It returns the formula already stored under that name, so null means the
	 * argument was added; an existing entry is never replaced.
	 */
	public JetRptFormula putFormula(JetRptFormula rptformula) {
		String ss = rptformula.name.get().toUpperCase();

		JetRptFormula rptformula1 = (JetRptFormula) formulas.get(ss);
		if (rptformula1 == null) {
			formulas.put(ss, rptformula);

			Vector v = rptformula.formulainfo.refFormula;
			int j = v.size();

			for (int i = 0; i < j; i++) {
				String s = (String) v.elementAt(i);
				
				JetUResourceEntity ufi = universe.getResourceByName(whereClause, guiInfo, s);

				if (ufi != null && (ufi instanceof JetUFormulaInterface))
					putFormula(s, (JetUFormulaInterface) ufi);
			}

		}

		return rptformula1;
	}

	/**
	 * Registers a formula into savedFormulas instead of formulas by swapping the working set for
	 * the duration of putFormula and then restoring it. Its referenced formulas land in
	 * savedFormulas too, and its upper-case name is queued in pendingNames for the queue-filling
	 * methods.
	 */
	public void setFormulaWhere(String s, JetUFormulaInterface ufi) {
		HashVector hashvector = formulas;

		// savedFormulas and pendingNames are created together on the first call.
		if (savedFormulas == null) {
			formulas = new HashVector();
			pendingNames = new java.util.Vector();
		} else {
			formulas = savedFormulas;
		}

		// The name is queued before putFormula runs; a name given twice is queued twice.
		pendingNames.addElement(s.toUpperCase());

		putFormula(s, ufi);
		savedFormulas = formulas;
		// Restoring the working set keeps the where-formulas out of the set that checkDAG orders
		// and queues.
		formulas = hashvector;
	}

	/**
	 * Removes by key, so the name must match the stored key exactly, including case.
	 */
	public void removeFrml(String s) {
		formulas.remove(s);
	}

	/**
	 * Orders and queues the stored formulas themselves, not a copy, so formulas is left in
	 * dependency order. It skips group assignment, and fillQueue puts every summary at group level
	 * 0; the frame argument is not read.
	 */
	public HashVector checkDAG1(java.awt.Frame frame, Hashtable hashtable, Vector vector, Hashtable hashtable1)
		throws UserException {
		// Clearing empties the previous map for anyone still holding that reference, before it is
		// replaced by a clone of the new one.
		if (formulaToSection != null)
			formulaToSection.clear();
		formulaToSection = (Hashtable) hashtable.clone();
		
		groupOrder = vector;
		parameters = hashtable1;
		HashVector allFormulas = formulas;
		this.orderFormulas(allFormulas);
		this.fillQueue(allFormulas);

		return allFormulas;
	}

	/**
	 * Same as the five-argument form without extra formulas.
	 */
	public HashVector checkDAG(java.awt.Frame frame, Hashtable hashtable, Vector vector, Hashtable hashtable1)
		throws UserException {
		return checkDAG(frame, hashtable, vector, hashtable1, null);
	}

	/**
	 * Orders a clone of the formulas, merged with those extra formulas from hashvector whose names
	 * are not yet present. It then assigns group indexes and fills a fresh queue. The stored
	 * formulas keep their order, and the ordered clone is returned.
	 */
	public HashVector checkDAG(java.awt.Frame frame, Hashtable hashtable, Vector vector, Hashtable hashtable1,
	HashVector hashvector) throws UserException {
		// The queue is replaced by an empty one whenever it exists, so entries from an earlier run
		// do not carry over.
		if (formulaQueue != null)
			formulaQueue = new FormulaQueue();
		
		if(formulaToSection != null)
			formulaToSection.clear();
		formulaToSection = (Hashtable) hashtable.clone();

		groupOrder = vector;
		parameters = hashtable1;
		HashVector allFrms = (HashVector) formulas.clone();
		
		// Extra formulas are matched by their name as stored, not upper-cased; when a name is
		// already present, the stored version is kept.
		if (hashvector != null) {
			int j1 = hashvector.size();
			int i1 = 0;

			while (i1 < j1) {
				JetRptFormula rptfrm = (JetRptFormula) hashvector.get(hashvector.elementAt(i1));
				String ss4 = rptfrm.name.get();
				if (!allFrms.containsKey(ss4)) {
					allFrms.put(ss4, rptfrm);
				}
				i1++;
			}
		}
		
		// The copy is reordered on every run, since it is taken from the stored formulas.
		orderFormulas(allFrms);

		// Must follow orderFormulas, whose readiness checks fill groupOwners through
		// assignSectionGroup; this step turns those owners into group indexes.
		assignRecordGroups(allFrms);

		// Reads formulaIndexes, which the step above has just rebuilt.
		fillGroupedQueue(allFrms);

		return allFrms;
	}

	/**
	 * Sorts the formulas so that referenced formulas come before the formulas that use them. One
	 * ready formula is moved per round. For example, if A references B and B references nothing,
	 * the result is B, A. Flags are propagated only when every formula could be placed.
	 */
	private void orderFormulas(HashVector hashvector) {
		// Collects formulas in the order they become ready, while hashvector is emptied as they
		// are taken out.
		Vector v = new Vector();

		while (hashvector.size() != 0) {
			Vector v1 = pickReadyFormulas(hashvector);

			int k = v1.size();
			int i1 = 0;

			while (i1 < k) {
				v.addElement(v1.elementAt(i1));
				i1++;
			}

			// no formula could be picked: the remaining ones reference each other
			if (v1.size() == 0 && hashvector.size() != 0) {
				// On this return the vector keeps only the formulas that could not be placed, the
				// ones already picked are not put back, and propagateFormulaFlags is skipped.
				return;
			}
		}
		
		// The emptied vector is refilled in ready order, so a forward walk meets each referenced
		// formula before its referrers.
		int j = v.size();

		for (int l = 0; l < j; l++)
			hashvector.addElement(v.elementAt(l));

		// propagateFormulaFlags walks the result backwards, from referrers to the formulas they
		// reference.
		this.propagateFormulaFlags(hashvector);
	}

	/**
	 * Takes the first ready formula in the current order and removes it. The result holds at most
	 * one formula and is empty when none is ready; each call rescans from the start, so n formulas
	 * take up to n scans.
	 */
	private Vector pickReadyFormulas(HashVector hashvector) {
		Vector vector1 = new Vector();

		int j = hashvector.size();
		int i;
		for (i = 0; i < j; i++)
			if (isReady(i, hashvector)) {
				vector1.addElement(hashvector.elementAt(i));
   			break;
      }
		j = vector1.size();

		for (i = 0; i < j; i++) {
			hashvector.removeElement(vector1.elementAt(i));
		}

		return vector1;
	}

	/**
	 * A formula is ready when none of its referenced formulas is still waiting in hashvector;
	 * references to formulas outside the set do not block it. The readiness check is also where a
	 * formula without group or section info receives them, through assignSectionGroup.
	 */
	private boolean isReady(int i, HashVector hashvector) {
		JetRptFormula rptfrm = (JetRptFormula) hashvector.get((String) hashvector.elementAt(i));

		// Runs only while expectGroup is null and GUIinfo is -1, so a formula that stays in that
		// state is assigned again on every check.
		if (rptfrm.expectGroup == null && rptfrm.GUIinfo == -1)
			assignSectionGroup(rptfrm);

		Vector v = rptfrm.getRefFormuFld();
		int k = v.size();
		for (int l = 0; l < k; l++)
			if (hashvector.contains((String) v.elementAt(l)))
				return false;

		return true;
	}

	/**
	 * Formula name to group model index; rebuilt by assignRecordGroups and read when summaries are
	 * queued.
	 */
	Hashtable formulaIndexes = new Hashtable();
	/**
	 * Formula name to the group panel or GroupStructionInfo that owns it; setGUIinfo consults it
	 * before letting a later section overwrite an earlier one.
	 */
	Hashtable groupOwners = new Hashtable();

	/**
	 * Sets GUIinfo and expectGroup from the formula's section entry. Each section in a Vector is
	 * applied in turn through setGUIinfo, so a later section may overwrite an earlier one; the
	 * owner left from an earlier run is dropped first, so the first section applied always takes
	 * effect. A formula with no section but listed in formulaWithoutSection becomes a header,
	 * GUIinfo 2, of the group its GroupStructionInfo names, or of REPORT. If formulaWithoutSection
	 * exists but lacks the formula, nothing is set; if it is null, only expectGroup becomes
	 * REPORT.
	 */
	private void assignSectionGroup(JetRptFormula rptfrm) {
		// the element of formulaToSection can be a vector.
		groupOwners.remove(rptfrm.getName());
		Object rptSection = formulaToSection.get(rptfrm.getName());

		if (rptSection != null) {
			if (rptSection instanceof java.util.Vector) {
				java.util.Vector v = (java.util.Vector) rptSection;
				for(int i=0;i<v.size();i++){
					setGUIinfo(rptfrm, (JetRptSection) v.elementAt(i));	
				}
			} else {
				setGUIinfo(rptfrm, (JetRptSection) rptSection);
			}
		} else if (formulaWithoutSection != null) {
			if (formulaWithoutSection.containsKey(rptfrm.getName())) {
				rptfrm.GUIinfo = 2;
				Object objGroup = formulaWithoutSection.get(rptfrm.getName());

				if (objGroup instanceof GroupStructionInfo) {
					rptfrm.expectGroup = ((GroupStructionInfo) objGroup).getKeyName();

					if (rptfrm.expectGroup == null || rptfrm.expectGroup.length() == 0)
						rptfrm.expectGroup = "REPORT";

					groupOwners.put(rptfrm.name.get(), objGroup);
				} else {
					rptfrm.expectGroup = "REPORT";
				}
			}
		} else {
			rptfrm.expectGroup = "REPORT";
		}
	}

	/**
	 * Maps the section kind to GUIinfo: header 2, footer 3, detail 1, anything else -1. The group
	 * is the parent panel's instance name, or REPORT for the report panel or for a parent that is
	 * not a group panel.
	 */
	protected final void setGUIinfo(JetRptFormula rptfrm, JetRptSection rptSection) {
		int info_new = -1;
		String groupNm = null;
		boolean canOverWrite = true;

		if (rptSection instanceof JetRptGroupHeaderPanel || rptSection instanceof JetRptReportHeaderPanel
			|| rptSection instanceof JetRptCompGroupHeaderPanel || rptSection instanceof JetRptCompHeaderPanel
			|| rptSection instanceof JetRptTableHeader || rptSection instanceof JetRptTableGroupHeader) {
			info_new = 2;
		} else if (rptSection instanceof JetRptGroupFooterPanel || rptSection instanceof JetRptReportFooterPanel
			|| rptSection instanceof JetRptCompGroupFooterPanel || rptSection instanceof JetRptCompFooterPanel
			|| rptSection instanceof JetRptTableFooter || rptSection instanceof JetRptTableGroupFooter) {
			info_new = 3;

		} else if (rptSection instanceof JetRptDetailPanel || rptSection instanceof JetRptCompDetailPanel
			|| rptSection instanceof JetRptTableDetail) {
			info_new = 1;
		}
		JetRptObject rptObject = (JetRptObject) rptSection.getParent();

		if (rptObject instanceof JetRptGroupPanel) {
			if (rptObject instanceof JetRptReportPanel)
				groupNm = "REPORT";
			else
				groupNm = ((JetRptGroupPanel) rptObject).getInstName();
		} else {
			groupNm = "REPORT";
		}

		Object groupObject = groupOwners.get(rptfrm.name.get());
		
		// The overwrite rule applies only when the current owner is a group panel with the same
		// instance name as this section's parent and the kind differs. Detail (1) is kept, footer
		// (3) yields only to detail, and header (2) yields to anything but -1. Example: the header
		// and then the detail of group G give 1, and a later footer of G leaves 1.
		if (groupObject != null) {
			if (groupObject instanceof JetRptGroupPanel) {
				JetRptGroupPanel rptGroup = (JetRptGroupPanel) groupObject;
				if (rptGroup.getInstName().equals(rptObject.getInstName()) && rptfrm.GUIinfo != info_new) {
					if (rptfrm.GUIinfo == 1)
						canOverWrite = false;
					else if (rptfrm.GUIinfo == 3) {
						if(info_new != 1)
							canOverWrite = false;
					} else if (rptfrm.GUIinfo == 2) {
						if(info_new == -1)
							canOverWrite = false;
					}
				}
			}
		}

		if (canOverWrite) {
			rptfrm.GUIinfo = info_new;
			rptfrm.expectGroup = groupNm;

			// Only group panels become owners, so a section under another parent leaves the
			// previous owner in place.
			if (rptObject != null && rptObject instanceof JetRptGroupPanel) {
				groupOwners.put(rptfrm.name.get(), rptObject);
			}
		}
	}

	/**
	 * Turns group owners into group model indexes, using 0 when an owner is not in the model
	 * chain. It then walks the ordered formulas from last to first, so referrers are seen before
	 * what they reference. Report-level summaries and globals outside the detail take rootGMIdx
	 * when one is set, and a global referenced formula with GUIinfo -1 inherits its referrer's
	 * index.
	 */
	private void assignRecordGroups(HashVector hashvector) {
		formulaIndexes.clear();
		int i = -1;

		java.util.Enumeration enumeration = groupOwners.keys();
		while (enumeration.hasMoreElements()) {
			String ss = (String) enumeration.nextElement();
			Object obj = groupOwners.get(ss);

			i = findModelIndex(groupModel, obj);

			if (i != -1)
				formulaIndexes.put(ss, new Integer(i));
			else
				formulaIndexes.put(ss, new Integer(0));
		}
		for (int i1 = hashvector.size() - 1; i1 > -1; i1--) {
			JetRptFormula rptfrm = (JetRptFormula) hashvector.get(hashvector.elementAt(i1));

			// rootGMIdx overrides any owner index for report-level summaries and globals outside
			// the detail band.
			if (rootGMIdx != -1 && rptfrm.GUIinfo != 1 && rptfrm.expectGroup != null
				&& rptfrm.expectGroup.equals("REPORT") && (rptfrm.isSumFormula() || rptfrm.isGlobal()))
				formulaIndexes.put(rptfrm.name.get(), new Integer(rootGMIdx));

			Vector v = rptfrm.getRefFormuFld();
			int k = v.size();
			for (int l = 0; l < k; l++) {
				JetRptFormula rptfrm2 = (JetRptFormula) hashvector.get(v.elementAt(l));

				// Only a global formula without GUIinfo inherits an index, and only from a
				// referrer that has GUIinfo and an index.
				if (rptfrm2.isGlobal() && rptfrm2.GUIinfo == -1 && rptfrm.GUIinfo != -1) {
					Integer integer = (Integer) formulaIndexes.get(rptfrm.name.get());
					if (integer != null)
						formulaIndexes.put(rptfrm2.name.get(), integer);
				}

				Object rptSection = formulaToSection.get(rptfrm2.getName());
				JetRptSection rptSection1 = null;

				// A Vector entry is represented by its last section. Because referrers are visited
				// first, sections carry down a chain: with A referencing B and B referencing C, B
				// takes A's section, then C takes B's.
				if (rptSection instanceof java.util.Vector) {
					rptSection1 = (JetRptSection) ((Vector) rptSection).lastElement();
				} else if (rptSection != null) {
					rptSection1 = (JetRptSection) rptSection;
				}
				// put a section for formula when we can not find its section.

				rptSection = formulaToSection.get(rptfrm.getName());
				JetRptSection rptSection2 = null;

				if (rptSection instanceof java.util.Vector) {
					rptSection2 = (JetRptSection) ((Vector) rptSection).lastElement();
				} else if (rptSection != null) {
					rptSection2 = (JetRptSection) rptSection;

				}

				// An existing section entry for the referenced formula is never replaced.
				if (rptSection1 == null && rptSection2 != null
					&& formulaToSection.get(rptfrm2.getName()) == null) {
					formulaToSection.put(rptfrm2.getName(), rptSection2);
				}
			}
		}

	}

	/**
	 * Walks the ordered formulas from last to first, and marks a non-system global formula in a
	 * header or footer as a summary. Along each reference, the referenced formula takes its
	 * referrer's section when it has none. A global referenced formula without GUIinfo takes the
	 * referrer's GUIinfo and group. The system-variable, page-variable, next/previous and
	 * no-record flags move the other way, from the referenced formula up to its referrer.
	 */
	private void propagateFormulaFlags(HashVector hashvector) {
		for (int i = hashvector.size() - 1; i > -1; i--) {
			JetRptFormula rptfrm = (JetRptFormula) hashvector.get(hashvector.elementAt(i));

			if (!rptfrm.formulainfo.isSysVar() && rptfrm.formulainfo.isGlobal
				&& (rptfrm.GUIinfo == 2 || rptfrm.GUIinfo == 3))
				rptfrm.formulainfo.formulatype.setSum(true);

			Vector v = rptfrm.getRefFormuFld();
			int k = v.size();

			for (int l = 0; l < k; l++) {
				JetRptFormula rptfrm2 = (JetRptFormula) hashvector.get(v.elementAt(l));

				Object rptSection = formulaToSection.get(rptfrm2.getName());
				JetRptSection rptSection1 = null;

				if (rptSection instanceof java.util.Vector) {
					rptSection1 = (JetRptSection) ((Vector) rptSection).lastElement();
				} else if (rptSection != null) {
					rptSection1 = (JetRptSection) rptSection;
				}
				// put a section for formula when we can not find its section.

				rptSection = formulaToSection.get(rptfrm.getName());
				JetRptSection rptSection2 = null;

				if (rptSection instanceof java.util.Vector) {
					rptSection2 = (JetRptSection) ((Vector) rptSection).lastElement();
				} else if (rptSection != null) {
					rptSection2 = (JetRptSection) rptSection;

				}

				if (rptSection1 == null && rptSection2 != null
					&& formulaToSection.get(rptfrm2.getName()) == null) {
					formulaToSection.put(rptfrm2.getName(), rptSection2);
				}
				// These flags are only ever turned on here, never cleared.
				if (rptfrm2.useSysVars() && !rptfrm.useSysVars())
					rptfrm.formulainfo.setUseSysVar(true);
				if (rptfrm2.usePageVars() && !rptfrm.usePageVars())
					rptfrm.formulainfo.setUsePageVar(true);
				if (rptfrm2.isNextPrev() && !rptfrm.isNextPrev())
					rptfrm.formulainfo.setNextPrev(true);
				if (rptfrm2.isNoRecordCalled() && !rptfrm.isNoRecordCalled())
					rptfrm.formulainfo.setIsNoRecordCalled(true);

				if (rptfrm2.isGlobal() && rptfrm2.GUIinfo == -1 && rptfrm.GUIinfo != -1) {
					rptfrm2.GUIinfo = rptfrm.GUIinfo;
					rptfrm2.expectGroup = rptfrm.expectGroup;
				}
			}
		}
	}

	/**
	 * Output of the queue-filling methods. The five-argument checkDAG replaces it with a new
	 * queue, while checkDAG1 and groupFormulas_S add to the current one after clearing only its
	 * section queue.
	 */
	FormulaQueue formulaQueue = new FormulaQueue();

	protected void setGroupOrder(Vector vector) {
		groupOrder = vector;
	}

	/**
	 * A null table becomes an empty one, so later parameter lookups need no null check.
	 */
	protected void setParameter(Hashtable hashtable) {
		if (hashtable != null)
			parameters = hashtable;
		else
			parameters = new Hashtable();
	}

	/**
	 * Finds a formula's branch name and caches it in formulaToBranch under the upper-case name; a
	 * cached value is returned at once. Candidates are the branches of its DB fields, referenced
	 * formulas, each aggregation's field and full group, the group-by info of the section's group
	 * panel, groupOrder entry i and, for globals, the section's fields. The longest string wins
	 * and a tie keeps the earlier one, so candidates B and B.1 give B.1. fieldToGroup must be set;
	 * referenced formulas are read from the cache, which the ordered walk in fillGroupedQueue
	 * fills first.
	 */
	private String resolveGroupName(JetRptFormula rptfrm, JetRptSection rptSection, int i) throws UserException {
		if (formulaToBranch == null)
			formulaToBranch = new Hashtable();

		String groupNm = (String) formulaToBranch.get(rptfrm.name.get().toUpperCase());
		if (groupNm != null) {
			return groupNm;
		}
		groupNm = "";

		Vector v = rptfrm.getRefDbFld();
		int l1 = v.size();

		for (int j1 = 0; j1 < l1; j1++) {
			String s3 = (String) fieldToGroup.get((String) v.elementAt(j1));

			if (s3 != null && s3.length() > groupNm.length()) {
				groupNm = s3;
			}
		}

		v = rptfrm.getRefFormuFld();
		l1 = v.size();

		for (int k1 = 0; k1 < l1; k1++) {
			String s4 = (String) formulaToBranch.get((String) v.elementAt(k1));

			if (s4 != null && s4.length() > groupNm.length()) {
				groupNm = s4;
			}
		}

		Vector vector = rptfrm.formulainfo.refAggregation;
		l1 = vector.size();
		
		ParamDesc param = null;

		String fullGroup = null;

		for (int i2 = 0; i2 < l1; i2++) {
			Aggregation aggregation = (Aggregation) vector.elementAt(i2);
			String s1 = (String) fieldToGroup.get(aggregation.getAggDesc().fieldname);

			if (s1 != null) {
				if (s1.length() > groupNm.length()) {
					groupNm = s1;
				}
			} else {
				// A name missing from fieldToGroup may be a formula whose branch is already
				// cached.
				s1 = (String) formulaToBranch.get(aggregation.getAggDesc().fieldname);

				if (s1 != null && s1.length() > groupNm.length())
					groupNm = s1;
			}
			try {
				fullGroup = resolveDynamicGroupName(aggregation.getAggDesc(), rptfrm);
			} catch (DSException dsexception/* rethrow */) {
				String sTmpk[] = new String[1];
				sTmpk[0] = " formula [" + rptfrm.getName() + "]";

				throw new UserException(225020, sTmpk, dsexception);
			}

			// A parameter named by the full group is replaced by its current value before the
			// branch lookup.
			param = (ParamDesc) parameters.get(fullGroup);
			if (param != null)
				fullGroup = param.getValue().toString();

			s1 = (String) fieldToGroup.get(fullGroup);
			if (s1 != null) {
				if (s1.length() > groupNm.length()) {
					groupNm = s1;
				}
			} else {
				s1 = (String) formulaToBranch.get(fullGroup);
				if (s1 != null && s1.length() > groupNm.length())
					groupNm = s1;
			}
		}

		if (rptSection != null) {
			JetContainable container = rptSection.getParent();
			if (container instanceof JetRptGroupPanel) {
				// The group panel's group-by info is resolved the same way: parameter value first,
				// then field branch, then formula branch.
				String s2 = JGroupInitializer.getBasedGroupByInfofromGroupPanel(
					(JetRptGroupPanel) container, universe, whereClause, guiInfo, "");

				param = (ParamDesc) parameters.get(s2);
				if (param != null)
					s2 = param.getValue().toString();

				String s5 = (String) fieldToGroup.get(s2);
				if (s5 != null) {
					if (s5.length() > groupNm.length())
						groupNm = s5;
				} else {
					s5 = (String) formulaToBranch.get(s2);
					if (s5 != null && s5.length() > groupNm.length())
						groupNm = s5;
				}
			}
		}

		// Index i selects a groupOrder entry whose text before AggDesc.delim is the group name; -1
		// skips this step.
		if (i != -1) {
			String s6 = (String) groupOrder.elementAt(i);
			int k2 = s6.indexOf(AggDesc.delim);

			if (k2 != -1)
				s6 = s6.substring(0, k2);

			param = (ParamDesc) parameters.get(s6);
			if (param != null)
				s6 = param.getValue().toString();

			String s7 = (String) fieldToGroup.get(s6);
			if (s7 != null) {
				if (s7.length() > groupNm.length())
					groupNm = s7;
			} else {
				s7 = (String) formulaToBranch.get(s6);
				if (s7 != null && s7.length() > groupNm.length())
					groupNm = s7;
			}
		}

		// Only global formulas also weigh the fields placed in their section.
		if (rptSection != null && rptfrm.isGlobal()) {
			Vector vector1 = rptSection.getSectionFields();
			int l2 = vector1.size();

			for (int j3 = 0; j3 < l2; j3++) {
				String s8 = (String) vector1.elementAt(j3);

				String s9 = (String) fieldToGroup.get(s8);

				if (s9 != null) {
					if (s9.length() > groupNm.length())
						groupNm = s9;
				} else {
					s9 = (String) formulaToBranch.get(s8);
					if (s9 != null && s9.length() > groupNm.length())
						groupNm = s9;
				}
			}
		}

		// Cached even when no candidate matched.
		formulaToBranch.put(rptfrm.name.get().toUpperCase(), groupNm);
		return groupNm;
	}

	/**
	 * Fills the queue in the given order, which checkDAG has sorted so references come first;
	 * where-formulas from setFormulaWhere are added before all others. Each formula gets a pass
	 * from computePass, and computeAppend registers its aggregations at their group levels. The
	 * formula is then queued as a constant (attribute 9), a section formula (page variables,
	 * next/previous or no-record use), a summary at a group level, or a by-record formula.
	 */
	private void fillGroupedQueue(HashVector hashvector) throws UserException {
		Hashtable hashtable = formulaQueue.getSectionQueue();
		if (hashtable != null) {
			hashtable.clear();
		}
		
		// Each pending where-formula is added after the formulas it references, depth first.
		int j1 = pendingNames == null ? 0 : pendingNames.size();
		for (int i2 = 0; i2 < j1; i2++) {
			addSummaryFunction((String) pendingNames.elementAt(i2));
		}
		
		// Branch names are resolved only when a field-to-branch table has been set.
		boolean flag = fieldToGroup != null ? true : false;

		j1 = hashvector.size();
		int i2 = groupOrder.size();
		JetRptFormula rptfrm = null;
		formulaQueue.setGroupSize(i2);

		JetRptSection rptSection = null;

		java.util.Enumeration enumeration;
		int l1;
		for (int l2 = 0; l2 < j1; l2++) {
			rptfrm = (JetRptFormula) hashvector.get(hashvector.elementAt(l2));

			// A dynamic summary is also added at its owner's group index, or 0 when it has none.
			if ((dynamicSummaries != null) && (dynamicSummaries.contains(rptfrm.getName()))) {
				int groupIdx = 0;
				Integer integer = (Integer) formulaIndexes.get(rptfrm.name.get());
				if (integer != null)
					groupIdx = integer.intValue();
				formulaQueue.addFmlToGroupIdx(rptfrm, groupIdx);
			}

			// The pass reads the passes of referenced formulas, which the forward walk has already
			// handled.
			int k4 = computePass(rptfrm, hashvector);

			// computeAppend registers every aggregation of the formula in the queue, whichever
			// branch the formula takes below, and returns the highest raw group index, or -1
			// without aggregations.
			int j4 = computeAppend(rptfrm);

			if (rptfrm.formulainfo.formulatype.getAttr() == 9) {
				formulaQueue.addConstFmlQueue(rptfrm);
				if (flag) {
					Object obj1 = formulaToSection.get(rptfrm.getName());
					String s = null;

					if (obj1 instanceof java.util.Vector) {
						Vector v = (Vector) obj1;
						rptSection = (JetRptSection) v.elementAt(0);

						// Called for the entry it caches in formulaToBranch, which formulas
						// referencing this one read later.
						s = resolveGroupName(rptfrm, rptSection, -1);
					} else {
						rptSection = (JetRptSection) obj1;
						s = resolveGroupName(rptfrm, rptSection, -1);
					}
				}
			} else if (rptfrm.usePageVars() || rptfrm.isNextPrev() || rptfrm.isNoRecordCalled()) {
				// Section formulas are keyed by their sections; one listed in
				// formulaWithoutSection also goes to the container queue.
				formulaQueue.putSectionQueue(rptfrm, formulaToSection);
				if (formulaWithoutSection != null && formulaWithoutSection.containsKey(rptfrm.getName())) {
					formulaQueue.addContainerQueue(rptfrm);
				}
				// The summary-referenced flag is only ever set, and it is checked only while it is
				// still false.
				if (!formulaQueue.hasSummaryReferncedFml()
					&& ReportTools.isSummaryRefernced(rptfrm, universe, whereClause, guiInfo))
					formulaQueue.setHasSummaryReferncedFml(true);

				if (flag) {
					Object obj2 = formulaToSection.get(rptfrm.getName());
					String s1 = null;
					
					if (obj2 instanceof java.util.Vector) {
						Vector v1 = (Vector) obj2;
						rptSection = (JetRptSection) v1.elementAt(0);
						
						s1 = resolveGroupName(rptfrm, rptSection, -1);
					} else {
						rptSection = (JetRptSection) obj2;
						s1 = resolveGroupName(rptfrm, rptSection, -1);
					}
				}
			} else {
				rptSection = null;
				Object obj3 = formulaToSection.get(rptfrm.getName());
				if (obj3 != null) {
					if (obj3 instanceof JetRptSection) {
						rptSection = (JetRptSection) obj3;
					} else {
						Vector vector1 = (Vector) obj3;
						rptSection = (JetRptSection) vector1.elementAt(0);
					}
				}
			      
				// The group level l1 starts at computeAppend's result. It is raised to the highest
				// level found for any full-group entry and to the formula's own index in
				// formulaIndexes.
				if (rptfrm.isSumFormula()) {
					l1 = j4;

					Vector v3 = rptfrm.getFullGroup();
					int k5 = v3.size();

					// Full-group entries are read from last to first; a parameter name is replaced
					// by its upper-case value.
					for (int j6 = -1; --k5 >= 0;) {
						String s4 = (String) v3.elementAt(k5);
						
						ParamDesc param2 = (ParamDesc) parameters.get(s4);
						if (param2 != null)
							s4 = param2.getValue().toString().toUpperCase();
						j6 = groupOrder.indexOf(s4);
						// Without an exact match, an entry matches when one name extends the other
						// by AggDesc.delim, or when the entry's text before a semicolon equals the
						// name; the name CUST matches the entry CUST;2. An unmatched name leaves
						// j6 at -1 and so cannot raise l1.
						if (j6 == -1) {
							int l6 = groupOrder.size();
							for (int j7 = 0; j7 < l6; j7++) {
								String s10 = (String) groupOrder.elementAt(j7);

								if (s10.startsWith(s4 + AggDesc.delim) || s4.startsWith(s10 + AggDesc.delim)) {
									j6 = j7;
									break;
								}
								if (j6 == -1) {
									int k8 = s10.indexOf(";");
									if (k8 != -1 && s10.substring(0, k8).equals(s4)) {
										j6 = j7;
										break;
									}
								}
							}
						}

						// Keeps the larger value; with l1 at 2 and j6 at 1, l1 stays 2.
						l1 = j6 < l1 ? l1 : j6;
					}

					Integer integer1 = (Integer) formulaIndexes.get(rptfrm.name.get());

					int k6 = 0;

					if (integer1 != null) {
						k6 = integer1.intValue();
					}
					l1 = k6 < l1 ? l1 : k6;

					if (flag) {
						// For a formula with aggregations, computeAppend has already cached a
						// branch resolved without a section, so this call returns that cached
						// value.
						String s2 = resolveGroupName(rptfrm, rptSection, l1);

						if (branchToGroupIdx != null) {
							enumeration = branchToGroupIdx.keys();

							while (enumeration.hasMoreElements()) {
								String s5 = (String) enumeration.nextElement();

								// A branch, or a name below it that continues with a dot, may move
								// the level to the branch's own index, but only when that index
								// names the same group in groupOrder. When several branches match,
								// the last one enumerated wins.
								if (s2.equals(s5) || s2.startsWith(s5 + '.')) {
									int i9 = ((Integer) branchToGroupIdx.get(s5)).intValue();
									if (groupOrder.elementAt(l1).equals(groupOrder.elementAt(i9)))
										l1 = i9;
								}
							}

						}
					}

					// Global summaries go by GUIinfo: header and footer queues at level l1, detail
					// as a by-record formula with pass at least 1. Non-global summaries are queued
					// with pass at least 1 at level l1.
					if (rptfrm.isGlobal()) {
              if(rptfrm.GUIinfo == 2)
                  formulaQueue.addGlobalHSumQueue(rptfrm, l1, i2);
              else if(rptfrm.GUIinfo == 3)
                  formulaQueue.addGlobalFSumQueue(rptfrm, l1, i2);
              else if(rptfrm.GUIinfo == 1)
                  formulaQueue.addByRecordFormula(rptfrm, k4 < 1 ? 1 : k4);
          }
					else
						formulaQueue.addSumFormula(rptfrm, k4 < 1 ? 1 : k4, l1, i2);
				} else {
					// Resolved only for the branch cache.
					if(flag){
						String s6=resolveGroupName(rptfrm,rptSection,-1);
					}
					// Group-by formulas run by record with a pass of at least 1, all others with
					// pass 0.
					if (rptfrm.formulainfo.isGroupby)
						formulaQueue.addByRecordFormula(rptfrm, k4 < 1 ? 1 : k4);
					else
						formulaQueue.addByRecordFormula(rptfrm, 0);
				}
			}
		}
	}

	/**
	 * Ungrouped counterpart of fillGroupedQueue, used by checkDAG1. Where-formulas and formula
	 * categories are handled the same way, but every summary sits at group level 0, aggregations
	 * are not registered through computeAppend, and no branch names are resolved.
	 */
	private void fillQueue(HashVector hashvector) throws UserException {
		Hashtable hashtable = formulaQueue.getSectionQueue();
		if (hashtable != null) {
			hashtable.clear();
		}
		int pendingCount = pendingNames == null ? 0 : pendingNames.size();
		for (int p = 0; p < pendingCount; p++) {
			addSummaryFunction((String) pendingNames.elementAt(p));
		}

		int j = hashvector.size();
		int i = groupOrder.size();
		JetRptFormula rptformula = null;
		formulaQueue.setGroupSize(i);

		for (int l = 0; l < j; l++) {
			rptformula = (JetRptFormula) hashvector.get(hashvector.elementAt(l));
			// The pass reads referenced formulas' passes, so walking the ordered vector forward
			// matters.
			int j1 = computePass(rptformula, hashvector);

			if (rptformula.formulainfo.formulatype.getAttr() == 9) {
				formulaQueue.addConstFmlQueue(rptformula);
			} else if (rptformula.usePageVars() || rptformula.isNextPrev() || rptformula.isNoRecordCalled()) {
				formulaQueue.putSectionQueue(rptformula, formulaToSection);
				if (formulaWithoutSection != null && formulaWithoutSection.containsKey(rptformula.getName()))
					formulaQueue.addContainerQueue(rptformula);

			} else {
				if (rptformula.isSumFormula()) {
					int k = 0;

					if (rptformula.isGlobal()) {
            if(rptformula.GUIinfo == 2)
              formulaQueue.addGlobalHSumQueue(rptformula, k, i);
            else if(rptformula.GUIinfo == 3)
              formulaQueue.addGlobalFSumQueue(rptformula, k, i);
            else if(rptformula.GUIinfo == 1)
              formulaQueue.addByRecordFormula(rptformula, j1 < 1 ? 1 : j1);
          }
					else
						formulaQueue.addSumFormula(rptformula, j1 < 1 ? 1 : j1, k, i);
				} else {
					if (rptformula.formulainfo.isGroupby)
						formulaQueue.addByRecordFormula(rptformula, j1 < 1 ? 1 : j1);
					else
						formulaQueue.addByRecordFormula(rptformula, 0);
				}
			}
		}
	}

	/**
	 * Queues the stored formulas in whatever order formulas holds, without sorting them first. It
	 * marks non-system global header or footer formulas as summaries itself. A summary's level
	 * comes from resolveGroupIndex over its aggregations, its full group and formulaIndexes,
	 * without branch handling or the container queue.
	 */
	protected void groupFormulas_S() throws UserException {
		Hashtable hashtable = formulaQueue.getSectionQueue();
		if (hashtable != null) {
			hashtable.clear();
		}
		int pendingCount = pendingNames == null ? 0 : pendingNames.size();
		for (int p = 0; p < pendingCount; p++) {
			addSummaryFunction((String) pendingNames.elementAt(p));
		}

		int j = formulas.size();
		int i = groupOrder.size();
		JetRptFormula rptformula = null;
		formulaQueue.setGroupSize(i);

		for (int l = 0; l < j; l++) {
			rptformula = (JetRptFormula) formulas.get(formulas.elementAt(l));

			if (!rptformula.formulainfo.isSysVar() && rptformula.formulainfo.isGlobal
				&& (rptformula.GUIinfo == 2 || rptformula.GUIinfo == 3))
				rptformula.formulainfo.formulatype.setSum(true);

			int j1 = computePass(rptformula, formulas);

			if (rptformula.formulainfo.formulatype.getAttr() == 9) {
				formulaQueue.addConstFmlQueue(rptformula);
			} else if (rptformula.usePageVars() || rptformula.isNextPrev() || rptformula.isNoRecordCalled()) {
				formulaQueue.putSectionQueue(rptformula, formulaToSection);

			} else {
				if (rptformula.isSumFormula()) {
					Vector vrefagg = rptformula.formulainfo.refAggregation;
					int j5 = vrefagg.size();

					int l5 = -1;

					for (int i2 = 0; i2 < j5; i2++) {
						AggDesc aggdescTmp = ((Aggregation) vrefagg.elementAt(i2)).getAggDesc();

						try {
							// Each aggregation's group index can raise l5; a -1 from an unresolved
							// group leaves it unchanged.
							int groupIndex = resolveGroupIndex(aggdescTmp, rptformula);
							l5 = groupIndex < l5 ? l5 : groupIndex;
						} catch (DSException dsexception/* rethrow */) {
							String sTmpk[] = new String[1];
							sTmpk[0] = " formula [" + rptformula.getName() + "]";
              throw new UserException(225020, sTmpk,dsexception);
						}
					}
					Vector v3 = rptformula.getFullGroup();
					int k5 = v3.size();

					for (int j6 = -1; --k5 >= 0;) {
						String s4 = (String) v3.elementAt(k5);

						ParamDesc param2 = (ParamDesc) parameters.get(s4);
						
						if (param2 != null)
							s4 = param2.getValue().toString().toUpperCase();
						j6 = groupOrder.indexOf(s4);
						if (j6 == -1) {
							int l6 = groupOrder.size();
							for (int j7 = 0; j7 < l6; j7++) {
								String s10 = (String) groupOrder.elementAt(j7);
								
								if (s10.startsWith(s4 + AggDesc.delim) || s4.startsWith(s10 + AggDesc.delim)) {
									j6 = j7;
									break;
								}
								if (j6 == -1) {
									int k8 = s10.indexOf(";");
									if (k8 != -1 && s10.substring(0, k8).equals(s4)) {
										j6 = j7;
										break;
									}
								}
							}
						}

						l5 = j6 < l5 ? l5 : j6;
					}

					Integer integer1 = (Integer) formulaIndexes.get(rptformula.name.get());

					int k6 = 0;

					if (integer1 != null) {
						k6 = integer1.intValue();
					}
					l5 = k6 < l5 ? l5 : k6;
					if (rptformula.isGlobal()) {
            if(rptformula.GUIinfo == 2 )
						formulaQueue.addGlobalHSumQueue(rptformula, l5, i);
            else if(rptformula.GUIinfo == 3)
						formulaQueue.addGlobalFSumQueue(rptformula, l5, i);
            else if(rptformula.GUIinfo == 1)
              formulaQueue.addByRecordFormula(rptformula, j1 < 1 ? 1 : j1);
          }
					else
						formulaQueue.addSumFormula(rptformula, j1 < 1 ? 1 : j1, l5, i);
				} else {
					if (rptformula.formulainfo.isGroupby)
						formulaQueue.addByRecordFormula(rptformula, j1 < 1 ? 1 : j1);
					else
						formulaQueue.addByRecordFormula(rptformula, 0);
				}

			}
		}
	}

	/**
	 * For a dynamic summary, starts at the group model with the formula's own index, 0 when it has
	 * none. It cuts the full group name at AggDesc.delim, asks that model to jump by the name, and
	 * returns the reached model's full group-by name. A static summary, or a dynamic one whose
	 * model is not in the chain, keeps the aggregation's full group name.
	 */
	private String resolveDynamicGroupName(AggDesc adesc, JetRptFormula rptfrm) throws DSException {
		String fullGroup = adesc.getFullGroupName();

		int idx = 0;
		GroupModel gm = null;
		Integer integer = null;

		if (adesc.isDynamicSummary()) {
			integer = (Integer) formulaIndexes.get(rptfrm.name.get());

			if (integer != null)
				idx = integer.intValue();

			gm = findModelByIndex(groupModel, idx);

			if (gm != null) {
				int indexOfDelim = fullGroup.indexOf(AggDesc.delim);
				if (indexOfDelim != -1)
					fullGroup = fullGroup.substring(0, indexOfDelim);
				gm = gm.jumpGMByParam(fullGroup);
				fullGroup = gm.getFullGroupByName();
			}
		}
		return fullGroup;
	}

	/**
	 * Returns the groupOrder index of an aggregation's group, or -1 when none is found. Dynamic
	 * summaries take the index of the model reached as in resolveDynamicGroupName. Static ones are
	 * matched like the full-group loop in fillGroupedQueue, after parameter substitution.
	 */
	private int resolveGroupIndex(AggDesc adesc, JetRptFormula rptfrm) throws DSException {
		int idx = 0;
		String fullGroup = adesc.getFullGroupName();

		GroupModel gm = null;
		Integer integer = null;

		if (adesc.isDynamicSummary()) {
			integer = (Integer) formulaIndexes.get(rptfrm.name.get());

			if (integer != null)
				idx = integer.intValue();

			gm = findModelByIndex(groupModel, idx);

			if (gm != null) {
				int indexOfDelim = fullGroup.indexOf(AggDesc.delim);
				if (indexOfDelim != -1)
					fullGroup = fullGroup.substring(0, indexOfDelim);
				gm = gm.jumpGMByParam(fullGroup);
				idx = gm.getGroupIndex();
			} else
				idx = -1;
		} else {
			ParamDesc param = (ParamDesc) parameters.get(fullGroup);
			
			if (param != null)
				fullGroup = param.getValue().toString().toUpperCase();
			
			idx = groupOrder.indexOf(fullGroup);
			
			if (idx == -1) {
				int l6 = groupOrder.size();
				for (int j7 = 0; j7 < l6; j7++) {
					String s10 = (String) groupOrder.elementAt(j7);

					if (s10.startsWith(fullGroup + AggDesc.delim) || fullGroup.startsWith(s10 + AggDesc.delim)) {
						idx = j7;
						break;
					}
					if (idx == -1) {
						int k8 = s10.indexOf(";");
						if (k8 != -1 && s10.substring(0, k8).equals(fullGroup)) {
							idx = j7;
							break;
						}
					}
				}
			}

			// The formula's own index k6 replaces the match when the match is 0 and a root index
			// is set, or when both positions hold the same name. Example: with groupOrder REPORT,
			// G, G and k6 at 2, indexOf finds G at 1, and the equal names give 2.
			if (idx != -1) {
				int k6 = 0;
				Integer integer1 = (Integer) formulaIndexes.get(rptfrm.name.get());

				if (integer1 != null)
					k6 = integer1.intValue();

				if (idx == 0 && rootGMIdx != -1 && k6 != idx)
					idx = k6;
				if (groupOrder.elementAt(idx).equals(groupOrder.elementAt(k6)))
					idx = k6;
			}
		}
		return idx;
	}

	/**
	 * Walks the model chain from gm until a model has the index; the result is null when none does
	 * or when gm is null.
	 */
	private GroupModel findModelByIndex(GroupModel gm, int idx) {
		GroupModel gm_ret = gm;

		while (!(gm_ret == null || gm_ret.getGroupIndex() == idx)) {
			gm_ret = gm_ret.nextToMe();
		}
		return gm_ret;
	}

	/**
	 * Finds the group index of the model that owner created. When owner and creator are both
	 * JetObjects they match by instance name, otherwise only the same object matches; -1 when
	 * nothing in the chain matches.
	 */
	private int findModelIndex(GroupModel gm, Object owner) {
		boolean isJetObj = false;
		String name = null;
		int TmpIdx = -1;
		Object obj = null;

		if (owner instanceof JetObject) {
			isJetObj = true;
			name = ((JetObject) owner).getInstName();
		}

		while (gm != null) {
			obj = gm.getModelCreater();

			if (isJetObj && (obj instanceof JetObject)) {
				if (((JetObject) obj).getInstName().equals(name)) {
					return gm.getGroupIndex();
				}
			} else {
				if (obj == owner)
					return gm.getGroupIndex();
			}

			gm = gm.nextToMe();
		}

		return TmpIdx;
	}

	/**
	 * Adds a where-formula to the queue after every formula it references, depth first, with all
	 * of them looked up in savedFormulas. With W referencing F and F referencing nothing, F is
	 * added, then W. A formula reached along two reference paths is added once per path.
	 */
	private void addSummaryFunction(String frmName) {
		if (frmName == null)
			return;
		JetRptFormula rptfrm = (JetRptFormula) savedFormulas.get(frmName);
		Vector v = rptfrm.getRefFormuFld();
		int l = v.size();
		if (l == 0) {
			formulaQueue.addFWhere(rptfrm);
			return;
		}

		for (int k = 0; k < l; k++) {
			addSummaryFunction((String) v.elementAt(k));
		}
		formulaQueue.addFWhere(rptfrm);
	}

	/**
	 * The pass is the highest pass among referenced formulas and one more than each aggregation's
	 * pass. An aggregation's pass is that of the formula it aggregates, or 0 over a plain field,
	 * and it is stored on the aggregation as found. Example: referencing a formula of pass 2 and
	 * summing a DB field gives max(2, 0 + 1) = 2. With no references and no aggregations the
	 * result is -1, which callers raise to 1 or replace with 0.
	 */
	private int computePass(JetRptFormula rptfrm, HashVector hashvector) throws UserException {
		int k = groupOrder.size();
		int i = -1;
		JetRptFormula rptfrmtemp = null;
		JetRptFormula rptfrm2 = null;
		
		Vector v = rptfrm.getRefFormuFld();
		int l = v.size();

		for (int i1 = 0; i1 < l; i1++) {
			rptfrmtemp = (JetRptFormula) hashvector.get((String) v.elementAt(i1));
		
			i = rptfrmtemp.pass < i ? i : rptfrmtemp.pass;
		}
	
		Vector vector = rptfrm.formulainfo.refAggregation;
		l = vector.size();
		Aggregation aggregation = null;

		for (int j1 = 0; j1 < l; j1++) {
			aggregation = (Aggregation) vector.elementAt(j1);

			if (aggregation.getAggDesc().onFml) {
				rptfrm2 = (JetRptFormula) hashvector.get(aggregation.getAggDesc().fieldname);
				aggregation.getAggDesc().pass = rptfrm2.pass;
			} else
				aggregation.getAggDesc().pass = 0;

			i = (aggregation.getAggDesc().pass + 1) < i ? i : (aggregation.getAggDesc().pass + 1);
		}
		return i;
	}

	/**
	 * For each aggregation, finds its group index, keeps the highest in k, and registers the
	 * aggregation in the queue at its pass and index. With branch tables, the index is first moved
	 * to a branch's own index when that names the same group; k keeps the indexes from before that
	 * move.
	 */
	private int computeAppend(JetRptFormula rptfrm) throws UserException {
		boolean flag = fieldToGroup != null ? true : false;
		int i = groupOrder.size();
		String s2 = null;
		int k = -1;
		
		Vector vector = rptfrm.formulainfo.refAggregation;
		int j1 = vector.size();
		AggDesc aggdesc = null;

		String fullGroup = null;

		for (int k1 = 0; k1 < j1; k1++) {
			Aggregation aggregation = (Aggregation) vector.elementAt(k1);

			aggdesc = aggregation.getAggDesc();

			fullGroup = aggdesc.getFullGroupName();

			int l = 0;
			try {
				l = resolveGroupIndex(aggdesc, rptfrm);
				k = l < k ? k : l;
			} catch (DSException dsexception/* rethrow */) {
				throw new UserException(225020, new String[] { " formula [" + rptfrm.getName()
					+ "]" }, dsexception);
			}

			// For a formula with aggregations, this is the first resolveGroupName call, so the
			// cached branch uses no section and the first aggregation's index.
			if (flag)
				s2 = resolveGroupName(rptfrm, null, l);

			if (branchToGroupIdx != null && flag) {
				java.util.Enumeration enumeration = branchToGroupIdx.keys();
				while (enumeration.hasMoreElements()) {
					String s3 = (String) enumeration.nextElement();
					
					if (s2.equals(s3) || s2.startsWith(s3 + '.')) {
						int i2 = ((Integer) branchToGroupIdx.get(s3)).intValue();
						if (groupOrder.elementAt(l).equals(groupOrder.elementAt(i2)))
							l = i2;
					}
				}
			}

			try {
				formulaQueue.addSumFunction(aggregation, aggregation.getAggDesc().pass, l, i);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new UserException(225020, new String[] { " formula [" + rptfrm.getName()
					+ "].  Can not find groupInfo[" + fullGroup + "] from template!" }, e);
			}
		}
		return k;
	}

	public FormulaQueue getFormulaQueue() {
		return formulaQueue;
	}

   public Hashtable getFormulaToSection()
   {
      return formulaToSection;
   }

   /**
    * Clears the map held so far in place before storing a clone of the argument; passing the map
    * that getFormulaToSection returned would therefore store an empty clone.
    */
   public void setFormulaToSection(Hashtable formulaToSection)
   {
      if(this.formulaToSection != null)
         this.formulaToSection.clear();

      this.formulaToSection = (Hashtable)formulaToSection.clone();
   }

}
