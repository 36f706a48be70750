/*
 * Adds to an atomic action the target function, its script location and the scope its arguments
 * are read from.
 */
package jet.report.mode.common.jsAction;

import jet.report.mode.common.RptAtomicAction;
import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * An action that calls a JavaScript function (of a script file) with its parameters.
 */
public interface JSAction extends RptAtomicAction
{
	String getFunctionName();

	String getFunctionURI();

	AtomicParamArgExp getArgumentScope();
}
