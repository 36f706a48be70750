/*
 * Adapts RandomInputable to InputStream, reading on from its current position and closing it on
 * close.
 */
package jet.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads RandomInputable data as a stream from its current position.
 */
public class RAFInputStream extends InputStream {
    private final RandomInputable in;

    public RAFInputStream(RandomInputable in) {
        this.in = in;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        // A count of 0 or -1 ends the stream; masking gives byte 0xFF as 255, so it is not
        // mistaken for -1.
        return in.read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public void close() throws IOException {
        in.close();
    }
}
