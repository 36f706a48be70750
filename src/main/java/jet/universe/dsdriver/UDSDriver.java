/*
 * Splits a driver string once, in the constructor, and keeps only the parameters that follow the
 * class; e.g. "jrquery:/cls;a.rst;x" gives [a.rst, x].
 */
package jet.universe.dsdriver;

import java.util.StringTokenizer;

/**
 * A data source driver string, such as "jrquery:/jet.universe.resultfile.UResultFileResultSet;a.rst":
 * the scheme before ":/", then the class that serves the data, then its parameters, each behind
 * a ';'.
 */
public class UDSDriver {

    private final String[] params;

    public UDSDriver(String driver) throws UDSDriverFormatException {
        int idx = driver == null ? -1 : driver.indexOf(":/");
        // Rejects a string with no ":/" and one with an empty scheme, since idx 0 means the string
        // starts with ":/".
        if (idx <= 0) {
            throw new UDSDriverFormatException("Invalid data driver: " + driver);
        }
        // StringTokenizer skips empty pieces, so "a;;b" gives two parameters, and a string with
        // nothing but ';' after ":/" is rejected.
        StringTokenizer st = new StringTokenizer(driver.substring(idx + 2), ";");
        if (!st.hasMoreTokens()) {
            throw new UDSDriverFormatException("Invalid data driver: " + driver);
        }
        st.nextToken(); // the class that serves the data
        params = new String[st.countTokens()];
        for (int i = 0; i < params.length; i++) {
            params[i] = st.nextToken();
        }
    }

    public String[] getParams() {
        return params;
    }
}
