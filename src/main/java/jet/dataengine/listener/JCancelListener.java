/*
 * Callback that stops ongoing work and may fail with a DSException.
 */
package jet.dataengine.listener;

import jet.dataengine.api.DSException;

/**
 * Is told to stop its work.
 */
public interface JCancelListener {
    void cancel(CancelEvent event) throws DSException;
}
