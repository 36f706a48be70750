package jet.util;

import java.io.ByteArrayOutputStream;

/**
 * An output stream that collects what is written to it as text.
 */
public class StringOutputStream extends ByteArrayOutputStream {
}
