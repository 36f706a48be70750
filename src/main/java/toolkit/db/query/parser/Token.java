/*
 * A plain data holder: every field is public and is set by whoever makes the token, because
 * newToken leaves them all at their defaults.
 */
package toolkit.db.query.parser;

/**
 * One token read by QueryParserTokenManager: its kind (a QueryParserConstants value), its text and
 * where it stands in the input. Tokens read ahead are chained through next.
 */
public class Token {

  /** Kind of the token, an index into QueryParserConstants.tokenImage. */
  public int kind;

  /** Line and column (both 1-based) of the first and the last character. */
  public int beginLine, beginColumn, endLine, endColumn;

  /** The text of the token as it stands in the input. */
  public String image;

  /** The next token, once it has been read. */
  public Token next;

  /** Skipped text before this token; the token manager keeps none. */
  public Token specialToken;

  /** Returns a new token for the given kind. */
  public static final Token newToken(int ofKind) {
    // ofKind is not used. The result has kind 0 and a null image until the caller fills them in.
    return new Token();
  }

  public String toString() {
    // Returns null if image was never set.
    return image;
  }
}
