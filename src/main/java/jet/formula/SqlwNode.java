/*
 * Holds the tree of a where clause and writes it back as SQL text. Leaves return their stored
 * text; operator nodes build theirs in getValue by recursing into the children and bracketing
 * every operation, so the text keeps the tree's grouping whatever the database's precedence rules.
 * The operator constructor stores its operands crossed and getValue reads them the same crossed
 * way, so operands come out in their written order.
 */
package jet.formula;

/**
 * A formula as the tree of an SQL where clause. An operator node has the code of its operator as
 * attr and its operands as children: the left operand is rchild, the right one lchild (NOT has
 * only rchild). A leaf is a literal already in SQL form (CONSTANT) or the name of a field,
 * parameter or formula of the catalog (NAME), which the query resolves.
 */
public class SqlwNode
{
	/**
	 * Operator codes index OPS, where 4 and 5 have no symbol; codes from CONSTANT up are leaves,
	 * which getValue tests with attr >= CONSTANT.
	 */
	public static final int PLUS = 0, MINUS = 1, MULTIPLY = 2, DIVIDE = 3, LESS = 6, MORE = 7, EQUALS = 8,
		LESS_EQUALS = 9, MORE_EQUALS = 10, NOT_EQUALS = 11, AND = 12, OR = 13, NOT = 14, CONSTANT = 20, NAME = 21;

	private static final String[] OPS = {"+", "-", "*", "/", null, null, "<", ">", "=", "<=", ">=", "<>", "AND", "OR", "NOT"};

	private int attr;
	private String value;
	private SqlwNode lchild;
	private SqlwNode rchild;

	/** A leaf: CONSTANT with the literal's SQL text, or NAME with the name. */
	public SqlwNode(int attr, String value)
	{
		this.attr = attr;
		this.value = value;
	}

	/** An operator node of left and right (null for NOT). */
	public SqlwNode(int attr, SqlwNode left, SqlwNode right)
	{
		this.attr = attr;
		this.rchild = left;
		this.lchild = right;
	}

	public int getAttr()
	{
		return attr;
	}

	public SqlwNode getLchild()
	{
		return lchild;
	}

	public SqlwNode getRchild()
	{
		return rchild;
	}

	/** A leaf's text; for an operator node the whole clause, each operation in brackets. */
	public String getValue()
	{
		if (attr >= CONSTANT)
			return value;
		// NOT reads only rchild, where the constructor put its single operand.
		if (attr == NOT)
			return "(NOT " + rchild.getValue() + ")";
		// Example: MINUS of NAME a and CONSTANT 1, joined by AND with EQUALS of b and 2, gives
		// "((a - 1) AND (b = 2))".
		return "(" + rchild.getValue() + " " + OPS[attr] + " " + lchild.getValue() + ")";
	}

	public String toString()
	{
		return getValue();
	}
}
