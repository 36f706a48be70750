/*
 * Adds an integer and a double view of the value to PropInfo's name and object.
 */
package jet.convert;

/**
 * A numeric property, as a converter reads it.
 */
public interface NumberInfo extends PropInfo {
    int intValue();

    double doubleValue();
}
