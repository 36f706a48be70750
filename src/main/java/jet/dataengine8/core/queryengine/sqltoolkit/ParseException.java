/*
 * Signals a grammar error in a search condition; both constructors pass straight through to
 * Exception, keeping any message as given.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * Thrown when a search condition does not follow the grammar; the message names the line, the
 * column and the token met there.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }
}
