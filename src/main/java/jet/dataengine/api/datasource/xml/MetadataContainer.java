/*
 * Gives access to the source the data source's XML instances come from.
 */
package jet.dataengine.api.datasource.xml;

/**
 * The metadata of an XML data source: its tree of elements and attributes and the source of
 * its instances.
 */
public interface MetadataContainer {
    XMLInstanceSource getInstSource();
}
