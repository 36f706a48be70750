/*
 * Lets the engine add a visible child to a result as the child is created.
 */
package jet.datastream;

import jet.util.Containable;

/**
 * A result that holds other results: the engine adds each child as it creates it.
 */
public interface DSContainable extends Containable
{
	void add(JRVisiableResult child);
}
