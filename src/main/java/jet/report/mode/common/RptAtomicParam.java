/*
 * Common face of every action parameter, with a kind code and comparison.
 */
package jet.report.mode.common;

/**
 * A parameter of an action.
 */
public interface RptAtomicParam
{
	/** The kind of parameter. */
	int getActionArgInfoType();

	boolean isEqual( RptAtomicParam param );
}
