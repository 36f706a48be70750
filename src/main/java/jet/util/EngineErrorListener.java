package jet.util;

/**
 * Told of the errors that happen while an engine runs.
 */
public interface EngineErrorListener {
    /**
     * @param thread the thread the error happened in
     * @param e the error
     * @param errorType the kind of error
     * @param errorMsg a text about it, or null
     */
    void noteError(Thread thread, Throwable e, int errorType, String errorMsg);
}
