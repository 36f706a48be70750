/*
 * Turns report text into tokens, one per call, on demand. getNextToken first skips white space and
 * comments, then picks a reader from the first character: a word, a number, a quoted literal, or
 * otherwise an operator. Each reader advances the SimpleCharStream past the token, and the image
 * is cut from the start position up to there. Keyword and operator kinds and texts come from
 * JetCParserConstants through two static tables built once. Input that can not be tokenised raises
 * TokenMgrError with the line and column where the token or comment began.
 */
package jet.jetc;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits the text form of a report file into the tokens JetCParser reads. White space and the
 * comments of Java ({@code //}, {@code /* *}{@code /}) are skipped; words are keywords or
 * identifiers; numbers, character and string literals and the operators and separators are read as
 * in Java, the longest operator first. A string literal's image keeps its quotes and escapes.
 */
public class JetCParserTokenManager implements JetCParserConstants {

	/**
	 * Keyword text to kind, used to tell keywords from identifiers once a whole word has been
	 * read.
	 */
	private static final Map KEYWORDS = new HashMap();
	/** Operator and separator kinds, longest text first. */
	private static final int[] OPERATORS = new int[RUNSIGNEDSHIFTASSIGN - LPAREN + 1];

	static {
		for (int k = CHILD; k <= WHILE; k++) {
			KEYWORDS.put(text(k), Integer.valueOf(k));
		}
		for (int k = LPAREN; k <= RUNSIGNEDSHIFTASSIGN; k++) {
			OPERATORS[k - LPAREN] = k;
		}
		// A stable insertion sort by text length, longest first, so readOperator tries ">>>="
		// before ">>>", and ">>=" before ">>" and ">"; operators of equal length keep their kind
		// order.
		for (int i = 1; i < OPERATORS.length; i++) {
			for (int j = i; j > 0 && text(OPERATORS[j]).length() > text(OPERATORS[j - 1]).length(); j--) {
				int t = OPERATORS[j];
				OPERATORS[j] = OPERATORS[j - 1];
				OPERATORS[j - 1] = t;
			}
		}
	}

	/** The text of a keyword or operator kind, without the quotes of its image. */
	private static String text(int kind) {
		// Drops the first and last characters, the quotes, so the image of LSHIFTASSIGN gives <<=.
		return tokenImage[kind].substring(1, tokenImage[kind].length() - 1);
	}

	private SimpleCharStream input;

	public JetCParserTokenManager(SimpleCharStream stream) {
		this.input = stream;
	}

	public Token getNextToken() {
		skipSpaceAndComments();
		Token t = new Token();
		t.beginLine = input.getLine();
		t.beginColumn = input.getColumn();
		// The start for cutting the image, taken after skipping so that the image holds only the
		// token.
		int begin = input.getPosition();
		int c = input.peek(0);
		if (c < 0) {
			t.kind = EOF;
		} else if (Character.isJavaIdentifierStart((char) c)) {
			// The whole word is read before the keyword lookup, so "children" is one identifier
			// and not CHILD followed by more text.
			while (input.peek(0) >= 0 && Character.isJavaIdentifierPart((char) input.peek(0))) {
				input.read();
			}
			Integer keyword = (Integer) KEYWORDS.get(input.image(begin));
			t.kind = keyword != null ? keyword.intValue() : IDENTIFIER;
		} else if (isDigit(c) || (c == '.' && isDigit(input.peek(1)))) {
			// A dot starts a number only when a digit follows it, as in .5; otherwise it is the
			// DOT operator.
			t.kind = readNumber();
		} else if (c == '"' || c == '\'') {
			readQuoted((char) c, t);
			t.kind = c == '"' ? STRING_LITERAL : CHARACTER_LITERAL;
		} else {
			t.kind = readOperator(t);
		}
		// Cut after the reader returns, so the image covers exactly the characters it consumed,
		// including the quotes and escapes of literals.
		t.image = input.image(begin);
		t.endLine = input.getLine();
		// Kept at least 1, which matters when nothing was read, as for EOF.
		t.endColumn = Math.max(input.getColumn() - 1, 1);
		return t;
	}

	private void skipSpaceAndComments() {
		for (;;) {
			int c = input.peek(0);
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
				input.read();
			} else if (c == '/' && input.peek(1) == '/') {
				// The line end stays in the stream and is removed as white space on the next pass.
				while (input.peek(0) >= 0 && input.peek(0) != '\n' && input.peek(0) != '\r') {
					input.read();
				}
			} else if (c == '/' && input.peek(1) == '*') {
				// Where the comment began, for the error raised if it never closes.
				int line = input.getLine(), column = input.getColumn();
				input.read();
				input.read();
				while (!(input.peek(0) == '*' && input.peek(1) == '/')) {
					if (input.read() < 0) {
						throw new TokenMgrError(line, column, "<EOF> in a comment");
					}
				}
				input.read();
				input.read();
			} else {
				return;
			}
		}
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isHexDigit(int c) {
		return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private void readDigits() {
		while (isDigit(input.peek(0))) {
			input.read();
		}
	}

	/** Reads an integer (decimal, hex or octal, with an optional l or L) or floating point literal. */
	private int readNumber() {
		// Read as hex only when a hex digit follows 0x; "0x" alone is read as 0 and leaves x for
		// the next token.
		if (input.peek(0) == '0' && (input.peek(1) == 'x' || input.peek(1) == 'X') && isHexDigit(input.peek(2))) {
			input.read();
			input.read();
			while (isHexDigit(input.peek(0))) {
				input.read();
			}
			return readIntegerSuffix();
		}
		readDigits();
		boolean floating = false;
		// Any dot after the digits makes the number floating, so 1. and 1.5 both count, and .5
		// comes through here with no digits before the dot.
		if (input.peek(0) == '.') {
			floating = true;
			input.read();
			readDigits();
		}
		int e = input.peek(0);
		// An e belongs to the number only when a digit or a signed digit follows it; 2e alone is
		// the integer 2 followed by the identifier e.
		if ((e == 'e' || e == 'E') && (isDigit(input.peek(1))
				|| ((input.peek(1) == '+' || input.peek(1) == '-') && isDigit(input.peek(2))))) {
			floating = true;
			input.read();
			// Reads the e and then either the sign or the first digit; readDigits takes the rest.
			input.read();
			readDigits();
		}
		int s = input.peek(0);
		// An f or d suffix makes any number floating, so 3f is a FLOATING_POINT_LITERAL.
		if (s == 'f' || s == 'F' || s == 'd' || s == 'D') {
			input.read();
			return FLOATING_POINT_LITERAL;
		}
		return floating ? FLOATING_POINT_LITERAL : readIntegerSuffix();
	}

	private int readIntegerSuffix() {
		// Octal needs no branch of its own: 017 is read as decimal digits and reported like any
		// other integer.
		if (input.peek(0) == 'l' || input.peek(0) == 'L') {
			input.read();
		}
		return INTEGER_LITERAL;
	}

	/** Reads a literal up to its closing quote; a backslash takes the next character with it. */
	private void readQuoted(char quote, Token t) {
		// Consumes the opening quote; the loop then reads up to the matching quote.
		input.read();
		for (;;) {
			int c = input.read();
			// A literal may not span lines: end of input or a line break inside it throws,
			// reported at the literal's start.
			if (c < 0 || c == '\n' || c == '\r') {
				throw new TokenMgrError(t.beginLine, t.beginColumn, "an unterminated literal");
			}
			if (c == quote) {
				return;
			}
			if (c == '\\') {
				// Consumes the escaped character without checking it, so a quote after a backslash
				// does not close the literal.
				input.read();
			}
		}
	}

	private int readOperator(Token t) {
		for (int i = 0; i < OPERATORS.length; i++) {
			String op = text(OPERATORS[i]);
			int j = 0;
			// Compares by peeking only, so a failed attempt at a longer operator consumes nothing
			// before the next, shorter one is tried.
			while (j < op.length() && input.peek(j) == op.charAt(j)) {
				j++;
			}
			if (j == op.length()) {
				for (; j > 0; j--) {
					input.read();
				}
				return OPERATORS[i];
			}
		}
		// No operator starts with this character, and the message shows the character in quotes.
		throw new TokenMgrError(t.beginLine, t.beginColumn, "\"" + (char) input.peek(0) + "\"");
	}
}
