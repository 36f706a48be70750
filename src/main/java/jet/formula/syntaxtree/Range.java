/*
 * Holds a from:to range whose ends may each be null. from can be set after construction through
 * setFromExpression, and the range's type and value come from it alone; to receives context but is
 * not evaluated here. bounds gives the shared from:to text that Range and SubRange wrap
 * differently.
 */
package jet.formula.syntaxtree;

import jet.connect.DbValue;

/**
 * A range written in a formula, such as {1:20}: its from and to expressions. Its value is that of
 * its from expression.
 */
public class Range extends NonterminalSymbol
{
	private Expression from;
	private Expression to;

	public Range( Expression to )
	{
		symbolType = SYMBOL_RANGE;
		this.to = to;
		// An open end such as {1:} leaves to null.
		if ( to != null )
			to.setParent( this );
	}

	public void setFromExpression( Expression exp )
	{
		from = exp;
		exp.setParent( this );
	}

	public Expression getFromExpression()
	{
		return from;
	}

	public Expression getToExpression()
	{
		return to;
	}

	public void setContext( Symbol context, Symbol scope )
	{
		super.setContext( context, scope );
		if ( from != null )
		{
			from.setContext( context, scope );
			// The type follows from only; with no from, dataType stays as it was.
			dataType = from.getDataType();
		}
		if ( to != null )
			to.setContext( context, scope );
	}

	public DbValue evaluate()
	{
		// null when from is absent.
		return from == null ? null : from.evaluate();
	}

	public String toString( boolean isPushDown )
	{
		return "{" + bounds( isPushDown ) + "}";
	}

	/** The text from:to, which a range puts in braces and a sub-range in brackets. */
	String bounds( boolean isPushDown )
	{
		// An absent end prints as nothing: from 1 with no to gives "1:", which toString wraps as
		// "{1:}".
		return ( from == null ? "" : from.toString( isPushDown ) ) + ":" + ( to == null ? "" : to.toString( isPushDown ) );
	}
}
