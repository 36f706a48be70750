package jet.util;

/**
 * One condition of a link to a report, kept as its text; written back ending with '}'.
 */
public class LinkPar {
    /** Separates the parts of a link condition. */
    public static final String DELIM = "\u0001";
    /** Separates a link column from its bound column. */
    public static final String BL_DELIM = "\u0002";

    private final String condition;

    public LinkPar(String condition) {
        this.condition = condition;
    }

    public String toString() {
        return condition + "}";
    }
}
