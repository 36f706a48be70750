/*
 * Pairs a message with the token where parsing stopped, so a caller can report that token's line
 * and position through getLine and getPos.
 */
package jet.util.expression.parser;

import jet.util.expression.node.Token;

/**
 * Thrown by Parser when the tokens of a condition do not follow its grammar; it keeps the token
 * where parsing stopped.
 */
public class ParserException extends Exception
{
	private final Token token;

	public ParserException(Token token, String message)
	{
		super(message);
		this.token = token;
	}

	public Token getToken()
	{
		return this.token;
	}
}
