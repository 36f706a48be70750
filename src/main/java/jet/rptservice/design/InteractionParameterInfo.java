/*
 * Holds a list of parameter names and a multi-value flag. The list is never null: the field starts
 * empty, and the setter substitutes an empty Vector for null.
 */
package jet.rptservice.design;

import java.util.Vector;

/**
 * The parameters an interactive action uses (their names, empty when none) and whether the
 * action takes several values.
 */
public class InteractionParameterInfo {

	private Vector paramNames = new Vector();
	private boolean multiValue;

	public void setParameterNames(Vector names) {
		this.paramNames = names == null ? new Vector() : names;
	}

	/** The live list of names. */
	public Vector getParamNames() {
		return paramNames;
	}

	public void setMultiValue(boolean multiValue) {
		this.multiValue = multiValue;
	}

	public boolean isMultiValue() {
		return multiValue;
	}
}
