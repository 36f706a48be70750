package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.controls.JetObject;

public class JetRptCrosstabTotal extends JetRptCrosstabNode
{
	public JetNumber colnum, rownum;
	@Override
    public String getInstancePrefix()
	{
		return "CTTotal";
	}

	@Override
	public String getPrefix()
	{
		return JResource.getMessage("CTTotal");
	}
	public JetObject add( JetObject obj, int row, int col )
	{
		int cols = colnum.get();
		int rows = rownum.get();
		// Only the upper bounds are checked; a position past the last row or column adds nothing
		// and returns null.
		if( col >= cols || row >= rows )
			return null;	// beyond bound
		
		// Children are kept in row-major order: with 3 columns, row 1 column 2 maps to index 5.
		int index = row*cols + col;
		// An index past the current end appends instead, so the child lands at the end of the list
		// rather than at its computed slot.
		if( index < children.size() )
			children.add( index, obj );
		else
			children.addElement( obj );
		return obj;
	}
	public JetObject getChild( int row, int col )
	{
		int cols = colnum.get();
		int rows = rownum.get();
		if( col >= cols || row >= rows )
			return null;	// beyond bound
		
		int index = row*cols + col;
		if( index < children.size() )
			return (JetObject)children.elementAt(index);
		else
			return null;
	}
	/**
	 * get Max width & height values both are returned
	 * @return a Vector of (Column CrossTabCellInfo[], Row CrossTabCellInfo[])
	 */
	public Vector getMaxWH( int width, int height, int orien, boolean usePct )
	{
		Vector result = new Vector();
		int rows = rownum.get();
		int cols = colnum.get();
		CrosstabCellInfo info[] = new CrosstabCellInfo[ rows ];

		CrosstabCellInfo tinfo[] = new CrosstabCellInfo[ cols ];
		for( int i = 0; i < rows; i ++ )
		{

			info[i] = getMaxRowInfo( i, width, height, orien, usePct );
		}
		for( int i = 0; i < cols; i ++ )
		{
			tinfo[i] = getMaxColumnInfo( i, width, height, orien, usePct );
		}
		// Column results go first and row results second, matching the order in the doc comment
		// above.
		result.addElement( tinfo );
		result.addElement( info );
		return result;
	}

	CrosstabCellInfo getMaxColumnInfo( int colindex, int width, int height, int orien, boolean usePct )
	{
		int cols = colnum.get();
		int rows = rownum.get();
		int max = 0;
		JetRptCrosstabCell cell;
		CrosstabCellInfo info, maxInfo = null;

		if( colindex >= cols )
			return maxInfo;
		for( int i = 0; i < rows; i ++ )
		{
			cell = (JetRptCrosstabCell)getChild( i, colindex );
			info = cell.getCellInfo( width, height, orien, usePct );
			// Only a strictly larger width replaces the pick, so the first cell wins ties, and null
			// comes back if no cell's width exceeds 0.
			if( max < info.width )
			{
				max = info.width;
				maxInfo = info;
			}
		}
		return maxInfo;
	}
	CrosstabCellInfo getMaxRowInfo( int rowindex, int width, int height, int orien, boolean usePct )
	{
		int cols = colnum.get();
		int rows = rownum.get();
		int max = 0;
		JetRptCrosstabCell cell;
		CrosstabCellInfo info, maxInfo = null;

		if( rowindex >= rows )
			return maxInfo;
		for( int i = 0; i < cols; i ++ )
		{
			cell = (JetRptCrosstabCell)getChild( rowindex, i );
			info = cell.getCellInfo( width, height, orien, usePct );
			// Same rule as the column scan but on height: the first cell wins ties, and null comes back
			// if no cell's height exceeds 0.
			if( max < info.height )
			{
				max = info.height;
				maxInfo = info;
			}
		}
		return maxInfo;
	}
	private static final HashMap indexMap = new HashMap(2);
	static
	{
		// The row count takes index 0 and the column count index 1.
		indexMap.put("yNum", new Integer(0));
		indexMap.put("xNum", new Integer(1));
	}  
	
	@Override
	public HashMap getIndecialMap() {
		return indexMap;
	} 
	
	private void initFields()
	{
		colnum = new JetNumber(this, "xNum");
		rownum = new JetNumber(this, "yNum");
	}
	public JetRptCrosstabTotal()
	{
		initFields();
	}
}
