/*
 * Sorts parameter names depth first so that dependencies come earlier. sort visits each given name
 * in turn. visit first places every imported parameter that the map holds, then the name itself.
 * The visiting vector marks the names on the current path, so a cycle stops instead of recursing
 * forever.
 */
package jet.rptservice.util;

import java.util.Map;
import java.util.Vector;

import jet.formula.ParamDesc;

/**
 * Orders parameters so that a parameter comes after the parameters it imports (the parameters
 * its value list is built from). Otherwise the given order is kept. Names are the upper-case
 * keys of the map; an imported name that is not in the map is ignored, and a cycle is broken
 * where it closes.
 */
public class ParameterSortor {

	private String[] names;
	private Map paramDescs;

	public ParameterSortor(String[] names, Map paramDescs) {
		this.names = names;
		this.paramDescs = paramDescs;
	}

	public String[] sort() {
		Vector sorted = new Vector();
		Vector visiting = new Vector();
		for (int i = 0; i < names.length; i++) {
			visit(names[i], sorted, visiting);
		}
		return (String[]) sorted.toArray(new String[sorted.size()]);
	}

	private void visit(String name, Vector sorted, Vector visiting) {
		// A placed name is skipped, so a name given twice appears once. A name on the path closes
		// a cycle: with A importing B and B importing A, visiting A then B finds A in visiting, so
		// B is placed, then A, giving B, A.
		if (sorted.contains(name) || visiting.contains(name)) {
			return;
		}
		visiting.addElement(name);
		// A name without a ParamDesc is still placed, with nothing before it.
		ParamDesc pd = (ParamDesc) paramDescs.get(name);
		Vector imports = pd == null ? null : pd.getImportParams();
		for (int i = 0; imports != null && i < imports.size(); i++) {
			// Imported names are upper-cased to match the map keys, while the given names are
			// looked up as they are.
			String imported = String.valueOf(imports.elementAt(i)).toUpperCase();
			if (paramDescs.containsKey(imported)) {
				visit(imported, sorted, visiting);
			}
		}
		visiting.removeElement(name);
		sorted.addElement(name);
	}
}
