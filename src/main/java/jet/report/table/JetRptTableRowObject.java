/*
 * Abstract section that treats its JetRptTableCell children as table cells. It adds and removes
 * them through the container, and finds them by id or lists them by scanning all children and
 * skipping anything that is not a cell. A static table shared by every instance groups property
 * names under six headings and is handed out only while the object is editable.
 */
package jet.report.table;

import java.util.Vector;

import jet.report.JetRptObject;
import jet.report.JetRptSection;
import jet.util.HashVector;

public abstract class JetRptTableRowObject extends JetRptSection
{
    void reset( )
    {
    }

    public void addTableCell( JetRptTableCell cell )
    {
        add( cell );
    }

    public void addTableCell( JetRptTableCell cell, int index )
    {
        add( cell, index );
    }

    public void removeTableCell( JetRptTableCell cell )
    {
        remove( cell );
    }

    public JetRptTableCell getTableCell( int id )
    {
        Vector children = getChildren( );
        // Linear scan in child order: the first cell whose id matches is returned, and null means
        // no cell child has that id.
        for ( int i = 0; i < children.size( ); i++ )
        {
            if ( children.elementAt( i ) instanceof JetRptTableCell )
            {
                JetRptTableCell elem = (JetRptTableCell) children.elementAt( i );
                if ( elem.getId( ) == id )
                {
                    return elem;
                }
            }
        }
        return null;
    }

    public void removeAllTableCell( )
    {
        // Works on the separate list built by getTableCells, so removing children does not change
        // the list being walked; children that are not cells are left in place.
        Vector cells = getTableCells( );
        for ( int i = cells.size( ) - 1; i >= 0; i-- )
            remove( (JetRptObject) cells.elementAt( i ) );
    }

    public Vector getTableCells( )
    {
        // A fresh Vector on each call, so callers may change it without touching the children; it
        // is empty when no child is a cell.
        Vector elements = new Vector( );
        Vector children = getChildren( );
        for ( int i = 0; i < children.size( ); i++ )
        {
            if ( children.elementAt( i ) instanceof JetRptTableCell )
            {
                elements.addElement( children.elementAt( i ) );
            }
        }
        return elements;
    }

    // HashVector<String,Vector>
    private final static HashVector propGroups = new HashVector( 5 );

    /**
     * Each group name maps to a Vector of property names in the order added: Geometry, Color, CSS,
     * Others, Border, Accessibility.
     */
    static
    {
        String grup = null;
        Vector props = null;

        grup = "Geometry";
        props = new Vector( 2 );
        props.add( "Width" );
        props.add( "Height" );
        propGroups.put( grup, props );

        grup = "Color";
        props = new Vector( 1 );
        props.add( "Background" );
        propGroups.put( grup, props );

        grup = "CSS";
        props = new Vector( 2 );
        props.add( "Style" );
        props.add( "class" );
        propGroups.put( grup, props );

        grup = "Others";
        props = new Vector( 10 );
        props.add( "ExportToDHTML" );
        props.add( "Invisible" );
        props.add( "Suppressed" );
        props.add( "SuppressedIfNoRecords" );
        props.add( "RecordLocation" );
        props.add( "ExportToCSV" );
        props.add( "ExportToXLS" );
        props.add( "Label" );
        props.add( "OnNewPage" );
        props.add( "FillWholePage" );
        propGroups.put( grup, props );

        grup = "Border";
        props = new Vector( 6 );
        props.add( "BorderWidth" );
        props.add( "TopLine" );
        props.add( "BottomLine" );
        props.add( "LeftLine" );
        props.add( "RightLine" );
        props.add( "BorderColor" );

        propGroups.put( grup, props );

        grup = "Accessibility";
        props = new Vector( 4 );
        props.add( "ExternalCSSClassValue" );
        props.add( "ExternalID" );
        props.add( "ExternalStyle" );
        props.add( "Lang" );
        propGroups.put( grup, props );
    }

    public HashVector getPropGrpsDesc()
    {
        // bEditable is inherited; when it is false the caller gets null rather than an empty
        // table.
        if ( bEditable )
            return propGroups;
        else
            return null;
    }
}
