/*
 * Holds the schema facts of one attribute: type, pattern, default, fixed value and the array flag.
 * It links upward to its element through parent, which XMLElement.add sets, and builds its XPath
 * from that parent's XPath. It always reports itself as simple and not multi.
 */
package jet.universe.xml;

import jet.dataengine.api.datasource.xml.AttributeTreeNode;
import jet.dataengine.api.datasource.xml.InterNode;

/**
 * An attribute of an element of the metadata tree of an XML data source. Its XPath is the path
 * of its element followed by "/@" and its name.
 */
public abstract class XMLAttribute implements AttributeTreeNode {
    private final String name;
    private String type;
    private String pattern;
    private String defaultValue;
    private String fixed;
    private boolean array;
    /**
     * Stays null until XMLElement.add sets it; without it the XPath starts with the delimiters
     * themselves.
     */
    private XMLElement parent;

    protected XMLAttribute(String name) {
        this.name = name;
    }

    void setParent(XMLElement parent) {
        this.parent = parent;
    }

    public String getXPathExpression() {
        // With a parent path P and the name "id", the result is P + delims[0] + delims[1] + "id";
        // the path is rebuilt on every call, so it follows any later change to the parent's path.
        return (parent == null ? "" : parent.getXPathExpression()) + InterNode.delims[0] + InterNode.delims[1] + name;
    }

    public String getName() {
        return name;
    }

    /** An attribute holds only text and occurs once in its element. */
    public boolean isSimple() {
        return true;
    }

    public boolean isMulti() {
        return false;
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
}
