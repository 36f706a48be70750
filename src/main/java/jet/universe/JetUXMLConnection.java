/*
 * Keeps, beside the ordinary connection, two objects that describe XML data: the metadata
 * container and the schema of the tables the XML is turned into. Both are set from outside and
 * only handed back here.
 */
package jet.universe;

import jet.dataengine.api.datasource.xml.MetadataContainer;

/**
 * A connection of a data source whose data is XML: the metadata (the element and attribute tree
 * and the source of the instances) made from the schema or a sample document, and the linked
 * tables the XML is transformed into.
 */
public class JetUXMLConnection extends JetUConnection {

	/**
	 * Both fields are transient and start as null until a setter is called.
	 */
	private transient MetadataContainer xmlMetadata;
	private transient JetUTransformRelationSchema transformRelationSchema;

	public JetUXMLConnection() {
		super();
	}

	public MetadataContainer getXMLMetadata() {
		return xmlMetadata;
	}

	public void setXMLMetadata(MetadataContainer metadata) {
		xmlMetadata = metadata;
	}

	public JetUTransformRelationSchema getTransformRelationSchema() {
		return transformRelationSchema;
	}

	public void setTransformRelationSchema(JetUTransformRelationSchema schema) {
		transformRelationSchema = schema;
	}

	public String getInstancePrefix() {
		return "XMLConnection";
	}
}
