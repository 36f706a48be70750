/*
 * Lowest node of the tree for one comparison, holding two operand tokens and the relation token
 * between them, each given this node as parent.
 */
package jet.util.expression.node;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.analysis.Analysis;

/**
 * The node of operand op operand: one condition.
 */
public final class AConditionTerm extends PTerm
{
	private final TOperand left;
	private final TOp op;
	private final TOperand right;

	public AConditionTerm(TOperand left, TOp op, TOperand right)
	{
		this.left = (TOperand) setChild(left);
		this.op = (TOp) setChild(op);
		this.right = (TOperand) setChild(right);
	}

	public TOperand getLeft()
	{
		return this.left;
	}

	public TOp getOp()
	{
		return this.op;
	}

	public TOperand getRight()
	{
		return this.right;
	}

	public void apply(Switch sw) throws ConditionException
	{
		((Analysis) sw).caseAConditionTerm(this);
	}

	/**
	 * Rebuilds the condition with single spaces, so "a=1" read from text prints as "a = 1".
	 */
	public String toString()
	{
		return this.left + " " + this.op + " " + this.right;
	}
}
