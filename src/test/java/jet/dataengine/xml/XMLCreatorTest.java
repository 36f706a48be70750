/*
 * Checks that XMLCreator turns a sample XML document into a metadata tree and refuses bad input
 * with a DSException. Each test writes its sample to the temporary directory through sample, which
 * hands the creator a file URI. getNameList and setRootName are called before process, and
 * getMetadataContainer is read after it.
 */
package jet.dataengine.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.AttributeTreeNode;
import jet.dataengine.api.datasource.xml.ElementTreeNode;
import jet.universe.xml.XMLElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLCreatorTest {
    @TempDir
    File dir;

    private String sample(String xml) throws Exception {
        File f = new File(dir, "sample.xml");
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // The creator is given a URI, not a plain file path.
        return f.toURI().toString();
    }

    @Test
    void aSampleDocumentBecomesTheMetadataTree() throws Exception {
        XMLCreator creator = new XMLCreator(sample("<order id='7'><item sku='a'><name>pen</name></item>"
                + "<item sku='b' qty='2'><name>ink</name><note/></item><total>4</total></order>"));
        assertArrayEquals(new String[] { "order" }, creator.getNameList());
        // The container takes this root name as given, while the element node keeps the document's
        // own name, order, as the next asserts show.
        creator.setRootName("ORDER");
        creator.process();

        MetadataContainerImpl container = (MetadataContainerImpl) creator.getMetadataContainer();
        assertEquals("ORDER", container.rootName.get());
        XMLElement order = container.getEltNodeByName("order");
        AttributeTreeNode[] orderAtts = order.getAttributeTreeNodes();
        assertEquals(1, orderAtts.length);
        // The id value 7 is still typed string, so digits alone do not give a numeric type here.
        assertEquals("string", orderAtts[0].getType());

        ElementTreeNode[] children = order.getSubTreeNodes();
        // Same-named sibling elements share one tree node. The order of the two children is not
        // relied on, so item and total are picked out by name below.
        assertEquals(2, children.length, "one node for the two item elements, one for total");
        ElementTreeNode item = children[0].getName().equals("item") ? children[0] : children[1];
        ElementTreeNode total = item == children[0] ? children[1] : children[0];
        assertNull(item.getType(), "an element with children has no simple type");
        // The first item has only sku and the second has sku and qty, yet the node holds both
        // attributes. Its children likewise cover name and note from both items.
        assertEquals(2, item.getAttributeTreeNodes().length, "attributes of every item are kept");
        assertEquals(2, item.getSubTreeNodes().length);
        assertTrue(total.isSimple());
        assertEquals("string", total.getType());
        assertTrue(total.getXPathExpression().endsWith("order/total"));
    }

    @Test
    void anotherRootNameOrAMissingDocumentIsRefused() throws Exception {
        XMLCreator creator = new XMLCreator(sample("<order/>"));
        // Each failure carries its own part message key: a root name absent from the document, a
        // document that does not exist at process, and a blank location as soon as the names are
        // asked for.
        assertEquals(4103, assertThrows(DSException.class, () -> creator.setRootName("invoice")).getPartMessKey());
        XMLCreator missing = new XMLCreator(new File(dir, "none.xml").toURI().toString());
        assertEquals(4104, assertThrows(DSException.class, missing::process).getPartMessKey());
        assertEquals(4102, assertThrows(DSException.class, () -> new XMLCreator(" ").getNameList()).getPartMessKey());
    }
}
