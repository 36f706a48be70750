/*
 * Maps each token type the grammar uses to the kind number that Parser's transitions table is
 * keyed on, from 0 for '(' to 6 for EOF. Parser applies it to each token and then reads index.
 */
package jet.util.expression.parser;

import jet.util.expression.analysis.AnalysisAdapter;
import jet.util.expression.node.EOF;
import jet.util.expression.node.TAnd;
import jet.util.expression.node.TLPar;
import jet.util.expression.node.TOp;
import jet.util.expression.node.TOperand;
import jet.util.expression.node.TOr;
import jet.util.expression.node.TRPar;

class TokenIndex extends AnalysisAdapter
{
	int index;

	public void caseTLPar(TLPar node)
	{
		this.index = 0;
	}

	public void caseTRPar(TRPar node)
	{
		this.index = 1;
	}

	public void caseTOperand(TOperand node)
	{
		this.index = 2;
	}

	public void caseTOp(TOp node)
	{
		this.index = 3;
	}

	public void caseTAnd(TAnd node)
	{
		this.index = 4;
	}

	public void caseTOr(TOr node)
	{
		this.index = 5;
	}

	public void caseEOF(EOF node)
	{
		this.index = 6;
	}
}
