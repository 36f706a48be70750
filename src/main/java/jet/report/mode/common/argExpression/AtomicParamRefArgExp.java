/*
 * Argument expression that carries a reference name.
 */
package jet.report.mode.common.argExpression;

/**
 * A parameter value taken from the report object or field named by the reference.
 */
public interface AtomicParamRefArgExp extends AtomicParamArgExp
{
	String getRefValue();
}
