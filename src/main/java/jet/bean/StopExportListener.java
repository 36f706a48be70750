/*
 * A single callback that carries an int stop code.
 */
package jet.bean;

/**
 * Told to stop an export that runs on its own thread; code 1 means the client stopped it.
 */
public interface StopExportListener {

    void stop(int code);
}
