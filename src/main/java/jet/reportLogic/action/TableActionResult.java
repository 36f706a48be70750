/*
 * Collects what a table edit produced for its caller: added and deleted column indexes, each kept
 * once; fields and titles keyed by int row; per row, a Vector of fields to add; and group info
 * keyed by group name plus special function. The getters hand out the live collections, so the
 * caller sees later additions and can change them.
 */
package jet.reportLogic.action;

import com.mirevo.dataservice.util.IntKeyHashtable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.util.IntVector;

public class TableActionResult extends ActionResult
{	
	private IntVector addedClmIndex = new IntVector( 0 );
	private IntKeyHashtable fields = new IntKeyHashtable( 10 );
	private IntKeyHashtable titles = new IntKeyHashtable( 10 );
	private IntVector deletedClmIndex = new IntVector( 0 );
	private Hashtable resetGroupMap = new Hashtable( 0 );
	private Hashtable addingFldsMap = new Hashtable( 0 );

	public IntVector getAddedClmIndex()
	{
		return this.addedClmIndex;
	}

	/**
	 * The contains check keeps each index once: adding 3 twice leaves one entry, and
	 * first-insertion order is kept.
	 */
	public void addAddedClmIndex( int addedClmIndex )
	{
		if ( !this.addedClmIndex.contains( addedClmIndex ) )
			this.addedClmIndex.addElement( addedClmIndex );
	}

	public IntVector getDeletedClmIndex()
	{
		return this.deletedClmIndex;
	}

	/**
	 * The same single-entry rule as for added columns applies here.
	 */
	public void addDeletedClmIndex( int deletedClmIndex )
	{
		if ( !this.deletedClmIndex.contains( deletedClmIndex ) )
			this.deletedClmIndex.addElement( deletedClmIndex );
	}

	public IntKeyHashtable getFields()
	{
		return this.fields;
	}

	public void putField( int row, Object field )
	{
		this.fields.put( row, field );
	}

	public Object getField( int row )
	{
		return this.fields.get( row );
	}

	public IntKeyHashtable getTitles()
	{
		return this.titles;
	}

	public void putTitle( int row, Object title )
	{
		this.titles.put( row, title );
	}
	
	public Object getTitle( int row )
	{
		return this.titles.get( row );
	}
	
	/**
	 * The fields to add to a row of the table (the row object to a Vector of fields); they go
	 * into the row's first cell.
	 */
	public Hashtable getAddingFldsMap()
	{
		return this.addingFldsMap;
	}

	/**
	 * The first field for a row creates its Vector, and later ones are appended in call order; as
	 * a Hashtable key, a null row throws NullPointerException.
	 */
	public void putAddingFlds( Object row, Object field )
	{
		Vector fields = (Vector) this.addingFldsMap.get( row );
		if ( fields == null )
		{
			fields = new Vector();
			this.addingFldsMap.put( row, fields );
		}
		fields.add( field );
	}

	public Hashtable getResetGroupMap()
	{
		return this.resetGroupMap;
	}
	
	/**
	 * GroupKey does not override equals or hashCode, so each call adds a separate entry even for a
	 * name and function already stored; lookups therefore go through the scan in
	 * getResetGroupInfo.
	 */
	public void putResetGroupMap( String groupName, SpecialFunction function, GroupInfo groupInfo )
	{
		this.resetGroupMap.put( new GroupKey( groupName, function ), groupInfo );
	}
	
	/**
	 * Scans every key and returns the first whose name matches ignoring case and whose function
	 * matches, or null if none does; with several matching entries, which one is returned depends
	 * on Hashtable enumeration order.
	 */
	public GroupInfo getResetGroupInfo( String groupName, SpecialFunction sFunction )
	{
		if ( this.resetGroupMap == null )
			return null;
		
		GroupKey groupKey = null;
		Enumeration keys = this.resetGroupMap.keys();
		
		while ( keys.hasMoreElements() )
		{
			groupKey = (GroupKey) keys.nextElement();
			
			if ( groupKey.getKey().equalsIgnoreCase( groupName ) )
			{
				SpecialFunction sFunction2 = groupKey.getFunction();
				
				// Functions match when both are non-null and equal, or when both are null; for
				// example a stored ("Dept", f) matches a lookup of ("dept", f) but not ("dept",
				// null).
				if ( ( ( sFunction2 != null ) && ( sFunction != null ) && sFunction2.equals( sFunction ) ) || ( ( sFunction2 == null ) && ( sFunction == null ) ) )
					return (GroupInfo) resetGroupMap.get( groupKey );
			}
		}
		
		return null;
	}
	
	/**
	 * Pairs a group name with an optional special function; since equality is by identity, it only
	 * works as a key through the linear scan above.
	 */
	class GroupKey
	{
		String key = "";
		SpecialFunction function = null;
		
		GroupKey( String key, SpecialFunction function )
		{
			this.key = key;
			this.function = function;
		}
		
		String getKey()
		{
			return this.key;
		}
		
		SpecialFunction getFunction()
		{
			return this.function;
		}
	}
}
