/*
 * Grid row carrying one numeric height property, created with the instance, and a static
 * property-name index table shared by all rows.
 */
package jet.report.tabular;

import java.util.HashMap;

import jet.controls.JetNumber;
import jet.report.JetRptObject;

public class JetRptGridRow extends JetRptObject
{

    public JetNumber rowHeight = new JetNumber( this, "rowHeight" );

    public String getInstancePrefix( )
    {
        return "TabularGridRow";
    }

	private final static HashMap indexMap = new HashMap( 5 );
	static
	{
		// Indices start at 0 in put order, so "rowHeight" is 4.
		int i = 0;
		indexMap.put( "AnchorDispValue" ,new Integer(i++));
		indexMap.put( "TOCAnchor" ,new Integer(i++));

		indexMap.put( "StyleName" ,new Integer(i++));
		indexMap.put( "DisplayName" ,new Integer(i++));
		indexMap.put( "rowHeight" ,new Integer(i++));
	}

	public HashMap getIndecialMap( )
	{
		return indexMap;
	}
}
