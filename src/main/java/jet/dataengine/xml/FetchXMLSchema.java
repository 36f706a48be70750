package jet.dataengine.xml;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import jet.dataengine.api.DSException;
import jet.xml.model.ElementNode;

/**
 * Reads the structure of a sample XML document: its root element with, for each element, the
 * names of its attributes and its distinct child elements. Repeated children of the same name
 * are merged into one node that has the attributes and children of all of them.
 */
class FetchXMLSchema {
    private FetchXMLSchema() {
    }

    /** The structure of the document at the URI; a document that cannot be read is refused (4104). */
    static ElementNode fetchRoot(String uri) throws DSException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(uri);
        } catch (Exception e) {
            throw new DSException(4104, new Object[] { uri }, e);
        }
        Element root = doc.getDocumentElement();
        ElementNode node = new ElementNode(nameOf(root));
        merge(root, node);
        return node;
    }

    private static String nameOf(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static void merge(Element element, ElementNode node) {
        NamedNodeMap atts = element.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            Node att = atts.item(i);
            if (att.getNodeName().startsWith("xmlns")) {
                continue;
            }
            node.getAttributs().put(nameOf(att), att.getNodeValue());
        }
        Hashtable byName = new Hashtable();
        for (int i = 0; i < node.getChildren().size(); i++) {
            ElementNode child = (ElementNode) node.getChildren().elementAt(i);
            byName.put(child.getName(), child);
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = nameOf(n);
            ElementNode child = (ElementNode) byName.get(name);
            if (child == null) {
                child = new ElementNode(name);
                byName.put(name, child);
                node.getChildren().addElement(child);
            }
            merge((Element) n, child);
        }
    }
}
