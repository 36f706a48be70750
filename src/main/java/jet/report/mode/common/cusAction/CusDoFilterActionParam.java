/*
 * Gives read access to the four parts of a filter condition; the operators come as plain int
 * codes.
 */
package jet.report.mode.common.cusAction;

import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * A condition of a filter action: field, relation operator, value, and the logic operator that
 * joins it to the next condition.
 */
public interface CusDoFilterActionParam extends CustomActionParam
{
	AtomicParamArgExp getParamName();

	AtomicParamArgExp getParamValue();

	int getRelationOperator();

	int getLogicOperator();
}
