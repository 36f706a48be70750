/*
 * White-space token that no tree node's constructor takes, so it reaches a visitor only when apply
 * is called on it directly, which dispatches to caseTBlank.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The token white space between the tokens, ignored by the parser.
 */
public final class TBlank extends Token
{
	public TBlank(String text, int line, int pos)
	{
		super(text, line, pos);
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseTBlank(this);
	}
}
