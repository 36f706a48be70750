/*
 * Carries the memory a data cache uses, as a plain bean that setUsedMemory fills and getUsedMemory
 * reads.
 */
package jet.dataengine.api;

/**
 * What a data cache uses now: its memory in bytes.
 */
public class DataCacheInfo {
    private int usedMemory;

    public int getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(int usedMemory) {
        this.usedMemory = usedMemory;
    }
}
