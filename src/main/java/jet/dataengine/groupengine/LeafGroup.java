package jet.dataengine.groupengine;

import jet.dataengine.api.Group;

/**
 * A group of the leaf level of a group tree: its children are the records themselves
 * (getRecordIndexs).
 */
public interface LeafGroup extends Group {
}
