/*
 * Checked exception that keeps both names and joins them in its message as formulaName, a colon
 * and a space, then fieldName, e.g. "Total: Amount".
 */
package jet.universe.exception;

/** A formula refers to a resource that does not exist. */
public class CannotFindFrmlRefFld extends Exception {

	private final String formulaName;
	private final String fieldName;

	public CannotFindFrmlRefFld(String formulaName, String fieldName) {
		super(formulaName + ": " + fieldName);
		this.formulaName = formulaName;
		this.fieldName = fieldName;
	}

	public String getFormulaName() {
		return formulaName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
