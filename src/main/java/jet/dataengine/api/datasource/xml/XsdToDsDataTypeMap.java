/*
 * Turns a built-in XML Schema type, given by name or by its XSDTypes int code, into a
 * java.sql.Types code. The name form converts to the int code first, and the int form turns the
 * code back into a name, so both forms go through one switch.
 */
package jet.dataengine.api.datasource.xml;

/**
 * Maps the built-in XML Schema types to the data types (java.sql.Types codes) of the columns
 * an XML data source is read into.
 */
public final class XsdToDsDataTypeMap {
    private XsdToDsDataTypeMap() {
    }

    public static int getBestMatchType(String xsdType) {
        return getBestMatchType(XSDTypes.getXSDIntTypeByStr(xsdType));
    }

    public static int getBestMatchType(int xsdType) {
        String name = XSDTypes.getXSDStrTypeByInt(xsdType);
        // A code with no name falls back to VARCHAR, the same result as any name the switch does
        // not list.
        if (name == null) {
            return java.sql.Types.VARCHAR;
        }
        switch (name) {
            case "boolean":
                return java.sql.Types.BIT;
            // The unbounded integer types and unsignedLong can hold values beyond a signed 64-bit
            // long, so they map to DECIMAL.
            case "decimal":
            case "integer":
            case "nonPositiveInteger":
            case "negativeInteger":
            case "nonNegativeInteger":
            case "positiveInteger":
            case "unsignedLong":
                return java.sql.Types.DECIMAL;
            // Each unsigned type moves up one size so that its whole range fits. For example,
            // unsignedInt reaches 4294967295 and needs BIGINT.
            case "long":
            case "unsignedInt":
                return java.sql.Types.BIGINT;
            case "int":
            case "unsignedShort":
                return java.sql.Types.INTEGER;
            case "short":
            case "unsignedByte":
                return java.sql.Types.SMALLINT;
            case "byte":
                return java.sql.Types.TINYINT;
            case "float":
                return java.sql.Types.REAL;
            case "double":
                return java.sql.Types.DOUBLE;
            case "dateTime":
                return java.sql.Types.TIMESTAMP;
            case "date":
                return java.sql.Types.DATE;
            case "time":
                return java.sql.Types.TIME;
            case "base64Binary":
            case "hexBinary":
                return java.sql.Types.BLOB;
            default:
                return java.sql.Types.VARCHAR;
        }
    }
}
