/*
 * Checks the location kind when the object is built, so every instance holds type URI or
 * PARAMETER.
 */
package jet.dataengine.api.datasource.xml;

import jet.dataengine.api.DSException;

/**
 * Where the instance (the XML data) of an XML data source is: type 0 is the URI itself, type 1
 * names the parameter whose value is the URI. A URI of another type is refused (4110).
 */
public class InstanceURIInfo {
    public static final int URI = 0;
    public static final int PARAMETER = 1;

    private final String uri;
    private final int type;

    /**
     * The check runs before any field is set, so no object exists with another type. The
     * exception's arguments are the URI and the type as text.
     */
    public InstanceURIInfo(String uri, int type) throws DSException {
        if (type != URI && type != PARAMETER) {
            throw new DSException(4110, new Object[] { uri, String.valueOf(type) });
        }
        this.uri = uri;
        this.type = type;
    }

    public String getURI() {
        return uri;
    }

    public int getType() {
        return type;
    }
}
