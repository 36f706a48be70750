/*
 * Node for an or, whose left side is an expression and whose right side is only a factor. "a=1 |
 * b=2 & c=3" therefore builds or(a=1, and(b=2, c=3)), giving & the tighter binding, and repeated
 * ors group to the left.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of exp '|' factor: true when either side is.
 */
public final class AOrlogicExp extends PExp
{
	private final PExp exp;
	private final TOr orOp;
	private final PFactor factor;

	public AOrlogicExp(PExp exp, TOr orOp, PFactor factor)
	{
		this.exp = (PExp) setChild(exp);
		this.orOp = (TOr) setChild(orOp);
		this.factor = (PFactor) setChild(factor);
	}

	public PExp getExp()
	{
		return this.exp;
	}

	public TOr getOrOp()
	{
		return this.orOp;
	}

	public PFactor getFactor()
	{
		return this.factor;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseAOrlogicExp(this);
	}

	public String toString()
	{
		return this.exp + " " + this.orOp + " " + this.factor;
	}
}
