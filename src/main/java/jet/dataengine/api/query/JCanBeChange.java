/*
 * canBeChange reports the state, and setCannotBeChange moves the part to the locked state.
 */
package jet.dataengine.api.query;

/**
 * A query part that may be changed until it is handed to the engine, which locks it.
 */
public interface JCanBeChange {
    boolean canBeChange();

    void setCannotBeChange();
}
