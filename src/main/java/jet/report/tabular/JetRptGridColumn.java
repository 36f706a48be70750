/*
 * Grid column carrying one numeric width property, created with the instance, and a static
 * property-name index table shared by all columns.
 */
package jet.report.tabular;

import java.util.HashMap;

import jet.controls.JetNumber;
import jet.report.JetRptObject;

public class JetRptGridColumn extends JetRptObject
{

    public JetNumber columnWidth = new JetNumber( this, "columnWidth" );

    public String getInstancePrefix( )
    {
        return "TabularGridColumn";
    }

	private final static HashMap indexMap = new HashMap( 5 );
	static
	{
		// Indices start at 0 in put order, so "columnWidth" is 4.
		int i = 0;
		indexMap.put( "AnchorDispValue" ,new Integer(i++));
		indexMap.put( "TOCAnchor" ,new Integer(i++));

		indexMap.put( "StyleName" ,new Integer(i++));
		indexMap.put( "DisplayName" ,new Integer(i++));
		indexMap.put( "columnWidth" ,new Integer(i++));
	}

	public HashMap getIndecialMap( )
	{
		return indexMap;
	}
}
