/*
 * CTCrossTab creates value cells for spanned nodes and total cells for nodes with children;
 * getValue picks the node's key or its total description to match.
 */
package jet.crosstab;

/**
 * A cell of a crosstab header: the value of a node of the header tree (a value cell), or the
 * total line that closes the node's children.
 */
public class CTHdrCell
{
	private final CTNode node;
	private final boolean valueCell;

	public CTHdrCell( CTNode node, boolean valueCell )
	{
		this.node = node;
		this.valueCell = valueCell;
	}

	public CTNode getNode()
	{
		return node;
	}

	/** True for a value cell, false for a total cell. */
	public boolean getType()
	{
		return valueCell;
	}

	/** The key of the node for a value cell, the name of the total for a total cell. */
	public Object getValue()
	{
		return valueCell ? node.key : node.getTotalDesc();
	}

	public String toString()
	{
		// String.valueOf turns a null value into "null" rather than throwing.
		return String.valueOf( getValue() );
	}
}
