/*
 * Keeps the element expressions of an array literal in written order. insertElement adopts each
 * element as a child. setContext passes the context on to every element and takes the array's type
 * from the last one, which matches evaluate, where every element runs in order and the last value
 * is the result.
 */
package jet.formula.syntaxtree;

import java.util.ArrayList;

import jet.connect.DbValue;

/**
 * The elements of an array written in a formula, such as {2+3, 2, 4}. Its value is that of its
 * last element.
 */
public class ArraySymbol extends NonterminalSymbol
{
	private ArrayList elements = new ArrayList();

	public ArraySymbol()
	{
		symbolType = SYMBOL_ARRAY;
	}

	public void insertElement( Expression exp )
	{
		exp.setParent( this );
		elements.add( exp );
	}

	public ArrayList getElements()
	{
		return elements;
	}

	public void setContext( Symbol context, Symbol scope )
	{
		super.setContext( context, scope );
		for ( int i = 0; i < elements.size(); i++ )
		{
			Expression e = ( Expression )elements.get( i );
			e.setContext( context, scope );
			// Overwritten on each pass, so the last element's type wins; an empty array keeps its
			// earlier dataType.
			dataType = e.getDataType();
		}
	}

	public DbValue evaluate()
	{
		// An empty array evaluates to null.
		DbValue v = null;
		for ( int i = 0; i < elements.size(); i++ )
			v = ( ( Expression )elements.get( i ) ).evaluate();
		return v;
	}

	public String toString( boolean isPushDown )
	{
		String str = "";
		for ( int i = 0; i < elements.size(); i++ )
			str += ( i == 0 ? "" : ", " ) + ( ( Expression )elements.get( i ) ).toString( isPushDown );
		return "{" + str + "}";
	}
}
