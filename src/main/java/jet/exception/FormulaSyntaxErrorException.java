/*
 * Carries a formula name and a parse detail; the message joins them, so ("total", "missing )")
 * gives "total: missing )".
 */
package jet.exception;

/**
 * Thrown when a formula can't be parsed; names the formula.
 */
public class FormulaSyntaxErrorException extends UserException {
    private final String formulaName;
    private final String detail;

    public FormulaSyntaxErrorException(String formulaName, String detail) {
        this.formulaName = formulaName;
        this.detail = detail;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public String getMessage() {
        return formulaName + ": " + detail;
    }
}
