/*
 * Holds the limits and paging settings of one engine run, filled by QueryOptionAtapter from a raw
 * query option. A freshly made option has no row or time limit, page values of 0 and all flags
 * false.
 */
package jet.dataengine8.core.queryengine.atapter;

/**
 * The settings one query engine runs with. A max rows or max duration of -1 means no limit.
 */
public class QueryOption {

    /**
     * Both limits start at -1, so an option built without a raw option imposes neither.
     */
    private long maxRows = -1L;
    private long maxDuration = -1L;
    private boolean fastPass;
    private boolean noRecord;
    /** The records a page and the pages a swapping pool keeps in memory, and whether its swap cache is zipped. */
    private long recordsPerPage, maxPageNumber;
    private boolean cacheZip;

    public long getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(long maxRows) {
        this.maxRows = maxRows;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public boolean isFastPass() {
        return fastPass;
    }

    public void setFastPass(boolean fastPass) {
        this.fastPass = fastPass;
    }

    /** True when the query only describes its columns and yields no rows. */
    public boolean isNoRecrod() {
        return noRecord;
    }

    public void setNoRecord(boolean noRecord) {
        this.noRecord = noRecord;
    }

    public long getRecordsPerPage() {
        return recordsPerPage;
    }

    public long getMaxPageNumber() {
        return maxPageNumber;
    }

    public boolean isCacheZip() {
        return cacheZip;
    }

    /**
     * The three page settings have only this joint setter, so they stay 0, 0 and false until it is
     * called.
     */
    public void setPageOption(long recordsPerPage, long maxPageNumber, boolean cacheZip) {
        this.recordsPerPage = recordsPerPage;
        this.maxPageNumber = maxPageNumber;
        this.cacheZip = cacheZip;
    }
}
