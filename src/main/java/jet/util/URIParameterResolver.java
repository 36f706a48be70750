/*
 * Collects the distinct names referenced in a path, reusing SQLTraveler's scan and cutting each
 * name out by its start and end.
 */
package jet.util;

import java.util.Vector;

/**
 * Finds the parameters a URI (the path of a hierarchical data source) refers to: the names after
 * '@' or ':', bare or in double quotes, as in SQL (see SQLTraveler).
 */
public class URIParameterResolver {
    private final String uri;

    public URIParameterResolver(String uri) {
        this.uri = uri;
    }

    /** The names referred to, each once, in order; null when there are none. */
    public Vector getParameterNames() {
        Vector names = new Vector();
        Vector found = SQLTraveler.find(uri);
        for (int i = 0; i < found.size(); i++) {
            SQLTraveler.Position p = (SQLTraveler.Position) found.elementAt(i);
            String name = uri.substring(p.start, p.end);
            // Duplicates are dropped by exact, case-sensitive comparison, keeping the first:
            // "/x/@a/:b/@a" gives a, b.
            if (!names.contains(name)) {
                names.addElement(name);
            }
        }
        // A null uri, or one without references, gives null rather than an empty Vector.
        return names.isEmpty() ? null : names;
    }
}
