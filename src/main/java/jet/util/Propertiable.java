/*
 * One property value that can be set from text or from an object and can tell whether another
 * property changed it.
 */
package jet.util;

/**
 * A property of a report object or result: its value as an object, set from text or from an
 * object, and whether another property changed it.
 */
public interface Propertiable {
    Object getObject();

    /** The value as it is kept, before any change made by another property. */
    Object getNormalObject();

    void setObject(Object value);

    void set(String value);

    /** Sets the value on behalf of another property (a formula or a style). */
    void setChangeByObject(Object value);

    boolean isChangeByOther();

    int getPropType();
}
