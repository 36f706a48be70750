/*
 * Checks that XSDCreator reads an XML schema into a metadata tree rooted at a named global
 * element, and refuses an unknown root or a missing schema file. The schema in XSD declares two
 * global elements, order and note. order holds customer, a repeating item with sku and qty,
 * shipped as a date, and an int id attribute. write stores the schema in the temporary directory
 * and returns a plain absolute path, not a URI.
 */
package jet.dataengine.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jet.dataengine.api.DSException;
import jet.dataengine.api.datasource.xml.AttributeTreeNode;
import jet.dataengine.api.datasource.xml.ElementTreeNode;
import jet.universe.xml.XMLElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XSDCreatorTest {
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element name='customer' type='xs:string'/>"
            + "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
            + "<xs:element name='sku' type='xs:string'/><xs:element name='qty' type='xs:int'/>"
            + "</xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name='shipped' type='xs:date'/>"
            + "</xs:sequence><xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element>"
            + "<xs:element name='note' type='xs:string'/></xs:schema>";

    @TempDir
    File dir;

    static String write(File dir) throws Exception {
        File f = new File(dir, "order.xsd");
        Files.write(f.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    @Test
    void aSchemaBecomesTheMetadataTreeFromItsRootElement() throws Exception {
        XSDCreator creator = new XSDCreator(write(dir), "order");
        String[] names = creator.getNameList();
        // The global names are not expected in any fixed order, so they are sorted before the
        // comparison.
        Arrays.sort(names);
        assertArrayEquals(new String[] { "note", "order" }, names);
        creator.process();

        MetadataContainerImpl container = (MetadataContainerImpl) creator.getMetadataContainer();
        XMLElement order = container.getEltNodeByName("order");
        AttributeTreeNode[] atts = order.getAttributeTreeNodes();
        assertEquals(1, atts.length);
        assertEquals("int", atts[0].getType());
        ElementTreeNode[] children = order.getSubTreeNodes();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < children.length; i++) {
            text.append(children[i].getName()).append(children[i].isMulti() ? "*" : "")
                    .append(':').append(children[i].getType()).append(' ');
        }
        // Children come in sequence order. The * marks item, which is declared with maxOccurs
        // unbounded, and its type is null because it is a complex element rather than a simple
        // one.
        assertEquals("customer:string item*:null shipped:date ", text.toString());
        // children[1] is item, whose two children are sku and qty.
        assertEquals(2, children[1].getSubTreeNodes().length);
        assertNotNull(container.getEltNodeByName("note"), "other global elements are kept too");
        // children[2] is shipped, the xs:date element; its path must appear among the container's
        // pattern paths.
        assertTrue(Arrays.asList(container.getPatternPaths()).contains(children[2].getXPathExpression()),
                "a date needs a pattern");
    }

    @Test
    void anUnknownRootOrAMissingSchemaIsRefused() throws Exception {
        XSDCreator creator = new XSDCreator(write(dir), "invoice");
        // The constructor accepts the unknown root without complaint. The failure comes at
        // process, and again when the root is set to that name, each with its own part message
        // key. A missing schema file also fails only at process.
        assertEquals(4093, assertThrows(DSException.class, creator::process).getPartMessKey());
        assertEquals(4106, assertThrows(DSException.class, () -> creator.setRootName("invoice")).getPartMessKey());
        XSDCreator missing = new XSDCreator(new File(dir, "none.xsd").getAbsolutePath(), "order");
        assertEquals(4094, assertThrows(DSException.class, missing::process).getPartMessKey());
    }
}
