/*
 * Turns an XML schema into a relational transform schema and checks the tables, fields and join
 * that come out. XSDCreator parses the schema for the order root into a metadata container, which
 * is then handed to a JetUXMLConnection. XmlTransformationService derives one table per element
 * that holds children and links parent and child by node keys. It writes its schema into the
 * connection only when saveTransformSchemaToConnection is called, replacing any schema already
 * there.
 */
package jet.dataengine.api.datasource.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformFieldJoin;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.TransformRelationSchema;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jet.dataengine.xml.MetadataContainerImpl;
import jet.dataengine.xml.XSDCreator;
import jet.universe.JetUTransformRelationSchema;
import jet.universe.JetUXMLConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlTransformationServiceTest {
    /**
     * An order with a simple customer element and an id attribute, holding repeating item elements
     * that each have sku, qty and a line attribute.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element name='customer' type='xs:string'/>"
            + "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
            + "<xs:element name='sku' type='xs:string'/><xs:element name='qty' type='xs:int'/>"
            + "</xs:sequence><xs:attribute name='line' type='xs:int'/></xs:complexType></xs:element>"
            + "</xs:sequence><xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element></xs:schema>";

    @TempDir
    File dir;

    @Test
    void aSchemaIsTransformedIntoTablesLinkedByNodeKeys() throws Exception {
        File xsd = new File(dir, "order.xsd");
        Files.write(xsd.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        // The creator is given the file path and the root element name; the metadata container is
        // read only after process has run.
        XSDCreator creator = new XSDCreator(xsd.getAbsolutePath(), "order");
        creator.process();
        MetadataContainerImpl metadata = (MetadataContainerImpl) creator.getMetadataContainer();
        JetUXMLConnection connection = new JetUXMLConnection();
        connection.setXMLMetadata(metadata);

        XmlTransformationService service = new XmlTransformationService(connection);
        // The order element node is looked up by name in the metadata and transformed under the
        // name Orders.
        TransformRelationSchema schema = service.automaticTransfrom(metadata.getEltNodeByName("order"), "Orders")
                .getTransformRelationSchema();
        assertNull(connection.getTransformRelationSchema(), "the connection gets the schema only when saved");
        service.saveTransformSchemaToConnection();
        // Saving wraps the very schema object the service built, not an equal copy.
        assertSame(schema, connection.getTransformRelationSchema().getTransformRelationSchema());

        JRelationModel[] models = schema.getRelationModels();
        // Table names are the element path joined by underscores, _order and _order_item. Each
        // table opens with NodePrimaryKey and a child table adds NodeForeignKey, with attributes
        // such as id and line placed before the child elements.
        assertEquals(2, models.length);
        assertEquals("_order", models[0].getName());
        assertEquals("NodePrimaryKey id customer", fields(models[0]));
        assertEquals("_order_item", models[1].getName());
        assertEquals("NodePrimaryKey NodeForeignKey line sku qty", fields(models[1]));
        // The single join links the order table's NodePrimaryKey (field 0) to the item table's
        // NodeForeignKey (field 1).
        TransformFieldJoin[] joins = schema.getJoin();
        assertEquals(1, joins.length);
        assertSame(((TransformRelationModel) models[0]).getTransformDataFields()[0], joins[0].getFirstDataField());
        assertSame(((TransformRelationModel) models[1]).getTransformDataFields()[1], joins[0].getSecondDataField());

        // Renaming by the current name changes the model in place, so the schema object already
        // held sees the new name.
        service.RenameRelationModel("_order_item", "Items");
        assertEquals("Items", schema.getRelationModels()[1].getName());
    }

    @Test
    void aNewSchemaReplacesTheSavedOneWhenSaved() throws Exception {
        JetUXMLConnection connection = new JetUXMLConnection();
        // The connection already holds a schema named Old before the service is built on it.
        connection.setTransformRelationSchema(new JetUTransformRelationSchema(new TransformRelationSchema("Old")));
        XmlTransformationService service = new XmlTransformationService(connection);
        // createRelationSchema starts a new schema, and the save that follows replaces Old with
        // it.
        service.createRelationSchema("New");
        service.saveTransformSchemaToConnection();
        assertEquals("New", connection.getTransformRelationSchema().getTransformRelationSchema().getName());
    }

    /**
     * Joins the field names of a transform table with single spaces, giving for example
     * NodePrimaryKey id customer for the order table.
     */
    private static String fields(JRelationModel model) throws Exception {
        TransformDataField[] fields = ((TransformRelationModel) model).getTransformDataFields();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            sb.append(i > 0 ? " " : "").append(fields[i].getName());
        }
        return sb.toString();
    }
}
