/*
 * Keeps a filter expression as a tree of nodes and reads names from it. Children are held in a
 * Vector, and add and remove keep each child's parent in step. The name queries and the rename all
 * walk the tree through variables(), which gathers every variable node depth first, a node before
 * its children, so a reference nested anywhere under a calculation is found. Mapping names and
 * qualified names are told apart by each reference's isQualifyName flag.
 */
package jet.universe.businesslogic.filter;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.universe.businesslogic.filter.variable.UFormulaExpression;
import jet.universe.businesslogic.filter.variable.UParameterExpression;
import jet.universe.businesslogic.filter.variable.UReferenceExpression;
import jet.universe.businesslogic.filter.variable.UVariableExpression;

/**
 * A node of the expression of a business-view filter, as the catalog keeps it: a variable (a
 * reference to a resource or view element, a formula, a parameter, a constant, a list) or a
 * calculation whose operands are its children. Type tells the kind of node; isParenthesized
 * that it was written in parentheses.
 */
public abstract class UFilterExpression extends JetObject implements JetContainable {

	/**
	 * The kind of node as a number; for a calculation node it is the operator code that
	 * Jet2IExpression decodes.
	 */
	protected JetNumber type = new JetNumber(this, "type");
	protected JetBoolean isParenthesized = new JetBoolean(this, "isParenthesized", false);
	protected Vector children = new Vector();

	public int getType() {
		return type.intValue();
	}

	public void setType(int t) {
		type.set(t);
	}

	public boolean isParenthesized() {
		return isParenthesized.get();
	}

	public void setParenthesized(boolean b) {
		isParenthesized.set(b);
	}

	/**
	 * Returns the live Vector, so changes made to it skip the parent updates that add and remove
	 * do.
	 */
	public Vector getChildren() {
		return children;
	}

	public JetObject add(JetObject o) {
		children.add(o);
		o.setParent(this);
		return o;
	}

	public JetObject remove(JetObject o) {
		children.remove(o);
		o.setParent(null);
		return o;
	}

	/** Every variable node of the expression, in tree order. */
	private Vector variables() {
		Vector found = new Vector();
		collect(this, found);
		return found;
	}

	private static void collect(UFilterExpression e, Vector found) {
		if (e instanceof UVariableExpression) {
			found.add(e);
		}
		// Variable nodes are searched as well, so a variable's own children are not skipped;
		// entries that are not filter nodes are passed over.
		for (int i = 0; i < e.children.size(); i++) {
			Object c = e.children.get(i);
			if (c instanceof UFilterExpression) {
				collect((UFilterExpression) c, found);
			}
		}
	}

	/**
	 * Names of the catalog resources the expression uses: references that are not view-element
	 * names, formulas and parameters, each once.
	 */
	public String[] getReferencedMappingNames() {
		Vector names = new Vector(), vars = variables();
		for (int i = 0; i < vars.size(); i++) {
			Object v = vars.get(i);
			boolean resource = (v instanceof UReferenceExpression && !((UReferenceExpression) v).isQualifyName())
					|| v instanceof UFormulaExpression || v instanceof UParameterExpression;
			String n = ((UVariableExpression) v).getName();
			// Duplicates are dropped by an exact, case-sensitive match, and nameless variables are
			// skipped; e.g. references Sales, Sales and a formula F1 give [Sales, F1].
			if (resource && n != null && !names.contains(n)) {
				names.add(n);
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** Qualified names of the business-view elements the expression uses, each once. */
	public String[] getReferencedQualifyNames() {
		Vector names = new Vector(), vars = variables();
		for (int i = 0; i < vars.size(); i++) {
			Object v = vars.get(i);
			if (v instanceof UReferenceExpression && ((UReferenceExpression) v).isQualifyName()) {
				String n = ((UReferenceExpression) v).getName();
				if (n != null && !names.contains(n)) {
					names.add(n);
				}
			}
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/** Renames the variables of the expression named oldName (any case). */
	public void updateReferenceName(String oldName, String newName) {
		Vector vars = variables();
		for (int i = 0; i < vars.size(); i++) {
			UVariableExpression v = (UVariableExpression) vars.get(i);
			// Matching ignores case, unlike the case-sensitive de-duplication in the getters, so
			// both Sales and SALES are renamed.
			if (v.getName() != null && v.getName().equalsIgnoreCase(oldName)) {
				v.setName(newName);
			}
		}
	}
}
