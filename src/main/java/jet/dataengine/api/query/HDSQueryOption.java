/*
 * A group query option of its own type: both its locked default and its copy() are HDSQueryOption,
 * and copy fills a fresh instance through the inherited protected copy.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

/**
 * The options of a hierarchical (HDS) query; they are those of a group query.
 */
public class HDSQueryOption extends GroupQueryOption {
    /** The frozen option an HDS query takes when none was set. */
    public static final HDSQueryOption defaultOption = new HDSQueryOption();

    static {
        defaultOption.canBeChange = false;
    }

    /**
     * Narrows the return type, so callers get an HDSQueryOption without a cast.
     */
    public HDSQueryOption copy() throws DSException {
        HDSQueryOption option = new HDSQueryOption();
        copy(option);
        return option;
    }
}
