/*
 * Column group in a tabular layout that holds the ids of the cells it contains as strings, plus
 * three page-layout flags. The constructor creates every property object, and the cell id list is
 * parsed into ints on request. Two static tables shared by all instances give property indices and
 * an editable-only property group.
 */
package jet.report.tabular;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetVector;
import jet.report.JetRptContainer;
import jet.util.HashVector;

public class JetRptColumnGroup extends JetRptContainer
{

	public JetVector tCellNames;

	public JetBoolean fillWholePage;
	public JetBoolean onNewPage;
	public JetBoolean canCrossPage;

    public JetRptColumnGroup( )
    {
        initFields( );
    }

    public int[] getContainTabularCellIds( )
	{
		// Each entry must be a String holding a decimal integer: ["3","12"] gives {3, 12}, while a
		// non-numeric entry throws NumberFormatException.
		Vector tTCellNames = tCellNames.get( );
		int[] ids = new int[tTCellNames.size( )];
		for ( int i = 0; i < ids.length; i++ )
		{
			ids[i] = Integer.parseInt( (String) tTCellNames.get( i ) );
		}
		return ids;
	}

    public String getInstancePrefix( )
    {
        return "TabularColumnGroup";
    }

	private final static HashMap indexMap = new HashMap( 8 );
	static
	{
		// Indices follow put order from 0, so "FillWholePage" is 0 and "TOCAnchor" gets 7.
		int i = 0;
		indexMap.put( "FillWholePage",new Integer(i++)); 
		indexMap.put( "CanCrossPage" ,new Integer(i++));
		indexMap.put( "DisplayName" ,new Integer(i++));

		indexMap.put( "tabularCellNames" ,new Integer(i++));
		indexMap.put( "StyleName" ,new Integer(i++));
		indexMap.put( "OnNewPage" ,new Integer(i++));
		indexMap.put( "AnchorDispValue" ,new Integer(i++));
		indexMap.put( "TOCAnchor" ,new Integer(i++));
	}

	public HashMap getIndecialMap( )
	{
		return indexMap;
	}

	private void initFields( )
	{
		tCellNames = new JetVector( this, "tabularCellNames" );
		fillWholePage = new JetBoolean( this, "FillWholePage", false );
		onNewPage = new JetBoolean( this, "OnNewPage", false );
		// Crossing pages is allowed by default; the other two flags start off.
		canCrossPage = new JetBoolean( this, "CanCrossPage", true );
	}
	
	private static final HashVector propertyGroups = new HashVector(1);
	static
	{
		String grp = "Others";
		Vector props = new Vector(3);
		props.add("FillWholePage");
		props.add("OnNewPage");
		props.add("CanCrossPage");
		propertyGroups.put(grp, props);
	}
	
	public HashVector getPropGrpsDesc( )
	{
		if ( bEditable )
			return propertyGroups;
		return null;
	}

}
