/*
 * Pairs the byte form written by toByteArray with setByteArray, which takes that form back.
 */
package jet.controls;

/**
 * A property whose value is written to and read from a report file as bytes.
 */
public interface BytedProperty {
    byte[] toByteArray();

    void setByteArray(byte[] bytes);
}
