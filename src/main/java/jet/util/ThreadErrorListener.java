/*
 * Callback with one method taking the failed thread and its error.
 */
package jet.util;

/**
 * Told of an error that ended a worker thread.
 */
public interface ThreadErrorListener {
    void ThreadException(Thread thread, Throwable e);
}
