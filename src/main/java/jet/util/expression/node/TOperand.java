/*
 * Operand token; an AConditionTerm holds one on each side of its relation, and apply dispatches to
 * caseTOperand with the visitor cast to Analysis.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The token operand of a condition: a word, number or quoted string.
 */
public final class TOperand extends Token
{
	public TOperand(String text, int line, int pos)
	{
		super(text, line, pos);
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseTOperand(this);
	}
}
