/*
 * Checked exception whose only state is an optional message; both constructors just pass it on.
 */
package jet.universe.exception;

/** A resource named in the message cannot be used where it was asked for. */
public class InvalidEntityException extends Exception {

	public InvalidEntityException() {
	}

	public InvalidEntityException(String message) {
		super(message);
	}
}
