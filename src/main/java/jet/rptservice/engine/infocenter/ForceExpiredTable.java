/*
 * Keeps an ordered list of data container instance names to expire, each marked as holding or not.
 * Entries are unique by name: insert skips a name already present, so the first holding flag given
 * for a name is kept.
 */
package jet.rptservice.engine.infocenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ForceExpiredTable
{
	public class Element
	{
		private String dcInsName;
		private boolean holding = false;
		Element( String dcInsName, boolean holding )
		{
			this.dcInsName = dcInsName;
			this.holding   = holding;
		}
		public int hashCode()
		{
			if ( this.dcInsName != null )
				return dcInsName.hashCode();
			else
				return super.hashCode();
		}
		
		/**
		 * Only the name counts, and the holding flag is ignored; an element with a null name
		 * equals no other element, only itself.
		 */
		public boolean equals(Object o) {
	        if (this == o) {
	            return true;
	        }
	        
	        if (o == null) {
	            return false;
	        }

	        if (getClass() != o.getClass()) {
	            return false;
	        }

	        final Element other = (Element) o;
	        
	        if ( dcInsName == null || other.dcInsName == null )
	        	return false;
	        else
		        return dcInsName.equals(other.dcInsName);
		}
		
		public String getDcInsName()
		{
			return this.dcInsName;
		}
		
		public boolean isHolding()
		{
			return this.holding;
		}
	}
	
	private List elements = null;
	
	public ForceExpiredTable( )
	{
		elements = new ArrayList();
	}
	
	public void addDataContainer( String containerInstName )
	{
		this.insert( containerInstName, false );
	}
	
	public void addDataContainer( String containerInstName, boolean holding )
	{
		this.insert( containerInstName, holding );
	}
	
	/**
	 * Null names are refused; adding "a" first with holding false and then with true leaves one
	 * entry with holding false.
	 */
	private void insert( String containerInstName, boolean holding )
	{
		if (containerInstName == null) 
		{
             throw new NullPointerException("error:data container instance name is null!!");
        }   
		
		Element e = new Element( containerInstName, holding); 
		if ( ! this.elements.contains( e ) )
			this.elements.add( e );
	}
	
	//获得需要强行Expire的数据容器的名称
	public List getExpiredDataContainers( )
	{
		// Builds a new list of names in insertion order, so callers may change it freely.
		List expiredContainers = new LinkedList();
		int len = this.elements.size();
		for ( int i=0; i<len; i++ )
			expiredContainers.add( ((Element)elements.get(i)).dcInsName );
		return expiredContainers;
	}
	
	//获得Expired的DataContainer,包括持有的
	public List getExpiredDataContainersEx( )
	{
		// Returns the internal list itself, so changes made through it change this table.
		return elements;
	}

	public void clearFET()
	{
	    this.elements.clear();
	}	
}
