/*
 * Relation token sitting between the two operands of an AConditionTerm; its text is stored
 * unchanged, and apply dispatches to caseTOp.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The token relation of a condition, such as = or <>.
 */
public final class TOp extends Token
{
	public TOp(String text, int line, int pos)
	{
		super(text, line, pos);
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseTOp(this);
	}
}
