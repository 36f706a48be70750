/*
 * Declares the properties shared by all report objects, and mirrors eleven of them (X to
 * RecordLocation) in plain fields the engine reads. toPrimitive copies a property's value and
 * formula name into the mirror, while setInt, setPrimUnit and setChangeBy set the mirror straight
 * from stored data. writePrim writes the mirror, and the getters read it, asking the
 * JRObjectResult when a formula drives the value. Each of these looks the name up in
 * TEMPLATE_PRIMS and hands unknown names to the superclass, so subclasses can chain primitives of
 * their own. The context getters at the end return neutral defaults.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.Record;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.PropertyMapTable;
import jet.ie.WriterTool;
import jet.report.mode.JetRptMode;
import jet.util.HashVector;
import jet.util.MiscTools;
import jet.util.Propertiable;

/**
 * A report object that the engine lays out: position and size, visibility, export switches,
 * style and web presentation. Each of the properties the engine reads while running is mirrored
 * in a primitive field (iN, bN, sN, cN), with bF and cF telling whether a formula drives it.
 */
public abstract class JRObjectTemplate extends JetRptObject implements DSTemplatible
{
	/** Default style names that the field classes put first in their style list. */
	public static final String DBFIELD_STL = "DBField";
	public static final String LABEL_STL = "Label";
	public static final String PARAMETERFIELD_STL = "ParameterField";
	public static final String SPECIALFIELD_STL = "SpecialField";
	public static final String MEDIAFIELD_STL = "MediaField";
	public static final String CTDBFIELD_STL = "CTDBField";
	public static final String CTAGGFIELD_STL = "CTAggField";
	public static final String CTTEXTFIELD_STL = "CTTextField";
	public static final String MAP_STL = "Map";
	public static final String MAPDBFIELD_STL = "MapDBField";
	public static final String MAPLABEL_STL = "MapLabel";
	public static final String IMAGE_STL = "Image";

	/** 10 points in report units. */
	public static final int DEFAULT_FONTSIZE = 800;

	/**
	 * Each property is created in the constructor under the name that indecialMap, propGroups and
	 * TEMPLATE_PRIMS use as its key.
	 */
	public JetUnitNumber x;
	public JetUnitNumber y;
	public JetUnitNumber width;
	public JetUnitNumber height;
	public JetBoolean suppressed;
	public JetBoolean suppressedIfNoRecords;
	public JetBoolean invisible;
	public JetBoolean exportToCSV;
	public JetBoolean exportToXLS;
	public JetBoolean exportToDHTML;
	public JetColor backColor;
	public JetEnumeration location;
	public JetQualifyReference refMode;
	public JetEnumeration position;
	public JetEnumeration display;
	/**
	 * Capitalised because float is a Java keyword; the property's own name is "float".
	 */
	public JetEnumeration Float;
	public JetEnumeration clear;
	public JetNumber zOrder;
	public JetStringList style;
	public JetString cssClass;
	public JetString wstyleName;
	public JetString wstyleGrp;
	public JetString externalCSSClassValue;
	public JetNumber objectIndex;
	public JetString rtfId;
	public JetNumber rowIndex;
	public JetNumber columnIndex;
	public JetString udoName;
	public JetString udoRenderName;
	public JetString udoResultName;
	public JetString htmlId;
	public JetString lang;
	public JetString externalStyle;
	public JetString externalID;

	/**
	 * Transient, so it is not serialized; it stays 0 until setTemplateIndex is called.
	 */
	private transient int templateIndex = 0;

	/**
	 * Property name to its position in the names array below. Example: "X" maps to 0, "z-order" to
	 * 17 and "AnchorDispValue" to 37.
	 */
	private static final HashMap indecialMap = new HashMap( 45 );
	/**
	 * Four groups, Geometry, CSS, Others and TOC, each a Vector of property names, built once and
	 * shared by every editable instance.
	 */
	private static final HashVector propGroups = new HashVector( 4 );
	static
	{
		String[] names = { "X", "Y", "Width", "Height", "Suppressed", "SuppressedIfNoRecords", "Invisible",
			"ExportToCSV", "ExportToXLS", "ExportToDHTML", "Background", "RecordLocation", "refMode", "position",
			"display", "float", "clear", "z-order", "Style", "class", "StyleName", "WebStyleName", "WebStyleGroup",
			"ExternalCSSClassValue", "ObjectIndex", "RTFID", "RowIndex", "ColumnIndex", "UDOName", "UDORenderName",
			"UDOResultName", "id", "Lang", "ExternalStyle", "ExternalID", "DisplayName", "TOCAnchor", "AnchorDispValue" };
		// The position is the array index, so putting a new name in the middle shifts every later
		// position.
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

		Vector v = new Vector();
		v.add( "X" );
		v.add( "Y" );
		v.add( "Width" );
		v.add( "Height" );
		propGroups.put( "Geometry", v );
		v = new Vector();
		v.add( "Style" );
		v.add( "class" );
		propGroups.put( "CSS", v );
		v = new Vector();
		v.add( "position" );
		v.add( "ExportToDHTML" );
		v.add( "Invisible" );
		v.add( "Suppressed" );
		v.add( "SuppressedIfNoRecords" );
		v.add( "RecordLocation" );
		v.add( "ExportToCSV" );
		v.add( "ExportToXLS" );
		propGroups.put( "Others", v );
		v = new Vector();
		v.add( "TOCAnchor" );
		v.add( "AnchorDispValue" );
		propGroups.put( "TOC", v );
	}

	public JRObjectTemplate()
	{
		x = new JetUnitNumber( this, "X" );
		y = new JetUnitNumber( this, "Y" );
		width = new JetUnitNumber( this, "Width" );
		height = new JetUnitNumber( this, "Height" );
		suppressed = new JetBoolean( this, "Suppressed", false );
		suppressedIfNoRecords = new JetBoolean( this, "SuppressedIfNoRecords", false );
		invisible = new JetBoolean( this, "Invisible", false );
		exportToCSV = new JetBoolean( this, "ExportToCSV", true );
		exportToXLS = new JetBoolean( this, "ExportToXLS", true );
		exportToDHTML = new JetBoolean( this, "ExportToDHTML", true );
		backColor = new JetColor( this, "Background", null, true );
		location = new JetEnumeration( this, "RecordLocation", 0 );
		refMode = new JetQualifyReference( this, "refMode" );
		position = new JetEnumeration( this, "position", 0 );
		display = new JetEnumeration( this, "display", 0 );
		Float = new JetEnumeration( this, "float", 0 );
		clear = new JetEnumeration( this, "clear", 0 );
		zOrder = new JetNumber( this, "z-order", 0 );
		style = new JetStringList( this, "Style" );
		cssClass = new JetString( this, "class" );
		wstyleName = new JetString( this, "WebStyleName" );
		wstyleGrp = new JetString( this, "WebStyleGroup" );
		externalCSSClassValue = new JetString( this, "ExternalCSSClassValue" );
		objectIndex = new JetNumber( this, "ObjectIndex", 0 );
		rtfId = new JetString( this, "RTFID" );
		rowIndex = new JetNumber( this, "RowIndex", -1 );
		columnIndex = new JetNumber( this, "ColumnIndex", -1 );
		udoName = new JetString( this, "UDOName" );
		udoRenderName = new JetString( this, "UDORenderName" );
		udoResultName = new JetString( this, "UDOResultName" );
		htmlId = new JetString( this, "id" );
		lang = new JetString( this, "Lang" );
		externalStyle = new JetString( this, "ExternalStyle" );
		externalID = new JetString( this, "ExternalID" );
		// Adds the eleven primitives of TEMPLATE_PRIMS to the count the superclass keeps.
		primProSize += 11;
	}

	public HashMap getIndecialMap()
	{
		// Every instance gets the same static map, not a copy.
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Non-editable objects get null instead of the shared groups.
		return bEditable ? propGroups : null;
	}

	/**
	 * The groups a field shows, given those of its class; a layer whose groups depend on where the
	 * object stands overrides it. Non-editable objects have none.
	 */
	protected HashVector specialCaseOfPropGrps( HashVector allPropGrpsDesc )
	{
		return bEditable ? allPropGrpsDesc : null;
	}

	/** A size given in pixels, in report units. */
	public static int convertSize( int pixels )
	{
		return Unit.convertPixelToUnit( pixels );
	}

	/** The web mode (control and renderers) this object refers to, or null. */
	public JetRptMode getJetRptMode()
	{
		Object mode = refMode.getObject();
		// Anything else in refMode, null included, gives null.
		return mode instanceof JetRptMode ? (JetRptMode) mode : null;
	}

	/** The property that holds this object's link; objects that can link override it. */
	public JetProperty getLinkProperty()
	{
		// Here no object links: getLinkProperty is null and isLinkable is false.
		return null;
	}

	public boolean isLinkable()
	{
		return false;
	}

	public String getUDOName()
	{
		return udoName.get();
	}

	public boolean isGetPreferredSizeFromRender()
	{
		return false;
	}

	public void setTemplateIndex( int index )
	{
		// The index is kept for the lifetime of the object only, since the field is transient.
		templateIndex = index;
	}

	public int getTemplateIndex()
	{
		return templateIndex;
	}

	/** The data source of the report panel this object is in, or null. */
	public JetRptDataSource getRptDataSource()
	{
		// An object outside any report panel gives null, as does a panel with no data source.
		JetRptReportPanel panel = JetRptReportPanel.getReportPanel( this );
		return panel == null ? null : panel.getDataSource();
	}

	/** The property whose name the result streams number id. */
	public Propertiable getProperty( short id )
	{
		// Turns the numeric id into a name through PropertyMapTable, then finds the property by
		// that name.
		return getPropertyByName( PropertyMapTable.getPropertyName( id ) );
	}

	public boolean isByOther( int id, DSTemplatible obj )
	{
		return false;
	}

	/**
	 * Maps each mirrored property name to the case number that toPrimitive, setInt, setPrimUnit
	 * and setChangeBy switch on, and that addPrimByF receives. The numbers 1 to 11 must stay in
	 * step with those switches.
	 */
	private static final Hashtable TEMPLATE_PRIMS = new Hashtable();
	static
	{
		TEMPLATE_PRIMS.put( "X", new Integer( 1 ) );
		TEMPLATE_PRIMS.put( "Y", new Integer( 2 ) );
		TEMPLATE_PRIMS.put( "Width", new Integer( 3 ) );
		TEMPLATE_PRIMS.put( "Height", new Integer( 4 ) );
		TEMPLATE_PRIMS.put( "Suppressed", new Integer( 5 ) );
		TEMPLATE_PRIMS.put( "SuppressedIfNoRecords", new Integer( 6 ) );
		TEMPLATE_PRIMS.put( "Invisible", new Integer( 7 ) );
		TEMPLATE_PRIMS.put( "ExportToCSV", new Integer( 8 ) );
		TEMPLATE_PRIMS.put( "ExportToXLS", new Integer( 9 ) );
		TEMPLATE_PRIMS.put( "Background", new Integer( 10 ) );
		TEMPLATE_PRIMS.put( "RecordLocation", new Integer( 11 ) );
	}

	/**
	 * Each property has three mirror fields: the value (iN, bN or cN), the flag bF and the formula
	 * name cF. toPrimitive sets bF from cF being non-null, while setChangeBy sets bF to true
	 * whatever value it gets. The getters use the plain value whenever bF is false.
	 */
	public int iNX = 0;
	public boolean bFX = false;
	public String cFX;
	public int iNY = 0;
	public boolean bFY = false;
	public String cFY;
	public int iNWidth = 0;
	public boolean bFWidth = false;
	public String cFWidth;
	public int iNHeight = 0;
	public boolean bFHeight = false;
	public String cFHeight;
	public boolean bNSuppressed = false;
	public boolean bFSuppressed = false;
	public String cFSuppressed;
	public boolean bNSuppressedIfNoRecords = false;
	public boolean bFSuppressedIfNoRecords = false;
	public String cFSuppressedIfNoRecords;
	public boolean bNInvisible = false;
	public boolean bFInvisible = false;
	public String cFInvisible;
	/**
	 * The export mirrors start true, matching the default of their properties.
	 */
	public boolean bNExportToCSV = true;
	public boolean bFExportToCSV = false;
	public String cFExportToCSV;
	public boolean bNExportToXLS = true;
	public boolean bFExportToXLS = false;
	public String cFExportToXLS;
	/**
	 * null means no background colour, matching the default of the Background property.
	 */
	public Color cNBackground = null;
	public boolean bFBackground = false;
	public String cFBackground;
	public int iNRecordLocation = 0;
	public boolean bFRecordLocation = false;
	public String cFRecordLocation;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// Built on the first call and kept afterwards, so later changes to TEMPLATE_PRIMS would
		// not show.
		if( primProps == null )
		{
			primProps = super.getPrimProp();
			// Added after the superclass's entries, so these numbers win for any name that both
			// use.
			primProps.putAll( TEMPLATE_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		// Unknown names go up to the superclass, so each class in the chain handles only its own
		// names.
		Integer id = (Integer) TEMPLATE_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 1:
			// If the property does not exist yet, the mirror and the formula registration are left
			// as they are; the other cases follow the same rule.
			if( x == null )
				return;
			// getUnit gives the stored size in report units; the formula name, if any, is read
			// beside it.
			iNX = x.getUnit();
			cFX = x.getChangeByObjectName();
			bFX = cFX != null;
			changeName = cFX;
			break;
		case 2:
			if( y == null )
				return;
			iNY = y.getUnit();
			cFY = y.getChangeByObjectName();
			bFY = cFY != null;
			changeName = cFY;
			break;
		case 3:
			if( width == null )
				return;
			iNWidth = width.getUnit();
			cFWidth = width.getChangeByObjectName();
			bFWidth = cFWidth != null;
			changeName = cFWidth;
			break;
		case 4:
			if( height == null )
				return;
			iNHeight = height.getUnit();
			cFHeight = height.getChangeByObjectName();
			bFHeight = cFHeight != null;
			changeName = cFHeight;
			break;
		case 5:
			if( suppressed == null )
				return;
			bNSuppressed = suppressed.get();
			cFSuppressed = suppressed.getChangeByObjectName();
			bFSuppressed = cFSuppressed != null;
			changeName = cFSuppressed;
			break;
		case 6:
			if( suppressedIfNoRecords == null )
				return;
			bNSuppressedIfNoRecords = suppressedIfNoRecords.get();
			cFSuppressedIfNoRecords = suppressedIfNoRecords.getChangeByObjectName();
			bFSuppressedIfNoRecords = cFSuppressedIfNoRecords != null;
			changeName = cFSuppressedIfNoRecords;
			break;
		case 7:
			if( invisible == null )
				return;
			bNInvisible = invisible.get();
			cFInvisible = invisible.getChangeByObjectName();
			bFInvisible = cFInvisible != null;
			changeName = cFInvisible;
			break;
		case 8:
			if( exportToCSV == null )
				return;
			bNExportToCSV = exportToCSV.get();
			cFExportToCSV = exportToCSV.getChangeByObjectName();
			bFExportToCSV = cFExportToCSV != null;
			changeName = cFExportToCSV;
			break;
		case 9:
			if( exportToXLS == null )
				return;
			bNExportToXLS = exportToXLS.get();
			cFExportToXLS = exportToXLS.getChangeByObjectName();
			bFExportToXLS = cFExportToXLS != null;
			changeName = cFExportToXLS;
			break;
		case 10:
			if( backColor == null )
				return;
			cNBackground = backColor.get();
			cFBackground = backColor.getChangeByObjectName();
			bFBackground = cFBackground != null;
			changeName = cFBackground;
			break;
		case 11:
			if( location == null )
				return;
			// The enumeration's index is what the engine reads as the record location.
			iNRecordLocation = location.intValue();
			cFRecordLocation = location.getChangeByObjectName();
			bFRecordLocation = cFRecordLocation != null;
			changeName = cFRecordLocation;
			break;
		default:
			break;
		}
		// Only a formula-driven property is registered, with its case number. Example: a Width
		// formula "f1" calls addPrimByF("f1", 3).
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

	public void setInt( String name, int value, int unit )
	{
		Integer id = (Integer) TEMPLATE_PRIMS.get( name );
		if( id == null )
		{
			super.setInt( name, value, unit );
			return;
		}
		// Background (case 10) is ignored here and is only set from text by setPrimUnit.
		switch( id.intValue() )
		{
		case 1:
			// The four geometry values go through Unit.upgrade with the unit they were stored in;
			// the flags and RecordLocation are stored as given.
			iNX = Unit.upgrade( value, unit, false );
			break;
		case 2:
			iNY = Unit.upgrade( value, unit, false );
			break;
		case 3:
			iNWidth = Unit.upgrade( value, unit, false );
			break;
		case 4:
			iNHeight = Unit.upgrade( value, unit, false );
			break;
		case 5:
			// Any non-zero value counts as true.
			bNSuppressed = value != 0;
			break;
		case 6:
			bNSuppressedIfNoRecords = value != 0;
			break;
		case 7:
			bNInvisible = value != 0;
			break;
		case 8:
			bNExportToCSV = value != 0;
			break;
		case 9:
			bNExportToXLS = value != 0;
			break;
		case 11:
			iNRecordLocation = value;
			break;
		default:
			break;
		}
	}

	public void setPrimUnit( String name, String value )
	{
		Integer id = (Integer) TEMPLATE_PRIMS.get( name );
		if( id == null )
		{
			super.setPrimUnit( name, value );
			return;
		}
		// Only Background and RecordLocation are read from text; other mirrored names are ignored.
		switch( id.intValue() )
		{
		case 10:
			// MiscTools turns the colour text into a Color.
			cNBackground = MiscTools._mapStringToColor( value );
			break;
		case 11:
			// Text that is not a number makes parseInt throw NumberFormatException out of this
			// method.
			iNRecordLocation = Integer.parseInt( value );
			break;
		default:
			break;
		}
	}

	public void setChangeBy( String name, String value )
	{
		Integer id = (Integer) TEMPLATE_PRIMS.get( name );
		if( id == null )
		{
			super.setChangeBy( name, value );
			return;
		}
		// Marks the property as formula-driven whatever value is, null included.
		switch( id.intValue() )
		{
		case 1:
			bFX = true;
			cFX = value;
			break;
		case 2:
			bFY = true;
			cFY = value;
			break;
		case 3:
			bFWidth = true;
			cFWidth = value;
			break;
		case 4:
			bFHeight = true;
			cFHeight = value;
			break;
		case 5:
			bFSuppressed = true;
			cFSuppressed = value;
			break;
		case 6:
			bFSuppressedIfNoRecords = true;
			cFSuppressedIfNoRecords = value;
			break;
		case 7:
			bFInvisible = true;
			cFInvisible = value;
			break;
		case 8:
			bFExportToCSV = true;
			cFExportToCSV = value;
			break;
		case 9:
			bFExportToXLS = true;
			cFExportToXLS = value;
			break;
		case 10:
			bFBackground = true;
			cFBackground = value;
			break;
		case 11:
			bFRecordLocation = true;
			cFRecordLocation = value;
			break;
		default:
			break;
		}
		// Runs for every mirrored name, after the switch has set the flag and the name.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The superclass writes first, so its primitives come before these eleven on the stream.
		// The eleven follow in a fixed order. A name with no number in list gets the next free
		// short, and each value is written under its number. The return value is where a subclass
		// goes on. Example: super returns 20 and list already has X as 5: X is written as 5, Y
		// gets 20, Width 21 and so on to RecordLocation at 29, and 30 is returned.
		short next = super.writePrim( ind, list, out );
		Short me;
		me = (Short) list.get( "X" );
		if( me == null )
		{
			// next++ hands out the current number and then moves past it, so no two names share a
			// number.
			me = new Short( next++ );
			list.put( "X", me );
		}
		WriterTool.writePrimUnit( me, bFX, iNX, cFX, out, 4 );
		me = (Short) list.get( "Y" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Y", me );
		}
		WriterTool.writePrimUnit( me, bFY, iNY, cFY, out, 4 );
		me = (Short) list.get( "Width" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Width", me );
		}
		WriterTool.writePrimUnit( me, bFWidth, iNWidth, cFWidth, out, 4 );
		me = (Short) list.get( "Height" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Height", me );
		}
		WriterTool.writePrimUnit( me, bFHeight, iNHeight, cFHeight, out, 4 );
		me = (Short) list.get( "Suppressed" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Suppressed", me );
		}
		// The flags use writePrimBool and Background uses writePrimColor, each with the value type
		// that matches its mirror.
		WriterTool.writePrimBool( me, bFSuppressed, bNSuppressed, cFSuppressed, out );
		me = (Short) list.get( "SuppressedIfNoRecords" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "SuppressedIfNoRecords", me );
		}
		WriterTool.writePrimBool( me, bFSuppressedIfNoRecords, bNSuppressedIfNoRecords, cFSuppressedIfNoRecords, out );
		me = (Short) list.get( "Invisible" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Invisible", me );
		}
		WriterTool.writePrimBool( me, bFInvisible, bNInvisible, cFInvisible, out );
		me = (Short) list.get( "ExportToCSV" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "ExportToCSV", me );
		}
		WriterTool.writePrimBool( me, bFExportToCSV, bNExportToCSV, cFExportToCSV, out );
		me = (Short) list.get( "ExportToXLS" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "ExportToXLS", me );
		}
		WriterTool.writePrimBool( me, bFExportToXLS, bNExportToXLS, cFExportToXLS, out );
		me = (Short) list.get( "Background" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Background", me );
		}
		WriterTool.writePrimColor( me, bFBackground, cNBackground, cFBackground, out );
		me = (Short) list.get( "RecordLocation" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "RecordLocation", me );
		}
		WriterTool.writePrimUnit( me, bFRecordLocation, iNRecordLocation, cFRecordLocation, out, 3 );
		return next;
	}

	/** Sets Width and Height from sizes in pixels. */
	public void resize( int widthPixels, int heightPixels )
	{
		// Sets the properties only: iNWidth and iNHeight keep their old values until toPrimitive
		// runs for those names again.
		width.set( widthPixels );
		height.set( heightPixels );
	}

	public int getX( JRObjectResult results )
	{
		// Without a formula, iNX is returned as it is. With one, results.getInt is asked for the
		// value of cFX, with iNX passed along as the default argument.
		return bFX ? results.getInt( cFX, true, iNX ) : iNX;
	}

	/** As getX( results ), the formula read on the record rec. */
	public int getX( JRObjectResult results, Record rec )
	{
		return bFX ? results.getInt( cFX, true, rec, iNX ) : iNX;
	}

	public boolean getXChBy()
	{
		// The ChBy getters report only the formula flag, never the value.
		return bFX;
	}

	public int getY( JRObjectResult results )
	{
		return bFY ? results.getInt( cFY, true, iNY ) : iNY;
	}

	/** As getY( results ), the formula read on the record rec. */
	public int getY( JRObjectResult results, Record rec )
	{
		return bFY ? results.getInt( cFY, true, rec, iNY ) : iNY;
	}

	public boolean getYChBy()
	{
		return bFY;
	}

	public int getWidth( JRObjectResult results )
	{
		return bFWidth ? results.getInt( cFWidth, true, iNWidth ) : iNWidth;
	}

	/** As getWidth( results ), the formula read on the record rec. */
	public int getWidth( JRObjectResult results, Record rec )
	{
		return bFWidth ? results.getInt( cFWidth, true, rec, iNWidth ) : iNWidth;
	}

	public boolean getWidthChBy()
	{
		return bFWidth;
	}

	public int getHeight( JRObjectResult results )
	{
		return bFHeight ? results.getInt( cFHeight, true, iNHeight ) : iNHeight;
	}

	/** As getHeight( results ), the formula read on the record rec. */
	public int getHeight( JRObjectResult results, Record rec )
	{
		return bFHeight ? results.getInt( cFHeight, true, rec, iNHeight ) : iNHeight;
	}

	public boolean getHeightChBy()
	{
		return bFHeight;
	}

	public boolean getSuppressed( JRObjectResult results )
	{
		// The flags follow the same pattern as getX, passing the plain flag to getBoolean as the
		// default.
		return bFSuppressed ? results.getBoolean( cFSuppressed, bNSuppressed ) : bNSuppressed;
	}

	/** As getSuppressed( results ), the formula read on the record rec. */
	public boolean getSuppressed( JRObjectResult results, Record rec )
	{
		return bFSuppressed ? results.getBoolean( cFSuppressed, rec, bNSuppressed ) : bNSuppressed;
	}

	public boolean getSuppressedChBy()
	{
		return bFSuppressed;
	}

	public boolean getSuppressedIfNoRecords( JRObjectResult results )
	{
		return bFSuppressedIfNoRecords ? results.getBoolean( cFSuppressedIfNoRecords, bNSuppressedIfNoRecords ) : bNSuppressedIfNoRecords;
	}

	/** As getSuppressedIfNoRecords( results ), the formula read on the record rec. */
	public boolean getSuppressedIfNoRecords( JRObjectResult results, Record rec )
	{
		return bFSuppressedIfNoRecords ? results.getBoolean( cFSuppressedIfNoRecords, rec, bNSuppressedIfNoRecords ) : bNSuppressedIfNoRecords;
	}

	public boolean getSuppressedIfNoRecordsChBy()
	{
		return bFSuppressedIfNoRecords;
	}

	public boolean getInvisible( JRObjectResult results )
	{
		// Both forms of getInvisible use the same flag, cFInvisible and default; the record form
		// also passes rec.
		return bFInvisible ? results.getBoolean( cFInvisible, bNInvisible ) : bNInvisible;
	}

	/** As getInvisible( results ), the formula read on the record rec. */
	public boolean getInvisible( JRObjectResult results, Record rec )
	{
		return bFInvisible ? results.getBoolean( cFInvisible, rec, bNInvisible ) : bNInvisible;
	}

	public boolean getInvisibleChBy()
	{
		return bFInvisible;
	}

	public boolean getExportToCSV( JRObjectResult results )
	{
		// There is no record form for the export flags; they are read only through the results.
		return bFExportToCSV ? results.getBoolean( cFExportToCSV, bNExportToCSV ) : bNExportToCSV;
	}

	public boolean getExportToCSVChBy()
	{
		return bFExportToCSV;
	}

	public boolean getExportToXLS( JRObjectResult results )
	{
		return bFExportToXLS ? results.getBoolean( cFExportToXLS, bNExportToXLS ) : bNExportToXLS;
	}

	public boolean getExportToXLSChBy()
	{
		return bFExportToXLS;
	}

	public Color getBackground( JRObjectResult results )
	{
		// Without a formula this is cNBackground, which is null when no colour is set.
		return bFBackground ? results.getColor( cFBackground, cNBackground ) : cNBackground;
	}

	public boolean getBackgroundChBy()
	{
		return bFBackground;
	}

	public int getRecordLocation( JRObjectResult results )
	{
		// Unlike the geometry getters, this passes false as getInt's second argument.
		return bFRecordLocation ? results.getInt( cFRecordLocation, false, iNRecordLocation ) : iNRecordLocation;
	}

	public boolean getRecordLocationChBy()
	{
		return bFRecordLocation;
	}


	/**
	 * Neutral defaults for properties other kinds of objects have: 0 for numbers, "" for texts,
	 * black for colours, false for switches and null for the image. Subclasses override the ones
	 * they have.
	 */
	public String getFontFace(JRObjectResult context){ return "";}
	public int getFontSize(JRObjectResult context){ return 0;}
	/**
	 * The column and row indexes default to -1, matching the ColumnIndex and RowIndex properties,
	 * whose default is -1 too.
	 */
	public int getColumnIndex(JRObjectResult context){ return -1; }
	public int getRowIndex(JRObjectResult context){ return -1; }
	public int getColumnNumber(JRObjectResult context){ return 0; }
	public int getRowNumber(JRObjectResult context){ return 0; }
	public boolean getBold(JRObjectResult context){ return false; }
	public boolean getItalic(JRObjectResult context){ return false; }
	public boolean getStrikeOut(JRObjectResult context){ return false; }
	public boolean getWordWrap(JRObjectResult context){ return false; }
	public boolean getShadow(JRObjectResult context){ return false; }
	public boolean getTransWhileToHtml(JRObjectResult context){ return false; }
	public int getMaxWidth(JRObjectResult context){ return 0;}
	public int getBorderWidth(JRObjectResult context){ return 0; }
	public int getTopLine(JRObjectResult context){ return 0;}
	public int getBottomLine(JRObjectResult context){ return 0;}
	public int getLeftLine(JRObjectResult context){ return 0;}
	public int getRightLine(JRObjectResult context){ return 0;}
	public boolean getSuppressedIfNull(JRObjectResult context){ return false; }
	public int getAlignment(JRObjectResult context){ return 0; }
	public boolean getSuppressedIfNull(JRObjectResult context, Record r){ return false; }
	public Color getPatternColor( JRObjectResult context ){ return Color.black; }
	public int getPatternStyle( JRObjectResult context ){ return 0; }
	public Color getForeground(JRObjectResult context){ return Color.black; }
	public String getFormat(JRObjectResult context,Record r){ return "";}
	public String getFormat(JRObjectResult context){ return "";}
	public String getDisplayNull(JRObjectResult context){ return "";}
	public String getDisplayNull(JRObjectResult context, Record r){ return ""; }
	public boolean getIsXHeader(JRObjectResult context){ return false; }
	public boolean getSuppressAggreate(JRObjectResult context){ return false; }
	public boolean getAutoFit(JRObjectResult context){ return false; }
	public String getColumnName(JRObjectResult context){ return "";}
	public String getText(JRObjectResult context){ return "";}
	public String getText(JRObjectResult context, Record r){ return ""; }
	public int getFieldType(JRObjectResult context){ return 0; }
	public Color getBorderColor(JRObjectResult context){ return Color.black; }
	public String getParameter(JRObjectResult context){ return ""; }
	public int getDepth(JRObjectResult context){ return 0; }
	public int getTopAttachPosX(JRObjectResult context){return 0;}
	public int getTopAttachPosY(JRObjectResult context){return 0;}
	public int getBottomAttachPosX(JRObjectResult context){return 0;}
	public int getBottomAttachPosY(JRObjectResult context){return 0;}
	public int getRecordsPerPage(JRObjectResult context){return 0;}
	public int getMaxPageNumber(JRObjectResult context){return 0;}
	public String getQueryName(JRObjectResult context){return "";}
	public String getDataSourceName(JRObjectResult context){return "";}
	public String getSqlStatement(JRObjectResult context){return "";}
	public Image getImg(JRObjectResult context){return null;}
	public boolean getHasBorder(JRObjectResult context){return false; }
	public int getHorizontalGap(JRObjectResult context){return 0; }
	public int getVerticalGap(JRObjectResult context){return 0; }
	public int getBoundaryValue(JRObjectResult context){return 0; }
	public boolean getShowBorder(JRObjectResult context){return false; }
	public Color getShadowColor(JRObjectResult context){return Color.black; }
	public String getRtfFile(JRObjectResult context){return "";}
	public int getXDepth(JRObjectResult context){return 0;}
	public int getYDepth(JRObjectResult context){return 0;}
	public int getIndex(JRObjectResult context){return 0;}
	public Color getFillColor(JRObjectResult context){return Color.black;}
	public String getOrderby(JRObjectResult context){return "";}
	public int getSortOrder(JRObjectResult context){return 0;}
	public String getGroup(JRObjectResult context){return "";}
	public Color getLineColor(JRObjectResult context){return Color.black;}
	public int getLineStyle(JRObjectResult context){return 0;}
	public int getLineWidth(JRObjectResult context){return 0;}
	public int getBorderStyle(JRObjectResult context){return 0;}
	public int getGroupNumber(JRObjectResult context){return 0;}
	public int getStartAngle(JRObjectResult context){ return 0; }
	public int getArcAngle(JRObjectResult context){return 0;}
	public int getCornerFactor(JRObjectResult context){return 0;}
	public boolean getOnNewPage(JRObjectResult context){ return false; }
	public boolean getCanCrossPage(JRObjectResult context){ return false; }
	public boolean getSuppressBlankSection(JRObjectResult context){ return false; }
	public boolean getFillWholePage(JRObjectResult context){ return false; }
	public boolean getSuppressEmpty(JRObjectResult context){ return false; }
	public boolean getAutoSize(JRObjectResult context){ return false; }
	public boolean getVerticalLayout(JRObjectResult context){ return false; }
	public boolean getRowTotalOnTop(JRObjectResult context){ return false; }
	public boolean getColumnTotalOnLeft(JRObjectResult context){ return false; }
	public boolean getRepeatRowHeader(JRObjectResult context){ return false; }
	public boolean getAvoidOrphanHeader(JRObjectResult context){ return false; }
	public boolean getRepeat(JRObjectResult context){ return false; }
	public boolean getSuppressInLastPage(JRObjectResult context){ return false; }
	public boolean getToBottom(JRObjectResult context){ return false; }
	public String getAlt(JRObjectResult context){return "";}
	public String getAlt(JRObjectResult context, Record r){ return ""; }
	public boolean getCacheSection(JRObjectResult context){ return false; }
	/**
	 * All these ChBy defaults report that no formula drives the property.
	 */
	public boolean getShadowChBy(){return false;}
	public boolean getFontFaceChBy(){return false;}
	public boolean getFontSizeChBy(){return false;}
	public boolean getBoldChBy(){return false;}
	public boolean getItalicChBy(){return false;}
	public boolean getStrikeOutChBy(){return false;}
	public boolean getUnderlineChBy(){return false;}
	public boolean getBorderWidthChBy(){return false;}
	public boolean getForegroundChBy(){return false;}
	public boolean getAlignmentChBy(){return false;}
	public boolean getTopLineChBy(){return false;}
	public boolean getBottomLineChBy(){return false;}
	public boolean getLeftLineChBy(){return false;}
	public boolean getRightLineChBy(){return false;}
	public boolean getBorderColorChBy(){return false;}
	public boolean getPictureNameChBy(){return false;}
	public boolean getShadowColorChBy(){return false;}
	public boolean getLineColorChBy(){return false;}
	public boolean getLineStyleChBy(){return false;}
	public boolean getBorderStyleChBy(){return false;}
	public boolean getColumnNameChBy(){return false;}
	public boolean getOrderbyChBy(){return false;}
	public boolean getMainColumnChBy(){return false;}
	public boolean getRelativeFieldChBy(){return false;}
	public boolean getParameterChBy(){return false;}
	public String getLabel(JRObjectResult context){return "";}
	public boolean getUnderlay(JRObjectResult context){return false;}
	public boolean getShowBottomLine(JRObjectResult context){return false;}
	public boolean getTileDetailSection(JRObjectResult context){return false;}
	public boolean getTileHorizontal(JRObjectResult context){return false;}
	public boolean getEmbedded(JRObjectResult context){return false;}
	public String getReport(JRObjectResult context){return "";}
	public boolean getUnderline( JRObjectResult context ){ return false; }
	public boolean getKeepGroupTogether( JRObjectResult context ){ return false; }
	/**
	 * getTopN and getSpecialFunc default to -1, unlike most other number defaults here, which are
	 * 0.
	 */
	public int getTopN( JRObjectResult context ){ return -1; }
	public int getGroupType( JRObjectResult context ){ return 0; }
	public String getOthersName( JRObjectResult context ){ return ""; }
	public String getGroupBy( JRObjectResult context ){ return ""; }
	public String getGroupOrder( JRObjectResult context ){ return ""; }
	public int getSpecialFunc( JRObjectResult context ){ return -1; }
	public boolean getNeedTopN( JRObjectResult context ){ return false; }
	public boolean getKeepOthers( JRObjectResult context ){ return false; }
	public String getGrant( JRObjectResult context ){ return ""; }
	public boolean getCascade( JRObjectResult context ){ return false; }
	public boolean getRepeatWhileGF( JRObjectResult context ){ return false; }
	public String getGroupMask( JRObjectResult context ){ return ""; }
}
