/*
 * Extends the tree's Switch with one case method for each node and token class of a parsed
 * condition, and any case may throw ConditionException. Implementations can also store an in value
 * and an out value for each node through the get and set methods.
 */
package jet.util.expression.analysis;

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
import jet.util.expression.node.Switch;
import jet.util.expression.node.TAnd;
import jet.util.expression.node.TBlank;
import jet.util.expression.node.TLPar;
import jet.util.expression.node.TOp;
import jet.util.expression.node.TOperand;
import jet.util.expression.node.TOr;
import jet.util.expression.node.TRPar;

/**
 * A visitor of a condition's tree, with one case for each node and token class. It can keep a
 * value in and a value out for each node.
 */
public interface Analysis extends Switch
{
	/**
	 * Per-node storage for the visitor's own use; what an unset node reads as is left to the
	 * implementation.
	 */
	Object getIn(Node node);

	void setIn(Node node, Object in);

	Object getOut(Node node);

	void setOut(Node node, Object out);

	/**
	 * Each case is called with a node of its named class, and a ConditionException thrown here
	 * goes to whoever started the visit.
	 */
	void caseStart(Start node) throws ConditionException;

	void caseAOrlogicExp(AOrlogicExp node) throws ConditionException;

	void caseAFactorExp(AFactorExp node) throws ConditionException;

	void caseAAndlogicFactor(AAndlogicFactor node) throws ConditionException;

	void caseATermFactor(ATermFactor node) throws ConditionException;

	void caseAExpTerm(AExpTerm node) throws ConditionException;

	void caseAConditionTerm(AConditionTerm node) throws ConditionException;

	/**
	 * Tokens have their own cases, so a visitor can act on parentheses, operators, blanks and the
	 * end as well as on the inner nodes.
	 */
	void caseTLPar(TLPar node) throws ConditionException;

	void caseTRPar(TRPar node) throws ConditionException;

	void caseTOperand(TOperand node) throws ConditionException;

	void caseTOp(TOp node) throws ConditionException;

	void caseTAnd(TAnd node) throws ConditionException;

	void caseTOr(TOr node) throws ConditionException;

	void caseTBlank(TBlank node) throws ConditionException;

	void caseEOF(EOF node) throws ConditionException;
}
