/*
 * Keeps at most one filter expression and converts it to and from the data engine's IExpression
 * form. setFilter turns an IExpression into a UFilterExpression and stores it through add, which
 * replaces any earlier one. getFilter checks that every name the stored expression references can
 * be resolved, then converts it back. The nearest JetUDatabase above the business logic, and its
 * universe, are found the first time they are needed and cached in fields shared by getFilter,
 * validateExpression and the two getReferred methods.
 */
package jet.universe.businesslogic.impl;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.universe.JetUDatabase;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.filter.UFilterExpression;
import jet.universe.businesslogic.filter.convert.IExpression2Jet;
import jet.universe.businesslogic.filter.convert.Jet2IExpression;

public class FilterImpl extends BLNodeImpl implements FilterInfo, JetContainable{
	private JetString titleProperty = new JetString(this,"title");
	private IExpression2Jet iExpressionToJet;
	private Jet2IExpression jetToIExpression;
	
	protected FilterImpl()
	{
		super();
		// Registers the title string as a property of this node; getTitle and setTitle read and
		// write through it.
		this.addProperty(this.titleProperty);
		iExpressionToJet = new IExpression2Jet();
		jetToIExpression = new Jet2IExpression();
	}
	private BusinessLogic findBusinessLogic()  
	{
		return ((BusinessLogic)this.getBusinessLogic());
	}
	/**
	 * Starts at the business logic's parent and walks up until it finds a JetUDatabase, returning
	 * null if none is found; each parent on the way must be a JetObject for the cast to hold.
	 */
	private JetUDatabase findDatabase( )  
	{
		JetContainable parent = findBusinessLogic().getParent();
		while( parent != null )
		{
			if( parent instanceof JetUDatabase )
				return (JetUDatabase)parent;
			
			parent = ((JetObject)parent).getParent();
		}
		return null;
	}
	private Vector filterExpressions = new Vector();
	private JetUUniverse universe;
	private JetUDatabase database;
	/**
	 * Called lazily whenever database is still null; it needs a JetUDatabase ancestor, because
	 * getUniverse is called on the result.
	 */
	private void initDatabase( )
	{
		database = findDatabase();
		universe = database.getUniverse();
	}
	/**
	 * For name SALES in a filter titled Top this yields: 'SALES' in Filter 'Top' can't be found.
	 */
	private String unresolvedNameMessage( String name )
	{
		return new StringBuffer()
		.append("'")
		.append(name)
		.append("' in Filter '")
		.append(this.getTitle())
		.append("' can't be found")
		.toString();
	}
	
	/**
	 * Returns an empty string when every name resolves, otherwise one message per unresolved name
	 * joined by newlines; mapping names are looked up upper-cased in the database, qualify names
	 * in the business logic.
	 */
	private String validateExpression( UFilterExpression astExpression )
	{
		Vector errorMsg = new Vector();
		String str = "";//global str for return msg
		if( database == null )
			this.initDatabase();
		
		String[] names = astExpression.getReferencedMappingNames();
		for( int i = 0; i < names.length; i++ )
		{
			String name = names[i];
			JetUResourceEntity re =  database.getResourceByName(null,name.toUpperCase() );
			if( re == null )
			{
				if( str.length() > 0 )
					str = str+"\n";
				str += unresolvedNameMessage( name );
			}
		}
		
		names = astExpression.getReferencedQualifyNames();
		for( int i = 0; i < names.length; i++ )
		{
			String name = names[i];
			BLNode node = this.getBusinessLogic().get( name );
			if( node == null )
			{
				if( str.length() > 0 )
					str = str+"\n";
				str += unresolvedNameMessage( name );
				errorMsg.add(str);			
			}
		}
		
		return str;
	}
	/**
	 * Returns null when no expression is stored; otherwise throws ConditionException 8495 carrying
	 * the joined messages, or converts using the universe, the database's resource name and the
	 * business logic.
	 */
	public IExpression getFilter( ) throws ConditionException
	{
		if( filterExpressions.size() == 0 )
			return null;
		
		if( database == null )
			this.initDatabase();
		
		// Only the first element is read; add keeps the vector to at most one entry.
		UFilterExpression ufe =  (UFilterExpression)this.filterExpressions.elementAt(0);
		
		String errMsg = validateExpression( ufe );
		if( errMsg.length() > 0 )
		{
			throw new ConditionException( 8495,  new String[]{errMsg} );
		}
		
		return jetToIExpression.convert( ufe, this.universe, this.database.getResourceName(), this.getBusinessLogic() );
	}
	/**
	 * A null expression clears the stored filter; any other replaces it.
	 */
	public void setFilter( IExpression expr ) throws ConditionException
	{
		if( expr == null )
		{
			this.filterExpressions.removeAllElements();
		}
		else
		{
			UFilterExpression fr = iExpressionToJet.convert( expr );
			this.add( fr );
		}
	}
	public void setTitle( String newTitle )
	{
		this.titleProperty.set(newTitle);
	}
	public String getTitle( )
	{
		return this.titleProperty.get();
	}
	/**
	 * this method will clear old expression first, then add new one
	 */
	public JetObject add( JetObject anExpression )
	{
		if( anExpression instanceof UFilterExpression )
		{
			if( filterExpressions.size() > 0 )
				filterExpressions.removeAllElements();
			
			anExpression.setParent( this );
			filterExpressions.add( anExpression );
		}
		else
			throw new RuntimeException( "unspported object type: "+ anExpression.getClass().getName() );
		
		return anExpression;
	}
	public JetObject remove( JetObject removedExpression)
	{
		throw new RuntimeException( "unspported method!");
	}
	public void broadcast( JetObject obj, int cmd )
	{
		throw new RuntimeException( "unspported method!");
	}
	/**
	 * Returns the live vector, so changes made through it change this filter's expression.
	 */
	public Vector getChildren()
	{
		return this.filterExpressions;
	}
	/**
	 * Unresolved mapping names are skipped here rather than reported as in validateExpression; an
	 * empty filter gives an empty vector.
	 */
	public Vector getReferredResourceEntities()
	{
		Vector retv = new Vector();
		if( this.filterExpressions.size() == 0 )
			return retv;
		
		if( database == null )
			this.initDatabase();
		
		UFilterExpression ufe =  (UFilterExpression)this.filterExpressions.elementAt(0);
		String[] names = ufe.getReferencedMappingNames();
		for( int i = 0; i < names.length; i++ )
		{
			String name = names[i];
			JetUResourceEntity re =  database.getResourceByName(null,name.toUpperCase() );
			if( re != null)
				retv.add( re  );
		}
		return retv;
	}
	/**
	 * Keeps only nodes that resolve to a DataElement; other business logic nodes and missing names
	 * are dropped.
	 */
	public Vector getReferredDataElements()
	{
		Vector retv = new Vector();
		if( this.filterExpressions.size() == 0 )
			return retv;
		
		if( database == null )
			this.initDatabase();
		
		UFilterExpression ufe =  (UFilterExpression)this.filterExpressions.elementAt(0);
		String[] names = ufe.getReferencedQualifyNames();
		for( int i = 0; i < names.length; i++ )
		{
			String name = names[i];
			BLNode node = this.getBusinessLogic().get( name );
			if( node != null && node instanceof DataElement )
				retv.add( node);
		}
		return retv;
	}
	/**
	 * Does nothing when no expression is stored; otherwise the expression renames its own
	 * references.
	 */
	public void updateReferenceName( String oldName, String newName )
	{
		if( this.filterExpressions.size() == 0 )
			return ;
		
		UFilterExpression ufe =  (UFilterExpression)this.filterExpressions.elementAt(0);
		ufe.updateReferenceName( oldName, newName );
	}
	
	/**
	 * Maps each property name to a fixed position from 0 to 3; the same map instance is shared by
	 * every filter.
	 */
	static final private HashMap indecialMap = new HashMap(4);
	static
	{
		indecialMap.put("name", new Integer(0));
		indecialMap.put("title", new Integer(1));
		indecialMap.put("BLElementType", new Integer(2));
		indecialMap.put("Description", new Integer(3));
	}
	public HashMap getIndecialMap()
	{
		return FilterImpl.indecialMap;
	}
	
}
