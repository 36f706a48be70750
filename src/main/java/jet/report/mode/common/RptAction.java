/*
 * Lets callers read an action as steps and atomic actions without knowing how each step holds its
 * action.
 */
package jet.report.mode.common;

/**
 * What an event of a web control runs: a sequence of atomic actions, each held by a sub action
 * item.
 */
public interface RptAction
{
	/** The atomic actions in order. */
	RptAtomicAction[] expandAndGetAllAtomicAction();

	/**
	 * The step at position i; JetRptAction gives null when i is out of range.
	 */
	RptSubActionItem getSubActionAt( int i );

	/** Position of the item holding atomicAction, or -1. */
	int indexOf( RptAtomicAction atomicAction );

	/**
	 * Compares the expanded atomic actions in order.
	 */
	boolean isEqual( RptAction action );
}
