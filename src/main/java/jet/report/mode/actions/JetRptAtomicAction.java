/*
 * Gives every atomic action the container behaviour, so its parameters and argument expressions
 * are children and cloneThis copies them along through deepDup.
 */
package jet.report.mode.actions;

import jet.report.JetRptContainer;
import jet.report.mode.common.RptAtomicAction;

/**
 * The base of the atomic actions: a report object whose children are its parameters and
 * argument expressions.
 */
public abstract class JetRptAtomicAction extends JetRptContainer implements RptAtomicAction
{
	/** A deep copy of this action, with its parameters. */
	public RptAtomicAction cloneThis()
	{
		return (RptAtomicAction) deepDup();
	}
}
