/*
 * Checked exception that only carries an optional message; it has no fields of its own.
 */
package jet.universe.exception;

/** A security entry of the catalog named in the message does not exist. */
public class SecurityEntryException extends Exception {

	public SecurityEntryException() {
	}

	public SecurityEntryException(String message) {
		super(message);
	}
}
