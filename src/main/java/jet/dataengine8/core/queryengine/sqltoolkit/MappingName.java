/*
 * Holds one name from a condition and decides through isLocal whether the database can evaluate
 * it. When a value is bound, toString prints that value in place of the name.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A name in a condition: @name stands for a catalog object, :name for a query parameter.
 * paramVal is the SQL text of a bound parameter value; obj is what a NameFinder resolved.
 */
public class MappingName {

    public String name;

    public boolean hasAt;

    public boolean isSqlParam;

    public String paramVal;

    public boolean localId;

    public Object obj;

    /**
     * A parameter stays local until a value is bound to it; a catalog name is local when the
     * name finder resolves it to nothing or to an object the database can't evaluate.
     */
    public boolean isLocal(NameFinder nf) {
        // A parameter ignores the name finder: it is local exactly while paramVal is null.
        if (isSqlParam) {
            localId = paramVal == null;
            return localId;
        }
        // With no name finder, the earlier answer in localId stands, which is false for a fresh
        // name.
        if (nf != null) {
            // The lookup result is kept in obj, so find runs again only while it keeps returning
            // null.
            if (obj == null) {
                obj = nf.find(name);
            }
            localId = obj == null || nf.isLocal(obj);
        }
        return localId;
    }

    public String toString() {
        if (paramVal != null) {
            return paramVal;
        }
        return (hasAt ? "@" : isSqlParam ? ":" : "") + name;
    }
}
