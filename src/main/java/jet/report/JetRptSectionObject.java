/*
 * Holds the properties of a banded object, each a Jet property bound to this object by name, and
 * finds the panels beneath it in its child tree. firstChild looks only at direct children and
 * serves the page panel and column layout lookups. descendants walks the whole subtree breadth
 * first and serves the sections, group panels and shapes. Nested banded objects are listed when
 * they match but never entered, so their own sections and groups stay out of this object's lists,
 * and isSecurity builds on getGroupPanels.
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
import jet.controls.JetObject;
import jet.controls.JetContainable;
import java.awt.Rectangle;

/**
 * A banded object: a section page panel with its page, section, group and detail panels, bound
 * to a data set, with its own sorting, selection of the top records and style.
 */
public class JetRptSectionObject extends JetRptDataContainer
{
	public JetBoolean horizontal;
	public JetBoolean cache;
	public JetString noRecordTip;
	/** The instance name, as the property Name_. */
	public JetString instName;
	public JetBoolean compressIfNoRecord;
	public JetBoolean showSubHeaderFooter;
	public JetColumnVector sortBy;
	public JetVector sortOrder;
	public JetVector branch;
	public JetEnumeration selectType;
	public JetNumber selectN;
	public JetNumber selectStartPosition;
	public JetString styleFile;
	public JetBoolean styleInherit;
	public JetVector styleList;
	/** Whether the object is left out when its query gives no records. */
	public JetBoolean suppressEmpty;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// indecialMap gives each name its index in this array, from Horizontal as 0 to StyleList
		// as 13; propGroups puts the style and data properties into the Style and Data groups
		// returned when editable.
		String[] names = { "Horizontal", "Cache", "NoRecordTip", "CompressIfNoRecord", "ShowSubHeaderFooter", "SortBy", "SortOrder", "Branch", "SelectType", "SelectN", "SelectStartPosition", "StyleFile", "StyleInherit", "StyleList" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vStyle = new Vector();
		vStyle.add( "StyleFile" );
		vStyle.add( "StyleInherit" );
		vStyle.add( "StyleList" );
		propGroups.put( "Style", vStyle );
		Vector vData = new Vector();
		vData.add( "SortBy" );
		vData.add( "SortOrder" );
		vData.add( "SelectType" );
		vData.add( "SelectN" );
		vData.add( "SelectStartPosition" );
		propGroups.put( "Data", vData );
	}

	public JetRptSectionObject()
	{
		horizontal = new JetBoolean( this, "Horizontal", false );
		cache = new JetBoolean( this, "Cache", true );
		noRecordTip = new JetString( this, "NoRecordTip" );
		compressIfNoRecord = new JetBoolean( this, "CompressIfNoRecord", false );
		showSubHeaderFooter = new JetBoolean( this, "ShowSubHeaderFooter", false );
		sortBy = new JetColumnVector( this, "SortBy" );
		sortOrder = new JetVector( this, "SortOrder" );
		branch = new JetVector( this, "Branch" );
		selectType = new JetEnumeration( this, "SelectType", 87 );
		selectN = new JetNumber( this, "SelectN", -1 );
		selectStartPosition = new JetNumber( this, "SelectStartPosition", 1 );
		styleFile = new JetString( this, "StyleFile" );
		styleInherit = new JetBoolean( this, "StyleInherit", true );
		styleList = new JetVector( this, "StyleList" );
		// SelectType is then set to 0, and anchor, a superclass property, is turned on for every
		// banded object.
		selectType.set( new Integer( 0 ) );
		anchor.set( true );
		instName = new JetString( this, "Name_" );
		suppressEmpty = new JetBoolean( this, "SuppressEmpty", false );
		setObjectType( 45 );
	}

	/**
	 * Copies the name into the Name_ property, as a group panel does: a table of contents entry
	 * of the object is named by it.
	 */
	public String getInstName()
	{
		String name = super.getInstName();
		if( instName != null )
			instName.set( name );
		return name;
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "Banded";
	}

	private Object firstChild( Class type )
	{
		Vector v = getChildren();
		for( int i = 0; i < v.size(); i++ )
		{
			if( type.isInstance( v.elementAt( i ) ) )
				return v.elementAt( i );
		}
		return null;
	}

	private Vector descendants( Class type )
	{
		Vector result = new Vector();
		Vector todo = new Vector( getChildren() );
		while( !todo.isEmpty() )
		{
			Object o = todo.remove( 0 );
			if( type.isInstance( o ) )
				result.addElement( o );
			// A nested banded object may itself be collected, but its children are not queued.
			if( o instanceof JetContainable && !(o instanceof JetRptSectionObject) )
				todo.addAll( ((JetContainable) o).getChildren() );
		}
		return result;
	}

	/** The page panel holding the sections of this object. */
	public JetRptSectionPagePanel getPage()
	{
		return (JetRptSectionPagePanel) firstChild( JetRptSectionPagePanel.class );
	}

	/** The column layout of this object, or null when it is not laid out in columns. */
	public JetRptSectionColumnInfo getSectionColumnInfo()
	{
		return (JetRptSectionColumnInfo) firstChild( JetRptSectionColumnInfo.class );
	}

	/** Every section of this object, in tree order. */
	public Vector getSections()
	{
		return descendants( JetRptSection.class );
	}

	/** Every group panel of this object, in tree order. */
	public Vector getGroupPanels()
	{
		return descendants( JetRptGroupPanel.class );
	}

	/** Every shape (line, box, oval, arc, round box) in the sections of this object. */
	public Vector getGeometryObjects()
	{
		Vector shapes = descendants( JetRptGeometryObject.class );
		// Walks backwards so that removing an element does not shift the elements not yet checked;
		// only objects whose type has bit 0x10 set are kept.
		for( int i = shapes.size() - 1; i >= 0; i-- )
		{
			if( (((JetRptGeometryObject) shapes.elementAt( i )).getObjectType() & 0x10) == 0 )
				shapes.removeElementAt( i );
		}
		return shapes;
	}

	/** True when one of the groups of this object is secured. */
	public boolean isSecurity()
	{
		// Stops at the first secured group; with no group panels the result is false.
		Vector v = getGroupPanels();
		for( int i = 0; i < v.size(); i++ )
		{
			if( ((JetRptGroupPanel) v.elementAt( i )).isSecurity() )
				return true;
		}
		return false;
	}


}
