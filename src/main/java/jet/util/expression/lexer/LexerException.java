/*
 * Checked exception with no fields of its own, so callers can read the location only by parsing
 * the message text.
 */
package jet.util.expression.lexer;

/**
 * Thrown by jet.util.expression.Lexer when a condition's text holds a character that starts no
 * token, an unclosed quote, or can not be read. The message begins with [line,position].
 */
public class LexerException extends Exception
{
	public LexerException(String message)
	{
		super(message);
	}
}
