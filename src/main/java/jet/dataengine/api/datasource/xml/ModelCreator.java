/*
 * process does the build, and getMetadataContainer hands out the result.
 */
package jet.dataengine.api.datasource.xml;

import jet.dataengine.api.DSException;

/**
 * Builds the metadata (a MetadataContainer) of an XML data source from its schema.
 */
public interface ModelCreator {
    MetadataContainer getMetadataContainer();

    void process() throws DSException;
}
