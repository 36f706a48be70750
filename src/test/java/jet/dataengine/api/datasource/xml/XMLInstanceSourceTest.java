/*
 * Exercises XML instance sources against an order schema written to a temporary directory. An
 * instance read from a stream or from a file URI is validated by XMLDSTool.isValidate, either
 * alone or against a named root element. A parameter-kind URI takes its value from a
 * ParameterValueList. A missing instance URI, a missing parameter value, and a default and fixed
 * value set together each end in a DSException, and the tests check its message key.
 */
package jet.dataengine.api.datasource.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.ParameterValueList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLInstanceSourceTest {
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element name='item' type='xs:string' maxOccurs='unbounded'/>"
            + "<xs:element name='total' type='xs:decimal'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";
    private static final String GOOD = "<order><item>pen</item><item>ink</item><total>4.50</total></order>";
    /**
     * Fails the schema because total is declared xs:decimal and cheap is not a number; a single
     * item is enough for the sequence.
     */
    private static final String BAD = "<order><item>pen</item><total>cheap</total></order>";

    @TempDir
    File dir;

    /**
     * Writes the XSD afresh into the per-test temporary directory and builds the model source on
     * the file's URI string.
     */
    private XMLModelSource schema() throws IOException {
        File xsd = new File(dir, "order.xsd");
        Files.write(xsd.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        return new XMLModelSource(new SchemaURIInfo(xsd.toURI().toString()));
    }

    /**
     * Each call of the lambda opens a new stream over the same bytes, so every reader of the
     * instance starts from its first byte.
     */
    private static XMLInstanceSource stream(String xml) {
        return new XMLInstanceSource(new InstanceStreamInfo(
                () -> new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void instancesFromAStreamOrAFileAreValidatedAgainstTheSchema() throws Exception {
        XMLModelSource model = schema();
        // A source built from stream info reports wasStreaminfo as true; the file-based source
        // below reports false.
        assertTrue(stream(GOOD).wasStreaminfo());
        assertTrue(XMLDSTool.isValidate(model, stream(GOOD)));
        assertFalse(XMLDSTool.isValidate(model, stream(BAD)));

        File xml = new File(dir, "order.xml");
        Files.write(xml.toPath(), GOOD.getBytes(StandardCharsets.UTF_8));
        // The URI is padded with spaces on both sides, and getInstURI hands it back trimmed, as
        // the assert after next shows.
        XMLInstanceSource file = new XMLInstanceSource(new InstanceURIInfo(" " + xml.toURI() + " ", InstanceURIInfo.URI));
        assertFalse(file.wasStreaminfo());
        assertEquals(xml.toURI().toString(), file.getInstURI());
        // With a root name given, the instance's root element must also match: order passes, while
        // invoice fails even though the document itself is valid.
        assertTrue(XMLDSTool.isValidate(model, "order", file));
        assertFalse(XMLDSTool.isValidate(model, "invoice", file));
    }

    @Test
    void aParameterUriIsResolvedFromTheParameterValuesAndAMissingValueIsRefused() throws DSException {
        // In PARAMETER kind the string is a parameter name rather than a URI, so it is the one
        // name the source reports as needing a value.
        XMLInstanceSource source = new XMLInstanceSource(new InstanceURIInfo("ORDERFILE", InstanceURIInfo.PARAMETER));
        assertArrayEquals(new String[] { "ORDERFILE" }, source.getParamNames());
        // An empty value list holds no ORDERFILE value, so setting it is refused with key 4109.
        DSException e = assertThrows(DSException.class, () -> source.setParamValueList(new ParameterValueList()));
        assertEquals(4109, e.getPartMessKey());
    }

    @Test
    void aModelWithoutInstanceUriIsRefused() throws IOException {
        // The null cast selects the InstanceURIInfo constructor; with no instance URI the rooted
        // validation throws key 4108 instead of returning false.
        XMLInstanceSource noUri = new XMLInstanceSource((InstanceURIInfo) null);
        DSException e = assertThrows(DSException.class, () -> XMLDSTool.isValidate(schema(), "order", noUri));
        assertEquals(4108, e.getPartMessKey());
    }

    @Test
    void aFixedValueCannotBeSetBesideADefaultOne() throws DSException {
        InterNode withDefault = node("date", "yyyy-MM-dd", "2020-01-01", null);
        // A date that matches yyyy-MM-dd is accepted as the default value, but a fixed value
        // beside the existing default is refused with 4123.
        assertTrue(XMLDSTool.checkTypeValPatt(withDefault, "DefaultValue", "2021-02-03"));
        assertEquals(4123, assertThrows(DSException.class,
                () -> XMLDSTool.checkTypeValPatt(withDefault, "FixedValue", "2021-02-03")).getPartMessKey());
        // A string node holding only a fixed value; adding a default beside it is refused with
        // 4124.
        InterNode withFixed = node("string", null, null, "x");
        assertEquals(4124, assertThrows(DSException.class,
                () -> XMLDSTool.checkTypeValPatt(withFixed, "DefaultValue", "y")).getPartMessKey());
    }

    /**
     * The stub answers type, pattern, default and fixed value straight from its arguments, and
     * reports pattern type 1 when a pattern is given and -1 otherwise.
     */
    private static InterNode node(String type, String pattern, String dflt, String fixed) {
        return new InterNode() {
            public String getType() { return type; }
            public String getPattern() { return pattern; }
            public int getPatternIntType() { return pattern == null ? -1 : 1; }
            public String getDefault() { return dflt; }
            public String getFixed() { return fixed; }
        };
    }
}
