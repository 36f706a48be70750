/*
 * A factory with a private constructor whose one static method picks the swap file implementation
 * from the attributes and hands them on; either constructor may throw IOException.
 */
package jet.dataengine8.util.dataswap;

import java.io.IOException;

/**
 * Makes the swap files of a memory cache: zipped ones when the attributes ask to zip the stream
 * to disk, plain temporary files otherwise.
 */
class CacheFilesFactory {

    private CacheFilesFactory() {
    }

    static ICacheFiles createCacheFiles(CacheAttributes attributes) throws IOException {
        return attributes.isZipStreamToDisk() ? new ZipCacheFiles(attributes) : new CacheFiles(attributes);
    }
}
