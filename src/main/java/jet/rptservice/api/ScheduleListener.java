/*
 * A single callback receiving each step as an int code.
 */
package jet.rptservice.api;

/**
 * Told of the steps of a scheduled run by the report-set engine, as a message code.
 */
public interface ScheduleListener {

    void notifyMessage(int message);
}
