/*
 * Checked exception with an optional message and no fields of its own.
 */
package jet.universe.exception;

/** The compiled formulas of a data source cannot be loaded. */
public class LoadJavaFormulaException extends Exception {

	public LoadJavaFormulaException() {
	}

	public LoadJavaFormulaException(String message) {
		super(message);
	}
}
