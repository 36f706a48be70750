/*
 * Collects the errors reported through noteError under the object's lock, so exporter threads can
 * report while another thread reads. clear resets everything.
 */
package jet.bean;

import java.util.Vector;

import jet.util.EngineErrorListener;

/**
 * The engine's own error listener: it keeps every error the exporters and the engine note, with
 * the type and message of the last one, until it is cleared.
 */
public class EngineErrorImpl implements EngineErrorListener {
    private final Vector errors = new Vector();
    private Throwable error;
    private int errorType = -1;
    private String status;

    public synchronized void noteError(Thread thread, Throwable e, int errorType, String errorMsg) {
        // A null throwable is not listed, but it still replaces the last error, type and message.
        // So getError can become null while getErrors still holds older errors.
        if (e != null) {
            errors.addElement(e);
        }
        this.error = e;
        this.errorType = errorType;
        this.status = errorMsg;
    }

    public synchronized void clear() {
        errors.removeAllElements();
        error = null;
        errorType = -1;
        status = null;
    }

    /** The last error noted, or null. */
    public synchronized Throwable getError() {
        return error;
    }

    /** The type of the last error noted, -1 when none was. */
    public synchronized int getErrorType() {
        return errorType;
    }

    /** The errors noted since the last clear, oldest first, or null when there are none. */
    public synchronized Vector getErrors() {
        // A copy is returned, so callers can iterate while other threads keep noting errors. An
        // empty list comes back as null, not as an empty vector.
        return errors.isEmpty() ? null : new Vector(errors);
    }

    /** The message of the last error noted, or null. */
    public synchronized String getStatus() {
        return status;
    }
}
