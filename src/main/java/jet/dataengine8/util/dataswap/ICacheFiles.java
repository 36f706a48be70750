/*
 * Implementations keep a position: sequenceWrite appends at the end, while randomWrite and
 * RandomRead work at the place seek last set.
 */
package jet.dataengine8.util.dataswap;

import java.io.IOException;

/**
 * The temporary files behind a memory cache: pages are appended in order with sequenceWrite and
 * later rewritten or read back in place after seek.
 */
public interface ICacheFiles {

    void sequenceWrite(byte[] buf) throws IOException;

    void seek(long pointer);

    void randomWrite(byte[] buf) throws IOException;

    void RandomRead(byte[] buf) throws IOException;

    void close();
}
