/*
 * Gives the name of the platform's default charset, used as the encoding of text from older
 * versions.
 */
package guitools;

import java.nio.charset.Charset;

/**
 * The character encoding of text written by older versions: the platform's default.
 */
public class Encoding {

	public static String getEncoding() {
		return Charset.defaultCharset().name();
	}
}
