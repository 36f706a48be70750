/*
 * A checked exception carrying only an optional message; it adds nothing to Exception.
 */
package jet.cs.jacl;

/**
 * Thrown when a security policy cannot be linked to its permissions.
 */
public class JPolicyLinkException extends Exception {

	public JPolicyLinkException() {
	}

	public JPolicyLinkException(String message) {
		super(message);
	}
}
