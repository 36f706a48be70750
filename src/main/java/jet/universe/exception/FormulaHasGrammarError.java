/*
 * Checked exception with an optional message; the no-argument form leaves it null.
 */
package jet.universe.exception;

/** A formula named in the message does not parse. */
public class FormulaHasGrammarError extends Exception {

	public FormulaHasGrammarError() {
	}

	public FormulaHasGrammarError(String message) {
		super(message);
	}
}
