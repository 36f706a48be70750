/*
 * Filter test run on a record; a true result from compare keeps the record.
 */
package jet.connect;

import jet.dataengine.api.dbbuffer.JRecord;

/**
 * Decides whether a record is kept.
 */
public interface RecordFilter {
    boolean compare(JRecord record);
}
