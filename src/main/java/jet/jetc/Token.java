/*
 * Plain mutable token record filled in by the token manager; toString gives only the token's text,
 * not its kind or position.
 */
package jet.jetc;

/**
 * One token of a report file's text form, read by JetCParserTokenManager: its kind (a
 * JetCParserConstants value), its text and where it stands in the input. The parser chains the
 * tokens it has read through next.
 */
public class Token {

	public int kind;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;
	public String image;
	public Token next;

	public String toString() {
		return image;
	}
}
