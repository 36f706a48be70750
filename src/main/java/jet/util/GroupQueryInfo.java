/*
 * Plain holder for one query's id, its running and finished flags and the thread that runs it,
 * with getters, setters and a toString for logging.
 */
package jet.util;

/**
 * This class stores the information needed to for a single query.
 *
 */
public class GroupQueryInfo {
    int queryID;
    /**
     * The two flags are independent fields with no synchronization, so callers decide how they
     * relate and how other threads see them.
     */
    boolean isRunning;
    boolean isFinished;
    Thread thread=null;

    public void setQueryID(int id) {
        queryID=id;
    }

    public int getQueryID() {
        return queryID;
    }

    public void setIsRunning(boolean isRunning) {
        this.isRunning=isRunning;
    }

    public boolean getIsRunning() {
        return isRunning;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished=isFinished;
    }

    public boolean getIsFinished() {
        return isFinished;
    }

    public void setThread(Thread thread) {
        this.thread=thread;
    }

    public Thread getThread() {
        return thread;
    }

    public String toString(){
        return "GroupQuery queryID="+queryID+"; isRunning="+isRunning+"; isFinished="+isFinished+"; thread="+thread;
    }
}
