/*
 * Holds the progress flags and fetched-record count of one raw data query, with plain getters and
 * setters and a one-line text form.
 */
package jet.util;

/**
 * The state of one raw data query of the data engine, as reported by its task: whether it runs,
 * whether it began and finished getting its result set, and how many records it fetched.
 */
public class RawDataQueryInfo {
    int queryID;
    boolean isRunning;
    boolean beginGetResultset;
    boolean gotResultset;
    long fetchedRecord;
    /**
     * Null until setThread is called; toString then prints "null".
     */
    Thread thread = null;

    public void setQueryID(int id) {
        queryID = id;
    }

    public int getQueryID() {
        return queryID;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    public void setBeginGetResultset(boolean begin) {
        beginGetResultset = begin;
    }

    public boolean getBeginGetResultset() {
        return beginGetResultset;
    }

    public void setGotResultset(boolean got) {
        gotResultset = got;
    }

    public boolean getGotResultset() {
        return gotResultset;
    }

    public void setFetchedRecord(long count) {
        fetchedRecord = count;
    }

    public long getFetchedRecord() {
        return fetchedRecord;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Prints every field, e.g. "RawDataQuery queryID=3; isRunning=true; beginGetResultset=true;
     * gotResultset=false; fetchedRecord=120; thread=null".
     */
    public String toString() {
        return "RawDataQuery queryID=" + queryID + "; isRunning=" + isRunning + "; beginGetResultset="
                + beginGetResultset + "; gotResultset=" + gotResultset + "; fetchedRecord=" + fetchedRecord
                + "; thread=" + thread;
    }
}
