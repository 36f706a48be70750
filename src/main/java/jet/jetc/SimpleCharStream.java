/*
 * Reads the whole Reader into one String on the first peek, read or image call, then gives out
 * characters by offset while keeping line and column. getPosition and image(begin) let the token
 * manager cut a token's text from an offset it saved before reading the token.
 */
package jet.jetc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The character source of JetCParserTokenManager. It reads the whole text on first use and keeps
 * the line and column of the next character (both 1-based; a tab widens the column to the next
 * multiple of 8).
 */
public class SimpleCharStream {

	private Reader reader;
	private String text;
	private int pos;
	private int line;
	private int column;

	public SimpleCharStream(Reader stream, int startLine, int startColumn) {
		this.reader = stream;
		this.line = startLine;
		this.column = startColumn;
	}

	public SimpleCharStream(InputStream stream, int startLine, int startColumn) {
		this(new InputStreamReader(stream), startLine, startColumn);
	}

	private String text() {
		if (text == null) {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			try {
				// The loop runs until read returns -1 (or 0), so all the input is in memory before
				// the first character is given out.
				for (int n; (n = reader.read(buf)) > 0;) {
					sb.append(buf, 0, n);
				}
			} catch (IOException e) {
				// The text is loaded before anything is read, so the reported position is still
				// the start line and column.
				throw new TokenMgrError(line, column, e.toString());
			}
			text = sb.toString();
		}
		return text;
	}

	/** The character offset characters ahead of the next one, or -1 past the end. */
	public int peek(int offset) {
		int i = pos + offset;
		// text() runs first in the condition, so text is set before charAt reads it.
		return i < text().length() ? text.charAt(i) : -1;
	}

	/** Returns the next character and moves past it, or -1 at the end. */
	public int read() {
		int c = peek(0);
		if (c < 0) {
			return c;
		}
		pos++;
		// A \r followed by \n adds no line itself; the \n after it does. So \r\n, a lone \n and a
		// lone \r each add exactly one line.
		if (c == '\n' || (c == '\r' && peek(0) != '\n')) {
			line++;
			column = 1;
		} else if (c == '\t') {
			// The tab stops are columns 1, 9, 17 and so on. Example: column 3 gives
			// ((3-1)/8+1)*8+1 = 9, and column 9 gives 17.
			column = ((column - 1) / 8 + 1) * 8 + 1;
		} else if (c != '\r') {
			column++;
		}
		return c;
	}

	/** The text from offset begin up to the next character. */
	public String image(int begin) {
		// begin must be an offset taken from getPosition that is no later than the current one.
		return text().substring(begin, pos);
	}

	public int getPosition() {
		return pos;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
