/*
 * Looks up the business view twin of a report object's column property by name, and the column
 * property behind a twin. One table of name pairs drives both lookups, and each match is checked
 * against the properties the object actually holds. The two string lookups share find, which
 * differs only in which side of a pair it matches. The third lookup turns the twin name into the
 * property object itself.
 */
package jet.controls;

/**
 * Pairs the column properties of a report object with their business view twins, by property
 * name: ColumnName with BLColumnName, SortBy with BLSortBy and so on. A pair counts only when the
 * object holds the twin property.
 */
public class ColumnableMapping {
    /**
     * Order matters. BLColumnName is the twin of three column properties, so a lookup by
     * BLColumnName returns the first of ColumnName, GroupBy and RelativeField that the object
     * holds. Example: an object with GroupBy but no ColumnName gives GroupBy.
     */
    private static final String[][] PAIRS = {
        {"ColumnName", "BLColumnName"},
        {"GroupBy", "BLColumnName"},
        {"RelativeField", "BLColumnName"},
        {"Orderby", "BLOrderBy"},
        {"SortBy", "BLSortBy"},
        {"MasterJoin", "BLMasterJoin"},
        {"MasterCols", "BLMasterCols"},
        {"DetailJoin", "BLDetailJoin"},
        {"DetailCols", "BLDetailCols"},
        {"Parameter", "BLParameter"},
    };

    /** The name of the business view twin of the named column property, or null. */
    public static String getBLColumnNameByColumnName(JetObject obj, String columnPropName) {
        return find(obj, columnPropName, 0);
    }

    /** The name of the column property whose twin is the named business view property, or null. */
    public static String getColumnNameByBLColumnName(JetObject obj, String blPropName) {
        return find(obj, blPropName, 1);
    }

    /** The business view twin of a column property of the object, or null. */
    public static JetBLColumnable getBLColumnNameByColumnName(JetObject obj, JetColumnable columnProp) {
        // Only a JetProperty has a name to look up, so any other JetColumnable gives null.
        if (obj == null || !(columnProp instanceof JetProperty)) {
            return null;
        }
        String twin = getBLColumnNameByColumnName(obj, ((JetProperty) columnProp).getName());
        JetProperty p = twin == null ? null : obj.nameToProperty(twin);
        // A twin property that is not a JetBLColumnable is treated as absent.
        return p instanceof JetBLColumnable ? (JetBLColumnable) p : null;
    }

    private static String find(JetObject obj, String propName, int side) {
        if (obj == null || propName == null) {
            return null;
        }
        for (int i = 0; i < PAIRS.length; i++) {
            // side picks the name matched (0 for column names, 1 for business view names), and 1 -
            // side is its partner, which must exist on the object.
            if (PAIRS[i][side].equals(propName) && obj.nameToProperty(PAIRS[i][1 - side]) != null) {
                return PAIRS[i][1 - side];
            }
        }
        return null;
    }
}
