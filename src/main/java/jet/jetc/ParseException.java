/*
 * Reports a syntax error in report text, built either from parser state or from an error code.
 * When built from a token, getMessage names the token after the last good one with its line and
 * column, and lists each expected sequence by its images. When built any other way, it falls back
 * to the code-based message of UserException.
 */
package jet.jetc;

/**
 * Thrown by JetCParser when the text of a report file does not follow its grammar. Made from the
 * token where parsing stopped, it tells that token and the token sequences that were expected;
 * made from an error code, it carries the code and its arguments.
 */
public class ParseException extends JetRptReportIOException {

	/** The last token read correctly; its next token is the one that did not fit. */
	public Token currentToken;
	/**
	 * Each row is one sequence of token kinds that would have been accepted, turned into text
	 * through tokenImage for the message.
	 */
	public int[][] expectedTokenSequences;
	public String[] tokenImage;

	public ParseException() {
		super();
	}

	public ParseException(int errorCode, Object[] values, Throwable cause) {
		super(errorCode, values, cause);
	}

	public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
		super();
		this.currentToken = currentToken;
		this.expectedTokenSequences = expectedTokenSequences;
		this.tokenImage = tokenImage;
	}

	public String getMessage() {
		// No token means the exception was built from an error code or with no arguments, so the
		// inherited message is used.
		if (currentToken == null) {
			return super.getMessage();
		}
		StringBuffer expected = new StringBuffer();
		for (int i = 0; i < expectedTokenSequences.length; i++) {
			expected.append("\n    ");
			for (int j = 0; j < expectedTokenSequences[i].length; j++) {
				expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
			}
		}
		// The offending token is the one after currentToken, so the token constructor must be
		// given a token whose next is set.
		Token next = currentToken.next;
		// EOF has no text to show, so its image is used; with the single sequence {81}, the
		// message ends with Was expecting: followed by the image of the semicolon.
		return "Encountered \"" + (next.kind == 0 ? tokenImage[0] : next.image) + "\" at line "
				+ next.beginLine + ", column " + next.beginColumn + ".\nWas expecting"
				+ (expectedTokenSequences.length == 1 ? ":" : " one of:") + expected;
	}
}
