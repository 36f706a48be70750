/*
 * Checked exception of the server API; the constructor with a cause keeps the failure underneath
 * for stack traces.
 */
package jet.server.api;

/**
 * Thrown when the report server cannot answer a request.
 */
public class RptServerException extends Exception {

	public RptServerException() {
	}

	public RptServerException(String message) {
		super(message);
	}

	public RptServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
