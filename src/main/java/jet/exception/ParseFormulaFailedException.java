/*
 * Holds the vector of syntax errors it was given, not a copy. The message is that vector's text,
 * or "null" when no vector was passed.
 */
package jet.exception;

import java.util.Vector;

/**
 * Thrown when formulas of a report fail to parse; holds the FormulaSyntaxErrorExceptions.
 */
public class ParseFormulaFailedException extends UserException {
    private final Vector errors;

    public ParseFormulaFailedException(Vector errors) {
        this.errors = errors;
    }

    public Vector getErrors() {
        return errors;
    }

    public String getMessage() {
        return String.valueOf(errors);
    }
}
