/*
 * Wraps a reference to another report object as a table row: both constructors create the named
 * "row" reference first, and setRow and getRow then store and read the target through it. A static
 * table shared by all instances maps five property names to indices.
 */
package jet.report.table;

import java.util.HashMap;

import jet.controls.JetQualifyReference;
import jet.report.JetRptObject;

public class JetRptTableRow extends JetRptObject
{
	JetQualifyReference rowReference;

	public JetRptTableRow()
	{
		super();
		initReference();
	}

	public JetRptTableRow( JetRptObject row )
	{
		this();
		rowReference.setReference( row );
	}

	public void setRow( JetRptObject row )
	{
		rowReference.setReference( row );
	}

	public JetRptObject getRow()
	{
		return (JetRptObject) rowReference.getObject();
	}

	public String getInstancePrefix()
	{
		return "TableRow";
	}

	// HashMap<String,Integer>
	private final static HashMap indexMap = new HashMap( 5 );
	static
	{
		// Indices count from 0 in the order the names are put, so "row" gets 4.
		int i = 0;
		indexMap.put( "AnchorDispValue", new Integer( i++ ) );
		indexMap.put( "TOCAnchor", new Integer( i++ ) );

		indexMap.put( "StyleName", new Integer( i++ ) );
		indexMap.put( "DisplayName", new Integer( i++ ) );

		indexMap.put( "row", new Integer( i++ ) );
	}

	public HashMap getIndecialMap()
	{
		return indexMap;
	}

	private void initReference()
	{
		rowReference = new JetQualifyReference( this, "row" );
	}
}
