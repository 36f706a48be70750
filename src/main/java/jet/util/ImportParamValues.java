package jet.util;

import java.util.Hashtable;

/**
 * A caller's class that gives the values of report parameters (named in the report as its
 * import class); the engine creates it by its class name.
 */
public interface ImportParamValues {
    /** The values of the named parameters (name to value text); null for none. */
    Hashtable promptValues(String[] paramNames);
}
