/*
 * Called with a parameter's new value; returns what changes with it, as a Vector.
 */
package jet.util;

import java.util.Vector;

/**
 * Told when the value of a parameter changes; gives back what changes with it (the choices of
 * the parameters that depend on it).
 */
public interface ParameterChangedListener {
    Vector paramValueChanged(String paramName, String value);
}
