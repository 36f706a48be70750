/*
 * Maps XML Schema simple type names to codes and back by their position in one array, so every
 * code depends on the array's order. DataValueCheck uses the code-to-name lookup and isNeedPattern
 * to choose its test.
 */
package jet.dataengine.api.datasource.xml;

/**
 * The built-in simple types of XML Schema, known by their names and by an int code (their
 * index here).
 */
public final class XSDTypes {
    /**
     * The position is the code; for example, "boolean" is 16, and inserting a name shifts every
     * code after it.
     */
    private static final String[] NAMES = { "string", "normalizedString", "token", "language", "Name", "NCName",
            "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "NOTATION", "QName", "anyURI",
            "boolean", "decimal", "integer", "nonPositiveInteger", "negativeInteger", "nonNegativeInteger",
            "positiveInteger", "long", "unsignedLong", "int", "unsignedInt", "short", "unsignedShort", "byte",
            "unsignedByte", "float", "double", "duration", "dateTime", "date", "time", "gYear", "gYearMonth",
            "gMonth", "gMonthDay", "gDay", "base64Binary", "hexBinary", "anyType", "anySimpleType" };

    private XSDTypes() {
    }

    /** The code of a type name; -1 for a name that is no built-in type. */
    public static int getXSDIntTypeByStr(String name) {
        // A linear, case-sensitive search; null gives -1.
        for (int i = 0; name != null && i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The name of a type code; null for an unknown code. */
    public static String getXSDStrTypeByInt(int type) {
        // The range check makes a negative or too-large code return null instead of throwing.
        return type >= 0 && type < NAMES.length ? NAMES[type] : null;
    }

    public static boolean isValidType(String name) {
        return getXSDIntTypeByStr(name) >= 0;
    }

    /** Whether the text of the type is read through a date and time pattern. */
    public static boolean isNeedPattern(String name) {
        return "dateTime".equals(name) || "date".equals(name) || "time".equals(name);
    }
}
