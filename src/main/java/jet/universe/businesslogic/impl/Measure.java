/*
 * A measure data element with an aggregation function string and an ordered list of
 * DetailInformation children kept in informationList. That one list backs both the business logic
 * child methods and the JetContainable methods, and all name lookups go through getChildByName,
 * which ignores case. addInfo refuses a name that is already used, and copy builds a new measure
 * with copied properties and copied details.
 */
package jet.universe.businesslogic.impl;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.MeasureInfo;

public class Measure extends DataElement implements MeasureInfo, JetContainable {
	
	JetString aggFunctionProperty;
	/**
	 * Backs getBLChildren, getChildren and every name lookup, and keeps insertion order.
	 */
	Vector informationList=new Vector();
	
	public Measure ()
	{
		this.setElementType(MEASURE);
		aggFunctionProperty = new JetString(this,"AggregationFunction");
	}
	/**
	 * return all details of this object
	 */
	public DetailInformation[] getInformations()
	{
		BLNode[] children = this.getBLChildren();
		int count = children.length;
		DetailInformation[] informations = new DetailInformation[count];
		for( int i = 0; i < count; i++ )
		{
			informations[i] = (DetailInformation)children[i];
		}
		return informations;
	}
	/**
	 * Each detail is copied on its own; one whose name collides is reported by a printed trace and
	 * left out of the copy.
	 */
	public MeasureInfo copy()
	{
		Measure nm = new Measure();
		copyProperties(nm, this);
		
		DetailInformation[] infos = this.getInformations();
		for( int i = 0; i < infos.length; i++ )
		{
			DetailInformation nInfo = infos[i].copy();
			try {
				nm.addInfo( nInfo );
			} catch (BLDupleNameException e) {
				e.printStackTrace();
			}
		}
		
		return (MeasureInfo)nm;
	}
	/**
	 * Names are compared ignoring case, so an existing Total blocks TOTAL.
	 */
	public DetailInformation addInfo( DetailInformation anInfo  ) throws BLDupleNameException
	{
		if( this.isUsedName( anInfo.getName() ) )			
			throw new BLDupleNameException( anInfo.getName() );
		
		informationList.add( anInfo );
		anInfo.setBLParent(this);
		return anInfo;
	}
	/**
	 * The detail's parent is cleared before it leaves the list; null is returned when no name
	 * matches.
	 */
	public DetailInformation removeInfoByName( String infoName )
	{
		DetailInformation child =(DetailInformation)this.getChildByName( infoName );
		if( child != null )
		{
			child.setBLParent( null );
			informationList.remove( child);
		}
		return child;
	}
	public DetailInformation getInfoByName( String infoName )
	{
		return (DetailInformation) this.getChildByName( infoName );
	}
	/**
	 * Returns a new array, so changing it does not change the list.
	 */
	public BLNode[] getBLChildren()
	{
		int size = informationList.size();
		Enumeration e = informationList.elements();
		BLNode[] children = new BLNode[ size ];
		int i = 0;
		while( e.hasMoreElements() )
		{
			children[i] = (BLNode)e.nextElement();
			i++;
		}
		return children;
	}
	public boolean isUsedName( String name )
	{
		BLNode node = this.getChildByName( name );
		boolean used = false;
		if( node != null )
			used = true;
		
		return used;
	}
	/**
	 * Returns the first detail whose name matches ignoring case; a null name matches nothing,
	 * because equalsIgnoreCase(null) is false.
	 */
	public BLNode getChildByName( String name )
	{
		BLNode oResult = null;
		Iterator iterator =informationList.iterator();
		while(iterator.hasNext())
		{
			BLNode anInfo = (BLNode)iterator.next();
			if( anInfo.getName().equalsIgnoreCase( name ) )
			{
				oResult = anInfo;
				break;
			}
		}
		return oResult;
	}
	/**
	 * Clears each detail's business logic parent before emptying the list, and returns the removed
	 * details.
	 */
	public BLNode[] removeChildren()
	{
		BLNode[] children = this.getBLChildren();
		for( int i = 0; i < children.length; i++ )
		{
			children[i].setBLParent( null );
		}
		this.informationList.clear();
		return children;
	}
	public BLNode removeChildByName(String childName)
	{
		return removeInfoByName( childName );
	}
	
	/**
	 * Appends without the name check that addInfo makes and sets the Jet parent, not the business
	 * logic parent.
	 */
	public JetObject add( JetObject detail )
	{
		detail.setParent( this );
		this.informationList.add( detail );
		return detail;
	}
	/**
	 * Returns null when the argument is not a DetailInfo or when no detail has its name.
	 */
	public JetObject remove( JetObject detail)
	{
		DetailInfo result = null;
		if( detail instanceof DetailInfo )
		{
			result = (DetailInfo)this.removeInfoByName(((DetailInfo)detail).getName() );			
		}
		return result;
	}
	public void broadcast( JetObject obj, int cmd )
	{
		
	}
	public Vector getChildren()
	{
		return this.informationList;
	}
	/**
	 * Empties the list without clearing the details' parents, which removeChildren does.
	 */
	public void clear() {
		this.informationList.clear();
	}	
	/**
	 * Once the inherited checks pass, the two measures' detail arrays are compared with
	 * BLNodeImpl.isSimilar.
	 */
	public boolean isSimilar( BLNode aNode)
	{
		if( !super.isSimilar( aNode) )
			return false;
		
		MeasureInfo mi = (MeasureInfo)aNode;
		return BLNodeImpl.isSimilar( this.getInformations(), mi.getInformations() );
	}
	
	public void setAggFunction( String aggFunction )
	{
		aggFunctionProperty.set(aggFunction);
	}
	public String getAggFunction( )
	{
		return aggFunctionProperty.get();
	}
	/**
	 * prefix for the name of an instance of this class. 
	 */
	public String getInstancePrefix()
	{
		return "Measure";
	}
	/**
	 * Maps seven property names to positions 0 to 6, shared by all measures.
	 */
	static final private HashMap indexMap = new HashMap(7);
	static
	{
		indexMap.put("name", new Integer(0));
		indexMap.put("AggregationFunction", new Integer(1));
		indexMap.put("BLElementType", new Integer(2));
		indexMap.put("Description", new Integer(3));
		indexMap.put("DisplayName", new Integer(4));
		indexMap.put("Prompt", new Integer(5));
		indexMap.put("RefMappingName", new Integer(6));
	}
	public HashMap getIndecialMap()
	{
		return indexMap;
	}
}
