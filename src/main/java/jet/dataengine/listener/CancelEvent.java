/*
 * Event carrying only its source, passed to JCancelListener.cancel to request a stop.
 */
package jet.dataengine.listener;

import java.util.EventObject;

/**
 * Asks a query or task to stop; the source is what asked (or the error that made it stop).
 */
public class CancelEvent extends EventObject {
    public CancelEvent(Object source) {
        super(source);
    }
}
