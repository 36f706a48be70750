/*
 * Seekable input such as a random access file; RAFile implements it and RAFInputStream reads it as
 * a stream.
 */
package jet.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * Data that can be read at any position, as from a random access file.
 */
public interface RandomInputable extends DataInput {
    void seek(long pos) throws IOException;

    /** The current read position. */
    long getPosition() throws IOException;

    long length() throws IOException;

    /**
     * RAFInputStream treats a result of 0 or less from this as the end of data.
     */
    int read(byte[] b, int off, int len) throws IOException;

    void readFully(byte[] b) throws IOException;

    boolean readBoolean() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    String readUTF() throws IOException;

    void close() throws IOException;
}
