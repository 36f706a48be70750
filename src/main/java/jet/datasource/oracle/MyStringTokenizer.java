/*
 * pos holds the start of the next field, or -1 once the text is used up or was null.
 */
package jet.datasource.oracle;

/**
 * Splits a text at each occurrence of a separator string. Unlike java.util.StringTokenizer it
 * keeps empty fields: "a,,b" with "," gives "a", "" and "b".
 */
public class MyStringTokenizer {

	private final String text;
	private final String separator;
	private int pos;

	public MyStringTokenizer(String text, String separator) {
		this.text = text;
		this.separator = separator;
		// A null text starts at -1, so it gives no fields at all.
		this.pos = text == null ? -1 : 0;
	}

	public boolean hasMoreTokens() {
		// A pos equal to the length still has a field: "a," gives "a" then "", and an empty text
		// gives one empty field.
		return pos >= 0 && pos <= text.length();
	}

	/** The next field, or null when there is none left. */
	public String nextToken() {
		if (!hasMoreTokens()) {
			return null;
		}
		// An empty separator never splits, so the rest of the text comes back as one field.
		int at = separator.length() == 0 ? -1 : text.indexOf(separator, pos);
		String token;
		if (at < 0) {
			token = text.substring(pos);
			pos = -1;
		} else {
			token = text.substring(pos, at);
			// Moves past the whole separator, so a multi-character separator leaves none of its
			// characters in the next field.
			pos = at + separator.length();
		}
		return token;
	}
}
