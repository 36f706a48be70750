/*
 * Holds a snapshot of one layout engine's progress, set and read through plain accessors without
 * checks; ReportEngineInfo links to it.
 */
package jet.util;

/**
 * The state of a report view's layout (stream engine): the page it lays out, whether it is done,
 * its thread and its component engines.
 */
public class StreamEngineInfo {
    private int layoutPageNumber;
    private boolean finished;
    private Thread thread;
    /**
     * Starts empty, not null; the setter keeps the caller's array, not a copy.
     */
    private ComponentEngineInfo[] allComponentEngineInfo = new ComponentEngineInfo[0];

    public void setLayoutPageNumber(int page) {
        layoutPageNumber = page;
    }

    public int getLayoutPageNumber() {
        return layoutPageNumber;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public Thread getThread() {
        return thread;
    }

    public void setAllComponentEngineInfo(ComponentEngineInfo[] infos) {
        allComponentEngineInfo = infos;
    }

    public ComponentEngineInfo[] getAllComponentEngineInfo() {
        return allComponentEngineInfo;
    }

    /**
     * The component engines are left out of the text.
     */
    public String toString() {
        return "Stream layoutPageNumber=" + layoutPageNumber + "; finished=" + finished + "; thread=" + thread;
    }
}
