/*
 * Common face of every atomic action: its type code, its parameters by position, and comparison
 * and copying.
 */
package jet.report.mode.common;

import java.util.List;

/**
 * One thing an event of a web control does (a JavaScript call, or a sort, filter or parameter
 * setting of the report), with its parameters.
 */
public interface RptAtomicAction
{
	/** The kind of action (a JavaScript action, a custom action ...). */
	int getAtomicType();

	boolean isEqual( RptAtomicAction action );

	/** A copy of this action that stands on its own. */
	RptAtomicAction cloneThis();

	/**
	 * The parameters of the action, in the order getAtomicParamAt indexes them.
	 */
	List getAtomicParams();

	int getAtomicParamsSize();

	RptAtomicParam getAtomicParamAt( int i );

	/**
	 * Position of param among the parameters.
	 */
	int indexOf( RptAtomicParam param );
}
