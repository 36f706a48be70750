/*
 * A checked exception carrying only a message, with no cause.
 */
package jet.datasource;

/** A result set cannot be made over the records given; the message tells why. */
public class JRResultSetException extends Exception {

	public JRResultSetException(String message) {
		super(message);
	}
}
