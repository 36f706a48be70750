/*
 * Defines the tabular container's own properties (orientation and the two border spacings) and
 * picks its cells out of its children. The cells carry their own grid positions and spans.
 */
package jet.report.tabular;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetUnitNumber;
import jet.report.JetRptDataContainer;

/**
 * A tabular: a grid of cells (JetRptTabularCell) with grid rows and columns and the row and
 * column group sets that repeat them over the data. horizontal turns the data along the columns.
 */
public class JetRptTabular extends JetRptDataContainer
{
	public JetBoolean horizontal;
	public JetUnitNumber vBorderSpacing;
	public JetUnitNumber hBorderSpacing;

	public JetRptTabular()
	{
		horizontal = new JetBoolean( this, "Horizontal", false );
		vBorderSpacing = new JetUnitNumber( this, "VerticalBorderSpacing" );
		hBorderSpacing = new JetUnitNumber( this, "HorizontalBorderSpacing" );
		setObjectType( 46 );
	}

	public String getInstancePrefix()
	{
		return "Tabular";
	}

	/** The cells of the grid, in child order. */
	public JetRptTabularCell[] getTabularCells()
	{
		Vector v = new Vector();
		// Children of other kinds are skipped and the order of the remaining cells is kept; a
		// tabular without cells gives an empty array, never null.
		Vector children = getChildren();
		for( int i = 0; i < children.size(); i++ )
		{
			if( children.elementAt( i ) instanceof JetRptTabularCell )
				v.addElement( children.elementAt( i ) );
		}
		return (JetRptTabularCell[]) v.toArray( new JetRptTabularCell[v.size()] );
	}
}
