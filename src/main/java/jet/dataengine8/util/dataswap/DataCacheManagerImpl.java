/*
 * Hands out new DataCache instances, each with its own CacheAttributes set to swap page strategy 1
 * plus whatever sizes and flags the caller gives. getInstance lazily creates one shared manager
 * under a class-level lock.
 */
package jet.dataengine8.util.dataswap;

public class DataCacheManagerImpl implements IDataCacheManager {
	private static IDataCacheManager instance = null;

	private DataCacheManagerImpl() {
		super();
	}
	
	public synchronized static IDataCacheManager getInstance() {
		if (instance == null) {
			instance = new DataCacheManagerImpl();
		}
		return instance;
	}

	/*
	 * @see jet.dataengine8.util.dataswap.IDataCacheManager#getDataCache()
	 */
	public IDataCache getDataCache() {
		CacheAttributes attr = new CacheAttributes();
		attr.setSwapPageStrategy(1);
		return new DataCache(attr);
	}

	/*
	 * @see jet.dataengine8.util.dataswap.IDataCacheManager#getDataCache(int, boolean,
	 * boolean)
	 */
	public IDataCache getDataCache(int memoryCacheSize, boolean zipStreamToDisk, boolean fastPass) {
		// This overload passes a level 2 cache size of 0.
		return getDataCache(memoryCacheSize, 0, zipStreamToDisk, fastPass);
	}

	/*
	 * @see jet.dataengine8.util.dataswap.IDataCacheManager#getDataCache(int, int,
	 * boolean, boolean)
	 */
	public IDataCache getDataCache(int memoryCacheSize, int level2CacheSize, boolean zipStreamToDisk, boolean fastPass) {
		CacheAttributes attr = new CacheAttributes();
		attr.setSwapPageStrategy(1);
		attr.setMemoryCacheSize(memoryCacheSize);
		attr.setLevel2CacheSize(level2CacheSize);
		attr.setFastPass(fastPass);
		attr.setZipStreamToDisk(zipStreamToDisk);
		return new DataCache(attr);
	}
}
