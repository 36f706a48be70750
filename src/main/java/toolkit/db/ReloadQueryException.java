/*
 * A checked exception that carries only its message, so callers must catch or declare it.
 */
package toolkit.db;

/** A parsed SELECT statement holds what a query cannot take over (the message tells what). */
public class ReloadQueryException extends Exception {

	public ReloadQueryException(String message) {
		super(message);
	}
}
