/*
 * Holds the name of a subquery and prints it with an @ sign in front, so a null name prints as
 * "@null".
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A subquery, named by @name after a catalog query.
 */
public class Subquery {

    public String name;

    public String toString() {
        return "@" + name;
    }
}
