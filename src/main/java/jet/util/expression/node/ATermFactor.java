/*
 * Wraps a lone term as a factor, the link that lets a single condition or bracket stand where an
 * and-expression is expected; toString prints the term unchanged.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of an and-expression of one term.
 */
public final class ATermFactor extends PFactor
{
	private final PTerm term;

	public ATermFactor(PTerm term)
	{
		this.term = (PTerm) setChild(term);
	}

	public PTerm getTerm()
	{
		return this.term;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseATermFactor(this);
	}

	public String toString()
	{
		return String.valueOf(this.term);
	}
}
