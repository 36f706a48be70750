/*
 * A Range given both ends at construction and printed in brackets, e.g. "[2:5]"; from must not be
 * null, as setFromExpression calls setParent on it.
 */
package jet.formula.syntaxtree;

/**
 * The part of an array taken by a subscript such as [2:5].
 */
public class SubRange extends Range
{
	public SubRange( Expression from, Expression to )
	{
		super( to );
		setFromExpression( from );
	}

	public String toString( boolean isPushDown )
	{
		return "[" + bounds( isPushDown ) + "]";
	}
}
