/*
 * Looks up one of an object's properties by its name.
 */
package jet.util;

/**
 * An object whose properties can be read by name.
 */
public interface PropertySetable {
    Propertiable getPropertyByName(String name);
}
