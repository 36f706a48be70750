/*
 * Checked exception with an optional message and no parse position or other detail.
 */
package jet.universe.exception;

/** The where formula of a query does not parse. */
public class QueryWhereFormulaGrammarError extends Exception {

	public QueryWhereFormulaGrammarError() {
	}

	public QueryWhereFormulaGrammarError(String message) {
		super(message);
	}
}
