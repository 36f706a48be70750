/*
 * Checked exception whose only content is an optional message.
 */
package jet.universe.exception;

/** A field named in the message is not selected by the query. */
public class FldNotFoundInQuery extends Exception {

	public FldNotFoundInQuery() {
	}

	public FldNotFoundInQuery(String message) {
		super(message);
	}
}
