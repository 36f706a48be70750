/*
 * Wraps a lone and-expression as an expression, so a condition without '|' still has a PExp at the
 * top; toString prints the factor unchanged.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of an expression of one and-expression.
 */
public final class AFactorExp extends PExp
{
	private final PFactor factor;

	public AFactorExp(PFactor factor)
	{
		this.factor = (PFactor) setChild(factor);
	}

	public PFactor getFactor()
	{
		return this.factor;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseAFactorExp(this);
	}

	public String toString()
	{
		return String.valueOf(this.factor);
	}
}
