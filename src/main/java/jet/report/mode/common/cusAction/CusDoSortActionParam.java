/*
 * Gives read access to the field and order of a sort key.
 */
package jet.report.mode.common.cusAction;

import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * A sort key of a sort action: the field and the order.
 */
public interface CusDoSortActionParam extends CustomActionParam
{
	AtomicParamArgExp getParamName();

	AtomicParamArgExp getParamValue();
}
