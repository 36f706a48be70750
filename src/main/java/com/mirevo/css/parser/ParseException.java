/*
 * Carries a grammar error from SACParser; when built from a token, the message names the offending
 * token's text and position.
 */
package com.mirevo.css.parser;

/**
 * Thrown by SACParser when the input does not fit the style sheet grammar. A message built from a
 * token names the text and place that failed.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public Token currentToken;

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

    /**
     * The token is the last one read; the offending one is the token after it.
     */
    public ParseException(Token currentToken, String message) {
        super(describe(currentToken, message));
        this.currentToken = currentToken;
    }

    private static String describe(Token token, String message) {
        Token at = (token != null && token.next != null) ? token.next : token;
        if (at == null || at.image == null) {
            return message;
        }
        return "\"" + at.image + "\" at line " + at.beginLine + ", column " + at.beginColumn + ": " + message;
    }
}
