/*
 * Holds the group model whose level this breaker splits; subclasses add the rules that choose a
 * record's group.
 */
package jet.dataengine.groupengine;

/**
 * The breaker of a level grouped by value: a new group of the level begins where the value
 * of the level's group column changes.
 */
public class NormalGroupBreaker {
    protected GroupModel model;

    public NormalGroupBreaker(GroupModel model) {
        this.model = model;
    }

    public GroupModel getGroupModel() {
        return model;
    }
}
