/*
 * Token for '(' opening an AExpTerm; apply dispatches to caseTLPar, and the visitor must be an
 * Analysis or the cast fails.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The token '(' of a bracketed condition.
 */
public final class TLPar extends Token
{
	public TLPar(String text, int line, int pos)
	{
		super(text, line, pos);
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseTLPar(this);
	}
}
