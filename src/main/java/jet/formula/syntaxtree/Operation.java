/*
 * Types, evaluates and writes out operations. setContext must run first: it gives the children
 * their context and derives dataType, which createJavaCode needs for an empty subscript. evaluate
 * computes through the JavaFormula operators, while createJavaCode writes calls to the same
 * operators as text, so both paths agree as long as OPS and CALLS stay aligned. "neg", "not" and
 * "[]" are handled by name outside those tables.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;
import jet.formula.DataTypeDef;
import jet.formula.JavaFormula;

/**
 * An operation of one or two expressions: the arithmetic + - * / %, the comparisons == != < > <=
 * >=, and, or, not, the unary minus (written "neg" here), and a subscript (written "[]", whose right
 * side is a SubscriptExpression that gives the value, a NULL of its type in Java code when it gives
 * no code). Its value is computed with the operators of JavaFormula, the same ones its Java code calls.
 */
public class Operation extends Expression
{
	/**
	 * The position in OPS is the operator's code: 0 to 4 arithmetic, 5 to 10 comparisons, 11 and
	 * 12 and/or. setContext gives BOOLEAN to every code from 5 up, and CALLS stops at 10 because
	 * and/or are written inline.
	 */
	private static final String[] OPS = {"+", "-", "*", "/", "%", "==", "!=", "<", ">", "<=", ">=", "and", "or"};
	private static final String[] CALLS = {"add", "sub", "mul", "div", "mod", "eq", "ne", "lt", "gt", "le", "ge"};

	private String op;
	private Expression left;
	private Expression right;

	public Operation( String op, Expression left, Expression right )
	{
		// No right operand makes a unary operation (type 1), otherwise binary (type 2); left is
		// required, as setParent is called on it.
		super( right == null ? 1 : 2 );
		this.op = op;
		this.left = left;
		this.right = right;
		left.setParent( this );
		if ( right != null )
			right.setParent( this );
	}

	public String getOperator()
	{
		return op;
	}

	public void setContext( Symbol context, Symbol scope )
	{
		super.setContext( context, scope );
		left.setContext( context, scope );
		if ( right != null )
			right.setContext( context, scope );

		// For a unary operation r repeats l, so the type checks see one type.
		int l = left.getDataType(), r = right == null ? l : right.getDataType();
		// Checks run in this order and the first match wins: "+" with a STRING side gives STRING,
		// ahead of the date check; a left operand with a code of DATE or above keeps its type; "/"
		// or a NUMBER side gives NUMBER, so 7 / 2 of two integers is NUMBER; then a CURRENCY side
		// gives CURRENCY, and otherwise INTEGER.
		if ( op.equals( "neg" ) )
			dataType = l;
		else if ( op.equals( "[]" ) )
			dataType = r;
		else if ( index( OPS, op ) >= 5 || op.equals( "not" ) )
			dataType = DataTypeDef.BOOLEAN;
		else if ( op.equals( "+" ) && ( l == DataTypeDef.STRING || r == DataTypeDef.STRING ) )
			dataType = DataTypeDef.STRING;
		else if ( l >= DataTypeDef.DATE )
			dataType = l;
		else if ( op.equals( "/" ) || l == DataTypeDef.NUMBER || r == DataTypeDef.NUMBER )
			dataType = DataTypeDef.NUMBER;
		else if ( l == DataTypeDef.CURRENCY || r == DataTypeDef.CURRENCY )
			dataType = DataTypeDef.CURRENCY;
		else
			dataType = DataTypeDef.INTEGER;
	}

	private static int index( String[] list, String s )
	{
		for ( int i = 0; i < list.length; i++ )
			if ( list[i].equals( s ) )
				return i;
		// -1 for an operator missing from the list.
		return -1;
	}

	public boolean isConstant()
	{
		// One non-constant operand anywhere, such as a field, makes the whole operation
		// non-constant.
		return left.isConstant() && ( right == null || right.isConstant() );
	}

	public DbValue evaluate()
	{
		DbValue a = left.evaluate();
		// neg and not use only the left value; right is not evaluated for them.
		if ( op.equals( "neg" ) )
			return JavaFormula.neg( a );
		if ( op.equals( "not" ) )
			return JavaFormula.not( a );
		// Java's && and || skip the right operand, so in "a and b" b is not evaluated when a is
		// false, and in "a or b" not when a is true.
		if ( op.equals( "and" ) )
			return JavaFormula.bool( JavaFormula.isTrue( a ) && JavaFormula.isTrue( right.evaluate() ) );
		if ( op.equals( "or" ) )
			return JavaFormula.bool( JavaFormula.isTrue( a ) || JavaFormula.isTrue( right.evaluate() ) );
		DbValue b = right.evaluate();
		// A subscript takes its value from the right side; the left was already evaluated above.
		if ( op.equals( "[]" ) )
			return b;
		// The remaining operators are switched by their OPS position.
		switch ( index( OPS, op ) )
		{
			case 0: return JavaFormula.add( a, b );
			case 1: return JavaFormula.sub( a, b );
			case 2: return JavaFormula.mul( a, b );
			case 3: return JavaFormula.div( a, b );
			case 4: return JavaFormula.mod( a, b );
			case 5: return JavaFormula.eq( a, b );
			case 6: return JavaFormula.ne( a, b );
			case 7: return JavaFormula.lt( a, b );
			case 8: return JavaFormula.gt( a, b );
			case 9: return JavaFormula.le( a, b );
			default: return JavaFormula.ge( a, b );
		}
	}

	public String toString( boolean isPushDown )
	{
		if ( isPushDown && canBePushDown )
			return replacedName;
		// Unary operations print without brackets, as "-x" or "not x".
		if ( right == null )
			return ( op.equals( "neg" ) ? "-" : "not " ) + left.toString( isPushDown );
		// A subscript prints its array and then its subscript, e.g. "a" and "[2:5]" give "a[2:5]".
		if ( op.equals( "[]" ) )
			return left.toString( isPushDown ) + right.toString( isPushDown );
		// Every binary operation is bracketed, so (a + b) * c prints as "((a + b) * c)" and keeps
		// its grouping.
		return "(" + left.toString( isPushDown ) + " " + op + " " + right.toString( isPushDown ) + ")";
	}

	public String createJavaCode()
	{
		String a = left.createJavaCode();
		if ( right == null )
			return ( op.equals( "neg" ) ? "neg(" : "not(" ) + a + ")";
		String b = right.createJavaCode();
		if ( op.equals( "[]" ) )
			return b.length() == 0 ? "nul(" + dataType + ")" : b;
		if ( op.equals( "and" ) || op.equals( "or" ) )
			return "bool(isTrue(" + a + ") " + ( op.equals( "and" ) ? "&&" : "||" ) + " isTrue(" + b + "))";
		// Other operators take the call at their OPS position, e.g. "<" at 7 gives "lt(a, b)".
		return CALLS[index( OPS, op )] + "(" + a + ", " + b + ")";
	}
}
