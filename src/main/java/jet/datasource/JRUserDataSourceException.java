/*
 * A checked exception with only a message constructor, so no cause is attached.
 */
package jet.datasource;

/** A user data source cannot give its records; the message tells why. */
public class JRUserDataSourceException extends Exception {

	public JRUserDataSourceException(String message) {
		super(message);
	}
}
