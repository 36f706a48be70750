/*
 * Holds the layout settings of a crosstab as editable properties and keeps ten of them also as
 * primitive fields the engine reads. toPrimitive copies a property into its primitive fields, and
 * setInt and setChangeBy fill them while loading. writePrim serialises them after the superclass
 * entries, and the get methods taking a JRObjectResult resolve a change-by formula or fall back to
 * the constant. LAYER_PRIMS gives each name the id the switches dispatch on, and unknown names go
 * to the superclass. getCTHdDBField and getChildByInstName search the children held in parent.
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
import jet.connect.Record;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;
import jet.controls.JetObject;
import jet.controls.JetContainable;

/**
 * A crosstab: header fields along the two axes (JetRptCTHdDBField and the label and text
 * fields), aggregate fields in the cells, with the layout switches (gaps, borders, totals first,
 * repeated headers) kept in primitive fields for the engine.
 */
public class JetRptCTCrossTab extends JetRptDataContainer
{
	/**
	 * BlockGap, the style settings, cache, the header suppression flags, isOutSideAggTitle,
	 * isTableStyle, repeatAgg and the block indexes have no LAYER_PRIMS entry, so they exist only
	 * as properties and writePrim here never writes them.
	 */
	public JetUnitNumber bGap;
	public JetUnitNumber hGap;
	public JetUnitNumber vGap;
	public JetBoolean hasBorder;
	public JetBoolean verticalLayout;
	public JetNumber boundaryValue;
	public JetBoolean rowTotalOnTop;
	public JetBoolean columnTotalOnLeft;
	public JetBoolean repeatRowHeader;
	public JetBoolean avoidOrphanHeader;
	public JetBoolean isOutSideAggTitle;
	public JetBoolean isTableStyle;
	public JetBoolean repeatAgg;
	public JetBoolean suppressEmpty;
	public JetBoolean suppressRowHeader;
	public JetBoolean suppressColumnHeader;
	public JetBoolean cache;
	public JetString styleFile;
	public JetBoolean styleInherit;
	public JetVector styleList;
	/** The row and column block (page) of the crosstab shown while browsing. */
	public JetNumber currentRowBlockIndex;
	public JetNumber currentColBlockIndex;

	/**
	 * Name to position in the names array, e.g. "BlockGap" to 0 and "SuppressColumnHeader" to 20.
	 */
	private static final HashMap indecialMap = new HashMap();
	/**
	 * Two groups for the property editor, Crosstab and Style; SuppressEmpty, Cache and the two
	 * header suppression flags belong to neither.
	 */
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "BlockGap", "HorizontalGap", "VerticalGap", "HasBorder", "BorderColor", "VerticalLayout", "BoundaryValue", "RowTotalOnTop", "ColumnTotalOnLeft", "RepeatRowHeader", "AvoidOrphanHeader", "IsOutSideAggTitle", "IsTableStyle", "RepeatAgg", "SuppressEmpty", "Cache", "StyleFile", "StyleInherit", "StyleList", "SuppressRowHeader", "SuppressColumnHeader" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vCrosstab = new Vector();
		vCrosstab.add( "BlockGap" );
		vCrosstab.add( "HorizontalGap" );
		vCrosstab.add( "VerticalGap" );
		vCrosstab.add( "HasBorder" );
		vCrosstab.add( "BorderColor" );
		vCrosstab.add( "VerticalLayout" );
		vCrosstab.add( "BoundaryValue" );
		vCrosstab.add( "RowTotalOnTop" );
		vCrosstab.add( "ColumnTotalOnLeft" );
		vCrosstab.add( "RepeatRowHeader" );
		vCrosstab.add( "AvoidOrphanHeader" );
		vCrosstab.add( "IsOutSideAggTitle" );
		vCrosstab.add( "IsTableStyle" );
		vCrosstab.add( "RepeatAgg" );
		propGroups.put( "Crosstab", vCrosstab );
		Vector vStyle = new Vector();
		vStyle.add( "StyleFile" );
		vStyle.add( "StyleInherit" );
		vStyle.add( "StyleList" );
		propGroups.put( "Style", vStyle );
	}

	public JetRptCTCrossTab()
	{
		// The block gap defaults to four times Unit.GRID, the horizontal and vertical gaps to one
		// Unit.GRID each.
		bGap = new JetUnitNumber( this, "BlockGap", Unit.GRID * 4 );
		hGap = new JetUnitNumber( this, "HorizontalGap", Unit.GRID );
		vGap = new JetUnitNumber( this, "VerticalGap", Unit.GRID );
		hasBorder = new JetBoolean( this, "HasBorder", true );
		verticalLayout = new JetBoolean( this, "VerticalLayout", true );
		// The default -1 matches iNBoundaryValue, so property and primitive agree before any copy.
		boundaryValue = new JetNumber( this, "BoundaryValue", -1 );
		rowTotalOnTop = new JetBoolean( this, "RowTotalOnTop", false );
		columnTotalOnLeft = new JetBoolean( this, "ColumnTotalOnLeft", false );
		repeatRowHeader = new JetBoolean( this, "RepeatRowHeader", false );
		avoidOrphanHeader = new JetBoolean( this, "AvoidOrphanHeader", false );
		isOutSideAggTitle = new JetBoolean( this, "IsOutSideAggTitle", false );
		isTableStyle = new JetBoolean( this, "IsTableStyle", false );
		repeatAgg = new JetBoolean( this, "RepeatAgg", false );
		suppressEmpty = new JetBoolean( this, "SuppressEmpty", false );
		suppressRowHeader = new JetBoolean( this, "SuppressRowHeader", false );
		suppressColumnHeader = new JetBoolean( this, "SuppressColumnHeader", false );
		cache = new JetBoolean( this, "Cache", true );
		styleFile = new JetString( this, "StyleFile" );
		styleInherit = new JetBoolean( this, "StyleInherit", true );
		styleList = new JetVector( this, "StyleList" );
		currentRowBlockIndex = new JetNumber( this, "currentRowBlockIndex", 0 );
		currentColBlockIndex = new JetNumber( this, "currentColBlockIndex", 0 );
		setObjectType( 34 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Returns null unless the crosstab is editable.
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "CrossTab";
	}

	/** The header field on the x (isX) or y axis at that depth, or null. */
	public JetRptCTHdDBField getCTHdDBField( boolean isX, int depth )
	{
		// First match in child order. The axis and depth come from the header's properties when
		// those are not null, and from its primitive fields bNIsXHeader and iNDepth otherwise, so
		// the lookup works either way.
		for( int i = 0; i < parent.size(); i++ )
		{
			Object o = parent.elementAt( i );
			if( o instanceof JetRptCTHdDBField )
			{
				JetRptCTHdDBField f = (JetRptCTHdDBField) o;
				boolean x = f.isXheader != null ? f.isXheader.get() : f.bNIsXHeader;
				int d = f.depth != null ? f.depth.get() : f.iNDepth;
				if( x == isX && d == depth )
					return f;
			}
		}
		return null;
	}

	/** The child of that instance name, or null. */
	public JetObject getChildByInstName( String name )
	{
		// A null name returns null without scanning; every element is cast to JetObject, and the
		// first whose getInstName equals name wins.
		for( int i = 0; name != null && i < parent.size(); i++ )
		{
			JetObject o = (JetObject) parent.elementAt( i );
			if( name.equals( o.getInstName() ) )
				return o;
		}
		return null;
	}

	/**
	 * Name to id for the ten settings kept in primitive form; ids 210 to 219 are the cases every
	 * switch below handles.
	 */
	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "HorizontalGap", new Integer( 210 ) );
		LAYER_PRIMS.put( "VerticalGap", new Integer( 211 ) );
		LAYER_PRIMS.put( "HasBorder", new Integer( 212 ) );
		LAYER_PRIMS.put( "VerticalLayout", new Integer( 213 ) );
		LAYER_PRIMS.put( "RowTotalOnTop", new Integer( 214 ) );
		LAYER_PRIMS.put( "ColumnTotalOnLeft", new Integer( 215 ) );
		LAYER_PRIMS.put( "RepeatRowHeader", new Integer( 216 ) );
		LAYER_PRIMS.put( "AvoidOrphanHeader", new Integer( 217 ) );
		LAYER_PRIMS.put( "SuppressEmpty", new Integer( 218 ) );
		LAYER_PRIMS.put( "BoundaryValue", new Integer( 219 ) );
	}

	/**
	 * iN/bN hold the constant, bF marks a change-by formula and cF names it. The gaps start at 0
	 * rather than at their property defaults until toPrimitive or setInt stores a value; the other
	 * fields start equal to their property defaults.
	 */
	public int iNHorizontalGap = 0;
	public boolean bFHorizontalGap = false;
	public String cFHorizontalGap;
	public int iNVerticalGap = 0;
	public boolean bFVerticalGap = false;
	public String cFVerticalGap;
	public boolean bNHasBorder = true;
	public boolean bFHasBorder = false;
	public String cFHasBorder;
	public boolean bNVerticalLayout = true;
	public boolean bFVerticalLayout = false;
	public String cFVerticalLayout;
	public boolean bNRowTotalOnTop = false;
	public boolean bFRowTotalOnTop = false;
	public String cFRowTotalOnTop;
	public boolean bNColumnTotalOnLeft = false;
	public boolean bFColumnTotalOnLeft = false;
	public String cFColumnTotalOnLeft;
	public boolean bNRepeatRowHeader = false;
	public boolean bFRepeatRowHeader = false;
	public String cFRepeatRowHeader;
	public boolean bNAvoidOrphanHeader = false;
	public boolean bFAvoidOrphanHeader = false;
	public String cFAvoidOrphanHeader;
	public boolean bNSuppressEmpty = false;
	public boolean bFSuppressEmpty = false;
	public String cFSuppressEmpty;
	public int iNBoundaryValue = -1;
	public boolean bFBoundaryValue = false;
	public String cFBoundaryValue;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// Built once by adding LAYER_PRIMS into the table the superclass returns, then cached for
		// later calls.
		if( primProps == null )
		{
			primProps = super.getPrimProp();
			primProps.putAll( LAYER_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		// Unknown names belong to a superclass and are delegated.
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 210:
			// A null property leaves the primitive fields unchanged and registers nothing.
			if( hGap == null )
				return;
			iNHorizontalGap = hGap.getUnit();
			cFHorizontalGap = hGap.getChangeByObjectName();
			// The flag follows the formula name, so clearing a property's change-by object also
			// clears the override here.
			bFHorizontalGap = cFHorizontalGap != null;
			changeName = cFHorizontalGap;
			break;
		case 211:
			if( vGap == null )
				return;
			iNVerticalGap = vGap.getUnit();
			cFVerticalGap = vGap.getChangeByObjectName();
			bFVerticalGap = cFVerticalGap != null;
			changeName = cFVerticalGap;
			break;
		case 212:
			if( hasBorder == null )
				return;
			bNHasBorder = hasBorder.get();
			cFHasBorder = hasBorder.getChangeByObjectName();
			bFHasBorder = cFHasBorder != null;
			changeName = cFHasBorder;
			break;
		case 213:
			if( verticalLayout == null )
				return;
			bNVerticalLayout = verticalLayout.get();
			cFVerticalLayout = verticalLayout.getChangeByObjectName();
			bFVerticalLayout = cFVerticalLayout != null;
			changeName = cFVerticalLayout;
			break;
		case 214:
			if( rowTotalOnTop == null )
				return;
			bNRowTotalOnTop = rowTotalOnTop.get();
			cFRowTotalOnTop = rowTotalOnTop.getChangeByObjectName();
			bFRowTotalOnTop = cFRowTotalOnTop != null;
			changeName = cFRowTotalOnTop;
			break;
		case 215:
			if( columnTotalOnLeft == null )
				return;
			bNColumnTotalOnLeft = columnTotalOnLeft.get();
			cFColumnTotalOnLeft = columnTotalOnLeft.getChangeByObjectName();
			bFColumnTotalOnLeft = cFColumnTotalOnLeft != null;
			changeName = cFColumnTotalOnLeft;
			break;
		case 216:
			if( repeatRowHeader == null )
				return;
			bNRepeatRowHeader = repeatRowHeader.get();
			cFRepeatRowHeader = repeatRowHeader.getChangeByObjectName();
			bFRepeatRowHeader = cFRepeatRowHeader != null;
			changeName = cFRepeatRowHeader;
			break;
		case 217:
			if( avoidOrphanHeader == null )
				return;
			bNAvoidOrphanHeader = avoidOrphanHeader.get();
			cFAvoidOrphanHeader = avoidOrphanHeader.getChangeByObjectName();
			bFAvoidOrphanHeader = cFAvoidOrphanHeader != null;
			changeName = cFAvoidOrphanHeader;
			break;
		case 218:
			if( suppressEmpty == null )
				return;
			bNSuppressEmpty = suppressEmpty.get();
			cFSuppressEmpty = suppressEmpty.getChangeByObjectName();
			bFSuppressEmpty = cFSuppressEmpty != null;
			changeName = cFSuppressEmpty;
			break;
		case 219:
			if( boundaryValue == null )
				return;
			iNBoundaryValue = boundaryValue.get();
			cFBoundaryValue = boundaryValue.getChangeByObjectName();
			bFBoundaryValue = cFBoundaryValue != null;
			changeName = cFBoundaryValue;
			break;
		default:
			break;
		}
		// Only a set formula is registered with addPrimByF under this id.
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

	/**
	 * Gaps arrive with a unit and are converted by Unit.upgrade. Booleans take any nonzero value
	 * as true, e.g. 3 sets HasBorder, and the boundary is stored as given, -1 included.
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
		case 210:
			iNHorizontalGap = Unit.upgrade( value, unit, false );
			break;
		case 211:
			iNVerticalGap = Unit.upgrade( value, unit, false );
			break;
		case 212:
			bNHasBorder = value != 0;
			break;
		case 213:
			bNVerticalLayout = value != 0;
			break;
		case 214:
			bNRowTotalOnTop = value != 0;
			break;
		case 215:
			bNColumnTotalOnLeft = value != 0;
			break;
		case 216:
			bNRepeatRowHeader = value != 0;
			break;
		case 217:
			bNAvoidOrphanHeader = value != 0;
			break;
		case 218:
			bNSuppressEmpty = value != 0;
			break;
		case 219:
			iNBoundaryValue = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Has no cases of its own: every LAYER_PRIMS name is accepted and ignored, and only other
	 * names reach the superclass.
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
		default:
			break;
		}
	}

	/**
	 * Sets the flag and formula name for the id, then registers the formula with addPrimByF
	 * whatever value holds.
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
		case 210:
			bFHorizontalGap = true;
			cFHorizontalGap = value;
			break;
		case 211:
			bFVerticalGap = true;
			cFVerticalGap = value;
			break;
		case 212:
			bFHasBorder = true;
			cFHasBorder = value;
			break;
		case 213:
			bFVerticalLayout = true;
			cFVerticalLayout = value;
			break;
		case 214:
			bFRowTotalOnTop = true;
			cFRowTotalOnTop = value;
			break;
		case 215:
			bFColumnTotalOnLeft = true;
			cFColumnTotalOnLeft = value;
			break;
		case 216:
			bFRepeatRowHeader = true;
			cFRepeatRowHeader = value;
			break;
		case 217:
			bFAvoidOrphanHeader = true;
			cFAvoidOrphanHeader = value;
			break;
		case 218:
			bFSuppressEmpty = true;
			cFSuppressEmpty = value;
			break;
		case 219:
			bFBoundaryValue = true;
			cFBoundaryValue = value;
			break;
		default:
			break;
		}
		addPrimByF( value, id.intValue() );
	}

	/**
	 * Writes the superclass entries, then the ten settings in a fixed order, each under the index
	 * already in list or the next free one. Example: super returns 20 and list is empty, so
	 * HorizontalGap gets 20, VerticalGap 21 and so on to BoundaryValue at 29, and 30 is returned.
	 */
	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		short next = super.writePrim( ind, list, out );
		Short me;
		me = (Short) list.get( "HorizontalGap" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "HorizontalGap", me );
		}
		WriterTool.writePrimUnit( me, bFHorizontalGap, iNHorizontalGap, cFHorizontalGap, out, 4 );
		me = (Short) list.get( "VerticalGap" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "VerticalGap", me );
		}
		WriterTool.writePrimUnit( me, bFVerticalGap, iNVerticalGap, cFVerticalGap, out, 4 );
		me = (Short) list.get( "HasBorder" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "HasBorder", me );
		}
		// The boolean settings use writePrimBool with the same index, flag, constant and
		// formula-name order as writePrimUnit.
		WriterTool.writePrimBool( me, bFHasBorder, bNHasBorder, cFHasBorder, out );
		me = (Short) list.get( "VerticalLayout" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "VerticalLayout", me );
		}
		WriterTool.writePrimBool( me, bFVerticalLayout, bNVerticalLayout, cFVerticalLayout, out );
		me = (Short) list.get( "RowTotalOnTop" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "RowTotalOnTop", me );
		}
		WriterTool.writePrimBool( me, bFRowTotalOnTop, bNRowTotalOnTop, cFRowTotalOnTop, out );
		me = (Short) list.get( "ColumnTotalOnLeft" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "ColumnTotalOnLeft", me );
		}
		WriterTool.writePrimBool( me, bFColumnTotalOnLeft, bNColumnTotalOnLeft, cFColumnTotalOnLeft, out );
		me = (Short) list.get( "RepeatRowHeader" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "RepeatRowHeader", me );
		}
		WriterTool.writePrimBool( me, bFRepeatRowHeader, bNRepeatRowHeader, cFRepeatRowHeader, out );
		me = (Short) list.get( "AvoidOrphanHeader" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "AvoidOrphanHeader", me );
		}
		WriterTool.writePrimBool( me, bFAvoidOrphanHeader, bNAvoidOrphanHeader, cFAvoidOrphanHeader, out );
		me = (Short) list.get( "SuppressEmpty" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "SuppressEmpty", me );
		}
		WriterTool.writePrimBool( me, bFSuppressEmpty, bNSuppressEmpty, cFSuppressEmpty, out );
		me = (Short) list.get( "BoundaryValue" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "BoundaryValue", me );
		}
		WriterTool.writePrimUnit( me, bFBoundaryValue, iNBoundaryValue, cFBoundaryValue, out, 5 );
		return next;
	}

	/**
	 * With a change-by formula the result set is asked for cFHorizontalGap, defaulting to
	 * iNHorizontalGap; otherwise the constant is returned. The gaps pass true as the second
	 * argument, the boundary lookups false.
	 */
	public int getHorizontalGap( JRObjectResult results )
	{
		return bFHorizontalGap ? results.getInt( cFHorizontalGap, true, iNHorizontalGap ) : iNHorizontalGap;
	}

	public boolean getHorizontalGapChBy()
	{
		return bFHorizontalGap;
	}

	public int getVerticalGap( JRObjectResult results )
	{
		return bFVerticalGap ? results.getInt( cFVerticalGap, true, iNVerticalGap ) : iNVerticalGap;
	}

	public boolean getVerticalGapChBy()
	{
		return bFVerticalGap;
	}

	public boolean getHasBorder( JRObjectResult results )
	{
		return bFHasBorder ? results.getBoolean( cFHasBorder, bNHasBorder ) : bNHasBorder;
	}

	public boolean getHasBorderChBy()
	{
		return bFHasBorder;
	}

	public boolean getVerticalLayout( JRObjectResult results )
	{
		return bFVerticalLayout ? results.getBoolean( cFVerticalLayout, bNVerticalLayout ) : bNVerticalLayout;
	}

	/**
	 * Overload that also passes rec on to getBoolean, between the formula name and the default.
	 */
	public boolean getVerticalLayout( JRObjectResult results, Record rec )
	{
		return bFVerticalLayout ? results.getBoolean( cFVerticalLayout, rec, bNVerticalLayout ) : bNVerticalLayout;
	}

	public boolean getVerticalLayoutChBy()
	{
		return bFVerticalLayout;
	}

	/**
	 * Same fallback pattern: getBoolean is asked only when bFRowTotalOnTop is set.
	 */
	public boolean getRowTotalOnTop( JRObjectResult results )
	{
		return bFRowTotalOnTop ? results.getBoolean( cFRowTotalOnTop, bNRowTotalOnTop ) : bNRowTotalOnTop;
	}

	public boolean getRowTotalOnTopChBy()
	{
		return bFRowTotalOnTop;
	}

	public boolean getColumnTotalOnLeft( JRObjectResult results )
	{
		return bFColumnTotalOnLeft ? results.getBoolean( cFColumnTotalOnLeft, bNColumnTotalOnLeft ) : bNColumnTotalOnLeft;
	}

	public boolean getColumnTotalOnLeftChBy()
	{
		return bFColumnTotalOnLeft;
	}

	public boolean getRepeatRowHeader( JRObjectResult results )
	{
		return bFRepeatRowHeader ? results.getBoolean( cFRepeatRowHeader, bNRepeatRowHeader ) : bNRepeatRowHeader;
	}

	public boolean getRepeatRowHeaderChBy()
	{
		return bFRepeatRowHeader;
	}

	public boolean getAvoidOrphanHeader( JRObjectResult results )
	{
		return bFAvoidOrphanHeader ? results.getBoolean( cFAvoidOrphanHeader, bNAvoidOrphanHeader ) : bNAvoidOrphanHeader;
	}

	public boolean getAvoidOrphanHeaderChBy()
	{
		return bFAvoidOrphanHeader;
	}

	public boolean getSuppressEmpty( JRObjectResult results )
	{
		return bFSuppressEmpty ? results.getBoolean( cFSuppressEmpty, bNSuppressEmpty ) : bNSuppressEmpty;
	}

	public boolean getSuppressEmptyChBy()
	{
		return bFSuppressEmpty;
	}

	public int getBoundaryValue( JRObjectResult results )
	{
		return bFBoundaryValue ? results.getInt( cFBoundaryValue, false, iNBoundaryValue ) : iNBoundaryValue;
	}

	/**
	 * Record overload of getBoundaryValue, passing rec to getInt just before the default.
	 */
	public int getBoundaryValue( JRObjectResult results, Record rec )
	{
		return bFBoundaryValue ? results.getInt( cFBoundaryValue, false, rec, iNBoundaryValue ) : iNBoundaryValue;
	}

	/**
	 * Tells callers whether getBoundaryValue consults the result set or returns the constant.
	 */
	public boolean getBoundaryValueChBy()
	{
		return bFBoundaryValue;
	}

}
