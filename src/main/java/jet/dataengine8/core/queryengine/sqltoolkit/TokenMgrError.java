/*
 * The unchecked error that lexical scanning raises, with a message that can be built from the
 * position and the character that failed.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * Thrown by the token manager when a character can start no token, or a quoted string or name
 * is not closed.
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;

    public TokenMgrError(String message) {
        super(message);
    }

    public TokenMgrError(boolean eofSeen, int line, int column, String after, char c) {
        super("Lexical error at line " + line + ", column " + column + ".  Encountered: "
                + (eofSeen ? "<EOF> " : "\"" + c + "\" (" + (int) c + "), ") + "after : \"" + after + "\"");
    }
}
