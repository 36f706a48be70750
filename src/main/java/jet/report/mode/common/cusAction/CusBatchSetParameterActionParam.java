/*
 * Gives read access to the name and new value of a set-parameters parameter.
 */
package jet.report.mode.common.cusAction;

import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * A parameter a set-parameters action sets, and its new value.
 */
public interface CusBatchSetParameterActionParam extends CustomActionParam
{
	AtomicParamArgExp getParameterName();

	AtomicParamArgExp getParameterValue();
}
