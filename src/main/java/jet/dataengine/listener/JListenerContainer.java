/*
 * Registration point for JQueryListener callbacks, added or removed one at a time.
 */
package jet.dataengine.listener;

/**
 * Holds the query listeners of a task.
 */
public interface JListenerContainer {
    void addListener(JQueryListener listener);

    void removeListener(JQueryListener listener);
}
