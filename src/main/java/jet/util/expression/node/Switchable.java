/*
 * Implemented through Node by every tree class; each concrete class's apply picks the visitor case
 * for its own class.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;

/**
 * A node or token that a Switch can visit: apply calls the visitor's case for its own class.
 */
public interface Switchable
{
	void apply(Switch sw) throws ConditionException;
}
