/*
 * An Error rather than a checked exception, so callers need not declare it; the position
 * constructor writes the line, the column and what was found into the message.
 */
package jet.jetc;

/**
 * Thrown by JetCParserTokenManager when the input holds a character that starts no token, or
 * can not be read.
 */
public class TokenMgrError extends Error {

	public TokenMgrError(String message) {
		super(message);
	}

	public TokenMgrError(int line, int column, String found) {
		this("Lexical error at line " + line + ", column " + column + ". Encountered: " + found);
	}
}
