/*
 * Lets code read a record's values by column position, as DbValueable objects.
 */
package jet.util;

/**
 * A record whose values can be read by column index.
 */
public interface DbRecordable {
    DbValueable getValue(int index);
}
