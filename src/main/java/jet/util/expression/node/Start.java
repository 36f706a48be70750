/*
 * Root of a parsed condition, holding the top expression and the end token as children. toString
 * prints only the expression, so the end token's text never appears in the printed condition.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of the root of a condition's tree: its expression and the end of the text.
 */
public final class Start extends Node
{
	private final PExp exp;
	private final EOF eof;

	public Start(PExp exp, EOF eof)
	{
		this.exp = (PExp) setChild(exp);
		this.eof = (EOF) setChild(eof);
	}

	public PExp getPExp()
	{
		return this.exp;
	}

	public EOF getEOF()
	{
		return this.eof;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseStart(this);
	}

	public String toString()
	{
		return String.valueOf(this.exp);
	}
}
