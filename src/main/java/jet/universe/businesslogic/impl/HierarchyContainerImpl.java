/*
 * Stores hierarchies as named children of a business logic container and offers typed access to
 * them. Adding, removing and looking up by name go to the inherited child methods, and
 * addHierarchy passes on the duplicate-name exception. getHierarchies selects the hierarchies
 * whose dimension list contains a given name, and isSimilar compares two containers by their full
 * hierarchy lists.
 */
package jet.universe.businesslogic.impl;

import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.HierarchyContainer;
import jet.universe.businesslogic.HierarchyInfo;

public class HierarchyContainerImpl extends BLContainerImpl implements HierarchyContainer {

	public HierarchyContainerImpl()
	{
		super();
		this.setElementType( HIERRACHYCONTAINER );
	}
	/**
	 * Every child is cast to HierarchyInfo, so a child of another type makes this throw
	 * ClassCastException.
	 */
	public HierarchyInfo[] getAllHierarchies()
	{
		BLNode[] children = this.getBLChildren();
		int count = children.length;
		HierarchyInfo[] hierarchies = new HierarchyInfo[count];
		for( int i = 0; i < count; i++ )
		{
			hierarchies[i] = (HierarchyInfo)children[i];
		}
		return hierarchies;
	}
	public void addHierarchy( HierarchyInfo anHierarchy ) throws BLDupleNameException
	{
		this.addChild( anHierarchy );
	}
	public HierarchyInfo removeHierarchy( String aHierarchyName )
	{
		return (HierarchyInfo)this.removeChildByName( aHierarchyName );
	}
	public HierarchyInfo getHierarchy( String aHierarchyName )
	{
		return (HierarchyInfo)this.getChildByName( aHierarchyName );
	}
	/**
	 * Fills an array sized for all hierarchies, then trims it to the matches; with three
	 * hierarchies of which two contain the dimension, a two-element array is returned, and with
	 * none an empty one.
	 */
	public HierarchyInfo[] getHierarchies( String dimQualifyName )
	{
		HierarchyInfo[] nodes = this.getAllHierarchies();
		HierarchyInfo[] containedHierarchies = new HierarchyInfo[ nodes.length ];
		int count = 0;
		for( int i = 0; i < nodes.length; i++ )
		{
			if( nodes[i].containsDimension( dimQualifyName) )
			{
				containedHierarchies[count] = nodes[i];
				count++;
			}
		}
		HierarchyInfo[] retv = new HierarchyInfo[count];
		System.arraycopy( containedHierarchies, 0, retv, 0, count );
		return retv;
	}
	/**
	 * After the inherited checks pass, the two containers' hierarchy arrays are compared with
	 * BLNodeImpl.isSimilar.
	 */
	public boolean isSimilar( BLNode anNode )
	{
		if( !super.isSimilar( anNode) )
			return false;
		
		HierarchyContainer hc = (HierarchyContainer)anNode;
		
		return BLNodeImpl.isSimilar( this.getAllHierarchies(), hc.getAllHierarchies() );
	}
	/**
	 * prefix for the name of an instance of this class. 
	 */
	public String getInstancePrefix()
	{
		return "HierarchyContainerImpl";
	}
}
