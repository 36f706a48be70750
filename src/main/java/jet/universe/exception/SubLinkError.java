/*
 * Checked exception with an optional message; it records neither the link nor the parameters.
 */
package jet.universe.exception;

/** A link between a report and its subreport does not fit the subreport's parameters. */
public class SubLinkError extends Exception {

	public SubLinkError() {
	}

	public SubLinkError(String message) {
		super(message);
	}
}
