/*
 * Checked exception; getMessage is null when the no-argument constructor is used.
 */
package jet.universe.exception;

/** The parameter named in the message has no value. */
public class ParameterNotResolved extends Exception {

	public ParameterNotResolved() {
	}

	public ParameterNotResolved(String message) {
		super(message);
	}
}
