/*
 * Adds five on/off section switches. Each is kept as a property, a plain boolean and an optional
 * change-by name that lets a result value override it at run time. toPrimitive copies a property
 * into its three fields and registers the change-by name with addPrimByF, while setInt and
 * setChangeBy fill the same fields from stored values. writePrim writes all five after the
 * superclass's entries, and the getters taking results choose the run-time value. Other helpers
 * read the branch index, collect the names used by the objects inside, and compare positions in
 * the tree.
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
 * A band of a report: the objects in it are laid out together, once per record, group or page
 * as its kind says. Its switches (underlay, new page, crossing pages, filling the page, hiding
 * when blank) are kept in primitive fields for the engine.
 */
public abstract class JetRptSection extends JetRptDataContainer
{
	public JetBoolean underlay;
	public JetBoolean suppressBlankSection;
	public JetBoolean canCrossPage;
	public JetBoolean fillWholePage;
	public JetBoolean onNewPage;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// Each index is the name's position here, from Underlay at 0 to OnNewPage at 4. The same
		// five names form the Section property group.
		String[] names = { "Underlay", "SuppressBlankSection", "CanCrossPage", "FillWholePage", "OnNewPage" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vSection = new Vector();
		vSection.add( "Underlay" );
		vSection.add( "SuppressBlankSection" );
		vSection.add( "CanCrossPage" );
		vSection.add( "FillWholePage" );
		vSection.add( "OnNewPage" );
		propGroups.put( "Section", vSection );
	}

	public JetRptSection()
	{
		underlay = new JetBoolean( this, "Underlay", false );
		suppressBlankSection = new JetBoolean( this, "SuppressBlankSection", false );
		canCrossPage = new JetBoolean( this, "CanCrossPage", false );
		fillWholePage = new JetBoolean( this, "FillWholePage", false );
		onNewPage = new JetBoolean( this, "OnNewPage", false );
		// branchIdx is declared below the constructor but has no initializer, so this assignment
		// is what it keeps.
		branchIdx = new JetNumber( this, "BranchIdx", 0 );
		// Raised by five, one for each switch in LAYER_PRIMS.
		primProSize += 5;
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	/** Index of the branch of parallel data this section is laid out with (property BranchIdx). */
	public JetNumber branchIdx;

	public int getBranchIdx()
	{
		return branchIdx.get();
	}

	public void setBranchIdx( int idx )
	{
		branchIdx.set( idx );
	}

	/**
	 * The names that the objects of this section take their data from (columns and formulas,
	 * as each registered them with addPrimByF), without repeats.
	 */
	public Vector getSectionFields()
	{
		Vector names = new Vector();
		// A breadth-first walk over every object below the section. Each name keeps the place of
		// its first sighting, and null entries are skipped. A section with no children gives a
		// new, empty vector.
		Vector todo = new Vector( getChildren() );
		while( !todo.isEmpty() )
		{
			JetObject obj = (JetObject) todo.remove( 0 );
			Vector used = obj.getPrimByF();
			for( int i = 0; used != null && i < used.size(); i++ )
			{
				if( used.elementAt( i ) != null && !names.contains( used.elementAt( i ) ) )
					names.addElement( used.elementAt( i ) );
			}
			if( obj instanceof JetContainable )
				todo.addAll( ((JetContainable) obj).getChildren() );
		}
		return names;
	}

	/** True when section has the same parent as this one. */
	public boolean isSibling( JetRptSection section )
	{
		// A section is never its own sibling, and two sections without a parent are never
		// siblings.
		return section != null && section != this && getParent() != null && section.getParent() == getParent();
	}

	/**
	 * True when section lies deeper below the parent of this one, inside a nested container.
	 */
	public boolean isDescendant( JetRptSection section )
	{
		if( section == null || getParent() == null )
			return false;
		// The walk compares starting from the parent of section's parent, so a sibling gives
		// false. Example: section sits in a table T that lies in our parent B; T's parent is B, so
		// the answer is true. The walk ends, returning false, once a parent is not a JetObject,
		// such as null.
		Object p = section.getParent();
		while( p instanceof JetObject )
		{
			p = ((JetObject) p).getParent();
			if( p == getParent() )
				return true;
		}
		return false;
	}

	public void setFillWholePage( boolean fill )
	{
		// The primitive is set directly first, so the value holds even while fillWholePage is
		// still null. The null check skips the property in that case.
		bNFillWholePage = fill;
		if( fillWholePage != null )
			fillWholePage.set( fill );
	}

	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		// Each id chooses the case in every switch below and is passed to addPrimByF. A name
		// missing from this table is handed to the superclass.
		LAYER_PRIMS.put( "Underlay", new Integer( 170 ) );
		LAYER_PRIMS.put( "SuppressBlankSection", new Integer( 171 ) );
		LAYER_PRIMS.put( "CanCrossPage", new Integer( 172 ) );
		LAYER_PRIMS.put( "FillWholePage", new Integer( 173 ) );
		LAYER_PRIMS.put( "OnNewPage", new Integer( 174 ) );
	}

	/**
	 * For each switch, bN is the stored value and cF the change-by name. bF is set together with
	 * cF and tells the getters to consult the results.
	 */
	public boolean bNUnderlay = false;
	public boolean bFUnderlay = false;
	public String cFUnderlay;
	public boolean bNSuppressBlankSection = false;
	public boolean bFSuppressBlankSection = false;
	public String cFSuppressBlankSection;
	public boolean bNCanCrossPage = false;
	public boolean bFCanCrossPage = false;
	public String cFCanCrossPage;
	public boolean bNFillWholePage = false;
	public boolean bFFillWholePage = false;
	public String cFFillWholePage;
	public boolean bNOnNewPage = false;
	public boolean bFOnNewPage = false;
	public String cFOnNewPage;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// Built on the first call by adding the five layer ids to the table the superclass
		// returns, and then kept for later calls.
		if( primProps == null )
		{
			primProps = super.getPrimProp();
			primProps.putAll( LAYER_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		// Names outside LAYER_PRIMS go to the superclass, so one call serves the whole chain.
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 170:
			// A null property means the call came before the constructor assigned its field, and
			// the fields keep their defaults.
			if( underlay == null )
				return;
			bNUnderlay = underlay.get();
			cFUnderlay = underlay.getChangeByObjectName();
			// A null change-by name clears the flag, so the switch becomes fixed again once its
			// change-by is removed.
			bFUnderlay = cFUnderlay != null;
			changeName = cFUnderlay;
			break;
		case 171:
			if( suppressBlankSection == null )
				return;
			bNSuppressBlankSection = suppressBlankSection.get();
			cFSuppressBlankSection = suppressBlankSection.getChangeByObjectName();
			bFSuppressBlankSection = cFSuppressBlankSection != null;
			changeName = cFSuppressBlankSection;
			break;
		case 172:
			if( canCrossPage == null )
				return;
			bNCanCrossPage = canCrossPage.get();
			cFCanCrossPage = canCrossPage.getChangeByObjectName();
			bFCanCrossPage = cFCanCrossPage != null;
			changeName = cFCanCrossPage;
			break;
		case 173:
			if( fillWholePage == null )
				return;
			bNFillWholePage = fillWholePage.get();
			cFFillWholePage = fillWholePage.getChangeByObjectName();
			bFFillWholePage = cFFillWholePage != null;
			changeName = cFFillWholePage;
			break;
		case 174:
			if( onNewPage == null )
				return;
			bNOnNewPage = onNewPage.get();
			cFOnNewPage = onNewPage.getChangeByObjectName();
			bFOnNewPage = cFOnNewPage != null;
			changeName = cFOnNewPage;
			break;
		default:
			break;
		}
		// Only switches changed by a result are registered; a fixed value adds nothing.
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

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
		case 170:
			// Any nonzero int counts as true, so 2 gives true and 0 gives false. The unit plays no
			// part for these switches.
			bNUnderlay = value != 0;
			break;
		case 171:
			bNSuppressBlankSection = value != 0;
			break;
		case 172:
			bNCanCrossPage = value != 0;
			break;
		case 173:
			bNFillWholePage = value != 0;
			break;
		case 174:
			bNOnNewPage = value != 0;
			break;
		default:
			break;
		}
	}

	public void setPrimUnit( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setPrimUnit( name, value );
			return;
		}
		// None of the switches is stored as a unit string, so these names are dropped here.
		switch( id.intValue() )
		{
		default:
			break;
		}
	}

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
		case 170:
			bFUnderlay = true;
			cFUnderlay = value;
			break;
		case 171:
			bFSuppressBlankSection = true;
			cFSuppressBlankSection = value;
			break;
		case 172:
			bFCanCrossPage = true;
			cFCanCrossPage = value;
			break;
		case 173:
			bFFillWholePage = true;
			cFFillWholePage = value;
			break;
		case 174:
			bFOnNewPage = true;
			cFOnNewPage = value;
			break;
		default:
			break;
		}
		// Registers the name for every layer switch, even a null value. toPrimitive, by contrast,
		// registers only non-null names.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The superclass writes first and returns the next free index. Each switch reuses the
		// index listed under its name, or takes the next one. With next at 30 and none listed, the
		// five get 30 to 34 and 35 is returned.
		short next = super.writePrim( ind, list, out );
		Short me;
		me = (Short) list.get( "Underlay" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Underlay", me );
		}
		WriterTool.writePrimBool( me, bFUnderlay, bNUnderlay, cFUnderlay, out );
		me = (Short) list.get( "SuppressBlankSection" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "SuppressBlankSection", me );
		}
		WriterTool.writePrimBool( me, bFSuppressBlankSection, bNSuppressBlankSection, cFSuppressBlankSection, out );
		me = (Short) list.get( "CanCrossPage" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "CanCrossPage", me );
		}
		WriterTool.writePrimBool( me, bFCanCrossPage, bNCanCrossPage, cFCanCrossPage, out );
		me = (Short) list.get( "FillWholePage" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "FillWholePage", me );
		}
		WriterTool.writePrimBool( me, bFFillWholePage, bNFillWholePage, cFFillWholePage, out );
		me = (Short) list.get( "OnNewPage" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "OnNewPage", me );
		}
		WriterTool.writePrimBool( me, bFOnNewPage, bNOnNewPage, cFOnNewPage, out );
		return next;
	}

	public boolean getUnderlay( JRObjectResult results )
	{
		// When changed by a result, the value is looked up under cFUnderlay, with the stored
		// boolean passed as the fallback. Otherwise the stored value is used alone. The four
		// getters below work the same way.
		return bFUnderlay ? results.getBoolean( cFUnderlay, bNUnderlay ) : bNUnderlay;
	}

	public boolean getUnderlayChBy()
	{
		return bFUnderlay;
	}

	public boolean getSuppressBlankSection( JRObjectResult results )
	{
		return bFSuppressBlankSection ? results.getBoolean( cFSuppressBlankSection, bNSuppressBlankSection ) : bNSuppressBlankSection;
	}

	public boolean getSuppressBlankSectionChBy()
	{
		return bFSuppressBlankSection;
	}

	public boolean getCanCrossPage( JRObjectResult results )
	{
		return bFCanCrossPage ? results.getBoolean( cFCanCrossPage, bNCanCrossPage ) : bNCanCrossPage;
	}

	public boolean getCanCrossPageChBy()
	{
		return bFCanCrossPage;
	}

	public boolean getFillWholePage( JRObjectResult results )
	{
		return bFFillWholePage ? results.getBoolean( cFFillWholePage, bNFillWholePage ) : bNFillWholePage;
	}

	public boolean getFillWholePageChBy()
	{
		return bFFillWholePage;
	}

	public boolean getOnNewPage( JRObjectResult results )
	{
		return bFOnNewPage ? results.getBoolean( cFOnNewPage, bNOnNewPage ) : bNOnNewPage;
	}

	public boolean getOnNewPageChBy()
	{
		return bFOnNewPage;
	}

}
