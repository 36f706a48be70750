/*
 * Keeps one process-wide list in a static Vector. Registration and lookup are synchronized on the
 * class, and matching a scheme ignores case.
 */
package jet.universe.dsdriver;

import java.util.Vector;

/**
 * The data source drivers the engine knows, as driver strings ("scheme:/class"). The result
 * file driver is known from the start; others are added with registerDriver.
 */
public class UDSDriverManager {

    private static final Vector drivers = new Vector();

    static {
        drivers.addElement("jrquery:/jet.universe.resultfile.UResultFileResultSet");
    }

    private UDSDriverManager() {
    }

    public static synchronized void registerDriver(String driver) {
        // Null and exact duplicates are ignored; the duplicate test is case-sensitive, so the same
        // driver in another case is added twice.
        if (driver != null && !drivers.contains(driver)) {
            drivers.addElement(driver);
        }
    }

    /**
     * The driver strings of the scheme that connString names: the part before ":/" when it has
     * one, else connString itself. Empty when the scheme has none.
     */
    public static synchronized Vector getDriverStringsByScheme(String connString) {
        Vector result = new Vector();
        if (connString == null) {
            return result;
        }
        int idx = connString.indexOf(":/");
        String scheme = idx < 0 ? connString : connString.substring(0, idx);
        for (int i = 0; i < drivers.size(); i++) {
            String d = (String) drivers.elementAt(i);
            // Compares the start of the driver string with the scheme plus ":/", ignoring case;
            // e.g. "JRQUERY:/a.rst" gives the scheme JRQUERY and matches the built-in driver. A
            // driver shorter than that prefix never matches.
            if (d.regionMatches(true, 0, scheme + ":/", 0, scheme.length() + 2)) {
                result.addElement(d);
            }
        }
        return result;
    }
}
