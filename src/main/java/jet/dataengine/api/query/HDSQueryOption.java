package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

/**
 * The options of a hierarchical (HDS) query; they are those of a group query.
 */
public class HDSQueryOption extends GroupQueryOption {
    public HDSQueryOption copy() throws DSException {
        HDSQueryOption option = new HDSQueryOption();
        copy(option);
        return option;
    }
}
