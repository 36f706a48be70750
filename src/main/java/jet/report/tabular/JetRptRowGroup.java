/*
 * Row group in a tabular layout, built the same way as the column group: it keeps contained cell
 * ids as strings under "tabularCellNames", along with three page-layout flags and static index and
 * property-group tables shared by every instance. initFields runs from the constructor, so every
 * property object exists before any getter is used.
 */
package jet.report.tabular;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetVector;
import jet.report.JetRptContainer;
import jet.util.HashVector;

public class JetRptRowGroup extends JetRptContainer
{

	//this belong to RowGroup not Container
	public JetVector tCellNames;

	public JetBoolean fillWholePage;
	public JetBoolean onNewPage;
	public JetBoolean canCrossPage;

    public JetRptRowGroup( )
    {
        initFields( );
    }

	public int[] getContainTabularCellIds( )
	{
		// Parses each stored string as a decimal int in list order, so ["5","2"] yields {5, 2}. An
		// entry that is not a String, or is not numeric, makes the call throw.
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
        return "TabularRowGroup";
    }

	private final static HashMap indexMap = new HashMap( 8 );
	static
	{
		// Counting from 0 in put order, "CanCrossPage" is 1 and "TOCAnchor" is 7.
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
		canCrossPage = new JetBoolean( this, "CanCrossPage", true );
	}
	
	private static final HashVector propertyGroups= new HashVector(1);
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
		// Outside editable mode no group table is returned at all.
		if ( bEditable )
			return propertyGroups;
		return null;
	}

}
