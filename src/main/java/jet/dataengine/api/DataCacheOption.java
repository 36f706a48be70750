/*
 * Holds the data cache's default settings as an immutable value. The constructor sets every field
 * once, and afterwards the fields are only read through getters, so one instance can be handed to
 * several readers.
 */
package jet.dataengine.api;

/**
 * The default settings of the data cache: the two folders of its swap files, the sizes of its
 * level 1 and level 2 memory caches and of its pages (in kilobytes), the most pages kept, and
 * the longest swap file (in bytes).
 */
public class DataCacheOption {
    private final String bufferTempPath1;
    private final String bufferTempPath2;
    private final int defaultDbBufferCache;
    private final int defaultDbBufferCache2;
    private final int defaultPageSize;
    private final int defaultMaxPageNumber;
    /**
     * This is a long, unlike the int sizes, so a swap file length in bytes can go beyond what an
     * int can count.
     */
    private final long defaultMaxFileLength;

    /**
     * Takes the settings in field order. No value is checked, so null paths or zero or negative
     * sizes are stored as given.
     */
    public DataCacheOption(String bufferTempPath1, String bufferTempPath2, int defaultDbBufferCache,
            int defaultDbBufferCache2, int defaultPageSize, int defaultMaxPageNumber, long defaultMaxFileLength) {
        this.bufferTempPath1 = bufferTempPath1;
        this.bufferTempPath2 = bufferTempPath2;
        this.defaultDbBufferCache = defaultDbBufferCache;
        this.defaultDbBufferCache2 = defaultDbBufferCache2;
        this.defaultPageSize = defaultPageSize;
        this.defaultMaxPageNumber = defaultMaxPageNumber;
        this.defaultMaxFileLength = defaultMaxFileLength;
    }

    public String getBufferTempPath1() { return bufferTempPath1; }
    public String getBufferTempPath2() { return bufferTempPath2; }
    public int getDefaultDbBufferCache() { return defaultDbBufferCache; }
    public int getDefaultDbBufferCache2() { return defaultDbBufferCache2; }
    public int getDefaultPageSize() { return defaultPageSize; }
    public int getDefaultMaxPageNumber() { return defaultMaxPageNumber; }
    public long getDefaultMaxFileLength() { return defaultMaxFileLength; }
}
