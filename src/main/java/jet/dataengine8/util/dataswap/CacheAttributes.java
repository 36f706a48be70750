package jet.dataengine8.util.dataswap;

import jet.dataengine.api.DataCacheOption;
import jet.dataengine.api.EnvironmentPropertiesFactory;

/**
 * Cache attributes setter access.
 */
public class CacheAttributes {
    
    /**
     * Cache paging strategy, First In First out.
     */
    public final static int FIFO = 0;
    
    /**
     * Cache paging strategy, Least Recently Used.
     */
    public final static int LRU = 1;
    
    /**
     * The minimum size of memory cache. The unit is 1k.
     * @see MIN_LEVEL2_CACHE_SIZE
     */
    public static final int MIN_MEMORY_CACHE_SIZE = 32;

    /**
     * The maximum size of memory cache. The unit is 1k.
     * @see MAX_LEVEL2_CACHE_SIZE
     */
    public static final int MAX_MEMORY_CACHE_SIZE = 512000;
    
    /**
     * The minimum size of memory page in level2 cache which is stored in temp
     * files. The unit is 1k.
     * @see MIN_MEMORY_CACHE_SIZE
     */
    public static final int MIN_LEVEL2_CACHE_SIZE = 0;

    /**
     * The maximum size of memory page in level2 cache which is stored in temp
     * files. The unit is 1k.
     * @see MAX_MEMORY_CACHE_SIZE
     */
    public static final int MAX_LEVEL2_CACHE_SIZE = 512000;
    
    /**
     * The minimum size of data page in cache. The unit is 1k.
     * @see MAX_DATA_PAGE_SIZE
     */
    public static final int MIN_DATA_PAGE_SIZE = 1;

    /**
     * The maximum size of data page in cache. The unit is 1k.
     * @see MIN_DATA_PAGE_SIZE
     */
    public static final int MAX_DATA_PAGE_SIZE = 1024;
    
    /**
     * The minimum length of file limited size. The sequence write method of the
     * swap file will create a new file when the length of the file is larger than 
     * the file limited length. The unit is bytes.
     */
    public static final long MIN_FILEMAXLENGHT = 0x2000000;

    /**
     * Defaults to LRU. The setter accepts only FIFO or LRU.
     */
    private int swapPageStrategy = LRU;

    /**
     * Kilobytes, kept between 32 and 512000 by its setter.
     */
    private int memoryCacheSize;

    /**
     * Kilobytes. It is always a power of two from 1 to 1024, since only setDataPageSize writes it.
     */
    private int dataPageSize;

    private int level2CacheSize;

    /**
     * AddressCache creates its hibernation files here.
     */
    private String tempFileDiskPath1;
    
    /**
     * CacheFiles creates its swap data files here.
     */
    private String tempFileDiskPath2;
    
    private boolean zipStreamToDisk;

    private boolean fastPass = false;
    
    /**
     * Bytes, never below MIN_FILEMAXLENGHT.
     */
    private long maxFileLength;
    
    /**
     * Defaults go through the setters, so they are clamped and the page size rounded just as
     * explicit values are.
     */
    public CacheAttributes() {
    	DataCacheOption option = EnvironmentPropertiesFactory.getEnviromentProperties().getDataCacheOption();
    	this.setTemFileDiskPath1(option.getBufferTempPath1());
    	this.setTemFileDiskPath2(option.getBufferTempPath2());
    	this.setMemoryCacheSize(option.getDefaultDbBufferCache());
    	this.setLevel2CacheSize(option.getDefaultDbBufferCache2());
    	this.setDataPageSize(option.getDefaultPageSize());
    	this.setMaxFileLength(option.getDefaultMaxFileLength());
    }
    
    /**
     * Set the maximum length of file that is swaped to disk. If it is less
     * than {@link #MIN_FILEMAXLENGHT}, that minimum is used instead.
     * @param maxFileLength The length of file is byte.
     */
    private void setMaxFileLength(long maxFileLength) {
        // The floor is 0x2000000 bytes (32 MiB). CacheFiles further rounds the value down to a
        // power of two.
        if (maxFileLength < MIN_FILEMAXLENGHT) {
            this.maxFileLength = MIN_FILEMAXLENGHT;
        } else {
            this.maxFileLength = maxFileLength;
        }
    }

    /**
     * Set the size of level 1 memory cache. It must be in the range of 
     * {@link MIN_MEMORY_CACHE_SIZE} (32k) to {@link MAX_MEMORY_CACHE_SIZE} 
     * (500M). If exceeding the max or min size, this method method set the 
     * assigned size to the maximum or minimum size, respectively.
     * @param memoryCacheSize Set the size of level 1 memory cache. The unit is
     * (1k). 
     * @see CacheAttributes#setDataPageSize(int)
     */
    public void setMemoryCacheSize(int memoryCacheSize) {
        // Sizes are in kilobytes: 10 becomes 32, and 600000 becomes 512000.
        if (memoryCacheSize < MIN_MEMORY_CACHE_SIZE) {
            this.memoryCacheSize = MIN_MEMORY_CACHE_SIZE;
        } else if (memoryCacheSize > MAX_MEMORY_CACHE_SIZE) {
            this.memoryCacheSize = MAX_MEMORY_CACHE_SIZE;
        } else {
            this.memoryCacheSize = memoryCacheSize;
        }
    }
    
    /**
     * Set the directory of temp file which is used for hibernating swap files.
     * @param diskPath Set the directory of temp file which is used for 
     * hibernating swap files.
     */
    public void setTemFileDiskPath1(String diskPath) {
        this.tempFileDiskPath1 = diskPath;
    }
    
    /**
     * Set the directory of temp file which is used for storing swap data. 
     * @param diskPath Set the directory of temp file.
     */
    public void setTemFileDiskPath2(String diskPath) {
        this.tempFileDiskPath2 = diskPath;
    }
    
    
    /**
     * Set the page size. It is in the range of {@link MIN_DATA_PAGE_SIZE} 
     * (1k) to {@link MAX_DATA_PAGE_SIZE} (1024k).  
     * The actual page size must equals to (2^n) (kilobyte), where n is an 
     * integer. For example, if 30 is specified as page size, the actual page 
     * size is 32k. The unit is kilobyte. 
     * @param pageSize The page size is kilobyte for level 1 and level 2 cache.
     */
    public void setDataPageSize(int pageSize) {
        // Rounds up to the next power of two: 30 gives 32, 0 or less gives 1, and 2000 gives 2048,
        // which is then clamped to 1024.
        int ps = MIN_DATA_PAGE_SIZE;
        
        // Stopping before 31 keeps 1 << i positive.
        for (int i=0; i<Integer.SIZE-1; i++) {
            if ((1 << i) >= pageSize) {
                ps = 1 << i;
                break;
            }
        }
        
        if (ps < MIN_DATA_PAGE_SIZE) {
            this.dataPageSize = MIN_DATA_PAGE_SIZE;
        } else if (ps > MAX_DATA_PAGE_SIZE) {
            this.dataPageSize = MAX_DATA_PAGE_SIZE;
        } else {
            this.dataPageSize = ps;
        }
    }
	
	public String getTemFileDiskPath1() {
		return tempFileDiskPath1;
	}
	
	public String getTemFileDiskPath2() {
		return tempFileDiskPath2;
	}

    /**
     * Sets the swap page strategy. Parameter <code>strategy</code> can be one
     * of <code>CacheAttributes.FIFO</code> and <code>LRU</code>.
     * @param strategy The strategy.
     */
    public void setSwapPageStrategy(int strategy) {
        // FIFO and LRU share one assignment. Any other value throws and leaves the current
        // strategy in place.
        switch(strategy) {
        case FIFO:
        case LRU:
            swapPageStrategy = strategy;
            break;
        default:
            throw new IllegalArgumentException("Illegal argument: " + strategy);
        }
    }
    
    /**
     * Gets the swap page strategy. The return value can be one
     * of <code>CacheAttributes.FIFO</code> and <code>LRU</code>.
     * @return Returns the swap page strategy.
     */
    public int getSwapPageStrategy() {
        return swapPageStrategy;
    }

    public int getDataPageSize() {
        return dataPageSize;
    }
    
    /**
     * Gets the total number of memory pages which is used to storing data.
     */
    int getDataMemoryPageNum() {
        // With 1024k of memory and 32k pages this gives 32 pages, and never fewer than 2.
        int n = memoryCacheSize / dataPageSize;
        return n > 2 ? n : 2;
    }
    
    /**
     * Set the size of level 2 memory cache. It must be in the 
     * range of {@link MIN_LEVEL2_CACHE_SIZE} (0k) to 
     * {@link MAX_LEVEL2_CACHE_SIZE} (500M).
     * <br>
     * If exceeding the max or min size, this method method set the 
     * assigned size to the maximum or minimum size, respectively.
     * @param c2CacheSize The size in kilobyte.
     */
    public void setLevel2CacheSize(int c2CacheSize) {
        // Zero is allowed here, unlike the memory cache floor of 32.
        if (c2CacheSize < MIN_LEVEL2_CACHE_SIZE) {
            this.level2CacheSize = MIN_LEVEL2_CACHE_SIZE;
        } else if (c2CacheSize > MAX_LEVEL2_CACHE_SIZE) {
            this.level2CacheSize = MAX_LEVEL2_CACHE_SIZE;
        } else {
            this.level2CacheSize = c2CacheSize;
        }
    }

    public boolean isZipStreamToDisk() {
        return zipStreamToDisk;
    }

    /**
     * Set if compress swap pages which are swap into file. 
     */
    public void setZipStreamToDisk(boolean zip) {
        zipStreamToDisk = zip;
    }

    /**
     * Set fastPass is on for speed.
     * @param fastPass
     */
    public void setFastPass(boolean fastPass) {
        this.fastPass = fastPass;
    }

    /**
     * Indicate if it is in fastPass mode or not.
     */
    public boolean isFastPass() {
        return fastPass;
    }

    /**
     * Gets the maximum length of the swap file.
     * @return Returns the maximum length of the swap file.
     */
    public long getMaxFileLength() {
        return maxFileLength;
    }
    
    /**
     * The DataCache uses at least two memory page to storing address of data
     * pages. The total memory size is half of the defined cache size.
     */
    public int getTalMemoryPageNum() {
        // Half the memory cache goes to addresses: 1024k with 32k pages gives 16 pages, and never
        // fewer than 2.
        int n = memoryCacheSize / 2 / dataPageSize;
        return n > 2 ? n : 2;
    }
    
    public int getLevel2CacheSize() {
        return level2CacheSize;
    }
}
