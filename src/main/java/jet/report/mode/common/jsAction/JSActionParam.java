/*
 * Adds a name, a type text and a value expression to an action parameter.
 */
package jet.report.mode.common.jsAction;

import jet.report.mode.common.RptAtomicParam;
import jet.report.mode.common.argExpression.AtomicParamArgExp;

/**
 * An argument of a JavaScript action: its name, type and value.
 */
public interface JSActionParam extends RptAtomicParam
{
	String getArgumentName();

	String getArgumentType();

	AtomicParamArgExp getArgumentValue();
}
