/*
 * getInt gives the property's value as a whole number, and setInt replaces it.
 */
package jet.controls;

/**
 * A property whose value is kept as a whole number when a report file is written and read.
 */
public interface Integerable {
    int getInt();

    void setInt(int value);
}
