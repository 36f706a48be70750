/*
 * Checked exception with an optional message; it has no fields of its own.
 */
package jet.universe.exception;

/** The Java code of the formulas of a data source cannot be made. */
public class GenerateFormulasCodeException extends Exception {

	public GenerateFormulasCodeException() {
	}

	public GenerateFormulasCodeException(String message) {
		super(message);
	}
}
