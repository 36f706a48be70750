package jet.export.xml.xs;

/**
 * The base of the objects of an XML Schema model.
 */
public abstract class XSObject {
    /** Separates a namespace prefix from a local name, as in "xs:int". */
    public static final String COLON = ":";
}
