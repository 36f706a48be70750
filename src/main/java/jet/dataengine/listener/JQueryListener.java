/*
 * Three callbacks, one for each way a query task ends, each given a QueryEvent.
 */
package jet.dataengine.listener;

/**
 * Is told how a query task ends.
 */
public interface JQueryListener {
    void complete(QueryEvent event);

    void error(QueryEvent event);

    void cancel(QueryEvent event);
}
