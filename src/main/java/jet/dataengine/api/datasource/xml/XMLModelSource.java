/*
 * Wraps the schema location that the XML data source's model is built from; the location is fixed
 * when the object is built.
 */
package jet.dataengine.api.datasource.xml;

/**
 * The source of the model (metadata) of an XML data source.
 */
public class XMLModelSource {
    private final SchemaURIInfo uriInfo;

    public XMLModelSource(SchemaURIInfo uriInfo) {
        this.uriInfo = uriInfo;
    }

    public SchemaURIInfo getURIInfo() {
        return uriInfo;
    }
}
