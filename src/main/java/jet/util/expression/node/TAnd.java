/*
 * Token for '&' between the two sides of an AAndlogicFactor; apply dispatches to caseTAnd and
 * fails with ClassCastException for a visitor that is not an Analysis.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The token '\&', the and of two conditions.
 */
public final class TAnd extends Token
{
	public TAnd(String text, int line, int pos)
	{
		super(text, line, pos);
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseTAnd(this);
	}
}
