/*
 * Carries the name of a formula caught in a reference ring, and that name is the whole message.
 */
package jet.exception;

/**
 * Thrown when formulas refer to each other in a ring.
 */
public class FormulaRingException extends UserException {
    private final String formulaName;

    public FormulaRingException(String formulaName) {
        this.formulaName = formulaName;
    }

    public String getMessage() {
        return formulaName;
    }
}
