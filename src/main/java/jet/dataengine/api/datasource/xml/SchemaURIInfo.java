/*
 * An immutable holder of the schema's location, stored as given with no check of its form.
 */
package jet.dataengine.api.datasource.xml;

/**
 * Where the schema (XSD or sample XML) of an XML data source is.
 */
public class SchemaURIInfo {
    private final String uri;

    public SchemaURIInfo(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
