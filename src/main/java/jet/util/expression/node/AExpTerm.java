/*
 * Node for a bracketed expression: it puts a whole or-expression back in the place of a term,
 * which is how brackets override the rule that & binds tighter than |.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of '(' exp ')': a bracketed expression.
 */
public final class AExpTerm extends PTerm
{
	private final TLPar lPar;
	private final PExp exp;
	private final TRPar rPar;

	public AExpTerm(TLPar lPar, PExp exp, TRPar rPar)
	{
		this.lPar = (TLPar) setChild(lPar);
		this.exp = (PExp) setChild(exp);
		this.rPar = (TRPar) setChild(rPar);
	}

	public TLPar getLPar()
	{
		return this.lPar;
	}

	public PExp getExp()
	{
		return this.exp;
	}

	public TRPar getRPar()
	{
		return this.rPar;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseAExpTerm(this);
	}

	/**
	 * Brackets print spaced, e.g. "( a = 1 )".
	 */
	public String toString()
	{
		return this.lPar + " " + this.exp + " " + this.rPar;
	}
}
