package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * Tells the search-condition parser what a mapping name (@name) stands for, so that a condition
 * can be split into the part the database evaluates and the part evaluated locally.
 */
public interface NameFinder {

    /** Returns the catalog object the mapping name stands for, or null when there is none. */
    Object find(String name);

    /** True when the object (as find gave it) cannot be evaluated by the database. */
    boolean isLocal(Object obj);
}
