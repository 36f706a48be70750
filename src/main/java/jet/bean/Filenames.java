/*
 * Passes file names from an exporting thread to readers. add and finish wake every waiting reader,
 * and getFilename blocks on this object's monitor until the name exists or the export ends. Stop
 * requests go the other way: a reader calls stop, which forwards them to the registered listeners.
 */
package jet.bean;

import java.util.Vector;

/**
 * The files an HTML pipe export writes, listed while its thread writes them. A reader asking for
 * a file not written yet waits until it is, or until the export finishes. Pages rewritten after
 * a refresh of the engine are marked while they are written again.
 */
public class Filenames {
    private final Vector names = new Vector();
    private final Vector stopListeners = new Vector();
    private final Vector updating = new Vector();
    private int lastPage = -1;
    private boolean finished = false;
    private int status = 0;
    private Throwable fault;

    public synchronized void add(String name) {
        names.addElement(name);
        notifyAll();
    }

    public synchronized int size() {
        return names.size();
    }

    /**
     * The name of the index-th file; waits while the export still runs and has not written it.
     * Returns null when the export ended without it.
     */
    public synchronized String getFilename(int index) {
        // A loop rather than a single wait, because notifyAll also fires from setLastPage, refresh
        // and the fault method, which do not add names. Example: asking for index 3 with two names
        // waits; after two more adds it returns the fourth name.
        while (index >= names.size() && !finished) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller still sees it, and null is
                // returned, as if the file never came.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return index < names.size() ? (String) names.elementAt(index) : null;
    }

    /** The index of the file of the report's last page, -1 until it is known. */
    public synchronized void setLastPage(int index) {
        lastPage = index;
        notifyAll();
    }

    /** Marks the page as being written again. */
    public synchronized void update(int pageNum) {
        updating.addElement(new Integer(pageNum));
    }

    /** The pages marked by update are written again. */
    public synchronized void refresh() {
        updating.removeAllElements();
        notifyAll();
    }

    /** The export ended; 2 is the status of an export that ran to its end or was stopped. */
    public synchronized void finish(int status) {
        // Without finish, a reader asking past the last file would wait until it is interrupted.
        this.finished = true;
        this.status = status;
        notifyAll();
    }

    public synchronized void fault(Throwable fault) {
        this.fault = fault;
        notifyAll();
    }

    public synchronized void addStopListener(StopExportListener listener) {
        // A listener added twice is registered only once.
        if (!stopListeners.contains(listener)) {
            stopListeners.addElement(listener);
        }
    }

    /** Asks the export to stop after the page it is writing. */
    public void stop() {
        Vector listeners;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it, so a listener's work
            // does not hold this object's lock.
            listeners = new Vector(stopListeners);
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((StopExportListener) listeners.elementAt(i)).stop(1);
        }
    }
}
