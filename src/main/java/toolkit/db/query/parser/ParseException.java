/*
 * Builds its whole message from the parser state through a static helper, because the message must
 * be ready for the super call before any field is set. The other two constructors leave
 * currentToken, expectedTokenSequences and tokenImage null, so code that reads those fields must
 * allow for null.
 */
package toolkit.db.query.parser;

/**
 * Thrown by QueryParser on a syntax error. A parser-made one keeps the last token matched, the
 * kind sequences that would have been accepted next, and the token images that name them.
 */
public class ParseException extends Exception {

  /** The last token matched; the offending token is its next. */
  public Token currentToken;

  /** Each entry is one sequence of kinds that would have been accepted. */
  public int[][] expectedTokenSequences;

  /** Printable image of each kind (QueryParserConstants.tokenImage). */
  public String[] tokenImage;

  protected String eol = System.getProperty("line.separator", "\n");

  public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal,
      String[] tokenImageVal) {
    super(message(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  /**
   * Leaves the message null as well.
   */
  public ParseException() {
  }

  public ParseException(String message) {
    super(message);
  }

  /**
   * Names the offending tokens (as many as the longest expected sequence), their place, and the
   * accepted sequences.
   */
  private static String message(Token current, int[][] expected, String[] images) {
    String eol = System.getProperty("line.separator", "\n");
    StringBuffer expectedText = new StringBuffer();
    // Length of the longest expected sequence, which sets how many tokens after the current one
    // are shown.
    int maxSize = 0;
    for (int i = 0; i < expected.length; i++) {
      maxSize = Math.max(maxSize, expected[i].length);
      for (int j = 0; j < expected[i].length; j++) {
        expectedText.append(images[expected[i][j]]).append(' ');
      }
      // A sequence that does not end with kind 0, the end-of-input kind whose image is images[0],
      // could go on, hence the "...".
      if (expected[i].length > 0 && expected[i][expected[i].length - 1] != 0) {
        expectedText.append("...");
      }
      expectedText.append(eol).append("    ");
    }
    StringBuffer sb = new StringBuffer("Encountered \"");
    // The offending tokens start after the last matched one: with expected sequences of lengths 1
    // and 2, up to two tokens are shown, each escaped by TokenMgrError.addEscapes.
    Token tok = current.next;
    for (int i = 0; i < maxSize && tok != null; i++, tok = tok.next) {
      if (i != 0) sb.append(' ');
      // Reaching end of input prints its image once and stops, since no token follows it.
      if (tok.kind == 0) {
        sb.append(images[0]);
        break;
      }
      sb.append(TokenMgrError.addEscapes(tok.image));
    }
    // The line and column come from the first unmatched token, current.next.
    sb.append("\" at line ").append(current.next.beginLine).append(", column ")
        .append(current.next.beginColumn).append('.').append(eol);
    // A single sequence reads "Was expecting:"; several read "Was expecting one of:", each
    // sequence on its own indented line.
    sb.append(expected.length == 1 ? "Was expecting:" : "Was expecting one of:")
        .append(eol).append("    ").append(expectedText);
    return sb.toString();
  }
}
