/*
 * Parses a token stream into a syntax tree with a table-driven shift-reduce loop, for a grammar of
 * conditions joined by '&' and '|' with parentheses. parse pulls tokens from the Lexer, turns each
 * into a kind number through TokenIndex, and looks up the action for the current state in
 * transitions. A shift pushes a state holding the token. A reduce calls a rule method, which pops
 * that rule's symbols off the states stack, builds a node and pushes it under the state found in
 * gotoTable. Accepting on EOF returns the Start node, and an error state throws ParserException.
 */
package jet.util.expression.parser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import jet.dataengine.api.expression.ConditionException;
import jet.util.expression.Lexer;
import jet.util.expression.analysis.Analysis;
import jet.util.expression.analysis.AnalysisAdapter;
import jet.util.expression.lexer.LexerException;
import jet.util.expression.node.AAndlogicFactor;
import jet.util.expression.node.AConditionTerm;
import jet.util.expression.node.AExpTerm;
import jet.util.expression.node.AFactorExp;
import jet.util.expression.node.AOrlogicExp;
import jet.util.expression.node.ATermFactor;
import jet.util.expression.node.EOF;
import jet.util.expression.node.PExp;
import jet.util.expression.node.PFactor;
import jet.util.expression.node.PTerm;
import jet.util.expression.node.Start;
import jet.util.expression.node.Switchable;
import jet.util.expression.node.TAnd;
import jet.util.expression.node.TLPar;
import jet.util.expression.node.TOp;
import jet.util.expression.node.TOperand;
import jet.util.expression.node.TOr;
import jet.util.expression.node.TRPar;
import jet.util.expression.node.Token;

public class Parser
{
	/**
	 * Receives, for each significant token, the list of ignored tokens that came just before it.
	 */
	public final Analysis ignoredTokens = new AnalysisAdapter();

	protected ArrayList nodeList;

	private final Lexer lexer;

	/**
	 * Parse stack whose cursor sits just past the top entry, so next() pushes and previous() pops;
	 * entries beyond the cursor stay in the list and are reused.
	 */
	private final ListIterator states = (new LinkedList()).listIterator();

	private int tokenPos;

	private Token lastToken;

	private final TokenIndex tokenIndex = new TokenIndex();

	/**
	 * Slot 0 holds the action code (0 shift, 1 reduce, 2 accept, 3 error), and slot 1 holds its
	 * argument: the target state, the rule number, or the state used for the error message.
	 */
	private final int[] action = new int[2];

	/**
	 * Overridable hook that runs before every push except the initial state 0 pushed by parse.
	 */
	protected void prepare() throws ParserException, LexerException {}

	public Parser(Lexer lexer)
	{
		this.lexer = lexer;
	}

	private void pushState(int state, ArrayList nodeList, boolean pre) throws ParserException, LexerException
	{
		this.nodeList = nodeList;

		if(!pre)
		{
			this.prepare();
		}

		// At the list's end a new State is appended; otherwise the stale entry left by earlier
		// pops is overwritten, so the list only grows to the deepest stack seen.
		if(!this.states.hasNext())
		{
			this.states.add(new State(state, this.nodeList));
			return;
		}

		State s = (State) this.states.next();
		s.state = state;
		s.nodes = this.nodeList;
		return;
	}

	/**
	 * Picks the state to enter after reducing to nonterminal state (0 exp, 1 factor, 2 term) by
	 * binary-searching rows 1 onward of gotoTable for the state now on top, with row 0 as the
	 * default. For example, exp with state 1 on top gives 6, and with state 0 on top it gives the
	 * default 3.
	 */
	private int gotoState(int state)
	{
		int cur = this.currentState();
		int min = 1;
		int max = gotoTable[state].length - 1;
		int index = gotoTable[state][0][1];

		while(min <= max)
		{
			int mid = (min + max) / 2;

			if(cur < gotoTable[state][mid][0])
			{
				max = mid - 1;
			}
			else if(cur > gotoTable[state][mid][0])
			{
				min = mid + 1;
			}
			else
			{
				index = gotoTable[state][mid][1];
				break;
			}

		}
		return index;
	}

	/**
	 * Peeks at the top state by stepping back and then forward again, which leaves the stack
	 * unchanged.
	 */
	private int currentState()
	{
		State state = (State) this.states.previous();
		this.states.next();
		return state.state;
	}

	/**
	 * Pops the top entry by moving the cursor back, and returns the nodes it held.
	 */
	private ArrayList previousNodes()
	{
		return ((State) this.states.previous()).nodes;
	}

	/**
	 * The reset to -1 means a token whose type sets no index reports -1, which parse treats as an
	 * ignored token.
	 */
	private int tokenKind(Switchable sw) throws ConditionException
	{
		this.tokenIndex.index = -1;
		sw.apply(this.tokenIndex);
		return this.tokenIndex.index; 
	}

	public Start parse() throws ParserException, LexerException, ConditionException
	{
		this.pushState(0, null, true);

		List ign = null;
		while(true)
		{
			if(this.tokenKind(this.lexer.peek()) != -1)
			{
				if(ign != null)
				{
					this.ignoredTokens.setIn(this.lexer.peek(), ign);
					ign = null;
				}

				this.tokenPos = this.lexer.peek().getPos();
				this.lastToken = this.lexer.peek();

				int kind = this.tokenKind(this.lexer.peek());
				// Row 0 of each state is the default action, used when the binary search below
				// finds no row for this kind among rows 1 onward, which are sorted by kind.
				this.action[0] = transitions[this.currentState()][0][1];
				this.action[1] = transitions[this.currentState()][0][2];

				int min = 1;
				int max = transitions[this.currentState()].length - 1;

				while(min <= max)
				{
					int mid = (min + max) / 2;

					if(kind < transitions[this.currentState()][mid][0])
					{
						max = mid - 1;
					}
					else if(kind > transitions[this.currentState()][mid][0])
					{
						min = mid + 1;
					}
					else
					{
						this.action[0] = transitions[this.currentState()][mid][1];
						this.action[1] = transitions[this.currentState()][mid][2];
						break;
					}
				}

				// Worked case for operand op operand EOF: shifts go 0→2→7→11. EOF in state 11
				// reduces by rule 5, and gotoState(2) from state 0 gives 5. Rule 3 then leads to 4
				// and rule 1 to 3, and EOF in state 3 accepts.
				switch(this.action[0])
				{
					case 0:
						{
							ArrayList list = new ArrayList();
							list.add(this.lexer.next());
							this.pushState(this.action[1], list, false);
						}
						continue;

					case 1:
						switch(this.action[1])
						{
							
							case 0:
								{
									ArrayList list = this.orExp();
									this.pushState(this.gotoState(0), list, false);
								}
								continue;

							case 1:
								{
									ArrayList list = this.factorExp();
									this.pushState(this.gotoState(0), list, false);
								}
								continue;

							case 2:
								{
									ArrayList list = this.andFactor();
									this.pushState(this.gotoState(1), list, false);
								}
								continue;

							case 3:
								{
									ArrayList list = this.termFactor();
									this.pushState(this.gotoState(1), list, false);
								}
								continue;

							case 4:
								{
									ArrayList list = this.parenTerm();
									this.pushState(this.gotoState(2), list, false);
								}
								continue;

							case 5:
								{
									ArrayList list = this.conditionTerm();
									this.pushState(this.gotoState(2), list, false);
								}
								continue;

							default:
								continue;
						}

					// The stack top here holds the whole exp, which is paired with the EOF token
					// to form the root.
					case 2:
						{
							EOF node1 = (EOF) this.lexer.next();
							PExp node2 = (PExp) this.previousNodes().get(0);
							return new Start(node2, node1);
						}

					// action[1] is the state in which the error arose, and expectationIndex maps
					// it to the message that lists what that state accepts.
					case 3:
						{
							throw new ParserException(this.lastToken, "Element[" + this.tokenPos + "] " + expectations[expectationIndex[this.action[1]]]);
						}

					default:
						continue;
				}
			}

			// Tokens the grammar ignores are collected and attached to the next significant token
			if(ign == null)
			{
				ign = new LinkedList();
			}

			ign.add(this.lexer.next());
		}
	}

	// exp '|' factor

	ArrayList orExp()
	{
		ArrayList nodeList = new ArrayList();
		// Pops run right to left: first the factor, then the '|' token, then the exp. The lists
		// must be taken in this order, and the other three-symbol rules below follow the same
		// pattern.
		ArrayList list = this.previousNodes();
		ArrayList list1 = this.previousNodes();
		PExp l_exp_term = (PExp) this.previousNodes().get(0);
		TOr l_or_op = (TOr) list1.get(0);
		PFactor l_factor = (PFactor) list.get(0);

		nodeList.add(new AOrlogicExp(l_exp_term, l_or_op, l_factor));
		return nodeList;
	}

	// factor

	ArrayList factorExp()
	{
		ArrayList nodeList = new ArrayList();
		// A one-symbol rule pops a single entry and wraps its node.
		PFactor node1 = (PFactor) this.previousNodes().get(0);

		nodeList.add(new AFactorExp(node1));
		return nodeList;
	}

	// factor '&' term

	ArrayList andFactor()
	{
		ArrayList nodeList = new ArrayList();
		ArrayList list = this.previousNodes();
		ArrayList list1 = this.previousNodes();
		PFactor l_factor = (PFactor) this.previousNodes().get(0);
		TAnd l_and_op = (TAnd) list1.get(0);
		PTerm l_term_exp = (PTerm) list.get(0);

		nodeList.add(new AAndlogicFactor(l_factor, l_and_op, l_term_exp));
		return nodeList;
	}

	// term

	ArrayList termFactor()
	{
		ArrayList nodeList = new ArrayList();
		PTerm node1 = (PTerm) this.previousNodes().get(0);

		nodeList.add(new ATermFactor(node1));
		return nodeList;
	}

	// '(' exp ')'

	ArrayList parenTerm()
	{
		ArrayList nodeList = new ArrayList();
		ArrayList list = this.previousNodes();
		ArrayList list1 = this.previousNodes();
		TLPar l_lpar = (TLPar) this.previousNodes().get(0);
		PExp l_exp = (PExp) list1.get(0);
		TRPar l_rpar = (TRPar) list.get(0);

		nodeList.add(new AExpTerm(l_lpar, l_exp, l_rpar));
		return nodeList;
	}

	// operand op operand

	ArrayList conditionTerm()
	{
		ArrayList nodeList = new ArrayList();
		ArrayList list = this.previousNodes();
		ArrayList list1 = this.previousNodes();
		TOperand l_operand = (TOperand) this.previousNodes().get(0);
		TOp l_op = (TOp) list1.get(0);
		TOperand r_operand = (TOperand) list.get(0);

		nodeList.add(new AConditionTerm(l_operand, l_op, r_operand));
		return nodeList;
	}

	/**
	 * One block per state, with each row {token kind, action code, argument}. The {-1, ...} row
	 * comes first as the default, and the rest are sorted by kind for the binary search in parse.
	 */
	private static int[][][] transitions =
	{

		{
			{-1, 3, 0}
			, {0, 0, 1}
			, {2, 0, 2}
		}

		, {
			{-1, 3, 1}
			, {0, 0, 1}
			, {2, 0, 2}
		}

		, {
			{-1, 3, 2}
			, {3, 0, 7}
		}

		, {
			{-1, 3, 3}
			, {5, 0, 8}
			, {6, 2, -1}
		}

		, {
			{-1, 1, 1}
			, {4, 0, 9}
		}

		, {
			{-1, 1, 3}
		}

		, {
			{-1, 3, 6}
			, {1, 0, 10}
			, {5, 0, 8}
		}

		, {
			{-1, 3, 7}
			, {2, 0, 11}
		}

		, {
			{-1, 3, 8}
			, {0, 0, 1}
			, {2, 0, 2}
		}

		, {
			{-1, 3, 9}
			, {0, 0, 1}
			, {2, 0, 2}
		}

		, {
			{-1, 1, 4}
		}

		, {
			{-1, 1, 5}
		}

		, {
			{-1, 1, 0}
			, {4, 0, 9}
		}

		, {
			{-1, 1, 2}
		}

	};

	/**
	 * One block per nonterminal (exp, factor, term), with each row {state on top after popping,
	 * next state} and the {-1, ...} row as the default.
	 */
	private static int[][][] gotoTable =
	{

		{
			{-1, 3}
			, {1, 6}
		}

		, {
			{-1, 4}
			, {8, 12}
		}

		, {
			{-1, 5}
			, {9, 13}
		}

	};

	private static String[] expectations =
	{
		    "expecting: '" + "(" + "', 'operand'"
		    , "expecting: 'relation'"
		    , "expecting: '" + "|" + "', EOF"
		    , "expecting: '" + ")" + "', '" + "&" + "', '" + "|" + "', EOF"
		    , "expecting: '" + ")" + "', '" + "|" + "'"
		    , "expecting: 'operand'"
	};

	/**
	 * Indexed by state number, giving the position in expectations of that state's error message;
	 * for example, state 2, reached after an operand, maps to 1, "expecting: 'relation'".
	 */
	private static int[] expectationIndex =
	{
		    0, 0, 1, 2, 3, 3, 4, 5, 0, 0, 3, 3, 3, 3
	};

}
