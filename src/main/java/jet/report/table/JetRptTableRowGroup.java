/*
 * Keeps table rows as container children. A row can go at the end, at a given index, or at the
 * index where an anchor row currently sits. The row count is the child count.
 */
package jet.report.table;

import java.util.Vector;

import jet.report.JetRptContainer;

public class JetRptTableRowGroup extends JetRptContainer
{
	public void addTableRow( JetRptTableRow row )
	{
		add( row );
	}

	public void insertTableRow( JetRptTableRow newRow, JetRptTableRow anchor )
	{
		add( newRow, getRowIndex( anchor ) );
	}

	public void insertTableRow( JetRptTableRow newRow, int n )
	{
		add( newRow, n );
	}

	protected int getRowIndex( JetRptTableRow anchor )
	{
		// indexOf gives -1 when the anchor is not a child, the same value returned when there are
		// no children at all.
		Vector children = getChildren( );
		if ( children != null )
		{
			return children.indexOf( anchor );
		}
		return -1;
	}

	public JetRptTableRow removeTableRow( JetRptTableRow row )
	{
		return (JetRptTableRow) remove( row );
	}

	public JetRptTableRow getTableRow( String name )
	{
		return null;
	}

	public String getInstancePrefix()
	{
		return "TableRowGroup";
	}

	public int getRowNum( )
	{
		return getChildren( ).size( );
	}
	
}
