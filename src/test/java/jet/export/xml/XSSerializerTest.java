/*
 * Reads XML Schema documents into the XSSerializer model and writes one back, checking elements,
 * complex and simple types, references and attributes. read() parses a schema from a string,
 * always passing false as the flag. The first test walks a purchase-order schema, and the second
 * feeds in documents that are not schemas. The third builds a schema as a side effect of XMLTags
 * appending elements, adds a type by hand, writes it out and reads it again.
 */
package jet.export.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import jet.export.xml.xs.RefElement;
import jet.export.xml.xs.XSAttribute;
import jet.export.xml.xs.XSComplexType;
import jet.export.xml.xs.XSElement;
import jet.export.xml.xs.XSSimpleElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XSSerializerTest {

  /**
   * A small schema with one of each construct the reader handles: top-level elements, a ref with
   * unbounded maxOccurs, a default value, a prohibited attribute, a list type, an enumeration and
   * a type extended through complexContent.
   */
  private static final String PO =
      "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
          + "<xsd:element name='purchaseOrder' type='PurchaseOrderType'/>"
          + "<xsd:element name='comment' type='xsd:string'/>"
          + "<xsd:complexType name='PurchaseOrderType'><xsd:sequence>"
          + "<xsd:element name='shipTo' type='USAddress'/>"
          + "<xsd:element ref='comment' minOccurs='0' maxOccurs='unbounded'/>"
          + "<xsd:element name='sizes' type='SizeList'/>"
          + "<xsd:element name='note' type='xsd:string' default='none'/>"
          + "</xsd:sequence>"
          + "<xsd:attribute name='orderDate' type='xsd:date'/>"
          + "<xsd:attribute name='old' type='xsd:string' use='prohibited'/>"
          + "<xsd:attribute name='codes' type='SizeList'/>"
          + "</xsd:complexType>"
          + "<xsd:complexType name='USAddress'><xsd:sequence>"
          + "<xsd:element name='state' type='State'/></xsd:sequence></xsd:complexType>"
          + "<xsd:complexType name='IntlAddress'><xsd:complexContent><xsd:extension base='USAddress'>"
          + "<xsd:sequence><xsd:element name='country' type='xsd:string'/></xsd:sequence>"
          + "</xsd:extension></xsd:complexContent></xsd:complexType>"
          + "<xsd:simpleType name='SizeList'><xsd:list itemType='xsd:int'/></xsd:simpleType>"
          + "<xsd:simpleType name='State'><xsd:restriction base='xsd:string'>"
          + "<xsd:enumeration value='CA'/><xsd:enumeration value='NY'/></xsd:restriction></xsd:simpleType>"
          + "</xsd:schema>";

  private static XSSerializer read(String xsd) throws IOException {
    return XSSerializer.setExistXSInputStream(
        new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8)), false);
  }

  @Test
  void readsElementsTypesAndReferencesAsTheCatalogBuilderWalksThem() throws IOException {
    XSSerializer s = read(PO);

    // A schema read from input reports isNewXS as false.
    assertFalse(s.isNewXS());
    XSElement po = s.getElement("purchaseOrder");
    // purchaseOrder names a type defined elsewhere in the schema, which isExternalType reports.
    assertTrue(po.isExternalType());
    assertEquals("PurchaseOrderType", po.getType());
    assertEquals("xsd:string", s.getElement("comment").getType());

    XSComplexType t = s.getComplexType("PurchaseOrderType");
    // Named children and ref children are kept in separate lists, so the ref to comment is index 0
    // of its list although it comes second in the sequence.
    RefElement ref = (RefElement) t.getRefElements().get(0);
    assertEquals("comment", ref.getName());
    assertEquals("unbounded", ref.getMaxOccurs());
    XSSimpleElement shipTo = (XSSimpleElement) t.simpleElements.get(0);
    assertTrue(shipTo.isExternalType());
    assertNotNull(s.getComplexType(shipTo.getType()));
    // A child element's default value is looked up by name on its complex type.
    assertEquals("none", t.getValue("note"));

    // Attributes keep schema order: 0 is orderDate, 1 is old (prohibited) and 2 is codes (of list
    // type SizeList).
    assertTrue(((XSAttribute) t.getAttElements().get(1)).isProhibit());
    assertTrue(((XSAttribute) t.getAttElements().get(2)).isListType());
    assertEquals("xsd:int", s.getListType("SizeList").getType());
    // SizeList is a list, not an enumeration, so the enum lookup gives null, while State, a
    // restriction with enumerations, is found both as an enum and as a simple type.
    assertNull(s.getEnumType("SizeList"));
    assertEquals("xsd:string", s.getEnumType("State").getType());
    assertEquals("xsd:string", s.getSimpleType("State").getType());

    XSComplexType intl = s.getComplexType("IntlAddress");
    // An extension stores its base type as its type.
    assertTrue(intl.isExtension() && intl.isExternalType());
    assertEquals("USAddress", intl.getType());
  }

  @Test
  void refusesWhatIsNoSchema() {
    // A non-schema root, text that is not XML and a null stream are all reported as IOException.
    assertThrows(IOException.class, () -> read("<report/>"));
    assertThrows(IOException.class, () -> read("GIF89a not xml"));
    assertThrows(IOException.class, () -> XSSerializer.setExistXSInputStream(null, false));
  }

  @Test
  void aSchemaBuiltWhileWritingElementsReadsBackTheSame() throws IOException {
    // The name given here comes back later as the notation of the schema that is read back.
    XSSerializer s = new XSSerializer("ResultToXML", false);
    XMLTags tags = new XMLTags();
    // Linking the serializer makes each append also record the element in the schema.
    tags.serializer = s;
    Element report = tags.appendElement(null, "Report", null, false, null);
    // true marks the attribute as required, which reads back as use="required".
    tags.appendAttribute(report, "TotalPage", "2", "unsignedInt", true);
    // true marks Page as repeating, which reads back as maxOccurs unbounded on Report's ref to
    // Page.
    Element page = tags.appendElement(report, "Page", null, true, null);
    tags.appendValue(page, "Locale", "English", "string");
    Element field = tags.appendElement(page, "Total Sales", "12", false, "decimal");
    s.mapNodeType("Page", "PageType");
    XSComplexType type = s.createComplexType("PageType", "page");
    // A second create with the same name returns null, so each type is made only once.
    assertNull(s.createComplexType("PageType"));
    s.addTypeElement(type, "Width", "decimal", false, "8.5", false);
    s.addTypeElement(type, "Color", "int", false, "0", true);
    type.setAttribute(new XSAttribute("Catalog", "string", "PAGE"));

    // Names with spaces are stored with underscores, so "Total Sales" becomes Total_Sales both in
    // the DOM and in the schema.
    assertEquals("Total_Sales", field.getNodeName());
    assertEquals("12", field.getTextContent());
    assertEquals("2", report.getAttribute("TotalPage"));

    StringWriter out = new StringWriter();
    s.write(out);
    XSSerializer back = read(out.toString());

    assertEquals("ResultToXML", back.getNotation());
    assertTrue(back.hasEmbeddedValues());
    assertEquals("Page", ((RefElement) back.getElement("Report").getRefElements().get(0)).getName());
    assertEquals("unbounded",
        ((RefElement) back.getElement("Report").getRefElements().get(0)).getMaxOccurs());
    assertEquals("required", ((XSAttribute) back.getElement("Report").getAttElements().get(0)).getUse());
    XSComplexType pageType = back.getComplexType("PageType");
    // Width's default of 8.5, given to addTypeElement, is found again through getValue after the
    // round trip.
    assertEquals("8.5", pageType.getValue("Width"));
    assertEquals("xs:string", pageType.getSimpleElement("Color").getType());
    // Locale, appended under a Page element, shows up in PageType because Page was mapped to that
    // type.
    assertNotNull(pageType.getSimpleElement("Locale"));
    // The PAGE default of the attribute set on PageType is found on the Page element after reading
    // back.
    assertEquals("PAGE", back.getElement("Page").getAttDefault("Catalog"));
    // Built-in types gain the xs: prefix when written, so decimal becomes xs:decimal.
    assertEquals("xs:decimal", back.getElement("Total_Sales").getType());
    assertEquals("Total_Sales", ((RefElement) pageType.getRefElements().get(0)).getName());
  }
}
