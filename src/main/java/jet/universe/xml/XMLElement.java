/*
 * Builds the metadata tree of an XML schema: each element keeps ordered Vectors of child elements
 * and attributes. add links a child in both directions, setting its parent and appending it. XPath
 * expressions are built on demand by walking up through parent, so the tree must be wired before
 * paths are read. Tree-node arrays are copied out fresh on each call.
 */
package jet.universe.xml;

import java.util.Vector;

import jet.dataengine.api.datasource.xml.AttributeTreeNode;
import jet.dataengine.api.datasource.xml.ElementTreeNode;
import jet.dataengine.api.datasource.xml.InterNode;

/**
 * An element of the metadata tree of an XML data source, with its child elements and its
 * attributes. Its XPath is the path of its parent followed by the delimiter and its name.
 */
public abstract class XMLElement implements ElementTreeNode {
    private final String name;
    private String type;
    private String pattern;
    private String defaultValue;
    private String fixed;
    private boolean array;
    private boolean multi;
    private boolean conflict;
    /**
     * Defaults to the first shared delimiter, and the full constructor keeps this default when
     * given null.
     */
    private String delimiter = InterNode.delims[0];
    private XMLElement parent;
    private final Vector subElements = new Vector();
    private final Vector attributes = new Vector();

    protected XMLElement(String name) {
        this.name = name;
    }

    /**
     * Sets every field except fixed, which stays null until setFixed is called.
     */
    protected XMLElement(String name, String type, String pattern, String defaultValue, boolean array,
            boolean multi, String delimiter, boolean conflict) {
        this(name);
        this.type = type;
        this.pattern = pattern;
        this.defaultValue = defaultValue;
        this.array = array;
        this.multi = multi;
        if (delimiter != null) {
            this.delimiter = delimiter;
        }
        this.conflict = conflict;
    }

    /**
     * Overwrites parent, so an element added under two parents is listed by both but reports only
     * the last as its parent.
     */
    public void add(XMLElement element) {
        element.parent = this;
        subElements.addElement(element);
    }

    public void add(XMLAttribute attribute) {
        attribute.setParent(this);
        attributes.addElement(attribute);
    }

    /** The first child element of the name, or null. */
    public XMLElement getSubEltByName(String eltName) {
        // Scans in insertion order and returns the first match, so among children with the same
        // name only the earliest is found; a null eltName matches nothing and gives null.
        for (int i = 0; i < subElements.size(); i++) {
            XMLElement e = (XMLElement) subElements.elementAt(i);
            if (e.getName().equals(eltName)) {
                return e;
            }
        }
        return null;
    }

    public String getXPathExpression() {
        // Each level adds its own delimiter before its name; a root "a" with child "b", both with
        // delimiter D, gives D + "a" + D + "b" for "b".
        return (parent == null ? "" : parent.getXPathExpression()) + delimiter + name;
    }

    public String getName() {
        return name;
    }

    public ElementTreeNode getParentTreeNode() {
        return parent;
    }

    public ElementTreeNode[] getSubTreeNodes() {
        // Returns a new array each time, so changing the array leaves the tree alone, although the
        // nodes in it are the live ones.
        ElementTreeNode[] nodes = new ElementTreeNode[subElements.size()];
        subElements.copyInto(nodes);
        return nodes;
    }

    public AttributeTreeNode[] getAttributeTreeNodes() {
        AttributeTreeNode[] nodes = new AttributeTreeNode[attributes.size()];
        attributes.copyInto(nodes);
        return nodes;
    }

    /** An element is simple while it has neither child elements nor attributes. */
    public boolean isSimple() {
        // The answer changes as soon as any child or attribute is added.
        return subElements.isEmpty() && attributes.isEmpty();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getPatternIntType() {
        // Always 1, whatever pattern has been set.
        return 1;
    }

    public String getDefault() {
        return defaultValue;
    }

    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }
}
