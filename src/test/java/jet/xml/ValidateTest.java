/*
 * Writes a schema and XML documents to a temporary folder and runs Validate's four checks, Xerces
 * and JAXP each with SAX and DOM, expecting all four to agree on a valid and an invalid document.
 */
package jet.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidateTest {

    /**
     * An order holds one or more item strings followed by exactly one qty, which must be an
     * xs:int.
     */
    private static final String XSD = "<?xml version=\"1.0\"?>"
            + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"item\" type=\"xs:string\" maxOccurs=\"unbounded\"/>"
            + "<xs:element name=\"qty\" type=\"xs:int\"/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    @TempDir
    Path dir;

    private String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void baseNameFindsXmlAndSchemaAndEveryCheckPasses() throws Exception {
        write("order.xsd", XSD);
        write("order.xml", "<order><item>pen</item><item>ink</item><qty>3</qty></order>");
        // Given one path without an extension, Validate is expected to find order.xml and
        // order.xsd beside it.
        Validate v = new Validate(dir.resolve("order").toString());
        assertTrue(v.xercesSAXCheck());
        assertTrue(v.xercesDomCheck());
        assertTrue(v.JAXPDOMCheck());
        assertTrue(v.JAXPSAXCheck());
    }

    @Test
    void invalidContentFailsEverySchemaCheck() throws Exception {
        String xsd = write("order.xsd", XSD);
        // qty holds "three", which is not an xs:int, so every check must fail.
        String xml = write("bad.xml", "<order><item>pen</item><qty>three</qty></order>");
        Validate v = new Validate(xml, xsd);
        assertFalse(v.xercesSAXCheck());
        assertFalse(v.xercesDomCheck());
        assertFalse(v.JAXPDOMCheck());
        assertFalse(v.JAXPSAXCheck());
    }
}
