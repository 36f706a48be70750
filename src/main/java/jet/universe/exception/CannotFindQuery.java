/*
 * Checked exception holding only an optional message, with nothing else to query.
 */
package jet.universe.exception;

/** The query named in the message is not in the data source. */
public class CannotFindQuery extends Exception {

	public CannotFindQuery() {
	}

	public CannotFindQuery(String message) {
		super(message);
	}
}
