/*
 * Holds an ordered list of dimension qualify names, where a name's position gives its level: the
 * next name is one level down and the previous one level up. The list is stored in a JetVector
 * property called Dimensions, and setDimensions, removeDimension and copy change or duplicate it.
 * isSimilar compares two hierarchies by their dimension names without regard to order or case.
 */
package jet.universe.businesslogic.impl;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetVector;
import jet.universe.businesslogic.BLException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.HierarchyInfo;

public class Hierarchy extends BLNodeImpl implements HierarchyInfo {
	private JetVector dimensions = new JetVector( this, "Dimensions");
		
	public Hierarchy()
	{
		super();
		this.setElementType( HIERRACHY );
	}
	/**
	 * A null array leaves the current dimensions untouched; any other array replaces them all.
	 */
	public void setDimensions( String[] dim )
	{
		if( dim == null )
			return;
		
		dimensions.clear();
		for( int i = 0; i < dim.length; i++ )
			dimensions.add( dim[i]);
	}
	public String[] getDimensionQualifyNames()
	{
		return dimensions.toStringArray();
	}
	/**
	 * Lookup uses equals, so it is case-sensitive; for [Year, Quarter, Month], Quarter gives
	 * Month, while Month and any unknown name give null.
	 */
	public String getDownLevelDimQualifyName( String dimQualifyName )
	{
		String down = null;
		Vector l = dimensions.get();
		int index = l.indexOf( dimQualifyName );
		if( index != -1 && index+1 < l.size() )
			down = (String)l.get( index + 1);
		
		return down;
	}
	/**
	 * For [Year, Quarter, Month], Quarter gives Year; Year (index 0) and unknown names (index -1)
	 * give null.
	 */
	public String getUpLevelDimQualifyName( String dimQualifyName )
	{
		String up = null;
		Vector l = dimensions.get();
		int index = l.indexOf( dimQualifyName );
		if( index > 0 )
			up = (String)l.get( index - 1);
		return up;
	}
	public boolean containsDimension( String dimQualifyName )
	{
		boolean result = false;
		Vector l = dimensions.get();
		int index = l.indexOf( dimQualifyName );
		if( index != -1 )
			result = true;
		
		return result;
	}
	public void removeDimension( String dimQualifyName )
	{
		dimensions.remove( dimQualifyName );
	}
	/**
	 * If setting the name fails, the trace is printed and the copy is still returned, carrying its
	 * dimensions.
	 */
	public HierarchyInfo copy()
	{
		Hierarchy nh = new Hierarchy();
		try {
			nh.setName( this.getName() );
		} catch (BLException e) {
			e.printStackTrace();
		}
		String[] names = this.dimensions.toStringArray();
		for( int i = 0; i < names.length; i++ )
		{
			nh.dimensions.add( names[i] );
		}
		return nh;
	}
	/**
	 * Lists of equal length match when every name here appears somewhere in the other list,
	 * ignoring case, so [A, B] and [b, a] are similar.
	 */
	public boolean isSimilar( BLNode anNode )
	{
		if( !super.isSimilar( anNode ) )
			return false;
		
		HierarchyInfo hi = (HierarchyInfo)anNode;
		
		String[] names1 = this.getDimensionQualifyNames();
		String[] names2 = hi.getDimensionQualifyNames();
		
		if( names1.length != names2.length )
			return false;
		
		for( int j= 0; j < names1.length; j++ )
		{
			String s1 = names1[j];
			boolean existed = false;
			for( int k= 0; k < names2.length; k++ )
			{
				String s2 = names2[k];
				if( s1.equalsIgnoreCase( s2 ) )
					existed = true;
			}
			if( !existed )
				return false;
		}
		return true;
	}
	/**
	 * prefix for the name of an instance of this class. 
	 */
	public String getInstancePrefix()
	{
		return "Hierarchy";
	}
	
	/**
	 * Maps property names to positions 0 to 3, shared by all hierarchies.
	 */
	static final private HashMap indexMap = new HashMap(4);
	static
	{
		indexMap.put("name", new Integer(0));
		indexMap.put("BLElementType", new Integer(1));
		indexMap.put("Description", new Integer(2));
		indexMap.put("Dimensions", new Integer(3));
	}	
	public HashMap getIndecialMap()
	{
		return Hierarchy.indexMap;
	}
}
