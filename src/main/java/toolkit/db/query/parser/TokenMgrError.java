/*
 * Reports a lexer failure as an Error rather than an exception. Its message, built by
 * lexicalError, gives the position, the offending character and the text read so far. errorCode
 * records which of the two reason constants applies.
 */
package toolkit.db.query.parser;

/**
 * Thrown by QueryParserTokenManager when the input holds text that no token matches, or when an
 * unknown lexical state is asked for.
 */
public class TokenMgrError extends Error {

  /** Text that matches no token. */
  static final int LEXICAL_ERROR = 0;
  /** The token manager was asked for a state it doesn't have. */
  static final int INVALID_LEXICAL_STATE = 2;

  /** One of the reasons above. */
  int errorCode;

  /**
   * Leaves the message null and errorCode at 0, the same value as LEXICAL_ERROR.
   */
  public TokenMgrError() {
  }

  public TokenMgrError(String message, int reason) {
    super(message);
    errorCode = reason;
  }

  /**
   * Error for unmatched input: where it stands, the text of the token begun so far and the
   * character that could not go on (or end of input).
   */
  public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn,
      String errorAfter, char curChar, int reason) {
    this(lexicalError(EOFSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
  }

  protected static String lexicalError(boolean EOFSeen, int lexState, int errorLine,
      int errorColumn, String errorAfter, char curChar) {
    return "Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
        + (EOFSeen ? "<EOF> " : "\"" + addEscapes(String.valueOf(curChar)) + "\" (" + (int) curChar + "), ")
        + "after : \"" + addEscapes(errorAfter) + "\"";
  }

  /** Writes control and non-ASCII characters of str as escapes, so a message stays on one line. */
  protected static final String addEscapes(String str) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      switch (ch) {
        // NUL characters are left out of the output entirely.
        case 0: continue;
        case '\b': sb.append("\\b"); continue;
        case '\t': sb.append("\\t"); continue;
        case '\n': sb.append("\\n"); continue;
        case '\f': sb.append("\\f"); continue;
        case '\r': sb.append("\\r"); continue;
        case '"': sb.append("\\\""); continue;
        case '\'': sb.append("\\'"); continue;
        case '\\': sb.append("\\\\"); continue;
        default:
          if (ch < 0x20 || ch > 0x7e) {
            String hex = "0000" + Integer.toString(ch, 16);
            sb.append("\\u").append(hex.substring(hex.length() - 4));
          } else {
            sb.append(ch);
          }
      }
    }
    return sb.toString();
  }
}
