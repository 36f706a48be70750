/*
 * build fills and returns the same Action that getAction gives.
 */
package jet.reportLogic.builder;

import jet.reportLogic.action.Action;

/**
 * Makes the Action for one user operation: build queues the atomic actions on the builder's own
 * Action (getAction) and returns it.
 */
public interface ActionBuilder
{
    public Action build();

    public Action getAction();
}
