/*
 * Being an Iterator, hasNext and next walk the keys in the direction setAscending chose, while
 * getRefSet reaches one key's row ids without walking.
 */
package jet.dataengine8.util.dataswap;

import java.util.Iterator;

/**
 * A named sorted index over a data cache. It walks the distinct keys in order (ascending unless
 * set otherwise), giving for each the int[] of row ids that hold it; getRefSet finds one key.
 */
public interface IDataCacheIndex extends Iterator {

    String getName();

    int[] getRefSet(Object key);

    void setAscending(boolean ascending);
}
