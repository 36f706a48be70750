/*
 * SwapRowList asks this interface for a cache with memory cache size 0, zipping as its caller
 * chose and no fast pass.
 */
package jet.dataengine8.util.dataswap;

/**
 * Hands out data caches: with the default attributes, or with the given memory cache size (in
 * pages), second-level cache size, zipped swap files and fast pass.
 */
public interface IDataCacheManager {

    IDataCache getDataCache();

    IDataCache getDataCache(int memoryCacheSize, boolean zipStreamToDisk, boolean fastPass);

    IDataCache getDataCache(int memoryCacheSize, int level2CacheSize, boolean zipStreamToDisk, boolean fastPass);
}
