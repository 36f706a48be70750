/*
 * Adds to an atomic action what the built-in report actions share: a type code, a handler name, a
 * scope and an apply-to target.
 */
package jet.report.mode.common.cusAction;

import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * A built-in action on the report (filter 1, sort 2, set parameters 3): its handler, the scope
 * it reads and the object it applies to (or the object it stands on).
 */
public interface CustomAtomicAction extends RptAtomicAction
{
	int getCustomizeActionType();

	String getActionHandler();

	void setActionHandler( String handler );

	AtomicParamArgExp getScope();

	AtomicParamArgExp setScope( AtomicParamArgExp scope );

	AtomicParamArgExp getApplyTo();

	AtomicParamArgExp setApplyTo( AtomicParamArgExp applyTo );

	/**
	 * When true, the action applies to the object it stands on rather than to getApplyTo.
	 */
	boolean isApplyToSelf();

	void setIsApplyToSelf( boolean applyToSelf );

	java.util.List getAtomicParams();
}
