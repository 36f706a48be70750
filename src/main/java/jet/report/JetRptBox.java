/*
 * Keeps each border and shadow setting of a report box in two forms: property objects that an
 * editor changes, and primitive fields the engine reads. toPrimitive copies a property object into
 * its primitive fields. setInt, setPrimUnit and setChangeBy fill the primitives directly while
 * loading, writePrim serialises them, and the get methods taking a JRObjectResult resolve them at
 * run time. Each of these dispatches on the numeric id that LAYER_PRIMS gives a property name, and
 * hands names it does not know to the superclass. The border width property object exists only
 * after setEditable, and it takes its first value from the primitive width.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.*;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;

/**
 * A geometry object with a border, a shadow, paddings and margins. The border properties are
 * made when the object becomes editable; until then the primitive fields hold them.
 */
public abstract class JetRptBox extends JetRptGeometryObject
{
	/**
	 * Created only by setEditable and null before that, so until then toPrimitive leaves the
	 * primitive border width untouched.
	 */
	public JetRptLineWidth borderWidth;
	/**
	 * Line flags for the four sides, made as enumerations of id 0 and set by the constructor from
	 * the iN...Line fields.
	 */
	public JetEnumeration top;
	public JetEnumeration bottom;
	public JetEnumeration left;
	public JetEnumeration right;
	public JetColor borderColor;
	public JetBoolean drawShadow;
	public JetColor shadowColor;
	public JetUnitNumber topPadding;
	public JetUnitNumber bottomPadding;
	public JetUnitNumber leftPadding;
	public JetUnitNumber rightPadding;
	public JetUnitNumber topMargin;
	public JetUnitNumber bottomMargin;
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetUnitNumber topBorderWidth;
	public JetUnitNumber bottomBorderWidth;
	public JetUnitNumber leftBorderWidth;
	public JetUnitNumber rightBorderWidth;
	public JetRptBorderStyle borderStyle;
	public JetColor topBorderColor;
	public JetColor bottomBorderColor;
	public JetColor leftBorderColor;
	public JetColor rightBorderColor;

	/**
	 * Maps each property name to its position in the names array below, e.g. "X" to 0 and
	 * "BorderStyle" to 40; getIndecialMap returns it as is.
	 */
	private static final HashMap indecialMap = new HashMap();
	/**
	 * Group name to the ordered property names shown together in that group; getPropGrpsDesc hands
	 * it out only while the box is editable.
	 */
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "X", "Y", "Width", "Height", "Suppressed", "SuppressedIfNoRecords", "Invisible", "ExportToCSV", "ExportToXLS", "ExportToDHTML", "Background", "RecordLocation", "refMode", "position", "display", "float", "clear", "z-order", "Style", "class", "StyleName", "WebStyleName", "WebStyleGroup", "ExternalCSSClassValue", "ObjectIndex", "RTFID", "RowIndex", "ColumnIndex", "UDOName", "UDORenderName", "UDOResultName", "id", "Lang", "ExternalStyle", "ExternalID", "DisplayName", "TOCAnchor", "AnchorDispValue", "TopAttach", "BottomAttach", "BorderStyle", "BorderWidth", "TopLine", "BottomLine", "LeftLine", "RightLine", "BorderColor", "Shadow", "ShadowColor", "padding-top", "padding-bottom", "padding-left", "padding-right", "margin-top", "margin-bottom", "margin-left", "margin-right", "border-top-width", "border-bottom-width", "border-left-width", "border-right-width", "border-top-color", "border-bottom-color", "border-left-color", "border-right-color" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vBorder = new Vector();
		vBorder.add( "BorderStyle" );
		vBorder.add( "BorderWidth" );
		vBorder.add( "TopLine" );
		vBorder.add( "BottomLine" );
		vBorder.add( "LeftLine" );
		vBorder.add( "RightLine" );
		vBorder.add( "BorderColor" );
		propGroups.put( "Border", vBorder );
		Vector vShadow = new Vector();
		vShadow.add( "Shadow" );
		vShadow.add( "ShadowColor" );
		propGroups.put( "Shadow", vShadow );
		Vector vPadding = new Vector();
		vPadding.add( "padding-top" );
		vPadding.add( "padding-bottom" );
		vPadding.add( "padding-left" );
		vPadding.add( "padding-right" );
		propGroups.put( "Padding", vPadding );
		Vector vMargin = new Vector();
		vMargin.add( "margin-top" );
		vMargin.add( "margin-bottom" );
		vMargin.add( "margin-left" );
		vMargin.add( "margin-right" );
		propGroups.put( "Margin", vMargin );
	}

	public JetRptBox()
	{
		topPadding = new JetUnitNumber( this, "padding-top" );
		bottomPadding = new JetUnitNumber( this, "padding-bottom" );
		leftPadding = new JetUnitNumber( this, "padding-left" );
		rightPadding = new JetUnitNumber( this, "padding-right" );
		topMargin = new JetUnitNumber( this, "margin-top" );
		bottomMargin = new JetUnitNumber( this, "margin-bottom" );
		leftMargin = new JetUnitNumber( this, "margin-left" );
		rightMargin = new JetUnitNumber( this, "margin-right" );
		// Adds 9, the count of LAYER_PRIMS entries this class writes in writePrim, to the
		// inherited primProSize.
		primProSize += 9;
		borderStyle = new JetRptBorderStyle( this, "BorderStyle" );
		top = new JetEnumeration( this, "TopLine", 0 );
		bottom = new JetEnumeration( this, "BottomLine", 0 );
		left = new JetEnumeration( this, "LeftLine", 0 );
		right = new JetEnumeration( this, "RightLine", 0 );
		// Instance field initializers have already run when this body executes, so these copy the
		// declared defaults: 0 for every side line, then black, no shadow and gray below.
		top.set( new Integer( iNTopLine ) );
		bottom.set( new Integer( iNBottomLine ) );
		left.set( new Integer( iNLeftLine ) );
		right.set( new Integer( iNRightLine ) );
		borderColor = new JetColor( this, "BorderColor", cNBorderColor );
		drawShadow = new JetBoolean( this, "Shadow", bNShadow );
		shadowColor = new JetColor( this, "ShadowColor", cNShadowColor );
		topBorderWidth = new JetUnitNumber( this, "border-top-width" );
		bottomBorderWidth = new JetUnitNumber( this, "border-bottom-width" );
		leftBorderWidth = new JetUnitNumber( this, "border-left-width" );
		rightBorderWidth = new JetUnitNumber( this, "border-right-width" );
		// Per-side border colours are created with a null colour, unlike BorderColor, which starts
		// from cNBorderColor.
		topBorderColor = new JetColor( this, "border-top-color", null, true );
		bottomBorderColor = new JetColor( this, "border-bottom-color", null, true );
		leftBorderColor = new JetColor( this, "border-left-color", null, true );
		rightBorderColor = new JetColor( this, "border-right-color", null, true );

	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Returns null while the box is not editable, so a read-only object offers no property
		// groups.
		return bEditable ? propGroups : null;
	}

	/** Width of the shadow drawn beside a box, in report units. */
	public static final int SHADOW_WIDTH = guitools.PainterConstants.DEFAULT_SHADOW_WIDTH;

	/**
	 * Calls the superclass first, then creates borderWidth only once; a second call keeps the
	 * existing object and its current value.
	 */
	public void setEditable()
	{
		super.setEditable();
		if( borderWidth == null )
		{
			borderWidth = new JetRptLineWidth( this, "BorderWidth" );
			// Seeds the new property from the primitive width, so a width loaded through setInt
			// carries over into editing.
			borderWidth.setUnitValue( iNBorderWidth );
		}
	}

	/**
	 * Name to numeric id for the nine border and shadow settings this class owns; the switch
	 * statements below dispatch on these ids, so adding a setting means a new entry here plus a
	 * case in each switch and a block in writePrim.
	 */
	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "BorderWidth", new Integer( 29 ) );
		LAYER_PRIMS.put( "TopLine", new Integer( 31 ) );
		LAYER_PRIMS.put( "BottomLine", new Integer( 32 ) );
		LAYER_PRIMS.put( "LeftLine", new Integer( 33 ) );
		LAYER_PRIMS.put( "RightLine", new Integer( 34 ) );
		LAYER_PRIMS.put( "BorderColor", new Integer( 35 ) );
		LAYER_PRIMS.put( "Shadow", new Integer( 36 ) );
		LAYER_PRIMS.put( "ShadowColor", new Integer( 100 ) );
		LAYER_PRIMS.put( "BorderStyle", new Integer( 101 ) );
	}

	/**
	 * Primitive form of each setting: iN/bN/cN hold the constant value, bF is true when a
	 * change-by formula overrides it, and cF names that formula.
	 */
	public int iNBorderWidth = 0;
	public boolean bFBorderWidth = false;
	public String cFBorderWidth;
	public int iNTopLine = 0;
	public boolean bFTopLine = false;
	public String cFTopLine;
	public int iNBottomLine = 0;
	public boolean bFBottomLine = false;
	public String cFBottomLine;
	public int iNLeftLine = 0;
	public boolean bFLeftLine = false;
	public String cFLeftLine;
	public int iNRightLine = 0;
	public boolean bFRightLine = false;
	public String cFRightLine;
	public Color cNBorderColor = Color.black;
	public boolean bFBorderColor = false;
	public String cFBorderColor;
	public boolean bNShadow = false;
	public boolean bFShadow = false;
	public String cFShadow;
	public Color cNShadowColor = Color.gray;
	public boolean bFShadowColor = false;
	public String cFShadowColor;
	public int iNBorderStyle = 0;
	public boolean bFBorderStyle = false;
	public String cFBorderStyle;

	/**
	 * Merged primitive property table, built on the first getPrimProp call and reused afterwards.
	 */
	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// Built once by adding LAYER_PRIMS into the table the superclass returns, then cached so
		// later calls get the same table.
		if( primProps == null )
		{
			primProps = super.getPrimProp();
			primProps.putAll( LAYER_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		// Names missing from LAYER_PRIMS belong to a superclass and are delegated unchanged.
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 29:
			// A property object that was never created leaves the primitive fields as they are and
			// registers no formula.
			if( borderWidth == null )
				return;
			iNBorderWidth = borderWidth.getUnit();
			cFBorderWidth = borderWidth.getChangeByObjectName();
			// The flag follows the formula name, so a property whose change-by object was removed
			// also clears an earlier override here.
			bFBorderWidth = cFBorderWidth != null;
			changeName = cFBorderWidth;
			break;
		case 31:
			if( top == null )
				return;
			iNTopLine = top.intValue();
			cFTopLine = top.getChangeByObjectName();
			bFTopLine = cFTopLine != null;
			changeName = cFTopLine;
			break;
		case 32:
			if( bottom == null )
				return;
			iNBottomLine = bottom.intValue();
			cFBottomLine = bottom.getChangeByObjectName();
			bFBottomLine = cFBottomLine != null;
			changeName = cFBottomLine;
			break;
		case 33:
			if( left == null )
				return;
			iNLeftLine = left.intValue();
			cFLeftLine = left.getChangeByObjectName();
			bFLeftLine = cFLeftLine != null;
			changeName = cFLeftLine;
			break;
		case 34:
			if( right == null )
				return;
			iNRightLine = right.intValue();
			cFRightLine = right.getChangeByObjectName();
			bFRightLine = cFRightLine != null;
			changeName = cFRightLine;
			break;
		case 35:
			if( borderColor == null )
				return;
			cNBorderColor = borderColor.get();
			cFBorderColor = borderColor.getChangeByObjectName();
			bFBorderColor = cFBorderColor != null;
			changeName = cFBorderColor;
			break;
		case 36:
			if( drawShadow == null )
				return;
			bNShadow = drawShadow.get();
			cFShadow = drawShadow.getChangeByObjectName();
			bFShadow = cFShadow != null;
			changeName = cFShadow;
			break;
		case 100:
			if( shadowColor == null )
				return;
			cNShadowColor = shadowColor.get();
			cFShadowColor = shadowColor.getChangeByObjectName();
			bFShadowColor = cFShadowColor != null;
			changeName = cFShadowColor;
			break;
		case 101:
			if( borderStyle == null )
				return;
			iNBorderStyle = borderStyle.intValue();
			cFBorderStyle = borderStyle.getChangeByObjectName();
			bFBorderStyle = cFBorderStyle != null;
			changeName = cFBorderStyle;
			break;
		default:
			break;
		}
		// Only a set formula is registered through addPrimByF, tied to this property's id.
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

	/**
	 * Load path for integer values; ids 35 and 100 are the colours and fall into default, so
	 * colours arrive only through setPrimUnit or toPrimitive.
	 */
	public void setInt( String name, int value, int unit )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setInt( name, value, unit );
			return;
		}
		switch( id.intValue() )
		{
		case 29:
			// The width comes with its unit and is converted by Unit.upgrade; the line and style
			// cases store the value as given.
			iNBorderWidth = Unit.upgrade( value, unit, false );
			break;
		case 31:
			iNTopLine = value;
			break;
		case 32:
			iNBottomLine = value;
			break;
		case 33:
			iNLeftLine = value;
			break;
		case 34:
			iNRightLine = value;
			break;
		case 36:
			// Any nonzero value turns the shadow on, e.g. 2 gives true and 0 gives false.
			bNShadow = value != 0;
			break;
		case 101:
			iNBorderStyle = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Load path for values written as strings: line flags go through Integer.parseInt, which
	 * throws NumberFormatException on text such as "1.5", and colours through
	 * MiscTools._mapStringToColor; the width, shadow and style ids are ignored here.
	 */
	public void setPrimUnit( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setPrimUnit( name, value );
			return;
		}
		switch( id.intValue() )
		{
		case 31:
			iNTopLine = Integer.parseInt( value );
			break;
		case 32:
			iNBottomLine = Integer.parseInt( value );
			break;
		case 33:
			iNLeftLine = Integer.parseInt( value );
			break;
		case 34:
			iNRightLine = Integer.parseInt( value );
			break;
		case 35:
			cNBorderColor = MiscTools._mapStringToColor( value );
			break;
		case 100:
			cNShadowColor = MiscTools._mapStringToColor( value );
			break;
		default:
			break;
		}
	}

	/**
	 * Marks a property as driven by the formula named value; the constant stays in place as the
	 * default the getters fall back to.
	 */
	public void setChangeBy( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setChangeBy( name, value );
			return;
		}
		switch( id.intValue() )
		{
		case 29:
			bFBorderWidth = true;
			cFBorderWidth = value;
			break;
		case 31:
			bFTopLine = true;
			cFTopLine = value;
			break;
		case 32:
			bFBottomLine = true;
			cFBottomLine = value;
			break;
		case 33:
			bFLeftLine = true;
			cFLeftLine = value;
			break;
		case 34:
			bFRightLine = true;
			cFRightLine = value;
			break;
		case 35:
			bFBorderColor = true;
			cFBorderColor = value;
			break;
		case 36:
			bFShadow = true;
			cFShadow = value;
			break;
		case 100:
			bFShadowColor = true;
			cFShadowColor = value;
			break;
		case 101:
			bFBorderStyle = true;
			cFBorderStyle = value;
			break;
		default:
			break;
		}
		// Unlike toPrimitive, this registers the formula for every layer id whatever value holds.
		addPrimByF( value, id.intValue() );
	}

	/**
	 * Writes the superclass entries first, then these nine in a fixed order, each under the index
	 * already in list or the next free one. Example: super returns 40 and list holds none of these
	 * names, so BorderWidth gets 40, TopLine 41 and so on to BorderStyle at 48, and 49 is returned
	 * for a subclass to continue from.
	 */
	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		short next = super.writePrim( ind, list, out );
		Short me;
		me = (Short) list.get( "BorderWidth" );
		if( me == null )
		{
			// next++ hands out the current index and then advances it; a name already in list
			// keeps its index and leaves next unchanged.
			me = new Short( next++ );
			list.put( "BorderWidth", me );
		}
		WriterTool.writePrimUnit( me, bFBorderWidth, iNBorderWidth, cFBorderWidth, out, 4 );
		me = (Short) list.get( "TopLine" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "TopLine", me );
		}
		WriterTool.writePrimUnit( me, bFTopLine, iNTopLine, cFTopLine, out, 3 );
		me = (Short) list.get( "BottomLine" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "BottomLine", me );
		}
		WriterTool.writePrimUnit( me, bFBottomLine, iNBottomLine, cFBottomLine, out, 3 );
		me = (Short) list.get( "LeftLine" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "LeftLine", me );
		}
		WriterTool.writePrimUnit( me, bFLeftLine, iNLeftLine, cFLeftLine, out, 3 );
		me = (Short) list.get( "RightLine" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "RightLine", me );
		}
		WriterTool.writePrimUnit( me, bFRightLine, iNRightLine, cFRightLine, out, 3 );
		me = (Short) list.get( "BorderColor" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "BorderColor", me );
		}
		// Colours and the shadow flag go through their own writers instead of writePrimUnit.
		WriterTool.writePrimColor( me, bFBorderColor, cNBorderColor, cFBorderColor, out );
		me = (Short) list.get( "Shadow" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Shadow", me );
		}
		WriterTool.writePrimBool( me, bFShadow, bNShadow, cFShadow, out );
		me = (Short) list.get( "ShadowColor" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "ShadowColor", me );
		}
		WriterTool.writePrimColor( me, bFShadowColor, cNShadowColor, cFShadowColor, out );
		me = (Short) list.get( "BorderStyle" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "BorderStyle", me );
		}
		WriterTool.writePrimUnit( me, bFBorderStyle, iNBorderStyle, cFBorderStyle, out, 3 );
		return next;
	}

	/**
	 * With a change-by formula the result set is asked for cFBorderWidth with iNBorderWidth as
	 * default; otherwise the constant is returned directly. The width lookup passes true as the
	 * second argument where the line and style lookups pass false.
	 */
	public int getBorderWidth( JRObjectResult results )
	{
		return bFBorderWidth ? results.getInt( cFBorderWidth, true, iNBorderWidth ) : iNBorderWidth;
	}

	/**
	 * Tells callers whether getBorderWidth consults the result set or returns the constant.
	 */
	public boolean getBorderWidthChBy()
	{
		return bFBorderWidth;
	}

	/**
	 * Same pattern as getBorderWidth, looking up cFTopLine with iNTopLine as the default.
	 */
	public int getTopLine( JRObjectResult results )
	{
		return bFTopLine ? results.getInt( cFTopLine, false, iNTopLine ) : iNTopLine;
	}

	public boolean getTopLineChBy()
	{
		return bFTopLine;
	}

	public int getBottomLine( JRObjectResult results )
	{
		return bFBottomLine ? results.getInt( cFBottomLine, false, iNBottomLine ) : iNBottomLine;
	}

	public boolean getBottomLineChBy()
	{
		return bFBottomLine;
	}

	public int getLeftLine( JRObjectResult results )
	{
		return bFLeftLine ? results.getInt( cFLeftLine, false, iNLeftLine ) : iNLeftLine;
	}

	public boolean getLeftLineChBy()
	{
		return bFLeftLine;
	}

	public int getRightLine( JRObjectResult results )
	{
		return bFRightLine ? results.getInt( cFRightLine, false, iNRightLine ) : iNRightLine;
	}

	public boolean getRightLineChBy()
	{
		return bFRightLine;
	}

	/**
	 * Colour lookups go through getColor, with the constant colour as the default.
	 */
	public Color getBorderColor( JRObjectResult results )
	{
		return bFBorderColor ? results.getColor( cFBorderColor, cNBorderColor ) : cNBorderColor;
	}

	public boolean getBorderColorChBy()
	{
		return bFBorderColor;
	}

	/**
	 * Boolean lookup through getBoolean, defaulting to bNShadow when the formula is set.
	 */
	public boolean getShadow( JRObjectResult results )
	{
		return bFShadow ? results.getBoolean( cFShadow, bNShadow ) : bNShadow;
	}

	public boolean getShadowChBy()
	{
		return bFShadow;
	}

	public Color getShadowColor( JRObjectResult results )
	{
		return bFShadowColor ? results.getColor( cFShadowColor, cNShadowColor ) : cNShadowColor;
	}

	public boolean getShadowColorChBy()
	{
		return bFShadowColor;
	}

	/**
	 * Integer lookup like the side lines, falling back to iNBorderStyle.
	 */
	public int getBorderStyle( JRObjectResult results )
	{
		return bFBorderStyle ? results.getInt( cFBorderStyle, false, iNBorderStyle ) : iNBorderStyle;
	}

	public boolean getBorderStyleChBy()
	{
		return bFBorderStyle;
	}

}
