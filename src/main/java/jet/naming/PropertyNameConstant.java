/*
 * Builds the table of property names once, when the class loads, with ids, which
 * EnumerationConstant uses too. getNameByID never fails: outside the table it uses the number's
 * own text.
 */
package jet.naming;

/**
 * The names of the report objects' properties, by numeric id. The names themselves are kept
 * hidden by the product and are not part of this program: a property is named by its id, so
 * the name of id n is the text of n.
 */
public class PropertyNameConstant {
    /** The highest property id the program names. */
    private static final int MAX_ID = 2003;

    /** Entry n is the name of property id n. */
    public static final String[] PROPERTY_NAMES = ids(MAX_ID + 1);

    public static String getNameByID(int id) {
        // Example: 5 gives "5" from the table, while 5000 and -1 give "5000" and "-1" from
        // String.valueOf, so both paths give the same kind of text.
        return id >= 0 && id < PROPERTY_NAMES.length ? PROPERTY_NAMES[id] : String.valueOf(id);
    }

    /** The names of ids 0 to count-1: each id's own text. */
    static String[] ids(int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Index i holds the decimal text of i.
            names[i] = String.valueOf(i);
        }
        return names;
    }
}
