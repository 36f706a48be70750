/*
 * Single callback reporting record totals once a group query finishes fetching.
 */
package jet.dataengine.listener;

/**
 * Is told, when a group query has read all its records, how many it read and how many were
 * left after filtering.
 */
public interface JGroupListener {
    void endFectchingRecords(int totalRecords, int totalSQLRecords);
}
