/*
 * Holds time and row limits for one statement run. applyLimits hands them to the JDBC Statement
 * and records for each limit whether the driver accepted it, so callers can read
 * isPushDowanDuration and isPushDowanMaxRows and enforce the other limits themselves. applyLimits
 * also keeps the statement so that cancel, possibly called from another thread, can stop it.
 * Limits set after applyLimits take effect only at its next call.
 */
package jet.connect;

import java.sql.SQLException;
import java.sql.Statement;

import jet.dataengine.listener.CancelEvent;

/**
 * A query run through a JDBC statement, with its limits: the longest time it may run (seconds)
 * and the most rows it may return (-1: no limit). applyLimits hands the limits to the statement;
 * a limit the driver accepted is pushed down, and the rows need not be cut again. cancel stops the
 * statement that runs.
 */
public class DbQuery {
    /**
     * Zero or negative means no limit; only positive values reach the statement.
     */
    protected long maxDuration = -1;
    protected long maxRows = -1;
    protected boolean pushDownDuration;
    protected boolean pushDownMaxRows;
    protected Statement statement;

    public void setMaxDuration(long seconds) {
        this.maxDuration = seconds;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxRows(long rows) {
        this.maxRows = rows;
    }

    public long getMaxRows() {
        return maxRows;
    }

    /** Hands the limits to the statement that runs the query. */
    public void applyLimits(Statement st) {
        this.statement = st;
        // Reset first so flags from an earlier statement never carry over to this one.
        pushDownDuration = false;
        pushDownMaxRows = false;
        if (maxDuration > 0) {
            try {
                // Clamped to fit an int: a maxDuration of 5,000,000,000 seconds is sent as
                // 2147483647.
                st.setQueryTimeout((int) Math.min(Integer.MAX_VALUE, maxDuration));
                pushDownDuration = true;
            } catch (SQLException e) {
                // A refused timeout leaves the flag false, which tells the caller to time the
                // query itself.
                pushDownDuration = false;
            }
        }
        if (maxRows > 0) {
            try {
                st.setMaxRows((int) Math.min(Integer.MAX_VALUE, maxRows));
                pushDownMaxRows = true;
            } catch (SQLException e) {
                pushDownMaxRows = false;
            }
        }
    }

    public boolean isPushDowanDuration() {
        return pushDownDuration;
    }

    public boolean isPushDowanMaxRows() {
        return pushDownMaxRows;
    }

    /** Cancels the running statement; false when none runs or the driver refused. */
    public boolean cancel() {
        // Reads the field once, so the null check and the cancel call act on the same statement
        // even if applyLimits replaces it in between.
        Statement st = statement;
        if (st == null) {
            return false;
        }
        try {
            st.cancel();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean cancel(CancelEvent event) {
        // Ignores the event and does the same as cancel().
        return cancel();
    }
}
