/*
 * Checked exception with an optional message; it adds no fields or behaviour of its own.
 */
package jet.universe.exception;

/** A where formula uses a global variable, which it cannot. */
public class CannotUseGlobalVarInFrmlWhere extends Exception {

	public CannotUseGlobalVarInFrmlWhere() {
	}

	public CannotUseGlobalVarInFrmlWhere(String message) {
		super(message);
	}
}
