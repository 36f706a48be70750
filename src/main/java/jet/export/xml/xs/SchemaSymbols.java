/*
 * Holds, as constants only, the namespace URIs, element local names, attribute names and attribute
 * values that the schema model compares and writes; the private constructor keeps it from being
 * created.
 */
package jet.export.xml.xs;

/**
 * The names and namespaces of XML Schema that the schema model reads and writes.
 */
public final class SchemaSymbols
{
	/**
	 * The schema namespace and the instance namespace, the latter holding
	 * noNamespaceSchemaLocation, which points an instance document at a schema that has no target
	 * namespace.
	 */
	public static final String URI_SCHEMAFORSCHEMA = "http://www.w3.org/2001/XMLSchema";
	public static final String URI_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSI_NONAMESPACESCHEMALOCATION = "noNamespaceSchemaLocation";

	/**
	 * Local names without a prefix, like the type names XSTypes returns.
	 */
	public static final String ELT_SCHEMA = "schema";
	public static final String ELT_ELEMENT = "element";
	public static final String ELT_ATTRIBUTE = "attribute";
	public static final String ELT_COMPLEXTYPE = "complexType";
	public static final String ELT_SIMPLETYPE = "simpleType";
	public static final String ELT_COMPLEXCONTENT = "complexContent";
	public static final String ELT_SIMPLECONTENT = "simpleContent";
	public static final String ELT_EXTENSION = "extension";
	public static final String ELT_RESTRICTION = "restriction";
	public static final String ELT_ENUMERATION = "enumeration";
	public static final String ELT_LIST = "list";
	public static final String ELT_SEQUENCE = "sequence";
	public static final String ELT_NOTATION = "notation";

	public static final String ATT_NAME = "name";
	public static final String ATT_TYPE = "type";
	public static final String ATT_REF = "ref";
	public static final String ATT_BASE = "base";
	public static final String ATT_ITEMTYPE = "itemType";
	public static final String ATT_VALUE = "value";
	public static final String ATT_DEFAULT = "default";
	public static final String ATT_FIXED = "fixed";
	public static final String ATT_USE = "use";
	public static final String ATT_MINOCCURS = "minOccurs";
	public static final String ATT_MAXOCCURS = "maxOccurs";
	public static final String ATT_PUBLIC = "public";
	public static final String ATT_VERSION = "version";

	/**
	 * XSAttribute.isProhibit compares use with ATTVAL_PROHIBITED; XSElement sets ATTVAL_UNBOUNDED
	 * as maxOccurs for occur 2.
	 */
	public static final String ATTVAL_PROHIBITED = "prohibited";
	public static final String ATTVAL_UNBOUNDED = "unbounded";

	private SchemaSymbols()
	{
	}
}
