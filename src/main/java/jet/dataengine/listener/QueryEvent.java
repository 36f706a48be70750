/*
 * Event passed to JQueryListener, carrying its source and an optional error that stays fixed once
 * built.
 */
package jet.dataengine.listener;

import java.util.EventObject;

/**
 * Tells that a query task ended: completed, cancelled, or failed with the error it carries.
 */
public class QueryEvent extends EventObject {
    /**
     * Final and set only in the constructor; the one-argument constructor leaves it null.
     */
    private final Throwable error;

    public QueryEvent(Object source) {
        this(source, null);
    }

    public QueryEvent(Object source, Throwable error) {
        super(source);
        this.error = error;
    }

    /** The error the task failed with; null when it did not fail. */
    public Throwable getError() {
        return error;
    }
}
