/*
 * Token marking the end of the input; Start holds it after the expression, and apply dispatches to
 * caseEOF.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The token end of the condition's text.
 */
public final class EOF extends Token
{
	public EOF(String text, int line, int pos)
	{
		super(text, line, pos);
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseEOF(this);
	}
}
