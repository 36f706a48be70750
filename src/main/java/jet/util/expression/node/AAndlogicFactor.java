/*
 * Tree node for an and, with factor and term hanging below it and this node as their parent.
 * Because the left child is itself a factor, "a=1 & b=2 & c=3" nests as ((a=1 & b=2) & c=3),
 * grouping to the left.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of factor '&' term: true when both sides are.
 */
public final class AAndlogicFactor extends PFactor
{
	private final PFactor factor;
	private final TAnd andOp;
	private final PTerm term;

	public AAndlogicFactor(PFactor factor, TAnd andOp, PTerm term)
	{
		this.factor = (PFactor) setChild(factor);
		this.andOp = (TAnd) setChild(andOp);
		this.term = (PTerm) setChild(term);
	}

	public PFactor getFactor()
	{
		return this.factor;
	}

	public TAnd getAndOp()
	{
		return this.andOp;
	}

	public PTerm getTerm()
	{
		return this.term;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseAAndlogicFactor(this);
	}

	public String toString()
	{
		return this.factor + " " + this.andOp + " " + this.term;
	}
}
