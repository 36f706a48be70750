/*
 * Holds one slot per aggregate for one pair of a row node and a column node. CTCrossTab creates it
 * on the first record of that pair, fills it in finish, and finds it through getGroupKey.
 */
package jet.crosstab;

import java.util.List;
import java.util.Stack;

/**
 * The aggregate values of one body cell of a crosstab: the records under the row node ynode
 * and the column node xnode.
 */
public class CTGroup
{
	private final CTNode xnode;
	private final CTNode ynode;
	private final Object[] values;

	/**
	 * The argument order is row, then column, the same as in getGroupKey.
	 */
	public CTGroup( CTNode ynode, CTNode xnode, int aggCount )
	{
		this.xnode = xnode;
		this.ynode = ynode;
		this.values = new Object[aggCount];
	}

	/**
	 * The key of the cell of rowNode and colNode in the table of groups, made of the identity
	 * hash codes of both nodes, row first.
	 */
	public static long getGroupKey( CTNode rowNode, CTNode colNode )
	{
		// The row hash fills the high 32 bits and the column hash the low 32. The mask keeps a
		// negative column hash from sign-extending over the row half: row 1 and column -1 give
		// 0x00000001FFFFFFFF.
		return ((long) System.identityHashCode( rowNode ) << 32) | (System.identityHashCode( colNode ) & 0xffffffffL);
	}

	public CTNode xnode()
	{
		return xnode;
	}

	public CTNode ynode()
	{
		return ynode;
	}

	/** The value of the aggregate at index i. */
	public Object valAt( int i )
	{
		return values[i];
	}

	public void setValAt( int i, Object value )
	{
		values[i] = value;
	}

	/**
	 * Adds the values of the first measureCount aggregates to the list at the bottom of params,
	 * for the walk of the header trees that collects the body in layout order. The stack itself is
	 * left as it is.
	 */
	public void processMeasure( int measureCount, Stack params )
	{
		if( params.isEmpty() || !(params.elementAt( 0 ) instanceof List) )
			return;
		List out = (List) params.elementAt( 0 );
		for( int i = 0; i < measureCount && i < values.length; i++ )
			out.add( values[i] );
	}
}
