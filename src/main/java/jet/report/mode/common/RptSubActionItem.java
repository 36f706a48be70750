/*
 * Tells how a step holds its atomic action, so callers can tell an owned action from a shared one.
 */
package jet.report.mode.common;

/**
 * A step of an action: an atomic action held in the step itself (type OWN) or shared with the
 * action container of the report (type SHARED).
 */
public interface RptSubActionItem
{
	/**
	 * Values returned by getType.
	 */
	int OWN = 1;
	int SHARED = 2;

	int getType();

	RptAtomicAction getAtomicAction();

	void setAtomicAction( RptAtomicAction action );
}
