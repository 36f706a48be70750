/*
 * Every list comes from PropertyNameConstant.ids, so each holds the texts "0" up to its length
 * minus one, and a value's name is the entry at that value. The lists differ only in length, which
 * limits the values each one can name.
 */
package jet.naming;

/**
 * The value names of the report objects' enumerated properties. The names themselves are kept
 * hidden by the product and are not part of this program: each value is named by its index, so
 * entry n of a list is the text of n.
 */
public class EnumerationConstant {
    /** Stands in SYSTEM_FIELD_TYPE between groups of types; it is no type itself. */
    public static final String BLANK_SEPARATOR = "";

    /**
     * Example: this list holds "0" to "3", so value 2 is named "2", while 4 or more is past the
     * end of the array.
     */
    public static final String[] ALIGNMENT_HOR_STR_NAMES = PropertyNameConstant.ids(4);
    public static final String[] ALIGNMENT_VER_STR_NAMES = PropertyNameConstant.ids(3);
    public static final String[] ALIGNMENT_ALL_STR_NAMES = PropertyNameConstant.ids(7);
    public static final String[] PATTERN_STYLE_STR_NAMES = PropertyNameConstant.ids(3);
    public static final String[] DATATYPE_STR_NAMES = PropertyNameConstant.ids(18);
    public static final String[] FLOW_POSITION = PropertyNameConstant.ids(3);
    public static final String[] POPUP_WINDOW = PropertyNameConstant.ids(3);
    public static final String[] SCALING_MODE_STRNAME = PropertyNameConstant.ids(5);
    public static final String[] SELECTTYPE_STR_NAMES = PropertyNameConstant.ids(3);
    /**
     * Nineteen entries, "0" to "18".
     */
    public static final String[] SYSTEM_FIELD_TYPE = PropertyNameConstant.ids(19);
}
