/*
 * update re-reads the block's last filled key, keys[size - 1], and leaves lastKey null for an
 * empty block.
 */
package jet.dataengine.api.group;

/**
 * An entry of the index over a chain of sort blocks: the block and its last key, which is kept
 * up to date when keys are appended to the block or the block splits.
 */
class IndexNode {
    SortBlock block;
    Key lastKey;

    void update(SortBlock block) {
        this.block = block;
        lastKey = block.size > 0 ? block.keys[block.size - 1] : null;
    }
}
