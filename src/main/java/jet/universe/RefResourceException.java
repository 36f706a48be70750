/*
 * Thrown when reading a referenced report fails; the two-argument form keeps the underlying cause.
 */
package jet.universe;

/** Cross references of the catalog cannot be read or kept; the message tells which. */
public class RefResourceException extends Exception {

	public RefResourceException(String message) {
		super(message);
	}

	public RefResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
