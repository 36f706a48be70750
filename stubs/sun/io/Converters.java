/*
 * Replacement for sun.io.Converters, which the JDK no longer has: only the member the project
 * calls, handing on to java.nio.charset.
 */
package sun.io;

import java.nio.charset.Charset;

public class Converters {

    private Converters() {
    }

    /**
     * The canonical name of the JVM's default charset.
     */
    public static String getDefaultEncodingName() {
        return Charset.defaultCharset().name();
    }
}
