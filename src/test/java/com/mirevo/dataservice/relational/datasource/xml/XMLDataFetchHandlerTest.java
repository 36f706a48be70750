/*
 * Checks that XMLDataFetchHandler, driven as a SAX handler, fills one relation per
 * TransformRelationModel while an XML stream is parsed. model() builds a model whose transform
 * rule picks record elements by an xpath and maps each field through a primary-key, foreign-key or
 * value rule. TestNode provides the element description each rule needs. After parse(), rows()
 * reads back the relation the handler built for a model, turning Date values into millisecond
 * longs so they compare as plain numbers.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.api.datatypes.Date;
import com.mirevo.dataservice.relational.ARelation;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingSource;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlMappingTarget;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlNFKMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlNPKMappingRule;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelationRule;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import jet.dataengine.api.datasource.xml.AttributeTreeNode;
import jet.dataengine.api.datasource.xml.ElementTreeNode;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class XMLDataFetchHandlerTest {

    private static ElementTreeNode node(String xpath, String pattern) {
        return new TestNode(xpath, pattern);
    }

    /**
     * Each field spec holds a name, an SQL type, and a rule text that is "PK", "FK " plus the
     * parent record xpath, or a value xpath; an optional fourth entry gives a parse pattern.
     */
    private static TransformRelationModel model(String name, String recordXpath, Object[][] fields) throws Exception {
        TransformRelationModel model = new TransformRelationModel(name);
        XmlTransformToRelationRule rule = new XmlTransformToRelationRule(node(recordXpath, null));
        for (Object[] f : fields) {
            String field = (String) f[0];
            model.addTransformDataField(new TransformDataField(field, (Integer) f[1], 0, 0, 0, false, 2, true));
            XmlMappingTarget target = new XmlMappingTarget(field);
            if (f[2].equals("PK")) {
                rule.addXmlMappingRule(new XmlNPKMappingRule(target));
            } else if (((String) f[2]).startsWith("FK ")) {
                // substring(3) drops the "FK " prefix, leaving the parent record's xpath.
                rule.addXmlMappingRule(new XmlNFKMappingRule(node(((String) f[2]).substring(3), null), target));
            } else {
                rule.addXmlMappingRule(new XmlMappingRule(
                        new XmlMappingSource(node((String) f[2], f.length > 3 ? (String) f[3] : null)), target));
            }
        }
        XmlTransformToRelation transform = new XmlTransformToRelation();
        transform.addTransformRule(rule);
        model.setTransformToRelation(transform);
        return model;
    }

    private static List rows(XMLDataFetchHandler handler, TransformRelationModel model) throws Exception {
        // The handler's result maps each model to the relation data it filled.
        IRelationData data = (IRelationData) handler.getRelationDataSet().get(model);
        ARelation relation = data.createRelation();
        List rows = new ArrayList();
        int n = data.getMetaData().getColumnCount();
        while (relation.next()) {
            List row = new ArrayList();
            for (int i = 1; i <= n; i++) {
                Object v = relation.getObject(i);
                // Date values become their getTime millis; all other values are kept as read.
                row.add(v instanceof Date ? Long.valueOf(((Date) v).getTime()) : v);
            }
            rows.add(row);
        }
        relation.close();
        return rows;
    }

    private static void parse(XMLDataFetchHandler handler, String xml) throws Exception {
        // The text is turned into UTF-8 bytes, and the handler receives the parser's events.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
    }

    @Test
    void fillsRowsOfNestedRecordsByTheirRules() throws Exception {
        // The PK field numbers order records 1, 2 in document order; the items' FK field later
        // carries those numbers.
        TransformRelationModel orders = model("order", "/orders/order", new Object[][]{
            {"NodePrimaryKey", Types.INTEGER, "PK"},
            {"id", Types.INTEGER, "/orders/order/@id"},
            {"customer", Types.VARCHAR, "/orders/order/customer"},
            {"date", Types.DATE, "/orders/order/date", "dd.MM.yyyy"}});
        TransformRelationModel items = model("item", "//item", new Object[][]{
            {"NodeForeignKey", Types.INTEGER, "FK /orders/order"},
            {"sku", Types.VARCHAR, "/orders/order/item"},
            {"qty", Types.DECIMAL, "/orders/order/item/@qty"}});
        // The time zone and locale fix how the dd.MM.yyyy date is read, so the value asserted
        // below is midnight of that day in UTC.
        XMLDataFetchHandler handler = new XMLDataFetchHandler(new TransformRelationModel[]{orders, items},
                TimeZone.getTimeZone("UTC"), Locale.US);
        parse(handler, "<orders><order id='7'><customer>Ann</customer><date>03.02.2024</date>"
                + "<item qty='2.5'>A1</item><item qty='1'>B2</item></order>"
                + "<order id='8'><customer/><item>C3</item></order></orders>");
        // The second order's empty customer element gives an empty string, while its missing date
        // element gives null.
        assertEquals(List.of(List.of(1, 7, "Ann", 1706918400000L), java.util.Arrays.asList(2, 8, "", null)),
                rows(handler, orders));
        // Each item carries the PK of its enclosing order: A1 and B2 get 1, and C3 gets 2. C3 has
        // no qty attribute, so its DECIMAL is null.
        assertEquals(List.of(List.of(1, "A1", new BigDecimal("2.5")), List.of(1, "B2", new BigDecimal("1")),
                java.util.Arrays.asList(2, "C3", null)), rows(handler, items));
    }

    @Test
    void malformedValuesAndCancelStopTheParse() throws Exception {
        TransformRelationModel orders = model("order", "/orders/order", new Object[][]{
            {"id", Types.INTEGER, "/orders/order/@id"}});
        // Null time zone and locale are accepted here, since the field is an integer.
        XMLDataFetchHandler handler = new XMLDataFetchHandler(new TransformRelationModel[]{orders}, null, null);
        // An id of 'x' cannot be read as INTEGER, and the parse fails with SAXException.
        assertThrows(SAXException.class, () -> parse(handler, "<orders><order id='x'/></orders>"));

        XMLDataFetchHandler cancelled = new XMLDataFetchHandler(new TransformRelationModel[]{orders}, null, null);
        // Cancelling before the parse makes the handler stop it with a SAXException whose message
        // contains "stop", and no row is kept.
        cancelled.setCancel(true);
        SAXException e = assertThrows(SAXException.class, () -> parse(cancelled, "<orders><order id='1'/></orders>"));
        assertTrue(e.getMessage().contains("stop"));
        // The expression turns an empty relation into null, so this asserts that the cancelled
        // parse stored no rows.
        assertNull(((IRelationData) cancelled.getRelationDataSet().get(orders)).isEmpty() ? null : "rows");
    }

    /** An element or attribute of the XML, by its xpath. */
    static final class TestNode implements ElementTreeNode {
        private final String xpath;
        private final String pattern;

        TestNode(String xpath, String pattern) {
            this.xpath = xpath;
            this.pattern = pattern;
        }

        public String getXPathExpression() {
            return xpath;
        }

        public String getName() {
            // The name is the text after the last '/', so "/orders/order/@id" gives "@id"; a path
            // without '/' is returned whole, since lastIndexOf gives -1.
            return xpath.substring(xpath.lastIndexOf('/') + 1);
        }

        public String getPattern() {
            return pattern;
        }

        public int getPatternIntType() {
            return 0;
        }

        public String getType() {
            return "string";
        }

        public String getDefault() {
            return null;
        }

        public String getFixed() {
            return null;
        }

        public boolean isArray() {
            return false;
        }

        public boolean isSimple() {
            return true;
        }

        public boolean isMulti() {
            return false;
        }

        public ElementTreeNode getParentTreeNode() {
            return null;
        }

        public ElementTreeNode[] getSubTreeNodes() {
            return new ElementTreeNode[0];
        }

        public AttributeTreeNode[] getAttributeTreeNodes() {
            return new AttributeTreeNode[0];
        }

        public boolean isConflict() {
            return false;
        }
    }
}
