/*
 * Checked exception with an optional message and no other state.
 */
package jet.universe.exception;

/** The catalog resource named in the message does not exist. */
public class CannotFindEntity extends Exception {

	public CannotFindEntity() {
	}

	public CannotFindEntity(String message) {
		super(message);
	}
}
