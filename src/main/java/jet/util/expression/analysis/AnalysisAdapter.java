/*
 * Base visitor for condition trees: each node's apply calls the matching caseX here, and every
 * caseX forwards to defaultCase, which does nothing. A subclass therefore overrides only the cases
 * it handles, or overrides defaultCase to catch all the rest. No case visits children, so a
 * subclass that walks the tree must call apply on each child itself. The in and out tables let a
 * visitor attach a value to any node. They are keyed by the node object itself, because nodes do
 * not override equals.
 */
package jet.util.expression.analysis;

import java.util.Hashtable;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.node.AAndlogicFactor;
import jet.util.expression.node.AConditionTerm;
import jet.util.expression.node.AExpTerm;
import jet.util.expression.node.AFactorExp;
import jet.util.expression.node.AOrlogicExp;
import jet.util.expression.node.ATermFactor;
import jet.util.expression.node.EOF;
import jet.util.expression.node.Node;
import jet.util.expression.node.Start;
import jet.util.expression.node.TAnd;
import jet.util.expression.node.TBlank;
import jet.util.expression.node.TLPar;
import jet.util.expression.node.TOp;
import jet.util.expression.node.TOperand;
import jet.util.expression.node.TOr;
import jet.util.expression.node.TRPar;

/**
 * An Analysis whose cases all do nothing but call defaultCase, which does nothing either; a
 * visitor overrides the cases it needs. The in and out values are kept in tables by node.
 */
public class AnalysisAdapter implements Analysis
{
	/**
	 * Created on the first setIn, so getIn before any set returns null without allocating.
	 */
	private Hashtable in;
	private Hashtable out;

	public Object getIn(Node node)
	{
		return this.in == null ? null : this.in.get(node);
	}

	public void setIn(Node node, Object value)
	{
		if(this.in == null)
		{
			this.in = new Hashtable();
		}
		// Hashtable refuses null values, so a null value removes the entry instead; afterwards
		// getIn returns null, the same as for a node never set.
		if(value == null)
		{
			this.in.remove(node);
		}
		else
		{
			this.in.put(node, value);
		}
	}

	public Object getOut(Node node)
	{
		return this.out == null ? null : this.out.get(node);
	}

	public void setOut(Node node, Object value)
	{
		if(this.out == null)
		{
			this.out = new Hashtable();
		}
		if(value == null)
		{
			this.out.remove(node);
		}
		else
		{
			this.out.put(node, value);
		}
	}

	public void caseStart(Start node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseAOrlogicExp(AOrlogicExp node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseAFactorExp(AFactorExp node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseAAndlogicFactor(AAndlogicFactor node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseATermFactor(ATermFactor node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseAExpTerm(AExpTerm node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseAConditionTerm(AConditionTerm node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTLPar(TLPar node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTRPar(TRPar node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTOperand(TOperand node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTOp(TOp node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTAnd(TAnd node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTOr(TOr node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseTBlank(TBlank node) throws ConditionException
	{
		defaultCase(node);
	}

	public void caseEOF(EOF node) throws ConditionException
	{
		defaultCase(node);
	}

	/**
	 * Reached from every case not overridden, so overriding it gives one hook for all node types
	 * at once.
	 */
	public void defaultCase(Node node) throws ConditionException
	{
	}
}
