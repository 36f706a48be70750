/*
 * Argument expression that carries a fixed value.
 */
package jet.report.mode.common.argExpression;

/**
 * A constant value of a parameter of an action.
 */
public interface AtomicParamConstArgExp extends AtomicParamArgExp
{
	Object getConst();
}
