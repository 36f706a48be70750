/*
 * Common face of argument expressions, with content comparison.
 */
package jet.report.mode.common.argExpression;

/**
 * The value of a parameter of an action: a constant or a reference to a report object or
 * field.
 */
public interface AtomicParamArgExp
{
	boolean isEquals( AtomicParamArgExp exp );
}
