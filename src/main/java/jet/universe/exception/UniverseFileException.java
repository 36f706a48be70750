/*
 * Checked exception carrying an optional message and no file name or other state.
 */
package jet.universe.exception;

/** The file read is not a catalog. */
public class UniverseFileException extends Exception {

	public UniverseFileException() {
	}

	public UniverseFileException(String message) {
		super(message);
	}
}
